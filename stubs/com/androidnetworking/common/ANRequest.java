// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking) ANRequest: a request built by a builder and run with OkHttp.
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    /** Runs the request on the calling thread; a non-2xx status or a failed connection gives an error. */
    public ANResponse<String> executeForString() {
        try (Response response = AndroidNetworking.getClient().newCall(request).execute()) {
            String body = response.body().string();
            if (response.isSuccessful()) {
                return new ANResponse<>(body, null);
            }
            return new ANResponse<>(null, new ANError(response.code(), body, null));
        } catch (IOException e) {
            return new ANResponse<>(null, new ANError(0, e.toString(), e));
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final List<String> fileKeys = new ArrayList<>();
        private final List<File> files = new ArrayList<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        /** A later value for the same key replaces the earlier one. */
        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            fileKeys.add(key);
            files.add(file);
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            // The priority is ignored; the library uses it to order requests queued on its
            // executor.
            return this;
        }

        public ANRequest build() {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                body.addFormDataPart(parameter.getKey(), parameter.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.addFormDataPart(fileKeys.get(i), file.getName(),
                        RequestBody.create(file, MediaType.parse(type != null ? type : "application/octet-stream")));
            }
            return new ANRequest(new Request.Builder().url(url).post(body.build()).build());
        }
    }
}
