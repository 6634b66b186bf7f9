/*
 * Wraps whichever ad control is currently active and sends its load results and hide events back
 * to the SmartAdServer singleton. The constructor builds one state listener and one response
 * handler, and setControl attaches both to every control it receives; a null control makes
 * SmartAdServer reset all controls instead. show loads an ad only when not paused, when an
 * activity exists and when there is connectivity; otherwise it records the time and type as if an
 * ad had been shown and asks for the next control. Failed loads are retried up to
 * SASV2Configurations.MAX_LOADING_INTENTS times before switching. While isPaused is set, show,
 * both handler callbacks and the control call in hide do nothing.
 */
package com.cyvitra.sasv2.controls;

import android.view.View;

import com.cyvitra.sasv2.SASControlType;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.cyvitra.sasv2.SmartAdServer;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.Date;

public class SASActiveControl {
    /**
     * Set by onPause and onDestroy, cleared by onResume; while true, load results are ignored and
     * the timer is not re-armed in setControl.
     */
    private boolean isPaused;
    /**
     * Consecutive failed loads of the current control; set back to 0 on a completed load and when
     * the limit is reached.
     */
    private int failedLoadingIntents =0;
    private SASControl control;
    private SASAdView.OnStateChangeListener listenerStateChange;
    private SASAdView.AdResponseHandler handlerResponse;

    public SASActiveControl(SASControl Control){
       // Both callbacks must exist before setControl runs, because setControl hands these same
       // instances to the control.
       initStateListener();
       initResponseHandler();
       setControl(Control);
    }

    public void show() {
        if (!isPaused && SmartAdServer.getInstance().activity != null) {
            if (ConnectionManager.isConnectingToInternet(SmartAdServer.getInstance().activity)){
                control.show();
            }else{
                // Without connectivity nothing is loaded, but the time is still recorded so the
                // timer waits a full interval before showing the next control.
                SmartAdServer.getInstance().setLastShowingTime(new Date().getTime());
                SmartAdServer.getInstance().setLastCreativeShowed(control.getType());
                SmartAdServer.getInstance().changeActiveControl();
            }
        }
    }

    public SASControlType getType() {
        // Null until a non-null control has been set.
        return (control!= null)? control.getType() : null;
    }


    public void setControl(SASControl control) {
        if(control != null){
            this.control = control;
            // Every control shares this handler, so all load results come back through this class
            // whatever the control type.
            this.control.setResponseHandler(handlerResponse);
            //Si existe el control se reinician los estados
            getControlSAS().removeStateChangeListener(listenerStateChange);
            // Banners get no state listener; they are hidden from adLoadingCompleted instead.
            if (this.control.getType() != SASControlType.BANNER) {
                this.control.setStateChangeListener(listenerStateChange);
            }
            SASV2Log.d(SASActiveControl.class.getSimpleName(),"setControl() Nuevo control activo = "+ control.getType().toString());

        }else{
            SASV2Log.d(SASActiveControl.class.getSimpleName(),"setControl() NULL ");
            // this.control keeps its previous value on this path.
            SmartAdServer.getInstance().resetAllControls();
        }

        // Re-arms the timer after every call, null control included, which the timer needs after
        // pausing itself to show an ad.
        if (!isPaused) SmartAdServer.getInstance().getTimer().activeTimer();

    }

    public void initStateListener(){
        listenerStateChange = new SASAdView.OnStateChangeListener() {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent state) {
                // Only VIEW_HIDDEN is acted on; every other event type is ignored.
                switch(state.getType()) {
                    case SASAdView.StateChangeEvent.VIEW_HIDDEN:
                        if (control.getType() != SASControlType.BANNER) {
                            SASV2Log.d(SASActiveControl.class.getSimpleName(), "Cambio el estado : " + control.getType() +  " : VIEW_HIDDEN ");
                            control.setStatus(View.GONE);
                            // Goes through the active control's hide, which records the time and
                            // type before hiding the control.
                            SmartAdServer.getInstance().getActiveControl().hide();
                        }
                        break;
                    default: break;

                }
            }
        };
    }

    private void initResponseHandler(){
        handlerResponse = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingFailed(Exception exception) {
                // A failure while paused is dropped: no retry, no switch and no count change.
                if (!isPaused) {
                    SASV2Log.e("SASACtiveControl", "Fallo al cargar, intento " + failedLoadingIntents + " de " + SASV2Configurations.MAX_LOADING_INTENTS);
                    failedLoadingIntents++;
                    getControlSAS().reset();

                    if (exception instanceof SASNoAdToDeliverException) {
                        SASV2Log.e("SASACtiveControl", "**************Validar configuracion de ID's, Plantillas en el manage de SmartAdServer y/o en SASV2Configurations ");
                        // No ad to deliver is not retried: jumping the count to the limit makes
                        // the check below switch controls at once.
                        failedLoadingIntents = SASV2Configurations.MAX_LOADING_INTENTS;
                        if (SmartAdServer.getInstance().activity!= null){
                            SmartAdServer.getInstance().setLastShowingTime(new Date().getTime());
                        }
                    } else {
                        SASV2Log.e(SASActiveControl.class.getSimpleName(), "adLoadingFailed :" + exception.getMessage());
                    }

                    // Example with a limit of 3: failures 1 and 2 call control.show() again; the
                    // third resets the count to 0 and switches to the next control.
                    if (failedLoadingIntents >= SASV2Configurations.MAX_LOADING_INTENTS) {
                        failedLoadingIntents = 0;
                        SmartAdServer.getInstance().changeActiveControl();
                    } else {
                        control.show();
                    }
                }
            }

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
				if (!isPaused){
                    failedLoadingIntents = 0;
                    // Marks the control showing and loaded so isShowing and isSuccessLoaded report
                    // true.
                    control.setStatus(View.VISIBLE);
                    control.loaded();
					SASV2Log.d(SASActiveControl.class.getSimpleName(), "adLoadingCompleted :" + control.getType());
					SASV2Log.d(SASActiveControl.class.getSimpleName(), "duration :" + adElement.getAdDuration());
					if (SmartAdServer.getInstance().activity!= null){
						SmartAdServer.getInstance().setLastShowingTime(new Date().getTime());
                        SmartAdServer.getInstance().setLastCreativeShowed(control.getType());
                        // A banner is hidden right after loading; its hide waits WAITING_TIME
                        // first, so that is how long the banner stays visible before the control
                        // changes.
                        if(control.getType()==SASControlType.BANNER){
                            control.hide();
                        }
					}
				}
            }
        };
    }

    private SASAdView getControlSAS(){
        return (SASAdView) control;
    }

    public void hide() {
        // The time and type are recorded even while paused; only the control's own hide is
        // skipped.
        SmartAdServer.getInstance().setLastShowingTime(new Date().getTime());
        SmartAdServer.getInstance().setLastCreativeShowed(getType());
        if (!isPaused) control.hide();
    }


    public void onPause() {
        isPaused = true;
        SASV2Log.d(SASActiveControl.class.getSimpleName(), "onPause()");
    }

    public void onResume() {
        isPaused = false;
        SASV2Log.d(SASActiveControl.class.getSimpleName(), "onResume()");

    }

    public void onDestroy() {
        isPaused = true;
        SASV2Log.d(SASActiveControl.class.getSimpleName(), "onDestroy()");
    }

    /**
     * Both queries delegate to the control and need one to have been set.
     */
    public boolean isShowing() {
        return control.isShowing();
    }

    public boolean isSuccessLoaded(){
        return control.isSuccessfulLoaded();
    }
}
