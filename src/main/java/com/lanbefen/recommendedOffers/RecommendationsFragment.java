/*
 * Reuses the offer wall's list, taps and login handling, and changes only the endpoint the offers
 * are fetched from.
 */
package com.lanbefen.recommendedOffers;

import com.lanbefen.OfferWall.OfferWallFragment;

/**
 * Recommended Apps: the offer wall over the backend's recommended offers.
 */
public class RecommendationsFragment extends OfferWallFragment {

	@Override
	protected String getOffersURL() {
		return "https://offers.example/superrecharge/v2/recommendedoffers.php";
	}
}
