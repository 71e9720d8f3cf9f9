/*
 * Shows a feedback form and posts the name, email, chosen type and body, with the stored user id
 * and contact number, as JSON through the shared Volley queue. onViewCreated prepares the screen:
 * it fills the email field, forces the soft keyboard visible, wires the send button and sets the
 * prompts for the stored language choice. A tap on send runs sendFeedback, which reads the views,
 * refuses an empty body and passes the values to submitFeedback. The response callbacks clear the
 * form or report failure only while the fragment is still visible. Every view is looked up through
 * the host activity rather than the fragment's own view.
 */
package com.lanbefen.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class feedbackFormFragment extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			@Nullable
            Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.form, container, false);
		return view;
	}
	
	@Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateEmailField();
        showKeyboard();
        addButtonHandling();
        ((AppController) getActivity().getApplication()).sendGAEvent("OpenedFeedbackScreen", "OFS");
        
        EditText editTextName = (EditText) getActivity().findViewById(R.id.EditTextName);
        // The prompts are hints, so an untouched body is empty and refused in sendFeedback.
        editTextName.setHint(Utility.isEnglishChoosen(getActivity())?"Enter your name":"कृपया अपना नाम डालें ");
        EditText editTextFeedbackBody = (EditText) getActivity().findViewById(R.id.EditTextFeedbackBody);
        editTextFeedbackBody.setHint(Utility.isEnglishChoosen(getActivity())?"Have something to say ? We are listening :)":"कुछ ओर कहना चाहते है ? हम सुन रहे है |");
    }
	
	/**
	 * Only the non-English case replaces the label, so the English label comes from the layout.
	 */
	private void addButtonHandling() {
		Button btnobj = (Button)getActivity().findViewById(R.id.ButtonSendFeedback);
		if(!Utility.isEnglishChoosen(getActivity()))
		{
			btnobj.setText("प्रस्ताव भेजे");
		}
		// Each tap logs an analytics event before sending, so taps refused for an empty body are
		// counted too.
		btnobj.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	((AppController) getActivity().getApplication()).sendGAEvent("OpenedSubmitFeedbackScreen", "OSFS");
	   		    sendFeedback();
	        }
     });
	}

	/**
	 * Runs each time the view is created, so a stored address overwrites anything typed before the
	 * view was rebuilt, and the analytics event fires on every opening.
	 */
	private void populateEmailField() {
		EditText editTextEmail = (EditText) getActivity().findViewById(R.id.EditTextEmail);
		editTextEmail.setText(Utility.getEmailAddress(getActivity()));
		
		((AppController) getActivity().getApplication()).sendGAEvent("GMAIL", "OSFSGMAIL");
	}
	
	/**
	 * The window token of the focused view is needed to close the keyboard; when nothing has focus
	 * no call is made.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		View focusedView = getActivity().getCurrentFocus();
		if (focusedView != null)
		{
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Sets the soft input mode on the whole activity window, not just this form, so it stays in
	 * force until the window mode is changed again.
	 */
	private void showKeyboard() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Only the body is checked, so the name and email may be empty. A body of only spaces has a
	 * length above zero and is sent, e.g. "  " has length 2.
	 */
	public void sendFeedback()
	{
		EditText editTextFeedbackBody = (EditText) getActivity().findViewById(R.id.EditTextFeedbackBody);
		String feedbackBody = editTextFeedbackBody.getText().toString();
		if (feedbackBody.length() > 0)
		{
			EditText inputName = (EditText) getActivity().findViewById(R.id.EditTextName);
			String nameOfUser = inputName.getText().toString();
			EditText inputEmail = (EditText) getActivity().findViewById(R.id.EditTextEmail);
			String emailOfUser = inputEmail.getText().toString();
			Spinner spinner = (Spinner) getActivity().findViewById(R.id.SpinnerFeedbackType);

			String feedbackType = spinner.getSelectedItem().toString();
			// The request is only queued here. The form is reset and the thanks toast shown
			// when the server has the feedback.
			submitFeedback(nameOfUser,emailOfUser,feedbackType,feedbackBody);
	        //close keyboard:
	        hideKeyboard();
		}
		else
		{
	        Toast.makeText(getActivity(), "Please enter some feedback", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs when the fragment is shown or hidden by a transaction, keeping the keyboard in step
	 * with whether the form is on screen.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden)
		{
			hideKeyboard();
		}
		else
		{
			showKeyboard();
		}
	}
	
	/**
	 * The tag lets cancelPendingRequests("submitFeedback") drop this request while it is still
	 * pending.
	 */
	private void submitFeedback(String nameOfUser,String emailOfUser,String feedbackType,String feedbackBody) {
		 String tag_json_arry = "submitFeedback";
	        String url = "https://backend.example/superrecharge/feedback.php";
	        
	        JSONObject jsonRequest = new JSONObject();
	        try {
	        	jsonRequest.put("uname", nameOfUser);
	        	jsonRequest.put("email", emailOfUser);
	        	jsonRequest.put("feedbacktype", feedbackType);
	        	// The user id and contact number come from stored values, not from the form.
	        	jsonRequest.put("uid", Utility.getUserID(getActivity()));
	        	jsonRequest.put("feedbacktext", feedbackBody);
	        	jsonRequest.put("mobileNumber", Utility.getUserContactNumber(getActivity()));
			} 
	        catch (JSONException e) 
			{
				// If a put throws, the request is still sent with the keys added before it.
				e.printStackTrace();
			}
	         
	        // The reply must parse as a JSON object; Volley sends a reply that does not parse to
	        // the error listener instead.
	        JsonObjectRequest jsonObj = new JsonObjectRequest
	        		(
	        		Request.Method.POST,
	        		url,
	        		jsonRequest,
	                new Response.Listener<JSONObject>() { 
	                	 
	                	
	                    @Override
	                    public void onResponse(JSONObject response) 
	                    {
	                    	// isVisible is false once the fragment is hidden or detached, and then
	                    	// the activity views may be gone, so nothing is touched.
	                    	if (!isVisible())
	                    	{
	                    		return;
	                    	}
	                    	((EditText) getActivity().findViewById(R.id.EditTextName)).setText("");
	                    	((EditText) getActivity().findViewById(R.id.EditTextFeedbackBody)).setText("");
	                    	((Spinner) getActivity().findViewById(R.id.SpinnerFeedbackType)).setSelection(0);
	                    	// setSelection(0) puts the spinner back on its first feedback type.
	                    	Toast.makeText(getActivity(), "Thank you for submitting the feedback", Toast.LENGTH_LONG).show();
	                    }
	                }, 
	                
	                 new Response.ErrorListener() 
	                 {
						@Override
						public void onErrorResponse(VolleyError error) 
						{
							// The form keeps the entries for another try.
							if (isVisible())
							{
								Toast.makeText(getActivity(), "Your feedback could not be sent, please try again", Toast.LENGTH_LONG).show();
							}
						}	                     
	                 }
	                );

	        // The queue applies the retry policy and tag set in addToRequestQueue.
	        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry,getActivity());
		
	}
}
