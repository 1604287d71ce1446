/*
 * Exposes the message type byte and sync ID of any IPC message.
 */
package com.dalvivik.connect.net.messages.common;

public interface IIpcMessage {
    public byte getMessageType();

    public short getSyncID();
}
