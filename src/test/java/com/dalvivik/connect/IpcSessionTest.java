/*
 * Drives one helper session end to end: startService launches the helper, the listener pushes
 * every decoded reply onto a queue, and next takes replies of a wanted class off it in arrival
 * order. The single test waits for the init reply first, then sends four kinds of request in a
 * fixed order. For each one it checks that the reply decodes into the fields the helper filled in.
 * Later steps reuse the session and the vpn ID set up by the earlier ones, so the order matters.
 */
package com.dalvivik.connect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.connect.net.messages.IPC_Do_SI_Msg;
import com.dalvivik.connect.net.messages.IPC_Init_Msg;
import com.dalvivik.connect.net.messages.IPC_KeyChainOperation_Msg;
import com.dalvivik.connect.net.messages.IPC_Start_Tunnel_Msg;
import com.dalvivik.connect.net.messages.IPC_Tunnel_Status_Msg;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcSiItem;
import com.dalvivik.connect.tunnel.AvVpnService;
import com.dalvivik.connect.tunnel.AvVpnServiceListener;
import com.dalvivik.connect.util.Address;
import com.dalvivik.nixconnect.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The helper stand-in is launched by the client's own AvVpnService over its loopback socket, as in
 * a session; its replies are read back by NetMessenger and MessageHandler.
 */
class IpcSessionTest {

    /**
     * Written by the listener's thread and drained by the test thread; a LinkedBlockingQueue lets
     * the two hand messages over without extra locking and lets next block with a timeout.
     */
    private final BlockingQueue<IpcObject> received = new LinkedBlockingQueue<>();
    /**
     * The message type argument is ignored here; next filters replies by Java class instead.
     */
    private final AvVpnServiceListener listener = (type, msg) -> received.add(msg);
    private AvVpnService service;

    @AfterEach
    void stop() {
        // Null when construction failed before the assignment; otherwise the helper is stopped
        // even if an assertion failed partway through the test.
        if (service != null) {
            service.stopService();
        }
    }

    /**
     * Waits up to 30 seconds for each message and drops any reply of another class, so an
     * unexpected extra message is skipped rather than failing the test; only a 30-second silence
     * fails it. The unchecked cast is covered by the isInstance check.
     */
    @SuppressWarnings("unchecked")
    private <T> T next(Class<T> type) throws InterruptedException {
        while (true) {
            IpcObject msg = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(msg, "no " + type.getSimpleName() + " from the helper");
            if (type.isInstance(msg)) {
                return (T) msg;
            }
        }
    }

    @Test
    void helperRepliesDecodeToTheirFields() throws Exception {
        service = new AvVpnService(new Context(), listener);
        service.startService();
        IPC_Init_Msg init = next(IPC_Init_Msg.class);
        // The vpn ID from this opening message is compared with the tunnel reply further down.
        assertTrue(init.getVpnID() != 0);

        // Each item must come back split into parts: the first string is expected to return as
        // literal FILE, ID file-hosts, found, with /etc/hosts as its only result.
        service.sendMessage((byte) 9, new IPC_Do_SI_Msg(false, (byte) 2,
                List.of("Literal0=FILE,file-hosts,/etc/hosts", "Literal1=OS,os-linux,linux")));
        IPC_Do_SI_Msg doSi = next(IPC_Do_SI_Msg.class);
        assertEquals(2, doSi.getSiItemCount());
        IpcSiItem hosts = doSi.getSiItems()[0];
        assertEquals("file-hosts", hosts.getID());
        assertEquals("FILE", hosts.getLiteral());
        assertTrue(hosts.isFound());
        assertArrayEquals(new String[] { "/etc/hosts" }, hosts.getResultList());
        assertEquals("os-linux", doSi.getSiItems()[1].getID());
        // The serial number is not in the request, so this value comes from the helper's side.
        assertEquals("STUB-0001", doSi.getSerialNumber());

        service.sendMessage((byte) 10, new IPC_Start_Tunnel_Msg("127.0.0.1", "team", (byte) 1, (byte) 0,
                false, new ArrayList<>(List.of("EXCLUDE_SUBNET=10.9.0.0,255.255.0.0"))));
        // The reply carries the addressing the helper assigns: one address with a /24 prefix, two
        // DNS servers, one suffix and two routes.
        IPC_Start_Tunnel_Msg tunnel = next(IPC_Start_Tunnel_Msg.class);
        assertEquals("10.200.0.10", tunnel.getVpnAddress());
        assertEquals(24, tunnel.getMaskPrefix());
        assertEquals(List.of("10.200.0.1", "10.200.0.2"), tunnel.getDnsServerList());
        assertEquals(List.of("corp.example"), tunnel.getDnsSuffixList());
        List<String> routes = new ArrayList<>();
        for (Address route : tunnel.getRouteList()) {
            routes.add(route.toStringWithSubnetMask());
        }
        assertEquals(List.of("10.200.0.0/255.255.255.0", "172.20.0.0/255.255.0.0"), routes);
        // Matching IDs tie the tunnel reply to the same session as the opening init message.
        assertEquals(init.getVpnID(), tunnel.getVpnId());
        assertNotNull(tunnel.getVpnGuid());

        service.sendMessage((byte) 12, new IPC_Tunnel_Status_Msg());
        // This first status reply only fixes a baseline receive count.
        long first = next(IPC_Tunnel_Status_Msg.class).getTotalRcvBytes();
        service.sendMessage((byte) 12, new IPC_Tunnel_Status_Msg());
        IPC_Tunnel_Status_Msg status;
        // Replies are read until one reports state 5 with a receive count different from the
        // baseline, so the loop ends only once the count has moved or next times out.
        do {
            status = next(IPC_Tunnel_Status_Msg.class);
        } while (status.getState() != 5 || status.getTotalRcvBytes() == first);
        // A changed count is not enough; it must have grown.
        assertTrue(status.getTotalRcvBytes() > first);

        byte[] stored = { 1, 2, 3, 4, 5 };
        // Operation code 2 carries the bytes under the name ConnectionDetails; its reply is only
        // consumed so the next read gets the retrieval reply.
        service.sendMessage((byte) 17, new IPC_KeyChainOperation_Msg((byte) 2, "ConnectionDetails", stored));
        next(IPC_KeyChainOperation_Msg.class);
        // Operation code 1 with no value, under the same name, is expected to return the five
        // stored bytes with a true result.
        service.sendMessage((byte) 17, new IPC_KeyChainOperation_Msg((byte) 1, "ConnectionDetails", new byte[0]));
        IPC_KeyChainOperation_Msg retrieved = next(IPC_KeyChainOperation_Msg.class);
        assertTrue(retrieved.getResult());
        assertArrayEquals(stored, retrieved.getValue());
    }
}
