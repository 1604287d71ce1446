/*
 * Decodes an incoming request that carries an item count and a packed list of items. Outbound it
 * is only a header. deserialize() walks the tagged buffers in the body, storing the count and
 * handing the list payload to initMiLiterals(). That method unpacks the list into IpcMiItem
 * objects. The count must arrive before the list, because the list is sized from the count read so
 * far.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcMiItem;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IPC_Req_MicroInterrogration_Msg extends IpcObject implements IIpcMessage {

	private static final String TAG = "IPC_Req_MicroInterrogration_Msg";

	private IpcHeader mGenericMsgHeader = null; // header
	private byte mItemCount = 0; // MI item count
	private IpcMiItem[] mItemInfo = null; // MI items

	// IPC configuration id's
	private static final byte CTReqMiIDMiItemCount = 0x1;
	private static final byte CTReqMiIDMiItems = 0x2;

	/*
	 * Ctor
	 */
	public IPC_Req_MicroInterrogration_Msg() {
		init();
	}

	private void init() {
		// header
		mGenericMsgHeader = new IpcHeader((byte) 6);
	}

	/*
	 * Get MI Item count
	 */
	public byte getMiItemCount() {
		return mItemCount;
	}

	/*
	 * Get MI Item list
	 */
	public IpcMiItem[] getMiItems() {
		return mItemInfo;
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
		// only header
		return mGenericMsgHeader.size();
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

			case CTReqMiIDMiItemCount:
				mItemCount = mBufItem.getDataAsByte();
				break;

			// This uses mItemCount as already read. If the list item came first, the count would
			// still be 0 and no items would be built.
			case CTReqMiIDMiItems:

				// MI Item list
				//
				initMiLiterals(mBufItem.getDataAsByteArray());
				break;

			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}
		}
	}

	private void initMiLiterals(byte[] miItemsByteArr) {
		ByteBuffer miItemsBuf = allocate(miItemsByteArr.length);
		miItemsBuf.put(miItemsByteArr);
		miItemsBuf.flip();

		// The count is a signed byte, so a raw value such as 0xFF reads as -1. It is also bounded
		// by the payload's byte length so that it cannot size an oversized array. On rejection
		// mItemInfo keeps its previous value.
		if (mItemCount < 0 || mItemCount > miItemsBuf.remaining()) {
			Logger.getInstance().logError(TAG, "INVALID MI ITEM COUNT");
			return;
		}

		mItemInfo = new IpcMiItem[mItemCount];
		for (int i = 0; i < mItemCount; i++) {

			// Each item is itself a tagged buffer, read in sequence from the list payload.
			IpcBuffer miItem = new IpcBuffer();
			miItem.deserialize(miItemsBuf);

			byte[] miItemByteArr = miItem.getDataAsByteArray();
			// The item's payload is copied into its own buffer of exactly getDataLength() bytes
			// and flipped. IpcMiItem.deserialize() then starts at position 0 and sees only that
			// one item.
			ByteBuffer miItemBuf = allocate(miItem.getDataLength());

			// load into the buffer
			miItemBuf.put(miItemByteArr, 0, miItem.getDataLength());
			miItemBuf.flip();

			mItemInfo[i] = new IpcMiItem();
			mItemInfo[i].deserialize(miItemBuf);
		}
	}

	@Override
	public String toString() {
		return "MI_REQ_TODO";
	}

}
