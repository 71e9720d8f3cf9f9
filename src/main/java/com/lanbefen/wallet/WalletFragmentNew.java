/*
 * Shows the wallet balance and a list of transactions fetched from the transactions endpoint.
 * onViewCreated runs initView first, which builds WalletListAdapter and binds it to the list, then
 * queues the GET request, draws the cached balance and wires two taps that both ask MainActivity
 * for item 3. On a response while visible, the balance is cached in Utility, the returned
 * transactionHistory array replaces the adapter's array, and the balance is redrawn from the
 * cache. The fragment and the adapter hold the same JSONArray reference, so item taps read the
 * same entries the rows show.
 */
package com.lanbefen.wallet;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.lanbefen.home.MainActivity;
import com.lanbefen.login.loginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragmentNew extends Fragment{
    private ListView walletListView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_wallet_new, container, false);
        return view;
    }

    /**
     * walletListViewAdapter is created here and refreshContentsForTransactions dereferences it,
     * which is why onViewCreated calls this before queuing the request.
     */
    protected void initView() {
        ((AppController) getActivity().getApplication()).sendGAEvent("OpenedWalletScreen", "OWS");
        walletListView = (ListView) getView().findViewById(R.id.listViewOfWallet);
        walletListViewAdapter = new WalletListAdapter(WalletFragmentNew.this);
        walletListView.setAdapter(walletListViewAdapter);

        walletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped position indexes the array the adapter draws, and that entry's
                    // offer_description is shown as a long toast; a JSONException from get is only
                    // printed.
                    String description =  ((JSONObject) listOfwalletTransactions.get(position)).optString("offer_description");
                    Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        underLineText();
    }

    /**
     * Starts empty, so the list has zero rows until the first response replaces this array.
     */
    private JSONArray listOfwalletTransactions = new JSONArray();
    private WalletListAdapter walletListViewAdapter;
    private void getAllTransactions(){
        String tag_json_arry = "wallTransactionsRequests";

        // Same userid and salt query parameters as the balance request, sent to the transactions
        // endpoint.
        String url = "https://wallet-api.example/superrecharge/transactions.php?userid=" + Utility.getUserID(getActivity()) + "&salt="
                + Utility.getUserOneTimePassword(getActivity());

        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Nothing is cached or drawn once the fragment is no longer visible.
                    if(isVisible()) {
                        String balance = response.optString("current_balance");
                        Utility.setUserBalance(getActivity(), balance);
                        // getJSONArray throws when transactionHistory is missing or not an array;
                        // the catch then skips the list refresh and the balance redraw, although
                        // the balance was already cached on the line above.
                        refreshContentsForTransactions(response.getJSONArray("transactionHistory"));
                        updateBalanceOnScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Errors are ignored; the list keeps its previous contents.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObj, tag_json_arry, getActivity());
    }

    public void goToLoginScreen(){
        Utility.removeCachedPreferences(getActivity());
        Intent intent = new Intent(getActivity(), loginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TASK with NEW_TASK starts login in a fresh task, and finish closes this activity,
        // so back navigation does not return to the wallet.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    private void underLineText(){
        Button btnObj = (Button) getActivity().findViewById(R.id.redeemBtn);
        // OR-ing the underline flag keeps the button's existing paint flags.
        btnObj.setPaintFlags(btnObj.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        // The label follows the language choice stored by Utility: English text, otherwise the
        // fixed escaped string below.
        if (Utility.isEnglishChoosen(getActivity())) {
            btnObj.setText("Recharge phone number");
        } else {
            btnObj.setText("\u095e\u094b\u0928 \u0928\u0902\u092c\u0930 \u0930\u093f\u091a\u093e\u0930\u094d\u091c \u0915\u0930\u0947");
        }
    }

    private void refreshContentsForTransactions(JSONArray jsonArray){
        listOfwalletTransactions = jsonArray;
        // The adapter gets the same array reference, not a copy, so its rows and the item-tap
        // handler read identical entries; notifyDataSetChanged makes the list redraw from it.
        walletListViewAdapter.listOfTransactions = listOfwalletTransactions;
        walletListViewAdapter.notifyDataSetChanged();
    }

    private void handleRedeemLayoutTap(){
        RelativeLayout redeemAmount = (RelativeLayout) getActivity().findViewById(R.id.middleLayout);
        // Tapping the middle layout sends an event and asks MainActivity for item 3, the same
        // target as the redeem button.
        redeemAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppController) getActivity().getApplication()).sendGAEvent("HandleRedeemLayoutTapOnScreen", "HRLTOS");
                ((MainActivity)getActivity()).SelectItem(3);
            }
        });
    }

    private void handleRedeemButtonTap(){
        Button redeemAmount = (Button) getActivity().findViewById(R.id.redeemBtn);
        redeemAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when the fragment is not visible or has no activity, so the
                // cast and event call are skipped on a detached fragment.
                if(isVisible() && getActivity()!=null) {
                    ((AppController) getActivity().getApplication()).sendGAEvent("HandleRedeemButtonTapOnScreen", "HRBTOS");
                    ((MainActivity) getActivity()).SelectItem(3);
                }
            }
        });
    }

    private void updateBalanceOnScreen(){
        // Unlike WalletFragment, no space or ".0" is added: a cached 150 shows as the currency
        // sign followed by 150.
        String balance = "\u20B9" + Utility.getUserBalance(getActivity());
        TextView numberViewObj = (TextView) getActivity().findViewById(R.id.topTextView);
        numberViewObj.setText(balance);
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        initView();
        getAllTransactions();
        // Draws the cached balance immediately; the response handler redraws it after updating the
        // cache.
        updateBalanceOnScreen();
        handleRedeemLayoutTap();
        handleRedeemButtonTap();
    }


}
