/*
 * Requests the VPN application list, with an optional refresh flag, and decodes the reply.
 * Outbound, the message is a header plus the refresh flag when present. Inbound, deserialize()
 * collects a count and a packed list. initVpnApplications() turns the list into
 * IpcVpnApplicationItem objects and then may reorder them by their unconfigured and
 * registration-entry flags. The count must arrive before the list, since the array is sized from
 * it.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcVpnApplicationItem;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IPC_VpnApplications_Msg extends IpcObject implements IIpcMessage {
	
	private static final String TAG = "IPC_VpnApplications_Msg";

	// Message definitions
	//
	private IpcHeader mGenericMsgHeader = null;
	private IpcBuffer mRefresh = null;
	/**
	 * Count as received, used to size and validate the decoded list.
	 */
	private long mCount = 0;
	private IpcVpnApplicationItem[] mList = null;		
	
	// IPC configuration id's
	private static final byte CTVpnApplicationsIDRefresh = 0x1;
	private static final byte CTVpnApplicationsIDCount = 0x2;
	private static final byte CTVpnApplicationsIDList = 0x3;	

	// ctor
	public IPC_VpnApplications_Msg() {
		init();
	}
	
	// ctor
	//
	public IPC_VpnApplications_Msg(boolean refresh) {
		init();
		mRefresh = new IpcBuffer(refresh, CTVpnApplicationsIDRefresh);
	}
	
	private void init() {
		mGenericMsgHeader = new IpcHeader((byte) 38);
	}	
	
	/*
	 * Get count
	 */
	public long getVpnApplicationsCount() {
		return mCount;
	}
	
	/*
	 * Get list
	 */
	public IpcVpnApplicationItem[] getVpnApplications() {
		return mList;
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
		if (mRefresh != null) size += mRefresh.size();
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
		if (mRefresh != null) mRefresh.serialize(buffer);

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

			case CTVpnApplicationsIDCount:
				mCount = mBufItem.getDataAsLong();				
				break;
				
			case CTVpnApplicationsIDList:
				initVpnApplications(mBufItem.getDataAsByteArray());
				break;

			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}
		}
	}

	private void initVpnApplications(byte[] vpnAppsByteArr) {
		ByteBuffer vpnAppsBuf = allocate(vpnAppsByteArr.length);
		vpnAppsBuf.put(vpnAppsByteArr);
		vpnAppsBuf.flip();
		// A negative count, or one larger than the payload's byte length, is rejected and leaves
		// mList unchanged. Passing the check makes the int cast below lossless.
		if (mCount < 0 || mCount > vpnAppsBuf.remaining()) {
			Logger.getInstance().logError(TAG, "INVALID VPN APPLICATIONS COUNT");
			return;
		}
		mList = new IpcVpnApplicationItem[(int) mCount];
		
		for (int i = 0; i < mCount; i++) {
			IpcBuffer vpnApp = new IpcBuffer();
			vpnApp.deserialize(vpnAppsBuf);

			byte[] vpnAppByteArr = vpnApp.getDataAsByteArray();
			// Each entry's payload is copied into a buffer of exactly its data length and flipped,
			// so the item decoder reads only that entry from position 0.
			ByteBuffer vpnAppBuf = allocate(vpnApp.getDataLength());

			// load into the buffer
			vpnAppBuf.put(vpnAppByteArr, 0, vpnApp.getDataLength());
			vpnAppBuf.flip();

			mList[i] = new IpcVpnApplicationItem();
			mList[i].deserialize(vpnAppBuf);
		}
		
		// If there is no check for unconfigured then return list
		if (mCount <= 0)
			return;
		// When the first entry's unconfigured value is -1, the list is kept in received order.
		if (mList[0].getUnconfigured() == -1)
			return;
		
		// Reordered list
		IpcVpnApplicationItem list[] = new IpcVpnApplicationItem[(int) mCount];
		int index = 0;
		
		// First only unconfigured added and have no registered entry
		if (index < mCount) {
			for (int i = 0; i < mCount; i++) {
				if (mList[i].getUnconfigured() == 1 && mList[i].getHasRegistrationEntry() == 0) { 
					list[index++] = mList[i];
				}
			}
		}
		
		// Then everything else that has registered entry
		if (index < mCount) {
			for (int i = 0; i < mCount; i++) {
				if (mList[i].getHasRegistrationEntry() == 1) { 
					list[index++] = mList[i];
				}
			}
		}
		
		// Then rest configured
		if (index < mCount) {
			for (int i = 0; i < mCount; i++) {
				if (mList[i].getUnconfigured() == 0 && mList[i].getHasRegistrationEntry() == 0) { 
					list[index++] = mList[i];
				}
			}
		}
		
		// Entries whose flag values match none of the three passes are not copied, so their slots
		// remain null at the end of the new array.
		mList = list;
	}
	
	@Override
	public String toString() {
		
		// Each entry is rendered through its toLogString() inside braces, and the entries are
		// comma-separated.
		String val = mGenericMsgHeader.toString() +
				 "| Count=[" + mCount + "] VpnApplications=[";
		StringBuilder buf = new StringBuilder(val);
		
		if (mList != null) {
			for (int i = 0; i < mList.length; i++) {
				buf.append("{");
				buf.append(mList[i].toLogString());
				buf.append("}");
				
				if (i < mList.length - 1)
					buf.append(", ");
			}
		}
		
		buf.append("]");
		return buf.toString();
	}
}
