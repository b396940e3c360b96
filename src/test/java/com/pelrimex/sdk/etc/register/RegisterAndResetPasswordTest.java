/*
 * Runs register and forgotten-password flows against the fake server held by AppRun, whose SMS
 * gateway exposes the last code sent to each mobile and whose account store exposes passwords and
 * login state. Each test starts at openLogin, follows a link, fills fields with type() and clicks;
 * local checks answer at once, so lastToast is read directly, while server answers arrive later
 * and are waited for with await. A successful register leaves the login in three places at once:
 * UserConfig.isLogin, EtcApplication's active user and the "token" kept by SharedPrefUtil.
 */
package com.pelrimex.sdk.etc.register;

import android.widget.Button;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.login.LoginSmoothActivity;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J3 register with an SMS code and J4 reset a forgotten password, from the login screen's links.
 */
public class RegisterAndResetPasswordTest extends AppRun {

    @Test
    public void registersWithSmsCodeAndIsLoggedIn() {
        click(openLogin(), R.id.txt_regist);
        RegisterActivity register = next(RegisterActivity.class);
        Button sendCode = register.findViewById(R.id.send_code_btn);
        type(register, R.id.edit_phone, "13900000001");
        click(register, R.id.send_code_btn);
        // Waiting on both conditions ensures the code was sent and the countdown has started and
        // disabled the button before its label is read.
        await(() -> server.getSmsGateway().lastCode("13900000001") != null && !sendCode.isClickable());
        assertTrue(sendCode.getText().toString().startsWith("再次发送("));
        // Advancing the main looper 60 seconds runs the whole countdown, after which the label
        // resets and the button is clickable again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", sendCode.getText().toString());
        assertTrue(sendCode.isClickable());

        type(register, R.id.edit_identify, server.getSmsGateway().lastCode("13900000001"));
        type(register, R.id.edit_password, "abc123");
        click(register, R.id.imagebtn_register);
        // The register screen finishing is the sign that the server accepted the code and
        // password.
        await(register::isFinishing);
        assertTrue(UserConfig.isLogin());
        assertEquals("13900000001", EtcApplication.getInstance().getActiveUser().username);
        // The saved token must match the active user's, so the same login survives in both stores.
        assertEquals(EtcApplication.getInstance().getActiveUser().token, SharedPrefUtil.getString("token"));
        assertTrue(server.isLoggedIn("13900000001"));
        assertEquals("abc123", server.getPassword("13900000001"));
    }

    @Test
    public void aRegistrationAnsweredAfterItsScreenClosedStillLogsIn() {
        click(openLogin(), R.id.txt_regist);
        // Builds the activity from the started intent instead of next() so the test holds its
        // controller and can destroy the screen itself.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, nextStartedIntent()).setup();
        RegisterActivity register = screen.get();
        type(register, R.id.edit_phone, "13900000004");
        click(register, R.id.send_code_btn);
        await(() -> server.getSmsGateway().lastCode("13900000004") != null);
        type(register, R.id.edit_identify, server.getSmsGateway().lastCode("13900000004"));
        type(register, R.id.edit_password, "abc123");
        // the server (one request at a time) answers only once the screen is gone
        synchronized (server) {
            click(register, R.id.imagebtn_register);
            screen.pause().stop().destroy();
        }
        // The screen is gone, so the test waits on the login state rather than on isFinishing.
        await(UserConfig::isLogin);
        assertEquals("13900000004", EtcApplication.getInstance().getActiveUser().username);
        assertEquals(EtcApplication.getInstance().getActiveUser().token, SharedPrefUtil.getString("token"));
    }

