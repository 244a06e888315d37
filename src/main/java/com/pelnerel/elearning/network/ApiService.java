package com.pelnerel.elearning.network;

import com.pelnerel.elearning.model.BaseResponse;
import com.pelnerel.elearning.model.CourseGroup;
import com.pelnerel.elearning.model.MasterDataResponse;
import com.pelnerel.elearning.model.StatusResultModel;
import com.pelnerel.elearning.model.StatusResultResponse;

import io.reactivex.q;

import java.util.HashMap;
import java.util.List;

import okhttp3.d0;

import retrofit2.b;
import retrofit2.w.a;
import retrofit2.w.e_2;
import retrofit2.w.h;
import retrofit2.w.l;

/**
 * Endpoint paths are relative and appended to the base URL chosen in initApiService. Each
 * Authorization parameter carries preferences.getAuthHeader().
 */
public interface ApiService {

    /**
     * The trailing "true" is a fixed part of the path, not a parameter.
     */
    @e_2("api/v1/LearningApp/GetAllCourseGroups/true")
    q<BaseResponse<CourseGroup>> getAllCourseGroups(@h("Authorization") String appToken);

    @l("api/v1/LearningApp/SaveUserProgress")
    q<StatusResultResponse> saveUserProgress(@h("Authorization") String appToken, @a List<StatusResultModel> models);

    @l("api/v1/LearningApp/GetAllCoursesWithDetails")
    q<MasterDataResponse> getAllCoursesWithDetails(@h("Authorization") String appToken, @a String[] courseIdArray);

    @l("api/v1/Account/SetEmployeePassword")
    b<d0> setEmployeePassword(@h("Authorization") String authToken, @a HashMap<String, String> map);

    @e_2("api/v1/Account/GetAWSConfiguationData")
    b<d0> getAwsConfiguration(@h("Authorization") String authToken);

    /**
     * The only endpoint sent without an Authorization header.
     */
    @l("api/v1/Account/EmployeeLogin")
    b<d0> employeeLogin(@a HashMap<String, String> map);

    @l("api/v1/Account/GetLatestAppVersion")
    b<d0> getLatestAppVersion(@h("Authorization") String authToken, @a HashMap<String, String> map);


}
