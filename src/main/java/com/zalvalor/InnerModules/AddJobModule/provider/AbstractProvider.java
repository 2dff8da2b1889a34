package com.zalvalor.InnerModules.AddJobModule.provider;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Base of the autocomplete providers: a blocking GET, run on the filter's worker thread.
 */
public abstract class AbstractProvider {

    private static final int HTTP_TIMEOUT = 20000;

    /**
     * Sends url?key=value&... and returns the response body, whatever the status, as the server
     * answers errors in JSON too. The values are sent as given, so they must already be
     * URL-encoded where needed. Returns "" for an empty body and null when the request fails.
     */
    protected String invokeRestQuery(Context ctx, String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder(url);
        String separator = !url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(separator).append(param.getKey()).append('=').append(param.getValue());
            separator = "&";
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(query.toString()).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            InputStream in = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? conn.getInputStream() : conn.getErrorStream();
            if (in == null)
                return "";
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null)
                    response.append(line);
            }
            return response.toString();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
