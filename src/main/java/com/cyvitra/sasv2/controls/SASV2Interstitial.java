/*
 * Interstitial ad control whose web view height is a percentage of the usable screen length,
 * placed by the VIDEO_POSITION layout rule and covered by a black loader with a centred progress
 * bar while loading. The constructor stores the context, sets the timeout, then runs setSize and
 * addLoader, both of which need that context. show clears the previous ad and flags and requests
 * an ad along one of three routes; results go to the handler set by SASActiveControl. hide does
 * not act at once: it starts a five-second countdown whose end hides the view on the UI thread and
 * asks SmartAdServer for the next control. State listeners are registered on the ad view, so
 * SASActiveControl receives VIEW_HIDDEN from it.
 */
package com.cyvitra.sasv2.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvitra.sasv2.SASControlType;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.cyvitra.sasv2.SmartAdServer;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;

public class SASV2Interstitial extends SASInterstitialView implements SASControl {

    /**
     * Static, so every interstitial shares it; SASV2Video always takes 100. It is read only in
     * setSize, so a change affects only instances built afterwards.
     */
    private static int percentView = 100;

    /**
     * RelativeLayout rule applied to the web view in setSize.
     */
    private int positionInWindow = SASV2Configurations.VIDEO_POSITION;
    protected SASAdView.AdResponseHandler handlerResponse;
    /**
     * The constructor's context, needed for the window service and for building the loader views.
     */
    private Context parentActivity;
    private boolean isShowing;
    private boolean wasLoaded = false;
    /**
     * Pixel height computed in setSize and given to the web view.
     */
    private int controlSize;

    public SASV2Interstitial(Context context) {
		super(context);
        // Must be assigned before setSize and addLoader, which both read it.
        parentActivity = context;
		setDefaultAdLoadingTimeout(SASV2Configurations.CONNECTION_TIMEOUT);
        setSize();
        addLoader();
	}
	
	private void setSize(){
			
        WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int totalSize;

        // The length used depends on orientation: display height in portrait, display width in
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            totalSize = display.getHeight();
        } else {
            totalSize = display.getWidth();
        }

