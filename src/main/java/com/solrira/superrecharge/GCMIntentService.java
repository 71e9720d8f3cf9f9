/*
 * Handles GCM callbacks for the app: a new registration id is stored and passed to AppController,
 * and each incoming push is routed by whether it carries an offerID. Plain messages become a
 * system notification when the app is not in the foreground or has no current activity, otherwise
 * a popup posted to the main thread. Offer pushes run a Volley chain: fetchOfferDetails gets the
 * offer, fetchURLContents builds a tracked URL with addExtraParamsToURL and shortens it, then
 * displayCustomDialog opens DialogActivity with the offer JSON. Notification ids come from the
 * static notify_no, shared by every instance and raised on each use.
 */
package com.solrira.superrecharge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gcm.GCMBaseIntentService;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.lanbefen.home.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

   private static final String TAG = "GCMIntentService";
   /**
    * Base for notification ids; each use adds a random step of 1 to 100, so ids keep growing and a
    * new notification does not replace an earlier one.
    */
   private static int notify_no = 10;
   /**
    * Set on every message; displayAlertDialog starts its browser intent with it, so it needs an
    * earlier onMessage call.
    */
   public Context contextPush;

   public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}


	/**
	 * Saves the token locally before AppController registers it.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		// You will get registration id here

		Utility.setDeviceTokenInfo(context, registrationId);
		((AppController) context.getApplicationContext()).register(context,
				registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
       }

	@Override
	protected void onMessage(Context context, Intent data) {
        // This will trigger when GCM message will come to the
		// android device

        final String message = data.getExtras().getString("message");
        contextPush = context;
        final String offerID = data.getExtras().getString("offerID");

        // Without offerID the push is plain text; with one, only the offer flow runs and message
        // is not shown.
        if(offerID == null){
            if (!isAppRunning(context)) {

                Random randInt = new Random();
                int randomStep = randInt.nextInt(100) + 1;
                // Java reads notify_no before the increment, and the assignment then overwrites
                // it: from 10 with a step of 37 the field becomes 47, and 47 is the id used.
                notify_no = notify_no++ + randomStep;
                // Empty messages are dropped without any notice.
                if (message.length() > 0) {
                    generateNotification(context, message, notify_no);
                }
            } else {

                if (message.length() > 0) {

                    // The current activity kept by AppController decides between an in-app popup
                    // and a notification.
                    final Activity activityObject = ((AppController) getApplication()).activityObj;
                    if (activityObject != null) {

                        // onMessage runs off the main thread in this intent service, so the popup
                        // is posted to the main looper.
                        android.os.Handler handler = new Handler(context.getMainLooper());
                        Runnable runnableObj = new Runnable() {
                            @Override
                            public void run() {
                                showPOPUP(activityObject, message);
                            }
                        };
                        handler.post(runnableObj);
                    } else {
                        // If activity not open, then Notify.
                        Random randInt = new Random();
                        int randomStep = randInt.nextInt(100) + 1;
                        notify_no = notify_no++ + randomStep;

                        if (message.length() > 0) {
                            generateNotification(context, message, notify_no);
                        }
                    }
                }
            }
        }else{
            AppController.getInstance().getRequestQueue(context);
            fetchOfferDetails(offerID,context);
        }
	}

    /**
     * Requests the single-offer endpoint and passes the first array element to fetchURLContents;
     * an empty array throws a JSONException, which is caught, and network errors are ignored, so
     * nothing is shown in either case.
     */
    private void fetchOfferDetails(String offerID,final Context context) {
        String url = "https://offers.example/superrecharge/v2/singleofferdetails.php?offerid=" + offerID;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {


                            JSONObject jsonObject = response.getJSONObject(0);
                            fetchURLContents(jsonObject,context);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, "fetchOfferDetails",null );
    }


    /**
     * Appends five tracking parameters to url: provider name, user id, one-time password, DOWNLOAD
     * or SHARE, and offer id. Parameter names come from the first provider entry in
     * Utility.getProviderInfo whose provider_name matches, else from the CD, PR or CM string-array
     * resource, which must hold at least five names. For url "a?x=1" and names p,u,o,t,i the
     * result is "a?x=1&p=CD&u=userId&o=password&t=SHARE&i=offerId". Unknown providers or
     * unparsable provider info return url unchanged.
     */
    private String addExtraParamsToURL(View v, String url,String actualProviderName,boolean isDownload,String offer_id,Context context) {
        String jsonArrayProviderInfo = Utility.getProviderInfo(context);
        String finalURL = url;


        try {
            boolean foundProvider = false;
            JSONArray array = new JSONArray(jsonArrayProviderInfo);
            for (int i = 0, l = array.length(); i < l; i++) {
                JSONObject jsonObj = (JSONObject) array.get(i);
                String provider_name = (String) jsonObj.opt("provider_name");

                // Once a match is found the flag stays set, so the block below runs for that entry
                // and the loop breaks.
                if( provider_name.equals(actualProviderName)){
                    foundProvider = true;
                }
                if( foundProvider){
                    String s1 = (String) jsonObj.opt("s1");
                    String s2 = (String) jsonObj.opt("s2");
                    String s3 = (String) jsonObj.opt("s3");

                    String s4 = (String) jsonObj.opt("s4");
                    String s5 = (String) jsonObj.opt("s5");

                    String addon = s1 + "=" +provider_name+ "&"
                            + s2 + "=" + Utility.getUserID(context)+ "&"
                            + s3 + "=" + Utility.getUserOneTimePassword(context)+ "&"
                            + s4 + "=" + (isDownload ? "DOWNLOAD" : "SHARE")+ "&"
                            + s5 + "=" + offer_id;
                    finalURL = url + "&" + addon ;
                    break;

                }
            }
            if(!foundProvider){
                String[] keysArray = null;

                // Fallback names come from resources keyed by provider code; any other code leaves
                // keysArray null and url unchanged.
                if(actualProviderName.equals("CD")){
                    keysArray = getResources().getStringArray(R.array.CD);
                }else if(actualProviderName.equals("PR")){
                    keysArray = getResources().getStringArray(R.array.PR);
                }else if(actualProviderName.equals("CM")){
                    keysArray = getResources().getStringArray(R.array.CM);
                }
                if(keysArray != null && keysArray.length > 0) {
                    for (int i = 0, l = keysArray.length; i < l; i++) {
                        String s1 = keysArray[0];
                        String s2 = keysArray[1];
                        String s3 = keysArray[2];

                        String s4 = keysArray[3];
                        String s5 = keysArray[4];
                        String addon = s1 + "=" + actualProviderName + "&"
                                + s2 + "=" + Utility.getUserID(context) + "&"
                                + s3 + "=" + Utility.getUserOneTimePassword(context) + "&"
                                + s4 + "=" + (isDownload ? "DOWNLOAD" : "SHARE") + "&"
                                + s5 + "=" + offer_id;
                        finalURL = url + "&" + addon;
                    }
                    return  finalURL;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalURL;
    }
    /**
     * Builds the long URL for the offer, then asks the shortener for a short form. RF offers only
     * get a referrer parameter holding the user id; others go through addExtraParamsToURL as a
     * share. The long URL is encoded with URLEncoder so its own query survives as a single
     * parameter value. Either way the chosen URL is stored in jsonObject under shorturl before
     * displayCustomDialog runs.
     */
    private void fetchURLContents(final JSONObject jsonObject,final Context context) {
        String tag_json_arry = "urlShortner";


        String offer_provider = jsonObject.optString("offer_provider");
        final String longURL;
        if(offer_provider.equalsIgnoreCase("RF")){
            longURL = jsonObject.optString("offer_url")+"&referrer="+Utility.getUserID(context);
        }else{
            longURL =addExtraParamsToURL(null,jsonObject.optString("offer_url"), offer_provider, false, (String) jsonObject.opt("offer_id"),context);
        }

        String encodedLongURL = null;
        try {
            encodedLongURL = URLEncoder.encode(longURL,"utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = "https://offers.example/superrecharge/ss/yourls-api.php?action=shorturl&username=app&password=YOUR_API_PASSWORD&format=json&url="+encodedLongURL;

        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without shorturl falls back to the long URL.
                            String newshorturl = response.optString("shorturl", longURL);
                            jsonObject.put("shorturl", newshorturl);
                            displayCustomDialog(jsonObject, context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fall back to the long URL when shortening fails
                try {
                    jsonObject.put("shorturl", longURL);
                    displayCustomDialog(jsonObject,context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry,null);


    }
    /**
     * Starts DialogActivity from a non-activity context, which requires FLAG_ACTIVITY_NEW_TASK;
     * the offer, including shorturl, travels as a JSON string in the json extra.
     */
    public void displayCustomDialog(JSONObject jsonObject, Context context) {
        Intent intent = new Intent(context,DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("json", jsonObject.toString());
        context.startActivity(intent);
    }
    /**
     * Shows a non-cancelable alert with the offer description; its Download button opens shorturl
     * in a new task through contextPush. A missing description leaves the message empty.
     */
    public void displayAlertDialog(final JSONObject jsonObject, Context context) {
        String offerDesc = "";
        try {
            offerDesc = jsonObject.getString("offer_description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Super Offer").setCancelable(false)
                .setMessage(offerDesc).setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String finalUrl = "";
                        try {
                            finalUrl = jsonObject.getString("shorturl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (finalUrl != null) {
                            Intent intentObj = new Intent(Intent.ACTION_VIEW);
                            intentObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentObj.setData(Uri.parse(finalUrl));
                            contextPush.startActivity(intentObj);
                        }
                    }
                }).create();
        // TYPE_SYSTEM_ALERT lets the dialog appear from a service context, which has no activity
        // window of its own.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
    /**
     * Shows the push text over the given activity when both are present; the event is sent even
     * when nothing is shown.
     */
    private void showPOPUP(
			Activity activityObject, String msgStr) {

		if (activityObject != null && msgStr != null) {
			Utility.showPushPopUp(activityObject,msgStr);
		}


        ((AppController) getApplication()).sendGAEvent("OpenedFromPUSH","OpenedFromPUSH");
	}



	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context arg0, String errorId) {
	}


	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	/**
	 * True only if a running process whose name matches this package, ignoring case, is at
	 * foreground importance; a null process list counts as not running.
	 */
	private boolean isAppRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The app is open when its own process is in the foreground.
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
				.getRunningAppProcesses();

		boolean isOurAppOpened = false;
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
				if (procInfo.processName.equalsIgnoreCase("com.solrira.superrecharge")
						&& procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOurAppOpened = true;
				}
			}
		}

		return isOurAppOpened;
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = "Deleted";

		Random randInt = new Random();
		int randomStep = randInt.nextInt(100) + 1;
		// Same id arithmetic as in onMessage, but the id passed is the new value and the field is
		// then raised by one more: from 10 with step 5, id 15 is used and notify_no becomes 16.
		notify_no = notify_no++ + randomStep;
		generateNotification(context, message, notify_no++);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message,
			int notify_num) {
		int icon = R.drawable.ic_launcher;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The notification uses a custom layout showing the launcher icon and the message text.
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_header_layout);
		contentView.setImageViewResource(R.id.image, icon);
		contentView.setTextViewText(R.id.textView, message);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, message, when);
		notification.contentView = contentView;

		// Tapping opens MainActivity with the message in msgStr, clearing any activities above an
		// existing MainActivity.
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("msgStr", message);
		// Using the id as the request code gives each notification its own PendingIntent, so one
		// tap does not deliver another notification's msgStr.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notify_num, notificationIntent, 0);

		notification.contentIntent = contentIntent;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Hide the notification after its selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Posting under notify_num means a repeated id would replace the earlier notification.
		mNotificationManager.notify(notify_num, notification);
	}
}
