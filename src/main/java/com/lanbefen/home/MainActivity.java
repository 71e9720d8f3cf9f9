/*
 * Runs the main screen: a left drawer of ten entries, where picking one swaps a fragment into the
 * content frame, and a custom action bar with a heading and a balance button. onCreate builds the
 * drawer list and finds the action bar views. On a fresh launch it opens entry 0. It then queues
 * the balance, provider-parameter and stored-referrer requests, registers for push messaging and
 * shows any push message passed in the launch intent. dataList, adapter, titleTextViewObj and
 * btnObj are shared: SelectItem indexes dataList by the same position it switches on, and every
 * balance label is built from the locally stored balance. onCreate must run before SelectItem,
 * updateBalanceOnScreen or changeTextOfTitle, because those use views it looks up.
 */
package com.lanbefen.home;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gcm.GCMRegistrar;
import com.solrira.superrecharge.R;
import com.lanbefen.OfferWall.OfferWallFragment;
import com.lanbefen.aboutus.AboutUs;
import com.lanbefen.comun.Utility;
import com.lanbefen.feedback.feedbackFormFragment;
import com.lanbefen.help.helpFragment;
import com.lanbefen.invite.InviteFragment;
import com.lanbefen.login.loginActivity;
import com.lanbefen.recommendedOffers.RecommendationsFragment;
import com.lanbefen.redeem.RedeemFragment;
import com.lanbefen.status.StatusFragment;
import com.lanbefen.wallet.WalletFragmentNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Root layout whose left drawer holds mDrawerList; SelectItem closes it after each switch.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Drawer entries in display order; each entry's index is the position SelectItem switches on,
	 * so reordering the list changes which fragment opens.
	 */
	List<DrawerItem> dataList;
	CustomDrawerAdapter adapter;

	AsyncTask mRegisterTask;
	/**
	 * Application object, used by the message receiver to take and drop its wake lock.
	 */
	AppController aController;
	/**
	 * Heading text view inside the custom action bar view; SelectItem and changeTextOfTitle write
	 * the visible heading here.
	 */
	private TextView titleTextViewObj;
	/**
	 * Top-right action bar button that shows the stored balance as "₹<balance>.0" and opens entry
	 * 2; SelectItem hides it on entries 1 to 4.
	 */
	Button btnObj;
	/**
	 * Event time of the last back press that showed the exit toast, in the same uptime
	 * milliseconds as KeyEvent times; it starts at 0.
	 */
	private long lastPressedTime;
	/**
	 * Window, in milliseconds, within which a second back press closes the screen.
	 */
	private static int TIME_INTERVAL = 2000;
	/**
	 * Set by the first goToLoginScreen call of this screen, so later calls from it do nothing.
	 */
	private boolean hasLoginCalled = false;
	/**
	 * True while mHandleMessageReceiver is registered; getGCMToken sets it and goToLoginScreen
	 * clears it, and both unregister paths check it first.
	 */
	private boolean isReceiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		// Fixes this screen to portrait before any views are wired.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		((AppController) getApplication())
				.sendGAEvent("UserLandedOnMainScreen", "ULOMS");

		// Same application object as the one used just above, kept in a field for the receiver
		// callback.
		aController = (AppController) getApplicationContext();

		dataList = new ArrayList<DrawerItem>();
		// Both titles start as the activity's own title.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// The fifth entry gets a "[NEW]" suffix unless the package was last updated more than
		// 259200 seconds ago. It stays true below Gingerbread, where lastUpdateTime is not
		// available, and when the lookup fails. Example: updated at 1,000,000 s, now 1,300,000 s,
		// difference 300,000 > 259200, so the suffix is dropped.
		boolean isItNew = true;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			try {
				long installed = getPackageManager().getPackageInfo(
						"com.solrira.superrecharge", 0).lastUpdateTime;
				long currenttime = System.currentTimeMillis();
				// Both times are cut to whole seconds before the difference is taken.
				currenttime = currenttime / 1000;
				installed = installed / 1000;

				if ((currenttime - installed) > 259200)
					isItNew = false;
				else
					isItNew = true;

			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
		}

		String leftPanelWhatsAppMSGSName = Utility.isEnglishChoosen(this) ? "WhatsApp Messages"
				: "WhatsApp मैसेजेस";
		leftPanelWhatsAppMSGSName = leftPanelWhatsAppMSGSName
				+ (isItNew ? "[NEW]" : "");

		// Entries are added in the order SelectItem expects; each label is English or Hindi
		// according to the stored language choice.
		dataList.add(new DrawerItem(Utility.isEnglishChoosen(this) ? "Offers"
				: "ऑफर", R.drawable.offer_tag));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Recommended Apps"
						: "प्रशंसनीय ऐप्स", R.drawable.recommend));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "My Account" : "मेरा खाता",
				R.drawable.wallet));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Recharge Phone"
						: "फोन रिचार्ज करे", R.drawable.redeem));
		dataList.add(new DrawerItem(leftPanelWhatsAppMSGSName,
				R.drawable.whatsapp_leftpanel));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Invite Friends"
						: "दोस्तों को आमंत्रित करें", R.drawable.timeline));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Missing Balance"
						: "लापता रिचार्ज", R.drawable.no_recharge));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Help/F.A.Q." : "सहायता",
				R.drawable.help));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Feedback" : "सुझाव",
				R.drawable.about_icon));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Settings" : "सेटिंग्स",
				R.drawable.settings));

		// Below Honeycomb the rows use a smaller item layout.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			adapter = new CustomDrawerAdapter(this,
					R.layout.custom_drawer_item, dataList);
		else
			adapter = new CustomDrawerAdapter(this,
					R.layout.custom_drawer_item_small, dataList);

		mDrawerList.setAdapter(adapter);

		// From Honeycomb on, the platform action bar is used; below it, the ActionBarSherlock
		// support bar with a smaller custom title layout.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.actiobar_title_view);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);

		} else {

			getSupportActionBar()
					.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(
					R.layout.actionbar_title_view_small);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			titleTextViewObj = (TextView) getActionBar().getCustomView()
					.findViewById(R.id.titletextView);
		else
			titleTextViewObj = (TextView) getSupportActionBar().getCustomView()
					.findViewById(R.id.titletextView);

		// Blank until SelectItem writes the heading of the opened entry.
		titleTextViewObj.setText("");

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			btnObj = (Button) getActionBar().getCustomView().findViewById(
					R.id.topRightButton);
		else
			btnObj = (Button) getSupportActionBar().getCustomView()
					.findViewById(R.id.topRightButton);

		// Placeholder; it is replaced by the stored balance further down in onCreate.
		btnObj.setText("₹0.0");
		btnObj.setVisibility(View.VISIBLE);

		btnObj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens entry 2, the account screen.
				SelectItem(2);

				btnObj.setVisibility(View.GONE);
			}
		});

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Two-stop top-to-bottom gradient with square corners, used as the action bar background.
		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						Color.rgb(241, 90, 77), Color.rgb(241, 74, 88)
						});

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setHomeButtonEnabled(true);

			gradientDrawable.setCornerRadius(0f);
			getActionBar().setBackgroundDrawable(gradientDrawable);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(true);

			gradientDrawable.setCornerRadius(0f);
			getSupportActionBar().setBackgroundDrawable(gradientDrawable);
		}

		// Toggle that tracks the drawer's open state; each settle calls invalidateOptionsMenu so
		// the options menu is prepared again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				// Also hides the soft keyboard so it does not stay up over the opened drawer.
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				hideKeyboard();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only on a fresh launch; on recreation the fragment manager restores the previous
		// fragment, so Offers is not loaded over it.
		if (savedInstanceState == null) {
			// is called on the first launch.
			SelectItem(0);
		}

		ImageView topLeftButton;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			topLeftButton = (ImageView) getActionBar().getCustomView()
					.findViewById(R.id.topLeftButton);
		else
			topLeftButton = (ImageView) getSupportActionBar().getCustomView()
					.findViewById(R.id.topLeftButton);

		topLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The top-left icon toggles the left drawer.
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				else
					mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		// Shows the stored balance right away, for example "50" becomes "₹50.0"; getBalanceOfUser
		// overwrites it when the server answers.
		String balanceText = "₹" + Utility.getUserBalance(this) + ".0";
		btnObj.setText(balanceText);

		// These calls only queue or start asynchronous work; none waits for another.
		getBalanceOfUser();
		getGCMToken();
		getProviderInfo();

		// report a stored install referrer once, then forget it
		String storedReferrer = Utility
				.getInstalledReferrer(MainActivity.this);
		// Sends the stored referrer only when it is non-empty. It is removed before the request is
		// queued, so it is reported at most once, whether or not the request succeeds.
		if (!storedReferrer.equals("")
				&& storedReferrer != null
				&& storedReferrer.length() > 0) {
			Utility.removeInstalledReferrer(MainActivity.this);
			makeReferralCall(storedReferrer);
		}

		// message handed over when the app is opened from a push notification
		String pushMessage;
		// On first creation the message comes from the "msgStr" intent extra; a missing bundle or
		// key becomes an empty string.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				pushMessage = "";
			} else {
				pushMessage = extras.getString("msgStr");

				if (pushMessage == null) {
					pushMessage = "";
				}
			}
		} else {
			// On recreation the message is read back from saved state; a missing key gives null,
			// which the check below treats as no message.
			pushMessage = (String) savedInstanceState.getSerializable("msgStr");
		}

		// A non-empty message is shown in a one-button dialog; pressing Ok dismisses it and sends
		// an analytics event.
		if (pushMessage != null && pushMessage.length() > 0) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("Super Recharge");
			alertDialogBuilder.setMessage(pushMessage);
			alertDialogBuilder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							((AppController) getApplication()).sendGAEvent(
									"OpenedFromPUSH", "OpenedFromPUSH");
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		
		((AppController)getApplication()).setActivityObject(this);
	}

	/**
	 * Sends a GET that pairs this user's id as referrer with the given referee text; both the
	 * response and the error are ignored. The analytics event name also carries the referral text.
	 */
	private void makeReferralCall(String referralInfo) {
		String tag_json_arry = "referralCallRequest";
		String url = "https://backend.example/recharge/referrel_track.php?referrer="
				+ Utility.getUserID(MainActivity.this) + "&referee=" + referralInfo;
		((AppController) getApplication()).sendGAEvent("UserReferredOnMainScreen"+referralInfo, "UROMS");

		JsonObjectRequest jsonObj = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Nothing to do
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Nothing to do
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry,
				MainActivity.this);
	}

	/**
	 * Hides the soft keyboard only when an editor is accepting text and a view has focus, because
	 * the window token comes from that focused view.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);

		if (inputManager.isAcceptingText() && getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Checks the device and manifest with GCMRegistrar, registers the message receiver and records
	 * that, then asks the library to register with the sender id.
	 */
	private void getGCMToken() {

		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set
		GCMRegistrar.checkManifest(this);

		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"YOUR_GCM_SENDER_ID"));
		// Set right after registerReceiver so onDestroy and goToLoginScreen know there is
		// something to unregister.
		isReceiverRegistered = true;

		GCMRegistrar.getRegistrationId(this);

		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	}

	/**
	 * On each broadcast it takes the application's wake lock and releases it straight away.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			aController.acquireWakeLock(getApplicationContext());

			// Releasing wake lock
			aController.releaseWakeLock();
		}
	};

	/**
	 * Handles drawer row taps. The fragment switch and row highlight run only when the tapped
	 * entry's getTitle() is null; in every case the other visible rows lose their marker icon and
	 * background.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (dataList.get(position).getTitle() == null) {
				ImageView imgView = (ImageView) view.findViewById(R.id.leftIcon);
				imgView.setVisibility(View.VISIBLE);

				SelectItem(position);

				// Refreshes the rows through the adapter before the tapped row is recoloured.
				adapter.notifyDataSetChanged();

				view.setBackgroundColor(Color.rgb(188, 188, 188));
			}

			// Child indices count the rows currently laid out; each one other than position has
			// its icon hidden and its background cleared.
			for (int i = 0; i < mDrawerList.getChildCount(); i++) {
				if (position != i) {
					View v = mDrawerList.getChildAt(i);
					ImageView img = (ImageView) v.findViewById(R.id.leftIcon);
					img.setVisibility(View.INVISIBLE);

					v.setBackgroundColor(Color.TRANSPARENT);
				}
			}

		}
	}

	/**
	 * Replaces the content frame with the fragment for a drawer position and sends a per-entry
	 * analytics event. It sets the heading from the dataList entry at the same index and closes
	 * the drawer. Positions 0 to 9 follow the entry order built in onCreate and changeTextOfTitle.
	 * Entries 6 and 7 both use helpFragment, pointed at a language-specific page.
	 */
	public void SelectItem(int possition) {

		Fragment fragment = null;
		helpFragment helpFragmentObj;
		switch (possition) {
		case 0:
			((AppController) getApplication()).sendGAEvent(
					"OpenedOffersFromLeftPanel", "OOFLP");
			fragment = new OfferWallFragment();
			// Offers also refreshes the balance label from the stored value, without a network
			// call.
			updateBalanceOnScreen();
			break;
		case 1:
			((AppController) getApplication()).sendGAEvent("OpenedRecommendedOffersFromLeftPanel", "OROFLP");
			fragment = new RecommendationsFragment();
			break;
		case 2:
			((AppController) getApplication()).sendGAEvent(
					"OpenedMyWalletFromLeftPanel", "OMWFLP");
			fragment = new WalletFragmentNew();
			break;
		case 3:
			((AppController) getApplication()).sendGAEvent(
					"OpenedRedeemWalletFromLeftPanel", "ORWFLP");
			fragment = new RedeemFragment();
			break;
		case 4:
			((AppController) getApplication()).sendGAEvent(
					"OpenedStatusesFromLeftPanel", "OSFLP");
			fragment = new StatusFragment();
			break;
		case 5:
			((AppController) getApplication()).sendGAEvent(
					"OpenedInviteFromLeftPanel", "OIFLP");
			fragment = new InviteFragment();
			break;
		case 6:
			helpFragmentObj = new helpFragment();
			// Page path depends on language: English gives the base plus "/missingrecharges.html",
			// Hindi gives "/missingrecharges-hindi.html".
			helpFragmentObj.loadWebViewForURL ="https://backend.example/recharge" +
					(Utility.isEnglishChoosen(this) ? "/missingrecharges.html" : "/missingrecharges-hindi.html");
			fragment = helpFragmentObj;
			((AppController) getApplication()).sendGAEvent(
					"OpenedMissingRechargeFromLeftPanel", "OMRFLP");
			break;
		case 7:
			helpFragmentObj = new helpFragment();
			helpFragmentObj.loadWebViewForURL = "https://backend.example/recharge" +
					(Utility.isEnglishChoosen(this) ? "/faqs.html" : "/faqs-hindi.html");
			fragment = helpFragmentObj;
			((AppController) getApplication()).sendGAEvent(
					"OpenedHelpFAQFromLeftPanel", "OHFFLP");
			break;
		case 8:
			((AppController) getApplication()).sendGAEvent(
					"OpenedFeedbackFromLeftPanel", "OFFLP");
			fragment = new feedbackFormFragment();
			break;
		case 9:
			// setting
			fragment = new AboutUs();
			((AppController) getApplication()).sendGAEvent(
					"OpenedAboutUsFromLeftPanel", "OAUFLP");
			break;
		default:
			break;
		}

		// commit() schedules the replacement; it runs after this method returns.
		FragmentManager frgManager = getSupportFragmentManager();
		frgManager.beginTransaction().replace(R.id.content_frame, fragment)
				.commit();

		// Leaves no row in the checked state; highlighting is handled by the click listener
		// instead.
		mDrawerList.setItemChecked(possition, false);
		// Heading text comes from the entry at this position, so dataList must hold at least
		// possition + 1 items.
		titleTextViewObj.setText(dataList.get(possition).getItemName());
		mDrawerLayout.closeDrawer(mDrawerList);

		// The balance button is hidden on entries 1 to 4 and shown on all others.
		if (possition == 1 || possition == 2 || possition == 3 || possition == 4)
			btnObj.setVisibility(View.GONE);
		else
			btnObj.setVisibility(View.VISIBLE);

	}

	/**
	 * Stores the title and hands it to whichever action bar is active. onCreate turns title
	 * display off, so the visible heading is titleTextViewObj, not this title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setTitle(mTitle);
		else
			getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing the toggle here, after state restore, makes the drawer icon match whether the
		// drawer reopened open or closed.
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes to refresh its drawer indicator.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Returns true only when the toggle consumed the home action; every other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected((android.view.MenuItem) item)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters only if the receiver is still registered, since goToLoginScreen may already
		// have done it.
		if (mHandleMessageReceiver!=null && isReceiverRegistered)
			unregisterReceiver(mHandleMessageReceiver);
	}

	/**
	 * Closing takes two back presses within TIME_INTERVAL: the first shows a toast and records its
	 * time, the second finishes. Example: a first press at 10000 ms and a second down at 11500 ms
	 * give 1500 < 2000, so finish() runs; a second press at 12500 ms only shows the toast again.
	 * Back key-down events are consumed; other keys and actions return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (event.getDownTime() - lastPressedTime < TIME_INTERVAL) {
					finish();
				} else {
					Toast.makeText(this, "Press back again to exit",
							Toast.LENGTH_SHORT).show();
					lastPressedTime = event.getEventTime();
				}
				result = true;
				break;

			default:
				break;
			}
		}
		return result;
	}

	// Provider info
	private void getProviderInfo() {

		// Fetches provider parameters as a JSON array and caches its text through Utility; an
		// empty array or an error leaves the cached value as it was.
		String tag_json_arry = "providerinfo";

		String url = "https://backend.example/recharge/parameters.php";

		JsonArrayRequest jsonArray = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray arrayObj) {

						if (arrayObj.length() > 0) {
							Utility.setProviderInfo(MainActivity.this,
									arrayObj.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonArray, tag_json_arry,
				MainActivity.this);

	}

	// Client uses this function to fetch the balance of client from server
	private void getBalanceOfUser() {

		// Requests the wallet balance, passing the user id and stored one-time password as query
		// parameters; the tag goes to the application's request queue with this activity.
		String tag_json_arry = "balReq";

		String url = "https://backend.example/recharge/wallet.php?userid="
				+ Utility.getUserID(MainActivity.this) + "&salt="
				+ Utility.getUserOneTimePassword(MainActivity.this);

		JsonObjectRequest jsonObj = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// optString gives an empty string when current_balance is absent, and that
						// empty value is what gets stored and shown.
						Utility.setUserBalance(MainActivity.this,
								response.optString("current_balance"));
						btnObj.setText("₹"
								+ Utility.getUserBalance(MainActivity.this)
								+ ".0");
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the label falls back to the last stored balance.
						btnObj.setText("₹"
								+ Utility.getUserBalance(MainActivity.this)
								+ ".0");
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry,
				MainActivity.this);
	}

	/**
	 * Redraws the label from the stored balance only; for a stored "75" it shows "₹75.0".
	 */
	public void updateBalanceOnScreen() {
		btnObj.setText("₹" + Utility.getUserBalance(MainActivity.this) + ".0");
	}

	/**
	 * Clears cached preferences, drops the receiver and replaces this screen with the login
	 * screen. Because of the guard, only the first call on this screen does this.
	 */
	public void goToLoginScreen() {

		if (!hasLoginCalled) {
			hasLoginCalled = true;
			Utility.removeCachedPreferences(MainActivity.this);

			// Clearing the flag here keeps onDestroy from unregistering the receiver a second
			// time.
			if (isReceiverRegistered) {
				unregisterReceiver(mHandleMessageReceiver);
				isReceiverRegistered = false;
			}

			((AppController) getApplication()).sendGAEvent(
					"LoginIssueOnOfferWall", "LIOOW");
			// CLEAR_TOP with NEW_TASK opens the login screen in its own task and clears activities
			// above it.
			Intent intent = new Intent(MainActivity.this, loginActivity.class);
			// Closing all the Activities
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			// Staring Login Activity
			startActivity(intent);

			// Finishing makes sure back does not return to this screen after logout.
			finish();
		}
	}

	/**
	 * Returns the localized drawer label for a position, built the same way as in onCreate except
	 * position 6, whose English text is "Missing Amount". Positions outside 0 to 9 return an empty
	 * string.
	 */
	private String getTitleOnIndex(int index) {
		String returnTitle = "";

		switch (index) {
		case 0: // offers
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Offers";
			} else {
				returnTitle = "ऑफर";
			}
			break;
		case 1://Recommended Apps
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Recommended Apps";
			} else {
				returnTitle = "प्रशंसनीय ऐप्स";
			}
			break;
		case 2:
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "My Account";
			} else {
				returnTitle = "मेरा खाता";
			}
			break;
		case 3://Recharge phone
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Recharge Phone";
			} else {
				returnTitle = "फोन रिचार्ज करे";
			}
			break;
		case 4: //WhatsApp  messages
			// Same "[NEW]" rule as in onCreate: the suffix stays unless the last update is more
			// than 259200 seconds old.
			boolean isItNew = true;

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

				try {
					long installed = getPackageManager().getPackageInfo(
							"com.solrira.superrecharge", 0).lastUpdateTime;
					long currenttime = System.currentTimeMillis();
					currenttime = currenttime / 1000;
					installed = installed / 1000;

					if ((currenttime - installed) > 259200)
						isItNew = false;
					else
						isItNew = true;

				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}
			}
			
			String leftPanelWhatsAppMSGSName = Utility.isEnglishChoosen(this) ? "WhatsApp Messages"
					: "WhatsApp मैसेजेस";
			leftPanelWhatsAppMSGSName = leftPanelWhatsAppMSGSName
					+ (isItNew ? "[NEW]" : "");
			returnTitle = leftPanelWhatsAppMSGSName;
			break;
		case 5: //Invite Friends
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Invite Friends";
			} else {
				returnTitle = "दोस्तों को आमंत्रित करें";
			}
			break;
		case 6: //missing Recharges
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Missing Amount";
			} else {
				returnTitle = "लापता रिचार्ज";
			}
			break;
		case 7: //Help
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Help/F.A.Q.";
			} else {
				returnTitle = "सहायता";
			}
			break;
		case 8: // Feedback
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Feedback";
			} else {
				returnTitle = "सुझाव";
			}
			break;
		case 9:
			if (Utility.isEnglishChoosen(this)) {
				returnTitle = "Settings";
			} else {
				returnTitle = "सेटिंग्स";
			}
			break;
		default:
			break;
		}

		return returnTitle;
	}

	/**
	 * Rebuilds dataList in the currently chosen language and sets a new adapter on the drawer. The
	 * entry order and the "[NEW]" rule match onCreate, so positions still match SelectItem.
	 */
	public void changeTextOfTitle() {

		// Clearing first keeps the ten entries from being appended a second time.
		if (!dataList.isEmpty())
			dataList.clear();

		boolean isItNew = true;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			try {
				long installed = getPackageManager().getPackageInfo(
						"com.solrira.superrecharge", 0).lastUpdateTime;
				long currenttime = System.currentTimeMillis();
				currenttime = currenttime / 1000;
				installed = installed / 1000;

				if ((currenttime - installed) > 259200)
					isItNew = false;
				else
					isItNew = true;

			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
		}

		String leftPanelWhatsAppMSGSName = Utility.isEnglishChoosen(this) ? "WhatsApp Messages"
				: "WhatsApp मैसेजेस";
		leftPanelWhatsAppMSGSName = leftPanelWhatsAppMSGSName
				+ (isItNew ? "[NEW]" : "");

		dataList.add(new DrawerItem(Utility.isEnglishChoosen(this) ? "Offers"
				: "ऑफर", R.drawable.offer_tag));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Recommended Apps"
						: "प्रशंसनीय ऐप्स", R.drawable.recommend));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "My Account" : "मेरा खाता",
				R.drawable.wallet));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Recharge Phone"
						: "फोन रिचार्ज करे", R.drawable.redeem));
		dataList.add(new DrawerItem(leftPanelWhatsAppMSGSName,
				R.drawable.whatsapp_leftpanel));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Invite Friends"
						: "दोस्तों को आमंत्रित करें", R.drawable.timeline));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Missing Balance"
						: "लापता रिचार्ज", R.drawable.no_recharge));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Help/F.A.Q." : "सहायता",
				R.drawable.help));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Feedback" : "सुझाव",
				R.drawable.about_icon));
		dataList.add(new DrawerItem(
				Utility.isEnglishChoosen(this) ? "Settings" : "सेटिंग्स",
				R.drawable.settings));

		// A new adapter is created over the refilled list, and the field is updated so later
		// notifyDataSetChanged calls reach it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			adapter = new CustomDrawerAdapter(this,
					R.layout.custom_drawer_item, dataList);
		else
			adapter = new CustomDrawerAdapter(this,
					R.layout.custom_drawer_item_small, dataList);

		mDrawerList.setAdapter(adapter);

		// Sets the heading to the Settings label in the new language, whichever entry is open.
		titleTextViewObj
				.setText(Utility.isEnglishChoosen(this) ? "Settings"
						: "सेटिंग्स");

	}

}
