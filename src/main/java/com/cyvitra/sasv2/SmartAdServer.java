package com.cyvitra.sasv2;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvitra.sasv2.controls.SASActiveControl;
import com.cyvitra.sasv2.controls.SASV2Banner;
import com.cyvitra.sasv2.controls.SASV2Interstitial;
import com.cyvitra.sasv2.controls.SASV2Timer;
import com.cyvitra.sasv2.controls.SASV2Video;

import java.util.Date;
import java.util.Random;

/**
 * Clase wrapper de SAS
 * 
 * <p>
 *      La clase gestiona 3 componentes en SAS:
 *      <p><code>SASV2Banner</code> <b>Vista banner.</b>
 *      <p><code>SASV2Interstitial</code> <b>Vista superpuesta a el contenido de la activity.</b>
 *      <p><code>SASV2Video</code> <b>Video superpuesto a el contenido de la activity.</b>
 */
public class SmartAdServer {

	/**
	 * One shared instance. onDestroy sets it back to null, so the next getInstance builds a fresh
	 * object. Banner, interstitial and video are static, so they belong to the class rather than
	 * to an instance.
	 */
	private static SmartAdServer instance = null;
	private final String className        = "SmartAdServer";
	public  Activity activity			  = null;
	
	public  RelativeLayout smartView      = null;
	private static SASV2Banner banner           = null;     
    private static SASV2Interstitial interstitial = null;
    private static SASV2Interstitial video        = null;
	
    private SASControlType lastShowed = null;
    
	private View parentView;
	
	// Ultima vez que se ensenio SAS por completo
	private long lastShowingTime;
	
	// Componente SAS activo
	private SASActiveControl activeControl = null;
	
	private SASV2Timer timerSAS            = null;
	
	private SmartAdServer(){}
	
	/**
	 * Obtener una unica instancia de la capa SAS
	 * @return 
	 */
	public static SmartAdServer getInstance(){
		
		if (instance == null) {
			instance = new SmartAdServer();
		}
		
		return instance;
	}
	
	
	
	/** Instanciar los componentes de SAS
	 * 
	 *  SASV2Banner       -> Un banner dentro de la capa smartView
	 *  SASV2Interstitial -> Capa Superior donde se muestra publi
	 *  SASV2Video        -> Capa Superior donde se muestra video
	 *  
	 *  Capa smartView -> Donde se va conteniendo todas las vista de publi a pantalla
	 */
	public void onCreate(Activity _activity){
		
		SASV2Log.d(className, "---------onCreate---------");
		activity = _activity;
		timerSAS = new SASV2Timer();
		setLastShowingTime(new Date().getTime());
		getTimer().start();
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		//Agregamos la capa para mostrar Interstitial y Video encima que actuara con las vistas si tapar nada de la activity
		
		smartView = (RelativeLayout)inflater.inflate(R.layout.smart_layout, null, false);
		addAds();
		
		setRootView(activity);
		
		// This runs last because its first call wraps the banner that addAds has just created.
		changeActiveControl();
	}
	
	
	/**
	 * Crea el banner y lo agrega a la capa smartView
	 * 
	 * @throws NullPointerException
	 */
	private void addSASBanner() throws NullPointerException{
		
		if (activity != null) {
			banner = new SASV2Banner(activity);
			
			if(smartView != null){
				smartView.addView(banner);
			}
				
		}else{
			new NullPointerException("SmartAdServer addSASBanner()");
		}
	}
	
	/**
	 * Crea el control de video
	 * 
	 * @throws NullPointerException
	 */
	private void addSASVideo() throws NullPointerException{
		
		if (activity != null) {
            	video   = new SASV2Video(activity);
		}else{
			new NullPointerException("SmartAdServer addSASVideo()");
		}
	}
	
	
	/**
	 * Crea el control interstitial
	 * 
	 * @throws NullPointerException
	 */
	private void addSASInterstitial() throws NullPointerException{
		
		if (activity != null) {
            interstitial = new SASV2Interstitial(activity);
		}else{
			new NullPointerException("SmartAdServer addSASInterstitial()");
		}
	}
	
	
	/**
	 * onResume con la Activity actual, necesario desde un Fragment.
	 */
	public void onResume(String pageID){
		SASV2Log.d(className, "------Fragment onResume-----");
		
		onResume(pageID,activity);
		
	}
	
