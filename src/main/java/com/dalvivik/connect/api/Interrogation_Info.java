/*
 * Jackson-bound result of evaluating one interrogation literal: a found flag plus its values.
 * Unknown properties are ignored on read, and null or empty values are dropped on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * The result of one interrogation literal: whether it was found, and its values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Interrogation_Info implements Serializable {
    private boolean result;
    /**
     * Has no default, so it stays null when the JSON carries no value, and toString then prints
     * "Value:null".
     */
    private List<String> value;

    public boolean isResult ()
    {
        return result;
    }

    public void setResult (boolean result)
    {
        this.result = result;
    }

    public List<String> getValue ()
    {
        return value;
    }

    public void setValue (List<String> value)
    {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Result:[" + result + "] Value:" + value;
    }
}
