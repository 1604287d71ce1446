/*
 * Decodes a block of ID-tagged IpcBuffer items into nine cipher description strings. deserialize
 * reads items until the buffer is exhausted, routes each one by its ID to one field, and trims it.
 * Any unknown ID is logged. The getters then return null for items that were never seen. The
 * object is filled only through deserialize: size returns 0 and serialize writes no bytes.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * IpcCipherDetails object.
 */
public class IpcCipherDetails extends IpcObject
{
	// Member variables
	private static final String TAG = "IpcCipherDetails";

	/**
	 * Item IDs matched against IpcBuffer.getID in deserialize, one for each string field.
	 */
	private static final byte CTTunnelCipherIDName = 0x01; // Name
	private static final byte CTTunnelCipherIDProto = 0x02; // Proto
	private static final byte CTTunnelCipherIDKeyEx = 0x03; // Key exchange
	private static final byte CTTunnelCipherIDAuth = 0x04; // Auth
	private static final byte CTTunnelCipherIDEnc = 0x05; // Encryption
	private static final byte CTTunnelCipherIDMac = 0x06; // Checksum (Mac)
	private static final byte CTTunnelCipherIDExport = 0x07; // Export
	private static final byte CTTunnelCipherIDKeyExBts = 0x08; // Key exchange bits
	private static final byte CTTunnelCipherIDEC = 0x09; // EC

	/**
	 * Each field stays null unless an item with the matching ID is decoded.
	 */
	private String sName = null; // Name
	private String sProto = null; // Proto
	private String sKeyEx = null; // Key exchange
	private String sAuth = null; // Auth
	private String sEnc = null; // Encryption
	private String sMac = null; // Checksum (Mac)
	private String sExport = null; // Export
	private String sKeyExBts = null; // Key exchange bits
	private String sEC = null; // EC

	/**
	 * Get name
	 */
	public String getName()
	{
		return sName;
	}

	/**
	 * Get proto
	 */
	public String getProto()
	{
		return sProto;
	}

	/**
	 * Get key exchange
	 */
	public String getKeyEx()
	{
		return sKeyEx;
	}

	/**
	 * Get auth
	 */
	public String getAuth()
	{
		return sAuth;
	}

	/**
	 * Get encryption
	 */
	public String getEnc()
	{
		return sEnc;
	}

	/**
	 * Get Mac
	 */
	public String getMac()
	{
		return sMac;
	}

	/**
	 * Get Export
	 */
	public String getExport()
	{
		return sExport;
	}

	/**
	 * Get Key exchange bits
	 */
	public String getKeyExBts()
	{
		return sKeyExBts;
	}

	/**
	 * Get EC
	 */
	public String getEC()
	{
		return sEC;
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

		// When no buffer is given, an empty one is allocated and flipped. A supplied buffer is
		// returned with its position unchanged.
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
		// Reads item after item until nothing remains. A truncated item throws
		// BufferUnderflowException from IpcBuffer.deserialize, and the fields decoded before it
		// keep their values.
		while( buffer.hasRemaining() )
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize( buffer );

			// A repeated ID overwrites the earlier value.
			switch( mBufItem.getID() )
			{
				case CTTunnelCipherIDName:
					// trim removes leading and trailing characters up to and including space,
					// which covers zero bytes that fall inside the item's declared length.
					sName = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDProto:
					sProto = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDKeyEx:
					sKeyEx = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDAuth:
					sAuth = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDEnc:
					sEnc = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDMac:
					sMac = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDExport:
					sExport = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDKeyExBts:
					sKeyExBts = mBufItem.getDataAsString().trim();
					break;

				case CTTunnelCipherIDEC:
					sEC = mBufItem.getDataAsString().trim();
					break;

				default:
					// IpcBuffer.deserialize has already consumed the unknown item, so parsing
					// continues with the next one.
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
		return "Name:[" + sName + "] Proto:[" + sProto
		+ "] KeyEx:[" + sKeyEx + "] Auth:[" + sAuth + "] Enc:[" + sEnc + "] Mac:[" + sMac
		+ "] Export:[" + sExport + "] KeyExBts:[" + sKeyExBts + "] EC:[" + sEC + "]";
	}
}