	/**
	 * Deberemos utilizar este metodo cuando el <code>onResume()</code> se realiza desde un <code>Fragment</code>
	 * 
	 * @param pageID
	 * @param _activity
	 */
	public void onResumeAndUpdate(String pageID,Activity _activity){
		
		setRootView(_activity);
		onResume(pageID,_activity);		
	}
	
	/**
	 * onResume principal de la app, desde la raiz deberemos llamar a este metodo
	 */
	public void onResume(String pageID,Activity _activity){
		SASV2Log.d(className, "------onResume-----");
		SASV2Configurations.CURRENT_PAGE = pageID;
		
		// On a new activity the old controls are destroyed, smartView moves to the new content
		// view and fresh controls are built. The active control is then pointed at the new
		// component of its current type, so the rotation position survives the switch.
		if(_activity != activity){
			activity  = _activity;
			resetAllControls();
			setRootView(activity);
			addAds(); 
			
			SASV2Log.d(className, "Update al Active Control");
			if(getActiveControl() != null){
				
				if(getActiveControl().getType() == SASControlType.BANNER)
				{
					getActiveControl().setControl(banner);
 
				}else if(getActiveControl().getType() == SASControlType.INTERSTITIAL){
					getActiveControl().setControl(interstitial);
				}
				if(getActiveControl().getType() == SASControlType.VIDEO)
				{
					getActiveControl().setControl(video);
				}
			}
		}
		
		// The timer is paused in onPause and resumed here, unless it is already running.
		if ((getTimer() != null) && (!getTimer().isActiveTimer())) {
			getTimer().activeTimer();
		}
		
		if (getActiveControl() != null) {	
				getActiveControl().onResume();
		}
	}
	
	/**
	 * Solo tendremos que llamar al onRestart y controla el resto de vistas SAS en segundo plano
	 * @throws NullPointerException
	 */
	public void onRestart() throws NullPointerException{
		SASV2Log.d(className, "------onRestart-----");
		
		if (getActiveControl() != null) {//Cambia el control activo solo si es Restart

				// The rotation advances on restart only when the current creative loaded
				// successfully. Otherwise the same control stays active.
				if (getActiveControl().isSuccessLoaded()) {
					SASV2Log.d(className, "Cambiamos Control");
					changeActiveControl();
				}
		}else{
			new NullPointerException("SmartAdServeronRestart() getActiveControl NULL");
		}
			
	}
	
	/**
	 * Cuando la Activity se ponga en segundo plano pausamos el control activo y el timer.
	 */
	public void onPause(){
		SASV2Log.d(className, "---------onPause---------");

		if (getActiveControl() != null) {
		    getActiveControl().onPause();
			
		}
		
		if (getTimer() != null) {
			getTimer().pauseTimmer();
		}
	}
	
	
	/** 
	 * Se pondra lo justo y nececesario para no penalizar en terminos de hardware 
	 */
	public void onStop(){
    	SASV2Log.d(className, "---------onStop---------");
	
		if (getActiveControl() != null) {
			
			// The video player is reset on stop only while a video is actually showing.
			if ((getActiveControl().getType() == SASControlType.VIDEO) && getActiveControl().isShowing()) {//Si estamos reproduciendo un video y reproduciendose se libera el player
				SASV2Log.d(className, "Paramos el video.");
				video.reset();
			}
		}else{
			SASV2Log.e(className, "onStop() getActiveControl NULL");
		}
		

	}
	
	/**
	 * Liberar recursos de SAS y sus configuraciones.
	 */
	public void onDestroy(){
		SASV2Log.d(className, "---------onDestroy---------");
		
		if (getActiveControl() != null) {
			getActiveControl().onDestroy();
		}
		
		if (getTimer() != null) {
			getTimer().finishTimmer();
			getTimer().interrupt();
		}
		
		if(banner!=null){
			banner.onDestroy();
		}
		
		if(interstitial!=null){
			interstitial.onDestroy();
		}
		
		if(video != null){
			video.onDestroy();
		}
		
		instance = null;
	}
	
	
	/**
	 * Pasa el evento de tecla a los componentes de SAS
	 * 
	 * @param keyCode
	 * @param event
	 */
	public void onKeyUp(int keyCode, KeyEvent event) {
	    
		if(banner != null){
			banner.handleKeyUpEvent(keyCode, event);
		}
		
		if(video != null){
			video.handleKeyUpEvent(keyCode, event);
		}
		
		if(interstitial != null){
			interstitial.handleKeyUpEvent(keyCode, event);
		}
		
	}
	
