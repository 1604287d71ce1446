/*
 * Converts a system client certificate's name and key to and from two tagged IPC items, the name
 * under tag 1 and the key under tag 2. serialize writes them in that order, while deserialize
 * accepts either order and logs unknown tags.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * A client certificate from the system store, sent by the helper in a ClientCert message: its
 * name and the key that identifies it.
 */
public class IpcSystemClientCertItem extends IpcObject {

	private static final String TAG = "IpcSystemClientCertItem";

	private static final byte CTSysCertItemName = 1;
	private static final byte CTSysCertItemKey = 2;

	private String sName = null;
	private byte[] bKey = new byte[0];

	public IpcSystemClientCertItem() {}

	public IpcSystemClientCertItem(String name, byte[] key) {
		sName = name;
		bKey = key;
	}

	public String getName() { return sName; }
	public byte[] getKey() { return bKey; }

	@Override
	public int size() {
		// Builds both items only to measure them; serialize builds them again.
		return new IpcBuffer(sName, CTSysCertItemName).size() + new IpcBuffer(bKey, CTSysCertItemKey).size();
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		boolean newBuf = false;
		if (buffer == null) {
			buffer = allocate(size());
			newBuf = true;
		}

		new IpcBuffer(sName, CTSysCertItemName).serialize(buffer);
		new IpcBuffer(bKey, CTSysCertItemKey).serialize(buffer);

		// Only a buffer allocated here is flipped; a caller's buffer stays at its write position
		// for the caller to flip.
		if (newBuf)
			buffer.flip();

		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		while (buffer.hasRemaining()) {
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID()) {
			case CTSysCertItemName:
				sName = mBufItem.getDataAsString();
				break;
			case CTSysCertItemKey:
				bKey = mBufItem.getDataAsByteArray();
				break;
			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}
		}
	}

	@Override
	public String toString() {
		// Prints the key's length, never its bytes.
		return "Name=[" + sName + "] Key length=[" + bKey.length + "]";
	}
}
