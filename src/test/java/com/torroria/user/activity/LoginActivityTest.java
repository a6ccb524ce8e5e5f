/*
 * Tests the login screen the launcher opens, against a stub server. The server is started once for
 * the class, and it and the recorded toasts are reset before each test. The success test builds
 * the main screen from the started intent and checks both tabs. The refusal tests check that the
 * screen stays, shows the reason and stores no token. fill types the three fields and sets the
 * agreement box, and assertPage checks a link's intent and the address its WebView loaded.
 */
package com.torroria.user.activity;

import static com.torroria.AppTesting.awaitStarted;
import static com.torroria.AppTesting.awaitToast;
import static com.torroria.AppTesting.idle;
import static com.torroria.AppTesting.launch;
import static com.torroria.AppTesting.tap;
import static com.torroria.AppTesting.type;
import static com.torroria.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.torroria.R;
import com.torroria.myapplication.IndexFragment;
import com.torroria.myapplication.MainActivity;
import com.torroria.myapplication.PrivacyActivity;
import com.torroria.user.AccountHelper;
import com.torroria.user.UserInfoFragment;
import com.torroria.user.bean.User;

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
 * Log in from the launcher, the login screen's own checks, the agreement and privacy
 * links.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started once per class; it keeps running between tests and is only reset.
        StubServer.start();
    }

    @Before
    public void resetServer() {
        // The stub and the recorded toasts are reset so that no earlier test's state or message
        // leaks in.
        StubServer.reset();
        ShadowToast.reset();
    }

    @Test
    public void logsInAndOpensTheMainScreenOnTheHomeTab() throws Exception {
        Activity login = launch();
        // The agreement box is ticked; without it the login is refused on the screen.
        fill(login, "harbour", "13800000001", "harbour99", true);
        tap(login, R.id.bt_login_submit);

        Intent next = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // On success the login screen finishes itself as it starts the main screen.
        assertTrue(login.isFinishing());
        // The progress dialog shown during the request is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The user from the reply is stored, token included, for the main screen's requests.
        User user = AccountHelper.getUser();
        assertEquals("赵强", user.getName());
        assertEquals("13800000001", user.getMobile());
        assertFalse(user.getToken().isEmpty());

        // Robolectric starts no activity by itself, so the main screen is built from the intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home fragment is found by its class name as tag; the wait lasts until it is shown.
        waitUntil("the home tab", () -> {
            Fragment home = main.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getName());
            return home != null && home.isVisible();
        });
        // the home tab's own request with the new token has come back: no class today for this student
        TextView count = main.findViewById(R.id.sumnum);
        waitUntil("today's classes", () -> "0".equals(count.getText().toString()));
        // The home tab's button is selected and the profile's is not.
        assertTrue(main.findViewById(R.id.nav_item_index).isSelected());
        assertFalse(main.findViewById(R.id.nav_item_me).isSelected());

        // the other tab: the profile of the user who logged in, the home tab hidden
        tap(main, R.id.nav_item_me);
        Fragment me = main.getSupportFragmentManager().findFragmentByTag(UserInfoFragment.class.getName());
        assertTrue(me.isVisible());
        // Switching tabs hides the home fragment without removing it, so it is still found by tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getName()).isHidden());
        // The profile shows the name from the login reply.
        assertEquals("赵强", ((TextView) main.findViewById(R.id.ni)).getText().toString());
        assertTrue(main.findViewById(R.id.nav_item_me).isSelected());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Activity login = launch();
        fill(login, "sunrise", "13800000001", "wrong-password", true);
        tap(login, R.id.bt_login_submit);

        assertEquals("手机号或密码错误", awaitToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed login leaves the stored user without a token.
        assertNull(AccountHelper.getUser().getToken());
    }

    @Test
    public void emptyFieldsUntickedAgreementAndNoNetworkAreRefusedOnTheScreen() throws Exception {
        Activity login = launch();
        // Each row gives the code, phone and password, then the expected toast. The box stays
        // unticked, so the fourth row, with every field filled, is refused only for the agreement.
        String[][] steps = {
                {"", "", "", "请输入机构代码"},
                {"sunrise", "", "", "请输入手机号"},
                {"sunrise", "13800000001", "", "请输入密码"},
                {"sunrise", "13800000001", "pass1234", "请选择同意协议"},
        };
        for (String[] step : steps) {
            fill(login, step[0], step[1], step[2], false);
            tap(login, R.id.bt_login_submit);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
            // Cleared so that each row reads only the toast from its own tap.
            ShadowToast.reset();
        }
        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen refuses before any request, even with every field
        // filled and the box ticked.
        shadowOf(network).setActiveNetworkInfo(null);
        fill(login, "sunrise", "13800000001", "pass1234", true);
        tap(login, R.id.bt_login_submit);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // nothing was sent: no progress dialog, no reply, still on the login screen
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog);
        // After queued work runs there is still no toast, so no reply arrived later.
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheConfiguredPages() throws Exception {
        Activity login = launch();

        tap(login, R.id.yonghuxieyi);
        // Each link starts the privacy page screen with the page's address as an extra.
        assertPage(awaitStarted(login), "https://www.school-app.example/page/agreement");

        idle();
        // The privacy link is tapped after the queued work has run.
        tap(login, R.id.yinsixieyi);
        assertPage(awaitStarted(login), "https://www.school-app.example/page/privacy");
    }

    private static void fill(Activity login, String code, String phone, String password, boolean agree) {
        type(login, R.id.et_code, code);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        ((CheckBox) login.findViewById(R.id.ck_xieyi)).setChecked(agree);
    }

    private static void assertPage(Intent intent, String url) {
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // The address travels in the privacyUrl extra, and the built page loads exactly that
        // address into its WebView.
        assertEquals(url, intent.getStringExtra("privacyUrl"));
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.privacy_web)).getLastLoadedUrl());
    }
}
