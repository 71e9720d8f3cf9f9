/*
 * Checks the wallet ("My Account") screen end to end under Robolectric. Two earnings are recorded
 * through TestSupport, then MainActivity is built and the test waits for the total on the
 * action-bar button. It then opens item 2 and checks the list rows (newest first), the toast on a
 * row click, and that a second MainActivity does not take over this list's adapter. It also checks
 * that both the button and the balance block lead to RedeemFragment, and that the older
 * WalletFragment can be left before its answer arrives. Last, goToLoginScreen must start an
 * activity with the task-clearing flags.
 */
package com.lanbefen.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbefen.TestSupport;
import com.lanbefen.home.MainActivity;
import com.lanbefen.redeem.RedeemFragment;
import com.solrira.superrecharge.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentNewTest {

    /**
     * Reads one row's label as a string; throws ClassCastException if the id is not a TextView and
     * NullPointerException if the row lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void earnedBalanceShowsOnBalanceButtonAndInMyAccountWhichOpensRecharge() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.signIn(context);
        TestSupport.earn(context, "104", "CD", "DOWNLOAD");
        TestSupport.earn(context, "101", "CD", "SHARE");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Button balance = (Button) activity.getActionBar().getCustomView().findViewById(R.id.topRightButton);
        TestSupport.waitFor(() -> balance.getText().toString().equals("₹25.0"));

        // Item 2 opens the wallet; idling the main looper runs the fragment transaction so the
        // views below exist.
        activity.SelectItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final TextView top = (TextView) activity.findViewById(R.id.topTextView);
        final ListView list = (ListView) activity.findViewById(R.id.listViewOfWallet);
        // Earned 104 then 101, so index 0 (newest) is offer 101 at ₹5 and index 1 is offer 104 at
        // ₹20.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("₹25", top.getText().toString());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("+", text(newest, R.id.plusOrMinus));
        assertEquals("Install Quick Shop and open it once", text(newest, R.id.infoApp));
        assertEquals("₹5", text(newest, R.id.amount));
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Sign up on Food Box", text(older, R.id.infoApp));
        assertEquals("₹20", text(older, R.id.amount));

        // The click must toast the row's description, which the adapter keeps as the JSONObject's
        // "offer_description".
        list.performItemClick(older, 1, 1);
        assertEquals("Sign up on Food Box", ShadowToast.getTextOfLatestToast());
        assertEquals("Sign up on Food Box", ((JSONObject) list.getAdapter().getItem(1)).getString("offer_description"));
        // another screen's My Account leaves this list its own rows
        Robolectric.buildActivity(MainActivity.class).setup().get().SelectItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, list.getAdapter().getView(0, null, list).getContext());

        // "Recharge phone number" and the balance block open Recharge
        for (int id : new int[] {R.id.redeemBtn, R.id.middleLayout}) {
            // Re-selected on each pass because the previous click replaced the wallet with
            // RedeemFragment, removing redeemBtn.
            activity.SelectItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Recharge phone number", ((Button) activity.findViewById(R.id.redeemBtn)).getText().toString());
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RedeemFragment);
        }

        // the older wallet screen, left before its balance arrives
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WalletFragment()).commit();
        activity.SelectItem(0);
        TestSupport.waitForAnswers();

        activity.SelectItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((WalletFragmentNew) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).goToLoginScreen();
        // Masking keeps any extra flags from failing the check; only these three must be set.
        int flags = Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, shadowOf(activity).getNextStartedActivity().getFlags() & flags);
    }
}
