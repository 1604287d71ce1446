/*
 * Builds a license-operation request and parses its reply. The request is the common header
 * followed by one TLV holding the operation byte. The reply carries the operation and a status,
 * read back by ID after the header. The status is kept as a long, so it can hold both the byte
 * status codes and the larger additional values 300 and 301. toString prints the parsed reply
 * fields for an ack and the outgoing operation buffer otherwise.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

//=========================================
//=========================================
//	   	     LicenseOperation
//=========================================
//=========================================
// mGenericMsgHeader	<common.Header>
// mOpt			    	<byte>
// mOptStatus			<long>

public class IPC_LicenseOperation_Msg extends IpcObject implements IIpcMessage {

	private static final String	TAG = "IPC_LicenseOperation_Msg";

	// opeartion 
	public static final byte MTL_OPT_UNKNOWN 		= 0x00;
	public static final byte MTL_OPT_STATUS 		= 0x01;
	public static final byte MTL_OPT_RELEASE 		= 0x02;
	public static final byte MTL_OPT_DAC_RELEASE	= 0x03;
	
	// opearion status 
	public static final byte MTLOPT_STATUS_UNKNOWN	= 0x00;
	public static final byte MTLOPT_STATUS_SUCCESS	= 0x01;
	public static final byte MTLOPT_STATUS_FAILURE	= 0x02;
	public static final byte MTLOPT_STATUS_ERROR	= 0x03;
	
	//additional status
	public static final int MTLOPT_STATUS_ACTIVE	= 300;
	public static final int MTLOPT_STATUS_NONE		= 301;

	// cookie tlv ids
	private static final byte CTLicenseOperationIDOpt 		= 0x01;
	private static final byte CTLicenseOperationIDOptStatus = 0x02;

	private IpcHeader 	mGenericMsgHeader 	= null;
	/**
	 * Outgoing operation TLV, created only by the byte constructor; size() and serialize() read
	 * it, so a message built with the no-arg constructor is for receiving.
	 */
	private IpcBuffer 	mOperation			= null;
	private byte 		mOpt 				= MTL_OPT_UNKNOWN;	
	private long 		mOptStatus 			= MTLOPT_STATUS_UNKNOWN;

	public IPC_LicenseOperation_Msg() {
		init();
	}
	
	public IPC_LicenseOperation_Msg(byte operation) {
		init();
		mOperation 	= new IpcBuffer(operation, CTLicenseOperationIDOpt);	
	}

	private void init() {
		mGenericMsgHeader 	= new IpcHeader((byte) 34);
	}
	
	public byte getOperation(){
		return mOpt;
	}	

	public long getStatus(){
		return mOptStatus;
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
		int size = mGenericMsgHeader.size() + mOperation.size();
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
		
		// The packet size is stored before the header is written, so the written header carries
		// the total of header plus operation TLV.
		mGenericMsgHeader.setPacketSize(size);	
		mGenericMsgHeader.serialize(buffer);	
		mOperation.serialize(buffer);
		
		if(newBuf)	
			buffer.flip();
		
		return buffer;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
		
		// Bytes of TLVs expected after the header; the loop also stops early if the buffer runs
		// out, so a truncated packet leaves the remaining fields at their defaults.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size(); 
		IpcBuffer mBufItem = null;
		int readSize = 0;
	
		while (buffer.hasRemaining() && readSize < bufSize) {	
			mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			readSize += mBufItem.size();
			switch(mBufItem.getID())
			{
				case CTLicenseOperationIDOpt:
					mOpt = mBufItem.getDataAsByte();
					break;
				case CTLicenseOperationIDOptStatus:
					mOptStatus = mBufItem.getDataAsLong();
					break;
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}

	@Override
	public String toString() {	
		if(mGenericMsgHeader.getIsAck()) {
			return mGenericMsgHeader.toString() +
						   "| Operation:[" + mOpt + "]" +
						   " Status:["  + mOptStatus + "]"; 
		} else {
			return mGenericMsgHeader.toString() + "| Operation:[" + mOperation + "]";
    	}
	}	
}
