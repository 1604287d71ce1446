/*
 * Shows a modal, undecorated prompt that asks the user to accept or reject a server certificate
 * that failed validation, and reports the choice to a CertDialogListener. Each constructor first
 * copies the certificate's subject, issuer, serial, fingerprint, validity dates and error code
 * into fields through one of two init overloads, one reading an IPC alert message and one reading
 * an X509Certificate. showDialog then builds, packs and positions the UI from those fields, but no
 * constructor calls setVisible, so the caller must show it. A detail panel holds the always-accept
 * checkbox, the error text and the HTML certificate summary; it starts hidden and is toggled by
 * the show button, which repacks the window. Accept or Reject, by mouse or by Enter and Escape,
 * calls the listener once and disposes the dialog.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.connect.net.messages.IPC_Cert_Alert_Msg;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.ui.util.IconColor;
import com.dalvivik.nixconnect.ui.util.IconFont;
import com.dalvivik.nixconnect.util.CertErrorCodes;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Implements ActionListener itself so that the three buttons and the checkbox share one handler,
 * which dispatches on the action command.
 */
public class CertDialog extends JDialog implements ActionListener
{
    final static public String TAG = "CertDialog";


    private JPanel     mRootPanel            = null;
    private Container  mCertPanel            = null;
    private JLabel     mCertDetailsLBL       = null;
    private JButton    mShowCertBTN          = null;
    private JButton    mAcceptBTN            = null;
    private JButton    mRejectBTN            = null;
    private JCheckBox  mAlwaysAcceptCKB      = null;


    /**
     * Tracks whether the detail panel is visible; actionPerformed flips it together with the show
     * button's text so the two stay in step.
     */
    private boolean    mIsCertificateDisplayed = false;


    /**
     * Action commands compared in actionPerformed; buildUI sets each one on exactly one button.
     */
    private static final String ACCEPT_BTN_AC   = "Accept_BTN_AC";
    private static final String REJECT_BTN_AC   = "Reject_BTN_AC";
    private static final String SHOWCERT_BTN_AC = "ShowCert_BTN_AC";


    private I18NResourceManager mI18NMgr             = null;
    private CertDialogListener  mListener            = null;

    /**
     * Handed back to every listener callback; it comes from the IPC message, or is 0 when the
     * dialog is built directly from a certificate.
     */
    private short   mSyncID;
    /**
     * Looked up in CertErrorCodes to choose the red error line, while the string fields below are
     * read only to fill the HTML summary.
     */
    private byte    mCertError;
    private String  mSubjectCommonName;
    private String  mSubjectCountryName;
    private String  mSubjectOrgName;
    private String  mSubjectOrgUnitName;
    private String  mIssuerCommonName;
    private String  mIssuerCountryName;
    private String  mIssuerOrgName;
    private String  mIssuerOrgUnitName;
    private String  mSerial;
    private String  mFingerPrint;
    private String  mNotBefore;
    private String  mNotAfter;
    /**
     * Passed to the listener unchanged, together with the user's decision.
     */
    private X509Certificate mX509Cert;

    public CertDialog(JDialog owner, CertDialogListener listener, IPC_Cert_Alert_Msg ipcMsg) 
    {
        // Modal, so once the caller makes it visible, setVisible blocks that caller until Accept
        // or Reject disposes the dialog.
        super(owner, true);

        // The fields must be filled before showDialog, because buildUI renders them straight into
        // labels.
        init(owner, listener, ipcMsg);

        showDialog(owner);
    }


    public CertDialog(JFrame owner, CertDialogListener listener, IPC_Cert_Alert_Msg ipcMsg)
    {   
        super(owner, true);

        init(owner, listener, ipcMsg);

        showDialog(owner);
    }


    /**
     * Builds the same prompt from a certificate checked locally, with the error code supplied by
     * the caller instead of by an IPC message.
     */
    public CertDialog(JFrame owner, CertDialogListener listener, X509Certificate cert , byte certError)
    {   
        super(owner, true);

        init(owner, listener, cert, certError);

        showDialog(owner);
    }



