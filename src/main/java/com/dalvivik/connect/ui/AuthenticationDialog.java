/*
 * Shows a modal, undecorated Swing dialog for an authentication challenge and sends the user's
 * answers back through the VPN service manager. The challenge comes either as an IPC message whose
 * items and buttons are bit flags, or as an Authenticator whose prompts and buttons are typed by
 * strings. Each constructor builds the form with buildUI or buildNUI and records every input
 * component in ordered lists. A button click goes through authPanelActionButtonClick, which reads
 * those lists back in the same order, sends the reply, caches credentials and disposes the dialog.
 * Window and key handlers manage focus, Enter and Escape, and the Authenticator path adds a
 * five-minute timer that presses Cancel or Decline.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.connect.api.AuthPrompt;
import com.dalvivik.connect.api.AuthReply;
import com.dalvivik.connect.api.Authenticator;
import com.dalvivik.connect.net.messages.IPC_Auth_Msg;
import com.dalvivik.connect.net.messages.common.IpcAuthItem;
import com.dalvivik.connect.util.AvEncryption;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.custom.JLinkLabel;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import io.nayuki.qrcodegen.QrCode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Exactly one of authAckMsg and auth is non-null, depending on which constructor ran, and
 * authPanelActionButtonClick picks its reply format from that. Because the dialog is modal, making
 * it visible blocks the caller until dispose is reached through a button, Escape or the timeout.
 */
public class AuthenticationDialog extends JDialog
{
	public static final String TAG = "AuthenticationDialog";
	
	/**
	 * Supplies the localized button captions and the password-change checkbox text.
	 */
	private I18NResourceManager mI18nMgr					= null;
	/**
	 * Receives replies, session stops, success notices and cached credentials, and runs the
	 * background Runnables. Its tunnel ID is also passed to AvEncryption when password values are
	 * decrypted for display and encrypted for the reply in the IPC path.
	 */
	private AvVpnServiceManager mVpnManager         			= null;
	
	/**
	 * The IPC request. Its item array is filled with user inputs and sent back as the reply. It
	 * stays null when the Authenticator constructor is used.
	 */
	private IPC_Auth_Msg	authAckMsg	                    	= null;
	/**
	 * The string-typed request used by buildNUI and getAuthReplyWithUserInputs. It stays null when
	 * the IPC constructor is used.
	 */
	private Authenticator   auth                                    = null;
	
	/**
	 * When true, every button that reaches authPanelActionButtonClick only triggers
	 * notifyOnAuthSuccess, and user inputs are neither sent nor cached.
	 */
	private boolean 	mAuthReplyNotRequired           	= false;
	/**
	 * Set while building the form, either for the password-notification title or for certain
	 * message prompts. When set, Cancel sends a reply (result 2 or "cancel") instead of stopping
	 * the session.
	 */
	private boolean 	mAuthReplyRequiredForCancel       	= false;
	
	/**
	 * Holds one entry per text input, in creation order. The readers walk it with a running index,
	 * so the nth text item or field of the request maps to the nth entry here; reordering creation
	 * breaks that mapping.
	 */
	private ArrayList<JTextField> 		mAuthPlainTextInputTFList 	= null;
	/**
	 * Holds the password inputs in creation order and is read back with its own running index, the
	 * same way as the text list.
	 */
	private ArrayList<JPasswordField> 	mAuthPasswdFieldList        = null;
	/**
	 * Holds one combo box per select item or select-one field. Option entries are always appended
	 * to the last entry in this list.
	 */
	private ArrayList<JComboBox<String>>	mAuthSelectFieldCMBList        = null;
        /**
         * Holds the radio buttons in field order, so the reply can test the nth radio field
         * against the nth button.
         */
        private ArrayList<JRadioButton>         mAuthRadioList                  = null;
        /**
         * Groups every radio button of the form, so selecting one clears the others.
         */
        private ButtonGroup                     mAuthRadioGroup                 = null;
	
        /**
         * Created only when the Authenticator's buttons include "change". When it is ticked, OK
         * reports "change" instead of "ok".
         */
        private JCheckBox                       mChangePassword			= null;

        /**
         * Scheduled only by the Authenticator constructor. Every path that replies or stops the
         * session cancels it and sets it to null, so the timeout cannot fire after the user has
         * acted.
         */
        private Timer                           mTimer                          = null;
        
	/**
	 * Only the buttons that other code clicks or focuses are kept in fields; the Continue button
	 * stays a local variable.
	 */
	private JButton                         mOK_button                      = null;
	private JButton                         mCancel_button                  = null;
        private JButton                         mAccept_button                  = null;
        private JButton                         mDecline_button                 = null;
	
        /**
         * Filled as a side effect of reading the inputs, then used for credential caching. Every
         * flagged password is appended with "###", so three flagged fields give a value such as
         * "old###new###new".
         */
        private String loggedUser = null;
        private String loggedPass = null;
        private String loggedDomain = null;
        
	/**
	 * Builds the form from the IPC message's bit flags. No timeout timer is started here, so this
	 * dialog stays open until the user acts. buildUI runs before pack so the packed size includes
	 * every row. setUndecorated must come before pack, because pack makes the dialog displayable
	 * and decoration can no longer change after that.
	 */
	public AuthenticationDialog(JFrame owner, AvVpnServiceManager vpnManager, IPC_Auth_Msg ipcMsg, boolean authReplyNotRequired)
	{
		// The second argument makes the dialog modal for its owner frame.
		super(owner, true);
		
		mI18nMgr 			= I18NResourceManager.getInstance();
		
		mVpnManager     	= vpnManager;
		
		authAckMsg          	= ipcMsg;
		mAuthReplyNotRequired 	= authReplyNotRequired;
		
		mAuthPlainTextInputTFList 	= new ArrayList<JTextField>();
		mAuthPasswdFieldList        	= new ArrayList<JPasswordField>();
		mAuthSelectFieldCMBList     	= new ArrayList<JComboBox<String>>();
                mAuthRadioList                  = new ArrayList<JRadioButton>();
		
		// If ipcMsg is null, buildUI returns right after registering the key listener, and the
		// dialog has no content and no buttons.
		buildUI();
		
		setResizable(false);
		// With no native title bar, the title set in buildUI is visible only through the header
		// label.
		setUndecorated(true);
		pack();
		setLocationRelativeTo(owner);
                
                // The handler moves focus each time the dialog is activated, not only on first
                // display.
                addWindowListener(new WindowHandler());
	}
        
