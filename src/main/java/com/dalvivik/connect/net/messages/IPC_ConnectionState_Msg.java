/*
 * Builds an IPC message carrying only an optional refresh flag, and parses connection-state
 * replies into typed fields and a key=value parameter map. Several getters consult the parameter
 * map first and fall back to the typed field, so the map wins whenever it holds a usable value.
 * Each list item depends on its count item having arrived earlier in the same message.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IPC_ConnectionState_Msg  extends IpcObject implements IIpcMessage{
	private static final String TAG =   IPC_ConnectionState_Msg.class.getSimpleName();
	
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDRefresh = 1;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDAutoCredType = 2;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDSNDEnabled = 3;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDSNDDnsCount = 4;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDSNDDnsServers = 5;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDSNDDmnCount = 6;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDSNDDomains = 7;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDParamCount = 8;
	@SuppressWarnings("unused")
	private static final byte CTGetCSIDParamList = 9;

	private IpcHeader mGenericMsgHeader = null;
	
	private IpcBuffer mRefresh = null;
	
	private byte mAutoCredType =0;
	private boolean mSNDEnabled = false;
	private byte mSNDDnsCount = 0;
	private ArrayList<String> mSNDDnsServers = null;
	private byte mSNDDmnCount = 0;
	private ArrayList<String> mSNDDomains = null;
	private long mParamCount = 0;
	/**
	 * Final and never cleared, so parameters from repeated deserialize calls accumulate, with
	 * later values for a key replacing earlier ones.
	 */
	private final Map<String, String> mParamMap = new HashMap<String, String>();
	
	public IPC_ConnectionState_Msg() {
		init();
	}
	
	public IPC_ConnectionState_Msg(boolean refresh) {
		init();
		mRefresh = new IpcBuffer(refresh, CTGetCSIDRefresh);
	}
	
	private void init() {
		mGenericMsgHeader = new IpcHeader((byte) 31);
	}
	
	public byte getAutoCredType() {
		try{
			// A missing key passes null to parseByte, which throws NumberFormatException, as does
			// non-numeric text; either way the typed field is returned.
			return Byte.parseByte(mParamMap.get("autoCredentialLogon"));
		}catch(Exception eError){
			return mAutoCredType;
		}
	}
	
	public boolean isSNDEnabled() {
		try{
			// Only text parsing to 1, such as "1" or "01", counts as enabled. "0" gives false,
			// while "true" fails to parse and falls back to mSNDEnabled.
			return Byte.parseByte(mParamMap.get("sndEnabled"))==1;
		}catch(Exception eError){
			return mSNDEnabled;
		}
	}
	
	public byte getSNDDnsCount() {
		// Comes only from the count item; it is not updated when the server list is taken from the
		// parameter map.
		return mSNDDnsCount;
	}
	
	public ArrayList<String> getSNDDnsServers() {
		// The typed list wins when non-empty. Otherwise the comma-separated parameter is split and
		// cached in the field, so "a,b" gives [a, b]. Returns null when neither source exists.
		if(mSNDDnsServers==null || mSNDDnsServers.size()==0){
			String dnsServer = mParamMap.get("sndDNSServer");
			if(dnsServer!=null)
				mSNDDnsServers = new ArrayList<String>(Arrays.asList(dnsServer.split(",")));
		}
		return mSNDDnsServers;
	}
	
	public byte getSNDDmnCount() {
		return mSNDDmnCount;
	}
	
	public ArrayList<String> getSNDDomains() {
		// Same fallback as the DNS servers, using the search domain parameter.
		if(mSNDDomains==null || mSNDDomains.size()==0){
			String domain = mParamMap.get("sndSearchDomain");
			if(domain!=null)
				mSNDDomains = new ArrayList<String>(Arrays.asList(domain.split(",")));
		}
		return mSNDDomains;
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
		int size = mGenericMsgHeader.size();
		
		if (mRefresh != null) {
			size += mRefresh.size();
		}
		
		return size;
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		
		int size = size();
		boolean newBuf = false;
    	
    	if(buffer == null){
        	buffer = IpcObject.allocate(size);
        	newBuf = true;
    	}
		
    	mGenericMsgHeader.setPacketSize(size);
    	
    	mGenericMsgHeader.serialize(buffer);
    	
    	if (mRefresh != null) {
    		mRefresh.serialize(buffer);
    	}
    	
        if(newBuf){
        	buffer.flip();
        }
        
        return buffer;        
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
		// Body length is the header's packet size less the header itself; reading also stops if
		// the buffer runs out first.
		int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();	
		int readSize= 0;
		
		/* get generic message and process */
		while(buffer.hasRemaining() && (readSize < bufSize)){
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);			
			readSize += mBufItem.size(); 
	   		
			// process this item and store in correct place.
			switch(mBufItem.getID()) {
				case IPC_ConnectionState_Msg.CTGetCSIDAutoCredType : 
					 mAutoCredType = mBufItem.getDataAsByte();
					 break;
				case IPC_ConnectionState_Msg.CTGetCSIDSNDEnabled : 
					 mSNDEnabled = mBufItem.getDataAsBool();
					 break;
				case IPC_ConnectionState_Msg.CTGetCSIDSNDDnsCount : 
					 mSNDDnsCount = mBufItem.getDataAsByte();
					 break;
				case IPC_ConnectionState_Msg.CTGetCSIDSNDDnsServers : 
					 // initDNS reads mSNDDnsCount, so the count item must precede this one;
					 // otherwise the list is empty.
					 initDNS(mBufItem.getDataAsByteArray());
					 break;
				case IPC_ConnectionState_Msg.CTGetCSIDSNDDmnCount : 
					 mSNDDmnCount = mBufItem.getDataAsByte();
					 break;
				case IPC_ConnectionState_Msg.CTGetCSIDSNDDomains : 
					 initSuffix(mBufItem.getDataAsByteArray());
					 break;
				case IPC_ConnectionState_Msg.CTGetCSIDParamCount : 
					 mParamCount = mBufItem.getDataAsLong();
					 break;
				case IPC_ConnectionState_Msg.CTGetCSIDParamList : 
					 // Likewise needs the parameter count first; with mParamCount at zero no
					 // entries are stored.
					 initParamList(mBufItem.getDataAsByteArray());
					 break;
				default:
					Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
					break;
			}			
		}  	
	}
	
	private void initDNS(byte[] dnsByteArr){
		 ByteBuffer dnsBuf = allocate(dnsByteArr.length);
		 dnsBuf.put(dnsByteArr);
		 dnsBuf.flip();
				
		 mSNDDnsServers = new ArrayList<String>();
		 // A negative count byte means no entries; the loop also stops when the data runs out
		 // before the count is reached.
		 for(int i = 0; i < mSNDDnsCount && dnsBuf.hasRemaining(); i++){
			IpcBuffer buff = new IpcBuffer();
			buff.deserialize(dnsBuf);
			mSNDDnsServers.add(buff.getDataAsString());
		 }
	}
	
	private void initSuffix(byte[] suffixByteArr){
		 ByteBuffer suffixBuf = allocate(suffixByteArr.length);
		 suffixBuf.put(suffixByteArr);
		 suffixBuf.flip();
		 
		 mSNDDomains = new ArrayList<String>();
		 for(int i = 0; i < mSNDDmnCount && suffixBuf.hasRemaining(); i++){
			IpcBuffer buff = new IpcBuffer();
			buff.deserialize(suffixBuf);
			mSNDDomains.add(buff.getDataAsString());
		 }
	}
	
	private void initParamList(byte[] paramListByteArr){
		ByteBuffer paramListBuf = allocate(paramListByteArr.length);
		paramListBuf.put(paramListByteArr);
		paramListBuf.flip();
		
		for(long i = 0; i < mParamCount && paramListBuf.hasRemaining(); i++){
			IpcBuffer buff = new IpcBuffer();
			buff.deserialize(paramListBuf);
			String kv = buff.getDataAsString();
			int index = kv.indexOf("=");
			if(index != -1){
				// Splits at the first '=', so "a=b=c" stores key "a" with value "b=c". Entries
				// without '=' are skipped but still count toward mParamCount.
				mParamMap.put(kv.substring(0,index), kv.substring(index+1));
			}
		}
	}
	
	@Override
	public String toString(){
		// Shows the raw typed fields and the map, not the map-preferred values the getters return.
		return "AutoCredType:["+mAutoCredType+"] SNDEnabled:["+mSNDEnabled+"] SNDDnsCount:["+mSNDDnsCount+"] SNDDnsServers:["+mSNDDnsServers+"] SNDDmnCount:["+mSNDDmnCount+"] SNDDomains:["+mSNDDomains+"] ParamCount:["+mParamCount+"] ParamList:["+mParamMap+"]";
	}
}
