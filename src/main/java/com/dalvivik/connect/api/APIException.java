package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON body of an error answer. Its fields are kept as they come, for the log.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APIException implements Serializable {
    /**
     * Keeps the body's field order for the log.
     */
    private final Map<String, Object> details = new LinkedHashMap<>();

    /**
     * Every JSON property of the body is stored here, so none is dropped.
     */
    @JsonAnySetter
    public void setDetail (String name, Object value)
    {
        details.put(name, value);
    }

    @Override
    public String toString() {
        return "APIException:" + details;
    }
}
