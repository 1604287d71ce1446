/*
 * Wraps one registration outcome flag read from JSON. A missing key reads as false, the same as an
 * explicit false, and toString prints the flag as registerDeviceResult:[value].
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class RegisterDeviceResult implements Serializable {
    private boolean registerDeviceResult;

    public boolean isRegisterDeviceResult() {
        return registerDeviceResult;
    }

    public void setRegisterDeviceResult(boolean registerDeviceResult) {
        this.registerDeviceResult = registerDeviceResult;
    }

    @Override
    public String toString() {
        return "registerDeviceResult:"
                + "[" + registerDeviceResult + "]";
    }
}
