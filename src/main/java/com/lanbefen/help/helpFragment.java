/*
 * Loads the page named by loadWebViewForURL into a WebView and hides the spinner once that page
 * finishes loading.
 */
package com.lanbefen.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solrira.superrecharge.R;

/**
 * Shows the page at loadWebViewForURL, which the caller sets before the fragment is committed.
 */
public class helpFragment extends Fragment {

	/**
	 * It is read only in onViewCreated, so setting it after the view exists does not change the
	 * page shown.
	 */
	public String loadWebViewForURL = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.progressBarHelp);
		WebView webView = (WebView) view.findViewById(R.id.helpWebView);
		// Setting a WebViewClient keeps navigation inside this WebView. onPageFinished is the only
		// place the spinner is hidden, so a page that never finishes leaves it showing.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				spinner.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(loadWebViewForURL);
	}
}
