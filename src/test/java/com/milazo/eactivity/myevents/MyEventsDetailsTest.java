/*
 * Robolectric tests of the organiser's management screen for an event and of the edit screen it
 * opens, with results checked in the stub server's data and outbox. organiserPage reaches event 1
 * by logging in as the organiser through MyEventsTest's list helpers; editTitle and export drive
 * the edit screen and the export dialog for the tests that follow. Other tests cover address and
 * date edits, refusal of a non-organiser's edit, avatars in recycled sign-up rows and reloading a
 * sign-up list after a network failure.
 */
package com.milazo.eactivity.myevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.SignUpUsersListAdapter;
import com.milazo.eactivity.model.EventUsers;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.EditDetailsActivity;
import com.milazo.eactivity.ui.LoginTest;
import com.milazo.eactivity.ui.MyEventsActivity;
import com.milazo.eactivity.ui.MyEventsDetailsActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MyEventsDetailsTest extends AppTestBase {

    /** The organiser opens "Spring Tech Meetup" (event 1, row 4, on page 2) from his published events. */
    static ActivityController<MyEventsDetailsActivity> organiserPage() {
        MyEventsActivity list = MyEventsTest.open("organizer", R.id.myPublishedBtn);
        // Event 1 is on the list's second page, so the list is scrolled through first to load it.
        MyEventsTest.scrollThrough(list);
        ActivityController<MyEventsDetailsActivity> page = Robolectric.buildActivity(MyEventsDetailsActivity.class,
                MyEventsTest.tap(list, 4)).setup();
        // The page is ready only once the server's title has arrived.
        waitFor(() -> text(page.get(), R.id.myEventsDetailsTitle).equals("Spring Tech Meetup"));
        return page;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the "Title" row, types the new title in the editor it opens and confirms. */
    static EditDetailsActivity editTitle(MyEventsDetailsActivity page, String title) {
        // Row 1 of the default info list is the title row.
        ListView rows = (ListView) page.findViewById(R.id.defaultInfoList);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        EditDetailsActivity edit = Robolectric.buildActivity(EditDetailsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The editor is filled with the current title, so this helper expects event 1's title to
        // be unchanged.
        assertEquals("Spring Tech Meetup", text(edit, R.id.editDetailsEditText));
        ((EditText) edit.findViewById(R.id.editDetailsEditText)).setText(title);
        edit.findViewById(R.id.editDetailsTitleConfirm).performClick();
        return edit;
    }

    static void export(MyEventsDetailsActivity page, String email) {
        page.findViewById(R.id.exportBtn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.activation)).setText(email);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aTitleEditReachesTheServerAndTheOrganisersPage() {
        ActivityController<MyEventsDetailsActivity> controller = organiserPage();
        MyEventsDetailsActivity page = controller.get();
        EditDetailsActivity edit = editTitle(page, "Spring Tech Meetup 2");
        // The editor finishes only after the server accepts the change.
        waitFor(edit::isFinishing);
        assertEquals("Spring Tech Meetup 2", MyEventsTest.event("1").get("title").getAsString());

        // Pausing and resuming the page must bring the new title into both the header and the
        // title row.
        controller.pause().resume();
        waitFor(() -> text(page, R.id.myEventsDetailsTitle).equals("Spring Tech Meetup 2"));
        ListView rows = (ListView) page.findViewById(R.id.defaultInfoList);
        assertEquals("Spring Tech Meetup 2",
                ((TextView) rows.getChildAt(1).findViewById(R.id.defaultInfoItemContent)).getText().toString());
    }

    @Test
    public void aStreetOnlyAddressEditKeepsTheEventsProvinceAndCity() {
        // "Jazz Night by the River" (event 2, in 上海) is row 2 of the organiser's published events.
        MyEventsDetailsActivity page = Robolectric.buildActivity(MyEventsDetailsActivity.class,
                MyEventsTest.tap(MyEventsTest.open("organizer", R.id.myPublishedBtn), 2)).setup().get();
        waitFor(() -> text(page, R.id.myEventsDetailsTitle).equals("Jazz Night by the River"));
        ListView rows = (ListView) page.findViewById(R.id.defaultInfoList);
        // Row 3 is the address row.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        EditDetailsActivity edit = Robolectric.buildActivity(EditDetailsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.editDetailsLocation)).setText("黄浦区中山东一路20号");
        edit.findViewById(R.id.editDetailsTitleConfirm).performClick();
        waitFor(edit::isFinishing);
        JsonObject event = MyEventsTest.event("2");
        // A street-only address keeps the event's province and city (both 上海) and replaces just
        // the location.
        assertEquals(Arrays.asList("上海", "上海", "黄浦区中山东一路20号"), Arrays.asList(event.get("province").getAsString(),
                event.get("city").getAsString(), event.get("location").getAsString()));
    }

    @Test
    public void theTimePickersGoNoLowerThanTheFirstMonthAndDay() {
        MyEventsDetailsActivity page = Robolectric.buildActivity(MyEventsDetailsActivity.class,
                MyEventsTest.tap(MyEventsTest.open("organizer", R.id.myPublishedBtn), 2)).setup().get();
        waitFor(() -> text(page, R.id.myEventsDetailsTitle).equals("Jazz Night by the River"));
        ListView rows = (ListView) page.findViewById(R.id.defaultInfoList);
        // Row 4 opens the editor for the event's time.
        rows.performItemClick(rows.getChildAt(4), 4, 4);
        EditDetailsActivity edit = Robolectric.buildActivity(EditDetailsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // Focusing the start time makes the month and day pickers edit that field.
        edit.findViewById(R.id.editDetailsStartTime).requestFocus();
        for (int id : new int[] {R.id.monthPicker, R.id.dayPicker}) { // scrolled down as far as they go
            NumberPicker picker = (NumberPicker) edit.findViewById(id);
            // setValueInternal is private; calling it with true notifies the change listener as a
            // user scroll would, which the public setValue does not.
            ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                    ClassParameter.from(int.class, picker.getMinValue()), ClassParameter.from(boolean.class, true));
        }
        // With month and day at their minimums, the start time reads January 1 of some year.
        assertTrue(text(edit, R.id.editDetailsStartTime).matches("\\d{4}-01-01 \\d\\d:\\d\\d"));
    }

    @Test
    public void anExportWritesTheCsvOfEverySignUpAndABadAddressIsRefused() throws Exception {
        // The stub server writes exports to outbox/<address>/<event title>.csv; deleting first
        // keeps an old file from passing the test.
        File csv = new File(server().outbox(), "lin.hua@example.com/Spring Tech Meetup.csv");
        Files.deleteIfExists(csv.toPath());
        MyEventsDetailsActivity page = organiserPage().get();

        export(page, "lin.hua at example.com");
        // The server's refusal message is shown as a toast.
        waitFor(() -> ShadowToast.showedToast("Not an e-mail address: lin.hua at example.com"));
        // Nothing is written for the refused address.
        assertFalse(new File(server().outbox(), "lin.hua at example.com").exists());

        export(page, "lin.hua@example.com");
        waitFor(() -> page.getString(R.string.export_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The CSV has a header row and then one line per sign-up: nickname, form answers in form
        // order, and check-in as yes or no.
        assertEquals(Arrays.asList("Nickname,Name,Phone,E-mail,Session,Checked in",
                "Alice,Wang Li,13900000002,alice@example.com,Afternoon,no",
                "Bob,Chen Bo,13700000003,bob@example.com,Morning,yes"), Files.readAllLines(csv.toPath()));
    }

    @Test
    public void aStrangersEditIsRefused() {
        LoginTest.login("bob", "bob-pass");
        // None of Bob's lists leads here: he opens event 1's organiser page with the extra the list would give.
        MyEventsDetailsActivity page = Robolectric.buildActivity(MyEventsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyEventsDetailsActivity.class).putExtra("id", "1"))
                .setup().get();
        waitFor(() -> text(page, R.id.myEventsDetailsTitle).equals("Spring Tech Meetup"));

        EditDetailsActivity edit = editTitle(page, "Bob's meetup");
        // Both a generic failure toast and the server's message are shown.
        waitFor(() -> edit.getString(R.string.edit_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("Only the organiser of this event may do that"));
        // A refused editor stays open with the entered text.
        assertFalse(edit.isFinishing());
        assertEquals("Spring Tech Meetup", MyEventsTest.event("1").get("title").getAsString());
    }

    /** ImageLoader hands its answers on 100 ms late, so the clock moves on while waiting. */
    static Bitmap avatar(View row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.graphics.drawable.Drawable drawable = ((ImageView) row.findViewById(R.id.userOtherInfoImg)).getDrawable();
        // Returns null while the view holds no bitmap, which the waits below rely on.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void aRecycledSignUpRowKeepsItsNewUsersAvatar() throws Exception {
        String files = BaseActivity.baseUrl + "/files/";
        // Two users with empty per-row lists and maps; only the avatar URLs matter here.
        SignUpUsersListAdapter adapter = new SignUpUsersListAdapter(Arrays.asList(
                new Gson().fromJson("{nick_name: 'Alice', avatar: '" + files + "avatar-2.png'}", EventUsers.Data.class),
                new Gson().fromJson("{nick_name: 'Bob', avatar: '" + files + "avatar-3.png'}", EventUsers.Data.class)),
                new ArrayList<>(Arrays.asList(new ArrayList<>(), new ArrayList<>())),
                new ArrayList<>(Arrays.asList(new HashMap<>(), new HashMap<>())),
                RuntimeEnvironment.getApplication(), Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
        // Bob's row is loaded first so his avatar is cached before the recycling step.
        View bobsRow = adapter.getView(1, null, null);
        waitFor(() -> avatar(bobsRow) != null);

        // Alice's avatar is still on its way when her row is recycled for Bob, whose avatar is cached.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(avatar(bobsRow), avatar(row));
        // The wait lets Alice's late avatar answer arrive; it must not replace Bob's avatar in the
        // reused row.
        Thread.sleep(500);
        assertEquals(avatar(bobsRow), avatar(row));
    }

    @Test
    public void aSignUpListThatFailedToLoadComesToRestAndLoadsWhenItsTabIsTappedAgain() throws IOException {
        // "Jazz Night by the River" (event 2, one sign-up) is row 2 of the organiser's published events.
        MyEventsDetailsActivity page = Robolectric.buildActivity(MyEventsDetailsActivity.class,
                MyEventsTest.tap(MyEventsTest.open("organizer", R.id.myPublishedBtn), 2)).setup().get();
        waitFor(() -> text(page, R.id.myEventsDetailsTitle).equals("Jazz Night by the River"));
        // The sign-up list URL is a private static field, read and restored by reflection.
        String url = ReflectionHelpers.getStaticField(MyEventsDetailsActivity.class, "signUpUsersUrl");
        int closedPort;
        // Binding port 0 gets a free port, which is closed at once so nothing listens there and
        // the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        ReflectionHelpers.setStaticField(MyEventsDetailsActivity.class, "signUpUsersUrl",
                url.replace(BaseActivity.baseUrl, "http://localhost:" + closedPort)); // the network fails
        // The finally block restores the URL so later taps and other tests use the real server.
        try {
            page.findViewById(R.id.enteredListTitleLay).performClick();
            // The loading dialog must close even when the request fails.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ReflectionHelpers.setStaticField(MyEventsDetailsActivity.class, "signUpUsersUrl", url);
        }
        ListView users = (ListView) page.findViewById(R.id.signUpList);
        // An idle scroll on the empty list must not start another load.
        page.onScrollStateChanged(users, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the empty list at rest
        page.findViewById(R.id.enteredListTitleLay).performClick();
        // Tapping the tab again loads from the restored URL; event 2 has one sign-up.
        waitFor(() -> users.getCount() == 1);
    }
}
