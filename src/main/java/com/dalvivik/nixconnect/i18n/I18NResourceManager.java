/*
 * Lazily created singleton that loads a ResourceBundle of UI text and looks strings up by key.
 * getString falls back to the key itself when the bundle lacks it, and the two-argument overload
 * uses the looked-up text as a String.format pattern. isTokenIDDefined checks against the fixed
 * list in I18NConstants, not against the bundle.
 */
package com.dalvivik.nixconnect.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18NResourceManager {
    private static final String BUNDLE_NAME = "resources/i18n/UI_I18n_Text";
    /**
     * Static, so calling init on the instance replaces the bundle seen by every caller.
     */
    private static ResourceBundle mResourceBundle = null;
    private static I18NResourceManager mInstance = null;

    // Private constructor to disable construction of this class.
    private I18NResourceManager() {
        this.init();
    }

    // Get a static instance
    public static I18NResourceManager getInstance() {
        if( mInstance == null ) {
            mInstance = new I18NResourceManager();
        }

        return mInstance;
    }

    public void init() throws MissingResourceException {
        mResourceBundle = ResourceBundle.getBundle( BUNDLE_NAME );
    }

    public boolean isTokenIDDefined( String tokenID ) {
        // Null, empty and whitespace-only ids are rejected before the scan; the scan itself
        // matches exactly and is case-sensitive.
        if(    (tokenID == null)
            || (tokenID.trim().equals("")== true) ) {
            return false;
        }

        for( String token : I18NConstants.TOKEN_IDS_STRINGS ) {
            if( token.equals( tokenID ) == true ) {
                return true;
            }
        }

        return false;
    }

    public String getString( String key ) {
        try {
            return mResourceBundle.getString( key );
        } catch( MissingResourceException e ) {
            // A missing key comes back as itself, so an absent "Foo.Text" shows in the UI as
            // "Foo.Text" instead of throwing.
            return key;
        }
    }

    //- Overload that formats the resource value with the given arguments
    public String getString( String key, Object[] params ) {
        String value = getString( key );
        // The resource value is the format pattern, e.g. a value "Connecting to %s" with params
        // {"host1"} yields "Connecting to host1".
        return String.format( value, params );
    }
}
