/*
 * Shows a one-off popup for a single offer passed in as JSON text under the intent extra "json".
 * The boolean extra "share" picks a share popup or, when false or missing, a download popup. Both
 * popups fill the same layout with the offer image, decoded description, instructions and a credit
 * label, then show it through PopUpFragment. In the download flow, a tap builds a tracking URL,
 * which the code opens with a view intent one second later. The share flow instead passes the
 * offer's "shorturl" to Utility.inviteAFriendViaSomeMechanism.
 */
package com.solrira.superrecharge;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbefen.comun.PopUpFragment;
import com.lanbefen.comun.Utility;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method takes its data from the parsed offer JSON or from Utility.
 */
public class DialogActivity extends SherlockFragmentActivity {
	/**
	 * If the "json" extra cannot be parsed, the JSONException is only logged, no popup is shown
	 * and the activity stays open until back is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		JSONObject obj;

		try {
			obj = new JSONObject(getIntent().getStringExtra("json"));

			if (getIntent().getBooleanExtra("share", false))
				showDialogOnScreen(obj);
			else
				showDownloadDialogOnScreen(obj);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private String addExtraParamsToURL(View v, String url,
			String actualProviderName, boolean isDownload, String offer_id) {

		String finalURL = url;

		String jsonArrayProviderInfo = Utility.getProviderInfo(this);

		try {
			JSONArray array = new JSONArray(jsonArrayProviderInfo);

			// The first entry whose provider_name equals actualProviderName supplies the keys, and
			// the loop stops right after it, so later duplicates are never read.
			boolean foundProvider = false;
			for (int i = 0, size = array.length(); i < size; i++) {
				JSONObject jsonObj = (JSONObject) array.get(i);

				String provider_name = (String) jsonObj.opt("provider_name");
				if (provider_name.equals(actualProviderName))
					foundProvider = true;

				if (foundProvider) {

					String s1 = (String) jsonObj.opt("s1");
					String s2 = (String) jsonObj.opt("s2");
					String s3 = (String) jsonObj.opt("s3");
					String s4 = (String) jsonObj.opt("s4");
					String s5 = (String) jsonObj.opt("s5");

					// Pair order is fixed: provider name, user id, one-time password, DOWNLOAD or
					// SHARE, then offer id. Values are concatenated without URL encoding.
					String addon = s1 + "=" + provider_name + "&" + s2 + "="
							+ Utility.getUserID(this) + "&" + s3 + "="
							+ Utility.getUserOneTimePassword(this) + "&" + s4
							+ "=" + (isDownload ? "DOWNLOAD" : "SHARE") + "&"
							+ s5 + "=" + offer_id;
					finalURL = url + "&" + addon;

					break;

				}

			}

			// Only the names CD, PR and CM have a bundled key array; for any other unlisted
			// provider keysArray stays null and the url comes back unchanged.
			if (!foundProvider) {
				// fall back to the parameter keys bundled in resources

				// pick the key set according to the actualProvider name
				String[] keysArray = null;

				if (actualProviderName.equals("CD")) {
					keysArray = getResources().getStringArray(R.array.CD);

				} else if (actualProviderName.equals("PR")) {
					keysArray = getResources().getStringArray(R.array.PR);
				} else if (actualProviderName.equals("CM")) {
					keysArray = getResources().getStringArray(R.array.CM);
				}

				// Indexes 0 to 4 are read, so each bundled array needs at least five entries.
				if (keysArray != null && keysArray.length > 0) {
					for (int j = 0, leng = keysArray.length; j < leng; j++) {
						String s1 = keysArray[0];
						String s2 = keysArray[1];
						String s3 = keysArray[2];
						String s4 = keysArray[3];
						String s5 = keysArray[4];
						String provider_name = actualProviderName;
						String addon = s1 + "=" + provider_name + "&" + s2 + "="
								+ Utility.getUserID(this) + "&" + s3 + "="
								+ Utility.getUserOneTimePassword(this) + "&"
								+ s4 + "="
								+ (isDownload ? "DOWNLOAD" : "SHARE") + "&"
								+ s5 + "=" + offer_id;
						finalURL = url + "&" + addon;

					}
				}

			}

		} catch (JSONException e) {
			// If the provider info is not a valid JSON array, the exception fires before the
			// fallback runs, so the url is returned without any added parameters.
			e.printStackTrace();
		}

		return finalURL;

	}

	/**
	 * Fills and shows the download popup; the button's click handler builds the tracking URL from
	 * the same offer object it captures.
	 */
	private void showDownloadDialogOnScreen(final JSONObject jsonObject) {
		// Devices at HONEYCOMB or newer get layout_download_share; older ones get the _small
		// variant.
		final View downloadOrShareView = getLayoutInflater().inflate(
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? R.layout.layout_download_share
						: R.layout.layout_download_share_small,
				null);

		ImageView centerIconImage = (ImageView) downloadOrShareView
				.findViewById(R.id.center_icon_image);
		// The placeholder bitmap's pixel size sets the target size for the remote image, so the
		// loaded picture takes the placeholder's box. The cast requires that drawable to be a
		// bitmap.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_placeholder);
		int height = bd.getBitmap().getHeight();
		int width = bd.getBitmap().getWidth();

		String loadImageURL = jsonObject.optString("offer_image");

		// optString returns "" for a missing key, so an offer without "offer_image" keeps whatever
		// image the layout declares.
		if (!loadImageURL.equals(""))
			Picasso.with(this).load(loadImageURL)
					.placeholder(R.drawable.icon_placeholder).resize(width, height)
					.centerCrop().into(centerIconImage);

		TextView textViewOfTitle = (TextView) downloadOrShareView
				.findViewById(R.id.textview_title);

		String description = (jsonObject.optString("offer_description") == null) ? ""
				: jsonObject.optString("offer_description");
		String descriptionString = "";
		try {
			// The description arrives URL-encoded; for example "Get%20App+Now" decodes to "Get App
			// Now".
			descriptionString = URLDecoder.decode(description, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		textViewOfTitle.setText(descriptionString);

		TextView textViewOfInstruction = (TextView) downloadOrShareView
				.findViewById(R.id.textview_instructions);
		// The default instructions follow Utility.isEnglishChoosen: English text when true,
		// otherwise the alternative-language text.
		if (Utility.isEnglishChoosen(this))
			textViewOfInstruction
					.setText("Instructions:\n1. Click on download button below \n2. Install, open and explore app features \n3. Keep the app for at-least 2 days to make sure that you get the credits");
		else
			textViewOfInstruction
					.setText("\u0928\u093f\u0930\u094d\u0926\u0947\u0936 :\n1.\u0928\u0940\u091a\u0947 \u0926\u093f\u090f \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u092c\u091f\u0928 \u092a\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947  \n2.\u0910\u092a install \u0915\u0930\u0947, \u0916\u094b\u0932\u0947 \u0913\u0930 \u0909\u0938\u0915\u0940 \u0935\u093f\u0936\u0947\u0937\u0924\u093e\u0913 \u0915\u094b \u0926\u0947\u0916\u0947  \n3.\u0910\u092a \u0915\u094b \u0915\u093e\u092e \u0938\u0947 \u0915\u093e\u092e \u0968 \u0926\u093f\u0928 \u0924\u0915 \u0930\u0916\u0947 \u0924\u093e\u0915\u093f \u092f\u0939 \u092a\u0941\u0937\u094d\u091f\u093f \u0939\u094b \u091c\u093e\u092f\u0947 \u0915\u0940 \u0906\u092a\u0915\u0947 \u0916\u093e\u0924\u0947 \u092e\u0947\u0902 \u092c\u0948\u0932\u0947\u0902\u0938 \u091c\u094b\u095c \u0926\u093f\u092f\u093e \u091c\u093e\u092f\u0947\u0917\u093e ");

		
		TextView textview_instructions = (TextView) downloadOrShareView.findViewById(R.id.textview_instructionsBottom);
		if (Utility.isEnglishChoosen(this))
			textview_instructions
					.setText("Note: If you have previously installed the offered app on current device(even if it is uninstalled), then reinstalling will not add credits to your account.");
		else
			textview_instructions
					.setText("\u0928\u094b\u091f : \u092f\u0926\u093f \u0906\u092a\u0928\u0947 \u0926\u0940 \u0917\u092f\u0940 \u0910\u092a \u0915\u094b \u092a\u0939\u0932\u0947 \u092d\u0940 \u0907\u0938 \u095e\u094b\u0928 \u092a\u0947 \u0921\u093e\u0932\u093e \u0939\u0948 (\u091a\u093e\u0939\u0947 \u0909\u0938\u0947 \u092c\u093e\u0926 \u092e\u0947\u0902 \u095e\u094b\u0928 \u0938\u0947 \u0939\u091f\u093e \u0926\u093f\u092f\u093e \u0939\u094b ) \u0924\u094b \u0907\u0938\u0947 \u0926\u094b\u092c\u093e\u0930\u093e \u0921\u093e\u0932\u0928\u0947 \u092a\u0930 \u0906\u092a\u0915\u0947 \u0916\u093e\u0924\u0947 \u092e\u0947\u0902 \u0930\u093e\u0936\u093f \u0928\u0939\u0940\u0902 \u0921\u093e\u0932\u0940 \u091c\u093e\u090f\u0917\u0940 ");

		String downloadInstructions = "";
		try {
			downloadInstructions = (URLDecoder.decode(jsonObject
					.optString("download_instructions"), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Server-sent instructions replace the default text only when longer than one character,
		// so an empty or one-character value keeps the built-in wording.
		if (downloadInstructions != null && downloadInstructions.length() > 1) {
			textViewOfInstruction.setText(downloadInstructions);
		}

		final Button btnActualShareOrDownloadTapped = (Button) downloadOrShareView
				.findViewById(R.id.btn_download_share);

		// The popup is created before the click listener so the listener can dismiss it; it is
		// shown further down.
		final PopUpFragment customViewDialogFragment = new PopUpFragment(
				"Download to Earn", downloadOrShareView, null, null, null,
				1);

		btnActualShareOrDownloadTapped.setOnClickListener(new View.OnClickListener() {
					

					// Offers from provider RF only get a referrer parameter with the user id.
					// Every other provider goes through addExtraParamsToURL with isDownload true.
					public void onClick(View v) {

						final String finalUrl;
						String url = "";

						String offer_provider = jsonObject.optString("offer_provider");
						if (offer_provider
								.equalsIgnoreCase("RF")) {
							url = jsonObject.optString("offer_url");

							finalUrl = url + "&referrer="
									+ Utility.getUserID(DialogActivity.this);
						} else {

							finalUrl = addExtraParamsToURL(null,
									jsonObject.optString("offer_url"),
									offer_provider, true, (String) jsonObject.opt("offer_id"));
						}

						jsonObject.optInt("isAPK");

						// The Handler is created inside the click callback on the UI thread, so
						// the runnable also runs there. The popup closes at once and the URL opens
						// 1000 ms later.
						Handler handler = new Handler();

						handler.postDelayed(new Runnable() {

							public void run() {
								loadOnlyInPlayStore(finalUrl);
							}
						}, 1000);

						customViewDialogFragment.dismiss();
					}
				}

		);

		customViewDialogFragment.show(getSupportFragmentManager(),
				"Dialog Fragment");

		String currencyCharacter = "₹";

		// For example, an offer_download_credit of "10" labels the button "Download and earn:
		// ₹10".
		String downloadAndEarn = "Download and earn: " + currencyCharacter
				+ jsonObject.optString("offer_download_credit");
		btnActualShareOrDownloadTapped.setText(downloadAndEarn);
	}
	
	/**
	 * Hands the URL to any app that can view it; a null URL does nothing.
	 */
	private void loadOnlyInPlayStore(String finalUrl) {
		if (finalUrl !=null) {
			Intent intentObj = new Intent(Intent.ACTION_VIEW);
			intentObj.setData(Uri.parse(finalUrl));
			startActivity(intentObj);	
		}
		
	}

	/**
	 * Builds the same layout for sharing. The description is not URL-decoded, the progress bar is
	 * shown, and a tap passes the offer's short URL to Utility.inviteAFriendViaSomeMechanism.
	 */
	private void showDialogOnScreen(final JSONObject jsonObject) {
		
		final View downloadOrShareView = getLayoutInflater().inflate(
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? R.layout.layout_download_share
						: R.layout.layout_download_share_small,
				null);

		ImageView centerIconImage = (ImageView) downloadOrShareView
				.findViewById(R.id.center_icon_image);
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.icon_placeholder);
		int height = bd.getBitmap().getHeight();
		int width = bd.getBitmap().getWidth();

		String loadImageURL = jsonObject.optString("offer_image");

		if (!loadImageURL.equals(""))
			Picasso.with(this).load(loadImageURL)
					.placeholder(R.drawable.icon_placeholder).resize(width, height)
					.centerCrop().into(centerIconImage);

		TextView textViewOfTitle = (TextView) downloadOrShareView
				.findViewById(R.id.textview_title);

		String description = (jsonObject.optString("offer_description") == null) ? ""
				: jsonObject.optString("offer_description");
		String descriptionString = "";
		try {
			// Encodes the description with the platform default charset and decodes those bytes as
			// UTF-8; where the default is UTF-8 the text comes back unchanged.
			descriptionString = new String(description.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		textViewOfTitle.setText(descriptionString);

		TextView textViewOfInstruction = (TextView) downloadOrShareView
				.findViewById(R.id.textview_instructions);
		if (Utility.isEnglishChoosen(this))
			textViewOfInstruction
					.setText("Instructions:\n1. Click on download button below \n2. Install, open and explore app features \n3. Keep the app for at-least 2 days to make sure that you get the credits");
		else
			textViewOfInstruction
					.setText("\u0928\u093f\u0930\u094d\u0926\u0947\u0936 :\n1.\u0928\u0940\u091a\u0947 \u0926\u093f\u090f \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u092c\u091f\u0928 \u092a\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947  \n2.\u0910\u092a install \u0915\u0930\u0947, \u0916\u094b\u0932\u0947 \u0913\u0930 \u0909\u0938\u0915\u0940 \u0935\u093f\u0936\u0947\u0937\u0924\u093e\u0913 \u0915\u094b \u0926\u0947\u0916\u0947  \n3.\u0910\u092a \u0915\u094b \u0915\u093e\u092e \u0938\u0947 \u0915\u093e\u092e \u0968 \u0926\u093f\u0928 \u0924\u0915 \u0930\u0916\u0947 \u0924\u093e\u0915\u093f \u092f\u0939 \u092a\u0941\u0937\u094d\u091f\u093f \u0939\u094b \u091c\u093e\u092f\u0947 \u0915\u0940 \u0906\u092a\u0915\u0947 \u0916\u093e\u0924\u0947 \u092e\u0947\u0902 \u092c\u0948\u0932\u0947\u0902\u0938 \u091c\u094b\u095c \u0926\u093f\u092f\u093e \u091c\u093e\u092f\u0947\u0917\u093e ");

		
		TextView textview_instructions = (TextView) downloadOrShareView.findViewById(R.id.textview_instructionsBottom);
		if (Utility.isEnglishChoosen(this))
			textview_instructions
					.setText("Note: If you have previously installed the offered app on current device(even if it is uninstalled), then reinstalling will not add credits to your account.");
		else
			textview_instructions
					.setText("\u0928\u094b\u091f : \u092f\u0926\u093f \u0906\u092a\u0928\u0947 \u0926\u0940 \u0917\u092f\u0940 \u0910\u092a \u0915\u094b \u092a\u0939\u0932\u0947 \u092d\u0940 \u0907\u0938 \u095e\u094b\u0928 \u092a\u0947 \u0921\u093e\u0932\u093e \u0939\u0948 (\u091a\u093e\u0939\u0947 \u0909\u0938\u0947 \u092c\u093e\u0926 \u092e\u0947\u0902 \u095e\u094b\u0928 \u0938\u0947 \u0939\u091f\u093e \u0926\u093f\u092f\u093e \u0939\u094b ) \u0924\u094b \u0907\u0938\u0947 \u0926\u094b\u092c\u093e\u0930\u093e \u0921\u093e\u0932\u0928\u0947 \u092a\u0930 \u0906\u092a\u0915\u0947 \u0916\u093e\u0924\u0947 \u092e\u0947\u0902 \u0930\u093e\u0936\u093f \u0928\u0939\u0940\u0902 \u0921\u093e\u0932\u0940 \u091c\u093e\u090f\u0917\u0940 ");

		String shareInstructions = "";
		try {
			shareInstructions = new String(jsonObject
					.optString("share_instructions").getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// As in the download popup, share_instructions replace the default text only when longer
		// than one character.
		if (shareInstructions != null && shareInstructions.length() > 1) {
			textViewOfInstruction.setText(shareInstructions);
		}

		final Button btnActualShareOrDownloadTapped = (Button) downloadOrShareView
				.findViewById(R.id.btn_download_share);

		ProgressBar spinner = (ProgressBar) downloadOrShareView
				.findViewById(R.id.progressBar);
		// The spinner is made visible here, and nothing in this class hides it again.
		spinner.setVisibility(View.VISIBLE);

		final PopUpFragment customViewDialogFragment = new PopUpFragment(
				"Share to Earn", downloadOrShareView, null, null, null,
				1);

		btnActualShareOrDownloadTapped.setOnClickListener(new View.OnClickListener() {

					

					public void onClick(View v) {

						// A missing "shorturl" key yields "" rather than null, so the invite call
						// always receives a string.
						String finalURL = jsonObject.optString("shorturl");
						Utility.inviteAFriendViaSomeMechanism(v, DialogActivity.this, finalURL);
						customViewDialogFragment.dismiss();
					}
				}

		);

		customViewDialogFragment.show(getSupportFragmentManager(),
				"Share Fragment");

		String currencyCharacter = "₹";

		// For example, an offer_sharing_credit of "5" labels the button "Share and earn: ₹5".
		String shareAndEarn = "Share and earn: " + currencyCharacter
				+ jsonObject.optString("offer_sharing_credit");
		btnActualShareOrDownloadTapped.setText(shareAndEarn);
	}

	/**
	 * Finishes on the back key's down event. It returns false for every key, so no event is marked
	 * as consumed and default handling still runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {

			case KeyEvent.ACTION_DOWN:

				finish();

				break;

			}
		}

		return false;

	}

}
