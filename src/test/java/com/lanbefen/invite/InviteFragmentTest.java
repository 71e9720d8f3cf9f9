/*
 * Checks the Invite Friends screen, drawer entry 5. Opening it has the backend shorten the long
 * store link, which carries the user's id as referrer, once and caches the result. Each share icon
 * starts a chooser whose inner intent ends its text with the short link, and the copy icon puts
 * the same text on the clipboard. A later visit reuses the cached link without a second
 * shortening. openInvite waits on the cached value, and shortenedOnce counts matching requests in
 * the backend log.
 */
package com.lanbefen.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** Opens Invite Friends and waits until the short link is cached. */
    private String openInvite() throws Exception {
        activity.SelectItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> !Utility.getInviteURL(context).isEmpty());
        return Utility.getInviteURL(context);
    }

    /** Whether the stand-in was asked exactly once to shorten this link. */
    private static boolean shortenedOnce(String longUrl) throws Exception {
        // The searched text ends with the newline that ends each log line, so a link that only
        // starts with the same text is not counted. Being present, with equal first and last
        // index, means exactly one occurrence.
        String log = TestSupport.backendLog(), request = "&url=" + URLEncoder.encode(longUrl, "UTF-8") + "\n";
        return log.contains(request) && log.indexOf(request) == log.lastIndexOf(request);
    }

    @Test
    public void shortensAndCachesTheReferralLinkAndEachIconSendsIt() throws Exception {
        String userId = TestSupport.signIn(context);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shortUrl = openInvite();
        assertTrue(shortUrl, shortUrl.startsWith("https://offers.example/s/"));
        String longUrl = "https://play.google.com/store/apps/details?id=com.solrira.superrecharge&referrer=" + userId;
        assertTrue(shortenedOnce(longUrl));

        // icons and packages run in parallel: email and SMS leave the package null so any app may
        // take them, while the other three name a fixed package.
        int[] icons = {R.id.email_icon, R.id.sms_icon, R.id.whatsapp_icon, R.id.fb_icon, R.id.twitter_icon};
        String[] packages = {null, null, "com.whatsapp", "com.facebook.katana", "com.twitter.android"};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(packages[i], sent.getPackage());
            // The SMS intent at index 1 carries its text in the sms_body extra; the others use
            // EXTRA_TEXT.
            CharSequence text = i == 1 ? sent.getStringExtra("sms_body") : sent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            assertTrue(String.valueOf(text), String.valueOf(text).endsWith(": " + shortUrl));
        }
        activity.findViewById(R.id.copy_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(": " + shortUrl));
        assertEquals("link copied for sharing", ShadowToast.getTextOfLatestToast());

        // a second visit takes the cached link
        activity.SelectItem(0);
        // The cached link is returned again on this fresh visit.
        assertEquals(shortUrl, openInvite());
        // Still exactly one request in the log, so the second visit did not ask for shortening.
        assertTrue(shortenedOnce(longUrl));
    }
}
