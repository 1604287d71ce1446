/*
 * Loads a TrueType icon font once, in a static initialiser, and exposes it at three plain sizes.
 * It also holds string constants, each one character, that show the intended glyph only when drawn
 * with one of those fonts.
 */
package com.dalvivik.nixconnect.ui.util;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

public class IconFont{
    public static Font DalviVikIconFont20;
    public static Font DalviVikIconFont16;
    public static Font DalviVikIconFont12;
    
    
    static{
        // The resource is looked up through the system class loader. An IOException or
        // FontFormatException is only printed, which leaves all three font fields null.
        try(InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream("resources/images/DalviVikIconFont.ttf")){
            Font font = java.awt.Font.createFont(Font.TRUETYPE_FONT, is);
            // Sizes are derived by point value and do not follow the field suffixes: 30, 26 and 22
            // points for the 20, 16 and 12 fields in turn.
            DalviVikIconFont20 = font.deriveFont(Font.PLAIN, 30);
            DalviVikIconFont16 = font.deriveFont(Font.PLAIN, 26);
            DalviVikIconFont12 = font.deriveFont(Font.PLAIN, 22);
        }
        catch (IOException | FontFormatException exp){
            exp.printStackTrace();
        }
    }
    

    /**
     * Each constant is a single code point of the icon font and is meaningful only when rendered
     * with one of the fonts above.
     */
    public static String help = "\ue91c";
    public static String profile = "\ue99c";
    public static String user_add = "\ueb0f";
    public static String status = "\uf1b3";
    public static String settings = "\ueb60";
    public static String location = "\uf34e";
    public static String user = "\ueb0e";
    public static String info = "\ue094";
    public static String severity_minor = "\uf028";
    public static String clear = "\ue911";
    public static String trash = "\uebfe";
    public static String locked = "\ue023";
    public static String unlocked = "\ue719";
    public static String shield = "\ued7d";
    public static String threat_blocked = "\ue926";
}
