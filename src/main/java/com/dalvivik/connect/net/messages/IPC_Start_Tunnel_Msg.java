/*
 * Builds, encodes and decodes the start-tunnel IPC message, which has message type 10. The
 * argument constructors wrap each outgoing value in a tagged IpcBuffer item. size() adds up the
 * header and every non-null item, and serialize writes the header with that total followed by the
 * items in a fixed order. deserialize reads a header, then consumes tagged items until the
 * header's packet size is used up, storing each one by its ID in plain fields that the getters
 * expose. List items are unpacked by helpers that rely on their count item having been read
 * earlier in the same stream.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcCipherDetails;
import com.dalvivik.connect.net.messages.common.IpcEspCipherDetails;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.util.NetUtil;
import com.dalvivik.connect.util.Address;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * It is used to initiate VPN connection.
 * 
 */
public class IPC_Start_Tunnel_Msg extends IpcObject implements IIpcMessage {

	/**
	 * Log tag used when deserialize meets an item ID it has no case for.
	 */
	private static final String TAG = "IPC_Start_Tunnel_Msg";

	/**
	 * Launch-mode values for the launchMode constructor argument, sent under ID 0x03.
	 */
	public static final byte CTLaunchModeCT						= 0x01;	/**< Connect Tunnel */
	public static final byte CTLaunchModeODT						= 0x02;

	/**
	 * Values for the ncrMode constructor argument, sent under ID 0x04.
	 */
	public static final byte CTNCRModeAdmin						= 0x00;	/**< NCR in Administrator Mode.  */
	public static final byte CTNCRModeLocal						= 0x01;	/**< NCR in Local User Mode.    */
	public static final byte CTNCRModeRemote						= 0x02;	/**< NCR in Remote User Mode.  */

    /**
     * Mode values; deserialize stores the byte received under ID 0x15 in mMode as it arrives,
     * without checking it against these.
     */
    public static final byte CTModeRANL							= 0x00;
    public static final byte CTModeST								= 0x01;	/**< Selective/Split Tunneling */
    public static final byte CTModeRA								= 0x02;	/**< Route All */
    public static final byte CTModeSTNL							= 0x03;

