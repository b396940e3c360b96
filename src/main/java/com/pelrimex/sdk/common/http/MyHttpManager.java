/*
 * Sends HTTP requests wrapped in a per-request encryption envelope. Each call makes a random
 * 24-character key and encrypts it with RSAUtils. It encrypts the JSON request with 3DES under
 * that key, then posts the fields key, business and version to the base URL joined with a module
 * path. The reply body is read as text, decrypted with the same key and returned as a plain
 * string. Asynchronous methods decrypt on an RxJava worker thread and call the caller's callback
 * on the Android main thread, the synchronous method blocks and returns or throws, and uploads,
 * downloads and cancellation go through AndroidNetworking by tag. The static base URL is shared by
 * every request method except downloadFile.
 */
package com.pelrimex.sdk.common.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.common.http.callback.HttpDownloadCallback;
import com.pelrimex.sdk.common.http.callback.HttpStringCallback;
import com.pelrimex.sdk.common.http.callback.HttpUploadCallback;
import com.pelrimex.sdk.common.utils.EncryptUtils;
import com.pelrimex.sdk.common.utils.RSAUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every member is static and no instance state is read, so callers use the class methods directly.
 */
public class MyHttpManager {
    private static final String TAG = "MyHttpManager";
    /**
     * Both timeouts are in milliseconds because the shared client's builder passes
     * TimeUnit.MILLISECONDS, so 10000 means 10 seconds.
     */
    public static final long CONNECTION_TIMEOUT = 10000;
    public static final long READ_WRITE_TIMEOUT = 10000;
    /**
     * Prefix joined to modUrl by every encrypted request, so a modUrl without a leading slash
     * depends on this value ending in one.
     */
    private static String BASE_URL;
    static {
        BASE_URL = "http://estation-server.example/SmartMobile/estation/";
    }

    /**
     * Tag given to requests whose method takes no tag argument; being private, it cannot be passed
     * to cancel from outside, though forceCancelAll still reaches those requests.
     */
    private static final String AN_TAG = "ETC_HTTP_TAG";

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Only newUpLoadFile uses this client, and it derives a copy with a longer write timeout, so
     * this instance keeps its 10-second connect and read limits.
     */
    private static okhttp3.OkHttpClient mOkHttpClient = new okhttp3.OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

	/*
     * ----------------------------------------------------------------------------------------------
	 * 操作接口
	 * ----------------------------------------------------------------------------------------------
	 */

    public static void setBaseUrl(@NonNull String baseUrl) {
        // TextUtils.isEmpty is true for both null and "", so either input leaves the previous base
        // URL in place instead of clearing it.
        if (!TextUtils.isEmpty(baseUrl)) {
            synchronized (MyHttpManager.class) {
                BASE_URL = baseUrl;
            }
        }
    }


