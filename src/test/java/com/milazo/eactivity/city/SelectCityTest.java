/*
 * Drives SelectCityActivity under Robolectric against the city data the app ships. Each test sets
 * HomeActivity.currentCity to 上海 before building the activity. The tests then check the main list,
 * the letter bar and its overlay, the pinyin search, the hot-city grid and the location row. The
 * located city is taken from a system property that is cleared after every test.
 */
package com.milazo.eactivity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.HomeActivity;
import com.milazo.eactivity.ui.SelectCityActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class SelectCityTest extends AppTestBase {
    /**
     * System property that the activity reads as the located city; while it is unset, location
     * fails.
     */
    private static final String CITY_PROPERTY = "eactivity.location.city";

    @After
    public void noLocation() {
        System.clearProperty(CITY_PROPERTY);
    }

    private static SelectCityActivity start() {
        // Set before the activity is built, because setup reads it into the title, as the first
        // test's "Current city-上海" shows.
        HomeActivity.currentCity = "上海";
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        // Runs the posted work so the lists are filled before the test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTheDatabasesCitiesUnderTheirLetters() {
        SelectCityActivity activity = start();
        assertEquals("Current city-上海", text(activity.getWindow().getDecorView(), R.id.selectCityTitle));
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // location, hot and "all" rows, then the 49 cities of the database sorted by pinyin
        assertEquals(3 + 49, list.getAdapter().getCount());
        // Position 3 is the first database city; its alpha header shows because it starts the
        // letter B.
        View first = list.getAdapter().getView(3, null, list);
        assertEquals("B", text(first, R.id.alpha));
        assertEquals("北京", text(first, R.id.name));
        View second = list.getAdapter().getView(4, null, list);
        assertEquals("C", text(second, R.id.alpha));
        // Position 5 shares its letter with position 4, so its header is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.alpha).getVisibility());

        View letters = activity.findViewById(R.id.MyLetterListView01);
        // With bar height h, y = 5.5h / 30 lies in the middle of slot 5, so the bar reports C.
        float y = letters.getHeight() * 5.5f / 30; // 0 location, 1 hot, 2 all, 3 A, 4 B, 5 C
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 4 is the first C city, so the list has jumped there.
        assertEquals(4, list.getFirstVisiblePosition());
        // The letter overlay lives in its own window, so it is found among the window manager's
        // views by its text view.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().stream().filter(v -> v.findViewById(R.id.overlayText) != null)
                .findFirst().get();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("C", text(overlay, R.id.overlayText));
    }

    @Test
    public void aPinyinSearchFindsACityAndPicksIt() {
        SelectCityActivity activity = start();
        EditText search = (EditText) activity.findViewById(R.id.sh);
        // A term that matches no pinyin shows the no-result text.
        search.setText("qqq");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_noresult).getVisibility());
        search.setText("xiam");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_noresult).getVisibility());
        ListView results = (ListView) activity.findViewById(R.id.search_result);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_view).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        // Robolectric creates a list's child views only on demand; populateItems makes getChildAt
        // return them.
        shadowOf(results).populateItems();
        assertEquals("厦门", text(results.getChildAt(0), R.id.name));
        assertEquals(View.GONE, results.getChildAt(0).findViewById(R.id.alpha).getVisibility());
        shadowOf(results).performItemClick(0);
        assertEquals("厦门", HomeActivity.currentCity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingAHotCitySetsTheCurrentCity() {
        SelectCityActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        // Row 1 of the main list holds the hot-city grid.
        GridView hot = (GridView) list.getChildAt(1).findViewById(R.id.recent_city);
        assertEquals(7, hot.getAdapter().getCount());
        // Cell 1 of the grid is 北京.
        hot.performItemClick(null, 1, 1);
        assertEquals("北京", HomeActivity.currentCity);
        assertTrue(activity.isFinishing());
        // The first cell is the whole country: no city.
        hot.performItemClick(null, 0, 0);
        assertEquals("", HomeActivity.currentCity);
    }

    @Test
    public void theLocatedCityShowsWhenTheSettingGivesOneAndTheFailureTextWhenNot() {
        SelectCityActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        // With the city property unset, location fails, and the row offers to pick a location
        // instead.
        assertEquals(activity.getString(R.string.searching_for_location_failed), text(row, R.id.locateHint));
        assertEquals(activity.getString(R.string.select_location), text(row, R.id.lng_city));

        // Setting the property before the retry makes the next lookup succeed.
        System.setProperty(CITY_PROPERTY, "杭州");
        row.findViewById(R.id.lng_city).performClick(); // try again
        shadowOf(Looper.getMainLooper()).idle();
        row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.current_location), text(row, R.id.locateHint));
        assertEquals("杭州", text(row, R.id.lng_city));
        // Tapping the located city picks it and closes the screen, like any other city.
        row.findViewById(R.id.lng_city).performClick();
        assertEquals("杭州", HomeActivity.currentCity);
        assertTrue(activity.isFinishing());
    }
}
