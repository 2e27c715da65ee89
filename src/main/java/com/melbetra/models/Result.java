/*
 * Holds one JSON object that Gson maps by key into three string fields, with plain getters and
 * setters and no checks.
 */
package com.melbetra.models;

import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("result")
    private String result;

    /**
     * Gson binds this field by the annotation's key, so renaming the field or its accessors keeps
     * parsing intact.
     */
    @SerializedName("remain_tour")
    private String remain_tour;

    @SerializedName("id")
    private String id;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getRemain_tour() {
        return remain_tour;
    }

    public void setRemain_tour(String remain_tour) {
        this.remain_tour = remain_tour;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
