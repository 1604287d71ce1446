/*
 * Represents the fixed 8-byte header of an IPC message. It holds one byte packing the version and
 * the acknowledgement flag, the message type, a 16-bit sync ID and a 32-bit length. The
 * constructors fix the version and set the sync ID and length to zero; callers set those
 * afterwards through the setters. serialize writes the fields in this order and deserialize reads
 * them back in the same order.
 */
package com.dalvivik.connect.net.messages.common;

import java.nio.ByteBuffer;

/**
 * IpcHeader object.
 */
public class IpcHeader extends IpcObject implements IIpcMessage
{
	// Member variables
	public static final byte IPC_HDR_VERSION = 0x01;
	private static final byte CTIpcFlagMsg = 0x00;
	private static final byte CTIpcFlagMsgAck = 0x01;

	/**
	 * 1 flag byte, 1 type byte, a 2-byte sync ID and a 4-byte length.
	 */
	public static final int IPC_HEADER_SIZE = 8;

	private byte mVersion = IPC_HDR_VERSION;
	private byte mType;
	private byte mIsAck;
	private short mSyncID;
	private int mLength;

	/**
	 * Constructor
	 */
	public IpcHeader( byte type )
	{
		this.mVersion = IPC_HDR_VERSION;
		this.mType = type;
		this.mIsAck = CTIpcFlagMsg;
		this.mSyncID = 0;
		this.mLength = 0;
	}

	/**
	 * Constructor
	 */
	public IpcHeader( byte type, boolean isAck )
	{
		this.mVersion = IPC_HDR_VERSION;
		this.mType = type;
		this.mIsAck = (isAck? CTIpcFlagMsgAck : CTIpcFlagMsg);
		this.mSyncID = 0;
		this.mLength = 0;
	}

	/**
	 * Get message type
	 */
	public byte getMessageType()
	{
		return mType;
	}

	/**
	 * Set message type
	 */
	public void setMessageType( byte type )
	{
		mType = type;
	}

	/**
	 * Message is response message
	 */
	public boolean getIsAck()
	{
		// True only when the low nibble is exactly 1.
		return mIsAck == CTIpcFlagMsgAck;
	}

	/**
	 * Set ACK
	 */
	public void setIsAck( boolean isAck )
	{
		mIsAck = (isAck? CTIpcFlagMsgAck : CTIpcFlagMsg);
	}

	/**
	 * Get sync ID
	 */
	public short getSyncID()
	{
		return mSyncID;
	}

	/**
	 * Set sync ID
	 */
	public void setSyncID( short syncID )
	{
		mSyncID = syncID;
	}

	/**
	 * Get packet size
	 */
	public int getPacketSize()
	{
		return mLength;
	}

	/**
	 * Set packet size
	 */
	public void setPacketSize( int size )
	{
		mLength = size;
	}

	/**
	 * @see IpcObject#size()
	 */
	public int size()
	{
		int size = IPC_HEADER_SIZE;

		return size;
	}

	/**
	 * @see IpcObject#serialize(ByteBuffer)
	 */
	public ByteBuffer serialize( ByteBuffer buffer )
	{
		boolean newBuf = false;

		// A supplied buffer needs 8 bytes remaining and is not flipped. Only a buffer created here
		// is flipped for reading.
		if( buffer == null )
		{
			buffer = allocate( size() );
			newBuf = true;
		}

		// Set version bits and isAck bits
		byte verflag = (byte)((mIsAck & 0x0F) | (mVersion << 4 & 0xF0));

		// The version goes in the high nibble and the ack flag in the low nibble. For example,
		// version 1 with ack gives 0x11, and without ack it gives 0x10.
		buffer.put( verflag );
		buffer.put( mType );
		buffer.putShort( mSyncID );
		buffer.putInt( mLength );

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
		// Get version bits and isAck bits
		byte verflag = buffer.get();

		// Masking before the unsigned shift keeps the result between 0 and 15, even though the
		// byte is sign-extended.
		mVersion = (byte)( (verflag & 0xF0) >>> 4 );
		mType = buffer.get();
		mIsAck = (byte)( verflag & 0x0F );
		mSyncID = buffer.getShort();
		mLength = buffer.getInt();
	}

	/**
	 * toString
	 */
	public String toString()
	{
		return "Version:[" + mVersion + "] Type:[" + mType + "] IsAck:[" + mIsAck
		+ "] SyncID:[" + mSyncID + "] Length:[" + mLength + "]";
	}
}
