/*
 * Checks the completed-issues flow. Home's date picker stores the picked date in dd-MM-yyyy form,
 * and the list screen shows only that date's issues for the user. The tests also cover how server
 * errors and an unparsable reply are handled, that a parsed reply can be serialized, and the
 * offline case. Each test fills the stub's issue list through issue() before the screens start.
 */
package com.melbetra.healthsafety.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbetra.healthsafety.R;
import com.melbetra.healthsafety.model.Issues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompletedIssuesTest extends AppTest {

    /**
     * Ids count up from the list size, so the first issue added gets "1", the second "2", and so
     * on.
     */
    private static void issue(String userId, String date, String time) {
        Map<String, String> issue = new LinkedHashMap<>();
        issue.put("id", String.valueOf(stub.issues.size() + 1));
        issue.put("user_id", userId);
        issue.put("date", date);
        issue.put("time", time);
        stub.issues.add(issue);
    }

    /**
     * A hidden view reads as "hidden", so one string check covers both its text and its
     * visibility.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
    }

    @Test
    public void homeListsTheIssuesOfThePickedDate() throws Exception {
        String id = user("ann@example.org", "5", true);
        issue(id, "07-03-2026", "9:05");
        issue(id, "08-03-2026", "10:00");
        issue(id, "07-03-2026", "14:30");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnCompleted).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month counts from zero: (2026, 2, 7) is 7 March 2026, stored as "07-03-2026".
        picker.updateDate(2026, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07-03-2026", prefs().getString("date", ""));

        CompletedIssueDetailActivity screen = next(home, CompletedIssueDetailActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Three issues exist but only two fall on 07-03-2026, so exactly two rows are expected;
        // the 08-03-2026 issue must be filtered out.
        await(() -> list.getChildCount() == 2);
        assertEquals("07-03-2026 9:05", text(list.getChildAt(0), R.id.txt_date) + " " + text(list.getChildAt(0), R.id.txt_time));
        // The second row of the same date hides its date and time and its viewrel section, while
        // the first row shows "07-03-2026 9:05".
        assertEquals("hidden hidden", text(list.getChildAt(1), R.id.txt_date) + " " + text(list.getChildAt(1), R.id.txt_time));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.viewrel).getVisibility());

        // The date is cleared first so the next assertion proves the row click wrote it again.
        prefs().edit().putString("date", "").commit();
        list.getChildAt(1).performClick();
        assertEquals("07-03-2026", prefs().getString("date", ""));
        next(screen, CompletedIssueDetailActivity.class);
        screen.findViewById(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverErrorsAreShownAndRetriedTwiceAtMost() throws Exception {
        user("ann@example.org", "5", true);
        // Every request gets a 500 with no body, which the screen reports with a toast.
        serverAnswers(500, "");
        Robolectric.buildActivity(CompletedIssueDetailActivity.class).setup();
        await(() -> "Could not load the issues".equals(ShadowToast.getTextOfLatestToast()));
        answerAsTheStandIn();
        AtomicInteger requests = serverAnswers(200, "not json");
        Robolectric.buildActivity(CompletedIssueDetailActivity.class).setup();
        // A 200 reply that is not JSON brings three requests: the first plus two retries.
        await(() -> requests.get() == 3);
        // The pause and idle give any further retry time to arrive, so the count staying at 3
        // shows the retries stop.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, requests.get());
    }

    @Test
    public void listReplyCanBePassedOnAsSerializable() throws Exception {
        Issues reply = new Gson().fromJson("{\"userstatus\":{\"total_count\":\"5\"},\"issues\":[{\"date\":\"07-03-2026\"}]}", Issues.class);
        // writeObject throws NotSerializableException if any object reachable from the parsed
        // reply is not Serializable, so the test passes only when all of it is.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(reply);
    }

    @Test
    public void offlineSaysSoAndListsNothing() throws Exception {
        String id = user("ann@example.org", "5", true);
        issue(id, "07-03-2026", "9:05");
        prefs().edit().putString("date", "07-03-2026").commit();
        // With no active network, ConnectionHelper reports offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CompletedIssueDetailActivity screen = Robolectric.buildActivity(CompletedIssueDetailActivity.class).setup().get();
        assertEquals("Slow internet connection", ShadowToast.getTextOfLatestToast());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter stays null, so nothing was listed even after the wait.
        assertNull(((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter());
    }
}
