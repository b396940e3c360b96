package com.pelrimex.sdk.etc.mine;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.pelrimex.sdk.common.http.MyHttpManager;
import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.mine.adapter.ActiveRecodeViewPagerAdapter;
import com.pelrimex.sdk.etc.obuactive.install.OBUConnectActivity;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActiveRecodesTest extends AppRun {

    /** Logs in, then opens the records from a row of My page. */
    private static ActiveRecodesActivity openRecords(String mobile, int row) {
        click(MineTest.openMine(mobile), row);
        return next(ActiveRecodesActivity.class);
    }

    /** The list of the tab shown, once it holds rows rows. */
    private static RecyclerView shownList(ActiveRecodesActivity records, int rows) {
        ViewPager pager = records.findViewById(R.id.viewpager);
        // The list sits in the current page's fragment view; each tab has its own list.
        View page = ((ActiveRecodeViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        RecyclerView list = page.findViewById(R.id.recycleview);
        // Waiting for an exact count also covers a reload that brings the list down, as after a
        // refresh from 11 rows back to 10.
        await(() -> ((BaseRecyclerAdapter) list.getAdapter()).getAdapterItemCount() == rows);
        // Idling once more lays out the new rows before a holder is looked up.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so the list is
        // scrolled there and the looper idled first.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Returns the plate and the status joined by a space, e.g. "粤B20013 已激活".
        return ((TextView) item.findViewById(R.id.txt_item_recode_car_number)).getText() + " "
                + ((TextView) item.findViewById(R.id.txt_item_recode_assess_status)).getText();
    }

    private static DetialsActivity openDetails(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linear_item_active_recode).performClick();
        return next(DetialsActivity.class);
    }

    /** A finger drag of dy pixels on the refresh view, then lifted. */
    private static void pull(XRefreshView view, float dy) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at y 200, moves half the way, then all of it, and is lifted where
        // it stopped, with events 10 ms apart. A negative dy drags upward to load the next page; a
        // positive one drags down to refresh.
        float[] moved = {0, dy / 2, dy, dy};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i], 100, 200 + moved[i], 0));
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browsesTheRecordsAndADetailWithItsPictureAndVideo() throws Exception {
        ActiveRecodesActivity records = openRecords("13800000000", R.id.txt_mine_active_notes);
        TabLayout tabs = records.findViewById(R.id.tablayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        assertEquals("全部 待审核 已审核 已激活 ", titles.toString());
        // The first page holds 10 rows, and its first four are checked in order.
        RecyclerView list = shownList(records, 10);
        assertEquals("粤B20013 已激活", row(list, 0));
        assertEquals("粤B20012 审核失败", row(list, 1));
        assertEquals("粤B20011 审核通过", row(list, 2));
        assertEquals("粤B20010 待审核", row(list, 3));

        // Row 2 is the approved record, whose button offers activation.
        DetialsActivity details = openDetails(list, 2);
        assertEquals("OBU镭雕号后四位：0011", text(details, R.id.txt_details_laser_number));
        assertEquals("审核通过", text(details, R.id.txt_details_assess_status));
        assertEquals("去激活", text(details, R.id.btn_text));
        ImageView inCar = details.findViewById(R.id.image_details_in_car_picture);
        await(() -> inCar.getDrawable() != null);

        click(details, R.id.image_details_in_car_picture);
        OrderShowImageActivity image = next(OrderShowImageActivity.class);
        // This record's picture has no local copy, so the viewer gets the server URL.
        assertEquals(server.getUrl() + "file/20240901PS01/01.jpg", image.getIntent().getStringExtra("imgPath"));
        await(() -> ((ImageView) image.findViewById(R.id.image_show)).getDrawable() != null);

        click(details, R.id.image_details_out_car_video);
        OrderShowVideoActivity video = next(OrderShowVideoActivity.class);
        click(video, R.id.video_play);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoview));
        await(() -> player.getCurrentVideoState() == ShadowVideoView.START);
        // The video is downloaded into Video/video.mp4 under the files dir before playing, and its
        // bytes must match the server's stored file.
        File downloaded = new File(video.getFilesDir(), "Video/video.mp4");
        assertEquals(downloaded.getPath(), player.getVideoURIString());
        assertArrayEquals(Files.readAllBytes(server.getStoredFile("20240901PS01", "03")), Files.readAllBytes(downloaded.toPath()));

        click(details, R.id.btn_lay);
        assertEquals(OBUConnectActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void loadsTheSecondPageOnPullUpRefreshesOnPullDownAndFiltersByTab() {
        ActiveRecodesActivity records = openRecords("13800000000", R.id.txt_mine_active_notes);
        RecyclerView list = shownList(records, 10);
        XRefreshView refresh = records.findViewById(R.id.refreshView);
        // Scrolling to position 10, past the last row, brings the footer into view so the upward
        // pull asks for the next page.
        list.scrollToPosition(10);
        ShadowLooper.idleMainLooper();
        // a load more that fails asks for the same page on the next pull
        MyHttpManager.setBaseUrl("http://127.0.0.1:1/SmartMobile/estation/");
        pull(refresh, -400);
        await(() -> "网络错误，请稍后重试".equals(lastToast()));
        MyHttpManager.setBaseUrl(server.getUrl());
        pull(refresh, -400);
        // The retried page adds one row, 11 in all, and the footer is hidden afterwards.
        list = shownList(records, 11);
        assertEquals("粤B20014 已激活", row(list, 10));
        assertEquals(View.GONE, ((BaseRecyclerAdapter) list.getAdapter()).getCustomLoadMoreView().getVisibility());
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // A downward pull at the top refreshes back to the first page of 10.
        pull(refresh, 400);
        shownList(records, 10);

        TabLayout tabs = records.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        // The tabs filter the same 11 records: 1 waiting, 2 reviewed (failed and passed) and 8
        // activated.
        assertEquals("粤B20010 待审核", row(shownList(records, 1), 0));
        tabs.getTabAt(2).select();
        list = shownList(records, 2);
        assertEquals("粤B20012 审核失败", row(list, 0));
        assertEquals("粤B20011 审核通过", row(list, 1));
        tabs.getTabAt(3).select();
        shownList(records, 8);
    }

    @Test
    public void detailsShowTheFilesKeptOnThePhoneFirstAndOpenWithTheirDataHidden() throws Exception {
        RecyclerView list = shownList(openRecords("13800000000", R.id.txt_mine_active_notes), 10);
        String serial = "20240901FL01";
        // Types 01 and 04 pictures and the type 03 video are placed where VideoUtil.getPath
        // points, so the details screen finds them on the phone; type 02 stays on the server
        // alone.
        for (String type : new String[] {"01", "03", "04"}) {
            File file = new File(VideoUtil.getPath(list.getContext(), serial, serial, type, "03".equals(type) ? "mp4" : "jpg"));
            file.getParentFile().mkdirs();
            Files.copy(server.getStoredFile(serial, type), file.toPath());
        }
        DetialsActivity details = openDetails(list, 1);
        assertEquals("失败原因:车内照片看不清OBU", text(details, R.id.txt_details_assess_time));
        assertEquals("重新提交", text(details, R.id.btn_text));
        click(details, R.id.txt_see_data);
        // The data block stays hidden until txt_see_data is tapped.
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_details_data).getVisibility());
        click(details, R.id.image_details_in_car_picture);
        assertEquals(VideoUtil.getPath(details, serial, serial, "01", "jpg"),
                next(OrderShowImageActivity.class).getIntent().getStringExtra("imgPath"));
        click(details, R.id.image_details_out_car_picture);
        assertEquals(server.getUrl() + "file/" + serial + "/02.jpg",
                next(OrderShowImageActivity.class).getIntent().getStringExtra("imgPath"));
        click(details, R.id.image_details_out_car_video);
        OrderShowVideoActivity video = next(OrderShowVideoActivity.class);
        click(video, R.id.video_play);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoview));
        assertEquals(VideoUtil.getPath(details, serial, serial, "03", "mp4"), player.getVideoURIString());
        // With no Video folder, the local video was played without a download.
        assertFalse(new File(video.getFilesDir(), "Video").exists());
    }

    @Test
    public void aUserWithoutRecordsIsToldThereAreNoneOnTheTabOfTheRowTapped() {
        ActiveRecodesActivity records = openRecords("13900000000", R.id.txt_mine_already_active);
        await(() -> "没有查询到相关数据".equals(lastToast()));
        // Opened from the already-active row, the screen selects tab 3.
        assertEquals(3, ((ViewPager) records.findViewById(R.id.viewpager)).getCurrentItem());
        shownList(records, 0);
    }

    @Test
    public void aFailedDownloadIsToldAndTheNextTapTriesAgain() throws Exception {
        RecyclerView list = shownList(openRecords("13800000000", R.id.txt_mine_active_notes), 10);
        // a picture that cannot be loaded takes its progress dialog away
        Path picture = server.getStoredFile("20240901AC01", "02");
        // The picture's bytes are kept so the file can be written back once the failed load has
        // been checked.
        byte[] pictureData = Files.readAllBytes(picture);
        Files.delete(picture);
        DetialsActivity details = openDetails(list, 0);
        click(details, R.id.image_details_out_car_picture);
        next(OrderShowImageActivity.class);
        // The progress dialog must be dismissed after the failed load.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Files.write(picture, pictureData);

        click(details, R.id.image_details_out_car_video);
        OrderShowVideoActivity video = next(OrderShowVideoActivity.class);
        Path stored = server.getStoredFile("20240901AC01", "03");
        byte[] data = Files.readAllBytes(stored);
        Files.delete(stored);
        click(video, R.id.video_play);
        await(() -> "下载失败".equals(lastToast()));
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoview));
        assertFalse(player.getCurrentVideoState() == ShadowVideoView.START);

        // a download that breaks off after its first bytes gives the play button back
        Files.write(stored, data);
        server.breakNextDownload();
        // The last toast already reads the failure text, so it is cleared, or the wait below would
        // pass at once.
        ShadowToast.reset();
        click(video, R.id.video_play);
        await(() -> "下载失败".equals(lastToast()));
        assertEquals(View.VISIBLE, video.findViewById(R.id.play_lay).getVisibility());

        // With the file back and no break pending, a third tap downloads and plays.
        click(video, R.id.video_play);
        await(() -> player.getCurrentVideoState() == ShadowVideoView.START);
    }
}
