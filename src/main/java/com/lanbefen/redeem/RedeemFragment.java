/*
 * Lets a user spend their stored wallet balance on a prepaid mobile recharge, either for their own
 * number or for one typed in or picked from contacts. onViewCreated sets the labels in English or
 * Hindi by Utility.isEnglishChoosen. It also wires the radio group, contacts button, operator
 * spinner and recharge button, shows the stored balance and posts the user's email each time the
 * view is created. Tapping recharge runs makeRedeemCall, which checks the number, operator and
 * balance locally before posting the redeem request through the AppController request queue. A
 * successful reply shows a confirmation or rating dialog and then refetches the balance with
 * getBalanceOfUser. Each response callback does UI work only while the fragment is visible.
 */
package com.lanbefen.redeem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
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

/**
 * Every view lookup goes through getActivity().findViewById rather than the inflated view, so the
 * IDs used here must be unique within the host activity's view tree.
 */
public class RedeemFragment extends Fragment {

    EditText contactNumberTextView;
    Button addressBookBtn;
    /**
     * Holds the last number read from a picked contact; it is cleared before each new pick and
     * otherwise only written, never read, in this class.
     */
    String contactNumber = "";
    private ProgressDialog progressDialog;
    /**
     * Shown, not cancelable, while a recharge request is pending; dismissed with the view.
     */
    private ProgressDialog pDialog;

    public RedeemFragment() {

        //Default Constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_redeem, container, false);


        return  view;
    }

