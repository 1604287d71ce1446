/*
 * Lets the user pick a client certificate from a list, reports the pick through a
 * ClientCertListener, then disposes the owning dialog. In EPC mode (cert type 2 in the message),
 * the list shows names from the message's system certificate list. Otherwise it shows names from
 * the KeyChain repository, which are kept in mClientCertList at matching indexes so a list index
 * selects the repository item. Import and Delete change the repository through KeyChain, passing
 * this panel as the CallbackHandler that supplies the keystore password and shows result messages,
 * then reload the list. A caller then uses showSelection or showSettings to choose which buttons
 * are visible.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.connect.net.messages.IPC_ClientCert_Msg;
import com.dalvivik.connect.net.messages.common.IpcSystemClientCertItem;
import com.dalvivik.connect.util.BuiltinClientCertItem;
import com.dalvivik.connect.util.KeyChain;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.i18n.XmlResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.ui.util.IconColor;
import com.dalvivik.nixconnect.ui.util.IconFont;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Serves as the ActionListener for all five buttons, dispatching on their action commands, and as
 * the CallbackHandler handed to KeyChain.
 */
public class ClientCertPanel extends JPanel implements ActionListener, CallbackHandler
{
    public static final String TAG = "ClientCertPanel";
    private final Logger        mLogger = Logger.getInstance();
    private I18NResourceManager mI18NMgr = null;
    private JDialog mParentDlg = null;
    private ClientCertListener mListener = null;
    /**
     * When this is null or its type is not 2, the panel works in repository mode.
     */
    private IPC_ClientCert_Msg mClientCertMsg = null; // Hold EPC message
    /**
     * Parallel to mCertListModel in repository mode. It is null until updateClientCertificateList
     * runs, and it stays null in EPC mode.
     */
    private ArrayList<BuiltinClientCertItem> mClientCertList = null;
    private JLabel mHeaderLabel;
    private DefaultListModel mCertListModel;
    private JList mCertList;
    private JButton mImportButton;
    private JButton mShowCertButton;
    private JButton mCancelButton;
    private JButton mDeleteButton;
    private JButton mChooseButton;
    /**
     * A single chooser is reused for every import; its selection is cleared before each showing.
     */
    private JFileChooser mCertFileChooser = null;
    
    /**
     * actionPerformed compares these strings to tell the buttons apart, so each must be distinct.
     */
    private static final String IMPORT_BTN_AC  = "Import_BTN_AC";
    private static final String DELETE_BTN_AC  = "Delete_BTN_AC";

    private static final String CHOOSE_BTN_AC  = "Choose_BTN_AC";
    private static final String CANCEL_BTN_AC  = "Cancel_BTN_AC";
    
    private static final String SHWCRT_BTN_AC  = "Show_BTN_AC";

	public ClientCertPanel(JDialog owner, ClientCertListener listener, IPC_ClientCert_Msg ipcMsg) 
	{
		mI18NMgr = I18NResourceManager.getInstance();
		mParentDlg = owner;
		mListener = listener;
		mClientCertMsg = ipcMsg;
		buildUI();		
	}

