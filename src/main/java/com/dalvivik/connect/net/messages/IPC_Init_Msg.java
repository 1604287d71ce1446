/*
 * Exchanges the opening handshake. The byte constructor wraps a log level in an ID 1 buffer;
 * serialize writes a type 1 header stamped with the total size, followed by that buffer.
 * deserialize reads the reply's header and then ID-tagged buffers until the body is used up,
 * storing the version, ID, log file path and pid.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * Initialization message. The request specifies the vpn log level; the reply carries the VPN version,
 * VPN ID, VPN log file and pid.
 *
 */
public class IPC_Init_Msg extends IpcObject implements IIpcMessage {
	
	private static final String TAG = IPC_Init_Msg.class.getSimpleName();
	
	/**
	 * ID 1 is written only in the request and has no case in deserialize, so a log level buffer in
	 * incoming data is logged as unknown.
	 */
	private static final byte CTInitIDLogLevel       = 1 ;
	private static final byte CTInitIDVpnVersion     = 2 ;
	private static final byte CTInitIDVpnID          = 3 ;
	private static final byte CTInitIDVpnLogFile     = 4 ;
	private static final byte CTInitIDPid            = 5 ;
	
	private IpcHeader mGenericMsgHeader = null ;
	/**
	 * Set only by the log level constructor; size, serialize and the request form of toString read
	 * it.
	 */
	private IpcBuffer mLogLevel         = null ;
	private String mVpnVersion          = null ;
	private long mVpnID                 = 0 ;
	private String mVpnLogFile          = null ;
	private long mPid                   = 0 ;
	
	
	public IPC_Init_Msg() 
	{
		super();
		
		init();	
	}
	
	
	public IPC_Init_Msg(byte logLevel) 
	{
		super();
		
		init();
		
		mLogLevel = new IpcBuffer( logLevel, CTInitIDLogLevel );
	}
	
	
	private void init() 
	{
		mGenericMsgHeader = new IpcHeader( (byte) 1 );
	}
	
	
	public String getVpnVersion() 
	{
		return mVpnVersion;
	}
	
	
	public long getVpnID() {
		return mVpnID;
	}
	
	
	public String getVpnLogFile() {
		return mVpnLogFile;
	}
	
	
	public long getPid() {
		return mPid;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte getMessageType() {
		return mGenericMsgHeader.getMessageType();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public short getSyncID() {
		return mGenericMsgHeader.getSyncID();
	}
	
	
	@Override
	public int size() {
		
		// Counts the header plus the log level buffer; together these are the whole request.
		return mGenericMsgHeader.size() + mLogLevel.size() ;
	}
	
	

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		
		// The packet size is stamped into the header before the header is written. Only a buffer
		// allocated here is flipped; a buffer passed in by the caller stays at its write position.
		int size = this.size();
		
		boolean newBuf = false;
		
		if ( buffer == null ) 
		{
			buffer = IpcObject.allocate( size );
			newBuf = true;
		}		
		
		// update packet size
		mGenericMsgHeader.setPacketSize( size );
		
		// add header
		mGenericMsgHeader.serialize( buffer );
		
		mLogLevel.serialize(buffer);
		
		if ( newBuf )
		{
			buffer.flip();
		}
		
		return buffer;
	}
	
	
	@Override
	public void deserialize(ByteBuffer buffer) 
	{		
		// read the header to get packet details
		mGenericMsgHeader.deserialize(buffer);
		
		// Body length is the packet size minus the header size; the loop ends when the decoded
		// item sizes reach it or the buffer empties.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
		
		int readSize = 0;
		
		// iterate through buffers/objects of message
		while( buffer.hasRemaining() && readSize < bufSize ) 
		{
			IpcBuffer mBufItem = new IpcBuffer() ;
			
			// decode a buffer
			mBufItem.deserialize( buffer ) ;
			
			// increment size
			readSize += mBufItem.size();
			
			// Each reply item is stored by ID; an item that is missing leaves its field at null or
			// 0.
			switch ( mBufItem.getID() ) {
					
				case CTInitIDVpnVersion:
					mVpnVersion = mBufItem.getDataAsString();
					break;
					
				case CTInitIDVpnID:
					mVpnID = mBufItem.getDataAsLong();
					break;
				
				case CTInitIDVpnLogFile:
					mVpnLogFile = mBufItem.getDataAsString();
					break;
					
				case CTInitIDPid:
					mPid = mBufItem.getDataAsLong();
					break;
					
				default:
					Logger.getInstance().logError( TAG,  "UNKNOWN IPCBUFFER" );
					break;
			}// end switch
			
		}// end while
	}
	
	
	@Override
	public String toString() {
		
		// An acknowledgement prints the decoded reply fields; a request prints the log level
		// buffer.
		if ( mGenericMsgHeader.getIsAck() ) {
			return mGenericMsgHeader.toString() + " | VPN Version:[" + mVpnVersion + "] VPN ID:[" + mVpnID + "] VPN Logfile:[" + mVpnLogFile+ "] AvC PID:[" + mPid + "]";
		}else{
			return mGenericMsgHeader.toString() + " | Log Level:[" + mLogLevel + "]";
		}
	}
}
