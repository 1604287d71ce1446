package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * This class represents a disconnect message.
 * 
 * The request may carry a disconnect option; the reply may carry an error message.
 *
 */
public class IPC_Disconnect_Msg extends IpcObject implements IIpcMessage 
{
	/**
	 * Tag under which unknown buffer IDs are logged while decoding.
	 */
	private static final String TAG = IPC_Disconnect_Msg.class.getSimpleName();
	
	/*
	 *  Supported options:
	 *        CTDisconnectOptionNoShutdown
	 */
	public static final byte CTDisconnectOptionNoShutdown    = 1;
	
	/**
	 * Buffer IDs tag each field on the wire; the request writes ID 1 and the reply decoder only
	 * recognises ID 2.
	 */
	private static final byte CTDisconnectIDOption = 1; // Supported options for Disconnect
	private static final byte CTDisconnectIDError  = 2; // OUT PARAMETER.
	
	/**
	 * Message type 16 is fixed in init(); the header also carries packet size, sync ID and the ack
	 * flag.
	 */
	private IpcHeader mGenericMsgHeader         = null; // (IN/OUT)
	private IpcBuffer mOption                   = null; // (IN)
	private IPC_Error_Msg errorMsg              = null; // (OUT)
	
	public IPC_Disconnect_Msg() {
		
		super();
		
		init();	
	}
	
	
	/**
	 * Builds a request carrying the given option, e.g. CTDisconnectOptionNoShutdown, as buffer ID
	 * 1.
	 */
	public IPC_Disconnect_Msg(byte option) {
		
		super();
		
		init();
		
		mOption = new IpcBuffer( option, CTDisconnectIDOption );
	}

	private void init() {
		mGenericMsgHeader = new IpcHeader((byte) 16);
	}
	
	
	public IPC_Error_Msg getErrorMessage()
	{
		return errorMsg;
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
		
		// The option is counted only when present, so a message built with no option is
		// header-only.
		int size = mGenericMsgHeader.size() ;
		
		// has option to disconnect?
		if ( mOption != null ) 
		{
			size += mOption.size();
		}
		
		return size;
	}


	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		
		// Size is computed before the header is written because the header records the total
		// packet size.
		int size = this.size();
		
		boolean newBuf = false;
		
		// A caller-supplied buffer is written at its current position and left unflipped so more
		// data can follow; only a buffer allocated here is flipped for reading.
		if ( buffer == null ) {
			buffer = IpcObject.allocate( size );
			newBuf = true;
		}
		// update packet size
		mGenericMsgHeader.setPacketSize(size);
		
		// add header
		mGenericMsgHeader.serialize(buffer);
		
		if (mOption != null) {
			
			// add option to disconnect
			mOption.serialize( buffer );
		}
		
		if ( newBuf ) {
			buffer.flip();
		}
		
		return buffer;
	}


	@Override
	public void deserialize(ByteBuffer buffer) {

		// read the header to get packet details
		mGenericMsgHeader.deserialize(buffer);
		
		// Payload length excludes the header; the loop stops at this length or when the buffer
		// runs out, whichever comes first.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size() ;
		
		int readSize = 0;
		
		// iterate through buffers/objects of message
		while( buffer.hasRemaining() && readSize < bufSize ) 
		{
			IpcBuffer mBufItem = new IpcBuffer() ;
			
			// decode a buffer
			mBufItem.deserialize( buffer ) ;
			
			//increment size
			readSize += mBufItem.size();
			
			// Only the error field is decoded; any other ID, including the option ID, is logged
			// and skipped.
			switch ( mBufItem.getID() ) {
			
				case CTDisconnectIDError:
					initErrorMsg( mBufItem.getDataAsByteArray() ) ;
					break;
					
				default:
					Logger.getInstance().logError( TAG, "UNKNOWN IPCBUFFER" );
					break;
			}// end-switch
			
		}// end-while

	}
	
	
	/**
	 * Wraps the raw bytes in their own buffer and decodes them as a complete error message with
	 * its own header.
	 */
	private void initErrorMsg(byte[] error) 
	{
		ByteBuffer buf = IpcObject.allocate( error.length );
		buf.put( error );
		buf.flip();
		errorMsg = new IPC_Error_Msg();
		errorMsg.deserialize( buf );
	}

	@Override
	public String toString() 
	{
		// is this an response to an disconnect request?
		if (  mGenericMsgHeader.getIsAck() || errorMsg !=null  ) {
			return mGenericMsgHeader.toString() + " | Error:[" + errorMsg + "]";
		}else{
			// is this an disconnect request?
			return mGenericMsgHeader.toString() + " | Option:[" + mOption+ "]";
		}
		
	}

}
