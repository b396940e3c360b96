package com.pelrimex.sdk.etc.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.mine.MineActivity;
import com.pelrimex.sdk.etc.obuactive.active.OBUActiveActivity;
import com.pelrimex.sdk.etc.obuactive.install.OBUInstallActivity;
import com.pelrimex.sdk.etc.push.PushIntentService;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppRun {

    private static void tile(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.module_etc_main_recycleview);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.module_etc_item_main_relative).performClick();
    }

    private static String openedScreen() {
        return nextStartedIntent().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheGuideOrInstallAndTheTopIconOpensMyPage() {
        UserConfig.setLogin(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.module_etc_main_recycleview);
        assertEquals(6, grid.getAdapter().getItemCount());
        TextView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.module_etc_item_main_txt);
        assertEquals(main.getString(R.string.module_etc_main_obu_active), first.getText().toString());
        assertNotNull(first.getCompoundDrawables()[1]);

        nextStartedIntent(); // the permission request
        tile(main, 0);
        assertEquals(OBUActiveActivity.class.getName(), openedScreen());
        SharedPrefUtil.putBoolean("isFirstActive", false);
        tile(main, 0);
        assertEquals(OBUInstallActivity.class.getName(), openedScreen());
        tile(main, 4);
        assertEquals("该功能还未开通，敬请期待！", lastToast());
        click(main, R.id.img_top_mine);
        assertEquals(MineActivity.class.getName(), openedScreen());

        UserConfig.setLogin(false);
        tile(main, 0);
        assertEquals("请先登录", lastToast());
    }

    @Test
    public void registersPushOnceThePermissionsAreGranted() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = nextStartedIntent();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] asked = request.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        ask.onRequestPermissionsResult(0, asked, new int[asked.length]);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), push.getComponent().getClassName());
    }
}
