/*
 * Decodes an error report made of a category, three numeric codes and a text description, each
 * carried as an ID-tagged IpcBuffer after a type 2 header. The public constants list the known
 * categories and the codes within each category. Other messages pass the raw bytes to deserialize,
 * as IPC_Disconnect_Msg does when a reply carries an error. Only the header is ever written on the
 * way out: the decoded fields have no encoding step, so serialize and size cover the header alone.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * General IPC error message that carries the error type, error codes and the error description.
 *
 */
public class IPC_Error_Msg extends IpcObject implements IIpcMessage
{
	private final static String TAG = IPC_Error_Msg.class.getSimpleName();
	
	/**
	 * Error categories, decoded into mType. IPC and tunnel codes below reuse small numbers, for
	 * example 0x01 is both CTIPCErrorGeneral and CTTunnelErrorAuthFailed, so a code only has
	 * meaning together with its category.
	 */
	public static final byte CTErrorTypeUnkown          = 0x00;
	public static final byte CTErrorTypeSystem          = 0x01;
	public static final byte CTErrorTypeIPC             = 0x02;
	public static final byte CTErrorTypeLogon           = 0x03;
	public static final byte CTErrorTypeTunnel          = 0x04;
	// IPC Error Codes
	public static final byte CTIPCErrorSuccess                = 0x00;
	public static final byte CTIPCErrorGeneral                = 0x01;
	public static final byte CTIPCErrorVersionMismatch        = 0x02;
	public static final byte CTIPCErrorInvalidMsg             = 0x03;
	public static final byte CTIPCErrorInvalidParam           = 0x04;
	public static final byte CTIPCErrorInvalidState           = 0x05;
	public static final byte CTIPCErrorConfiguration          = 0x06;
	public static final byte CTIPCErrorIdleTimeout            = 0x07;
	// Logon Error Codes
	public static final int CTLogonErrorGeneral                   = 0x0ff01;
	/**
	 * Logon codes run from 0xFF01 upward, which does not fit in a byte, so they are ints. They are
	 * still read into the same long field as the byte-sized IPC and tunnel codes.
	 */
	public static final int CTLogonErrorInternalServer            = 0x0ff02;
	public static final int CTLogonErrorLogonRestorationFailed    = 0x0ff03;
	public static final int CTLogonErrorUnknownRpc                = 0x0ff04;
	public static final int CTLogonErrorSslRenegotiationFailed    = 0x0ff05;
	public static final int CTLogonErrorInvalidRealm              = 0x0ff06;
	public static final int CTLogonErrorInvalidNumberArguments    = 0x0ff07;
	public static final int CTLogonErrorNoPsConnection            = 0x0ff08;
	public static final int CTLogonErrorUnableToGenerateLogonId   = 0x0ff09;
	public static final int CTLogonErrorUnableToStoreLogonId      = 0x0ff0a;
	public static final int CTLogonErrorUnableToEndLogon          = 0x0ff0b;
	public static final int CTLogonErrorInvalidMiLiteral          = 0x0ff0c;
	public static final int CTLogonErrorUnableToGetRealms         = 0x0ff0d;
	public static final int CTLogonErrorNoAuthData                = 0x0ff0e;
	public static final int CTLogonErrorNoV1ClientCertAuth        = 0x0ff0f;
	public static final int CTLogonErrorInvalidButtonArgument     = 0x0ff10;
	public static final int CTLogonErrorUnableToSendResponse      = 0x0ff11;
	public static final int CTLogonErrorUnableToSetEpcState       = 0x0ff12;
	public static final int CTLogonErrorNoPlatformCommunity       = 0x0ff13;
	public static final int CTLogonErrorUnableToGetInterrogation  = 0x0ff14;
	public static final int CTLogonErrorInvalidILiteral           = 0x0ff15;
	public static final int CTLogonErrorZoneClassification        = 0x0ff16;
	public static final int CTLogonErrorUnableToObtainRuleList    = 0x0ff17;
	public static final int CTLogonErrorInvalidTeamId             = 0x0ff18;
	public static final int CTLogonErrorInvalidLogLevel           = 0x0ff19;
	public static final int CTLogonErrorPersonalLinks             = 0x0ff1a;
	public static final int CTLogonErrorSessionInfo               = 0x0FF1B;
	public static final int CTLogonErrorInvalidSharedSecret       = 0x0FF1C;
	public static final int CTLogonErrorClientApplications        = 0x0FF1D;
	public static final int CTLogonErrorUnableToRegisterDevice    = 0x0FF1e;
	public static final int CTLogonErrorNeedUpdate                = 0x0FF1f;
	// Tunnel Error Codes
	public static final byte CTTunnelErrorAuthFailed                   = 0x01;
	public static final byte CTTunnelErrorAuthError                    = 0x02;
	public static final byte CTTunnelErrorProtoVersionMismatch         = 0x03;
	public static final byte CTTunnelErrorInvalidMsg                   = 0x04;
	public static final byte CTTunnelErrorTimedout                     = 0x05;
	public static final byte CTTunnelErrorClientVip                    = 0x06;
	public static final byte CTTunnelErrorAuthZFailed                  = 0x07;
	public static final byte CTTunnelErrorAuthZError                   = 0x08;
	public static final byte CTTunnelErrorSystem                       = 0x09;
	public static final byte CTTunnelErrorClientVersionMismatch        = 0x0a;
	public static final byte CTTunnelErrorAddressConflict              = 0x0b;
	public static final byte CTTunnelErrorResume                       = 0x0c;
	public static final byte CTTunnelErrorTeamExpired                  = 0x0d;
	
