/*
 * Checks the registration and home flows. A launcher with no stored user goes to RegisterActivity,
 * and a successful sign-up stores the user id and tour count before Home shows them. The form's
 * fields are checked in a fixed order before anything is sent. The tests also cover a refused
 * email, a server error, the tours left that the server counts, and Home when offline. The helper
 * fill opens a fresh RegisterActivity for each form and presses the enter button.
 */
package com.melbetra.healthsafety.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.melbetra.healthsafety.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterAndHomeTest extends AppTest {

    /**
     * Each call builds a new activity, so no field value carries over between cases.
     */
    private RegisterActivity fill(String email, String password, String confirm, String tours) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etEmail, email);
        type(register, R.id.etPassword, password);
        type(register, R.id.etConfirmPassword, confirm);
        type(register, R.id.etnumberofsaftytour, tours);
        register.findViewById(R.id.btnEnter).performClick();
        return register;
    }

    @Test
    public void launcherRegistersTheUserAndOpensHome() throws Exception {
        HomeActivity start = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Preferences are empty at the start of this test, so the launcher finishes at once and
        // only starts registration.
        assertTrue(start.isFinishing());
        RegisterActivity register = next(start, RegisterActivity.class);
        register.findViewById(R.id.img_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 counts from zero, so this picks 7 March; registration shows it as
        // "07-March-2026", not the dd-MM-yyyy form used for issues.
        picker.updateDate(2026, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07-March-2026", ((TextView) register.findViewById(R.id.txt_date)).getText().toString());
        type(register, R.id.etEmail, "ann@example.org");
        type(register, R.id.etPassword, "secret1");
        type(register, R.id.etConfirmPassword, "secret1");
        type(register, R.id.etnumberofsaftytour, "4");
        register.findViewById(R.id.btnEnter).performClick();

        await(register::isFinishing);
        Map<String, String> user = stub.users.get(0);
        assertEquals("ann@example.org", user.get("email"));
        assertEquals("secret1", user.get("password"));
        assertEquals("07-March-2026", user.get("dates"));
        // The id the server gave the new user is stored as USER_ID, so the next HomeActivity does
        // not redirect again.
        assertEquals(user.get("id"), prefs().getString("USER_ID", ""));
        assertEquals("4", prefs().getString("TOUR_LEFT", ""));
        HomeActivity home = next(register, HomeActivity.class);
        assertEquals("4", ((TextView) home.findViewById(R.id.txt_tour)).getText().toString());
    }

    @Test
    public void eachFieldIsCheckedInOrderAndNothingIsSentUntilAllPass() throws Exception {
        // Each row holds email, password, confirmation, tour count and the expected toast. Each
        // row fails at a later field than the one before, so the order of the checks is tested:
        // for example "abc" has only 3 characters and fails the 6-character minimum.
        String[][] cases = {
                {"", "", "", "", "Enter your Email"},
                {"a@b.c", "", "", "", "Please enter your password"},
                {"a@b.c", "abc", "abc", "2", "Password must be at least 6 characters"},
                {"a@b.c", "secret1", "secret2", "2", "Password and confirm password not match"},
                {"a@b.c", "secret1", "secret1", "", "Enter number of tours"},
        };
        for (String[] form : cases) {
            RegisterActivity register = fill(form[0], form[1], form[2], form[3]);
            // Each failing form shows its toast but no dialog, and the screen stays open.
            assertEquals(form[4], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(register.isFinishing());
        }
        // The wait gives any stray request time to arrive; the stub must still have no users.
        Thread.sleep(100);
        assertTrue(stub.users.isEmpty());
    }

    @Test
    public void takenEmailShowsTheServersRefusal() throws Exception {
        // The stub already holds this email but the user is not logged in, so USER_ID stays empty.
        user("ann@example.org", "2", false);
        RegisterActivity register = fill("ann@example.org", "secret1", "secret1", "3");
        await(() -> WebServiceStub.EMAIL_TAKEN.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals(1, stub.users.size());
        // A refusal stores nothing, so the app still sees no registered user.
        assertEquals("", prefs().getString("USER_ID", ""));
    }

    @Test
    public void serverErrorOnSignUpIsShownAndNothingIsStored() throws Exception {
        // A 500 on sign-up must show the generic toast and keep the form open.
        serverAnswers(500, "");
        RegisterActivity register = fill("ann@example.org", "secret1", "secret1", "3");
        await(() -> "Could not register, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals("", prefs().getString("USER_ID", ""));
    }

    @Test
    public void homeShowsTheToursLeftThatTheServerCounts() throws Exception {
        String id = user("ann@example.org", "5", true);
        for (int i = 0; i < 2; i++) {
            // The user was given 5 tours and has 2 issues, so the server's count is 5 - 2 = 3.
            stub.issues.add(java.util.Collections.singletonMap("user_id", id));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView tours = home.findViewById(R.id.txt_tour);
        // The screen first shows the stored "5", then switches to "3" when the reply comes; the
        // reply is also stored as TOUR_LEFT.
        await(() -> tours.getText().toString().equals("3"));
        assertEquals("3", prefs().getString("TOUR_LEFT", ""));
    }

    @Test
    public void homeOfflineSaysSoAndKeepsTheStoredCount() {
        user("ann@example.org", "5", true);
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, showTour returns before any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Slow internet connection", ShadowToast.getTextOfLatestToast());
        // The stored "5" stays on screen because no reply replaced it.
        assertEquals("5", ((TextView) home.findViewById(R.id.txt_tour)).getText().toString());
    }
}
