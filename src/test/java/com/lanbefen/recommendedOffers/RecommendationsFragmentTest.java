/*
 * Checks that drawer entry 1 shows the recommended offers. After selecting the entry, the test
 * waits for the content frame to hold a RecommendationsFragment and for its list to fill. It then
 * expects exactly two rows and reads each row's title through the adapter's getView.
 */
package com.lanbefen.recommendedOffers;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.lanbefen.TestSupport;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsFragmentTest {

    @Test
    public void drawerEntryOneShowsTheRecommendedOffers() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.SelectItem(1);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof RecommendationsFragment);
        ListView list = (ListView) activity.findViewById(R.id.offerListView);
        // The list fills only after an answer arrives, so the test waits for a count above zero
        // before asserting the exact count of 2.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a new row, so titles are read without the list
        // having laid out its children.
        assertEquals("Install Quick Shop and open it once", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.rowTitleInformation)).getText().toString());
        assertEquals("Share Cricket Live with friends", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.rowTitleInformation)).getText().toString());
    }
}