    /**
     * The radio listener set up here reads contactNumberTextView and addressBookBtn. Both are
     * assigned in this method before any user tap can fire it, so those assignments must stay
     * ahead of any code that checks the radios programmatically.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactNumberTextView = (EditText) getActivity().findViewById(R.id.ContactNumber);
        contactNumberTextView.setText(Utility.getUserContactNumber(getActivity()));

        //Text Descrption of Screen
        TextView titleTextViewObj = (TextView) getActivity().findViewById(R.id.titleTextView);
        titleTextViewObj.setText(Utility.isEnglishChoosen(getActivity()) ? "For now we support recharging prepaid numbers only" : "अभी के लिए हम सिर्फ प्रीपेड मोबाइल रिचार्ज करते है ");
        addRadioButtonHandling();

        addAddressBookButton();

        updateCurrentBalance();

        addRechargeButton();


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);

        // Starts disabled to match own-number mode, the same state the radio listener restores
        // when radioYou is checked.
        contactNumberTextView.setEnabled(false);

        Spinner spinnerOperator = (Spinner) getActivity().findViewById(R.id.operators);
        spinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder entry: it is relabelled as a prompt in the chosen
                // language, and makeRedeemCall refuses to send a request while it is selected.
                if (position == 0) {
                    ((AppController) getActivity().getApplication()).sendGAEvent("RedeemOperator:" + position, "RO");
                    if (Utility.isEnglishChoosen(getActivity())) {
                        ((TextView) parent.getChildAt(0)).setText("Select operator");
                    } else {
                        ((TextView) parent.getChildAt(0)).setText("ऑपरेटर चुने");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starting on the placeholder means the user must pick an operator explicitly before a
        // recharge can be sent.
        spinnerOperator.setSelection(0);
        ((AppController) getActivity().getApplication()).sendGAEvent("OpenedRedeemScreen", "ORS");


        // Runs on every view creation, so the email is posted again each time the screen is
        // opened, as long as Utility holds a non-empty email.
        submitEmailAddressInformation();
    }

    private void addRechargeButton() {
        Button rechargeNow = (Button)getActivity().findViewById(R.id.rechargeNow);
        rechargeNow.setText(Utility.isEnglishChoosen(getActivity()) ? "Recharge now" : "रिचार्ज करें");
        rechargeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AppController) getActivity().getApplication()).sendGAEvent("RechargeButtonTappedOnRedeemScreen", "RTORS");
                makeRedeemCall();
            }
        });

        TextView bottomTextViewObj = (TextView) getActivity().findViewById(R.id.bottomtextView);
        // The minimum of 30 shown here is the same threshold makeRedeemCall uses to choose its
        // low-balance message, so the two must change together.
        bottomTextViewObj.setText(Utility.isEnglishChoosen(getActivity()) ? "Minimum recharge value is Rs 30" : "न्यूनतम रिचार्ज की राशि ₹ 30 है") ;


        TextView delayTextViewObj = (TextView) getActivity().findViewById(R.id.delayTextView);
        delayTextViewObj.setText(Utility.isEnglishChoosen(getActivity()) ? "If your recharge is not processed immediately then wait upto 24 hours if it is missing even after that then contact us at help@rechargeapp.example" : "अगर आपका रिचार्ज तुरंत नहीं हुआ है तो कृपया 24 घंटो तक प्रतीक्षा करें. अगर फिर भी आपका रिचार्ज नहीं हो पता तो हमे help@rechargeapp.example पर सूचित करें");


    }

    private void updateCurrentBalance() {
        TextView textViewBalance = (TextView) getActivity().findViewById(R.id.currentBalance);
        // The stored balance string is shown with ".0" appended, so a stored "45" displays as "₹
        // 45.0". An empty stored value shows "₹ .0".
        String balance = "₹ " + Utility.getUserBalance(getActivity()) + ".0" ;
        textViewBalance.setText((Utility.isEnglishChoosen(getActivity()) ? "Available Balance:" : "उपलब्ध शेष राशि: ") + balance);

    }

    private boolean isNumberValidated(String enteredNumber) {
        // Delegates to PhoneNumberUtils.isGlobalPhoneNumber. This is the second check in
        // makeRedeemCall, applied after the length and regex test.
        return  PhoneNumberUtils.isGlobalPhoneNumber(enteredNumber);
    }

    private void makeRedeemCall() {
        // Optional "+" followed by 10 or 11 digits.
        String regexStr = "^[+]?[0-9]{10,11}$";
        // The number is rejected only when it is neither exactly 10 characters long nor a regex
        // match. "9876543210" passes on length and "09876543210" passes on the regex.
        // "+919876543210" fails both, because it has 12 digits after the "+", and gets this toast.
        if(contactNumberTextView.getText().toString().length() != 10 && (!contactNumberTextView.getText().toString().matches(regexStr))) {
            ((AppController) getActivity().getApplication()).sendGAEvent("RechargeFailureOnRedeemScreen" + "Please enter a valid number", "RFORSERRORMSG");
            Toast.makeText(getActivity(), "Please enter a valid number", Toast.LENGTH_LONG).show();

        } else if (isNumberValidated(contactNumberTextView.getText().toString())) {
            String tag_json_arry = "makeRedeemCall";

            Spinner spinnerOperator = (Spinner) getActivity().findViewById(R.id.operators);
            int selectedOperatorIndex = spinnerOperator.getSelectedItemPosition();

            // Index 0 is the spinner placeholder, so no request is built until a real operator is
            // chosen.
            if (selectedOperatorIndex == 0) {
                if (Utility.isEnglishChoosen(getActivity())) {
                    showRedeemErrorDialog("Please select an operator");

                } else {
                    showRedeemErrorDialog("कृपया ऑपरेटर चुने");
                }

                return;
            }

            Spinner spinnerAmount = (Spinner) getActivity().findViewById(R.id.rechargeBy);
            String balance = Utility.getUserBalance(getActivity());

            int actualBalanceAmount = 0;
            // An empty stored balance is treated as 0, which always lands in the low-balance
            // branch below.
            if ( !(balance.equals(""))) {
                actualBalanceAmount = Integer.parseInt(balance);
            }
            // The selected amount is parsed as a double and truncated, so an entry of "50.0"
            // compares as 50.
            int rechargeableAmount = (int )Double.parseDouble(spinnerAmount.getSelectedItem().toString());


            // Worked cases for a 50 recharge: with balance 25, it is below both 50 and 30, so the
            // minimum-recharge message shows. With balance 40, it is below 50 only, so the "not
            // sufficient for ₹50" message shows. With balance 60, the request is sent.
            if (actualBalanceAmount < rechargeableAmount) {

                ((AppController) getActivity().getApplication()).sendGAEvent("RechargeLowBalanceIssueOnRedeemScreen", "RLBIORS");


                // Balance is below the minimum recharge of 30
                if (actualBalanceAmount < 30) {

                    if (Utility.isEnglishChoosen(getActivity())) {
                        showRedeemErrorDialog("Sorry, but your current balance is less than minimum recharge amount");
                    } else {
                        showRedeemErrorDialog("क्षमा करें, आपके खाते में बकाया राशि न्यूनतम रिचार्ज राशि से काम है ");
                    }


                } else  {

                    if (Utility.isEnglishChoosen(getActivity())) {
                        showRedeemErrorDialog("Sorry, We cannot proceed. Your current balance is not sufficient for recharge of ₹" + rechargeableAmount);
                    } else {
                        showRedeemErrorDialog("क्षमा करें, आपके खाते में बकाया राशि न्यूनतम रिचार्ज राशि से काम है = ₹" + rechargeableAmount);
                    }


                }



            } else {



                // The body carries the user id, the raw spinner texts for amount and operator, a
                // fixed region and the value from getUserOneTimePassword as "salt". If put throws,
                // the exception is only printed and the request still goes out with whatever
                // fields were added.
                String url = "https://api.rechargeapp.example/superrecharge/redeem.php";
                JSONObject jsonRequest = new JSONObject();
                try {
                    jsonRequest.put("userid", Utility.getUserID(getActivity()));
                    jsonRequest.put("rechargeamount", spinnerAmount.getSelectedItem().toString());
                    jsonRequest.put("operator", spinnerOperator.getSelectedItem().toString());
                    jsonRequest.put("region", "Delhi");
                    jsonRequest.put("salt", Utility.getUserOneTimePassword(getActivity()));
                    // A number typed with "+" already has its country code. Any other gets "+91" in
                    // place of a leading 0, so "9876543210" and "09876543210" are sent as
                    // "+919876543210".
                    String rechargeNumber = contactNumberTextView.getText().toString();
                    jsonRequest.put("rechargenumber", rechargeNumber.startsWith("+") ? rechargeNumber : ("+91"+rechargeNumber.replaceFirst("^0", "")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A fresh dialog is created per request, and pDialog keeps the latest one so
                // onDestroyView can dismiss it.
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Processing Recharge..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();


                JsonObjectRequest jsonObj = new JsonObjectRequest
                        (Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Responses can arrive after the fragment is hidden or detached,
                                // when getActivity() may return null, so all UI work runs only
                                // while visible. The progress dialog is dismissed with the view.
                                if(isVisible() == true)
                                {

                                    // optInt yields 0 when "code" is absent or not numeric, so
                                    // such a response takes the success branch.
                                    int responseCode = response.optInt("code");

                                    if (responseCode == 0) {

                                        ((AppController) getActivity().getApplication()).sendGAEvent("RechargeSuccessOnRedeemScreen", "RSORS");


                                        // Before the rating dialog has been shown, a success opens
                                        // showiRateDialog. That dialog calls setIsRateShown(true),
                                        // which switches later successes to the plain processing
                                        // dialog.
                                        if (Utility.isRateShown(getActivity())) {
                                            showDialog();

                                        } else {

                                            showiRateDialog();
                                        }

                                        // getBalanceOfUser is asynchronous. updateCurrentBalance
                                        // therefore redraws the old stored value right away, and
                                        // the new balance appears only when the wallet response
                                        // arrives and calls it again.
                                        getBalanceOfUser();
                                        updateCurrentBalance();


                                    } else {

                                        // optString returns an empty string when "description" is
                                        // missing, and the error dialog then shows an empty
                                        // message.
                                        String textMsg  = response.optString("description");

                                        ((AppController) getActivity().getApplication()).sendGAEvent("RechargeFailureOnRedeemScreen" + textMsg, "RFORS");
                                        showErrorDialog(textMsg);


                                    }
                                    pDialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(isVisible() == true)
                                {
                                    // The progress dialog is dismissed before the error dialog is
                                    // shown, so the user can read and close the error.
                                    pDialog.dismiss();
                                    showErrorDialog(Utility.isEnglishChoosen(getActivity()) ? "We could not get an answer to your recharge request. Please check your connection and your balance before trying again." : "आपके रिचार्ज अनुरोध का जवाब नहीं मिल सका। दोबारा कोशिश करने से पहले अपना इंटरनेट कनेक्शन और बकाया राशि जाँच लें।");
                                }
                            }
                        });
                // Queued with the tag and activity, and answered through the two listeners above.
                AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry, getActivity());


            }

        } else {
            ((AppController) getActivity().getApplication()).sendGAEvent("RechargeFailureOnRedeemScreen" + "Please enter a valid number", "RFORSERROR");
            Toast.makeText(getActivity(), "Please enter a valid number", Toast.LENGTH_LONG).show();
        }



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Shown after a successful redeem once the rating dialog has already been shown; its single
     * button only closes it.
     */
    private void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Processing Recharge");
        alertDialogBuilder.setMessage("We have received your recharge request, it may take upto 2 hours to process your recharge.");
        alertDialogBuilder.setPositiveButton("Cool",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Its YES button opens the app's store listing through an ACTION_VIEW intent. There is no
     * negative button, so declining means dismissing the dialog.
     */
    private void showiRateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Super Recharge");
        alertDialogBuilder.setMessage("Wow, you just gor a free recharge. Would you mind rating us 5 stars on Play store for the same ?");
        alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                arg0.dismiss();
                Intent intentObj = new Intent(Intent.ACTION_VIEW);
                intentObj.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solrira.superrecharge"));
                getActivity().startActivity(intentObj);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Display the dialog
        alertDialog.show();

        // The flag is set as soon as the dialog is shown, whether or not the user taps YES, so the
        // dialog is not offered again through the check in onResponse.
        Utility.setIsRateShown(getActivity(), true);

    }

