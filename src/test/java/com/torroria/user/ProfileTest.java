/*
 * Each test logs a student in fresh and switches to the profile tab, then follows screens built by
 * hand from the intents they fire. Because each activity is built separately, returnTo hands a
 * finished screen's result code and data to its opener through the opener's shadow. After each
 * test the class sleeps one second and drains the main looper, so late replies are handled within
 * that test.
 */
package com.torroria.user;

import static com.torroria.AppTesting.awaitStarted;
import static com.torroria.AppTesting.awaitToast;
import static com.torroria.AppTesting.tap;
import static com.torroria.AppTesting.type;
import static com.torroria.ScreensTesting.loggedIn;
import static com.torroria.ScreensTesting.next;
import static com.torroria.ScreensTesting.text;
import static com.torroria.ScreensTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.torroria.R;
import com.torroria.myapplication.MainActivity;
import com.torroria.user.activity.BigPictureActivity;
import com.torroria.user.activity.LoginActivity;
import com.torroria.user.activity.MyCourseActivity;
import com.torroria.user.activity.MyTaskActivity;
import com.torroria.user.activity.QuestionActivity;
import com.torroria.user.activity.SettingActivity;
import com.torroria.user.activity.SwitchActivity;
import com.torroria.user.activity.UpdateNameActivity;
import com.torroria.user.activity.UpdatePwdActivity;
import com.torroria.user.activity.UpdateSexActivity;
import com.torroria.user.bean.Pic;
import com.torroria.user.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile tab, settings (name, sex, birthday), switching account, logging out, the password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = loggedIn();
        tap(main, R.id.nav_item_me);
    }

    private SettingActivity settings() {
        tap(main, R.id.setting);
        return next(main, SettingActivity.class);
    }

    /** Hands what the screen finished with back to the screen that opened it. */
    private static void returnTo(Activity opener, Activity finished) {
        // Precondition: the screen has already called finish, so its result is final.
        assertTrue(finished.isFinishing());
        // The finished screen's own start intent identifies which request the opener receives the
        // result for.
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Lets replies still on their way (the home tab reloads after a switch) arrive within this test, not the next one's setup. */
    @After
    public void settle() throws InterruptedException {
        // A fixed one-second pause followed by one drain; a reply that arrives even later can
        // still reach the next test.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProfileShowsTheUserAndItsEntriesOpenTheirScreens() {
        assertEquals("李雷", text(main, R.id.ni));
        assertEquals("13800000001", text(main, R.id.phone));
        // The two arrays are paired by index, so they must stay the same length and in the same
        // order.
        int[] entries = {R.id.setting, R.id.mycourse, R.id.mytask, R.id.myquestion, R.id.myupdate};
        Class<?>[] screens = {SettingActivity.class, MyCourseActivity.class, MyTaskActivity.class,
                QuestionActivity.class, UpdatePwdActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(main, entries[i]);
            // awaitStarted takes each started intent off the queue, so the next pass through the
            // loop sees only the next screen.
            assertEquals(screens[i].getName(), awaitStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void settingsChangeNameSexAndBirthdayAndTheProfileAndServerKeepThem() {
        SettingActivity settings = settings();
        assertEquals("李雷", text(settings, R.id.tv_name));
        assertEquals("男", text(settings, R.id.tv_sex));
        assertEquals("2014-03-02", text(settings, R.id.tv_birth));

        tap(settings, R.id.name);
        UpdateNameActivity name = next(settings, UpdateNameActivity.class);
        assertEquals("李雷", text(name, R.id.et_name));
        // A name that is only a space is refused with a toast and the screen stays open.
        type(name, R.id.et_name, " ");
        tap(name, R.id.nav_right_icon);
        assertEquals("请输入姓名", awaitToast());
        type(name, R.id.et_name, "李小雷");
        tap(name, R.id.nav_right_icon);
        // Saving waits for the server, so the test waits for the screen to finish before passing
        // its result back.
        waitFor("the new name saved", name::isFinishing);
        returnTo(settings, name);
        assertEquals("李小雷", text(settings, R.id.tv_name));

        tap(settings, R.id.sex);
        UpdateSexActivity sex = next(settings, UpdateSexActivity.class);
        tap(sex, R.id.id_woman);
        tap(sex, R.id.nav_right_icon);
        waitFor("the new sex saved", sex::isFinishing);
        returnTo(settings, sex);
        assertEquals("女", text(settings, R.id.tv_sex));

        tap(settings, R.id.tv_birth);
        DatePicker picker = settings.findViewById(R.id.datePicker1);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // DatePicker months are zero-based: 4 means May, so the date shown becomes 2014-05-06.
        picker.updateDate(2014, 4, 6);
        waitFor("the new birthday", () -> text(settings, R.id.tv_birth).equals("2014-05-06"));

        // Reloads the profile from the server; the test treats a non-null mobile in the cached
        // user as the sign that the reply has arrived.
        settings.onRefresh();
        waitFor("the server's profile", () -> AccountHelper.getUser().getMobile() != null);
        assertEquals("李小雷", text(settings, R.id.tv_name));
        assertEquals("女", text(settings, R.id.tv_sex));
        assertEquals("2014-05-06", text(settings, R.id.tv_birth));
        // Settings has to be finished before returnTo, which checks for that before handing the
        // result to the main screen.
        settings.finish();
        returnTo(main, settings);
        assertEquals("李小雷", text(main, R.id.ni));
    }

    @Test
    public void switchingAccountMakesTheOtherStudentTheUser() {
        SettingActivity settings = settings();
        tap(settings, R.id.qiehuan);
        SwitchActivity switcher = next(settings, SwitchActivity.class);
        ListView students = switcher.findViewById(R.id.curlist);
        waitFor("the account's students", () -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
        // Picks the account's second student; a confirmation dialog appears, and only its positive
        // button performs the switch.
        shadowOf(students).performItemClick(1);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the switch", switcher::isFinishing);
        assertEquals(19, shadowOf(switcher).getResultCode());
        assertEquals("李梅", AccountHelper.getUser().getName());
        returnTo(settings, switcher);
        assertEquals("李梅", text(settings, R.id.tv_name));
    }

    @Test
    public void loggingOutGoesToLoginAndTheOldTokenIsRefused() {
        String oldToken = AccountHelper.getUser().getToken();
        SettingActivity settings = settings();
        // The portrait opens the big-picture screen with the avatar as its pic extra; building
        // that screen only checks that it sets up with this intent.
        tap(settings, R.id.ci_portrait);
        Intent big = awaitStarted(settings);
        assertEquals(BigPictureActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(AccountHelper.getUser().getAvatar(), ((Pic) big.getSerializableExtra("pic")).getPic());
        Robolectric.buildActivity(BigPictureActivity.class, big).setup();

        // The logout button shares the login screen's id; logging out clears the cached token and
        // leads to login.
        tap(settings, R.id.bt_login_submit);
        next(settings, LoginActivity.class);
        assertNull(AccountHelper.getUser().getToken());

        // Puts the logged-out token back into the cache, so the next request sends it and the
        // server's refusal shows as a toast.
        User old = new User();
        old.setToken(oldToken);
        AccountHelper.updateUserCache(old);
        Robolectric.buildActivity(SwitchActivity.class).setup();
        assertEquals("登录已失效，请重新登录", awaitToast());
    }

    @Test
    public void aPasswordChangeRefusesAWrongOrUnmatchedPasswordAndTheNewOneLogsIn() throws Exception {
        tap(main, R.id.myupdate);
        UpdatePwdActivity pwd = next(main, UpdatePwdActivity.class);
        // The attempts go in order: wrong old password, then mismatched new passwords, then
        // success; fields keep their text between attempts, so only the changed ones are retyped.
        type(pwd, R.id.et_oldpwd, "wrong");
        type(pwd, R.id.et_pwd, "newpass1");
        type(pwd, R.id.et_respwd, "newpass1");
        tap(pwd, R.id.bt_login_submit);
        assertEquals("原密码错误", awaitToast());
        type(pwd, R.id.et_oldpwd, "pass1234");
        type(pwd, R.id.et_respwd, "newpass2");
        tap(pwd, R.id.bt_login_submit);
        assertEquals("两次输入的新密码不一致", awaitToast());
        type(pwd, R.id.et_respwd, "newpass1");
        tap(pwd, R.id.bt_login_submit);
        assertEquals("密码修改成功", awaitToast());

        // Logging in again through the launcher with the new password succeeds only if the server
        // kept the change.
        com.torroria.ScreensTesting.logIn("newpass1");

        // An unknown token on the password screen sends the user to login instead of a toast.
        User stale = new User();
        stale.setToken("no-such-token");
        AccountHelper.updateUserCache(stale);
        UpdatePwdActivity expired = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(expired, R.id.et_oldpwd, "newpass1");
        type(expired, R.id.et_pwd, "newpass3");
        type(expired, R.id.et_respwd, "newpass3");
        tap(expired, R.id.bt_login_submit);
        next(expired, LoginActivity.class);
    }
}