    /**
     * Item IDs that tag each IpcBuffer. The constructors write IDs 0x01 to 0x0B, while deserialize
     * has cases for 0x0A, 0x0B and 0x0C to 0x2B.
     */
    private static final byte CTStartTunnelIDVpnServer				= 0x01;	/**< VPN server */
    private static final byte CTStartTunnelIDTeamID				= 0x02;	/**< Team ID */
    private static final byte CTStartTunnelIDLaunchMode			= 0x03;	/**< launch mode */
    private static final byte CTStartTunnelIDNcrMode				= 0x04; /**< NCR mode.\n
                                                                 * 0 - NCR in Administrator Mode.\n
                                                                 * 1 - NCR in Local User Mode.\n
                                                                 * 2 - NCR in Remote User Mode */
    private static final byte CTStartTunnelIDAlpnSupported			= 0x05;	/**< ALPN supported flag */
    private static final byte CTStartTunnelIDLocalResourceCount	= 0x06;	/**< Number of excluded local resources */
    private static final byte CTStartTunnelIDLocalResourceList		= 0x07;	/**< excluded local resource list */
    private static final byte CTStartTunnelIDVPNLastIpType			= 0x08;	/**< Last IP type of VPN */
    private static final byte CTStartTunnelIDVPNLastIp				= 0x09; /**< Last IP of VPN */
    private static final byte CTStartTunnelIDVPNGuid				= 0x0A;	/**< Guid of the connect tunnel server */
    private static final byte CTStartTunnelIDVPNAmid				= 0x0B;	/**< Amid of the connect tunnel server */
    private static final byte CTStartTunnelIDZEnabled				= 0x0C;	/**< Z enabled flag */
    private static final byte CTStartTunnelIDZThreshold			= 0x0D;	/**< Z threshold */
    private static final byte CTStartTunnelIDEspEnabled			= 0x0E;	/**< ESP tunnel enabled flag */
    private static final byte CTStartTunnelIDRIPEnabled			= 0x0F;	/**< RIP enabled flag */
    private static final byte CTStartTunnelIDVPNId					= 0x10;	/**< Vpn's Id */
    private static final byte CTStartTunnelIDVPNIpType				= 0x11;	/**< Vpn's IP type */
    private static final byte CTStartTunnelIDVPNIp					= 0x12;	/**< Vpn's IP */
    private static final byte CTStartTunnelIDMaskPrefix			= 0x13;	/**< Mask prefix */
    private static final byte CTStartTunnelIDFlags					= 0x14;	/**< vpn's flags */
    private static final byte CTStartTunnelIDMode					= 0x15;	/**< vpn's mode, Route all/ Split tunnel */
    private static final byte CTStartTunnelIDMtu					= 0x16;	/**< vpn's mtu */
    private static final byte CTStartTunnelIDDnsServerCount		= 0x17;	/**< Number of DNS servers */
    private static final byte CTStartTunnelIDDnsServerList			= 0x18;	/**< DNS server list */
    private static final byte CTStartTunnelIDDnsSuffixCount		= 0x19; /**< Number of dns suffix */
    private static final byte CTStartTunnelIDDnsSuffixList			= 0x1A;	/**< Dns suffix list */
    private static final byte CTStartTunnelIDRouteCount			= 0x1B;	/**< Number of routes */
    private static final byte CTStartTunnelIDRouteList				= 0x1C;	/**< Routes' list */
    private static final byte CTStartTunnelIDInactivityTimeout		= 0x1D;	/**< Inactivity timeout */
    private static final byte CTStartTunnelIDAddressPool			= 0x1E;	/**< Address pool string */
    private static final byte CTStartTunnelIDNatMode				= 0x1F; /**< Nat Mode */
    private static final byte CTStartTunnelIDOrigMode				= 0x20;	/**< Orig Mode */
    private static final byte CTStartTunnelIDAlowDNSUpdate			= 0x21;	/**< Allow DNS Update flag */
    private static final byte CTStartTunnelIDRaProxy				= 0x22;	/**< RA proxy string */
    private static final byte CTStartTunnelIDRunProg				= 0x23;	/**< RunProg command */
    private static final byte CTStartTunnelIDRunParam				= 0x24;	/**< RunParam command param */
    private static final byte CTStartTunnelIDRunDir				    = 0x25;	/**< RunDir directory */
    private static final byte CTStartTunnelIDPacUrl				    = 0x26;	/**< PAC Url string */
    private static final byte CTStartTunnelIDCipherDetails         = 0x27; /**< IpcCipherDetails with basic cipher details */
    private static final byte CTStartTunnelIDEspCipherDetails      = 0x28; /**< IpcEspCipherDetails with esp cipher details */
    private static final byte CTStartTunnelIDExtendedAttributesCount = 0x29;	/**< Number of attributes */
    private static final byte CTStartTunnelIDExtendedAttributesList  = 0x2A;	/**< Attributes' list */

    /**
     * Tag for a string item read into mRemoteAddress; no constructor writes it.
     */
    private static final byte CTStartTunnelIDRemoteAddress          = 0x2B;

    /**
     * Created by init with message type 10; it carries the sync ID, the packet size set in
     * serialize and the ack flag that toString checks.
     */
    private IpcHeader mGenericMsgHeader									= null;
    /**
     * Outgoing items. The first five are set by both argument constructors, and the rest stay null
     * unless set; size and serialize leave out the null ones.
     */
    private IpcBuffer mVpnServer											= null;

    private IpcBuffer mTeamId											= null;
    private IpcBuffer mLaunchMode											= null;
    private IpcBuffer mNcrMode											= null;
    private IpcBuffer mALPNSupported										= null;
    private IpcBuffer mLocalResourceCount									= null;
    private IpcBuffer mLocalResourceList									= null;
    private IpcBuffer mVPNLastIpType										= null;
    private IpcBuffer mVPNLastIp											= null;
    private IpcBuffer mVPNGuid											= null;
    private IpcBuffer mVPNAmid											= null;

