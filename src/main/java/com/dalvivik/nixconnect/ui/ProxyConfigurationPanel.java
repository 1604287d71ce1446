package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.dao.ProxyInfo;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * UI class for the Proxy configuration
 * 
 */
public class ProxyConfigurationPanel extends JPanel implements ActionListener, ItemListener {
	private static final String TAG = "ProxyConfigurationPanel";

	/** Resource bundle instance reference. */
	private I18NResourceManager mI18NMgr = null;

	/** Logger class reference. */
	private Logger mLogger = null;

	/**
	 * Widths are given in columns, which set the preferred size only. They do not limit how much
	 * text can be entered.
	 */
	private static final int SERVER_TEXT_BOX_LEN = 22;

	/**
	 * Five columns fit the largest port number, 65535.
	 */
	private static final int PORT_TEXT_BOX_LEN = 5;

	/** UI component for the label mSSLLBL of the SSL proxy server. */
	private JLabel mSSLLBL = null;

	/** UI component for the label mSSLPortLBL of the SSL proxy server. */
	private JLabel mSSLPortLBL = null;

	/** UI component for the label mHTTPLBL of the HTTP proxy server. */
	private JLabel mHTTPLBL = null;

	/** UI component for the label mHTTPPortLBL of the HTTP proxy server. */
	private JLabel mHTTPPortLBL = null;

	/** UI component for the label mFTPLBL of the FTP proxy server. */
	private JLabel mFTPLBL = null;

	/** UI component for the label mFTPPortLBL of the FTP proxy server. */
	private JLabel mFTPPortLBL = null;

	/** UI component for the label mSocksLBL of the SOCKS proxy server. */
	private JLabel mSocksLBL = null;

	/** UI component for the label mSocksPortLBL of the SOCKS proxy server. */
	private JLabel mSocksPortLBL = null;

	/** Example for the No proxy list. */
	private JLabel mNoProxyExampleLBL = null;

	/** UI component for the label mNoProxyLBL of the No proxy list. */
	private JLabel mNoProxyLBL = null;

	/** Text field for the System wide proxy settings - SSL proxy. */
	private JTextField mSSLTF = null;

	/** Text field for the System wide proxy settings - SSL Port Number. */
	private JTextField mSSLPortTF = null;

	/** Text field for the System wide proxy settings - HTTP proxy. */
	private JTextField mHTTPTF = null;

	/** Text field for the System wide proxy settings - HTTPPort Number. */
	private JTextField mHTTPPortTF = null;

	/** Text field for the System wide proxy settings - FTP proxy. */
	private JTextField mFTPTF = null;

	/** Text field for the System wide proxy settings - FTPPort Number. */
	private JTextField mFTPPortTF = null;

	/** Text field for the System wide proxy settings - SOCKS proxy. */
	private JTextField mSocksTF = null;

	/** Text field for the System wide proxy settings - SOCKSPort Number. */
	private JTextField mSocksPortTF = null;

	/** Text field for the System wide proxy settings - No proxy list. */
	private JTextField mNoProxyTF = null;

	/** Text field for the auto proxy configuration - URL for proxy. */
	private JTextField mAutoProxyConfigURLTF = null;

	/** Check box to select same proxy server for the All protocol. */
	private JCheckBox mSameProxyCKB = null;

	/** Radio button for the direct connection. */
	private JRadioButton mDirectConnectRDB = null;

	/** Radio button for the proxy settings. */
	private JRadioButton mManualConnectRDB = null;

	/** Radio button for the proxy auto detection. */
	private JRadioButton mAutoProxyDetectRDB = null;

	/** Radio button for the auto config proxy URL type. */
	private JRadioButton mAutoProxyConfigURLRDB = null;

	/** Button to apply the proxy settings now. */
	private JButton mApplyNowBTN = null;

	/** Action command for the Direct connection type selection. */
	private static final String DIRECT_CONN_AC = "Direct_Connection_AC";

	/** Action command for the Manual connection type selection. */
	private static final String MANUAL_CONN_AC = "Manual_Connection_AC";

	/** Action command for the AutoDetect connection type selection. */
	private static final String AUTODETECT_CONN_AC = "AutoDetect_Connection_AC";

	/** Action command for the AutoConfig PAC file URL type. */
	private static final String AUTOCONFIG_URL_AC = "AutoConfig_Connection_AC";

