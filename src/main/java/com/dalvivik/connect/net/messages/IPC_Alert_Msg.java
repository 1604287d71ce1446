/*
 * Reads alert messages that carry header type 6. deserialize reads the header, then reads tagged
 * IpcBuffer items until the header's packet size is used up or the buffer is empty. It stores the
 * type, reserved, ID and timestamp values and decodes the data item into one of three alert
 * payload objects. The alert-type item has to be read before the data item, because initAlertData
 * picks the payload class from mAlertType at that moment. serialize writes only the header,
 * because size() counts nothing else.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcAlertAccess;
import com.dalvivik.connect.net.messages.common.IpcAlertLogEvent;
import com.dalvivik.connect.net.messages.common.IpcAlertMsgBox;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IPC_Alert_Msg extends IpcObject implements IIpcMessage {
	
	private static final String TAG = "IPC_Alert_Msg";
	
	// Alert Types
	public static final byte CTAlertTypeEvent  = 0;
	public static final byte CTAlertTypeMsgBox = 1;
	public static final byte CTAlertTypeAccess = 2;	
	
	// Alert Buffer IDs
	private static final byte CTAlertIDAlertType = 0;
	private static final byte CTAlertIDReserved = 1;
	private static final byte CTAlertIDAlertID = 2;
	private static final byte CTAlertIDAlertTS = 3;
	private static final byte CTAlertIDAlertData = 4;
	
	/**
	 * Created by init in every constructor path; it supplies the message type and sync ID and
	 * carries the packet size that frames the read loop.
	 */
	private IpcHeader mGenericMsgHeader = null;
	
	private byte mAlertType = 0;
	private byte mReserved = 0;
	private long mAlertID = 0;
	private long mAlertTS = 0;	
	
	//alert data
	private IpcAlertLogEvent mLogEvent = null;
	private IpcAlertMsgBox mMsgBox = null;
	private IpcAlertAccess mAccess = null;
	
	public IPC_Alert_Msg() {
		init();
	}
	
	private void init() {
		// message type 6 = alert
		mGenericMsgHeader = new IpcHeader((byte) 6);
	}
	
	public byte getAlertType() {
		return mAlertType;
	}
	
	public long getReserved() {
		return mReserved;
	}
	
	public long getAlertID() {
		return mAlertID;
	}
	
	public long getAlertTS() {
		return mAlertTS;
	}
	
	/**
	 * Picks the payload by the current mAlertType, so it returns null for any other type value, or
	 * when no data item has been read yet.
	 */
	public IpcObject getAlertData() {
		//It has to be one of these types
		if(mAlertType == CTAlertTypeEvent)
			return mLogEvent;
		if(mAlertType == CTAlertTypeMsgBox)
			return mMsgBox;
		if(mAlertType == CTAlertTypeAccess)
			return mAccess;
		
		return null;
	}
	
	public IpcAlertLogEvent getLogEvent() {
		return mLogEvent;
	}
	
	public IpcAlertMsgBox getMsgBox() {
		return mMsgBox;
	}
	
	public IpcAlertAccess getAccess() {
		return mAccess;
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
		// Only the header is counted, so serialize emits a packet whose size equals the header
		// size and holds no alert fields.
		return (mGenericMsgHeader.size());
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {

		int size = size();
		boolean newBuf = false;//alloc new 

		if(buffer == null){
			buffer = allocate(size);
			newBuf = true;//serialized to new byte buffer.
		}
		
		mGenericMsgHeader.setPacketSize(size);
		mGenericMsgHeader.serialize(buffer);

		if(newBuf)
		{
			// A buffer allocated here is flipped so the caller can read it from position 0. A
			// caller's buffer is left positioned after the header so more bytes can follow.
			buffer.flip();
		}

		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		
		mGenericMsgHeader.deserialize(buffer);
		
		// This is the number of item bytes after the header; for example, a packet size of 40 with
		// a 12-byte header leaves 28 bytes to read.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
		int readSize = 0;
		//now deserialize buffer.
		while(buffer.hasRemaining() && readSize < bufSize){
			//read from buffer.
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			
			// Adds each item's full size as IpcBuffer reports it; an item that crosses the limit
			// is still read whole before the loop ends.
			readSize += mBufItem.size();
			
			switch(mBufItem.getID()){
				case CTAlertIDAlertType:
					mAlertType = mBufItem.getDataAsByte();
					break;
				case CTAlertIDReserved:
					mReserved = mBufItem.getDataAsByte();
					break;
				case CTAlertIDAlertID:
					mAlertID = mBufItem.getDataAsLong();
					break;
				case CTAlertIDAlertTS:
					mAlertTS = mBufItem.getDataAsLong();
					break;
				case CTAlertIDAlertData:
					//AlertData is of byte[]
					//depending on AlertType, initialize the corresponding object
					initAlertData( mBufItem.getDataAsByteArray());
					break;
					
				// An unknown ID is only logged; its bytes were already consumed, so the loop
				// continues with the next item.
				default:
					//some error..
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}
	
	/**
	 * Copies the bytes into a fresh buffer flipped for reading. If mAlertType matches none of the
	 * three types, no object is built and the data is dropped; a repeated data item replaces the
	 * earlier object.
	 */
	private void initAlertData(byte[] dataByteArr ) {
		//1. create bytebufer from byte[]
		ByteBuffer dataBuf = allocate(dataByteArr.length);
		dataBuf.put(dataByteArr);
		dataBuf.flip();
		
		//2. deserialize buffer
		if(mAlertType == CTAlertTypeEvent){
			//log event
			mLogEvent = new IpcAlertLogEvent();
			mLogEvent.deserialize(dataBuf);
		}
		else if(mAlertType == CTAlertTypeMsgBox){
			//mssage box
			mMsgBox = new IpcAlertMsgBox();
			mMsgBox.deserialize(dataBuf);
		}
		else if(mAlertType == CTAlertTypeAccess){
			//alert access
			mAccess = new IpcAlertAccess();
			mAccess.deserialize(dataBuf);
		}
		
	}
	
	@Override
	public String toString() {
		// Uses getAlertData, so only the payload for the current type is shown, or null.
		return 
		mGenericMsgHeader.toString() + " | " +
		"AlertType:["+ mAlertType+"] "+
		"Reserved:["+ mReserved+"] "+
		"AlertID:["+ mAlertID+"] "+
		"AlertTS:["+ mAlertTS+"] "+
		"AlertData:["+getAlertData()+"]";
	}

}
