/*
 * Builds a fallback-list request and parses its reply. A request is the common header plus an
 * optional refresh flag TLV, which size() and serialize() include only when the boolean
 * constructor was used. A reply is read as TLVs after the header: a count byte and a list blob.
 * initFallBackList unpacks the blob into IpcFallBackItem objects, each wrapped in its own
 * IpcBuffer. The count TLV has to arrive before the list TLV, since the list is sized from the
 * count read so far (0 on a fresh object).
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcFallBackItem;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

//=========================================
//=========================================
//			   FallBack
//=========================================
//=========================================
// mGenericMsgHeader	<common.Header>
// mRefresh				<ipc_buffer>	
// mItemCount			<byte>
// mItemInfo			<IpcFallBackItem[]>

public class IPC_FallBack_Msg extends IpcObject implements IIpcMessage {

	private static final String	TAG = "IPC_FallBack_Msg";

	// cookie tlv ids
	private static final byte CTFallBackIDRefresh 		= 0x01;
	private static final byte CTFallBackIDCount 		= 0x02;
	private static final byte CTFallBackIDList 			= 0x03;

	private IpcHeader 	mGenericMsgHeader 	= null;
	private IpcBuffer 	mRefresh			= null;
	private byte 		mItemCount 			= 0;	
	private IpcFallBackItem[] mItemInfo		= null;

	public IPC_FallBack_Msg() {
		init();
	}
	
	public IPC_FallBack_Msg(boolean refresh) {
		init();
		mRefresh 	= new IpcBuffer(refresh, CTFallBackIDRefresh);	
	}

	private void init() {
		mGenericMsgHeader 	= new IpcHeader((byte) 24);
	}
	
	public byte getFallBackListCount(){
		return mItemCount;
	}	

	public IpcFallBackItem[] getFallBackList(){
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
		boolean newBuf = false;
		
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
		
		// Limit on the TLV bytes after the header; readSize grows by each buffer's full size, so
		// unknown IDs, the refresh ID among them, are logged but still counted toward it.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size(); 
		IpcBuffer mBufItem = null;
		int readSize = 0;
		
		while (buffer.hasRemaining() && readSize < bufSize) {	
			mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			readSize += mBufItem.size();
			switch(mBufItem.getID())
			{
				case CTFallBackIDCount:
					mItemCount = mBufItem.getDataAsByte();
					break;
				case CTFallBackIDList:
					initFallBackList(mBufItem.getDataAsByteArray());				
					break;
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}
	
	private void initFallBackList(byte[] fbItemsByteArr) {

		ByteBuffer fbItemsBuf = allocate(fbItemsByteArr.length);
		fbItemsBuf.put(fbItemsByteArr);
		fbItemsBuf.flip();

		// The count is a signed byte, so values above 127 read as negative; a negative count, or
		// one larger than the blob's byte length, leaves an empty array and a zero count instead
		// of parsing items.
		if (mItemCount < 0 || mItemCount > fbItemsByteArr.length) {
			Logger.getInstance().logError(TAG, "INVALID FALLBACK COUNT");
			mItemCount = 0;
			mItemInfo = new IpcFallBackItem[0];
			return;
		}

		mItemInfo = new IpcFallBackItem[mItemCount];
		for (int i = 0; i < mItemCount; ++i) {

			IpcBuffer fbItem = new IpcBuffer();
			fbItem.deserialize(fbItemsBuf);

			// The item's payload is copied into its own buffer of getDataLength bytes, so
			// IpcFallBackItem.deserialize sees only that item while fbItemsBuf stays positioned at
			// the next wrapper.
			byte[] fbItemByteArr = fbItem.getDataAsByteArray();

			ByteBuffer fbItemBuf = allocate(fbItem.getDataLength());
			fbItemBuf.put(fbItemByteArr, 0, fbItem.getDataLength());
			fbItemBuf.flip(); 

			mItemInfo[i] = new IpcFallBackItem();
			mItemInfo[i].deserialize(fbItemBuf);
		}
	}
}
