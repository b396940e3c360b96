/*
 * Wraps one API reply as a status code, a description and an optional JSON payload, built either
 * from a raw response string or from values set directly on the Builder. While parsing,
 * Builder.build() also tracks token expiry in the static sTokenExpireEvent: a "0003" reply posts a
 * sticky TokenExpireEvent, and a later "0000" reply re-arms it. Parse failures never throw to the
 * caller. Instead they become local codes 900 or 901 with data cleared.
 */
package com.pelrimex.sdk.common.http.api;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.event.TokenExpireEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_JSONOBJECT = 1;
    public static final int TYPE_JSONARRAY = 2;

    private String code;
    private String desc;
    private int data_type;
    private Object data;
    private static TokenExpireEvent sTokenExpireEvent = null;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getDataType() {
        return data_type;
    }

    public Object getData() {
        return data;
    }

    /**
     * The code is never null here, because build() either parses one from the response or requires
     * a non-empty code.
     */
    public boolean isOKay() {
        return code.equals("0000");
    }

    public boolean isJsonObject() {
        return data_type == TYPE_JSONOBJECT;
    }

    public boolean isJsonArray() {
        return data_type == TYPE_JSONARRAY;
    }

    private ApiResponse(Builder builder) {
        code = builder.code;
        desc = builder.desc;
        data = builder.data;
        data_type = builder.data_type;
    }

    public static class Builder {
        private String response;
        private String code;
        private String desc;
        private int data_type = TYPE_UNKNOWN;
        private Object data;
        /**
         * Used when a parsed response has no "code" key, so such replies never count as OK.
         */
        private static final String DEFAULT_CODE = "999999";

        public Builder response(String response) {
            this.response = response;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder datatype(int datatype) {
            this.data_type = datatype;
            return this;
        }

        public Builder data(Object data) {
            this.data = data;
            return this;
        }

        public ApiResponse build() {
            // At least one source is required. Without it the object would have a null code and
            // isOKay() would fail.
            if (TextUtils.isEmpty(response) && TextUtils.isEmpty(code)) {
                throw new IllegalArgumentException("Argument is null");
            }
            // When both are given, the parsed response wins and overwrites any code or desc set on
            // the builder.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj != null) {
                        this.code = respObj.optString("code", DEFAULT_CODE);
                        this.desc = respObj.optString("desc", "");
                        // The event is posted only once per expiry. For replies 0003, 0003, 0000,
                        // 0003, it is posted on the first and fourth only. It is sticky, so
                        // subscribers that register later still receive it.
                        if (code.equals("0003")) {
                            if (sTokenExpireEvent == null) {
                                sTokenExpireEvent = new TokenExpireEvent(code, desc);
                                EventBus.getDefault().postSticky(sTokenExpireEvent);
                            }
                        } else {
                            // A successful reply clears the static, so the next "0003" posts a
                            // fresh event.
                            if (code.equals("0000")) {
                                if (sTokenExpireEvent != null) {
                                    sTokenExpireEvent = null;
                                }
                            }
                        }
                        // A missing key leaves data and data_type as set on the builder. A string,
                        // number or boolean value is rejected below.
                        Object object = respObj.opt("data");
                        if (object != null) {
                            if (object instanceof JSONObject) {
                                this.data = object;
                                this.data_type = TYPE_JSONOBJECT;
                            } else if (object instanceof JSONArray) {
                                this.data = object;
                                this.data_type = TYPE_JSONARRAY;
                            } else {
                                this.data_type = TYPE_UNKNOWN;
                                Logger.e("data is illegal");
                                // Caught by the generic handler below, so the reply becomes code
                                // 901 with this message as desc. The server's own code is lost.
                                throw new Exception("data is illegal");
                            }
                        } else {
                            Logger.w("has no key \"data\"");
                        }
                    } else {
                        Logger.e("api解析响应结果为空");
                        this.code = "902";
                        this.desc = "网络请求异常，请稍后重试";
                        this.data = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("api解析响应异常");
                    this.code = "900";
                    this.desc = "结果数据非法，请稍后重试";
                    this.data = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.code = "901";
                    this.desc = e.getMessage();
                    this.data = null;
                }
            }

            return new ApiResponse(this);
        }
    }
}
