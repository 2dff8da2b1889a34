/*
 * Sends HTTP requests and turns each reply into a JSONObject. Get and Post use HttpURLConnection
 * wrapped by Firebase Performance and parse only the first line of the reply. OkHttpRequestMethod
 * builds an OkHttp request carrying a bearer token and parses the whole body whatever the status.
 * A body that does not parse becomes a Result/Details/Error object holding the raw text, and a
 * host-resolution IOException becomes a Result/Details object. Other IOExceptions go to
 * Crashlytics and the method returns null.
 */
package com.zalvalor.ExternalFiles.webCalls;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthParser {
    /**
     * Connect timeout in milliseconds for Get and Post: 200000 ms is 200 seconds.
     * OkHttpRequestMethod keeps OkHttp's own defaults.
     */
    public static final int HTTP_TIMEOUT = 200000;

    /**
     * Opens urls with the given verb and no body, then parses the first line of the reply. Only
     * 200, 400 and 500 are read. Any other status throws an IOException whose message ends in
     * ",{_code_}", and the catch below reports it and returns null.
     */
    public static JSONObject Get(String urls, String method) throws Exception {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urls);
            // instrument takes and returns Object, hence the cast back; the wrapper records timing
            // for this connection.
            URLConnection con = (URLConnection) FirebasePerfUrlConnection
                    .instrument(url.openConnection());
            con.setConnectTimeout(HTTP_TIMEOUT);
            con.setDoOutput(false);
            conn = (HttpURLConnection) con;
            conn.setRequestMethod(method);

            // Reading the message sends the request and waits for the reply; it is kept for the
            // exception text below.
            String msg = conn.getResponseMessage();
            int statCode = conn.getResponseCode();

            // Read the response.

            if (!(statCode == HttpURLConnection.HTTP_OK
                    ||statCode == HttpURLConnection.HTTP_INTERNAL_ERROR||statCode == HttpURLConnection.HTTP_BAD_REQUEST)) {
                throw new IOException("Invalid response from server: " + msg+",{_"+statCode+"_}");
            }
            InputStream rin ;

            // HttpURLConnection keeps 400 and 500 bodies on the error stream.
            if (statCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || statCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                rin = conn.getErrorStream();
            }else{
                rin = conn.getInputStream();
            }


            BufferedReader rreader = new BufferedReader(new InputStreamReader(rin));
            // Only the first line is parsed, so a body that spreads its JSON over several lines
            // reaches the fallback with just that line in Error. An empty body leaves json null,
            // and null is returned.
            String line = rreader.readLine();
            JSONObject json = null;
            if (line != null) {

                try {
                    json = new JSONObject(line);
                } catch (Throwable t) {
                    Log.v("Json_error", t.getMessage());
                    // Unparsable text still yields a JSONObject: Result "Failed", a fixed Details
                    // text and the raw line under Error.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Result", "Failed");
                    jsonObject.put("Details", "SomeThing Wrong with Server");
                    jsonObject.put("Error", line);
                    json = new JSONObject(jsonObject.toString());
                }
            }
            conn.disconnect();
            rreader.close();
            rin.close();

            return json;
        } catch (IOException e) {
            // Android uses this text when a hostname cannot be looked up, for example while the
            // device is offline. Callers then get a Result/Details object instead of null.
            if (e.getMessage().contains("Unable to resolve host")) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Details", "Unable to resolve host");
                jsonArray.put(jsonObject);
                return jsonObject;

            } else {
                // Every other IOException, including the status rejection above, is logged and
                // reported, and the method ends with null.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Log.e("", "" + e.getMessage());
            }
        } finally {
            // Runs on every exit from the try, including the early return for an unresolved host.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Works like Get, but first writes builder's encoded query as a UTF-8 form body. 401 is read
     * as well as 200, 400 and 500. For example, parameters a=1 and b="x y" are sent as
     * a=1&b=x%20y.
     */
    public static org.json.JSONObject Post(String urls, Uri.Builder builder, String method) throws Exception {
        try {
            URL url = new URL(urls);
            URLConnection con = (URLConnection) FirebasePerfUrlConnection
                    .instrument(url.openConnection());
            con.setConnectTimeout(HTTP_TIMEOUT);
            con.setDoOutput(true);
            HttpURLConnection conn = (HttpURLConnection) con;
            conn.setRequestMethod(method);
            String query = builder.build().getEncodedQuery();
            // Getting the output stream connects, so setRequestMethod has to come before it.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            // The body must be fully written and closed before getResponseCode, which sends it and
            // waits for the reply.
            writer.close();
            os.close();

            String msg = conn.getResponseMessage();
            int statCode = conn.getResponseCode();

            // Read the response.

            if (!(statCode == HttpURLConnection.HTTP_OK
                    || statCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                    statCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || statCode == HttpURLConnection.HTTP_UNAUTHORIZED
            )) {
                throw new IOException("Invalid response from server: " + msg+",{_"+statCode+"_}");
            }
            InputStream rin;

            // 400, 401 and 500 bodies are read from the error stream.
            if (statCode == HttpURLConnection.HTTP_BAD_REQUEST
                    || statCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    || statCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                rin = conn.getErrorStream();
            }else{
                rin = conn.getInputStream();
            }


            BufferedReader rreader = new BufferedReader(new InputStreamReader(rin));
            String line = rreader.readLine();
            JSONObject json = null;
            if (line != null) {

                try {
                    json = new JSONObject(line);
                } catch (Throwable t) {
                    Log.v("Json_error", t.getMessage());
                    // The fallback is built straight into json. Its keys are the same as in Get.
                    json = new JSONObject();
                    json.put("Result", "Failed");
                    json.put("Details", "SomeThing Wrong with Server");
                    json.put("Error", line);
                }
            }
            conn.disconnect();
            rreader.close();
            rin.close();

            return json;
        } catch (IOException e) {
            Log.d("WebClient_error", e.getLocalizedMessage());
            Log.v("W_error", e.getMessage());

            // The same host-resolution check as Get. Here the IOException has already been logged
            // under two tags.
            if (e.getMessage().contains("Unable to resolve host")) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Details", "Unable to resolve host");
                jsonArray.put(jsonObject);

                return jsonObject;


            } else {
                // Other IOExceptions are only reported, so control falls through to the null
                // return.
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
        return null;
    }



    /**
     * method selects one of three request shapes. "POST_AUTH" sends username, password and
     * oldPassword from jsonObject as multipart form fields. "GET_AUTH" sends a bodiless GET. Any
     * other value is used as the HTTP verb, with jsonObject serialised as the JSON body. Every
     * shape carries "Bearer " followed by auth.
     */
    public static JSONObject OkHttpRequestMethod(String urlAddress, JSONObject jsonObject,
                                                 String method, String auth) throws Exception {
        JSONObject js = new JSONObject();
        try {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            // A new client is built on each call, so no connection pool or settings carry over
            // between calls.
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .build();
            Request request;
            // matches tests the whole string as a regex, so for these literal words it works as an
            // equality check.
            if (method.matches("POST_AUTH")) {

                MediaType.parse("text/plain");
                // getString throws JSONException if any of the three keys is missing. That is not
                // an IOException, so it propagates to the caller.
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("username", jsonObject.getString("username"))
                        .addFormDataPart("password", jsonObject.getString("password"))
                        .addFormDataPart("oldPassword", jsonObject.getString("oldPassword"))
                        .build();

                request = new Request.Builder()
                        .url(urlAddress)
                        .method("POST", requestBody)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer "+auth)
                        .build();

            } else if (method.matches("GET_AUTH")) {
                // With no .method call, the builder's default GET is used.
                request = new Request.Builder()
                        .url(urlAddress)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer "+auth)
                        .build();

            } else {
                // Meant for verbs such as "PUT", "PATCH" or "DELETE". OkHttp's method() throws
                // IllegalArgumentException for GET or HEAD with a body, and that propagates out of
                // this method.
                RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
                request = new Request.Builder()
                        .url(urlAddress)
                        .method(method, requestBody)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer "+auth)
                        .build();
            }
            // try-with-resources closes the response and its body once the return value is built.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                // Read the response.
                JSONObject json = null;
                String body = null;
                try {
                    // string() reads the whole body, and a 4xx or 5xx reply is parsed exactly like
                    // a 200.
                    body = response.body().string();
                    json = new JSONObject(body);
                } catch (Throwable t) {
                    // When reading or parsing fails, Error holds the raw body. If the read itself
                    // failed, body stays null and Android's put with a null value leaves Error
                    // out.
                    Log.v("Json_error", t.getMessage());
                    json = new JSONObject();
                    json.put("Result", "Failed");
                    json.put("Details", "SomeThing Wrong with Server");
                    json.put("Error", body);
                }
                return json;
            }
        } catch (IOException e) {
            Log.d("WebClient_error", e.getLocalizedMessage());
            Log.v("W_error", e.getMessage());

            if (e.getMessage().contains("Unable to resolve host")) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("Result", "Failed");
                jsonObject2.put("Details", "Unable to resolve host");
                jsonArray.put(jsonObject2);
                return jsonObject2;

            } else {
                // Only IOExceptions reach here; the others are reported and the method returns
                // null.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return null;
    }

}
