/*
 * Builds a site interrogation request and decodes its reply. The item constructor wraps each
 * requested item string in its own IpcBuffer, writes those back to back into one byte array, and
 * stores that array as a single tagged buffer next to the recursive flag and the item count.
 * serialize writes a type 9 header stamped with the full message size, then those three buffers.
 * deserialize reads the header and then ID-tagged buffers until the body is used up, filling the
 * output fields. The item list is split into IpcSiItem objects using the count decoded earlier, so
 * that count must arrive first.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcSiItem;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * The Do Site Interrogation message. The request carries the site interrogation items to retrieve;
 * the reply carries the retrieved site interrogation information.
 *
 */
public class IPC_Do_SI_Msg extends IpcObject implements IIpcMessage {
	
	private static final String TAG = IPC_Do_SI_Msg.class.getSimpleName();
	
	/**
	 * Item IDs tag each IpcBuffer in the message body; IDs 1 to 3 are written in the request, and
	 * deserialize accepts all eight, storing each in its matching output field.
	 */
	private static final byte CTDoSiIDSiIsRecursive     = 1;
	private static final byte CTDoSiIDSiItemCount       = 2;
	private static final byte CTDoSiIDSiItems           = 3;
	private static final byte CTDoSiIDSiUserPriv        = 4;
	private static final byte CTDoSiIDSiUserHomeDir     = 5;
	private static final byte CTDoSiIDSiSystemDir       = 6;
	private static final byte CTDoSiIDSiEquipmentID     = 7;
	private static final byte CTDoSiIDSiSerialNumber    = 8;
	

	private IpcHeader mGenericMsgHeader = null;
	// Input Parameters
	private IpcBuffer mIsRecursive      = null;
	private IpcBuffer mItemCount        = null;
	private IpcBuffer mItemInfo         = null;
	// Output Parameters
	private boolean bIsRecursive            = false;
	/**
	 * Output fields keep their defaults (false, 0, null) until deserialize meets the matching ID,
	 * so an item absent from the reply reads back as that default.
	 */
	private byte bItemCount                 = 0;
	private IpcSiItem[] bItemInfo           = null;
	private byte mUserPriv                  = 0;
	private String mUserHomeDir             = null;
	private String mSystemDir               = null;
	private String mEquipmentID             = null;
	private String mSerialNumber            = null;

	public IPC_Do_SI_Msg() {
		
		super();
		
		init();	
	}
	

	/**
	 * siItems must hold at least siItemCount entries, because only the first siItemCount are read;
	 * a negative count fails when the array is created. The encoded sizes are summed so the shared
	 * buffer is allocated exactly: two items that encode to 6 and 9 bytes give len 15.
	 */
	public IPC_Do_SI_Msg(boolean isRecursive,final byte siItemCount,final List<String> siItems) {
		
		super();
		
		init();
		
		mIsRecursive = new IpcBuffer( isRecursive , CTDoSiIDSiIsRecursive );
		mItemCount   = new IpcBuffer( siItemCount , CTDoSiIDSiItemCount   );
		
		IpcBuffer[] buff    = new IpcBuffer[siItemCount];
		int len             = 0;
		for(int i=0;i< siItemCount;i++){
			buff[i]= new IpcBuffer(siItems.get(i), 0); 
			len   += buff[i].size();
		}

		//serialize SI item info
		ByteBuffer bbuf     = IpcObject.allocate(len);
		for(int i=0;i<siItemCount;i++){
			buff[i].serialize(bbuf);
		}

		// The concatenated item encodings become the data of one buffer tagged as the items list,
		// and initSiLiterals later splits that data back into single items.
		mItemInfo = new IpcBuffer( bbuf.array(), CTDoSiIDSiItems );

	}
	
	private void init() {
		
		mGenericMsgHeader = new IpcHeader( (byte) 9 );
	}
	
	
	public boolean isRecursive() {
		return bIsRecursive;
	}
	
	public byte getSiItemCount() {
		return bItemCount;
	}
	
	
	public IpcSiItem[] getSiItems() {
		return bItemInfo;
	}
	
	
	public byte getUserPriv() {
		return mUserPriv;
	}
	
	
	public String getUserHomeDir() {
		return mUserHomeDir;
	}
	
	
	public String getSystemDir() {
		return mSystemDir;
	}
	
	
	public String getEquipmentID() {
		return mEquipmentID;
	}
	
