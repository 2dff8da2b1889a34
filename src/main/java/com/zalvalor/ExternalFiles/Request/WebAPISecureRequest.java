/*
 * Runs one authenticated API call on a worker thread and returns the JSON text to the hosting
 * activity through its RequestInterface callbacks. A constructor picks the payload form (URI
 * builder, query map or JSON body), reads the stored OAuth token and arms a timeout runnable.
 * onPreExecute may show a progress dialog held in static fields of Request. doInBackground checks
 * connectivity and the token, calls callAPIWithType, and on a token error refreshes the token once
 * and repeats the call. onPostExecute clears or saves tokens as the result requires, reports the
 * result, and in a finally block cancels the timeout and dismisses the dialog.
 */
package com.zalvalor.ExternalFiles.Request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.network.HttpMethod;
import com.google.firebase.crashlytics.internal.network.HttpRequest;
import com.google.firebase.crashlytics.internal.network.HttpResponse;
import com.zalvalor.ExternalFiles.webCalls.OAuthParser;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.interfaces.RequestInterface;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * doInBackground ignores its params, so all input for the call comes from the constructor fields.
 */
public class WebAPISecureRequest extends AsyncTask<Object, Void, String> {

    /**
     * url starts equal to mainUrl; the GET branch of callAPIWithType extends url in place, while
     * mainUrl keeps the value given to the constructor.
     */
    private String mainUrl, url, fragmentName, apiName;
    private Uri.Builder uriBuilder;
    private Activity activity;
    private RequestInterface requestInterface;
    private boolean isShowDialog;
    /**
     * Chooses the branch in callAPIWithType: "POST", "GETREQUEST" and "GET" have their own paths,
     * and any other value goes to OkHttpRequestMethod with requestBody.
     */
    private String requestType = "";

    /**
     * A Handler built with no Looper argument binds to the thread running the constructor, so the
     * task must be created on a Looper thread, and the timeout runnable runs there.
     */
    private final Handler dialogHandler = new Handler();
    private JSONObject requestBody;
    private SharedPreferences prefLoginDetail;
    /**
     * Loaded at construction, replaced by refreshToken, then added to the request before the
     * retry.
     */
    private String accessToken = "";

    private boolean isJSONRequest = false;

    private Context context;

    /**
     * Starts as an empty map for the constructors that don't supply one; the GETREQUEST branch
     * sends it as the query.
     */
    Map<String, String> queryParam = new HashMap<>();

    /**
     * The context must be an Activity that implements RequestInterface, or the casts below throw
     * ClassCastException.
     */
    public WebAPISecureRequest(Context context, String apiName, String fragmentName, String url, Uri.Builder uriBuilder, String requestType, boolean isShowDialog) {
        this.url = url;
        this.mainUrl = url;
        this.uriBuilder = uriBuilder;
        this.context = context;
        this.activity = (Activity) context;
        this.fragmentName = fragmentName;
        this.requestInterface = (RequestInterface) this.activity;
        this.apiName = apiName;
        this.requestType = requestType;
        this.isShowDialog = isShowDialog;

        // The 60000 ms (60 s) timeout starts counting at construction, not when execute is called.
        dialogHandler.postDelayed(dialogueRunnable, 60000);
        prefLoginDetail = context.getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        accessToken = prefLoginDetail.getString(AppConstants.OAUTH_TOKEN, "");

    }

    /**
     * Form for GETREQUEST calls, whose query comes from the map.
     */
    public WebAPISecureRequest(Context context, String apiName, String fragmentName, String url, Map<String, String> queryParam, String requestType, boolean isShowDialog) {
        this.url = url;
        this.mainUrl = url;
        this.queryParam = queryParam;
        this.context = context;
        this.activity = (Activity) context;
        this.fragmentName = fragmentName;
        this.requestInterface = (RequestInterface) this.activity;
        this.apiName = apiName;
        this.requestType = requestType;
        this.isShowDialog = isShowDialog;

        dialogHandler.postDelayed(dialogueRunnable, 60000);
        prefLoginDetail = context.getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        accessToken = prefLoginDetail.getString(AppConstants.OAUTH_TOKEN, "");

    }

