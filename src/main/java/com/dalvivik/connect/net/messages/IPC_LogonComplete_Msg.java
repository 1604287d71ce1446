/*
 * Logon-complete notification consisting only of the common header with its fixed type code, so
 * size() is the header size. serialize writes that header with the packet size stored in it, and
 * deserialize reads it back. A buffer is allocated and flipped only when the caller passes null;
 * otherwise the header is appended at the caller's current position.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;

import java.nio.ByteBuffer;

//=========================================
//=========================================
//			   LogonComplete
//=========================================
//=========================================
// mGenericMsgHeader	<common.Header>	


public class IPC_LogonComplete_Msg extends IpcObject implements IIpcMessage {
	
	private IpcHeader mGenericMsgHeader = null;

	public IPC_LogonComplete_Msg() {
		init();
	}

	private void init() {
		mGenericMsgHeader 	= new IpcHeader((byte) 27);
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
		boolean newBuf = false;
		
		if(buffer == null) {
			buffer = allocate(size);	
			newBuf = true;
		}
		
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