	private void buildUI() 
	{	
		// The panel, the list and every button share one handler, so Enter and Escape work
		// wherever focus sits.
		KeyListener keyListener = new KeyHandler();
		addKeyListener(keyListener);
		setLayout(new BorderLayout());
		
		JPanel topPanel = new JPanel(new BorderLayout());

        JLabel iconLabel = new JLabel(IconFont.locked);
        iconLabel.setFont(IconFont.DalviVikIconFont20);
        iconLabel.setForeground(IconColor.normal);
		iconLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
		topPanel.add(iconLabel, BorderLayout.WEST);

	    StringBuffer str = new StringBuffer();
	    str.append("<html>");
	    str.append(mI18NMgr.getString("CERTINSTORE"));
	    str.append("</html>");
		mHeaderLabel = new JLabel(str.toString());
	    topPanel.add(mHeaderLabel, BorderLayout.CENTER);
		// The html wrapper lets the header text wrap within this 400-pixel width instead of
		// widening the panel.
		mHeaderLabel.setPreferredSize(new Dimension(400, 50));
		mHeaderLabel.setMinimumSize(new Dimension(300, 50));
		add(topPanel, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel(new BorderLayout());
		
		mCertListModel = new DefaultListModel();
		mCertList = new JList(mCertListModel);
		// Single selection lets getSelectedIndex name exactly one certificate for Show, Delete and
		// Choose.
		mCertList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mCertList.setVisibleRowCount(5);
		mCertList.addKeyListener(keyListener);
		mCertList.getAccessibleContext().setAccessibleName(mI18NMgr.getString("CCERTS"));
		JScrollPane listScrollPane = new JScrollPane(mCertList);
		centerPanel.add(listScrollPane, BorderLayout.CENTER);		
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		listScrollPane.setPreferredSize(new Dimension(300, 100));
		listScrollPane.setMinimumSize(new Dimension(300, 100));

		add(centerPanel, BorderLayout.CENTER);
		
		mImportButton = new JButton(mI18NMgr.getString("IMPORT"));
		mImportButton.setActionCommand(IMPORT_BTN_AC);
		mImportButton.addActionListener(this);
		mImportButton.addKeyListener(keyListener);
		
		mShowCertButton = new JButton(mI18NMgr.getString("SHOWCERT"));
		mShowCertButton.setActionCommand(SHWCRT_BTN_AC);
		mShowCertButton.addActionListener(this);
		mShowCertButton.addKeyListener(keyListener);

		mCancelButton = new JButton(mI18NMgr.getString("Common.CANCEL"));
		mCancelButton.setActionCommand(CANCEL_BTN_AC);
		mCancelButton.addActionListener(this);
		mCancelButton.addKeyListener(keyListener);
		
		mChooseButton = new JButton(mI18NMgr.getString("Common.CHOOSE"));
		mChooseButton.setActionCommand(CHOOSE_BTN_AC);
		mChooseButton.addActionListener(this);
		mChooseButton.addKeyListener(keyListener);
		
		mDeleteButton = new JButton(mI18NMgr.getString("Common.DELETE"));
		mDeleteButton.setActionCommand(DELETE_BTN_AC);
		mDeleteButton.addActionListener(this);
		mDeleteButton.addKeyListener(keyListener);
		
	    GridBagLayout gbLft = new GridBagLayout();
	    JPanel lftPanel = new JPanel(gbLft);

	    GridBagConstraints constraint = new GridBagConstraints();
	    constraint.gridx   = 0;
	    constraint.gridy   = 0;
	    constraint.gridwidth = 1;
	    constraint.anchor  = GridBagConstraints.LINE_START;
	    constraint.fill    = GridBagConstraints.NONE;
	    constraint.weightx = 1.0d;
	    constraint.insets  = new Insets(15, 0, 0, 0);	    
	    gbLft.setConstraints(mImportButton, constraint);
	    lftPanel.add(mImportButton, constraint);
	    
	    constraint = new GridBagConstraints();
	    constraint.gridx   = 1;
	    constraint.gridy   = 0;
	    constraint.gridwidth = 1;
	    constraint.anchor  = GridBagConstraints.WEST;
	    constraint.fill    = GridBagConstraints.HORIZONTAL;
	    constraint.weightx = 1.0d;
	    constraint.insets  = new Insets(15, 5, 0, 0);
	    gbLft.setConstraints(mShowCertButton, constraint);
	    lftPanel.add(mShowCertButton, constraint);
	    
	    GridBagLayout gbRgt = new GridBagLayout();
	    JPanel rgtPanel = new JPanel(gbRgt);

	    constraint = new GridBagConstraints();
	    constraint.gridx   = 0;
	    constraint.gridy   = 0;
	    constraint.gridwidth = 1;
	    constraint.anchor  = GridBagConstraints.EAST;
	    constraint.fill    = GridBagConstraints.NONE;
	    constraint.weightx = 1.0d;
	    constraint.insets  = new Insets(15, 0, 0, 0);	    
	    gbRgt.setConstraints(mCancelButton, constraint);
	    rgtPanel.add(mCancelButton, constraint);
	    
	    constraint = new GridBagConstraints();
	    constraint.gridx   = 1;
	    constraint.gridy   = 0;
	    constraint.gridwidth = 1;
	    constraint.anchor  = GridBagConstraints.LINE_END;
	    constraint.fill    = GridBagConstraints.HORIZONTAL;
	    constraint.weightx = 1.0d;
	    constraint.insets  = new Insets(15, 5, 0, 0);
	    gbRgt.setConstraints(mDeleteButton, constraint);
	    rgtPanel.add(mDeleteButton, constraint);
	    
	    // Choose takes the same grid cell as Delete. showSettings shows only Delete and
	    // showSelection shows only Choose, so once a mode is chosen they do not overlap.
	    constraint = new GridBagConstraints();
	    constraint.gridx   = 1;
	    constraint.gridy   = 0;
	    constraint.gridwidth = 1;
	    constraint.anchor  = GridBagConstraints.LINE_END;
	    constraint.fill    = GridBagConstraints.HORIZONTAL;
	    constraint.weightx = 1.0d;
	    constraint.insets  = new Insets(15, 5, 0, 0);
	    gbRgt.setConstraints(mChooseButton, constraint);
	    rgtPanel.add(mChooseButton, constraint);
		
		JPanel btnPanel = new JPanel(new BorderLayout());
		btnPanel.add(lftPanel, BorderLayout.WEST);
		btnPanel.add(rgtPanel, BorderLayout.EAST);
		// The empty centre label takes the spare width, which pushes the two button groups to
		// opposite edges.
		btnPanel.add(new JLabel(), BorderLayout.CENTER);

		add(btnPanel, BorderLayout.SOUTH);
	
		mCertFileChooser = new JFileChooser();
		mCertFileChooser.setMultiSelectionEnabled(false);
		mCertFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		mCertFileChooser.setFileHidingEnabled(true);
		mCertFileChooser.setDialogTitle(mI18NMgr.getString("SELECT_IMPORTCERT"));
		// Directories are accepted so the user can move through folders. The extension test is
		// case-insensitive, so "ID.PFX" becomes "id.pfx" and matches.
		FileFilter certFileFilter = new FileFilter() {
			@Override
			public String getDescription() {
				return "PKCS12 Files";
			}
			@Override
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				}
				String fileName = file.getName().toLowerCase();
				return (fileName.endsWith(".p12") || fileName.endsWith(".pfx"));
			}
		};
		mCertFileChooser.setFileFilter(certFileFilter);

