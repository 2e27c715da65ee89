package com.melbetra.healthsafety.api;

public class APIUrl {
    /**
     * Retrofit resolves relative paths against this, so the trailing slash must stay.
     */
    public static final String BASE_URL = "https://backend.example/health_safty/";
}
