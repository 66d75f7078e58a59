/*
 * Robolectric tests of the my-events screen: its published, joined and favourite tabs, rows
 * grouped by day, paging, opening an event, and how it handles page answers that come late or
 * fail. open reaches the screen the way a user does, through login, the main tabs and a Me-tab
 * button. scrollThrough and group turn the rows into "day: title, title" strings, which the tests
 * compare with days built from the server's data by event and day. hold and answer put a local
 * ServerSocket between the screen and the test server, so a test chooses when a page answer
 * arrives, or whether it arrives at all. hold must run before the action that sends the request,
 * and answer after it.
 */
package com.milazo.eactivity.myevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.HeaderStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.LaunchTest;
import com.milazo.eactivity.ui.LoginTest;
import com.milazo.eactivity.ui.MyEventsActivity;
import com.milazo.eactivity.ui.MyEventsDetailsActivity;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.shizhefei.view.indicator.FixedIndicatorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MyEventsTest extends AppTestBase {

    /** Logs in, opens the "Me" tab and taps one of its my-events entries; returns the list once loaded. */
    static MyEventsActivity open(String user, int entry) {
        // The password is the user name plus "-pass", so open("organizer", ...) signs in with
        // "organizer-pass". This happens before the main screen starts.
        LoginTest.login(user, user + "-pass");
        NEW_MainActivity main = LaunchTest.startMain();
        ((FixedIndicatorView) main.findViewById(R.id.tabmain_indicator)).getChildAt(3).performClick();
        // entry is the id of a Me-tab button, such as R.id.myPublishedBtn or R.id.myJoinedBtn.
        main.findViewById(entry).performClick();
        // The click only records the Intent, so the screen is built and set up here from that
        // recorded Intent.
        MyEventsActivity activity = Robolectric.buildActivity(MyEventsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Rows load asynchronously; waiting for a first child means the caller gets a screen that
        // already shows its first page.
        waitFor(() -> list(activity).getChildCount() > 0);
        return activity;
    }

    static RecyclerView list(MyEventsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.myEventsList);
    }

    /** Scrolls down as a user would until the end, more pages coming in on the way; returns every row seen. */
    static List<String> scrollThrough(MyEventsActivity activity) {
        RecyclerView list = list(activity);
        // Keyed by adapter position, so rows come out in list order and a row seen on two passes
        // is kept once.
        Map<Integer, String> seen = new TreeMap<>();
        int before;
        // The loop goes on while a pass finds new positions or the list can still scroll down, so
        // a page that arrives at the end adds rows and gets another pass.
        do {
            before = seen.size();
            // Only attached children can be read, so each pass reads whatever is on screen at that
            // moment.
            for (int i = 0; i < list.getChildCount(); i++) {
                seen.put(list.getChildAdapterPosition(list.getChildAt(i)), group(list, list.getChildAt(i)));
            }
            // Half a height per step makes each step overlap the one before it.
            list.scrollBy(0, list.getHeight() / 2);
            // a next page: its loading dialog, then the layout of its rows
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && !list.isLayoutRequested());
        } while (seen.size() > before || list.canScrollVertically(1));
        return new ArrayList<>(seen.values());
    }

    /** A row as shown: "day header: title, title" (the header as the sticky-header decoration draws it). */
    static String group(RecyclerView list, View row) {
        // Each row holds a GridView with one cell per event of that day.
        GridView grid = (GridView) row.findViewById(R.id.myEventsGrid);
        // The header store is read by reflection from the "headerStore" field of item decoration
        // 0, so the sticky-header decoration must be the first one added.
        HeaderStore headers = ReflectionHelpers.getField(list.getItemDecorationAt(0), "headerStore");
        View header = headers.getHeaderViewByItem(list.getChildViewHolder(row));
        StringBuilder text = new StringBuilder(((TextView) header.findViewById(R.id.myEventsHeader)).getText() + ":");
        // For example, cells "Coffee Tasting Morning" and "Jazz Night by the River" give "<day>:
        // Coffee Tasting Morning, Jazz Night by the River".
        for (int j = 0; j < grid.getChildCount(); j++) {
            text.append(j == 0 ? " " : ", ").append(((TextView) grid.getChildAt(j).findViewById(R.id.itemTitleText)).getText());
        }
        return text.toString();
    }

    static GridView grid(RecyclerView list, int i) {
        // scrollToPosition only asks for a layout, so the wait below holds until row i has a bound
        // view holder.
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return (GridView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.myEventsGrid);
    }

    /** Taps the first event of row i; returns the screen it starts. */
    static Intent tap(MyEventsActivity activity, int i) {
        GridView grid = grid(list(activity), i);
        // Clicks the first cell with position 0 and id 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric returns null here when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The event with this id as the server now holds it. */
    static JsonObject event(String id) {
        // Searches the server's current "events" array one element at a time; the first matching
        // id wins.
        for (JsonElement e : server().data().getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // Fails the test with the unknown id as the message.
        throw new AssertionError(id);
    }

    /** The start day of the event, as the header shows it. */
    static String day(String id) {
        // start_time is in seconds, so it is multiplied by 1000 for the millisecond Date. It is
        // formatted in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(event(id).get("start_time").getAsLong() * 1000);
    }

    /** Points one of the screen's list addresses at the socket, where requests wait until answer() passes them on. */
    static void hold(MyEventsActivity activity, String urlField, ServerSocket held) {
        // The field holds the screen's list URL. Only its baseUrl prefix is swapped for the
        // socket's localhost port, so the path and query stay as they were.
        String url = ReflectionHelpers.getField(activity, urlField);
        ReflectionHelpers.setField(activity, urlField, url.replace(BaseActivity.baseUrl, "http://localhost:" + held.getLocalPort()));
    }

    /** Passes the next held request (if one comes within a second) to the stub server and its answer back. */
    static void answer(ServerSocket held) throws IOException {
        // Waits at most one second for a request; a timeout means nothing was asked, and the
        // method returns without idling the looper.
        held.setSoTimeout(1000);
        try (Socket client = held.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // The request line reads "METHOD target HTTP/1.1", so index 1 is the path with its
            // query.
            String target = in.readLine().split(" ")[1];
            // Reads and drops header lines up to the blank line that ends them.
            while (!in.readLine().isEmpty()) {
                // the request's headers
            }
            // The same target is fetched from the real base URL, and that body is forwarded
            // unchanged.
            byte[] body = new URL(BaseActivity.baseUrl + target).openStream().readAllBytes();
            // Content-Length and Connection: close tell the app's client where the body ends.
            client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes());
            client.getOutputStream().write(body);
        } catch (SocketTimeoutException nothingAsked) {
            return;
        }
        try {
            // Gives the app's network thread time to receive the reply. The main-looper idle then
            // runs the callbacks it posted.
            Thread.sleep(500); // the answer on its way to the screen
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publishedEventsComeByDayPageByPageAndOpenTheOrganiserPage() {
        MyEventsActivity activity = open("organizer", R.id.myPublishedBtn);
        assertEquals("Organizer Lin", ((TextView) activity.findViewById(R.id.myEventsTitle)).getText().toString());
        // The first page holds four day rows; the rest come by scrolling.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        // Seven rows after scrolling to the end, one event per day, in the order the screen lists
        // them.
        assertEquals(Arrays.asList(day("10") + ": Winter Concert", day("7") + ": Book Club: Autumn Reads",
                day("2") + ": Jazz Night by the River", day("4") + ": Photography Walk at West Lake",
                day("1") + ": Spring Tech Meetup", day("6") + ": Design Thinking Workshop",
                day("9") + ": Marathon Training Camp"), scrollThrough(activity));

        // Row 5 is the sixth row, "Design Thinking Workshop" with id 6. A published event opens
        // the organiser's details screen.
        Intent page = tap(activity, 5);
        assertEquals(MyEventsDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("6", page.getStringExtra("id"));
    }

    @Test
    public void joinedAndFavouriteTabsShowTheirOwnEventsAndOpenThePublicPage() {
        MyEventsActivity activity = open("alice", R.id.myJoinedBtn);
        assertEquals(Arrays.asList(day("10") + ": Winter Concert", day("1") + ": Spring Tech Meetup",
                day("5") + ": Hiking in the Hills"), scrollThrough(activity));

        activity.findViewById(R.id.wscdTitleLay).performClick();
        // In favourites, the first day holds two events, so its grid has two cells.
        waitFor(() -> grid(list(activity), 0).getChildCount() == 2);
        assertEquals(Arrays.asList(day("2") + ": Coffee Tasting Morning, Jazz Night by the River",
                day("1") + ": Spring Tech Meetup", day("6") + ": Design Thinking Workshop",
                day("9") + ": Marathon Training Camp"), scrollThrough(activity));
        // Row 3 is "Marathon Training Camp", id 9. From favourites it opens the public details
        // screen, not the organiser's.
        Intent page = tap(activity, 3);
        assertEquals(NEW_DetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("9", page.getStringExtra("id"));

        activity.findViewById(R.id.wfbdTitleLay).performClick();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 0);
        // Alice has published nothing, so the empty list shows the null notice.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataNullNotice).getVisibility());
    }

    @Test
    public void aPendingNextPageIsAskedForOnceAndAFailedOneAgain() throws IOException {
        MyEventsActivity activity = open("organizer", R.id.myPublishedBtn);
        RecyclerView list = list(activity);
        // The real URL is kept so that it can be restored after the held page fails.
        String url = ReflectionHelpers.getField(activity, "publishedEventsUrl");
        try (ServerSocket held = new ServerSocket(0)) {
            hold(activity, "publishedEventsUrl", held);
            // Scrolling far past the end reaches the last row of page 1 and starts the request for
            // page 2.
            list.scrollBy(0, 100000); // the end of page 1: page 2 is asked for
            list.scrollBy(0, -10); // scrolling on while it is pending
            list.scrollBy(0, 10);
            held.setSoTimeout(1000);
            // The first connection is page 2's request. A second accept that times out within a
            // second shows the extra scrolling asked for nothing more while it was pending.
            try (Socket page2 = held.accept()) {
                assertThrows(SocketTimeoutException.class, held::accept);
            }
        } // and page 2 fails
        // Closing the socket without an answer makes page 2 fail; its loading dialog must close
        // before scrolling again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With the real URL back, the next request for page 2 reaches the server.
        ReflectionHelpers.setField(activity, "publishedEventsUrl", url);
        list.scrollBy(0, -10); // and on again
        list.scrollBy(0, 10);
        scrollThrough(activity);
        // All seven rows arrived, so the failed page was asked for again.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void theAnswerForATabLeftWhileItLoadsStaysOutOfTheNextTab() throws IOException {
        MyEventsActivity activity = open("alice", R.id.myJoinedBtn);
        try (ServerSocket held = new ServerSocket(0)) {
            hold(activity, "favoriteEventsUrl", held);
            activity.findViewById(R.id.wscdTitleLay).performClick(); // favourites, its answer held
            activity.findViewById(R.id.wfbdTitleLay).performClick(); // published: alice has none
            // The empty published tab settles first, and only then does the held favourites answer
            // arrive.
            waitFor(() -> list(activity).getAdapter().getItemCount() == 0);
            answer(held);
        }
        // The list stays empty after the late favourites answer, so that answer did not fill the
        // published tab.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataNullNotice).getVisibility());
    }
}
