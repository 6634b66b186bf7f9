/*
 * Single-method callback, an EventListener, notified when parametres are received, with no data
 * passed.
 */
package com.pelvenix.cocina.listener;

import java.util.EventListener;

public interface AdvancedParametresListener extends EventListener{
    public void onParametresReceived();
}
