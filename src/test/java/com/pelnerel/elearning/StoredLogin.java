/*
 * Signs in without the UI: it posts company, pno and password as JSON to the server's
 * EmployeeLogin endpoint, reads the data object of the reply and writes the preference keys that
 * MainActivity's login writes. ScheduledUpdateTest calls it before each test so that it starts
 * signed in.
 */
package com.pelnerel.elearning;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnerel.elearning.util.data.AppPreferences;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Signs in against the server stand-in and stores what MainActivity's login stores. */
final class StoredLogin {

    static void signIn(ApplicationManager app, String serverUrl, String company, String pno, String password) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("company", company);
        request.addProperty("pno", pno);
        request.addProperty("password", password);
        HttpURLConnection http = (HttpURLConnection) new URL(serverUrl + "/Api/api/v1/Account/EmployeeLogin").openConnection();
        // setDoOutput turns the connection into a POST with a request body.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream sends the request and throws on an error status, which fails the test;
        // the stored values are read from the nested data object.
        JsonObject data = new JsonParser().parse(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
        AppPreferences preferences = app.getPreferences();
        preferences.putBoolean("USER_IS_LOGIN", true);
        // The base URL ends in /Api/, and endpoint paths are joined onto it.
        preferences.putString("USER_BASE_URL", serverUrl + "/Api/");
        // Upper-casing matches what the sign-in screen stores, so "DemoCorp" becomes "DEMOCORP".
        preferences.putString("user-company", company.toUpperCase());
        preferences.putString("user-pno", pno);
        preferences.putString("user-password", password);
        preferences.putString("user-token", data.get("token_Key").getAsString());
        // The content-store secretKey is stored as user-aws-token and the accessKey as
        // user-aws-key.
        preferences.putString("user-aws-token", data.getAsJsonObject("awsCredentials").get("secretKey").getAsString());
        preferences.putString("user-aws-key", data.getAsJsonObject("awsCredentials").get("accessKey").getAsString());
    }
}
