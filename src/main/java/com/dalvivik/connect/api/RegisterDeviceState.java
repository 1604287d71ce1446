/*
 * Lists the registration states a device can report; with default Jackson settings they are
 * matched from JSON by exact constant name.
 */
package com.dalvivik.connect.api;

public enum RegisterDeviceState {

    PDA_DISABLED,
    PDA_ALREADY_AUTHORIZED,
    PDA_MUST_REGISTER,
    PDA_RE_REGISTER,
    PDA_ERROR
}
