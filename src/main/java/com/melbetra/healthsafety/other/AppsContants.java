/*
 * Holds string constants used as SharedPreferences keys and names, along with one static
 * SharedPreferences reference.
 */
package com.melbetra.healthsafety.other;

import android.content.SharedPreferences;

public class AppsContants {
    /**
     * This reference is null until some caller assigns it. Every reader then shares that single
     * instance.
     */
    public static SharedPreferences sharedpreferences;

    public static final String USER_ID = "USER_ID";
    public static final String PASSWORD = "PASSWORD";
    public static final String COMPANY_NAME = "COMPANY_NAME";
    public static final String CurrentLatitude = "CurrentLatitude";
    public static final String CurrentLongitude = "CurrentLongitude";
    public static final String TOUR_LEFT = "TOUR_LEFT";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String EMAIL = "EMAIL";
    public static final String DOB = "DOB";
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String date = "date";
}
