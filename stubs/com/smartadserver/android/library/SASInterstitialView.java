// Stand-in for the ad SDK's interstitial view: serves no real ads (see ui.SASAdView).
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

	/** How long an interstitial stays shown before it closes by itself. */
	private static final int INTERSTITIAL_DURATION = 10000;

	public SASInterstitialView(Context context) {
		super(context);
		mAdDuration = INTERSTITIAL_DURATION;
	}
}
