/*
 * Decodes a log-event alert from tagged IpcBuffer items: a category read as a long, a severity
 * byte, a reserved byte and a message string. There is no header. deserialize reads until the
 * buffer is empty, so the caller must bound the buffer to this alert. size reports 0 and serialize
 * writes no bytes.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * Log event alert with category, severity and message.
 */
public class IpcAlertLogEvent extends IpcObject {

    private static final String TAG = "IpcAlertLogEvent"; //$NON-NLS-1$

    /**
     * Category value for alerts. It is a byte constant compared with the long mCategory, so it is
     * widened before comparison.
     */
    public static final byte CTLogEventCategoryAlert = 21;

    /**
     * Severities rise from fatal (1) to debug (5). The default mSeverity of 0x00 matches none of
     * them.
     */
    public static final byte CTLogEventSeverityFatal = 0x01;
    public static final byte CTLogEventSeverityError = 0x02;
    public static final byte CTLogEventSeverityWarning = 0x03;
    public static final byte CTLogEventSeverityInfo = 0x04;
    public static final byte CTLogEventSeverityDebug = 0x05;

    /**
     * Item IDs 0 to 3 select the field that each decoded item fills.
     */
    private static final byte CTAlertLogEventIDCategory = 0x00;
    private static final byte CTAlertLogEventIDSeverity = 0x01;
    private static final byte CTAlertLogEventIDReserved = 0x02;
    private static final byte CTAlertLogEventIDMessage = 0x03;

    /*****************************************************************************
     * Attributes
     *****************************************************************************/

    private long mCategory = 0L;
    /**
     * These keep their defaults (0 or null) when their item is absent.
     */
    private byte mSeverity = 0x00;
    private byte mReserved = 0x00;
    private String mMessage = null;

    /*****************************************************************************
     * Class properties
     *****************************************************************************/
    public long getCategory() {
        return mCategory;
    }

    public byte getSeverity() {
        return mSeverity;
    }

    public byte getReserved() {
        return mReserved;
    }

    public String getMessage() {
        return mMessage;
    }

    /*****************************************************************************
     * Abstract implementation
     *****************************************************************************/
    @Override
    public int size() {
        return 0;
    }

    @Override
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        boolean newBuf = (buffer == null);

        if (newBuf) {
            buffer = allocate(size);
        }

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Consumes every remaining byte. A buffer shared with other data would have that data read
        // as unknown items.
        while (buffer.hasRemaining()) {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);

            switch (mBufItem.getID()) {

            case CTAlertLogEventIDCategory:
                // The category is read as a long, unlike the one-byte severity and reserved items.
                mCategory = mBufItem.getDataAsLong();
                break;
            case CTAlertLogEventIDSeverity:
                mSeverity = mBufItem.getDataAsByte();
                break;
            case CTAlertLogEventIDReserved:
                mReserved = mBufItem.getDataAsByte();
                break;
            case CTAlertLogEventIDMessage:
                mMessage = mBufItem.getDataAsString();
                break;

            default:
                // Unknown IDs are logged and skipped. The item is already consumed, so decoding
                // continues.
                Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); //$NON-NLS-1$
                break;
            }
        }
    }

    @Override
    public String toString() {
        // A missing message prints as null.
        return "Category:[" + mCategory + "] Severity:[" + mSeverity + "] Reserved:[" + mReserved + "] Message:[" + mMessage //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                + "]"; //$NON-NLS-1$
    }

}
