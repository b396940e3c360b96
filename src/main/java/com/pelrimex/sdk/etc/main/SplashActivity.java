/*
 * Waits one second, then opens either the login route (with from=splash) or the main route,
 * depending on the saved login flag, and finishes itself.
 */
package com.pelrimex.sdk.etc.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.etc.config.UserConfig;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created on the main thread, so the runnable runs there after the 1000 ms
        // delay.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isLogin = UserConfig.isLogin();
                if (!isLogin){
                    ARouter.getInstance().build("/module_etc/login/login").withString("from", "splash").navigation();
                }else {
                    ARouter.getInstance().build("/module_etc/main/mainactivity").navigation();
                }
                // Finishing after navigation takes the splash off the back stack, so pressing back
                // on the next screen does not return here.
                finish();
            }
        };
        handler.postDelayed(runnable,1000);
    }

    @Override
    protected void onDestroy(){
        // Requests a garbage collection before the normal teardown.
        System.gc();
        super.onDestroy();
    }
}