    /**
     * Copies every display value from the alert message as it is, with no parsing, so the message
     * decides the text shown.
     */
    private void init(Component owner, CertDialogListener listener, IPC_Cert_Alert_Msg ipcMsg)
    {
        mI18NMgr = I18NResourceManager.getInstance();

        mListener = listener;

        mSyncID               = ipcMsg.getSyncID();
        // Narrows the error code to a byte; a value above 127, such as 200, wraps to -56 before it
        // is looked up in CertErrorCodes.
        mCertError            = (byte)(int)ipcMsg.getCertError();
        mSubjectCommonName    = ipcMsg.getSubjectCommonName();
        mSubjectCountryName   = ipcMsg.getSubjectCountryName();
        mSubjectOrgName       = ipcMsg.getSubjectOrgName();
        mSubjectOrgUnitName   = ipcMsg.getSubjectOrgUnitName();
        mIssuerCommonName     = ipcMsg.getIssuerCommonName();
        mIssuerCountryName    = ipcMsg.getIssuerCountryName();
        mIssuerOrgName        = ipcMsg.getIssuerOrgName();
        mIssuerOrgUnitName    = ipcMsg.getIssuerOrgUnitName();
        mSerial               = ipcMsg.getSerial();
        mFingerPrint          = ipcMsg.getFingerPrint();
        mNotBefore            = ipcMsg.getNotBefore();
        mNotAfter             = ipcMsg.getNotAfter();
        mX509Cert             = ipcMsg.getX509Cert();
    }


    private void init(Component owner, CertDialogListener listener, X509Certificate cert , byte certError)
    {
        mI18NMgr = I18NResourceManager.getInstance();

        mListener = listener;

        // X500Principal.getName() with no argument returns the RFC 2253 form, such as
        // "CN=host,O=Org,C=US"; each attribute is then extracted with Util.ParseDN.
        String subject    = cert.getSubjectX500Principal().getName();
        String issuer     = cert.getIssuerX500Principal().getName();

        // No IPC request exists on this path, so the listener receives 0 as the sync ID.
        mSyncID               = 0;
        mCertError            = certError;
        mSubjectCommonName    = Util.ParseDN(subject,"CN","/");
        mSubjectCountryName   = Util.ParseDN(subject,"C","/");
        mSubjectOrgName       = Util.ParseDN(subject,"O","/");
        mSubjectOrgUnitName   = Util.ParseDN(subject,"OU","/");
        mIssuerCommonName     = Util.ParseDN(issuer,"CN","/");
        mIssuerCountryName    = Util.ParseDN(issuer,"C","/");
        mIssuerOrgName        = Util.ParseDN(issuer,"O","/");
        mIssuerOrgUnitName    = Util.ParseDN(issuer,"OU","/");
        mSerial               = Util.getSerialNumber(cert);
        mFingerPrint          = Util.getFingerprint(cert);
        // Date.toString formats in the JVM's default time zone, so the dates shown follow the
        // local zone.
        mNotBefore            = cert.getNotBefore().toString();
        mNotAfter             = cert.getNotAfter().toString();
        mX509Cert             = cert;
    }


    private void showDialog(Component owner)
    {
        buildUI();

        setResizable(false);
        // setUndecorated is allowed only while the dialog is not yet displayable, and pack makes
        // it displayable, so this call must stay before pack.
        setUndecorated(true);
        pack();
        setLocationRelativeTo(owner);
        // Moves focus to Accept on each activation, which lets a bare Enter accept.
        addWindowListener (new WindowHandler());
    }