	/** Action command for the apply now button. */
	private static final String APPLY_NOW_AC = "ApplyNow_AC";

	/**
	 * Constructor
	 * 
	 */
	public ProxyConfigurationPanel() {
		// Initialize Logger reference.
		mLogger = Logger.getInstance();

		// Initialize I18N Resource Manager.
		mI18NMgr = I18NResourceManager.getInstance();

		// Initialize the UI components.
		buildUI();

		// read the proxy info.
		ProxyInfo proxyInfo = GUIUtil.readProxyInfo();
		// This must run after buildUI, because loadContents writes into components that buildUI
		// creates.
		loadContents(proxyInfo);
	}

	/**
	 * Helper method to build the UI components.
	 * 
	 */
	private void buildUI() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraint = null;
		JPanel rootPanel = new JPanel(gridbag);

		// Direct connection
		mDirectConnectRDB = new JRadioButton(mI18NMgr.getString("ProxyConfigPanel.RADIOBTN.DIRECTCONN.Text"));
		mDirectConnectRDB.setActionCommand(DIRECT_CONN_AC);
		mDirectConnectRDB.addActionListener(this);

		// Proxy settings
		mManualConnectRDB = new JRadioButton(mI18NMgr.getString("ProxyConfigPanel.RADIOBTN.MANUALCONN.Text"));
		mManualConnectRDB.setActionCommand(MANUAL_CONN_AC);
		mManualConnectRDB.addActionListener(this);

		// Auto detect proxy.
		mAutoProxyDetectRDB = new JRadioButton(mI18NMgr.getString("ProxyConfigPanel.RADIOBTN.AUTOCONN.Text"));
		mAutoProxyDetectRDB.setActionCommand(AUTODETECT_CONN_AC);
		mAutoProxyDetectRDB.addActionListener(this);

		// Auto config proxy.
		mAutoProxyConfigURLRDB = new JRadioButton(mI18NMgr.getString("ProxyConfigPanel.RADIOBTN.AUTOPROXYCONF.Text"));
		mAutoProxyConfigURLRDB.setActionCommand(AUTOCONFIG_URL_AC);
		mAutoProxyConfigURLRDB.addActionListener(this);
		// The URL field uses the same width as the server host fields.
		mAutoProxyConfigURLTF = new JTextField(SERVER_TEXT_BOX_LEN);

		// Apply now.
		mApplyNowBTN = new JButton(mI18NMgr.getString("ProxyConfigPanel.BTN.APPLYNOW.Text"));
		mApplyNowBTN.setActionCommand(APPLY_NOW_AC);
		mApplyNowBTN.addActionListener(this);

		// Button group to group the proxy option.
		ButtonGroup proxyOptionGRP = new ButtonGroup();
		// Grouping the four radios makes them mutually exclusive. Only one connection type can be
		// selected at a time.
		proxyOptionGRP.add(mDirectConnectRDB);

		proxyOptionGRP.add(mAutoProxyDetectRDB);
		proxyOptionGRP.add(mManualConnectRDB);
		proxyOptionGRP.add(mAutoProxyConfigURLRDB);

		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 0;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 1.0;
		constraint.insets = new Insets(10, 0, 0, 0);
		gridbag.setConstraints(mDirectConnectRDB, constraint);
		rootPanel.add(mDirectConnectRDB, constraint);

		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 1;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 1.0;
		constraint.insets = new Insets(5, 0, 0, 0);
		gridbag.setConstraints(mAutoProxyDetectRDB, constraint);
		rootPanel.add(mAutoProxyDetectRDB, constraint);

		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 2;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 1.0;
		constraint.insets = new Insets(5, 0, 0, 0);
		gridbag.setConstraints(mManualConnectRDB, constraint);
		rootPanel.add(mManualConnectRDB, constraint);

		// Get the servers panel
		JPanel serversPanel = getServersPanel();
		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 3;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.weightx = 1.0;
		// The server rows are indented by 15 pixels on both sides under the manual radio.
		constraint.insets = new Insets(5, 15, 0, 15);
		gridbag.setConstraints(serversPanel, constraint);
		rootPanel.add(serversPanel, constraint);

		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 4;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 1.0;
		gridbag.setConstraints(mAutoProxyConfigURLRDB, constraint);
		constraint.insets = new Insets(5, 0, 0, 0);
		rootPanel.add(mAutoProxyConfigURLRDB, constraint);

