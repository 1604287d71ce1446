/*
 * Requests the rule list, with an optional refresh flag, and parses the reply into a count and an
 * array of strings. Outbound, the message is a header plus the refresh flag when one was given.
 * Inbound, deserialize() walks the tagged buffers in the body, storing the count and passing the
 * list payload to initRuleList(). That method decodes one string per counted item. The count must
 * precede the list in the reply.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IPC_RuleList_Msg extends IpcObject implements IIpcMessage {

	private static final String TAG = "IPC_RuleList_Msg";

	// Message definitions
	//
	private IpcHeader mGenericMsgHeader = null;
	private IpcBuffer mRefresh = null;
	/**
	 * Count as received. It stays 0 if the reply carries no count item.
	 */
	private long mItemCount = 0;
	private String mRules[] = null;

	// IPC configuration id's
	private static final byte CTRuleListIDRefresh = 0x1;
	private static final byte CTRuleListIDCount = 0x2;
	private static final byte CTRuleListIDList = 0x3;

	// ctor
	public IPC_RuleList_Msg() {
		init();
	}

	// ctor
	//
	public IPC_RuleList_Msg(boolean refresh) {
		init();
		mRefresh = new IpcBuffer(refresh, CTRuleListIDRefresh);
	}

	private void init() {
		mGenericMsgHeader = new IpcHeader((byte) 25);
	}

	/*
	 * Get count
	 */
	public long getRuleListCount() {
		return mItemCount;
	}

	/*
	 * Get list
	 */
	public String[] getRuleList() {
		return mRules;
	}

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
		int size = mGenericMsgHeader.size();
		// mRefresh exists only when the boolean constructor was used. Otherwise the request is
		// header only.
		if (mRefresh != null)
			size += mRefresh.size();
		return size;
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		int size = size();
		boolean newBuf = false;

		if (buffer == null) {
			buffer = allocate(size);
			newBuf = true;
		}

		mGenericMsgHeader.setPacketSize(size);
		mGenericMsgHeader.serialize(buffer);
		if (mRefresh != null)
			mRefresh.serialize(buffer);

		if (newBuf) {
			buffer.flip();
		}

		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);

		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
		int readSize = 0;

		while (buffer.hasRemaining() && (readSize < bufSize)) {

			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			readSize += mBufItem.size();

			switch (mBufItem.getID()) {

			case CTRuleListIDCount:

				// Item Count
				//
				mItemCount = mBufItem.getDataAsLong();
				break;

			// The list is decoded using the count read so far. A list arriving before its count
			// yields an empty array.
			case CTRuleListIDList:

				// Data
				//
				initRuleList(mBufItem.getDataAsByteArray());
				break;

			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}
		}
	}

	private void initRuleList(byte[] ruleListByteArr) {
		ByteBuffer buf = allocate(ruleListByteArr.length);
		buf.put(ruleListByteArr);
		buf.flip();
		// A negative count, or one larger than the payload's byte length, is rejected and leaves
		// mRules unchanged. Passing the check also makes the int cast below lossless.
		if (mItemCount < 0 || mItemCount > buf.remaining()) {
			Logger.getInstance().logError(TAG, "INVALID RULE LIST COUNT");
			return;
		}
		mRules = new String[(int) mItemCount];

		for (int i = 0; i < mItemCount; i++) {
			// Each rule is a tagged buffer read in sequence from the payload, and its data is
			// converted to a string.
			IpcBuffer buff = new IpcBuffer();
			buff.deserialize(buf);
			mRules[i] = buff.getDataAsString();
		}
	}
}
