package com.torroria.myapplication;

import static com.torroria.AppTesting.awaitStarted;
import static com.torroria.AppTesting.logIn;
import static com.torroria.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.user.AccountHelper;
import com.torroria.user.activity.LoginActivity;
import com.torroria.user.bean.User;
import com.torroria.util.CacheList;
import com.torroria.widget.GsonUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

import stubserver.StubServer;

/**
 * Issue 3: the main screen after login keeps the month's class days for the home calendar, and
 * sends an expired session back to the login screen.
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
    public void keepsTheDaysWithClassesOfTheMonthForTheCalendar() throws Exception {
        Intent next = logIn("sunrise", "13800000001", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        String today = LocalDate.now().toString();
        CacheList cache = new CacheList(main, "brainbg");
        DayFinish[] found = new DayFinish[1];
        waitUntil("the month's class days", () -> {
            List<DayFinish> days = GsonUtils.fromJson(cache.getDataList("list"),
                    new TypeToken<List<DayFinish>>() {
                    }.getType());
            for (DayFinish day : days) {
                if (today.equals(day.getTimestr())) {
                    found[0] = day;
                }
            }
            return found[0] != null;
        });
        // two classes today (data file): the same count as the home tab's list of today
        assertEquals("2", found[0].getNum());
        assertEquals(LocalDate.now().getDayOfMonth(), found[0].getDay());
        TextView count = main.findViewById(R.id.sumnum);
        waitUntil("today's classes", () -> "2".equals(count.getText().toString()));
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
