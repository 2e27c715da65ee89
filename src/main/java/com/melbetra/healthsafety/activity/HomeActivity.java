package com.melbetra.healthsafety.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetra.healthsafety.R;
import com.melbetra.healthsafety.api.APIService;
import com.melbetra.healthsafety.api.APIUrl;
import com.melbetra.healthsafety.model.Home;
import com.melbetra.healthsafety.other.AppsContants;
import com.melbetra.healthsafety.other.ConnectionHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launcher. Without a USER_ID in "MyPrefs" it opens RegisterActivity instead; otherwise it shows
 * the tours left and refreshes them from the server.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The device's last known position, as IssueActivity uploads it; "" until one is known.
     */
    public static String Current_lat = "", Current_lon = "";

    TextView txt_tour;
    ConnectionHelper helper;
    String USER_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsContants.sharedpreferences = getSharedPreferences(AppsContants.MyPREFERENCES, MODE_PRIVATE);
        USER_ID = AppsContants.sharedpreferences.getString(AppsContants.USER_ID, "");
        if (USER_ID.equals("")) {
            startActivity(new Intent(HomeActivity.this, RegisterActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        txt_tour = findViewById(R.id.txt_tour);
        txt_tour.setText(AppsContants.sharedpreferences.getString(AppsContants.TOUR_LEFT, ""));

        helper = new ConnectionHelper(HomeActivity.this);
        showTour(USER_ID);
    }

    public void showTour(String user_id) {
        if (!helper.isConnectingToInternet()) {
            Toast.makeText(HomeActivity.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<List<Home>> call = retrofit.create(APIService.class).showTour(user_id);
        call.enqueue(new Callback<List<Home>>() {
            @Override
            public void onResponse(Call<List<Home>> call, Response<List<Home>> response) {
                if (response.body() == null || response.body().isEmpty()) {
                    return;
                }
                String tours = response.body().get(0).getRemain_tour();
                SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
                editor.putString(AppsContants.TOUR_LEFT, tours);
                editor.commit();
                txt_tour.setText(tours);
            }

            @Override
            public void onFailure(Call<List<Home>> call, Throwable t) {
                Toast.makeText(HomeActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
