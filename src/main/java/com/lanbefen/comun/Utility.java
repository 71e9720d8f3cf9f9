/*
 * Static helpers for an Android app, in four groups: getter/setter pairs over six private
 * SharedPreferences files ("ubi", "uii", "pi", "iul", "srcd", "numtm"); share and invite flows
 * that build send or view intents, either directly or from a dialog; a counter of OTP entries with
 * a start time; and device, network, clipboard, dialog and async-task utilities. Each pair reads
 * and writes one key in one file, so a value set by one method is seen only by the getter naming
 * the same file and key. removeCachedPreferences resets a fixed set of "ubi" keys plus the invite
 * URL. The OTP methods share "numtm", where the first increment also stamps a time.
 */
package com.lanbefen.comun;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.solrira.superrecharge.R;
import com.lanbefen.home.AppController;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers. Persistent state lives in several SharedPreferences files opened in the
 * private mode. Setters write synchronously with commit() and ignore its result, and do nothing
 * for a null context. Only the balance, provider-info and invite-URL getters also tolerate a null
 * context, returning "".
 */
public class Utility
{
	/**
	 * Returns the telephony device id when one is available, else a UUID string built from build
	 * properties. Unlike the null-tolerant setters, this needs a non-null context.
	 */
	public static String getDeviceId(Context context)
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// "35" followed by seven single digits, each a Build field's length mod 10, so the prefix
		// is always 9 characters. For example, a BOARD of length 7 adds "7" and a BRAND of length
		// 12 adds "2".
		final String devIDShort = "35"
				+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

		// getSystemService can return null where no telephony service exists, so that case goes
		// straight to the derived id.
		if (tm != null)
		{
			String m_szDevID = tm.getDeviceId();
			// getDeviceId may return null, for example on a device without telephony. That also
			// leads to the derived id instead of returning null.
			if (m_szDevID != null)
			{
				return m_szDevID;
			}
		}

		// No telephony id available: derive one from build properties
		String tmSerial;
		try
		{
			// Build.SERIAL is read by reflection, so any failure lands in the catch: a missing
			// field or a null value, whose toString throws. Every device that falls back uses the
			// same literal "serial", so only devIDShort tells those devices apart.
			tmSerial = Build.class.getField("SERIAL").get(null).toString();
		}
		catch (Exception e)
		{
			tmSerial = "serial";
		}

