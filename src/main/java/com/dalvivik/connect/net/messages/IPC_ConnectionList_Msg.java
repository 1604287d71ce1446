/*
 * Builds an IPC message carrying only an optional refresh flag, and parses replies holding a
 * counted list of connection items. On the outgoing side, size and serialize cover just the header
 * and refresh buffer. deserialize reads a count item, then a list item whose payload is a run of
 * tagged buffers that each decode into one IpcConnectionListItem. Callers read the results through
 * the two getters after deserialize.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcConnectionListItem;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class IPC_ConnectionList_Msg extends IpcObject implements IIpcMessage  {
	@SuppressWarnings("unused")
	private static final String TAG =   IPC_ConnectionList_Msg.class.getSimpleName();
	
	@SuppressWarnings("unused")
	private static final byte CTConnectionListIDRefresh = 1;
	@SuppressWarnings("unused")
	private static final byte CTConnectionListIDCount = 2;
	@SuppressWarnings("unused")
	private static final byte CTConnectionListIDList =  3;

	private IpcHeader mGenericMsgHeader = null;
	
	private IpcBuffer mRefresh = null;
	
	private byte mItemCount =0;
	private IpcConnectionListItem[] mItemInfo = null;
	
	public IPC_ConnectionList_Msg() {
		init();
	}
	
	public IPC_ConnectionList_Msg(boolean refresh) {
		init();
		// Without this constructor mRefresh stays null, and size and serialize then cover only the
		// header.
		mRefresh = new IpcBuffer(refresh, CTConnectionListIDRefresh);
	}
	
	private void init() {
		mGenericMsgHeader = new IpcHeader((byte) 26);
	}
	
	public byte getConnectionListCount() {
		return mItemCount;
	}
	
	public IpcConnectionListItem[] getConnectionList() {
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
		
		if (mRefresh != null) {
			size += mRefresh.size();
		}
		
		return size;
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		
		int size = size();
		boolean newBuf = false;
    	
    	if(buffer == null){
        	buffer = IpcObject.allocate(size);
        	newBuf = true;
    	}
		
    	mGenericMsgHeader.setPacketSize(size);
    	
    	mGenericMsgHeader.serialize(buffer);
    	
    	if (mRefresh != null) {
    		mRefresh.serialize(buffer);
    	}
    	
        // Flips only a buffer allocated here, so the caller's buffer keeps its position after the
        // message.
        if(newBuf){
        	buffer.flip();
        }
        
        return buffer;        
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
		// Items are read until the header's packet size, minus the header's own size, has been
		// consumed or the buffer runs out.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();	
		int readSize= 0;
		
		/* get generic message and process */
		while(buffer.hasRemaining() && (readSize < bufSize)){
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);			
			readSize += mBufItem.size(); 
	   		
			// process this item and store in correct place.
			switch(mBufItem.getID()) {
			case IPC_ConnectionList_Msg.CTConnectionListIDCount : 
				 mItemCount = mBufItem.getDataAsByte();
				 break;
			case IPC_ConnectionList_Msg.CTConnectionListIDList : 
				 // The list uses mItemCount, so a list arriving before the count decodes to an
				 // empty array. A refresh item in a reply falls to the default branch and is
				 // logged.
				 initConnectionList(mBufItem.getDataAsByteArray());
				 break;
			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}			
		}  	
	}
	
	private void initConnectionList(byte[] clItemsByteArr){		
			
				ByteBuffer clItemsBuf = allocate(clItemsByteArr.length);
				clItemsBuf.put(clItemsByteArr);
				clItemsBuf.flip();
				
				// each item takes at least one byte, so the data length bounds the count
				int count = Math.max(0, Math.min((int) mItemCount, clItemsByteArr.length));
				IpcConnectionListItem[] items = new IpcConnectionListItem[count];
				int read = 0;
				
				while(read < count && clItemsBuf.hasRemaining()){
					int i = read++;

					IpcBuffer clItem = new IpcBuffer();
					// each item has its own header			
					clItem.deserialize(clItemsBuf);
					
					byte[] clItemByteArr = clItem.getDataAsByteArray();
					
					// Only the first getDataLength() bytes of the payload are copied into a fresh
					// buffer, so each item decodes from a buffer holding exactly its own data.
					ByteBuffer clItemBuf = allocate(clItem.getDataLength());
					clItemBuf.put(clItemByteArr, 0, clItem.getDataLength());					
	    		    clItemBuf.flip();
	    		    
	    		    items[i] = new IpcConnectionListItem();
	    		    items[i].deserialize(clItemBuf);				   	
				}
				// Keeps only the entries actually decoded, so no null slots remain when the data
				// ran out early.
				mItemInfo = (read == count) ? items : Arrays.copyOf(items, read);		
	}

}
