package com.lanbefen.OfferWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.lanbefen.login.loginActivity;
import com.solrira.superrecharge.DialogActivity;
import com.solrira.superrecharge.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferWallFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** MainActivity as launched, on its Offers list, once the list and the provider parameters have arrived. */
    private static MainActivity openOffers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty getProviderInfo is required as well as a filled list, because the download
        // links the tests read carry provider parameters.
        TestSupport.waitFor(() -> list(activity) != null && list(activity).getAdapter().getCount() > 0
                && !Utility.getProviderInfo(activity).isEmpty());
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.offerListView);
    }

    /** A row as the list makes it, with its credits counted up. */
    private static View row(MainActivity activity, int position) {
        ListView list = list(activity);
        // getView with a null convertView inflates a fresh row instead of reading an on-screen
        // one, so rows beyond the visible area can be checked too.
        View row = list.getAdapter().getView(position, null, list);
        // Three seconds of looper time lets the row's credit count-up finish before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row's button and opens the DialogActivity it starts; returns its popup's button. */
    private Button tapAndOpenPopup(MainActivity activity, int position, int buttonId, String tag) {
        row(activity, position).findViewById(buttonId).performClick();
        // Under Robolectric the tap only records the Intent, so the DialogActivity is built from
        // it by hand below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag depends on the popup: callers pass "Dialog Fragment" for download and "Share
        // Fragment" for share.
        DialogFragment popup = (DialogFragment) dialogActivity.getSupportFragmentManager().findFragmentByTag(tag);
        return (Button) popup.getView().findViewById(R.id.btn_download_share);
    }

    /** The link the download popup opens after its second. */
    private String downloadLink(MainActivity activity, int position) {
        Button button = tapAndOpenPopup(activity, position, R.id.downloadButton, "Dialog Fragment");
        button.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(view); // not before the second is up
        // One second of looper time lets the delayed start run; a start that needed longer would
        // leave view null here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void listShowsTheOffersWithTheirCredits() throws Exception {
        TestSupport.signIn(context);
        MainActivity activity = openOffers();
        assertEquals(5, list(activity).getAdapter().getCount());

        View first = row(activity, 0);
        assertEquals("Install Quick Shop and open it once", text(first, R.id.rowTitleInformation));
        assertEquals("Download: ₹10", text(first, R.id.downloadButton));
        assertEquals("Share: ₹5", text(first, R.id.shareButton));
        assertEquals("101", ((JSONObject) list(activity).getAdapter().getItem(0)).getString("offer_id"));
        // Row 0 shows no cap text, while row 1 below shows "Left:50".
        assertEquals("", text(first, R.id.rowCap));

        View noSharing = row(activity, 1);
        assertEquals("Left:50", text(noSharing, R.id.rowCap));
        assertEquals(View.GONE, noSharing.findViewById(R.id.shareButton).getVisibility());

        View noDownload = row(activity, 2);
        assertEquals(View.GONE, noDownload.findViewById(R.id.downloadButton).getVisibility());
        // Hiding the download button also hides the middle view between the two buttons.
        assertEquals(View.GONE, noDownload.findViewById(R.id.customViewMiddle).getVisibility());
        assertEquals("Share: ₹4", text(noDownload, R.id.shareButton));

        // an offer without a download credit, and with a share credit that is no number
        ((OfferWallListViewAdapter) list(activity).getAdapter()).listOfOffers.put(new JSONObject()
                .put("offer_description", "Try Daily Quiz").put("offer_allow_download", "1")
                .put("offer_allow_sharing", "1").put("offer_sharing_credit", "five"));
        // Row 5 is added straight to the adapter's array; it must still render its description
        // when the download credit is missing and the share credit is not numeric.
        assertEquals("Try Daily Quiz", text(row(activity, 5), R.id.rowTitleInformation));
    }

    @Test
    public void downloadOpensTheOfferLinkWithTheProviderParameters() throws Exception {
        String userId = TestSupport.signIn(context);
        String otp = Utility.getUserOneTimePassword(context);
        MainActivity activity = openOffers();

        String link = downloadLink(activity, 0);
        // Parameter order is offer id, provider, user id, password, action, then offer id again.
        // For example, offer 101 from provider CD with id 7 and password 1234 gives
        // offer=101&aff_sub=CD&aff_sub2=7&aff_sub3=1234&aff_sub4=DOWNLOAD&aff_sub5=101.
        assertEquals("https://offers.example/superrecharge/track.php?offer=101&aff_sub=CD&aff_sub2=" + userId
                + "&aff_sub3=" + otp + "&aff_sub4=DOWNLOAD&aff_sub5=101", link);
        assertTrue(TestSupport.request("GET", link, null).contains("Credited"));

        // keys from the stored parameters; a provider missing there takes R.array's keys
        Utility.setProviderInfo(context, "[{\"provider_name\":\"PR\",\"s1\":\"p1\",\"s2\":\"p2\",\"s3\":\"p3\","
                + "\"s4\":\"p4\",\"s5\":\"p5\"}]");
        // With stored info naming PR, offer 105 takes the keys p1 to p5 from it.
        assertEquals("https://offers.example/superrecharge/track.php?offer=105&p1=PR&p2=" + userId
                + "&p3=" + otp + "&p4=DOWNLOAD&p5=105", downloadLink(activity, 4));
        // Offer 101's provider is absent from that info, so it keeps the default keys and its link
        // is unchanged.
        assertEquals(link, downloadLink(activity, 0));
    }

    @Test
    public void shareOpensTheShareDialogWithTheShortLink() throws Exception {
        TestSupport.signIn(context);
        MainActivity activity = openOffers();
        String shortUrl = ((OfferWallListViewAdapter) list(activity).getAdapter()).listOfOffers
                .getJSONObject(0).getString("shorturl");
        // The share text must end with this short link, not with a tracking link.
        assertTrue(shortUrl.startsWith("https://offers.example/s/"));

        Button button = tapAndOpenPopup(activity, 0, R.id.shareButton, "Share Fragment");
        button.performClick();
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        assertTrue(shareDialog.isShowing());
        // Picking this row makes the chooser's wrapped intent target one messaging app's package,
        // checked below.
        shareDialog.findViewById(R.id.whats_app_row).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(shortUrl));
    }

    @Test
    public void refusedSessionGoesBackToLogin() throws Exception {
        // and again after signing in anew, in the same process
        for (int session = 0; session < 2; session++) {
            TestSupport.signIn(context);
            // Overwriting the fresh password makes the backend answer 401 to the offers request.
            Utility.setUserOneTimePassword(context, "x");

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Selecting Offers issues the request whose 401 triggers goToLoginScreen.
            activity.SelectItem(0); // see openOffers
            // A finishing activity marks the move to login. The checks below then confirm the
            // stored id and password are emptied and the verified flag is false.
            TestSupport.waitFor(activity::isFinishing);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(loginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("", Utility.getUserID(context));
            assertEquals("", Utility.getUserOneTimePassword(context));
            assertFalse(Utility.getUserVerificationStatus(context));
        }
    }
}
