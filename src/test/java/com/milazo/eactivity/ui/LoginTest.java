package com.milazo.eactivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /** Logs in through LoginActivity as a user would; returns the finished screen. */
    public static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEdit)).setText(user);
        ((EditText) activity.findViewById(R.id.pswEdit)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    @Test
    public void theDataFilePasswordLogsInAndFillsThePrefs() {
        LoginActivity activity = login("alice", "alice-pass");
        SharedPreferences prefs = activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 0);
        assertEquals("true", prefs.getString("authentication", ""));
        assertEquals(prefs.getString("token", ""), BaseActivity.token);
        assertFalse(prefs.getString("cookie", "").isEmpty());
        assertEquals("Alice", shadowOf(activity).getResultIntent().getStringExtra("nickname"));
        assertNotNull(activity.getSharedPreferences(BaseActivity.SIGN_FORM_PREFS_NAME, 0).getString("phone", null));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEdit)).setText("  ");
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals(activity.getString(R.string.username_empty_error), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.usernameEdit)).setText("alice");
        ((EditText) activity.findViewById(R.id.pswEdit)).setText("wrong");
        activity.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> activity.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 0).getString("token", ""));
    }
}
