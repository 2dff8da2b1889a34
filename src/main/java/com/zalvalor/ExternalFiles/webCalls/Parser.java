/*
 * Performs GET and form-encoded POST calls over an instrumented HttpURLConnection and answers
 * failures with JSONObjects rather than null. Each body is read in full and parsed as JSON. When
 * it does not parse, it is replaced by a Result/Details/Error object chosen by status.
 * ResponseCode is stored as a string, and it is "0" when an unparsable non-404 body contains
 * AppConstants.SERVER_DB_DOWN. Exceptions are sorted by message into host-resolution,
 * refused-connection and other failures, and only the last kind goes to Crashlytics. closeQuietly
 * lets both finally blocks release streams without replacing the result.
 */
package com.zalvalor.ExternalFiles.webCalls;

import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.AppConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    public static String baseUrl = "";
    /**
     * 20000 ms = 20 seconds, used as the connect and read timeout.
     */
    public static final int HTTP_TIMEOUT = 20000;
    /**
     * Sends a GET with 20-second connect and read timeouts and returns the parsed body plus
     * ResponseCode. Statuses 200, 400, 401, 404, 500 and 503 are read. Any other status becomes an
     * IOException and then a failure object. For example, a 404 whose body is an HTML page yields
     * Result "Failed", Error "404" and ResponseCode "404".
     */
    public static JSONObject Get(String urls) throws Exception {

        // Declared before the try so the catch can report the status. It stays 0 when the failure
        // comes before a reply arrives.
        int statCode = 0;
        HttpURLConnection conn = null;
        InputStream rin = null;
        BufferedReader rreader = null;
        try {
            URL url = new URL(urls);
            URLConnection con = (URLConnection) FirebasePerfUrlConnection
                    .instrument(url.openConnection());
            con.setConnectTimeout(HTTP_TIMEOUT);
            con.setReadTimeout(HTTP_TIMEOUT);
            con.setDoOutput(false);

            // A URL that names neither scheme nor the maps host goes on only if
            // Request.getInstance() is non-null. Otherwise the thrown message sends the catch to
            // the host-failure object.
            if (!urls.contains("https://") && !urls.contains("http://") && !urls.contains("maps.googleapis.com")){
                Request request=Request.getInstance();
                if (request!=null) {
                    String baseUrl = request.baseUrl;
                } else
                    throw new IOException("Unable to resolve host ");
            }

            conn = (HttpURLConnection) con;
            // getResponseCode sends the request and blocks until a reply or a timeout.
            statCode = conn.getResponseCode();

            String msg = conn.getResponseMessage();


            // Read the response.

            if (!(statCode == HttpURLConnection.HTTP_OK
                    ||statCode == HttpURLConnection.HTTP_INTERNAL_ERROR||
                    statCode == HttpURLConnection.HTTP_BAD_REQUEST||
                    statCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    ||statCode == HttpURLConnection.HTTP_NOT_FOUND
                    ||statCode == HttpURLConnection.HTTP_UNAVAILABLE )) {

                throw new IOException("Invalid response from server: " + msg+",{_"+statCode+"_}");
            }
            // Only 400 goes straight to the error stream. For 401, 404, 500 and 503,
            // getInputStream throws, and the fallback picks up the error stream instead.
            if (statCode == HttpURLConnection.HTTP_BAD_REQUEST
                    ) {
                rin = conn.getErrorStream();
            }else{
                try {
                    rin = conn.getInputStream();
                }catch (Exception e){
                    rin = conn.getErrorStream();
                }
            }


            // A reply with no error body gives a null stream, and the reader constructor then
            // throws NullPointerException. The catch turns that into a generic failure object.
            rreader = new BufferedReader(new InputStreamReader(rin));
            String line = "";
            StringBuilder response = new StringBuilder();
            // Lines are joined without separators, so JSON spread over several lines still parses
            // as one string.
            while ((line = rreader.readLine()) != null) {
                response.append(line);
            }
            JSONObject json = null;

            // matches("") is true only for the empty string, so an empty body skips parsing and
            // leaves json null.
            if (!response.toString().matches("")) {

                try {
                    json = new JSONObject(response.toString());
                } catch (Throwable t) {
                    t.printStackTrace();
                    String message;
                    if (response.toString().matches("")) {
                        message="No Response From Server with statuscode " +statCode;
                    } else {
                        message = "Request Failed with statusCode " + statCode + "& Data is " + response.toString();
                    }
                    json = new JSONObject();
                    // The 404 test comes first, so a 404 body containing SERVER_DB_DOWN still gets
                    // Error "404".
                    if (statCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        json.put("Result", "Failed");
                        json.put("Details", message);
                        json.put("Error", "404");
                        json.put("ResponseCode",""+statCode);
                    }else if (statCode == HttpURLConnection.HTTP_UNAVAILABLE
                    || message.contains(AppConstants.SERVER_DB_DOWN)){
                        // 503, or any unparsable body containing SERVER_DB_DOWN, gets the same
                        // wording as an unresolved host. ResponseCode becomes "0" whenever the
                        // text contains SERVER_DB_DOWN, even under a 503.
                        json.put("Result", "Failed");
                        json.put("Details", "Unable to resolve host");
                        json.put("Error", "Unable to resolve host");
                        if (message.contains(AppConstants.SERVER_DB_DOWN)){
                            json.put("ResponseCode",""+0);
                        }else{
                            json.put("ResponseCode",""+statCode);
                        }

                    }
                    else {
                        // Any other status keeps the raw body inside Details and sets Error to
                        // "JsonException".
                        json.put("Result", "Failed");
                        json.put("Details", message);
                        json.put("Error", "JsonException");
                        json.put("ResponseCode",""+statCode);
                    }

                }
            }


            // An empty body becomes an empty object, so success and failure replies alike carry
            // ResponseCode. A parsed body that already has its own ResponseCode keeps it.
            if (json==null){
                json = new JSONObject();
            }if (!json.has("ResponseCode")){
                json.put("ResponseCode",""+statCode);
            }

            conn.disconnect();
            rreader.close();
            rin.close();

            return json;
        } catch (Exception e) {
            e.printStackTrace();
            // The null checks matter because an exception can have no message.
            if (e.getMessage()!=null && e.getMessage().contains("Unable to resolve host")) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Details", "Unable to resolve host");
                jsonObject.put("Error", "Unable to resolve host");
                jsonObject.put("ResponseCode",""+statCode);

                jsonArray.put(jsonObject);
                return jsonObject;
            }else if((e.getMessage()!=null)&&((e.getMessage().contains("Connection to")&&
                    e.getMessage().contains("refused") )
                    || e.getMessage().contains("(Connection refused)")) ){
                // A refused connection gets the same fields as an unresolved host, so callers
                // cannot tell the two apart by these keys.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Result", "Failed");
                    jsonObject.put("Details", "Unable to resolve host");
                    jsonObject.put("Error", "Unable to resolve host");
                    jsonObject.put("ResponseCode",""+statCode);
                }catch (JSONException js){
                    js.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(js);
                }

                return jsonObject;
            }
            else{
                // Anything else, such as the status rejection or a stream error, keeps the
                // exception text in Details and is reported to Crashlytics.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Details", e.toString());
                jsonObject.put("Error", "SomeThing Wrong with Server");
                jsonObject.put("ResponseCode",""+statCode);
                FirebaseCrashlytics.getInstance().recordException(e);
                return jsonObject;
            }
        } finally {
            // Closing again after the explicit closes in the try is harmless under the Closeable
            // contract. Streams that were never opened are null and are skipped.
            closeQuietly(rreader);
            closeQuietly(rin);
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Sends builder's encoded query as a UTF-8 POST body and reads the reply the same way as Get.
     * The accepted statuses differ: 200, 401, 404, 500 and 503 are read. A 400 throws, so it ends
     * as a failure object whose Details holds the "Invalid response from server" text.
     */
    public static JSONObject Post(String urlString, Uri.Builder builder) throws Exception {
        int statCode = 0;
        HttpURLConnection conn = null;
        BufferedWriter writer = null;
        InputStream rin = null;
        BufferedReader rreader = null;
        try {
            URL url = new URL(urlString);
            URLConnection con = (URLConnection) FirebasePerfUrlConnection
                    .instrument(url.openConnection());
            con.setConnectTimeout(HTTP_TIMEOUT);
            con.setReadTimeout(HTTP_TIMEOUT);
            con.setDoOutput(true);
            conn = (HttpURLConnection) con;
            // For a literal "POST" this is not expected to fail. A ProtocolException would only be
            // printed, and the call would go on.
            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }

            OutputStream os = conn.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String str = builder.build().getEncodedQuery();
            // getEncodedQuery returns null when the builder has no query parameters. Nothing is
            // written then, and the POST goes out with an empty body.
            if (str != null){
                writer.write(str);
            }

            // The writer has to be closed before getResponseCode, which sends the body and waits
            // for the reply.
            writer.flush();
            writer.close();
            os.close();


            statCode = conn.getResponseCode();
            String msg = conn.getResponseMessage();

            // Read the response.
            System.out.printf("RESPONSE CODE", statCode + "\n" + msg);
            if (!(statCode == HttpURLConnection.HTTP_OK ||
                    statCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                    || statCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    ||statCode == HttpURLConnection.HTTP_NOT_FOUND
                    ||statCode == HttpURLConnection.HTTP_UNAVAILABLE )) {
                throw new IOException("Invalid response from server: " + msg + ",{_" + statCode + "_}");
            }
            // 500 and 503 go straight to the error stream. 401 and 404 reach it through the
            // getInputStream fallback, which throws for statuses of 400 and above.
            if (statCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                    || statCode == HttpURLConnection.HTTP_UNAVAILABLE


            ) {
                rin = conn.getErrorStream();
            } else {
                try {
                    rin = conn.getInputStream();
                } catch (Exception e) {
                    rin = conn.getErrorStream();
                }
            }


            rreader = new BufferedReader(new InputStreamReader(rin));
            String line = "";
            StringBuilder response = new StringBuilder();
            // Joined without separators, exactly as in Get.
            while ((line = rreader.readLine()) != null) {
                response.append(line);
            }

            JSONObject json = null;
            if (!response.toString().matches("")) {

                try {
                    System.out.println(response.toString());
                    json = new JSONObject(response.toString());
                } catch (Throwable t) {
                    String message;
                    if (response.toString().matches("")) {
                        message="No Response From Server with statuscode " +statCode;
                    } else {
                        message = "Request Failed with statusCode " + statCode + "& Data is " + response.toString();
                    }
                    json = new JSONObject();
                    // The same fallback order as Get: 404 first, then 503 or SERVER_DB_DOWN, then
                    // everything else.
                    if (statCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        json.put("Result", "Failed");
                        json.put("Details", message);
                        json.put("ResponseCode",""+statCode);
                        json.put("Error", "404");
                    }else if (statCode == HttpURLConnection.HTTP_UNAVAILABLE
                            || message.contains(AppConstants.SERVER_DB_DOWN)){
                        json.put("Result", "Failed");
                        json.put("Details", "Unable to resolve host");
                        json.put("Error", "Unable to resolve host");
                        if (message.contains(AppConstants.SERVER_DB_DOWN)){
                            json.put("ResponseCode",""+0);
                        }else{
                            json.put("ResponseCode",""+statCode);
                        }
                    }
                    else {
                        json.put("Result", "Failed");
                        json.put("Details", message);
                        json.put("ResponseCode",""+statCode);
                        json.put("Error", "JsonException");
                    }

                }
            }


            if (json==null){
                json = new JSONObject();
            }
            // As in Get, this guarantees ResponseCode on every reply that gets this far, including
            // an empty body.
            if (!json.has("ResponseCode")){
                json.put("ResponseCode",""+statCode);
            }

            conn.disconnect();
            rreader.close();
            rin.close();

            return json;
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage()!=null && e.getMessage().contains("Unable to resolve host")) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Details", "Unable to resolve host");
                jsonObject.put("Error", "Unable to resolve host");
                // statCode is 0 here when no reply was read before the lookup failed.
                jsonObject.put("ResponseCode",""+statCode);
                return jsonObject;


            }else if((e.getMessage()!=null)&&((e.getMessage().contains("Connection to")&&
                    e.getMessage().contains("refused") )
                    || e.getMessage().contains("(Connection refused)")) ){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Result", "Failed");
                    jsonObject.put("Details", "Unable to resolve host");
                    jsonObject.put("Error", "Unable to resolve host");
                    jsonObject.put("ResponseCode",""+statCode);
                }catch (JSONException js){
                    js.printStackTrace();
                }

                return jsonObject;
            }
            else {


                // Other failures, including a rejected 400, are reported to Crashlytics with the
                // exception text in Details.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Result", "Failed");
                jsonObject.put("Details", e.toString());
                jsonObject.put("ResponseCode",""+statCode);
                jsonObject.put("Error", "SomeThing Wrong with Server");
                FirebaseCrashlytics.getInstance().recordException(e);
                return jsonObject;

            }
        } finally {
            // These cover the writer and reader left open when an exception interrupted the try.
            closeQuietly(writer);
            closeQuietly(rreader);
            closeQuietly(rin);
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Closes c and swallows IOException, so cleanup in finally cannot replace the method's return
     * value or exception. A null argument means nothing was opened and is skipped.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }


}
