package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An authentication step sent by the appliance: a form (title, messages, fields, buttons) to
 * answer, or authenticated when the logon is complete. Missing lists read as empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Authenticator implements Serializable {
    private String title;
    private boolean authenticated;
    /**
     * The lists start empty and the setters turn null into an empty list, so the getters never
     * return null.
     */
    private List<AuthPrompt> messages = new ArrayList<>();
    private List<AuthPrompt> fields = new ArrayList<>();
    private List<String> buttons = new ArrayList<>();

    /**
     * Not part of the JSON in either direction; it only steers toString.
     */
    @JsonIgnore
    private boolean masked = false;

    public String getTitle ()
    {
        return title;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    /**
     * True when the logon is complete rather than a form to answer.
     */
    public boolean isAuthenticated ()
    {
        return authenticated;
    }

    public void setAuthenticated (boolean authenticated)
    {
        this.authenticated = authenticated;
    }

    public List<AuthPrompt> getMessages ()
    {
        return messages;
    }

    public void setMessages (List<AuthPrompt> messages)
    {
        this.messages = messages != null ? messages : new ArrayList<>();
    }

    public List<AuthPrompt> getFields ()
    {
        return fields;
    }

    public void setFields (List<AuthPrompt> fields)
    {
        this.fields = fields != null ? fields : new ArrayList<>();
    }

    public List<String> getButtons ()
    {
        return buttons;
    }

    public void setButtons (List<String> buttons)
    {
        this.buttons = buttons != null ? buttons : new ArrayList<>();
    }

    /**
     * The form carries a secret (an OTP registration): its messages and fields are left out of
     * toString, which goes to the log. What the user is shown is unchanged.
     */
    public void maskPrompts ()
    {
        // There is no way back: once masked, the form stays masked for its lifetime.
        masked = true;
    }

    @Override
    public String toString() {
        // Title and buttons stay in the log even when masked.
        return "Title:[" + title + "] " +
               "Authenticated:[" + authenticated + "] " +
               "Messages:" + (masked ? "[****]" : messages) + " " +
               "Fields:" + (masked ? "[****]" : fields) + " " +
               "Buttons:" + buttons;
    }
}
