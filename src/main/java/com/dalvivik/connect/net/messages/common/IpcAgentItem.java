/*
 * Carries one agent record as tagged IpcBuffer entries, with fourteen fields each keyed by a
 * one-byte ID. Sending and receiving keep separate state. The full constructor wraps every value
 * in an IpcBuffer, and size and serialize walk those buffers in ID order. Deserialize fills the
 * plain b- and s- fields, and the getters return those. So an item built with the full constructor
 * reports defaults from its getters, and one built with the no-argument constructor gets its
 * values only through deserialize.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IpcAgentItem extends IpcObject {
	
	private static final String TAG = "IpcAgentItem";

	/**
	 * IDs 1 to 14 name the fields on the wire. The constructor tags each IpcBuffer with one, and
	 * deserialize switches on the same values, so the two uses must stay in step.
	 */
	private static final byte CTAgentIDType = 1;
	private static final byte CTAgentIDFileType = 2;
	private static final byte CTAgentIDUserType = 3;
	private static final byte CTAgentIDUpdateType = 4;
	private static final byte CTAgentIDResult = 5;
	private static final byte CTAgentIDSkip = 6;
	private static final byte CTAgentIDName = 7;
	private static final byte CTAgentIDUrl = 8;
	private static final byte CTAgentIDVersion = 9;
	private static final byte CTAgentIDTypeName = 10;
	private static final byte CTAgentIDFileTypeName = 11;
	private static final byte CTAgentIDUserTypeName = 12;
	private static final byte CTAgentIDInstallArgs = 13;
	private static final byte CTAgentIDInstallLocation = 14;

	/**
	 * Outgoing values, set only by the full constructor; they stay null after the no-argument
	 * constructor.
	 */
	private IpcBuffer mType = null;
	private IpcBuffer mFileType = null;
	private IpcBuffer mUserType = null;
	private IpcBuffer mUpdateType = null;
	private IpcBuffer mResult = null;
	private IpcBuffer mSkip = null;
	private IpcBuffer mName = null;
	private IpcBuffer mUrl = null;
	private IpcBuffer mVersion = null;
	private IpcBuffer mTypeName = null;
	private IpcBuffer mFileTypeName = null;
	private IpcBuffer mUserTypeName = null;
	private IpcBuffer mInstallArgs = null;
	private IpcBuffer mInstallLocation = null;

	/**
	 * Incoming values, set only by deserialize; an ID absent from the input leaves its default of
	 * 0, false or null.
	 */
	private byte bType = 0;
	private byte bFileType = 0;
	private byte bUserType = 0;
	private byte bUpdateType = 0;
	private boolean bResult = false;
	private boolean bSkip = false;
	
	private String sName = null;
	private String sUrl = null;
	private String sVersion = null;
	private String sTypeName = null;
	private String sFileTypeName = null;
	private String sUserTypeName = null;
	private String sInstallArgs = null;
	private String sInstallLocation = null;
	
	public IpcAgentItem() {}
	
	/**
	 * Tags each argument with its ID, passing byte, boolean and String arguments to the matching
	 * IpcBuffer constructors. The getters do not see these values.
	 */
	public IpcAgentItem(byte type, byte fileType, byte userType, byte updateType, boolean result, boolean skip,
						String name, String url, String version, String typeName, String fileTypeName,
						String userTypeName, String installArgs, String installLoc)
	{
		mType = new IpcBuffer(type, CTAgentIDType);
		mFileType = new IpcBuffer(fileType, CTAgentIDFileType);
		mUserType = new IpcBuffer(userType, CTAgentIDUserType);
		mUpdateType = new IpcBuffer(updateType, CTAgentIDUpdateType);
		mResult = new IpcBuffer(result, CTAgentIDResult);
		mSkip = new IpcBuffer(skip, CTAgentIDSkip);
		mName = new IpcBuffer(name, CTAgentIDName);
		mUrl = new IpcBuffer(url, CTAgentIDUrl);
		mVersion = new IpcBuffer(version, CTAgentIDVersion);
		mTypeName = new IpcBuffer(typeName, CTAgentIDTypeName);
		mFileTypeName = new IpcBuffer(fileTypeName, CTAgentIDFileTypeName);
		mUserTypeName = new IpcBuffer(userTypeName, CTAgentIDUserTypeName);
		mInstallArgs = new IpcBuffer(installArgs, CTAgentIDInstallArgs);
		mInstallLocation = new IpcBuffer(installLoc, CTAgentIDInstallLocation);
	}
	
	public byte getType() {
		return bType;
	}
	
	public byte getFileType() {
		return bFileType;
	}
	
	public byte getUserType() {
		return bUserType;
	}
	
	public byte getUpdateType() {
		return bUpdateType;
	}
	
	public boolean isResult() {
		return bResult;
	}
	
	public boolean isSkip() {
		return bSkip;
	}
	
	public String getName() {
		return sName;
	}
	
	public String getUrl() {
		return sUrl;
	}
	
	public String getVersion() {
		return sVersion;
	}
	
	public String getTypeName() {
		return sTypeName;
	}
	
	public String getFileTypeName() {
		return sFileTypeName;
	}
	
	public String getUserTypeName() {
		return sUserTypeName;
	}
	
	public String getInstallArgs() {
		return sInstallArgs;
	}
	
	public String getInstallLocation() {
		return sInstallLocation;
	}
	
	/**
	 * Sum of the fourteen encoded entries, used by serialize to size a fresh buffer. It
	 * dereferences every IpcBuffer field, so it needs an item built with the full constructor.
	 */
	@Override
	public int size() {
		return (mType.size() + mFileType.size() + mUserType.size() + mUpdateType.size() + mResult.size() + mSkip.size() +
				mName.size() + mUrl.size() + mVersion.size() + mTypeName.size() + mFileTypeName.size() + 
				mUserTypeName.size() + mInstallArgs.size() + mInstallLocation.size());	
	}

	/**
	 * Writes the entries in ID order 1 to 14. With a null argument it allocates exactly size()
	 * bytes and flips the result so reading starts at position 0. A buffer supplied by the caller
	 * is left unflipped, with its position after the last entry, so more data can follow.
	 */
	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		int size = size();
		boolean newBuf = false;
		if (buffer == null) {
			buffer = allocate(size);
			newBuf = true;
		}
		
		mType.serialize(buffer);
		mFileType.serialize(buffer);
		mUserType.serialize(buffer);
		mUpdateType.serialize(buffer);
		mResult.serialize(buffer);
		mSkip.serialize(buffer);
		mName.serialize(buffer);
		mUrl.serialize(buffer);
		mVersion.serialize(buffer);
		mTypeName.serialize(buffer);
		mFileTypeName.serialize(buffer);
		mUserTypeName.serialize(buffer);
		mInstallArgs.serialize(buffer);
		mInstallLocation.serialize(buffer);
	
		if (newBuf)
			buffer.flip();
		
		return buffer;
	}

	/**
	 * Decodes entries until the buffer is exhausted, so the buffer's limit must end where this
	 * item ends. Entry order does not matter, and a repeated ID overwrites the earlier value; for
	 * example, entries with IDs 7 then 1 set sName and then bType. Unknown IDs are logged and
	 * otherwise ignored.
	 */
	@Override
	public void deserialize(ByteBuffer buffer) {
		while (buffer.hasRemaining())
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID())
			{
				case CTAgentIDType: bType = mBufItem.getDataAsByte(); break;
				case CTAgentIDFileType: bFileType = mBufItem.getDataAsByte(); break;
				case CTAgentIDUserType: bUserType = mBufItem.getDataAsByte(); break;
				case CTAgentIDUpdateType: bUpdateType = mBufItem.getDataAsByte(); break;
				case CTAgentIDResult: bResult = mBufItem.getDataAsBool(); break;
				case CTAgentIDSkip: bSkip = mBufItem.getDataAsBool(); break;
				case CTAgentIDName: sName = mBufItem.getDataAsString(); break;
				case CTAgentIDUrl: sUrl = mBufItem.getDataAsString(); break;
				case CTAgentIDVersion: sVersion = mBufItem.getDataAsString(); break;
				case CTAgentIDTypeName: sTypeName = mBufItem.getDataAsString(); break;
				case CTAgentIDFileTypeName: sFileTypeName = mBufItem.getDataAsString(); break;
				case CTAgentIDUserTypeName: sUserTypeName = mBufItem.getDataAsString(); break;
				case CTAgentIDInstallArgs: sInstallArgs = mBufItem.getDataAsString(); break;
				case CTAgentIDInstallLocation: sInstallLocation = mBufItem.getDataAsString(); break;
				default: Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER"); break;
			}
		}
	}
}
