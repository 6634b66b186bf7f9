/*
 * Splash screen that starts the analytics session, moves favourite recipes out of an older SQLite
 * file into the current database, and opens CanalCocinaActivity after two seconds. In the
 * background a task syncs search parameters into the database. When it ends, stored mail and
 * password in shared preferences start a login task. A successful login starts two tasks that
 * bring the user's own and favourite recipes in line with the server's id lists. Each step reports
 * through finishActivity, which adds its argument to count. configLists turns category lists from
 * the web service into sorted lists with one-letter section headers and hands them to WSManager.
 */
package com.pelvenix.cocina;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.pelvenix.cocina.controllers.FavoritosController;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.model.Usuario;
import com.pelvenix.cocina.utils.LogCanal;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class Main extends android.app.Activity {

	/**
	 * CONSTANTES
	 */
	public static final String APP_ID_TITLE = "cocina";
	
	// IDS PARA EL ADSERVER

	public static final String TAG_ADSERVER_android_cocina_loader_SITE_IN = "android_cocina_loader";
	public static final String TAG_ADSERVER_android_cocina_home_SITE_IN = "android_cocina_home";
	public static final String TAG_ADSERVER_android_cocina_destacados_SITE_IN = "android_cocina_destacados";
	public static final String TAG_ADSERVER_android_cocina_buscador_SITE_IN = "android_cocina_buscador";
	
	public static final String TAG_ADSERVER_BANNER_CLICK_TO_MARKET = "android_banner_clic_to_market";
	public static final String TAG_ADSERVER_BANNER_CLICK_SITE_IN = "android_banner_clic_to_site_in";
	public static final String TAG_ADSERVER_BANNER_CLICK_SITE_OUT = "android_banner_clic_to_site_out";
	public static final String TAG_ADSERVER_INTERSTICIAL_CLICK_TO_MARKET = "android_intersticial_clic_to_market";
	public static final String TAG_ADSERVER_INTERSTICIAL_CLICK_SITE_IN = "android_intersticial_clic_to_site_in";
	public static final String TAG_ADSERVER_INTERSTICIAL_CLICK_SITE_OUT = "android_intersticial_clic_to_site_outt";
	
	
	public static int ktory_id = 0;

 public static int reklama_typ=1;
 
 public static int reklama_showtime=1;
 
 public static int reklama_downtime=1;
 
 public static int reklama_width = 320;
 
 public static String reklama_image_link=" ";
 
 public static String reklama_bef_image_link="none";

 
 public static String reklama_link="";
 
 
 public static final String SD_FOLDER = "/.com.canalcocina/";
 
 public static  boolean can_update = true;
 
 /**
  * Set to the WSException message when login fails. It starts as a single space.
  */
 public String error = " ";
 
 /**
  * Assigned in onCreate before any background task starts. Every onPostExecute below reads the
  * saved mail and pass from it, so that order must be kept.
  */
 SharedPreferences sp;
 /**
  * Holds the same preference file name that onCreate passes as a literal. onCreate does not read
  * this field.
  */
 public String MYPREFS = "com.pelvenix.cocina";
 
 ProgressBar loadingBarUpdating;
 
 /**
  * Writable handle from AlmanacSQLiteDatabaseAdapter for the current database file, wrapped by
  * dbm.
  */
 private SQLiteDatabase db;

 /**
  * Shared by the migration loop in onCreate and by every background task. It must exist before
  * getInstertsAdvanced starts, because that task passes it to the web service sync.
  */
 private DataBaseManager dbm;
 
 private Boolean dbUpdated = false;
 
 
 /**
  * Copied from preferences before login starts, so onPostExecute can set them on the returned user
  * and write them back.
  */
 private String pass, userMail;
 
 /**
  * Running total of finishActivity increments. Reaching exactly 3 schedules finishRunnable. It is
  * a boxed Integer, so count + i unboxes and reboxes on every call.
  */
 private Integer count = 0;
 
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		
		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Starts the analytics session that onStop ends.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		WSManager.getInstance().trackEvent("splash");
	    // Registers this activity with the shared WSManager. The next lines replace its
	    // open-activity list with a new one that holds only this splash, discarding any earlier
	    // list.
	    WSManager.getInstance().setActivity(this);
	  
		WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
		WSManager.getInstance().getOpenActivities().add(this);
		
		WSManager.getInstance().setFirstTime(true);
		
		FavoritosController favoritosController;
		ArrayList<Receta> favoritos = null;

		
		//RECUPERAR FAVORITOS DE LA BASE DE DATOS ANTIGUA
		if(AlmanacSQLiteDatabaseAdapter.checkDatabase(this, "canalcocinadatabase.sqlite")){

			// Old favourites are read before the old database is deleted and kept in memory until
			// the new database manager exists below. favoritos stays null when the old file is
			// absent, which skips the copy loop.
			favoritosController = new FavoritosController();
			favoritos = favoritosController.getFavoritosFromFile();
			
			LogCanal.d("", "VIEJOS FAVORITOS - "+favoritos.size());
			
			// Deleting right after reading means the migration runs once, because a later launch
			// no longer finds the file.
			deleteDatabase("canalcocinadatabase.sqlite");
		}

		
		try {
		    // Logs a Base64 SHA-1 digest of each signing certificate ("SHA" is the JCA alias for
		    // SHA-1). Both checked exceptions are ignored, so a failure only skips the log.
		    PackageInfo info = getPackageManager().getPackageInfo(
		                    getPackageName(), 
		                    PackageManager.GET_SIGNATURES);
		            for (Signature signature : info.signatures) {
		                MessageDigest md = MessageDigest.getInstance("SHA");
		                md.update(signature.toByteArray());
		                LogCanal.d("", "KeyHash: " +Base64.encodeToString(md.digest(), Base64.DEFAULT));
		                }
		    } catch (PackageManager.NameNotFoundException e) {

		    } catch (NoSuchAlgorithmException e) {

		    }

				
		// Opens the current database. This must happen before dbm is built and before the migrated
		// favourites are inserted.
		AlmanacSQLiteDatabaseAdapter aSQLiteDatabaseAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(this,"canalcocinadatabase191113.sqlite");
		
		db = aSQLiteDatabaseAdapter.getWritableDatabase();
		
		dbm = new DataBaseManager(this,db);
		
		//ANADIR FAVORITO A LA BASE DE DATOS
				if(favoritos!=null){
					// Each migrated recipe goes into the new favourites table one at a time. An
					// empty list adds nothing.
					for (int i = 0; i < favoritos.size(); i++) {
						Receta rec = favoritos.get(i);
						dbm.addRecetaFavoritos(rec);		
					}
				}
			
		
		try{
			
  		// Removes another older database file. deleteDatabase returns false rather than throwing
  		// when the file is absent, and any other exception is only printed.
  		deleteDatabase("canalcocinadbV2.sqlite");
		
		}catch(Exception e){
		
			e.printStackTrace();
		}
		
		sp = this.getSharedPreferences("com.pelvenix.cocina",MODE_PRIVATE);

		
		// Starts the chain of parameter sync, then login, then recipe sync. Each step starts the
		// next from its onPostExecute.
		new getInstertsAdvanced().execute();
		 
	    mHandler.removeCallbacks(prodRunnable);
	    // Navigation is time-based: after 2000 ms the next screen opens whether or not the tasks
	    // above have finished. removeCallbacks first keeps a second post from doubling the launch.
	    mHandler.postDelayed(prodRunnable, 2000);
		
	}

	/**
	 * Created on the main thread along with the activity, so posted runnables run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
    private Runnable prodRunnable = new Runnable() {
		public void run() {
			// If CanalCocinaActivity is already in the task, CLEAR_TOP closes the activities above
			// it instead of stacking a new copy. finish then removes the splash, so Back does not
			// return to it.
			Intent mIntent = new Intent(Main.this, CanalCocinaActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Main.this.startActivity(mIntent);
            Main.this.finish();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending launch so a destroyed splash never starts the next screen.
		mHandler.removeCallbacks(prodRunnable);
			
		// The null check avoids a crash when WSManager holds no list.
		if(WSManager.getInstance().getOpenActivities() != null){
			WSManager.getInstance().getOpenActivities().remove(this);
		}
	}

	
	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED. A read-only mount
	 * reports MEDIA_MOUNTED_READ_ONLY and gives false.
	 */
	public static boolean isSdPresent() {

		return Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * First background step: sync the search parameters into the local database through WSManager,
	 * then decide whether to log in.
	 */
	private class getInstertsAdvanced extends AsyncTask<Void, Void, Void> {   
        
		   @Override
		    protected Void doInBackground(Void... params) {
		    	 

			   Void res = null;
				try {
						
					// An IOException is only printed, so onPostExecute still runs and login is
					// still tried after a failed sync.
					res = WSManager.getInstance().sincroBDSearchParametres(dbm, Main.this);
					
					
				} catch (IOException e) {
					e.printStackTrace();
					
				} 


		    	return res;
		    }

		    @Override
		    protected void onPostExecute(Void res ) {
          
		    	// Adds 1 toward the total of 3.
		    	finishActivity(1);
						
				// Login runs only when both mail and pass are non-empty. Otherwise 2 is added,
				// taking count from 1 to 3, since no recipe sync will follow.
				if(!"".equals(sp.getString("mail", "")) && !"".equals(sp.getString("pass", ""))){
					
					userMail = sp.getString("mail", "");
				    pass = sp.getString("pass", "");
					
					new getLoginAsync().execute(sp.getString("mail", ""), sp.getString("pass", ""));
				}else{
			    	finishActivity(2);
			    }
				
				
				
		    }

		}

	
	/**
	 * Fetches the search category lists, feeds them to configLists, then takes the same login
	 * branch as getInstertsAdvanced. It adds no initial 1, so without stored credentials count
	 * gains only 2 from it.
	 */
	public class getProgCocineros extends AsyncTask<Void, Void, HashMap<String,ArrayList<String>>>{

		@Override
		protected HashMap<String,ArrayList<String>> doInBackground(Void... arg0) {
			
			try {	
				
				// Every caught failure falls through to return null.
				return WSManager.getInstance().getAdvancedParameters();
	
				
			}catch(ClientProtocolException e){
				e.printStackTrace();
				
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (WSException e) {
				e.printStackTrace();
			} 
			
			return null;
		}
		
		@Override
		protected void onPostExecute(HashMap<String,ArrayList<String>> res) {
			
			// A null result skips configLists, so WSManager keeps its earlier lists and the
			// listener is not notified.
			if(res != null){

				configLists(res);

			}
			

			if(!"".equals(sp.getString("mail", "")) && !"".equals(sp.getString("pass", ""))){
				
				userMail = sp.getString("mail", "");
			    pass = sp.getString("pass", "");
				
				new getLoginAsync().execute(sp.getString("mail", ""), sp.getString("pass", ""));
			}else{
		    	finishActivity(2);
		    }
			
			
			
		}
		
		
	}
	/**
	 * For each category key it collects the distinct first letters as headers, appends them to the
	 * category list itself, sorts it and stores it in WSManager. Example: Arroz, Asado, Batido
	 * gives headers A and B and ends as A, Arroz, Asado, B, Batido, because a one-letter prefix
	 * sorts before longer strings. An empty entry makes substring(0, 1) throw, and an empty list
	 * is stored empty.
	 */
	public void configLists(HashMap<String,ArrayList<String>> res){
		
		//CONFIGURAR COCINAS
		ArrayList<String> cocinas = res.get("cocina");
		ArrayList<String> cocinasCapital = new ArrayList<String>();
		
		if(cocinas != null){
			
			for (int i = 0; i < cocinas.size(); i++) {
				
				// The first item's letter always starts the header list.
				if(i == 0){
					//ANADIR LA PRIMERA LETRA DE LA LISTA COMO CAPTIAL
					cocinasCapital.add(cocinas.get(0).substring(0, 1));
				}
				
				// A letter is added when it first appears at item i+1. So by the last item its
				// letter is already present, and the contains test keeps it from being added
				// twice.
				if(i == cocinas.size()-1){
					//ES EL ULTIMO -- GUARDAR SI NO ES IGUAL A LA CAPITAL GUARDADA Y SI
					//LA LISTA TOTAL NO CONTIENTE LA PRIMERA LETRA
					if(!cocinasCapital.get(cocinasCapital.size()-1).equals(cocinas.get(cocinas.size()-1).substring(0, 1)) && !cocinasCapital.contains(cocinas.get(i).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						cocinasCapital.add(cocinas.get(i).substring(0, 1));
					}
				}else{
					// Compares each item's first letter with the next one. A change adds the next
					// letter unless it is already present, so unsorted input still gives each
					// letter once. The test is case-sensitive, so "a" and "A" become two headers.
					if(!cocinas.get(i).substring(0, 1).equals(cocinas.get(i+1).substring(0, 1)) && !cocinasCapital.contains(cocinas.get(i+1).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						cocinasCapital.add(cocinas.get(i+1).substring(0, 1));
					}
					
				}
				

			}
			
			// Same list object as the one in res, not a copy, so the headers are appended to the
			// caller's map entry too.
			ArrayList<String> cocinasTotal = cocinas;
			
			for (int i = 0; i < cocinasCapital.size(); i++) {
				cocinasTotal.add(cocinasCapital.get(i));
			}
			
			// Raw Comparator with natural String order. compareTo compares UTF-16 code units, so
			// uppercase sorts before lowercase and accented letters such as "á" sort after "z".
			Collections.sort(cocinasTotal, new Comparator() {
		        public int compare(Object o1, Object o2) {

		            String p1 = (String) o1;
		            String p2 = (String) o2;
		            
		            return p1.compareTo(p2);
		            
		        }
		        
		    });
			// WSManager now holds the same list object that res maps from "cocina".
			WSManager.getInstance().setCocinas(cocinasTotal);	
			
		}
		
		//CONFIGURAR AMBIENTES
		ArrayList<String> ambientes = res.get("ambiente");
		ArrayList<String> ambCapital = new ArrayList<>();
		
		// Same header steps as for cocinas, applied to the "ambiente" list.
		if(ambientes != null){
			
			for (int i = 0; i < ambientes.size(); i++) {
				
				if(i == 0){
					//ANADIR LA PRIMERA LETRA DE LA LISTA COMO CAPTIAL
					ambCapital.add(ambientes.get(0).substring(0, 1));
				}
				
				if(i == ambientes.size()-1){
					//ES EL ULTIMO -- GUARDAR SI NO ES IGUAL A LA CAPITAL GUARDADA Y SI
					//LA LISTA TOTAL NO CONTIENTE LA PRIMERA LETRA
					if(!ambCapital.get(ambCapital.size()-1).equals(ambientes.get(ambientes.size()-1).substring(0, 1)) && !ambCapital.contains(ambientes.get(i).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						ambCapital.add(ambientes.get(i).substring(0, 1));
					}
				}else{
					if(!ambientes.get(i).substring(0, 1).equals(ambientes.get(i+1).substring(0, 1)) && !ambCapital.contains(ambientes.get(i+1).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						ambCapital.add(ambientes.get(i+1).substring(0, 1));
					}
					
				}
				

			}
			
			ArrayList<String> ambTotal = ambientes;
			for (int i = 0; i < ambCapital.size(); i++) {
				ambTotal.add(ambCapital.get(i));
			}
			
			Collections.sort(ambTotal, new Comparator() {
		        public int compare(Object o1, Object o2) {
		            String p1 = (String) o1;
		            String p2 = (String) o2;
		            return p1.compareTo(p2);
		        }
		    });
			
			WSManager.getInstance().setAmbientes(ambTotal);	
			
			
			
		}
		
		//CONFIGURAR PLATOS
		ArrayList<String> platos = res.get("plato");
		
		// Same header steps, applied to the "plato" list.
		if(platos != null){
			ArrayList<String> platosCapital = new ArrayList<>();
			
			for (int i = 0; i < platos.size(); i++) {
				
				if(i == 0){
					//ANADIR LA PRIMERA LETRA DE LA LISTA COMO CAPTIAL
					platosCapital.add(platos.get(0).substring(0, 1));
				}
				
				if(i == platos.size()-1){
					//ES EL ULTIMO -- GUARDAR SI NO ES IGUAL A LA CAPITAL GUARDADA Y SI
					//LA LISTA TOTAL NO CONTIENTE LA PRIMERA LETRA
					if(!platosCapital.get(platosCapital.size()-1).equals(platos.get(platos.size()-1).substring(0, 1)) && !platosCapital.contains(platos.get(i).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						platosCapital.add(platos.get(i).substring(0, 1));
					}
				}else{
					if(!platos.get(i).substring(0, 1).equals(platos.get(i+1).substring(0, 1)) && !platosCapital.contains(platos.get(i+1).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						platosCapital.add(platos.get(i+1).substring(0, 1));
					}
					
				}
				

			}
			
			ArrayList<String> platosTotal = platos;
			for (int i = 0; i < platosCapital.size(); i++) {
				platosTotal.add(platosCapital.get(i));
			}
			
			Collections.sort(platosTotal, new Comparator() {
		        public int compare(Object o1, Object o2) {
		            String p1 = (String) o1;
		            String p2 = (String) o2;
		            return p1.compareTo(p2);
		        }
		    });
			
			WSManager.getInstance().setPlatos(platosTotal);	
		}
		
		
		
		//CONFIGURAR INGREDIENTES
		ArrayList<String> ingredientes = res.get("ingrediente");
		ArrayList<String> ingCapital = new ArrayList<>();
		
		// Same header steps, applied to the "ingrediente" list.
		if(ingredientes != null){
			
			for (int i = 0; i < ingredientes.size(); i++) {
				
				if(i == 0){
					//ANADIR LA PRIMERA LETRA DE LA LISTA COMO CAPTIAL
					ingCapital.add(ingredientes.get(0).substring(0, 1));
				}
				
				if(i == ingredientes.size()-1){
					//ES EL ULTIMO -- GUARDAR SI NO ES IGUAL A LA CAPITAL GUARDADA Y SI
					//LA LISTA TOTAL NO CONTIENTE LA PRIMERA LETRA
					if(!ingCapital.get(ingCapital.size()-1).equals(ingredientes.get(ingredientes.size()-1).substring(0, 1)) && !ingCapital.contains(ingredientes.get(i).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						ingCapital.add(ingredientes.get(i).substring(0, 1));
					}
				}else{
					if(!ingredientes.get(i).substring(0, 1).equals(ingredientes.get(i+1).substring(0, 1)) && !ingCapital.contains(ingredientes.get(i+1).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						ingCapital.add(ingredientes.get(i+1).substring(0, 1));
					}
					
				}
				

			}
			
			ArrayList<String> ingTotal = ingredientes;
			for (int i = 0; i < ingCapital.size(); i++) {
				ingTotal.add(ingCapital.get(i));
			}

			Collections.sort(ingTotal, new Comparator() {
		        public int compare(Object o1, Object o2) {
		            String p1 = (String) o1;
		            String p2 = (String) o2;
		            return p1.compareTo(p2);
		        }
		    });
			
			WSManager.getInstance().setIngredientes(ingTotal);	
		}
		
		
		
		
		//CONFIGURAR COCINEROS
		ArrayList<String> cocineros = res.get("cocinero");
		ArrayList<String> cocinerosCapital = new ArrayList<String>();
		
		// Same header steps, applied to the "cocinero" list.
		if(cocineros != null){
			
			for (int i = 0; i < cocineros.size(); i++) {
				
				if(i == 0){
					//ANADIR LA PRIMERA LETRA DE LA LISTA COMO CAPTIAL
					cocinerosCapital.add(cocineros.get(0).substring(0, 1));
				}
				
				if(i == cocineros.size()-1){
					//ES EL ULTIMO -- GUARDAR SI NO ES IGUAL A LA CAPITAL GUARDADA Y SI
					//LA LISTA TOTAL NO CONTIENTE LA PRIMERA LETRA
					if(!cocinerosCapital.get(cocinerosCapital.size()-1).equals(cocineros.get(cocineros.size()-1).substring(0, 1)) && !cocinerosCapital.contains(cocineros.get(i).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						cocinerosCapital.add(cocineros.get(i).substring(0, 1));
					}
				}else{
					if(!cocineros.get(i).substring(0, 1).equals(cocineros.get(i+1).substring(0, 1)) && !cocinerosCapital.contains(cocineros.get(i+1).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						cocinerosCapital.add(cocineros.get(i+1).substring(0, 1));
					}
					
				}
				

			}
			
			ArrayList<String> cocinerosTotal = cocineros;
			for (int i = 0; i < cocinerosCapital.size(); i++) {
				cocinerosTotal.add(cocinerosCapital.get(i));
			}
			
			Collections.sort(cocinerosTotal, new Comparator() {

		        public int compare(Object o1, Object o2) {
		            String p1 = (String) o1;
		            String p2 = (String) o2;
		            
		            return p1.compareTo(p2);
		            
		        }
		        
		    });
			
			WSManager.getInstance().setCocineros(cocinerosTotal);	
		}
		

		
		
		//CONFIGURAR PROGRAMAS
		ArrayList<String> programas = res.get("programa");
		ArrayList<String> progCapital = new ArrayList<>();
		
		// Same header steps, applied to the "programa" list.
		if(programas != null){
			
			for (int i = 0; i < programas.size(); i++) {
				
				if(i == 0){
					//ANADIR LA PRIMERA LETRA DE LA LISTA COMO CAPTIAL
					progCapital.add(programas.get(0).substring(0, 1));
				}
				
				if(i == programas.size()-1){
					//ES EL ULTIMO -- GUARDAR SI NO ES IGUAL A LA CAPITAL GUARDADA Y SI
					//LA LISTA TOTAL NO CONTIENTE LA PRIMERA LETRA
					if(!progCapital.get(progCapital.size()-1).equals(programas.get(programas.size()-1).substring(0, 1)) && !progCapital.contains(programas.get(i).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						progCapital.add(programas.get(i).substring(0, 1));
					}
				}else{
					if(!programas.get(i).substring(0, 1).equals(programas.get(i+1).substring(0, 1)) && !progCapital.contains(programas.get(i+1).substring(0, 1))){
						//AGREGAR LETRA CAPITAL
						progCapital.add(programas.get(i+1).substring(0, 1));
					}
					
				}
				

			}
			
			ArrayList<String> progTotal = programas;
			for (int i = 0; i < progCapital.size(); i++) {
				progTotal.add(progCapital.get(i));
			}
			
			Collections.sort(progTotal, new Comparator() {
		        public int compare(Object o1, Object o2) {
		            String p1 = (String) o1;
		            String p2 = (String) o2;
		            return p1.compareTo(p2);
		        }
		    });
			
			WSManager.getInstance().setProgramas(progTotal);	
		}
		
	
		// The listener is told once, after all six categories, and is skipped when none is set.
		if(WSManager.getInstance().getParametresListener() != null){
			
			WSManager.getInstance().getParametresListener().onParametresReceived();
		}
		

	}
	
	
	/**
	 * Logs in with the mail and password passed as execute arguments 0 and 1.
	 */
	public class getLoginAsync extends AsyncTask<String, Void, Usuario>{

		@Override
		protected Usuario doInBackground(String... arg0) {
		
			try {	
				
				return WSManager.getInstance().login(arg0[0],arg0[1]);
			}catch(ClientProtocolException e){
				e.printStackTrace();
				
			}  catch (IOException e) {
				e.printStackTrace();
			}catch (WSException e) {
				// Only a web-service error keeps its message in error. Network failures leave it
				// as it was.
				error = e.getMessage();
				e.printStackTrace();
			} 
			
			return null;
		}
		
		@Override
	    public void onPostExecute(Usuario res ) {  

			
			// A null result from any failure ends the chain here. No finishActivity call follows,
			// so count stays below 3.
			if(res != null){
				
				res.setMail(userMail);
				res.setPass(pass);
			
				
				WSManager.getInstance().setUsuario(res);

	       		// commit writes synchronously and returns once the values are saved. The name
	       		// comes from the server's user.
	       		SharedPreferences.Editor editor = sp.edit();
	       		editor.putString("mail", userMail);
	       		editor.putString("pass", pass);
	       		editor.putString("name", res.getName());
	       		editor.commit();
	       	 	
	       		sincronizarRecetas(res);

			
			}
		
			
		}
	}	
	
	
	/**
	 * Each of the two lists adds exactly 1 to count, either at once when the user has no id list
	 * or when its sync task finishes. So after a successful login count goes 1, 2, 3.
	 */
	public void sincronizarRecetas(Usuario user){
		
		if(user.getIdMisRecetas() != null){
			new syncroMisRecetas().execute(user);
		}else{
	    	finishActivity(1);
	    }
		
		if(user.getIdFavoritas() != null){
			new syncroFavoritos().execute(user);
		}else{
	    	finishActivity(1);
	    }
		
	}
	
	/**
	 * ASYNCTASK CLASS
	 */
	public class syncroMisRecetas extends AsyncTask<Usuario, Void, Void>{
		
		@Override
		protected Void doInBackground(Usuario... params) {

			
			// Makes the local own-recipes table match the server's id list. Local rows whose id is
			// not listed are deleted, then every listed id is fetched in full and added.
			ArrayList<Receta> recetas = dbm.get_mis_recetas();
			
			ArrayList<String> idMisRecetas = params[0].getIdMisRecetas();
			
			//ELIMINAR RECETAS QUE ESTAN GUARDADAS EN LA BASE DE DATOS
			//PERO NO ESTAN LIGADAS EN EL USUARIO
			if(recetas != null){
				
				for (int i = 0; i < recetas.size(); i++) {

					// Ids are compared as strings, so the Integer id's toString must match the
					// server text exactly: 42 matches "42" but not "042".
					if(!idMisRecetas.contains(recetas.get(i).getId().toString())){
						
						// A failed delete is printed and the loop moves on.
						try {
							dbm.deleteFromMisRecetas(recetas.get(i).getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			//AGREGAR RECETAS
			for (int i = 0; i < params[0].getIdMisRecetas().size(); i++) {
				
				// Each id has its own try, so a bad id (its NumberFormatException reaches the last
				// catch) or a failed fetch skips only that recipe.
				try{
					
					Receta rec = new Receta();

					// Only the id is set; getDetalleReceta uses it to fetch the full recipe that
					// is stored.
					rec.setId(Integer.parseInt(params[0].getIdMisRecetas().get(i)));
					
					dbm.addRecetaMisRecetas(WSManager.getInstance().getDetalleReceta(rec));
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (WSException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void res){
			
			// Adds this list's 1 whatever happened to each recipe.
			finishActivity(1);
		}
	}
	
	
	/**
	 * Same steps as syncroMisRecetas, applied to the favourites table and the user's favourite
	 * ids.
	 */
	public class syncroFavoritos extends AsyncTask<Usuario, Void, Void>{
		
		@Override
		protected Void doInBackground(Usuario... params) {

			
			ArrayList<Receta> recetas = dbm.get_mis_favoritas();
			
			ArrayList<String> idMisRecetas = params[0].getIdFavoritas();
			
			//ELIMINAR RECETAS QUE ESTAN GUARDADAS EN LA BASE DE DATOS
			//PERO NO ESTAN LIGADAS EN EL USUARIO
			if(recetas != null){
				
				for (int i = 0; i < recetas.size(); i++) {

					if(!idMisRecetas.contains(recetas.get(i).getId().toString())){
						try {
							dbm.deleteFromFavoritos(recetas.get(i).getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			//AGREGAR RECETAS
			for (int i = 0; i < params[0].getIdFavoritas().size(); i++) {
				
				try{
					
					Receta rec = new Receta();

					rec.setId(Integer.parseInt(params[0].getIdFavoritas().get(i)));
					
					dbm.addRecetaFavoritos(WSManager.getInstance().getDetalleReceta(rec));
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (WSException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void res){
			
			// Adds this list's 1 once the favourites pass ends.
			finishActivity(1);
		}

	}
	
	/**
	 * Overrides Activity.finishActivity(int) without calling super, so the argument is an
	 * increment rather than a request code. Only the exact value 3 schedules finishRunnable 2000
	 * ms later; a total that jumps past 3 never does.
	 */
	@Override
	public void finishActivity(int i){
		
		count = count + i;
		
		if (count == 3){
			
		    mHandler.removeCallbacks(finishRunnable);
		    mHandler.postDelayed(finishRunnable, 2000);
				
		}
		
		
	}
	
	/**
	 * Scheduled by finishActivity once count reaches 3.
	 */
	private Runnable finishRunnable = new Runnable() {
		public void run() {
			
		}
	};
	
	
	    @Override
	  	 protected void onStop()
	  	 {
	  	   // Ends the analytics session begun in onCreate. This also runs when the splash finishes
	  	   // and hands over.
	  	   super.onStop();
	  	   //stop session
	  	   FlurryAgent.onEndSession(this);
	  	 }
	    
	    @Override
		 protected void onResume()
		 {
		   super.onResume();
		   // Records a page view each time the activity returns to the foreground.
		   FlurryAgent.onPageView();
		 }


}
