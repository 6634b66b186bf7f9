/*
 * Loads a video ad through the project's SASV2Video wrapper using the site, page and format IDs
 * held in the fields. A response handler logs the outcome, reporting either the failure message or
 * the loaded ad's duration. The video object is created with this activity, and this code does not
 * add it to the content layout.
 */
package com.cyvitra.sasv2.testActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.cyvitra.sasv2.R;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.cyvitra.sasv2.controls.SASV2Video;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SASVideoActivity extends Activity {

	private SASV2Video video;
	private SASAdView.OnStateChangeListener stateListener = null;
	private SASAdView.AdResponseHandler  handlerResponse = null;
	private RelativeLayout content=null;
	private int ID_SITE = 0;
	private String ID_PAGE_HOME = " ";
	private int ID_VIDEOBANNER = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		content = (RelativeLayout)findViewById(R.id.content_app);
		SASV2Configurations.enableDebugMode();
		// On failure, a no-ad result logs an extra line before the generic message, so that case
		// produces two entries.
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
			}
		};
		video = new SASV2Video(this);
		// The result of the request reaches the screen only through handlerResponse.
		video.loadAd(ID_SITE,ID_PAGE_HOME,ID_VIDEOBANNER,true,"",handlerResponse);		
	}
}
