/*
 * Drives evidence capture and upload on the submit screen. Both photos go through their hint,
 * take-picture, camera and preview screens, and the video goes through ObuRun.recordVideo. The
 * test then submits and compares every file with what the server stored. Two more tests damage or
 * lose one upload on the server, then check the per-item retry hint and the status string, and
 * that only the failed item is sent again. The submit screen stays in an ActivityController
 * throughout, because each returning capture arrives by a pause and resume or by newIntent.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.obuactive.incar.InCarHintActivity;
import com.pelrimex.sdk.etc.obuactive.incar.InCarTakePictureActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarPictureHintActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarTakePictureActivity;
import com.pelrimex.sdk.etc.view.CameraView.CameraActivity;
import com.pelrimex.sdk.etc.view.CameraView.ShowPicActivity;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * J8: capture the evidence on the submit screen as J7 reaches it and upload it.
 */
public class SubmitTest extends ObuRun {

    /**
     * The serial the server holds for obuId 4401020000000002, as OBUConnectActivityTest also
     * checks.
     */
    private static final String SERIAL = "20241001WJ01";

    @Test
    public void capturesBothPhotosAndTheFlashVideoAndSubmitsThem() throws Exception {
        connectObu("4401020000000002");
        ActivityController<SubmitActivity> screen =
                Robolectric.buildActivity(SubmitActivity.class, nextStartedIntent()).setup();
        SubmitActivity submit = screen.get();

        click(submit, R.id.linear_take_video_out_car);
        // The video row is refused until both photos exist.
        assertEquals("请先拍摄车内和车外照片！", lastToast());

        click(submit, R.id.linear_take_picture_in_car);
        click(next(InCarHintActivity.class), R.id.btn_start_take_picture);
        takePicture(next(InCarTakePictureActivity.class), screen);
        click(submit, R.id.linear_take_picture_out_car);
        click(next(OutCarPictureHintActivity.class), R.id.btn_start_take_picture);
        takePicture(next(OutCarTakePictureActivity.class), screen);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.imageview_int_car_picture).getVisibility());
        assertEquals(View.VISIBLE, submit.findViewById(R.id.imageview_out_car_picture).getVisibility());

        // recording: the OBU flashes out_flash_count times, then the recorder stops
        Intent back = recordVideo(submit);
        // the one submit screen (singleTask) takes the intent
        ActivityInfo info = submit.getPackageManager().getActivityInfo(back.getComponent(), 0);
        // The launch mode is read from the manifest, so calling newIntent on the existing
        // controller matches how the app is declared.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        screen.pause().newIntent(back).resume();
        assertEquals(View.VISIBLE, submit.findViewById(R.id.framelayout_out_car_video).getVisibility());

        click(submit, R.id.btn_submit);
        awaitRunning(submit::isFinishing);
        SubmitResultActivity result = next(SubmitResultActivity.class);
        assertEquals(result.getString(R.string.module_etc_assess_processing), text(result, R.id.txt_state));
        assertEquals("000", server.getStatus(SERIAL));
        // Each local file has to match, byte for byte, what the server stored under the same item
        // code.
        for (String[] item : new String[][]{{"01", "jpg"}, {"02", "jpg"}, {"03", "mp4"}, {"04", "jpg"}}) {
            File local = new File(VideoUtil.getPath(submit, SERIAL, SERIAL, item[0], item[1]));
            assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(server.getStoredFile(SERIAL, item[0])));
        }
    }

    @Test
    public void aDamagedUploadIsMarkedAndShowsItsRetryHintUntilSentAgain() throws Exception {
        String serial = "20241001QF01";
        connectObu("4401030000000003");
        captured(serial);
        SubmitActivity submit = next(SubmitActivity.class);

        // Item 02 is the out-of-car photo, as the retry hint that becomes visible below shows.
        server.damageNextUpload("02");
        click(submit, R.id.btn_submit);
        // the round ends, its loading dialog gone, once all four uploads have answered
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, submit.findViewById(R.id.txt_retry_hint_out_car_picture).getVisibility());
        // The server holds 010 here, 100 when item 01 is lost in the next test, and 000 after a
        // clean round.
        assertEquals("010", server.getStatus(serial));
        assertEquals(View.GONE, submit.findViewById(R.id.txt_retry_hint_in_car_picture).getVisibility());
        // The button label switches for the second round.
        assertEquals("重新提交", text(submit, R.id.btn_submit));

        // a tap a moment later (taps within 1 s count as one)
        Thread.sleep(1000);
        click(submit, R.id.btn_submit);
        awaitRunning(submit::isFinishing);
        next(SubmitResultActivity.class);
        assertEquals("000", server.getStatus(serial));
    }

    @Test
    public void anUploadLostOnTheWayIsMarkedAndSentAgainAlone() throws Exception {
        String serial = "20241001AT01";
        connectObu("4401040000000004");
        captured(serial);
        SubmitActivity submit = next(SubmitActivity.class);

        server.loseNextUpload("01");
        click(submit, R.id.btn_submit);
        // the round ends once all four uploads have answered, the lost one marked to be sent again
        await(() -> submit.findViewById(R.id.txt_retry_hint_in_car_picture).getVisibility() == View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing());
        // The lost in-car photo sets the first position, and only the in-car retry hint shows.
        assertEquals("100", server.getStatus(serial));
        Path outCar = server.getStoredFile(serial, "02");
        // The stored time of the out-of-car photo is taken now, so the second round can show that
        // it was not uploaded again.
        FileTime outCarSent = Files.getLastModifiedTime(outCar);

        Thread.sleep(1000);
        click(submit, R.id.btn_submit);
        awaitRunning(submit::isFinishing);
        next(SubmitResultActivity.class);
        assertEquals("000", server.getStatus(serial));
        // The modification time is unchanged, so only the lost item was sent again.
        assertEquals(outCarSent, Files.getLastModifiedTime(outCar));
    }

    /**
     * From the take-picture screen: camera, shutter (tapped twice quickly), the preview's OK, back on the submit
     * screen; the camera screen, closed, leaves no subscriber on the event bus.
     */
    private static void takePicture(Activity takePictureScreen, ActivityController<SubmitActivity> screen) {
        // The camera is built from the started intent, so its controller can be destroyed later.
        click(takePictureScreen, R.id.btn_take_picture);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, nextStartedIntent()).setup();
        // The shutter gets two quick taps, and the wait below shows that the camera screen still
        // finishes.
        camera.get().findViewById(R.id.btn_shutter).performClick();
        click(camera.get(), R.id.btn_shutter);
        await(camera.get()::isFinishing);
        // The fragment is read before destroy, while the fragment manager still holds it, so its
        // bus registration can be checked afterwards.
        Fragment fragment = camera.get().getSupportFragmentManager().findFragmentById(R.id.fl_camera_container);
        camera.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(fragment));
        click(next(ShowPicActivity.class), R.id.btn_ok);
        // Pausing and resuming lets the submit screen show the photo that was just taken.
        screen.pause().resume();
    }
}
