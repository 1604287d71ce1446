package com.dalvivik.nixconnect.util;

import java.security.cert.X509Certificate;

/**
 * Told by AvX509TrustManager when a trusted certificate does not match the host name.
 */
public interface TrustManagerListener {
    /**
     * Called with the host name that was checked and the certificate that failed to match it.
     */
    void onFailVerifyHostname(String hostname, X509Certificate cert);
}
