/*
 * Background thread that decides when the active control shows its next ad. run loops until
 * finishTimmer is called; while the timer is active and a control is active, waitCompleted checks
 * the time since the last recorded show and, if too early, waits for the remainder. Once the
 * interval has passed the timer pauses itself and calls show on the active control, staying paused
 * until activeTimer is called again, which SASActiveControl.setControl does. The constructor only
 * sets the flags; the owner still has to start the thread.
 */
package com.cyvitra.sasv2.controls;

import com.cyvitra.sasv2.SASControlType;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SASV2Log;
import com.cyvitra.sasv2.SmartAdServer;

import java.util.Date;

public class SASV2Timer extends Thread{

	/**
	 * Volatile so the looping thread sees changes made from other threads.
	 */
	private volatile boolean finishTimer ;
    private volatile boolean executingTimer;

	public SASV2Timer() {
        startTimmer();
        activeTimer();
	}

	public void run() {
		try {
			while (!isFinishTimer()) {
				if (isActiveTimer() && SmartAdServer.getInstance().getActiveControl() != null  && !isFinishTimer()) {
					if (waitCompleted(SmartAdServer.getInstance().getLastCreativeShowed(),SmartAdServer.getInstance().getActiveControl().getType())) {
						// Pausing before show stops the loop from starting a second show while the
						// first load is in progress.
						pauseTimmer();
                        synchronized (SmartAdServer.getInstance()) {
                            if (!isFinishTimer() && SmartAdServer.getInstance() != null){
                                SmartAdServer.getInstance().getActiveControl().show();
                            }
                        }
					}
				}
			}
		} catch (Exception exception) {
			// Any exception ends the loop, and with it this thread.
			SASV2Log.e("SASV2Timer",exception.getMessage());
		}

		super.run();
	}

	private  boolean waitCompleted(SASControlType previousControl ,SASControlType actualControl) {
		boolean result = false;
							
		SASV2Log.d(this.getClass().getSimpleName(), "previousControl :"+ previousControl+" actualControl :"+actualControl);
		
		try {

			// With no previous type recorded there is no interval to measure: one WAITING_TIME
			// wait, then true.
			if (previousControl !=null){
                int waitTime;
                // Two non-banner types in a row use BANNER_INTERVAL; if either type is a banner,
                // INTER_INTERVAL is used.
                if(previousControl!=SASControlType.BANNER && actualControl!=SASControlType.BANNER ) {
                    waitTime = SASV2Configurations.BANNER_INTERVAL;
                }else{
                    waitTime = SASV2Configurations.INTER_INTERVAL;
                }

                long now = new Date().getTime();
                // Example: last show at 10,000 ms, now 25,000 ms, wait 20,000 ms; 15,000 < 20,000,
                // so false, and the wait below lasts 5,000 ms.
                result = now - SmartAdServer.getInstance().getLastShowingTime() >= waitTime;
                String nowTime = SASV2Log.getTime();
                String lastTime = SASV2Log.getTimeStr(SmartAdServer.getInstance().getLastShowingTime());

                SASV2Log.d(SASV2Timer.this.getClass().getSimpleName()+" " , "(now = " + nowTime + ")"+",(lastShowingTime = " + lastTime + ")"+",\n(waitTime = " + waitTime  + ")" + ", (now - lastshowingTime = " + (now - SmartAdServer.getInstance().getLastShowingTime()) + ")");

                if (!result && this != null) {
                    try {
                        synchronized (this) {
                            if (SmartAdServer.getInstance().activity != null) {
                                // The remainder is positive because result is false; the method
                                // still returns false, so the next loop pass checks the time again
                                // after an early wake-up.
                                this.wait(waitTime - (now - SmartAdServer.getInstance().getLastShowingTime()));
                            }
                        }
                    }catch (Exception exception){
                        SASV2Log.e("SASV2Timer","waitCompleted " +exception.getMessage());
                    }
                }
			}else{
                try {
                    synchronized (this) {
                        if (this != null)
                            this.wait(SASV2Configurations.WAITING_TIME);

                    }
                }catch (Exception exception){
                    SASV2Log.e("SASV2Timer","waitCompleted " +exception.getMessage());
                }
                result = true;

            }

		}catch (Exception exception) {
            // A failure counts as not yet time to show, so the loop simply tries again.
            SASV2Log.e(exception.getMessage());
            result = false;
		}
		
	return result;
	
	}

	public void activeTimer() {
		SASV2Log.d("SASV2Timer", "activeTimer()");
		executingTimer = true;
	}

	public void pauseTimmer() {
        SASV2Log.d("SASV2Timer", "pauseTimer()");
		executingTimer = false;
	}

	public boolean isActiveTimer() {
		return executingTimer;
	}

	public boolean isFinishTimer() {
		return finishTimer;
	}
	
	public void finishTimmer(){
		finishTimer = true;
	}
	
	public void startTimmer(){
		finishTimer = false;
	}
	
}
