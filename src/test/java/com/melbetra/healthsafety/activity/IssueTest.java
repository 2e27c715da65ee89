/*
 * Checks the issue upload flow: getting the location and its permission on Home, the camera round
 * trip, and what is uploaded. The upload sends the text, user id, position, geocoded address,
 * date, time and photo bytes, and the count of tours left goes down. A fixed geocoder shadow
 * returns the same addresses for any position, and issueScreen opens IssueActivity directly on a
 * temporary photo file, skipping the camera. Other tests cover an unknown user, an empty address,
 * failed or unparsable uploads, going offline, and a broadcast that swaps the photo.
 */
package com.melbetra.healthsafety.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.melbetra.healthsafety.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import webservice.WebServiceStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in this class uses FixedGeocoder in place of the device geocoder.
 */
@Config(shadows = IssueTest.FixedGeocoder.class)
public class IssueTest extends AppTest {

    /** The device's geocoder, finding the same addresses for every position. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * ADDRESS and found are static and shared, so each test that relies on the geocoder sets
         * found itself before the upload.
         */
        static final Address ADDRESS = new Address(Locale.UK);
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    /**
     * The photo goes into a temporary file whose path becomes the "camera_image" extra, just as
     * HomeActivity passes it on after a capture.
     */
    private static IssueActivity issueScreen(String text, byte[] photo) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueActivity.class).putExtra("camera_image", file.getPath());
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, intent).setup().get();
        type(issue, R.id.edtText, text);
        return issue;
    }

    @Test
    public void photoTakenFromHomeIsUploadedWithItsPlaceDateAndTime() throws Exception {
        String id = user("ann@example.org", "3", true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.125);
        // Only the network provider has a fix, so readLocation's GPS lookup returns null and the
        // network fallback gives 51.5 / -0.125.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        FixedGeocoder.ADDRESS.setAddressLine(0, "1 High Street");
        FixedGeocoder.found = Collections.singletonList(FixedGeocoder.ADDRESS);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The permission is not granted yet, so onCreate asks for it and reads no position, which
        // leaves Current_lat "".
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", HomeActivity.Current_lat);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting and then delivering the result makes HomeActivity read the position again, and
        // now Current_lat becomes "51.5".
        home.onRequestPermissionsResult(HomeActivity.REQUEST_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("51.5", HomeActivity.Current_lat);

        home.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bytes include 0xff, 0, 10 and 13, so any change to the bytes on the way, such as a
        // text conversion, would fail the comparison.
        byte[] photo = {1, 2, 3, (byte) 0xff, 0, 10, 13};
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes to the FileProvider URI from the camera intent, doing what the camera app would
        // do.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        // RESULT_OK leads from the presenter to showImagePreview, which starts IssueActivity with
        // the photo's path.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        IssueActivity issue = next(home, IssueActivity.class);
        type(issue, R.id.edtText, "Loose cable");
        issue.findViewById(R.id.btnPhoto).performClick();

        // Finishing marks a successful upload; the stub's stored issue is then checked field by
        // field.
        await(issue::isFinishing);
        Map<String, String> sent = stub.issues.get(0);
        assertEquals("Loose cable", sent.get("text"));
        assertEquals(id, sent.get("user_id"));
        assertEquals("51.5", sent.get("latitude"));
        assertEquals("-0.125", sent.get("longitude"));
        assertEquals("1 High Street", sent.get("address"));
        // The date is today's date in dd-MM-yyyy form, and the time only has to match H:mm or
        // HH:mm, so the test does not depend on the clock.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), sent.get("date"));
        assertTrue(sent.get("time").matches("\\d{1,2}:\\d{2}"));
        assertArrayEquals(photo, stub.images.get(sent.get("id")));
        // The user started with 3 tours, and one upload brings TOUR_LEFT down to "2".
        assertEquals("2", prefs().getString("TOUR_LEFT", ""));
        assertEquals("Your issue is uploaded", ShadowToast.getTextOfLatestToast());
        next(issue, HomeActivity.class);
    }

    @Test
    public void cancelledCaptureShowsTheErrorAndOpensNothing() {
        user("ann@example.org", "3", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("Could not take the photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void unknownUserIsToldToContactTheAdmin() throws Exception {
        // Id 99 was never added to the stub, so the server refuses this user.
        prefs().edit().putString("USER_ID", "99").commit();
        IssueActivity issue = issueScreen("Wet floor", new byte[]{7});
        issue.findViewById(R.id.btnPhoto).performClick();
        // The screen finishes even on this refusal, and no issue is stored.
        await(issue::isFinishing);
        assertEquals(WebServiceStub.NOT_ACTIVE, ShadowToast.getTextOfLatestToast());
        assertTrue(stub.issues.isEmpty());
    }

    @Test
    public void placeWithoutAddressAndFailedUploadsKeepTheIssueOnScreen() throws Exception {
        user("ann@example.org", "3", true);
        HomeActivity.Current_lat = "51.5";
        HomeActivity.Current_lon = "-0.125";
        // An empty geocoder result must end in an empty address, checked once the upload succeeds.
        FixedGeocoder.found = Collections.emptyList();
        IssueActivity issue = issueScreen("Wet floor", new byte[]{7});
        serverAnswers(500, "");
        issue.findViewById(R.id.btnPhoto).performClick();
        // A 500 reply gives the failure toast, and the screen stays open.
        await(() -> "Your issue could not be uploaded".equals(ShadowToast.getTextOfLatestToast()));
        answerAsTheStandIn();
        ShadowToast.reset();
        // The toast is reset first, so the next await sees a new failure toast and not the one
        // from the 500.
        AtomicInteger requests = serverAnswers(200, "not json");
        issue.findViewById(R.id.btnPhoto).performClick();
        await(() -> "Your issue could not be uploaded".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // A reply that is not JSON brings three requests, the first plus two retries, and the
        // issue stays on screen.
        assertEquals(3, requests.get());
        assertFalse(issue.isFinishing());
        // With the fixed answer removed, the same screen can upload on the next tap.
        answerAsTheStandIn();
        issue.findViewById(R.id.btnPhoto).performClick();
        await(issue::isFinishing);
        assertEquals("", stub.issues.get(0).get("address"));
    }

    @Test
    public void offlineUploadSendsNothing() throws Exception {
        user("ann@example.org", "3", true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IssueActivity issue = issueScreen("Wet floor", new byte[]{7});
        issue.findViewById(R.id.btnPhoto).performClick();
        // The toast comes at once, before any request, and neither the wait nor the screen shows
        // an upload.
        assertEquals("Slow internet connection", ShadowToast.getTextOfLatestToast());
        Thread.sleep(100);
        assertFalse(issue.isFinishing());
        assertTrue(stub.issues.isEmpty());
    }

    @Test
    public void broadcastSwapsThePhotoThatIsUploaded() throws Exception {
        user("ann@example.org", "3", true);
        IssueActivity issue = issueScreen("Wet floor", new byte[]{1});
        File other = File.createTempFile("other", ".jpg");
        Files.write(other.toPath(), new byte[]{2, 2});
        // The "image" extra holds a "camera," prefix and then the file path; after the main looper
        // runs, the screen uploads that file instead of the one it opened with.
        LocalBroadcastManager.getInstance(issue).sendBroadcast(
                new Intent("image_showImagePreview").putExtra("image", "camera," + other.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        issue.findViewById(R.id.btnPhoto).performClick();
        await(issue::isFinishing);
        // Both the bytes and the file name sent must come from the swapped file.
        assertArrayEquals(new byte[]{2, 2}, stub.images.get(stub.issues.get(0).get("id")));
        assertEquals(other.getName(), stub.issues.get(0).get("image"));
    }
}
