/*
 * Decodes a message-box alert from tagged IpcBuffer items: a box type, an icon, two reserved
 * bytes, body text and a caption. There is no header. deserialize consumes every remaining byte,
 * dispatching each item by ID. size reports 0 and serialize writes no bytes, returning an empty
 * flipped buffer when given null.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * Message box alert with type, icon, text and caption.
 */
public class IpcAlertMsgBox extends IpcObject {

    private static final String TAG = "IpcAlertMsgBox"; //$NON-NLS-1$

    /**
     * The only defined box type. It equals the default 0x00, so an alert with no Type item still
     * reads as OK.
     */
    public static final byte CTMsgBoxTypeOK = 0x00;

    /**
     * Icon values 1 to 3. The default 0x00 matches none of them, which means no icon item was
     * received.
     */
    public static final byte CTMsgBoxIconError = 0x01;
    public static final byte CTMsgBoxIconWarning = 0x02;
    public static final byte CTMsgBoxIconInfo = 0x03;

    /**
     * Item IDs 0 to 5, one per field. A repeated ID overwrites the earlier value.
     */
    private static final byte CTAlertMsgBoxIDType = 0x00;
    private static final byte CTAlertMsgBoxIDIcon = 0x01;
    private static final byte CTAlertMsgBoxIDReserved1 = 0x02;
    private static final byte CTAlertMsgBoxIDReserved2 = 0x03;
    private static final byte CTAlertMsgBoxIDText = 0x04;
    private static final byte CTAlertMsgBoxIDCaption = 0x05;

    /*****************************************************************************
     * Attributes
     *****************************************************************************/

    private byte mType = 0x00;
    /**
     * Defaults remain when an item is missing. The text and caption stay null.
     */
    private byte mIcon = 0x00;
    private byte mReserved1 = 0x00;
    private byte mReserved2 = 0x00;
    private String mText = null;
    private String mCaption = null;

    /*****************************************************************************
     * Class properties
     *****************************************************************************/
    public byte getType() {
        return mType;
    }

    public byte getIcon() {
        return mIcon;
    }

    public byte getReserved1() {
        return mReserved1;
    }

    public byte getReserved2() {
        return mReserved2;
    }

    public String getText() {
        return mText;
    }

    public String getCaption() {
        return mCaption;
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
        // Reads until the buffer is exhausted, so the caller must set the limit at the end of this
        // alert.
        while (buffer.hasRemaining()) {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);

            switch (mBufItem.getID()) {

            case CTAlertMsgBoxIDType:
                mType = mBufItem.getDataAsByte();
                break;
            case CTAlertMsgBoxIDIcon:
                mIcon = mBufItem.getDataAsByte();
                break;
            case CTAlertMsgBoxIDReserved1:
                mReserved1 = mBufItem.getDataAsByte();
                break;
            case CTAlertMsgBoxIDReserved2:
                mReserved2 = mBufItem.getDataAsByte();
                break;
            case CTAlertMsgBoxIDText:
                // Text and caption both use the string reader and differ only by item ID.
                mText = mBufItem.getDataAsString();
                break;
            case CTAlertMsgBoxIDCaption:
                mCaption = mBufItem.getDataAsString();
                break;

            default:
                // The item was already consumed, so an unknown ID does not stall the loop.
                Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); //$NON-NLS-1$
                break;
            }
        }
    }

    @Override
    public String toString() {
        // Missing text or caption prints as null.
        return "Type:[" + mType + "] Icon:[" + mIcon + "] Reserved1:[" + mReserved1 + "] Reserved2:[" + mReserved2 + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "] Text:[" + mText + "] Caption:[" + mCaption + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

}
