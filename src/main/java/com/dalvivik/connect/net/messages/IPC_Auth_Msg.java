/*
 * Builds and parses authentication messages that carry header type 5. The full constructor wraps
 * each field in a tagged IpcBuffer and packs the auth items into one items buffer; each item is
 * serialized and wrapped in an ID-0 IpcBuffer first. size() and serialize() then emit the header
 * followed by every non-null wire buffer in a fixed order. deserialize works the other way: it
 * fills plain long, String and byte fields from tagged items and unpacks the items buffer using
 * the item count read earlier. The getters read only the deserialized fields, never the values
 * passed to a constructor.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcAuthItem;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class IPC_Auth_Msg extends IpcObject implements IIpcMessage {
	
	private static final String TAG = "IPC_Auth_Msg";
	
	// Authentication Result -> bResult
	public static final byte CTAuthenticationResultSuccess  = 0x00;  // server accepted the credentials
	public static final byte CTAuthenticationResultFail    = 0x01;  // server responded with credentials fail
	public static final byte CTAuthenticationResultError   = 0x02;  // communication error or other failures
	public static final byte CTAuthenticationResultDeclined= 0x03;  // user decline the connect request
	public static final byte CTAuthenticationResultRetry   = 0x04;  // user retry the password
	public static final byte CTAuthenticationResultInternal= 0x05;  // error implies inappriate handling
	public static final byte CTAuthenticationResultLicense = 0x06;  // license violation
	
	//Auth Buffer IDs
	private static final byte CTAuthenticationIDType = 0x01;
	private static final byte CTAuthenticationIDTitle = 0x02;
	private static final byte CTAuthenticationIDRealm = 0x03;
	private static final byte CTAuthenticationIDButtons = 0x04;
	private static final byte CTAuthenticationIDDlgResult = 0x05;
	private static final byte CTAuthenticationIDResult = 0x06;
	private static final byte CTAuthenticationIDTeam = 0x07;
	private static final byte CTAuthenticationIDCommunity = 0x08;	
	private static final byte CTAuthenticationIDItemCount = 0x09;
	private static final byte CTAuthenticationIDItems = 0x0A;
	
	
	// header
	private IpcHeader mGenericMsgHeader = null;
	
	/**
	 * Wire-form fields, set only by constructors; a null one is left out of both size() and
	 * serialize().
	 */
	private IpcBuffer mType = null;
	private IpcBuffer mTitle = null;
	private IpcBuffer mRealm = null;
	private IpcBuffer mButtons = null;
	private IpcBuffer mDlgResult = null;
	
	private IpcBuffer mItemCount = null;
	private IpcBuffer mItemInfo = null;
	
	
	//on deserialize method, there is no need to use IpcBuffer for each respective msg prop. 
	// so string, longs will be used instead
	
	//convenience members for orignial msg properties deserialized from AuthMsg.
	//even though consturctor will allow to serialize IpcBuffer props 
	private long lType;
	private String sTitle;
	private String sRealm;
	private long lButtons;
	private long lDlgResult;
	private byte bResult;
	private String sTeam;
	private String sCommunity;	
	private byte bItemCount;
	//this will be only set after deserialize method. 
	private IpcAuthItem []mAuthItems = null; 
	
	public IPC_Auth_Msg() {
		init();
	}
	
	/**
	 * With this constructor, serialize writes the header plus a single realm item.
	 */
	public IPC_Auth_Msg( String realm) {
		init();
		mRealm = new IpcBuffer(realm, CTAuthenticationIDRealm);
	}
	
	/**
	 * authItems needs at least itemCount entries, and a negative itemCount throws
	 * NegativeArraySizeException when the wrapper array is created.
	 */
	public IPC_Auth_Msg( long type, String title, String realm, long buttons, long dlgResult, byte itemCount,  IpcAuthItem[]authItems, 
			short syncID) {
		init();
		mType = new IpcBuffer(type, CTAuthenticationIDType);
		mTitle = new IpcBuffer(title, CTAuthenticationIDTitle);
		mRealm = new IpcBuffer(realm, CTAuthenticationIDRealm);
		mButtons = new IpcBuffer(buttons, CTAuthenticationIDButtons);
		mDlgResult = new IpcBuffer(dlgResult, CTAuthenticationIDDlgResult);
		
		
		mItemCount = new IpcBuffer(itemCount, CTAuthenticationIDItemCount);
		
		IpcBuffer[] buff = new IpcBuffer[itemCount];
		int len = 0;
		for(int i =0; i < itemCount; i++) {
			// Each item is serialized into a buffer sized by its own size(), then bbuf.array()
			// hands over the whole backing array to an ID-0 wrapper.
			ByteBuffer bbuf = allocate(authItems[i].size());
			authItems[i].serialize(bbuf);
			
			buff[i] = new IpcBuffer(bbuf.array(), 0);
			
			// len sums the wrapper sizes, framing included, so the packing buffer is sized
			// exactly; wrappers of 20 and 30 bytes give a 50-byte buffer.
			len += buff[i].size();
		}
		
		// pack all item buffers into one items buffer
		ByteBuffer bbuf = allocate(len);
		for(int i =0; i < itemCount; i++) {
			buff[i].serialize(bbuf);
		}
		
		// The items buffer holds the ID-0 wrappers back to back, which is the layout initAuthItems
		// reads one wrapper at a time.
		mItemInfo = new IpcBuffer(bbuf.array(), CTAuthenticationIDItems);
		
		// Stored in the header and returned by getSyncID.
		mGenericMsgHeader.setSyncID(syncID);
	}
	
	private void init() {
		// message type 5 = authentication
		mGenericMsgHeader = new IpcHeader((byte) 5);
	}
	
	public long getType() {
		return lType;
	}
	
	public String getTitle() {
		return sTitle;
	}
	
	public String getRealm() {
		return sRealm;
	}
	
	public long getButtons() {
		return lButtons;
	}
	
	public long getDialogResult() {
		return lDlgResult;
	}
	
	public byte getAuthResult() {
		return bResult;
	}
	
	/**
	 * Neither this value nor the team set below is written by serialize; they live only in the
	 * decoded fields.
	 */
	public void setAuthResult(byte result) {
		this.bResult = result;
	}
	
	public String getTeam() {
		return sTeam;
	}
	
	public void setTeam(String team) {
		this.sTeam = team;
	}
	
	public String getCommunity() {
		return sCommunity;
	}
	
	public byte getAuthItemCount() {
		return bItemCount;
	}
	
	public IpcAuthItem[] getAuthItems() {
		return mAuthItems;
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
		// The total becomes the header's packet size in serialize, and deserialize uses that value
		// to bound its read loop.
		int size = mGenericMsgHeader.size();
		
		if(mType != null)
			size += mType.size();
		if(mTitle != null)
			size += mTitle.size();
		if(mRealm != null)
			size += mRealm.size();
		if(mButtons != null)
			size += mButtons.size();
		if(mDlgResult != null)
			size += mDlgResult.size();
		
		if(mItemCount != null)
			size += mItemCount.size();
		
		if(mItemInfo != null)
			size += mItemInfo.size();
		
		return (size);
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {

		int size = size();
		boolean newBuf = false;//alloc new 

		if(buffer == null){
			buffer = allocate(size);
			newBuf = true;//serialized to new byte buffer.
		}
		
		mGenericMsgHeader.setPacketSize(size);
		mGenericMsgHeader.serialize(buffer);
		
		//Now add Auth msg serialized
		
		if(mType !=null)
			mType.serialize(buffer);
		if(mTitle !=null)
			mTitle.serialize(buffer);
		if(mRealm !=null)
			mRealm.serialize(buffer);
		if(mButtons !=null)
			mButtons.serialize(buffer);
		if(mDlgResult !=null)
			mDlgResult.serialize(buffer);
		
		if(mItemCount !=null)
			mItemCount.serialize(buffer);
		
		if(mItemInfo !=null)
			mItemInfo.serialize(buffer);
		

		// Only a buffer allocated here is flipped for reading; a caller's buffer stays positioned
		// after the last item.
		if(newBuf)
		{
			buffer.flip();
		}

		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		
		mGenericMsgHeader.deserialize(buffer);
		
		// This is the number of item bytes after the header, and it caps the loop below together
		// with buffer.hasRemaining().
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
		int readSize = 0;
		//now deserialize buffer.
		while(buffer.hasRemaining() && readSize < bufSize){
			//read from buffer.
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			
			//Save in respective element in the case switch below.
			
			readSize += mBufItem.size();
			
			switch(mBufItem.getID()){
				case CTAuthenticationIDType:
					lType = mBufItem.getDataAsLong();
					break;
				case CTAuthenticationIDTitle:
					sTitle = mBufItem.getDataAsString();
					break;
				case CTAuthenticationIDRealm:
					sRealm = mBufItem.getDataAsString();
					break;
				case CTAuthenticationIDButtons:
					lButtons = mBufItem.getDataAsLong();
					break;
				case CTAuthenticationIDDlgResult:
					lDlgResult = mBufItem.getDataAsLong();
					break;
				case CTAuthenticationIDResult:
					bResult = mBufItem.getDataAsByte();
					break;
				case CTAuthenticationIDTeam:
					sTeam = mBufItem.getDataAsString();
					break;
				case CTAuthenticationIDCommunity:
					sCommunity = mBufItem.getDataAsString();
					break;
				case CTAuthenticationIDItemCount:
					bItemCount = mBufItem.getDataAsByte();
					break;
				// Unpacking uses bItemCount, so the item-count item has to come before this one.
				// Otherwise the count is 0 and an empty array is built.
				case CTAuthenticationIDItems:
					//AuthItems is of byte[]
					//convert bytearray to IPCAuthItem object
					initAuthItems(mBufItem.getDataAsByteArray());
					break;
					
				// An unknown ID is only logged; its bytes were already read, so parsing continues.
				default:
					//some error..
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
					
			}
		}
	}
	
	private void initAuthItems(byte[] authItemsByteArr) {
		//1. allocate bytebuffer to hold byte array
		ByteBuffer authItemsBuf = allocate(authItemsByteArr.length);
		authItemsBuf.put(authItemsByteArr);
		authItemsBuf.flip();
		
		// Rejects a negative count or one larger than the byte length. For example, a count of 5
		// with a 3-byte array logs an error and leaves an empty array.
		if (bItemCount < 0 || bItemCount > authItemsByteArr.length) {
			Logger.getInstance().logError(TAG, "INVALID AUTH ITEM COUNT");
			mAuthItems = new IpcAuthItem[0];
			return;
		}
		
		mAuthItems = new IpcAuthItem[bItemCount];
		
		//2. read each IPCBuffer sequentially from the byte buffer.
		for(int i =0; i < bItemCount; i++) {
			
			// Each wrapper is read from the shared buffer, which moves it on to the next wrapper.
			IpcBuffer authItem = new IpcBuffer();
			authItem.deserialize(authItemsBuf);
			
			byte[] authItemByteArr = authItem.getDataAsByteArray();
			
			//3. Construct IPCAuthItem object -> pass bytebuffer read in  step 2.
			ByteBuffer authItemBuf = allocate(authItem.getDataLength());
			authItemBuf.put(authItemByteArr, 0, authItem.getDataLength());
			authItemBuf.flip();
			
			mAuthItems[i] = new IpcAuthItem();
			mAuthItems[i].deserialize(authItemBuf);
		}
		
	}
	
	@Override
	public String toString() {
		// When the header is an ack, or items have been decoded, the decoded fields are printed.
		// Otherwise the wire buffers set by a constructor are printed.
		if(mGenericMsgHeader.getIsAck() || mAuthItems != null)
			return 
			mGenericMsgHeader.toString() + " | " +
			"Type:["+ lType+"] "+
			"Title:["+ sTitle+"] "+
			"Realm:["+ sRealm+"] "+
			"Buttons:["+ lButtons+"] "+
			"DlgResult:["+ lDlgResult+"] "+
			"Item Count:["+ bItemCount+"] "+
			"Item Info:["+ Arrays.toString(mAuthItems)+"] ";
		else
			return 
			mGenericMsgHeader.toString() + " | " +
			"Type:["+ mType+"] "+
			"Title:["+ mTitle+"] "+
			"Realm:["+ mRealm+"] "+
			"Buttons:["+ mButtons+"] "+
			"DlgResult:["+ mDlgResult+"] "+
			"Item Count:["+ mItemCount+"] "+
			"Item Info:["+ mItemInfo+"] ";
	}
}
