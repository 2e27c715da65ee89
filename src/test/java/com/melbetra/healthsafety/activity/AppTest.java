package com.melbetra.healthsafety.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's activities under Robolectric against the web-service stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static WebServiceStub stub;
    static final String PROCESS = "/health_safty/webservice/";

    @Before
    public void startStub() throws Exception {
        // Retrofit hands its callbacks to the main thread only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        if (stub == null) {
            stub = new WebServiceStub(0);
            System.setProperty("healthsafety.base_url", stub.baseUrl());
        }
        stub.users.clear();
        stub.issues.clear();
        stub.images.clear();
        HomeActivity.Current_lat = "";
        HomeActivity.Current_lon = "";
        // FileProvider caches its roots for the process; each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void answerAsTheStandIn() {
        try {
            stub.server.removeContext(PROCESS);
        } catch (IllegalArgumentException none) {
            // no test answer was set
        }
    }

    /** Has the server answer every request with this status and body; returns the count of requests. */
    static AtomicInteger serverAnswers(int status, String body) {
        AtomicInteger requests = new AtomicInteger();
        stub.server.createContext(PROCESS, exchange -> {
            requests.incrementAndGet();
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        return requests;
    }

    /** Adds a user to the stand-in and, when logIn, stores its id as the app's USER_ID. */
    static String user(String email, String tours, boolean logIn) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(stub.users.size() + 1));
        user.put("email", email);
        user.put("number_of_safty_tour_to_becompleted", tours);
        stub.users.add(user);
        if (logIn) {
            prefs().edit().putString("USER_ID", user.get("id")).putString("TOUR_LEFT", tours).commit();
        }
        return user.get("id");
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main thread until the condition holds, as replies from the stand-in arrive. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Starts the activity that the given one started, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