    /**
     * The fields from here down to mRemoteAddress are filled only by deserialize and keep these
     * defaults when the matching item is absent.
     */
    private boolean mZEnabled												= false;
    private long mZThreshold											= 0;
    private boolean mEspEnabled											= false;
    private boolean mRIPEnabled											= false;
    private long mVPNId											= 0;
    private byte mVPNIpType											= 0;
    private String mVPNIp												= null;
    private byte mMaskPrefix												= 0;
    private byte mFlags													= 0;
    private byte mMode														= 0;
    private long mMtu														= 0;
    private byte mDnsServerCount											= 0;
    /**
     * Stays null until a DNS server list item is read.
     */
    private ArrayList<String> mDnsServerList								= null;

    private byte mDnsSuffixCount											= 0;
    private ArrayList<String> mDnsSuffixList								= null;

    private long mRouteCount												= 0;
    private ArrayList<Address> mRouteList										= null;

    private long mInactivityTimeout											= 0;
    private String mAddressPool											= null;
    private boolean mNatMode												= false;
    private byte mOrigMode													= 0;
    private boolean mAlowDNSUpdate											= false;
    private String mRaProxy												= null;
    private String mRunProg												= null;
    private String mRunParam												= null;
    private String mRunDir												    = null;
    private String mPacUrl												    = null;

    /**
     * Base64 text of the received GUID and AMID bytes, kept apart from mVPNGuid and mVPNAmid,
     * which hold the outgoing encoded items.
     */
    private String sVPNGuid												= null;
    private String sVPNAmid												= null;

    private IpcCipherDetails mCipherDetails                                 = null;
    private IpcEspCipherDetails mEspCipherDetails                           = null;
    private long mAttribCount                                               = 0;
    /**
     * Final and never cleared, so entries from repeated deserialize calls accumulate, and a
     * duplicate key keeps the last value put.
     */
    private final Map<String, String> mAttribMap                            = new HashMap<>();

    private String mRemoteAddress                                           = null;

    /**
     * Decoding constructor: only the header exists, so call deserialize before reading the
     * getters. size and serialize dereference the five required items, so they need an argument
     * constructor.
     */
    public IPC_Start_Tunnel_Msg() {
        init();
    }

    /**
     * Builds the minimal outgoing message: the five required items, plus exclude-rule items when
     * excludeRules is non-empty. excludeRules must not be null, since its size is read.
     */
    public IPC_Start_Tunnel_Msg(String hostName, String teamId, byte launchMode, byte ncrMode,
                                boolean alpnSupported, ArrayList<String> excludeRules) {

        init();

        mVpnServer = new IpcBuffer(hostName, CTStartTunnelIDVpnServer);
        mTeamId = new IpcBuffer(teamId, CTStartTunnelIDTeamID);
        mLaunchMode = new IpcBuffer(launchMode, CTStartTunnelIDLaunchMode);
        mNcrMode = new IpcBuffer(ncrMode, CTStartTunnelIDNcrMode);
        mALPNSupported = new IpcBuffer(alpnSupported, CTStartTunnelIDAlpnSupported);

        initExcludeRules(excludeRules);

    }

    /**
     * Adds the last-IP and identity items to the minimal message. vpnGuid and vpnAmid must be
     * Base64 text, since the standard decoder throws IllegalArgumentException on malformed input.
     * The raw decoded bytes are sent, and deserialize re-encodes them into the same text form.
     */
    public IPC_Start_Tunnel_Msg(String hostName, String teamId, byte launchMode, byte ncrMode,
                                boolean alpnSupported, ArrayList<String> excludeRules,
                                byte vpnLastIpType, String vpnLastIp, String vpnGuid, String vpnAmid) {

        init();

        mVpnServer = new IpcBuffer(hostName, CTStartTunnelIDVpnServer);
        mTeamId = new IpcBuffer(teamId, CTStartTunnelIDTeamID);
        mLaunchMode = new IpcBuffer(launchMode, CTStartTunnelIDLaunchMode);
        mNcrMode = new IpcBuffer(ncrMode, CTStartTunnelIDNcrMode);
        mALPNSupported = new IpcBuffer(alpnSupported, CTStartTunnelIDAlpnSupported);

        initExcludeRules(excludeRules);

        mVPNLastIpType = new IpcBuffer(vpnLastIpType, CTStartTunnelIDVPNLastIpType);
        mVPNLastIp = new IpcBuffer(NetUtil.ipToInt(vpnLastIp), CTStartTunnelIDVPNLastIp);
        mVPNGuid = new IpcBuffer(Base64.getDecoder().decode(vpnGuid), CTStartTunnelIDVPNGuid);
        mVPNAmid = new IpcBuffer(Base64.getDecoder().decode(vpnAmid), CTStartTunnelIDVPNAmid);

    }

