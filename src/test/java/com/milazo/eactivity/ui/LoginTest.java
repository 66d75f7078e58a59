/*
 * Tests login through LoginActivity and provides the login helpers that the other tests use to set
 * up a session. A login fills the username and password fields, clicks the button, waits for the
 * screen to finish and requires RESULT_OK. The token, cookie and flags it writes to the
 * LOGIN_PREFS_NAME preferences, together with the static BaseActivity.token, are what later
 * screens rely on. Other tests cover field checks, the register page in WebViewBox, and the
 * overdue dialog that SessionHelper shows once the server has forgotten the login.
 */
package com.milazo.eactivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.umeng.fb.example.proguard.SessionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /** Logs in through LoginActivity as a user would; returns the finished screen. */
    public static LoginActivity login(String user, String password) {
        // A null intent starts the screen as if no caller asked for it.
        return login(null, user, password);
    }

    /** Logs in on the LoginActivity a screen started with this intent. */
    public static LoginActivity login(Intent intent, String user, String password) {
        // Passing the caller's own intent lets a test hand the result back to that caller with
        // receiveResult.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEdit)).setText(user);
        ((EditText) activity.findViewById(R.id.pswEdit)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        // The credential check is asynchronous; a refused login never finishes, so this wait never
        // ends for bad credentials.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    @Test
    public void theDataFilePasswordLogsInAndFillsThePrefs() {
        LoginActivity activity = login("alice", "alice-pass");
        SharedPreferences prefs = activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 0);
        // "authentication" is stored as the string "true", and the stored token must equal the
        // static BaseActivity.token.
        assertEquals("true", prefs.getString("authentication", ""));
        assertEquals(prefs.getString("token", ""), BaseActivity.token);
        assertFalse(prefs.getString("cookie", "").isEmpty());
        assertEquals("Alice", shadowOf(activity).getResultIntent().getStringExtra("nickname"));
        // A login also fills the sign-up form preferences, here with a phone value.
        assertNotNull(activity.getSharedPreferences(BaseActivity.SIGN_FORM_PREFS_NAME, 0).getString("phone", null));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() {
        // A username of only spaces counts as empty. The toast is checked at once with no wait, so
        // it is raised before any request is made.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEdit)).setText("  ");
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals(activity.getString(R.string.username_empty_error), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.usernameEdit)).setText("alice");
        ((EditText) activity.findViewById(R.id.pswEdit)).setText("wrong");
        activity.findViewById(R.id.loginBtn).performClick();
        // A wrong password is refused only by the server, so the test waits for the toast. The
        // screen stays open and no token is stored.
        waitFor(() -> activity.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 0).getString("token", ""));
    }

    @Test
    public void registerOpensItsPageInWebViewBox() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button starts WebViewBox with a "url" extra. The box titles itself with the
        // register string, loads exactly that url, and closes on back.
        activity.findViewById(R.id.registerBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewBox box = Robolectric.buildActivity(WebViewBox.class, intent).setup().get();
        assertEquals(activity.getString(R.string.register),
                ((TextView) box.findViewById(R.id.titleText)).getText().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) box.findViewById(R.id.webView)).getLastLoadedUrl());
        box.findViewById(R.id.backBtn).performClick();
        assertTrue(box.isFinishing());
    }

    @Test
    public void aStaleTokenBringsTheOverdueDialog() throws Exception {
        // editRow(5) logs alice in and opens the profile row at position 5 for editing.
        EditUserInfoActivity activity = UserCenterTest.editRow(5);
        server().reset(); // the server forgets every login
        // Confirming sends the edit with a token the reset server no longer knows, which brings up
        // SessionHelper's overdue dialog.
        activity.findViewById(R.id.editUserInfoTitleConfirm).performClick();
        waitFor(() -> SessionHelper.overdueDialog != null && SessionHelper.overdueDialog.isShowing());
        // The positive action of the dialog leads to LoginActivity.
        SessionHelper.overdueDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clears the static dialog so the next wait sees a newly shown dialog, not the one already
        // handled.
        SessionHelper.overdueDialog = null;
        activity.findViewById(R.id.editUserInfoTitleConfirm).performClick();
        waitFor(() -> SessionHelper.overdueDialog != null && SessionHelper.overdueDialog.isShowing());
        // The negative action logs the user out, leaving the stored token empty.
        SessionHelper.overdueDialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("", activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 0).getString("token", ""));
        // logged out: a notice list asks for a login, not for a re-login
        MessagesTest.loginRequest(MessagesTest.open(LaunchTest.startMain(), R.id.systemNoticeRow));
    }
}
