package com.melbetra.healthsafety.api;

public class APIUrl {
    /**
     * Retrofit resolves relative paths against this, so the trailing slash must stay. The JVM
     * system property healthsafety.base_url points it at another server, such as the stand-in.
     */
    public static final String BASE_URL = System.getProperty("healthsafety.base_url", "https://backend.example/health_safty/");
}