    /**
     * Form for body-carrying calls; on a token retry the new token is also written into this body.
     */
    public WebAPISecureRequest(Context context, String apiName, String fragmentName, String url, JSONObject requestBody, String requestType, boolean isShowDialog) {
        this.url = url;
        this.mainUrl = url;
        this.requestBody = requestBody;
        this.context = context;
        this.activity = (Activity) context;
        this.fragmentName = fragmentName;
        this.requestInterface = (RequestInterface) this.activity;
        this.apiName = apiName;
        this.requestType = requestType;
        this.isShowDialog = isShowDialog;
        this.isJSONRequest = true;

        dialogHandler.postDelayed(dialogueRunnable, 60000);
        prefLoginDetail = context.getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        accessToken = prefLoginDetail.getString(AppConstants.OAUTH_TOKEN, "");
    }


    @Override
    protected void onPreExecute() {
        // A finishing activity gets no dialog, since its window is being torn down.
        if (!activity.isFinishing()) {
            if (isShowDialog) {
                // The dialog is static in Request and shared by all requests, so any earlier one
                // is dismissed before this one replaces it.
                if (Request.dialog != null && Request.dialog.isShowing()) {
                    Request.dialog.dismiss();
                }
                Request.dialog = ProgressDialog.show(context, "", "Please Wait...");
                Request.isDialogVisible = true;
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        String jsonString = "";
        try {
            // Positive values lower a thread's priority below the default of 0, so UI work is
            // favoured over this call.
            android.os.Process.setThreadPriority(9);
            if (isNetworkAvailable()) {
                JSONObject jsonObject = null;
                // With no stored token the server is not called; a failure carrying the same
                // invalid-token message is built so the check below sends it straight to
                // refreshToken.
                if (prefLoginDetail.getString(AppConstants.OAUTH_TOKEN, "").matches("")) {
                    jsonObject = new JSONObject();
                    jsonObject.put("Result", "Failed");
                    jsonObject.put("Error", "The access token provided is invalid");
                    jsonObject.put("ErrorType", "The access token provided is invalid");
                    jsonObject.put("Details", "{}");
                    jsonString = jsonObject.toString();
                } else {
                    jsonObject = callAPIWithType();
                    jsonString = jsonObject != new JSONObject() ? jsonObject.toString() : null;
                }

                // If the result has no "Result" key, getString throws, the catch logs it, and the
                // response text already in jsonString is returned unchanged.
                if (jsonString != null && jsonObject.getString("Result").equals("Failed")) {
                    // Both the invalid and expired messages lead to a single refresh and at most
                    // one repeat of the call; there is no loop.
                    if (jsonObject.has("Error") && (jsonObject.getString("Error").matches("The access token provided is invalid") || jsonObject.getString("Error").matches("The access token provided has expired"))) {
                        // The timeout is paused during the refresh and re-armed with 10000 ms (10
                        // s) for the repeated call.
                        dialogHandler.removeCallbacks(dialogueRunnable);
                        if (refreshToken("refresh_token")) {
                            dialogHandler.postDelayed(dialogueRunnable, 10000);

                            // add the refreshed token to the request before calling it again
                            if (uriBuilder != null) {
                                // A request built from the query map gets neither, so its repeated
                                // call uses the same map.
                                uriBuilder.appendQueryParameter("access_token", accessToken);
                            } else if(requestBody != null){
                                requestBody.put("access_token",accessToken);
                            }

                            JSONObject jsonObject1 = (callAPIWithType());
                            jsonString = jsonObject1 != new JSONObject() ? jsonObject1.toString() : null;
                        } else {
                            // ErrorType "token_expired" is what onPostExecute checks to clear the
                            // stored tokens.
                            JSONObject oauthError = new JSONObject();
                            oauthError.put("Result", "Failed");
                            oauthError.put("Error", "The access token provided has expired");
                            oauthError.put("ErrorType", "token_expired");
                            oauthError.put("Details", "{}");
                            jsonString = oauthError.toString();
                        }
                    }
                }

            } else {
                // Without a network no call is made and this failure is returned instead.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Error", "No Internet Available");
                jsonObject.put("ErrorType", "Internet_Access_Failed");
                jsonObject.put("Details", "{}");
                jsonString = jsonObject.toString();
            }
        } catch (Exception e) {
            // On any exception jsonString keeps its last value, possibly "", which onPostExecute
            // reports as an unresolved host.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return jsonString;
    }


    /**
     * Sends the request by requestType and returns the parsed reply; any exception is logged and
     * an empty JSONObject is returned.
     */
    private JSONObject callAPIWithType() {
        JSONObject object = new JSONObject();
        try {
            if (requestType.matches("POST")) {
                object = OAuthParser.Post(url, uriBuilder, requestType);
            } else if(requestType.matches("GETREQUEST")){
                // Uses Crashlytics' HttpRequest with queryParam; success and error bodies are both
                // parsed as JSON so server error payloads reach the caller, and a non-JSON body
                // throws into the catch.
                HttpRequest request = new HttpRequest(HttpMethod.GET, url, queryParam);
                HttpResponse response = request.execute();
                int responseCode = response.code();
                String jsonstring = "";

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    jsonstring = response.body();
                    object = new JSONObject(jsonstring);
                } else {
                    jsonstring = response.body();
                    object = new JSONObject(jsonstring);
                }
            } else if (requestType.matches("GET")) {
                url += MyHelper.decodedString(uriBuilder.toString());
                object = OAuthParser.Get(url, "GET");
            } else {
                // The token is read from preferences at call time, so after refreshToken stores a
                // new one, the repeated call sends it.
                String oAuthTokenFromPref = prefLoginDetail.getString(AppConstants.OAUTH_TOKEN, "");
                object = OAuthParser.OkHttpRequestMethod(url, requestBody, requestType, oAuthTokenFromPref);

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return object;
    }

    /**
     * Gets a new access token from the base URL plus the token path and returns true only when the
     * reply's Result is "Success". It stores both tokens and updates accessToken; any other reply
     * or an exception returns false.
     */
    private boolean refreshToken(String grantType) {
        prefLoginDetail = context.getSharedPreferences(AppConstants.PREF_LOGIN_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor oAuthTokenInsert = prefLoginDetail.edit();
        try {
            dialogHandler.removeCallbacks(dialogueRunnable);
            MyHelper myHelper = MyHelper.getInstance(context);
            Request.getInstance(context);
            String urlPath = AppConstants.getOAuthToken;

            String userName = prefLoginDetail.getString("licence", "");
            String password = prefLoginDetail.getString("password", "");
            String urlPathBase = prefLoginDetail.getString(AppConstants.BASEURL, "");
            String urlPathFull = urlPathBase + urlPath;
            String refreshToken = prefLoginDetail.getString(AppConstants.REFRESH_TOKEN, "");
            // Example: after onPostExecute cleared both tokens, the next call builds the
            // invalid-token failure, reaches here with an empty refresh token, and logs in with
            // the saved licence and password instead.
            if (refreshToken.matches("")) {
                // no refresh token stored, log in again with the saved credentials
                grantType = "password";
            }

            // The device's ANDROID_ID fills the client_id when no udid is cached yet.
            if (myHelper.udid.matches("")) {
                myHelper.udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            Uri.Builder tokenUriBuilder = new Uri.Builder().appendQueryParameter("client_id", "" + myHelper.udid)
                    .appendQueryParameter("username", "" + userName)
                    .appendQueryParameter("password", password)
                    .appendQueryParameter("grant_type", grantType)
                    .appendQueryParameter("refresh_token", refreshToken);
            JSONObject jsonObject = OAuthParser.Post(urlPathFull, tokenUriBuilder, "POST");
            String jsonString = jsonObject != null ? jsonObject.toString() : null;
            if (jsonString != null) {
                if (jsonObject.getString("Result").equals("Success")) {
                    JSONObject jsonResult = jsonObject.getJSONObject("Detail");
                    accessToken = jsonResult.getString(AppConstants.OAUTH_TOKEN);
                    // apply writes to disk asynchronously but updates the in-memory value at once,
                    // so the read in callAPIWithType on the retry already sees the new token.
                    oAuthTokenInsert.putString(AppConstants.OAUTH_TOKEN, jsonResult.getString(AppConstants.OAUTH_TOKEN)).apply();
                    oAuthTokenInsert.putString(AppConstants.REFRESH_TOKEN, jsonResult.getString(AppConstants.REFRESH_TOKEN)).apply();
                    return true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    // Fires when the request takes too long: closes the dialog and cancels the task
    private final Runnable dialogueRunnable = new Runnable() {
        // Dismisses the shared dialog only if this request showed one, so another request's dialog
        // stays when isShowDialog is false.
        @Override
        public void run() {
            if (Request.dialog != null) {
                if (isShowDialog && Request.dialog.isShowing()) {
                    Request.dialog.dismiss();
                    Request.dialog = null;
                    Request.isDialogVisible = false;
                }
            }
            Toast.makeText(context, "Something Went wrong with server. Please try again", Toast.LENGTH_SHORT).show();
            // cancel(true) interrupts the worker thread; AsyncTask then calls onCancelled instead
            // of onPostExecute, so no result callback follows a timeout.
            cancel(true);
        }
    };

    /**
     * Rebuilds the query with every access_token value replaced by newToken and other keys kept.
     * getQueryParameter returns only the first value of a name, so a query
     * "a=1&a=2&access_token=x" becomes "a=1&access_token=newToken".
     */
    private Uri.Builder replaceAccessToken(Uri.Builder builder, String newToken) {
        Uri uri = Uri.parse(builder.toString());
        Set<String> args = uri.getQueryParameterNames();
        Uri.Builder newUri = uri.buildUpon().clearQuery();
        for (String arg : args) {
            newUri.appendQueryParameter(arg, arg.matches("access_token") ? newToken : uri.getQueryParameter(arg));
        }

        return newUri;
    }


    /**
     * Runs on the main thread with the string from doInBackground and routes it to one of three
     * outcomes before the dialog cleanup.
     */
    @Override
    protected void onPostExecute(String resultJson) {
        try {
            if (resultJson != null && !resultJson.matches("")) {

                JSONObject jsonObject = new JSONObject(resultJson);
                // Clearing both tokens makes the next request skip the server call and go straight
                // to a password login in refreshToken.
                if (jsonObject.length() > 0 && jsonObject.has("ErrorType") && (jsonObject.getString("ErrorType").matches("token_invalid") || jsonObject.getString("ErrorType").matches("token_expired"))) {
                    requestInterface.RequestFailed(fragmentName, "Token Invalid/Expired please go back and try again");
                    Toast.makeText(context, "Unable to Login, Invalid Token,Please contact with your supervisor", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = prefLoginDetail.edit();
                    editor.putString(AppConstants.OAUTH_TOKEN, "").apply();
                    editor.putString(AppConstants.REFRESH_TOKEN, "").apply();

                } else if (jsonObject.getString("Result").equals("Internet_Access_Failed")) {
                    Toast.makeText(context, "Internet Access Failed", Toast.LENGTH_SHORT).show();

                } else {
                    // When this call was itself the token request, the new tokens from its
                    // "Detail" object are stored before the caller sees the result.
                    if (apiName.matches(AppConstants.getOAuthToken)) {
                        SharedPreferences.Editor oAuthTokenInsert = prefLoginDetail.edit();
                        if (jsonObject.has("Detail")) {
                            JSONObject jsonDetail = jsonObject.getJSONObject("Detail");
                            oAuthTokenInsert.putString(AppConstants.OAUTH_TOKEN, jsonDetail.getString("access_token")).apply();
                            oAuthTokenInsert.putString(AppConstants.REFRESH_TOKEN, jsonDetail.getString("refresh_token")).apply();
                        }
                    }

                    // Every other reply, including server failures not about tokens, is passed to
                    // the caller as raw JSON text.
                    requestInterface.RequestSecureFinished(apiName, fragmentName, resultJson);
                }

            } else {
                // A null or empty result means doInBackground produced nothing usable.
                Toast.makeText(context, "Unable To Resolve Host", Toast.LENGTH_SHORT).show();
            }

            // The same cleanup runs again in finally; there it does nothing more, because the
            // dialog is already null and removing the callbacks twice is harmless.
            dialogHandler.removeCallbacks(dialogueRunnable);
            if (Request.dialog != null) {
                if (isShowDialog && Request.dialog.isShowing()) {
                    Request.dialog.dismiss();
                    Request.dialog = null;
                    Request.isDialogVisible = false;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            dialogHandler.removeCallbacks(dialogueRunnable);
            if (Request.dialog != null) {
                if (isShowDialog && Request.dialog.isShowing()) {
                    Request.dialog.dismiss();
                    Request.dialog = null;
                    Request.isDialogVisible = false;
                }
            }
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().isAvailable() : false;

    }
}