		// Both inputs are fixed for a given device, so the same device yields the same id on every
		// call. Each int hash is sign-extended to a long, so the upper 32 bits of each UUID half
		// are either all zeros or all ones.
		UUID deviceUuid = new UUID(devIDShort.hashCode(), tmSerial.hashCode());
		return deviceUuid.toString();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... parameterToTask)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameterToTask);
		}
		else
		{
			asyncTask.execute(parameterToTask);
		}
	}

	/**
	 * Clears six "ubi" keys with one synchronous commit each, then the invite URL in "iul". The
	 * other keys in "ubi" survive a reset ("catID", "ec", "ift", "lc", "uirate"), and so do "uii",
	 * "pi", "srcd" and "numtm". Needs a non-null context.
	 */
	public static void removeCachedPreferences(Context context)
	{
		SharedPreferences prefrencesStorage = context.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		prefrencesStorage.edit().remove("ncu").commit();
		prefrencesStorage.edit().remove("idu").commit();
		prefrencesStorage.edit().remove("vau").commit();
		prefrencesStorage.edit().remove("otpu").commit();
		prefrencesStorage.edit().remove("ub").commit();
		prefrencesStorage.edit().remove("dt").commit();
		// The invite URL lives in its own file, so it needs its own removal call to be part of
		// this reset.
		removeInviteURL(context);
	}

	// Category
	public static String getLastCategoryID(Context context)
	{
		SharedPreferences prefrencesStorage = context.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Falls back to "2" until setLastCategoryID has run. removeCachedPreferences does not
		// remove "catID", so the last category survives a reset.
		return prefrencesStorage.getString("catID", "2");
	}

	public static void setLastCategoryID(Context pContext, String pCategoryID)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("catID", pCategoryID);
			editor.commit();
		}
	}

	public static String getUserID(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Returns "" both before setUserID and after removeCachedPreferences. Unlike the setter,
		// it fails on a null context.
		return prefrencesStorage.getString("idu", "");
	}

	public static void setUserID(Context pContext, String pUserID)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("idu", pUserID);
			editor.commit();
		}
	}

	public static String getInstalledReferrer(Context context)
	{
		// The referrer sits in file "uii", so removeCachedPreferences leaves it alone. Only
		// removeInstalledReferrer clears it.
		SharedPreferences prefrencesStorage = context.getSharedPreferences("uii", Context.MODE_PRIVATE);
		return prefrencesStorage.getString("ref", "");
	}

	public static void setInstalledReferrer(Context pContext, String pIdentifier)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("uii", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("ref", pIdentifier);
			editor.commit();
		}
	}

	public static void removeInstalledReferrer(Context context)
	{
		SharedPreferences prefrencesStorage = context.getSharedPreferences("uii", Context.MODE_PRIVATE);
		// Removes only "ref" from "uii", with a synchronous commit. Needs a non-null context.
		prefrencesStorage.edit().remove("ref").commit();
	}

	public static String getDeviceTokenInfo(Context context)
	{
		SharedPreferences prefrencesStorage = context.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// "dt" is one of the keys removeCachedPreferences clears, so this returns "" after a
		// reset.
		return prefrencesStorage.getString("dt", "");
	}

	public static void setDeviceTokenInfo(Context pContext, String pDeviceToken)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("dt", pDeviceToken);
			editor.commit();
		}
	}

	public static String getUserContactNumber(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Returns "" when unset or after removeCachedPreferences, which removes "ncu".
		return prefrencesStorage.getString("ncu", "");
	}

	public static void setUserContactNumber(Context pContext, String pUserContactNumber)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("ncu", pUserContactNumber);
			editor.commit();
		}
	}

	public static String getUserOneTimePassword(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Returns "" when unset. "otpu" is cleared by removeCachedPreferences.
		return prefrencesStorage.getString("otpu", "");
	}

	public static void setUserOneTimePassword(Context pContext, String pOtpUser)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("otpu", pOtpUser);
			editor.commit();
		}
	}

	/**
	 * The value is stored and returned as text. The same "" comes back for a null context and for
	 * a missing key, so callers cannot tell the two apart.
	 */
	public static String getUserBalance(Context pContext)
	{
		String balance = "";
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			balance = prefrencesStorage.getString("ub", "");
		}
		return balance;
	}

	public static void setUserBalance(Context pContext, String pBalance)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("ub", pBalance);
			editor.commit();
		}
	}

	public static String getProviderInfo(Context pContext)
	{
		String providerJson = "";
		if (pContext != null)
		{
			// Kept in file "pi", which no removal method in this class touches. The stored string
			// persists until it is overwritten.
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("pi", Context.MODE_PRIVATE);
			providerJson = prefrencesStorage.getString("upi", "");
		}
		return providerJson;
	}

	public static void setProviderInfo(Context pContext, String pProviderInfo)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("pi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("upi", pProviderInfo);
			editor.commit();
		}
	}

	public static String getInviteURL(Context pContext)
	{
		String inviteURL = "";
		if (pContext != null)
		{
			// Read from "iul". It is cleared by removeInviteURL, both directly and through
			// removeCachedPreferences.
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("iul", Context.MODE_PRIVATE);
			inviteURL = prefrencesStorage.getString("isurl", "");
		}
		return inviteURL;
	}

	public static void setInviteURL(Context pContext, String pInviteURL)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("iul", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putString("isurl", pInviteURL);
			editor.commit();
		}
	}

	public static void removeInviteURL(Context context)
	{
		SharedPreferences prefrencesStorage = context.getSharedPreferences("iul", Context.MODE_PRIVATE);
		prefrencesStorage.edit().remove("isurl").commit();
	}

	public static void setRecievedSMS(Context pContext, boolean pSMSRecieved)
	{
		if (pContext != null)
		{
			// "srcdvc" is the only key written to "srcd". removeSMSPreferences deletes it, after
			// which hasRecievedSMS reports false again.
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("srcd", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putBoolean("srcdvc", pSMSRecieved);
			editor.commit();
		}
	}

	public static void removeSMSPreferences(Context context)
	{
		SharedPreferences prefrencesStorage = context.getSharedPreferences("srcd", Context.MODE_PRIVATE);
		prefrencesStorage.edit().remove("srcdvc").commit();

	}

	public static boolean hasRecievedSMS(Context pContext)
	{

		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("srcd", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never set or was removed. Needs a non-null context.
		return prefrencesStorage.getBoolean("srcdvc", false);
	}

	public static int getNumberOfTimesOtpEntered(Context pContext)
	{

		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("numtm", Context.MODE_PRIVATE);
		// Count of increments since the last reset, defaulting to 0. The count lives in "numtm"
		// beside the "time" stamp.
		return prefrencesStorage.getInt("nT", 0);
	}

	/**
	 * Removes both the count and the start time. The next setNumberOfTimesOtpEntered therefore
	 * starts again at 1 and records a fresh time.
	 */
	public static void removeCounterPreferences(Context context)
	{
		SharedPreferences prefrencesStorage = context.getSharedPreferences("numtm", Context.MODE_PRIVATE);
		prefrencesStorage.edit().remove("nT").commit();
		prefrencesStorage.edit().remove("time").commit();

	}

	public static void setNumberOfTimesOtpEntered(Context pContext)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("numtm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			// Reads the current count through the getter, in the same file the editor writes, then
			// stores the count plus one.
			int counter = Utility.getNumberOfTimesOtpEntered(pContext);
			counter++;
			editor.putInt("nT", counter);
			editor.commit();
			// The time is stamped only when the count moves to 1. Going from 0 to 1 records the
			// current time, while 1 to 2 keeps the old one. If reduceNumberOfTimesOtpEntered
			// brings the count back to 0, the next increment stamps a new time.
			if (counter == 1)
			{
				Date date = new Date(System.currentTimeMillis());
				long time = date.getTime();
				// The count was already committed above, so this second commit on the same editor
				// writes only the time.
				editor.putLong("time", time);
				editor.commit();
			}
		}

	}

	public static long getTimeInMlsnds(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("numtm", Context.MODE_PRIVATE);
		// Milliseconds since the epoch, as stored at the first increment. It is 0 if nothing has
		// been stamped since the last reset.
		long timeInMlsnds = prefrencesStorage.getLong("time", 0);
		return timeInMlsnds;
	}

	public static void reduceNumberOfTimesOtpEntered(Context pContext)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("numtm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			int counter = Utility.getNumberOfTimesOtpEntered(pContext);
			// The count never goes below zero: 0 stays 0, and 3 becomes 2. The value is written
			// back even when unchanged, and the "time" stamp is never touched here.
			if (counter > 0)
			{
				counter--;
			}
			editor.putInt("nT", counter);
			editor.commit();
		}

	}

	public static void setIsEnglishChoosen(Context pContext, boolean pIsEnglish)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putBoolean("ec", pIsEnglish);
			editor.commit();
		}
	}

	public static boolean isEnglishChoosen(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Defaults to true, so the getter reports English until it is explicitly set to false.
		// removeCachedPreferences does not reset "ec".
		return prefrencesStorage.getBoolean("ec", true);
	}

	public static void setIsFirstTime(Context pContext, boolean pIsFirstTime)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putBoolean("ift", pIsFirstTime);
			editor.commit();
		}
	}

	public static boolean isFirstTime(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Reports false until setIsFirstTime(…, true) has stored the flag. The flag survives
		// removeCachedPreferences.
		return prefrencesStorage.getBoolean("ift", false);
	}

	public static void setIsLanguageChoosen(Context pContext, boolean pIsLanguage)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putBoolean("lc", pIsLanguage);
			editor.commit();
		}
	}

	public static boolean isLanguageChoosen(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Defaults to false. "lc" is not among the keys removeCachedPreferences removes.
		return prefrencesStorage.getBoolean("lc", false);
	}

	public static boolean getUserVerificationStatus(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// "vau" is cleared by removeCachedPreferences, so the status reads false after a reset.
		return prefrencesStorage.getBoolean("vau", false);
	}

	public static void setUserVerificationStatus(Context pContext, boolean pVerificationStatus)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putBoolean("vau", pVerificationStatus);
			editor.commit();
		}
	}

	/**
	 * Shows a dialog inflated from share_list with six rows. Each row sends shareText through one
	 * channel, dismisses the dialog and reports an event through AppController.sendGAEvent. The
	 * email row and the four package-targeted rows all use the one ACTION_SEND intent created
	 * here; only the messaging row builds its own. Closing the dialog re-enables v when it is
	 * non-null.
	 */
	public static void shareStatusWithFriends(final View v, final Activity activityObj, final String shareText)
	{

		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		/** Creating and Building the Dialog */
		intent.setType("plain/text");
		final Dialog shareDialog = new Dialog(activityObj);
		shareDialog.setTitle("Share via");
		// requestFeature must come before setContentView, which is why it runs here and
		// setContentView runs only after every row is wired. In the other order, Android throws.
		shareDialog.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		View popupList = View.inflate(activityObj, com.solrira.superrecharge.R.layout.share_list, null);

		View row = popupList.findViewById(R.id.email_row);

		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Super Recharge");
				// Only the email row passes the text through Html.fromHtml, so markup in shareText
				// reaches email as styled text. The other rows send it unchanged.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareText));
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("EmailShare", "SVE");
			}
		});

		row = popupList.findViewById(R.id.Messaging_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fresh ACTION_VIEW intent, separate from the shared send intent. The text
				// travels in the "sms_body" extra, and the "sms:" data has no recipient number.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body", shareText);
				intent.setType("vnd.android-dir/mms-sms");
				intent.setData(Uri.parse("sms:"));
				activityObj.startActivity(Intent.createChooser(intent, "SMS:"));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("SMSShare", "SVSMS");
			}
		});

		row = popupList.findViewById(R.id.whats_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent.setType("text/plain");
				// setPackage limits the intent to one fixed app package, so the chooser only
				// offers that app.
				intent.setPackage("com.whatsapp");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("WhatsAppShare", "SVWAPP");
			}
		});

		row = popupList.findViewById(R.id.facebook_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent.setType("text/plain");
				intent.setPackage("com.facebook.katana");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("FBShare", "SVFB");

			}
		});

		row = popupList.findViewById(R.id.copyClipboardRow);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// copyToClipboard swallows its own exceptions, so the toast and the event are sent
				// whether or not the copy succeeded.
				Utility.copyToClipboard(activityObj, shareText);
				Toast.makeText(activityObj, "Status copied for sharing", Toast.LENGTH_LONG).show();
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("CPCLPShare", "SVCP");
			}
		});

		row = popupList.findViewById(R.id.twitter_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent.setType("text/plain");
				intent.setPackage("com.twitter.android");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("TWShare", "SVTW");
			}
		});

		shareDialog.setContentView(popupList);

		shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface arg0)
			{
				// Cancelling a dialog also dismisses it, so both listeners can run. Calling
				// setEnabled(true) twice has the same effect as once.
				if (v != null)
				{
					v.setEnabled(true);
				}

			}
		});

		shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (v != null)
				{
					v.setEnabled(true);
				}

			}
		});
		// show() returns at once. The row handlers and listeners run later, on the UI thread, when
		// the user acts.
		shareDialog.show();
	}

	/**
	 * Builds the same six-row dialog as shareStatusWithFriends. Here, though, every row sends a
	 * fixed invite sentence ending in shareURL rather than caller text, and the copy row shows a
	 * different toast.
	 */
	public static void inviteAFriendViaSomeMechanism(final View v, final Activity activityObj, final String shareURL)
	{

		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		/** Creating and Building the Dialog */
		intent.setType("plain/text");
		final Dialog shareDialog = new Dialog(activityObj);
		shareDialog.setTitle("Share via");
		shareDialog.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		View popupList = View.inflate(activityObj, com.solrira.superrecharge.R.layout.share_list, null);

		View row = popupList.findViewById(R.id.email_row);

		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Super Recharge");
				// The URL is appended to the end of the sentence, and the result goes through
				// Html.fromHtml like the status email.
				String emailText = "Hey, I found this awesome app on Super Recharge app by appworks. Please download it and give it a try. I know that you will love it :" + shareURL;
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailText));
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("EmailShare", "SVE");
			}
		});

		row = popupList.findViewById(R.id.Messaging_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body", "Hey, I found this awesome app on Super Recharge app by appworks. Please download it and give it a try. I know that you will love it: " + shareURL);
				intent.setType("vnd.android-dir/mms-sms");
				intent.setData(Uri.parse("sms:"));
				activityObj.startActivity(Intent.createChooser(intent, "SMS:"));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("SMSShare", "SVSMS");
			}
		});

		row = popupList.findViewById(R.id.whats_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent.setType("text/plain");
				intent.setPackage("com.whatsapp");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, I found this awesome app on Super Recharge app by appworks. Please download it and give it a try. I know that you will love it : " + shareURL);
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("WhatsAppShare", "SVWAPP");
			}
		});

		row = popupList.findViewById(R.id.facebook_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent.setType("text/plain");
				intent.setPackage("com.facebook.katana");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, I found this awesome app on Super Recharge app by appworks. Please download it and give it a try. I know that you will love it : " + shareURL);
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("FBShare", "SVFB");

			}
		});

		row = popupList.findViewById(R.id.copyClipboardRow);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies the full invite sentence, not just shareURL, so whatever the user pastes
				// includes the message text.
				Utility.copyToClipboard(activityObj, "Hey, I found this awesome app on Super Recharge app by appworks. Please download it and give it a try. I know that you will love it : " + shareURL);
				Toast.makeText(activityObj, "Share link copied for sharing", Toast.LENGTH_LONG).show();
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("CPCLPShare", "SVCP");
			}
		});

		row = popupList.findViewById(R.id.twitter_app_row);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent.setType("text/plain");
				intent.setPackage("com.twitter.android");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, I found this awesome app on Super Recharge app by appworks. Please download it and give it a try. I know that you will love it : " + shareURL);
				activityObj.startActivity(Intent.createChooser(intent, ""));
				shareDialog.dismiss();
				((AppController) activityObj.getApplication()).sendGAEvent("TWShare", "SVTW");
			}
		});

		shareDialog.setContentView(popupList);

		shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface arg0)
			{
				if (v != null)
				{
					v.setEnabled(true);
				}

			}
		});

		shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (v != null)
				{
					v.setEnabled(true);
				}

			}
		});
		shareDialog.show();
	}

	/**
	 * Starts an email chooser at once, with no dialog and no analytics event. The body is the
	 * longer invite text followed by shareURL, passed through Html.fromHtml.
	 */
	public static void inviteAFriendViaEmail(final View v, final Activity activityObj, final String shareURL)
	{

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Have you tried Us? ");
		String emailText = "Hey, \n\nYou know what ? I found this awesome app Super Recharge on google play and it gives free mobile recharges for downloading apps from play store. Download it from here so that we both can earn : " + shareURL;
		intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailText));
		activityObj.startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Opens an email chooser with one preset recipient, a fixed subject and an empty body.
	 */
	public static void openContactUs(final Activity activityObj)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
		{ "support@mailbox.example" });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Super Recharge App ");
		String emailText = "";
		intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailText));
		activityObj.startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Same ACTION_VIEW "sms_body" intent as the dialog's messaging row, but with the longer invite
	 * text and launched directly.
	 */
	public static void inviteAFriendViaSMS(final View v, final Activity activityObj, final String shareURL)
	{

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", "Hey, \n\nYou know what ? I found this awesome app Super Recharge on google play and it gives free mobile recharges for downloading apps from play store. Download it from here so that we both can earn : " + shareURL);
		intent.setType("vnd.android-dir/mms-sms");
		intent.setData(Uri.parse("sms:"));
		activityObj.startActivity(Intent.createChooser(intent, "SMS:"));
	}

	/**
	 * Sends the longer invite text, limited to one fixed app package, through a chooser. There is
	 * no dialog, toast or event.
	 */
	public static void inviteAFriendViaWhatsApp(final View v, final Activity activityObj, final String shareURL)
	{

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.whatsapp");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, \n\nYou know what ? I found this awesome app Super Recharge on google play and it gives free mobile recharges for downloading apps from play store. Download it from here so that we both can earn : " + shareURL);
		activityObj.startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Same as the method above, but limited to a different fixed package.
	 */
	public static void inviteAFriendViaFacebook(final View v, final Activity activityObj, final String shareURL)
	{

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.facebook.katana");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, \n\nYou know what ? I found this awesome app Super Recharge on google play and it gives free mobile recharges for downloading apps from play store. Download it from here so that we both can earn : " + shareURL);
		activityObj.startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Same as the two methods above, with its own fixed target package.
	 */
	public static void inviteAFriendViaTwitter(final View v, final Activity activityObj, final String shareURL)
	{

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.twitter.android");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, \n\nYou know what ? I found this awesome app Super Recharge on google play and it gives free mobile recharges for downloading apps from play store. Download it from here so that we both can earn : " + shareURL);
		activityObj.startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Returns the first account name that matches Patterns.EMAIL_ADDRESS, in the order
	 * AccountManager lists them. Returns "" when no account matches or there are none.
	 */
	public static String getEmailAddress(Activity activityObj)
	{
		String returnEmailAddress = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		Account[] accounts = AccountManager.get(activityObj.getApplicationContext()).getAccounts();
		for (Account account : accounts)
		{
			if (emailPattern.matcher(account.name).matches())
			{
				returnEmailAddress = account.name;
				break;
			}
		}
		return returnEmailAddress;
	}

	/**
	 * True as soon as any network reports the CONNECTED state, and false when the service or the
	 * list is null. Being connected does not show that any particular server can be reached.
	 */
	public static boolean isConnectedToInternet(final Context context)
	{
		boolean isAvailableInternet = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						isAvailableInternet = true;
						break;
					}
				}
			}
		}
		return isAvailableInternet;
	}

	/**
	 * Below Honeycomb this uses the older text ClipboardManager. From Honeycomb on, it uses the
	 * content ClipboardManager with a ClipData whose label is the text itself. Any exception is
	 * swallowed, so callers get no sign that copying failed.
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text)
	{
		try
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			}
			else
			{
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(text, text);
				clipboard.setPrimaryClip(clip);
			}
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Shows a titled alert with the message and an "Ok" button that only dismisses it. ctx must be
	 * able to host a window, such as an Activity; an application context makes show() fail.
	 */
	public static void showPushPopUp(final Context ctx, String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		alertDialogBuilder.setTitle("Super Recharge");
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				arg0.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public static boolean isRateShown(Context pContext)
	{
		SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
		// Defaults to false. "uirate" is not cleared by removeCachedPreferences, so the flag
		// persists across resets.
		return prefrencesStorage.getBoolean("uirate", false);
	}

	public static void setIsRateShown(Context pContext, boolean pIsShown)
	{
		if (pContext != null)
		{
			SharedPreferences prefrencesStorage = pContext.getSharedPreferences("ubi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrencesStorage.edit();
			editor.putBoolean("uirate", pIsShown);
			editor.commit();
		}
	}
}
