/*
 * Decodes an access alert from tagged IpcBuffer items: a type, two reserved bytes, a parameter
 * count and a byte array that holds that many nested string items. There is no header. deserialize
 * consumes every remaining byte of the buffer it is given. size reports 0 and serialize writes no
 * bytes; given null, it returns an empty, flipped buffer.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Access alert with a type and a list of string parameters.
 */
public class IpcAlertAccess extends IpcObject {

    private static final String TAG = "IpcAlertAccess"; //$NON-NLS-1$

    /**
     * Alert kinds stored in mType.
     */
    public static final byte CTAccessAlertDeviceZone = 0x01;
    public static final byte CTAccessAlertAppZone = 0x02;
    public static final byte CTAccessAlertApp = 0x03;
    public static final byte CTAccessAlertAppVersion = 0x04;

    /**
     * Item IDs start at 0x00 here, unlike the message classes, which start at 1.
     */
    private static final byte CTAlertAccessIDType = 0x00;
    private static final byte CTAlertAccessIDReserved1 = 0x01;
    private static final byte CTAlertAccessIDReserved2 = 0x02;
    private static final byte CTAlertAccessIDParamCount = 0x03;
    private static final byte CTAlertAccessIDParams = 0x04;

    /*****************************************************************************
     * Attributes
     *****************************************************************************/

    private byte mType = 0x00;
    private byte mReserved1 = 0x00;
    private byte mReserved2 = 0x00;
    /**
     * A signed byte, so a count above 127 reads as negative. With a negative count, new
     * String[mParamCount] throws NegativeArraySizeException.
     */
    private byte mParamCount = 0x00;
    private String[] mParams = null;

    /*****************************************************************************
     * Class properties
     *****************************************************************************/
    public byte getType() {
        return mType;
    }

    public byte getReserved1() {
        return mReserved1;
    }

    public byte getReserved2() {
        return mReserved2;
    }

    public byte getParamCount() {
        return mParamCount;
    }

    public String[] getParams() {
        return mParams;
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
        // Reads until the buffer is exhausted, so the caller must pass a buffer whose limit ends
        // at this alert.
        while (buffer.hasRemaining()) {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);

            switch (mBufItem.getID()) {

            case CTAlertAccessIDType:
                mType = mBufItem.getDataAsByte();
                break;
            case CTAlertAccessIDReserved1:
                mReserved1 = mBufItem.getDataAsByte();
                break;
            case CTAlertAccessIDReserved2:
                mReserved2 = mBufItem.getDataAsByte();
                break;
            case CTAlertAccessIDParamCount:
                mParamCount = mBufItem.getDataAsByte();
                break;
            case CTAlertAccessIDParams:
                // The params array is sized from mParamCount as it stands at this point, so the
                // ParamCount item must come before the Params item. If Params comes first, the
                // array has length 0.
                initCaList(mBufItem.getDataAsByteArray());
                break;

            default:
                Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); //$NON-NLS-1$
                break;
            }
        }
    }

    /**
     * Reads mParamCount nested string buffers from the parameter bytes.
     */
    private void initCaList(byte[] paramsByteArr) {
        // The nested bytes are copied into a separate buffer and flipped so they can be read from
        // position 0 without moving the outer buffer.
        ByteBuffer paramsBuf = allocate(paramsByteArr.length);
        paramsBuf.put(paramsByteArr);
        paramsBuf.flip();

        mParams = new String[mParamCount];
        // Exactly mParamCount nested items are read. Bytes left after them are ignored.
        for (int i = 0; i < mParamCount; i++) {
            IpcBuffer buf = new IpcBuffer();
            buf.deserialize(paramsBuf);
            mParams[i] = buf.getDataAsString();
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when no Params item was seen.
        return "Type:[" + mType + "] Reserved1:[" + mReserved1 + "] Reserved2:[" + mReserved2 + //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                "] ParamCount:[" + mParamCount + "] Params:[" + Arrays.toString(mParams) + "]";//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    }

}
