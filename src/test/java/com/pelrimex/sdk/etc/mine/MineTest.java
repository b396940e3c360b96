/*
 * Checks My page as the seed user sees it after logging in from the app's start, and as a
 * logged-out visitor sees it. openMine is the shared entry point, and ChangePasswordTest uses it
 * too. assertOpens taps a row and takes the next started intent, comparing its target class and
 * TAG extra. Each call therefore uses up one started intent, and the calls must follow the order
 * of the taps. The log-out test builds a second MineActivity directly, because the first one has
 * finished.
 */
package com.pelrimex.sdk.etc.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.login.LoginSmoothActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MineTest extends AppRun {

    /** Logs the seed user mobile in from the app's start and opens My page from the home screen's top icon. */
    static MineActivity openMine(String mobile) {
        // The home screen's top icon is tapped on the screen that logInFromStart returns, and the
        // My page it starts is then taken.
        click(logInFromStart(mobile), R.id.img_top_mine);
        return next(MineActivity.class);
    }

    /**
     * A null tag asserts that the intent carries no TAG extra, as for the logged-out rows that
     * route to login or About.
     */
    private static void assertOpens(Activity activity, int row, Class<? extends Activity> screen, String tag) {
        click(activity, row);
        Intent intent = nextStartedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(tag, intent.getStringExtra("TAG"));
    }

    @Test
    public void minePageShowsTheUserAndOpensEachRow() {
        MineActivity mine = openMine("13800000000");
        assertEquals("etc0000", text(mine, R.id.txt_mine_nick));
        assertEquals("13800000000", text(mine, R.id.txt_mine_phone));
        assertEquals("V1.0", text(mine, R.id.txt_mine_version));
        // The unread marker is hidden for the seed user.
        assertEquals(View.GONE, mine.findViewById(R.id.image_unread).getVisibility());

        // All four record rows open the same ActiveRecodesActivity and differ only in the TAG
        // extra, so the extra is what each of these checks proves.
        assertOpens(mine, R.id.txt_mine_no_assess, ActiveRecodesActivity.class, "no_assess_recode");
        assertOpens(mine, R.id.txt_mine_already_assess, ActiveRecodesActivity.class, "allready_assess_recode");
        assertOpens(mine, R.id.txt_mine_already_active, ActiveRecodesActivity.class, "allready_active_recode");
        assertOpens(mine, R.id.txt_mine_active_notes, ActiveRecodesActivity.class, "all_recode");
        // the other rows' screens: ChangePasswordTest, infoSuggestionAboutAndHelpShowWhatTheyHold
    }

    @Test
    public void logOutEndsTheTokenAndOpensLogin() {
        MineActivity mine = openMine("13800000000");
        // Logging out is checked on three sides: the screen finishes, the login screen opens with
        // from set to splash, and both the local login flag and the server session end.
        click(mine, R.id.txt_out_login);
        await(mine::isFinishing);
        assertEquals("splash", next(LoginSmoothActivity.class).getIntent().getStringExtra("from"));
        assertFalse(UserConfig.isLogin());
        assertFalse(server.isLoggedIn("13800000000"));

        // Logged out, My page offers login on every row but About.
        mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("未登录", text(mine, R.id.txt_mine_nick));
        assertEquals(View.GONE, mine.findViewById(R.id.txt_out_login).getVisibility());
        // Change password needs a login, so it routes to LoginSmoothActivity with no TAG, while
        // About still opens its own screen.
        assertOpens(mine, R.id.txt_mine_change_passward, LoginSmoothActivity.class, null);
        assertOpens(mine, R.id.txt_mine_about, AboutActivity.class, null);
    }

    @Test
    public void infoSuggestionAboutAndHelpShowWhatTheyHold() {
        MineActivity mine = openMine("13800000000");
        click(mine, R.id.linear_mine_user_info);
        PersionInfoActivity info = next(PersionInfoActivity.class);
        assertEquals("13800000000", text(info, R.id.text_phone));
        assertEquals("etc0000", text(info, R.id.text_nick));

        click(mine, R.id.txt_mine_ideas);
        SuggestionActivity suggestion = next(SuggestionActivity.class);
        // Typed into the field's text as a keyboard does (the count reads the text it was handed before the change).
        ((EditText) suggestion.findViewById(R.id.editText_suggestion)).append("闪灯视频太短");
        // Six typed characters give 6/300, so the counter shows the text length over 300.
        assertEquals("6/300", text(suggestion, R.id.txt_word_count));
        click(suggestion, R.id.txt_top_bar_right_name);
        assertEquals("暂不支持该功能！", lastToast());

        click(mine, R.id.txt_mine_about);
        assertEquals("当前版本：V1.0", text(next(AboutActivity.class), R.id.txt_about_version));

        click(mine, R.id.txt_mine_help);
        HelpActivity help = next(HelpActivity.class);
        assertEquals("使用帮助", text(help, R.id.txt_top_bar_name));
        ArrayList<View> steps = new ArrayList<>();
        // findViewsWithText collects the views in the window's tree whose text contains the first
        // step's title. Exactly one match means that step appears once.
        help.getWindow().getDecorView().findViewsWithText(steps, "1. 安装OBU", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, steps.size());
    }
}
