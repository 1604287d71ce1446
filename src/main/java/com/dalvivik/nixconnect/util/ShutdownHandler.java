package com.dalvivik.nixconnect.util;

import com.dalvivik.connect.tunnel.AvVpnServiceStatus;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;

/**
 * Shutdown hook: a session still running when the process exits (the tray's Exit, a signal) is
 * stopped, so the helper is told to disconnect. It waits a short while for the helper's ack.
 */
public class ShutdownHandler extends Thread {
    private static final long MAX_WAIT_MS = 3000;

    @Override
    public void run() {
        AvVpnServiceManager vpnMgr = AvVpnServiceManager.getInstance();
        Context context = vpnMgr.getAppContext();
        // Nothing is stopped when there is no context or no active tunnel.
        if (context == null || !isActive(context.getAppState().getTunnelStatus())) {
            return;
        }

        vpnMgr.stopSession();

        // Polls every 100 ms for at most 3000 ms, and stops as soon as the status leaves
        // DISCONNECTING. Exit is therefore delayed by about 3 s at most.
        long deadline = System.currentTimeMillis() + MAX_WAIT_MS;
        while (context.getAppState().getTunnelStatus() == AvVpnServiceStatus.DISCONNECTING
                && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }

    /**
     * A stop already under way counts as inactive, so it is not sent a second time.
     */
    private static boolean isActive(AvVpnServiceStatus status) {
        return status != null && status != AvVpnServiceStatus.DISCONNECTED
                && status != AvVpnServiceStatus.DISCONNECTING;
    }
}
