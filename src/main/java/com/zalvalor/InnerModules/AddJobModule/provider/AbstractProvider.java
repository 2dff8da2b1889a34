package com.zalvalor.InnerModules.AddJobModule.provider;

import android.content.Context;

import com.zalvalor.ExternalFiles.webCalls.Parser;

import java.util.Map;

/**
 * Base of the autocomplete providers: a blocking GET, run on the filter's worker thread.
 */
public abstract class AbstractProvider {

    /**
     * Sends url?key=value&... with Parser.Get and returns its answer as JSON text. The values are
     * sent as given, so they must already be URL-encoded where needed. Returns null when the
     * request fails.
     */
    protected String invokeRestQuery(Context ctx, String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder(url);
        String separator = !url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(separator).append(param.getKey()).append('=').append(param.getValue());
            separator = "&";
        }
        try {
            return Parser.Get(query.toString()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
