/*
 * Application subclass holding process-wide services: one lazily built Volley RequestQueue and
 * ImageLoader, a map of Google Analytics trackers, a screen wake lock, and the upload of the push
 * registration id. onCreate stores the instance and application context that getInstance and
 * getAppContext hand to code without a Context. Callers queue requests through addToRequestQueue,
 * which sets a tag and, in one overload, a retry policy before adding to the shared queue;
 * cancelPendingRequests cancels by those tags. Both sendGAEvent overloads log through the
 * APP_TRACKER entry. register passes a non-null push id to submitPushInfoOnServer, whose success
 * callback marks the device registered.
 */
package com.lanbefen.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrira.superrecharge.R;
import com.lanbefen.commonutilities.WebConstants;
import com.lanbefen.comun.Utility;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application class, contains declarations for variables and methods
 * which are applicable throughout the application
 */
public class AppController extends Application {
	
	    /**
	     * Tag given to requests queued with an empty tag or through the two-argument
	     * addToRequestQueue.
	     */
	    public static final String TAG = AppController.class
	            .getSimpleName();

	    /**
	     * Created on first use and then shared by every request queued through this object.
	     */
	    private RequestQueue mRequestQueue = null;
	    public Activity activityObj;
	    public void setActivityObject(Activity activity)
	    {
	    	activityObj = activity;
	    }

	    private ImageLoader mImageLoader;
	   
	    /**
	     * Stored by onCreate and returned by getInstance.
	     */
	    private static AppController mInstance;

	   
	    /**
	     * Application context stored by onCreate; null until then.
	     */
	    private static Context context;
	    
	    
	    public AppController() {
	        super();
	    }

	    // declaration for all tracker
	    public enum TrackerName {
	        /**
	         * Keys of mTrackers; within this class only APP_TRACKER is requested.
	         */
	        APP_TRACKER,
	        GLOBAL_TRACKER,
	        ECOMMERCE_TRACKER,
	    }

	    // declare map of tracker
	    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	    /**
	     * Builds one tracker per key on first request, each from the same R.xml.analytics
	     * configuration with advertising id collection on; synchronized so two threads cannot both
	     * build a tracker for the same key.
	     */
	    synchronized Tracker getTracker(TrackerName trackerId) {
	        if (!mTrackers.containsKey(trackerId)) {

	            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	            Tracker t = analytics.newTracker(R.xml.analytics);
	            t.enableAdvertisingIdCollection(true);
	            mTrackers.put(trackerId, t);
	        }
	        return mTrackers.get(trackerId);
	    }
	    	    
	    /**
	     * Category and action are both the string looked up for the id; the "" + concatenation
	     * only yields a String.
	     */
	    public void sendGAEvent(int eventStringId, String ScreenName) {
	        Tracker t = getTracker(TrackerName.APP_TRACKER);
	        // Screen view with the parameter specified.
	        t.setScreenName(ScreenName);
	        t.send(new HitBuilders.EventBuilder().setCategory("" + this.getString(eventStringId)).setAction(this.getString(eventStringId))
	                .build());
	    }
	    
	    /**
	     * The category gets a leading slash: sendGAEvent("OpenedFeedbackScreen", "OFS") sends
	     * category "/OpenedFeedbackScreen" and action "OpenedFeedbackScreen" with screen name
	     * "OFS". The screen name stays set on the tracker for later hits.
	     */
	    public void sendGAEvent(String eventString, String ScreenName) {
	        Tracker t = getTracker(TrackerName.APP_TRACKER);
	        // Screen view with the parameter specified.
	        t.setScreenName(ScreenName);
	        t.send(new HitBuilders.EventBuilder().setCategory("/" + eventString).setAction(eventString)
	                .build());
	    }
	    
	    public void initializeAQuery()
	    {
	    	
	    }
	    public static Context getAppContext() {
	        return context;
	       }
	   
	    /**
	     * The instance and context are stored before any component runs, so getInstance and
	     * getAppContext return them from then on.
	     */
	    @Override
	    public void onCreate() {
	        super.onCreate();
	        mInstance = this;
	        context = getApplicationContext();
	   
	    }

	    
	    @Override
		public void onLowMemory()
		{
		}

	    /**
	     * Returns the instance stored by onCreate.
	     */
	    public static synchronized AppController getInstance() {
	    	if(mInstance == null)
	    	{
	    		mInstance = new AppController();
	    	}
	        return mInstance;
	    }

