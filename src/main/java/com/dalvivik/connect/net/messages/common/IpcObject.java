package com.dalvivik.connect.net.messages.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Ipc object. Abstract interface for serializable classes.
 */
public abstract class IpcObject
{
	/**
	 * Size
	 */
	public abstract int size();

	/**
	 * Return a bytebuffer representation of object
	 */
	public abstract ByteBuffer serialize( ByteBuffer buffer );

	/**
	 * Give this object a bytebuffer. object is responsible for parsing the data
	 * into itself as needed
	 */
	public abstract void deserialize( ByteBuffer buffer );

	/**
	 * Wrapper for ByteBuffer.allocate to get us native byte order
	 */
	public static ByteBuffer allocate( int size )
	{
		// The byte order of every message comes from this call, so both ends of the IPC must run
		// with the same native order.
		ByteBuffer bbuf = ByteBuffer.allocate( size );
		bbuf.order( ByteOrder.nativeOrder() );
		return bbuf;
	}
}
