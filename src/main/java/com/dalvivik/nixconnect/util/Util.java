/*
 * Holds static helpers shared across the client. Per-user files live in one folder under the home
 * directory, created on demand by the location getters, while install-time files sit beside the
 * program. reset removes the per-user data except the logs. Preference getters read the context's
 * SharedPreferences with fixed keys and defaults. The proxy credentials and the key store password
 * are held in static fields for the life of the process, and certificate helpers format bytes as
 * colon-separated upper-case hex.
 */
package com.dalvivik.nixconnect.util;

import com.dalvivik.connect.proxy.ProxyHandler;
import com.dalvivik.connect.util.KeyChain;
import com.dalvivik.connect.util.NixScriptExecutor;
import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.logging.LoggerConstants;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

/**
 * Static helpers: the per-user file locations, the stored preferences, certificate text, proxy
 * settings and small file and encoding utilities.
 */
public class Util {
    private static final String TAG = "Util";

    private static final String HELPER_PATH_PROPERTY = "avconnect.path";
    private static final String APP_DIR_PROPERTY = "app.dir";

    private static String proxyAuthUsername = null;
    private static String proxyAuthPassword = null;
    /**
     * Kept in memory for this process; setKeyStorePassword and reset change it.
     */
    private static char[] keyStorePassword = null;

    /** The version the build sets, read once: every request's user agent carries it. */
    private static final String APP_VERSION = readAppVersion();

    /*------------------------------------------------------------
     * Locations: all per-user data lives under the user's home
     *------------------------------------------------------------*/
    private static String getUserDataFolder() {
        // Every per-user path below is built on this folder, which is computed on each call from
        // SysInfo's home directory.
        return SysInfo.getUserHome() + File.separator + ".dalvivik" + File.separator + "ConnectTunnel";
    }

    /**
     * Creates the data folder as a side effect, so each file getter returns a path whose parent
     * exists. A failed mkdirs is not reported, and the path is returned anyway.
     */
    private static String getUserDataPath(String name) {
        File folder = new File(getUserDataFolder());
        folder.mkdirs();
        return folder.getPath() + File.separator + name;
    }

    private static String getUserDataSubFolder(String name) {
        // Works like getUserDataPath but also creates the named entry itself as a folder.
        File folder = new File(getUserDataPath(name));
        folder.mkdirs();
        return folder.getPath();
    }

    /**
     * The folder the program is installed in: the one startct runs from.
     */
    public static String getAppDir() {
        // Falls back to the working directory when app.dir is not set.
        return System.getProperty(APP_DIR_PROPERTY, System.getProperty("user.dir"));
    }

    /**
     * The native tunnel helper; the avconnect.path property (set by startct) points elsewhere.
     */
    public static String getAvCBinaryPath() {
        // Without avconnect.path the helper is looked for as AvConnect in the program folder; with
        // app.dir set to /opt/app, that is /opt/app/AvConnect.
        return System.getProperty(HELPER_PATH_PROPERTY, getAppDir() + File.separator + "AvConnect");
    }

    public static String getAvConnectName() {
        return new File(getAvCBinaryPath()).getName();
    }

    public static String getAppVersion() {
        return APP_VERSION;
    }

    private static String readAppVersion() {
        Properties props = new Properties();
        // A missing resource gives a null stream, and load throws on it. The exception is caught,
        // so the version is null and the user agent then carries the text "null".
        try (InputStream in = Util.class.getClassLoader().getResourceAsStream("resources/version.properties")) {
            props.load(in);
        } catch (Exception ex) {
            return null;
        }
        return props.getProperty("version");
    }