    /**
     * 异步加密POST请求
     * @param modUrl
     * @param apiVer
     * @param reqJsonParams
     * @param httpCallback
     */
    public static void post(String modUrl, @NonNull String apiVer, @NonNull String reqJsonParams, final HttpStringCallback httpCallback) {
        // The full URL and the plaintext JSON are logged before encryption, so request contents
        // show in the log at info level.
        Logger.t("MyHttpManager").i("请求地址:%s", BASE_URL + modUrl);
        Logger.t("MyHttpManager").i("请求参数:%s", reqJsonParams);
        // Becomes the form body, so each entry turns into one URL-encoded body field.
        Map<String, String> reqParamsMap = new HashMap<>();
        // 3DES key
        final String key = EncryptUtils.getRandomAlphaNum(24);
        // RSA加密key
        final String encryptedKey;
        // The random key must be RSA-encrypted first so that only the holder of the matching
        // private key can recover it. On failure the callback runs on the calling thread and no
        // request is sent.
        try {
            encryptedKey = RSAUtils.encrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
            httpCallback.onError(e);
            return;
        }
        // 3DES加密请求参数
        final String encryptedContent;
        // Only UnsupportedEncodingException from getBytes is caught here; any other exception
        // thrown by encrypt3DES2Base64 leaves this method and reaches the caller.
        try {
            byte[] encryptedContentBase64 = EncryptUtils.encrypt3DES2Base64(reqJsonParams.getBytes("UTF-8"), key.getBytes("UTF-8"));
            // The encrypted bytes become a String through the platform default charset before
            // going into the form.
            encryptedContent = new String(encryptedContentBase64);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            httpCallback.onError(e);
            return;
        }
        // Key and business carry the two encrypted parts, while version is sent as given, so the
        // API version is readable in the body.
        reqParamsMap.put("key", encryptedKey);
        reqParamsMap.put("business", encryptedContent);
        reqParamsMap.put("version", apiVer);
        // getAsOkHttpResponse hands back the raw OkHttp Response instead of a parsed body, which
        // lets the reply be decrypted here with the per-request key.
        AndroidNetworking.post(BASE_URL + modUrl)
                .addBodyParameter(reqParamsMap)
                .setTag(AN_TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        // The library's callback starts this chain. Decryption runs on a fresh
                        // thread from Schedulers.newThread, and observeOn moves the result to the
                        // main thread, so httpCallback always hears back on the main thread on
                        // this path.
                        Observable.just(response)
                                .subscribeOn(Schedulers.newThread())
                                .map(new Function<Response, String>() {
                                    @Override
                                    public String apply(@io.reactivex.annotations.NonNull Response response) throws Exception {
                                        // 解密
                                        if (null == response) {
                                            throw new IOException("网络错误,请稍后重试");
                                        }
                                        // A non-2xx status becomes an exception whose message ends
                                        // in the code, for example a 500 reply gives a message
                                        // ending in ":500", and it is delivered to onError.
                                        if (!response.isSuccessful()) {
                                            throw new Exception("网络错误:" + response.code());
                                        }

                                        // The key is the final local captured from post, so each
                                        // reply is decrypted only with the key made for its own
                                        // request. string() reads the body once and closes it.
                                        byte[] plainDataBytes = EncryptUtils.decryptBase64_3DES(response.body().string().getBytes("UTF-8"), key.getBytes("UTF-8"));

                                        return new String(plainDataBytes);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    // The Disposable is not kept, so nothing here can stop the
                                    // decrypt chain once the response has arrived.
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        Logger.i("AN Http resopnse:%s", s);
                                        httpCallback.onResponse(s);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Status, decoding and decryption failures from map all
                                        // arrive here on the main thread and are passed through
                                        // unchanged.
                                        httpCallback.onError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The ANError detail is only printed; the callback gets a generic message,
                        // so callers cannot tell a timeout from a connection failure.
                        anError.printStackTrace();
                        Exception e = new Exception("网络错误，请稍后重试");
                        httpCallback.onError(e);
                    }
                });
    }

    /**
     * Same envelope and threading as the untagged post, but the request carries the caller's tag,
     * so cancel(tag) or forceCancel(tag) can stop it.
     */
    public static void post(String tag, String modUrl, @NonNull String apiVer, @NonNull String reqJsonParams, final HttpStringCallback httpCallback) {
        Logger.t("MyHttpManager").i("请求地址:%s", BASE_URL + modUrl);
        Logger.t("MyHttpManager").i("请求参数:%s", reqJsonParams);
        Map<String, String> reqParamsMap = new HashMap<String, String>();
        // 3DES key
        final String key = EncryptUtils.getRandomAlphaNum(24);
        // RSA加密key
        final String encryptedKey;
        try {
            encryptedKey = RSAUtils.encrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
            httpCallback.onError(e);
            return;
        }
        // 3DES加密请求参数
        final String encryptedContent;
        try {
            byte[] encryptedContentBase64 = EncryptUtils.encrypt3DES2Base64(reqJsonParams.getBytes("UTF-8"), key.getBytes("UTF-8"));
            encryptedContent = new String(encryptedContentBase64);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            httpCallback.onError(e);
            return;
        }
        reqParamsMap.put("key", encryptedKey);
        reqParamsMap.put("business", encryptedContent);
        reqParamsMap.put("version", apiVer);
        AndroidNetworking.post(BASE_URL + modUrl)
                .addBodyParameter(reqParamsMap)
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        Observable.just(response)
                                .subscribeOn(Schedulers.newThread())
                                .map(new Function<Response, String>() {
                                    @Override
                                    public String apply(@io.reactivex.annotations.NonNull Response response) throws Exception {
                                        // 解密
                                        if (null == response) {
                                            throw new IOException("网络错误,请稍后重试");
                                        }
                                        // Any non-2xx status is turned into an exception carrying
                                        // the code and ends in httpCallback.onError on the main
                                        // thread.
                                        if (!response.isSuccessful()) {
                                            throw new Exception("网络错误:" + response.code());
                                        }

                                        // Decryption uses the key captured from this call, and the
                                        // body can be read only once.
                                        byte[] plainDataBytes = EncryptUtils.decryptBase64_3DES(response.body().string().getBytes("UTF-8"), key.getBytes("UTF-8"));

                                        return new String(plainDataBytes);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        Logger.i("AN Http resopnse:%s", s);
                                        httpCallback.onResponse(s);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        httpCallback.onError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures reach the callback as one generic exception, with the
                        // ANError details only printed.
                        anError.printStackTrace();
                        Exception e = new Exception("网络错误，请稍后重试");
                        httpCallback.onError(e);
                    }
                });
    }

    /**
     * 同步加密POST请求
     * @param modUrl
     * @param apiVer
     * @param reqJsonParams
     * @throws IOException
     * @throws MyException
     */
    public static String post(String modUrl, @NonNull String apiVer, @NonNull String reqJsonParams) throws IOException, MyException {
        // Blocks the calling thread until the reply arrives, so it must run off the Android main
        // thread, where network calls are refused.
        Logger.t("MyHttpManager").d("请求地址:%s", BASE_URL + modUrl);
        Logger.t("MyHttpManager").d("请求参数:%s", reqJsonParams);
        Map<String, String> reqParamsMap = new HashMap<String, String>();
        // 3DES key
        final String key = EncryptUtils.getRandomAlphaNum(24);
        // RSA加密key
        final String encryptedKey;
        try {
            encryptedKey = RSAUtils.encrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
            // The RSA failure is wrapped in MyException and the original exception is only
            // printed, so callers see just the fixed message.
            throw new MyException("加密参数异常");
        }
        // 3DES加密请求参数
        final String encryptedContent;
        try {
            byte[] encryptedContentBase64 = EncryptUtils.encrypt3DES2Base64(reqJsonParams.getBytes("UTF-8"), key.getBytes("UTF-8"));
            encryptedContent = new String(encryptedContentBase64);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Encoding failures also become MyException, so the envelope stage reports every
            // failure through that one type.
            throw new MyException("编码异常");
        }
        reqParamsMap.put("key", encryptedKey);
        reqParamsMap.put("business", encryptedContent);
        reqParamsMap.put("version", apiVer);
        // executeForOkHttpResponse sends the same form-encoded envelope as the async post and
        // waits for the outcome instead of taking a listener.
        ANResponse anResponse = AndroidNetworking.post(BASE_URL + modUrl)
                .addBodyParameter(reqParamsMap)
                .setTag(AN_TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .executeForOkHttpResponse();
        // A missing OkHttp response ends the call with IOException, while a non-2xx status throws
        // MyException with the code, so callers catch both declared types.
        okhttp3.Response ok3resp = anResponse.getOkHttpResponse();

        // 解密
        if (null == ok3resp) {
            throw new IOException("网络错误,请稍后重试");
        }
        if (!ok3resp.isSuccessful()) {
            throw new MyException("网络错误:" + ok3resp.code());
        }

        // Decrypts with the local key from this call; the body is consumed by string() and cannot
        // be read again.
        byte[] plainDataBytes = EncryptUtils.decryptBase64_3DES(ok3resp.body().string().getBytes("UTF-8"), key.getBytes("UTF-8"));
        String plainData = new String(plainDataBytes);
        // The decrypted reply is logged at debug level before it is returned.
        Logger.d("AN http返回明文结果:%s", plainData);
        return plainData;
    }

	/*
     * ----------------------------------------------------------------------------------------------
	 * ok3Utils for upload image
	 * ----------------------------------------------------------------------------------------------
	 */

    /**
     * @param tag
     * @param modUrl
     * @param apiVer
     * @param reqJsonParams
     * @param file
     * @param uploadCallback
     */
    public static void newUpLoadFile(@NonNull Object tag, @NonNull String modUrl, @NonNull String apiVer, @NonNull String reqJsonParams, @NonNull File file,
                                     @NonNull final HttpUploadCallback uploadCallback) {
        // Anything thrown while building or queueing the request is caught at the bottom, logged
        // under TAG, and the method returns without calling uploadCallback.
        try {
            String requestUrl = BASE_URL + modUrl;
            Map<String, String> reqParamsMap = new HashMap<String, String>();
            // 3DES key
            final String key = EncryptUtils.getRandomAlphaNum(24);
            // RSA加密key
            final String encryptedKey;
            try {
                encryptedKey = RSAUtils.encrypt(key);
            } catch (Exception e) {
                e.printStackTrace();
                uploadCallback.onError(e);
                return;
            }
            // 3DES加密请求参数
            final String encryptedContent;
            try {
                byte[] encryptedContentBase64 = EncryptUtils.encrypt3DES2Base64(reqJsonParams.getBytes("UTF-8"), key.getBytes("UTF-8"));
                encryptedContent = new String(encryptedContentBase64);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                uploadCallback.onError(e);
                return;
            }
            reqParamsMap.put("key", encryptedKey);
            reqParamsMap.put("business", encryptedContent);
            // The encrypted business field is logged at debug level for tracing.
            Logger.d("business:%s", encryptedContent);
            reqParamsMap.put("version", apiVer);

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // Each envelope field becomes a text form part, in HashMap iteration order, ahead of
            // the file part.
            for (String paramName : reqParamsMap.keySet()) {
                Object object = reqParamsMap.get(paramName);
                if (!(object instanceof File)) {
                    builder.addFormDataPart(paramName, object.toString());
                }
            }
            // The file is sent under the part name headImg; passing null as the media type leaves
            // the part without a Content-Type header.
            builder.addFormDataPart("headImg", file.getName(), RequestBody.create(null, file));
            RequestBody body = builder.build();
            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(body)
                    .build();
            // newBuilder derives a client that keeps the shared connect and read timeouts but
            // allows 50 seconds for writing the body, leaving the shared client unchanged.
            Call call = mOkHttpClient.newBuilder()
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .build()
                    .newCall(request);
            // OkHttp runs these callbacks on its own worker thread, so every branch posts its
            // result to the main thread, matching the Rx-based methods.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, e.toString());
                    // 回调切到主线程,同其他方法
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            uploadCallback.onError(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Here decryption runs on the OkHttp worker thread itself, and only the
                    // finished plaintext is handed to the main thread.
                    if (response.isSuccessful()) {
                        String encrypted = response.body().string();
                        Logger.i("http返回加密结果:%s", encrypted);
                        byte[] plainDataBytes = EncryptUtils.decryptBase64_3DES(encrypted.getBytes("UTF-8"), key.getBytes("UTF-8"));
                        final String plainData = new String(plainDataBytes);
                        Logger.i("http返回明文结果:%s", plainData);
                        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                uploadCallback.onResponse(plainData);
                            }
                        });
                    } else {
                        // A non-2xx status reports an upload error with the code, for example a
                        // 413 reply gives a message ending in ":413".
                        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                uploadCallback.onError(new Exception("上传失败:" + response.code()));
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }



	/*
     * ----------------------------------------------------------------------------------------------
	 * AN utils for upload files
	 * ----------------------------------------------------------------------------------------------
	 */

    /**
     * 上传文件
     *
     * @param tag
     * @param modUrl
     * @param apiVer
     * @param reqJsonParams
     * @param file
     * @param uploadCallback
     */
    public static void uploadFile(@NonNull Object tag, @NonNull String modUrl, @NonNull String apiVer, @NonNull String reqJsonParams, @NonNull File file,
                                  @NonNull final HttpUploadCallback uploadCallback) {
        // Uploads one file with the envelope as multipart text parameters through
        // AndroidNetworking at HIGH priority, tagged by the caller so it can be cancelled.
        Logger.d("请求地址:%s", BASE_URL + modUrl);
        Logger.d("上传文件：%s", file.getPath());
        Map<String, String> reqParamsMap = new HashMap<String, String>();
        // 3DES key
        final String key = EncryptUtils.getRandomAlphaNum(24);
        // RSA加密key
        final String encryptedKey;
        try {
            encryptedKey = RSAUtils.encrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
            uploadCallback.onError(e);
            return;
        }
        // 3DES加密请求参数
        final String encryptedContent;
        try {
            byte[] encryptedContentBase64 = EncryptUtils.encrypt3DES2Base64(reqJsonParams.getBytes("UTF-8"), key.getBytes("UTF-8"));
            encryptedContent = new String(encryptedContentBase64);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            uploadCallback.onError(e);
            return;
        }
        reqParamsMap.put("key", encryptedKey);
        reqParamsMap.put("business", encryptedContent);
        Logger.d("business:%s", encryptedContent);
        reqParamsMap.put("version", apiVer);
        // No client is set on this request, so the library's own client and timeouts apply, unlike
        // newUpLoadFile's 50-second write limit.
        AndroidNetworking.upload(BASE_URL + modUrl)
                .addMultipartFile("headImg", file)
                .addMultipartParameter(reqParamsMap)
                .setTag(tag)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {

                    }
                })
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        Observable.just(response)
                                .subscribeOn(Schedulers.newThread())
                                .map(new Function<Response, String>() {
                                    @Override
                                    public String apply(@io.reactivex.annotations.NonNull Response response) throws Exception {
                                        // 解密
                                        if (!response.isSuccessful()) {
                                            throw new Exception("网络错误:" + response.code());
                                        }

                                        // The reply is decrypted with this call's key on the Rx
                                        // worker thread before being passed to the main thread.
                                        byte[] plainDataBytes = EncryptUtils.decryptBase64_3DES(response.body().string().getBytes("UTF-8"), key.getBytes("UTF-8"));

                                        return new String(plainDataBytes);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        Logger.i("AN Http resopnse:%s", s);
                                        uploadCallback.onResponse(s);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        uploadCallback.onError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The ANError itself is passed on, so upload callers can inspect its error
                        // code and body, unlike post, which substitutes a generic message.
                        uploadCallback.onError(anError);
                    }
                });
    }

