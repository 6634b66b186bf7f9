/*
 * Callback interface whose single method receives a comment count.
 */
package com.pelvenix.cocina.utils;

public interface updatesListener {	

	public void newUpdate(Integer nComments);
}
