/*
 * Holds one typed, ID-tagged item of the IPC wire format and converts it to and from bytes. Each
 * constructor picks a type code, keeps the low 8 bits of the ID, and stores the data in a byte
 * array padded to a multiple of 4 bytes. It records both the real length and the padded size.
 * serialize writes a 10-byte prefix (type, ID, length, padded size) followed by the padded data,
 * and deserialize reads the same layout back. After that, the getDataAs methods decode the stored
 * bytes.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.connect.net.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * IpcBuffer object.
 */
public class IpcBuffer extends IpcObject
{
	// Member variables
	private static final byte CTIpcBuffUnknown = 0x00; // Unknown type
	public static final byte CTIpcBuffByteArray = 0x01; // Byte array type
	public static final byte CTIpcBuffStr = 0x02; // String type
	public static final byte CTIpcBuffByte = 0x03; // Byte type
	public static final byte CTIpcBuffI64 = 0x04; // Long type

	/**
	 * Stays at the unknown code until a constructor or deserialize sets it.
	 */
	private byte mType = CTIpcBuffUnknown; // type of buffer
	/**
	 * Filled by casting an int, so IDs above 127 wrap; for example, 200 is stored as -56.
	 */
	private byte mID; // buffer ID
	private int mLength; // length of data
	/**
	 * Padded size. It is written to the wire and is also the number of data bytes deserialize
	 * reads, so it can exceed mLength.
	 */
	private int mBufferSize; // length of buffer
	private byte[] mDataBuffer = null; // data buffer

	/**
	 * Constructor
	 */
	public IpcBuffer()
	{
	}

	/**
	 * Constructor
	 */
	public IpcBuffer( byte[] srcData, int id )
	{
		mType = CTIpcBuffByteArray;
		mID = (byte)id;
		mLength = srcData.length;
		// Rounds up to a multiple of 4: 5 bytes give 8 and 8 bytes stay 8. Empty data still gets 4
		// bytes.
		mBufferSize = (mLength == 0? 4 : (mLength + 3) & ~3); // 4 byte alignment

		mDataBuffer = new byte[ mBufferSize ];
		System.arraycopy( srcData, 0, mDataBuffer, 0, mLength );
	}

	/**
	 * Constructor
	 */
	public IpcBuffer( String data, int id )
	{
		if( data == null )
			data = "";

		// Convert string data into byte array
		byte[] srcData;

		try
		{
			srcData = data.getBytes( "UTF-8" );
		}
		catch( UnsupportedEncodingException uee )
		{
			// Falls back to the platform default charset, although every Java platform is required
			// to support UTF-8.
			srcData = data.getBytes();
		}

		mType = CTIpcBuffStr;
		mID = (byte)id;
		mLength = srcData.length;
		// Adding 4 instead of 3 always leaves at least one zero byte after the text: 4 bytes give
		// 8 and 5 bytes give 8. mLength itself does not count that byte.
		mBufferSize = (mLength == 0? 4 : (mLength + 4) & ~3); // 4 byte alignment

		mDataBuffer = new byte[ mBufferSize ];
		System.arraycopy( srcData, 0, mDataBuffer, 0, mLength );
	}

	/**
	 * Constructor
	 */
	public IpcBuffer( byte data, int id )
	{
		init( data, id );
	}

	/**
	 * Constructor
	 */
	public IpcBuffer( boolean data, int id )
	{
		// Stored as 1 or 0, which getDataAsBool reads back by comparing with 1.
		init( (data? (byte)1 : (byte)0), id );
	}

	/**
	 * Initialize
	 */
	private void init( byte data, int id )
	{
		mType = CTIpcBuffByte;
		mID = (byte)id;
		mLength = 1;
		mBufferSize = 4;

		mDataBuffer = new byte[ mBufferSize ];
		mDataBuffer[ 0 ] = data;
	}

	/**
	 * Constructor
	 */
	public IpcBuffer( long data, int id )
	{
		mType = CTIpcBuffI64;
		mID = (byte)id;
		mLength = 8;
		mBufferSize = (mLength == 0? 4 : (mLength + 3) & ~3); // 4 byte alignment

		// allocate lays the 8 bytes out in native byte order, and getDataAsLong reads them back
		// the same way.
		ByteBuffer buf = allocate( mLength );
		buf.putLong( data );

		mDataBuffer = buf.array();
	}