	/*
     * ----------------------------------------------------------------------------------------------
	 * AN utils for download files
	 * ----------------------------------------------------------------------------------------------
	 */

    public static void downloadFile(@NonNull Object tag, @NonNull String url, @NonNull String dirPath, @NonNull String fileName,
                                    @NonNull final HttpDownloadCallback callback) {
        // Uses url exactly as given, without BASE_URL or encryption, and the library writes the
        // file to dirPath under fileName.
        AndroidNetworking
                .download(url, dirPath, fileName)
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Byte counts are forwarded unchanged, so totalBytes is whatever the
                        // library reports for the download.
                        callback.onProgress(bytesDownloaded, totalBytes);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        callback.onDownloadComplete();
                    }

                    @Override
                    public void onError(ANError error) {
                        // The int error code is concatenated straight onto the message with no
                        // separator, so code 404 with message "x" yields "404x".
                        callback.onError(new Exception(error.getErrorCode() + error.getMessage()));
                    }
                });
    }

	/*
     * ----------------------------------------------------------------------------------------------
	 * AN utils for cancel requests
	 * ----------------------------------------------------------------------------------------------
	 */

    public static void cancel(Object tag) {
        // Behaves the same as forceCancel: both force-cancel every AndroidNetworking request
        // carrying this tag.
        AndroidNetworking.forceCancel(tag);
    }

    public static void forceCancel(Object tag) {
        AndroidNetworking.forceCancel(tag);
    }

    public static void forceCancelAll() {
        // Cancels every AndroidNetworking request, including those tagged AN_TAG and "image", but
        // not the OkHttp call queued by newUpLoadFile, which does not go through the library.
        AndroidNetworking.forceCancelAll();
    }

	/*
     * ----------------------------------------------------------------------------------------------
	 * AN utils for upload files
	 * ----------------------------------------------------------------------------------------------
	 */

    /**
     * 上传多个文件
     * @param modUrl
     * @param apiVer
     * @param reqJsonParams
     * @param files
     * @param uploadCallback
     */
    public static void newUpLoadMulFile(@NonNull String modUrl, @NonNull String apiVer, @NonNull String reqJsonParams, Map<String, File> files,
                                        @NonNull final HttpUploadCallback uploadCallback) {
        // Build or enqueue failures thrown inside this block are only logged under TAG, and
        // uploadCallback is not called for them.
        try {
            Map<String, String> reqParamsMap = new HashMap<String, String>();
            // 3DES key
            final String key = EncryptUtils.getRandomAlphaNum(24);
            // RSA加密key
            final String encryptedKey;
            try {
                encryptedKey = RSAUtils.encrypt(key);
            } catch (Exception e) {
                e.printStackTrace();
                uploadCallback.onError(e);
                return;
            }
            // 3DES加密请求参数
            final String encryptedContent;
            try {
                byte[] encryptedContentBase64 = EncryptUtils.encrypt3DES2Base64(reqJsonParams.getBytes("UTF-8"), key.getBytes("UTF-8"));
                encryptedContent = new String(encryptedContentBase64);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                uploadCallback.onError(e);
                return;
            }
            // The same three envelope fields as the other methods go in as multipart text
            // parameters.
            reqParamsMap.put("key", encryptedKey);
            reqParamsMap.put("business", encryptedContent);
            Logger.d("business:%s", encryptedContent);
            reqParamsMap.put("version", apiVer);
            // Each files entry maps a part name to a File, so the map's keys set the part names
            // the server receives.
            AndroidNetworking.upload(BASE_URL + modUrl)
                    .addMultipartParameter(reqParamsMap)
                    .addMultipartFile(files)
                    .setOkHttpClient(new okhttp3.OkHttpClient.Builder()
                            .connectTimeout(60000, TimeUnit.MILLISECONDS)
                            .readTimeout(60000, TimeUnit.MILLISECONDS)
                            .build())
                    .setTag("image")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                        }
                    })
                    .getAsOkHttpResponse(new OkHttpResponseListener() {

                        @Override
                        public void onResponse(final Response response) {
                            Observable.just(response)
                                    .subscribeOn(Schedulers.newThread())
                                    .map(new Function<Response, String>() {
                                        @Override
                                        public String apply(@io.reactivex.annotations.NonNull Response response) throws Exception {
                                            // 解密
                                            if (!response.isSuccessful()) {
                                                throw new Exception("网络错误:" + response.code());
                                            }

                                            // Decrypts with the key made for this call, after the
                                            // body is read once on the Rx worker thread.
                                            byte[] plainDataBytes = EncryptUtils.decryptBase64_3DES(response.body().string().getBytes("UTF-8"), key.getBytes("UTF-8"));

                                            return new String(plainDataBytes);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            Logger.i("AN Http resopnse:%s", s);
                                            uploadCallback.onResponse(s);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            uploadCallback.onError(e);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                        @Override
                        public void onError(ANError anError) {
                            // The raw ANError is passed through, as in uploadFile, so callers keep
                            // the library's error code and body.
                            uploadCallback.onError(anError);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
