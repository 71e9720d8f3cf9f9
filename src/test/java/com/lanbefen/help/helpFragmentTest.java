/*
 * Checks that drawer entries 6 and 7 load the English or Hindi help page according to the stored
 * language choice. openPage selects an entry and waits until the content frame holds a
 * helpFragment with a view. It then reads the URL the WebView last loaded through the Robolectric
 * shadow, and calls the page-finished callback itself to see the progress bar go from visible to
 * gone. The test then fetches each URL and looks for a marker in the returned body.
 */
package com.lanbefen.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.MainActivity;
import com.solrira.superrecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class helpFragmentTest {

    /** Chooses the drawer entry and returns the page its WebView loads, after checking the progress bar. */
    private String openPage(MainActivity activity, int entry) throws Exception {
        activity.SelectItem(entry);
        // The fragment is not assumed to be in place when SelectItem returns, so the frame is
        // polled until it holds a helpFragment whose view exists; reading views from a null view
        // would fail.
        TestSupport.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return f instanceof helpFragment && f.getView() != null;
        });
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        WebView webView = (WebView) view.findViewById(R.id.helpWebView);
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        View spinner = view.findViewById(R.id.progressBarHelp);
        // The bar must still show here because the shadow WebView never finishes a load by itself;
        // the onPageFinished call on the fragment's own client below is what hides it.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, spinner.getVisibility());
        return url;
    }

    @Test
    public void missingBalanceAndHelpLoadThePageOfTheChosenLanguage() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each row is: English chosen, drawer entry, expected URL ending, and text the fetched
        // page must contain. For example, the third row sets Hindi, opens entry 6 and expects a
        // URL ending in /missingrecharges-hindi.html whose body contains lang="hi".
        String[][] pages = { { "true", "6", "/missingrecharges.html", "<title>Missing recharges</title>" },
                { "true", "7", "/faqs.html", "<title>FAQs</title>" },
                { "false", "6", "/missingrecharges-hindi.html", "lang=\"hi\"" },
                { "false", "7", "/faqs-hindi.html", "lang=\"hi\"" } };
        for (String[] page : pages) {
            // The language is changed on the same activity before each open, so the test relies on
            // each newly opened fragment reading the current setting.
            Utility.setIsEnglishChoosen(activity, Boolean.parseBoolean(page[0]));
            String url = openPage(activity, Integer.parseInt(page[1]));
            assertTrue(url, url.startsWith("https://") && url.endsWith(page[2]));
            assertTrue(url, TestSupport.request("GET", url, null).contains(page[3]));
        }
    }
}
