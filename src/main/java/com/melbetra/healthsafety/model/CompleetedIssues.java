package com.melbetra.healthsafety.model;

import com.google.gson.annotations.SerializedName;

/**
 * One issue of the show_issues reply.
 */
public class CompleetedIssues {

    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
