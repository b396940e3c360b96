/*
 * Drives the change-password screen, reached from My page, through its checks in order: an empty
 * old password, a mismatched confirmation, a wrong old password and then a correct change. Each
 * attempt is judged by the toast the confirm tap leaves. The server's stored password is read
 * after the wrong attempt and after the right one, so the test shows that only the last attempt
 * replaces the seed value.
 */
package com.pelrimex.sdk.etc.mine;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChangePasswordTest extends AppRun {

    /**
     * Fills the old, new and confirm fields, then taps confirm. The same screen serves all four
     * attempts, because only the last one is expected to finish it.
     */
    private static void change(ChangePasswardActivity screen, String oldPassword, String newPassword, String confirm) {
        type(screen, R.id.module_etc_old_password_editText, oldPassword);
        type(screen, R.id.module_etc_edit_new_password, newPassword);
        type(screen, R.id.module_etc_confirm_password, confirm);
        click(screen, R.id.btn_confirm_change_password);
    }

    @Test
    public void checksTheInputAndTheOldPasswordThenStoresTheNewOne() {
        MineActivity mine = MineTest.openMine("13800000000");
        click(mine, R.id.txt_mine_change_passward);
        ChangePasswardActivity screen = next(ChangePasswardActivity.class);

        change(screen, "", "654321", "654321");
        assertEquals("原密码不能为空", lastToast());
        change(screen, "123456", "654321", "654320");
        assertEquals("输入密码不一致！", lastToast());

        // The server has to reject this old password, so the test awaits the toast instead of
        // reading it at once. The screen stays open and the stored password is still 123456.
        change(screen, "111111", "654321", "654321");
        await(() -> "原密码错误".equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertEquals("123456", server.getPassword("13800000000"));

        // The correct old password goes through: the screen finishes on its own and the server now
        // holds 654321.
        change(screen, "123456", "654321", "654321");
        await(screen::isFinishing);
        assertEquals("密码修改成功！", lastToast());
        assertEquals("654321", server.getPassword("13800000000"));
    }
}
