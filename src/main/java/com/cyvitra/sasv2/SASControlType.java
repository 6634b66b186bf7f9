/*
 * Lists the three kinds of ad control: banner, interstitial and video.
 */
package com.cyvitra.sasv2;

/**
 * Tipos de control que rota SmartAdServer
 */
public enum SASControlType {
	BANNER, INTERSTITIAL, VIDEO
}
