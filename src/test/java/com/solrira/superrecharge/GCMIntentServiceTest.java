/*
 * Drives the app's GCM path as the push service would, under Robolectric and the GCM and Analytics
 * stubs. Helpers send a c2dm broadcast to the app, take the service the GCM receiver started, and
 * run GCMIntentService on that intent. appInFront sets the importance of the only process
 * ActivityManager reports. launchSplash resets the splash screen's static flag so each call is a
 * fresh launch. The tests cover registering and posting the token once, the on-server flag without
 * network, background and foreground messages, deleted-message notices and offer pushes that open
 * DialogActivity.
 */
package com.solrira.superrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.lanbefen.splash.splashActivity;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * Shared by all helpers; every broadcast, started service and notification is read from this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: the started GCMIntentService is created and handed the intent. */
    private Intent runStartedService() {
        // Idling first lets the queued broadcast reach the receiver, which starts the service that
        // is taken next; it must be taken before the next broadcast, or an older intent would be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("GCM receiver started no service", started);
        // The service is built on the received intent; callers read its extras afterwards, such as
        // the registration id.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        return started;
    }

    /** A push as the push service sends it: a RECEIVE broadcast to the app's GCM receiver. */
    private void push(String key, String value, String key2, String value2) {
        shadowOf(Looper.getMainLooper()).idle();
        // Clears leftovers so runStartedService sees only the service this push starts.
        shadowOf(app).clearStartedServices();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Restricts delivery to this app's receivers.
        intent.setPackage(app.getPackageName());
        intent.putExtra(key, value);
        // A null second key sends a one-extra push.
        if (key2 != null) {
            intent.putExtra(key2, value2);
        }
        app.sendBroadcast(intent);
        runStartedService();
    }

    private void appInFront(boolean inFront) {
        // The reported process list then holds only this app, marked foreground or cached.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** A new launch: splashActivity.isLaunched is a process-wide toggle, so it is cleared first. */
    private static void launchSplash() throws Exception {
        // The flag is static, so without this reset a second launch in the same process would
        // differ from a fresh one.
        Field launched = splashActivity.class.getDeclaredField("isLaunched");
        launched.setAccessible(true);
        launched.setBoolean(null, false);
        Robolectric.buildActivity(splashActivity.class).setup();
    }

    @Test
    public void splashRegistersAndPostsTokenOnce() throws Exception {
        launchSplash();
        // The GCMRegistrar stub's register() broadcasts a random "APA91…" id; this is the intent
        // carrying it, so the splash must have called register.
        final String token = runStartedService().getStringExtra("registration_id");

        // Waits until the token is saved and posted to devicedata.php with "pt" as the first JSON
        // key.
        TestSupport.waitFor(() -> token.equals(Utility.getDeviceTokenInfo(app))
                && TestSupport.backendLog().contains("devicedata.php {\"pt\":\"" + token + "\""));
        TestSupport.waitForAnswers();
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // the id posted beside the token is the phone's own: another serial gives another
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M12345");
        String deviceId = Utility.getDeviceId(app);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M67890");
        assertNotEquals(deviceId, Utility.getDeviceId(app));

        // With a token already stored, the second launch must start no registration service.
        launchSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        int fetches = 0;
        // The Tracker stub logs every hit under "GAv4"; exactly one SplashFetchToken event across
        // both launches means the token was fetched once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            fetches += item.msg.contains("SplashFetchToken") ? 1 : 0;
        }
        assertEquals(1, fetches);
    }

    @Test
    public void tokenTheServerDidNotGetIsNotMarkedRegistered() throws Exception {
        // With no network the token is still saved locally, but the post fails; the stub clears
        // the on-server flag when it stores an id, so it stays false unless the app sets it.
        TestSupport.withoutNetwork(() -> {
            launchSplash();
            runStartedService();
            TestSupport.waitFor(() -> !Utility.getDeviceTokenInfo(app).isEmpty());
            TestSupport.waitForAnswers();
            return null;
        });
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    private static String text(Notification notification, Context context) {
        // Inflates the notification's RemoteViews into a throwaway parent to read the shown text.
        FrameLayout parent = new FrameLayout(context);
        return ((TextView) notification.contentView.apply(context, parent).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void backgroundMessageNotifiesAndOpensMainActivityWithPopup() throws Exception {
        TestSupport.signIn(app);
        appInFront(false);
        push("message", "Recharge offers doubled today", null, null);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the background a message must give a notification with the custom header layout and
        // no dialog.
        TestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(R.layout.notification_header_layout, notification.contentView.getLayoutId());
        assertEquals("Recharge offers doubled today", text(notification, app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // each message keeps its notification, more than the hundred a random id allowed
        for (int i = 1; i <= 100; i++) {
            push("message", "Offer " + i, null, null);
            final int shown = i + 1;
            TestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == shown);
        }

        // Opening the first notification starts MainActivity; building it with that intent must
        // show the message in a dialog.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals("Recharge offers doubled today",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The base service routes message_type "deleted_messages" to onDeletedMessages; a
        // notification reading "Deleted" must then appear among the rest.
        push("message_type", "deleted_messages", null, null);
        TestSupport.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if ("Deleted".equals(text(n, app))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void foregroundMessageShowsPopupOverCurrentScreen() throws Exception {
        TestSupport.signIn(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        appInFront(true);
        // the screen's wake-up broadcast, twice: the lock is taken and let go each time
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("YOUR_GCM_SENDER_ID"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        push("message", "Your recharge is done", null, null);

        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your recharge is done",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the foreground the message shows only the dialog, not a notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void offerMessageOpensDownloadPopupOfThatOffer() throws Exception {
        TestSupport.signIn(app);
        // The "offerID" extra makes the service open DialogActivity with offer 104 as JSON instead
        // of notifying.
        push("message", "New offer", "offerID", "104");

        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), open.getComponent().getClassName());
        JSONObject offer = new JSONObject(open.getStringExtra("json"));
        assertEquals("104", offer.getString("offer_id"));
        assertTrue(offer.getString("shorturl").startsWith("https://offers.example/s/"));

        ActivityController<DialogActivity> popup = Robolectric.buildActivity(DialogActivity.class, open).setup();
        // turned, the screen shows the popup again
        popup.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Sign up on Food Box",
                ((TextView) shown.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Download and earn: ₹20",
                ((Button) shown.findViewById(R.id.btn_download_share)).getText().toString());
    }
}
