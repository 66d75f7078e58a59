/*
 * Drives DetailsActivity under Robolectric against the test server's data. Each test starts the
 * page with an event "id" extra and waits until the page has an eventUrl. It then checks the
 * views, and reads the server's JSON back to confirm what a click stored. Logins go through
 * LoginTest.login before a page opens, so the page sees that user's session; a page opened before
 * any login acts logged out. Some tests change the server's event data first, so the page loads
 * the altered event.
 */
package com.milazo.eactivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.view.MultiLineRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older event page, started as a caller would: with the event's "id". */
public class DetailsActivityTest extends AppTestBase {

    /**
     * Builds and sets up the page with only the "id" extra.
     */
    private static DetailsActivity open(String id) {
        Intent intent = new Intent().putExtra("id", id);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // A non-empty eventUrl is the sign the tests use that the event request has answered.
        // Views read before this would not yet show the event.
        waitFor(() -> activity.eventUrl != null && !activity.eventUrl.isEmpty());
        return activity;
    }

    /**
     * Scans the server's events array for an exact id string match. It returns the live
     * JsonObject, so assertions see what the page stored, and changing it changes later answers.
     */
    private static JsonObject event(String id) {
        for (JsonElement e : server().data().getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // An unknown id fails the test with the id as its message instead of returning null.
        throw new AssertionError(id);
    }

    @Test
    public void startedWithAnEventIdThePageShowsThatEvent() {
        DetailsActivity activity = open("1");
        assertEquals("Spring Tech Meetup", ((TextView) activity.findViewById(R.id.detailsActivityTitle)).getText().toString());
        assertEquals("北京朝阳区望京SOHO T1", ((TextView) activity.findViewById(R.id.detailsLocationText)).getText().toString());
        assertEquals(2, activity.guestsAdapter.getCount());
        assertEquals(activity.getString(R.string.baoming), activity.signupBtnText.getText().toString());
        assertFalse(activity.favoriteCheckBox.isChecked());
    }

    @Test
    public void aClosedPageStopsItsRequestThreads() {
        // Takes a baseline count first, so the final check compares against whatever threads were
        // already running rather than against zero.
        long before = requestThreads();
        ActivityController<DetailsActivity> page = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("id", "1")).setup();
        waitFor(() -> page.get().eventUrl != null && !page.get().eventUrl.isEmpty());
        // Takes the page through pause, stop and destroy, as closing it would. The test passes
        // only once the request thread count falls back to the baseline.
        page.pause().stop().destroy();
        waitFor(() -> requestThreads() <= before);
    }

    @Test
    public void theFavouriteTogglesOnTheServerAndLoggedOutGoesToLogin() {
        // No login has happened yet in this test, so this page is logged out.
        DetailsActivity loggedOut = open("3");
        loggedOut.favoriteCheckBox.performClick();
        // The logged-out click is refused: the box stays unchecked, LoginActivity is the next
        // screen started, and event 3's favorites array stays empty.
        assertFalse(loggedOut.favoriteCheckBox.isChecked());
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, event("3").getAsJsonArray("favorites").size());

        // Once alice is logged in, the same click reaches the server; the test expects her entry
        // in favorites as "2".
        LoginTest.login("alice", "alice-pass");
        DetailsActivity activity = open("3");
        activity.favoriteCheckBox.performClick();
        // The server round trip is asynchronous, so the test waits for the success toast before it
        // checks the box and the JSON.
        waitFor(() -> activity.getString(R.string.save_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.favoriteCheckBox.isChecked());
        assertTrue(event("3").getAsJsonArray("favorites").contains(new JsonPrimitive("2")));

        // A second click reverses the first: the cancel toast appears, the box clears, and
        // favorites is empty again.
        activity.favoriteCheckBox.performClick();
        waitFor(() -> activity.getString(R.string.cancel_save_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.favoriteCheckBox.isChecked());
        assertEquals(0, event("3").getAsJsonArray("favorites").size());
    }

    @Test
    public void aSignUpIsStored() {
        LoginTest.login("carol", "carol-pass");
        DetailsActivity activity = open("1");
        // Opening the form loads its fields. The 4 rows are three text fields (rows 0 to 2) and
        // the Session radio group (row 3).
        activity.signupBtnLayout.performClick();
        waitFor(() -> activity.signupListView.getChildCount() == 4);
        // Submitting with nothing filled shows the please_insert_ toast naming the Session field,
        // and nothing is stored: signups keeps its original 2 entries.
        activity.signupNowBtn.performClick();
        assertEquals(activity.getString(R.string.please_insert_) + "Session", ShadowToast.getTextOfLatestToast());
        assertEquals(2, event("1").getAsJsonArray("signups").size());

        // The answers fill rows 0, 1 and 2 in this order.
        String[] answers = {"Zhao Xue", "13600000004", "carol@example.com"};
        for (int i = 0; i < answers.length; i++) {
            ((EditText) activity.signupListView.getChildAt(i).findViewById(R.id.signUpItemEditText)).setText(answers[i]);
        }
        MultiLineRadioGroup session = (MultiLineRadioGroup) activity.signupListView.getChildAt(3).findViewById(R.id.signUpItemRadioGroup);
        session.getChildAt(0).performClick();
        activity.signupNowBtn.performClick();
        // A stored sign-up switches the button text to baoming_already and hides signupBgLay.
        waitFor(() -> activity.getString(R.string.baoming_already).equals(activity.signupBtnText.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.signupBgLay).getVisibility());
        JsonArray signups = event("1").getAsJsonArray("signups");
        // The new sign-up is appended last. Its user is "4", and info index 3 holds the value of
        // form row 3.
        JsonObject mine = signups.get(signups.size() - 1).getAsJsonObject();
        assertEquals("4", mine.get("user").getAsString());
        assertEquals("Morning", mine.getAsJsonArray("info").get(3).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void theSignUpButtonSaysWhySignUpIsShutAndAnUnpaidSignUpOpensThePayNotice() {
        LoginTest.login("alice", "alice-pass");
        // Ids and texts are paired by index: event 7 gives baoming_enabled, 4 gives
        // baoming_forbidden and 1 gives baoming_already. In each case the button is disabled.
        String[] ids = {"7", "4", "1"};
        int[] texts = {R.string.baoming_enabled, R.string.baoming_forbidden, R.string.baoming_already};
        for (int i = 0; i < ids.length; i++) {
            DetailsActivity activity = open(ids[i]);
            assertEquals(activity.getString(texts[i]), activity.signupBtnText.getText().toString());
            assertFalse(activity.signupBtnLayout.isEnabled());
        }

        // Marks the first sign-up of event 2 as unpaid before bob opens it; the test expects that
        // entry to be bob's, which gives the baoming_already_need_pay text.
        event("2").getAsJsonArray("signups").get(0).getAsJsonObject().addProperty("paid", false);
        LoginTest.login("bob", "bob-pass");
        DetailsActivity activity = open("2");
        assertEquals(activity.getString(R.string.baoming_already_need_pay), activity.signupBtnText.getText().toString());
        // For an unpaid sign-up the button opens a MaterialDialog. Its positive action starts an
        // ACTION_VIEW intent whose data ends with the event's path.
        activity.signupBtnLayout.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("/events/2"));
    }
}
