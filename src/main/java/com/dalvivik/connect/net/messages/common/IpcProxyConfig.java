/*
 * Carries a proxy configuration as a sequence of ID-tagged IpcBuffer items. The argument
 * constructor builds the outgoing items, which size and serialize then measure and write.
 * deserialize works on a separate set of fields, decoding incoming items into primitives and
 * strings that the getters return. An instance is therefore used either to send (argument
 * constructor, then size and serialize) or to receive (no-argument constructor, then deserialize
 * and the getters). On a sending instance, the getters keep their defaults.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

/**
 * IpcProxyConfig object.
 */
public class IpcProxyConfig extends IpcObject
{
	// Member variables
	private static final String TAG = "IpcProxyConfig";

	/**
	 * Item IDs, used by the constructor when encoding and by deserialize when decoding. Each
	 * setting has its own ID, and the host and port IDs are paired for each protocol.
	 */
	private static final byte CTConnectProxyIDProxyCfgType = 0x01; // Proxy Cfg type
	private static final byte CTConnectProxyIDIsExcluded = 0x02; // Is excluded
	private static final byte CTConnectProxyIDProxyPacUrl = 0x03; // Proxy PacUrl
	private static final byte CTConnectProxyIDProxyPacJS = 0x04; // Proxy PacJS
	private static final byte CTConnectProxyIDHttpProxyHost = 0x05; // Http Proxy Host
	private static final byte CTConnectProxyIDHttpProxyPort = 0x06; // Http Proxy Port

	private static final byte CTConnectProxyIDHttpsProxyHost = 0x07; // Https Proxy Host
	private static final byte CTConnectProxyIDHttpsProxyPort = 0x08; // Https Proxy Port

	private static final byte CTConnectProxyIDFtpProxyHost = 0x09; // Ftp Proxy Host
	private static final byte CTConnectProxyIDFtpProxyPort = 0x0A; // Ftp Proxy Port
	
	private static final byte CTConnectProxyIDSocksProxyHost = 0x0B; // Socks Proxy Host
	private static final byte CTConnectProxyIDSocksProxyPort = 0x0C; // Socks Proxy Port

	/**
	 * Outgoing items. The argument constructor always builds the first two; the rest stay null
	 * when their input is null or empty.
	 */
	private IpcBuffer  mProxyCfgType = null;
	private IpcBuffer  mIsExcluded = null;
	private IpcBuffer  mProxyPacUrl = null;
	private IpcBuffer  mProxyPacJS = null;
	private IpcBuffer  mHttpProxyHost = null;
	private IpcBuffer  mHttpProxyPort = null;
	private IpcBuffer  mHttpsProxyHost = null;
	private IpcBuffer  mHttpsProxyPort = null;
	private IpcBuffer  mFtpProxyHost = null;
	private IpcBuffer  mFtpProxyPort = null;
	private IpcBuffer  mSocksProxyHost = null;
	private IpcBuffer  mSocksProxyPort = null;
	
	/**
	 * Decoded values. Each one keeps this default when the matching item is absent.
	 */
	private byte		bProxyCfgType = 0;
	private boolean		bIsExcluded = false;
	private String      sProxyPacUrl = null;
	private String      sProxyPacJS = null;
	private String      sHttpProxyHost = null;
	private long        lHttpProxyPort = 0;
	private String      sHttpsProxyHost = null;
	private long        lHttpsProxyPort = 0;
	private String      sFtpProxyHost = null;
	private long        lFtpProxyPort = 0;
	private String      sSocksProxyHost = null;
	private long        lSocksProxyPort = 0;

	/**
	 * Constructor
	 */
	public IpcProxyConfig()
	{
	}

