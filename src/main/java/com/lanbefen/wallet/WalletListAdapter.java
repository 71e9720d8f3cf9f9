/*
 * Feeds the wallet ListView from a JSONArray of transaction objects that the owning fragment
 * assigns directly. The row count is the array length, and each getView call inflates a new
 * list_view_wallet row and fills its sign, description and amount from the entry at that position.
 */
package com.lanbefen.wallet;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrira.superrecharge.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws one row per entry of listOfTransactions. The owning fragment replaces that array and calls
 * notifyDataSetChanged.
 */
public class WalletListAdapter extends BaseAdapter {
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Public and assigned from outside; the list only redraws after notifyDataSetChanged, as
     * WalletFragmentNew calls it.
     */
    public JSONArray listOfTransactions = new JSONArray();
    Activity activityObj = null;
    private Fragment fragmentObj;

    public WalletListAdapter(Fragment fragmentObject) {
        fragmentObj = fragmentObject;
        // Reads the fragment's activity at construction, so the fragment must already be attached
        // to one.
        inflater = (LayoutInflater) fragmentObject.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activityObj = fragmentObject.getActivity();
    }

    public int getCount() {
        return listOfTransactions.length();
    }

    public Object getItem(int position) {
        Object obj = null;
        // Returns null instead of throwing when no entry can be read at position, so callers must
        // handle a null item.
        try {
            obj = listOfTransactions.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public int getViewTypeCount() {
        return 5;
    }

    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.list_view_wallet, null);
        loadContentsForRow(position, vi);
        return vi;
    }

    private void loadContentsForRow(int rowPosition, View vi) {
        try {
            // Each entry is cast to JSONObject; if reading it throws, the freshly inflated row
            // keeps its layout defaults.
            JSONObject jsonObject = (JSONObject) listOfTransactions.get(rowPosition);

            TextView plusOrMinus = (TextView) vi.findViewById(R.id.plusOrMinus);
            // Only a transaction_type of ADD, in any letter case, gets "+"; every other value,
            // including a missing one, gets "-".
            plusOrMinus.setText(jsonObject.optString("transaction_type").equalsIgnoreCase("ADD")?"+":"-");

            TextView infoApp = (TextView) vi.findViewById(R.id.infoApp);
            infoApp.setText(jsonObject.optString("offer_description"));

            TextView amount = (TextView) vi.findViewById(R.id.amount);
            // Example: a transaction_credit of 50 shows as the currency sign followed by 50.
            String currency = "\u20B9" + jsonObject.optString("transaction_credit");
            amount.setText(currency);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
