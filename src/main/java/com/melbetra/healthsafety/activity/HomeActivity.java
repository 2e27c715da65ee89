/*
 * Decides at launch whether to register or to work. A missing USER_ID sends the user to
 * RegisterActivity; otherwise the screen shows the stored tours left and then asks the server for
 * a fresh count. The camera button goes through CameraPresenter, which creates the image file and
 * calls back into openCamera, onActivityResult and then showImagePreview or showImageError. The
 * location read here is kept in two static strings for later screens. A picked date is saved to
 * the shared preferences before the completed-issues screen opens.
 */
package com.melbetra.healthsafety.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetra.healthsafety.R;
import com.melbetra.healthsafety.api.APIService;
import com.melbetra.healthsafety.api.APIUrl;
import com.melbetra.healthsafety.model.Home;
import com.melbetra.healthsafety.model.ImageFile;
import com.melbetra.healthsafety.other.AppsContants;
import com.melbetra.healthsafety.other.ConnectionHelper;
import com.melbetra.healthsafety.presenter.CameraPresenter;
import com.melbetra.healthsafety.presenter.UserActionListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launcher. Without a USER_ID in "MyPrefs" it opens RegisterActivity instead; otherwise it shows
 * the tours left and refreshes them from the server, keeps the device's position, starts the camera
 * for a new issue, and opens the completed issues of a picked date.
 */
public class HomeActivity extends AppCompatActivity implements com.melbetra.healthsafety.view.View, View.OnClickListener {

    /**
     * The two request codes tell apart the camera result in onActivityResult and the location
     * permission result in onRequestPermissionsResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1, REQUEST_LOCATION = 2;

    /**
     * The device's last known position, as IssueActivity uploads it; "" until one is known.
     */
    public static String Current_lat = "", Current_lon = "";

    /**
     * Shows the tours left: first the stored TOUR_LEFT, then the server's count once it arrives.
     */
    TextView txt_tour;
    ConnectionHelper helper;
    UserActionListener userActionListener;
    /**
     * Set in onCreate from the shared preferences; an empty value means nobody has registered on
     * this device.
     */
    String USER_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared static preferences that the rest of the app reads, so this must run
        // before any read of USER_ID, TOUR_LEFT or date.
        AppsContants.sharedpreferences = getSharedPreferences(AppsContants.MyPREFERENCES, MODE_PRIVATE);
        USER_ID = AppsContants.sharedpreferences.getString(AppsContants.USER_ID, "");
        // The finish and return stop the layout, location and network steps from running for an
        // unregistered user, and take this screen off the back stack.
        if (USER_ID.equals("")) {
            startActivity(new Intent(HomeActivity.this, RegisterActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        txt_tour = findViewById(R.id.txt_tour);
        // Showing the stored count first means an offline start still shows the last known number;
        // showTour overwrites it only on a usable reply.
        txt_tour.setText(AppsContants.sharedpreferences.getString(AppsContants.TOUR_LEFT, ""));
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnCompleted).setOnClickListener(this);
        // The presenter keeps this activity as its view and calls openCamera, showImagePreview and
        // showImageError on it.
        userActionListener = new CameraPresenter(this);

        helper = new ConnectionHelper(HomeActivity.this);
        // On the first run this may only ask for the permission; the position is then read again
        // from onRequestPermissionsResult.
        readLocation();
        showTour(USER_ID);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCamera:
                try {
                    // An IOException here means the image file could not be created, so the camera
                    // is never started and the same error toast as a cancelled capture is shown.
                    userActionListener.takePicture(HomeActivity.this);
                } catch (IOException e) {
                    showImageError();
                }
                break;
            case R.id.btnCompleted:
                setDate();
                break;
        }
    }

    /**
     * The picker opens on today's date. The picked date is saved as "date" in the dd-MM-yyyy form
     * that IssueActivity uploads, and CompletedIssueDetailActivity lists that date's issues.
     */
    private void setDate() {
        // One Calendar serves both purposes: its current fields open the picker on today, and
        // onDateSet overwrites them with the picked day before formatting.
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(HomeActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from zero, so picking 7 March 2026 arrives as (2026, 2, 7)
                // and is formatted as "07-03-2026".
                c.set(year, monthOfYear, dayOfMonth);
                SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
                editor.putString(AppsContants.date, new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime()));
                // commit writes synchronously, so the date is stored before the next activity
                // starts and reads it.
                editor.commit();
                startActivity(new Intent(HomeActivity.this, CompletedIssueDetailActivity.class));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Keeps the last known GPS, else network, position; asks for the permission first if needed.
     */
    private void readLocation() {
        // Without the permission the method only asks for it and returns, so Current_lat and
        // Current_lon keep their old values ("" on a fresh start).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS is tried first; if it has no last fix the network provider is used, and if both are
        // null the previous values stay.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            Current_lat = String.valueOf(location.getLatitude());
            Current_lon = String.valueOf(location.getLongitude());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted location request reads the position again; a denial or an empty result
        // array leaves the stored position unchanged.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readLocation();
        }
    }

    @Override
    public void openCamera(Context mContext, ImageFile imageFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from the FileProvider authority
        // "<package>.fileprovider" and writes the photo straight into the presenter's file; the
        // flag lets it write there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", imageFile.getFile()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this request code count: RESULT_OK makes the presenter pass the file
        // path on, and any other result, such as a cancel, ends in the error toast.
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                userActionListener.imageAvailable();
            } else {
                userActionListener.imageCaptureFailed();
            }
        }
    }

    @Override
    public void showImagePreview(@NonNull String imagePath) {
        // IssueActivity reads the photo's absolute path from the "camera_image" extra.
        Intent intent = new Intent(HomeActivity.this, IssueActivity.class);
        intent.putExtra("camera_image", imagePath);
        startActivity(intent);
    }

    @Override
    public void showImageError() {
        Toast.makeText(HomeActivity.this, "Could not take the photo", Toast.LENGTH_SHORT).show();
    }

    public void showTour(String user_id) {
        // Offline, no request is made and the stored count on screen stays as it is.
        if (!helper.isConnectingToInternet()) {
            Toast.makeText(HomeActivity.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new Retrofit client is built for each call, with the shared base URL and Gson turning
        // the JSON reply into Home rows.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<List<Home>> call = retrofit.create(APIService.class).showTour(user_id);
        call.enqueue(new Callback<List<Home>>() {
            @Override
            public void onResponse(Call<List<Home>> call, Response<List<Home>> response) {
                // Retrofit gives a null body for a non-2xx reply; that, like an empty list, leaves
                // both the screen and the stored count unchanged.
                if (response.body() == null || response.body().isEmpty()) {
                    return;
                }
                // Only the first row is read; its remain_tour is stored as TOUR_LEFT so the next
                // start shows it before the network answers.
                String tours = response.body().get(0).getRemain_tour();
                SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
                editor.putString(AppsContants.TOUR_LEFT, tours);
                editor.commit();
                txt_tour.setText(tours);
            }

            @Override
            public void onFailure(Call<List<Home>> call, Throwable t) {
                // Runs when the request fails or the reply cannot be parsed; the count on screen
                // stays unchanged.
                Toast.makeText(HomeActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
