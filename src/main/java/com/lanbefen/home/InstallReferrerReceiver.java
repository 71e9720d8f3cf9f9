/*
 * Saves the referrer string from an incoming broadcast into Utility's storage for later reporting.
 */
package com.lanbefen.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbefen.comun.Utility;

/**
 * Stores the "referrer" of the store's INSTALL_REFERRER broadcast; MainActivity reports it once.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// A broadcast without the extra leaves any stored referrer unchanged.
		if (referrer != null) {
			Utility.setInstalledReferrer(context, referrer);
		}
	}
}
