/*
 * Decodes a personal link entry from a run of tagged IpcBuffer records, where each record's ID
 * picks the field it fills: type, title, description, URL, link ID, parameter count or parameter
 * list. The parameter list record holds its own nested IpcBuffer records, one string per
 * parameter. These are read using the count stored earlier, so the count record has to come before
 * the list record. Encoding is not filled in: size reports zero and serialize adds no fields to
 * the buffer.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IpcPersonalLinkItem extends IpcObject {

	private static final String TAG = "IpcPersonalLinkItem";
	
	/**
	 * Record IDs that deserialize matches against IpcBuffer.getID() to choose which field a record
	 * sets.
	 */
	private static final byte CTPersonalLinkItemIDType = 0x01;
	private static final byte CTPersonalLinkItemIDTitle = 0x02;
	private static final byte CTPersonalLinkItemIDDesc = 0x03;
	private static final byte CTPersonalLinkItemIDUrl = 0x04;
	private static final byte CTPersonalLinkItemIDID = 0x05;
	private static final byte CTPersonalLinkItemIDParamCount = 0x06;
	private static final byte CTPersonalLinkItemIDParamList = 0x07;
	
	
	private byte mLinkType = 0;
	private String mTitle = null;
	private String mDesc = null;
	private String mURL = null;
	private String mLinkID = null;
	/**
	 * Filled by the count record and used by initLinkParams as the number of nested strings to
	 * read.
	 */
	private byte mNoOfParams = 0;
	private String mParams[] = null;
	
	public byte getLinkType() {
		
		return mLinkType;
	}
	
	public 	String getTitle(){
		
		return mTitle;
		
	}
	
	public 	String getDescription(){
		
		return mDesc;
		
	}
	
	public 	String getURL(){
		
		return mURL;
		
	}
	
	public 	String getLinkID(){
		
		return mLinkID;
		
	}
	
	public byte getNoOfParams() {
		return mNoOfParams;
	}
	
	public String[] getParams() {
		return mParams;
	}
	
	@Override
	public int size() {
		
		// Stays zero because serialize writes no fields for this item.
		int size = 0;
		
		return size;
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		
		int size = size();
		
		boolean newBuf = false;
		if (buffer == null) {
			buffer = allocate(size);
			newBuf = true;
		}

		if (newBuf) {
			buffer.flip();
		}
		
		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		
		// Each IpcBuffer.deserialize call advances the buffer's position, so the loop reads
		// records until no bytes are left. A record with an unknown ID is still consumed; it is
		// only logged.
		while (buffer.hasRemaining()) {
			
			IpcBuffer mBufItem = new IpcBuffer();
			
			mBufItem.deserialize(buffer);
			
			switch (mBufItem.getID()) {
				case CTPersonalLinkItemIDType:
					// Get Personal Link Item Type
					mLinkType = mBufItem.getDataAsByte();
					break;
				case CTPersonalLinkItemIDTitle:
					// Get Personal Link Item Title
					mTitle = mBufItem.getDataAsString();
					break;
				case CTPersonalLinkItemIDDesc:
					// Get Personal Link Item Description
					mDesc = mBufItem.getDataAsString();
					break;
				case CTPersonalLinkItemIDUrl:
					// Get Personal Link Item URL
					mURL = mBufItem.getDataAsString();
					break;
				case CTPersonalLinkItemIDID:
					// Get Personal Link Item ID
					mLinkID = mBufItem.getDataAsString();
					break;
				case CTPersonalLinkItemIDParamCount:
					// Get Param Count
					mNoOfParams = mBufItem.getDataAsByte();
					break;
				case CTPersonalLinkItemIDParamList:
					// Get Link Param Array
					initLinkParams(mBufItem.getDataAsByteArray());
					break;
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}
	
	
	private void initLinkParams(byte linkParamsByteArr[]) {
		
		ByteBuffer linkParamsBuf = allocate(linkParamsByteArr.length);
		linkParamsBuf.put(linkParamsByteArr);
		linkParamsBuf.flip();
		
		// The array is sized by the received count, not by the number of bytes. For example, a
		// count of 3 reads three nested records in order, and any bytes after them are ignored.
		mParams = new String[mNoOfParams];
		
		for (int i = 0; i < mNoOfParams; ++i) {
			
			IpcBuffer buff = new IpcBuffer();
			
			buff.deserialize(linkParamsBuf);
			
			mParams[i] = buff.getDataAsString();
		}
	}
	
	@Override
	public String toString() {
		
		String val = "LinkType:[" + mLinkType + "] Title:[" + mTitle + "] Desc:[" + mDesc + "] URL:[" + mURL + "] LinkID:[" + mLinkID + "] Params:[" + mParams + "]";
		return val;
	}
}
