/*
 * Decodes ID-tagged IpcBuffer items into three ESP settings (mode, cipher name and MAC), kept as
 * trimmed strings. The class also defines public codes for mode, cipher and MAC. deserialize walks
 * the items until the buffer is empty, and isGCMEnabled reads the decoded name as one of the
 * cipher codes. size returns 0 and serialize writes no bytes.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * IpcEspCipherDetails object.
 */
public class IpcEspCipherDetails extends IpcObject
{
	// Member variables
	private static final String TAG = "IpcEspCipherDetails";

	public static final byte EspModeNULL = 0x00; // NULL
	public static final byte EspModeUDP = 0x01; // UDP
	public static final byte EspModeALL = 0x02; // ALL

	public static final byte EspCipherNULL = 0x00; // NULL
	public static final byte EspCipherAES128 = 0x01; // AES-128
	public static final byte EspCipherAES256 = 0x02; // AES-256
	public static final byte EspCipherAES128GCM = 0x03; // AES-128 GCM
	public static final byte EspCipherAES256GCM = 0x04; // AES-256 GCM

	public static final byte EspMacNULL = 0x00; // No Hash
	public static final byte EspMacMD5 = 0x01; // MD5 Hash
	public static final byte EspMacSHA1 = 0x02; // SHA-1 Hash
	public static final byte EspMacSHA256 = 0x03; // SHA-256 Hash
	public static final byte EspMacSHA384 = 0x04; // SHA-384 Hash
	public static final byte EspMacSHA512 = 0x05; // SHA-512 Hash

	/**
	 * Item IDs matched in deserialize. They are separate from the value codes above, even where
	 * the numbers coincide.
	 */
	private static final byte CTTunnelEspCipherIDMode = 0x01; // Mode
	private static final byte CTTunnelEspCipherIDName = 0x02; // Name
	private static final byte CTTunnelEspCipherIDMac = 0x03; // Checksum (Mac)

	private String sMode = null; // Mode
	private String sName = null; // Name
	private String sMac = null; // Checksum (Mac)

	/**
	 * Get mode
	 */
	public String getMode()
	{
		return sMode;
	}

	/**
	 * Get name
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * Get Mac
	 */
	public String getMac()
	{
		return sMac;
	}

	/**
	 * GCM enabled
	 */
	public boolean isGCMEnabled()
	{
		// sName must hold a decimal number. For example, "3" gives 3, which matches AES-128 GCM
		// and returns true, while "1" returns false. A null or non-numeric name throws
		// NumberFormatException.
		byte cipher = Byte.parseByte( sName );

		return (cipher == EspCipherAES128GCM) || (cipher == EspCipherAES256GCM);
	}

	/**
	 * @see IpcObject#size()
	 */
	public int size()
	{
		int size = 0;

		return size;
	}

	/**
	 * @see IpcObject#serialize(ByteBuffer)
	 */
	public ByteBuffer serialize( ByteBuffer buffer )
	{
		int size = this.size();

		boolean newBuf = false;

		// Returns a flipped empty buffer when none is given; otherwise it returns the supplied
		// buffer untouched.
		if( buffer == null )
		{
			buffer = allocate( size );
			newBuf = true;
		}

		if( newBuf )
		{
			buffer.flip();
		}

		return buffer;
	}

	/**
	 * @see IpcObject#deserialize(ByteBuffer)
	 */
	public void deserialize( ByteBuffer buffer )
	{
		// Consumes items until the buffer is empty. A repeated ID overwrites the earlier value,
		// and an unknown ID is logged and skipped.
		while( buffer.hasRemaining() )
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize( buffer );

			switch( mBufItem.getID() )
			{
				case CTTunnelEspCipherIDMode:
					sMode = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelEspCipherIDName:
					sName = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelEspCipherIDMac:
					sMac = mBufItem.getDataAsString().trim();
					break;

				default:
					Logger.getInstance().logError( TAG, "UNKNOWN IPCBUFFER" );
					break;
			}
		}
	}

	/**
	 * toString
	 */
	public String toString()
	{
		return "Mode:[" + sMode + "] Name:[" + sName + "] Mac:[" + sMac + "]";
	}
}
