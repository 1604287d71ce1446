/*
 * Decodes one saved connection entry: its name, server host address, login group and two flags,
 * each read from a tagged IpcBuffer entry. Only the receive direction carries data, since size
 * reports zero and serialize writes nothing. Values arrive through deserialize and leave through
 * the getters and toString.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IpcConnectionListItem extends IpcObject
{
	private static final String TAG = "IpcConnectionListItem";
	
    /**
     * ID 2 fills mHostAddress; the ID and the field have different names but refer to the same
     * entry.
     */
    private static final byte CTConnectionListItemIDName = 1;
    private static final byte CTConnectionListItemIDServer = 2;
    private static final byte CTConnectionListItemIDLoginGroup = 3;
    private static final byte CTConnectionListItemIDDispNotification = 4;
    private static final byte CTConnectionListItemIDPromptReConnect = 5;
	
	private String mName = null;
	private String mHostAddress = null;	
	private String mLoginGroup = null;
	private boolean mDispNotification = false;
	private boolean mReconPrompt = false;

	
	/***
	 * getName
	 * @return String representation of the connection
	 */
	public String getName() {
		return mName;
	}
	
	/***
	 * getHostAddress
	 * @return String representation of the host address
	 */
	public String getHostAddress() {
		return mHostAddress;
	}
	
	/***
	 * getLoginGroup
	 * @return String representation of the login group
	 */
	public String getLoginGroup() {
		return mLoginGroup;
	}
	
	/***
	 * getDispNotification
	 * @return boolean status of notification
	 */
	public boolean getDispNotification() {
		return mDispNotification;
	}
	
	/***
	 * getReconPrompt
	 * @return boolean status of reconnection prompt
	 */
	public boolean getReconPrompt() {
		return mReconPrompt;
	}

	/**
	 * Zero because this item has no outgoing entries; serialize passes it to allocate when it
	 * creates its own buffer.
	 */
	@Override
	public int size() {
		return 0;
	}

	/**
	 * With a null argument it returns a freshly allocated, flipped buffer of size() bytes, which
	 * is empty; a supplied buffer is returned untouched.
	 */
	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		int size = size();
		boolean newBuf = false;
		if (buffer == null) {
			buffer = allocate(size);
			newBuf = true;
		}
		
		if (newBuf)
			buffer.flip();
		
		return buffer;
	}

	/**
	 * Consumes entries until none remain. Later duplicates overwrite earlier ones, and any field
	 * without an entry stays null or false.
	 */
	@Override
	public void deserialize(ByteBuffer buffer) {
		while (buffer.hasRemaining())
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID())
			{
				case CTConnectionListItemIDName: mName = mBufItem.getDataAsString(); break;
				case CTConnectionListItemIDServer: mHostAddress = mBufItem.getDataAsString(); break;
				case CTConnectionListItemIDLoginGroup: mLoginGroup = mBufItem.getDataAsString(); break;
				case CTConnectionListItemIDDispNotification: mDispNotification = mBufItem.getDataAsBool(); break;
				case CTConnectionListItemIDPromptReConnect: mReconPrompt = mBufItem.getDataAsBool(); break;
				default: Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); break;
			}
		}
		
	}

	/**
	 * Both flags print as true or false, and strings that were never decoded print as null.
	 */
	@Override
	public String toString()
	{

	    String val;

	    val = "Name:[" + mName + "] Host Address:[" + mHostAddress +
	    		"] Login Group:[" + mLoginGroup +
	    		"] Display Notification:[" + mDispNotification +
	    		"] Reconnection Prompt:[" + mReconPrompt + "]";
	    
	    return val;
	}
	
}
