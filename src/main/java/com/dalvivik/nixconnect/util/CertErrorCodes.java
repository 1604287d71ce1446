package com.dalvivik.nixconnect.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Text for the server certificate error codes the trust manager raises. Any other code gives
 * null, and the callers then show their generic untrusted-certificate text.
 */
public class CertErrorCodes {
    private static CertErrorCodes mInstance = null;

    /**
     * Keys are boxed bytes. getErrorString boxes its argument too, so lookups match by value.
     */
    private final Map<Byte, String> mErrors = new HashMap<>();

    private CertErrorCodes() {
        mErrors.put((byte) 0x01, "The server certificate could not be verified.");
        mErrors.put((byte) 0x1B, "The server certificate is not trusted.");
        mErrors.put((byte) 0x33, "The server certificate does not match the server's host name.");
    }

    /**
     * Synchronized, so only one instance is ever made.
     */
    public static synchronized CertErrorCodes getInstance() {
        if (mInstance == null) {
            mInstance = new CertErrorCodes();
        }
        return mInstance;
    }

    public String getErrorString(byte code) {
        // An unlisted code gives null.
        return mErrors.get(code);
    }
}
