/*
 * Manages client certificates kept in one JKS keystore file at Util.getKeyStoreFileLocation(). It
 * lists, looks up, imports and deletes entries, and builds key managers from them. Every operation
 * except the listing asks for the store password through a PasswordCallback on the caller's
 * CallbackHandler, and reports user-facing errors back through that handler via showError. Each
 * method opens the file again, and only import and delete write it back, so the file is the only
 * state shared between calls.
 */
package com.dalvivik.connect.util;

import com.dalvivik.connect.ui.ClientCertListener;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;

public class KeyChain {
    private static final String TAG = "KeyChain";

    private static Logger mLogger = Logger.getInstance();

    public static final String KEY_STORE_NAME = "AvConnect.jks";
    public static final String PROPERTY_FILE_NAME = ".AvConnect.properties";

    /**
     * Returns key managers for client authentication, or null when the file does not exist or any
     * step fails; failures, including an empty password, are only logged. The password from the
     * callback both opens the store and unlocks its keys, so every key must be protected by the
     * store password, as saveToRepository arranges.
     */
    public static KeyManager[] getKeyManagers(CallbackHandler callbackHandler)
    {
        mLogger.logDebug(TAG, "getKeyManagerFactory() ...");

        File keyStoreFile = new File(Util.getKeyStoreFileLocation());

        if(!keyStoreFile.exists()) {
            return null;
        }

        try
        {
            PasswordCallback pcb = new PasswordCallback("Keystore Password: ", false);

            callbackHandler.handle(new Callback[]{ pcb });

            // An empty password is turned into an exception so that the catch below handles it
            // like any other failure.
            if(pcb.getPassword() == null || pcb.getPassword().length == 0) {
                throw new IllegalArgumentException("keystore_pwd_empty");
            }

            KeyStore ks = KeyStore.getInstance("JKS");

            ks.load(new FileInputStream(keyStoreFile), pcb.getPassword());

            KeyManagerFactory keyMgrFactory = KeyManagerFactory.getInstance("PKIX");

            keyMgrFactory.init(ks, pcb.getPassword());

            return keyMgrFactory.getKeyManagers();
        }
        catch(Exception ex)
        {
            mLogger.logError(TAG, ex);
        }

        return null;
    }
    
    /**
     * Looks up alias and reports to listener: notifyOnClientCertSelected only when both the key
     * and its chain were found, otherwise notifyOnClientCertFailed with isCachedCertificateAlias
     * passed through. A missing file loads as an empty store, so the alias is absent and the
     * failure path runs.
     */
    public static void doKeyChainLookup(ClientCertListener listener, String alias, boolean isCachedCertificateAlias, CallbackHandler callbackHandler)
    {
        mLogger.logDebug(TAG, "doKeyChainLookup() ...");

        File keyStoreFile = new File(Util.getKeyStoreFileLocation());

        Key privateKey = null;
        Certificate[] certificateChain = null;

        try
        {
            PasswordCallback pcb = new PasswordCallback("Keystore Password: ", false);

            callbackHandler.handle(new Callback[]{ pcb });

            if(pcb.getPassword() == null || pcb.getPassword().length == 0) {
                throw new IllegalArgumentException("keystore_pwd_empty");
            }

            KeyStore ks = KeyStore.getInstance("JKS");

            ks.load(keyStoreFile.exists() ? new FileInputStream(keyStoreFile) : null, pcb.getPassword());

            if(ks.containsAlias(alias))
            {
                privateKey = ks.getKey(alias, pcb.getPassword());
                certificateChain = ks.getCertificateChain(alias);
            }
        }
        catch(IOException io)
        {
            mLogger.logError(TAG, io);

            // JKS reports a wrong store password as an IOException whose cause is
            // UnrecoverableKeyException. Only that case is shown to the user; other I/O errors are
            // just logged.
            Throwable throwable = io.getCause();

            if(throwable != null && throwable instanceof UnrecoverableKeyException) {
                showError(callbackHandler, io.getMessage());
            }
        }
        catch(IllegalArgumentException ia)
        {
            // Reached through the empty-password check, so the keystore_pwd_empty message is
            // passed to showError.
            showError(callbackHandler, ia.getMessage());
        }
        catch(Exception ex)
        {
            mLogger.logError(TAG, ex);
        }

        if(privateKey != null && certificateChain != null) {
            listener.notifyOnClientCertSelected(alias, privateKey, certificateChain);
        } else {
            listener.notifyOnClientCertFailed(isCachedCertificateAlias);
        }
    }

    /**
     * Lists every key entry that has a certificate chain, pairing its alias with the first
     * certificate of the chain. Loading with a null password opens a JKS store without checking
     * its integrity, so no prompt is needed. A missing file gives an empty list, and after an
     * error the entries gathered so far are returned.
     */
    public static ArrayList<BuiltinClientCertItem> getCertListFromRepository()
    {
        mLogger.logDebug(TAG, "getCertListFromRepository() ...");

        File keyStoreFile = new File(Util.getKeyStoreFileLocation());
        ArrayList<BuiltinClientCertItem> certList = new ArrayList<BuiltinClientCertItem>();

        try
        {
            KeyStore ks = KeyStore.getInstance("JKS");

            ks.load(keyStoreFile.exists() ? new FileInputStream(keyStoreFile) : null, null);

            Enumeration<String> eAliases = ks.aliases();

            while(eAliases.hasMoreElements())
            {
                String strAlias = eAliases.nextElement();

                if(ks.isKeyEntry(strAlias))
                {
                    Certificate[] chain = ks.getCertificateChain(strAlias);

                    if(chain != null && chain.length > 0) {
                        // The cast assumes X.509; any other certificate type throws, which ends
                        // the listing.
                        certList.add(new BuiltinClientCertItem(strAlias, (X509Certificate)chain[0]));
                    }
                }
            }
        }
        catch(Exception ex)
        {
            mLogger.logError(TAG, ex);
        }

        return certList;
    }

