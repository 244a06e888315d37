/*
 * Generic Gson model of a reply; T is the item type, and each call site chooses it through the
 * type it asks Gson to build.
 */
package com.pelnerel.elearning.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's reply envelope: a response type code, a message and the list of items asked for.
 */
public class BaseResponse<T> {

    @SerializedName("ResponseType")
    private int responseType;

    @SerializedName("Message")
    private String message;

    /**
     * Gson leaves this null when the reply has no InnerData key, so callers must check for null as
     * well as for an empty list.
     */
    @SerializedName("InnerData")
    private List<T> innerData;

    public int getResponseType() {
        return responseType;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getInnerData() {
        return innerData;
    }
}
