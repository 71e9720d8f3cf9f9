/*
 * Signs a user in with a mobile number and an SMS one-time password, in two steps. The request
 * button checks that the number has ten digits and posts it to the OTP endpoint. The verify button
 * posts number and password; on code 0 it saves the number, the returned user id, the password and
 * a verified flag through Utility, then opens MainActivity and finishes. Both requests share one
 * error listener that only shows a retry toast, and a nonzero code shows the backend's
 * description.
 */
package com.lanbefen.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.lanbefen.home.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: the backend sends a one-time password by SMS to the number, and a verified number gets
 * its user id. The password is kept and sent as "salt" with every later call.
 */
public class loginActivity extends Activity {

	private EditText mobileNumberEditText;
	private EditText otpEditText;

	/**
	 * Both requests share this listener. It treats timeouts and server errors alike, leaving the
	 * fields as typed so the user can tap again.
	 */
	private final Response.ErrorListener networkErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(loginActivity.this, "Network error, please retry", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((AppController) getApplication()).sendGAEvent("OpenedLoginScreen", "OLS");

		mobileNumberEditText = (EditText) findViewById(R.id.mobileNumber);
		otpEditText = (EditText) findViewById(R.id.otpField);

		Button requestOtpButton = (Button) findViewById(R.id.requestOtp);
		requestOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestOneTimePassword();
			}
		});

		Button verifyOtpButton = (Button) findViewById(R.id.verifyOtp);
		verifyOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyOneTimePassword();
			}
		});
	}

	private void requestOneTimePassword() {
		String number = mobileNumberEditText.getText().toString().trim();
		// Only a 10 digit number is sent.
		if (!number.matches("^[0-9]{10}$")) {
			Toast.makeText(this, "Please enter a valid 10 digit number", Toast.LENGTH_LONG).show();
			return;
		}

		String url = "https://backend.example/superrecharge/requestotp.php";
		// The body is {"mobile": number}. put with a non-null key and a String value does not
		// throw, so the catch is not reached.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("mobile", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// optInt returns 0 when "code" is missing or not a number, so a reply
						// without a code counts as success.
						if (response.optInt("code") == 0) {
							Toast.makeText(loginActivity.this, "The OTP is sent to you by SMS", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(loginActivity.this, response.optString("description"), Toast.LENGTH_LONG).show();
						}
					}
				}, networkErrorListener);
		AppController.getInstance().addToRequestQueue(jsonObj, "requestOtp", this);
	}

	private void verifyOneTimePassword() {
		// There is no ten-digit check here: the field is read again and posted as typed, so it
		// must still hold the number the password was sent to, and the backend's code decides.
		final String number = mobileNumberEditText.getText().toString().trim();
		final String otp = otpEditText.getText().toString().trim();

		String url = "https://backend.example/superrecharge/verifyotp.php";
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("mobile", number);
			jsonRequest.put("otp", otp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// As above, a missing code reads as 0, and optString then gives an empty
						// user id to store.
						if (response.optInt("code") == 0) {
							Utility.setUserContactNumber(loginActivity.this, number);
							Utility.setUserID(loginActivity.this, response.optString("userid"));
							// The password itself is stored. OfferWallFragment sends it as salt,
							// and a refusal there brings the user back to this screen.
							Utility.setUserOneTimePassword(loginActivity.this, otp);
							Utility.setUserVerificationStatus(loginActivity.this, true);
							((AppController) getApplication()).sendGAEvent("UserVerified", "UV");
							startActivity(new Intent(loginActivity.this, MainActivity.class));
							// finish takes the sign-in screen off the back stack, so Back from
							// MainActivity does not return here.
							finish();
						} else {
							Toast.makeText(loginActivity.this, response.optString("description"), Toast.LENGTH_LONG).show();
						}
					}
				}, networkErrorListener);
		AppController.getInstance().addToRequestQueue(jsonObj, "verifyOtp", this);
	}
}
