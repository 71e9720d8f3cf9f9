/*
 * Receives the list position of an offer row whose download or share button was tapped.
 */
package com.lanbefen.OfferWall;

public interface OfferWallButtonTapListener {

    public void onDownloadListener(int position);
    public void onShareListener(int position);
}
