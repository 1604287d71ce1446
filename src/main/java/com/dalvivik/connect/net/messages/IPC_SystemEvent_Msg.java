/*
 * Decodes a system-event IPC message made of a header followed by tagged IpcBuffer items. Item IDs
 * 1, 2 and 3 fill the event type, the subtype and the data string. deserialize reads the header
 * first, then reads items until the payload length from the header is used up or the buffer runs
 * out. serialize writes only the header, with its packet size set to the header size, so the event
 * fields travel in one direction only. Subtype constants are grouped per event type and reuse the
 * same values, so a subtype means something only when read together with mEventType.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * IPC message carrying a system event: an event type, a subtype and optional event data.
 */
public class IPC_SystemEvent_Msg extends IpcObject implements IIpcMessage {

    private final static String TAG = "IPC_SystemEvent_Msg"; //$NON-NLS-1$

    /**
     * Network subtypes. Their values overlap with the power, US and idle groups below, so compare
     * mEventSubType with these only when mEventType is CTSystemEventTypeNet.
     */
    public static final byte CTSystemEventNetIPChange = 0x01;
    public static final byte CTSystemEventNetDNSChange = 0x02;
    public static final byte CTSystemEventNetDHCPChange = 0x04;

    public static final byte CTSystemEventPowerCanSwitchOff = 0x01;
    public static final byte CTSystemEventPowerWillSwitchOff = 0x02;
    public static final byte CTSystemEventPowerWillNotSwitchOff = 0x03;
    public static final byte CTSystemEventPowerCanSleep = 0x04;
    public static final byte CTSystemEventPowerWillSleep = 0x05;
    public static final byte CTSystemEventPowerWillNotSleep = 0x06;
    public static final byte CTSystemEventPowerWakeUp = 0x07;
    public static final byte CTSystemEventPowerRestart = 0x08;
    public static final byte CTSystemEventPowerWillWakeUp = 0x09;

    public static final byte CTSystemEventUSActivated = 0x01;
    public static final byte CTSystemEventUSDeActivated = 0x02;

    public static final byte CTSystemEventIdleToBefore = 0x01;
    public static final byte CTSystemEventIdleTo = 0x02;
    public static final byte CTSystemEventIdleToCancel = 0x03;

    /**
     * Values stored in mEventType. They decide which subtype group above applies.
     */
    public static final byte CTSystemEventTypeNet = 0x01;
    public static final byte CTSystemEventTypePower = 0x02;
    public static final byte CTSystemEventTypeUS = 0x03;
    public static final byte CTSystemEventTypeIdle = 0x04;

    /**
     * IDs that tag each IpcBuffer item in the payload. The switch in deserialize dispatches on
     * them; any other ID is logged and skipped.
     */
    private static final byte CTSystemEventIDType = 1;
    private static final byte CTSystemEventIDSubType = 2;
    private static final byte CTSystemEventIDData = 3;

    /*****************************************************************************
     * Attributes
     *****************************************************************************/

    private IpcHeader mGenericMsgHeader = null;

    /**
     * These keep 0x00 or null when the matching item is absent. 0x00 matches no defined type or
     * subtype, so it shows that no value was received.
     */
    private byte mEventType = 0x00;
    private byte mEventSubType = 0x00;
    private String mEventData = null;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/

    public IPC_SystemEvent_Msg() {
        init();
    }

    private void init() {
        // The header is built with message-type byte 13. getMessageType, getSyncID and size all
        // delegate to this one header object.
        mGenericMsgHeader = new IpcHeader((byte) 13);
    }

    /*****************************************************************************
     * Class properties
     *****************************************************************************/
    public byte getEventType() {
        return mEventType;
    }

    public byte getEventSubType() {
        return mEventSubType;
    }

    public String getEventData() {
        return mEventData;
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
        // Only the header is counted, so the event fields never add to the serialized length.
        return mGenericMsgHeader.size();
    }

    @Override
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        // With a null buffer, one of exactly the header size is allocated and flipped after
        // writing so it is ready to read. A buffer supplied by the caller is left positioned after
        // the written bytes so more data can be appended.
        boolean newBuf = (buffer == null);

        if (newBuf) {
            buffer = allocate(size);
        }

        // The packet size has to be set before the header is serialized, or the written header
        // would carry a stale value.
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

        // Payload length is packet size minus header size. For example, a packet size of 30 with a
        // 10-byte header leaves 20 bytes of items.
        int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();

        int readSize = 0;
        // Both limits apply. Running out of buffer ends the loop even if the packet size claims
        // more, and readSize keeps the loop from reading into a following message. The check runs
        // before each item, so an item that crosses the limit is still read whole.
        while (buffer.hasRemaining() && (readSize < bufSize)) {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);
            readSize += mBufItem.size();

            switch (mBufItem.getID()) {

            case CTSystemEventIDType:
                mEventType = mBufItem.getDataAsByte();
                break;
            case CTSystemEventIDSubType:
                mEventSubType = mBufItem.getDataAsByte();
                break;
            case CTSystemEventIDData:
                mEventData = mBufItem.getDataAsString();
                break;
            default:
                // The unknown item has already been consumed, so the loop moves on to the next
                // one.
                Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); //$NON-NLS-1$
                break;
            }
        }
    }

    @Override
    public String toString() {
        // Fields that were never received print as 0 or null.
        return mGenericMsgHeader.toString() + " | Event Type:[" + mEventType + "] Event SubType:[" + mEventSubType + //$NON-NLS-1$ //$NON-NLS-2$
                "] Event Data:[" + mEventData + "]"; //$NON-NLS-1$ //$NON-NLS-2$

    }

}
