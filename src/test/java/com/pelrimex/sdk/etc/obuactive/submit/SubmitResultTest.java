/*
 * Checks the result screen that the connect screen opens for a record already reviewed. A passed
 * record activates the OBU and removes its files. A failed record is sent again through the submit
 * screen. An activation error offers a retry, which the server may then refuse. Each test picks an
 * obuId whose server record is in the review state it needs, and connects through ObuRun. The
 * retry case overrides the device's write handler to disturb the activation.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;

import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.mine.ActiveRecodesActivity;
import com.pelrimex.sdk.etc.view.video.VideoUtil;
import com.pelrimex.stub.device.StandInWanjiObu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: the result screen the connect screen opens for a reviewed record, and the OBU's activation.
 */
public class SubmitResultTest extends ObuRun {

    @Test
    public void activatesAPassedObuNoticesTheServerAndRemovesTheFiles() throws Exception {
        String serial = "20240901PS01";
        // The files are written before connecting, so the activation has something to remove.
        captured(serial);
        connectObu("4401110000000011");
        SubmitResultActivity result = next(SubmitResultActivity.class);
        // The next button's label shows which branch the reviewed record takes; for a pass it is
        // activation.
        assertEquals(result.getString(R.string.module_etc_assess_sucess_active), text(result, R.id.btn_state_next));

        click(result, R.id.btn_state_next);
        await(() -> "999".equals(server.getStatus(serial)));
        assertEquals(result.getString(R.string.module_etc_active_success), text(result, R.id.txt_state));
        assertTrue(obu.getObu().esam.isActivated());
        // The folder that held the photo is gone, not just the file, so the whole capture set for
        // the serial was removed.
        assertFalse(new File(VideoUtil.getPath(result, serial, serial, "01", "jpg")).getParentFile().exists());

        // The top bar's right item opens the record list.
        click(result, R.id.txt_top_bar_right_name);
        assertEquals(ActiveRecodesActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void aFailedReviewIsSubmittedAgainFromTheResultScreen() throws Exception {
        String serial = "20240901FL01";
        connectObu("4401120000000012");
        SubmitResultActivity result = next(SubmitResultActivity.class);
        assertEquals(result.getString(R.string.module_etc_assess_fail_submit_retry), text(result, R.id.btn_state_next));

        // The files are written only after the result screen is open, just before the resubmission
        // starts.
        captured(serial);
        click(result, R.id.btn_state_next);
        // The resubmission is started for a result, so the test builds SubmitActivity from that
        // intent and later hands its result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(result).getNextStartedActivityForResult();
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, request.intent).setup().get();
        click(submit, R.id.btn_submit);
        awaitRunning(submit::isFinishing);
        // receiveResult passes the submit screen's result code and intent to the result screen,
        // which then shows the processing state.
        shadowOf(result).receiveResult(request.intent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        assertEquals(result.getString(R.string.module_etc_assess_processing), text(result, R.id.txt_state));
        // After a full upload the server holds 000, as SubmitTest also shows.
        assertEquals("000", server.getStatus(serial));
    }

    @Test
    public void anEsamErrorAndARefusedExecEachOfferTheRetryDialog() {
        String serial = "20240901RV01";
        String obuId = "4401100000000010";
        // The record is reviewed as passed directly on the server, before any connection.
        server.review(serial, true, "审核通过");
        // An anonymous subclass keeps the device's normal handling and adds one step before each
        // write.
        powerOn(new StandInWanjiObu(record(NAME, obuId)) {
            // something else asks the ESAM for a challenge just before the activation write arrives
            @Override
            protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
                // The hex match picks out the activation write. The extra ESAM command is sent
                // just before that write is passed on, and the test then expects the activation to
                // fail.
                if (toHex(value, 0, value.length).contains("04D6811B05")) {
                    getObu().esam.apdu("0084000008");
                }
                super.onWrite(characteristic, value);
            }
        });
        connect(openConnectScreen(), NAME);
        SubmitResultActivity result = next(SubmitResultActivity.class);
        click(result, R.id.btn_state_next);
        // Waits until the latest dialog has a retry button, which marks the failed activation.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry) != null);
        // The toast includes the failure code, and the OBU's ESAM stays unactivated.
        assertTrue(lastToast(), lastToast().contains("6988"));
        assertFalse(obu.getObu().esam.isActivated());

        // the back office withdraws the pass
        server.review(serial, false, "照片不清晰");
        Dialog retry = ShadowDialog.getLatestDialog();
        // The retry asks the server again, and this time it refuses because the review failed. The
        // dialog stays open and the server status becomes 333.
        retry.findViewById(R.id.btn_retry).performClick();
        await(() -> lastToast().contains("审核未通过"));
        assertTrue(retry.isShowing());
        assertEquals("333", server.getStatus(serial));
    }
}
