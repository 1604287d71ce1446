/*
 * Decodes the DNS settings of one network interface: its name and IP, a list of DNS servers and a
 * list of DNS suffixes. Each list arrives as a count entry plus one byte-array entry, which itself
 * holds that many nested string IpcBuffer entries. initDNS and initSuffix unpack those into
 * ArrayLists. Nothing is sent from this side, since size is zero and serialize writes no entries.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class IpcDefDNSItem extends IpcObject
{
	private static final String TAG = "IpcDefDNSItem";
	
	private static final byte CTDefDNSItemIffName = 1;
	private static final byte CTDefDNSItemIffIp = 2;
	private static final byte CTDefDNSItemDNSCount = 3;
	private static final byte CTDefDNSItemDNS = 4;
	private static final byte CTDefDNSItemSuffCount = 5;
	private static final byte CTDefDNSItemSuffix = 6;

	private String mIffName = null;
	private String mIffIp = null;	
	/**
	 * Signed byte, so a count above 127 reads as negative and the unpacking loop runs zero times.
	 */
	private byte mDNSCount = 0;
	private ArrayList<String> mDNS = null;
	private byte mSuffCount = 0;
	private ArrayList<String> mSuffix = null;

	
	/***
	 * getIffName
	 * @return the interface name
	 */
	public String getIffName() {
		return mIffName;
	}
	
	/***
	 * getIffIp
	 * @return the interface IP address
	 */
	public String getIffIp() {
		return mIffIp;
	}
	
	/***
	 * getDNSCount
	 * @return a byte representing the DNS count
	 */
	public byte getDNSCount() {
		return mDNSCount;
	}

	/***
	 * getDNS
	 * @return a String ArrayList of the DNS servers returned
	 */
	public ArrayList<String> getDNS() {
		return mDNS;
	}
	
	/***
	 * getSuffCount
	 * @return a byte representing the Suffix count
	 */
	public byte getSuffCount() {
		return mSuffCount;
	}

	/***
	 * getSuffix
	 * @return a String ArrayList of the DNS Suffixes returned
	 */
	public ArrayList<String> getSuffix() {
		return mSuffix;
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
	 * Counts must be decoded before their lists, because initDNS and initSuffix read mDNSCount and
	 * mSuffCount when the list entry arrives. A list entry seen before its count yields an empty
	 * list.
	 */
	@Override
	public void deserialize(ByteBuffer buffer) {
		while (buffer.hasRemaining())
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID())
			{
				case CTDefDNSItemIffName: mIffName = mBufItem.getDataAsString(); break;
				case CTDefDNSItemIffIp: mIffIp = mBufItem.getDataAsString(); break;
				case CTDefDNSItemDNSCount: mDNSCount = mBufItem.getDataAsByte(); break;
				case CTDefDNSItemDNS: initDNS(mBufItem.getDataAsByteArray()); break;
				case CTDefDNSItemSuffCount: mSuffCount = mBufItem.getDataAsByte(); break;
				case CTDefDNSItemSuffix: initSuffix(mBufItem.getDataAsByteArray()); break;
				default: Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); break;
			}
		}
		
	}
	
	/**
	 * Copies the array into its own buffer and flips it so reading starts at byte 0, then reads
	 * exactly mDNSCount nested entries. For a count of 2 it decodes the first two strings and
	 * ignores any bytes after them. A later DNS entry replaces the whole list.
	 */
	private void initDNS(byte[] dnsByteArr) {
		ByteBuffer dnsBuf = allocate(dnsByteArr.length);
		dnsBuf.put(dnsByteArr);
		dnsBuf.flip();
		
		mDNS = new ArrayList<String>();
		for (int i = 0; i < mDNSCount; i++) {
			IpcBuffer buff = new IpcBuffer();
			buff.deserialize(dnsBuf);
			mDNS.add(buff.getDataAsString());
		}
	}
	
	/**
	 * Unpacks suffixes the same way initDNS does, limited by mSuffCount instead of mDNSCount.
	 */
	private void initSuffix(byte[] suffixByteArr) {
		ByteBuffer suffixBuf = allocate(suffixByteArr.length);
		suffixBuf.put(suffixByteArr);
		suffixBuf.flip();
		
		mSuffix = new ArrayList<String>();
		for (int i = 0; i < mSuffCount; i++) {
			IpcBuffer buff = new IpcBuffer();
			buff.deserialize(suffixBuf);
			mSuffix.add(buff.getDataAsString());
		}
	}
	
	@Override
	public String toString()
	{

	    return "IffName:[" + mIffName + "] IffIp:[" + mIffIp + 
	    		"] DNSCount:[" + mDNSCount  
	    		+ "] DNS:[" + mDNS 
	    		+ "] SuffCount:[" + mSuffCount + "] Suffix:[" + mSuffix + "]";
	} 
}