    /**
     * Used for server and network failures. Its title is always English, while the button label
     * follows the language setting.
     */
    private void showErrorDialog(String textMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Some Error Occurred");
        alertDialogBuilder.setMessage(textMsg);
        alertDialogBuilder.setPositiveButton(Utility.isEnglishChoosen(getActivity()) ?  "Ok" : "ठीक",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Used for checks made locally before any request, with a localized title and button.
     */
    private void showRedeemErrorDialog(String textMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(Utility.isEnglishChoosen(getActivity()) ? "Oops!" : "ओह !" );
        alertDialogBuilder.setMessage(textMsg);
        alertDialogBuilder.setPositiveButton(Utility.isEnglishChoosen(getActivity()) ? "Ok" : "ठीक" ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();


            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void addAddressBookButton() {
        addressBookBtn = (Button) getActivity().findViewById(R.id.openAddressBook);
        // Hidden at first because the screen opens in own-number mode. The radio listener shows it
        // only in "Enter Number" mode.
        addressBookBtn.setVisibility(View.GONE);
        addressBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactNumber = "";
                openAddressBook();

            }
        });
    }

    /**
     * The returned row is read whenever data carries a URI, whatever the request and result codes
     * are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor c = null;
                try {
                    // Only column 0 (the number) of the first row is used; the cursor is closed in
                    // finally even if reading it throws.
                    c = getActivity().getContentResolver().query(uri, new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER,  ContactsContract.CommonDataKinds.Phone.TYPE }, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        String number = c.getString(0);
                        contactNumber = number;
                        // The picked number is written straight into the field unformatted, so it
                        // goes through the same checks in makeRedeemCall as a typed one.
                        contactNumberTextView.setText(number);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    private void openAddressBook() {
        ((AppController) getActivity().getApplication()).sendGAEvent("OpenedAddressBookOnRedeemScreen","OABORS");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // The pick result returns through onActivityResult, which fills the number field.
        startActivityForResult(intent, 1);
    }

    private void addRadioButtonHandling() {
        RadioGroup radioGroupObj = (RadioGroup) getActivity().findViewById(R.id.radioButton);
        RadioButton radioSelfBtn = (RadioButton) getActivity().findViewById(R.id.radioYou);
        radioSelfBtn.setText(Utility.isEnglishChoosen(getActivity()) ? "My Number" : "मेरा नंबर");
        RadioButton radioOtherBtn = (RadioButton) getActivity().findViewById(R.id.radioOther);
        radioOtherBtn.setText(Utility.isEnglishChoosen(getActivity()) ? "Enter Number" : "नंबर डालें");
        radioGroupObj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioSelfBtn = (RadioButton) group.findViewById(R.id.radioYou);
                RadioButton radioOtherBtn = (RadioButton) group.findViewById(R.id.radioOther);

                // In own-number mode, the field is locked to the stored contact number and the
                // contacts button is hidden. The other mode clears and unlocks the field, adds a
                // hint and shows the contacts button.
                if (radioSelfBtn.isChecked()) {
                    radioOtherBtn.setChecked(false);
                    contactNumberTextView.setEnabled(false);
                    contactNumberTextView.setText(Utility.getUserContactNumber(getActivity()));
                    contactNumberTextView.setHint("");
                    addressBookBtn.setVisibility(View.GONE);
                } else {
                    radioOtherBtn.setChecked(true);
                    contactNumberTextView.setEnabled(true);
                    contactNumberTextView.setText("");
                    contactNumberTextView.setHint(Utility.isEnglishChoosen(getActivity()) ? "Mobile Number" : "मोबाइल नंबर");
                    addressBookBtn.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void getBalanceOfUser() {

        String tag_json_arry = "balReq";
        // User id and salt travel in the query string of a GET.
        String url = "https://api.rechargeapp.example/superrecharge/wallet.php?userid="+ Utility.getUserID(getActivity())+"&salt="+Utility.getUserOneTimePassword(getActivity());

        JsonObjectRequest jsonObj = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(isVisible() == true)
                        {

                            // optString stores an empty string if "current_balance" is missing.
                            // makeRedeemCall then reads that as 0, and the balance line shows "₹
                            // .0".
                            Utility.setUserBalance(getActivity(),response.optString("current_balance"));
                            updateCurrentBalance();

                        }
                    }
                }, new Response.ErrorListener() {

                    // Failures are ignored, so the stored balance and its display keep their
                    // previous value.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry, getActivity());


    }

    private void submitEmailAddressInformation() {
        String email = Utility.getEmailAddress(getActivity());
        // Without a stored email, nothing is sent.
        if (email == null || email.length() <= 0) {
            return ;
        }

        String tag_json_arry = "makeUserInfoCall";
        String url = "https://api.rechargeapp.example/superrecharge/submitUserInfo.php";
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userid", Utility.getUserID(getActivity()));
            jsonRequest.put("email", email);
            jsonRequest.put("contact", Utility.getUserContactNumber(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply and any error are both ignored, so the screen behaves the same whether or not
        // the post succeeds.
        JsonObjectRequest jsonObj = new JsonObjectRequest
                (Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry, getActivity());



    }

}
