/*
 * Gson maps the signup reply's result, id and tour-count fields onto three strings read through
 * getters; a field missing from the JSON stays null.
 */
package com.melbetra.healthsafety.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signup reply.
 */
public class Register {

    @SerializedName("result")
    private String result;

    @SerializedName("id")
    private String id;

    @SerializedName("number_of_safty_tour_to_becompleted")
    private String number_of_safty_tour_to_becompleted;

    public String getResult() {
        return result;
    }

    public String getId() {
        return id;
    }

    public String getNumber_of_safty_tour_to_becompleted() {
        return number_of_safty_tour_to_becompleted;
    }
}
