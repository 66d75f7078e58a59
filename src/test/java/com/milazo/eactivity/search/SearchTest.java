/*
 * Robolectric tests of the search screen reached from the discovery tab: an empty query is
 * refused, the Enter key starts one search, and a keyword search shows only matching events and
 * keeps its keyword in a history that outlives the screen until cleared. Expected results come
 * from DiscoveryTest.events on the server's data, filtered by title.
 */
package com.milazo.eactivity.search;

import static com.milazo.eactivity.search.DiscoveryTest.events;
import static com.milazo.eactivity.search.DiscoveryTest.shownTitles;
import static com.milazo.eactivity.search.DiscoveryTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.LaunchTest;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.milazo.eactivity.ui.NEW_SearchActivity;
import com.milazo.eactivity.ui.NEW_SearchResultActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    /** The Intent the Discovery tab's search button starts. */
    private static Intent searchIntent() {
        // Each call starts a new main screen and returns the Intent its search button recorded.
        NEW_MainActivity main = LaunchTest.startMain();
        main.findViewById(R.id.searchBtn).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static RecyclerView history(NEW_SearchActivity search) {
        // Idles first so pending history updates reach the RecyclerView before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) search.findViewById(R.id.searchHisList);
    }

    @Test
    public void anEmptyQueryIsRefused() {
        NEW_SearchActivity search = Robolectric.buildActivity(NEW_SearchActivity.class, searchIntent()).setup().get();
        search.findViewById(R.id.searchBtn).performClick();
        assertEquals(search.getString(R.string.please_insert_keywords), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // A refused query adds nothing to the history.
        assertEquals(0, history(search).getAdapter().getItemCount());
    }

    @Test
    public void theEnterKeySearchesOnce() {
        NEW_SearchActivity search = Robolectric.buildActivity(NEW_SearchActivity.class, searchIntent()).setup().get();
        EditText text = (EditText) search.findViewById(R.id.searchEditText);
        text.setText("Workshop");
        // Down and up together make one Enter press.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Workshop", shadowOf(search).getNextStartedActivity().getStringExtra("keywords"));
        // A second started Intent would be null unless one press searched twice.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(1, history(search).getAdapter().getItemCount());
    }

    @Test
    public void aKeywordSearchShowsOnlyMatchingEventsAndIsKeptInHistoryUntilCleared() {
        Intent start = searchIntent();
        // The controller is kept so this screen can later be destroyed and the history checked
        // from a new one.
        ActivityController<NEW_SearchActivity> controller = Robolectric.buildActivity(NEW_SearchActivity.class, start).setup();
        NEW_SearchActivity search = controller.get();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Workshop");
        search.findViewById(R.id.searchBtn).performClick();
        assertEquals("Workshop", ((TextView) history(search).getChildAt(0)).getText().toString());

        NEW_SearchResultActivity results = Robolectric.buildActivity(NEW_SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("Workshop", ((TextView) results.findViewById(R.id.titleText)).getText().toString());
        ListView list = (ListView) results.findViewById(R.id.resultList);
        // Matching events are those whose title contains "Workshop", earliest first.
        List<JsonObject> matching = events(e -> e.get("title").getAsString().contains("Workshop"));
        waitFor(() -> list.getAdapter().getCount() == matching.size());
        assertEquals(titles(matching), shownTitles(list, 0));
        // Tapping position 0 opens the first match, with its id as the "id" extra.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(NEW_DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(matching.get(0).get("id").getAsString(), details.getStringExtra("id"));

        // the history outlives the screen, until its clear button empties it
        controller.pause().stop().destroy();
        // A new screen built from the same start Intent still lists the keyword, so the history is
        // held outside the destroyed activity.
        NEW_SearchActivity again = Robolectric.buildActivity(NEW_SearchActivity.class, start).setup().get();
        assertEquals("Workshop", ((TextView) history(again).getChildAt(0)).getText().toString());
        again.findViewById(R.id.deleteHisBtn).performClick();
        // After the clear button, the history has no children.
        assertEquals(0, history(again).getChildCount());
    }
}
