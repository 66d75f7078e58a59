/*
 * Robolectric tests of the main screen's discovery tab: paging when the list comes to rest at its
 * end, the tag and city filter popups, the back key, and a failed first load. events and titles
 * build the expected list from the server's data file, shownTitles reads what the adapter would
 * show, and scrollToEnd plays a fling to the end. SearchTest reuses events, titles and
 * shownTitles.
 */
package com.milazo.eactivity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.fragment.NEW_FragmentDiscovery;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.LaunchTest;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.shizhefei.view.indicator.FixedIndicatorView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DiscoveryTest extends AppTestBase {

    /** The data file's events that pass, soonest first, as the server lists them. */
    public static List<JsonObject> events(Predicate<JsonObject> filter) {
        // Sorted by start_time, earliest first. The stream is ordered, so sorted is stable and
        // events with the same start time keep their order in the data file.
        return StreamSupport.stream(server().data().getAsJsonArray("events").spliterator(), false)
                .map(JsonElement::getAsJsonObject).filter(filter)
                .sorted(Comparator.comparingLong(e -> e.get("start_time").getAsLong())).collect(Collectors.toList());
    }

    public static List<String> titles(List<JsonObject> events) {
        return events.stream().map(e -> e.get("title").getAsString()).collect(Collectors.toList());
    }

    /** The event titles a list shows from row `from` on. */
    public static List<String> shownTitles(ListView list, int from) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row fresh, so rows off screen are read
            // too, not just the attached children.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.itemTitleText)).getText().toString());
        }
        return titles;
    }

    /** Brings the list to rest on its last row, as a fling to the end does. */
    public static void scrollToEnd(ListView list) {
        // Selects the last row, then idles the looper so the layout runs.
        list.setSelection(list.getAdapter().getCount() - 1);
        // setSelection alone raises no scroll-state change, so the private "mOnScrollListener" is
        // told directly that the list came to rest.
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void comingToRestAtTheEndAfterAFailedFirstLoadDoesNotCrash() {
        // The URL is a static field and is shared by every fragment instance. The finally block
        // puts it back so later tests load normally.
        String url = ReflectionHelpers.getStaticField(NEW_FragmentDiscovery.class, "searchUrl");
        // Appending "/missing" makes the first search request fail, which the net_work_error toast
        // confirms.
        ReflectionHelpers.setStaticField(NEW_FragmentDiscovery.class, "searchUrl", url + "/missing");
        try {
            NEW_MainActivity main = LaunchTest.startMain();
            waitFor(() -> ShadowToast.showedToast(main.getString(R.string.net_work_error)));
            // The test passes if coming to rest on a list whose first load failed throws nothing.
            scrollToEnd((ListView) main.findViewById(R.id.discoveryList));
        } finally {
            ReflectionHelpers.setStaticField(NEW_FragmentDiscovery.class, "searchUrl", url);
        }
    }

    private static RecyclerView openFilter(NEW_MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Idling lets the popup show before its content is read from the latest popup window.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.filteringList);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() {
        ListView list = (ListView) LaunchTest.startMain().findViewById(R.id.discoveryList);
        List<String> all = titles(events(e -> true));
        // Pages hold four events: the first load shows 4, the next scroll to the end shows 8.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(all.subList(0, 4), shownTitles(list, 0));

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals(all.subList(0, 8), shownTitles(list, 0));

        // Scrolls to the end again after each page until every event in the data file is shown.
        while (list.getAdapter().getCount() < all.size()) {
            int shown = list.getAdapter().getCount();
            scrollToEnd(list);
            waitFor(() -> list.getAdapter().getCount() > shown);
        }
        assertEquals(all, shownTitles(list, 0));
        // Once all are shown, coming to rest at the end loads nothing and shows the no_more toast.
        scrollToEnd(list);
        assertEquals(list.getContext().getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTagFilterNarrowsTheListAndNothingLeftShowsTheNullNotice() {
        NEW_MainActivity main = LaunchTest.startMain();
        ListView list = (ListView) main.findViewById(R.id.discoveryList);
        waitFor(() -> list.getAdapter().getCount() == 4);

        // Filter tag 1 from the data file; with "All types" in row 0, it is row 2 of the popup.
        JsonObject tag = server().data().getAsJsonArray("filter_tags").get(1).getAsJsonObject();
        RecyclerView tags = openFilter(main, R.id.filteringTab1);
        // the popup list is held to a third of the screen, so the dimmed backdrop stays tappable
        assertTrue(tags.getHeight() <= BaseActivity.screenHeight / 3);
        tags.getChildAt(2).performClick(); // row 0 is "All types"
        // contains compares the JSON id element, so an event's tags array must hold ids of the
        // same JSON type.
        List<String> tagged = titles(events(e -> e.getAsJsonArray("tags").contains(tag.get("id"))));
        waitFor(() -> shownTitles(list, 0).equals(tagged));
        // The filter tab's checkbox shows the chosen tag's name.
        assertEquals(tag.get("tag").getAsString(), ((CheckBox) main.findViewById(R.id.filteringTab1)).getText().toString());

        // no event with that tag is in the first city
        openFilter(main, R.id.filteringTab3).getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The null notice sits in the list's grandparent, not in the list itself.
        TextView nullText = (TextView) ((View) list.getParent().getParent()).findViewById(R.id.nullText);
        assertEquals(View.VISIBLE, nullText.getVisibility());
        assertEquals(main.getString(R.string.null_notice), nullText.getText().toString());
    }

    @Test
    public void backClosesAnOpenFilterPopupAndOtherwiseLeavesTheMainScreen() {
        // The controller is kept so the screen can be paused and resumed after the tab switch.
        ActivityController<NEW_MainActivity> controller = LaunchTest.mainController();
        NEW_MainActivity main = controller.get();
        ((FixedIndicatorView) main.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        // The stand-in LazyFragment hears onResumeLazy, where the tab takes the key focus, on resume.
        controller.pause().resume();
        openFilter(main, R.id.filteringTab1);
        // The first back press only closes the popup; the screen stays open.
        back(main);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(main.isFinishing());

        back(main);
        assertTrue(main.isFinishing());
    }

    private static void back(NEW_MainActivity main) {
        // A whole press needs both down and up events.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
