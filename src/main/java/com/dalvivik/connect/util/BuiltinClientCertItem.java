package com.dalvivik.connect.util;

import com.dalvivik.nixconnect.util.Util;

import java.security.cert.X509Certificate;

/**
 * A client certificate from the local key store, under its alias.
 */
public class BuiltinClientCertItem {
    private final String alias;
    private final X509Certificate certificate;

    public BuiltinClientCertItem(String alias, X509Certificate certificate) {
        this.alias = alias;
        this.certificate = certificate;
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * The subject's common name, or the alias when it has none.
     */
    public String getName() {
        // Falls back to the alias when the subject yields an empty common name.
        String name = Util.ParseDN(certificate.getSubjectX500Principal().getName(), "CN", "/");
        return name.isEmpty() ? alias : name;
    }

    @Override
    public String toString() {
        // Gives the same name, not the alias, unless the name is empty.
        return getName();
    }
}