    public static String getProfileFileLocation() { return getUserDataPath("profiles.xml"); }
    public static String getCertConfigFileLocation() { return getUserDataPath("certificates.xml"); }
    public static String getPreferencesFileLocation() { return getUserDataPath("preferences.properties"); }
    public static String getKeyStoreFileLocation() { return getUserDataPath(KeyChain.KEY_STORE_NAME); }
    public static String getProxyCfgPath() { return getUserDataPath(ProxyHandler.AV_PXY_FILE_NAME); }
    public static String getAvProxyPacPath() { return getUserDataPath(ProxyHandler.AV_PAC_FILE_NAME); }
    public static String getUserProxyPacPath() { return getUserDataPath(ProxyHandler.AV_USR_PAC_FILE_NAME); }
    public static String getTrustStoreFolder() { return getUserDataSubFolder("truststore"); }
    public static String getLogFolder() { return getUserDataSubFolder("logs"); }
    public static String getDownloadFolder() { return getUserDataSubFolder("downloads"); }
    public static String getBrandingFolder() { return getUserDataSubFolder("branding"); }
    public static String getOpswatFolder() { return getUserDataSubFolder("opswat"); }
    /**
     * The version file sits inside the opswat folder, which is created along the way.
     */
    public static String getOpswatVersionFile() { return getOpswatFolder() + File.separator + "version"; }
    /**
     * Unlike the folder getters, this only builds the path; the tmp entry itself is not created.
     */
    public static String getAventailTmpPath() { return getUserDataPath("tmp"); }

    /**
     * Lives directly in the home folder, outside the per-user data folder, so reset does not touch
     * it.
     */
    public static String getLegacyPropertyFileLocation() {
        return SysInfo.getUserHome() + File.separator + KeyChain.PROPERTY_FILE_NAME;
    }

    /** Install-time settings (vpn.server, realm.name) shipped beside the program. */
    public static String getConnectoidPath() { return getAppDir() + File.separator + "connectoid.properties"; }
    public static String getVersionFile() { return getAppDir() + File.separator + "version"; }
    /**
     * The install-wide proxy settings sit beside the program; getProxyCfgPath gives the per-user
     * file with the same name.
     */
    public static String getProxyGlobalCfgPath() { return getAppDir() + File.separator + ProxyHandler.AV_PXY_FILE_NAME; }

    /*------------------------------------------------------------
     * Preferences
     *------------------------------------------------------------*/
    public static byte getLogLevel(Context context) {
        // The level is stored as the enum ordinal, so the INFORMATION default is 3. Values up to
        // 127 pass the byte cast unchanged.
        return (byte) context.getDefaultSharedPreferences().getInt("LogLevel",
                LoggerConstants.LogLevel.INFORMATION.value());
    }

    public static byte getNCRMode(Context context) {
        return (byte) context.getDefaultSharedPreferences().getInt("NCRMode", 0);
    }

    public static boolean isESPEnabled(Context context) {
        // ESP and compression count as on until a value is stored.
        return context.getDefaultSharedPreferences().getBoolean("ESP", true);
    }

    public static boolean isCompressionEnabled(Context context) {
        return context.getDefaultSharedPreferences().getBoolean("Compression", true);
    }

    /**
     * The saved exclusion rules, comma-separated; null when none were ever saved.
     */
    public static String getUserRules(Context context) {
        return context.getDefaultSharedPreferences().getString("UserRules", null);
    }

    /**
     * Makes the profile saved under "vpnProfileId" the current one.
     */
    public static void initVpnConnection(Context context) {
        // Uses -1 when no profile id was saved. When the lookup finds no profile, the current one
        // is left as it is.
        int id = context.getDefaultSharedPreferences().getInt("vpnProfileId", -1);
        VPNConfiguration vpnCnfg = context.getContentResolver().getVpnProfileById(id);
        if (vpnCnfg != null) {
            context.getAppState().setVpnConfig(vpnCnfg);
        }
    }

