/*
 * Tests the forgot-password screen reached from the login screen, against a stub HTTP server. The
 * server is started once for the class, and it and the recorded toasts are reset before each test.
 * The helpers open the screen, ask for an SMS code and read it back from the stub, submit a reset
 * with a given code, and try a login on a new launcher screen. The success and wrong-code tests
 * both end by logging in with the old and the new password, so they check what the server stored,
 * not only what the screen showed.
 */
package com.torroria.user.activity;

import static com.torroria.AppTesting.awaitStarted;
import static com.torroria.AppTesting.awaitToast;
import static com.torroria.AppTesting.idle;
import static com.torroria.AppTesting.launch;
import static com.torroria.AppTesting.tap;
import static com.torroria.AppTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.torroria.R;
import com.torroria.myapplication.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Forgot password, from the login screen: the SMS code, the reset with it, and the
 * screen's own checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    /**
     * Started once per class; it keeps running between tests and is only reset.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void resetServer() {
        // Both password tests expect the old password at the start, so each test needs the stub's
        // state reset first. Clearing toasts keeps an earlier message from satisfying a later
        // assertion.
        StubServer.reset();
        ShadowToast.reset();
    }

    @Test
    public void resetWithTheSmsCodeThenTheNewPasswordLogsInAndTheOldFails() throws Exception {
        Activity forget = openFromLogin();
        String sms = sendCode(forget);
        // The stub's code has six characters; this fails at once if no code was issued.
        assertEquals(6, sms.length());

        // The reset toast alone is not trusted: the two logins below check the password the server
        // now holds.
        assertEquals("密码重置成功", reset(forget, sms));

        // The old password now fails with the server's message, and the new one opens the main
        // screen.
        assertEquals("手机号或密码错误", logIn("word5678", false));
        assertEquals(MainActivity.class.getName(), logIn("fresh-pass", true));
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndThePasswordStays() throws Exception {
        Activity forget = openFromLogin();
        String sms = sendCode(forget);
        // Picks a code sure to differ from the issued one, using the second candidate only when
        // the first matches it.
        String wrong = sms.equals("000000") ? "111111" : "000000";

        assertEquals("验证码错误", reset(forget, wrong));

        // The reset was refused, so the new password still fails and the old one still works.
        assertEquals("手机号或密码错误", logIn("fresh-pass", false));
        assertEquals(MainActivity.class.getName(), logIn("word5678", true));
    }

    @Test
    public void incompleteOrMismatchedInputIsRefusedOnTheScreen() throws Exception {
        Activity forget = openFromLogin();
        // The checks run in field order and stop at the first empty one, so each toast names the
        // first missing field.
        tap(forget, R.id.et_send_code);
        assertEquals("请输入机构代码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_code, "sunrise");
        tap(forget, R.id.et_send_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.et_phone, "13800000002");
        // Each row gives the SMS code, password and confirmation to type, then the expected toast.
        // The rows fill one more field each time, so every tap stops at the next check. The last
        // row has everything, but the two passwords differ.
        String[][] steps = {
                {"", "", "", "请输入验证码"},
                {"123456", "", "", "请输入密码"},
                {"123456", "fresh-pass", "", "请再次输入确认密码"},
                {"123456", "fresh-pass", "other-pass", "两次输入密码不一致"},
        };
        for (String[] step : steps) {
            type(forget, R.id.et_fcode, step[0]);
            type(forget, R.id.et_pwd, step[1]);
            type(forget, R.id.et_respwd, step[2]);
            // Code and phone were typed above, so only the fields in the row decide the toast.
            tap(forget, R.id.bt_login_submit);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
            // Cleared so that the next row reads only the toast from its own tap.
            ShadowToast.reset();
        }
        // nothing was sent
        assertNull(ShadowDialog.getLatestDialog());
        // After queued work runs there is still no toast, so no reply came. The stub also holds no
        // code for this phone.
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", StubServer.smsCode("sunrise", "13800000002"));
    }

    /** The forgot-password screen, opened by its link on the launcher's login screen. */
    private static Activity openFromLogin() throws Exception {
        Activity login = launch();
        tap(login, R.id.tv_login_forget_pwd);
        // awaitStarted returns the intent the login screen fired. Robolectric starts no activity
        // by itself, so the forget screen is built from that intent.
        Intent intent = awaitStarted(login);
        assertEquals(ForgetActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
    }

    /** Asks for an SMS code for 13800000002 of "sunrise": the code the server sent. */
    private static String sendCode(Activity forget) {
        type(forget, R.id.et_code, "sunrise");
        type(forget, R.id.et_phone, "13800000002");
        tap(forget, R.id.et_send_code);
        // The toast shows the server answered before the code is read back from the stub.
        assertEquals("验证码已发送", awaitToast());
        return StubServer.smsCode("sunrise", "13800000002");
    }

    /** Resets the password to "fresh-pass" with this SMS code: the reply's toast. */
    private static String reset(Activity forget, String sms) {
        type(forget, R.id.et_fcode, sms);
        type(forget, R.id.et_pwd, "fresh-pass");
        type(forget, R.id.et_respwd, "fresh-pass");
        tap(forget, R.id.bt_login_submit);
        // The reset's outcome is read from the toast only, success or refusal.
        return awaitToast();
    }

    /** Logs in on a new login screen: the started activity's class, or else the toast. */
    private static String logIn(String password, boolean succeeds) throws Exception {
        Activity login = launch();
        type(login, R.id.et_code, "sunrise");
        type(login, R.id.et_phone, "13800000002");
        type(login, R.id.et_pwd, password);
        ((CheckBox) login.findViewById(R.id.ck_xieyi)).setChecked(true);
        tap(login, R.id.bt_login_submit);
        if (succeeds) {
            // On success the login screen starts the next screen and finishes itself.
            String started = awaitStarted(login).getComponent().getClassName();
            assertTrue(login.isFinishing());
            return started;
        }
        String toast = awaitToast();
        // On failure, besides the toast, no screen was started.
        assertNull(shadowOf(login).getNextStartedActivity());
        return toast;
    }
}
