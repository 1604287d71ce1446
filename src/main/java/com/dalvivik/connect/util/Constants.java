/*
 * Gathers fixed string values: relative paths to bundled images, the icon font and the
 * attributions text, file names for the branding package and the properties file, the UTF-8
 * charset name and short identifiers for the app. Every field is a compile-time constant, so
 * classes that use them get the values copied in when compiled.
 */
package com.dalvivik.connect.util;

public class Constants {
    public static final String APP_IMG_LOCATION = "resources/images/app.png";
    public static final String BANNER_IMG_LOCATION = "resources/images/banner.png";
    public static final String CONNECTED_TRAYICON_IMG_LOC = "resources/images/connected.png";
    public static final String DISCONNECTED_TRAYICON_IMG_LOC = "resources/images/disconnected.png";
    public static final String SECURENETWORK_TRAYICON_IMG_LOC = "resources/images/securenetwork.png";
    public static final String LOGO_IMG_LOCATION = "resources/images/logo.png";
    public static final String CERT_IMG_LOCATION = "resources/images/cert.png";

    public static final String ICON_FONT_LOCATION = "resources/images/DalviVikIconFont.ttf";

    public static final String LICENSE_LOCATION = "resources/attributions.txt";

    public static final String BRANDING_PKG = "CustomBranding.zip";
    /**
     * Built from the package name, giving CustomBranding.zip.md5.
     */
    public static final String BRANDING_PKG_MD5 = BRANDING_PKG + ".md5";

    public static final String PROPERTY_FILE_NAME = "avconnect.properties";

    public static final String ENCODING_CHAR_SET = "UTF-8";

    public static final String UA_TUNNEL = "CT";

    public static final String ASB_NAME = "SnwlConnect";

    public static final String APP_NAME = "Connect Tunnel";
}
