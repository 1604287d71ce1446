/*
 * Builds an outgoing re-logon request as a header followed by tagged IpcBuffer fields: server,
 * user agent, an optional team id, three boolean flags and an optional serialized proxy
 * configuration. size() adds up the same fields that serialize() writes, under the same null
 * checks. serialize() stamps that total into the header before writing anything. The two methods
 * must therefore stay in step. deserialize() reads back only the header.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcProxyConfig;

import java.nio.ByteBuffer;

public class IPC_ReLogon_Msg extends IpcObject implements IIpcMessage {
	// header
	private IpcHeader mGenericMsgHeader = null;

	// IPC configuration id's
	private static final byte CTConnectIDVpnServer = 0x1;
	private static final byte CTConnectIDVpnUserAgent = 0x2;
	private static final byte CTConnectIDTeamID = 0x3;
	private static final byte CTConnectIDDisableEsp = 0x4;
	private static final byte CTConnectIDDisableZ = 0x5;
	private static final byte CTConnectIDDisableProxy = 0x6;
    private static final byte CTConnectIDProxyConfig = 0x7;

	// IPCBuffers
	private IpcBuffer mVpnServer = null;
	private IpcBuffer mVpnUserAgent = null;
	private IpcBuffer mTeamId = null;
	private IpcBuffer mDisableEsp = null;
	private IpcBuffer mDisableZ = null;
	private IpcBuffer mDisableProxy = null;
    private IpcBuffer mProxyConfig = null;

	// ctor
	//
	public IPC_ReLogon_Msg() {
		init();
	}

	// ctor
	//
	public IPC_ReLogon_Msg(String hostName, String userAgent, String teamId, boolean disableEsp, boolean disableZ,
			boolean disableProxy, IpcProxyConfig proxyCnfg) {

		init();

		mVpnServer = new IpcBuffer(hostName, CTConnectIDVpnServer);
		mVpnUserAgent = new IpcBuffer(userAgent, CTConnectIDVpnUserAgent);
		// A null team id leaves mTeamId null, and size() and serialize() both skip it, so the
		// field is simply absent from the packet.
		if (teamId != null)
			mTeamId = new IpcBuffer(teamId, CTConnectIDTeamID);
		mDisableEsp = new IpcBuffer(disableEsp, CTConnectIDDisableEsp);
		mDisableZ = new IpcBuffer(disableZ, CTConnectIDDisableZ);
		mDisableProxy = new IpcBuffer(disableProxy, CTConnectIDDisableProxy);

        if (proxyCnfg != null)
        {
            // The proxy configuration is written into a buffer allocated at its own reported size.
            // The buffer's backing array then becomes the payload of a tagged buffer.
            ByteBuffer bbuf = allocate(proxyCnfg.size());
            proxyCnfg.serialize(bbuf);
            mProxyConfig = new IpcBuffer(bbuf.array(), CTConnectIDProxyConfig);
        }
	}

	private void init() {
		// header
		mGenericMsgHeader = new IpcHeader((byte) 36);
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
		// The five non-optional fields are created only by the field constructor. This sum and
		// serialize() therefore expect an instance built that way, not one from the no-argument
		// constructor.
		int size = mGenericMsgHeader.size() + mVpnServer.size() + mVpnUserAgent.size() + mDisableEsp.size()
				+ mDisableZ.size() + mDisableProxy.size();
		if (mTeamId != null)
			size += mTeamId.size();
        if (mProxyConfig != null)
        {
            size += mProxyConfig.size();
        }
		return size;
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		int size = size();
		boolean newBuf = false;

		// With no caller buffer, one of exactly size() bytes is allocated and flipped at the end,
		// so it is ready to read. A caller-supplied buffer is returned unflipped, positioned after
		// the written bytes.
		if (buffer == null) {
			buffer = allocate(size);
			newBuf = true;
		}

		mGenericMsgHeader.setPacketSize(size);
		mGenericMsgHeader.serialize(buffer);

		// Fields go out in a fixed order: server, user agent, team id when present, the three
		// flags, then the proxy configuration when present.
		mVpnServer.serialize(buffer);
		mVpnUserAgent.serialize(buffer);

		if (mTeamId != null)
			mTeamId.serialize(buffer);

		mDisableEsp.serialize(buffer);
		mDisableZ.serialize(buffer);
		mDisableProxy.serialize(buffer);
        if (mProxyConfig != null)
        {
            mProxyConfig.serialize(buffer);
        }

		if (newBuf) {
			buffer.flip();
		}

		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		mGenericMsgHeader.deserialize(buffer);
	}

	@Override
	public String toString() {
		// Team id and proxy configuration are not included in this text.
		return mGenericMsgHeader.toString() + "| Vpn Server:[" + mVpnServer + "] Vpn UserAgent:[" + mVpnUserAgent
				+ "] Disable ESP:[" + mDisableEsp + "] Disable Compression:[" + mDisableZ + "] Disable Proxy:["
				+ mDisableProxy + "]";
	}
}
