/*
 * STAND-IN for the native tunnel helper (AvConnect) that the client launches. It is not a VPN:
 * it opens no tunnel and routes nothing. It connects to the client's loopback port and answers
 * the helper's side of the binary IPC, message by message, with what a helper would report:
 * a VPN id, the key chain it was given, an item for each interrogation literal, a tunnel
 * address from its pool, and counters that grow. It exits when the client closes the socket.
 *
 * Run through the script beside it: AvConnect --app-dir=DIR [-d] -b -pPORT
 * It uses the client's own IPC classes (IpcHeader, IpcBuffer, IpcSiItem) from target/classes.
 * With AVCONNECT_STUB_DROP=SECONDS[:CODE] in its environment it ends each tunnel SECONDS after it
 * came up, as a helper does when the tunnel fails: a Disconnect carrying a tunnel error with
 * extended code CODE (default 5, a timeout, after which the client reconnects).
 */

import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcSiItem;
import com.dalvivik.connect.net.util.NetUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvConnect {

    static final String POOL_BASE = "10.200.0.";
    static final String[] DNS_SERVERS = { "10.200.0.1", "10.200.0.2" };
    static final String[] DNS_SUFFIXES = { "corp.example" };
    static final String[][] ROUTES = { { "10.200.0.0", "24" }, { "172.20.0.0", "16" } };

    /** The key chain survives between helper runs, as a system key chain would. */
    private final Path keyChainFile = Path.of(System.getProperty("java.io.tmpdir"),
            "avconnect-stub-keychain-" + System.getProperty("user.name"));
    private final long vpnId = 0x5EED0000L + ProcessHandle.current().pid();
    private final Map<String, byte[]> keyChain = new HashMap<>();
    private int nextHost = 10;
    private long sentBytes = 0, rcvBytes = 0, sentPkts = 0, rcvPkts = 0;
    private OutputStream out;

    public static void main(String[] args) throws IOException {
        int port = -1;
        for (String arg : args) {
            if (arg.startsWith("-p")) {
                port = Integer.parseInt(arg.substring(2));
            }
        }
        if (port <= 0) {
            System.err.println("usage: AvConnect --app-dir=DIR [-d] -b -pPORT");
            System.exit(2);
        }
        try (Socket socket = new Socket("127.0.0.1", port)) {
            new AvConnect().serve(socket);
        }
    }

    /** Answers messages until the client closes the connection. */
    public void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        while (true) {
            byte[] raw;
            try {
                byte[] head = new byte[IpcHeader.IPC_HEADER_SIZE];
                in.readFully(head);
                int length = IpcObject.allocate(8).put(head).flip().getInt(4);
                raw = new byte[length];
                System.arraycopy(head, 0, raw, 0, head.length);
                in.readFully(raw, head.length, length - head.length);
            } catch (EOFException eof) {
                return;
            }
            ByteBuffer buf = IpcObject.allocate(raw.length).put(raw).flip();
            IpcHeader header = new IpcHeader((byte) 0);
            header.deserialize(buf);
            Map<Byte, IpcBuffer> items = new HashMap<>();
            while (buf.hasRemaining()) {
                IpcBuffer item = new IpcBuffer();
                item.deserialize(buf);
                items.put(item.getID(), item);
            }
            for (byte[] reply : answer(header.getMessageType(), header.getSyncID(), items)) {
                synchronized (this) {
                    out.write(reply);
                    out.flush();
                }
            }
        }
    }

    /** The replies to one message from the client, each a whole message. */
    public List<byte[]> answer(byte type, short syncID, Map<Byte, IpcBuffer> items) {
        List<byte[]> replies = new ArrayList<>();
        switch (type) {
        case 1: // Init
            replies.add(message(type, syncID, new IpcBuffer("stub-1.0", 2), new IpcBuffer(vpnId, 3),
                    new IpcBuffer("", 4), new IpcBuffer(ProcessHandle.current().pid(), 5)));
            break;
        case 3: // Connect
        case 14: // Settings
        case 15: // TunnelOff
        case 16: // Disconnect
            replies.add(message(type, syncID));
            break;
        case 9: // Do_SI
            replies.add(doSi(type, syncID, items));
            break;
        case 10: // Start_Tunnel
            replies.add(startTunnel(type, syncID));
            scheduleDrop(System.getenv("AVCONNECT_STUB_DROP"));
            break;
        case 11: // ReStart_Tunnel: the reply is ignored, so the new state follows it
            replies.add(message(type, syncID));
            replies.add(tunnelStatus());
            break;
        case 12: // Tunnel_Status
            replies.add(tunnelStatus());
            break;
        case 17: // KeyChainOperation
            replies.add(keyChain(type, syncID, items));
            break;
        default:
            break;
        }
        return replies;
    }

    private byte[] keyChain(byte type, short syncID, Map<Byte, IpcBuffer> items) {
        byte op = items.get((byte) 1).getDataAsByte();
        String key = items.get((byte) 2).getDataAsString();
        loadKeyChain();
        byte[] value = new byte[0];
        boolean result = true;
        if (op == 1) {
            value = keyChain.get(key);
            result = value != null;
            value = result ? value : new byte[0];
        } else if (op == 2) {
            keyChain.put(key, items.get((byte) 3).getDataAsByteArray());
        } else {
            result = keyChain.remove(key) != null;
        }
        saveKeyChain();
        return message(type, syncID, new IpcBuffer(op, 1), new IpcBuffer(value, 3), new IpcBuffer(result, 4));
    }

    private void loadKeyChain() {
        keyChain.clear();
        try {
            ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(keyChainFile));
            while (buf.hasRemaining()) {
                byte[] k = new byte[buf.getInt()];
                buf.get(k);
                byte[] v = new byte[buf.getInt()];
                buf.get(v);
                keyChain.put(new String(k), v);
            }
        } catch (IOException ex) {
            // no key chain yet
        }
    }

    private void saveKeyChain() {
        int size = 0;
        for (Map.Entry<String, byte[]> e : keyChain.entrySet()) {
            size += 8 + e.getKey().getBytes().length + e.getValue().length;
        }
        ByteBuffer buf = ByteBuffer.allocate(size);
        for (Map.Entry<String, byte[]> e : keyChain.entrySet()) {
            buf.putInt(e.getKey().getBytes().length).put(e.getKey().getBytes());
            buf.putInt(e.getValue().length).put(e.getValue());
        }
        try {
            Files.write(keyChainFile, buf.array());
        } catch (IOException ex) {
            System.err.println("AvConnect stub: cannot save the key chain: " + ex);
        }
    }

    /**
     * Each literal "Literal<n>=<key>,<id>,<values>" gets an item: found, with its values as the
     * result list.
     */
    private byte[] doSi(byte type, short syncID, Map<Byte, IpcBuffer> items) {
        boolean recursive = items.get((byte) 1).getDataAsBool();
        byte count = items.get((byte) 2).getDataAsByte();
        List<String> literals = unpackStrings(items.get((byte) 3), count);
        List<IpcBuffer> siItems = new ArrayList<>();
        for (String literal : literals) {
            String[] parts = literal.substring(literal.indexOf('=') + 1).split(",", 3);
            String key = parts[0];
            String id = parts.length > 1 ? parts[1] : key;
            String values = parts.length > 2 ? parts[2] : "";
            String[] results = values.isEmpty() ? new String[0] : values.split(",");
            IpcSiItem item = new IpcSiItem((byte) 0, key, id, values, true, true, (byte) results.length, results);
            siItems.add(new IpcBuffer(item.serialize(null).array(), 0));
        }
        return message(type, syncID, new IpcBuffer(recursive, 1), new IpcBuffer((byte) siItems.size(), 2),
                new IpcBuffer(pack(siItems), 3), new IpcBuffer((byte) 0, 4),
                new IpcBuffer(System.getProperty("user.home"), 5), new IpcBuffer("/usr", 6),
                new IpcBuffer("stub-equipment-" + System.getProperty("user.name"), 7),
                new IpcBuffer("STUB-0001", 8));
    }

    private byte[] startTunnel(byte type, short syncID) {
        String address = POOL_BASE + nextHost++;
        List<IpcBuffer> dns = new ArrayList<>();
        for (String server : DNS_SERVERS) {
            dns.add(new IpcBuffer(NetUtil.ipToInt(server) & 0xFFFFFFFFL, 0));
        }
        List<IpcBuffer> suffixes = new ArrayList<>();
        for (String suffix : DNS_SUFFIXES) {
            suffixes.add(new IpcBuffer(suffix, 0));
        }
        List<IpcBuffer> routes = new ArrayList<>();
        for (String[] route : ROUTES) {
            routes.add(new IpcBuffer(NetUtil.ipToInt(route[0]) & 0xFFFFFFFFL, Integer.parseInt(route[1])));
        }
        return message(type, syncID,
                new IpcBuffer(true, 0x0C), new IpcBuffer(0L, 0x0D), new IpcBuffer(false, 0x0E),
                new IpcBuffer(false, 0x0F), new IpcBuffer(vpnId, 0x10), new IpcBuffer((byte) 4, 0x11),
                new IpcBuffer(NetUtil.ipToInt(address) & 0xFFFFFFFFL, 0x12), new IpcBuffer((byte) 24, 0x13),
                new IpcBuffer((byte) 0, 0x14), new IpcBuffer((byte) 1, 0x15), new IpcBuffer(1400L, 0x16),
                new IpcBuffer((byte) dns.size(), 0x17), new IpcBuffer(pack(dns), 0x18),
                new IpcBuffer((byte) suffixes.size(), 0x19), new IpcBuffer(pack(suffixes), 0x1A),
                new IpcBuffer((long) routes.size(), 0x1B), new IpcBuffer(pack(routes), 0x1C),
                new IpcBuffer(0L, 0x1D), new IpcBuffer(POOL_BASE + "0/24", 0x1E),
                new IpcBuffer(("GUID-" + vpnId).getBytes(), 0x0A), new IpcBuffer(("AMID-" + vpnId).getBytes(), 0x0B));
    }

    /** Ends the tunnel later with a tunnel error (type 4) carrying the given extended code. */
    private void scheduleDrop(String setting) {
        if (setting == null || setting.isBlank()) {
            return;
        }
        String[] parts = setting.split(":");
        long delay = Long.parseLong(parts[0]) * 1000;
        long exCode = parts.length > 1 ? Long.parseLong(parts[1]) : 5;
        Thread drop = new Thread(() -> {
            try {
                Thread.sleep(delay);
                byte[] error = message((byte) 2, (short) 0, new IpcBuffer((byte) 4, 1), new IpcBuffer(0L, 2),
                        new IpcBuffer(exCode, 3), new IpcBuffer(0L, 4), new IpcBuffer("tunnel dropped", 5));
                byte[] disconnect = message((byte) 16, (short) 0, new IpcBuffer(error, 2));
                synchronized (this) {
                    out.write(disconnect);
                    out.flush();
                }
            } catch (Exception ex) {
                // the session ended first
            }
        });
        drop.setDaemon(true);
        drop.start();
    }

    /** A status report of state 5 (connected); the counters grow with each report. */
    private byte[] tunnelStatus() {
        sentPkts += 12; rcvPkts += 15; sentBytes += 1536; rcvBytes += 4096;
        return message((byte) 12, (short) 0, new IpcBuffer((byte) 5, 1), new IpcBuffer(sentPkts, 2),
                new IpcBuffer(0L, 3), new IpcBuffer(rcvPkts, 4), new IpcBuffer(0L, 5),
                new IpcBuffer(sentBytes, 6), new IpcBuffer(0L, 7), new IpcBuffer(rcvBytes, 8),
                new IpcBuffer(0L, 9), new IpcBuffer(3L, 10), new IpcBuffer(false, 11));
    }

    private static List<String> unpackStrings(IpcBuffer list, int count) {
        List<String> strings = new ArrayList<>();
        if (list == null) {
            return strings;
        }
        byte[] data = list.getDataAsByteArray();
        ByteBuffer buf = IpcObject.allocate(data.length).put(data).flip();
        for (int i = 0; i < count && buf.hasRemaining(); i++) {
            IpcBuffer item = new IpcBuffer();
            item.deserialize(buf);
            strings.add(item.getDataAsString());
        }
        return strings;
    }

    private static byte[] pack(List<IpcBuffer> items) {
        int size = 0;
        for (IpcBuffer item : items) {
            size += item.size();
        }
        ByteBuffer buf = IpcObject.allocate(size);
        for (IpcBuffer item : items) {
            item.serialize(buf);
        }
        return buf.array();
    }

    /** A whole reply: the header, as an ack with the request's sync id, then the items. */
    static byte[] message(byte type, short syncID, IpcBuffer... items) {
        int size = IpcHeader.IPC_HEADER_SIZE;
        for (IpcBuffer item : items) {
            size += item.size();
        }
        IpcHeader header = new IpcHeader(type, true);
        header.setSyncID(syncID);
        header.setPacketSize(size);
        ByteBuffer buf = IpcObject.allocate(size);
        header.serialize(buf);
        for (IpcBuffer item : items) {
            item.serialize(buf);
        }
        return buf.array();
    }
}
