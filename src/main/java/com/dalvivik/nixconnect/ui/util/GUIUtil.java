/*
 * Static helpers for the Swing client: window placement, icon loading that checks an override
 * folder before the classpath, localized message dialogs, formatting of times, byte counts and
 * tunnel settings, mapping numeric error codes to localized text, and QR-code rendering. The proxy
 * helpers convert between ProxyInfo and a Properties map that ProxyHandler reads and writes. They
 * hold the class lock, so reads, writes, deletes and existence checks made through this class do
 * not interleave. installCT and installBranding both unpack an archive into the shared temp path
 * from Util and then run or copy what was unpacked. installCT may loop to ask for credentials
 * while the install script exits with EXIT_NEED_AUTHENTICATION.
 */
package com.dalvivik.nixconnect.ui.util;

import com.dalvivik.connect.cli.AuthConsole;
import com.dalvivik.connect.proxy.ProxyHandler;
import com.dalvivik.connect.ui.AuthDialog;
import com.dalvivik.connect.ui.IAuth;
import com.dalvivik.connect.util.JarInstaller;
import com.dalvivik.connect.util.NixScriptExecutor;
import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.ProxyInfo;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.i18n.XmlResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.util.Util;

import io.nayuki.qrcodegen.QrCode;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GUIUtil {

    private static final String TAG = "GUIUtil";

    /**
     * Shared logger that installCT and installBranding use to trace their steps and record
     * exceptions.
     */
    private static Logger mLogger = Logger.getInstance();

    /**
     * Status codes returned by installCT and installBranding; installCT also passes any other
     * non-zero exit code of the install script through unchanged.
     */
    public static int SSL_HANDSHAKE_FAILURE = -2;
    public static int INST_ERROR_FAILURE = -1;
    public static int EXIT_SUCCESS = 0;
    /**
     * Exit code from the install script that makes installCT prompt for a user name and password
     * and then rerun the script with -c.
     */
    public static int EXIT_NEED_AUTHENTICATION = 50;

    /**
     * Bound on credential prompts in installCT; with the post-increment test there, the user is
     * asked at most three times before the install gives up.
     */
    public static int MAX_AUTH_TRIES = 3;

    /**
     * Centers the container horizontally and puts its top a quarter of the way down the screen,
     * less 100 px. The container must already be sized, since its width is read. Example: on a
     * 1920x1080 screen a 400 px wide dialog goes to x = 960 - 200 = 760, y = 270 - 100 = 170.
     */
    public static void setLocationForMainDialog(Container container) {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        int cwidth = container.getWidth();
        int rwidth = screenDim.width / 2;

        container.setLocation(rwidth - cwidth / 2, screenDim.height / 4 - 100);
    }

    /**
     * Centers on the whole screen using the current size, so call it after pack or setSize. A
     * 400x300 dialog on a 1920x1080 screen lands at (760, 390).
     */
    public static void setLocationToScreenCenter(Container container) {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        int containerWidth = container.getWidth();
        int screenWidth = screenDim.width / 2;

        int containerHeight = container.getHeight();
        int screenHeight = screenDim.height / 2;

        container.setLocation(screenWidth - containerWidth / 2, screenHeight - containerHeight / 2);
    }

    /**
     * Keeps the screen-centered x and moves the child to 20 px below the parent's top edge. With a
     * null parent the child stays screen-centered, and a null child is ignored.
     */
    public static void setLocationRelativeToParent(Container parent, Container childComponent) {
        if (childComponent != null) {
            setLocationToScreenCenter(childComponent);
            if (parent != null) {
                int newX = childComponent.getLocation().x;
                int newY = parent.getLocation().y;
                childComponent.setLocation(newX, newY + 20);
            }
        }
    }

    /**
     * Paints the icon into a new ABGR image of the same size, so callers get an Image rather than
     * an Icon. The branding override in getImageIcon applies here too. The path must resolve,
     * because the icon's size is read directly.
     */
    public static Image getImage(String path) {

        Icon defaultIcon = null;

        Image img = null;
        defaultIcon = getImageIcon(path);

        img = new BufferedImage(defaultIcon.getIconWidth(), defaultIcon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        defaultIcon.paintIcon(new Panel(), img.getGraphics(), 0, 0);
        return img;
    }

    // get branding specific images, even if it comes from over-ridden images from external folder
    public static ImageIcon getImageIcon(String path) {
        String fpath = Util.getBrandingFolder() + File.separator + path;
        File brandingImageFile = new File(fpath);
        if (brandingImageFile.exists()) {
            return new ImageIcon(brandingImageFile.toString());
        }
        return loadIcon(path);
    }

    /**
     * Loads only from the classpath, not the branding folder, and scales the image to the given
     * width; returns null when the resource is missing.
     */
    public static ImageIcon getImage(String imageFile, int width) {
        ImageIcon imgIcon = loadIcon(imageFile);
        if (imgIcon != null) {
            Image img = imgIcon.getImage();
            int height = img.getHeight(null);
            height = height - 100;
            img = img.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);
            return new ImageIcon(img);
        } else {
            return null;
        }
    }

    /**
     * Resolves the path as a classpath resource through the system class loader. A missing
     * resource is reported on stderr and yields null; JOptionPane then shows its default icon for
     * the message type.
     */
    private static ImageIcon loadIcon(String path) {
        URL imageURL = ClassLoader.getSystemClassLoader().getResource(path);
        if (imageURL != null) {
            return new ImageIcon(imageURL);
        } else {
            System.err.println("FILE_NOT_FOUND:>" + path);
            return null;
        }
    }

    /**
     * Writes a small INI-style settings file named .installrc with fixed content into the temp
     * path. Write errors are printed and swallowed, so callers get no signal of failure.
     */
    public static void WriteInstallrcFile() {
        String installrcPath = Util.getAventailTmpPath() + File.separator + ".installrc";
        File destDirFile = new File(Util.getAventailTmpPath());
        // mkdirs creates the temp directory first, because FileOutputStream fails when the parent
        // directory is missing; it does nothing if the directory already exists.
        destDirFile.mkdirs();

        String str = "[InstallSettings]\n"
                + "[Connectoid 1]\n"
                + "ConnectionName=\"DalviVik VPN Connection\"\n"
                + "DesktopIcon=1\n"
                + "VpnServer=\"Default\"";

        File installrcFile = new File(installrcPath);
        Writer installrcFileWriter = null;
        try {
            // The explicit UTF-8 encoding keeps the file bytes independent of the platform default
            // charset.
            installrcFileWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(installrcFile), "UTF-8"));
            installrcFileWriter.write(str);
            installrcFileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Use this utility method to prevent clutter in the code
    public static void showErrorDialog(Container parent, String message) {
        // The title comes from the generic_error resource key; the dialog itself is shown by the
        // three-argument overload.
        XmlResourceManager mI18nMgr = XmlResourceManager.getInstance();
        showErrorDialog(parent, mI18nMgr.getString("generic_error"), message);
    }

    // Use this for all of your generic (non-authentication, non-certificate selection) needs...
    public static void showErrorDialog(Container parent, String title, String message) {
        // Modal: it returns only after the user closes the dialog, like the other JOptionPane
        // calls in this class.
        JOptionPane.showMessageDialog(parent,
                message, title, JOptionPane.ERROR_MESSAGE);
    }

    // Use this for all of your generic information needs...
    public static void showInfoDialog(Container parent, String title, String message) {
        // Shows the application icon instead of the look-and-feel information icon. If app.png
        // cannot be found, the icon is null and JOptionPane uses its default.
        JOptionPane.showMessageDialog(parent, message, title,
                JOptionPane.INFORMATION_MESSAGE, getImageIcon("resources/images/app.png"));
    }

    public static void showWarningDialog(Container parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title,
                JOptionPane.WARNING_MESSAGE, getImageIcon("resources/images/app.png"));
    }

    /* Return 0 for YES and 1 for NO */
    public static int showYesNOMessageDialog(Container parent, String mesg) {
        XmlResourceManager mI18nMgr = XmlResourceManager.getInstance();
        Object[] buttonOptions = {mI18nMgr.getString("common_yes"),
                                  mI18nMgr.getString("common_no")};
        return JOptionPane.showOptionDialog(parent, mesg, mI18nMgr.getString("confirm"),
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            getImageIcon("resources/images/app.png"),
                                            buttonOptions, buttonOptions[1]);
    }

    /* Return 0 for Save and 1 for Cancel */
    public static int showSaveCancelMessageDialog(Container parent, String title, String mesg) {
        XmlResourceManager mI18nMgr = XmlResourceManager.getInstance();
        Object[] buttonOptions = {mI18nMgr.getString("common_save"),
            mI18nMgr.getString("common_cancel")};
        return JOptionPane.showOptionDialog(parent, mesg, title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                getImageIcon("resources/images/app.png"),
                buttonOptions, buttonOptions[1]);
    }

    /**
     * Formats a duration as HH:MM:SS with zero padding. Hours wrap modulo 24, so whole days are
     * dropped. Example: 3725000 ms gives 5 s, 2 min and 1 h, so "01:02:05"; 90000000 ms (25 h)
     * gives "01:00:00".
     */
    public static String getFormattedTime(long timeInMillis) {
        int seconds = (int) ((timeInMillis / 1000) % 60);
        int minutes = (int) ((timeInMillis / (1000 * 60)) % 60);
        int hours = (int) (timeInMillis / (1000 * 60 * 60) % 24);

        String secondsStr = (seconds < 10 ? "0" : "") + seconds;
        String minutesStr = (minutes < 10 ? "0" : "") + minutes;
        String hoursStr = (hours < 10 ? "0" : "") + hours;

        return new String(hoursStr + ":" + minutesStr + ":" + secondsStr);
    }

    /**
     * Builds text like "N hours M minutes" from localized format strings, using the singular
     * pattern only for exactly 1. Zero parts are left out and seconds are ignored. Example: 3720 s
     * gives hours 1 and minutes 2, formatted with the hour and minutes patterns; anything under 60
     * s yields an empty string.
     */
    public static String getPlainTextTime(long timeInSeconds) {
        int hours = (int) (timeInSeconds / (60 * 60));
        int minutes = (int) ((timeInSeconds % (60 * 60)) / 60);
        StringBuilder buffer = new StringBuilder();
        XmlResourceManager mI18nMgr = XmlResourceManager.getInstance();
        if (hours > 0) {
            buffer.append(String.format((hours > 1 ? mI18nMgr.getString("hours") :
                    mI18nMgr.getString("hour")), hours));
            buffer.append(" ");
        }

        if (minutes > 0) {
            buffer.append(String.format((minutes > 1 ? mI18nMgr.getString("minutes")
                    : mI18nMgr.getString("minute")), minutes));
        }
        // trim removes the space appended after the hours when there are no minutes.
        return buffer.toString().trim();
    }

    /**
     * Picks the unit by the number of decimal digits: more than 6 means MB, more than 3 means KB,
     * and anything else is bytes with a localized label. The units are powers of ten, not 1024.
     * Example: 1234567 has 7 digits, so 1.234567 becomes round(123.4567) / 100 = 1.23, giving
     * "1.23 MB".
     */
    public static String getFormattedBytes(long val) {
        double dVal = val;
        String eStr = null;
        String sVal = Long.toString(val);
        if (sVal.length() > 6) {
            dVal = ((val) / (Math.pow(10.0, 6)));
            eStr = " MB";
        } else if (sVal.length() > 3) {
            dVal = ((val) / (Math.pow(10.0, 3)));
            eStr = " KB";
        } else {
            XmlResourceManager mI18nMgr = XmlResourceManager.getInstance();
            return sVal + " " + mI18nMgr.getString("bytes");
        }

        // Rounds to two decimal places; Double.toString keeps one decimal, so 2000 gives "2.0 KB".
        return Double.toString(Math.round(dVal * 100.0) / 100.0) + eStr;

    }

    /**
     * Maps mode bytes 0 to 3 to localized redirection-mode labels; any other value returns an
     * empty string.
     */
    public static String getRedirctionMode(Context context, byte mode) {
        switch (mode) {
            case 0:
                return context.getString("CTModeRANL");

            case 1:
                return context.getString("CTModeST");

            case 2:
                return context.getString("CTModeRA");

            case 3:
                return context.getString("CTModeSTNL");
        }

        return "";
    }

    /**
     * The parse exception is swallowed and mode stays 0, so unparseable input and unknown values
     * both show the null-mode label.
     */
    public static String getEspMode(Context context, String modeStr) {

        byte mode = 0;
        try {
            mode = Byte.parseByte(modeStr);
        } catch (Exception ex) {
        }

        switch (mode) {
            case 0:
                return context.getString("esp_mode_null");

            case 1:
                return context.getString("esp_mode_udp");

            case 2:
                return context.getString("esp_mode_all");

            default:
                return context.getString("esp_mode_null");
        }
    }

    /**
     * Unparseable input counts as 0 and shows the null-cipher label. A parsed value outside 0 to 4
     * returns an empty string, unlike getEspMode.
     */
    public static String getEspCipher(Context context, String cipherStr) {

        byte cipher = 0;
        try {
            cipher = Byte.parseByte(cipherStr);
        } catch (Exception ex) {
        }
        switch (cipher) {
            case 0:
                return context.getString("esp_cipher_null");

            case 1:
                return context.getString("esp_cipher_aes128");

            case 2:
                return context.getString("esp_cipher_aes256");

            case 3:
                return context.getString("esp_cipher_aes128gcm");

            case 4:
                return context.getString("esp_cipher_aes256gcm");
        }

        return "";
    }

    /**
     * Follows the same rule as getEspCipher: unparseable input becomes 0 (the null MAC label), and
     * values outside 0 to 5 give an empty string.
     */
    public static String getEspMac(Context context, String macStr) {

        byte mac = 0;
        try {
            mac = Byte.parseByte(macStr);
        } catch (Exception ex) {
        }
        switch (mac) {
            case 0:
                return context.getString("esp_mac_null");

            case 1:
                return context.getString("esp_mac_md5");

            case 2:
                return context.getString("esp_mac_sha1");

            case 3:
                return context.getString("esp_mac_sha256");

            case 4:
                return context.getString("esp_mac_sha384");

            case 5:
                return context.getString("esp_mac_sha512");
        }

        return "";
    }

    /**
     * Several codes share one message: 1, 2 and 13 map to session expired, 3 and 4 to protocol,
     * and 7 and 8 to authorization. Unknown codes, including 0 and negative values, fall back to
     * the system error text.
     */
    public static String getTunnelErrorStringForCode(Context context, int exCode) {
        String errorMessage = null;
        switch (exCode) {
            case 1: //StatusSessionTerminated
                errorMessage = context.getString("EVPN_Error_SessionExpired");
                break;
            case 2: //StatusSessionExpired
                errorMessage = context.getString("EVPN_Error_SessionExpired");
                break;
            case 3: //StatusInvalidInstaller
                errorMessage = context.getString("EVPN_Error_Protocol");
                break;
            case 4: //StatusServerError
                errorMessage = context.getString("EVPN_Error_Protocol");
                break;
            case 5: //StatusConnectionTimeout
                errorMessage = context.getString("EVPN_Error_Timeout");
                break;
            case 6: //StatusClientVipError
                errorMessage = context.getString("EVPN_Error_ClientVip");
                break;
            case 7: //StatusNativeGroupsUnsuportedError
                errorMessage = context.getString("EVPN_Error_Authorization");
                break;
            case 8: //StatusNotAuthorized
                errorMessage = context.getString("EVPN_Error_Authorization");
                break;
            case 9: //StatusSystemError
                errorMessage = context.getString("EVPN_Error_System");
                break;
            case 10: //StatusClientVersionMismatch
                errorMessage = context.getString("EVPN_Error_ClientVersionMismatch");
                break;
            case 11: //StatusAddressConflict
                errorMessage = context.getString("EVPN_Error_AddressConflict");
                break;
            case 12: //StatusResumeError
                errorMessage = context.getString("EVPN_Error_Resume");
                break;
            case 13: //Session Expired; Timedout from its end
                errorMessage = context.getString("EVPN_Error_SessionExpired");
                break;
            default:
                errorMessage = context.getString("EVPN_Error_System");
                break;
        }

        return errorMessage;
    }

    /**
     * Only these two logon codes have their own messages; every other code maps to the general IPC
     * error text.
     */
    public static String getLogonErrorStringForCode(Context context, int exCode) {
        String errorMessage = null;

        switch (exCode) {
            case 0xFF18: //session expired
                errorMessage = context.getString("EVPN_Error_SessionExpired");
                break;

            case 0xFF05: //ERROR_CERT_AUTH_FAILURE;
                errorMessage = context.getString("ERROR_CERT_AUTH_FAILURE");
                break;

            default:
                errorMessage = context.getString("IPC_Error_General");
                break;
        }
        return errorMessage;
    }

    /**
     * Codes 1 to 5 map to specific IPC messages; any other code gets the same general text as code
     * 1.
     */
    public static String getIPCErrorStringForCode(Context context, int exCode) {
        String errorMessage = null;
        switch (exCode) {
            case 1: //IPCStatusGeneralError: or General Error
                errorMessage = context.getString("IPC_Error_General");
                break;
            case 2: //IPCStatusVersionMismatch: or Version Mismatch
                errorMessage = context.getString("IPC_Error_VersionMismatch");
                break;
            case 3: //IPCStatusInvalidMsg: or Invalid Message 
                errorMessage = context.getString("IPC_Error_InvalidMsg");
                break;
            case 4: //IPCStatusInvalidParam: or Invalid Param
                errorMessage = context.getString("IPC_Error_InvalidParam");
                break;
            case 5: //IPCStatusInvalidState: or Invalid State
                errorMessage = context.getString("IPC_Error_InvalidState");
                break;
            default: //IPCStatusGeneralError: or General Error
                errorMessage = context.getString("IPC_Error_General");
                break;
        }
        return errorMessage;
    }

    /**
     * A null or blank title gives the default authentication dialog title. Otherwise the trimmed
     * title is looked up as a token ID when one is defined, and returned as plain text when it is
     * not.
     */
    public static String makeTitle(String title) {
        if (title == null || (title = title.trim()).equals("")) {
            return I18NResourceManager.getInstance().getString("IDS_AUTHENTICATION_DIALOG_TITLE");
        }
        if (!I18NResourceManager.getInstance().isTokenIDDefined(title)) {
            return title;
        }
        return I18NResourceManager.getInstance().getString(title);
    }

    /**
     ** CN - Custom message could be string token to lookup, or set of strings token-ID followed by variables
     ** non-CN - if message is custom, use it as is otherwise standard messages
     */
    public static String makePrompt(String prompt) {
        // Returns null for null or blank input, so callers must handle a missing prompt.
        if (prompt == null || (prompt = prompt.trim()).equals("")) {
            return null;
        } else {
            // Splitting on single spaces means that consecutive spaces produce empty arguments; an
            // argument that needs a space must encode it as %20.
            String[] tokens = prompt.split(" ");
            String firstToken = tokens[0];
            // if this is a custom message, return it as is
            if (!I18NResourceManager.getInstance().isTokenIDDefined(firstToken)) {
                // Returns the trimmed prompt unchanged when its first word is not a defined token
                // ID.
                return prompt;
            }
            // decode "%20" in the arguments that follow the token ID
            for (int i = 1; i < tokens.length; i++) {
                tokens[i] = tokens[i].replaceAll("%20", " ");
            }
            // Example: "TOKEN a b%20c" splits into TOKEN, a and b%20c; the arguments become a and
            // "b c" and are substituted into the TOKEN string.
            return I18NResourceManager.getInstance().getString(firstToken, Arrays.copyOfRange(tokens, 1, tokens.length));
        }
    }

    /**
     * Unlike makePrompt, a blank prompt comes back trimmed (empty) and null stays null. Matching
     * ignores case and is checked in the order PIN, passcode, tokencode, so a prompt containing
     * both "new pin" and "new passcode" gets the PIN hint.
     */
    public static String makeHint(Context context, String prompt) {
        if (prompt == null || (prompt = prompt.trim()).equals("")) {
            return prompt;
        } else {
            String hint = prompt.toLowerCase();

            if (hint.indexOf("new pin") != -1) {
                return context.getString("avNewPinHint");
            }
            if (hint.indexOf("new passcode") != -1) {
                return context.getString("avNewPasscodeHint");
            }
            if (hint.indexOf("new tokencode") != -1) {
                return context.getString("avNewTokencodeHint");
            }

            // no need to endWith ':'
            if (prompt.endsWith(":")) {
                return prompt.substring(0, prompt.length() - 1);
            }
            return prompt;
        }
    }

    // renders the QR code into an image with the given scale, border and colors
    public static BufferedImage toImage(QrCode qr, int scale, int border, int lightColor, int darkColor) {
        // Arguments are checked before any allocation. The size test uses long arithmetic (2L), so
        // qr.size + 2 * border cannot overflow before it is compared with Integer.MAX_VALUE /
        // scale; this keeps both pixel dimensions within int range.
        Objects.requireNonNull(qr);
        if (scale <= 0 || border < 0) {
            throw new IllegalArgumentException("Value out of range");
        }
        if (border > Integer.MAX_VALUE / 2 || qr.size + border * 2L > Integer.MAX_VALUE / scale) {
            throw new IllegalArgumentException("Scale or border too large");
        }

        // Example: a 21-module code with border 4 and scale 10 gives (21 + 8) * 10 = 290 pixels
        // per side.
        BufferedImage result = new BufferedImage((qr.size + border * 2) * scale, (qr.size + border * 2) * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                // Integer division maps each pixel to its module. Subtracting border puts the
                // quiet zone at negative or too-large coordinates, where QrCode.getModule returns
                // false, so the zone is drawn in lightColor. With border 4, pixel (0, 0) asks for
                // module (-4, -4).
                boolean color = qr.getModule(x / scale - border, y / scale - border);
                result.setRGB(x, y, color ? darkColor : lightColor);
            }
        }
        return result;
    }

    /**
     * This opens the file located at global proxy file path, parses its contents, and then creates new ProxyInfo object and updates it accordingly.<br/><br/>
     * @return A newly created ProxyInfo object which is constructed from information read from the global proxy settings file.
     */
    public static synchronized ProxyInfo readProxyInfo() {
        // Creates a new object on each call. Missing keys fall back to connection type 3 and empty
        // strings. Byte.parseByte throws NumberFormatException when the stored connection type is
        // not a byte value, and that exception reaches the caller.
        ProxyInfo proxyInfo = new ProxyInfo();
        ProxyHandler proxyHandler = new ProxyHandler();
        Properties proxyProps = proxyHandler.readProxyInfo();
        String value = null;

        // These key names must match the ones written in writeProxyInfo, so that a saved ProxyInfo
        // reads back with the same values.
        value = proxyProps.getProperty("ProxyConfigurationSelected", Byte.toString((byte) 3));
        proxyInfo.setConnectionType(Byte.parseByte(value));
        value = proxyProps.getProperty("ProxyAutoConfigURLString", "");
        proxyInfo.setAutoCnfgProxyURL(value);

        value = proxyProps.getProperty("HTTPProxy", "");
        proxyInfo.setHTTPProxyHost(value);
        value = proxyProps.getProperty("HTTPPort", "");
        proxyInfo.setHTTPProxyPort(value);

        value = proxyProps.getProperty("FTPProxy", "");
        proxyInfo.setFTPProxyHost(value);
        value = proxyProps.getProperty("FTPPort", "");
        proxyInfo.setFTPProxyPort(value);

        value = proxyProps.getProperty("ExceptionsList", "");
        proxyInfo.setNoProxyList(value);

        value = proxyProps.getProperty("SOCKSProxy", "");
        proxyInfo.setSOCKSProxyHost(value);
        value = proxyProps.getProperty("SOCKSPort", "");
        proxyInfo.setSOCKSProxyPort(value);

        value = proxyProps.getProperty("HTTPSProxy", "");
        proxyInfo.setSSLProxyHost(value);
        value = proxyProps.getProperty("HTTPSPort", "");
        proxyInfo.setSSLProxyPort(value);

        return proxyInfo;
    }

    /**
     * To write the given ProxyInfo, which contains system global proxy configuration information, to the global proxy configuration file.<br/><br/>
     * @param proxyInfo ProxyInfo containing the system global proxy configuration information.
     */
    public static synchronized void writeProxyInfo(ProxyInfo proxyInfo) {
        // A null argument is ignored and nothing is written.
        if (proxyInfo == null) {
            return;
        }

        Properties proxyProps = new Properties();
        Object value = null;

        // Null fields are stored as empty strings, because Properties does not accept null values;
        // readProxyInfo reads them back as empty.
        value = proxyInfo.getConnectionType();
        proxyProps.setProperty("ProxyConfigurationSelected", (value != null ? value.toString() : ""));

        value = proxyInfo.getAutoCnfgProxyURL();
        proxyProps.setProperty("ProxyAutoConfigURLString", (value != null ? value.toString() : ""));

        value = proxyInfo.getHTTPProxyHost();
        proxyProps.setProperty("HTTPProxy", (value != null ? value.toString() : ""));
        value = proxyInfo.getHTTPProxyPort();
        proxyProps.setProperty("HTTPPort", (value != null ? value.toString() : ""));

        value = proxyInfo.getFTPProxyHost();
        proxyProps.setProperty("FTPProxy", (value != null ? value.toString() : ""));
        value = proxyInfo.getFTPProxyPort();
        proxyProps.setProperty("FTPPort", (value != null ? value.toString() : ""));

        value = proxyInfo.getNoProxyList();
        proxyProps.setProperty("ExceptionsList", (value != null ? value.toString() : ""));

        value = proxyInfo.getSOCKSProxyHost();
        proxyProps.setProperty("SOCKSProxy", (value != null ? value.toString() : ""));
        value = proxyInfo.getSOCKSProxyPort();
        proxyProps.setProperty("SOCKSPort", (value != null ? value.toString() : ""));

        value = proxyInfo.getSSLProxyHost();
        proxyProps.setProperty("HTTPSProxy", (value != null ? value.toString() : ""));
        value = proxyInfo.getSSLProxyPort();
        proxyProps.setProperty("HTTPSPort", (value != null ? value.toString() : ""));

        // ProxyHandler does the file output. This method's class lock is shared with
        // readProxyInfo, deleteGlobalProxyFile and isGlobalProxyFileExists.
        ProxyHandler proxyHandler = new ProxyHandler();
        proxyHandler.writeProxyInfo(proxyProps);
    }

    /**
     * Synchronized with the other proxy helpers, so a delete made through this class cannot run
     * during a read or write made through it.
     */
    public static synchronized void deleteGlobalProxyFile() {
        new ProxyHandler().deleteGlobalProxyFile();
    }

    public static synchronized boolean isGlobalProxyFileExists() {
        return new ProxyHandler().isGlobalProxyFileExists();
    }

    /**
     * Extracts the archive into the temp path, makes the platform install script executable and
     * runs it until the script stops asking for credentials. Returns EXIT_SUCCESS after removing
     * the temp folder. Returns INST_ERROR_FAILURE on cancel, on too many tries or on any
     * exception. Otherwise returns the script's own exit code and keeps the temp folder.
     */
    public static int installCT(String jarFilePath) {
        mLogger.logDebug(TAG, "installCT() ...");
        String tmpPath = Util.getAventailTmpPath();
        try {
            mLogger.logDebug(TAG, "Extracting to temp folder [" + tmpPath + "]");
            JarInstaller.installJar(jarFilePath, tmpPath, false);

            // The script name depends on the platform: mac-install.sh on macOS and nix-install.sh
            // elsewhere.
            String installCmd = tmpPath + File.separator + (SysInfo.isMac() ? "mac-install.sh" : "nix-install.sh");
            NixScriptExecutor scrExcr = new NixScriptExecutor();
            // The path is quoted because it is embedded in a single command string and the temp
            // path may contain spaces; mode 744 lets the owner run the script.
            scrExcr.executeCommand("chmod 744 " + Util.encloseWithQuotes(installCmd), true);
            // Starting at -1 makes the first pass run the script without credentials; only an exit
            // code of EXIT_NEED_AUTHENTICATION leads to a prompt.
            int exitCode = -1;
            int authTries = 0;
            String user = null;
            do {
                String input = null;
                // authTries++ is a post-increment. A fourth request fails this test but still
                // raises authTries to 4, which the check below turns into INST_ERROR_FAILURE, so
                // the user is prompted three times at most.
                if (exitCode == GUIUtil.EXIT_NEED_AUTHENTICATION && authTries++ < GUIUtil.MAX_AUTH_TRIES) {
                    //show authentication dialog
                    IAuth ad = null;
                    AvVpnServiceManager vpnMgr = AvVpnServiceManager.getInstance();
                    // Console mode gets credentials through AuthConsole. The GUI path builds an
                    // AuthDialog over the home frame, pre-filled with the last user name entered.
                    if (vpnMgr.getAppContext().getAppState().isConsoleMode()) {
                        ad = new AuthConsole(false);
                    } else {
                        JFrame parent = vpnMgr.getHomeActivity().getRootFrame();
                        ad = new AuthDialog(parent);
                        if (user != null && user.length() > 0) {
                            ad.setUserName(user);
                        }
                        // AuthDialog is cast to JDialog so it can be moved: its x is kept and its
                        // y is set to the frame's top plus the title bar height.
                        Point dlgPoint = ((JDialog) ad).getLocation();
                        Point winPoint = parent.getLocation();
                        ((JDialog) ad).setLocation(dlgPoint.x, winPoint.y + Util.getTitleBarHeight());
                        ad.showDialog(false);
                    }
                    // Cancel or an empty user name aborts the whole install with
                    // INST_ERROR_FAILURE and leaves the temp folder in place.
                    if (ad.isCanceled() || ad.getUserName().length() == 0) {
                        mLogger.logDebug(TAG, "User canceled install of CT");
                        return GUIUtil.INST_ERROR_FAILURE; //AuthConsole Aborted. 
                    } else {
                        user = ad.getUserName();
                        // Credentials go to the script as its input: two newline-terminated lines,
                        // user name first and then password.
                        input = user + "\n" + ad.getPassword() + "\n";
                    }
                }
                if (authTries > GUIUtil.MAX_AUTH_TRIES) {
                    mLogger.logDebug(TAG, "Too many authentication tries");
                    return GUIUtil.INST_ERROR_FAILURE;
                }

                ArrayList<String> cmdline = new ArrayList<String>();
                cmdline.add(installCmd);

                if (input != null && input.length() > 0) {
                    // -c is added only when credentials are present, so the first run passes
                    // nothing beyond the script path.
                    cmdline.add("-c");
                }

                String[] args = new String[cmdline.size()];
                cmdline.toArray(args);
                exitCode = scrExcr.execute(args, input, null, null);
            } while (exitCode == GUIUtil.EXIT_NEED_AUTHENTICATION);

            // Any code other than EXIT_SUCCESS is returned as it is, after the credential loop has
            // ended.
            if (exitCode != GUIUtil.EXIT_SUCCESS) {
                mLogger.logDebug(TAG, "Install script execution failure. Exit code <" + exitCode + ">");
                return exitCode;
            }

            //delete temp folder. 
            File tmpDir = new File(tmpPath);
            if (tmpDir.exists()) {
                mLogger.logDebug(TAG, "Deleting temp folder [" + tmpPath + "]");
                Util.deleteFolder(tmpDir);
            }
            return GUIUtil.EXIT_SUCCESS;
        } catch (Exception ex) {
            mLogger.logError(TAG, ex);
            return GUIUtil.INST_ERROR_FAILURE;
        }
    }

    /**
     * Unpacks the branding archive into the temp path and copies only its platform subfolder (Mac
     * or Linux) into resources/images under the branding folder, which getImageIcon checks first.
     * It then copies the .md5 file from the download folder into the branding folder and deletes
     * the temp folder. Any exception gives INST_ERROR_FAILURE, and the temp folder may remain.
     */
    public static int installBranding(String zipFilePath) {
        mLogger.logDebug(TAG, "Installing CustomBranding.zip file ...");
        String tmpPath = Util.getAventailTmpPath();
        String brandingPath = Util.getBrandingFolder() + File.separator + "resources" + File.separator + "images";
        String appVerFile = Util.getDownloadFolder() + File.separator + "CustomBranding.zip.md5";
        String curVerFile = Util.getBrandingFolder() + File.separator + "CustomBranding.zip.md5";

        try {
            mLogger.logDebug(TAG, "Extracting to temp folder [" + tmpPath + "]");
            JarInstaller.installJar(zipFilePath, tmpPath, false);

            mLogger.logDebug(TAG, "Copying to branding folder [" + brandingPath + "]");
            Util.copyFiles(new File(tmpPath + File.separator + (SysInfo.isMac() ? "Mac" : "Linux")), new File(brandingPath));
            Util.copyFiles(new File(appVerFile), new File(curVerFile));

            mLogger.logDebug(TAG, "Deleting temp folder [" + tmpPath + "]");
            Util.deleteFolder(tmpPath);
            return GUIUtil.EXIT_SUCCESS;
        } catch (Exception ex) {
            mLogger.logError(TAG, ex);
            return GUIUtil.INST_ERROR_FAILURE;
        }
    }

    // detect if another instance of the ui is already running
    public static final boolean isUIAppRunning() {
        boolean status = false;
        StringBuffer outBuf = new StringBuffer();
        NixScriptExecutor scrExr = new NixScriptExecutor();
        String macCmd[] = {"ps", "-axww"};
        String linuxCmd[] = {"ps", "-ef"};
        try {
            String cmd[] = SysInfo.isMac() ? macCmd : linuxCmd;
            // If execute throws, the buffer is still searched with whatever it holds; an empty
            // buffer gives false.
            scrExr.execute(cmd, null, outBuf, outBuf);
        } catch (Exception ex) {
            status = false;
        }

        String output = outBuf.toString();
        if (output != null) {
            String binaryName = "SnwlConnect.jar";
            int pos = output.indexOf(binaryName);
            if (pos != -1) {
                // Equal first and last positions mean the name occurs exactly once.
                if (pos == output.lastIndexOf(binaryName)) { //only a single occurrence found
                    status = false;
                } else {
                    status = true;
                }
            }
        } else {
            status = false;
        }
        return status;
    }
}
