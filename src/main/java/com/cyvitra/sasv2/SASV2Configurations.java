package com.cyvitra.sasv2;

import android.widget.RelativeLayout;

import com.cyvitra.sasv2.controls.SASV2Interstitial;
import com.smartadserver.android.library.util.SASUtil;

/** 
 * Esta es la clase que deberemos configurar los diferentes parametros para trabajar con el SDK. 
 * <p>
 * Entre otros encontraremos, opciones para visualizar los log, tiempos de espera y alturas del interstitial.
 */
public class SASV2Configurations {

	/**
	 * Id del site
	 */
	public static int ID_SITE           = 0;
	
	/**
	 * Id del banner
	 */
	public static int ID_BANNER         = 0;
	
	/**
	 * Id del interstitial
	 */
	public static int ID_INTERSTICIAL   = 0;
	
	/**
	 * Id del video vast
	 */
	public static int ID_VIDEOBANNNER   = 0;
	
	/**
	 * Intervalo en el que se pide el banner
	 * 
	 * Por defecto en milisegundos 
	 * 30 segundos
	 */
	public static int BANNER_INTERVAL   = 30000;
	
	/**
	 * Intervalo en el que se pide el interstitial
	 * 
	 * Por defecto en milisegundos 
	 * 30 segundos
	 */
	public static int INTER_INTERVAL    = 30000;
	
	/**
	 * Variable que indica si el layout a mostrar el banner tiene statusbar, por defecto si
	 */
	public static boolean SHOW_STATUSBAR = true;
	
	
	/**
	 * Ajuste del time out en SAS
	 * 
	 * Por defecto en milisegundos 
	 * 6 segundos
	 */
	public static int CONNECTION_TIMEOUT = 6000; 
	
	/**
	 * Tiempo de espera para validar el contenido que se procesa al abrir el AdView.
	 * 
	 * Por defecto en milisegundos 
	 * 5 segundos
	 */
	public static int WAITING_TIME = 5000;
	
	/**
	 * Numero de intentos al cargar recurso fallido
	 * 
	 * Por defecto 
	 * 3 intentos
	 */
	public static int MAX_LOADING_INTENTS = 3;
	
	/**
	 * Posicion de video en el Layout (xml)
	 */
	public static int VIDEO_POSITION = RelativeLayout.CENTER_IN_PARENT;
	
	/**
	 * Posicion del banner en el Layout (xml)
	 */
	public static int BANNER_POSITION = RelativeLayout.ALIGN_PARENT_BOTTOM;
	
	/**
	 * Deberemos poner a <code>true</code> para empezar a usar el ID de ejemplo de SAS
	 */
	public static boolean USE_SAS_ID_EXAMPLE = false;
	
	/**
	 * Indica si se usa el modo de precarga en AdView.
	 * <p>
	 * Dejar en false por defecto
	 */
	public static boolean HAS_PREFETCH_MODE = false;
	 
	/**
	 * Identificador de la pagina actual
	 */
	public static String CURRENT_PAGE = "";
	
	/**
	 * Indica si el banner sera Expandible cuando se interactue con el
	 */
	public static boolean isBannerExpandible = false;
                                                           
	/**
	 * Holds only static settings and helpers, so it is never instantiated.
	 */
	private SASV2Configurations(){
		
	}

	/**
	 * Habilitar modo de depuracion en nuestro proyecto
	 */
	public static void enableDebugMode(){
		// Affects only this wrapper's SASV2Log output, not the SDK's logging.
		SASV2Log.enableDebugMode();
	}
	
	/**
	 * Activar el logs de SDK de SAS
	 */
	public static void enableLogSAS(){
		// This turns on the SAS SDK's own logging. It is separate from SASV2Log, which
		// enableDebugMode switches.
		SASUtil.enableLogging();
	}
	
	
	/**
	 * Cambio de Altura del interstitial de SAS.
	 * 
	 * @param percent porcentaje de altura
	 */
	public static void setHeigthPercentInstertitial(int percent){
		// The value goes to SASV2Interstitial unchanged, and no range is checked here.
		SASV2Interstitial.setHeigthSASV2(percent);
	}
	
	 
	/**
	 * Establece una altura por defecto al interstitial
	 */
	public static void setDefaultHeigthInstertitial(){
		// 100 is a percentage, the same unit that setHeigthPercentInstertitial takes.
		SASV2Interstitial.setHeigthSASV2(100);
	}
	
	
	
}