	private static final byte CTErrorIDType        = 1; // The category of the error, for example Tunnel Error.
	private static final byte CTErrorIDECode       = 2; // The specific error code
	private static final byte CTErrorIDExCode      = 3; // The extended error code.
	private static final byte CTErrorIDSCode       = 4; // The system error code.
	private static final byte CTErrorIDEDesc       = 5; // A string describing the error.
	/**
	 * Type 2 marks this message in its header; the other fields are filled only by deserialize.
	 */
	private IpcHeader mGenericMsgHeader = null ;
	private byte mType                  = 0;
	/**
	 * The codes are stored as longs, so every listed code fits, including the int-sized logon
	 * values.
	 */
	private long mECode                 = 0;
	private long mExCode                = 0;
	private long mSCode                 = 0;
	private String mEDesc               = null;
	
	
	public IPC_Error_Msg() 
	{
		super();
		
		init();	
	}

	
	private void init() 
	{
		mGenericMsgHeader = new IpcHeader( (byte) 2 );
	}
	
	
	public byte getType() {
		return mType;
	}
	
	
	public long getECode() {
		return mECode;
	}
	
	
	public long getExCode() {
		return mExCode;
	}
	
	
	public long getSCode() {
		return mSCode;
	}
	
	
	public String getEDesc() 
	{
		return mEDesc;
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
		
		// Counts only the header, because no field is written by serialize.
		return mGenericMsgHeader.size();
	}
	
	

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) 
	{
		// Sets the packet size to the header size, so the message goes out with an empty body. A
		// buffer passed in by the caller stays at its write position, and only a buffer allocated
		// here is flipped for reading.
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
		
		if ( newBuf ) {
			buffer.flip();
		}
		
		return buffer;
	}
	
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		
		// read the header to get packet details
		mGenericMsgHeader.deserialize(buffer);
		
		// Body length is the packet size minus the header size; when IPC_Disconnect_Msg decodes an
		// embedded error, the buffer holds exactly the error bytes, so hasRemaining also ends the
		// loop at their end.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size() ;
		
		int readSize = 0;
		
		// iterate through buffers/objects of message
		while( buffer.hasRemaining() && readSize < bufSize ) 
		{
			IpcBuffer mBufItem = new IpcBuffer() ;
			
			// decode a buffer
			mBufItem.deserialize( buffer ) ;
			
			// increment size
			readSize += mBufItem.size();
			
			// Each item is stored by its ID. An ID seen twice overwrites the earlier value, and an
			// unknown ID is logged and skipped.
			switch ( mBufItem.getID() ) {
					
				case CTErrorIDType:
					mType = mBufItem.getDataAsByte();
					break;
					
				case CTErrorIDECode:
					// The three codes are all read with getDataAsLong, so a value encoded with
					// another width depends on how IpcBuffer reads it.
					mECode = mBufItem.getDataAsLong();
					break;
			
				case CTErrorIDExCode:
					mExCode = mBufItem.getDataAsLong();
					break;
							
				case CTErrorIDSCode:
					mSCode = mBufItem.getDataAsLong();
					break;
					
				case CTErrorIDEDesc:
					mEDesc = mBufItem.getDataAsString();
					break;
							
				default:
					Logger.getInstance().logError( TAG, "UNKNOWN IPCBUFFER" );
					break;
			}// end switch
			
		}// end while
		
	}// end deserialize()
	
	
	@Override
	public String toString() {
		// Prints every decoded field even if no body was read, in which case the numbers show 0
		// and the description null.
		return mGenericMsgHeader.toString() + " | Type:[" + mType + "] ECode:[" + mECode + "] ExCode:[" + mExCode + "] SCode:[" + mSCode + "] EDesc:["+ mEDesc + "]";
	}

}
