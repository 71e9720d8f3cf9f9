/*
 * Checks the OTP sign-in screen. requestOtp types a number, taps request, waits for the sent toast
 * and gets the OTP for that number from TestSupport; verify types an OTP and taps verify. One test
 * signs in and checks the next screen and the stored session. The other checks that a nine-digit
 * number is refused before any request, and that a wrong OTP leaves the session empty.
 */
package com.lanbefen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class loginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Types the number, asks for the OTP and waits for the screen's word that it is sent; returns the OTP. */
    private String requestOtp(loginActivity activity, String number) throws Exception {
        ((EditText) activity.findViewById(R.id.mobileNumber)).setText(number);
        activity.findViewById(R.id.requestOtp).performClick();
        TestSupport.waitFor(() -> "The OTP is sent to you by SMS".equals(ShadowToast.getTextOfLatestToast()));
        return TestSupport.otpSentTo(number);
    }

    private void verify(loginActivity activity, String otp) {
        ((EditText) activity.findViewById(R.id.otpField)).setText(otp);
        activity.findViewById(R.id.verifyOtp).performClick();
    }

    @Test
    public void signInStoresTheSessionAndOpensMainActivity() throws Exception {
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        String number = TestSupport.newMobileNumber();
        String otp = requestOtp(activity, number);
        verify(activity, otp);
        // Verification ends asynchronously, so the test waits for the activity to finish before
        // reading the started intent and the stored values.
        TestSupport.waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(number, Utility.getUserContactNumber(context));
        // The stored user id must be digits only, the OTP entered becomes the stored one-time
        // password, and the user is marked verified.
        assertTrue(Utility.getUserID(context).matches("\\d+"));
        assertEquals(otp, Utility.getUserOneTimePassword(context));
        assertTrue(Utility.getUserVerificationStatus(context));
    }

    @Test
    public void shortNumberIsNotSentAndWrongOtpStoresNothing() throws Exception {
        loginActivity activity = Robolectric.buildActivity(loginActivity.class).setup().get();
        // %09d pads a random value below 1000000000 to nine digits, one short of the ten required;
        // for example, 12345 becomes 000012345.
        String shortNumber = String.format("%09d", new Random().nextInt(1000000000));
        ((EditText) activity.findViewById(R.id.mobileNumber)).setText(shortNumber);
        activity.findViewById(R.id.requestOtp).performClick();
        // The toast is checked right after the click, with no wait, so the refusal happens on the
        // click itself.
        assertEquals("Please enter a valid 10 digit number", ShadowToast.getTextOfLatestToast());

        String number = TestSupport.newMobileNumber();
        String otp = requestOtp(activity, number);
        // the valid request has gone through, so a request for the short number would be logged by now
        for (String line : TestSupport.backendLog().split("\n")) {
            // A logged line that carries both requestotp and the short number would mean the short
            // number was sent.
            assertFalse(line, line.contains("requestotp") && line.contains(shortNumber));
        }
        assertNotNull(otp);

        // Picks an OTP certain to differ from the real one: 1111 if the real one is 0000,
        // otherwise 0000.
        verify(activity, otp.equals("0000") ? "1111" : "0000");
        TestSupport.waitFor(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // After the wrong OTP the id and OTP stay empty and the verification flag stays false.
        assertEquals("", Utility.getUserID(context));
        assertEquals("", Utility.getUserOneTimePassword(context));
        assertFalse(Utility.getUserVerificationStatus(context));
    }
}
