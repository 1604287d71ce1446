/*
 * IOException subclass that records the host and the server X509 certificate involved in a
 * certificate failure, alongside the usual message and cause. Subclasses override getCertError
 * with their own code byte, and getCertErrorMessage turns whichever code applies into text through
 * CertErrorCodes. retrieveFromSSLHandShakeException digs one of these exceptions out of the cause
 * chain of a failed TLS handshake.
 */
package com.dalvivik.nixconnect.exception;

import com.dalvivik.nixconnect.util.CertErrorCodes;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLHandshakeException;

public class ServerCertException extends IOException {

	private static final long serialVersionUID = 2;

	private final String host;
	private final X509Certificate serverCert;

	public ServerCertException(String host, X509Certificate serverCert) {
		super();
		this.host = host;
		this.serverCert = serverCert;
	}

	public ServerCertException(String detailMessage, Throwable throwable, String host, X509Certificate serverCert) {
		super(detailMessage, throwable);
		this.host = host;
		this.serverCert = serverCert;
	}

	public ServerCertException(String detailMessage, String host, X509Certificate serverCert) {
		super(detailMessage);
		this.host = host;
		this.serverCert = serverCert;
	}

	public ServerCertException(Throwable throwable, String host, X509Certificate serverCert) {
		super(throwable);
		this.host = host;
		this.serverCert =serverCert;
	}

	public String getHost() {
		return host;
	}


	public X509Certificate getServerCert() {
		return serverCert;
	}

	/**
	 * Base code; because subclasses override this, getCertErrorMessage follows the runtime type of
	 * the exception.
	 */
	public byte getCertError() {
		return 0x01;
	}

	public String getCertErrorMessage() {
		return CertErrorCodes.getInstance().getErrorString(getCertError());
	}

	/**
	 * Only the exact chain SSLHandshakeException, then CertificateException as its cause, then
	 * ServerCertException as that one's cause is recognised; a null argument, any other shape or
	 * deeper nesting yields null.
	 */
	public static ServerCertException retrieveFromSSLHandShakeException(Throwable error) {
		if(error != null && error instanceof SSLHandshakeException) {
			Throwable cause = ((SSLHandshakeException)error).getCause();
			if(cause != null && cause instanceof CertificateException) {
				Throwable realcause = ((CertificateException)cause).getCause();
				if(realcause != null && realcause instanceof ServerCertException) {
					return (ServerCertException)realcause;
				}
			}
		}

		return null;
	}
}