	    /**
	     * Both overloads fill the same field, so whichever runs first creates the queue; it is
	     * built on the application context, so it holds no activity.
	     */
	    public RequestQueue getRequestQueue(Activity activityObj) {
	        if (mRequestQueue == null) {
	            mRequestQueue = Volley.newRequestQueue(activityObj.getApplicationContext());
	        }

	        return mRequestQueue;
	    }
	    public RequestQueue getRequestQueue(Context context) {
	        if (mRequestQueue == null) {
	            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	        }

	        return mRequestQueue;
	    }
	    
	    /**
	     * The queue is ensured first because the ImageLoader is built on it; LruBitmapCache keeps
	     * decoded bitmaps in memory.
	     */
	    public ImageLoader getImageLoader(Activity activityObj) {
	    	getRequestQueue(activityObj);
	        if (mImageLoader == null) {
	            mImageLoader = new ImageLoader(this.mRequestQueue,
	                    new LruBitmapCache());
	        }
	        return this.mImageLoader;
	    }

	    public <T> void addToRequestQueue(Request<T> req, String tag,Activity activityObj) {
	        // Volley's DefaultRetryPolicy adds the current timeout times the multiplier after each
	        // failure, so with timeout T and multiplier 1 the six attempts wait T, 2T, 4T, 8T, 16T
	        // and 32T.
	        req.setRetryPolicy(new DefaultRetryPolicy(WebConstants.CONNECTION_TIMEOUT, 5, 1));
	        // set the default tag if tag is empty
	        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
	        getRequestQueue(activityObj).add(req);
	    }

	    /**
	     * No retry policy is set here, so the request keeps whatever policy it already had.
	     */
	    public <T> void addToRequestQueue(Request<T> req,Activity activityObj) {
	        req.setTag(TAG);
	        getRequestQueue(activityObj).add(req);
	    }

	    /**
	     * Cancels queued and running requests whose tag equals the given one; does nothing if no
	     * queue was ever built.
	     */
	    public void cancelPendingRequests(Object tag) {
	        if (mRequestQueue != null) {
	            mRequestQueue.cancelAll(tag);
	        }
	    }
	    
	    public void register(Context context,String regId)
	    {
	    	// A null id sends nothing. The device is marked registered once the server has the id.
	    	if(regId != null)
	    	{
	    		// Send id to server
                submitPushInfoOnServer(regId);
	    	}
	    }
	    
	    /**
	     * Held from acquireWakeLock until releaseWakeLock.
	     */
	    private PowerManager.WakeLock wakeLock;
		private final int MAX_ATTEMPTS = 5;
		private final int BACKOFF_MILLI_SECONDS = 2000;
		private final Random random = new Random();
	    	    
	    /**
	     * The flags turn the screen on bright when acquired and keep it on briefly after release.
	     * acquire is called without a timeout, so the lock is held until releaseWakeLock.
	     */
	    public void acquireWakeLock(Context context) {
	        // Releasing a previous lock still held means repeated calls hold one lock rather than
	        // stacking them.
	        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
	        
	 
	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |  
	                                    PowerManager.ACQUIRE_CAUSES_WAKEUP |  
	                                    PowerManager.ON_AFTER_RELEASE, "WakeLock");
	        wakeLock.acquire();
	    }
	 
	    /**
	     * Needs a prior acquireWakeLock, which creates the lock.
	     */
	    public void releaseWakeLock() {
	        wakeLock.release();
	 
	    }
	    
	    /**
		 * Sends the push registration id and the device id to the server
		 */
		public void submitPushInfoOnServer(String registrationId)
		{
	        String tag_json_arry = "pushRequest";
	         String url = "https://backend.example/superrecharge/devicedata.php";
	        JSONObject jsonRequest = new JSONObject();
	        try {
	        	// Payload keys are "pt" for the registration id and "did" for the device id.
	        	jsonRequest.put("pt",registrationId);
	        	jsonRequest.put("did", Utility.getDeviceId(this));
	        	
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        JsonObjectRequest jsonObj = new JsonObjectRequest
	        		(
	        		Request.Method.POST,
	        		url,
	        		jsonRequest,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	// Marks the device registered only on a successful reply; the error
	                    	// listener does nothing, so the flag stays as it was after a failure.
	                    	GCMRegistrar.setRegisteredOnServer(AppController.this, true);
	                    }
	                }, 
	                
	                 new Response.ErrorListener() {

						@Override
						public void onErrorResponse(
								VolleyError error) {
						}
	                     
	                 }
	                );

		        if(mRequestQueue == null)
				{
					// Building the queue here means that, when getInstance returns this same
					// object, getRequestQueue finds it already set and never reads the null
					// activity passed below.
					mRequestQueue = Volley.newRequestQueue(AppController.getAppContext());
				}
		        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry,null);
		}
	}
