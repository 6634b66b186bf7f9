/*
 * Builds a screen that shows one banner ad pinned to the bottom of the activity_main layout.
 * onCreate turns on debug mode and creates a response handler that only logs the load outcome. It
 * then sizes a SASBannerView to full width and 50 dp high, starts its load with the IDs held in
 * the constant fields, and adds it to the content layout.
 */
package com.cyvitra.sasv2.testActivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.cyvitra.sasv2.R;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerActivity extends Activity {

	private SASBannerView banner;
	private SASAdView.OnStateChangeListener stateListener = null;
	private SASAdView.AdResponseHandler handlerResponse = null;
	private RelativeLayout content=null;
	private final int ID_SITE = 0;
	private final String ID_PAGE = " ";
	private final int ID_BANNER = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SASV2Configurations.enableDebugMode();
		setContentView(R.layout.activity_main);
		content = (RelativeLayout)findViewById(R.id.content_app);		
		// Both callbacks only write to SASV2Log. A SASNoAdToDeliverException gets an extra log
		// line before the generic message line, so that case produces two entries.
		handlerResponse = new SASAdView.AdResponseHandler() {
			
			@Override
			public void adLoadingFailed(Exception e) {
				if (e instanceof SASNoAdToDeliverException) {
					SASV2Log.d("adLoadingFailed  Parametros invalidos");
				}
				SASV2Log.d("adLoadingFailed  :" + e.getMessage());			
			}
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				
				SASV2Log.d("adLoadingComplete time :" + adElement.getAdDuration());
				SASV2Log.d("adLoadingComplete time :" + adElement.getClickUrl());
			}
		};
		// Converts 50 dp to pixels for the current screen density so the banner keeps the same
		// physical height on every device, e.g. 100 px at a density of 2.0.
		int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,	getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams layoutparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dpHeight);
		// The rule pins the banner to the bottom edge of content, which works because content is a
		// RelativeLayout.
		layoutparms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		banner = new SASBannerView(this);
		banner.setLayoutParams(layoutparms);
		// The outcome is reported through handlerResponse rather than returned here, and the view
		// is added to the screen only after this call.
		banner.loadAd(ID_SITE,ID_PAGE,ID_BANNER,true,"",handlerResponse);
		content.addView(banner);
	}
}
