/*
 * Checks the Recharge screen, drawer entry 3, against the backend. openRecharge builds
 * MainActivity, waits for the balance button to show the server balance and then opens the screen.
 * recharge picks operator and amount positions and taps the button, and dialog reads the latest
 * alert's title or message. waitFor waits for a dialog message and the shown balance. The first
 * test recharges twice from a balance of 68 and checks the posted requests; the second walks
 * through the refusals in the order the screen applies them.
 */
package com.lanbefen.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedeemFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** Opens Recharge from the drawer once MainActivity shows the server balance. */
    private void openRecharge(String serverBalance) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button balance = (Button) activity.getActionBar().getCustomView().findViewById(R.id.topRightButton);
        // Waiting for the server amount, for example "68" shown as "₹68.0", makes the screen open
        // only after the balance is current.
        TestSupport.waitFor(() -> balance.getText().toString().equals("₹" + serverBalance + ".0"));
        activity.SelectItem(3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void recharge(int operator, int amount) {
        ((Spinner) activity.findViewById(R.id.operators)).setSelection(operator);
        ((Spinner) activity.findViewById(R.id.rechargeBy)).setSelection(amount);
        activity.findViewById(R.id.rechargeNow).performClick();
    }

    /**
     * Returns "" when no alert has been shown, so waits on a message can begin before any dialog
     * exists.
     */
    private static String dialog(boolean title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(title ? shadowOf(dialog).getTitle() : shadowOf(dialog).getMessage());
    }

    private void waitFor(String message, String balance) throws Exception {
        TestSupport.waitFor(() -> dialog(false).startsWith(message));
        TextView shown = (TextView) activity.findViewById(R.id.currentBalance);
        TestSupport.waitFor(() -> shown.getText().toString().equals("Available Balance:₹ " + balance + ".0"));
    }

    @Test
    public void rechargeCoveredByBalanceSucceedsAndBalanceDrops() throws Exception {
        // The email account added to the shadow AccountManager is what gets the user's info posted
        // below; the second test adds none.
        shadowOf(AccountManager.get(context)).addAccount(new Account("someone@mail.example", "com.google"));
        String userId = TestSupport.signIn(context);
        // Part of the expected request body: the stored OTP as salt, followed by the recharge
        // number with +91 before it.
        String sent = "\"salt\":\"" + Utility.getUserOneTimePassword(context) + "\",\"rechargenumber\":\"+91";
        String myNumber = Utility.getUserContactNumber(context);
        // Each entry splits on spaces into the three arguments of earn; together the eight
        // earnings give the server balance of 68 awaited below.
        for (String earning : "101 CD DOWNLOAD,101 CD SHARE,102 PR DOWNLOAD,103 CM SHARE,104 CD DOWNLOAD,104 CD SHARE,105 PR DOWNLOAD,105 PR SHARE".split(",")) {
            TestSupport.earn(context, earning.split(" ")[0], earning.split(" ")[1], earning.split(" ")[2]);
        }
        openRecharge("68");
        EditText number = (EditText) activity.findViewById(R.id.ContactNumber);
        // With the user's own number chosen, the field holds the stored contact number and cannot
        // be edited.
        assertEquals(myNumber, number.getText().toString());
        assertFalse(number.isEnabled());
        // the phone has an email account: it is posted with the user's id and number
        String info = "submitUserInfo.php {\"userid\":\"" + userId + "\",\"email\":\"someone@mail.example\",\"contact\":\"" + myNumber;
        TestSupport.waitFor(() -> TestSupport.backendLog().contains(info));

        // Operator position 1 with amount position 0 posts Airtel for 30, as the logged request
        // shows; 68 minus 30 leaves the 38 that is awaited.
        recharge(1, 0);
        waitFor("Wow, you just gor a free recharge", "38");
        assertTrue(TestSupport.backendLog().contains("redeem.php {\"userid\":\"" + userId + "\",\"rechargeamount\":\"30\","
                + "\"operator\":\"Airtel\",\"region\":\"Delhi\"," + sent + myNumber + "\"}"));
        // The positive button of the success dialog opens the app's store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.solrira.superrecharge",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Choosing another number enables the field and empties it.
        activity.findViewById(R.id.radioOther).performClick();
        assertTrue(number.isEnabled());
        assertEquals("", number.getText().toString());
        // typed with the leading 0 of a national call
        number.setText("09123456780");
        // Operator 2 posts Vodafone, and the leading 0 is dropped so the request carries
        // 9123456780. The balance of 38 minus 30 leaves 8.
        recharge(2, 0);
        waitFor("We have received your recharge request", "8");
        assertEquals("Processing Recharge", dialog(true));
        assertTrue(TestSupport.backendLog().contains("\"operator\":\"Vodafone\",\"region\":\"Delhi\"," + sent + "9123456780\"}"));
    }

    @Test
    public void refusesBadNumberMissingOperatorLowBalanceAndWhatTheServerRefuses() throws Exception {
        String userId = TestSupport.signIn(context);
        openRecharge("0");
        activity.findViewById(R.id.radioOther).performClick();
        EditText number = (EditText) activity.findViewById(R.id.ContactNumber);
        // too short for the pattern; ten characters but not a phone number
        for (String bad : new String[] {"12345", "98765abcde"}) {
            number.setText(bad);
            // The toast is reset before each try so that the previous value's toast cannot satisfy
            // the assertion.
            ShadowToast.reset();
            recharge(1, 0);
            assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
        }

        number.setText("9123456780");
        // Position 0 is no operator, and it is refused even though the balance is 0, so the
        // operator check comes before the balance checks.
        recharge(0, 0);
        assertEquals("Please select an operator", dialog(false));
        recharge(1, 0);
        assertEquals("Sorry, but your current balance is less than minimum recharge amount", dialog(false));
        Utility.setUserBalance(context, "40");
        // The local check uses the cached balance: 40 is set here, and amount position 1, ₹50, is
        // refused as more than that.
        recharge(1, 1);
        assertEquals("Sorry, We cannot proceed. Your current balance is not sufficient for recharge of ₹50", dialog(false));

        // the cached balance says enough, the server's is lower
        Utility.setUserBalance(context, "100");
        // 100 passes the local check, so the request reaches the server, which still holds 0 and
        // refuses it; the screen shows the error dialog.
        recharge(1, 0);
        TestSupport.waitFor(() -> dialog(false).equals("Insufficient balance"));
        assertEquals("Some Error Occurred", dialog(true));

        // no answer from the network is said so
        TestSupport.withoutNetwork(() -> {
            recharge(1, 0);
            // The answer is awaited inside the block, before network access is restored.
            TestSupport.waitForAnswers();
            return null;
        });
        assertEquals("We could not get an answer to your recharge request. Please check your connection and your balance before trying again.", dialog(false));
        // leaving the screen while a recharge is pending takes its progress dialog away
        recharge(1, 0);
        // Right after the click, the latest dialog is the progress dialog of the pending request.
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(pending.isShowing());
        activity.SelectItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pending.isShowing());
        // Lets the pending request's answer arrive before the test ends and before the log is
        // checked below.
        TestSupport.waitForAnswers();
        // no email account on the phone: nothing was posted about the user
        assertFalse(TestSupport.backendLog().contains("submitUserInfo.php {\"userid\":\"" + userId + "\""));
    }
}
