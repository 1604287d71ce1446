/*
 * Represents a tunnel-off IPC message that is only a header with message-type byte 15. serialize
 * writes that header with its packet size equal to the header size. deserialize reads the header
 * alone, so any bytes after it are left in the buffer for the caller.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;

import java.nio.ByteBuffer;

/**
 * Header-only IPC tunnel-off message.
 */
public class IPC_TunnelOff_Msg extends IpcObject implements IIpcMessage {

    /*****************************************************************************
     * Attributes
     *****************************************************************************/

    private IpcHeader mGenericMsgHeader = null;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/

    public IPC_TunnelOff_Msg() {
        init();
    }

    private void init() {
        // The type byte 15 is fixed at construction. getMessageType reports whatever the header
        // holds.
        mGenericMsgHeader = new IpcHeader((byte) 15);
    }

    /*****************************************************************************
     * Interface implementation
     *****************************************************************************/
    @Override
    public byte getMessageType() {
        return mGenericMsgHeader.getMessageType();
    }

    @Override
    public short getSyncID() {
        return mGenericMsgHeader.getSyncID();
    }

    @Override
    public int size() {
        // Header size is the whole message size because there is no payload.
        return mGenericMsgHeader.size();
    }

    @Override
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        boolean newBuf = (buffer == null);

        // A buffer is allocated only when the caller passes null. It is flipped after writing so
        // it is ready to read; a supplied buffer keeps its position after the header.
        if (newBuf) {
            buffer = allocate(size);
        }

        // This must run before the header is serialized so the packet size gets written.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Reads only the header and does not skip any payload the packet size might claim.
        mGenericMsgHeader.deserialize(buffer);
    }

    @Override
    public String toString() {
        return mGenericMsgHeader.toString();
    }

}
