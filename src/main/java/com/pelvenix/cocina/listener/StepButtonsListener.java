/*
 * Callback that forwards a step button click together with the clicked View.
 */
package com.pelvenix.cocina.listener;

import android.view.View;

public interface StepButtonsListener {

	public void onStepButtonClick(View v); 
}
