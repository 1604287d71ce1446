/*
 * Holds a realm (login group) name together with attribute flags in a single IpcBuffer, with the
 * name as its data and the flag bits as its ID. The three-argument constructor builds that record
 * for sending. deserialize reads a record back and splits it into the name and the attribute byte.
 * The getters return only what deserialize set.
 */
package com.dalvivik.connect.net.messages.common;

import java.nio.ByteBuffer;

public class IpcRealmItem extends IpcObject {

	private static final byte CTLoginGroupDefault = 0x01;
	private static final byte CTLoginGroupHidden = 0x02;
	
	private IpcBuffer mRealmName = null;
	private String sRealmName = null;
	private byte bAttributes = 0;
	
	public IpcRealmItem() {
		
	}
	
	public IpcRealmItem(String name, boolean isDefault, boolean isHidden) {
		
		// The flags combine bitwise. For example, default and hidden gives 0x01 | 0x02 = 0x03, and
		// neither gives 0.
		int attributes = ((isDefault ? CTLoginGroupDefault : 0) | (isHidden ? CTLoginGroupHidden : 0));
		
		mRealmName = new IpcBuffer(name, attributes); 
	}
	
	public String getRealmName() {
		return sRealmName;
	}

	public boolean isDefault() {
		return (bAttributes & CTLoginGroupDefault) == CTLoginGroupDefault;
	}
	
	public boolean isHidden() {
		return (bAttributes & CTLoginGroupHidden) == CTLoginGroupHidden;
	}

	@Override
	public int size() {
		
		int size = 0;
		
		// mRealmName is only set by the three-argument constructor or by deserialize, so one of
		// them must run before size or serialize.
		size = mRealmName.size();
		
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
		
		mRealmName.serialize(buffer);

		if (newBuf) {
			buffer.flip();
		}
		
		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		
		mRealmName = new IpcBuffer();
		mRealmName.deserialize(buffer);
		sRealmName = mRealmName.getDataAsString();
		// The record's ID byte carries the flag bits, which isDefault and isHidden test with
		// masks.
		bAttributes = mRealmName.getID();
		
	}
}
