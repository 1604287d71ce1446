/*
 * Echo message made only of the common header with its fixed type code, so its size is the header
 * size and serialize and deserialize just write or read that header. serialize puts the packet
 * size into the header before writing it, and flips the buffer only when it allocated that buffer
 * itself.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;

import java.nio.ByteBuffer;

//=========================================
//=========================================
//			  IPC_Echo_Msg
//=========================================
//=========================================
// mGenericMsgHeader	<common.Header>	

public class IPC_Echo_Msg extends IpcObject implements IIpcMessage {

	private IpcHeader mGenericMsgHeader = null;

	public IPC_Echo_Msg() {
		init();
	}

	private void init() {
		mGenericMsgHeader = new IpcHeader((byte) 2);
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
		
		// With no payload, the packet size written here equals the header size.
		mGenericMsgHeader.setPacketSize(size);	
		mGenericMsgHeader.serialize(buffer);	
		
		if(newBuf)	
			buffer.flip();
		
		return buffer;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
	}
}