	public String getSerialNumber()  {
		return mSerialNumber;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte getMessageType() {
		return mGenericMsgHeader.getMessageType();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public short getSyncID() {
		return mGenericMsgHeader.getSyncID();
	}
	
	
	@Override
	public int size() {
		
		// Reads all three request buffers, and only the item constructor sets them.
		return mGenericMsgHeader.size() + mIsRecursive.size() + mItemCount.size() + mItemInfo.size();
		
	}
	


	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		
		// The header's packet size is set to the full message size before the header is written,
		// so a reader can tell where the body ends. A buffer passed in by the caller is left at
		// its write position so more data can follow; only a buffer allocated here is flipped for
		// reading.
		int size = this.size();
		
		boolean newBuf = false;
		
		if (buffer == null) {
			
			buffer = IpcObject.allocate( size );
			
			newBuf = true;
		}
		// update packet size
		mGenericMsgHeader.setPacketSize(size);
		
		// add header
		mGenericMsgHeader.serialize(buffer);
		
		mIsRecursive.serialize(buffer);
		
		mItemCount.serialize(buffer);
		
		mItemInfo.serialize(buffer);
		
		if ( newBuf ) {
			
			buffer.flip();
		}
		
		return buffer;
	}
	
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		
		// read the header to get packet details
		mGenericMsgHeader.deserialize(buffer);
		
		// Body length is the packet size minus the header size. For example, a packet size of 40
		// with a 10-byte header leaves 30 bytes, and the loop stops once the item sizes add up to
		// 30 or the buffer runs out.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size() ;
		
		int readSize = 0;
		
		// iterate through buffers/objects of message
		while( buffer.hasRemaining() && readSize < bufSize ) 
		{
			IpcBuffer mBufItem = new IpcBuffer() ;
			
			// decode a buffer
			mBufItem.deserialize( buffer ) ;
			
			// increment size
			readSize += mBufItem.size() ;
			
			// Each decoded item is dispatched by its ID; an unknown ID is logged and skipped, and
			// its bytes have already been consumed.
			switch ( mBufItem.getID() ) {
				case CTDoSiIDSiIsRecursive:
					bIsRecursive = mBufItem.getDataAsBool();
					break;
					
				case CTDoSiIDSiItemCount:
					bItemCount = mBufItem.getDataAsByte();
					break;
					
				// Splitting the list relies on bItemCount, so if the items arrive before the
				// count, the current count is used, 0 by default, which gives an empty array.
				case CTDoSiIDSiItems:
					initSiLiterals( mBufItem.getDataAsByteArray() ) ;
					break;
				
				case CTDoSiIDSiUserPriv:
					mUserPriv = mBufItem.getDataAsByte();
					break;
					
				case CTDoSiIDSiUserHomeDir:
					mUserHomeDir = mBufItem.getDataAsString();
					break;
				
				case CTDoSiIDSiSystemDir:
					mSystemDir = mBufItem.getDataAsString();
					break;
					
				case CTDoSiIDSiEquipmentID:
					mEquipmentID = mBufItem.getDataAsString();
					break;
					
				case CTDoSiIDSiSerialNumber:
					mSerialNumber = mBufItem.getDataAsString();
					break;
						
				default:
					Logger.getInstance().logError( TAG, "UNKNOWN IPCBUFFER" );
					break;
			}
		}// end-while
		
	}
	
	
	/**
	 * Copies the bytes into a fresh buffer and flips it so reading starts at the first byte. A
	 * negative count, or a count greater than the number of bytes, is logged and gives an empty
	 * array.
	 */
	private void initSiLiterals( byte[] siItemsByteArr ) {
		
		ByteBuffer siItemsBuf = IpcObject.allocate( siItemsByteArr.length );
		siItemsBuf.put( siItemsByteArr );
		siItemsBuf.flip();
		if ( bItemCount < 0 || bItemCount > siItemsByteArr.length ) {
			Logger.getInstance().logError( TAG, "INVALID SI ITEM COUNT" );
			bItemInfo = new IpcSiItem[0];
			return;
		}
		bItemInfo = new IpcSiItem[bItemCount];
		
		for ( int i = 0 ; i < bItemCount ; i++ ) {
			
			// Each inner buffer holds one encoded IpcSiItem; only its first getDataLength bytes go
			// into a separate buffer, so the item decoder reads exactly that item's data.
			IpcBuffer siItem = new IpcBuffer();
			
			siItem.deserialize( siItemsBuf );
			
			byte[] siItemByteArr = siItem.getDataAsByteArray();
			
			ByteBuffer siItemBuf = IpcObject.allocate( siItem.getDataLength() ); 
			siItemBuf.put( siItemByteArr , 0 , siItem.getDataLength() );
			siItemBuf.flip();
			
			bItemInfo[i]  = new IpcSiItem();
			bItemInfo[i].deserialize( siItemBuf );
		}	
	}
	
	
	@Override
	public String toString() 
	{
		// An acknowledgement shows the decoded reply fields; a request shows the buffers built by
		// the constructor.
		if ( mGenericMsgHeader.getIsAck() ) {
			return mGenericMsgHeader.toString() + " | IsRecursive:[" + bIsRecursive + "] ItemCount:[" + bItemCount + "] Items:["+ Arrays.toString( bItemInfo ) + "] User Privilege:[" + mUserPriv + "] User Home Dir:[" + mUserHomeDir + "] System Dir:[" + mSystemDir + "] Equipment ID:[" + mEquipmentID + "] Serial Number:[" + mSerialNumber + "]";
		}else{
			return mGenericMsgHeader.toString() + " | IsRecursive:[" + mIsRecursive + "] ItemCount:[" + mItemCount + "] Items:["+ mItemInfo + "]";
		}
	}
		
}
