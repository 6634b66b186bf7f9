/*
 * Contract the active-control wrapper relies on: each ad control requests its ad in show, leaves
 * in hide, takes the shared response handler and state listener, and keeps its own showing and
 * loaded flags, which setStatus, loaded and resetLoad update.
 */
package com.cyvitra.sasv2.controls;

import android.view.KeyEvent;

import com.cyvitra.sasv2.SASControlType;
import com.smartadserver.android.library.ui.SASAdView;

public interface SASControl {

	public abstract void show();

	public abstract void hide();

	public abstract void setResponseHandler(SASAdView.AdResponseHandler SASHandler);
	
	public abstract boolean getShowed();
	
	public abstract void setStateChangeListener(SASAdView.OnStateChangeListener listener);

    public abstract SASControlType getType();

    public abstract boolean isShowing();

    /**
     * Takes a View visibility constant; only View.VISIBLE makes isShowing true.
     */
    public abstract void setStatus(int visibility);

    public abstract boolean isSuccessfulLoaded();

    public abstract void loaded();

    public abstract void resetLoad();

    void onDestroy();

    void handleKeyUpEvent(int keyCode, KeyEvent event);
}
