/*
 * Checks MainActivity's navigation through the drawer and the action bar, and its double-back
 * exit. The first test clicks drawer row 6 and then the balance button in the custom action bar,
 * checking the title text, the fragment in content_frame and whether the balance button shows. The
 * second feeds onKeyDown back-key events with chosen event times and reads the toast count and
 * isFinishing.
 */
package com.lanbefen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbefen.TestSupport;
import com.lanbefen.help.helpFragment;
import com.lanbefen.wallet.WalletFragmentNew;
import com.solrira.superrecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNavigationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerEntryRetitlesAndBalanceButtonOpensMyAccount() throws Exception {
        TestSupport.signIn(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = activity.getActionBar().getCustomView();
        TextView title = (TextView) bar.findViewById(R.id.titletextView);
        Button balance = (Button) bar.findViewById(R.id.topRightButton);

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // performItemClick goes through the ListView's click listener, unlike the direct
        // SelectItem used elsewhere; idling the main looper then lets the fragment change and the
        // retitling run.
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Missing Balance", title.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof helpFragment);
        // The balance button shows on this screen and is hidden once My Account is open, as
        // checked below.
        assertEquals(View.VISIBLE, balance.getVisibility());

        balance.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Account", title.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WalletFragmentNew);
        assertEquals(View.GONE, balance.getVisibility());
    }

    /**
     * Builds a back-key press whose down time and event time both equal time, so each press
     * carries the given clock value in milliseconds.
     */
    private static KeyEvent back(long time) {
        return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        TestSupport.signIn(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Timeline: the press at 100000 shows the toast. The press at 102500 comes 2500 ms later,
        // beyond two seconds, so it only toasts again (count 2). The press at 104000 comes 1500 ms
        // after that, within two seconds, so the activity finishes without a third toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back(100000)));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back(102500));
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back(104000));
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
