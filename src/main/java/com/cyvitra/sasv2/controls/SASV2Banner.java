/*
 * Banner ad control that starts GONE, full width, and anchored by the BANNER_POSITION layout rule.
 * show clears the previous ad and flags, makes the view visible on the UI thread and requests an
 * ad along one of three routes, with results going to the handler set by SASActiveControl. hide
 * blocks for WAITING_TIME, then marks the banner not showing, records the time and type, and on
 * the UI thread hides the view and asks SmartAdServer for the next control. State listeners are
 * not accepted, matching SASActiveControl skipping banners.
 */
package com.cyvitra.sasv2.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvitra.sasv2.SASControlType;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.cyvitra.sasv2.SmartAdServer;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.SASUtil;

import java.util.Date;

public class SASV2Banner extends SASBannerView implements SASControl {

	/**
	 * Null until setResponseHandler; SASActiveControl.setControl supplies it before a control is
	 * shown.
	 */
	private SASAdView.AdResponseHandler handlerResponse;
	private boolean isShowing = false;
    private boolean wasLoaded = false;


	public SASV2Banner(Context context) {
		super(context);
		setVisibility(View.GONE);
		// These params fit only a RelativeLayout parent.
		setLayoutParams(getDefaultParams(context));
		setDefaultAdLoadingTimeout(SASV2Configurations.CONNECTION_TIMEOUT);
	}

	@Override
	public void show() {
		SASV2Log.d("SASVBanner", "Show()");
        // Clearing the flags here means isSuccessfulLoaded stays false until this request
        // completes and loaded() is called.
        reset();
        isShowing =false;
        wasLoaded = false;
		if (this.getVisibility()!=View.VISIBLE){
		
			// show can be called from the SASV2Timer thread, so the visibility change is posted to
			// the UI thread.
			executeOnUIThread(new Runnable() {
				public void run() { 
					setVisibility(View.VISIBLE);
					SASV2Log.d(SASV2Banner.class.getSimpleName(), "Se hace visible el banner");
				}
			});
		}
		
		// The example flag wins over prefetch mode and sends fixed literal ids instead of the
		// configured ones.
		if (SASV2Configurations.USE_SAS_ID_EXAMPLE) {
			loadAd(35176, "(news_activity)", 15140, true, "M",handlerResponse);//loadAd 
		}else if (SASV2Configurations.HAS_PREFETCH_MODE){
			SASV2Log.d("SASVBanner", "displayAndPrefetchAd(" + SASV2Configurations.ID_SITE + "," + SASV2Configurations.CURRENT_PAGE + "," + SASV2Configurations.ID_BANNER + ",true,M,handlerResponse);");
            displayAndPrefetchAd(SASV2Configurations.ID_SITE,SASV2Configurations.CURRENT_PAGE,SASV2Configurations.ID_BANNER, true, "M",handlerResponse);//prefetchAd 
		}else {
			SASV2Log.d("SASVBanner", "loadAd(" + SASV2Configurations.ID_SITE + "," + SASV2Configurations.CURRENT_PAGE + "," + SASV2Configurations.ID_BANNER + ",true,M,handlerResponse);");
            loadAd(SASV2Configurations.ID_SITE,SASV2Configurations.CURRENT_PAGE,SASV2Configurations.ID_BANNER, true, "M",handlerResponse);//loadAd 
		}
	}


	@Override
	public boolean getShowed() {
		return isAdWasOpened();
	}

    @Override
    public void hide() {
        try{
            // Blocks the calling thread for WAITING_TIME; an interruption is only logged, and the
            // finally block still hides the banner.
            Thread.sleep(SASV2Configurations.WAITING_TIME);
        }catch (InterruptedException interruptionException){
            SASV2Log.e(SASActiveControl.class.getSimpleName(),"hide() "+interruptionException.getStackTrace());
        }finally{
            setStatus(View.GONE);
            // With no activity only the status flag changes: no time is recorded and the active
            // control stays the same.
            if(SmartAdServer.getInstance().activity != null){
                SmartAdServer.getInstance().setLastShowingTime(new Date().getTime());
                SmartAdServer.getInstance().setLastCreativeShowed(getType());
                SmartAdServer.getInstance().activity.runOnUiThread(new Runnable() {
                    public void run() {
                        setVisibility(View.GONE);
                        // The control change runs on the UI thread after the view is hidden.
                        SmartAdServer.getInstance().changeActiveControl();
                    }
                });

            }
            SASV2Log.d("SASVBanner","hide()");
        }
    }
	
	//Seteamos el listener que se conecta al manejador general
	@Override
	public void setResponseHandler(AdResponseHandler SASHandler) {
		this.handlerResponse = SASHandler;
	}
	
	@Override
	public void setStateChangeListener(OnStateChangeListener listener) {
	}

	@Override
	public SASControlType getType() {
		return SASControlType.BANNER;
	}
	
	private RelativeLayout.LayoutParams getDefaultParams(Context ctx){

		int dpHeight = SASUtil.getDimensionInPixels(50, ctx.getResources());

        if(SASV2Configurations.isBannerExpandible){
            // An expandable banner starts with height 0 instead of the fixed 50-unit height above.
            dpHeight=0;
        }
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpHeight);
		
		layoutParams.addRule(SASV2Configurations.BANNER_POSITION);

        return layoutParams;
		
	}

    @Override
    public boolean isShowing() {
        return this.isShowing;
    }

    @Override
    public void setStatus(int visibility) {
       // Any value other than VISIBLE, including INVISIBLE, counts as not showing.
       if (visibility== View.VISIBLE){
           isShowing =  true;
       }else
           isShowing = false;
    }

    @Override
    public boolean isSuccessfulLoaded() {
        return this.wasLoaded;
    }

    @Override
    public void loaded() {
        this.wasLoaded = true;
    }

    @Override
    public void resetLoad() {
        this.wasLoaded = false;
    }


}
