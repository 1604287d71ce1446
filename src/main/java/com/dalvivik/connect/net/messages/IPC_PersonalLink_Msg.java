/*
 * Builds a personal-link request and parses its reply. The request is the common header plus an
 * optional refresh flag TLV, present in size() and serialize() only when the boolean constructor
 * was used. The reply's TLVs after the header carry a count, held as a long, and a list blob.
 * initPersonalLinks unwraps the blob into IpcPersonalLinkItem objects, one IpcBuffer wrapper per
 * item. The count TLV must be read before the list TLV, because the list is sized from the count
 * seen so far.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcPersonalLinkItem;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

//=========================================
//=========================================
//			  PersonalLink
//=========================================
//=========================================
// mGenericMsgHeader	<common.Header>
// mRefresh				<ipc_buffer>
// mItemCount			<long>
// mItemInfo			<IpcPersonalLinkItem[]>

public class IPC_PersonalLink_Msg extends IpcObject implements IIpcMessage {

	private static final String	TAG = "IPC_PersonalLink_Msg";

	// cookie tlv ids
	private static final byte CTPersonalLinkIDRefresh = 0x01;
	private static final byte CTPersonalLinkIDCount = 0x02;
	private static final byte CTPersonalLinkIDList = 0x03;

	private IpcHeader 	mGenericMsgHeader 	= null;
	private IpcBuffer 	mRefresh			= null;
	/**
	 * Held as a long because the count TLV is decoded with getDataAsLong; it is checked against
	 * the blob's size before use as an array length.
	 */
	private long 		mItemCount 			= 0;	
	private IpcPersonalLinkItem[] mItemInfo	= null;

	public IPC_PersonalLink_Msg() {
		init();
	}
	
	public IPC_PersonalLink_Msg(boolean refresh) {
		init();
		mRefresh = new IpcBuffer(refresh, CTPersonalLinkIDRefresh);	
	}

	private void init() {
		mGenericMsgHeader 	= new IpcHeader((byte) 23);
	}
	
	public long getPersonalLinkCount(){
		return mItemCount;
	}	

	public IpcPersonalLinkItem[] getPersonalLinks() {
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
		int size = mGenericMsgHeader.size();
		
		if(mRefresh != null)
			size += mRefresh.size();
		
		return size;
	}
	
    @Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		int size = size();
		boolean newBuf  = false;
		
		if(buffer == null) {
			buffer = allocate(size);	
			newBuf = true;
		}
		
		mGenericMsgHeader.setPacketSize(size);	
		mGenericMsgHeader.serialize(buffer);	
		
		if(mRefresh != null)	
			mRefresh.serialize(buffer);
		
		if(newBuf)	
			buffer.flip();
		
		return buffer;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
		
		// Bytes of TLVs after the header; any ID other than count and list, the refresh ID among
		// them, is logged and still counted toward this limit.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size(); 
		IpcBuffer mBufItem = null;		
		int readSize = 0;
		
		while (buffer.hasRemaining() && readSize < bufSize) {
			mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			readSize += mBufItem.size();
			switch(mBufItem.getID())
			{
				case CTPersonalLinkIDCount:
					mItemCount = mBufItem.getDataAsLong();			
					break;
				case CTPersonalLinkIDList:
					initPersonalLinks(mBufItem.getDataAsByteArray());				
					break;	
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}
	
	private void initPersonalLinks(byte[] plItemsByteArr) {
		ByteBuffer plItemsBuf = allocate(plItemsByteArr.length);
		plItemsBuf.put(plItemsByteArr);
		plItemsBuf.flip();

		// Rejects a negative count or one above the blob's byte length, leaving an empty list;
		// this also keeps the long within int range for the array cast below.
		if (mItemCount < 0 || mItemCount > plItemsByteArr.length) {
			Logger.getInstance().logError(TAG, "INVALID PERSONALLINK COUNT");
			mItemCount = 0;
			mItemInfo = new IpcPersonalLinkItem[0];
			return;
		}

		mItemInfo = new IpcPersonalLinkItem[(int) mItemCount];
		for (int i = 0; i < mItemCount; ++i) {

			IpcBuffer plItem = new IpcBuffer();
			plItem.deserialize(plItemsBuf);

			byte[] plItemByteArr = plItem.getDataAsByteArray();

			// Each payload gets its own buffer of getDataLength bytes, so
			// IpcPersonalLinkItem.deserialize cannot read into the next wrapper while plItemsBuf
			// advances past this one.
			ByteBuffer plItemBuf = allocate(plItem.getDataLength());
			plItemBuf.put(plItemByteArr, 0, plItem.getDataLength());
			plItemBuf.flip(); 

			mItemInfo[i] = new IpcPersonalLinkItem();	
			mItemInfo[i].deserialize(plItemBuf);
		}
	}
}
