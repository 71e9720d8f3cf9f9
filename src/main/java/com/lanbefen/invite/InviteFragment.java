/*
 * Shows the invite screen: a header image sized to the display, share buttons and a text about the
 * referral reward in the chosen language. shortURLOfOurApp fills shareURL, either from the cached
 * invite URL or by building a store link with the user id as referrer and sending it to a URL
 * shortener. Until the shortener replies, shareURL holds the long link. Each click listener reads
 * the field at tap time, so it shares whatever value it holds then. Each share button logs an
 * analytics event and passes shareURL to a Utility helper for its channel, and the copy button
 * puts a message with the link on the clipboard.
 */
package com.lanbefen.invite;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class InviteFragment extends Fragment
{
	
	/**
	 * The framework recreates fragments through a public no-argument constructor.
	 */
	public InviteFragment()
	{
		
	}
	
	/**
	 * Empty until shortURLOfOurApp runs; the shortener's reply may replace it later.
	 */
	public String shareURL = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        
        return view;
    }
	
	 private void shortURLOfOurApp()
	 {
		 	// An empty cached value means no short URL is stored, so one is requested.
		 	if(Utility.getInviteURL(getActivity()).equals(""))
		 	{
		 		// The referrer parameter carries the user id inside the store link.
		 		shareURL = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"&referrer="+Utility.getUserID(getActivity());
				//shorten the share link through the URL shortener
			  	final ProgressBar spinner = (ProgressBar)getActivity().findViewById(R.id.progressBar);
		        // The progress bar stays visible until one of the two callbacks hides it.
		        spinner.setVisibility(View.VISIBLE);
			   String tag_json_arry = "urlShortnerInvite";
		        // Uri.encode escapes the long link so its own separators stay inside the url
		        // parameter, e.g. "&referrer=" becomes "%26referrer%3D".
		        String url = "https://backend.example/superrecharge/ss/yourls-api.php?action=shorturl&username=app&password=YOUR_PASSWORD&format=json&url="+Uri.encode(shareURL);
		        JsonObjectRequest jsonObj = new JsonObjectRequest
		        		(
		        		Request.Method.GET,
		        		url,
		        		null,
		                new Response.Listener<JSONObject>() { 
		                	 
		                	
		                    @Override
		                    public void onResponse(JSONObject response) 
		                    {				
		                    	// A reply arriving after the fragment is hidden is dropped:
		                    	// nothing is cached and shareURL keeps the long link.
		                    	if(isVisible())
		                    	{
		                    		// Without "shorturl" the long URL is kept for sharing, and the
		                    		// empty value cached, so shortening runs again next visit.
		                    		shareURL = response.optString("shorturl", shareURL);
		                    		spinner.setVisibility(View.GONE);
		                    		Utility.setInviteURL(getActivity(),response.optString("shorturl"));
		                    	}
		                    }
		                }, 
		                
		                 new Response.ErrorListener() 
		                 {
							@Override
							public void onErrorResponse(VolleyError error) 
							{								
								// shareURL keeps the long link and nothing is cached, so the next
								// visit asks again.
								spinner.setVisibility(View.GONE);
							}	                     
		                 }
		                );

		        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry,getActivity());
		 	}
		 	else
		 	{
		 		// A cached short URL skips the request and the progress bar entirely.
		 		shareURL = Utility.getInviteURL(getActivity());
		 	}
	 }
	 
	 
	 @Override
	 public void onViewCreated(final View view,
	            @Nullable
	            Bundle savedInstanceState) {
		 	super.onViewCreated(view, savedInstanceState);
		 	// Runs before the listeners are set, so shareURL already holds the cached or long link
		 	// by the first tap.
		 	shortURLOfOurApp();

            ((AppController) getActivity().getApplication()).sendGAEvent("OpenedInviteSection", "OIS");
	        
	        //top image work
	        ImageView topImageView = (ImageView)getActivity().findViewById(R.id.topImageView);
	        // Display size in pixels; the image is fit into a box of full width and half the
	        // height with its aspect ratio kept, e.g. 1080x1920 gives a 1080x960 box.
	        DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
	    	if(isVisible())
	        {
	        	Picasso.with(getActivity())
	   		 			.load(R.drawable.invite_bg)
	   		 			.resize(width,height/2)
	                    .centerInside()   		 			
	   		 			.into(topImageView);
	        }
	    	
	    	//top image done
	    	
	    	//setting click listeners
	    	ImageView emailImgView = (ImageView)getActivity().findViewById(R.id.email_icon);
	    	emailImgView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((AppController) getActivity().getApplication()).sendGAEvent("OpenedInviteEmail", "OIE");
					// Receives the fragment's root view, the activity and the current shareURL.
					Utility.inviteAFriendViaEmail(view,getActivity(),shareURL);
					
				}        		
            });
	    	
	    	ImageView smsImgView = (ImageView)getActivity().findViewById(R.id.sms_icon);
	    	smsImgView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((AppController) getActivity().getApplication()).sendGAEvent("OpenedInviteSMS", "OISMS");
					Utility.inviteAFriendViaSMS(view,getActivity(),shareURL);
					
				}        		
            });
	    	
	    	ImageView whatsAppImgView = (ImageView)getActivity().findViewById(R.id.whatsapp_icon);
	    	whatsAppImgView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((AppController) getActivity().getApplication()).sendGAEvent("OpenedInviteWhatsApp", "OIWA");
					Utility.inviteAFriendViaWhatsApp(view,getActivity(),shareURL);
					
				}        		
            });	    	
	    	
	    	
	    	ImageView fbImgView = (ImageView)getActivity().findViewById(R.id.fb_icon);
	    	fbImgView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((AppController) getActivity().getApplication()).sendGAEvent("OpenedInviteFB", "OIFB");
					Utility.inviteAFriendViaFacebook(view,getActivity(),shareURL);
					
				}        		
            });	
	    	
	    	ImageView twitterImgView = (ImageView)getActivity().findViewById(R.id.twitter_icon);
	    	twitterImgView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((AppController) getActivity().getApplication()).sendGAEvent("OpenedInviteTwitter", "OIT");
					Utility.inviteAFriendViaTwitter(view,getActivity(),shareURL);
					
				}        		
            });	
	    	//copy link image view
	    	ImageView copyImgView = (ImageView)getActivity().findViewById(R.id.copy_icon);
	    	copyImgView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The clipboard text is the fixed message with shareURL appended.
					Utility.copyToClipboard(getActivity(),"Hey, \n\nYou know what ? I found this awesome app Super Recharge on google play and it gives free mobile recharges for downloading apps from play store. Download it from here so that we both can earn : "+shareURL);
					Toast.makeText(getActivity(), "link copied for sharing", Toast.LENGTH_LONG).show();
					((AppController) getActivity().getApplication()).sendGAEvent("OpenedInviteCopied", "OIC");
					
				}        		
            });
	    	
	    	TextView textViewObj = (TextView)getActivity().findViewById(R.id.textViewBottom);
	    	// The reward text follows the stored language choice, like the form prompts.
	    	textViewObj.setText(Utility.isEnglishChoosen(getActivity())?"You can earn UNLIMITED credits with help of your friends, Share us tapping any of the option below and you can earn Rs 5 for each successful install":"आप अपने दोस्तों के सहयोग से असीमित राशि कमा सकते हैं | नीचे से किसी भी एक विकल्प को चुने और ऐप शेयर करें और आपको हर एक वैध install के लिए ₹ 5 आपके खाते में जो\u095c दिए जायेंगे");
	 }
}
