/*
 * Top-level reply of an interrogation: a type string, the client description and a map of
 * interrogation info keyed by string. Jackson binds all three through their keys, and client_info
 * and interrogation_info are pinned to their snake case names.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class InterrogationResponse implements Serializable  {
    /**
     * There is no toString in this class, so printing it shows only the class name and hash, not
     * these values.
     */
    private String type;
    private Client_Info client_info;
    /**
     * Declared as HashMap, so Jackson builds a HashMap for it and callers must pass one to the
     * setter; the order of the keys is not kept.
     */
    private HashMap<String, Interrogation_Info> interrogation_info;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("client_info")
    public Client_Info getClientInfo()
    {
        return client_info;
    }
    @JsonProperty("client_info")
    public void setClientInfo(Client_Info client_info) {
        this.client_info = client_info;
    }

    @JsonProperty("interrogation_info")
    public HashMap<String, Interrogation_Info> getInterrogationInfo ()
    {
        return interrogation_info;
    }
    @JsonProperty("interrogation_info")
    public void setInterrogationInfo (HashMap<String, Interrogation_Info> interrogation_info)
    {
        this.interrogation_info = interrogation_info;
    }
}
