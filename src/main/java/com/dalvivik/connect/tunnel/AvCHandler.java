/*
 * Runs a loopback listener on a port the system picks, starts the external Connect program with
 * that port on its command line, and passes every accepted socket to
 * AvVpnService.onClientConnected. The constructor starts the listener thread at once. run() binds
 * the socket, calls startAvConnect(), then loops on accept(). stopServer() clears mKeepListening
 * and closes the socket from another thread. Both threads lock on this object, so a stop that
 * arrives before binding still takes effect.
 */
package com.dalvivik.connect.tunnel;

import com.dalvivik.connect.util.NixScriptExecutor;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class AvCHandler implements Runnable
{
    private final static String              TAG      = "AvCHandler";
    private static final Logger              mLogger  = Logger.getInstance();
    private final AvVpnService               mVpnService;

    private Thread                           mSrvThread = null;
    private ServerSocket                     mSrvSocket = null;
    /**
     * Stays -1 until run() binds the socket. startAvConnect() appends it after -p, so
     * startAvConnect() must run only after the port is set.
     */
    private int                              mSrvPort   = -1;
    /**
     * Volatile because stopServer() writes it from another thread while the listener thread reads
     * it in the accept loop.
     */
    private volatile boolean                 mKeepListening = false;

    public AvCHandler(AvVpnService vpnService)
    {
        mVpnService = vpnService;
        mKeepListening = true;
        mSrvThread = new Thread(this);
        mSrvThread.setName("Aventail Connect");
        mSrvThread.start();
    }

    @Override
    public void run()
    {
        try
        {
            mLogger.logInfo(TAG, "Starting Aventail Connect Server");

            InetAddress inetAddress = InetAddress.getByName("127.0.0.1");

            mSrvSocket = new ServerSocket(0, 0, inetAddress);
            // If stopServer() ran before mSrvSocket was assigned, it found null and closed
            // nothing, so the new socket is closed here instead.
            synchronized (this)
            {
                if (!mKeepListening)
                {
                    mSrvSocket.close();
                    return;
                }
            }
            mSrvPort = mSrvSocket.getLocalPort();

            mLogger.logInfo(TAG, "Starting Aventail Connect");

            startAvConnect();

            while (mKeepListening)
            {
                // Blocks until a client connects. Closing mSrvSocket in stopServer() makes this
                // call throw, which ends the loop through the catch below.
                Socket socket = mSrvSocket.accept();

                mLogger.logDebug(TAG, "Connection from "
                        + socket.getRemoteSocketAddress());

                mVpnService.onClientConnected(socket);
            }
        }
        catch (Exception ex)
        {
            mLogger.logFatal(TAG, ex);
        }
    }

    public void stopServer()
    {
        try
        {
            mLogger.logInfo(TAG, "Stopping Aventail Connect Server");

            synchronized (this)
            {
                mKeepListening = false;

                mSrvThread.interrupt();

                if (mSrvSocket != null)
                {
                    mSrvSocket.close();
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    private void stopAvConnect()
    {
        mLogger.logDebug(TAG, "Sending Terminate signal to Connect Tunnel");

        try
        {
            Process proc = new ProcessBuilder("killall", "-9", Util.getAvConnectName()).start();

            int exitCode = proc.waitFor();
            mLogger.logDebug(TAG, "Process returned with code: " + exitCode);
        }
        catch (Exception ex)
        {
            mLogger.logError(TAG, ex);
        }
    }

    public void startAvConnect()
    {
        mLogger.logDebug(TAG, "startAvConnect() ...");

        stopAvConnect();

        // For port 50123 the line ends in " -d -b -p50123" when the log level is above 3, and in "
        // -b -p50123" otherwise.
        final String avcCmdLine = Util
                .encloseWithQuotes(Util.getAvCBinaryPath())
                + " --app-dir=" + Util.encloseWithQuotes(Util.getAppDir())
                + ((Util.getLogLevel(mVpnService.getApplicationContext()) > 3) ? " -d" : "")
                + " -b -p" + mSrvPort;

        mLogger.logDebug(TAG, "Starting Aventail Connect at [" + avcCmdLine
                + "]");

        // Runs on its own thread, so the listener thread goes back to accept() without waiting for
        // executeCommand.
        Thread avcThread = new Thread()
        {
            public void run()
            {
                try
                {
                    NixScriptExecutor scrExr = new NixScriptExecutor();
                    scrExr.executeCommand(avcCmdLine, true);
                }
                catch (Exception ex)
                {
                    mLogger.logError(TAG, ex);
                }
            }
        };

        avcThread.start();
    }
}