	/**
	 * Get buffer type
	 */
	public byte getBufferType()
	{
		return mType;
	}

	/**
	 * Get buffer ID
	 */
	public byte getID()
	{
		return mID;
	}

	/**
	 * Get length
	 */
	public int getDataLength()
	{
		return mLength;
	}

	/**
	 * Get buffer size
	 */
	public int getBufferSize()
	{
		return mBufferSize;
	}

	/**
	 * Get byte as byte array
	 */
	public byte[] getDataAsByteArray()
	{
		// Copies only the first mLength bytes, so the alignment padding is left out.
		byte[] dstData = new byte[ mLength ];
		System.arraycopy( mDataBuffer, 0, dstData, 0, mLength );

		return dstData;
	}

	/**
	 * Get byte as string
	 */
	public String getDataAsString()
	{
		if( mDataBuffer == null )
			return null;

		try
		{
			// Decodes only mLength bytes, so padding zeros never become part of the string.
			return new String( mDataBuffer, 0, mLength, "UTF-8" );
		}
		catch( UnsupportedEncodingException uue )
		{
			return new String( mDataBuffer, 0, mLength );
		}
	}

	/**
	 * Get byte
	 */
	public byte getDataAsByte()
	{
		return mDataBuffer[ 0 ];
	}

	/**
	 * Get byte as boolean
	 */
	public boolean getDataAsBool()
	{
		return mDataBuffer[ 0 ] == 1;
	}

	/**
	 * Get long
	 */
	public long getDataAsLong()
	{
		// Reads the first 8 bytes in native order. A data buffer shorter than 8 bytes makes
		// getLong throw BufferUnderflowException.
		ByteBuffer buf = allocate( mDataBuffer.length );
		buf.put( mDataBuffer );
		buf.flip();

		return buf.getLong();
	}

	/**
	 * Convert as dotted address
	 */
	public String getDataAsAddress()
	{
		long i = getDataAsLong();

		// Uses the low 32 bits, highest byte first; for example, 0x0A000001 gives 10.0.0.1.
		return ((i >> 24) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + (i & 0xFF);
	}

	/**
	 * @see IpcObject#size()
	 */
	public int size()
	{
		// Type and ID bytes, plus two 4-byte ints, plus the padded data. For example, a long item
		// is 10 + 8 = 18 bytes.
		int size = 1 + 1 + 4 + 4 + mDataBuffer.length;

		return size;
	}

	/**
	 * @see IpcObject#serialize(ByteBuffer)
	 */
	public ByteBuffer serialize( ByteBuffer buffer )
	{
		int size = this.size();

		boolean newBuf = false;

		// A supplied buffer is written at its current position and is not flipped, so items can be
		// appended one after another. It needs size() bytes remaining.
		if( buffer == null )
		{
			buffer = allocate( size );
			newBuf = true;
		}

		buffer.put( mType );
		buffer.put( mID );
		buffer.putInt( mLength );
		buffer.putInt( mBufferSize );
		buffer.put( mDataBuffer );

		if( newBuf )
		{
			// Flips only a buffer created here, so it can be read from the start.
			buffer.flip();
		}

		return buffer;
	}

	/**
	 * @see IpcObject#deserialize(ByteBuffer)
	 */
	public void deserialize( ByteBuffer buffer )
	{
		mType = buffer.get();
		mID = buffer.get();
		mLength = buffer.getInt();
		mBufferSize = buffer.getInt();

		// Rejects a negative size, a length beyond the padded size, or data the buffer does not
		// hold, before allocating anything.
		if( mBufferSize < 0 || mBufferSize > buffer.remaining() || mLength < 0 || mLength > mBufferSize )
			throw new BufferUnderflowException();

		// Also consumes the padding, which leaves the position at the start of the next item.
		mDataBuffer = new byte[ mBufferSize ];
		buffer.get( mDataBuffer );
	}

	/**
	 * toString
	 */
	public String toString()
	{
		// String items are printed as characters and all other types as hex.
		return "Type:[" + mType + "] ID:[" + mID + "] Length:[" + mLength
		+ "] BufSize:[" + mBufferSize + "] Data:["
		+ NetUtil.printByte( mDataBuffer, (mType == CTIpcBuffStr? NetUtil.CHAR_FORMAT : NetUtil.HEX_FORMAT) ) + "]";

	}
}
