/*
 * Packs a counted list of IpcMiItem objects into an IPC message and, when parsing, reads back only
 * a continue flag. The two-argument constructor turns the count and all serialized items into two
 * tagged buffers, and serialize writes them after the header. deserialize recognises only the
 * continue item, so any count or item buffers in an incoming message are logged as unknown.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcMiItem;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IPC_Do_MicroInterrogration_Msg extends IpcObject implements IIpcMessage {
	private static final String TAG = "IPC_MicroInterrogration_Msg";
	
	@SuppressWarnings("unused")
	private static final byte CTDoMiIDMiItemCount = 1;
	@SuppressWarnings("unused")
	private static final byte CTDoMiIDMiItems = 2;
	@SuppressWarnings("unused")
	private static final byte CTDoMiIDMiContinue = 3;

	private IpcHeader mGenericMsgHeader = null;
	
	private IpcBuffer mItemCount = null;
	private IpcBuffer mItemInfo = null;
	
	// NOT SENT DOWN ON WIRE
	private boolean mIsContinueFlagEnabled = false;
	
	public IPC_Do_MicroInterrogration_Msg() {
		init();
	}
	
	public IPC_Do_MicroInterrogration_Msg(byte miItemCount, IpcMiItem[] miItems) {
		init();
		
		mItemCount = new IpcBuffer(miItemCount, CTDoMiIDMiItemCount);
		
		// Two passes: every item is serialized and sized first, so the list buffer can be
		// allocated at their exact total before they are copied into it. miItems must hold at
		// least miItemCount entries.
		IpcBuffer[] buff = new IpcBuffer[miItemCount];
		ByteBuffer bbuf;
		int len = 0;
		
		// serilalize all the items.
		for(int i = 0; i < miItemCount; i++){
			bbuf = IpcObject.allocate(miItems[i].size());
			miItems[i].serialize(bbuf);
						
			// Tag 0 wraps each item with its own header inside the list buffer.
			buff[i] = new IpcBuffer(bbuf.array(), 0);
			len += buff[i].size();
		}
		
		// now put everyting in the buffer.
		bbuf = IpcObject.allocate(len);
		for(int i = 0; i < miItemCount; i++){
			buff[i].serialize(bbuf);
		}

		mItemInfo = new IpcBuffer(bbuf.array(), CTDoMiIDMiItems);
	}
	
	private void init() {
		mGenericMsgHeader = new IpcHeader((byte) 7);
	}
	
	public boolean isContinueEnabled(){
		return mIsContinueFlagEnabled;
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
		
		// There are no null checks here: only a message built with the two-argument constructor
		// can be sized or serialized.
		size = size + mItemCount.size();
		size = size + mItemInfo.size();
		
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
    	
		mItemCount.serialize(buffer);
		mItemInfo.serialize(buffer);
    	
        // Only a buffer allocated here is flipped; a caller's buffer stays positioned after the
        // message.
        if(newBuf){
        	buffer.flip();
        }
        
        return buffer;        
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
		// Reads tagged items until the body length from the header is used up or the buffer ends.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();	
		int readSize= 0;
		
		/* get generic message and process */
		while(buffer.hasRemaining() && (readSize < bufSize)){
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);			
			readSize += mBufItem.size(); 
	   		
			// process this item and store in correct place.
			switch(mBufItem.getID()){
				case IPC_Do_MicroInterrogration_Msg.CTDoMiIDMiContinue : 
					 // Stored only for the caller, through isContinueEnabled.
					 mIsContinueFlagEnabled = mBufItem.getDataAsBool();
					 break;
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}
	
	@Override
	public String toString(){
		return "MI_ACK_TODO";
	}
	
}
