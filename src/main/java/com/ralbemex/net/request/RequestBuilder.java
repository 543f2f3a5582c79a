/*
 * Builds an OkHttp POST from a url, optional text params and an optional file, runs it on a shared
 * client, and hands the outcome to ResponseCallback.deliver(request, body, error) on the main
 * thread. Callers chain url, params and file on a Builder and then call execute; execute asks
 * body() to choose between a url-encoded form and a multipart body. In every delivery exactly one
 * of body and error is non-null, and the request is null only when building it failed.
 */
package com.ralbemex.net.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.ralbemex.net.callback.ResponseCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/** Sends a POST off the main thread and hands the reply to a ResponseCallback on the main thread. */
public class RequestBuilder {

    /**
     * One client serves every request, so all calls share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static class Builder {
        private String url;
        private Map<String, String> params;
        private Pair<String, File> file;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** A file part (name, file) sent as image/jpeg; makes the request multipart. */
        public Builder file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        public void execute(final ResponseCallback callback) {
            // Every path, including a build failure, posts through this main-looper Handler, so
            // deliver always runs on the UI thread and never before execute has returned.
            final Handler main = new Handler(Looper.getMainLooper());
            final Request request;
            try {
                // Request.Builder.url throws on a null or malformed url; the catch turns that into
                // a delivery with null request and body instead of letting it escape execute.
                request = new Request.Builder().url(url).post(body()).build();
            } catch (final Exception e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliver(null, null, e);
                    }
                });
                return;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    post(req, null, e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // For a non-2xx status the body is closed unread so the connection is
                        // released, and the caller gets an IOException such as "HTTP 404" with a
                        // null body.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            post(request, null, new IOException("HTTP " + response.code()));
                        } else {
                            // string() reads the whole body into memory on OkHttp's worker thread;
                            // a read failure goes to the catch below.
                            post(request, response.body().string(), null);
                        }
                    } catch (IOException e) {
                        post(request, null, e);
                    }
                }

                // onFailure and onResponse run on OkHttp's worker thread, so each result is
                // wrapped in a post to reach the caller on the main thread.
                private void post(final Request req, final String body, final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.deliver(req, body, e);
                        }
                    });
                }
            });
        }

        private RequestBody body() {
            // Without a file the body is url-encoded and entries with null values are skipped;
            // with no params an empty form is still sent, so the request stays a POST.
            if (file == null) {
                FormEncodingBuilder form = new FormEncodingBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        if (p.getValue() != null) {
                            form.add(p.getKey(), p.getValue());
                        }
                    }
                }
                return form.build();
            }
            // The multipart body uses form-data type, and text params become parts before the file
            // part.
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (p.getValue() != null) {
                        multipart.addFormDataPart(p.getKey(), p.getValue());
                    }
                }
            }
            // The part's filename is the File's own name, the type is always image/jpeg whatever
            // the file holds, and the file is read when the body is written.
            multipart.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file.second));
            return multipart.build();
        }
    }
}
