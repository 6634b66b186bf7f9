/*
 * Loads an interstitial ad through the project's SASV2Interstitial wrapper and logs what happens
 * to it. onCreate sets the layout and enables debug mode. It then builds a response handler that
 * logs a failure or the loaded ad's duration, and a state listener that logs view state changes.
 * Finally it creates the interstitial, registers the listener and starts the load with literal
 * site, page and format values rather than the ID fields declared on the class.
 */
package com.cyvitra.sasv2.testActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.cyvitra.sasv2.R;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.cyvitra.sasv2.controls.SASV2Interstitial;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialActivity extends Activity {

	private SASV2Interstitial interstitial = null;
	private SASAdView.OnStateChangeListener stateListener = null;
	private SASAdView.AdResponseHandler  handlerResponse = null;
	private RelativeLayout content=null;	
	private int ID_SITE = 0;
	private String ID_PAGE_HOME = " ";
	private int ID_INTERSTICIAL = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		content = (RelativeLayout)findViewById(R.id.content_app);
		SASV2Configurations.enableDebugMode();
		handlerResponse = new SASAdView.AdResponseHandler() {
			
			@Override
			public void adLoadingFailed(Exception e) {
				// A no-ad result logs an extra line before the generic failure message, so that
				// case produces two entries.
				if (e instanceof SASNoAdToDeliverException) {
					SASV2Log.d("adLoadingFailed  Parametros invalidos");
				}
				SASV2Log.d("adLoadingFailed  :" + e.getMessage());			
			}
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				SASV2Log.d("adLoadingComplete time :" + adElement.getAdDuration());
			}
		};

		// Each handled event type logs under the SASActiveControl tag. Any other type matches no
		// case and logs nothing.
		stateListener = new SASAdView.OnStateChangeListener() {

			@Override
			public void onStateChanged(SASAdView.StateChangeEvent stateEvent) {
				switch (stateEvent.getType()) {
					case SASAdView.StateChangeEvent.VIEW_EXPANDED:
						SASV2Log.d("SASActiveControl", "Cambio el estado : VIEW_EXPANDED ");
						break;
					case SASAdView.StateChangeEvent.VIEW_DEFAULT:
						SASV2Log.d("SASActiveControl", "Cambio el estado : VIEW_DEFAULT ");
						break;
					case SASAdView.StateChangeEvent.VIEW_HIDDEN:
						SASV2Log.d("SASActiveControl", "Cambio el estado : VIEW_HIDDEN ");
						break;
					case SASAdView.StateChangeEvent.VIEW_RESIZED:
						SASV2Log.d("SASActiveControl", "Cambio el estado : VIEW_RESIZED ");
						break;
			}
			}
		};	

		this.interstitial = new SASV2Interstitial(this);	
		SASV2Interstitial.enableLogging();		
		// The listener is registered before loadAd, so it is already in place when loading begins.
		this.interstitial.addStateChangeListener(stateListener);		
		// The ad is requested with the values passed here, and its outcome goes to
		// handlerResponse.
		this.interstitial.loadAd(52269,"377029",20446,true,"M",handlerResponse);
	}

}
