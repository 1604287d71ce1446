/*
 * Shared AWT colors for icon states and severity levels, decoded from hex strings once at class
 * load and kept in public, reassignable static fields.
 */
package com.dalvivik.nixconnect.ui.util;

import java.awt.Color;

public class IconColor{
    public static Color active = Color.decode("#FF791A");
    public static Color inactive = Color.decode("#CBCBCB");
    public static Color critical = Color.decode("#CC0000");
    public static Color major = Color.decode("#FF9900");
    public static Color minor = Color.decode("#FFCC00");
    public static Color normal = Color.decode("#99CC00");
    public static Color info = Color.decode("#47AFE8");
}