	/**
	 * Este metodo se basara en recoger la accion onBack de nuestra Activity y procesa que vista cerrar en funcion de nuestro control activo de SAS.
	 * 
	 * @return boolean
	 */
	public boolean onBackPressed(){
		
		if (getActiveControl() != null) {
			
			// Returns true when a showing video or interstitial was closed, so the caller should
			// consume the back press. False leaves it to the activity.
			if ((getActiveControl().getType() == SASControlType.VIDEO)&&(getActiveControl().isShowing())){
				video.reset();
				return true;
			}else if ((getActiveControl().getType() == SASControlType.INTERSTITIAL)&&(getActiveControl().isShowing())){
				interstitial.reset();
				return true;
			}
		}	
		return false;
	}
	
	/** 
	 * Necesario capturar el parentView la primera vez que la app se ejecuta.
	 * 
	 * Cada vez que se cambie de View tambien se debera llamar a este metodo.
	 */
	void setRootView(Activity activity) {
		
		  // A missing window or content view is caught as NullPointerException and logged, which
		  // leaves smartView unattached.
		  try {
			  
			  parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

			  if(smartView != null){
				  // A view can have only one parent, and addView throws IllegalStateException
				  // otherwise. smartView is therefore detached from its previous parent before
				  // being added to the new one.
				  if(smartView.getParent() == null){
					  SASV2Log.d(className, "ParentView smartView null");
					   ((ViewGroup)parentView).addView(smartView);
				  }else{
					  ((ViewGroup)smartView.getParent()).removeView(smartView);
					  ((ViewGroup)parentView).addView(smartView);
				  }
			  }
			  
		 	} catch (NullPointerException e) {
		 		SASV2Log.e(className, "setRootView componente null :"+e.getMessage());
		 	}
		    
		    System.gc();
	 }
	
	
	/**
	 * Cambia el activeControl en funcion del control actual:
	 * desde BANNER pasa a video o interstitial al azar, y desde los demas vuelve a BANNER.
	 */
	public synchronized void changeActiveControl(){
		try {
			if (getActiveControl() == null) {//La primera vez se establece el banner
				// The first control is always the banner; after that the rotation alternates
				// between the banner and one of the other two.
				setActiveControl(new SASActiveControl(banner));
				SASV2Log.d(className, "showActiveControl() establecemos banner por primera vez");
			}else{
				
				if(getActiveControl().getType() == SASControlType.BANNER){
					// nextInt(100) returns 0 to 99, of which 50 are even, so video and
					// interstitial each have a one-in-two chance.
					getActiveControl().setControl(new Random().nextInt(100)%2==0?video:interstitial);
				}else{
					getActiveControl().setControl(banner);
				}
			}
					
		} catch (NullPointerException e) {
			SASV2Log.e(className, "changeActiveControl: componente null :"+e.getMessage());
		}
		
	}
	
	
	/**
	 * Libera los controles SAS y limpia la capa smartView
	 */
	public void resetAllControls(){
		
		Log.d(className , "resetActiveControl");
		
		// After this the static components stay null until addAds runs again, as onResume does
		// right after.
		if(banner != null){
			banner.onDestroy();
			banner      = null;	
		}

		if(video != null){
			video.onDestroy();
			video       = null;	
		}
		
		if(interstitial != null){
			interstitial.onDestroy();
			interstitial = null;	
		}
			
		if (smartView != null) {
			Log.d(className , "resetActiveControl , limpiamos Capa smartView");
			smartView.removeAllViews();
		}
		System.gc();
	}
	
	public void addAds(){
		
		addSASBanner();
		addSASVideo();
		addSASInterstitial();
		
	}
	
	
	
	public long getLastShowingTime() {
		return lastShowingTime;
	}
	
	
	
	public void setLastShowingTime(long lastShowingTime) {
		this.lastShowingTime = lastShowingTime;
	}
	
	
	
	public SASControlType getLastCreativeShowed() {
		return lastShowed;
	}
	
	
	
	public void setLastCreativeShowed(SASControlType lastShowed) {
		this.lastShowed = lastShowed;
	}

	
	
	public SASActiveControl getActiveControl() {
		return activeControl;
	}

	
	
	private void setActiveControl(SASActiveControl activeControl) {
		// This assigns only when no control is set yet. Later changes go through setControl on the
		// same SASActiveControl object.
		if (this.activeControl == null) {
			this.activeControl = activeControl;
		}
	}
	
	
	
	public SASV2Timer getTimer() {
		return timerSAS;
	}

}
