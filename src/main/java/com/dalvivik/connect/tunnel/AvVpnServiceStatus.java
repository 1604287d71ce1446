/*
 * Lists the tunnel's connection states, each holding a fixed string id that getStringId() returns.
 */
package com.dalvivik.connect.tunnel;

public enum AvVpnServiceStatus
{
    CONNECTING("avStatusConnecting"),
    CONNECTED("avStatusConnected"),
    DISCONNECTING("avStatusDisconnecting"),
    DISCONNECTED("avStatusDisconnected"),
    CONTACTING("avStatusContacting"), NEGOTIATING("avStatusNegotiating"),
    IDENTIFYING("avStatusIdentifying"), RESUMING("avStatusResuming"),
    DETECTING("avStatusDetecting"), RECONNECTING("avStatusReconnecting"),
    SUSPENDED("avStatusSuspended"), UPDATING("avStatusUpdating"),
    SYSTEM_SLEEP("avStatusSystemSleep"),
    SECURE_NETWORK("avStatusSecureNetwork"),
    INITIALIZING_EPC("avStatusInitializingEPC"),
    INSTALLING_EPC("avStatusInstallingEPC"),
    VERIFYING_EPC("avStatusVerifyingEPC");

    /**
     * Set once in the constructor, so a constant's id never changes.
     */
    private final String mStringId;

    AvVpnServiceStatus(String stringId)
    {
        mStringId = stringId;
    }

    public String getStringId()
    {
        return mStringId;
    }
}
