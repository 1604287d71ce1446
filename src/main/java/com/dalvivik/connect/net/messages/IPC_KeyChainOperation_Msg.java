/*
 * Builds and parses a keychain-operation IPC message made of a header followed by tagged IpcBuffer
 * items. The three-argument constructor fills the outgoing operation, key and optional value
 * items, which size() and serialize() write after the header. deserialize reads the header, then
 * walks the tagged items until the header's packet length is used up, storing operation, value and
 * result in separate fields that the getters return. Outgoing and incoming data live in different
 * fields, so the getters show only what deserialize read. toString picks its form from the
 * header's ack flag.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IPC_KeyChainOperation_Msg extends IpcObject implements IIpcMessage {
    private static final String TAG = "IPC_KeyChainOperation_Msg";

    /**
     * Operation codes passed as the first constructor argument and wrapped under the operation
     * tag.
     */
    public static final byte KCOperationRetrive = 0x01;
    public static final byte KCOperationStore = 0x02;
    public static final byte KCOperationDelete = 0x03;

    /**
     * Tags that mark each item in the message body; deserialize dispatches on them.
     */
    private static final byte CTKeyChainOperation = 0x01;
    private static final byte CTKeyChainKey = 0x02;
    private static final byte CTKeyChainValue = 0x03;
    private static final byte CTKeyChainOperationResult = 0x04;

    private IpcHeader mGenericMsgHeader;

    private IpcBuffer mOperation = null;
    private IpcBuffer mKey = null;
    private IpcBuffer mValue = null;

    /**
     * Filled only by deserialize, not by the constructors.
     */
    private byte bOperation = 0;
    private byte[] bValue = null;
    private boolean bResult = false;

    /**
     * Creates only the header, whose contents deserialize then overwrites from the incoming bytes.
     */
    public IPC_KeyChainOperation_Msg() {
        mGenericMsgHeader = null;
        init();
    }

    public IPC_KeyChainOperation_Msg(byte operation, String key, byte[] value) {
        mGenericMsgHeader = null;
        init();

        mOperation = new IpcBuffer(operation, CTKeyChainOperation);
        mKey = new IpcBuffer(key, CTKeyChainKey);
        // A null value leaves mValue null, so size() and serialize() leave out the value item
        // entirely.
        if (value != null)
            mValue = new IpcBuffer(value, CTKeyChainValue);
    }

    private void init() {
        mGenericMsgHeader = new IpcHeader((byte) 17);
    }

    public byte getOperation() {
        return bOperation;
    }

    public byte[] getValue() {
        return bValue;
    }

    public boolean getResult() {
        return bResult;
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
        // With a header of H bytes and items of a, b and c bytes, the result is H+a+b+c, or H+a+b
        // when there is no value.
        int size = mGenericMsgHeader.size() + mOperation.size() + mKey.size();
        if (mValue != null) {
            size += mValue.size();
        }
        return size;
    }

    /**
     * @return ByteBuffer The serialized object
     */
    public ByteBuffer serialize(ByteBuffer buffer) {
        // The size is computed first so that the header can carry the full packet length.
        int size = size();

        boolean newBuf = false;
        // A supplied buffer is written at its current position and left unflipped for the caller,
        // while a fresh buffer allocated for size bytes is flipped so it is ready to read.
        if (buffer == null) {
            buffer = IpcObject.allocate(size);
            newBuf = true;
        }

        // setPacketSize must come before the header is serialized, or the written header would
        // lack the length.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);

        mOperation.serialize(buffer);
        mKey.serialize(buffer);
        if (mValue != null) {
            mValue.serialize(buffer);
        }

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    /**
     * @param buffer The serialized object
     */
    public void deserialize(ByteBuffer buffer) {
        IpcBuffer mBufItem;
        mGenericMsgHeader.deserialize(buffer);

        // The body length is the header's packet size minus the header's own size; for example, a
        // packet size of 40 with a 10-byte header reads items until 30 bytes are consumed, leaving
        // any later bytes in the buffer.
        int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
        int readSize = 0;
        while (buffer.hasRemaining() && readSize < bufSize) {
            mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);
            // readSize grows by each item's full size, so the loop ends once the running total
            // reaches or passes the body length.
            readSize += mBufItem.size();

            switch (mBufItem.getID()) {
                case CTKeyChainOperation: {
                    bOperation = mBufItem.getDataAsByte();
                    break;
                }
                case CTKeyChainValue: {
                    bValue = mBufItem.getDataAsByteArray();
                    break;
                }
                case CTKeyChainOperationResult: {
                    bResult = mBufItem.getDataAsBool();
                    break;
                }
                // Tags with no case, including the key tag, are logged and their data dropped, and
                // the loop goes on because the item was already consumed.
                default: {
                    Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
                    break;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The ack form shows the parsed operation and result, the request form shows the outgoing
        // items, and the value is printed as XXX in both.
        if (mGenericMsgHeader.getIsAck()) {
            return mGenericMsgHeader.toString() + " | Operation:[" + bOperation + "] Value:[XXX] Result:[" + bResult + "]";
        }
        return mGenericMsgHeader.toString() + " | Operation:[" + mOperation + "] Key:[" + mKey + "] Value:[XXX]";
    }

}
