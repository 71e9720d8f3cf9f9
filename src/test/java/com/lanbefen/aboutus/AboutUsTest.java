/*
 * Opens drawer entry 9 of MainActivity and checks the version and the language prompt. It then
 * clicks the language radio buttons and checks that screen labels, drawer entries and the action
 * bar title change at once. A second MainActivity shows the choice is stored, and switching back
 * to English on the first checks the other direction.
 */
package com.lanbefen.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.DrawerItem;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String drawerEntry(MainActivity activity, int position) {
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        // The label is read from the adapter's DrawerItem rather than from a drawn row, so it
        // checks the data the adapter was given.
        return ((DrawerItem) drawer.getItem(position)).getItemName();
    }

    @Test
    public void showsVersionAndSwitchingToHindiRelabelsScreenAndDrawerAndIsKept() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SelectItem swaps fragments, and idling the looper lets that transaction run before views
        // are looked up.
        activity.SelectItem(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("V 1.0", text(activity, R.id.versionNumber));
        assertEquals("Choose your language:", text(activity, R.id.chooseLanguage));

        activity.findViewById(R.id.radioHindi).performClick();
        assertEquals("कृपया अपनी भाषा चुने", text(activity, R.id.chooseLanguage));
        assertEquals("गोपनीयता नीति", text(activity, R.id.privacyPolicy));
        assertEquals("नियम और शर्तें", text(activity, R.id.tandCondtn));
        assertEquals("ऑफर", drawerEntry(activity, 0));
        assertEquals("सुझाव", drawerEntry(activity, 8));
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.titletextView);
        assertEquals("सेटिंग्स", title.getText().toString());
        // The choice is stored, not only applied to views: Utility no longer reports English as
        // chosen.
        assertFalse(Utility.isEnglishChoosen(activity));

        // A fresh activity reads the stored language when it is created, so its drawer shows Hindi
        // without any click.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("मेरा खाता", drawerEntry(reopened, 2));

        // Switching back relabels the views in place as well, without rebuilding the activity.
        activity.findViewById(R.id.radioEnglish).performClick();
        assertEquals("Privacy Policy", text(activity, R.id.privacyPolicy));
        assertEquals("Terms & Conditions", text(activity, R.id.tandCondtn));
        assertEquals("Offers", drawerEntry(activity, 0));
    }
}
