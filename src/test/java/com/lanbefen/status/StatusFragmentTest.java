/*
 * Checks the WhatsApp Messages screen, drawer entry 4, which loads categories into a spinner and
 * statuses in batches of 20. Each test signs in and builds MainActivity first. openStatuses opens
 * the screen and keeps the fragment and spinner, batch reads the fragment's private statusesArray
 * by reflection, and statusRequests counts batch requests for category 2 in the backend log. The
 * tests step through a batch, share a status, retry after a failed categories request, keep a
 * chosen category across visits and end loading on an empty category.
 */
package com.lanbefen.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {

    /**
     * The statuses the backend has for the Motivation category; a shown status from this list
     * means that category's batch has arrived.
     */
    private static final List<String> MOTIVATION = Arrays.asList("Dream big. Start small. Act now.",
            "Push yourself, because no one else is going to do it for you.", "Little by little, a little becomes a lot.");

    private MainActivity activity;
    private StatusFragment fragment;
    private Spinner spinner;

    @Before
    public void start() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens WhatsApp Messages from the drawer. */
    private void openStatuses() throws Exception {
        activity.SelectItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (StatusFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        spinner = (Spinner) activity.findViewById(R.id.statuses);
    }

    private void waitForBatch() throws Exception {
        // Ready once the spinner has an adapter and the fragment holds a full batch of 20.
        TestSupport.waitFor(() -> spinner.getAdapter() != null && batch().length() == 20);
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString();
    }

    private String batchStatus(int index) throws Exception {
        return batch().getJSONObject(index).getString("status");
    }

    private JSONArray batch() throws Exception {
        // statusesArray is private, so it is read by reflection. Each new batch is a new JSONArray
        // object, which the identity check in the first test relies on.
        Field field = StatusFragment.class.getDeclaredField("statusesArray");
        field.setAccessible(true);
        return (JSONArray) field.get(fragment);
    }

    private static int statusRequests() throws Exception {
        // Limit -1 keeps trailing empty pieces, so pieces minus one is the exact number of
        // occurrences, even when a request ends the log.
        return TestSupport.backendLog().split("getRandomStatus&statusCount=20&categoryID=2", -1).length - 1;
    }

    @Test
    public void showsStoredCategoryStepsThroughBatchAndShares() throws Exception {
        openStatuses();
        waitForBatch();
        assertEquals(4, spinner.getAdapter().getCount());
        // With no category stored, Love is selected and the requests ask for categoryID 2.
        assertEquals("Love", spinner.getSelectedItem());
        // Opening the screen is also logged under the tag GAv4 with the screen and event named in
        // these strings.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(hit -> hit.msg.startsWith("screen=OSFLP ") && hit.msg.contains("&ea=OpenedStatusesFromLeftPanel")));
        assertEquals(batchStatus(0), status());

        // Previous at the start of a batch does not move and asks for Next instead.
        activity.findViewById(R.id.previous).performClick();
        assertEquals("Press Next", ShadowToast.getTextOfLatestToast());
        final JSONArray first = batch();
        // The i-th press of Next shows item i, so twenty presses end on item 19.
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.next).performClick();
            assertEquals(batchStatus(i), status());
        }
        activity.findViewById(R.id.previous).performClick();
        assertEquals(batchStatus(18), status());
        activity.findViewById(R.id.next).performClick();
        // The next press passes the end of the batch, so a new request is made and the new batch
        // starts at item 0.
        int requests = statusRequests();
        activity.findViewById(R.id.next).performClick();
        TestSupport.waitFor(() -> batch() != first);
        assertTrue(statusRequests() > requests);
        assertEquals(batchStatus(0), status());

        activity.findViewById(R.id.shareNow).performClick();
        // The share dialog's WhatsApp row sends the shown status as the text of the chooser's
        // inner intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.whats_app_row).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(status(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedCategoriesRequestOffersRetryAndAChosenCategoryIsKept() throws Exception {
        TestSupport.withoutNetwork(() -> {
            openStatuses();
            // Without network the categories request fails and an alert appears, leaving the
            // spinner with no adapter.
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            return null;
        });
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(spinner.getAdapter());
        // The positive button retries, now with network, and the default category loads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForBatch();
        assertEquals("Love", spinner.getSelectedItem());

        // a chosen category is fetched, stored, and selected on the next visit
        spinner.setSelection(2);
        TestSupport.waitFor(() -> MOTIVATION.contains(status()));
        // Position 2 is stored as category ID 3 and is selected again when the screen is reopened.
        assertEquals("3", Utility.getLastCategoryID(activity));
        openStatuses();
        waitForBatch();
        assertEquals("Motivation", spinner.getSelectedItem());
        assertTrue(MOTIVATION.contains(status()));

        // a category with no statuses yet: loading ends with its empty answer
        spinner.setSelection(3);
        // The stored ID 4 shows that the selection took effect; waitForAnswers then lets its
        // request finish before the progress bar is checked.
        TestSupport.waitFor(() -> Utility.getLastCategoryID(activity).equals("4"));
        TestSupport.waitForAnswers();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarViewHelp).getVisibility());

        // left before the categories arrive
        activity.SelectItem(4);
        // Switching away right after opening leaves the categories request to answer a fragment
        // that is no longer shown; waiting for answers lets that late answer run within the test.
        activity.SelectItem(0);
        TestSupport.waitForAnswers();
    }
}
