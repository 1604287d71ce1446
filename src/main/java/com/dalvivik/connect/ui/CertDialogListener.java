/*
 * Receives the user's choice from CertDialog, reject, accept once or always trust, with the
 * request's sync ID and certificate.
 */
package com.dalvivik.connect.ui;

import java.security.cert.X509Certificate;

public interface CertDialogListener 
{
    public void onRejectCertificate(short syncID, X509Certificate cert);
    public void onAcceptCertificate(short syncID, X509Certificate cert);
    public void onTrustCertificateAlways(short syncID, X509Certificate cert); 
}
