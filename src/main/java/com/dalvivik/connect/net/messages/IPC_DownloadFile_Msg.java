/*
 * Builds a download-file request and parses its reply. The request is the common header followed
 * by one TLV buffer holding the path string. The reply is read as TLVs after the header and fills
 * path, status and location. serialize writes the header with the packet size from size(), then
 * the path TLV. deserialize reads the header first, because its packet size limits how many TLV
 * bytes belong to this message. toString uses the header's ack flag to print either the parsed
 * reply fields or the outgoing path buffer.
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
//			    Downloadfile
//=========================================
//=========================================
// mGenericMsgHeader	<common.Header>
// mPath			<ipc_buffer>	
// sPath			<string>
// bStatus			<bool>
// sLocation		<string>


public class IPC_DownloadFile_Msg extends IpcObject implements IIpcMessage {

	private static final String	TAG = "IPC_DownloadFile_Msg";

	// cookie tlv ids
	private static final byte CTDownloadFileIDPath 		= 0x01;
	private static final byte CTDownloadFileIDStatus 	= 0x02;
	private static final byte CTDownloadFileIDLocation 	= 0x03;

	private IpcHeader 	mGenericMsgHeader 	= null;
	/**
	 * Outgoing path TLV, set only by the path constructor; size() and serialize() read it, so a
	 * message built for sending needs that constructor.
	 */
	private IpcBuffer 	mPath				= null;
	/**
	 * Reply fields, filled only by deserialize from TLV IDs 0x01 to 0x03; each keeps its default
	 * when its TLV is absent.
	 */
	private String 		sPath 				= null;	
	private boolean 	bStatus 			= false;
	private String 		sLocation 			= null;

	public IPC_DownloadFile_Msg() {
		init();
	}
	
	public IPC_DownloadFile_Msg(String path) {
		init();
		mPath 	= new IpcBuffer(path, CTDownloadFileIDPath);	
	}

	private void init() {
		mGenericMsgHeader 	= new IpcHeader((byte) 35);
	}
	
	public String getPath(){
		return sPath;
	}	

	public boolean getStatus(){
		return bStatus;
	}	

	public String getLocation(){
		return sLocation;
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
		int size = mGenericMsgHeader.size() + mPath.size();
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
		
		// The packet size is set before the header is written, so the written header carries the
		// total of header plus path TLV.
		mGenericMsgHeader.setPacketSize(size);	
		mGenericMsgHeader.serialize(buffer);	
		mPath.serialize(buffer);
	
		// Only a buffer allocated here is flipped, so it comes back readable from position zero; a
		// caller's buffer stays at its write position for further appends.
		if(newBuf)	
			buffer.flip();
		
		return buffer;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
		
		// Bytes that follow the header in this packet; for example, a packet size of 40 with a
		// 12-byte header leaves 28 bytes of TLVs.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size(); 
		IpcBuffer mBufItem = null;
		int readSize = 0;
		
		while (buffer.hasRemaining() && readSize < bufSize) {	
			mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			readSize += mBufItem.size();
			switch(mBufItem.getID())
			{
				case CTDownloadFileIDPath:
					sPath = mBufItem.getDataAsString();
					break;
				case CTDownloadFileIDStatus:
					bStatus = mBufItem.getDataAsBool();
					break;
				case CTDownloadFileIDLocation:
					sLocation = mBufItem.getDataAsString();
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
					"| Path:["  + sPath + "]" +
					" Status:["  + bStatus + "]" +
					" Location:["  + sLocation + "]"; 
		} else {
			return mGenericMsgHeader.toString() + "| Url:[" + mPath + "]";
    	}
	}	
}
