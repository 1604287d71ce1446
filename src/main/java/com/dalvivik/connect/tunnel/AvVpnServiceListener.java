/*
 * Callback that AvVpnService passes to NetMessenger; it takes a message type byte and its IPC
 * object.
 */
package com.dalvivik.connect.tunnel;

import com.dalvivik.connect.net.messages.common.IpcObject;

public interface AvVpnServiceListener
{
    public void notifyOnMessage(byte msgType, IpcObject ipcMessage);
}
