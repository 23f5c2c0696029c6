/*
 * Builds a Taiwan Mobile banner into a given layout for the activity and client id it was made
 * with, and keeps the latest banner so destroy can release it.
 */
package com.valnolix.twbus;

import android.app.Activity;
import android.widget.LinearLayout;

import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;

/**
 * The banner of the older screens: a Taiwan Mobile ad view added to the screen's ad layout.
 */
public class ADController {
	Activity activity;
	String clientID;
	TWMAdView adView;

	public ADController(Activity activity, String clientID) {
		this.activity = activity;
		this.clientID = clientID;
	}

	public void addRandomAD(LinearLayout layout) {
		adView = new TWMAdView(activity, TWMAdSize.BANNER, clientID);
		layout.addView(adView);
		adView.loadAd(new TWMAdRequest());
	}

	public void destroy() {
		// The check lets destroy run before any banner has been added.
		if (adView != null) adView.destroy();
	}
}
