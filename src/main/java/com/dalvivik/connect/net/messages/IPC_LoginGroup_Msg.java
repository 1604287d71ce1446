/*
 * Parses the login-group list sent by the peer; the outgoing form is just the common header, so
 * size() and serialize() cover only that. deserialize reads the header, then TLVs up to its packet
 * size: a realm count byte and a blob that initLoginGroups splits into IpcRealmItem objects. The
 * count TLV must come before the blob, since the array is sized from the count read so far.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcRealmItem;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

//=========================================
//=========================================
//				LoginGroup
//=========================================
//=========================================
// mGenericMsgHeader	<common.Header>
// mNoOfRealms 			<byte>
// mRealmInfo			<IpcRealmItem[]>

public class IPC_LoginGroup_Msg extends IpcObject implements IIpcMessage {

	private static final String	TAG = "IPC_LoginGroup_Msg";

	// cookie tlv ids
	private static final byte CTLoginGroupIDLoginGroupCount = 0x01;
	private static final byte CTLoginGroupIDLoginGroups 	= 0x02;

	private IpcHeader 	mGenericMsgHeader 	= null;
	private byte 		mNoOfRealms 		= 0;	
	private IpcRealmItem[] 	mRealmInfo		= null;

	public IPC_LoginGroup_Msg() {
		init();
	}

	private void init() {
		mGenericMsgHeader 	= new IpcHeader((byte) 8);
	}
	
	public byte getNoOfRealms(){
		return mNoOfRealms;
	}	

	public IpcRealmItem[] getRealms(){
		return mRealmInfo;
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
		
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size(); 
		IpcBuffer mBufItem = null;	
		int readSize = 0;

		while (buffer.hasRemaining() && readSize < bufSize) {
			mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			readSize += mBufItem.size();
			switch(mBufItem.getID())
			{
				case CTLoginGroupIDLoginGroupCount:		
					mNoOfRealms = mBufItem.getDataAsByte();			
					break;
				case CTLoginGroupIDLoginGroups:
					initLoginGroups(mBufItem.getDataAsByteArray());				
					break;
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}
	
	/**
	 * Realm items are read back to back from one buffer, so each IpcRealmItem.deserialize has to
	 * consume exactly its own bytes for the next one to start in the right place.
	 */
	private void initLoginGroups(byte[] realmsByteArr) {
		ByteBuffer realmsBuf = allocate(realmsByteArr.length);
		realmsBuf.put(realmsByteArr);
		realmsBuf.flip();

		// A signed-byte count that is negative, or larger than the blob's length in bytes, is
		// logged and replaced by an empty list; for example, a count of 3 against a 2-byte blob
		// gives zero realms.
		if (mNoOfRealms < 0 || mNoOfRealms > realmsByteArr.length) {
			Logger.getInstance().logError(TAG, "INVALID LOGINGROUP COUNT");
			mNoOfRealms = 0;
			mRealmInfo = new IpcRealmItem[0];
			return;
		}

		// After the check the count lies between 0 and the blob length, so it is a valid
		// non-negative array size.
		mRealmInfo = new IpcRealmItem[mNoOfRealms];

		for (int i = 0; i < mNoOfRealms; ++i) {
			mRealmInfo[i] = new IpcRealmItem();
			mRealmInfo[i].deserialize(realmsBuf);	
		}
	}
}
