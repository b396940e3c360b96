/*
 * Client-side gateway to the account and OBU-activation endpoints. Each method starts a Gson
 * JsonObject with AsyncApi's base params, adds its own fields after them, posts the string to a
 * path with a version argument through MyHttpManager, wraps the reply in ApiResponse and calls one
 * method of the supplied callback. Transport failures go to the callback's error method, usually
 * as the exception message. Login also stores the parsed user in EtcApplication before reporting
 * success. One overload of obuActive skips callbacks, returning the reply's apdu string or
 * throwing MyException.
 */
package com.pelrimex.sdk.etc.model.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.common.http.MyHttpManager;
import com.pelrimex.sdk.common.http.api.ApiResponse;
import com.pelrimex.sdk.common.http.callback.HttpStringCallback;
import com.pelrimex.sdk.common.http.callback.HttpUploadCallback;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.data.bean.OBUActiveListBean;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.login.callback.LoginCallback;
import com.pelrimex.sdk.etc.mine.callback.OnActiveListCallback;
import com.pelrimex.sdk.etc.mine.callback.OnChangePasswordCallback;
import com.pelrimex.sdk.etc.mine.callback.OutLoginCallback;
import com.pelrimex.sdk.etc.model.bean.User;
import com.pelrimex.sdk.etc.obuactive.install.callback.OnOBUConnectCallback;
import com.pelrimex.sdk.etc.obuactive.submit.ActiveNotifyCallback;
import com.pelrimex.sdk.etc.obuactive.submit.OnOBUActiveCallback;
import com.pelrimex.sdk.etc.obuactive.submit.OnOBUSubmitCallback;
import com.pelrimex.sdk.etc.register.callback.MsgCodeCallback;
import com.pelrimex.sdk.etc.register.callback.RegisterCallback;
import com.pelrimex.sdk.etc.utils.FileUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>Description:   接口管理基础类</p>
 */
public class ModuleEtcApi {

    /**
     * Holder idiom: the single instance is created when getInstance first loads this nested class,
     * with no locking needed.
     */
    private static class SingletonHolder {
        private static final ModuleEtcApi INSTANCE = new ModuleEtcApi();
    }

