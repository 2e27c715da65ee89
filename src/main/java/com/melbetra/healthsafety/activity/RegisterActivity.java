/*
 * Registers a new account from an email, a password with its confirmation, a number of safety
 * tours and an optional date picked from a dialog. The Enter button runs the field checks in order
 * and stops at the first failure with a toast. When all checks pass, it shows a progress dialog
 * and posts the fields through Retrofit. The dialog is closed only in signup's callbacks. A
 * "successfully" reply stores the returned id and tour count in MyPrefs as USER_ID and TOUR_LEFT,
 * then moves to HomeActivity; any other reply text is shown to the user.
 */
package com.melbetra.healthsafety.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetra.healthsafety.R;
import com.melbetra.healthsafety.api.APIService;
import com.melbetra.healthsafety.api.APIUrl;
import com.melbetra.healthsafety.model.Register;
import com.melbetra.healthsafety.other.AppsContants;
import com.melbetra.models.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etEmail, etPassword, etnumberofsaftytour, etConfirmPassword;
    Button btnEnter;
    ImageView img_date;
    int mYear, mMonth, mDay;
    TextView txt_date;
    /**
     * s_date holds the picked date as year-month-day without padding, and s holds the same date as
     * it appears in txt_date.
     */
    String s_date = "", s = "";
    String email = "";
    String password = "";
    String confirmpassword = "";
    String no_of_tours = "";
    String date = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        etnumberofsaftytour = findViewById(R.id.etnumberofsaftytour);
        txt_date = findViewById(R.id.txt_date);
        img_date = findViewById(R.id.img_date);
        btnEnter = findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(this);
        img_date.setOnClickListener(this);
    }

    /**
     * Must be called only after progressDialog is set, because both callbacks dismiss it.
     */
    private void signup(String Email, String Password, String number_of_tour, String Date) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        // The fields are wrapped in a User and read back through its getters, in the order email,
        // password, tour count, date.
        User user = new User(Email, Password, number_of_tour, Date);
        Call<Register> call = service.createUser(user.getEmail(),
                user.getPassword(), user.getNumber_of_safty_tour_to_becompleted(), user.getDates());
        call.enqueue(new Callback<Register>() {
            @Override
            public void onResponse(Call<Register> call, Response<Register> response) {
                progressDialog.dismiss();
                // An error status has no body; the user stays on this screen.
                if (response.body() == null) {
                    Toast.makeText(getApplicationContext(), "Could not register, please try again", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e("successfully", response.body().getId() + "successfully");
                Log.e("successfully", response.body().getNumber_of_safty_tour_to_becompleted() + "successfully");

                // Any result other than the exact text "successfully" is shown as-is, and the user
                // stays here to correct the fields.
                if (!response.body().getResult().equals("successfully")) {
                    Toast.makeText(getApplicationContext(), response.body().getResult(), Toast.LENGTH_LONG).show();
                }
                if (response.body().getResult().equals("successfully")) {
                    Toast.makeText(getApplicationContext(), "You have registered to Health and safety ", Toast.LENGTH_LONG).show();
                    // finish() does not stop this method, so the preferences below are still saved
                    // and HomeActivity is still started.
                    finish();
                    AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
                    // These are the keys that IssueActivity later reads (USER_ID) and overwrites
                    // (TOUR_LEFT).
                    editor.putString("USER_ID", response.body().getId());
                    editor.putString("TOUR_LEFT", response.body().getNumber_of_safty_tour_to_becompleted());
                    editor.commit();
                    Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void onFailure(Call<Register> call, Throwable t) {
                progressDialog.dismiss();
                // A network or conversion failure shows the exception message, and the form stays
                // filled in.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_date:
                setDate();
                break;
            case R.id.btnEnter:
                validation();
                break;
        }
    }

    private void validation() {
        email = etEmail.getText().toString();
        password = etPassword.getText().toString();
        confirmpassword = etConfirmPassword.getText().toString();
        no_of_tours = etnumberofsaftytour.getText().toString();
        date = txt_date.getText().toString().trim();
        // Checked in this order: email, password present, length at least 6 (so "abc12" is
        // rejected), confirmation match, and tour count. The date is not checked, so whatever
        // txt_date holds is sent.
        if (email.equals("")) {
            Toast.makeText(getApplicationContext(), "Enter your Email", Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter your password", Toast.LENGTH_SHORT).show();
        } else if (password.equals("") || password.length() < 6) {
            Toast.makeText(getApplicationContext(), "Password must be at least 6 characters", Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmpassword)) {
            Toast.makeText(getApplicationContext(), "Password and confirm password not match", Toast.LENGTH_SHORT).show();
        } else if (no_of_tours.equals("")) {
            Toast.makeText(getApplicationContext(), "Enter number of tours", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is created and shown before the request starts, and signup's callbacks
            // dismiss it.
            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("please wait.");
            progressDialog.show();
            signup(email, password, no_of_tours, date);
        }
    }

    private void setDate() {
        // The picker opens on today's date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.ENGLISH);
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "dd-MMMM-yyyy", Locale.ENGLISH);
                        // monthOfYear counts from 0, hence the +1. With year Y, monthOfYear 2 and
                        // dayOfMonth 5, this builds "Y-3-5", and the yyyy-MM-dd parse still
                        // accepts the unpadded digits.
                        s_date = year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth;
                        try {
                            Date date = dateFormatter.parse(s_date);
                            // Rewrites the date with the day, the full English month name and the
                            // year; the example above becomes "05-March-Y".
                            s = dateFormat.format(date);
                            txt_date.setText(s);
                        } catch (ParseException e) {
                            // A parse failure shows its message and leaves txt_date as it was.
                            Toast.makeText(RegisterActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }
}
