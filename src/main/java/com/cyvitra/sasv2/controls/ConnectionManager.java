/*
 * Answers whether the device has an active, connected network, using the connectivity system
 * service; it says nothing about reaching any particular server.
 */
package com.cyvitra.sasv2.controls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Comprueba si hay conexion de red antes de pedir publicidad
 */
public class ConnectionManager {

	private ConnectionManager(){
	}

	public static boolean isConnectingToInternet(Context context){
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline, as does having no active network.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}
}
