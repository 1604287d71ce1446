/*
 * Decides TLS trust for server certificates and hostnames in three stages: the JDK default trust
 * store, then a supplied key store, then an optional pinned fingerprint of the leaf certificate.
 * The same instance serves as trust manager and hostname verifier. Because of that, a pin set at
 * construction also lets verify accept a leaf whose name does not match. A listener, if set, is
 * told when hostname verification fails.
 */
package com.dalvivik.nixconnect.util;

import com.dalvivik.nixconnect.exception.ServerCertTrustException;
import com.dalvivik.nixconnect.logging.Logger;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class AvX509TrustManager extends X509ExtendedTrustManager implements X509TrustManager, HostnameVerifier{
    private final static String TAG = "AvX509TrustManager";
    private static final Logger logger = Logger.getInstance();

    /**
     * Built by init: the first from JDK default trust material, the second from the supplied key
     * store.
     */
    private X509TrustManager defaultTrustManager;
    private X509TrustManager localTrustManager;
    /**
     * Compared case-insensitively with Util.getFingerprint of the leaf; null turns pinning off.
     */
    private String fingerprint;
    private String algorithm;

    private TrustManagerListener mListener = null;

    public AvX509TrustManager(KeyStore localKeyStore) {
        init(localKeyStore, null, null);
    }
    public AvX509TrustManager(KeyStore localKeyStore, String fingerprint, String algorithm)
    {
        init(localKeyStore, fingerprint, algorithm);
    }

    private void
    init(KeyStore localKeyStore, String fingerprint, String algorithm){
        try { TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the JDK's default trust material.
            tmf.init((KeyStore) null);
            // Only the first trust manager the factory returns is kept.
            defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (Exception e) {
            logger.logError(TAG, e);
        }

        try { TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(localKeyStore);
            localTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (Exception e) {
            logger.logError(TAG, e);
        }
        this.fingerprint = fingerprint;
        // Only "sha1", in any letter case, selects SHA-1; null or any other name selects SHA-256.
        this.algorithm = (algorithm != null && algorithm.equalsIgnoreCase("sha1"))?"SHA-1":"SHA-256";
    }
    public void setListener(TrustManagerListener listener) {
        mListener = listener;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        // Client certificate checks only log and never throw.
        logger.logDebug(TAG, "checkClientTrusted() chain<" + chain + "> authType<" + authType + ">");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each stage returns on success. A rejection from the default manager, or any exception
        // from the local one, is swallowed so the next stage gets a try. Failing all three throws
        // a CertificateException whose cause carries the leaf certificate.
        logger.logDebug(TAG, "checkServerTrusted() chain<" + chain + "> authType<" + authType + ">");
        try
        {
            defaultTrustManager.checkServerTrusted(chain, authType);
            return;
        }
        catch(CertificateException ce)
        {}
        try
        {
            localTrustManager.checkServerTrusted(chain, authType);
            return;
        }
        catch(Exception ce)
        {}

        if (fingerprint != null)
        {
            // Only the leaf certificate is hashed.
            if (fingerprint.equalsIgnoreCase(Util.getFingerprint(chain[0], algorithm))) {
                logger.logDebug(TAG, "checkServerTrusted: Fingerprint match for SecureHost");
                return;
            }
        }
        logger.logDebug(TAG, "checkServerTrusted: Verification failed");
        throw new CertificateException("Certificate is not trusted", new ServerCertTrustException(null,chain[0]));
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Advertises no issuers. verify consults the local manager's own list instead.
        logger.logDebug(TAG, "getAcceptedIssuers() Called");
        return new X509Certificate[]{};
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType,
                                   Socket socket) throws CertificateException {
        logger.logDebug(TAG, "checkClientTrusted() chain<" + chain + "> authType<" + authType + "> socket<" + socket + ">");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType,
                                   Socket socket) throws CertificateException {
        // Same three-stage check as the two-argument form. The socket is only logged, and the
        // delegates are called without it.
        logger.logDebug(TAG, "checkServerTrusted() chain<" + chain + "> authType<" + authType + "> socket<" + socket + ">");
        try
        {
            defaultTrustManager.checkServerTrusted(chain, authType);
            return;
        }
        catch(CertificateException ce)
        {}
        try
        {
            localTrustManager.checkServerTrusted(chain, authType);
            return;
        }
        catch(Exception ce)
        {}
        if (fingerprint != null)
        {
            if (fingerprint.equalsIgnoreCase(Util.getFingerprint(chain[0], algorithm)))
            {
                logger.logDebug(TAG, "checkServerTrusted: Fingerprint match for SecureHost");
                return;
            }
        }
        logger.logDebug(TAG, "checkServerTrusted: Verification failed");
        throw new CertificateException("Certificate is not trusted", new ServerCertTrustException(null,chain[0]));
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType,
                                   SSLEngine engine) throws CertificateException {
        logger.logDebug(TAG, "checkClientTrusted() chain<" + chain + "> authType<" + authType + "> engine<" + engine + ">");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType,
                                   SSLEngine engine) throws CertificateException {
        // Same three-stage check again. The engine is only logged and is not passed to the
        // delegates.
        logger.logDebug(TAG, "checkServerTrusted() chain<" + chain + "> authType<" + authType + "> engine<" + engine + ">");
        try
        {
            defaultTrustManager.checkServerTrusted(chain, authType);
            return;
        }
        catch(CertificateException ce)
        {}
        try
        {
            localTrustManager.checkServerTrusted(chain, authType);
            return;
        }
        catch(Exception ce)
        {}
        if (fingerprint != null)
        {
            if (fingerprint.equalsIgnoreCase(Util.getFingerprint(chain[0], algorithm))) {
                logger.logDebug(TAG, "checkServerTrusted: Fingerprint match for SecureHost");
                return;
            }
        }
        logger.logDebug(TAG, "checkServerTrusted: Verification failed");
        throw new CertificateException("Certificate is not trusted", new ServerCertTrustException(null,chain[0]));
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Accepts if the leaf is pinned or the JDK default verifier passes. Failing both, it
        // accepts a leaf equal to one of the local store's accepted issuers. Otherwise it reports
        // the hostname and leaf to the listener and returns false.
        logger.logDebug(TAG, "verify() host<" + hostname + "> session<" + session + ">");
        Certificate[] chain = null;
        boolean verified = false;

        // A fingerprint match on this session's leaf certificate skips the standard hostname check.
        verified = isPinned(session) || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

        if(!verified)
        {
            try
            {
                chain = session.getPeerCertificates();
            }
            catch(SSLPeerUnverifiedException e)
            {
                logger.logError(TAG, e);
            }
            // This checks exact equality with the leaf certificate, not issuer matching. A missing
            // peer chain leaves verified false.
            X509Certificate[] issuers = localTrustManager.getAcceptedIssuers();
            if(issuers != null && chain != null)
            {
                for (X509Certificate issuer : issuers)
                {
                    if (issuer.equals(chain[0]))
                    {
                        verified = true;
                        break;
                    }
                }
            }
            if(!verified && mListener != null)
            {
                mListener.onFailVerifyHostname(hostname, (X509Certificate) chain[0]);
            }
        }

        return verified;
    }

    /**
     * Returns false when no fingerprint is set, when the peer chain is empty or its leaf is not
     * X.509, or when reading or hashing the chain throws.
     */
    private boolean isPinned(SSLSession session) {
        if (fingerprint == null) return false;
        try {
            Certificate[] peer = session.getPeerCertificates();
            return peer != null && peer.length > 0 && peer[0] instanceof X509Certificate
                    && fingerprint.equalsIgnoreCase(Util.getFingerprint((X509Certificate) peer[0], algorithm));
        } catch (Exception e) {
            return false;
        }
    }
}
