/*
 * Sends a device-registration status and reads back a continue flag. Outbound, the message is a
 * header plus one tagged boolean status. Inbound, deserialize() reads the header and then walks
 * the tagged buffers in the packet body, keeping only the continue item. toString() reports the
 * continue flag for acknowledgements and the status otherwise.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IPC_RegisterDevice_Msg extends IpcObject implements IIpcMessage {

	private static final String TAG = "IPC_RegisterDevice_Msg";

	// Message definitions
	//
	private IpcHeader mGenericMsgHeader = null;  
	private IpcBuffer mStatus = null;
	private boolean mContinue = false;	
	
	// IPC configuration id's
	private static final byte CTRegisterDeviceIDRegistered = 0x1;
	private static final byte CTRegisterDeviceIDContinue = 0x2;

	
	
	// Ctor
	public IPC_RegisterDevice_Msg()
	{
		init();
	}
	
	
	// ctor
	//
	public IPC_RegisterDevice_Msg(boolean status) {
		init();
		mStatus = new IpcBuffer(status, CTRegisterDeviceIDRegistered);		
	}

	private void init() {
		// header
		mGenericMsgHeader = new IpcHeader((byte) 39);	
	}	
	
	public boolean isContinueEnabled()
	{
		return mContinue;
	}
	
	@Override
	public byte getMessageType() {
		return mGenericMsgHeader.getMessageType();
	}

	@Override
	public short getSyncID() {
		return mGenericMsgHeader.getSyncID();
	}

	@Override
	public int size() {
		// mStatus is set only by the boolean constructor, so sizing and serializing need an
		// instance built that way.
		int size = mGenericMsgHeader.size() + mStatus.size();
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

		mGenericMsgHeader.setPacketSize(size);
		mGenericMsgHeader.serialize(buffer);
		mStatus.serialize(buffer);

		if (newBuf) {
			buffer.flip();
		}

		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);

		// Body length is the packet size minus the header size. For example, a packet size of 20
		// with a 6-byte header leaves 14 bytes of items. The loop stops once the consumed item
		// sizes reach that length or the buffer runs out.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
		int readSize = 0;

		while (buffer.hasRemaining() && (readSize < bufSize)) {

			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			readSize += mBufItem.size();

			switch (mBufItem.getID()) {

			case CTRegisterDeviceIDContinue:							
				mContinue = mBufItem.getDataAsBool();
				break;

			// By this point the unknown item has already been read past, so it is logged and
			// parsing moves on to the next one.
			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}
		}
	}

	@Override
	public String toString() {

		// An acknowledgement carries the continue flag. A request carries the status.
		if (mGenericMsgHeader.getIsAck())
			return mGenericMsgHeader.toString() + "| Continue:[" + mContinue + "]";
		else
			return mGenericMsgHeader.toString() + "| Status:[" + mStatus + "]";

	}

}
