package com.lanbefen.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.widget.EditText;

import com.lanbefen.TestSupport;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class feedbackFormFragmentTest {

    @Test
    public void refusesAnEmptyBodyThenSendsTheFormAndResetsIt() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("asha@mail.example", "com.google"));
        String userId = TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.SelectItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = (EditText) activity.findViewById(R.id.EditTextName);
        EditText body = (EditText) activity.findViewById(R.id.EditTextFeedbackBody);
        // the address is the form's, not the analytics'
        assertFalse(ShadowLog.getLogsForTag("GAv4").toString().contains("asha@mail.example"));
        // the body still shows only its prompt
        name.setText("Asha");
        // With only the name set, the send is refused with a toast and the name stays in place.
        activity.findViewById(R.id.ButtonSendFeedback).performClick();
        assertEquals("Please enter some feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", name.getText().toString());

        // not sent for want of network: the form keeps it
        body.setText("Recharge arrived fast " + userId);
        // Inside withoutNetwork the post cannot connect, and waitForAnswers waits until Volley has
        // delivered that failure before the toast is read.
        TestSupport.withoutNetwork(() -> {
            activity.findViewById(R.id.ButtonSendFeedback).performClick();
            TestSupport.waitForAnswers();
            return null;
        });
        assertEquals("Your feedback could not be sent, please try again", ShadowToast.getTextOfLatestToast());
        // A failed send keeps the form's fields, so the user can retry without retyping.
        assertEquals("Asha", name.getText().toString());

        activity.findViewById(R.id.ButtonSendFeedback).performClick();
        TestSupport.waitFor(() -> "Thank you for submitting the feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", name.getText().toString());
        assertEquals("", body.getText().toString());
        // The log line must match this field order: uname, email, feedbacktype, uid, then
        // feedbacktext. The type is Suggestion even though the test never picks one.
        String sent = "feedback.php {\"uname\":\"Asha\",\"email\":\"asha@mail.example\",\"feedbacktype\":\"Suggestion\",\"uid\":\"" + userId + "\"";
        assertTrue(TestSupport.backendLog().contains(sent + ",\"feedbacktext\":\"Recharge arrived fast " + userId + "\""));
        // the refused form was not sent
        assertEquals(TestSupport.backendLog().indexOf(sent), TestSupport.backendLog().lastIndexOf(sent));
    }
}
