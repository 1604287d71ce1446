/*
 * Builds a connect request and reads the header of a received message of the same kind. The full
 * constructor wraps the server host name, the user agent, three disable flags and, when one is
 * given, a serialized proxy configuration as ID-tagged items. size sums these items, and serialize
 * writes them in that order behind a header carrying the total length. deserialize reads only the
 * header, so a received instance reports just its message type and sync ID.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcProxyConfig;

import java.nio.ByteBuffer;

public class IPC_Connect_Msg extends IpcObject implements IIpcMessage
{
    private static final byte CTConnectIDVpnServer    = 1;
    private static final byte CTConnectIDVpnUserAgent = 2;
    private static final byte CTConnectIDDisableEsp   = 3;
    private static final byte CTConnectIDDisableZ     = 4;
    private static final byte CTConnectIDDisableProxy = 5;
    private static final byte CTConnectIDProxyConfig  = 6;

    private IpcHeader mGenericMsgHeader  = null;
    private IpcBuffer mVpnServer         = null;
    private IpcBuffer mVpnUserAgent      = null;
    private IpcBuffer mDisableEsp        = null;
    private IpcBuffer mDisableZ          = null;
    private IpcBuffer mDisableProxy      = null;
    private IpcBuffer mProxyConfig       = null;

    public IPC_Connect_Msg()
    {
        init();
    }
    
    /**
     * The proxy configuration is serialized into a buffer of exactly its size(), and that array
     * becomes the data of the proxy item. A null proxyCnfg leaves the item out of both size and
     * serialize.
     */
    public IPC_Connect_Msg(String hostName, String userAgent, boolean disableEsp, boolean disableZ, boolean disableProxy, IpcProxyConfig proxyCnfg)
    {
        init();
        mVpnServer = new IpcBuffer(hostName, CTConnectIDVpnServer );
        mVpnUserAgent = new IpcBuffer(userAgent, CTConnectIDVpnUserAgent );
        mDisableEsp = new IpcBuffer(disableEsp, CTConnectIDDisableEsp);
        mDisableZ = new IpcBuffer(disableZ, CTConnectIDDisableZ );
        mDisableProxy = new IpcBuffer(disableProxy, CTConnectIDDisableProxy );
        
        if (proxyCnfg != null)
        {
            ByteBuffer bbuf = IpcObject.allocate(proxyCnfg.size());
            proxyCnfg.serialize(bbuf);
            mProxyConfig = new IpcBuffer(bbuf.array(), CTConnectIDProxyConfig);
        }
    }
    
    private void init()
    {
        // The header is created without an ack argument, unlike the two messages above.
        mGenericMsgHeader = new IpcHeader((byte) 3);
    }

    @Override
    public byte getMessageType()
    {
        return mGenericMsgHeader.getMessageType();
    }

    @Override
    public short getSyncID()
    {
        return mGenericMsgHeader.getSyncID();
    }
    
    @Override
    public int size()
    {
        // The five fixed items are counted without null checks, so size and serialize need an
        // instance built by the six-argument constructor.
        int size = mGenericMsgHeader.size() + mVpnServer.size() + mVpnUserAgent.size() + 
               mDisableEsp.size() + mDisableZ.size() + mDisableProxy.size();
        
        if (mProxyConfig != null)
        {
            size += mProxyConfig.size();
        }
        
        return size;
    }
    
    @Override
    public ByteBuffer serialize(ByteBuffer buffer)
    {
        int size = size();
        
        boolean newBuf = false;
        
        if (buffer == null)
        {
            buffer = allocate(size);
            newBuf = true;
        }
        
        mGenericMsgHeader.setPacketSize(size);
        
        mGenericMsgHeader.serialize(buffer);
        mVpnServer.serialize(buffer);
        mVpnUserAgent.serialize(buffer);
        mDisableEsp.serialize(buffer);
        mDisableZ.serialize(buffer);
        mDisableProxy.serialize(buffer);
        // The optional proxy item is written last, matching its place in size().
        if (mProxyConfig != null)
        {
            mProxyConfig.serialize(buffer);
        }
        
        if (newBuf)
        {
            buffer.flip();
        }
        
        return buffer;
    }

    @Override
    public void deserialize(ByteBuffer buffer)
    {
        // Only the header is consumed; any item bytes after it stay unread in the buffer.
        mGenericMsgHeader.deserialize(buffer);
    }

    @Override
    public String toString()
    {
        // An ack-flagged header is printed alone. Otherwise every request item is printed, with
        // null shown for an absent proxy configuration.
        if (mGenericMsgHeader.getIsAck() == true)
        {
            return mGenericMsgHeader.toString();
        }
        return mGenericMsgHeader.toString() +
               " | VPN Server:[" + mVpnServer + 
               "] VPN UserAgent:[" + mVpnUserAgent + 
               "] Disable ESP:[" + mDisableEsp + 
               "] Disable Compression:[" + mDisableZ +
               "] Disable Proxy:[" + mDisableProxy + 
               "] Proxy Config:[" + mProxyConfig + "]";
    }
}
