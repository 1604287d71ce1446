package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A link to a resource that helps fix a failed interrogation. Its fields are kept as they come.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemediationResourceLink implements Serializable {
    /**
     * Keeps the link's fields in arrival order for the log.
     */
    private final Map<String, Object> details = new LinkedHashMap<>();

    /**
     * Every JSON property of the link is stored, so none is dropped.
     */
    @JsonAnySetter
    public void setDetail (String name, Object value)
    {
        details.put(name, value);
    }

    @Override
    public String toString() {
        return "RemediationResourceLink:" + details;
    }
}
