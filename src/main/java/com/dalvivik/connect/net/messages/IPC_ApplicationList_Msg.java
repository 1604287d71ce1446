/*
 * Carries an application list over IPC as a header followed by tagged buffer items. The
 * two-argument constructor serializes each detail item into its own buffer and packs them all into
 * one list buffer behind a count buffer, and serialize writes header, count and list in that
 * order. deserialize reads a UID count and a UID list from items tagged 1 and 2, while the
 * outgoing message uses tags 3 and 4.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcApplicationDetailsItem;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class IPC_ApplicationList_Msg extends IpcObject implements IIpcMessage {
	@SuppressWarnings("unused")
	private static final String TAG =   IPC_ApplicationList_Msg.class.getSimpleName();
	
	@SuppressWarnings("unused")
	private static final byte CTApplicationListIDUIDCount = 1;
	@SuppressWarnings("unused")
	private static final byte CTApplicationListIDUIDList = 2;
	@SuppressWarnings("unused")
	private static final byte CTApplicationListIDCount = 3;
	@SuppressWarnings("unused")
	private static final byte CTApplicationListIDList = 4;

	private IpcHeader mGenericMsgHeader = null;
	
	private IpcBuffer mCount = null;
	private IpcBuffer mList = null;
	
	private long 	lUIDCount = 0;
	private long[] lUIDList = null;	
	
	public IPC_ApplicationList_Msg(){
		init();
	}
	
	public IPC_ApplicationList_Msg(long idCount, IpcApplicationDetailsItem[] idList){
		init();
		
		mCount = new IpcBuffer(idCount, CTApplicationListIDCount);
		
		// Two passes are needed: the first serializes every item and sums the wrapped sizes, so
		// the second can allocate one buffer of exactly that length. idList must hold at least
		// idCount entries.
		IpcBuffer[] buff = new IpcBuffer[(int)idCount];
		ByteBuffer bbuf;
		int len = 0;
		
		// serilalize all the items.
		for(int i = 0; i < idCount; i++){
			bbuf = IpcObject.allocate(idList[i].size());
			idList[i].serialize(bbuf);
						
			// Tag 0 wraps each item with its own header inside the list.
			buff[i] = new IpcBuffer(bbuf.array(), 0);
			len += buff[i].size();
		}
		
		// now put everyting in the buffer.
		bbuf = IpcObject.allocate(len);
		for(int i = 0; i < idCount; i++){
			buff[i].serialize(bbuf);
		}

		mList = new IpcBuffer(bbuf.array(), CTApplicationListIDList);
	}
	
	private void init(){
		mGenericMsgHeader = new IpcHeader((byte) 37);
	}
	
	public long getUIDCount() {
		return lUIDCount;
	}

	public long[] getUIDList() {
		return lUIDList;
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
		// Assumes the two-argument constructor ran; the no-argument form leaves count and list
		// null.
		return (
			mGenericMsgHeader.size() +
			mCount.size() +
			mList.size());
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {		
		int size = size();
		boolean newBuf = false;
    	
    	if(buffer == null){
        	buffer = IpcObject.allocate(size);
        	newBuf = true;
    	}
		
    	// The header records the full message size, header included, before it is written.
    	mGenericMsgHeader.setPacketSize(size);
    	
    	mGenericMsgHeader.serialize(buffer);
    	mCount.serialize(buffer);
    	mList.serialize(buffer);
    	
        // Only a buffer allocated here is flipped for reading; a caller's buffer is left
        // positioned after the message so more can follow.
        if(newBuf){
        	buffer.flip();
        }
        
        return buffer;        
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
		// Body length: for example, a packet size of 40 with a 10-byte header leaves 30 bytes of
		// items. The loop also stops if the buffer runs out first.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();	
		int readSize= 0;
		
		/* get generic message and process */
		while(buffer.hasRemaining() && readSize < bufSize){
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);			
			readSize += mBufItem.size(); 
	   			
			switch(mBufItem.getID()){
			case IPC_ApplicationList_Msg.CTApplicationListIDUIDCount:
				this.lUIDCount = mBufItem.getDataAsLong();
				break;
			case IPC_ApplicationList_Msg.CTApplicationListIDUIDList:
				// Parsing the list uses lUIDCount, so the count item must come before the list
				// item or the result is an empty array.
				initUIDList(mBufItem.getDataAsByteArray());
				break;
			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
			}
		}  				
	}
	
	
	private void initUIDList(byte[] uidListByteArr){	
		ByteBuffer uidListBuf = allocate(uidListByteArr.length);
		uidListBuf.put(uidListByteArr);
		uidListBuf.flip();
		

		// each item takes at least one byte, so the data length bounds the count
		int count = (int) Math.max(0, Math.min(lUIDCount, (long) uidListByteArr.length));
		long[] uids = new long[count];
		int read = 0;
		
		while(read < count && uidListBuf.hasRemaining()){
			IpcBuffer uidItem = new IpcBuffer();
			// each item has its own header	
			uidItem.deserialize(uidListBuf);
			uids[read++]=uidItem.getDataAsLong();					
		}
		// Trims the array when the data held fewer items than the clamped count. For example, a
		// count of 5 with 3 bytes in which 2 items are found gives a 2-element array.
		this.lUIDList = (read == count) ? uids : Arrays.copyOf(uids, read);
	}
	
}