    /**
     * Both argument constructors call this first, so the header exists before any item is built.
     */
    private void init() {
        // message type 10: start tunnel
        mGenericMsgHeader = new IpcHeader((byte) 10);
    }

    /**
     * Packs the rules as a count item and one list item whose payload is the concatenated
     * encodings of per-rule IpcBuffers tagged 0. For example, two rules whose inner buffers report
     * sizes 10 and 14 give len 24, a count item holding 2 and a 24-byte list payload. An empty
     * list adds neither item, so size and serialize skip both.
     */
    private void initExcludeRules(ArrayList<String> excludeRules) {

        int excludeRulesCount = excludeRules.size();
        if (excludeRulesCount == 0) {
            return;
        }

        mLocalResourceCount = new IpcBuffer(excludeRulesCount, CTStartTunnelIDLocalResourceCount);

        int len = 0;
        // The inner buffers are built first so that their sizes fix the allocation before any
        // bytes are written.
        IpcBuffer[] buff = new IpcBuffer[excludeRulesCount];
        for (int i = 0; i < excludeRulesCount; i++) {
            buff[i] = new IpcBuffer(excludeRules.get(i), 0);
            len += buff[i].size();
        }

        ByteBuffer bbuf = IpcObject.allocate(len);
        for (int i = 0; i < excludeRulesCount; i++) {
            buff[i].serialize(bbuf);
        }

        // Wraps the whole backing array, so it relies on allocate returning a heap buffer of
        // exactly len bytes, which the loop above has filled.
        mLocalResourceList = new IpcBuffer(bbuf.array(), CTStartTunnelIDLocalResourceList);
    }

    public boolean isZEnabled() {
        return mZEnabled;
    }

    public long getZThreshold() {
        return mZThreshold;
    }

    public boolean isEspEnabled() {
        return mEspEnabled;
    }

    public boolean isRIPEnabled() {
        return mRIPEnabled;
    }

    public long getVpnId() {
        return mVPNId;
    }

    public byte getVpnIpType() {
        return mVPNIpType;
    }

    public String getVpnAddress() {
        return mVPNIp;
    }

    public byte getMaskPrefix() {
        return mMaskPrefix;
    }

    public byte getFlags() {
        return mFlags;
    }

    public byte getMode() {
        return mMode;
    }

    public long getMtu() {
        return mMtu;
    }

    public byte getDnsServerCount() {
        return mDnsServerCount;
    }

    /**
     * Null until a DNS server list item has been read; the field itself is returned, so callers
     * share this list.
     */
    public ArrayList<String> getDnsServerList() {
        return mDnsServerList;
    }

    public byte getDnsSufficCount() {
        return mDnsSuffixCount;
    }

    public ArrayList<String> getDnsSuffixList() {
        return mDnsSuffixList;
    }

    public long getRouteCount() {
        return mRouteCount;
    }

    public ArrayList<Address> getRouteList() {
        return mRouteList;
    }

    public long getInactivityTimeout() {
        return mInactivityTimeout;
    }

    public String getAddressPool() {
        return mAddressPool;
    }

    public boolean isNatMode() {
        return mNatMode;
    }

    public byte getOrigMode() {
        return mOrigMode;
    }

    public boolean isAlowDNSUpdate() {
        return mAlowDNSUpdate;
    }

    public String getRaProxy() {
        return mRaProxy;
    }

    public String getRunProg() {
        return mRunProg;
    }
    public String getRunParam() {
        return mRunParam;
    }

    public String getRunDir() {
        return mRunDir;
    }

    public String getPacUrl() {
        return mPacUrl;
    }

    /**
     * Returns text set only by deserialize; the vpnGuid passed to a constructor does not appear
     * here.
     */
    public String getVpnGuid() {
        return sVPNGuid;
    }

    public String getVpnAmid() {
        return sVPNAmid;
    }

