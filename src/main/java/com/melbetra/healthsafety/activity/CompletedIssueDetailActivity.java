/*
 * Shows one user's completed issues for a single date. onCreate reads the user ID and the date
 * from the "MyPrefs" preferences, then calls showCompletedIssues, which asks the server for all of
 * that user's completed issues through Retrofit. The response callback keeps only the issues whose
 * date string equals the stored date and shows them in a vertical RecyclerView through
 * AllIssuesAdapter. These preferences are reached through the static
 * AppsContants.sharedpreferences field, which this screen reassigns both before reading and before
 * writing.
 */
package com.melbetra.healthsafety.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melbetra.healthsafety.R;
import com.melbetra.healthsafety.adapter.AllIssuesAdapter;
import com.melbetra.healthsafety.api.APIService;
import com.melbetra.healthsafety.api.APIUrl;
import com.melbetra.healthsafety.model.CompleetedIssues;
import com.melbetra.healthsafety.model.Issues;
import com.melbetra.healthsafety.other.AppsContants;
import com.melbetra.healthsafety.other.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CompletedIssueDetailActivity extends AppCompatActivity {
    RecyclerView recyclerview;
    List<CompleetedIssues> issuesList;
    List<CompleetedIssues> issuesOfDate;
    Boolean isInternet;
    ImageView img_back;
    ConnectionHelper helper;
    String USER_ID = "";
    String date = "";
    /**
     * Counts failed requests over the life of this screen. It starts at zero and is never reset,
     * so the retry limit covers all calls together.
     */
    int retries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_issue_detail);

        recyclerview = findViewById(R.id.recyclerview);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This replaces whatever the static field held before with this screen's preferences
        // instance.
        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        USER_ID = AppsContants.sharedpreferences.getString("USER_ID", "");
        // Read once here. The response callback compares each issue's date against this value.
        date = AppsContants.sharedpreferences.getString("date", "");


        helper = new ConnectionHelper(CompletedIssueDetailActivity.this);
        isInternet = helper.isConnectingToInternet();


        // The request runs asynchronously, so onCreate returns before any list is shown, and the
        // screen stays empty until a response arrives.
        showCompletedIssues(USER_ID);
    }

    public void showCompletedIssues(String user_id) {
        // Connectivity is checked on every call, retries included.
        if (helper.isConnectingToInternet()) {


            // A new Retrofit client is built on every call, so each retry creates its own.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(APIUrl.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

            APIService apiService = retrofit.create(APIService.class);
            Call<Issues> call = apiService.showCompletedIssues(user_id);
            call.enqueue(new Callback<Issues>() {
                @Override
                public void onResponse(Call<Issues> call, Response<Issues> response) {
                    // An error status has no body, and nothing is listed.
                    if (response.body() == null) {
                        Toast.makeText(CompletedIssueDetailActivity.this, "Could not load the issues", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    issuesList = response.body().getIssues();
                    issuesOfDate = new ArrayList<>();
                    // keep only the issues for the date selected on the previous screen
                    for (int i = 0; i < issuesList.size(); i++) {
                        Log.e("bgbgbb", issuesList.get(i).getDate() + "issuesList.get(i).getDate()");
                        Log.e("bgbgbb", date + "date");

                        // Exact string comparison: a date written in another format is dropped
                        // even if it names the same day.
                        if (issuesList.get(i).getDate().equals(date)) {
                            issuesOfDate.add(issuesList.get(i));
                        }
                    }
                    Log.e("bgbgbb", issuesOfDate.size() + "issuesOfDate.size()");

                    LinearLayoutManager layoutManager = new LinearLayoutManager(CompletedIssueDetailActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    // The layout manager and adapter are set anew on each successful response,
                    // replacing any earlier list.
                    recyclerview.setLayoutManager(layoutManager);
                    recyclerview.setItemAnimator(new DefaultItemAnimator());

                    recyclerview.setAdapter(new AllIssuesAdapter(CompletedIssueDetailActivity.this, issuesOfDate, new AllIssuesAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CompleetedIssues tour, int pos) {

                            // Every listed item's date already equals the stored date, so this
                            // write keeps the same value and the new instance of this screen loads
                            // the same filtered list.
                            AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
                            editor.putString("date", tour.getDate());
                            editor.commit();

                            Intent in = new Intent(CompletedIssueDetailActivity.this, CompletedIssueDetailActivity.class);
                            startActivity(in);
                        }
                    }));
                }

                @Override
                public void onFailure(Call<Issues> call, Throwable t) {
                    // A failure calls showCompletedIssues again, at most twice and only while the
                    // screen is open; it rechecks connectivity before resending.
                    Log.e("bgbgbb", t.toString() + "onFailure");
                    Toast.makeText(CompletedIssueDetailActivity.this, "" + t.toString(), Toast.LENGTH_SHORT).show();
                    // With retries starting at 0, the first failure tests 0 against 2 and retries.
                    // The second tests 1 against 2 and retries. The third tests 2 against 2 and
                    // stops, so at most three requests are sent.
                    if (retries++ < 2 && !isFinishing()) {
                        // retry the request
                        showCompletedIssues(USER_ID);
                    }
                }
            });
        } else {
            // When offline, no request is sent and no adapter is set, so the list stays empty.
            Toast.makeText(CompletedIssueDetailActivity.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
        }
    }


}
