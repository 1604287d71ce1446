/*
 * Holds one authentication item in two separate forms. The five-argument constructor builds tagged
 * IpcBuffers for type, prompt, value, max size and input flag. size and serialize write those
 * buffers in that fixed order. deserialize instead fills plain fields, and the getters read only
 * those fields. The two forms share no state: setValue changes only sValue, which serialize does
 * not write. size and serialize need the buffers from the full constructor, because on a
 * default-constructed instance they are null and a NullPointerException follows.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * Authentication item: type, prompt, value, maximum size and input flag.
 * Serialization writes the buffers built by the full constructor.
 */
public class IpcAuthItem extends IpcObject {
    private static final String TAG = "IpcAuthItem"; //$NON-NLS-1$

    /**
     * Item IDs 1 to 5 tag both the written buffers and the items matched in deserialize.
     */
    private static final byte CTAuthenticationItemIDType = 0x01;
    private static final byte CTAuthenticationItemIDPrompt = 0x02;
    private static final byte CTAuthenticationItemIDValue = 0x03;
    private static final byte CTAuthenticationItemIDMaxSize = 0x04;
    private static final byte CTAuthenticationItemIDIsInput = 0x05;

    /*****************************************************************************
     * Attributes
     *****************************************************************************/

    private IpcBuffer mType = null;
    /**
     * Set only by the full constructor, and read only by size and serialize.
     */
    private IpcBuffer mPrompt = null;
    private IpcBuffer mValue = null;
    private IpcBuffer mMaxSize = null;
    private IpcBuffer mIsInput = null;

    /**
     * Set only by deserialize (or setValue for sValue). They keep their defaults until a matching
     * item is read.
     */
    private long lType = 0L;
    private String sPrompt = null;
    private String sValue = null;
    private long lMaxSize = 0L;
    private boolean bIsInput = false;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/

    public IpcAuthItem() {
    }

    /**
     * Each argument is wrapped at once in a tagged buffer, so later changes through setValue do
     * not reach the serialized form.
     */
    public IpcAuthItem(long type, String prompt, String value, long maxSize, boolean isInput) {
        mType = new IpcBuffer(type, CTAuthenticationItemIDType);
        mPrompt = new IpcBuffer(prompt, CTAuthenticationItemIDPrompt);
        mValue = new IpcBuffer(value, CTAuthenticationItemIDValue);
        mMaxSize = new IpcBuffer(maxSize, CTAuthenticationItemIDMaxSize);
        mIsInput = new IpcBuffer(isInput, CTAuthenticationItemIDIsInput);
    }

    /*****************************************************************************
     * Class properties
     *****************************************************************************/
    public long getType() {
        return lType;
    }

    public String getPrompt() {
        return sPrompt;
    }

    public void setValue(String value) {
        sValue = value;
    }

    public String getValue() {
        return sValue;
    }

    public long getMaxSize() {
        return lMaxSize;
    }

    public boolean getIsInput() {
        return bIsInput;
    }

    /*****************************************************************************
     * Abstract implementation
     *****************************************************************************/
    @Override
    public int size() {
        // The sum of the five encoded item sizes. This is the exact number of bytes serialize
        // writes.
        return mType.size() + mPrompt.size() + mValue.size() + mMaxSize.size() + mIsInput.size();
    }

    @Override
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        boolean newBuf = (buffer == null);

        // A new buffer sized to size() is allocated only when the caller passes null, and it is
        // flipped before return.
        if (newBuf) {
            buffer = allocate(size);
        }

        // The write order is fixed, but a reader that dispatches by ID, like deserialize, does not
        // depend on it.
        mType.serialize(buffer);
        mPrompt.serialize(buffer);
        mValue.serialize(buffer);
        mMaxSize.serialize(buffer);
        mIsInput.serialize(buffer);

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Consumes every remaining byte, so the caller must limit the buffer to this item's data.
        while (buffer.hasRemaining()) {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);

            switch (mBufItem.getID()) {

            case CTAuthenticationItemIDType:
                lType = mBufItem.getDataAsLong();
                break;
            case CTAuthenticationItemIDPrompt:
                sPrompt = mBufItem.getDataAsString();
                break;
            case CTAuthenticationItemIDValue:
                // A received value goes into the same field that setValue writes, so whichever
                // happens last wins.
                sValue = mBufItem.getDataAsString();
                break;
            case CTAuthenticationItemIDMaxSize:
                lMaxSize = mBufItem.getDataAsLong();
                break;
            case CTAuthenticationItemIDIsInput:
                bIsInput = mBufItem.getDataAsBool();
                break;

            default:
                // Unknown IDs are logged and skipped once the item has been consumed.
                Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); //$NON-NLS-1$
                break;
            }
        }
    }

    @Override
    public String toString() {
        // Shows the decoded fields, not the buffers built by the constructor, so an instance built
        // for sending prints defaults.
        return "Type:[" + lType + "] Prompt:[" + sPrompt + "] Value:[" + sValue + "] MaxSize:[" + lMaxSize //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "] IsInput:[" + bIsInput + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
