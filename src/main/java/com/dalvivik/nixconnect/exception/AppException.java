/*
 * Checked exception that keeps a user-facing message in its own field, read back through
 * getDisplayMessage rather than getMessage.
 */
package com.dalvivik.nixconnect.exception;

public class AppException extends Exception {
    private String mDisplayMessage = null;

    public AppException(String displayMessage) {
        mDisplayMessage = displayMessage;
    }

    public String getDisplayMessage() {
        return mDisplayMessage;
    }
}
