/*
 * Shows short status texts by category and lets the user page through them and share them. When
 * the view is created, it fetches the category list into a spinner and restores the last stored
 * category. Choosing a category fetches a batch of statuses and shows the first one. Prev and Next
 * move through the batch, and Next past the end fetches a fresh batch for the stored category.
 * statusesArray, statusIndex and listOfIndexes are shared by the network callbacks and the button
 * handlers, and onViewCreated must set them up before any fetch.
 */
package com.lanbefen.status;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFragment extends Fragment {
 
	private TextView statusTextViewObj;
	private ProgressBar progressBarObj=null;
	/**
	 * Position in statusesArray of the text on screen; reset to 0 by each new batch and may sit at
	 * -1 after Prev.
	 */
	int statusIndex=0;
	private Spinner statusListSpinner;
	/**
	 * Parallel to the spinner labels, filled in response order, so spinner position i maps to the
	 * category id at index i.
	 */
	private List<Integer> listOfIndexes=null;
	/**
	 * Starts empty, so Next before any batch arrives moves the index from 0 to 1, finds 1 not
	 * below length 0, and fetches a batch instead.
	 */
	private JSONArray statusesArray=new JSONArray();
	
    public StatusFragment(){}
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        // Child views are looked up later through the activity, not through this root view.
        View rootView = inflater.inflate(R.layout.fragment_status, container, false);
        return rootView;
    }
    
    private void loadSpinner()
    {
    	statusListSpinner =(Spinner) getActivity().findViewById(R.id.statuses);
    }
    private void fetchSpinnerItems()
    {
    	final String tag_json_arry = "fetchCategoryList";
		String url = "https://recharge-api.example/superrecharge/shuffler.php?requestedService=getCategories";
	    
		progressBarObj.setVisibility(View.VISIBLE);

		JsonArrayRequest jsonObj =new JsonArrayRequest(url,new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(
								JSONArray response) {
							
							progressBarObj.setVisibility(View.GONE);
							
							// The adapter and the stored category need an attached activity, as
							// the error dialog does.
							if(response !=null && StatusFragment.this.isVisible())
							{
							
								List<String> list = new ArrayList<String>();
								
								// A getJSONObject failure skips that item in both lists, keeping
								// labels and ids aligned.
								for(int index=0;index<response.length();index++)
								{
									try {
										
										 JSONObject jsonObj = response.getJSONObject(index);
										
										 String categoryName=jsonObj.optString("category_name");
					                	 String categoryID=jsonObj.optString("category_id");

					                	 list.add(categoryName);
					                	 listOfIndexes.add(Integer.parseInt(categoryID));
					                	 
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// The list is never null here; an empty response leaves the
								// spinner without an adapter, so no category is selected.
								if(!(list == null || list.isEmpty()))
								{
									ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(StatusFragment.this.getActivity(), android.R.layout.simple_spinner_item, list);
									dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									statusListSpinner.setAdapter(dataAdapter);
									
									// The stored id must parse as an integer; indexOf returns -1
									// when it is not in the list. Setting a selection fires the
									// listener below, which loads statuses for that category.
									int categoryId=Integer.parseInt(Utility.getLastCategoryID(StatusFragment.this.getActivity()));
									statusListSpinner.setSelection(listOfIndexes.indexOf(categoryId),false);
								}
								
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(
								VolleyError error) {
							if(StatusFragment.this.isVisible())
							{
								progressBarObj.setVisibility(View.GONE);
								
								NetworkResponse networkResponse = error.networkResponse;
						        // The retry dialog appears only for no response, status 0 or a 408
						        // timeout; any other HTTP error, such as 500, just hides the
						        // progress bar.
						        if (networkResponse == null || networkResponse.statusCode == 0 || networkResponse.statusCode == HttpStatus.SC_REQUEST_TIMEOUT ) 
						        {
						           showErrorDialog();
						        }
							}
						}
					});
			
			// The request is queued with a tag and the activity; the callbacks above run later
			// with the result.
			AppController.getInstance().addToRequestQueue(jsonObj,
					tag_json_arry,StatusFragment.this.getActivity());
			
			
			// Registered right away, before the response, so it only works once labels and ids
			// have been appended. For example, position 2 loads the third id that was added.
			statusListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
						 int categoryID=listOfIndexes.get(position);
						 fetchStatusForCategoryId(categoryID);
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
    }
    
    private void showErrorDialog()
    {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StatusFragment.this.getActivity());
		 
		// set title
		alertDialogBuilder.setTitle("Network Error");
 
		// set dialog message
		alertDialogBuilder
			.setMessage("Some Internet Connectivity issue has occured, please retry..")
			.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
					// Retry repeats the whole category fetch, including registering the selection
					// listener again.
					fetchSpinnerItems();
				}
			  })
			  .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			});
 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
 
			// show it
			alertDialog.show();
    }
    private void fetchStatusForCategoryId(int categoryID)
    {
    	final String tag_json_arry = "fetchCategoryIDInfo";
		// Asks for a batch of 20 statuses; the id is appended as a decimal number.
		String url = "https://recharge-api.example/superrecharge/shuffler.php?requestedService=getRandomStatus&statusCount=20&categoryID="+categoryID;
	    
		// Stored before the request is sent, so a later Next past the end, or the next visit, uses
		// this category even if the request fails.
		Utility.setLastCategoryID(StatusFragment.this.getActivity(),categoryID+"");
		
		progressBarObj.setVisibility(View.VISIBLE);
		
		JsonArrayRequest jsonObj =new JsonArrayRequest(url,new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(
								JSONArray response) {
							
							progressBarObj.setVisibility(View.GONE);
							
							if(response !=null)
							{
								
								try {
									
									// An empty array makes getJSONObject(0) throw; the exception
									// is caught, so the previous batch and index are kept.
									JSONObject jsonObj = response.getJSONObject(0);
									
									String statusText=jsonObj.optString("status");
									
	        	                	statusTextViewObj.setText(statusText);
	        	                	// Lets a long status scroll inside the text view.
	        	                	statusTextViewObj.setMovementMethod(new ScrollingMovementMethod());
	        	                	
	        	                	statusIndex=0;
	        	                	
	        	                	statusesArray=response;
	        	                	
        	                	} catch (JSONException e) {
        	                		e.printStackTrace();
        	                	}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(
								VolleyError error) {
							
							// On failure only the progress bar is hidden; the previous batch and
							// index stay as they were.
							progressBarObj.setVisibility(View.GONE);
						}
					});
			
			AppController.getInstance().addToRequestQueue(jsonObj,
					tag_json_arry,StatusFragment.this.getActivity());
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Must exist before fetchSpinnerItems, whose response handler appends to it and whose
    	// listener reads from it.
    	listOfIndexes=new ArrayList<Integer>();
    	
    	// Order matters: these calls assign statusListSpinner and progressBarObj, which
    	// fetchSpinnerItems dereferences.
    	loadSpinner();
    	
    	loadOtherComponents();
    	
    	fetchSpinnerItems();
    	
    	((AppController) getActivity().getApplication()).sendGAEvent("WhatsAppMSGSScreenOpened", "WAMSO");
	        
    }

	private void handlePrevious() {
		
		// For example, from index 0 this moves to -1, fails the check, shows the hint, and a
		// following Next shows item 0 again.
		statusIndex--;
		
		if(statusesArray !=null && statusIndex > -1)
		{
			try {
				
				JSONObject jsonObj = statusesArray.getJSONObject(statusIndex);
				
				String statusText=jsonObj.optString("status");
					
				statusTextViewObj.setText(statusText);
				statusTextViewObj.setMovementMethod(new ScrollingMovementMethod());
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// stay just before the first status so that Next shows it again
			if(statusIndex < -1)
			{
				statusIndex = -1;
			}
			Toast.makeText(StatusFragment.this.getActivity(), "Press Next", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void handleNext() {
		
		// For example, in a batch of 20 at index 19 this becomes 20, which is not below the
		// length, so a new batch is fetched and resets the index to 0. If that request fails, the
		// index stays past the end and each further Next fetches again.
		statusIndex++;
		
		if(statusesArray !=null && statusesArray.length() > statusIndex)
		{
			try {
				
				JSONObject jsonObj = statusesArray.getJSONObject(statusIndex);
				
				String statusText=jsonObj.optString("status");
					
				statusTextViewObj.setText(statusText);
				statusTextViewObj.setMovementMethod(new ScrollingMovementMethod());
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			fetchSelectedCategoryContents();
		}
		
	}

	private void fetchSelectedCategoryContents() {
		
		// Relies on a numeric category id stored earlier by fetchStatusForCategoryId.
		int categoryId=Integer.parseInt(Utility.getLastCategoryID(StatusFragment.this.getActivity()));
		
		fetchStatusForCategoryId(categoryId);
		
	}

	private void loadOtherComponents() {
		
		// Views are found through the activity, and each label is picked from the stored language
		// flag.
		progressBarObj=(ProgressBar)getActivity().findViewById(R.id.progressBarViewHelp);
		
		statusTextViewObj=(TextView)getActivity().findViewById(R.id.statusTextView);
		
		Button shareNowObj=(Button)getActivity().findViewById(R.id.shareNow);
		
		shareNowObj.setText(Utility.isEnglishChoosen(StatusFragment.this.getActivity()) ? "Share":"शेयर करें");
		
		Button previousTapped=(Button)getActivity().findViewById(R.id.previous);
		
		previousTapped.setText(Utility.isEnglishChoosen(StatusFragment.this.getActivity()) ? "Prev":"पिछला");
		
		Button nextTapped=(Button)getActivity().findViewById(R.id.next);
		
		nextTapped.setText(Utility.isEnglishChoosen(StatusFragment.this.getActivity()) ? "Next":"अगला");
		
		TextView textViewCategory=(TextView)getActivity().findViewById(R.id.chooseCategoryTextView);
		
		textViewCategory.setText(Utility.isEnglishChoosen(StatusFragment.this.getActivity()) ? "Please choose a category.":"कृपया एक श्रेणी(category) चुने");
		
		previousTapped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePrevious();
			}
		});
		
		nextTapped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNext();
			}
		});
		
		shareNowObj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				((AppController) getActivity().getApplication()).sendGAEvent("ShareTappedOnStatus", "STONS");
				
				// Shares whatever text is currently displayed, including an empty one before any
				// batch has loaded.
				Utility.shareStatusWithFriends(StatusFragment.this.getView(),StatusFragment.this.getActivity(),statusTextViewObj.getText().toString());
			}
		});
		
		
	}
	
	
	/**
	 * Returns a new array sorted by category_id compared as strings, so ids "2" and "10" come out
	 * as "10", "2". A missing key leaves that side empty. If reading an element fails, the copy
	 * loop and the sort are both skipped, and only the elements gathered so far are returned.
	 */
	private JSONArray getSortedJsonArray(JSONArray array)
	{
		List<JSONObject> jsons = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < array.length(); i++) {
			    jsons.add(array.getJSONObject(i));
			}
			Collections.sort(jsons, new Comparator<JSONObject>() {
			    @Override
			    public int compare(JSONObject lhs, JSONObject rhs) {
			        String lid = "" ; 
			        String rid = "" ;
			        try {
						lid = lhs.getString("category_id");
						rid = rhs.getString("category_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			        return lid.compareTo(rid);
			    }
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray(jsons);
	}
	 
}
