/*
 * Declares the Retrofit calls to the backend. Each call posts to webservice/process.php, and its
 * action query value picks the operation. The form-encoded calls send named text fields.
 * uploadMultiFile sends a multipart body with one file part and eight text parts. Each method only
 * builds a Call, and nothing is sent until that Call is executed or enqueued.
 */
package com.melbetra.healthsafety.api;

import com.melbetra.healthsafety.model.Home;
import com.melbetra.healthsafety.model.Issues;
import com.melbetra.healthsafety.model.Register;
import com.melbetra.models.Result;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIService {

    /**
     * Sends four form fields and parses the response body into a Register.
     */
    @FormUrlEncoded
    @POST("webservice/process.php?action=signup")
    Call<Register> createUser(@Field("email") String email,
                              @Field("password") String password,
                              @Field("number_of_safty_tour_to_becompleted") String number_of_safty_tour_to_becompleted,
                              @Field("dates") String dates);


    /**
     * The response must be a JSON array, because it is parsed into a List of Home.
     */
    @FormUrlEncoded
    @POST("webservice/process.php?action=show_user")
    Call<List<Home>> showTour(@Field("user_id") String user_id);

    /**
     * The response must be a single JSON object matching Issues.
     */
    @FormUrlEncoded
    @POST("webservice/process.php?action=show_issues")
    Call<Issues> showCompletedIssues(@Field("user_id") String user_id);

    @Multipart
    @POST("webservice/process.php?action=add_issue")
    Call<Result> uploadMultiFile(
            @Part MultipartBody.Part file,
            @Part("text") RequestBody text,
            @Part("user_id") RequestBody user_id,
            @Part("address") RequestBody address,
            @Part("latitude") RequestBody latitude,
            @Part("longitude") RequestBody longitude,
            @Part("time") RequestBody time,
            @Part("date") RequestBody date,
            @Part("time_zone") RequestBody time_zone);
}