    /**
     * Clears what the program writes for this user: the profiles, preferences, key and trust
     * stores, proxy files, downloads and branding. The logs stay, since the log is open.
     */
    public static void reset(Context context) {
        Logger.getInstance().logInfo(TAG, "Resetting the client");

        SimpleProvider cr = context.getContentResolver();
        // Walks a copy of the list because removing profiles changes the list being iterated.
        for (VPNConfiguration vpnCnfg : new ArrayList<>(cr.getVpnProfiles())) {
            cr.removeVpnProfile(vpnCnfg);
        }
        context.getAppState().setVpnConfig(null);

        // getLogFolder also recreates the logs folder if it is missing. Its path is built from the
        // same folder string as the listed entries, so the equality check matches it.
        File logFolder = new File(getLogFolder());
        // Every other entry, file or folder, is removed recursively: profiles, preferences,
        // stores, proxy files and tmp.
        File[] files = new File(getUserDataFolder()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.equals(logFolder)) {
                    deleteFolder(file);
                }
            }
        }
        // Forgets a remembered key store password along with the deleted stores.
        keyStorePassword = null;
    }

    /*------------------------------------------------------------
     * Platform
     *------------------------------------------------------------*/
    public static boolean isBiometricSupported() { return false; }
    public static boolean forceStrongerCiphers() { return false; }
    public static boolean forceBuiltinClientCertificates() { return false; }
    public static boolean disableProxy() { return false; }
    public static boolean enableBasicProxy() { return true; }

    public static int getTitleBarHeight() { return 30; }

    public static String getUserAgentString() {
        // Gives "Connect Tunnel/<version> (<OS name>; <arch>)".
        return "Connect Tunnel/" + getAppVersion() + " (" + SysInfo.getOSName() + "; " + SysInfo.getOSArch() + ")";
    }

    public static void displayInBrowser(String url) {
        try {
            // Uses the AWT desktop browser where it is supported; otherwise runs open on macOS or
            // xdg-open elsewhere. Any failure, including a malformed URL, is only logged.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new NixScriptExecutor().execute(new String[] { SysInfo.isMac() ? "open" : "xdg-open", url }, null, null, null);
            }
        } catch (Exception ex) {
            Logger.getInstance().logError(TAG, ex);
        }
    }

    /*------------------------------------------------------------
     * Key store password, kept for this run only
     *------------------------------------------------------------*/
    public static char[] getKeyStorePassword() {
        return keyStorePassword;
    }

    /**
     * The password is kept only when it is to be remembered; null clears a kept one.
     */
    public static void setKeyStorePassword(char[] password, boolean remember) {
        // A password that is not to be remembered leaves any kept one in place, while null always
        // clears it.
        if (password == null || remember) {
            keyStorePassword = password;
        }
    }

    /*------------------------------------------------------------
     * Proxy
     *------------------------------------------------------------*/
    public static void setProxyAuth(String username, String password) {
        proxyAuthUsername = username;
        proxyAuthPassword = password;
    }

    public static String getProxyAuthUsername() { return proxyAuthUsername; }
    public static String getProxyAuthPassword() { return proxyAuthPassword; }

    /**
     * The proxy the stored proxy settings give for host, or Proxy.NO_PROXY.
     */
    public static Proxy getProxy(String host) {
        ProxyHandler proxyHandler = new ProxyHandler();
        if (proxyHandler.isGlobalProxyFileExists()) {
            // Proxies are looked up only when the install-wide proxy file exists, and detectProxy
            // receives the host without scheme, path or port.
            String proxy = proxyHandler.detectProxy(serverWithoutPort(host));
            if (proxy != null && proxy.contains(":")) {
                // Expects "host:port"; for example "host:8080" gives an HTTP proxy on port 8080. A
                // port that is not a number is logged, and no proxy is used.
                String[] hostPort = proxy.split(":");
                try {
                    return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1].trim())));
                } catch (NumberFormatException ex) {
                    Logger.getInstance().logError(TAG, "Invalid proxy: " + proxy);
                }
            }
        }
        return Proxy.NO_PROXY;
    }

    public static void authenticateProxy(String username, String password) {
        java.net.Authenticator.setDefault(new java.net.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Answers only proxy challenges; for a server challenge this authenticator returns
                // null and supplies no credentials.
                if (getRequestorType() == RequestorType.PROXY) {
                    return new PasswordAuthentication(username, password.toCharArray());
                }
                return null;
            }
        });
    }

    public static void authenticateProxy(OkHttpClient.Builder builder, String username, String password) {
        // Adds Basic credentials to the retried request whenever the proxy answers with an
        // authentication challenge.
        builder.proxyAuthenticator((route, response) -> response.request().newBuilder()
                .header("Proxy-Authorization", Credentials.basic(username, password)).build());
    }

    /*------------------------------------------------------------
     * Strings and certificates
     *------------------------------------------------------------*/
    public static String encloseWithQuotes(String value) {
        return "\"" + value + "\"";
    }

    /**
     * "host:port" gives "host"; a scheme and a path are dropped too.
     */
    public static String serverWithoutPort(String server) {
        String host = server.replaceFirst("^[a-zA-Z]+://", "");
        int slash = host.indexOf('/');
        if (slash != -1) {
            host = host.substring(0, slash);
        }
        int colon = host.lastIndexOf(':');
        // A colon is taken as a port separator only when it is the single colon, so a bare IPv6
        // address is returned whole.
        return (colon != -1 && host.indexOf(':') == colon) ? host.substring(0, colon) : host;
    }

    public static byte[] hexStringToByteArray(String hex) {
        // Two hex digits make each byte: "0aFF" gives 0x0A and 0xFF. A trailing odd digit is
        // ignored, and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * The values of every attribute named attr in the distinguished name, in the order they are
     * written, joined with separator; "" when there is none.
     */
    public static String ParseDN(String dn, String attr, String separator) {
        List<String> values = new ArrayList<>();
        try {
            // LdapName lists RDNs from right to left, so reversing them restores the written
            // order.
            List<Rdn> rdns = new ArrayList<>(new LdapName(dn).getRdns());
            Collections.reverse(rdns);
            for (Rdn rdn : rdns) {
                if (rdn.getType().equalsIgnoreCase(attr)) {
                    values.add(rdn.getValue().toString());
                }
            }
        } catch (Exception ex) {
            // When the name is not in RFC 2253 form, such as "/C=XX/CN=a", it is split on commas
            // and slashes and each attr=value pair is matched by hand, in written order.
            for (String part : dn.split("[,/]")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(attr)) {
                    values.add(pair[1].trim());
                }
            }
        }
        return String.join(separator, values);
    }

    public static String getSerialNumber(X509Certificate cert) {
        // toByteArray uses two's complement, so a serial whose top bit is set gains a leading zero
        // byte: 128 formats as "00:80".
        return toHex(cert.getSerialNumber().toByteArray());
    }

    public static String getFingerprint(X509Certificate cert) {
        // Defaults to SHA-1.
        return getFingerprint(cert, "SHA-1");
    }

    /**
     * The certificate's digest as colon-separated hex, or null if it can't be computed.
     */
    public static String getFingerprint(X509Certificate cert, String algorithm) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(cert.getEncoded()));
        } catch (Exception ex) {
            Logger.getInstance().logError(TAG, ex);
            return null;
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            if (hex.length() > 0) {
                hex.append(':');
            }
            // A Byte is formatted as unsigned, so 0xFF gives "FF", not a sign-extended value. The
            // bytes 0x0A and 0xFF give "0A:FF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /*------------------------------------------------------------
     * Objects and files
     *------------------------------------------------------------*/
    public static byte[] serialize(Object object) {
        // Returns null when the object cannot be written, for example when a field is not
        // Serializable, because NotSerializableException is an IOException.
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
            // Pushes buffered object data into the byte array before it is copied out.
            out.flush();
            return bytes.toByteArray();
        } catch (IOException ex) {
            Logger.getInstance().logError(TAG, ex);
            return null;
        }
    }

    public static Object deserialize(byte[] data) {
        // Any failure, including an unknown class or corrupt data, is logged and gives null, so
        // callers cannot tell a stored null from an error.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception ex) {
            Logger.getInstance().logError(TAG, ex);
            return null;
        }
    }

    /**
     * Copies a file, or a folder's contents into the destination folder.
     */
    public static void copyFiles(File source, File destination) throws IOException {
        // For a folder, its contents are copied into the destination, which is created first.
        // Same-named files are replaced, and files found only in the destination stay.
        if (source.isDirectory()) {
            destination.mkdirs();
            File[] files = source.listFiles();
            if (files != null) {
                for (File file : files) {
                    copyFiles(file, new File(destination, file.getName()));
                }
            }
        } else {
            // getAbsoluteFile ensures that a bare file name still has a parent folder to create.
            destination.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void deleteFolder(String path) {
        deleteFolder(new File(path));
    }

    /**
     * Deletes depth first, because a folder can only be removed once it is empty. A plain file
     * gives null from listFiles and is deleted directly, and failed deletes are not reported.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }
}