		constraint = new GridBagConstraints();
		// The URL field is indented by 20 pixels to sit under its radio.
		constraint.insets = new Insets(0, 20, 0, 15);

		constraint.gridx = 0;
		constraint.gridy = 5;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 1.0;
		gridbag.setConstraints(mAutoProxyConfigURLTF, constraint);
		rootPanel.add(mAutoProxyConfigURLTF, constraint);

		// Apply now button
		JPanel applyPanel = new JPanel();
		applyPanel.setLayout(new GridBagLayout());
		mApplyNowBTN.setToolTipText(mI18NMgr.getString("ProxyConfigPanel.BTN.APPLYNOW_HINT.Text"));
		constraint = new GridBagConstraints();
		constraint.insets = new Insets(30, 10, 0, 0);
		constraint.gridx = 0;
		constraint.gridy = 6;
		constraint.fill = GridBagConstraints.NONE;
		constraint.gridwidth = GridBagConstraints.REMAINDER;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.weightx = 1.0;
		gridbag.setConstraints(mApplyNowBTN, constraint);
		rootPanel.add(mApplyNowBTN, constraint);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		setLayout(new BorderLayout());
		// Placing the panel at NORTH keeps the rows at their preferred height. Extra space goes
		// below them.
		add(rootPanel, BorderLayout.NORTH);
	}

	/**
	 * Constructs the panel to accept the server details. Provides to enter the server details per protocol or Same proxy
	 * settings for all protocols. If same proxy settings for all the protocols checked, then the proxy settings done for
	 * first protocol will be used for other protocols.
	 * 
	 * @return JPanel reference.
	 */
	private JPanel getServersPanel() {
		JPanel serversPanel = new JPanel();
		serversPanel.setLayout(new GridBagLayout());
		// The spaces pad the title away from the border line.
		serversPanel.setBorder(BorderFactory.createTitledBorder(" " + mI18NMgr.getString("SERVERS") + " "));

		// Type, Use proxy address:port titles
		JLabel typeTitleLBL = new JLabel(mI18NMgr.getString("TYPE"));
		JLabel addrTitleLBL = new JLabel(mI18NMgr.getString("USEPROXYADDR"));
		JLabel portTitleLBL = new JLabel(mI18NMgr.getString("Common.PORT"));

		// SSL proxy server settings.
		mSSLLBL = new JLabel(mI18NMgr.getString("ProxyConfigPanel.LABEL.SSL_PROXY.Text") + ":");
		mSSLPortLBL = new JLabel(mI18NMgr.getString("Common.PORT") + ":");
		mSSLTF = new JTextField(SERVER_TEXT_BOX_LEN);
		mSSLPortTF = new JTextField(PORT_TEXT_BOX_LEN);

		// HTTP proxy server settings.
		mHTTPLBL = new JLabel(mI18NMgr.getString("ProxyConfigPanel.LABEL.HTTP_PROXY.Text") + ":");
		mHTTPPortLBL = new JLabel(mI18NMgr.getString("Common.PORT") + ":");
		mHTTPTF = new JTextField(SERVER_TEXT_BOX_LEN);
		mHTTPPortTF = new JTextField(PORT_TEXT_BOX_LEN);

		// FTP proxy server settings.
		mFTPLBL = new JLabel(mI18NMgr.getString("ProxyConfigPanel.LABEL.FTP_PROXY.Text") + ":");
		mFTPPortLBL = new JLabel(mI18NMgr.getString("Common.PORT") + ":");
		mFTPTF = new JTextField(SERVER_TEXT_BOX_LEN);
		mFTPPortTF = new JTextField(PORT_TEXT_BOX_LEN);

		// SOCKS proxy server settings.
		mSocksLBL = new JLabel(mI18NMgr.getString("ProxyConfigPanel.LABEL.SOCKS_PROXY.Text") + ":");
		mSocksPortLBL = new JLabel(mI18NMgr.getString("Common.PORT") + ":");
		mSocksTF = new JTextField(SERVER_TEXT_BOX_LEN);
		mSocksPortTF = new JTextField(PORT_TEXT_BOX_LEN);

		// Same proxy for all server for all protocol check box
		mSameProxyCKB = new JCheckBox("<html><p>" + mI18NMgr.getString("ProxyConfigPanel.CHKBOX.SAMEPROXYFORALL.Text")
				+ "</p></html>");
		mSameProxyCKB.addItemListener(this);
		// The fixed preferred size sets the check box height to 30 pixels so the wrapped HTML
		// label has room.
		mSameProxyCKB.setPreferredSize(new Dimension(25, 30));

		// No proxy field.
		mNoProxyLBL = new JLabel(mI18NMgr.getString("ProxyConfigPanel.LABEL.NOPROXY.Text") + ":", JLabel.RIGHT);
		mNoProxyTF = new JTextField(SERVER_TEXT_BOX_LEN);

		// No proxy list Example
		mNoProxyExampleLBL = new JLabel("", JLabel.CENTER);

		String example = mI18NMgr.getString("ProxyConfigPanel.LABEL.NOPROXY_EXAMPLE.Text") + ":";
		// The example text is fixed inside the HTML. Only its prefix comes from the resource
		// bundle.
		String exampleMsg = "<html><i>" + example + " verisign.com, 192.168.1.0/24</i></html>";

		Font font = mNoProxyExampleLBL.getFont();
		// The example label uses a font two points smaller than the default label font.
		font = font.deriveFont(font.getSize() - 2);
		mNoProxyExampleLBL.setFont(font);

		mNoProxyExampleLBL.setText(exampleMsg);

		// Construct the panel.
		serversPanel.add(typeTitleLBL, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		serversPanel.add(addrTitleLBL, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		serversPanel.add(portTitleLBL, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));

		// Add SSL proxy details
		serversPanel.add(mSSLLBL, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(15, 0, 0, 0), 0, 0));
		// Hosts go in column 1 and ports in column 2. The header row and the same-proxy check box
		// line up with these columns.
		serversPanel.add(mSSLTF, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(15, 5, 0, 0), 0, 0));
		serversPanel.add(mSSLPortTF, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(15, 30, 0, 0), 0, 0));

		// Same proxy
		serversPanel.add(mSameProxyCKB, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		// Add HTTP proxy details
		serversPanel.add(mHTTPLBL, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		serversPanel.add(mHTTPTF, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		serversPanel.add(mHTTPPortTF, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 30, 0, 0), 0, 0));

		// Add FTP proxy details
		serversPanel.add(mFTPLBL, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		serversPanel.add(mFTPTF, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		serversPanel.add(mFTPPortTF, new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 30, 0, 0), 0, 0));

		// Add SOCKS proxy details
		serversPanel.add(mSocksLBL, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		serversPanel.add(mSocksTF, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		serversPanel.add(mSocksPortTF, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 30, 0, 0), 0, 0));

		// Add No proxy details
		serversPanel.add(mNoProxyLBL, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(20, 0, 0, 0), 0, 0));
		serversPanel.add(mNoProxyTF, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(20, 5, 0, 0), 0, 0));
		// The example sits under the no-proxy field, in the same column.
		serversPanel.add(mNoProxyExampleLBL, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

		// Mirror the SSL host into the other protocols while "same proxy" is checked
		mSSLTF.getDocument().addDocumentListener(new DocumentListener() {
			// Plain text fields send no attribute changes, so only insert and remove need to
			// mirror.
			public void changedUpdate(DocumentEvent e) {
			}

			public void insertUpdate(DocumentEvent e) {
				updateText();
			}

			public void removeUpdate(DocumentEvent e) {
				updateText();
			}

			private void updateText() {
				// Edits to the SSL host are copied only while the check box is ticked. Unticking
				// stops the mirroring but keeps whatever text was copied last.
				if (mSameProxyCKB.isSelected()) {
					mHTTPTF.setText(mSSLTF.getText());
					mFTPTF.setText(mSSLTF.getText());
					mSocksTF.setText(mSSLTF.getText());
				}
			}
		});

		// Mirror the SSL port into the other protocols while "same proxy" is checked
		mSSLPortTF.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
			}

			public void insertUpdate(DocumentEvent e) {
				updateText();
			}

			public void removeUpdate(DocumentEvent e) {
				updateText();
			}

			private void updateText() {
				// Same rule as for the host: each SSL port edit overwrites all three other ports
				// while the box is ticked.
				if (mSameProxyCKB.isSelected()) {
					mHTTPPortTF.setText(mSSLPortTF.getText());
					mFTPPortTF.setText(mSSLPortTF.getText());
					mSocksPortTF.setText(mSSLPortTF.getText());
				}
			}
		});

		return serversPanel;
	}

	public void itemStateChanged(ItemEvent e) {
		boolean stateSelected = (e.getStateChange() == ItemEvent.SELECTED) ? true : false;
		

		// Ticking copies the current SSL values once. The document listeners keep them in step
		// after that.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// HTTP
			mHTTPTF.setText(mSSLTF.getText());
			mHTTPPortTF.setText(mSSLPortTF.getText());

			// FTP
			mFTPTF.setText(mSSLTF.getText());
			mFTPPortTF.setText(mSSLPortTF.getText());

			// SOCKS
			mSocksTF.setText(mSSLTF.getText());
			mSocksPortTF.setText(mSSLPortTF.getText());
		} else {
			// Unticking blanks the other protocols instead of restoring what they held before.
			// loadContents relies on this when it unticks before filling them.
			mHTTPTF.setText("");
			mHTTPPortTF.setText("");
			mFTPTF.setText("");
			mFTPPortTF.setText("");
			mSocksTF.setText("");
			mSocksPortTF.setText("");
		}

		// While ticked, the HTTP, FTP and SOCKS rows are read-only and follow the SSL row.
		mHTTPTF.setEnabled(!stateSelected);
		mHTTPLBL.setEnabled(!stateSelected);
		mHTTPPortTF.setEnabled(!stateSelected);
		mHTTPPortLBL.setEnabled(!stateSelected);

		mFTPTF.setEnabled(!stateSelected);
		mFTPLBL.setEnabled(!stateSelected);
		mFTPPortTF.setEnabled(!stateSelected);
		mFTPPortLBL.setEnabled(!stateSelected);

		mSocksTF.setEnabled(!stateSelected);
		mSocksLBL.setEnabled(!stateSelected);
		mSocksPortTF.setEnabled(!stateSelected);
		mSocksPortLBL.setEnabled(!stateSelected);

	}

	/**
	 * This method will set enable/disable option on the UI components
	 * 
	 * @param flag
	 *            boolean flag to enable/disable UI components
	 */
	public void enableComponents(boolean flag) {
		// doClick on the radio that is already selected keeps it selected. It fires the action
		// again, so the inputs tied to that choice are enabled or disabled again.
		if (mDirectConnectRDB.isSelected()) {
			mDirectConnectRDB.doClick();
		} else if (mAutoProxyDetectRDB.isSelected()) {
			mAutoProxyDetectRDB.doClick();
		} else if (mManualConnectRDB.isSelected()) {
			mManualConnectRDB.doClick();
			mSSLLBL.setEnabled(flag);
			mSSLTF.setEnabled(flag);
			mSSLPortTF.setEnabled(flag);

			mHTTPLBL.setEnabled(flag);
			mHTTPTF.setEnabled(flag);
			mHTTPPortTF.setEnabled(flag);

			mFTPLBL.setEnabled(flag);
			mFTPTF.setEnabled(flag);
			mFTPPortTF.setEnabled(flag);

			mSocksLBL.setEnabled(flag);
			mSocksTF.setEnabled(flag);
			mSocksPortTF.setEnabled(flag);

			mNoProxyLBL.setEnabled(flag);
			mNoProxyTF.setEnabled(flag);
			mNoProxyExampleLBL.setEnabled(flag);

			mAutoProxyConfigURLTF.setEnabled(flag);
			mSameProxyCKB.setEnabled(flag);
			if (mSameProxyCKB.isSelected()) {
				// Clicking the ticked check box twice unticks and ticks it again. The second
				// itemStateChanged copies the SSL values back and makes the mirrored rows read-only.
				mSameProxyCKB.doClick();
				mSameProxyCKB.doClick();
			}
		} else if (mAutoProxyConfigURLRDB.isSelected()) {
			mAutoProxyConfigURLRDB.doClick();
		}

		// Assign flag to ui components
		mDirectConnectRDB.setEnabled(flag);
		mManualConnectRDB.setEnabled(flag);
		mAutoProxyDetectRDB.setEnabled(flag);
		mAutoProxyConfigURLRDB.setEnabled(flag);
		mApplyNowBTN.setEnabled(flag);
	}

	/**
	 * This method will clear all the components on the screen
	 * 
	 */
	public void clearComponents() {
		mSSLTF.setText("");
		mSSLPortTF.setText("");

		mHTTPTF.setText("");
		mHTTPPortTF.setText("");

		mFTPTF.setText("");
		mFTPPortTF.setText("");

		mSocksTF.setText("");
		mSocksPortTF.setText("");

		mNoProxyTF.setText("");
		mAutoProxyConfigURLTF.setText("");

		// If the box was ticked, unticking it here also fires itemStateChanged. The protocol
		// fields are already blank at this point.
		mSameProxyCKB.setSelected(false);

		mDirectConnectRDB.setSelected(false);
		mManualConnectRDB.setSelected(false);
		mAutoProxyDetectRDB.setSelected(false);
		mAutoProxyConfigURLRDB.setSelected(false);
	}

	/**
	 * This method will set the given values on the corresponding components
	 * 
	 * @param proxyInfo
	 *            The proxyInfo data object.
	 */
	public void loadContents(ProxyInfo proxyInfo) {
		// A null ProxyInfo leaves every field and selection as it is.
		if(proxyInfo == null){
		  return;
		}
		
		// 3 = direct, 4 = auto detect, 1 = manual, 2 = auto config URL
		int connType = proxyInfo.getConnectionType();
        
        // Connection type codes: 3 is direct, 4 is auto detect, 1 is manual and 2 is auto config
        // URL. getProxyInfo writes the same codes back, so the two mappings must be changed
        // together. setSelected alone fires no ActionEvent. The doClick that follows runs
        // actionPerformed, which enables or disables the matching inputs.
        if(connType == 3){
        	mDirectConnectRDB.setSelected(true);
			mDirectConnectRDB.doClick();
		} else if (connType == 4) {
			mAutoProxyDetectRDB.setSelected(true);
			mAutoProxyDetectRDB.doClick();
		} else if (connType == 1) {
			mManualConnectRDB.setSelected(true);
			mManualConnectRDB.doClick();

			// get server details and set it in server details text boxes
			String sslHost = proxyInfo.getSSLProxyHost();
			String sslPort = proxyInfo.getSSLProxyPort();

			String httpHost = proxyInfo.getHTTPProxyHost();
			String httpPort = proxyInfo.getHTTPProxyPort();

			String ftpHost = proxyInfo.getFTPProxyHost();
			String ftpPort = proxyInfo.getFTPProxyPort();

			String socksHost = proxyInfo.getSOCKSProxyHost();
			String socksPort = proxyInfo.getSOCKSProxyPort();

			// If the SSL host or port is null, no server field is filled. Whatever text the fields
			// held before stays, even when other protocols have values.
			if (sslHost != null && sslPort != null) {
				// The check box is ticked only when all four hosts and all four ports match the
				// SSL values exactly. For example, ports "8080" and "8080 " count as different.
				if (sslHost.equals(httpHost) && sslHost.equals(ftpHost) && sslHost.equals(socksHost)
						&& sslPort.equals(httpPort) && sslPort.equals(ftpPort) && sslPort.equals(socksPort)) {
					// same proxy server for all protocols
					mSSLTF.setText(sslHost);
					mSSLPortTF.setText(sslPort);
					// Selecting the check box fires itemStateChanged. That copies the SSL host and
					// port into the other protocols and disables them, so the SSL fields must
					// already be filled before this line.
					mSameProxyCKB.setSelected(true);
				} else {
					// This must come before the other fields are filled. Unchecking fires
					// itemStateChanged, which blanks the HTTP, FTP and SOCKS fields. The event
					// only fires if the box was checked before.
					mSameProxyCKB.setSelected(false);

					mSSLTF.setText(sslHost);
					mSSLPortTF.setText(sslPort);

					mHTTPTF.setText(httpHost);
					mHTTPPortTF.setText(httpPort);

					mFTPTF.setText(ftpHost);
					mFTPPortTF.setText(ftpPort);

					mSocksTF.setText(socksHost);
					mSocksPortTF.setText(socksPort);
				}
			}
		} else if (connType == 2) {
			String url = proxyInfo.getAutoCnfgProxyURL();
			mAutoProxyConfigURLRDB.setSelected(true);
			mAutoProxyConfigURLRDB.doClick();
			mAutoProxyConfigURLTF.setText(url);
		} else {
			mDirectConnectRDB.setSelected(true);
			mDirectConnectRDB.doClick();
		}

		// No proxy list will remain same in all cases.
		mNoProxyTF.setText(proxyInfo.getNoProxyList());
	}

	/**
	 * This method will validates the user inputs.
	 * 
	 * @return boolean flag; if true, inputs are valid else invalid.
	 */
	public boolean isValidInputs() {
		String enterValidStr = mI18NMgr.getString("Common.ENTERVALID");
		String hostOrIPStr = mI18NMgr.getString("Common.HOSTNAME") + "/" + mI18NMgr.getString("Common.IPADDRESS");
		String portStr = mI18NMgr.getString("Common.PORT");

		// Only manual and auto config URL need checks. Direct and auto detect always pass.
		if (mManualConnectRDB.isSelected()) {
			String sslHost = mSSLTF.getText();
			String sslPort = mSSLPortTF.getText();

			String httpHost = mHTTPTF.getText();
			String httpPort = mHTTPPortTF.getText();

			String ftpHost = mFTPTF.getText();
			String ftpPort = mFTPPortTF.getText();

			String socksHost = mSocksTF.getText();
			String socksPort = mSocksPortTF.getText();

			if (sslHost == null || sslHost.trim().equals("")
					&& (httpHost == null || httpHost.trim().equals("")) && (ftpHost == null || ftpHost.trim().equals(""))
					&& (socksHost == null || socksHost.trim().equals(""))) {
				JOptionPane.showMessageDialog(this, enterValidStr + " Proxy " + hostOrIPStr);

				return false;
			}
			// A host with no port is refused, protocol by protocol, in the order SSL, HTTP, FTP,
			// SOCKS. Only the first missing port is reported. A port without a host is not
			// checked.
			if (sslHost != null && !sslHost.trim().equals("")) {
				// Check for the SSL proxy port
				if (sslPort == null || sslPort.trim().equals("")) {
					JOptionPane.showMessageDialog(this, enterValidStr + " SSL Proxy " + portStr);
					return false;
				}
			}
			if (httpHost != null && !httpHost.trim().equals("")) {
				// Check for the HTTP proxy port
				if (httpPort == null || httpPort.trim().equals("")) {
					JOptionPane.showMessageDialog(this, enterValidStr + " HTTP Proxy " + portStr);
					return false;
				}
			}
			if (ftpHost != null && !ftpHost.trim().equals("")) {
				if (ftpPort == null || ftpPort.trim().equals("")) {
					JOptionPane.showMessageDialog(this, enterValidStr + " FTP Proxy " + portStr);
					return false;
				}

			}
			if (socksHost != null && !socksHost.trim().equals("")) {
				if (socksPort == null || socksPort.trim().equals("")) {
					JOptionPane.showMessageDialog(this, enterValidStr + " Socks Proxy " + portStr);
					return false;
				}

			}
		} else if (mAutoProxyConfigURLRDB.isSelected()) {
			String autoConfURL = mAutoProxyConfigURLTF.getText();

			if (autoConfURL == null || autoConfURL.trim().equals("")) {
				JOptionPane.showMessageDialog(this, enterValidStr + " SOCKS Proxy server " + portStr);
				return false;
			}
		}

		return true;
	}

	/**
	 * This method will return the user input proxy settings in the ProxyInfo
	 * 
	 * @return Proxy Info reference.
	 */
	public ProxyInfo getProxyInfo() {
		ProxyInfo proxyInfo = new ProxyInfo();
		// Only the values 1 to 4 are ever stored. With no radio selected, the type falls back to
		// 3, which is direct.
		byte selectedType = 0;
		if (mDirectConnectRDB.isSelected()) {
			selectedType = 3;
		} else if (mAutoProxyDetectRDB.isSelected()) {
			selectedType = 4;
		} else if (mManualConnectRDB.isSelected()) {
			selectedType = 1;
		} else if (mAutoProxyConfigURLRDB.isSelected()) {
			selectedType = 2;
		}else {
			// Nothing selected: fall back to direct connection.
			selectedType = 3;
		}

		proxyInfo.setConnectionType(selectedType);

		// Server hosts and ports are copied only for manual mode, and the auto config URL only for
		// mode 2. The other fields keep whatever defaults ProxyInfo has.
		if (selectedType == 1) {
			String sslHost = mSSLTF.getText();
			String sslPort = mSSLPortTF.getText();
			String httpHost = mHTTPTF.getText();
			String httpPort = mHTTPPortTF.getText();
			String ftpHost = mFTPTF.getText();
			String ftpPort = mFTPPortTF.getText();
			String socksHost = mSocksTF.getText();
			String socksPort = mSocksPortTF.getText();

			// The texts are stored as typed, without trimming. When the boxes are ticked, the
			// mirrored fields already hold the SSL values.
			proxyInfo.setSSLProxyHost(sslHost);
			proxyInfo.setSSLProxyPort(sslPort);

			proxyInfo.setHTTPProxyHost(httpHost);
			proxyInfo.setHTTPProxyPort(httpPort);

			proxyInfo.setFTPProxyHost(ftpHost);
			proxyInfo.setFTPProxyPort(ftpPort);

			proxyInfo.setSOCKSProxyHost(socksHost);
			proxyInfo.setSOCKSProxyPort(socksPort);
		} else if (selectedType == 2) {
			String autoConfURL = mAutoProxyConfigURLTF.getText();
			proxyInfo.setAutoCnfgProxyURL(autoConfURL);
		}

		// No proxy list will remain the same for all cases.
		proxyInfo.setNoProxyList(mNoProxyTF.getText());
		return proxyInfo;
	}

	/**
	 * Enables or disables the manual proxy server text boxes.
	 * 
	 * @param flag
	 *            true for enabling; false to disable.
	 */
	private void enableServersInput(boolean flag) {
		mSSLTF.setEnabled(flag);
		mSSLPortTF.setEnabled(flag);
		mSSLLBL.setEnabled(flag);

		mFTPTF.setEnabled(flag);
		mFTPPortTF.setEnabled(flag);
		mFTPLBL.setEnabled(flag);

		mHTTPTF.setEnabled(flag);
		mHTTPPortTF.setEnabled(flag);
		mHTTPLBL.setEnabled(flag);

		mSocksTF.setEnabled(flag);
		mSocksPortTF.setEnabled(flag);
		mSocksLBL.setEnabled(flag);

		mSameProxyCKB.setEnabled(flag);

		mNoProxyTF.setEnabled(flag);
		mNoProxyExampleLBL.setEnabled(flag);
		mNoProxyLBL.setEnabled(flag);
	}

	/**
	 * Enables or disables the auto proxy config URL.
	 * 
	 * @param flag
	 *            true for enabling; false for disabling
	 */
	private void enableAutoConfigURLInput(boolean flag) {
		mAutoProxyConfigURLTF.setEnabled(flag);
	}

	/**
	 * This method will get triggered when there are any events performed on the corresponding components.
	 * 
	 * @param e
	 *            action event
	 */
	public void actionPerformed(ActionEvent e) {
		String actionStr = e.getActionCommand();

		// Events with no action command are ignored.
		if (actionStr == null || actionStr.trim().equals("")) {
			return;
		}

		// Direct and auto detect disable every input. Manual enables only the server rows, and
		// auto config enables only the URL field.
		if (actionStr.equals(DIRECT_CONN_AC)) {
			enableServersInput(false);
			enableAutoConfigURLInput(false);
		} else if (actionStr.equals(MANUAL_CONN_AC)) {
			enableServersInput(true);
			enableAutoConfigURLInput(false);
		} else if (actionStr.equals(AUTODETECT_CONN_AC)) {
			enableServersInput(false);
			enableAutoConfigURLInput(false);
		} else if (actionStr.equals(AUTOCONFIG_URL_AC)) {
			enableServersInput(false);
			enableAutoConfigURLInput(true);
		} else if (actionStr.equals(APPLY_NOW_AC)) {
			// The settings are read from the panel without calling isValidInputs.
			ProxyInfo proxyInfo = getProxyInfo();
		    // The settings are written only on Linux. On any other system, Apply Now builds the
		    // ProxyInfo and then discards it.
		    if(SysInfo.isLinux()){
			  if(GUIUtil.isGlobalProxyFileExists()){
                // An existing global proxy file is only logged. The write below still replaces it.
                mLogger.logInfo(TAG, "PROXY: Overwriting Global Proxy settings" );
			  }
			  GUIUtil.writeProxyInfo(proxyInfo);
			}
		}
	}

}
