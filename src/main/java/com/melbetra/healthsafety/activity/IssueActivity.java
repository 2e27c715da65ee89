/*
 * Builds and sends an issue report for a photo taken before this screen opened. onCreate stamps
 * the date and time, shows the photo, and reverse-geocodes HomeActivity's stored coordinates into
 * a one-line address. It also reads USER_ID from MyPrefs and listens for local broadcasts that can
 * swap the image path. Tapping the photo button posts the file and form fields as one multipart
 * Retrofit request. A failed request is retried up to twice, and an answered one stores the
 * remaining tour count and returns to HomeActivity.
 */
package com.melbetra.healthsafety.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melbetra.healthsafety.R;
import com.melbetra.healthsafety.api.APIService;
import com.melbetra.healthsafety.api.APIUrl;
import com.melbetra.healthsafety.other.AppsContants;
import com.melbetra.healthsafety.other.ConnectionHelper;
import com.melbetra.healthsafety.presenter.UserActionListener;
import com.melbetra.models.Result;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IssueActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView imageEvends, close;
    Button btnPhoto;
    int mYear, mMonth, mDay;
    Boolean isInternet;
    UserActionListener userActionListener;
    /**
     * image holds the path that gets uploaded: first the camera_image extra, then the second
     * comma-separated part of any broadcast, whose first part goes to imageofcamera.
     */
    String image = "", imageofcamera = "";
    ConnectionHelper helper;
    ProgressDialog progressDialog;
    EditText edtText;
    /**
     * address1 stays "" unless geocoding returns a line, and it is sent as "" in that case;
     * issueDate and issueTime are filled once by setDate.
     */
    String USER_ID = "", s_date = "", s = "", address1 = "", format = "", issueTime = "", issueDate = "";
    /**
     * Counts failed attempts for the current tap, so it bounds the retries in onFailure.
     */
    int retries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);
        // Runs first, so the date and time sent are when the screen opened, not when the user taps
        // send.
        setDate();
        initViews();

        // An empty latitude skips geocoding, and the report goes out with an empty address.
        if (!HomeActivity.Current_lat.equals("")) {
            try {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                // The stored coordinates are strings, parsed to doubles here; at most one address
                // is asked for.
                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(HomeActivity.Current_lat), Double.parseDouble(HomeActivity.Current_lon), 1);
                // Only the first line of the first geocoder result is kept as the address. With no
                // result, address1 stays "".
                if (addresses != null && !addresses.isEmpty()) {
                    address1 = addresses.get(0).getAddressLine(0);
                }
                Log.e("aaa", address1 + "address1");
                Log.e("aaa", HomeActivity.Current_lat + "address1");
                Log.e("aaa", HomeActivity.Current_lon + "address1");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        helper = new ConnectionHelper(IssueActivity.this);
        isInternet = helper.isConnectingToInternet();

        // Replaces the shared static preferences handle; USER_ID reads as "" if nothing was stored
        // under that key.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        USER_ID = AppsContants.sharedpreferences.getString("USER_ID", "");
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as this
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("image_showImagePreview"));

    }

    private void initViews() {
        imageEvends = findViewById(R.id.imageEvends);
        // Rotates only the on-screen preview; the file that is sent is left as it is.
        imageEvends.setRotation(90);
        btnPhoto = findViewById(R.id.btnPhoto);
        edtText = findViewById(R.id.edtText);
        close = findViewById(R.id.close);
        btnPhoto.setOnClickListener(this);
        close.setOnClickListener(this);
        // The extra is a precondition: without it onCreate throws and the activity never shows.
        if (!getIntent().hasExtra("camera_image")) {
            throw new IllegalArgumentException("Activity cannot find  extras " + "camera_image");
        }
        image = getIntent().getStringExtra("camera_image");
        // The same string is parsed as a URI here and later used as a plain File path by
        // uploadMultiFile.
        Uri myUri = Uri.parse(image);
        imageEvends.setImageURI(myUri);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects "first,second"; with no comma, parts[1] throws
            // ArrayIndexOutOfBoundsException inside the receiver.
            image = intent.getStringExtra("image");
            Log.e("imageUrl", image + "BroadcastReceiver");
            String[] parts = image.split(",");
            imageofcamera = parts[0];
            image = parts[1];
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(IssueActivity.this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.btnPhoto:
                // Resetting here gives every tap its own budget of two retries.
                retries = 0;
                uploadMultiFile(image);
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name, and onFailure passes this parameter back
     * in, so each retry sends the same path.
     */
    private void uploadMultiFile(String imageofcamera) {
        // Connectivity is checked again on each attempt; when offline, only a toast appears and no
        // dialog is shown.
        if (helper.isConnectingToInternet()) {
            progressDialog = new ProgressDialog(IssueActivity.this);
            progressDialog.setMessage("Please wait");
            progressDialog.show();
            File file1 = new File(imageofcamera);
            Log.e("uploadMultiFile", "address1 " + address1);
            Log.e("uploadMultiFile", "HomeActivity.Current_lat " + HomeActivity.Current_lat);
            Log.e("uploadMultiFile", "HomeActivity.Current_lon " + HomeActivity.Current_lon);
            // The whole file is the body, under the form field "image" with the file's own name
            // and a wildcard media type.
            RequestBody requestBody1 =
                    RequestBody.create(
                            MediaType.parse("*/*"),
                            file1
                    );
            MultipartBody.Part fileImage = MultipartBody.Part.createFormData("image", file1.getName(), requestBody1);
            RequestBody issue = RequestBody.create(MediaType.parse("text/plain"), edtText.getText().toString().trim());
            RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), USER_ID);
            RequestBody latitude = RequestBody.create(MediaType.parse("text/plain"), HomeActivity.Current_lat);
            RequestBody longitude = RequestBody.create(MediaType.parse("text/plain"), HomeActivity.Current_lon);
            RequestBody address = RequestBody.create(MediaType.parse("text/plain"), address1);
            RequestBody dates = RequestBody.create(MediaType.parse("text/plain"), issueDate);
            RequestBody time = RequestBody.create(MediaType.parse("text/plain"), issueTime);
            // The time zone field is always sent as empty text.
            RequestBody timeZone = RequestBody.create(MediaType.parse("text/plain"), "");
            // A new Retrofit client is built for each attempt, using BASE_URL and a Gson converter
            // for the Result reply.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(APIUrl.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            APIService service = retrofit.create(APIService.class);
            // Arguments go in this order: image, issue text, user id, address, latitude,
            // longitude, time, date, time zone.
            Call<Result> call = service.uploadMultiFile(fileImage, issue, user_id, address, latitude, longitude, time, dates, timeZone);
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    progressDialog.dismiss();
                    // An error status has no body: nothing was uploaded, and the screen stays open.
                    if (response.body() == null) {
                        Toast.makeText(IssueActivity.this, "Your issue could not be uploaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // TOUR_LEFT is overwritten with the server's remaining count before the result
                    // is checked, so an inactive-user reply updates it too.
                    AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
                    editor.putString("TOUR_LEFT", response.body().getRemain_tour());
                    editor.commit();
                    // An exact string match; any other result text is reported as a successful
                    // upload.
                    if (response.body().getResult().equals("You are not active user, please contact to Admin")) {
                        Toast.makeText(IssueActivity.this, "You are not active user, please contact to Admin", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IssueActivity.this, "Your issue is uploaded", Toast.LENGTH_SHORT).show();
                    }
                    Log.e("uploadMultiFile", "nhnhnhnhnhnh " + response.body().getResult() + "uploadMultiFile");
                    // Both branches close this screen and start HomeActivity.
                    finish();
                    Intent i = new Intent(IssueActivity.this, HomeActivity.class);
                    startActivity(i);
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    progressDialog.dismiss();
                    // Retries the same path at most twice while the screen is open. Each retry
                    // checks the connection again and shows a new dialog; with no connection it
                    // stops at the toast.
                    if (retries++ < 2 && !isFinishing()) {
                        uploadMultiFile(imageofcamera);
                    } else {
                        Toast.makeText(IssueActivity.this, "Your issue could not be uploaded", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Slow internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills issueDate as dd-MM-yyyy and issueTime as hours:minutes from the current local time.
     */
    private void setDate() {
        // Formats the current moment in the default locale, then splits it at the space and at the
        // colons. Parsing the hour and minute to int drops their leading zeros.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        String[] split = simpledateformat.format(date).split(" ");
        String date1 = split[0];
        String[] split1 = split[1].split(":");
        String hours = split1[0];
        String minutes = split1[1];
        int h = Integer.parseInt(hours);
        int m = Integer.parseInt(minutes);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.ENGLISH);
        try {
            // Reparses the yyyy/MM/dd part and rewrites it with dashes; if parsing fails,
            // issueDate stays "".
            issueDate = dateFormat.format(dateFormatter.parse(date1));
            Log.e("timezone", issueDate + "nynyn");
        } catch (Exception e) {
            Log.e("timezone", e.getMessage() + "Exception");
            e.printStackTrace();
        }
        // Only the minute is padded again: at 09:07, h is 9 and m is 7, giving "9:07"; at 14:30 it
        // gives "14:30".
        if (m < 10) {
            issueTime = (h + ":" + "0" + m);
            Log.e("timmmmm", h + ":" + "0" + m + " " + format + "timezone");
        } else {
            issueTime = h + ":" + m;
            Log.e("timmmmm", h + ":" + m + " " + format + "timezone");
        }
    }
}
