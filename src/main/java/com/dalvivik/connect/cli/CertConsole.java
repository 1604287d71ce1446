/*
 * Shows a server certificate alert on the console and turns the user's answer into exactly one
 * listener callback. Either constructor copies the certificate details into fields, taking them
 * from an IPC alert message or parsing them from an X509Certificate, and then calls buildUI, so
 * construction blocks until the user has answered. buildUI prints the prompt, the VPN host header
 * built by getServerCertInfo, the error text and the certificate details. It then reads
 * Yes/No/Always and calls reject, accept or trust-always with the sync ID and certificate.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.net.messages.IPC_Cert_Alert_Msg;
import com.dalvivik.connect.ui.CertDialogListener;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.util.CertErrorCodes;
import com.dalvivik.nixconnect.util.Util;

import java.security.cert.X509Certificate;

/**
 * CertConsole - Console based ui for Certificate Notification.
 */
public class CertConsole
{
	// constants
	public static final String TAG = "CertConsole";

	// Instance Vars
	private short mSyncID;
	/**
	 * Error code looked up in CertErrorCodes to choose the message printed above the certificate
	 * details.
	 */
	private byte mCertError;
	private String mSubjectCommonName;
	private String mSubjectCountryName; 
	private String mSubjectOrgName;
	private String mSubjectOrgUnitName;
	private String mIssuerCommonName;
	private String mIssuerCountryName;
	private String mIssuerOrgName;
	private String mIssuerOrgUnitName;
	private String mSerial;
	private String mFingerPrint;
	private String mNotBefore; 
	private String mNotAfter;
	/**
	 * Passed back unchanged to every listener callback, together with mSyncID, so the receiver
	 * knows which certificate the answer concerns.
	 */
	private X509Certificate mX509Cert;

	private I18NResourceManager mI18NMgr = null;
	private CertDialogListener mListener = null;

	/**
	 * Used when the alert arrives over IPC; the sync ID carried by the message is echoed back to
	 * the listener.
	 */
	public CertConsole(CertDialogListener listener, IPC_Cert_Alert_Msg ipcMsg) {
		init(listener, ipcMsg);
	}

	/**
	 * Used for a certificate handled locally; the listener then receives sync ID 0.
	 */
	public CertConsole(CertDialogListener listener, X509Certificate cert, byte certError)
	{
		init(listener, cert, certError);
	}
	
	private void init(CertDialogListener listener, IPC_Cert_Alert_Msg ipcMsg)
	{
		mI18NMgr = I18NResourceManager.getInstance();

		mListener = listener;
		mSyncID = ipcMsg.getSyncID();
		// Narrowed to a byte to match what the local constructor stores; only the low eight bits
		// of the code survive.
		mCertError = (byte) (int) ipcMsg.getCertError();
		mSubjectCommonName = ipcMsg.getSubjectCommonName();
		mSubjectCountryName = ipcMsg.getSubjectCountryName();
		mSubjectOrgName = ipcMsg.getSubjectOrgName();
		mSubjectOrgUnitName = ipcMsg.getSubjectOrgUnitName();
		mIssuerCommonName = ipcMsg.getIssuerCommonName();
		mIssuerCountryName = ipcMsg.getIssuerCountryName();
		mIssuerOrgName = ipcMsg.getIssuerOrgName();
		mIssuerOrgUnitName = ipcMsg.getIssuerOrgUnitName();
		mSerial = ipcMsg.getSerial();
		mFingerPrint = ipcMsg.getFingerPrint();
		mNotBefore = ipcMsg.getNotBefore(); 
		mNotAfter = ipcMsg.getNotAfter();
		mX509Cert = ipcMsg.getX509Cert();

		buildUI();
	}
	
	private void init(CertDialogListener listener, X509Certificate cert, byte certError)
	{
		mI18NMgr = I18NResourceManager.getInstance();

		mListener = listener;
		// Both distinguished names are split per attribute with Util.ParseDN below, using the same
		// attribute keys for subject and issuer.
		String subject = cert.getSubjectX500Principal().getName();
		String issuer = cert.getIssuerX500Principal().getName();
		mSyncID = 0;
		mCertError = certError;
		mSubjectCommonName = Util.ParseDN(subject, "CN", "/");
		mSubjectCountryName = Util.ParseDN(subject, "C", "/");
		mSubjectOrgName = Util.ParseDN(subject, "O", "/");
		mSubjectOrgUnitName = Util.ParseDN(subject, "OU", "/");
		mIssuerCommonName = Util.ParseDN(issuer, "CN", "/");
		mIssuerCountryName = Util.ParseDN(issuer, "C", "/");
		mIssuerOrgName = Util.ParseDN(issuer, "O", "/");
		mIssuerOrgUnitName = Util.ParseDN(issuer, "OU", "/");
		mSerial = Util.getSerialNumber(cert);
		mFingerPrint = Util.getFingerprint(cert);
		// Validity dates are rendered with Date.toString, so they appear in that fixed format in
		// the default time zone.
		mNotBefore = cert.getNotBefore().toString();
		mNotAfter = cert.getNotAfter().toString();
		mX509Cert = cert;

		buildUI();
	}

