package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answers to an authentication form, one per field in field order, and the button pressed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AuthReply implements Serializable {
    /**
     * Reply i answers field i of the form, so replies must keep the field order.
     */
    private ArrayList<String> replies = new ArrayList<>();
    /**
     * Left out of the JSON when null or empty.
     */
    private String button;

    public ArrayList<String> getReplies ()
    {
        return replies;
    }

    /**
     * Null is accepted; toString then counts zero replies.
     */
    public void setReplies (ArrayList<String> replies)
    {
        this.replies = replies;
    }

    public String getButton ()
    {
        return button;
    }

    public void setButton (String button)
    {
        this.button = button;
    }

    /**
     * The replies hold passwords, so only their number is shown.
     */
    @Override
    public String toString() {
        return "Replies:[" + (replies != null ? replies.size() : 0) + "] Button:[" + button + "]";
    }
}