	/**
	 * Constructor
	 */
	public IpcProxyConfig( byte proxyCfgType, boolean isExcluded, String proxyPacUrl, String proxyPacJS,
		String httpProxyHost, String httpProxyPort, String httpsProxyHost, String httpsProxyPort,
		String ftpProxyHost, String ftpProxyPort, String socksProxyHost, String socksProxyPort )
	{
		// The config type and exclusion flag are always encoded, as single-byte items that take 14
		// bytes each on the wire.
		mProxyCfgType = new IpcBuffer( proxyCfgType, CTConnectProxyIDProxyCfgType );
		mIsExcluded = new IpcBuffer( isExcluded, CTConnectProxyIDIsExcluded );

		// An empty string is treated like null and produces no item.
		if( proxyPacUrl != null && proxyPacUrl.length() > 0 )
			mProxyPacUrl = new IpcBuffer( proxyPacUrl, CTConnectProxyIDProxyPacUrl );

		if( proxyPacJS != null && proxyPacJS.length() > 0 )
			mProxyPacJS = new IpcBuffer( proxyPacJS, CTConnectProxyIDProxyPacJS );

		if( httpProxyHost != null && httpProxyHost.length() > 0 )
			mHttpProxyHost = new IpcBuffer( httpProxyHost, CTConnectProxyIDHttpProxyHost );

		// Ports arrive as text and become 8-byte long items; for example, "8080" becomes 8080.
		// Non-numeric text throws NumberFormatException from Long.parseLong.
		if( httpProxyPort != null && httpProxyPort.length() > 0 )		
			mHttpProxyPort = new IpcBuffer( Long.parseLong( httpProxyPort ), CTConnectProxyIDHttpProxyPort );

		if( httpsProxyHost != null && httpsProxyHost.length() > 0 )	
			mHttpsProxyHost = new IpcBuffer( httpsProxyHost, CTConnectProxyIDHttpsProxyHost );

		if( httpsProxyPort != null && httpsProxyPort.length() > 0 )		
			mHttpsProxyPort = new IpcBuffer( Long.parseLong( httpsProxyPort ), CTConnectProxyIDHttpsProxyPort );

		if( ftpProxyHost != null && ftpProxyHost.length() > 0 )
			mFtpProxyHost = new IpcBuffer( ftpProxyHost, CTConnectProxyIDFtpProxyHost );

		if( ftpProxyPort != null && ftpProxyPort.length() > 0 )		
			mFtpProxyPort = new IpcBuffer( Long.parseLong( ftpProxyPort ), CTConnectProxyIDFtpProxyPort );
		
		if( socksProxyHost != null && socksProxyHost.length() > 0 )
			mSocksProxyHost = new IpcBuffer( socksProxyHost, CTConnectProxyIDSocksProxyHost );

		if( socksProxyPort != null && socksProxyPort.length() > 0 )	
			mSocksProxyPort = new IpcBuffer( Long.parseLong( socksProxyPort ), CTConnectProxyIDSocksProxyPort );
	}

	/**
	 * Get proxy config type
	 */
	public byte getProxyCfgType( )
	{
		return bProxyCfgType;
	}

	/**
	 * Is excluded
	 */
	public boolean getIsExcluded( )
	{
		return bIsExcluded;
	}
	
	/**
	 * Get proxy pac url
	 */
	public String getProxyPacUrl( )
	{
		return sProxyPacUrl;
	}

	/**
	 * Get proxy pac js
	 */
	public String getProxyPacJS( )
	{
		return sProxyPacJS;
	}

	/**
	 * Get http proxy host
	 */
	public String getHttpProxyHost( )
	{
		return sHttpProxyHost;
	}

	/**
	 * Get http proxy port
	 */
	public long getHttpProxyPort( )
	{
		return lHttpProxyPort;
	}

	/**
	 * Get https proxy host
	 */
	public String getHttpsProxyHost( )
	{
		return sHttpsProxyHost;
	}

	/**
	 * Get https proxy port
	 */
	public long getHttpsProxyPort( )
	{
		return lHttpsProxyPort;
	}

	/**
	 * Get ftp proxy host
	 */
	public String getFtpProxyHost( )
	{
		return sFtpProxyHost;
	}

	/**
	 * Get ftp proxy port
	 */
	public long getFtpProxyPort( )
	{
		return lFtpProxyPort;
	}
	
	/**
	 * Get socks proxy host
	 */
	public String getSocksProxyHost( )
	{
		return sSocksProxyHost;
	}

	/**
	 * Get socks proxy port
	 */
	public long getSocksProxyPort( )
	{
		return lSocksProxyPort;
	}

	/**
	 * @see IpcObject#size()
	 */
	public int size()
	{
		// Requires the argument constructor, because the first two items are used without a null
		// check. Example: type, flag, a 5-character ASCII HTTP host and its port give 14 + 14 + 18
		// + 18 = 64 bytes.
		int size = mProxyCfgType.size() + mIsExcluded.size();

		if( mProxyPacUrl != null )
			size += mProxyPacUrl.size();

		if( mProxyPacJS != null )
			size += mProxyPacJS.size();

		if( mHttpProxyHost != null )
			size += mHttpProxyHost.size();

		if( mHttpProxyPort != null )
			size += mHttpProxyPort.size();

		if( mHttpsProxyHost != null )
			size += mHttpsProxyHost.size();

		if( mHttpsProxyPort != null )
			size += mHttpsProxyPort.size();

		if( mFtpProxyHost != null )
			size += mFtpProxyHost.size();

		if( mFtpProxyPort != null )
			size += mFtpProxyPort.size();
		
		if( mSocksProxyHost != null )
			size += mSocksProxyHost.size();

		if( mSocksProxyPort != null )
			size += mSocksProxyPort.size();

		return size;
	}

