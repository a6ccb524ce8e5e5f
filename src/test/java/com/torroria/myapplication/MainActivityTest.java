package com.torroria.myapplication;

import static com.torroria.AppTesting.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torroria.user.AccountHelper;
import com.torroria.user.activity.LoginActivity;
import com.torroria.user.bean.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The main screen sends an expired session back to the login screen (the month's class
 * days it keeps for the home calendar are checked by HomeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void resetServer() {
        StubServer.reset();
    }

    @Test
    public void anExpiredTokenLeadsBackToTheLoginScreen() {
        User user = new User();
        user.setToken("expired-token");
        AccountHelper.updateUserCache(user);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // both requests of the main screen are refused: the month's days and the home tab's day
        for (int i = 0; i < 2; i++) {
            Intent next = awaitStarted(main);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(main.isFinishing());
    }
}
