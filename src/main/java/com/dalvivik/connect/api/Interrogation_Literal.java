/*
 * Jackson-bound description of one literal to evaluate, identified by key and id, with its values
 * carried as a single string rather than a list. Unknown properties are skipped on read, and null
 * or empty ones are dropped on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * One literal of the zone interrogation list the appliance asks the client to evaluate.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Interrogation_Literal implements Serializable {
    private String key;
    private String id;
    /**
     * Kept exactly as the raw string from the JSON; this class never splits it into separate
     * values.
     */
    private String values;

    public String getKey ()
    {
        return key;
    }

    public void setKey (String key)
    {
        this.key = key;
    }

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getValues ()
    {
        return values;
    }

    public void setValues (String values)
    {
        this.values = values;
    }

    @Override
    public String toString() {
        return "Key:[" + key + "] Id:[" + id + "] Values:[" + values + "]";
    }
}
