// Stand-in for the ad SDK's ad description: the stand-in serves no creative, so it has no URLs.
package com.smartadserver.android.library.model;

public class SASAdElement {

	private int adDuration;

	public SASAdElement(int adDuration) {
		this.adDuration = adDuration;
	}

	/** Milliseconds the ad stays shown before closing by itself; 0 means until reset. */
	public int getAdDuration() {
		return adDuration;
	}

	public String getClickUrl() {
		return null;
	}

	public String getBaseUrl() {
		return null;
	}
}
