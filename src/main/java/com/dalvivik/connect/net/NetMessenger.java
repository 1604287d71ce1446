/*
 * Exchanges framed messages over a socket using two background threads that the constructor
 * starts. Each thread waits on its own Thread object as a monitor until setChannel supplies the
 * socket streams and notifies it. The reader builds each frame (version, type, sync ID, length,
 * body), checks the version and type, parses the frame through MessageHandler and passes the
 * result to the listener. The writer drains a first-in, first-out queue that sendMessage fills. A
 * SocketException on either side closes and nulls the channel, so both threads wait again for the
 * next setChannel; freeInstance stops both loops and closes the channel.
 */
package com.dalvivik.connect.net;

import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.util.MessageConstants;
import com.dalvivik.connect.net.util.NetUtil;
import com.dalvivik.connect.tunnel.AvVpnServiceListener;
import com.dalvivik.nixconnect.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class NetMessenger
{
	private static final String TAG = "NetMessenger";
	
	private Logger mLogger = null;

	private AvVpnServiceListener mVpnServiceListener = null;

	private Socket mAvCSocket = null;
	private boolean mKeepListening = true;
	private boolean mKeepWriting = true;

	private Thread mReaderThread = null;
	private Thread mWriterThread = null;

	private InputStream mSockInputStream = null;
	private OutputStream mSockOutputStream = null;
	
	/**
	 * Read timeout in milliseconds. A read that sees no data for 20000 ms raises
	 * SocketTimeoutException, which handleIncomingMessages swallows, so the reader loop polls
	 * again and can re-check mKeepListening.
	 */
	private final int mSockReadTimeout = 20000;

	private MessageHandler mMessageHandler = null;
	/**
	 * Outgoing messages waiting to be sent, guarded by their own monitor. The head is removed only
	 * after it has been written, so a failed write leaves it first in line.
	 */
	private final ArrayList<IpcObject> mWriteBuffer = new ArrayList<IpcObject>();


	/**
	 * Both threads start before any channel exists and block in wait() until setChannel notifies
	 * them. Each thread field is assigned before start() because the runnables synchronize on
	 * these fields.
	 */
	public NetMessenger(AvVpnServiceListener vpnServiceListener)
	{
		mLogger = Logger.getInstance();

		mVpnServiceListener = vpnServiceListener;

		mMessageHandler = new MessageHandler();


		mReaderThread = new Thread(mReader, "NetMessenger-Reader");
		mReaderThread.start();

		mWriterThread = new Thread(mWriter, "NetMessenger-Writer");
		mWriterThread.start();
	}

	/**
	 * Adopts the socket, applies the read timeout, caches both streams and then wakes both
	 * threads. Any failure, such as a null socket, is logged, and the fields set before the
	 * failure stay set.
	 */
	public void setChannel(Socket socket)
	{
		mLogger.logDebug(TAG, "Initializing channels ...");

		try
		{
			mAvCSocket = socket;
			mAvCSocket.setSoTimeout(mSockReadTimeout);

			mSockInputStream = mAvCSocket.getInputStream();
			mSockOutputStream = mAvCSocket.getOutputStream();

			if(mReaderThread !=null)
			{
				synchronized(mReaderThread)
				{
					mReaderThread.notify();
				}
			}

			if(mWriterThread !=null)
			{
				synchronized(mWriterThread)
				{
					mWriterThread.notify();
				}
			}
		}
		catch(Exception ex)
		{
			mLogger.logError(TAG, ex);
		}
	}

	/**
	 * Closes the input stream, the output stream and the socket, ignoring close errors, and nulls
	 * each field. The null streams are what send the reader and writer back into wait().
	 */
	private void clearChannel()
	{
		mLogger.logDebug(TAG, "Clearing channels ...");

		if(mSockInputStream!=null)
		{
			try {
				mSockInputStream.close();
			} catch (Exception e1) {}
			mSockInputStream=null;
		}
		
		if(mSockOutputStream!=null)
		{
			try {
				mSockOutputStream.close();
			} catch (Exception e1) {}
			mSockOutputStream=null;
		}

		if(mAvCSocket !=null)
		{
			try {
				mAvCSocket.close();
			} catch (Exception e) {}

			mAvCSocket = null;
		}

	}


	/**
	 * Both flags are cleared before the interrupts, so a thread woken from wait() by
	 * InterruptedException, which is caught as an Exception, finds its flag false and leaves its
	 * loop. Closing the channel ends a read that is blocked on the socket.
	 */
	public void freeInstance()
	{
		mKeepListening = false;
		if(mReaderThread!=null)
		{
			mReaderThread.interrupt();
			mReaderThread=null;
		}

		mKeepWriting = false;
		if(mWriterThread!=null)
		{
			mWriterThread.interrupt();
			mWriterThread=null;
		}

		clearChannel();

		mMessageHandler = null;
	}


	Runnable	mReader = new Runnable() {
		public void run() {
			while(mKeepListening)
			{
				try
				{
					// wait until a channel has been set
					synchronized(mReaderThread)
					{
						// The check runs under the same monitor that setChannel notifies on, so a
						// channel set before this point is seen without waiting.
						if(mSockInputStream==null)
						{
							mReaderThread.wait();
						}
					}

					handleIncomingMessages();
				}
				catch(SocketException ex)
				{
					mLogger.logError(TAG, ex);
					// The next iteration finds mSockInputStream null and waits for a new channel.
					clearChannel();
				}
				catch(Exception e)
				{
					mLogger.logError(TAG, e);
				}
			}
		}
	};


	Runnable	mWriter = new Runnable() {
		public void run(){
			while(mKeepWriting)
			{
				try
				{
					synchronized(mWriterThread)
					{
						// Waits until there is both a stream and a queued message; sendMessage and
						// setChannel each notify this monitor.
						while(mSockOutputStream==null ||
								mWriteBuffer.size()==0)
						{
							mWriterThread.wait();
						}
					}

					handleOutgoingMessages();
				}
				catch(SocketException ex)
				{
					mLogger.logError(TAG, ex);
					// The unsent head message stays queued and is retried once setChannel supplies
					// a new socket.
					clearChannel();
				}
				catch(Exception e)
				{
					mLogger.logError(TAG, e);
				}
			}
		}
	};


	private void handleIncomingMessages() throws SocketException {
		try{
			//Read entire message first.
			ByteBuffer bbuf = readMessageFromStream();
			if(bbuf==null)
			{
				mLogger.logDebug(TAG, "Socket Input Stream closed");
				// Thrown inside the try, so the catch below logs and rethrows it, and the reader
				// then clears the channel.
				throw new SocketException("Socket Input Stream closed");
			}
			
			//get Message Version
			byte verflag = bbuf.get(0);
			// The version is the high nibble of byte 0; for example 0x12 gives (0x12 & 0xF0) >>> 4
			// = 1.
			byte msgVer = (byte) ((verflag & 0xF0) >>> 4);
			//get Msg Type
			byte msgType = bbuf.get(1);
			
			//Drop message if invalid version
			if(msgVer!=1)
			{
				mLogger.logDebug(TAG, "Invalid Message: Ver:>"+ msgVer + " Type:>" + msgType);
				
				return;
			}
			
			//Drop message if unknown type
			if(msgType < 0 || msgType >= MessageConstants.MessageNames.length)
			{
				mLogger.logDebug(TAG, "Invalid Message: Ver:>"+ msgVer + " Type:>" + msgType);
				
				return;
			}
			
			mLogger.logDebug(TAG, "Processing message: "+MessageConstants.MessageNames[msgType] + " ("+msgType+")");
			
			//Now, processing the message based on msgType
			IpcObject ipcMsg = mMessageHandler.parseMessage(msgType, bbuf);
			
			notifyOnMessage(msgType, ipcMsg);
		}
		catch(java.net.SocketTimeoutException e) {
			//no data received on socket within the read timeout
			return;
		}
		catch(SocketException sockEx)
		{
			mLogger.logError(TAG, sockEx);
			throw sockEx;
		}
		catch(Exception ex)
		{
			mLogger.logError(TAG, ex);
		}
	}


	/**
	 * Reads the fixed header byte by byte: version, type, a two-byte sync ID and a four-byte total
	 * length, leaving index at 8. The data array mirrors the raw header bytes as they are read.
	 */
	private ByteBuffer readMessageFromStream() throws java.net.SocketTimeoutException, SocketException, Exception  {
		byte[] data = new byte[IpcHeader.IPC_HEADER_SIZE];
		int value = 0, index = 0; 

		byte version, type;
		
		version = (byte) mSockInputStream.read();
		data[index++] = version; 
		
		type = (byte) mSockInputStream.read();		
		data[index++] = type;
		
		byte[] tmpLenArr1 = new byte[2];
		for(int i = 0; i < tmpLenArr1.length; i++) {	
			tmpLenArr1[i] = (byte) mSockInputStream.read();
			data[index++] = tmpLenArr1[i];
		}
		short syncID = 0;
		// On big-endian hosts the bytes are converted directly; on other hosts the value also
		// passes through NetUtil.ntohs.
		if(ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
			syncID = NetUtil.convertBytes2Short(tmpLenArr1);
		else
			syncID = NetUtil.ntohs(NetUtil.convertBytes2Short(tmpLenArr1));

		
		//reading msg length
		byte[] tmpLenArr = new byte[4];
		for(int i = 0; i < tmpLenArr.length; i++) {
			tmpLenArr[i] = (byte) mSockInputStream.read();
			data[index++] = tmpLenArr[i];
		}
		
		int length = 0;
		if(ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
			length = NetUtil.convertBytes2Int(tmpLenArr);
		else
			length = NetUtil.ntohs(NetUtil.convertBytes2Int(tmpLenArr));

		// The length counts the whole frame, header included, so it must cover the 8 header bytes
		// already read. Otherwise the method returns null, which the caller treats as a closed
		// stream.
		if(length <= 0 || length < index)
			return null;
		
		mLogger.logDebug(TAG, "Read Ver: ["+version+"] "+
						"Type: ["+type+"] "+
						"SyncID: ["+syncID+"] "+
						"Len: ["+length+"]"
				);
		
		// For example, a length of 20 leaves 20 - 8 = 12 body bytes.
		byte[] body = readBody(length - index);
		if(body == null)
			return null;
		
		// Rebuilds the full frame from the decoded header fields followed by the body; flip() sets
		// the position to 0 and the limit to the bytes written.
		ByteBuffer bbuf = IpcObject.allocate(length);
		bbuf.put(version);
		bbuf.put(type);
		bbuf.putShort(syncID);
		bbuf.putInt(length);
		
		bbuf.put(body);
		bbuf.flip();

		return bbuf;
	}
	
	/**
	 * Loops because a read may return fewer bytes than requested; each pass asks for at most 4096
	 * bytes or what remains, so a count of 5000 asks for 4096 and then up to 904. Returns null if
	 * the stream ends first.
	 */
	private byte[] readBody(int count) throws IOException {
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(count, chunk.length));
		int remaining = count;
		while(remaining > 0) {
			int n = mSockInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			if(n < 0)
				return null;
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	
	/**
	 * Peeks at the head under the lock but writes outside it, so sendMessage can keep queuing
	 * during a slow write. Exceptions are logged and rethrown to the writer loop.
	 */
	private void handleOutgoingMessages() throws Exception
	{
		try
		{
			IpcObject message = null;

			synchronized(mWriteBuffer){
				message  = mWriteBuffer.get(0);
			}

			writeMessageEx(message);

			synchronized(mWriteBuffer){
				mWriteBuffer.remove(0);
			}
		}
		catch(Exception ex){
			mLogger.logError(TAG, ex);
			
			throw ex;
		}
	}

	
	private void writeMessageEx(IpcObject ipcMsg) throws Exception 
	{
		// A null entry is skipped, and the caller still removes it from the queue.
		if(ipcMsg == null) 
			return;
		
		try {
			ByteBuffer bbuf = ipcMsg.serialize(null);
			// The whole backing array is written.
			byte[] data = bbuf.array();

			// byte 1 of the header holds the message type
			String message = "Writing "+ MessageConstants.MessageNames[data[1]];

			mLogger.logDebug(TAG, message);

			if(mSockOutputStream == null) {
				mLogger.logDebug(TAG, "Socket Output Stream closed");
				throw new SocketException("Socket Output Stream closed");
			}
			
			//finally send. 
			mSockOutputStream.write(data);
			mSockOutputStream.flush();
		}
		catch (SocketException sockEx) {
			throw sockEx;
		}
		catch (IOException ioEx) {
			throw ioEx;
		}
	}


	/**
	 * Queues the message and wakes the writer, which sends it later on its own thread. The name
	 * lookup runs outside the try, so an out-of-range type throws to the caller; a null message
	 * fails at toString and is logged, not queued.
	 */
	public void sendMessage(byte msgType, IpcObject ipcMsg)
	{
		mLogger.logDebug(TAG, "Queuing message: " + MessageConstants.MessageNames[msgType]);

		try
		{
			mLogger.logDebug(TAG, ipcMsg.toString());

			//add message to queue...
			synchronized(mWriteBuffer){
				mWriteBuffer.add(ipcMsg);
			}

			if(mWriterThread !=null)
			{
				synchronized(mWriterThread)
				{
					mWriterThread.notify();
				}
			}
		}
		catch(Exception ex)
		{
			mLogger.logError(TAG, ex);
		}
	}
	
	/**
	 * Runs on the reader thread and does nothing when no listener was given.
	 */
	public void notifyOnMessage(byte msgType, IpcObject ipcMsg) {
		if(mVpnServiceListener != null)
			mVpnServiceListener.notifyOnMessage(msgType, ipcMsg);
	}
}
