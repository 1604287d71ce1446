/*
 * Decodes a tunnel status report: a header followed by tagged items that give the connection
 * state, sent and received packet and byte counters, a ping time in milliseconds and an ESP flag.
 * deserialize reads the header, then dispatches items by ID until the payload length (packet size
 * minus header size) is used up or the buffer is empty. serialize writes only the header, with
 * message type 12, so an outgoing instance carries no status fields. toString includes the decoded
 * fields only when the header is marked as an ack.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * IPC message reporting the tunnel state and its traffic counters.
 */
public class IPC_Tunnel_Status_Msg extends IpcObject implements IIpcMessage {

    private final static String TAG = "IPC_Tunnel_Status_Msg"; //$NON-NLS-1$

    /**
     * Values stored in mState. The default 0x00 matches none of them and means no state item was
     * received.
     */
    public static final byte CTStateContacting = 0x01;
    public static final byte CTStateNegotiating = 0x02;
    public static final byte CTStateReConnecting = 0x03;
    public static final byte CTStateResuming = 0x04;
    public static final byte CTStateConnected = 0x05;

    /**
     * One ID per field, numbered 1 to 11. Items are dispatched by ID, so their order on the wire
     * does not matter. A repeated ID overwrites the earlier value.
     */
    private static final byte CTTunnelStatusIDState = 1;
    private static final byte CTTunnelStatusIDTotalSentPkts = 2;
    private static final byte CTTunnelStatusIDSentZPkts = 3;
    private static final byte CTTunnelStatusIDTotalRcvPkts = 4;
    private static final byte CTTunnelStatusIDRcvZPkts = 5;
    private static final byte CTTunnelStatusIDTotalSentBytes = 6;
    private static final byte CTTunnelStatusIDSentZBytes = 7;
    private static final byte CTTunnelStatusIDTotalRcvBytes = 8;
    private static final byte CTTunnelStatusIDRcvZBytes = 9;
    private static final byte CTTunnelStatusIDPingMs = 10;
    private static final byte CTTunnelStatusIDEspOn = 11;

    /*****************************************************************************
     * Attributes
     *****************************************************************************/

    private IpcHeader mGenericMsgHeader = null;

    /**
     * Every field stays at its zero or false default when its item is missing from the payload.
     */
    private byte mState = 0x00;
    private long mTotalSentPkts = 0L;
    private long mSentZPkts = 0L;
    private long mTotalRcvPkts = 0L;
    private long mRcvZPkts = 0L;
    private long mTotalSentBytes = 0L;
    private long mSentZBytes = 0L;
    private long mTotalRcvBytes = 0L;
    private long mRcvZBytes = 0L;
    private long mPingMs = 0L;
    private boolean mEspOn = false;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public IPC_Tunnel_Status_Msg() {
        init();
    }

    private void init() {
        // Message-type byte 12 is set here. getMessageType and getSyncID read from this header.
        mGenericMsgHeader = new IpcHeader((byte) 12);
    }

    /*****************************************************************************
     * Class properties
     *****************************************************************************/
    public byte getState() {
        return mState;
    }

    public long getTotalSentPkts() {
        return mTotalSentPkts;
    }

    public long getSentZPkts() {
        return mSentZPkts;
    }

    public long getTotalRcvPkts() {
        return mTotalRcvPkts;
    }

    public long getRcvZPkts() {
        return mRcvZPkts;
    }

    public long getTotalSentBytes() {
        return mTotalSentBytes;
    }

    public long getSentZBytes() {
        return mSentZBytes;
    }

    public long getTotalRcvBytes() {
        return mTotalRcvBytes;
    }

    public long getRcvZBytes() {
        return mRcvZBytes;
    }

    public long getPingMs() {
        return mPingMs;
    }

    public boolean isEspOn() {
        return mEspOn;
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
        // Only the header is counted, so the counters are never serialized.
        return mGenericMsgHeader.size();
    }

    @Override
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        boolean newBuf = (buffer == null);

        // A new buffer sized to the header is allocated only when the caller passes null. It is
        // flipped before return so it can be read at once.
        if (newBuf) {
            buffer = allocate(size);
        }

        // The packet size is set before serializing so the header on the wire carries the correct
        // length.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        mGenericMsgHeader.deserialize(buffer);

        // Header-declared payload length. For example, a packet size of 90 with a 10-byte header
        // gives 80 bytes of items to read.
        int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();

        int readSize = 0;
        // Stops when the declared payload is used up or the buffer is empty, whichever comes
        // first. This keeps the loop from reading into bytes that belong to a following message.
        while (buffer.hasRemaining() && (readSize < bufSize)) {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);
            // Counts the full encoded size of each item. The total can overshoot bufSize by the
            // last item, because the bound is checked before each read.
            readSize += mBufItem.size();

            switch (mBufItem.getID()) {

            case CTTunnelStatusIDState:
                mState = mBufItem.getDataAsByte();
                break;
            case CTTunnelStatusIDTotalSentPkts:
                // Each counter is read as a long. The IpcBuffer decides how its stored bytes
                // become that value.
                mTotalSentPkts = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDSentZPkts:
                mSentZPkts = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDTotalRcvPkts:
                mTotalRcvPkts = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDRcvZPkts:
                mRcvZPkts = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDTotalSentBytes:
                mTotalSentBytes = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDSentZBytes:
                mSentZBytes = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDTotalRcvBytes:
                mTotalRcvBytes = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDRcvZBytes:
                mRcvZBytes = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDPingMs:
                mPingMs = mBufItem.getDataAsLong();
                break;
            case CTTunnelStatusIDEspOn:
                // The ESP flag is the only boolean item. The state byte and the counters use byte
                // and long readers.
                mEspOn = mBufItem.getDataAsBool();
                break;

            default:
                // Unknown IDs are logged and the already consumed item is dropped, so the loop
                // continues with the next one.
                Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); //$NON-NLS-1$
                break;
            }
        }
    }

    @Override
    public String toString() {
        // The full field dump is printed only for ack headers. Other messages print only the
        // header.
        if (mGenericMsgHeader.getIsAck()) {
            return mGenericMsgHeader.toString() + " | State:[" + mState + "] TotalSentPkts:[" + mTotalSentPkts + //$NON-NLS-1$ //$NON-NLS-2$
                    "] SentZPkts:[" + mSentZPkts + "] TotalRcvPkts:[" + mTotalRcvPkts + "] RcvZPkts:[" + mRcvZPkts + //$NON-NLS-1$ //$NON-NLS-2$
                    "] TotalSentBytes:[" + mTotalSentBytes + "] SentZBytes:[" + mSentZBytes + "] TotalRcvBytes:[" + //$NON-NLS-1$ //$NON-NLS-2$
                    mTotalRcvBytes + "] RcvZBytes:[" + mRcvZBytes + "] PingMs:[" + mPingMs + "] EspOn:[" + mEspOn + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Non-ack messages print the header alone, since their payload fields are not meaningful
        // here.
        return mGenericMsgHeader.toString();
    }
}