    public static ModuleEtcApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 登陆
     *
     * @param userName 用户名
     * @param passWord 密码
     * @param callback 登陆结果回调
     */
    public final void userLogin(String userName, String passWord, @NonNull final LoginCallback callback) {
        // Same Gson settings as AsyncApi uses; it turns the reply's data object into User.
        Gson userGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();

        JsonObject loginObject = new JsonObject();

        // Base params are written first; username and password are added after, so the empty base
        // username is replaced.
        AsyncApi.getInstance().buildBaseRequestParams(loginObject);
        loginObject.addProperty("username", userName);
        loginObject.addProperty("password", passWord);

        String reqBisParams = loginObject.toString();

        MyHttpManager.post("user/login", "1.0", reqBisParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                callback.onLoginError(e);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();

                // Both checks must pass; a success code with data that is not a JSON object is
                // reported through onLoginFailed.
                if (apiResponse.isOKay() && apiResponse.isJsonObject()) {
                    final User user = userGson.fromJson(apiResponse.getData().toString(), User.class);
                    if ((TextUtils.isEmpty(user.nickname)) && (!TextUtils.isEmpty(user.username))) {//nickname为空时，
                        // The first 7 characters are dropped; a username of 7 or fewer gives just
                        // "etc". Example: "user0001234" becomes nickname "etc1234".
                        user.nickname = "etc" + (user.username).substring(Math.min(7, user.username.length()));
                    }

                    // The user is stored as the application's active user before the callback
                    // runs, so code reached from onLoginSuccess can already read it.
                    EtcApplication.getInstance().setActiveUser(user);

                    callback.onLoginSuccess(user);

                } else {
                    callback.onLoginFailed(apiResponse.getCode(), apiResponse.getDesc());
                }

            }
        });
    }


    /**
     * obu的连接检查
     *
     * @param obuId                  obu的号
     * @param onOBUConnectCallback 检查obu结果的回调
     */
    public void obuConnect(@NonNull final String obuId, @NonNull final OnOBUConnectCallback onOBUConnectCallback) {
        // Checks an OBU id with the server; on success the reply's data object is parsed into
        // OBUConnectBean.
        final String modUrl = "obu/activate/chkobu";
        JsonObject connectObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(connectObject);
        connectObject.addProperty("obu_id", obuId);

        String reqBaseParams = connectObject.toString();
        final Gson gson = new Gson();

        // OBU endpoints are posted with "2.0" as the version argument, while the account endpoints
        // in this class use "1.0".
        MyHttpManager.post(modUrl, "2.0", reqBaseParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                Logger.e("----OBU连接-----onError:" + e.getMessage());
                // Throwable.getMessage can return null, so connectError may receive null here.
                onOBUConnectCallback.connectError(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Logger.e("----OBU连接-----" + response);
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                if (apiResponse.isOKay() && apiResponse.isJsonObject()) {
                    OBUConnectBean obuConnectBean = gson.fromJson(apiResponse.getData().toString(), OBUConnectBean.class);
                    onOBUConnectCallback.connectSuccess(obuConnectBean);

                } else {

                    // Both a failed code and a success code whose data is not an object end here,
                    // with the server's description as the reason.
                    onOBUConnectCallback.connectError(apiResponse.getDesc());
                }
            }
        });

    }

    /**
     * obu的激活验证
     *
     * @param serial_no          obu的序列号serial_no
     * @param obu_id             obu的号
     * @param obu_type           obu的类型
     * @param random             obu的随机数
     * @param APDU               obu的APDU指令
     * @param onOBUActiveCallback obu的激活状态的接口
     */
    public void obuActive(@NonNull String serial_no, @NonNull String obu_id, @NonNull String obu_type,
                          @NonNull String random, @NonNull String APDU, @NonNull final OnOBUActiveCallback onOBUActiveCallback) {

        // Asynchronous activation request; it carries the OBU's serial number, id, type, random
        // value and APDU on top of the base params.
        final String modUrl = "obu/activate/exec";
        JsonObject activeObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(activeObject);
        activeObject.addProperty("serial_no", serial_no);
        activeObject.addProperty("obu_id", obu_id);
        activeObject.addProperty("obu_type", obu_type);
        activeObject.addProperty("random", random);
        activeObject.addProperty("APDU", APDU);

        String reqBaseParams = activeObject.toString();

        MyHttpManager.post(modUrl, "2.0", reqBaseParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                Logger.e("obu激活----onError：" + e.getMessage());
                onOBUActiveCallback.onOBUActiveError(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Logger.e("obu激活----" + response);
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                // Only the result code is checked; the data is not read, and onOBUActiveFail
                // receives no reason.
                if (apiResponse.isOKay()) {
                    onOBUActiveCallback.onOBUActiveSuccess();//激活成功

                } else {
                    onOBUActiveCallback.onOBUActiveFail();
                }
            }
        });

    }



    /**
     * Sends the same request as the callback form but returns the result directly, so the caller
     * waits for the network reply. A failed code throws MyException with the server's description;
     * a success with null data throws MyException too; otherwise the apdu field is returned.
     */
    public String obuActive(@NonNull String serial_no, @NonNull String obu_id, @NonNull String obu_type,
                          @NonNull String random, @NonNull String APDU) throws MyException    {

        final String modUrl = "obu/activate/exec";
        JsonObject activeObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(activeObject);
        activeObject.addProperty("serial_no", serial_no);
        activeObject.addProperty("obu_id", obu_id);
        activeObject.addProperty("obu_type", obu_type);
        activeObject.addProperty("random", random);
        activeObject.addProperty("APDU", APDU);

        String reqBaseParams = activeObject.toString();

        try {
            // This overload returns the response body instead of taking a callback; an IOException
            // from it is rethrown below as MyException carrying only the message.
            String resp = MyHttpManager.post(modUrl, "2.0", reqBaseParams);

            ApiResponse apiResponse = new ApiResponse.Builder()
                    .response(resp)
                    .build();
            if(!apiResponse.isOKay()){
                Logger.e("获取激活指令失败:" + apiResponse.getDesc());
                throw new MyException("获取激活指令失败:" + apiResponse.getDesc());
            }else{
                Logger.e("激活成功");

                // data is cast to org.json's JSONObject, a different type from the Gson JsonObject
                // used to build the request.
                JSONObject dataObj = (JSONObject) apiResponse.getData();

                if(dataObj == null){
                    Logger.e("获取激活指令为空");
                    throw new MyException("获取激活指令为空");
                }else{
                    // optString returns an empty string when the key is absent, so a reply without
                    // apdu still returns normally instead of throwing.
                    String apdu = dataObj.optString("apdu");
                    Logger.e("激活成功apdu:%s",apdu);
                    return apdu;
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new MyException(e.getMessage());



        }


    }



    /**
     * 获取 obu激活list
     *
     * @param obu_id             obu 号
     * @param status             obu 激活状态
     * @param page               分页的页号
     * @param count              获取的条数
     * @param onActiveListCallback 获取obu激活list接口
     */
    public void getActiveList(String obu_id, final String status, @NonNull int page, @NonNull int count,
                              @NonNull final OnActiveListCallback onActiveListCallback) {
        // Fetches one page of activation records filtered by OBU id and status; status is final so
        // the callbacks can log it.
        final String modUrl = "obu/activate/list";
        JsonObject activeListObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(activeListObject);
        activeListObject.addProperty("obu_id", obu_id);
        activeListObject.addProperty("status", status);
        // page and count are sent as JSON numbers, not strings.
        activeListObject.addProperty("page", page);
        activeListObject.addProperty("count", count);

        String reqBaseParams = activeListObject.toString();
        final Gson gson = new Gson();
        MyHttpManager.post(modUrl, "2.0", reqBaseParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                Logger.e("激活列表---status--"+status+"---" + e.getMessage());
                onActiveListCallback.onError(e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                Logger.e("激活列表---status--"+status+"---" + response.toString());
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                // Three outcomes: a success code with an array is parsed into beans; a success
                // code with any other data is reported as no data; any other code calls onFail
                // with no reason.
                if (apiResponse.isOKay() && apiResponse.isJsonArray()) {
                    // TypeToken keeps the List element type that erasure would drop, so Gson
                    // builds OBUActiveListBean items instead of generic maps.
                    Type type = new TypeToken<List<OBUActiveListBean>>() {
                    }.getType();
                    List<OBUActiveListBean> obuActiveListBeanList = gson.fromJson(apiResponse.getData().toString(), type);
                    onActiveListCallback.onSuccess(obuActiveListBeanList);
                } else if (apiResponse.isOKay() && !apiResponse.isJsonArray()) {
                    onActiveListCallback.onNoData();
                } else {
                    onActiveListCallback.onFail();
                }
            }
        });

    }

    /**
     * 上传激活信息
     *
     * @param tag                  请求标记
     * @param serial_no            obu的序列号
     * @param obu_id               obu的号
     * @param file_type            上传图片的类型
     * @param imagePath            上传图片的路径
     * @param onOBUSubmitCallback obu激活状态的接口
     */
    public void uploadActiveInfo(@NonNull Object tag, @NonNull String serial_no, @NonNull String obu_id,
                                 @NonNull String file_type, @NonNull String imagePath, @NonNull final OnOBUSubmitCallback onOBUSubmitCallback) {

        // Uploads an image for an activation, with request fields sent alongside the file.
        String modUrl = "obu/activate/put";
        JsonObject uploadObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(uploadObject);
        uploadObject.addProperty("serial_no", serial_no);
        uploadObject.addProperty("obu_id", obu_id);
        uploadObject.addProperty("file_type", file_type);
        try {
            // mac is whatever FileUtils.getMd5ByFile computes for the image; if reading or hashing
            // throws, the stack trace is printed and the upload still goes ahead without a mac
            // field.
            uploadObject.addProperty("mac", FileUtils.getMd5ByFile(FileUtils.getFileByPath(imagePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reqBaseParams = uploadObject.toString();

        // The path is turned into a File again for the upload body; tag is handed through to
        // uploadFile unchanged.
        MyHttpManager.uploadFile(tag, modUrl, "2.0", reqBaseParams, FileUtils.getFileByPath(imagePath), new HttpUploadCallback() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("TAG", "上传激活信息----onError:" + e.getMessage());
                onOBUSubmitCallback.onError(e.getMessage());

            }

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "上传激活信息----onResponse:" + response);
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                if (apiResponse.isOKay()) {
                    onOBUSubmitCallback.onSuccess();
                } else {
                    onOBUSubmitCallback.onFail(apiResponse.getDesc());
                }

            }
        });


    }

    /**
     * 激活完成通知接口
     *
     * @param serial_no            obu的序列号
     * @param obu_id               obu的号
     * @param activeNotifyCallback obu激活成功通知接口
     */
    public void activateNotice(final String serial_no, String obu_id, final ActiveNotifyCallback activeNotifyCallback) {

        // Tells the server an activation has finished; only the result code decides which callback
        // method runs.
        final String modUrl = "obu/activate/notice";
        JsonObject activeNotifyObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(activeNotifyObject);
        activeNotifyObject.addProperty("obu_id", obu_id);
        activeNotifyObject.addProperty("serial_no", serial_no);

        String reqBaseParams = activeNotifyObject.toString();

        MyHttpManager.post(modUrl, "2.0", reqBaseParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                Logger.e("激活成功通知后台onError---" + e.getMessage());
                activeNotifyCallback.activeNotifyError(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Logger.e("激活成功通知后台onResponse---" + response.toString());
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                if (apiResponse.isOKay()) {
                    activeNotifyCallback.activeNotifySuccess();
                } else {
                    activeNotifyCallback.activeNotifyFail(apiResponse.getDesc());
                }
            }
        });

    }


    /**
     * 退出登陆
     *
     * @param outLoginCallback 退出登陆接口
     */
    public void outLogin(@NonNull final OutLoginCallback outLoginCallback) {
        // Only the base params are sent, which include the stored token.
        JsonObject outLoginObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(outLoginObject);
        String reqBisParams = outLoginObject.toString();

        MyHttpManager.post("user/logout", "1.0", reqBisParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                Logger.e("退出登陆onError:"+e.getMessage());
                outLoginCallback.onOutLoginError(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Logger.e("退出登陆onResponse:"+response);
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                if (apiResponse.isOKay()) {
                    outLoginCallback.onOutLoginSuccess();
                } else {
                    outLoginCallback.onOutLoginFail(apiResponse.getDesc());
                }

            }
        });

    }

    /**
     * 修改登录密码
     */
    public final void changePassword(String old_pass, String new_pass, final OnChangePasswordCallback callBack){
        // Changes the login password; old and new values go in plain fields next to the base
        // params.
        String url = "user/alterPass";
        JsonObject changePassJsonObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(changePassJsonObject);

        // Added after the base params, which supply the stored token for this request.
        changePassJsonObject.addProperty("old_pass", old_pass);
        changePassJsonObject.addProperty("new_pass", new_pass);

        final String reqBisParams = changePassJsonObject.toString();

        MyHttpManager.post(url, "1.0", reqBisParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                Logger.e("修改登录密码onError---"+e.getMessage());
                callBack.onChangeError(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Logger.e("修改登录密码onResponse---" +response);
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                if (apiResponse.isOKay()) {
                    callBack.onChangeSuccess();
                } else {
                    callBack.onChangeFail(apiResponse.getDesc());
                }

            }
        });
    }


    /**
     * 注册
     *
     * @param callback 结果回调
     */
    public final void userRegister(@NonNull String mobile, @NonNull String user_type,
                            @NonNull String msg_code, @NonNull String password,
                            String referral_code, @NonNull final RegisterCallback callback) {
        // Gson with the same settings as login, used to parse the registered User.
        Gson userGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();

        JsonObject registerObject = new JsonObject();

        AsyncApi.getInstance().buildBaseRequestParams(registerObject);
        registerObject.addProperty("mobile", mobile);
        // The caller's user_type replaces the base value; a null referral_code is stored by
        // addProperty as a JSON null rather than skipped.
        registerObject.addProperty("user_type", user_type);
        registerObject.addProperty("msg_code", msg_code);
        registerObject.addProperty("password", password);
        registerObject.addProperty("referral_code", referral_code);

        String reqBisParams = registerObject.toString();

        MyHttpManager.post("user/register", "1.0", reqBisParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                callback.onRegisterError(e);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                // Same two checks as login: a success code whose data is not an object goes to
                // onRegisterFailed.
                if (apiResponse.isOKay() && apiResponse.isJsonObject()) {
                    User user = userGson.fromJson(apiResponse.getData().toString(), User.class);
                    // Same rule as login.
                    if ((TextUtils.isEmpty(user.nickname)) && (!TextUtils.isEmpty(user.username))) {//nickname为空时，
                        user.nickname = "etc" + (user.username).substring(Math.min(7, user.username.length()));
                    }

                    // Unlike login, the registered user is not stored as the application's active
                    // user.
                    callback.onRegisterSuccess(user);
                } else {
                    callback.onRegisterFailed(apiResponse.getCode(), apiResponse.getDesc());
                }

            }
        });

    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     * @param type 短信类型
     */
    public void getMsgCode(String mobile, String type, final MsgCodeCallback msgCodeCallback) {
        // Requests an SMS code; type is passed through to the server as given.
        JsonObject getMsgCodeObject = new JsonObject();
        AsyncApi.getInstance().buildBaseRequestParams(getMsgCodeObject);
        getMsgCodeObject.addProperty("type", type);
        getMsgCodeObject.addProperty("mobile", mobile);

        String reqBisParams = getMsgCodeObject.toString();
        MyHttpManager.post("base/msgCode", "1.0", reqBisParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                msgCodeCallback.onGetError(e);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();

                // On success the code and description are passed on; the reply's data is not read.
                if (apiResponse.isOKay()) {
                    msgCodeCallback.onGetCode(apiResponse.getCode(), apiResponse.getDesc());
                } else {
                    // A description containing the busy text is swapped for a fixed retry message;
                    // TextUtils.isEmpty first, so contains is never called on a null description.
                    if (!TextUtils.isEmpty(apiResponse.getDesc()) && apiResponse.getDesc().contains("系统繁忙")) {
                        msgCodeCallback.onGetFail(apiResponse.getCode(), "请一分钟后重试！");
                    } else {
                        msgCodeCallback.onGetFail(apiResponse.getCode(), apiResponse.getDesc());
                    }
                }

            }
        });

    }


}
