/*
 * Checks the launch path. NEW_LoadingActivity fetches its load data and then either opens the next
 * screen and finishes, or, when the server demands a newer version, holds the user on a dialog.
 * The static helpers launch, startMain and mainController are reused by other tests to reach the
 * main tabs. The first test walks the whole first-run route, from WelcomeActivity to the four
 * tabs.
 */
package com.milazo.eactivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Load;
import com.shizhefei.view.indicator.FixedIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

    /** Starts the launcher screen and returns the screen it opens once the server has answered. */
    public static Intent launch() {
        // The loader answers asynchronously, so this waits for a started activity. Peeking leaves
        // the intent queued for getNextStartedActivity below.
        NEW_LoadingActivity loading = Robolectric.buildActivity(NEW_LoadingActivity.class).setup().get();
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    /** A later launch, as a user reaches the main tabs: returns NEW_MainActivity showing tab 0. */
    public static NEW_MainActivity startMain() {
        return mainController().get();
    }

    /** The same later launch, with the controller that moves the main screen through its lifecycle. */
    public static ActivityController<NEW_MainActivity> mainController() {
        // Stores FIRST_LOGIN_KEY as false with commit, so the flag is written before the loader
        // reads it. Without this the loader goes to WelcomeActivity, and NEW_MainActivity would be
        // built from the welcome intent.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.APP_PREFS_NAME, 0).edit()
                .putBoolean(BaseActivity.FIRST_LOGIN_KEY, false).commit();
        // The loader's intent is passed on, so the main screen gets its extras, such as loadData.
        return Robolectric.buildActivity(NEW_MainActivity.class, launch()).setup();
    }

    @Test
    public void firstLaunchShowsWelcomeThenTheFourTabs() {
        Intent welcome = launch();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The loader hands the parsed server data to the next screen as the parcelable "loadData".
        Load load = welcome.getExtras().getParcelable("loadData");
        assertEquals("北京", load.getCities().get(0));

        WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        welcomeActivity.findViewById(R.id.welcomeEnterBtn).performClick();
        // The default true makes this fail unless the Enter button really stored false.
        assertFalse(welcomeActivity.getSharedPreferences(BaseActivity.APP_PREFS_NAME, 0)
                .getBoolean(BaseActivity.FIRST_LOGIN_KEY, true));
        Intent main = shadowOf(welcomeActivity).getNextStartedActivity();
        assertEquals(NEW_MainActivity.class.getName(), main.getComponent().getClassName());

        NEW_MainActivity mainActivity = Robolectric.buildActivity(NEW_MainActivity.class, main).setup().get();
        FixedIndicatorView tabs = (FixedIndicatorView) mainActivity.findViewById(R.id.tabmain_indicator);
        String[] names = mainActivity.getResources().getStringArray(R.array.tabName);
        // There are four tabs, labelled in order by the tabName string array.
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tabText)).getText().toString());
        }
        // Logged out: every unread count is "0", so no badge.
        assertEquals(View.INVISIBLE, tabs.getChildAt(2).findViewById(R.id.myNoticeNumTag).getVisibility());

        // The next launch goes straight to the tabs.
        assertEquals(NEW_MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aVersionBelowTheMinimumIsStoppedByTheForceUpdateDialog() {
        // Sets min_version to 6, which the test expects to be above the running version.
        server().data().addProperty("min_version", 6);
        NEW_LoadingActivity loading = Robolectric.buildActivity(NEW_LoadingActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is not cancelable, and the loader neither starts a screen nor finishes, so
        // nothing gets past it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertFalse(loading.isFinishing());
        assertNotNull(dialog);
    }
}
