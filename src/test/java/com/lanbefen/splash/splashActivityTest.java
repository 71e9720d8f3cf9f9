/*
 * Checks splashActivity's launch flow. On a first launch it asks for a language, stores the choice
 * and after 5000 ms starts the login screen. A verified user with a stored language skips the
 * question and goes to MainActivity. A splash left before its time starts nothing. nextScreenAfter
 * advances the main looper's clock and returns the class of the next started activity.
 */
package com.lanbefen.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.lanbefen.login.loginActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class splashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstStartOfProcess() {
        // isLaunched is static, so it is reset before each test to make every test begin as the
        // first launch of the process.
        splashActivity.isLaunched = false;
    }

    /** The screen the splash goes to, without an animation, after its time. */
    private String nextScreenAfter(long millis) {
        // idleFor advances the paused main looper's clock, running every delayed task that falls
        // due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Masking with FLAG_ACTIVITY_NO_ANIMATION checks only that flag, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksLanguageStoresHindiThenGoesToLogin() {
        splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("English", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("हिन्दी", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button is Hindi; clicking it must mark a language as chosen and English as
        // not chosen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utility.isLanguageChoosen(app));
        assertFalse(Utility.isEnglishChoosen(app));

        // At 4900 ms nothing has started. 100 ms more reaches 5000 and the login screen starts, so
        // the delay is exactly 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(loginActivity.class.getName(), nextScreenAfter(100));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void verifiedUserGoesToMainScreenWithoutLanguageQuestion() throws Exception {
        TestSupport.signIn(app);
        Utility.setIsLanguageChoosen(app, true);
        Robolectric.buildActivity(splashActivity.class).setup();

        // No dialog at all, because the stored language choice skips the question.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), nextScreenAfter(5000));
    }

    @Test
    public void splashLeftEarlyGoesNowhereAndTheNextLaunchShowsItAgain() {
        Utility.setIsLanguageChoosen(app, true);
        ActivityController<splashActivity> left = Robolectric.buildActivity(splashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Destroying the splash after one second must cancel its pending start, so five more
        // seconds start nothing.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());

        splashActivity again = Robolectric.buildActivity(splashActivity.class).setup().get();
        // The next launch shows the splash again instead of finishing at once. With no user signed
        // in, it reaches the login screen after 5000 ms.
        assertFalse(again.isFinishing());
        assertEquals(loginActivity.class.getName(), nextScreenAfter(5000));
    }
}
