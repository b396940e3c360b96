/*
 * Checks the connect screen from the app's start against OBUs whose records the server holds. A
 * good connection opens the submit screen with the record's serial, id and name, and posts the
 * record as a sticky event. An empty name, a missing device, a lifted plunger, a locked record and
 * an unknown vendor each leave the user on the connect screen. A reviewed record whose OBU was
 * removed goes back to the submit screen. The after-hook restores the static BLE timeout that one
 * test shortens.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.obuactive.submit.SubmitActivity;
import com.pelrimex.sdk.etc.utils.ButtonUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import aldaria.etc.obu.service.wjOBU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * J7 on a stand-in Wanji OBU: the connect screen from the app's start to the screen the record's status routes to.
 */
public class OBUConnectActivityTest extends ConnectRun {

    @After
    public void resetScanTime() {
        // Restored to 20000 ms after every test, because the field is static and one test lowers
        // it.
        ReflectionHelpers.setStaticField(wjOBU.class, "mBleTimeOut", 20000L);
    }

    @Test
    public void typingTheObuNameConnectsChecksItWithTheServerAndOpensTheSubmitScreen() {
        // The device is named in upper case and the test types lower case, so the name match here
        // is case-insensitive. The intent still carries the upper-case name.
        wanji("WJ24100101", "4401020000000002");
        OBUConnectActivity screen = openConnectScreen();
        connect(screen, "wj24100101");

        Intent submit = nextStartedIntent();
        assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("20241001WJ01", submit.getStringExtra("serial_no"));
        assertEquals("4401020000000002", submit.getStringExtra("obu_id"));
        assertEquals("WJ24100101", submit.getStringExtra("obu_type"));
        // A new record carries no status extra; its empty status is in the sticky OBUConnectBean
        // instead.
        assertNull(submit.getStringExtra("status"));
        assertNull(nextStartedIntent());
        OBUConnectBean record = EventBus.getDefault().getStickyEvent(OBUConnectBean.class);
        assertEquals("", record.status);
        assertEquals(server.getObuKey("4401020000000002"), record.obu_key);
        // the key the server gave passes the OBU's internal auth (each flash of the next steps authenticates first)
        assertEquals(0, ObuFactory.create().outCarFlashSync(1));
    }

    @Test
    public void anEmptyNameNoSuchDeviceALiftedPlungerAndALockedRecordEndOnTheConnectScreen() {
        OBUConnectActivity screen = openConnectScreen();
        connect(screen, "");
        assertEquals(screen.getString(R.string.module_etc_obu_lasernum_cannot_emtry), lastToast());

        // The BLE timeout is lowered to 2000 ms, so the search for a device that was never powered
        // on gives up quickly, well inside connect's 30-second bound.
        ReflectionHelpers.setStaticField(wjOBU.class, "mBleTimeOut", 2000L);
        connect(screen, "WJ24100199");
        // The toast carries -2 as the failure code for a name with no device.
        assertEquals("连接失败,重新打开设备蓝牙后重试:-2", lastToast());

        // Powers on a device with its plunger up. The app answers with a dialog rather than a
        // toast, and its positive button is tapped before the next attempt.
        wanji("WJ24100109", "4401090000000009").getObu().setPlungerUp(true);
        connect(screen, "WJ24100109");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先安装OBU之后再连接", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // With the plunger down, the same device connects, but the record is reported locked. No
        // screen starts and the connect screen stays open.
        obu.getObu().setPlungerUp(false);
        connect(screen, "WJ24100109");
        assertEquals("该账号已被锁定！", lastToast());
        assertNull(nextStartedIntent());
        assertFalse(screen.isFinishing());

        // a name of no vendor: no device, so a cancel has nothing to stop
        ReflectionHelpers.setStaticField(ButtonUtils.class, "lastClickTime", 0L);
        connect(screen, "XY24100101");
        assertEquals("初始化失败", lastToast());
        // Cancelling the unknown name has to return normally, even though no device was created
        // for it.
        OBUConnectPresenter.getInstance().cancel("XY24100101");
    }

    @Test
    public void aRemovedObuOfAReviewedRecordStartsOverOnTheSubmitScreenOnce() {
        // the record passed review (666) but the OBU was taken off and put back: its anti-removal flag is cleared
        wanji("WJ24090111", "4401110000000011").getObu().setPlungerUp(true);
        // The plunger is lifted and lowered before the screen opens, so the OBU already holds the
        // removal when the app connects.
        obu.getObu().setPlungerUp(false);
        OBUConnectActivity screen = openConnectScreen();
        connect(screen, "WJ24090111");

        assertEquals("OBU已被拆卸，需重新激活", lastToast());
        Intent submit = nextStartedIntent();
        assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertNull(submit.getStringExtra("status"));
        assertNull(nextStartedIntent());
        // The sticky record now carries status 111 in place of the reviewed 666. As for a new
        // record, the submit intent has no status extra.
        assertEquals("111", EventBus.getDefault().getStickyEvent(OBUConnectBean.class).status);
    }
}
