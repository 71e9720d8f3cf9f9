/*
 * Checks MainActivity's first screen for a signed-in user who chose Hindi and has a cached
 * balance. The drawer has ten Hindi entries, the action-bar title matches the first entry, the
 * balance button shows the cached amount and the content frame holds the offer wall. The earnings,
 * balance and language are all set before the activity is built, since it reads them during setup.
 */
package com.lanbefen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanbefen.OfferWall.OfferWallFragment;
import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.solrira.superrecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithDrawerTitleCachedBalanceAndOffers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.signIn(context);
        TestSupport.earn(context, "104", "CD", "DOWNLOAD");
        TestSupport.earn(context, "101", "CD", "SHARE");
        // The cached "25" is expected on the button as "₹25.0", that is, shown as a decimal number
        // after the rupee sign.
        Utility.setUserBalance(context, "25");
        Utility.setIsEnglishChoosen(context, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Ten entries: the one at 0 is the offers entry and the one at 9 is settings, both in
        // Hindi because English is not chosen.
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("ऑफर", ((DrawerItem) drawer.getAdapter().getItem(0)).getItemName());
        assertEquals("सेटिंग्स", ((DrawerItem) drawer.getAdapter().getItem(9)).getItemName());
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.titletextView);
        assertEquals("ऑफर", title.getText().toString());
        Button balance = (Button) activity.getActionBar().getCustomView().findViewById(R.id.topRightButton);
        assertEquals("₹25.0", balance.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OfferWallFragment);
    }
}