    public IpcCipherDetails getCipherDetails() {
        return mCipherDetails;
    }

    public IpcEspCipherDetails getEspCipherDetails() {return mEspCipherDetails;}

    /**
     * Returns the live map, so changes made by callers affect this message.
     */
    public Map<String, String> getExtendedAttributesList() {
        return mAttribMap;
    }

    public String getRemoteAddress() {return mRemoteAddress;}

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
        // Must cover the same items as serialize, because serialize writes this total into the
        // header and, for a null buffer, allocates exactly this many bytes. The five required
        // items are dereferenced without null checks.
        int size = mGenericMsgHeader.size() +
                mVpnServer.size() +
                mTeamId.size() +
                mLaunchMode.size() +
                mNcrMode.size() +
                mALPNSupported.size();

        if (mLocalResourceCount != null) {
            size += mLocalResourceCount.size();
        }

        if (mLocalResourceList != null) {
            size += mLocalResourceList.size();
        }

        if (mVPNLastIpType != null) {
            size += mVPNLastIpType.size();
        }

        if (mVPNLastIp != null) {
            size += mVPNLastIp.size();
        }

        if (mVPNGuid != null) {
            size += mVPNGuid.size();
        }

        if (mVPNAmid != null) {
            size += mVPNAmid.size();
        }
        return size;
    }

    @Override
    public ByteBuffer serialize(ByteBuffer buffer) {

        int size = size();
        boolean newBuf = false;
        // A caller-supplied buffer needs at least size() bytes remaining and is left positioned
        // after the message. Only a buffer allocated here is flipped, so it is ready to read from
        // the start.
        if (buffer == null) {
            buffer = allocate(size);
            newBuf = true;
        }

        // The header is written first and carries the total, so its packet size has to be set
        // before it is serialized.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);
        mVpnServer.serialize(buffer);
        mTeamId.serialize(buffer);
        mLaunchMode.serialize(buffer);
        mNcrMode.serialize(buffer);
        mALPNSupported.serialize(buffer);

        if (mLocalResourceCount != null) {
            mLocalResourceCount.serialize(buffer);
        }

        if (mLocalResourceList != null) {
            mLocalResourceList.serialize(buffer);
        }

        if (mVPNLastIpType != null) {
            mVPNLastIpType.serialize(buffer);
        }

        if (mVPNLastIp != null) {
            mVPNLastIp.serialize(buffer);
        }

        if (mVPNGuid != null) {
            mVPNGuid.serialize(buffer);
        }

        if (mVPNAmid != null) {
            mVPNAmid.serialize(buffer);
        }

        if (newBuf) {
            buffer.flip();
        }
        return buffer;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {

        mGenericMsgHeader.deserialize(buffer);
        IpcBuffer mBufItem;

        // Payload length after the header. For example, if the packet size is 120 and the header
        // size is 8, 112 bytes remain, and the loop stops once the sizes of the items read reach
        // 112 or the buffer runs out.
        int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
        int readSize = 0;

        while(buffer.hasRemaining() && readSize < bufSize) {
            mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);
            readSize += mBufItem.size();

            // Order matters for list items: each count item must come before its list item,
            // because the list helpers loop over the count stored at that moment. A list read
            // before its count yields an empty list.
            switch (mBufItem.getID()) {
                case CTStartTunnelIDVPNGuid:{
                    // Re-encoded to Base64 so that getVpnGuid returns text in the same form the
                    // constructor accepts.
                    sVPNGuid = Base64.getEncoder().encodeToString(mBufItem.getDataAsByteArray());
                    break;
                }
                case CTStartTunnelIDVPNAmid:{
                    sVPNAmid = Base64.getEncoder().encodeToString(mBufItem.getDataAsByteArray());
                    break;
                }
                case CTStartTunnelIDZEnabled:
                    mZEnabled = mBufItem.getDataAsBool();
                    break;
                case CTStartTunnelIDZThreshold:
                    mZThreshold = mBufItem.getDataAsLong();
                    break;
                case CTStartTunnelIDEspEnabled:
                    mEspEnabled = mBufItem.getDataAsBool();
                    break;
                case CTStartTunnelIDRIPEnabled:
                    mRIPEnabled = mBufItem.getDataAsBool();
                    break;
                case CTStartTunnelIDVPNId:
                    mVPNId = mBufItem.getDataAsLong();
                    break;
                case CTStartTunnelIDVPNIpType:
                    mVPNIpType = mBufItem.getDataAsByte();
                    break;
                case CTStartTunnelIDVPNIp:
                    mVPNIp = mBufItem.getDataAsAddress();
                    break;
                case CTStartTunnelIDMaskPrefix:
                    mMaskPrefix = mBufItem.getDataAsByte();
                    break;
                case CTStartTunnelIDFlags:
                    mFlags = mBufItem.getDataAsByte();
                    break;
                case CTStartTunnelIDMode:
                    mMode = mBufItem.getDataAsByte();
                    break;
                case CTStartTunnelIDMtu:
                    mMtu = mBufItem.getDataAsLong();
                    break;
                case CTStartTunnelIDDnsServerCount:
                    mDnsServerCount = mBufItem.getDataAsByte();
                    break;
                case CTStartTunnelIDDnsServerList:
                    initDnsServerList(mBufItem.getDataAsByteArray());
                    break;
                case CTStartTunnelIDDnsSuffixCount:
                    mDnsSuffixCount = mBufItem.getDataAsByte();
                    break;
                case CTStartTunnelIDDnsSuffixList:
                    initDnsSuffixList(mBufItem.getDataAsByteArray());
                    break;
                case CTStartTunnelIDRouteCount:
                    mRouteCount = mBufItem.getDataAsLong();
                    break;
                case CTStartTunnelIDRouteList:
                    initRouteList(mBufItem.getDataAsByteArray());
                    break;
                case CTStartTunnelIDInactivityTimeout:
                    mInactivityTimeout = mBufItem.getDataAsLong();
                    break;
                case CTStartTunnelIDAddressPool:
                    mAddressPool = mBufItem.getDataAsString();
                    break;
                case CTStartTunnelIDNatMode:
                    mNatMode = mBufItem.getDataAsBool();
                    break;
                case CTStartTunnelIDOrigMode:
                    mOrigMode = mBufItem.getDataAsByte();
                    break;
                case CTStartTunnelIDAlowDNSUpdate:
                    mAlowDNSUpdate = mBufItem.getDataAsBool();
                    break;
                case CTStartTunnelIDRaProxy:
                    mRaProxy = mBufItem.getDataAsString();
                    break;
                case CTStartTunnelIDRunProg:
                    mRunProg = mBufItem.getDataAsString();
                    break;
                case CTStartTunnelIDRunParam:
                    mRunParam = mBufItem.getDataAsString();
                    break;
                case CTStartTunnelIDRunDir:
                    mRunDir = mBufItem.getDataAsString();
                    break;
                case CTStartTunnelIDPacUrl:
                    mPacUrl = mBufItem.getDataAsString();
                    break;
                case CTStartTunnelIDCipherDetails:
                    // The item's data length is passed so that only that many bytes of the array
                    // are parsed.
                    initCipherDetails(mBufItem.getDataAsByteArray(), mBufItem.getDataLength());
                    break;
                case CTStartTunnelIDEspCipherDetails:
                    initEspCipherDetails(mBufItem.getDataAsByteArray(), mBufItem.getDataLength());
                    break;
                case CTStartTunnelIDExtendedAttributesCount:
                    mAttribCount = mBufItem.getDataAsLong();
                    break;
                case CTStartTunnelIDExtendedAttributesList:
                    initAttributesList(mBufItem.getDataAsByteArray());
                    break;
                case CTStartTunnelIDRemoteAddress:
                    mRemoteAddress = mBufItem.getDataAsString();
                    break;
                // Any ID without a case, including the 0x01 to 0x09 items this class writes, is
                // logged and passed over. Its size still counts toward readSize.
                default:
                    Logger.getInstance().logError(TAG,"UNKNOWN IPCBUFFER");
                    break;
            }
        }
    }

    /**
     * Copies the payload into a fresh buffer and reads mDnsServerCount nested address items. The
     * count is a signed byte, so a stored count above 127 reads as negative and the loop reads
     * nothing.
     */
    private void initDnsServerList(byte[] dnsServers) {

        ByteBuffer buf = allocate(dnsServers.length);
        buf.put(dnsServers);
        buf.flip();

        mDnsServerList = new ArrayList<>();
        for (int i = 0; i < mDnsServerCount; i++) {
            IpcBuffer buff = new IpcBuffer();
            buff.deserialize(buf);
            mDnsServerList.add(buff.getDataAsAddress());
        }
    }

    /**
     * Uses the same nested layout as the server list, but each item is read as a string and the
     * count comes from mDnsSuffixCount.
     */
    private void initDnsSuffixList(byte[] dnsSuffixes) {

        ByteBuffer buf = allocate(dnsSuffixes.length);
        buf.put(dnsSuffixes);
        buf.flip();

        mDnsSuffixList = new ArrayList<>();
        for (int i = 0; i < mDnsSuffixCount; i++) {
            IpcBuffer buff = new IpcBuffer();
            buff.deserialize(buf);
            mDnsSuffixList.add(buff.getDataAsString());
        }
    }

    /**
     * Reads mRouteCount nested items, passing each item's own ID to Address together with its
     * address data.
     */
    private void initRouteList(byte[] routes) {

        ByteBuffer buf = allocate(routes.length);
        buf.put(routes);
        buf.flip();

        mRouteList = new ArrayList<>();
        for (int i = 0; i < mRouteCount; i++) {
            IpcBuffer buff = new IpcBuffer();
            buff.deserialize(buf);
            mRouteList.add(new Address(buff.getDataAsAddress(), buff.getID()));
        }
    }

    /**
     * Parses only the first len bytes of cipherInfo into a new IpcCipherDetails, replacing any
     * earlier one.
     */
    private void initCipherDetails(byte[] cipherInfo, int len) {

        ByteBuffer buf = allocate(len);
        buf.put(cipherInfo, 0, len);
        buf.flip();

        mCipherDetails = new IpcCipherDetails();
        mCipherDetails.deserialize(buf);
    }

    /**
     * Parses only the first len bytes of espCipherInfo into a new IpcEspCipherDetails, replacing
     * any earlier one.
     */
    private void initEspCipherDetails(byte[] espCipherInfo, int len) {

        ByteBuffer buf = allocate(len);
        buf.put(espCipherInfo, 0, len);
        buf.flip();

        mEspCipherDetails = new IpcEspCipherDetails();
        mEspCipherDetails.deserialize(buf);
    }

    /**
     * Reads mAttribCount nested string items, so the count item must come before this list in the
     * stream.
     */
    private void initAttributesList(byte[] attribListByteArr) {

        ByteBuffer attribListBuf = allocate(attribListByteArr.length);
        attribListBuf.put(attribListByteArr);
        attribListBuf.flip();

        for (int i = 0; i < mAttribCount; i++) {
            IpcBuffer buff = new IpcBuffer();
            buff.deserialize(attribListBuf);

            // entries are "key=value" strings
            String kv = buff.getDataAsString();
            // Splits at the first '=': "a=b=c" gives key "a" and value "b=c", while an entry with
            // no '=' is dropped.
            int index = kv.indexOf("=");
            if (index != -1) {
                String key = kv.substring(0, index);
                String value = kv.substring(index + 1);

                mAttribMap.put(key, value);
            }
        }
    }

    @Override
    public String toString() {

        // An ack carries only the header, so nothing else is printed.
        if (mGenericMsgHeader.getIsAck()) {

            return mGenericMsgHeader.toString();
        }

        // Shows only the outgoing items. A null item prints as "null" through string
        // concatenation, and values filled by deserialize are not included.
        return mGenericMsgHeader.toString() + " | " + "VPN Server:[" + mVpnServer + "] Launch Mode:[" + mLaunchMode +
                "] NCR Mode:[" + mNcrMode + "] ALPN Supported:[" + mALPNSupported + "] Local Resource Count:[" +
                mLocalResourceCount + "] Local Resource List:[" + mLocalResourceList + "] VPN LastIpType:[" +
                mVPNLastIpType + "] VPN LastIp:[" + mVPNLastIp + "] VPN Guid:[" + mVPNGuid + "] VPN Amid:[" +
                mVPNAmid + "]";
    }
}
