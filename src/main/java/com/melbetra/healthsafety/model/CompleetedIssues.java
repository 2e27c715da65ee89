/*
 * Gson fills the date and time of one issue from the reply; being Serializable lets a parsed reply
 * holding these be written with ObjectOutputStream.
 */
package com.melbetra.healthsafety.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One issue of the show_issues reply.
 */
public class CompleetedIssues implements Serializable {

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
