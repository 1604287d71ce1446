/*
 * Holds four licence flags read from JSON. destroy_connections is mapped by its snake case key and
 * the others by their bean names. All four are primitives, so a missing key reads as false, and
 * toString prints each as name:[value].
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class LicenseState implements Serializable {
    private boolean licensed;
    private boolean destroy_connections;
    private boolean release;
    private boolean status;

    public boolean isLicensed() {
        return licensed;
    }
    public void setLicensed(boolean licensed) { this.licensed = licensed; }

    /**
     * Keeps the key destroy_connections; the method name alone would give destroyConnections.
     */
    @JsonProperty("destroy_connections")
    public boolean isDestroyConnections() {
        return destroy_connections;
    }
    @JsonProperty("destroy_connections")
    public void setDestroyConnections(boolean destroy_connections) {
        this.destroy_connections = destroy_connections;
    }

    /**
     * The is-getters make Jackson use the keys release and status.
     */
    public boolean isRelease() { return this.release; }
    public void setRelease(boolean release) { this.release = release; }

    public boolean isStatus() { return status; }
    public void setStatus(boolean status) { this.status = status; }

    @Override
    public String toString() {
        // An all-default state prints licensed:[false] destroy_connections:[false] release:[false]
        // status:[false].
        return "licensed:"
                + "[" + licensed + "] "
                + "destroy_connections:"
                + "[" + destroy_connections + "] "
                + "release:"
                + "[" + release + "] "
                + "status:"
                + "[" + status + "]";
    }
}
