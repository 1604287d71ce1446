/*
 * Describes a VPN application decoded from tagged IpcBuffer records: a parameter count record and
 * a parameter list record. The list record's nested string records are "key=value" pairs. The
 * apiServerName entry becomes the name, version and versionString entries are appended to the
 * version list, and all other keys go into a map. The description, ID and flag getters read from
 * that map. The enabled and installed flags are set only locally through setters, not from
 * received data. Encoding is not filled in: size is zero and serialize adds nothing.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IpcVpnApplicationItem extends IpcObject {

	private static final String TAG = "IpcVpnApplicationItem";
	
	private static final byte CTVpnApplicationIDParamCount = 0x01;
	private static final byte CTVpnApplicationIDParamList = 0x02;
	
	private String mName = null;
	/**
	 * Set by the count record and used as the loop limit in initParamList. It must arrive before
	 * the list record, or no entries are read.
	 */
	private long mParamCount = 0;
	private final Map<String, String> mParamMap = new HashMap<String, String>();
	private final ArrayList<String> mVersions = new ArrayList<String>();
	
	private boolean mEnabled = true;
	private boolean mInstalled = false;
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public String getDescription() {
		return mParamMap.get("comment");
	}
	
	public String getID() {
		return mParamMap.get("applicationId");
	}

	public ArrayList<String> getVersions() {
		return mVersions;
	}
	
	/**
	 * A value of "1" gives true. A non-numeric value such as "true" makes parseByte throw, so the
	 * fallback uses Boolean.parseBoolean. A missing key also throws in parseByte, and
	 * parseBoolean(null) then returns false.
	 */
	public boolean isAllowAnyVersion() {
		
		try {
			return Byte.parseByte(mParamMap.get("allowAnyVersion")) == 1;
		} catch (Exception ex) {
			return Boolean.parseBoolean(mParamMap.get("allowAnyVersion"));
		}
	}
	
	/**
	 * Returns (byte)0xff when the key is missing, not numeric, or outside the byte range (for
	 * example "300").
	 */
	public byte getUnconfigured() {
		
		try {
			return Byte.parseByte(mParamMap.get("unconfigured"));
		} catch (Exception ex) {
			return (byte)0xff;
		}
	}
	
	/**
	 * Follows the same rule as getUnconfigured: the parsed byte, or (byte)0xff if the value cannot
	 * be parsed.
	 */
	public byte getHasRegistrationEntry() {
		
		try {
			return Byte.parseByte(mParamMap.get("hasRegistrationEntry"));
		} catch (Exception ex) {
			return (byte)0xff;
		}
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isInstalled() {
		return mInstalled;
	}
	
	public void setInstalled(boolean installed) {
		mInstalled = installed;
	}
	
	@Override
	public int size() {
		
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
		
		while (buffer.hasRemaining()) {
			
			IpcBuffer mBufItem = new IpcBuffer();
			
			mBufItem.deserialize(buffer);
			
			switch (mBufItem.getID()) {
				case CTVpnApplicationIDParamCount:
					// Get Param Count
					mParamCount = mBufItem.getDataAsLong();
					break;
				case CTVpnApplicationIDParamList:
					// Get Param List
					initParamList(mBufItem.getDataAsByteArray());
					break;
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}
		}
	}
	
	private void initParamList(byte paramListByteArr[]) {
		
		ByteBuffer paramListBuf = allocate(paramListByteArr.length);
		paramListBuf.put(paramListByteArr);
		paramListBuf.flip();
		
		for (int i = 0; i < mParamCount; ++i) {
			
			IpcBuffer buff = new IpcBuffer();
			
			buff.deserialize(paramListBuf);
			
			String kv = buff.getDataAsString();
			
			// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". Entries with no
			// '=' are dropped.
			int index = kv.indexOf("=");
			if (index != -1) {
				
				String key = kv.substring(0, index);
				String value = kv.substring(index + 1);
				
				if (key.equals("apiServerName")) {
					mName = value;
				} else if (key.equals("version") || key.equals("versionString")) {
					mVersions.add(value);
				} else {
					mParamMap.put(key, value);
				}
			}
		}
	}
	
	@Override
	public String toString() {
		// Returns only the name. toLogString gives the full state.
		return mName;
	}
	
	public String toLogString() {
		return  "Name=[" + mName + 
				"] ParamCount=[" + mParamCount + 
				"] ParamList=[" + mParamMap + 
				"] Versions=[" + mVersions + 
				"] Enabled=[" + mEnabled + 
				"] Installed=[" + mInstalled + "]";
	}
}
