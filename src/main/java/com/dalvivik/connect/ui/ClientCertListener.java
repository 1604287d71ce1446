/*
 * Callbacks a certificate chooser uses to report the selected certificate, its alias or
 * fingerprint, or a failed or cancelled selection.
 */
package com.dalvivik.connect.ui;

import java.security.Key;
import java.security.cert.Certificate;

public interface ClientCertListener 
{
	public void notifyOnClientCertSelected(String strAlias, Key privKey, Certificate[] certChain);
	public void notifyOnClientCertSelected(byte[] fingerPrint);
	public void notifyOnCertificateAlias(String strAlias, boolean isSystemCACert);
	public void notifyOnClientCertFailed(boolean isCertImport);
}
