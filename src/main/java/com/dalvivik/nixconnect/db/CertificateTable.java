/*
 * Maps one indexed cert element of the certificate XML configuration onto a CertConfiguration. The
 * column constants name the child keys, and SimpleProvider uses the same constants when it writes
 * entries back.
 */
package com.dalvivik.nixconnect.db;

import com.dalvivik.nixconnect.dao.CertConfiguration;

import java.util.NoSuchElementException;

import org.apache.commons.configuration2.XMLConfiguration;

public class CertificateTable {

    // This class defines the schema used to store certificate entries

    // This class cannot be instantiated
    private CertificateTable() {}

    public static final String TABLE_NAME = "certificates.xml";

    public static final String COLUMN_VPNID = "vpnid";
    public static final String COLUMN_CALIST = "calist";
    public static final String COLUMN_ALIAS = "alias";
    public static final String COLUMN_EPC = "epc";
    public static final String COLUMN_CERTTYPE = "certtype";

    /**
     * Reads entry n under certconfig.cert(n). vpnid, epc and certtype are required, so getInt and
     * getBoolean throw NoSuchElementException when one is missing. calist falls back to null, and
     * alias comes back null when absent.
     */
    public static CertConfiguration getCertConfig(XMLConfiguration config, byte n) throws NoSuchElementException {
        CertConfiguration certCnfg = new CertConfiguration();
        certCnfg.setVpnID(config.getInt("certconfig.cert(" + n + ")." + COLUMN_VPNID));
        certCnfg.setKey(config.getString("certconfig.cert(" + n + ")." + COLUMN_CALIST, null));
        certCnfg.setAlias(config.getString("certconfig.cert(" + n + ")." + COLUMN_ALIAS));
        certCnfg.setEpc(config.getBoolean("certconfig.cert(" + n + ")." + COLUMN_EPC));
        certCnfg.setCertType(config.getInt("certconfig.cert(" + n + ")." + COLUMN_CERTTYPE));

        return certCnfg;
    }
}