        /**
         * Builds the form from the Authenticator's string-typed prompts and starts a five-minute
         * inactivity timeout. The steps after the timer follow the same order rules as the other
         * constructor.
         */
        public AuthenticationDialog(JFrame owner, AvVpnServiceManager vpnManager, Authenticator auth, boolean authReplyNotRequired)
	{
		super(owner, true);
		
		mI18nMgr 			= I18NResourceManager.getInstance();
		
		mVpnManager     	= vpnManager;
		
		this.auth          	= auth;
		mAuthReplyNotRequired 	= authReplyNotRequired;
		
		mAuthPlainTextInputTFList 	= new ArrayList<JTextField>();
		mAuthPasswdFieldList        	= new ArrayList<JPasswordField>();
		mAuthSelectFieldCMBList     	= new ArrayList<JComboBox<String>>();
                mAuthRadioList                  = new ArrayList<JRadioButton>();
		
		buildNUI();
                
                // java.util.Timer runs the task on its own background thread; 300000 ms is 5 × 60
                // × 1000. The task clicks Cancel if it exists, otherwise Decline, and does nothing
                // if neither button was created. Clicking Cancel goes through cancelButtonClick,
                // so a flagged Cancel sends "cancel" and an unflagged one stops the session.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mCancel_button != null)
                            mCancel_button.doClick();
                        else if (mDecline_button != null)
                            mDecline_button.doClick();
                    }
                }, 300000L); // 5 min timeout
		
		setResizable(false);
		setUndecorated(true);
		pack();
		setLocationRelativeTo(owner);
                
                addWindowListener(new WindowHandler());
	}
	
	/**
	 * Builds one grid row per IPC item, in array order. The if/else chain tests the type bits in a
	 * fixed priority of 1, 2, 8, 0x20, 0x80000, with any other type shown as a message, so an item
	 * carrying several of these bits takes the first match: a type of 3 gives a plain text field,
	 * not a password field. getAuthInfoWithUserInputs relies on the same priority to pair items
	 * with components.
	 */
	private void buildUI()
	{
		KeyListener keyListener = new KeyHandler();
		
		// Key events go to the focused component, so the same handler is added to the dialog and
		// to each focusable component created below.
		addKeyListener(keyListener);
		
		// With no message, only the key listener exists, and the content pane stays empty.
		if (null == authAckMsg)
		{
			return;
		}
		
		// The raw title from the message is compared here, not the makeTitle result.
		if (authAckMsg.getTitle().equals("IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION"))
		{
			// The password notification dialog sends a reply
			// to the gateway even when Cancel is clicked.
			mAuthReplyRequiredForCancel = true;
		}
		
		/*-----[ Set title of the Authentication Dialog ]-----*/
		String title = GUIUtil.makeTitle(authAckMsg.getTitle());
		setTitle(title);
		
		/*-----[ Create Authentication Panel ]-----*/
		JPanel mRootPanel = new JPanel();
		mRootPanel.setBorder(BorderFactory.createEtchedBorder());		
		
		/*-----[ Set Layout of root panel ]-----*/
		mRootPanel.setLayout(new BorderLayout());
		
		// Create the header panel, consisting only of title label
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.setBackground(Color.LIGHT_GRAY);
		headerPanel.setBorder(BorderFactory.createEmptyBorder(1, 15, 1, 15));
		
		JLabel titleLBL = new JLabel(title);
		
		headerPanel.add(titleLBL);
		
		// Create the panel for the middle component
		JPanel mAuthPanel = new JPanel();
		
		// To use custom layout, we require to create GridBagLayout!
		mAuthPanel.setLayout(new GridBagLayout());
		
		// Component position in the panel
		int componentPanelPosition = 0;
		
		// A null array produces a form with only the header and the buttons.
		IpcAuthItem[] authItems = authAckMsg.getAuthItems();
		
		if (authItems != null)
		{	
			for (IpcAuthItem authItem : authItems)
			{
				// Null entries are skipped here and in getAuthInfoWithUserInputs alike, so the
				// running list indices stay aligned.
				if (authItem == null)
				{
					continue;
				}
				
				long authItemType = authItem.getType();
				
				// Plain text input field
				if ((authItemType & 1L) == 1L)
				{
					String prompt = GUIUtil.makePrompt(authItem.getPrompt());
									
					JLabel textLBL = new JLabel();
					textLBL.setText(prompt);
					
					JTextField valueTF = new JTextField(10);
					// The field starts out holding the value sent in the request.
					valueTF.setText(authItem.getValue());
                                        valueTF.addKeyListener(keyListener);
					
					mAuthPlainTextInputTFList.add(valueTF);
					
					valueTF.getAccessibleContext().setAccessibleName(prompt);
					valueTF.getAccessibleContext().setAccessibleDescription("Enter the Username");
					
					// Add components to panel at particular position using Grid Bag Constraint.
					mAuthPanel.add(textLBL, 
							new GridBagConstraints(0, componentPanelPosition, 1, 1, 
								0.0, 0.0, 
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 0, 5, 0), //External padding like Margin in XML
								0, 0));
					
					// The field takes column 1 with weightx 1.0, so it absorbs extra width. Only
					// this add increments the row counter, so the label and its field share a row:
					// the first text item sits in row 0 and the next item in row 1.
					mAuthPanel.add(valueTF, 
							new GridBagConstraints(1, componentPanelPosition++, 1, 1 , 
								1.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 20, 5, 0),  //External padding like Margin in XML
								0, 0));
					
				}
				// Obscured (password) input field
				else if ((authItemType & 2L) == 2L)
				{
					String prompt = GUIUtil.makePrompt(authItem.getPrompt());
									
					JLabel textLBL = new JLabel();
					textLBL.setText(prompt);
					
					JPasswordField passwdTF = new JPasswordField(10);
					// The password value arrives encrypted and is decrypted with the tunnel ID.
					// getAuthInfoWithUserInputs encrypts it again with the same ID, so both steps
					// depend on the tunnel ID staying the same while the dialog is open.
					passwdTF.setText(AvEncryption.decryptAES128(authItem.getValue(), mVpnManager.getTunnelID()));
                                        passwdTF.addKeyListener(keyListener);
					
					mAuthPasswdFieldList.add(passwdTF);
					
					passwdTF.getAccessibleContext().setAccessibleName(prompt);
					passwdTF.getAccessibleContext().setAccessibleDescription("Enter the Password");
					
					mAuthPanel.add(textLBL, 
							new GridBagConstraints(0, componentPanelPosition, 1, 1, 
								0.0, 0.0, 
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 0, 5, 0), //External padding like Margin in XML
								0, 0));
					
					mAuthPanel.add(passwdTF, 
							new GridBagConstraints(1, componentPanelPosition++, 1, 1 , 
								1.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 20, 5, 0),  //External padding like Margin in XML
								0, 0));
					
				}
				// Select field
				else if ((authItemType & 8L) == 8L)
				{	
					String prompt = GUIUtil.makePrompt(authItem.getPrompt());
									
					JLabel textLBL = new JLabel();
					textLBL.setText(prompt);
					
					JComboBox<String> valueCMB = new JComboBox<String>();
                                        valueCMB.addKeyListener(keyListener);
					
					mAuthSelectFieldCMBList.add(valueCMB);
					
					valueCMB.getAccessibleContext().setAccessibleName(prompt);
					
                                        // The list has just gained valueCMB, so this lookup
                                        // returns it, and the select item's own value becomes the
                                        // first entry. Option items that follow append to the same
                                        // box.
                                        if (!mAuthSelectFieldCMBList.isEmpty())
					{
						JComboBox<String> selectCMB = mAuthSelectFieldCMBList.get(mAuthSelectFieldCMBList.size() - 1);
						if (selectCMB != null)
						{
							selectCMB.addItem(authItem.getValue());
						}
					}
                                        
					mAuthPanel.add(textLBL, 
							new GridBagConstraints(0, componentPanelPosition, 1, 1, 
								0.0, 0.0, 
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 0, 5, 0), //External padding like Margin in XML
								0, 0));
					
					mAuthPanel.add(valueCMB, 
							new GridBagConstraints(1, componentPanelPosition++, 1, 1 , 
								1.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 20, 5, 0),  //External padding like Margin in XML
								0, 0));
					
				}
				// Option of the last select field
				else if ((authItemType & 0x20L) == 0x20L)
				{	
					// Options attach to the most recently created combo box. An option that comes
					// before any select item is dropped, and so is one with a null prompt.
					// Example: items typed 8, 0x20, 0x20 give one box holding the select value
					// followed by the two option prompts.
					if (!mAuthSelectFieldCMBList.isEmpty())
					{
						JComboBox<String> selectCMB = mAuthSelectFieldCMBList.get(mAuthSelectFieldCMBList.size() - 1);
						if (selectCMB != null && (authItem.getPrompt() != null))
						{
							selectCMB.addItem(authItem.getPrompt());
						}
					}
				}
				// QR code
				else if ((authItemType & 0x80000L) == 0x80000L)
				{
					// The prompt text, not the value, is encoded, with low error correction.
					QrCode qrCode = QrCode.encodeText(authItem.getPrompt(), QrCode.Ecc.LOW);
					
					JLabel textLBL = new JLabel();
					// In RGB, 0xFFFFFF is white and 0x000000 is black.
					textLBL.setIcon(new ImageIcon(GUIUtil.toImage(qrCode, 4, 10, 0xFFFFFF, 0x000000)));
					
					// Keep it left aligned, same as the TextArea
					mAuthPanel.add(textLBL, 
								new GridBagConstraints(0, componentPanelPosition++, 1, 1, 
								1.0, 0.0, 
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 0, 10, 0), //External padding like Margin in XML
								0, 0));
				}				
				else
				{	
					// Any item that matches none of the bits above is shown as a read-only
					// message.
					String message = GUIUtil.makePrompt(authItem.getPrompt());
					
					// If makePrompt returns null, the item is skipped without using up a row.
					if (message == null)
					{
						continue;
					}
					
					// Read-only, word-wrapped text area for the message.
					JTextArea textTA = new JTextArea(message, 0, 35);
					textTA.setEditable(false);
					textTA.setBorder(null);
					// Matching the panel background makes the text area read like a label.
					textTA.setBackground(mAuthPanel.getBackground());
					textTA.setWrapStyleWord(true);
					textTA.setLineWrap(true);
                                        textTA.addKeyListener(keyListener);
										
					JScrollPane jsp = new JScrollPane(textTA, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					jsp.setBorder(BorderFactory.createEmptyBorder());
                                        jsp.addKeyListener(keyListener);

					// If Red Flag is set, mark the prompt in red.
					if ((authItemType & 0x2000L) == 0x2000L)
					{
						textTA.setForeground(Color.RED);
					}
					
					/*              Improvised way to handle some special 
					 *		messages in the dialog.
					 */
					if (authItem.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_NEW_PIN_CHOICE"))
					{
						mAuthReplyRequiredForCancel = true;
					}
					
					// Keep it left aligned, same as the TextArea
					mAuthPanel.add(jsp, 
								new GridBagConstraints(0, componentPanelPosition++, 0, 1, 
								0.0, 0.0, 
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 0, 10, 0), //External padding like Margin in XML
								0, 0));
					
				}
			}
		}
		
		// Create the panel for the bottom component i.e. button
		JPanel mButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// With RIGHT_TO_LEFT orientation, FlowLayout places the first added button at the right
		// edge and later ones to its left.
		mButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mButtonPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		
		// Button bits: 1 is OK, 0x10 Continue, 2 Cancel, 0x80 Accept, 0x100 Decline. Each listener
		// sends its own bit back as dlgResult; Accept, for example, sends 128, which is 0x80.
		// Buttons are added in this test order, so OK ends up rightmost.
		long buttons = authAckMsg.getButtons();
		if ((buttons & 1L) == 1L)
		{
			mOK_button = new JButton();
			mOK_button.setText(mI18nMgr.getString("Common.OK"));
			mOK_button.addActionListener(okButtonClick);
			mOK_button.addKeyListener(keyListener);
			
			mButtonPanel.add(mOK_button);
		}
		
		if ((buttons & 0x10L) == 0x10L)
		{
                    JButton button = new JButton();
                    button.setText(mI18nMgr.getString("Common.CONTINUE"));
                    button.addActionListener(continueButtonClick);
                    button.addKeyListener(keyListener);

                    mButtonPanel.add(button);
		}
		
		if ((buttons & 2L) == 2L)
		{
			mCancel_button = new JButton();
			mCancel_button.setText(mI18nMgr.getString("Common.CANCEL"));
			mCancel_button.addActionListener(cancelButtonClick);
                        mCancel_button.addKeyListener(keyListener);
			
			mButtonPanel.add(mCancel_button);
		}
                
                if ((buttons & 0x80L) == 0x80L)
		{
			mAccept_button = new JButton();
			mAccept_button.setText(mI18nMgr.getString("Common.ACCEPT"));
			mAccept_button.addActionListener(acceptButtonClick);
                        mAccept_button.addKeyListener(keyListener);
			
			mButtonPanel.add(mAccept_button);
		}
                
                if ((buttons & 0x100L) == 0x100L)
		{
			mDecline_button = new JButton();
			mDecline_button.setText(mI18nMgr.getString("Common.DECLINE"));
			mDecline_button.addActionListener(declineButtonClick);
                        mDecline_button.addKeyListener(keyListener);
			
			mButtonPanel.add(mDecline_button);
		}
		
		// Add Scroll Pane to the Auth panel if there are more items to show
		JScrollPane jsp = new JScrollPane(mAuthPanel);
		jsp.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		Dimension d = mAuthPanel.getPreferredSize(); 
		// The preferred size is the form size plus 100 in each direction, and the 20-pixel border
		// on every side takes 40 of that. Example: a 300×120 form gives a 400×220 scroll pane.
		jsp.setPreferredSize(new Dimension(d.width+100, d.height+100));
                jsp.addKeyListener(keyListener);
		
		// Add the panels to root panel in their corresponding position.
		// Then, add root panel to the dialog/frame!
		mRootPanel.add(headerPanel, BorderLayout.NORTH);
		mRootPanel.add(jsp, BorderLayout.CENTER);
		mRootPanel.add(mButtonPanel, BorderLayout.SOUTH);
		
		// The content goes in before the constructor calls pack, which sizes the dialog around it.
		getContentPane().add(mRootPanel);
	}
        
        /**
         * Builds the Authenticator form: first the display-only messages, then the input fields,
         * then the optional change checkbox, all sharing one row counter. Types are matched with
         * contains, so the order of the tests decides the component: in messages, "qrcode" wins
         * over "image"+"url", which wins over "url", and everything else becomes text.
         */
        private void buildNUI()
	{
		KeyListener keyListener = new KeyHandler();
		
		addKeyListener(keyListener);
		
		if (null == auth)
		{
			return;
		}
		
		// The raw Authenticator title is compared, exactly as buildUI compares the IPC title.
		if (auth.getTitle().equals("IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION"))
		{
			// The password notification dialog sends a reply
			// to the gateway even when Cancel is clicked.
			mAuthReplyRequiredForCancel = true;
		}
		
		/*-----[ Set title of the Authentication Dialog ]-----*/
		String title = GUIUtil.makeTitle(auth.getTitle());
		setTitle(title);
		
		/*-----[ Create Authentication Panel ]-----*/
		JPanel mRootPanel = new JPanel();
		mRootPanel.setBorder(BorderFactory.createEtchedBorder());		
		
		/*-----[ Set Layout of root panel ]-----*/
		mRootPanel.setLayout(new BorderLayout());
		
		// Create the header panel, consisting only of title label
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.setBackground(Color.LIGHT_GRAY);
		headerPanel.setBorder(BorderFactory.createEmptyBorder(1, 15, 1, 15));
		
		JLabel titleLBL = new JLabel(title);
		
		headerPanel.add(titleLBL);
		
		// Create the panel for the middle component
		JPanel mAuthPanel = new JPanel();
		
		// To use custom layout, we require to create GridBagLayout!
		mAuthPanel.setLayout(new GridBagLayout());
		
		// Component position in the panel
		int componentPanelPosition = 0;
		
		// Messages are display-only; none of them adds to the input lists that the reply reads.
		for (AuthPrompt authMessage : auth.getMessages())
		{
			if (authMessage.getType().contains("qrcode"))
			{
				QrCode qrCode = QrCode.encodeText(authMessage.getPrompt(), QrCode.Ecc.LOW);
					
				JLabel textLBL = new JLabel();
				textLBL.setIcon(new ImageIcon(GUIUtil.toImage(qrCode, 4, 10, 0xFFFFFF, 0x000000)));
				
				mAuthPanel.add(textLBL, 
					new GridBagConstraints(0, componentPanelPosition++, 1, 1,
						1.0, 0.0, 
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 10, 0), //External padding like Margin in XML
						0, 0));
			}
			else if (authMessage.getType().contains("image") && authMessage.getType().contains("url"))
			{
                            // The image is fetched synchronously while the dialog is being built,
                            // so construction waits for the download. MalformedURLException is a
                            // subclass of IOException, so a bad address is skipped by the catch
                            // below, and either way no row is used.
                            try {
                                URL url = new URL(authMessage.getPrompt());

                                BufferedImage image = ImageIO.read(url);
                                if (image == null)
                                {
                                    // Not a readable image format; skip it
                                    continue;
                                }

                                JLabel textLBL = new JLabel();
                                textLBL.setIcon(new ImageIcon(image));

                                mAuthPanel.add(textLBL,
                                            new GridBagConstraints(0, componentPanelPosition++, 1, 1, 
                                            1.0, 0.0,
                                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                            new Insets(0, 0, 10, 0), //External padding like Margin in XML
                                            0, 0));
                            }
                            catch (IOException ex) {
                                // The image could not be loaded; skip it
                            }
			}
			else if (authMessage.getType().contains("url"))
			{
                            // The prompt is passed as both constructor arguments.
                            JLinkLabel linkLBL = new JLinkLabel(authMessage.getPrompt(), authMessage.getPrompt());
				
                            mAuthPanel.add(linkLBL, 
                                    new GridBagConstraints(0, componentPanelPosition++, 1, 1, 
                                    1.0, 0.0, 
                                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                    new Insets(0, 0, 10, 0), //External padding like Margin in XML
                                    0, 0));
			}
			else
			{	
				String message = GUIUtil.makePrompt(authMessage.getPrompt());
				
				if (message == null)
				{
					continue;
				}
				
				// Read-only, word-wrapped text area for the message.
				JTextArea textTA = new JTextArea(message, 0, 35);
				textTA.setEditable(false);
				textTA.setBorder(null);
				textTA.setBackground(mAuthPanel.getBackground());
				textTA.setWrapStyleWord(true);
				textTA.setLineWrap(true);
                                textTA.addKeyListener(keyListener);
								
				JScrollPane jsp = new JScrollPane(textTA, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				jsp.setBorder(BorderFactory.createEmptyBorder());
                                jsp.addKeyListener(keyListener);

				// Mark error messages in red.
				if (authMessage.getType().contains("error"))
				{
					textTA.setForeground(Color.RED);
				}
				
				/*              Improvised way to handle some special 
				 *		messages in the dialog.
				 */
				if (authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_NEW_PIN_CHOICE")
                                        || authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED")
                                        || authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED_WITH_CODE")
                                        || authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_PHONED")
                                        || authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_SMS")
                                        || authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_MOB_PASSCODE")
                                        || authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_HW_TOKEN")
                                        || authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_BATCH_SMS")
                                        || authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_BYPASSCODE"))
				{
					mAuthReplyRequiredForCancel = true;
				}
				
				// Keep it left aligned, same as the TextArea
				mAuthPanel.add(jsp, 
							new GridBagConstraints(0, componentPanelPosition++, 0, 1, 
							0.0, 0.0, 
							GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(0, 0, 10, 0), //External padding like Margin in XML
							0, 0));
			}
		}
                
                // A fresh group holds every radio field of this form.
                mAuthRadioGroup = new ButtonGroup();
		
		// Fields are processed in order, and getAuthReplyWithUserInputs walks the same list in the
		// same order to pair each field with its component.
		for (AuthPrompt authPrompt : auth.getFields())
		{
                    String prompt = null;
                    
                    // Every type except select and radio gets a label. "select-one" contains
                    // "select", so combo boxes get no label, and prompt is still null when it
                    // becomes their accessible name.
                    if (!authPrompt.getType().contains("select") && !authPrompt.getType().contains("radio"))
                    {
                        prompt = GUIUtil.makePrompt(authPrompt.getPrompt());
									
                        JLabel textLBL = new JLabel();
                        textLBL.setText(prompt);
                        
                        mAuthPanel.add(textLBL,
                                new GridBagConstraints(0, componentPanelPosition, 1, 1,
                                        0.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 5, 0), //External padding like Margin in XML
                                        0, 0));
                    }

                    // "text" is tested first, so a type containing both "text" and "password"
                    // becomes a plain text field.
                    if (authPrompt.getType().contains("text"))
                    {
                        JTextField valueTF = new JTextField(10);
                        valueTF.setText(authPrompt.getText());
                        valueTF.addKeyListener(keyListener);
                        
                        mAuthPlainTextInputTFList.add(valueTF);
                        
                        valueTF.getAccessibleContext().setAccessibleName(prompt);
                        valueTF.getAccessibleContext().setAccessibleDescription("Enter the Username");
                        
                        mAuthPanel.add(valueTF,
                                new GridBagConstraints(1, componentPanelPosition++, 1, 1,
                                        1.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 20, 5, 0), //External padding like Margin in XML
                                        0, 0));
                    }
                    else if (authPrompt.getType().contains("password"))
                    {
                        JPasswordField passwdTF = new JPasswordField(10);
                        // The field text is used as-is; no decryption happens here, unlike the IPC
                        // path.
                        passwdTF.setText(authPrompt.getText());
                        passwdTF.addKeyListener(keyListener);
                            
                        mAuthPasswdFieldList.add(passwdTF);
                            
                        passwdTF.getAccessibleContext().setAccessibleName(prompt);
                        passwdTF.getAccessibleContext().setAccessibleDescription("Enter the Password");
                        
                        mAuthPanel.add(passwdTF,
                                new GridBagConstraints(1, componentPanelPosition++, 1, 1,
                                        1.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 20, 5, 0), //External padding like Margin in XML
                                        0, 0));
                    }
                    else if (authPrompt.getType().contains("select-one"))
                    {
                        JComboBox<String> valueCMB = new JComboBox<String>();
                        valueCMB.addKeyListener(keyListener);
                    
                        mAuthSelectFieldCMBList.add(valueCMB);

                        valueCMB.getAccessibleContext().setAccessibleName(prompt);
                        
                        if (!mAuthSelectFieldCMBList.isEmpty())
                        {
                                JComboBox<String> selectCMB = mAuthSelectFieldCMBList.get(mAuthSelectFieldCMBList.size() - 1);
                                if (selectCMB != null)
                                {
                                        // The field's text becomes the first entry; following
                                        // plain "select" fields append their prompts.
                                        selectCMB.addItem(authPrompt.getText());
                                }
                        }
                        
                        mAuthPanel.add(valueCMB,
                                new GridBagConstraints(1, componentPanelPosition++, 1, 1,
                                        1.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 20, 5, 0), //External padding like Margin in XML
                                        0, 0));
                    }
                    else if (authPrompt.getType().contains("select"))
                    {
                        if (!mAuthSelectFieldCMBList.isEmpty())
                        {
                                JComboBox<String> selectCMB = mAuthSelectFieldCMBList.get(mAuthSelectFieldCMBList.size() - 1);
                                if (selectCMB != null && (authPrompt.getPrompt() != null))
                                {
                                        selectCMB.addItem(authPrompt.getPrompt());
                                }
                        }
                    }
                    else if (authPrompt.getType().contains("radio"))
                    {
                        // The radio takes column 0 on its own row, with its prompt as the button
                        // text instead of a separate label.
                        JRadioButton radio = new JRadioButton();
                        radio.setText(GUIUtil.makePrompt(authPrompt.getPrompt()));
                        
                        mAuthRadioList.add(radio);
                        mAuthRadioGroup.add(radio);
                        
                        // If several radios are marked "default", each setSelected clears the
                        // previous one within the group, so the last one wins.
                        if (authPrompt.getType().contains("default"))
                        {
                            radio.setSelected(true);
                        }
                        
                        mAuthPanel.add(radio,
                                new GridBagConstraints(0, componentPanelPosition++, 1, 1,
                                        0.0, 0.0,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 5, 0), //External padding like Margin in XML
                                        0, 0));
                    }
		}
                
                // The checkbox sits in the value column, below the fields.
                if (auth.getButtons().contains("change"))
                {
                    mChangePassword = new JCheckBox(mI18nMgr.getString("IDS_AUTHENTICATION_PROMPT_PASSWORD_CHANGE"));

                    mAuthPanel.add(mChangePassword,
                            new GridBagConstraints(1, componentPanelPosition++, 1, 1 ,
                                    1.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                    new Insets(0, 20, 5, 0),  //External padding like Margin in XML
                                    0, 0));
                }
		
		// Create the panel for the bottom component i.e. button
		JPanel mButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		mButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                mButtonPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		
		// Button names are handled in list order. "primary", "change" and "transient" create no
		// button here ("change" already produced the checkbox), and unrecognised names are
		// ignored.
		for (String buttonName : auth.getButtons())
		{
                    if (buttonName.equals("primary") || buttonName.equals("change") || buttonName.equals("transient"))
                    {
                        continue;
                    }
                    
                    if (buttonName.equals("ok"))
                    {
                        mOK_button = new JButton();
                        mOK_button.setText(mI18nMgr.getString("Common.OK"));
                        mOK_button.addActionListener(okButtonClick);
                        mOK_button.addKeyListener(keyListener);
			
                        mButtonPanel.add(mOK_button);
                    }
                    else if (buttonName.equals("continue"))
                    {
                        JButton button = new JButton();
                        button.setText(mI18nMgr.getString("Common.CONTINUE"));
                        button.addActionListener(continueButtonClick);
                        button.addKeyListener(keyListener);

			mButtonPanel.add(button);
                    }
                    else if (buttonName.equals("cancel"))
                    {
                        mCancel_button = new JButton();
                        mCancel_button.setText(mI18nMgr.getString("Common.CANCEL"));
                        mCancel_button.addActionListener(cancelButtonClick);
                        mCancel_button.addKeyListener(keyListener);
			
			mButtonPanel.add(mCancel_button);
                    }
                    else if (buttonName.equals("accept"))
                    {
                        mAccept_button = new JButton();
			mAccept_button.setText(mI18nMgr.getString("Common.ACCEPT"));
			mAccept_button.addActionListener(acceptButtonClick);
                        mAccept_button.addKeyListener(keyListener);
			
			mButtonPanel.add(mAccept_button);
                    }
                    else if (buttonName.equals("decline"))
                    {
                        mDecline_button = new JButton();
			mDecline_button.setText(mI18nMgr.getString("Common.DECLINE"));
			mDecline_button.addActionListener(declineButtonClick);
                        mDecline_button.addKeyListener(keyListener);
			
			mButtonPanel.add(mDecline_button);
                    }
		}
		
		// Add Scroll Pane to the Auth panel if there are more items to show
		JScrollPane jsp = new JScrollPane(mAuthPanel);
		jsp.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		Dimension d = mAuthPanel.getPreferredSize(); 
		jsp.setPreferredSize(new Dimension(d.width+100, d.height+100));
                jsp.addKeyListener(keyListener);
		
		// Add the panels to root panel in their corresponding position.
		// Then, add root panel to the dialog/frame!
		mRootPanel.add(headerPanel, BorderLayout.NORTH);
		mRootPanel.add(jsp, BorderLayout.CENTER);
		mRootPanel.add(mButtonPanel, BorderLayout.SOUTH);
		
		getContentPane().add(mRootPanel);
	}
	
	/**
	 * Sends result 1 with "change" when the checkbox exists and is ticked, otherwise "ok". The IPC
	 * path uses only the number.
	 */
	private final ActionListener okButtonClick = new ActionListener() 
	{
		public void actionPerformed(ActionEvent actionEvent) 
		{
			authPanelActionButtonClick(1L, 
                                mChangePassword != null && mChangePassword.isSelected() ? "change" : "ok");
		}
	};
        
        /**
         * 16 is 0x10, the Continue bit.
         */
        private final ActionListener continueButtonClick = new ActionListener() 
	{
		public void actionPerformed(ActionEvent actionEvent) 
		{
			authPanelActionButtonClick(16L, "continue");
		}
	};
	
	/**
	 * Cancel has two paths. When a reply is required it answers like any other button with result
	 * 2; otherwise it stops the session locally and sends nothing.
	 */
	private final ActionListener cancelButtonClick = new ActionListener() 
	{
		public void actionPerformed(ActionEvent actionEvent) 
		{
			if (mAuthReplyRequiredForCancel)
			{
				authPanelActionButtonClick(2L, "cancel");
			}
			else
			{
                                // The timer is stopped so the timeout cannot click again after the
                                // dialog is gone.
                                if (mTimer != null)
                                {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                                
				mVpnManager.stopSession();
				dispose();
			}
		}
	};
        
        private final ActionListener acceptButtonClick = new ActionListener() 
	{
		public void actionPerformed(ActionEvent actionEvent) 
		{
			authPanelActionButtonClick(128L, "accept");
		}
	};
                
        private final ActionListener declineButtonClick = new ActionListener() 
	{
		public void actionPerformed(ActionEvent actionEvent) 
		{
			authPanelActionButtonClick(256L, "decline");
		}
	};
	
	/**
	 * Sends the answer for the pressed button and closes the dialog. dlgResult is used only by the
	 * IPC reply and button only by the Authenticator reply. The timer is cancelled first so a late
	 * timeout cannot fire a second answer.
	 */
	private void authPanelActionButtonClick(final long dlgResult, final String button)
	{
            if (mTimer != null)
            {
                mTimer.cancel();
                mTimer = null;
            }

            // No inputs are read, so nothing is sent or cached; the success notice runs on the
            // manager's executor.
            if (mAuthReplyNotRequired)
            {
                    mVpnManager.executeOnExecutor(new Runnable() 
                    {
                        public void run() 
                        {
                            mVpnManager.notifyOnAuthSuccess();
                        }
                    });
            }
            else
            {
                // Stays empty when both sources are null, so the password-notification check below
                // cannot match.
                String title = "";
                
                if (authAckMsg != null)
                {                
                    title = authAckMsg.getTitle();

                    // Copies the request's header fields and substitutes the pressed button's
                    // result and the items filled with user input. getAuthInfoWithUserInputs also
                    // sets the logged* fields used below.
                    IPC_Auth_Msg authReqMsg = new IPC_Auth_Msg(authAckMsg.getType(),
                                                                authAckMsg.getTitle(),
                                                                authAckMsg.getRealm(),
                                                                authAckMsg.getButtons(), 
                                                                dlgResult,
                                                                authAckMsg.getAuthItemCount(),
                                                                getAuthInfoWithUserInputs(),
                                                                authAckMsg.getSyncID());

                    // Sent on the calling thread, unlike the Authenticator reply.
                    mVpnManager.sendMessage((byte) 5, authReqMsg);
                }
                else if (auth != null)
                {
                    title = auth.getTitle();
                    
                    // The Swing components are read here on the calling thread, and only the send
                    // is handed to the executor.
                    final AuthReply authReply = getAuthReplyWithUserInputs();
                    authReply.setButton(button);
                    
                    mVpnManager.executeOnExecutor(new Runnable()
                    {
                        public void run()
                        {
                            mVpnManager.sendAuthentication(authReply);
                        }
                    });
                }
                
                // A non-empty captured username causes the full credential set to be cached. The
                // password-notification branch runs only when no username was captured.
                if (loggedUser != null && !loggedUser.equals(""))
                {
                    mVpnManager.cacheCredentials(loggedUser, loggedPass, loggedDomain);
                }
                else if (title.equals("IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION"))
                {
                    // Example: flagged old, new and confirm passwords give "old###new###new",
                    // which splits into three parts; the last two match, so "new" is cached. If
                    // they differ, or the count is not three, nothing is cached.
                    String[] pwds = loggedPass != null ? loggedPass.split("###") : null;
                    
                    if (pwds != null && pwds.length == 3 && pwds[1].equals(pwds[2]))
                    {
                        mVpnManager.cacheNewPassword(pwds[1]);
                    }
                }
            }

            // Reached on every path, including the no-reply one.
            dispose();
	}
	
	// We need to get the User Input from the GUI thread for each input
	private IpcAuthItem[] getAuthInfoWithUserInputs()
	{
		// One running index per component list, each advanced only when an item of that kind is
		// met, mirroring buildUI's creation order.
		int plainTextListIndex 	= 0; 
		int passListIndex 	= 0;
		int selectListIndex 	= 0;
		
		// The loop is bounded by the message's item count, not by the array length.
		byte itemCount 		= authAckMsg.getAuthItemCount();
		IpcAuthItem[] authItems = authAckMsg.getAuthItems();
		
		if (authItems != null) 
		{
			for (int i = 0; i < itemCount; ++i) 
			{
				IpcAuthItem authItem = authItems[i];
				
				if (authItem == null)
				{
					continue;
				}
				
				long authItemType = authItem.getType();
				
				if ((authItemType & 1L) == 1L)
				{
                                    if (plainTextListIndex < mAuthPlainTextInputTFList.size())
                                    {
                                        JTextField textTF = mAuthPlainTextInputTFList.get(plainTextListIndex++);
                                        if (textTF != null)
                                        {
                                            // The field text replaces the item's value; items
                                            // flagged 0x10000 also record the username for
                                            // caching.
                                            authItem.setValue(textTF.getText()); 
                                            
                                            // User id field
                                            if ((authItemType & 0x10000L) == 0x10000L)
                                            {
                                                loggedUser = authItem.getValue();
                                            }
                                        }
                                    }
				}
				else if ((authItemType & 2L) == 2L)
				{
                                    if (passListIndex < mAuthPasswdFieldList.size())
                                    {
                                        JPasswordField passTF = mAuthPasswdFieldList.get(passListIndex++);
                                        if (passTF != null)
                                        {
                                            // The entered password is encrypted with the tunnel
                                            // ID, mirroring the decryption in buildUI.
                                            authItem.setValue(AvEncryption.encryptAES128(passTF.getPassword(), 
                                                                                      mVpnManager.getTunnelID()));
                                            
                                            // Password field
                                            if ((authItemType & 0x20000L) == 0x20000L)
                                            {
                                                // The plain password is kept for caching, and every
                                                // flagged field is appended after a "###" separator.
                                                String pass = String.valueOf(passTF.getPassword());
                                                
                                                if (loggedPass == null)
                                                    loggedPass = pass;
                                                else
                                                    loggedPass += "###" + pass;
                                            }
                                        }
                                    }
				}
				else if ((authItemType & 8L) == 8L)
				{
                                    if (selectListIndex < mAuthSelectFieldCMBList.size())
                                    {
                                        JComboBox<String> selectCMB = mAuthSelectFieldCMBList.get(selectListIndex++);
                                        if (selectCMB != null)
                                        {
                                            authItem.setValue((String) selectCMB.getSelectedItem());
                                            
                                            // The index has already been incremented, so 1 means
                                            // the first combo box; its choice is kept as the
                                            // domain, and later boxes do not change it.
                                            if (selectListIndex == 1)
                                            {
                                                loggedDomain = authItem.getValue();
                                            }
                                        }
                                    }
				}
				
				// Replace the item with a fresh copy
				authItems[i] = new IpcAuthItem(authItems[i].getType(),
							     authItems[i].getPrompt(),
							     authItems[i].getValue(),
							     authItems[i].getMaxSize(),
							     authItems[i].getIsInput());
			}
		}
		return authItems;
	}
        
        // We need to get the User Input from the GUI thread for each input
	private AuthReply getAuthReplyWithUserInputs()
        {
            int plainTextListIndex 	= 0;
            int passListIndex 	= 0;
            int selectListIndex 	= 0;
            int radioListIndex      = 0;
            
            AuthReply authReply = new AuthReply();
            authReply.setReplies(new ArrayList<String>());
            
            for (AuthPrompt authPrompt : auth.getFields())
            {
                if (authPrompt.getType().contains("text"))
                {
                    if (plainTextListIndex < mAuthPlainTextInputTFList.size())
                    {
                        JTextField textTF = mAuthPlainTextInputTFList.get(plainTextListIndex++);
                        if (textTF != null)
                        {
                            authReply.getReplies().add(textTF.getText()); 
                            
                            // A field whose type contains "is-username" supplies the username to
                            // cache.
                            if (authPrompt.getType().contains("is-username"))
                            {
                                loggedUser = textTF.getText();
                            }
                        }
                    }
                }
                else if (authPrompt.getType().contains("password"))
                {
                    if (passListIndex < mAuthPasswdFieldList.size())
                    {
                        JPasswordField passTF = mAuthPasswdFieldList.get(passListIndex++);
                        if (passTF != null)
                        {
                            // The password goes into the reply as plain text, unencrypted, unlike
                            // the IPC path.
                            authReply.getReplies().add(String.valueOf(passTF.getPassword())); 
                            
                            if (authPrompt.getType().contains("is-password"))
                            {
                                String pass = String.valueOf(passTF.getPassword());

                                if (loggedPass == null)
                                    loggedPass = pass;
                                else
                                    loggedPass += "###" + pass;
                            }
                        }
                    }
                }
                else if (authPrompt.getType().contains("select-one"))
                {
                    if (selectListIndex < mAuthSelectFieldCMBList.size())
                    {
                        JComboBox<String> selectCMB = mAuthSelectFieldCMBList.get(selectListIndex++);
                        if (selectCMB != null)
                        {
                            authReply.getReplies().add((String) selectCMB.getSelectedItem()); 
                            
                            // As in the IPC path, only the first combo box's choice becomes the
                            // cached domain.
                            if (selectListIndex == 1)
                            {
                                loggedDomain = (String) selectCMB.getSelectedItem();
                            }
                        }
                    }
                }
                else if (authPrompt.getType().contains("radio"))
                {
                    // Every radio field consumes an index whether or not it is selected, which
                    // keeps the fields aligned with mAuthRadioList.
                    if (radioListIndex < mAuthRadioList.size())
                    {
                        JRadioButton radio = mAuthRadioList.get(radioListIndex++);
                        if (radio != null && radio.isSelected())
                        {
                            // The reply carries the field's text, not the prompt shown on the
                            // button.
                            authReply.getReplies().add(authPrompt.getText());
                        }
                    }
                }
            }
            return authReply;
        }
	
	/**
	 * Runs on every activation, so focus moves again when the dialog regains focus from another
	 * window.
	 */
	private class WindowHandler extends WindowAdapter 
        {
                @Override
		public void windowActivated(WindowEvent we) 
		{
			// Move the focus to the first empty input field.
			setFocus(); 
		}
                
                /**
                 * Only the first text field and the first password field are checked. Example: a
                 * prefilled username with an empty password puts focus on the password field; if
                 * both are filled, focus goes to OK, or to Accept when there is no OK.
                 */
                private void setFocus()
                {
                        JTextField userNameText = (!mAuthPlainTextInputTFList.isEmpty()) ? mAuthPlainTextInputTFList.get(0) : null;
                        JPasswordField passwordText = (!mAuthPasswdFieldList.isEmpty()) ? mAuthPasswdFieldList.get(0) : null;

                        if (userNameText != null && userNameText.getText().length() == 0)
                        {
                                userNameText.requestFocus();
                                return;
                        }

                        // getText on a JPasswordField returns its contents as a String, which is
                        // enough for the emptiness test.
                        if (passwordText != null && passwordText.getText().length() == 0) 
                        {
                                passwordText.requestFocus();
                                return;
                        }

                        if (mOK_button != null)
                        {
                                mOK_button.requestFocus();
                                return;
                        }
                        
                        if (mAccept_button != null)
                            mAccept_button.requestFocus();
                }
        }
        
	/**
	 * One shared instance is added to the dialog, the inputs, the buttons, the message areas and
	 * the scroll panes, so these shortcuts work wherever focus sits.
	 */
	private class KeyHandler extends KeyAdapter 
        {
                @Override
		public void keyPressed(KeyEvent ke) 
                {
			switch (ke.getKeyCode()) 
			{
                            // Escape acts like the timeout: it clicks Cancel, otherwise Decline,
                            // and does nothing if neither exists.
                            case KeyEvent.VK_ESCAPE:

                                if (mCancel_button != null) 
                                {
                                    mCancel_button.doClick();
                                }
                                else if (mDecline_button != null)
                                {
                                    mDecline_button.doClick();
                                }
                                break;

                            case KeyEvent.VK_ENTER:

                                // The action depends on which component had focus when Enter was
                                // pressed.
                                Object source = ke.getSource();
                                
                                if (source instanceof JButton) 
                                {
                                    ((JButton)source).doClick();
                                }
                                else if (source instanceof JPasswordField)
                                {
                                    if ( (mAuthPasswdFieldList == null) || (mAuthPasswdFieldList.isEmpty()) ) 
                                    {
                                        ((JPasswordField)source).transferFocus();
                                        
                                        return;
                                    }

                                    // Only Enter in the last password field submits. Example: with
                                    // a new-password and a confirm field, Enter in the first moves
                                    // focus to the second, and Enter in the second clicks OK, or
                                    // Accept when there is no OK.
                                    JTextField passTF = mAuthPasswdFieldList.get(mAuthPasswdFieldList.size() - 1);
                                    if ((passTF == null) || ((JPasswordField)source != passTF) ) 
                                    {
                                        ((JPasswordField)source).transferFocus();
                                        
                                        return;
                                    }

                                    if (mOK_button != null) 
                                    {
                                        mOK_button.doClick();
                                    }
                                    else if (mAccept_button != null)
                                    {
                                        mAccept_button.doClick();
                                    }
                                }
                                else if (source instanceof JTextField)
                                {
                                    ((JTextField)source).transferFocus();
                                }
                                else if (source instanceof JComboBox)
                                {
                                    // Enter is left to the combo box itself
                                }
                                else 
                                {
                                    if (mOK_button != null) 
                                    {
                                        mOK_button.doClick();
                                    }
                                    else if (mAccept_button != null)
                                    {
                                        mAccept_button.doClick();
                                    }
                                }
                                break;
			}
		}
	}
}
