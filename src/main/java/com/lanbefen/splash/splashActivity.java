/*
 * Shows a splash screen at launch and then routes the user to the main screen or the login screen.
 * It first fetches a push token if none is stored and the device is online. If no language is
 * stored yet, it asks for one with a dialog, and routing waits for a button press. Otherwise
 * routing starts at once. The route is decided 5 seconds later from the stored verification
 * status. The static flag, the handler and the receiver are all cleaned up in onDestroy.
 */
package com.lanbefen.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.lanbefen.home.MainActivity;
import com.lanbefen.login.loginActivity;

public class splashActivity extends Activity {
	
	/**
	 * Static, so it is shared by every instance for the life of the process; it is set while a
	 * splash is up, and cleared when it is destroyed or by the next onCreate, which then finishes
	 * at once.
	 */
	static boolean isLaunched=false;

	/**
	 * Created only in getGCMToken, so it stays null on launches that skip registration, and
	 * onDestroy checks for that before unregistering; its onReceive is empty, so matching
	 * broadcasts have no effect.
	 */
	private BroadcastReceiver mHandleMessageReceiver=null;
	/**
	 * Runs the routing after the splash time; whatever is still pending is dropped at destroy.
	 */
	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a launch with the flag clear shows the splash; a launch while a splash is up
		// finishes immediately and clears the flag, so the one after that shows the splash again.
		if(!isLaunched)
		{
			((AppController) getApplication()).sendGAEvent("APP Launched", "Application Launched");
			// Android requires window features to be requested before setContentView, or the
			// request throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_splash);
			// The token check runs before, and independently of, the language and routing steps,
			// so routing is never delayed by registration.
			checkForToken();
			checkForLanguage();
		    isLaunched=true;
		}
		else
		{
			isLaunched=false;
			splashActivity.this.finish();
		}
		
		
	}
	
	private void checkForLanguage()
	{
		// With a stored choice the timed routing starts immediately; otherwise nothing routes
		// until one of the dialog buttons is pressed.
		if(Utility.isLanguageChoosen(splashActivity.this))
		{
			checkForNumber();
		}
		else
		{ 
			showLanguageAlert();
		}
	}
	
	private void showLanguageAlert() {
		
	   // Not cancelable, so the user must pick; each button stores both the language and the
	   // chosen flag, which makes later launches skip this dialog, then starts the same timed
	   // routing.
	   AlertDialog dialog= new AlertDialog.Builder(splashActivity.this)
	    .setTitle("Super Recharge")
	    .setCancelable(false)
	    .setMessage("Choose your language \nअपनी भाषा चुनें")
	    .setPositiveButton("English", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	 Utility.setIsEnglishChoosen(splashActivity.this, true);
	        	 Utility.setIsLanguageChoosen(splashActivity.this, true);
	        	 checkForNumber();
	        	 ((AppController) getApplication()).sendGAEvent("ENGLISH", "ENGLISHCHOOSEN");
	        }
	    })
	    .setNegativeButton("हिन्दी", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	Utility.setIsEnglishChoosen(splashActivity.this, false);
	        	Utility.setIsLanguageChoosen(splashActivity.this, true);
	        	checkForNumber();
	        	((AppController) getApplication()).sendGAEvent("HINDI", "HINDICHOOSEN");
	        }
	    })
	    .create();
	    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // The shortcut is only requested on this path, that is on launches where no language has
        // been stored yet.
        addShortcut();
		
	}
	
	private void checkForNumber()
	{
	    // Verification status is read when the runnable fires, not when it is posted, so a change
	    // within the 5000 ms still decides the route; both targets finish the splash.
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	        	 if(Utility.getUserVerificationStatus(splashActivity.this))
	 			{
	 				goToOffersScreen();
	 				((AppController) getApplication()).sendGAEvent("Move To Offers Screen", "GoToOffers");
	 			}
	 			else
	 			{
	 				((AppController) getApplication()).sendGAEvent("Move To Verify Screen", "GoToNumberVerify");
	 				goToLoginScreen();
	 			}
	         } 
	    }, 5000);
	}
	
	
	private void goToOffersScreen() {
		
		Intent intent=new Intent(splashActivity.this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target in the task has the
		// activities above it cleared and receives the intent instead of a new instance being
		// created.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		splashActivity.this.finish();
		
	}
	
	private void goToLoginScreen() {
		
		Intent intent=new Intent(splashActivity.this,loginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		splashActivity.this.finish();
		
	}
	
	private void checkForToken()
	{
		// An empty stored token means none has been saved; without a connection nothing is
		// attempted again during this launch.
		if(Utility.getDeviceTokenInfo(splashActivity.this).length() <= 0)
		{
			if(Utility.isConnectedToInternet(splashActivity.this)){
				getGCMToken();
	        }
		}
	}
	
	private void getGCMToken()
	{
		mHandleMessageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	
	        }
	    };
	    
	    ((AppController) getApplication()).sendGAEvent("SplashFetchToken", "SFT");
	    
		GCMRegistrar.checkDevice(splashActivity.this);
	    GCMRegistrar.checkManifest(splashActivity.this);
	    registerReceiver(mHandleMessageReceiver, new IntentFilter("YOUR_GCM_SENDER_ID"));
	    
	    // An empty id means the device is not registered yet, so registration is started and its
	    // result is not stored here. Otherwise the id is saved only when it is registered on the
	    // server and differs, ignoring case, from the stored one.
	    final String regId = GCMRegistrar.getRegistrationId(splashActivity.this);
	    if (regId.equals("")) {
	      GCMRegistrar.register(splashActivity.this,"YOUR_GCM_SENDER_ID");
	    }
	    else {
	    	
	        if (GCMRegistrar.isRegisteredOnServer(splashActivity.this)) {
	        	if(!regId.equalsIgnoreCase(Utility.getDeviceTokenInfo(splashActivity.this)))
				{
					Utility.setDeviceTokenInfo(splashActivity.this, regId);
				}
	        } 
	    }
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending routing keeps a splash that is closed within the 5 seconds, for
		// example by Back, from opening a screen afterwards.
		handler.removeCallbacksAndMessages(null);
		isLaunched=false;
		if (mHandleMessageReceiver != null) {
		     unregisterReceiver(mHandleMessageReceiver);
			}
	}
	
private void addShortcut() { 
        
        // The shortcut re-launches this activity with ACTION_MAIN; a launcher that handles the
        // install broadcast adds an icon with this name and image.
        Intent shortcutIntent = new Intent(getApplicationContext(), splashActivity.class); 
        shortcutIntent.setAction(Intent.ACTION_MAIN); 
 
        Intent addIntent = new Intent(); 
        addIntent 
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Super Recharge"); 
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
        Intent.ShortcutIconResource.fromContext( 
                                getApplicationContext(), R.drawable.ic_launcher));
        addIntent 
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT"); 
        getApplicationContext().sendBroadcast(addIntent); 
} 
	
}
