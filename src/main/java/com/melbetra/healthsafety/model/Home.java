package com.melbetra.healthsafety.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the show_user reply.
 */
public class Home {

    @SerializedName("remain_tour")
    private String remain_tour;

    public String getRemain_tour() {
        return remain_tour;
    }
}
