/*
 * Defines an IPC message made of only a header, built with a fixed type byte and carrying no body.
 * size() equals the header size, serialize() writes the header stamped with that length, and
 * deserialize() reads the header alone.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;

import java.nio.ByteBuffer;

public class IPC_ReStart_Tunnel_Msg extends IpcObject implements IIpcMessage {

    private IpcHeader mGenericMsgHeader;

    public IPC_ReStart_Tunnel_Msg() {
        mGenericMsgHeader = null;
        init();
    }

    private void init() {
        mGenericMsgHeader = new IpcHeader((byte) 11);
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
        return mGenericMsgHeader.size();
    }

    /**
     * @return ByteBuffer The serialized object
     */
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        boolean newBuf = false;
        // When buffer is null, a buffer sized to the header is allocated and flipped for reading;
        // a supplied buffer is written at its position and left unflipped.
        if (buffer == null) {
            buffer = IpcObject.allocate(size);
            newBuf = true;
        }

        // The packet length is set before writing so that the header records its own size.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    /**
     * @param buffer The serialized object
     */
    public void deserialize(ByteBuffer buffer) {
        // Only the header is read because the message has no body.
        mGenericMsgHeader.deserialize(buffer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return mGenericMsgHeader.toString();
    }

}
