package com.beltemex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beltemex.activity.WangxiaoActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Example caller of the school screens (com.beltemex). Nothing in the app starts them: a caller
 * signs a user in on the school server, fills com.beltemex.Config (host, key, token, user id,
 * organ, user type) and starts WangxiaoActivity. Here the user is the student 13900000001 of the
 * server stub; the example prints the month calendar the screen then shows.
 *
 * Run: mvn -B test -Dtest=WangxiaoExample
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "en-w411dp-h891dp")
public class WangxiaoExample {

    @Test
    public void run() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        SchoolSession.login(context, "13900000001", "stu12345", 1);
        System.out.println("Config: host " + SchoolSession.HOST + ", user " + Config.getUsername(context)
                + " (id " + Config.getUid(context) + ", type " + Config.getUsertype(context)
                + ", organ " + Config.getOrganid(context) + "), token " + Config.getToken(context));

        WangxiaoActivity activity = StudentJobsTest.startSchool();
        System.out.println("Started " + activity.getClass().getName() + ": "
                + ((TextView) activity.findViewById(R.id.tv_value)).getText());
        StringBuilder days = new StringBuilder();
        List<String[]> cells = StudentJobsTest.cells(activity);
        for (String[] cell : cells) {
            if (!cell[1].isEmpty()) {
                days.append("  day ").append(cell[0]).append(": ").append(cell[1]).append('\n');
            }
        }
        System.out.print(days.length() > 0 ? "Days with lessons:\n" + days : "No lessons this month\n");
    }
}