		// Update cert list (cert type 2 is EPC)
		if (mClientCertMsg != null && mClientCertMsg.getCertType() == 2) {
			// In EPC mode, only the names are listed. A null array leaves the list empty.
			IpcSystemClientCertItem[] certArr = mClientCertMsg.getSystemClientCertList();
			if (certArr != null) {
				for (int i=0; i<certArr.length; i++) {
					mCertListModel.addElement(certArr[i].getName());
				}
				// The first row is preselected so Choose works without a click. On an empty array
				// this does nothing, because JList ignores an index past the end.
				mCertList.setSelectedIndex(0);
			}
		}
		else {
			// In repository mode, the list is filled from KeyChain and mClientCertList is set.
			updateClientCertificateList();
		}
	}
	
	/**
	 * Switches to management mode: Delete and Show are visible, while Choose and Cancel are
	 * hidden. Import keeps whatever visibility it already has.
	 */
	public void showSettings(String hdr)
	{
	    StringBuffer str = new StringBuffer();
	    str.append("<html>");
	    str.append(hdr);
	    str.append("</html>");
	    mHeaderLabel.setText(str.toString());
		
		mChooseButton.setVisible(false);
		mCancelButton.setVisible(false);
		
		mDeleteButton.setVisible(true);
		mShowCertButton.setVisible(true);
	}

	/**
	 * Switches to selection mode: Choose and Cancel are visible and Delete is hidden. In EPC mode,
	 * Import and Show are also hidden, since both work on repository items and not on the
	 * message's names.
	 */
	public void showSelection(String hdr)
	{
	    StringBuffer str = new StringBuffer();
	    str.append("<html>");
	    str.append(hdr);
	    str.append("</html>");
	    mHeaderLabel.setText(str.toString());

		mChooseButton.setVisible(true);
		mCancelButton.setVisible(true);
		
		mDeleteButton.setVisible(false);
		
		// Hide import/show cert btn, for EPC
		if (mClientCertMsg != null && mClientCertMsg.getCertType() == 2) {
			mImportButton.setVisible(false);
			mShowCertButton.setVisible(false);
		}
	}

	/**
	 * Clears and rebuilds the list and replaces mClientCertList in the same pass, so index i in
	 * the view always matches item i. Import and Delete call this afterwards so the view shows the
	 * repository's new contents.
	 */
	private void updateClientCertificateList()
	{
		mCertListModel.clear();
			
		// Update cert list
		mClientCertList = KeyChain.getCertListFromRepository();
		for (int i=0; i<mClientCertList.size(); i++) {
			mCertListModel.addElement(mClientCertList.get(i).getName());
		}
		// If the repository is empty, nothing is selected and Choose reports a failure.
		mCertList.setSelectedIndex(0);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		String actCmd = ae.getActionCommand();
		// A null or blank command is ignored.
		if ((actCmd == null) || (actCmd.trim().equals(""))) {
			return;
		}

		if (actCmd.equals(IMPORT_BTN_AC))
		{	
			File file;
			String absFilePath = "";
			// The earlier selection is cleared so a file from a previous import is not
			// preselected.
			mCertFileChooser.setSelectedFile(null);
			int retCode = mCertFileChooser.showDialog(this, mI18NMgr.getString("Common.SELECT"));

			file = mCertFileChooser.getSelectedFile();						
			// Both the return code and a non-null file are required. Cancelling or closing the
			// chooser leaves the repository untouched.
			if (retCode == JFileChooser.APPROVE_OPTION && file != null)
			{
				// Asks for the password of the chosen file. Cancelling here skips the import and
				// the list reload.
				JPasswordDialog passwdDlg = new JPasswordDialog(mParentDlg, file.getName());
				passwdDlg.setLocationRelativeTo(this);
				passwdDlg.showDialog(true);
				if (!passwdDlg.isDlgCanceled())
				{
					char[] passwd = passwdDlg.getResult();
					absFilePath = file.getAbsolutePath();
					// This panel is passed as the CallbackHandler, so handle() supplies the
					// keystore password and shows KeyChain's messages. The list is reloaded
					// whenever the call returns.
					KeyChain.saveToRepository(absFilePath, passwd, this);
					updateClientCertificateList();
				}
			} //retCode == JFileChooser.APPROVE_OPTION

		} // IMPORT_BTN_AC

		else if (actCmd.equals(SHWCRT_BTN_AC))
		{
			// An index of -1 means no row is selected, and then nothing is shown.
			int which = mCertList.getSelectedIndex();
			if (which != -1)
			{
				// This relies on the list and mClientCertList sharing order. For example, row 2 of
				// the view is item 2 of the repository list.
				X509Certificate cert = mClientCertList.get(which).getCertificate();
				if (cert != null)
				{
					CertInfoDialog crtDlg = new CertInfoDialog(mParentDlg);
			    	crtDlg.showCertificate(mClientCertList.get(which).getName(), cert); 
				} // if(cert != null)
			}
		} //SHWCRT_BTN_AC

		else if (actCmd.equals(DELETE_BTN_AC))
		{
			int which = mCertList.getSelectedIndex();
			if (which != -1)
			{
				XmlResourceManager mI18nMgr = XmlResourceManager.getInstance();
				// The confirmation is Yes/No. OK_OPTION and YES_OPTION share the value 0, so Yes
				// confirms the delete.
				int choice = JOptionPane.showConfirmDialog(mParentDlg, 
						mI18nMgr.getString("confirmDeleteMsg"), mI18nMgr.getString("confirmDeleteTitle"),  
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, 
						GUIUtil.getImageIcon("resources/images/app.png"));

				if (choice == JOptionPane.OK_OPTION)
				{						
					// The alias is read before the list is rebuilt, while the index still points
					// at the chosen row.
					String strAlias = mClientCertList.get(which).getAlias();
					KeyChain.deleteCertificateFromRepository(strAlias, this);
					updateClientCertificateList();
				}
			}
		} // DELETE_BTN_AC

		else if (actCmd.equals(CHOOSE_BTN_AC))
		{
			if (mListener != null) 
			{
				// With a row selected, EPC mode returns the message's certificate name at that
				// index and repository mode returns the item's alias. Both pass false for the
				// system-CA flag. With no row selected, the listener is told of a failure instead.
				int which = mCertList.getSelectedIndex();	
				if (which != -1) 
				{
					// If this is in EPC mode, return the alias string associated with EPC
					if (mClientCertMsg != null && mClientCertMsg.getCertType() == 2) {
						mListener.notifyOnCertificateAlias(mClientCertMsg.getSystemClientCertList()[which].getName(), false);
					}
					// in SSLVPN context not EPC
					else {
						mListener.notifyOnCertificateAlias(mClientCertList.get(which).getAlias(), false);
					}
				}	
				else {
					mListener.notifyOnClientCertFailed(false);							
				} // which != -1
			}// mListener
			// The dialog is disposed after the listener has been told, whether or not a listener
			// exists.
			if (mParentDlg != null)
				mParentDlg.dispose();
		} 

		else if (actCmd.equals(CANCEL_BTN_AC))
		{
			if (mListener != null)
			{
			    // Cancel always reports a failure with false, the same as closing the window.
			    mListener.notifyOnClientCertFailed(false);							
			} 
			if (mParentDlg != null)
				mParentDlg.dispose();
		}
	}

	@Override
	public void handle(Callback[] callbacks)throws IOException, UnsupportedCallbackException 
	{
        // The callbacks are handled in array order. An unsupported callback or message type throws
        // and stops handling the rest.
        XmlResourceManager mI18nMgr = XmlResourceManager.getInstance();
        for (int i=0; i < callbacks.length; i++)
        {
            if (callbacks[i] instanceof TextOutputCallback)
            {
                TextOutputCallback toc = (TextOutputCallback)callbacks[i];
                switch(toc.getMessageType())
                {
                    case TextOutputCallback.INFORMATION:
                    		// Each message text is used as a resource key, and the looked-up
                    		// string is shown in a dialog whose kind matches the message type.
                    		GUIUtil.showInfoDialog(mParentDlg, mI18nMgr.getString("information"), mI18nMgr.getString(toc.getMessage()));
                    		break;
                    case TextOutputCallback.WARNING:
                    		GUIUtil.showWarningDialog(mParentDlg, mI18nMgr.getString("warning"), mI18nMgr.getString(toc.getMessage()));
                    		break;
                    case TextOutputCallback.ERROR:
                    		GUIUtil.showErrorDialog(mParentDlg, mI18nMgr.getString("generic_error"), mI18nMgr.getString(toc.getMessage()));
                    		break;
                    default:
                            throw new IOException("Unsupported message type: " +
                            		toc.getMessageType());
                }
            } 
            else if (callbacks[i] instanceof PasswordCallback)
            {
            	// A cached store password is used if one exists; otherwise the user is prompted.
            	char[] storePass = Util.getKeyStorePassword(); 
            	if (storePass == null)
            	{
		    		KeyStorePasswordDialog passwdDlg = new KeyStorePasswordDialog(mParentDlg);
		    		// The dialog is told whether the keystore file already exists at Util's
		    		// location.
		    		passwdDlg.showDialog(new File(Util.getKeyStoreFileLocation()).exists());
		    		if (!passwdDlg.isDlgCanceled())
		    		{
		    			storePass = passwdDlg.getResult();
		    			boolean remPwd = passwdDlg.isRememberPassword();
		    			// The password is stored through Util together with the user's remember
		    			// choice, so later callbacks find it in the cache.
		    			Util.setKeyStorePassword(storePass, remPwd);
		    		}
            	}
                PasswordCallback pc = (PasswordCallback)callbacks[i];
                // If the prompt was cancelled, storePass is still null and the callback gets a
                // null password.
                pc.setPassword(storePass);
            }
            else 
                throw new UnsupportedCallbackException
                    (callbacks[i], "Unrecognized Callback");
        }
    }
	
	/**
	 * Shared by the panel, the list and every button. Enter clicks the focused button, or Choose
	 * (when shown) when focus is elsewhere, and Escape acts as Cancel.
	 */
	private class KeyHandler extends KeyAdapter {
		@Override
	    public void keyPressed(KeyEvent ke) {
				
	        switch (ke.getKeyCode()) {
	        	case KeyEvent.VK_ENTER:
	        		Object source = ke.getSource() ;
	        		if (source instanceof JButton) {
	        			((JButton)source).doClick() ; 
	        		}
	        		else if (mChooseButton.isVisible()) {
	        			mChooseButton.doClick();
	        		}
	                break;
	                
	            case KeyEvent.VK_ESCAPE:
	            	// doClick runs Cancel's action even when the button is hidden, so Escape
	            	// reports a failure and disposes the dialog in either mode.
	            	mCancelButton.doClick();
	                break;
	 
	            default:
	                break;
	        }
		}
	}	
}
