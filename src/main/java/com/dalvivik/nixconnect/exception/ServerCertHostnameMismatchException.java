/*
 * Variant of ServerCertException that differs only in the code getCertError reports; each
 * constructor forwards its arguments unchanged to the matching parent constructor.
 */
package com.dalvivik.nixconnect.exception;

import java.security.cert.X509Certificate;

public class ServerCertHostnameMismatchException extends ServerCertException {

	private static final long serialVersionUID = 1L;

	public ServerCertHostnameMismatchException(String host, X509Certificate serverCert) {
		super(host, serverCert);
	}

	public ServerCertHostnameMismatchException(String detailMessage, Throwable throwable, String host, X509Certificate serverCert) {
		super(detailMessage, throwable, host, serverCert);
	}

	public ServerCertHostnameMismatchException(String detailMessage, String host, X509Certificate serverCert) {
		super(detailMessage, host, serverCert);
	}

	public ServerCertHostnameMismatchException(Throwable throwable, String host, X509Certificate serverCert) {
		super(throwable, host, serverCert);
	}

	/**
	 * This code is what getCertErrorMessage hands to CertErrorCodes, letting handlers tell this
	 * case apart from the base and trust variants.
	 */
	@Override
	public byte getCertError() {
		return 0x33;
	}
}
