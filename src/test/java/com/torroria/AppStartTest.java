/*
 * Launches the single launcher activity through AppTesting and checks its first screen. The screen
 * must be a login activity with three empty fields showing their hints, an unchecked agreement
 * box, a visible submit button with its label, and a title bar set to GONE. The helper at the end
 * checks that one field is shown, carries the expected hint and holds no text.
 */
package com.torroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torroria.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTheLoginScreenWithItsFieldsAgreementAndButton() throws Exception {
        Activity activity = AppTesting.launch();

        assertTrue(activity instanceof LoginActivity);
        assertShown(activity, R.id.et_code, "请输入机构代码");
        assertShown(activity, R.id.et_phone, "请输入手机号");
        assertShown(activity, R.id.et_pwd, "请输入密码");
        CheckBox agreement = activity.findViewById(R.id.ck_xieyi);
        assertTrue(agreement.isShown());
        assertFalse(agreement.isChecked());
        Button login = activity.findViewById(R.id.bt_login_submit);
        assertTrue(login.isShown());
        assertEquals("登录", login.getText().toString());
        // The navigation title bar has to be GONE, not merely invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.nav_title_bar).getVisibility());
    }

    /**
     * Reads the field by id and casts it, so a wrong id fails here with a null or a cast error
     * before any hint is compared.
     */
    private static void assertShown(Activity activity, int id, String hint) {
        EditText field = activity.findViewById(id);
        assertTrue(field.isShown());
        assertEquals(hint, field.getHint().toString());
        assertEquals("", field.getText().toString());
    }
}
