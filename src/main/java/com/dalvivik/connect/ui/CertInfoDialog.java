/*
 * Shows a modal, undecorated, read-only summary of one X509 certificate, closed by its Close
 * button or by Escape. The constructors only build the layout with empty labels. showCertificate
 * then fills the title with the given name and the body with HTML from getCertInfo, packs, centres
 * over the parent and shows the dialog. Because the dialog is modal, that last step blocks the
 * caller until Close disposes the dialog.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.IconColor;
import com.dalvivik.nixconnect.ui.util.IconFont;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CertInfoDialog extends JDialog implements ActionListener
{
    private static final String TAG = "CertInfoDialog";

    private final Logger  mLogger      = Logger.getInstance();

    private JLabel  mCrtNameLabel    = null;
    private JLabel  mCrtLabel        = null;
    private JButton    mCloseBTN        = null;

    private I18NResourceManager mI18NMgr             = null;

    private static final String CLOSE_BTN_AC    = "Close_BTN_AC";


    /**
     * The layout is built here, but nothing is filled in or shown until showCertificate is called.
     */
    public CertInfoDialog(JDialog owner) 
    {
        super(owner, true);

        buildUI();
    }


    public CertInfoDialog(JFrame owner)
    {   
        super(owner, true);

        buildUI();
    }


    /**
     * The same KeyHandler is attached to the dialog and to the Close button, so Escape closes the
     * dialog from either one.
     */
    private void buildUI()
    {
        mI18NMgr  = I18NResourceManager.getInstance();

        KeyListener keyListener    = new KeyHandler();
        addKeyListener(keyListener);
        
        JPanel mesgPanel = new JPanel(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new BorderLayout());

        mesgPanel.setBorder(new EmptyBorder(10,10,10,10));
        topPanel.setBorder(new EmptyBorder(0,0,10,0));

        
        JLabel iconLabel = new JLabel(IconFont.locked);
        iconLabel.setFont(IconFont.DalviVikIconFont20);
        iconLabel.setForeground(IconColor.normal);
        iconLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
        topPanel.add(iconLabel, BorderLayout.WEST);
        
        mCrtNameLabel = new JLabel();
        topPanel.add(mCrtNameLabel, BorderLayout.CENTER);

        mesgPanel.add(topPanel,BorderLayout.NORTH);
        mCrtLabel = new JLabel();
        // A lowered bevel and then a raised bevel give the detail label a framed look, and the
        // inner empty border pads the text by 10 pixels on each side.
        Border crtBrdr = BorderFactory.createCompoundBorder(
                             BorderFactory.createCompoundBorder(
                                             BorderFactory.createLoweredBevelBorder(),
                                             BorderFactory.createRaisedBevelBorder()),
                                             new EmptyBorder(10, 10, 10, 10));

        mCrtLabel.setBorder(crtBrdr);
        mesgPanel.add(mCrtLabel, BorderLayout.CENTER);

        mCloseBTN = new JButton(mI18NMgr.getString("Common.CLOSE"));
        mCloseBTN.setActionCommand(CLOSE_BTN_AC);
        mCloseBTN.addActionListener(this);
        mCloseBTN.addKeyListener(keyListener);

        buttonPanel.add(mCloseBTN,BorderLayout.EAST);
        
        buttonPanel.setBorder(new EmptyBorder(10,0,0,0));
        
        mesgPanel.add(buttonPanel,BorderLayout.SOUTH);
        add(mesgPanel);     
    }


    /**
     * Must run on a dialog built by a constructor, because it writes into the labels that buildUI
     * created.
     */
    public void showCertificate(String name, X509Certificate cert)
    {
        StringBuilder titleBuf = new StringBuilder();
        titleBuf.append("<html>");
        titleBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.CERTINFO.Text") + ": ");
        // The name is escaped so that characters such as < in it cannot break the title markup.
        titleBuf.append("<b>").append(escapeHtml(name)).append("</b>");
        titleBuf.append("</html>");

        mCrtNameLabel.setText(titleBuf.toString());


        mCrtLabel.setText(getCertInfo(cert));
            
        setResizable(false);
        // setUndecorated must come before pack, because it is rejected once pack has made the
        // dialog displayable.
        setUndecorated(true);
        pack();

        setLocationRelativeTo(getParent());
        // Blocks here until the dialog is disposed, because it is modal.
        setVisible(true);
    }


    /**
     * Builds an HTML list of domain and name for subject and issuer, then serial, signature
     * algorithm, validity dates and fingerprint. On any exception it logs the error and returns
     * the HTML appended before the failure, so the label can show a partial summary.
     */
    private String getCertInfo(X509Certificate cert) 
    {
        StringBuilder certInfo = new StringBuilder();

        try
        {
            certInfo.append("<html>");

            certInfo.append( "<b>" + mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDTO.Text") + "</b>" + "<br><ul>");
            // The domain rows read DC attributes through Util.ParseDN with a "." separator, while
            // the name rows read CN with "/".
            certInfo.append( "<li><i>" + mI18NMgr.getString("CertificateDialog.LABEL.DOMAIN.Text") + ":</i> " + 
                escapeHtml(Util.ParseDN(cert.getSubjectX500Principal().getName(), "DC", ".")) +"</li>");
            certInfo.append( "<li><i>" + mI18NMgr.getString("CertificateDialog.LABEL.ISSUEENAME.Text") + ":</i> " + 
                escapeHtml(Util.ParseDN(cert.getSubjectX500Principal().getName(), "CN", "/"))+"</li></ul></br>");

            certInfo.append( "<b>" + mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDBY.Text") + "</b><br><ul>");
            certInfo.append("<li><i>" + mI18NMgr.getString("CertificateDialog.LABEL.DOMAIN.Text") + ":</i> " + 
                escapeHtml(Util.ParseDN(cert.getIssuerX500Principal().getName(), "DC", "."))+"</li>");
            certInfo.append("<li><i>" + mI18NMgr.getString("CertificateDialog.LABEL.ISSUERNAME.Text") + ":</i> " + 
                escapeHtml(Util.ParseDN(cert.getIssuerX500Principal().getName(), "CN", "/")) +"</li></ul></br>");

            certInfo.append("<b>" + mI18NMgr.getString("CertificateDialog.LABEL.SERIALNUM.Text") + "</b><br><ul>");
            certInfo.append("<li>" + escapeHtml(Util.getSerialNumber(cert)) +"</li></ul></br>");

            certInfo.append("<b>" + mI18NMgr.getString("CertificateDialog.LABEL.SIGALG.Text") + "</b><br><ul>");
            certInfo.append("<li>" + escapeHtml(cert.getSigAlgName()) +"</li></ul></br>");

            certInfo.append("<b>" + mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDON.Text") + "</b><br><ul>");
            // Date.toString formats in the JVM's default time zone.
            certInfo.append("<li>" + cert.getNotBefore().toString() +"</li></ul></br>");

            certInfo.append("<b>" + mI18NMgr.getString("CertificateDialog.LABEL.EXPIRESON.Text") + "</b><br><ul>");
            certInfo.append("<li>" + cert.getNotAfter().toString() +"</li></ul></br>");
            certInfo.append("<b>" + mI18NMgr.getString("CertificateDialog.LABEL.FINGERPRINT.Text") + "</b><br><ul>");
            certInfo.append("<li>" + escapeHtml(Util.getFingerprint(cert)) +"</li></ul></br>");
        }
        catch(Exception ex)
        {
            mLogger.logError(TAG,ex);
        }

        return certInfo.toString();
    }


    /**
     * Same escaping as in CertDialog, kept private to this class; for example, O'Neil becomes
     * O&#39;Neil.
     */
    private static String escapeHtml(Object value)
    {
        String text = String.valueOf(value);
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
     * Handles Escape only, by clicking Close so that the close path stays in one place; all other
     * keys are ignored.
     */
    private class KeyHandler extends KeyAdapter
    {
        public void keyPressed(KeyEvent ke) 
        {
            switch(ke.getKeyCode()) 
            {
                case KeyEvent.VK_ESCAPE: 
                    mCloseBTN.doClick();
                    break;
            }
        }
    }


    /**
     * Responds to actions performed by user. 
     */
    public void actionPerformed(ActionEvent ae) 
    {
        String actCmd = ae.getActionCommand();

        // A null or blank command is ignored, and Close is the only command acted on.
        if(actCmd == null || actCmd.trim().equals(""))
        {
            return;
        }

        if(actCmd.equals(CLOSE_BTN_AC))
        {
            dispose();
        }
    }
}
