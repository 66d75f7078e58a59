/*
 * Robolectric tests that drive the event details screen and the screens it starts, against a stub
 * server whose JSON data the tests read and change through server().data(). open builds the page
 * from an "id" extra and waits until its title is filled, event returns the live JSON object of
 * one event, and next checks and takes the next started activity. Tests that need a user call
 * LoginTest.login before open, because what the sign-up button and favourite box show depends on
 * who is logged in when the page loads. Server-side effects are awaited with waitFor rather than
 * checked at once.
 */
package com.milazo.eactivity.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.DetailsDesActivity;
import com.milazo.eactivity.ui.EventDataActivity;
import com.milazo.eactivity.ui.EventMembersActivity;
import com.milazo.eactivity.ui.LoginActivity;
import com.milazo.eactivity.ui.LoginTest;
import com.milazo.eactivity.ui.MapActivity;
import com.milazo.eactivity.ui.MyEventsDetailsActivity;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.view.MultiLineRadioGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EventPageTest extends AppTestBase {

    /** The event page as a list row opens it (extra "id"), once the server has answered. */
    static NEW_DetailsActivity open(String id) {
        // The only extra set is "id", the event id as a string, matching what the server data keys
        // events by.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NEW_DetailsActivity.class).putExtra("id", id);
        // setup() runs the whole create-start-resume sequence, so the page has already sent its
        // request when this returns.
        NEW_DetailsActivity page = Robolectric.buildActivity(NEW_DetailsActivity.class, intent).setup().get();
        // The title view stays empty until the server's answer has been applied, so a non-empty
        // title marks the page as loaded.
        waitFor(() -> text(page, R.id.detailsActivityTitle).length() > 0);
        return page;
    }

    /**
     * Casts without checking, so an id that names a non-TextView fails with ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Scans the server's "events" array linearly and returns the object held in it, so changes
     * made to the result, as in anOptionalPhoneLeftEmptyIsNoFormatError, alter what the server
     * serves. A missing id fails the test with AssertionError instead of returning null.
     */
    static JsonObject event(String id) {
        for (JsonElement e : server().data().getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no event " + id);
    }

    static Intent next(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks a
        // different start; with nothing started it returns null and the next line throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void thePageShowsTheDataFileEvent() {
        NEW_DetailsActivity page = open("1");
        assertEquals("Spring Tech Meetup", text(page, R.id.detailsTitle));
        assertEquals("北京朝阳区望京SOHO T1", text(page, R.id.detailsLocationText));
        // The server stores start_time in seconds, so it is multiplied by 1000 to give the
        // milliseconds DateFormat expects; kk is the 1-24 hour field.
        long start = event("1").get("start_time").getAsLong() * 1000;
        assertEquals(DateFormat.format("yyyy-MM-dd kk:mm", start).toString(), text(page, R.id.detailsDateUp));
        ListView guests = (ListView) page.findViewById(R.id.detailsGuestsList);
        assertEquals("Zhou Min", text(guests.getChildAt(0), R.id.guestsName));
        // Event 1 has two guests in the data file, and the interest list below also has two rows.
        assertEquals(2, guests.getChildCount());
        assertEquals(2, ((ListView) page.findViewById(R.id.detailsInterestList)).getChildCount());
        assertEquals(page.getString(R.string.baoming), text(page, R.id.detailsBaomingText));
        // No one is logged in here, so the favourite box starts unchecked.
        assertFalse(((CheckBox) page.findViewById(R.id.detailsTitleFavorite)).isChecked());
    }

    @Test
    public void aClosedPageStopsItsRequestThreads() {
        // Counts request threads before the page exists, so the check after destroy only demands
        // that the page's own threads have ended.
        long before = requestThreads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NEW_DetailsActivity.class).putExtra("id", "1");
        ActivityController<NEW_DetailsActivity> page = Robolectric.buildActivity(NEW_DetailsActivity.class, intent).setup();
        waitFor(() -> text(page.get(), R.id.detailsActivityTitle).length() > 0);
        // Closes the page in lifecycle order, as the system would when the user leaves it.
        page.pause().stop().destroy();
        waitFor(() -> requestThreads() <= before);
    }

    @Test
    public void theSignUpButtonFollowsTheEventState() {
        // Events 3, 4 and 7 each show their own state text with the button disabled; only event 2
        // accepts sign-ups while logged out.
        assertState("3", R.string.full_members, false);
        assertState("4", R.string.baoming_forbidden, false);
        assertState("7", R.string.baoming_enabled, false);
        NEW_DetailsActivity page = assertState("2", R.string.baoming, true);
        page.findViewById(R.id.detailsBaomingBtn).performClick();
        // A logged-out tap on an open event leads to the login screen instead of a form.
        next(page, LoginActivity.class);

        LoginTest.login("alice", "alice-pass");
        // Alice is already signed up to event 1, so her button is disabled.
        assertState("1", R.string.baoming_already, false);
        page = assertState("2", R.string.baoming, true);
        page.findViewById(R.id.detailsBaomingBtn).performClick();
        // For Alice, event 2 shows a payment notice dialog instead of the form.
        MaterialDialog pay = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.pay_notice), pay.getContentView().getText().toString());
        pay.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the notice starts a view whose URI ends in the event's web path.
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().endsWith("/events/2"));

        LoginTest.login("organizer", "organizer-pass");
        // The organiser of event 1 gets an enabled "manage" button that opens his management
        // screen for the same id.
        page = assertState("1", R.string.manage, true);
        page.findViewById(R.id.detailsBaomingBtn).performClick();
        assertEquals("1", next(page, MyEventsDetailsActivity.class).getStringExtra("id"));
    }

    /**
     * Opens the event, checks the button's text and enabled state, and returns the page so the
     * caller can tap the button.
     */
    private static NEW_DetailsActivity assertState(String id, int text, boolean enabled) {
        NEW_DetailsActivity page = open(id);
        assertEquals(page.getString(text), text(page, R.id.detailsBaomingText));
        assertEquals(enabled, page.findViewById(R.id.detailsBaomingBtn).isEnabled());
        return page;
    }

    @Test
    public void aFavouriteTogglesOnTheServer() {
        NEW_DetailsActivity page = open("1");
        CheckBox favourite = (CheckBox) page.findViewById(R.id.detailsTitleFavorite);
        // While logged out the click is undone and leads to login, so the box stays unchecked.
        favourite.performClick();
        assertFalse(favourite.isChecked());
        next(page, LoginActivity.class);

        LoginTest.login("alice", "alice-pass");
        NEW_DetailsActivity alice = open("1");
        CheckBox saved = (CheckBox) alice.findViewById(R.id.detailsTitleFavorite);
        // Alice's favourite is stored on the server, so her fresh page starts checked.
        assertTrue(saved.isChecked());
        saved.performClick();
        // The box is only checked after the toast, since the toast marks the end of the server
        // round trip.
        waitFor(() -> alice.getString(R.string.cancel_save_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved.isChecked());
        assertEquals(0, event("1").getAsJsonArray("favorites").size());
        saved.performClick();
        // The second click adds the favourite back; the server's count is awaited before the box
        // is checked.
        waitFor(() -> event("1").getAsJsonArray("favorites").size() == 1);
        assertTrue(saved.isChecked());
    }

    @Test
    public void aBadPhoneIsRefusedAndAGoodSignUpIsStored() {
        LoginTest.login("carol", "carol-pass");
        NEW_DetailsActivity page = open("1");
        page.findViewById(R.id.detailsBaomingBtn).performClick();
        // Runs the main looper's pending tasks so the form's ListView lays out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView form = (ListView) page.findViewById(R.id.signupListView);
        // The four rows are Name, Phone, E-mail and Session, in the order they are stored below.
        assertEquals(4, form.getChildCount());
        EditText phone = (EditText) form.getChildAt(1).findViewById(R.id.signUpItemEditText);
        // Phone and e-mail come filled in from Carol's profile.
        assertEquals("13600000004", phone.getText().toString());
        assertEquals("carol@example.com", text(form.getChildAt(2), R.id.signUpItemEditText));
        // "12345" has too few digits to pass the phone check.
        phone.setText("12345");
        ((MultiLineRadioGroup) form.getChildAt(3).findViewById(R.id.signUpItemRadioGroup)).getChildAt(1).performClick();
        page.findViewById(R.id.baomingNowBtn).performClick();
        // A format error shows a toast and sends nothing.
        assertEquals(page.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());

        // The count is still two, proving the refused form never reached the server.
        assertEquals(2, event("1").getAsJsonArray("signups").size());
        // A landline with an area code and a dash is accepted.
        phone.setText("010-12345678");
        page.findViewById(R.id.baomingNowBtn).performClick();
        waitFor(() -> event("1").getAsJsonArray("signups").size() == 3);
        // info keeps the form's order; "Afternoon" is the label of radio child 1 chosen above.
        assertEquals("[{\"key\":\"Name\",\"value\":\"Zhao Xue\"},{\"key\":\"Phone\",\"value\":\"010-12345678\"},"
                + "{\"key\":\"E-mail\",\"value\":\"carol@example.com\"},{\"key\":\"Session\",\"value\":\"Afternoon\"}]",
                event("1").getAsJsonArray("signups").get(2).getAsJsonObject().get("info").toString());
        // After storing the sign-up the page switches to "already signed up" and disables the
        // button.
        waitFor(() -> page.getString(R.string.baoming_already).equals(text(page, R.id.detailsBaomingText)));
        assertFalse(page.findViewById(R.id.detailsBaomingBtn).isEnabled());
    }

    @Test
    public void anOptionalPhoneLeftEmptyIsNoFormatError() {
        // Marks the Phone field (form index 1) optional in the live server data; this must happen
        // before open so the page reads the changed form. The value is the string "0".
        event("1").getAsJsonArray("forms").get(1).getAsJsonObject().addProperty("required", "0");
        LoginTest.login("carol", "carol-pass");
        NEW_DetailsActivity page = open("1");
        page.findViewById(R.id.detailsBaomingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView form = (ListView) page.findViewById(R.id.signupListView);
        ((EditText) form.getChildAt(1).findViewById(R.id.signUpItemEditText)).setText("");
        ((MultiLineRadioGroup) form.getChildAt(3).findViewById(R.id.signUpItemRadioGroup)).getChildAt(0).performClick();
        page.findViewById(R.id.baomingNowBtn).performClick();
        // An empty optional phone skips the format check, so the sign-up is stored and the count
        // reaches three.
        waitFor(() -> event("1").getAsJsonArray("signups").size() == 3);
    }

    @Test
    public void aShareIsCountedAndCopyPutsTheLinkOnTheClipboard() {
        NEW_DetailsActivity page = open("1");
        page.findViewById(R.id.detailsShareBtn).performClick();
        // The share popup is looked up through the application shadow, which records the latest
        // PopupWindow shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking a share target closes the popup and tells the server, whose share_count must
        // reach 9.
        popup.getContentView().findViewById(R.id.weChatShareBtn).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> event("1").get("share_count").getAsInt() == 9);

        // The second tap shows the same PopupWindow again, so the earlier reference is reused.
        page.findViewById(R.id.detailsShareBtn).performClick();
        popup.getContentView().findViewById(R.id.copyShareBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the event's web link, baseUrl + "/events/" + id, on the clipboard.
        assertEquals(BaseActivity.baseUrl + "/events/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.copy_link_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDescriptionMembersAndDataScreensShowTheirContent() {
        LoginTest.login("bob", "bob-pass");
        NEW_DetailsActivity page = open("1");
        page.findViewById(R.id.clickToDes).performClick();
        // Each screen is built from the intent the page started, so the extras it received are
        // checked too.
        DetailsDesActivity des = Robolectric.buildActivity(DetailsDesActivity.class, next(page, DetailsDesActivity.class))
                .setup().get();
        // The description screen loads the event's description as data; startsWith allows markup
        // the screen adds after it.
        assertTrue(shadowOf((WebView) des.findViewById(R.id.desWebView)).getLastLoadDataWithBaseURL().data
                .startsWith(event("1").get("description").getAsString()));

        page.findViewById(R.id.detailsJoinMembersLay).performClick();
        EventMembersActivity members = Robolectric.buildActivity(EventMembersActivity.class,
                next(page, EventMembersActivity.class)).setup().get();
        GridView grid = (GridView) members.findViewById(R.id.eventMembersList);
        // The member grid fills asynchronously; once the adapter has both members, idling lays out
        // their views.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice", text(grid.getChildAt(0), R.id.itemEventMembersName));
        assertEquals("Bob", text(grid.getChildAt(1), R.id.itemEventMembersName));

        page.findViewById(R.id.detailsLocationLay).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next(page, MapActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The map screen's first child under R.id.map is the marker view for the event.
        View marker = ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0);
        assertEquals("北京朝阳区望京SOHO T1", text(marker, R.id.title));
        marker.performClick();
        // Tapping the marker starts a geo: URI of latitude,longitude with the address URL-encoded
        // as the query.
        assertEquals("geo:39.9965,116.4810?q=" + Uri.encode("北京朝阳区望京SOHO T1"),
                shadowOf(map).getNextStartedActivity().getDataString());

        EventDataActivity data = openData(page);
        ListView list = (ListView) data.findViewById(R.id.eventDataList);
        assertEquals("agenda.pdf", text(list.getChildAt(0), R.id.itemAttachTitle));
        // With at least one attachment, the "no data" notice is hidden.
        assertEquals(View.GONE, data.findViewById(R.id.dataNullNotice).getVisibility());
    }

    @Test
    public void scrollingTheMembersToTheEndBeforeTheyArriveWaitsForThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventMembersActivity.class).putExtra("id", "1");
        // Only create() runs, so the grid exists but the member request has not been answered yet.
        ActivityController<EventMembersActivity> members = Robolectric.buildActivity(EventMembersActivity.class, intent).create();
        GridView grid = (GridView) members.get().findViewById(R.id.eventMembersList);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(grid, "mOnScrollListener"))
                .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        members.start().resume();
        // Even after that early scroll event, both members must load once the screen resumes.
        waitFor(() -> grid.getAdapter().getCount() == 2);
    }

    /**
     * Taps the page's data row, builds the data screen from the started intent and idles so its
     * list rows exist.
     */
    static EventDataActivity openData(NEW_DetailsActivity page) {
        page.findViewById(R.id.detailsJoinDataLay).performClick();
        EventDataActivity data = Robolectric.buildActivity(EventDataActivity.class, next(page, EventDataActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return data;
    }

    @Test
    public void anAttachmentDownloadsToTheDownloadDirAndOpens() throws Exception {
        LoginTest.login("alice", "alice-pass");
        EventDataActivity data = openData(open("1"));
        File file = new File(BaseActivity.DOWNLOAD_DIR + "agenda.pdf");
        // Any earlier copy is removed, so the file compared below must come from this download.
        file.delete();
        ListView list = (ListView) data.findViewById(R.id.eventDataList);
        list.getChildAt(0).findViewById(R.id.itemAttachReadBtn).performClick();
        // peekNextStartedActivity leaves the intent queued, so it can be awaited and then taken on
        // the next line.
        waitFor(() -> shadowOf(data).peekNextStartedActivity() != null);
        Intent view = shadowOf(data).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals(file.getPath(), view.getData().getPath());
        // The downloaded bytes must equal the stub server's copy of agenda.pdf.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/agenda.pdf").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aRecycledAttachmentRowOpensItsOwnAttachment() throws Exception {
        JsonObject routeMap = new JsonObject();
        routeMap.addProperty("filename", "route-map.txt");
        routeMap.addProperty("file", "route-map.txt");
        // Adds a second attachment, route-map.txt, to the first event in the live server data
        // before the screen loads it.
        server().data().getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("attachments").add(routeMap);
        File file = new File(BaseActivity.DOWNLOAD_DIR + "route-map.txt");
        file.getParentFile().mkdirs();
        // A one-byte file is written at the download path in advance; the assertion below reads
        // the started intent without waiting, so it relies on the file already being present.
        Files.write(file.toPath(), new byte[] {'x'});
        LoginTest.login("alice", "alice-pass");
        EventDataActivity data = openData(open("1"));
        ListView list = (ListView) data.findViewById(R.id.eventDataList);

        // Passing row 0 as convertView for position 1 makes the adapter recycle agenda.pdf's row
        // for route-map.txt; the click must then open route-map.txt.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        row.findViewById(R.id.itemAttachReadBtn).performClick();
        assertEquals(file.getPath(), shadowOf(data).getNextStartedActivity().getData().getPath());
    }
}
