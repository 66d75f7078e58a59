/*
 * Covers the Messages tab of NEW_MainActivity and NEW_NoticeActivity, the notice list a tab row
 * opens. Helpers find the tab's fragment view, tap a category row and build the notice screen from
 * the intent it started, wait for a list to reach an exact row count, and read the tab badge.
 * LoginTest reuses open and loginRequest. Tests check reading and unread counts, deleting through
 * the long-press dialog against the server's notices array, the badge as categories are opened,
 * and the logged-out route through login back to the list.
 */
package com.milazo.eactivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.fragment.NEW_FragmentMessages;
import com.milazo.eactivity.model.Load;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MessagesTest extends AppTestBase {

    /**
     * Finds the tab by fragment type and returns its root view; fails the test if no
     * NEW_FragmentMessages is attached.
     */
    static View messagesTab(NEW_MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NEW_FragmentMessages) {
                return f.getView();
            }
        }
        throw new AssertionError("no messages tab");
    }

    /** Taps a category row of the Messages tab and starts the NEW_NoticeActivity it asks for. */
    static NEW_NoticeActivity open(NEW_MainActivity main, int rowId) {
        messagesTab(main).findViewById(rowId).performClick();
        // Under Robolectric the row click only records the intent, so the notice screen has to be
        // built from it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NEW_NoticeActivity.class, intent).setup().get();
    }

    /** Waits for the list to ask for a login; returns that request. */
    static Intent loginRequest(NEW_NoticeActivity notices) {
        String login = LoginActivity.class.getName();
        // Waits for an intent to LoginActivity in particular, peeking so the intent stays queued
        // for getNextStartedActivity below.
        waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null
                && shadowOf(notices).peekNextStartedActivity().getComponent().getClassName().equals(login));
        return shadowOf(notices).getNextStartedActivity();
    }

    static ListView list(Activity notices, int count) {
        ListView list = (ListView) notices.findViewById(R.id.noticeList);
        // The list fills asynchronously, so this waits until the adapter holds exactly count rows.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int badge(NEW_MainActivity main) {
        FixedIndicatorView tabs = (FixedIndicatorView) main.findViewById(R.id.tabmain_indicator);
        // Tab 2 carries the Messages badge; the method returns its visibility constant, not a
        // count.
        return tabs.getChildAt(2).findViewById(R.id.myNoticeNumTag).getVisibility();
    }

    @Test
    public void aCategoryListsTheUsersNoticesOpensOneAndCountsThemRead() {
        LoginTest.login("alice", "alice-pass");
        NEW_NoticeActivity notices = open(LaunchTest.startMain(), R.id.eventNoticeRow);
        assertEquals(notices.getString(R.string.notice_type_event), text(notices.getWindow().getDecorView(), R.id.titleText));
        // Alice has 2 event notices. Row 0 is unread and its title is drawn in text_black.
        ListView list = list(notices, 2);
        View unread = list.getAdapter().getView(0, null, list);
        assertEquals("Sign-up confirmed", text(unread, R.id.itemNoticeTitle));
        assertEquals(notices.getResources().getColor(R.color.text_black),
                ((TextView) unread.findViewById(R.id.itemNoticeTitle)).getCurrentTextColor());

        // Clicking position 1 opens MyNoticeDetailsActivity, which shows that notice's title and
        // content.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(notices).getNextStartedActivity();
        MyNoticeDetailsActivity details = Robolectric.buildActivity(MyNoticeDetailsActivity.class, intent).setup().get();
        assertEquals("Winter Concert is over", text(details.getWindow().getDecorView(), R.id.titleText));
        assertEquals("Thank you for coming to the Winter Concert.",
                text(details.getWindow().getDecorView(), R.id.contentText));

        // A fresh launch fetches loadData again, so these unread counts come from the server after
        // this visit, not from the tab's old values.
        Load load = LaunchTest.launch().getParcelableExtra("loadData");
        assertEquals(Arrays.asList("0", "2", "1"), load.getNotice_unread());
    }

    @Test
    public void deletingTheLastNoticeRemovesItOnTheServerAndEmptiesTheList() {
        LoginTest.login("alice", "alice-pass");
        NEW_NoticeActivity notices = open(LaunchTest.startMain(), R.id.commentNoticeRow);
        ListView list = list(notices, 1);
        // Calls the long-press listener directly, with a null view; the first item of the dialog
        // it opens is the delete action.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // The screen shows nullText once no notices remain.
        waitFor(() -> notices.findViewById(R.id.nullText) != null);
        assertEquals(notices.getString(R.string.no_messages), text(notices.getWindow().getDecorView(), R.id.nullText));
        assertEquals(0, list.getChildCount());
        // Notice id "5", the one just deleted, must be gone from the server's notices.
        for (JsonElement n : server().data().getAsJsonArray("notices")) {
            assertFalse(n.getAsJsonObject().get("id").getAsString().equals("5"));
        }
    }

    @Test
    public void aNoticeShownThroughAFailedReloadDeletesTheRightOne() throws Exception {
        LoginTest.login("alice", "alice-pass");
        NEW_NoticeActivity notices = open(LaunchTest.startMain(), R.id.commentNoticeRow);
        ListView list = list(notices, 1);
        // After the reset the reload fails, and the overdue dialog leads to a new login on the
        // screen's own request. Then a long press on row 0, still showing notice 5, must delete
        // that same notice on the server.
        server().reset(); // the server forgets every login
        SessionHelper.overdueDialog = null;
        notices.onRefresh();
        waitFor(() -> SessionHelper.overdueDialog != null && SessionHelper.overdueDialog.isShowing());
        SessionHelper.overdueDialog.getActionButton(DialogAction.POSITIVE).performClick();
        LoginTest.login(shadowOf(notices).getNextStartedActivity(), "alice", "alice-pass");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // Waits on the server's JSON text, since the delete is asynchronous.
        waitFor(() -> !server().data().getAsJsonArray("notices").toString().contains("\"id\":\"5\""));
    }

    @Test
    public void theBadgeGoesOnceEveryUnreadCategoryIsOpened() {
        LoginTest.login("alice", "alice-pass");
        NEW_MainActivity main = LaunchTest.startMain();
        // With unread notices the badge shows, and so does the event row's own tag.
        assertEquals(View.VISIBLE, badge(main));
        View tab = messagesTab(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.eventUnreadTag).getVisibility());
        tab.findViewById(R.id.eventNoticeRow).performClick();
        tab.findViewById(R.id.systemNoticeRow).performClick();
        // Opening the event and system rows clears the event tag, but the badge stays while the
        // comment category still has unread notices.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.eventUnreadTag).getVisibility());
        assertEquals(View.VISIBLE, badge(main));
        tab.findViewById(R.id.commentNoticeRow).performClick();
        // Once the comment row is also opened, the badge is hidden.
        assertEquals(View.INVISIBLE, badge(main));
    }

    @Test
    public void loggedOutACategoryLeadsToLoginAndThenToTheList() {
        // No login has happened in this test, so the list asks for one.
        NEW_NoticeActivity notices = open(LaunchTest.startMain(), R.id.systemNoticeRow);
        Intent request = loginRequest(notices);
        LoginActivity done = LoginTest.login(request, "alice", "alice-pass");
        // Hands the login result back to the notice screen as the system would, after which it
        // loads its 2 system notices.
        shadowOf(notices).receiveResult(request, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        list(notices, 2);
    }
}
