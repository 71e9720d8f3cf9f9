package com.lanbefen.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class feedbackFormFragmentTest {

    @Test
    public void refusesAnEmptyBodyThenSendsTheFormAndResetsIt() throws Exception {
        String userId = TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.SelectItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = (EditText) activity.findViewById(R.id.EditTextName);
        EditText body = (EditText) activity.findViewById(R.id.EditTextFeedbackBody);
        name.setText("Asha");
        body.setText("");
        activity.findViewById(R.id.ButtonSendFeedback).performClick();
        assertEquals("Please enter some feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", name.getText().toString());

        body.setText("Recharge arrived fast " + userId);
        activity.findViewById(R.id.ButtonSendFeedback).performClick();
        assertEquals("Thank you for submitting the feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals("", body.getText().toString());
        String sent = "feedback.php {\"uname\":\"Asha\",\"email\":\"\",\"feedbacktype\":\"Suggestion\",\"uid\":\"" + userId + "\"";
        TestSupport.waitFor(() -> TestSupport.backendLog().contains(sent + ",\"feedbacktext\":\"Recharge arrived fast " + userId + "\""));
        // the refused form was not sent
        assertEquals(TestSupport.backendLog().indexOf(sent), TestSupport.backendLog().lastIndexOf(sent));
    }
}