	/**
	 * @see IpcObject#serialize(ByteBuffer)
	 */
	public ByteBuffer serialize( ByteBuffer buffer )
	{
		int size = this.size();

		boolean newBuf = false;

		// A supplied buffer needs size() bytes remaining and is left positioned after the last
		// item. A buffer created here is flipped for reading.
		if( buffer == null )
		{
			buffer = allocate( size );
			newBuf = true;
		}

		// Items are written in this order: type, exclusion flag, then each protocol's entries. The
		// decoder dispatches by ID, so it does not depend on this order.
		mProxyCfgType.serialize( buffer );
		mIsExcluded.serialize( buffer );

		if( mProxyPacUrl != null )
			mProxyPacUrl.serialize( buffer );

		if( mProxyPacJS != null )
			mProxyPacJS.serialize( buffer );

		if( mHttpProxyHost != null )
			mHttpProxyHost.serialize( buffer );

		if( mHttpProxyPort != null )
			mHttpProxyPort.serialize( buffer );

		if( mHttpsProxyHost != null )
			mHttpsProxyHost.serialize( buffer );

		if( mHttpsProxyPort != null )
			mHttpsProxyPort.serialize( buffer );

		if( mFtpProxyHost != null )
			mFtpProxyHost.serialize( buffer );

		if( mFtpProxyPort != null )
			mFtpProxyPort.serialize( buffer );
		
		if( mSocksProxyHost != null )
			mSocksProxyHost.serialize( buffer );

		if( mSocksProxyPort != null )
			mSocksProxyPort.serialize( buffer );

		if( newBuf )
		{
			buffer.flip();
		}

		return buffer;
	}

	/**
	 * @see IpcObject#deserialize(ByteBuffer)
	 */
	public void deserialize( ByteBuffer buffer )
	{
		// Reads items until the buffer is empty. A repeated ID overwrites the earlier value, and a
		// truncated item throws BufferUnderflowException.
		while( buffer.hasRemaining() )
		{
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize( buffer );

			switch( mBufItem.getID() )
			{
                case CTConnectProxyIDProxyCfgType:
                    // Takes the first data byte, whatever type the item declares.
                    bProxyCfgType = mBufItem.getDataAsByte();
                    break;

                case CTConnectProxyIDIsExcluded:
                    // True only when that byte is exactly 1.
                    bIsExcluded = mBufItem.getDataAsBool();
                    break;

				case CTConnectProxyIDProxyPacUrl:
					// Strings here are not trimmed, so every character within the declared length
					// is kept.
					sProxyPacUrl = mBufItem.getDataAsString();
					break;

				case CTConnectProxyIDProxyPacJS:
					sProxyPacJS = mBufItem.getDataAsString();
					break;

				case CTConnectProxyIDHttpProxyHost:
					sHttpProxyHost = mBufItem.getDataAsString();
					break;

				case CTConnectProxyIDHttpProxyPort:
					// Reads 8 bytes in native byte order, matching how the long constructor stores
					// ports. An item with fewer than 8 data bytes throws BufferUnderflowException.
					lHttpProxyPort = mBufItem.getDataAsLong();
					break;

				case CTConnectProxyIDHttpsProxyHost:
					sHttpsProxyHost = mBufItem.getDataAsString();
					break;

				case CTConnectProxyIDHttpsProxyPort:
					lHttpsProxyPort = mBufItem.getDataAsLong();
					break;

				case CTConnectProxyIDFtpProxyHost:
					sFtpProxyHost = mBufItem.getDataAsString();
					break;

				case CTConnectProxyIDFtpProxyPort:
					lFtpProxyPort = mBufItem.getDataAsLong();
					break;

				case CTConnectProxyIDSocksProxyHost:
					sSocksProxyHost = mBufItem.getDataAsString();
					break;

				case CTConnectProxyIDSocksProxyPort:
					lSocksProxyPort = mBufItem.getDataAsLong();
					break;
				default:
					// The unknown item has already been consumed, so decoding continues with the
					// next one.
					Logger.getInstance().logError( TAG, "UNKNOWN IPCBUFFER" );
					break;
			}
		}
	}
}
