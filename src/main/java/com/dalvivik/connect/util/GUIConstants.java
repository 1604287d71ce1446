/*
 * Holds bit masks for the authentication dialog: field flags that describe each input, button
 * flags and dialog result codes. All are long values, so several can be OR-ed into one word and
 * tested with AND. Each field flag uses its own bit; for example, a required password field is
 * AUTH_FLD_PASS | AUTH_FLD_REQUIRED = 0x8002. Masks from different groups can share a bit, such as
 * AUTH_TITLE_TOKEN and AUTH_FLD_TOKEN, which are both 0x4000, so a value is only meaningful within
 * its own group.
 */
package com.dalvivik.connect.util;

public class GUIConstants {
    // Auth field UI
    public static final int MAX_AUTH_TOKEN_STRING_PARAMETERS = 10;

    /**
     * Sits at bit 28, far above the field-type bits, so it can be combined with any of them
     * without sharing a bit.
     */
    public final static long AUTH_FLD_STATIC = 0x10000000;
    
    public final static long AUTH_FLD_TEXT = 0x00000001;
    public final static long AUTH_FLD_PASS = 0x00000002;
    public final static long AUTH_FLD_CHECK = 0x00000004;
    public final static long AUTH_FLD_SELECT_ONE = 0x00000008;
    public final static long AUTH_FLD_SELECT_N = 0x00000010;
    public final static long AUTH_FLD_SELECT = 0x00000020;
    public final static long AUTH_FLD_DEFAULT = 0x00000040;
    public final static long AUTH_FLD_DISABLED = 0x00000080;
    public final static long AUTH_FLD_BROWSE = 0x00000100;
    public final static long AUTH_FLD_DOUBLE = 0x00000200;
    public final static long AUTH_FLD_HIDDEN = 0x00000400;
    public final static long AUTH_FLD_URL = 0x00000800;
    public final static long AUTH_FLD_ERROR = 0x00002000;
    public final static long AUTH_FLD_TOKEN = 0x00004000;
    public final static long AUTH_FLD_REQUIRED = 0x00008000;
    public final static long AUTH_FLD_USERNAME = 0x00010000;
    public final static long AUTH_FLD_PASSWORD = 0x00020000;
    public final static long AUTH_FLD_IMAGE = 0x00040000;

    public final static long AUTH_FLD_QR_CODE = 0x00080000;

    // Auth button type
    public final static long AUTH_BUTTON_OK = 0x00000001;
    public final static long AUTH_BUTTON_CANCEL = 0x00000002;
    public final static long AUTH_BUTTON_HINT_TRANSIENT = 0x00000008;
    public final static long AUTH_BUTTON_CONTINUE = 0x00000010;
    public final static long AUTH_BUTTON_ACCEPT = 0x00000080;
    public final static long AUTH_BUTTON_DECLINE = 0x00000100;

    // dialog titles
    public final static long AUTH_TITLE_TOKEN = 0x00004000;

    // auth dialog results from UI
    public final static long AUTH_DLG_RESULT_NONE = 0x00000000;		// no result from dialog yet (ignore)
    /**
     * Results share their bit values with the matching buttons above (OK 0x1, CANCEL 0x2, CONTINUE
     * 0x10, ACCEPT 0x80, DECLINE 0x100). The exceptions are FAILED 0x4, which has no button, and
     * HINT_TRANSIENT 0x8, which has no result.
     */
    public final static long AUTH_DLG_RESULT_OK = 0x00000001;
    public final static long AUTH_DLG_RESULT_CANCEL = 0x00000002;
    public final static long AUTH_DLG_RESULT_FAILED = 0x00000004;	// Internal error or unable to perform request.
    public final static long AUTH_DLG_RESULT_CONTINUE = 0x00000010;	// Internal - continue to next page
    public final static long AUTH_DLG_RESULT_ACCEPT = 0x00000080;
    public final static long AUTH_DLG_RESULT_DECLINE = 0x00000100;
}
