/*
 * Turns an incoming message body into a typed IPC message object, chosen by a one-byte type code.
 * parseMessage is the single public entry: it switches on the code and calls one private handler.
 * That handler creates the matching message class, has it deserialize itself from the buffer, logs
 * the result between start and done banners, and returns it. Handlers share only the tag and the
 * logger fetched in the constructor. Codes without a handler are dumped in hex and yield null, so
 * callers must check the result before use.
 */
package com.dalvivik.connect.net;

import com.dalvivik.connect.net.messages.IPC_Alert_Msg;
import com.dalvivik.connect.net.messages.IPC_Auth_Msg;
import com.dalvivik.connect.net.messages.IPC_Cert_Alert_Msg;
import com.dalvivik.connect.net.messages.IPC_ClientCert_Msg;
import com.dalvivik.connect.net.messages.IPC_Connect_Msg;
import com.dalvivik.connect.net.messages.IPC_Disconnect_Msg;
import com.dalvivik.connect.net.messages.IPC_Do_SI_Msg;
import com.dalvivik.connect.net.messages.IPC_Error_Msg;
import com.dalvivik.connect.net.messages.IPC_Init_Msg;
import com.dalvivik.connect.net.messages.IPC_KeyChainOperation_Msg;
import com.dalvivik.connect.net.messages.IPC_ReStart_Tunnel_Msg;
import com.dalvivik.connect.net.messages.IPC_Settings_Msg;
import com.dalvivik.connect.net.messages.IPC_SignData_Msg;
import com.dalvivik.connect.net.messages.IPC_Start_Tunnel_Msg;
import com.dalvivik.connect.net.messages.IPC_SystemEvent_Msg;
import com.dalvivik.connect.net.messages.IPC_TunnelOff_Msg;
import com.dalvivik.connect.net.messages.IPC_Tunnel_Status_Msg;
import com.dalvivik.connect.net.messages.common.IpcAuthItem;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.util.NetUtil;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class MessageHandler {
	
	private final String TAG = "MessageHandler";
	private Logger mLogger = null;
	
	/**
	 * The logger is fetched once here and kept in mLogger, so every handler writes through the
	 * same reference.
	 */
	public MessageHandler() 
	{
		mLogger = Logger.getInstance();
	}
	
	/**
	 * Returns the parsed message as its IpcObject supertype. For example, code 12 yields an
	 * IPC_Tunnel_Status_Msg, while code 0, 18 or any negative byte reaches the default branch and
	 * yields null.
	 */
	public IpcObject parseMessage(byte msgType, ByteBuffer dataMessageBuf)
	{	
		IpcObject ipcMsg = null;
		
		// The cases are not in numeric order, but each code from 1 to 17 has exactly one case, so
		// the order has no effect on which handler runs.
		switch (msgType)
		{
			case 2:
				ipcMsg = handleMessage_ERROR(dataMessageBuf);
				break;
				
			case 14:
				ipcMsg = handleMessage_SETTINGS(dataMessageBuf);
				break;
				
			case 1:
				ipcMsg = handleMessage_INIT_ACK(dataMessageBuf);
				break;
				
			case 3:
				ipcMsg = handleMessage_CONNECT_ACK(dataMessageBuf);
				break;
				
			case 5:
				ipcMsg = handleMessage_AUTHENTICATION_ACK(dataMessageBuf);
				break;
				
			case 6:
				ipcMsg = handleMessage_ALERT_ACK(dataMessageBuf);
				break;
				
			case 13:
				ipcMsg = handleMessage_SYSTEM_EVENT(dataMessageBuf);
				break;
				
			case 7:
				ipcMsg = handleMessage_CERT_CLIENT_REQ(dataMessageBuf);
				break;
				
			case 8:
				ipcMsg = handleMessage_SIGN_DATA_REQ(dataMessageBuf);
				break;
				
			case 9:
				ipcMsg = handleMessage_DO_SI_ACK(dataMessageBuf);
				break;
				
			case 10:
				ipcMsg = handleMessage_START_TUNNEL(dataMessageBuf);
				break;
				
			case 11:
				ipcMsg = handleMessage_RESTART_TUNNEL(dataMessageBuf);
				break;
				
			case 12:
				ipcMsg = handleMessage_TUNNEL_STATUS(dataMessageBuf);
				break;	
				
			case 15:
				ipcMsg = handleMessage_TUNNELOFF(dataMessageBuf);
				break;	
				
			case 16:
				ipcMsg = handleMessage_DISCONNECT(dataMessageBuf);
				break;
				
			case 4:
				ipcMsg = handleMessage_CERTALERT(dataMessageBuf);
				break;	
				
			case 17:
				ipcMsg = handleMessage_KEYCHAIN(dataMessageBuf);
				break;
			// Any code not listed above lands here, including values a signed byte can hold above
			// 17 or below 1.
			default:
				ipcMsg = handleMessage_UNKNOWN(dataMessageBuf);
				break;
		}
		
	
		return ipcMsg;
	}
	
	/**
	 * Logs at error level because the code has no parser. The whole buffer is written in hex
	 * format through NetUtil so the raw bytes can be inspected, and null is returned to mark the
	 * message as unparsed.
	 */
	private IpcObject handleMessage_UNKNOWN(ByteBuffer dataBuf)
	{
		IpcObject ipcMsg = null; 
		
		mLogger.logError(TAG, "=================== Handler - UNKNOWN - Start ===================");
			
		mLogger.logError(TAG, NetUtil.printByte(dataBuf, NetUtil.HEX_FORMAT));
		
		mLogger.logError(TAG, "=================== Handler - UNKNOWN - Done ===================");
			
		return ipcMsg;
	}
	
	/**
	 * Reached for type code 1.
	 */
	private IpcObject handleMessage_INIT_ACK(ByteBuffer dataBuf)
	{
		IPC_Init_Msg initAckMsg = new IPC_Init_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - Init-A - Start ===================");
		
		// Deserialize must run before toString so the log shows the fields read from the buffer
		// rather than the defaults of a fresh object. Every handler below keeps this order.
		initAckMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, initAckMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - Init-A - Done ===================");
		
		return initAckMsg;
	}
	
	/**
	 * Reached for type code 2. The message is returned as a normal object, so turning it into an
	 * error condition is left to the caller.
	 */
	private IpcObject handleMessage_ERROR(ByteBuffer dataBuf)
	{
		IPC_Error_Msg errorMsg = new IPC_Error_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - Error-R - Start ===================");
		
		errorMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, errorMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - Error-R - Done ===================");
		
		return errorMsg;
	}
	
	/**
	 * Reached for type code 3.
	 */
	private IpcObject handleMessage_CONNECT_ACK(ByteBuffer dataBuf)
	{
		IPC_Connect_Msg connAckMsg = new IPC_Connect_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - Connect-A - Start ===================");

		connAckMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, connAckMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - Connect-A - Done ===================");
		
		return connAckMsg;
	}
	
	/**
	 * Reached for type code 4. Unlike the plain handlers, it also logs the sync ID on its own line
	 * after the full dump.
	 */
	private IpcObject handleMessage_CERTALERT(ByteBuffer dataBuf)
	{
		IPC_Cert_Alert_Msg certAlert = new IPC_Cert_Alert_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - CertAlert-R - Start ===================");
		
		certAlert.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, certAlert.toString());
		mLogger.logDebug(TAG, "Sync ID: [" + certAlert.getSyncID() + "]");
		
		mLogger.logDebug(TAG, "=================== Handler - CertAlert-R - Done ===================");
		
		return certAlert;
	}
	
	/**
	 * Reached for type code 5. After the usual dump it copies each field into a local and logs
	 * them one per line, then logs every auth item.
	 */
	private IpcObject handleMessage_AUTHENTICATION_ACK(ByteBuffer dataBuf)
	{	
		IPC_Auth_Msg authAckMsg = new IPC_Auth_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - Auth-A - Start ===================");
		
		authAckMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, authAckMsg.toString());
		
		mLogger.logDebug(TAG, "Authentication Result Received");
		
		long type = authAckMsg.getType();
		String title = authAckMsg.getTitle();
		String realm = authAckMsg.getRealm();
		long buttons = authAckMsg.getButtons();
		long dlgResult = authAckMsg.getDialogResult();
		byte result = authAckMsg.getAuthResult();
		String comm = authAckMsg.getCommunity();
		byte itemCount = authAckMsg.getAuthItemCount();
		IpcAuthItem[] authItems = authAckMsg.getAuthItems();
		
		// The result byte only changes the log line and its level. Code 0 logs success at debug, 1
		// and 4 log at error, and any other value, such as 2, logs an unknown failure. The message
		// is returned in every case.
		switch (result)
		{
			case 0:
				mLogger.logDebug(TAG, "AUTH SUCCESS");
				break;
			case 1:
				mLogger.logError(TAG, "Auth FAILED");
				break;
			case 4:
				mLogger.logError(TAG, "AUTH INCOMPLETE");
				break;
			default:
				mLogger.logError(TAG, "Auth Unknown FAILURE "); 
				break;
		}
		
		mLogger.logDebug(TAG, "Type: [" + type + "]");
		mLogger.logDebug(TAG, "Title: [" + title + "]");
		mLogger.logDebug(TAG, "Realm: [" + realm + "]");
		mLogger.logDebug(TAG, "Buttons: [" + buttons + "]");
		mLogger.logDebug(TAG, "Dialog: [" + dlgResult + "]");
		mLogger.logDebug(TAG, "Validation Status: [" + result + "]");
		mLogger.logDebug(TAG, "Community: [" + comm + "]");
		mLogger.logDebug(TAG, "Item Count: [" + itemCount + "]");
		
		// A null item array is logged and skipped. Otherwise the loop runs itemCount times, using
		// the count reported in the message.
		if (authItems != null)
		{
			for (int i = 0; i < itemCount; i++)
			{
				// Items are numbered from 1 in the log, so the item at index 0 prints as "1)".
				mLogger.logDebug(TAG, (i+1) + ") IsInput: [" + authItems[i].getIsInput() + "]");
				mLogger.logDebug(TAG, (i+1) + ") MaxSize: [" + authItems[i].getMaxSize() + "]");
				mLogger.logDebug(TAG, (i+1) + ") Type: [" + authItems[i].getType() + "]");
				mLogger.logDebug(TAG, (i+1) + ") Prompt: [" + authItems[i].getPrompt() + "]");
				// Item values may hold credentials, so only their presence is logged
				mLogger.logDebug(TAG, (i+1) + ") Value: [" + (authItems[i].getValue() != null ? "***" : "null") + "]");
				// Writes a blank separator so the lines of consecutive items stay apart in the
				// log.
				mLogger.logDebug(TAG, "\n");
			}
		} else
			mLogger.logDebug(TAG, "IpcAuthItem array is NULL");
		
		mLogger.logDebug(TAG, "=================== Handler - Auth-A - Done ===================");
		
		return authAckMsg;
	}
	
	private IpcObject handleMessage_ALERT_ACK(ByteBuffer dataBuf)
	{	
		IPC_Alert_Msg alertMsg = new IPC_Alert_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - Alert-A - Start ===================");
		
		alertMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, alertMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - Alert-A - Done ===================");
		
		return alertMsg;
	}
	
	/**
	 * Reached for type code 7. Besides the usual dump, it lists the CA names the request carries.
	 */
	private IpcObject handleMessage_CERT_CLIENT_REQ(ByteBuffer dataBuf)
	{	
		IPC_ClientCert_Msg clientCertMsg = new IPC_ClientCert_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - ClientCert-R - Start ===================");
		
		clientCertMsg.deserialize(dataBuf);

		mLogger.logDebug(TAG, clientCertMsg.toString());

		String caList[] = clientCertMsg.getCaList();
		
		// A null list logs a note instead. An empty array logs no names at all, and a list of two
		// logs "1) Name" and "2) Name".
		if (caList != null)
		{
			for (int i = 0; i < caList.length; i++)
			{
				mLogger.logDebug(TAG, (i+1) + ") Name: [" + caList[i] + "]");
			}
		}
		else
		{
			mLogger.logDebug(TAG, "No CA List has been configured");
		}
		
		mLogger.logDebug(TAG, "=================== Handler - ClientCert-R - Done ===================");
		
		return clientCertMsg;
	}
	
	/**
	 * Reached for type code 8.
	 */
	private IpcObject handleMessage_SIGN_DATA_REQ(ByteBuffer dataBuf)
	{	
		IPC_SignData_Msg signDataMsg = new IPC_SignData_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - SignData-R - Start ===================");
		
		signDataMsg.deserialize(dataBuf);

		mLogger.logDebug(TAG, signDataMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - SignData-R - Done ===================");
		
		return signDataMsg;
	}
	
	/**
	 * Reached for type code 9.
	 */
	private IpcObject handleMessage_DO_SI_ACK(ByteBuffer dataBuf)
	{	
		IPC_Do_SI_Msg siAckMsg = new IPC_Do_SI_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - DoSI-A - Start ===================");
		
		siAckMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, siAckMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - DoSI-A - Done ===================");
		
		return siAckMsg;
	}
	
	/**
	 * Reached for type code 10. After the dump, each tunnel setting is also logged on its own
	 * line.
	 */
	private IpcObject handleMessage_START_TUNNEL(ByteBuffer dataBuf)
	{	
		IPC_Start_Tunnel_Msg startTunnelMsg = new IPC_Start_Tunnel_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - StartTunnel-A - Start ===================");
		
		startTunnelMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, startTunnelMsg.toString());
		
		// The list values are joined into the log line through string concatenation, so each
		// value's own toString decides how it looks.
		mLogger.logDebug(TAG, "VPN IP Address: [" + startTunnelMsg.getVpnAddress() + "]");
		mLogger.logDebug(TAG, "MTU: [" + startTunnelMsg.getMtu() + "]");
		mLogger.logDebug(TAG, "Dns Server Count: [" + startTunnelMsg.getDnsServerCount() + "]");
		mLogger.logDebug(TAG, "Dns Servers: [" + startTunnelMsg.getDnsServerList() + "]");
		mLogger.logDebug(TAG, "Dns Suffix Count: [" + startTunnelMsg.getDnsSufficCount() + "]");
		mLogger.logDebug(TAG, "Dns Suffix: [" + startTunnelMsg.getDnsSuffixList() + "]");
		mLogger.logDebug(TAG, "Route Count: [" + startTunnelMsg.getRouteCount() + "]");
		mLogger.logDebug(TAG, "Routes: [" + startTunnelMsg.getRouteList() + "]");
		mLogger.logDebug(TAG, "RaProxy: [" + startTunnelMsg.getRaProxy() + "]");
		mLogger.logDebug(TAG, "RunProg: [" + startTunnelMsg.getRunProg() + "]");
		mLogger.logDebug(TAG, "RunParam: [" + startTunnelMsg.getRunParam() + "]");
		mLogger.logDebug(TAG, "RunDir: [" + startTunnelMsg.getRunDir() + "]");
		mLogger.logDebug(TAG, "PacUrl: [" + startTunnelMsg.getPacUrl() + "]");
		mLogger.logDebug(TAG, "CipherDetails: [" + startTunnelMsg.getCipherDetails() + "]");
		mLogger.logDebug(TAG, "EspCipherDetails: [" + startTunnelMsg.getEspCipherDetails() + "]");
		mLogger.logDebug(TAG, "ExtendedAttributesList: [" + startTunnelMsg.getExtendedAttributesList() + "]");
		
		mLogger.logDebug(TAG, "=================== Handler - StartTunnel-A - Done ===================");
		
		return startTunnelMsg;
	}
	
	/**
	 * Reached for type code 11.
	 */
	private IpcObject handleMessage_RESTART_TUNNEL(ByteBuffer dataBuf)
	{	
		IPC_ReStart_Tunnel_Msg reStartTunnelMsg = new IPC_ReStart_Tunnel_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - ReStartTunnel-A - Start ===================");
		
		reStartTunnelMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, reStartTunnelMsg.toString());

		mLogger.logDebug(TAG, "=================== Handler - ReStartTunnel-A - Done ===================");
		
		return reStartTunnelMsg;
	}
	
	/**
	 * Reached for type code 12.
	 */
	private IpcObject handleMessage_TUNNEL_STATUS(ByteBuffer dataBuf)
	{	
		IPC_Tunnel_Status_Msg tunnelStatusMsg = new IPC_Tunnel_Status_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - TunnelStatus-A - Start ===================");
		
		tunnelStatusMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, tunnelStatusMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - TunnelStatus-A - Done ===================");
		
		return tunnelStatusMsg;
	}
	
	/**
	 * Reached for type code 13.
	 */
	private IpcObject handleMessage_SYSTEM_EVENT(ByteBuffer dataBuf)
	{	
		IPC_SystemEvent_Msg sysEventMsg = new IPC_SystemEvent_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - SystemEvent-R - Start ===================");
		
		sysEventMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, sysEventMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - SystemEvent-R - Done ===================");
		
		return sysEventMsg;
	}
	
	/**
	 * Reached for type code 14.
	 */
	private IpcObject handleMessage_SETTINGS(ByteBuffer dataBuf)
	{	
		IPC_Settings_Msg settingsMsg = new IPC_Settings_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - Settings-A - Start ===================");
		
		settingsMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, settingsMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - Settings-A - Done ===================");
		
		return settingsMsg;
	}
	
	/**
	 * Reached for type code 15.
	 */
	private IpcObject handleMessage_TUNNELOFF(ByteBuffer dataBuf)
	{	
		IPC_TunnelOff_Msg tunnelOffMsg = new IPC_TunnelOff_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - TunnelOff-A - Start ===================");
		
		tunnelOffMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, tunnelOffMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - TunnelOff-A - Done ===================");
		
		return tunnelOffMsg;
	}
	
	/**
	 * Reached for type code 16.
	 */
	private IpcObject handleMessage_DISCONNECT(ByteBuffer dataBuf)
	{	
		IPC_Disconnect_Msg disconnMsg = new IPC_Disconnect_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - Disconnect-A - Start ===================");
		
		disconnMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, disconnMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - Disconnect-A - Done ===================");
		
		return disconnMsg;
	}
	
	/**
	 * Reached for type code 17, the highest code that parseMessage maps to a handler.
	 */
	private IpcObject handleMessage_KEYCHAIN(ByteBuffer dataBuf)
	{	
		IPC_KeyChainOperation_Msg keyChainMsg = new IPC_KeyChainOperation_Msg();
		
		mLogger.logDebug(TAG, "=================== Handler - KeyChain-A - Start ===================");
		
		keyChainMsg.deserialize(dataBuf);
		
		mLogger.logDebug(TAG, keyChainMsg.toString());
		
		mLogger.logDebug(TAG, "=================== Handler - KeyChain-A - Done ===================");
		
		return keyChainMsg;
	}
}
