/*
 * Shows the user's cached contact number and balance, then refreshes the balance from the wallet
 * endpoint. onViewCreated queues the GET request first, draws the number and the cached balance at
 * once, and wires the redeem button. When the response arrives, the new balance is written to the
 * Utility cache and the balance text is redrawn from that cache. The screen text is read back from
 * Utility rather than from the response, so the cache is the state shared by the request callback
 * and the drawing methods.
 */
package com.lanbefen.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.lanbefen.home.MainActivity;

import org.json.JSONObject;

public class WalletFragment extends Fragment{

    /**
     * Only inflates the layout; the views are looked up later, from onViewCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        return view;
    }

    private void updateNumberOnScreen(){
        // Searches the activity's view hierarchy rather than the fragment's own view; the stored
        // number gets a fixed +91 prefix.
        TextView numberViewObj = (TextView) getActivity().findViewById(R.id.contactNumberTextView);
        numberViewObj.setText("+91" + Utility.getUserContactNumber(getActivity()));
    }

    private void handleRedeemButtonTap(){
        Button redeemObj = (Button) getActivity().findViewById(R.id.redeemBtn);
        // Tapping redeem asks the host, cast to MainActivity, to switch to its item 2.
        redeemObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).SelectItem(2);
            }
        });
    }

    private void updateBalanceOnScreen(){
        // Example: a cached balance of 150 shows as the currency sign, a space, then 150.0,
        // because ".0" is appended as plain text.
        String balance = "\u20B9 " + Utility.getUserBalance(getActivity()) + ".0";
        TextView numberViewObj = (TextView) getActivity().findViewById(R.id.redeemableAmountTextView);
        numberViewObj.setText(balance);
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The request is only queued here, so the next calls draw cached values first and the
        // response callback redraws the balance later.
        getBalanceOfUser();
        updateNumberOnScreen();
        updateBalanceOnScreen();
        handleRedeemButtonTap();
    }

    private void getBalanceOfUser(){
        String tag_json_arry = "balReq";

        // The user id and one-time password from Utility are appended as the userid and salt query
        // parameters.
        String url = "https://wallet-api.example/freerecharge/wallet.php?userid=" + Utility.getUserID(getActivity()) + "&salt="
                + Utility.getUserOneTimePassword(getActivity());

        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment has left the screen; then nothing is
                // stored or drawn. The value from optString is stored even when "current_balance"
                // is absent, and it replaces the cached balance.
                if (isVisible()) {
                    Utility.setUserBalance(getActivity(), response.optString("current_balance"));
                    updateBalanceOnScreen();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the cached balance stays on screen unchanged.
                Log.v("", "Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry, getActivity());
    }


}
