/*
 * Interstitial subclass with the VIDEO type, so setSize gives it the full usable length whatever
 * percentage the interstitials use. It keeps the parent's construction, loader and state listener
 * registration, but requests its own ad id and leaves without the parent's countdown.
 */
package com.cyvitra.sasv2.controls;

import android.content.Context;

import com.cyvitra.sasv2.SASControlType;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.cyvitra.sasv2.SmartAdServer;

/**
 * Interstitial at 100 percent height (setSize gives the VIDEO type the whole height), whatever
 * height the interstitials are set to.
 */
public class SASV2Video extends SASV2Interstitial{
	
	public SASV2Video(Context context) {
		super(context);
	}
	
	@Override
	public SASControlType getType() {
		return SASControlType.VIDEO;
	}
	
	@Override
	public void show() {
        SASV2Log.d(SASV2Video.class.getSimpleName(), "show() ");
		try{
            // Unlike the parent, the showing and loaded flags are not cleared here; any exception
            // from the request is only logged.
            reset();
			if (SASV2Configurations.USE_SAS_ID_EXAMPLE) {
				loadAd(48298, "329282", 20665, true, "", handlerResponse);//displayAd
			}else if (SASV2Configurations.HAS_PREFETCH_MODE){
				SASV2Log.d(SASV2Video.class.getSimpleName(), "displayAndPrefetchAd(" + SASV2Configurations.ID_SITE + "," + SASV2Configurations.CURRENT_PAGE + "," + SASV2Configurations.ID_VIDEOBANNNER + ",true,M,handlerResponse);");
                displayAndPrefetchAd(SASV2Configurations.ID_SITE,SASV2Configurations.CURRENT_PAGE,SASV2Configurations.ID_VIDEOBANNNER, true, "M" ,handlerResponse);//displayAd
			}else{
                SASV2Log.d(SASV2Video.class.getSimpleName(), "loadAd(" + SASV2Configurations.ID_SITE + "," + SASV2Configurations.CURRENT_PAGE + "," + SASV2Configurations.ID_VIDEOBANNNER + ",true,M,handlerResponse);");
				loadAd(SASV2Configurations.ID_SITE,SASV2Configurations.CURRENT_PAGE,SASV2Configurations.ID_VIDEOBANNNER, true,"M" , handlerResponse);//loadAd
			}
		}catch(Exception exception){
			 SASV2Log.e( SASV2Video.class.getSimpleName(),"Exception :"+exception);
		}		
	}
	
	@Override
	public void hide() {
		SASV2Log.d(SASV2Video.class.getSimpleName(), "hide()");
		// Switches to the next control at once, without a countdown or any visibility change.
		SmartAdServer.getInstance().changeActiveControl();    		
	}
}
