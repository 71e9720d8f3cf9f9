/*
 * Shows a list of offers fetched as a JSON array and turns a tap on a row's Download or Share
 * button into a DialogActivity for that offer. onViewCreated builds the adapter with this fragment
 * as its button listener, then fetchOffers sends one Volley request whose answer replaces the
 * adapter's array. The tap handlers later read that same array by row position, so they rely on
 * the list having loaded. A 401 answer sends the user back to sign-in through MainActivity.
 * Subclasses change only the list source, by overriding getOffersURL.
 */
package com.lanbefen.OfferWall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.solrira.superrecharge.DialogActivity;
import com.solrira.superrecharge.R;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.lanbefen.home.MainActivity;

import org.apache.http.HttpStatus;
import org.json.JSONArray;

/**
 * The user's offers. Download and Share open DialogActivity's download-to-earn and share-to-earn
 * popups for the offer; a refused session goes back to the login screen.
 */
public class OfferWallFragment extends Fragment implements OfferWallButtonTapListener {

	private OfferWallListViewAdapter offerWallListViewAdapter;
	private ProgressBar spinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_offer_wall, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.offerListView);
		// The adapter gets this fragment both through its constructor and as offerWallListener,
		// and the two tap callbacks below arrive through it.
		offerWallListViewAdapter = new OfferWallListViewAdapter(this);
		offerWallListViewAdapter.offerWallListener = this;
		listView.setAdapter(offerWallListViewAdapter);
		spinner = (ProgressBar) view.findViewById(R.id.progressBarOffers);
		// The fetch runs after the adapter is set so that the answer has an adapter to fill; the
		// spinner shows until an answer or an error arrives.
		fetchOffers();
	}

	/**
	 * The list this screen shows.
	 */
	protected String getOffersURL() {
		// RecommendationsFragment overrides this, and fetchOffers appends the userid and salt
		// query parameters to whatever it returns.
		return "https://offers.example/superrecharge/v2/offers.php";
	}

	private void fetchOffers() {
		// The query carries the stored user id and the one-time password as salt, the pair
		// loginActivity saves; for example, id 42 and password 1234 give ?userid=42&salt=1234.
		String url = getOffersURL() + "?userid=" + Utility.getUserID(getActivity()) + "&salt="
				+ Utility.getUserOneTimePassword(getActivity());
		spinner.setVisibility(View.VISIBLE);

		JsonArrayRequest jsonArray = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Volley delivers on the main thread, possibly after the fragment has left its
				// activity; isAdded keeps the views and getActivity from being touched then.
				if (isAdded()) {
					spinner.setVisibility(View.GONE);
					// The whole array is replaced, not merged, so a second fetch shows only the
					// new list.
					offerWallListViewAdapter.listOfOffers = response;
					offerWallListViewAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isAdded()) {
					// Only a 401 that carries a network response leads to login; timeouts and
					// other errors just hide the spinner and leave the list as it was.
					spinner.setVisibility(View.GONE);
					// the backend refused this user id and salt
					if (error.networkResponse != null && error.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
						((MainActivity) getActivity()).goToLoginScreen();
					}
				}
			}
		});
		AppController.getInstance().addToRequestQueue(jsonArray, "offerWallRequest", getActivity());
	}

	@Override
	public void onDownloadListener(int position) {
		((AppController) getActivity().getApplication()).sendGAEvent("DownloadTappedOnOfferWall", "DTOOW");
		openOfferDialog(position, false);
	}

	@Override
	public void onShareListener(int position) {
		((AppController) getActivity().getApplication()).sendGAEvent("ShareTappedOnOfferWall", "STOOW");
		openOfferDialog(position, true);
	}

	/**
	 * Both buttons open the same activity, and the share flag picks which popup DialogActivity
	 * shows.
	 */
	private void openOfferDialog(int position, boolean isShare) {
		Intent intent = new Intent(getActivity(), DialogActivity.class);
		// The offer at the tapped row is passed as its JSON text, so DialogActivity receives a
		// serialized copy rather than the adapter's object.
		intent.putExtra("json", offerWallListViewAdapter.listOfOffers.optJSONObject(position).toString());
		intent.putExtra("share", isShare);
		startActivity(intent);
	}
}
