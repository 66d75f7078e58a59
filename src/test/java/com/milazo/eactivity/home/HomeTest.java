/*
 * Robolectric test of the main screen's home tab against the stub server data: the recommended
 * events list, the slideshow, the filter tags and the tag results screen, and opening an event
 * from the list. The event filtering and title helpers come from DiscoveryTest, so expected values
 * are derived from server().data() rather than fixed in the test.
 */
package com.milazo.eactivity.home;

import static com.milazo.eactivity.search.DiscoveryTest.events;
import static com.milazo.eactivity.search.DiscoveryTest.shownTitles;
import static com.milazo.eactivity.search.DiscoveryTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.LaunchTest;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.milazo.eactivity.ui.NEW_SearchResultActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {

    @Test
    public void theHomeTabShowsSlidesTagsAndRecommendedEventsAndOpensThem() {
        NEW_MainActivity main = LaunchTest.startMain();
        ListView list = (ListView) main.findViewById(R.id.homeList);
        // Events without a "recommended" key count as not recommended; the has() check avoids a
        // NullPointerException on them.
        List<JsonObject> recommended = events(e -> e.has("recommended") && e.get("recommended").getAsBoolean());
        // The list puts three rows ahead of the events, so with two recommended events the adapter
        // holds 5 items.
        waitFor(() -> list.getAdapter().getCount() == 3 + recommended.size());
        // shownTitles starts reading at position 3, past those leading rows.
        assertEquals(titles(recommended), shownTitles(list, 3));

        JsonArray slides = server().data().getAsJsonArray("slideshow");
        SliderAdapter slider = ((InfinitePagerAdapter) ((ViewPagerEx) main.findViewById(R.id.daimajia_slider_viewpager))
                .getAdapter()).getRealAdapter();
        assertEquals(slides.size(), slider.getCount());
        for (int i = 0; i < slides.size(); i++) {
            JsonObject slide = slides.get(i).getAsJsonObject();
            // Slide images are served from the server's /files/ path under the name given in the
            // data.
            assertTrue(slider.getSliderView(i).getUrl().endsWith("/files/" + slide.get("image").getAsString()));
            slider.getSliderView(i).getView().performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            String link = slide.get("link").getAsString();
            // A link containing "http" opens in a browser via ACTION_VIEW; any other link is
            // treated as an event id and opens the details screen.
            if (link.contains("http")) {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(link, opened.getDataString());
            } else {
                assertEquals(NEW_DetailsActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(link, opened.getStringExtra("id"));
            }
        }

        JsonArray filterTags = server().data().getAsJsonArray("filter_tags");
        RecyclerView tags = (RecyclerView) main.findViewById(R.id.tagList);
        // At most eight tags are shown: with ten tags in the data the adapter holds 8, with five
        // it holds 5.
        assertEquals(Math.min(8, filterTags.size()), tags.getAdapter().getItemCount());
        JsonObject tag = filterTags.get(1).getAsJsonObject();
        assertEquals(tag.get("tag").getAsString(), ((TextView) tags.getChildAt(1).findViewById(R.id.tagName)).getText().toString());
        tags.getChildAt(1).performClick();
        Intent tagIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(tag.get("tag").getAsString(), tagIntent.getStringExtra("tag"));
        // The results screen receives both the tag's name and its id as string extras.
        assertEquals(tag.get("id").getAsString(), tagIntent.getStringExtra("tag_id"));
        // the results screen lists that tag's events under the tag's name
        NEW_SearchResultActivity results = Robolectric.buildActivity(NEW_SearchResultActivity.class, tagIntent).setup().get();
        assertEquals(tag.get("tag").getAsString(), ((TextView) results.findViewById(R.id.titleText)).getText().toString());
        ListView found = (ListView) results.findViewById(R.id.resultList);
        // JsonArray.contains compares elements with equals, so the tag ids in events must have the
        // same JSON type as the tag's "id".
        List<String> tagged = titles(events(e -> e.getAsJsonArray("tags").contains(tag.get("id"))));
        // Waits until the results show exactly the tagged events, in server order.
        waitFor(() -> shownTitles(found, 0).equals(tagged));

        // Position 4 minus the three leading rows is recommended index 1, the event whose id is
        // expected below.
        list.performItemClick(null, 4, 4);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(NEW_DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(recommended.get(1).get("id").getAsString(), details.getStringExtra("id"));
    }
}
