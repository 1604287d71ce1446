/*
 * Owns the tunnel's NetMessenger and AvCHandler, and startService() creates both. The handler's
 * listener thread reports each local client through onClientConnected(), which points the
 * messenger at that socket and sends an init message. stopService() tears both down.
 */
package com.dalvivik.connect.tunnel;

import com.dalvivik.connect.net.NetMessenger;
import com.dalvivik.connect.net.messages.IPC_Init_Msg;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.net.Socket;

public class AvVpnService
{
    private final static String              TAG = "AvVpnService";

    private Logger                           mLogger                     = null;
    private final Context                    mAppContext;                         // Application
                                                                                  // Context
    private AvCHandler mAvCHandler;
    private NetMessenger                     mNetMessenger;
    private final AvVpnServiceListener       mVpnServiceListener;

    public AvVpnService(Context appContext, AvVpnServiceListener vpnServiceListener)
    {
        mLogger = Logger.getInstance();
        mLogger.logDebug(TAG, "onCreate");

        mAppContext = appContext;
        mVpnServiceListener = vpnServiceListener;
    }

    public Context getApplicationContext()
    {
        return mAppContext;
    }

    public void startService()
    {
        mLogger.logDebug(TAG, "startService");

        // Created before the handler, because the handler's thread starts at once and may call
        // onClientConnected(), which uses mNetMessenger without a null check.
        mNetMessenger = new NetMessenger(mVpnServiceListener);
        mAvCHandler = new AvCHandler(this);
    }

    public void stopService()
    {
        mLogger.logDebug(TAG, "stopService");

        // Both fields are nulled after stopping, so a second stopService() call does nothing.
        if (mAvCHandler != null)
        {
            mAvCHandler.stopServer();
            mAvCHandler = null;
        }

        if (mNetMessenger != null)
        {
            mNetMessenger.freeInstance();
            mNetMessenger = null;
        }
    }

    public void sendMessage(byte msgType, IpcObject ipcMsg)
    {
        if (mNetMessenger != null)
        {
            mNetMessenger.sendMessage(msgType, ipcMsg);
        }
    }

    public void onClientConnected(Socket socket)
    {
        mNetMessenger.setChannel(socket);

        byte logLevel = Util.getLogLevel(mAppContext);

        // The init message carries the log level minus 3: level 5 sends 2 and level 3 sends 0.
        IPC_Init_Msg initMsg = new IPC_Init_Msg((byte) (logLevel - 3));
        sendMessage((byte) 1, initMsg);
    }
}