    private void buildUI()
    {
        // One KeyHandler instance is attached to the dialog and to each control, so Enter and
        // Escape work wherever the focus is.
        KeyListener keyListener = new KeyHandler();
        addKeyListener(keyListener);

        mRootPanel = new JPanel();
        mRootPanel.setBorder(BorderFactory.createEtchedBorder());
        mRootPanel.setLayout(new BorderLayout());
        
        JPanel mesgPanel   = new JPanel(new BorderLayout());
        mesgPanel.setBorder(new EmptyBorder(5,5,5,5));
        
        JLabel iconLabel = new JLabel(IconFont.unlocked);
        iconLabel.setFont(IconFont.DalviVikIconFont20);
        iconLabel.setForeground(IconColor.major);
        iconLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
        mesgPanel.add(iconLabel, BorderLayout.WEST);
        
        StringBuilder messageBuf = new StringBuilder();
        messageBuf.append("<html>");
        messageBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.MESSAGE.Text"));
        messageBuf.append("</html>");
        mesgPanel.add(new JLabel(messageBuf.toString()), BorderLayout.CENTER);

        mAlwaysAcceptCKB = new JCheckBox(mI18NMgr.getString("ACCEPTALWYS"));

        // No action command is set here, so the checkbox's events carry its label text and match
        // none of the three commands; its state is read only when Accept is pressed.
        mAlwaysAcceptCKB.addActionListener(this);
        mAlwaysAcceptCKB.addKeyListener(keyListener);
        

        // Must come after the checkbox is created, because getCertPanel places that checkbox
        // inside the detail panel; since the panel starts hidden, the checkbox can only be reached
        // after the details are shown.
        mCertPanel = getCertPanel();
        mCertPanel.setVisible(false);


        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(new EmptyBorder(5,5,5,5));

        mShowCertBTN = new JButton(mI18NMgr.getString("SHOWCERT"));
        mShowCertBTN.setActionCommand(SHOWCERT_BTN_AC);
        mShowCertBTN.addActionListener(this);
        mShowCertBTN.addKeyListener(keyListener);

        mAcceptBTN = new JButton(mI18NMgr.getString("CertificateDialog.BUTTON.ACCEPT.Text"));
        mAcceptBTN.setActionCommand(ACCEPT_BTN_AC);
        mAcceptBTN.addActionListener(this);
        mAcceptBTN.addKeyListener(keyListener);

        mRejectBTN = new JButton(mI18NMgr.getString("CertificateDialog.BUTTON.REJECT.Text"));
        mRejectBTN.setActionCommand(REJECT_BTN_AC);
        mRejectBTN.addActionListener(this);
        mRejectBTN.addKeyListener(keyListener);


        // Show sits on the left, and Reject and Accept sit together on the right.
        JPanel innerLeftButtonPanel = new JPanel();


        innerLeftButtonPanel.add(mShowCertBTN);
        
        JPanel innerRightButtonPanel = new JPanel();

        innerRightButtonPanel.add(mRejectBTN);
        innerRightButtonPanel.add(mAcceptBTN);

        buttonPanel.add(innerLeftButtonPanel,BorderLayout.WEST);
        buttonPanel.add(innerRightButtonPanel,BorderLayout.EAST);
        
        
        mRootPanel.add(mesgPanel, BorderLayout.NORTH);
        mRootPanel.add(mCertPanel, BorderLayout.CENTER);
        mRootPanel.add(buttonPanel,BorderLayout.SOUTH);

        getContentPane().add(mRootPanel);
    }


    /**
     * Fills two buffers owned by the caller: headerBuf receives the VPN host from the app's
     * current configuration, and certContentBuf receives the issued-to, issued-by, serial,
     * validity and fingerprint blocks. Certificate values pass through escapeHtml so their text
     * cannot change the label markup; the localized labels are inserted as they are.
     */
    private void getServerCertInfo(StringBuilder headerBuf, StringBuilder certContentBuf)
    {
        headerBuf.append("<html>");
        headerBuf.append(mI18NMgr.getString("VPN") + ": " + 
            AvVpnServiceManager.getInstance().getAppContext().getAppState().getVpnConfig().getHostAddress());

        headerBuf.append("</html>");

        certContentBuf.append("<html>");
        certContentBuf.append("<b>" + mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDTO.Text") + "</b>" + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEENAME.Text") + ": " + escapeHtml(mSubjectCommonName) + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEECOUNTRY.Text")+ ": " + escapeHtml(mSubjectCountryName) + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERORGNZ.Text")+ ": " + escapeHtml(mSubjectOrgName) + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ORGNUNIT.Text")+ ": " + escapeHtml(mSubjectOrgUnitName) + "<br>");
        certContentBuf.append("<br>");

