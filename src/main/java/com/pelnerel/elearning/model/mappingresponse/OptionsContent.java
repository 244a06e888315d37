/*
 * Gson fills the four fields by key, and the getters only read them. IsCorrectAnswer is a
 * primitive boolean, so a missing or null key leaves it false.
 */
package com.pelnerel.elearning.model.mappingresponse;

import com.google.gson.annotations.SerializedName;

/**
 * An answer option of a quiz question in the master data; response is the explanation shown after
 * answering.
 */
public class OptionsContent {

    @SerializedName("OptionId")
    private String optionId;

    @SerializedName("OptionName")
    private String optionName;

    @SerializedName("IsCorrectAnswer")
    private boolean isCorrectAnswer;

    @SerializedName("Response")
    private String response;

    public String getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean isCorrectAnswer() {
        return isCorrectAnswer;
    }

    public String getResponse() {
        return response;
    }
}