    /**
     * Imports every key entry from the PKCS#12 file at certPath into the JKS store under the same
     * alias. Each key is re-protected with the store password, and any existing entry with that
     * alias is replaced; certificate-only entries are skipped. The PKCS#12 file is opened before
     * the store password is asked for, so a wrong file password fails without a prompt. At the end
     * the whole store is rewritten, which creates the file if it was missing.
     */
    public static void saveToRepository(String certPath, char[] password, CallbackHandler callbackHandler)
        {
            mLogger.logDebug(TAG, "saveToRepository() ...");

            File keyStoreFile = new File(Util.getKeyStoreFileLocation());

            try
            {
                KeyStore kspkcs12 = KeyStore.getInstance("PKCS12");

                kspkcs12.load(new FileInputStream(certPath), password);

                PasswordCallback pcb = new PasswordCallback("Keystore Password: ", false);

                callbackHandler.handle(new Callback[]{ pcb });

                if(pcb.getPassword() == null || pcb.getPassword().length == 0) {
                    throw new IllegalArgumentException("keystore_pwd_empty");
                }

                KeyStore ks = KeyStore.getInstance("JKS");

                ks.load(keyStoreFile.exists() ? new FileInputStream(keyStoreFile) : null, pcb.getPassword());

                Enumeration<String> eAliases = kspkcs12.aliases();

                while(eAliases.hasMoreElements())
                {
                    String strAlias = eAliases.nextElement();

                    if(kspkcs12.isKeyEntry(strAlias))
                    {
                        Key key = kspkcs12.getKey(strAlias, password);
                        Certificate[] chain = kspkcs12.getCertificateChain(strAlias);

                        ks.setKeyEntry(strAlias, key, pcb.getPassword(), chain);
                    }
                }

                OutputStream out = new FileOutputStream(keyStoreFile);

                ks.store(out, pcb.getPassword());
                out.close();
            }
            catch(IOException io)
            {
                mLogger.logError(TAG, io);

                Throwable throwable = io.getCause();

                // The cause decides the report: UnrecoverableKeyException goes through showError,
                // BadPaddingException gets its own message without touching the stored password,
                // and any other cause is only logged.
                if(throwable != null)
                {
                    if(throwable instanceof UnrecoverableKeyException) {
                        showError(callbackHandler, io.getMessage());
                    }
                    else if(throwable instanceof BadPaddingException)
                    {
                        try {
                            TextOutputCallback tcb = new TextOutputCallback(TextOutputCallback.ERROR, "keystore_cert_invalid_acess");

                            callbackHandler.handle(new Callback[]{ tcb });
                        }
                        catch(Exception ex) {}
                    }
                }
            }
            catch(IllegalArgumentException ia) {
                showError(callbackHandler, ia.getMessage());
            }
            catch(Exception ex) {
                mLogger.logError(TAG, ex);
            }
        }

        /**
         * Removes alias from the store and writes the store back under the same password. When the
         * file is missing, an empty store is loaded and saved, so the call leaves an empty
         * keystore file behind.
         */
        public static void deleteCertificateFromRepository(String strAlias, CallbackHandler callbackHandler)
        {
            mLogger.logDebug(TAG, "deleteCertificateFromRepository() ...");

            File keyStoreFile = new File(Util.getKeyStoreFileLocation());

            try
            {
                PasswordCallback pcb = new PasswordCallback("Keystore Password: ", false);

                callbackHandler.handle(new Callback[]{ pcb });

                if(pcb.getPassword() == null || pcb.getPassword().length == 0) {
                    throw new IllegalArgumentException("keystore_pwd_empty");
                }

                KeyStore ks = KeyStore.getInstance("JKS");

                ks.load(keyStoreFile.exists() ? new FileInputStream(keyStoreFile) : null, pcb.getPassword());

                ks.deleteEntry(strAlias);

                OutputStream out = new FileOutputStream(keyStoreFile);

                ks.store(out, pcb.getPassword());
                out.close();
            }
            catch(IOException io)
            {
                mLogger.logError(TAG, io);

                Throwable throwable = io.getCause();

                if(throwable != null && throwable instanceof UnrecoverableKeyException) {
                    showError(callbackHandler, io.getMessage());
                }
            }
            catch(IllegalArgumentException ia) {
                showError(callbackHandler, ia.getMessage());
            }
            catch(Exception ex) {
                mLogger.logError(TAG, ex);
            }
        }

        /**
         * Shared error path: logs a fixed invalid-password line and passes null to
         * Util.setKeyStorePassword. It then shows mesg as an ERROR TextOutputCallback, and ignores
         * any handler failure so the caller's own flow carries on. The empty-password case also
         * comes through here.
         */
        private static void showError(CallbackHandler callbackHandler, String mesg)
        {
            mLogger.logError(TAG, "Keystore password is invalid.");

            Util.setKeyStorePassword(null, true);

            try {
                TextOutputCallback tcb = new TextOutputCallback(TextOutputCallback.ERROR, mesg);

                callbackHandler.handle(new Callback[]{ tcb });
            }
            catch(Exception ex) {}
        }

}