        certContentBuf.append("<b>" + mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDBY.Text") + "</b>" + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERNAME.Text")+ ": " + escapeHtml(mIssuerCommonName) + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERCOUNTRY.Text")+ ": " + escapeHtml(mIssuerCountryName) + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERORGNZ.Text")+ ": " + escapeHtml(mIssuerOrgName) + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ORGNUNIT.Text")+ ": " + escapeHtml(mIssuerOrgUnitName) + "<br>");
        certContentBuf.append("<br>");

        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.SERIALNUM.Text")+ ": " + escapeHtml(mSerial) + "<br>");
        certContentBuf.append("<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDON.Text")+ ": " + escapeHtml(mNotBefore) + "<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.EXPIRESON.Text")+ ": " + escapeHtml(mNotAfter) + "<br>");
        certContentBuf.append("<br>");
        certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.FINGERPRINT.Text")+ ": " + escapeHtml(mFingerPrint) + "<br>");
        certContentBuf.append("</html>");
    }


    /**
     * A null value becomes the text "null" through String.valueOf. Only the five HTML-significant
     * characters are replaced; for example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     */
    private static String escapeHtml(Object value)
    {
        String text = String.valueOf(value);
        // Sized to the input length, since escaping only ever makes the text longer.
        StringBuilder sb = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch(c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Assembles the detail panel: the checkbox on top, then a summary row with the certificate
     * image, VPN host and error text, and in the centre a scroll pane holding the full HTML
     * details. mAlwaysAcceptCKB must already exist.
     */
    private Container getCertPanel()
    {
        JPanel certRootPanel   = new JPanel(new BorderLayout());
        certRootPanel.setBorder(new EmptyBorder(10,10,10,10));

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(mAlwaysAcceptCKB, BorderLayout.NORTH);

        JPanel summaryPanel = new JPanel();
        summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.X_AXIS));
        summaryPanel.setBorder(new EmptyBorder(7,12,7,10));

        JPanel summaryInfoPanel = new JPanel(new BorderLayout());
        summaryInfoPanel.setBorder(new EmptyBorder(5,15,0,0));

        StringBuilder headerBuf    = new StringBuilder();
        StringBuilder certContentBuf   = new StringBuilder();

        getServerCertInfo(headerBuf, certContentBuf);
        summaryInfoPanel.add(new JLabel(headerBuf.toString()), BorderLayout.NORTH);

        JLabel iconLabel = new JLabel(IconFont.threat_blocked);
        iconLabel.setFont(IconFont.DalviVikIconFont12);
        iconLabel.setForeground(IconColor.critical);
        summaryInfoPanel.add(iconLabel, BorderLayout.WEST);
        String errorText = CertErrorCodes.getInstance().getErrorString(mCertError);
        // A null or blank text for the error code falls back to the generic untrusted-certificate
        // string.
        if(errorText == null || errorText.trim().equals(""))
        {
            errorText = mI18NMgr.getString("ERROR_UNTRUSTEDCERT");
        }

        JLabel errorLabel = new JLabel(errorText, SwingConstants.LEFT);
        errorLabel.setForeground(IconColor.critical);
        summaryInfoPanel.add(errorLabel, BorderLayout.CENTER);
        summaryPanel.add(new JLabel(GUIUtil.getImageIcon("resources/images/cert.png")));
        summaryPanel.add(summaryInfoPanel);

        mCertDetailsLBL = new JLabel(certContentBuf.toString());

        JPanel certDetailsPanel = new JPanel();
        // Wrapping the label in a FlowLayout panel keeps it at its preferred size inside the
        // scroll pane instead of stretching it to the viewport.
        certDetailsPanel.add(mCertDetailsLBL);

        JScrollPane jspDetPane = new JScrollPane(certDetailsPanel);


        topPanel.add(summaryPanel,BorderLayout.CENTER);

        certRootPanel.add(topPanel,BorderLayout.NORTH);


        certRootPanel.add(jspDetPane,BorderLayout.CENTER);
        return certRootPanel;
    }


    /**
     * Revalidates the root panel and, only while the dialog is on screen, repacks the top-level
     * window so it grows or shrinks to fit the detail panel; while hidden it stops after the
     * revalidate.
     */
    protected void resetUI()
    {
        mRootPanel.revalidate();

        if(isShowing())
        {
            Container ancestor = mRootPanel.getTopLevelAncestor();
            if(ancestor != null && ancestor instanceof Dialog)
            {
                ((Dialog)ancestor).pack();
            }
            repaint();
        }
    }


    /**
     * Toggles the detail panel and then runs resetUI, so the window size follows the change.
     */
    private void showCertificateDetails(boolean visible)
    {
        mCertPanel.setVisible(visible);
        validate();
        resetUI();
    }


    private class WindowHandler extends WindowAdapter 
    {
        public void windowActivated(WindowEvent we) 
        {
            setFocus();
        }

        private void setFocus() 
        {
            mAcceptBTN.requestFocus();
        }
    }

    /**
     * Escape always means Reject; the meaning of Enter depends on which component has focus.
     */
    private class KeyHandler extends KeyAdapter
    {
        public void keyPressed(KeyEvent ke) 
        {
            switch(ke.getKeyCode()) 
            {
                case KeyEvent.VK_ESCAPE: 
                    mRejectBTN.doClick();
                    break;

                case KeyEvent.VK_ENTER: 
                    Object source = ke.getSource();
                    if (source instanceof JButton) 
                    {
                        ((JButton)source).doClick();
                    }
                    else if(source instanceof JCheckBox) 
                    {
                        JCheckBox checkBox = (JCheckBox)source;
                        // setSelected fires no ActionEvent, so this toggle never reaches
                        // actionPerformed; it only changes the state read later by Accept.
                        checkBox.setSelected(!checkBox.isSelected());
                    }
                    else
                    {
                        // Enter while the dialog itself has focus accepts the certificate.
                        mAcceptBTN.doClick();
                    }
                    break;
            }
        }
    }


    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        String actCmd = ae.getActionCommand();

        // A null or blank command is ignored.
        if(actCmd == null || actCmd.trim().equals(""))
        {
            return;
        }

        // Keeps the panel visibility, the button text and mIsCertificateDisplayed changing
        // together; starting from hidden, one click shows the details and sets the text to
        // HIDECERT.
        if(actCmd.equals(SHOWCERT_BTN_AC))
        {
            if(mIsCertificateDisplayed)
            {
                showCertificateDetails(false);
                mShowCertBTN.setText(mI18NMgr.getString("SHOWCERT"));
                mIsCertificateDisplayed = false;
            }
            else
            {
                showCertificateDetails(true);
                mShowCertBTN.setText(mI18NMgr.getString("HIDECERT"));
                mIsCertificateDisplayed = true;
            }
        }
        else if(actCmd.equals(ACCEPT_BTN_AC))
        {
            if(mListener != null)
            {
                // With the box ticked, the listener gets onTrustCertificateAlways instead of
                // onAcceptCertificate; the two are never both called.
                if(mAlwaysAcceptCKB.isSelected())
                {
                    mListener.onTrustCertificateAlways(mSyncID, mX509Cert);
                }
                else
                {
                    mListener.onAcceptCertificate(mSyncID, mX509Cert);
                }
            }
            // Runs even without a listener, so the dialog closes after Accept in every case;
            // Reject below follows the same rule.
            dispose();
        }
        else if(actCmd.equals(REJECT_BTN_AC))
        {
            if(mListener != null)
            {
                mListener.onRejectCertificate(mSyncID, mX509Cert);
            }
            dispose();
        }
    }
}
