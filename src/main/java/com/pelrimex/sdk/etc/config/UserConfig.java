/*
 * Stores the login flag through SharedPrefUtil under the key IS_LOGIN, and isLogin reads it with
 * false as the default.
 */
package com.pelrimex.sdk.etc.config;

import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

public class UserConfig {

    public static final String SP_IS_LOGIN = "IS_LOGIN";

    public static boolean isLogin() {
        return SharedPrefUtil.getBoolean(SP_IS_LOGIN, false);
    }

    public static void setLogin(boolean isLogin) {
        SharedPrefUtil.putBoolean(SP_IS_LOGIN, isLogin);
    }

}
