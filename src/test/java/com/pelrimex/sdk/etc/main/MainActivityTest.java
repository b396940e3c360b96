/*
 * Checks the home screen after a login. It covers the grid's tiles, the toast for a tile not yet
 * open, and the toast for a logged-out tap on tile 0. It also checks that the push service starts
 * after the permission screen reports every permission granted.
 */
package com.pelrimex.sdk.etc.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.push.PushIntentService;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: the home grid (tile 0's guide and install screens in OBUActiveActivityTest, the top icon's My page in MineTest).
 */
public class MainActivityTest extends AppRun {

    @Test
    public void sixTilesShowTheirTextAndIconOthersToastAndTileZeroAsksForALogin() {
        MainActivity main = logInFromStart();
        RecyclerView grid = main.findViewById(R.id.module_etc_main_recycleview);
        assertEquals(6, grid.getAdapter().getItemCount());
        TextView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.module_etc_item_main_txt);
        assertEquals(main.getString(R.string.module_etc_main_obu_active), first.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, so the icon sits above the text.
        assertNotNull(first.getCompoundDrawables()[1]);

        tapTile(main, 4);
        assertEquals("该功能还未开通，敬请期待！", lastToast());
        // Logging out through UserConfig alone, without the screens, is enough for tile 0 to ask
        // for a login.
        UserConfig.setLogin(false);
        tapTile(main, 0);
        assertEquals("请先登录", lastToast());
    }

    @Test
    public void registersPushOnceThePermissionsAreGranted() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = nextStartedIntent();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // No service has started yet, so push registration waits for the permissions.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] asked = request.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // An all-zero results array means every permission was granted, as PERMISSION_GRANTED is
        // 0.
        ask.onRequestPermissionsResult(0, asked, new int[asked.length]);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), push.getComponent().getClassName());
    }
}
