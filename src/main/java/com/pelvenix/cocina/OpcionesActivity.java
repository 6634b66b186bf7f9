/*
 * Options screen with a sound toggle, a remember-user toggle, a link to the login or profile
 * screen and a manual update of the local recipe database. onCreate registers the screen, loads
 * fonts, opens the database and wires the update and profile sections. onResume redraws both
 * toggles from the private preferences file, which holds the keys sound, user, lastUpdate and the
 * stored database version. The update button runs updateDBAsync, which saves the new version and a
 * timestamp on success and then calls configurarActualizar again to redraw the button. Back asks
 * for confirmation when this is the only tracked screen.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.cocina.model.CCMenu;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class OpcionesActivity extends Activity {
	private Typeface helvetica;
	private Typeface helveticaBold;
	private SharedPreferences sp;
	private SQLiteDatabase db;
	private DataBaseManager dbm;
	private TextView updatesPend;
	/**
	 * Count of recipes waiting to update, read from WSManager. A value above zero enables the
	 * update button.
	 */
	private Integer left_updates = 0;
	private TextView lastUpdate;
	/**
	 * Mirrors the "user" preference. The click listener flips and saves it.
	 */
	private Boolean rememberPass;
	/**
	 * Mirrors the "sound" preference, defaulting to false.
	 */
	private Boolean playSounds;
	private ProgressBar progress;
	ImageButton menu;
	/**
	 * A new CCMenu is built on each settings click and on each options-menu request.
	 */
	CCMenu m;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opcioneslayout);
		// Registro la activity para el tracking y la cerramos en el evento onStop
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Evento flurry
		WSManager.getInstance().trackEvent("opciones");
		if (WSManager.getInstance().getOpenActivities() == null) WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
        // Added without a contains check because onCreate runs once per instance. onDestroy
        // removes the entry.
        WSManager.getInstance().getOpenActivities().add(this);
        
        helveticaBold = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf");
		helvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");
		
		// Configurar el menu
		menu = (ImageButton)findViewById(R.id.settingsButton);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				m = new CCMenu(OpcionesActivity.this, arg0);
			}
		});
		//Poner nombre de la sección
		TextView seccionName = (TextView)findViewById(R.id.seccionName);
		seccionName.setTypeface(helveticaBold);
		seccionName.setText(getResources().getString(R.string.opciones));
		
		//Progressbar para cuando se actualice
		progress = (ProgressBar)findViewById(R.id.loadingBarUpdating);
		
		TextView general = (TextView)findViewById(R.id.TextView01);
		general.setTypeface(helveticaBold);
		
		TextView sonidosText = (TextView)findViewById(R.id.TextView02);
		sonidosText.setTypeface(helveticaBold);
		
		TextView actualizar = (TextView)findViewById(R.id.options_update_text);
		actualizar.setTypeface(helveticaBold);
		
		TextView personal = (TextView)findViewById(R.id.personaltext);
		personal.setTypeface(helveticaBold);
		
		TextView ficha = (TextView)findViewById(R.id.fichatext);
		ficha.setTypeface(helveticaBold);
		
		TextView recordar = (TextView)findViewById(R.id.recordartext);
		recordar.setTypeface(helveticaBold);
		
		// The preferences must be loaded before configurarActualizar, which reads lastUpdate from
		// them.
		sp = getSharedPreferences("com.pelvenix.cocina", MODE_PRIVATE);
        //Base de datos
        AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(OpcionesActivity.this,"canalcocinadatabase191113.sqlite");
		db = dbAdapter.getWritableDatabase();
		// dbm is the handle that updateDBAsync passes to WSManager.updateDB.
		dbm = new DataBaseManager(this, db);
		
		configurarActualizar();
		configurarFichaPersonal();
		
		new getMisRecetasAsync().execute();
	}
	
	public class getMisRecetasAsync extends AsyncTask <Void, Void, ArrayList<Receta>>{

		@Override
		protected ArrayList<Receta> doInBackground(Void... arg0) {
			return null;
		}
		
	}
	
	@Override
	public void onBackPressed(){
		back();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu men) {
		// Returning false keeps the system options menu hidden. Instead, the menu key shows CCMenu
		// anchored to the settings button.
		m = new CCMenu(this, menu);
		return false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		WSManager.getInstance().setActivity(this);
		// Done on each resume, so the remember checkbox reflects a login made in LoginActivity.
		configurarRecordar();
		configurarSonidos();
		//Flurry muestra la pagina
		FlurryAgent.onPageView();
		//Banner
        showBanner();
	}

	public void showBanner(){
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 500);
	}

	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (WSManager.getInstance().getOpenActivities() != null)
            WSManager.getInstance().getOpenActivities().remove(this);
	}
	
	public void configurarSonidos(){
		final ImageButton soundsImage = (ImageButton)findViewById(R.id.options_sound);
		//Actualizar la imagen en función de si tenemos sonidos o no
		playSounds = sp.getBoolean("sound", false);
		if(!playSounds) soundsImage.setBackgroundResource(R.drawable.opt_panel_uncheck_btn);
		else soundsImage.setBackgroundResource(R.drawable.opt_panel_check_btn);
		
		FrameLayout sounds = (FrameLayout)findViewById(R.id.options_sonidos);
		
		sounds.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Each tap flips the flag and its tick image, then commits the new value at once.
				if(!playSounds){
					playSounds = true;
					//Poner el tick
					soundsImage.setBackgroundResource(R.drawable.opt_panel_check_btn);
				}else{
					playSounds = false;
					//Quitar el tick
					soundsImage.setBackgroundResource(R.drawable.opt_panel_uncheck_btn);
				}
				//Guardamos el valor para la siguiente ejecución
				SharedPreferences.Editor editor = sp.edit();
		        editor.putBoolean("sound", playSounds);
		        editor.commit();
			}
		});	
	}
	
	public void configurarActualizar(){
		final ImageButton updateButton = (ImageButton)findViewById(R.id.updateDBbutton);
		updatesPend = (TextView)findViewById(R.id.options_update_text_count);
		// Read each time the section is configured. After a successful update the count is set to
		// 0 and this method runs again.
		left_updates = WSManager.getInstance().getNumRecetasToUpdate();
		updatesPend.setTypeface(helvetica);
		lastUpdate = (TextView)findViewById(R.id.updates_text);
		lastUpdate.setText(sp.getString("lastUpdate", ""));
		lastUpdate.setTypeface(helvetica);
		
		//Poner el botón gris
		updateButton.setBackgroundResource(R.drawable.opt_panel_nosync_btn);
		// With one blink over 1000 ms, alpha is |cos(π·t)|: 1 at t=0, 0 at t=0.5 and back to 1 at
		// t=1. Repeating forever, this pulses the button once a second.
		final Animation animation = new BlinkAnimation(1, false);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		
		if(left_updates > 0){
			updateButton.setBackgroundResource(R.drawable.opt_panel_sync_btn);
			updateButton.startAnimation(animation);
			updateButton.setEnabled(true);
			// One pending recipe uses the singular string. For 3, the text becomes "(3 " followed
			// by the plural string and ")".
			if(left_updates == 1) updatesPend.setText("( "+getResources().getString(R.string.unareceta)+")");
			else updatesPend.setText("("+left_updates+" "+getResources().getString(R.string.recetas)+")");
			updatesPend.setVisibility(View.VISIBLE);
		}else{
			updateButton.setEnabled(false);
			updatesPend.setVisibility(View.INVISIBLE);
			//Desanimamos el botón si es que estaba animado
			animation.setRepeatCount(0);
			updateButton.setEnabled(false);
			updateButton.startAnimation(animation);
		}
		
		//Actualizar recetas
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Each tap starts a new update task. The button is disabled when nothing is
				// pending.
				new updateDBAsync().execute();
			}
		});
	}
	
	public void configurarFichaPersonal(){
		//Ficha Personal
		View personal = findViewById(R.id.options_user_info_btn);
		
		personal.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				//Abrir ficha de usuario o de login
				if(WSManager.getInstance().getUsuario() == null){
					Intent i = new Intent(OpcionesActivity.this,LoginActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent(OpcionesActivity.this,UserActivity.class);
					startActivity(i);
				}
			}
		});	
	}
	
	public void configurarRecordar(){
		final ImageButton remButton = (ImageButton)findViewById(R.id.options_user_rem_btn);
		rememberPass = sp.getBoolean("user", false);
		// The box shows as ticked only when the preference is true and a user is logged in.
		if(rememberPass && WSManager.getInstance().getUsuario() != null) remButton.setBackgroundResource(R.drawable.opt_panel_check_btn);
		else remButton.setBackgroundResource(R.drawable.opt_panel_uncheck_btn);
		
		FrameLayout remember = (FrameLayout)findViewById(R.id.options_user_remember);
		
		remember.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				//No permitidos a los usuarios anónimos
				if(WSManager.getInstance().getUsuario() == null){
					Toast.makeText(OpcionesActivity.this, getResources().getString(R.string.need_logueo_or_register), Toast.LENGTH_LONG).show();
				}else{
					if(rememberPass){
						remButton.setBackgroundResource(R.drawable.opt_panel_uncheck_btn);
						rememberPass = false;
					}else{
						remButton.setBackgroundResource(R.drawable.opt_panel_check_btn);
						rememberPass = true;
					}
					//Guardamos el valor para la siguiente ejecución
					SharedPreferences.Editor editor = sp.edit();
			        editor.putBoolean("user", rememberPass);
			        editor.commit();
				}
			}
		});	
	}
	/**
	 * Animates alpha as |cos(angle)| with angle = 3.14·totalBlinks·t, so each unit of totalBlinks
	 * fades out and back in once. With finishOff set, the phase is shifted by 1.57, so the
	 * animation starts and ends near alpha 0 instead of 1.
	 */
	public class BlinkAnimation extends Animation {
		private int totalBlinks;
		private boolean finishOff;

		public BlinkAnimation(int totalBlinks, boolean finishOff) {
			this.totalBlinks = totalBlinks;
			this.finishOff = finishOff;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float angle = 3.14f * (totalBlinks * interpolatedTime) + (finishOff ? 1.57f : 0.0f);
			t.setAlpha(Math.abs(FloatMath.cos(angle)));
		}
	}
	
	public void back(){
		// A size of 1 means this is the only tracked screen, so leaving would exit the app and the
		// user is asked first. With more screens tracked, back just finishes this screen.
		if(WSManager.getInstance().getOpenActivities().size() == 1){
			//si se va a salir de la app preguntamos primero
			AlertDialog.Builder guardar = new AlertDialog.Builder(this); 
			guardar.setMessage(getResources().getString(R.string.salirapp)); 
			guardar.setCancelable(false); 
			guardar.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {				
					dialog.dismiss();
					finish();
				}
			});
			
			guardar.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = guardar.create();
			alert.show();
		}else{
			finish();
		}
	}
	
	public class updateDBAsync extends AsyncTask<Void, Void, Void> {

		String error = "";
		
		@Override
		public void onPreExecute(){
			// Runs on the UI thread before the background update begins.
			progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				return WSManager.getInstance().updateDB(dbm, OpcionesActivity.this);
			} catch (IOException e) {
				error = getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void res){
			// On failure the progress bar is hidden and the message shown, and the version, the
			// timestamp and the pending count are left untouched.
			if(!error.equals("")){
				progress.setVisibility(View.GONE);
				WSManager.getInstance().showError(OpcionesActivity.this, error);
				return;
			}
			//Cada vez que se gurda algo en lastupdate Updates se actualiza el current
			WSManager.getInstance().setCurrentDBVersion(WSManager.getInstance().getDbVersion());
			Calendar cl = Calendar.getInstance();
			int day = cl.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence the +1. Only the minute is padded: hour 9 and
			// minute 5 give "9:05".
			int month = cl.get(Calendar.MONTH)+1;
			String min = ""+cl.get(Calendar.MINUTE);
			if(min.length()<=1) min = "0"+min;
			String update_data = getResources().getString(R.string.ultimaactualizacion)+" "+day+"/"+month+"/"+cl.get(Calendar.YEAR)+" "+getResources().getString(R.string.alas)+cl.get(Calendar.HOUR_OF_DAY)+":"+min;
			SharedPreferences.Editor edit = sp.edit();
	        edit.putString("cc_db_version_18092014", WSManager.getInstance().getDbVersion().toString());
	        edit.putString("lastUpdate", update_data);
	        edit.commit();
	        // With the count at 0, configurarActualizar greys and disables the button, hides the
	        // count and stops the blink.
	        WSManager.getInstance().setNumRecetasToUpdate(0);
	        //Animar botón de refresco
	        configurarActualizar();
	        progress.setVisibility(View.GONE);
			// showError also serves to show this success message.
			WSManager.getInstance().showError(OpcionesActivity.this, getResources().getString(R.string.actualizacioncompleta));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the analytics session that onCreate opened.
		FlurryAgent.onEndSession(this);
	}
}