    @Test
    public void registerRefusesEmptyFieldsWrongCodeAndRegisteredMobile() {
        click(openLogin(), R.id.txt_regist);
        RegisterActivity register = next(RegisterActivity.class);
        // Checks run in a fixed order (mobile, code, password set, length of at least 6) and each
        // click with one more field filled shows the next message; "12345" has five characters and
        // is refused.
        click(register, R.id.send_code_btn);
        assertEquals("请输入手机号！", lastToast());
        click(register, R.id.imagebtn_register);
        assertEquals("请输入手机号！", lastToast());
        type(register, R.id.edit_phone, "13900000002");
        click(register, R.id.imagebtn_register);
        assertEquals("请输入获取的验证码！", lastToast());
        type(register, R.id.edit_identify, "000000");
        click(register, R.id.imagebtn_register);
        assertEquals("请设置登录密码！", lastToast());
        type(register, R.id.edit_password, "12345");
        click(register, R.id.imagebtn_register);
        assertEquals("密码长度最短为6位", lastToast());

        click(register, R.id.send_code_btn);
        await(() -> server.getSmsGateway().lastCode("13900000002") != null);
        String code = server.getSmsGateway().lastCode("13900000002");
        // Picks a code sure to differ from the one sent: if the real code is "000000", "111111" is
        // typed, otherwise "000000".
        type(register, R.id.edit_identify, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.edit_password, "123456");
        click(register, R.id.imagebtn_register);
        await(() -> "验证码错误".equals(lastToast()));
        // A wrong code keeps the screen open, stores no password and logs nobody in.
        assertFalse(register.isFinishing());
        assertNull(server.getPassword("13900000002"));
        assertFalse(UserConfig.isLogin());

        Button sendCode = register.findViewById(R.id.send_code_btn);
        // Ends the countdown started by the send at the top of this part, so the button can be
        // clicked again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // 13800000000 is already registered on the server, so asking for a code is refused and no
        // countdown starts, leaving the button clickable.
        type(register, R.id.edit_phone, "13800000000");
        click(register, R.id.send_code_btn);
        await(() -> "该手机号已注册".equals(lastToast()));
        assertTrue(sendCode.isClickable());
    }

    @Test
    public void resetsPasswordSoOnlyTheNewOneLogsIn() {
        LoginSmoothActivity login = openLogin();
        click(login, R.id.txt_forget_password);
        ForgetPaeewordActivity forget = next(ForgetPaeewordActivity.class);
        type(forget, R.id.edit_phone, "13800000000");
        click(forget, R.id.send_code_btn);
        await(() -> "验证码发送成功！".equals(lastToast()));
        Button sendCode = forget.findViewById(R.id.send_code_btn);
        // After a successful send the button stays disabled while its countdown runs.
        assertFalse(sendCode.isClickable());
        type(forget, R.id.edit_identify, server.getSmsGateway().lastCode("13800000000"));
        type(forget, R.id.edit_password, "654321");
        click(forget, R.id.btn_register);
        await(() -> "密码修改成功".equals(lastToast()));
        assertTrue(forget.isFinishing());

        // The old password "123456" must now fail and the new "654321" succeed, showing the reset
        // replaced the stored password.
        logIn(login, "13800000000", "123456");
        await(() -> "用户名或密码错误".equals(lastToast()));
        logIn(login, "13800000000", "654321");
        await(() -> "登录成功".equals(lastToast()));
        assertTrue(UserConfig.isLogin());
    }

    @Test
    public void resetRefusesEmptyFieldsWrongCodeAndUnknownMobile() {
        click(openLogin(), R.id.txt_forget_password);
        ForgetPaeewordActivity forget = next(ForgetPaeewordActivity.class);
        click(forget, R.id.send_code_btn);
        assertEquals("请输入手机号！", lastToast());
        click(forget, R.id.btn_register);
        assertEquals("请输入手机号！", lastToast());
        type(forget, R.id.edit_phone, "13900000003");
        click(forget, R.id.btn_register);
        assertEquals("请输入获取的验证码！", lastToast());
        type(forget, R.id.edit_identify, "000000");
        click(forget, R.id.btn_register);
        assertEquals("请设置登录密码！", lastToast());
        type(forget, R.id.edit_password, "12345");
        click(forget, R.id.btn_register);
        assertEquals("密码长度最短为6位", lastToast());

        // 13900000003 is not registered, so the server refuses to send a code.
        click(forget, R.id.send_code_btn);
        await(() -> "该手机号未注册".equals(lastToast()));

        // Kept so the final check can prove a wrong code leaves the stored password unchanged.
        String password = server.getPassword("13800000000");
        type(forget, R.id.edit_phone, "13800000000");
        click(forget, R.id.send_code_btn);
        await(() -> "验证码发送成功！".equals(lastToast()));
        String code = server.getSmsGateway().lastCode("13800000000");
        // Same choice as in the register test: the typed code always differs from the one the
        // gateway sent.
        type(forget, R.id.edit_identify, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.edit_password, "999999");
        click(forget, R.id.btn_register);
        await(() -> "验证码错误".equals(lastToast()));
        assertFalse(forget.isFinishing());
        assertEquals(password, server.getPassword("13800000000"));
    }
}
