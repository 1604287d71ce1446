/*
 * Builds an IPC settings message that carries one log-level item after the header. The
 * one-argument constructor wraps the level under its tag, and size() and serialize() add that item
 * after the header. deserialize() reads back the header only, and toString picks its form from the
 * header's ack flag.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;

import java.nio.ByteBuffer;

public class IPC_Settings_Msg extends IpcObject implements IIpcMessage {
    /**
     * Log-level values passed to the one-argument constructor.
     */
    public static final byte CTLogLevelInfo = 0x00;
    public static final byte CTLogLevelDebug = 0x01;
    public static final byte CTLogLevelPcap = 0x02;

    /**
     * Tag under which the log level is stored in the body.
     */
    private static final byte CTSettingsIDLogLevel = 0x01;

    private IpcHeader mGenericMsgHeader;

    private IpcBuffer mLogLevel = null;

    /**
     * Creates only the header; mLogLevel stays null.
     */
    public IPC_Settings_Msg() {
        mGenericMsgHeader = null;
        init();
    }

    public IPC_Settings_Msg(byte logLevel) {
        mGenericMsgHeader = null;
        init();

        mLogLevel = new IpcBuffer(logLevel, CTSettingsIDLogLevel);
    }

    private void init() {
        mGenericMsgHeader = new IpcHeader((byte) 14);
    }

    /**
     * @return byte Message Type
     */
    public byte getMessageType() {
        return mGenericMsgHeader.getMessageType();
    }

    @Override
    public short getSyncID() {
        return mGenericMsgHeader.getSyncID();
    }

    /**
     * @return int Size of object
     */
    public int size() {
        // Packet length is the header plus the single log-level item.
        return mGenericMsgHeader.size() + mLogLevel.size();
    }

    /**
     * @return ByteBuffer The serialized object
     */
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        boolean newBuf = false;
        // A null buffer gets a new one of exactly this message's size, flipped after writing; a
        // supplied buffer is written at its position and not flipped.
        if (buffer == null) {
            buffer = IpcObject.allocate(size);
            newBuf = true;
        }

        // The length is set before the header is written, so the header carries the packet size.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);

        mLogLevel.serialize(buffer);

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    /**
     * @param buffer The serialized object
     */
    public void deserialize(ByteBuffer buffer) {
        // Only the header is read, so mLogLevel is not filled from the buffer.
        mGenericMsgHeader.deserialize(buffer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The ack form prints just the header; the request form adds the log-level item.
        if (mGenericMsgHeader.getIsAck()) {
            return mGenericMsgHeader.toString();
        }
        return mGenericMsgHeader.toString() + " | Log Level:[" + mLogLevel + "]";
    }

}
