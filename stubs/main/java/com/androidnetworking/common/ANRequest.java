// Replacement for Fast Android Networking (not served by any registry): only the members this app calls; hands
// every request on to OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.androidnetworking.internal.ANRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request, built by AndroidNetworking.post / upload / download. Asynchronous requests run on the request
 * threads and call their listeners on the main thread.
 */
public class ANRequest {

    private static final int TYPE_POST = 0;
    private static final int TYPE_MULTIPART = 1;
    private static final int TYPE_DOWNLOAD = 2;

    private final int requestType;
    private final String url;
    private final Object tag;
    private final Priority priority;
    private final Map<String, String> bodyParameterMap;
    private final Map<String, String> multiPartParameterMap;
    private final Map<String, File> multiPartFileMap;
    private final OkHttpClient okHttpClient;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadProgressListener downloadProgressListener;
    private Call call;
    private boolean cancelled;

    private ANRequest(int requestType, String url, Object tag, Priority priority, Map<String, String> bodyParameterMap,
                      Map<String, String> multiPartParameterMap, Map<String, File> multiPartFileMap,
                      OkHttpClient okHttpClient, String dirPath, String fileName) {
        this.requestType = requestType;
        this.url = url;
        this.tag = tag;
        this.priority = priority;
        this.bodyParameterMap = bodyParameterMap;
        this.multiPartParameterMap = multiPartParameterMap;
        this.multiPartFileMap = multiPartFileMap;
        this.okHttpClient = okHttpClient;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Upload progress is not reported: the app's upload progress listeners are empty.
     */
    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        // The listener is dropped here, unlike the library, which calls its onProgress on the main
        // thread as the body is sent.
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
        return this;
    }

    /**
     * Sends the request on a request thread; the listener gets the HTTP answer whatever its status code.
     */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        ANRequestQueue.addRequest(this);
        ANRequestQueue.execute(priority, new Runnable() {
            @Override
            public void run() {
                final Response response;
                try {
                    response = newCall().execute();
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ANRequestQueue.finishRequest(ANRequest.this);
                            listener.onError(toError(e));
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ANRequestQueue.finishRequest(ANRequest.this);
                        if (isCancelled()) {
                            response.close();
                            listener.onError(new ANError(ANError.REQUEST_CANCELLED_ERROR, 0));
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the request on the calling thread; the answer's response is null when none came.
     */
    public ANResponse executeForOkHttpResponse() {
        ANRequestQueue.addRequest(this);
        try {
            return new ANResponse(newCall().execute());
        } catch (IOException e) {
            return new ANResponse(null);
        } finally {
            ANRequestQueue.finishRequest(this);
        }
    }

    /**
     * Downloads on a request thread into dirPath/fileName (the folder is made when missing); a non-2xx answer is an
     * error with its status code, and a failed download leaves no file.
     */
    public void startDownload(final DownloadListener listener) {
        ANRequestQueue.addRequest(this);
        ANRequestQueue.execute(priority, new Runnable() {
            @Override
            public void run() {
                File file = new File(dirPath, fileName);
                try (Response response = newCall().execute()) {
                    if (!response.isSuccessful()) {
                        deliverDownloadError(listener, new ANError(ANError.RESPONSE_FROM_SERVER_ERROR, response.code()));
                        return;
                    }
                    file.getParentFile().mkdirs();
                    ResponseBody body = response.body();
                    final long totalBytes = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long written = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            written += read;
                            postDownloadProgress(written, totalBytes);
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    deliverDownloadError(listener, toError(e));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ANRequestQueue.finishRequest(ANRequest.this);
                        if (isCancelled()) {
                            listener.onError(new ANError(ANError.REQUEST_CANCELLED_ERROR, 0));
                        } else {
                            listener.onDownloadComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the request; a call in flight fails and its listener gets onError with error code 0.
     */
    public void cancel() {
        Call runningCall;
        synchronized (this) {
            cancelled = true;
            runningCall = call;
        }
        if (runningCall != null) {
            runningCall.cancel();
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    private ANError toError(IOException e) {
        if (isCancelled()) {
            return new ANError(ANError.REQUEST_CANCELLED_ERROR, 0);
        }
        return new ANError(e);
    }

    private synchronized Call newCall() throws IOException {
        if (cancelled) {
            throw new IOException("Canceled");
        }
        OkHttpClient client = okHttpClient != null ? okHttpClient : ANRequestQueue.getClient();
        call = client.newCall(buildRequest());
        return call;
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        switch (requestType) {
            case TYPE_POST:
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : bodyParameterMap.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                builder.post(formBuilder.build());
                break;
            case TYPE_MULTIPART:
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : multiPartParameterMap.entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<String, File> entry : multiPartFileMap.entrySet()) {
                    File file = entry.getValue();
                    multipartBuilder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse(guessContentType(file.getName())), file));
                }
                builder.post(multipartBuilder.build());
                break;
            default:
                builder.get();
                break;
        }
        return builder.build();
    }

    private static String guessContentType(String name) {
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(name);
        return contentType != null ? contentType : "application/octet-stream";
    }

    private void postDownloadProgress(final long bytesDownloaded, final long totalBytes) {
        final DownloadProgressListener listener = downloadProgressListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(bytesDownloaded, totalBytes);
                }
            });
        }
    }

    private void deliverDownloadError(final DownloadListener listener, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ANRequestQueue.finishRequest(ANRequest.this);
                listener.onError(error);
            }
        });
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameterMap = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> bodyParameterMap) {
            this.bodyParameterMap.putAll(bodyParameterMap);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(TYPE_POST, url, tag, priority, bodyParameterMap, null, null, null, null, null);
        }
    }

    public static class MultiPartBuilder {

        private final String url;
        private final Map<String, String> multiPartParameterMap = new LinkedHashMap<>();
        private final Map<String, File> multiPartFileMap = new LinkedHashMap<>();
        private OkHttpClient okHttpClient;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> multiPartParameterMap) {
            this.multiPartParameterMap.putAll(multiPartParameterMap);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            multiPartFileMap.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartFile(Map<String, File> multiPartFileMap) {
            this.multiPartFileMap.putAll(multiPartFileMap);
            return this;
        }

        /**
         * Sends this request with the given client instead of the default one.
         */
        public MultiPartBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(TYPE_MULTIPART, url, tag, priority, null, multiPartParameterMap, multiPartFileMap,
                    okHttpClient, null, null);
        }
    }

    public static class DownloadBuilder {

        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(TYPE_DOWNLOAD, url, tag, priority, null, null, null, null, dirPath, fileName);
        }
    }
}
