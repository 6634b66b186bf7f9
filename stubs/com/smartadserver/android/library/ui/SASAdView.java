// Stand-in for the ad SDK's ad view: loads no real ads and uses no network. A request with a positive site and format id gets an ad with no content; any other gets SASNoAdToDeliverException.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.util.SASUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SASAdView extends RelativeLayout {

	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception exception);
	}

	public interface OnStateChangeListener {
		void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	public static class StateChangeEvent {
		public static final int VIEW_DEFAULT = 0;
		public static final int VIEW_EXPANDED = 1;
		public static final int VIEW_HIDDEN = 2;
		public static final int VIEW_RESIZED = 3;

		private int type;

		public StateChangeEvent(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	private static final String TAG = "SASAdView";

	/** The view the ad is shown in. */
	protected View mWebView;

	/** Milliseconds a shown ad stays before it closes by itself; 0 keeps it until reset. */
	protected int mAdDuration = 0;

	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<OnStateChangeListener> mStateListeners = new CopyOnWriteArrayList<OnStateChangeListener>();
	// Every load, reset and destroy starts a new request number; answers for an older one are dropped.
	private final AtomicInteger mRequest = new AtomicInteger();
	// Read and written on the UI thread only.
	private boolean mAdShown = false;

	public SASAdView(Context context) {
		super(context);
		mWebView = new View(context);
		addView(mWebView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public static void enableLogging() {
		SASUtil.enableLogging();
	}

	public void setDefaultAdLoadingTimeout(int timeout) {
		// Answers come at once and without network, so there is nothing to time out.
	}

	public void setLoaderView(View loaderView) {
		// Nothing is downloaded, so there is no loading time to cover.
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target) {
		loadAd(siteId, pageId, formatId, master, target, null);
	}

	public void displayAndPrefetchAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
		// Nothing is fetched, so there is nothing to keep for later: this is a plain load.
		loadAd(siteId, pageId, formatId, master, target, handler);
	}

	/**
	 * Answers on a background thread, like a network load would; state changes reach the
	 * listeners on the UI thread.
	 */
	public void loadAd(final int siteId, final String pageId, final int formatId, boolean master, String target, final AdResponseHandler handler) {
		final int request = mRequest.incrementAndGet();
		if (SASUtil.logEnabled) {
			Log.d(TAG, "loadAd site " + siteId + ", page " + pageId + ", format " + formatId);
		}
		new Thread(new Runnable() {
			public void run() {
				if (request != mRequest.get()) {
					return;
				}
				if (siteId <= 0 || formatId <= 0) {
					if (handler != null) {
						handler.adLoadingFailed(new SASNoAdToDeliverException("No ad for site " + siteId + ", format " + formatId));
					}
					return;
				}
				executeOnUIThread(new Runnable() {
					public void run() {
						displayAd(request);
					}
				});
				if (handler != null) {
					handler.adLoadingCompleted(new SASAdElement(mAdDuration));
				}
			}
		}).start();
	}

	private void displayAd(final int request) {
		if (request != mRequest.get()) {
			return;
		}
		mAdShown = true;
		fireStateChange(StateChangeEvent.VIEW_DEFAULT);
		if (mAdDuration > 0) {
			mUiHandler.postDelayed(new Runnable() {
				public void run() {
					if (request == mRequest.get()) {
						closeAd();
					}
				}
			}, mAdDuration);
		}
	}

	private void closeAd() {
		if (mAdShown) {
			mAdShown = false;
			fireStateChange(StateChangeEvent.VIEW_HIDDEN);
		}
	}

	private void fireStateChange(int type) {
		StateChangeEvent event = new StateChangeEvent(type);
		for (OnStateChangeListener listener : mStateListeners) {
			listener.onStateChanged(event);
		}
	}

	/** Drops any pending answer and closes the ad shown, if any. */
	public void reset() {
		mRequest.incrementAndGet();
		executeOnUIThread(new Runnable() {
			public void run() {
				closeAd();
			}
		});
	}

	/** Drops any pending answer and all listeners, without further state changes. */
	public void onDestroy() {
		mRequest.incrementAndGet();
		mStateListeners.clear();
	}

	public void executeOnUIThread(Runnable runnable) {
		mUiHandler.post(runnable);
	}

	public void addStateChangeListener(OnStateChangeListener listener) {
		mStateListeners.add(listener);
	}

	public void removeStateChangeListener(OnStateChangeListener listener) {
		mStateListeners.remove(listener);
	}

	public void handleKeyUpEvent(int keyCode, KeyEvent event) {
		// No ad here expands, so no key has anything to close.
	}

	public boolean isAdWasOpened() {
		// The ads here have no content to click, so none is ever opened.
		return false;
	}
}
