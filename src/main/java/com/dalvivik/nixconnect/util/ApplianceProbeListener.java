/*
 * Callback that receives a probe's outcome, its resolved server host and any failure.
 */
package com.dalvivik.nixconnect.util;

public interface ApplianceProbeListener {
    public void onProbeResult(boolean result, String vpnServerAddr, Exception e);
}
