/*
 * Variant of ServerCertException that differs only in the code getCertError reports; each
 * constructor forwards its arguments unchanged to the matching parent constructor.
 */
package com.dalvivik.nixconnect.exception;

import java.security.cert.X509Certificate;

public class ServerCertTrustException extends ServerCertException {

	private static final long serialVersionUID = 1L;

	public ServerCertTrustException(String host, X509Certificate serverCert) {
		super(host, serverCert);
	}

	public ServerCertTrustException(String detailMessage, Throwable throwable, String host, X509Certificate serverCert) {
		super(detailMessage, throwable, host, serverCert);
	}

	public ServerCertTrustException(String detailMessage, String host, X509Certificate serverCert) {
		super(detailMessage, host, serverCert);
	}

	public ServerCertTrustException(Throwable throwable, String host, X509Certificate serverCert) {
		super(throwable, host, serverCert);
	}

	/**
	 * This code is what getCertErrorMessage hands to CertErrorCodes, distinguishing this case from
	 * the base and hostname variants.
	 */
	@Override
	public byte getCertError() {
		return 0x1B;
	}
}