    private void buildUI()
    {
    	CLIUtil.emptyLine();
    	CLIUtil.displayText(mI18NMgr.getString("CertificateDialog.LABEL.MESSAGE.Text"));

    	StringBuilder headerBuf = new StringBuilder();
    	StringBuilder certContentBuf = new StringBuilder();    	
    	getServerCertInfo(headerBuf, certContentBuf);
		// Falls back to the generic untrusted-certificate text when the code has no message or
		// only whitespace, so an error line is always printed.
		String errorText = CertErrorCodes.getInstance().getErrorString(mCertError);
		if (errorText == null || errorText.trim().equals(""))
		{
			errorText = mI18NMgr.getString("ERROR_UNTRUSTEDCERT"); //Untrusted Certificate
		}
		
    	// The header with the VPN host comes first, then the error text, then the certificate
    	// details after a blank line.
    	CLIUtil.displayText(headerBuf.toString());
		CLIUtil.displayText(errorText);
		CLIUtil.emptyLine();
    	CLIUtil.displayText(certContentBuf.toString());
    	
		// Answers map as follows: empty, "Yes" or "Y" in any case accepts, matching the [Yes]
		// default; "Always" trusts permanently; anything else, such as "n" or "a", rejects.
		String option = CLIUtil.readInput("Do you want to accept this certificate (Yes/No/Always)? [Yes]:");
		if (option != null)
		{
			// Always is excluded here so it can reach the next branch; without that check it would
			// be rejected.
			if (!option.isEmpty() && !option.equalsIgnoreCase("Yes") && !option.equalsIgnoreCase("Y") && !option.equalsIgnoreCase("Always"))
			{
				mListener.onRejectCertificate(mSyncID, mX509Cert);
			}
			else if (option.equalsIgnoreCase("Always"))
			{
				mListener.onTrustCertificateAlways(mSyncID, mX509Cert);
			}
			else
			{
				mListener.onAcceptCertificate(mSyncID, mX509Cert);
			}
		}
		else
		{
			// No input at all, a null from readInput, is treated as a rejection.
			mListener.onRejectCertificate(mSyncID, mX509Cert);
		}
    }
    
    /**
     * Fills two buffers: headerBuf gets the VPN host address from the current VPN configuration,
     * and certContentBuf gets labelled issued-to, issued-by, serial, validity and fingerprint
     * blocks separated by blank lines.
     */
    private void getServerCertInfo(StringBuilder headerBuf, StringBuilder certContentBuf)
    {
		headerBuf.append(mI18NMgr.getString("VPN") + ": " + AvVpnServiceManager.getInstance().getAppContext().getAppState().getVpnConfig().getHostAddress());
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDTO.Text") + "\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEENAME.Text") + ": " + mSubjectCommonName + "\n"); 
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEECOUNTRY.Text") + ": " + mSubjectCountryName + "\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERORGNZ.Text") + ": " + mSubjectOrgName + "\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ORGNUNIT.Text") + ": " + mSubjectOrgUnitName + "\n"); 
		certContentBuf.append("\n"); 
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDBY.Text") + "\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERNAME.Text") + ": " + mIssuerCommonName + "\n"); 
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERCOUNTRY.Text") + ": " + mIssuerCountryName + "\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUERORGNZ.Text") + ": " + mIssuerOrgName + "\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ORGNUNIT.Text") + ": " + mIssuerOrgUnitName + "\n"); 
		certContentBuf.append("\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.SERIALNUM.Text") + ": " + mSerial + "\n");
		certContentBuf.append("\n"); 
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.ISSUEDON.Text") + ": " + mNotBefore + "\n");
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.EXPIRESON.Text") + ": " + mNotAfter + "\n"); 
		certContentBuf.append("\n"); 
		certContentBuf.append(mI18NMgr.getString("CertificateDialog.LABEL.FINGERPRINT.Text") + ": " + mFingerPrint + "\n");
	}	   
}
