/*
 * Builds a modal dialog around a ClientCertPanel in selection mode, with the header text set by
 * whether an EPC or an authentication certificate is wanted. The panel reports the user's choice
 * and disposes the dialog. Closing the window instead reports a failed selection to the listener.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.connect.net.messages.IPC_ClientCert_Msg;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ClientCertDialog extends JDialog 
{
	public static final String TAG = "ClientCertDialog";
	private I18NResourceManager mI18NMgr = null;

	public ClientCertDialog(JFrame owner, ClientCertListener listener, IPC_ClientCert_Msg ipcMsg, boolean isEpc) 
	{
		super(owner, true);
		mI18NMgr = I18NResourceManager.getInstance();
		buildUI(listener, ipcMsg, isEpc);
		
		setResizable(false);
	    setTitle("Connect Tunnel");
	    // The dialog is undecorated only when it has an owner. This call must come before pack(),
	    // which makes the window displayable; setUndecorated throws once the window is
	    // displayable.
	    setUndecorated(owner != null);
	    pack();	
	    setLocationRelativeTo(owner);
	    
	    // Add window listener
	    addWindowListener(new WindowAdapter() 
	    {
	    	@Override
	    	public void windowClosing(WindowEvent winEv)
	    	{
	    		// This runs only on a user close request. dispose() from the panel's Choose or
	    		// Cancel does not raise windowClosing, so the listener is not told of a second
	    		// failure.
	    		if (listener != null) {
	    			listener.notifyOnClientCertFailed(false);
	    		}
	    	}
	    });
	}
	
	private void buildUI(ClientCertListener listener, IPC_ClientCert_Msg ipcMsg, Boolean isEpc)
	{
	    JPanel mRootPanel = new JPanel();
	    mRootPanel.setBorder(BorderFactory.createEtchedBorder());
	    mRootPanel.setLayout(new BorderLayout());
	    StringBuffer str = new StringBuffer();

	    if (isEpc)
	    	str.append(mI18NMgr.getString("SELECT_EPC_CERT"));
	    else
	    	str.append(mI18NMgr.getString("SELECT_AUTH_CERT"));

	    ClientCertPanel mCertPanel = new ClientCertPanel(this, listener, ipcMsg);
	    mCertPanel.showSelection(str.toString());
	    mCertPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
	    mRootPanel.add(mCertPanel, BorderLayout.CENTER);
	    getContentPane().add(mRootPanel);
	}
}
