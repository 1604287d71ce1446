/*
 * Describes one fallback server and login group plus a selected flag. These can be set directly
 * through the constructor and setters, or filled from tagged IpcBuffer entries by deserialize.
 * Since size is zero and serialize writes nothing, these values are never encoded from this side.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IpcFallBackItem extends IpcObject {

	private static final String TAG = "IpcFallBackItem";
			
	private static final byte CTFallBackItemIDSelected = 1;
    private static final byte CTFallBackItemIDServer = 2;
    private static final byte CTFallBackItemIDLoginGroup = 3;
    
    private boolean mIsSelected = false;
    private String mServer = null;
    private String mLoginGroup = null;
    
    public IpcFallBackItem() {}
    
    /**
     * Leaves the selected flag false; only setSelected or a decoded ID 1 entry changes it.
     */
    public IpcFallBackItem(String server, String loginGroup) {
    	mServer = server;
    	mLoginGroup = loginGroup;
    }
    
    public boolean isSelected() {
		return mIsSelected;
	}

    public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}

    public String getServer() {
		return mServer;
	}

    public void setServer(String server) {
		this.mServer = server;
	}

    public String getLoginGroup() {
		return mLoginGroup;
	}

    public void setLoginGroup(String loginGroup) {
		this.mLoginGroup = loginGroup;
	}

	@Override
	public int size() {
		return 0;
	}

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
	 * Reads entries until the buffer ends. Each entry present overwrites any value set earlier by
	 * the constructor or setters, and any field without an entry keeps its value.
	 */
	@Override
	public void deserialize(ByteBuffer buffer) {
		while (buffer.hasRemaining())
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID())
			{
				case CTFallBackItemIDSelected: mIsSelected = mBufItem.getDataAsBool(); break;
				case CTFallBackItemIDServer: mServer = mBufItem.getDataAsString(); break;
				case CTFallBackItemIDLoginGroup: mLoginGroup = mBufItem.getDataAsString(); break;
				default: Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); break;
			}
		}
	}
	
	/**
	 * The selected flag is not included in this text.
	 */
	@Override
	public String toString() {
		String val = "Fallback Server:[" + mServer + "] Login Group:[" + mLoginGroup + "]";
		return val;
	}
}
