/*
 * Gson maps the show_issues response onto this model. It expects an object with a "userstatus"
 * object and an "issues" array, and fills the fields named by @SerializedName. Callers read the
 * results through the getters.
 */
package com.melbetra.healthsafety.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Issues implements Serializable {

    /**
     * The three counts are kept as the JSON strings, so callers must parse them before doing
     * arithmetic. Any key missing from the JSON leaves its field null.
     */
    public static class Userstatus implements Serializable {
        @SerializedName("total_count")
        private String total_count;

        @SerializedName("added_count")
        private String added_count;

        @SerializedName("remaining_count")
        private String remaining_count;

        public String getTotal_count() {
            return total_count;
        }

        public String getAdded_count() {
            return added_count;
        }

        public String getRemaining_count() {
            return remaining_count;
        }

        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }

        public void setAdded_count(String added_count) {
            this.added_count = added_count;
        }

        public void setRemaining_count(String remaining_count) {
            this.remaining_count = remaining_count;
        }
    }


    public Userstatus getUserstatus() {
        return userstatus;
    }

    public void setUserstatus(Userstatus userstatus) {
        this.userstatus = userstatus;
    }





    /**
     * This field is package-private, unlike issues, but Gson still fills it by reflection.
     */
    @SerializedName("userstatus")
    Userstatus userstatus;

    public List<CompleetedIssues> getIssues() {
        return issues;
    }

    public void setIssues(List<CompleetedIssues> issues) {
        this.issues = issues;
    }

    /**
     * This list stays null when the response has no "issues" key.
     */
    @SerializedName("issues")
    private List<CompleetedIssues> issues;
}