        // If the platform has no such resource the id is 0 and nothing is subtracted.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight =0;
            // Unless SHOW_STATUSBAR is true the subtracted height stays 0, so the control may span
            // the full length.
            if (SASV2Configurations.SHOW_STATUSBAR) {
                statusBarHeight =  getResources().getDimensionPixelSize(resourceId);
            }
            totalSize = totalSize - statusBarHeight;
        }

        // getType is virtual and already returns VIDEO for SASV2Video while this constructor runs,
        // so video always gets the full length.
        int percent = getType() == SASControlType.VIDEO ? 100 : percentView;
        int videoSize = (totalSize - ((percent * totalSize) / 100));
        // Example: portrait height 1920 minus a 48 px status bar gives 1872; at 50 percent the
        // height is 50*1872/100 = 936, the division truncating any fraction.
        controlSize = (percent * totalSize) / 100;

        this.setMeasuredDimension(display.getHeight(), controlSize);

        // The inherited web view may be null here, in which case only controlSize is stored.
        if (mWebView != null) {
            RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            
           // Existing params are reused so their other settings survive; otherwise new full-width
           // params are made.
           if(prms!=null){
              prms.height = controlSize;
           }else{
              prms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, controlSize);
           }
           prms.addRule(positionInWindow);
           mWebView.setLayoutParams(prms);
        }

    }
	
	@Override
	public void show() {
		SASV2Log.d(SASV2Interstitial.class.getSimpleName(), "Show()");
        // Flags are cleared so a new load has to complete before isSuccessfulLoaded returns true.
        reset();
        isShowing = false;
        wasLoaded=false;
		// The example flag wins over prefetch mode and sends fixed literal ids instead of the
		// configured ones.
		if (SASV2Configurations.USE_SAS_ID_EXAMPLE) {
			loadAd(35176, "(news_activity)", 12167, true, "", handlerResponse);//displayAd
		}else if (SASV2Configurations.HAS_PREFETCH_MODE){
			SASV2Log.d(SASV2Interstitial.class.getSimpleName(), "displayAndPrefetchAd(" + SASV2Configurations.ID_SITE + "," + SASV2Configurations.CURRENT_PAGE + "," + SASV2Configurations.ID_INTERSTICIAL + ",true,M,handlerResponse);");
            displayAndPrefetchAd(SASV2Configurations.ID_SITE,SASV2Configurations.CURRENT_PAGE,SASV2Configurations.ID_INTERSTICIAL, true, "M" ,handlerResponse);//displayAd
		}else{
            SASV2Log.d(SASV2Interstitial.class.getSimpleName(), "loadAd(" + SASV2Configurations.ID_SITE + "," + SASV2Configurations.CURRENT_PAGE + "," + SASV2Configurations.ID_INTERSTICIAL + ",true,M,handlerResponse);");
			loadAd(SASV2Configurations.ID_SITE,SASV2Configurations.CURRENT_PAGE,SASV2Configurations.ID_INTERSTICIAL, true,"M" , handlerResponse);//loadAd
		}
	}
	


	@Override
	public SASControlType getType() {
		return SASControlType.INTERSTITIAL;
	}
	
	@Override
	public boolean getShowed() {
		return isAdWasOpened();
	}
	
	@Override
	public void hide() {
        try{
                SASV2Log.d(SASV2Interstitial.class.getSimpleName() + " & " + SASV2Video.class.getSimpleName(), "hide()");
                // Only onFinish does anything, so the ad stays on screen five seconds after hide
                // is called.
                CountDownTimer timer = new CountDownTimer(5000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // If there is no activity by the time the countdown ends, the view stays
                        // as it is and the control is not changed.
                        if( SmartAdServer.getInstance() != null && SmartAdServer.getInstance().activity != null ) {
                            SmartAdServer.getInstance().activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Locks the object returned by getTimer() while the view is
                                    // hidden and the control changes.
                                    synchronized (SmartAdServer.getInstance().getTimer()) {
                                        if (getVisibility() != View.GONE) {
                                            setVisibility(View.GONE);
                                        }
                                        SmartAdServer.getInstance().changeActiveControl();
                                    }
                                }
                            });
                        }
                    }

                };

                timer.start();
        }catch (NullPointerException nullPointerException){
            SASV2Log.e( SASV2Interstitial.class.getSimpleName()  ,"hide()"+ nullPointerException.getMessage());
        }

	}
	
	
	//Seteamos el listener que se conecta al manejador general
	@Override
	public void setResponseHandler(AdResponseHandler SASHandler) {
		this.handlerResponse = SASHandler;
	}
	
	@Override
	public void setStateChangeListener(OnStateChangeListener listener) {
		// SASActiveControl removes this same listener before each call, so a control set again
		// gets it once.
		if (listener != null) {
			addStateChangeListener(listener);
		}else{
			new NullPointerException(SASV2Interstitial.class.getSimpleName()+" listenerState change NULL");
		}
	}

    /**
     * Only 1 to 100 is accepted; 0 or 150, for example, is logged and the previous percentage
     * kept.
     */
    public static void setHeigthSASV2(int percent){
       if(percent>0 && percent<=100){
           SASV2Interstitial.percentView = percent;
       }else{
          Log.e("SASV2Insterstitial","el height para el Instertitial es invalido debe ser un valor valido entre 0-100");
       }
    }

    public void addLoader(){
        RelativeLayout relativeLayout = new RelativeLayout(parentActivity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.BLACK);

        ProgressBar progressBar = new ProgressBar(parentActivity);
        relativeLayout.addView(progressBar);
        // Read after addView, so the RelativeLayout has given the bar its own params type, which
        // makes the cast and the centring rule valid.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLoaderView(relativeLayout);
    }

    @Override
    public boolean isShowing() {
        return this.isShowing;
    }

    @Override
    public void setStatus(int visibility) {
        // Any value other than VISIBLE counts as not showing.
        if (visibility== View.VISIBLE){
            isShowing =  true;
        }else
            isShowing = false;

    }

    @Override
    public boolean isSuccessfulLoaded() {
        return this.wasLoaded ;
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
