/*
 * Declares the server endpoints as Retrofit methods, with paths relative to the base URL that
 * NetworkCallManager sets. Course group, course detail and progress calls return RxJava Singles
 * mapped to model types. Account calls return Calls of the raw ResponseBody for the caller to
 * parse. Each call except employeeLogin takes the Authorization header value as its first
 * argument.
 */
package com.pelnerel.elearning.network;

import com.pelnerel.elearning.model.BaseResponse;
import com.pelnerel.elearning.model.CourseGroup;
import com.pelnerel.elearning.model.MasterDataResponse;
import com.pelnerel.elearning.model.StatusResultModel;
import com.pelnerel.elearning.model.StatusResultResponse;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {

    @GET("api/v1/LearningApp/GetAllCourseGroups/true")
    Single<BaseResponse<CourseGroup>> getAllCourseGroups(@Header("Authorization") String appToken);

    @POST("api/v1/LearningApp/SaveUserProgress")
    Single<StatusResultResponse> saveUserProgress(@Header("Authorization") String appToken, @Body List<StatusResultModel> models);

    /**
     * The course ids go in the POST body as an array, just as saveUserProgress sends its list of
     * results as the body.
     */
    @POST("api/v1/LearningApp/GetAllCoursesWithDetails")
    Single<MasterDataResponse> getAllCoursesWithDetails(@Header("Authorization") String appToken, @Body String[] courseIdArray);

    @POST("api/v1/Account/SetEmployeePassword")
    Call<ResponseBody> setEmployeePassword(@Header("Authorization") String authToken, @Body HashMap<String, String> map);

    @GET("api/v1/Account/GetAWSConfiguationData")
    Call<ResponseBody> getAwsConfiguration(@Header("Authorization") String authToken);

    @POST("api/v1/Account/EmployeeLogin")
    Call<ResponseBody> employeeLogin(@Body HashMap<String, String> map);

    @POST("api/v1/Account/GetLatestAppVersion")
    Call<ResponseBody> getLatestAppVersion(@Header("Authorization") String authToken, @Body HashMap<String, String> map);


}
