/*
 * Holds one application's uid, name, package, version and signature bytes as five tagged IpcBuffer
 * entries. The five-argument constructor builds the outgoing entries that size and serialize use.
 * Deserialize decodes entries into the l-, s- and b- fields that the getters read, so the two
 * paths share no values.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IpcApplicationDetailsItem extends IpcObject {
	
	private static final String TAG = "IpcApplicationDetailsItem";
	
	private static final byte CTApplicationDetailsUid = 1;
	private static final byte CTApplicationDetailsName = 2;
	private static final byte CTApplicationDetailsPackage = 3;
	private static final byte CTApplicationDetailsVersion = 4;
	private static final byte CTApplicationDetailsSignature = 5;
	
	private IpcBuffer mUid = null;
	private IpcBuffer mName = null;
	private IpcBuffer mPackage = null;
	private IpcBuffer mVersion = null;
	private IpcBuffer mSignature = null;

	private long lUid = 0;
	private String sName = null;
	private String sPackage = null;
	private String sVersion = null;
	private byte[] bSignature = null;
	
	
	public IpcApplicationDetailsItem() {}
	
	/**
	 * The uid goes out as a long entry and the signature as a byte-array entry; getSignature
	 * returns the array decoded by deserialize, not this argument.
	 */
	public IpcApplicationDetailsItem(long uid, String name, String pkg, String version, byte[] signature) {
		mUid = new IpcBuffer(uid, CTApplicationDetailsUid);
		mName = new IpcBuffer(name, CTApplicationDetailsName);
		mPackage = new IpcBuffer(pkg, CTApplicationDetailsPackage);
		mVersion = new IpcBuffer(version, CTApplicationDetailsVersion);
		mSignature = new IpcBuffer(signature, CTApplicationDetailsSignature);
	}
	
	public long getUid() {
		return lUid;
	}
	
	public String getName() {
		return sName;
	}
	
	public String getPackage() {
		return sPackage;
	}
	
	public String getVersion() {
		return sVersion;
	}
	
	public byte[] getSignature() {
		return bSignature;
	}
	
	@Override
	public int size() {
		return (mUid.size() + mName.size() + mPackage.size() + mVersion.size() + mSignature.size());	
	}
	
	/**
	 * Writes uid, name, package, version and signature in that order. A buffer it allocates itself
	 * is flipped for reading, while a supplied one keeps its position for further writes.
	 */
	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		int size = size();
		boolean newBuf = false;
		if (buffer == null) {
			buffer = allocate(size);
			newBuf = true;
		}
		
		mUid.serialize(buffer);
		mName.serialize(buffer);
		mPackage.serialize(buffer);
		mVersion.serialize(buffer);
		mSignature.serialize(buffer);
	
		if (newBuf)
			buffer.flip();
		
		return buffer;
	}
	
	/**
	 * Reads tagged entries in any order until the buffer ends. Absent IDs leave 0 or null, a
	 * repeated ID keeps the last value, and unknown IDs are only logged.
	 */
	@Override
	public void deserialize(ByteBuffer buffer) {
		while (buffer.hasRemaining())
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID())
			{
				case CTApplicationDetailsUid: lUid = mBufItem.getDataAsLong(); break;
				case CTApplicationDetailsName: sName = mBufItem.getDataAsString(); break;
				case CTApplicationDetailsPackage: sPackage = mBufItem.getDataAsString(); break;
				case CTApplicationDetailsVersion: sVersion = mBufItem.getDataAsString(); break;
				case CTApplicationDetailsSignature: bSignature = mBufItem.getDataAsByteArray(); break;
				default: Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); break;
			}
		}
	}
	
	
}
