package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * One message or field of an authentication form. The type is a list of words (text, password,
 * select-one, is-username, error, url, qrcode, ...) that callers test with contains.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AuthPrompt implements Serializable {
    /**
     * This is the raw word list. A word test is a substring test, so the order of the words
     * doesn't matter.
     */
    private String type;
    private String prompt;
    private String text;

    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public String getPrompt ()
    {
        return prompt;
    }

    public void setPrompt (String prompt)
    {
        this.prompt = prompt;
    }

    public String getText ()
    {
        return text;
    }

    public void setText (String text)
    {
        this.text = text;
    }

    @Override
    public String toString() {
        // Prompt and text are logged as they are; only Authenticator.maskPrompts hides them.
        return "Type:[" + type + "] Prompt:[" + prompt + "] Text:[" + text + "]";
    }
}
