/*
 * Options screen that shows and toggles the sound and remember-password switches, opens the login
 * or user screen, and offers a recipe database update when the web service manager reports pending
 * recipes. onCreateView inflates the layout and sets the host activity's action bar. onViewCreated
 * opens the database, wires the personal row and the action-bar button, and draws the update
 * section. onResume redraws the two switches from shared preferences. The update runs in
 * updateDBAsync; on success it saves the version and a timestamp to preferences, zeroes the
 * pending count and redraws the update section if the fragment is still added.
 */
package com.pelvenix.cocina.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.cocina.AlmanacSQLiteDatabaseAdapter;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.LoginActivity;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.UserActivity;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class OpcionesFragment extends Fragment {

	/**
	 * Action-bar image handed in through setActionBarButton; onViewCreated attaches a listener to
	 * it, so it must be set before the view is created.
	 */
	private ImageView button;
	private SharedPreferences sp;
	
	/**
	 * Wraps db and is what the update task hands to WSManager.updateDB.
	 */
	private DataBaseManager dbm;
	private SQLiteDatabase db;
	
	// fuentes
	private Typeface helveticaBold;
	private Typeface helvetica;

	
	// acciones
	private Boolean playSounds;
	/**
	 * In-memory copy of the "user" preference; configurarRecordar reloads it on every resume and
	 * the click handler flips and saves it.
	 */
	private Boolean rememberPass;
	private ProgressBar progress;
	/**
	 * Pending recipe count, read from WSManager each time configurarActualizar runs.
	 */
	private Integer left_updates = 0;
	private TextView updatesPend;
	private TextView lastUpdate;

	public static OpcionesFragment getNewInstance() {
		return new OpcionesFragment();
	}
	
	
	/**
	 * The host activity is cast to CanalCocinaActivity, so this fragment only works inside that
	 * activity.
	 */
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this, CanalCocinaActivity.CanalCocinaActionBar.OPCIONES,false);
		
		// No parent is passed, so the inflated view is not attached here; the fragment manager
		// attaches it.
		return inflater.inflate(R.layout.opcioneslayout, null);
    }
	
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		WSManager.getInstance().trackEvent("opciones");
		
        // fuentes
        helveticaBold = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueBold.ttf");
		helvetica = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue.ttf");
		
        // Kept as a field because updateDBAsync shows it before the update and hides it
        // afterwards.
        progress = (ProgressBar) getActivity().findViewById(R.id.loadingBarUpdating);
        
		//GENERAL informacin general
		TextView general = (TextView) getActivity().findViewById(R.id.TextView01);
		general.setTypeface(helveticaBold);
        
		//PERSONAL ficha personal
		TextView personal = (TextView) getActivity().findViewById(R.id.personaltext);
		personal.setTypeface(helveticaBold);
		
		// This file holds the "sound", "user" and "lastUpdate" keys used below.
		sp = getActivity().getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE);
		
		// Database macanager
        AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(getActivity(), "canalcocinadatabase191113.sqlite");
        // A writable handle is opened and wrapped in dbm, which the update task passes on.
        db = dbAdapter.getWritableDatabase();
        dbm = new DataBaseManager(getActivity(), db);
        
        configurarFichaPersonal();
		new getMisRecetasAsync().execute();
	    // Fails unless setActionBarButton was called first; a click brings the buffet fragment to
	    // the top.
	    button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				((CanalCocinaActivity)getActivity()).buffetFragmentOnTheTop();
			}
	    });
		
	    // configurar actualizar
        configurarActualizar();

    }
    
    
	


	/**
	 * Both switches are redrawn on every resume, so a login or logout done in another activity
	 * shows up when the user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// configurar remember
		configurarRecordar();
			
		// configurar sonidos
		configurarSonidos();
	
	}
	
	
	/**
	 * Reads "sound" with a default of false. Each tap flips playSounds, swaps the drawable and
	 * commits the new value, e.g. stored false shows off, and one tap shows on and saves true.
	 */
	public void configurarSonidos (){
		ImageButton soundsImage = (ImageButton)getActivity().findViewById(R.id.options_sound);
		playSounds = sp.getBoolean("sound", false);
			
		if(!playSounds)
			soundsImage.setBackgroundResource(R.drawable.options_switch_off_button);
		else
			soundsImage.setBackgroundResource(R.drawable.options_switch_on_button);
		
		ImageButton sounds = (ImageButton) getActivity().findViewById(R.id.options_sound);
        // setOnClickListener replaces the listener added on the previous resume, so taps never
        // stack up.
        sounds.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if(playSounds == false) {
					playSounds = true;
					soundsImage.setBackgroundResource(R.drawable.options_switch_on_button);
				}
				else {
					playSounds = false;
					soundsImage.setBackgroundResource(R.drawable.options_switch_off_button);
				}
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("sound", playSounds);
				editor.commit();
			}
		});
	}
	
	
	/**
	 * Shows the pending count and last-update text, and makes the update button either blink and
	 * accept clicks, or play one dim blink and be disabled.
	 */
	public void configurarActualizar(){
		ImageButton updateButton = (ImageButton) getActivity().findViewById(R.id.updateDBbutton);
		updatesPend = (TextView) getActivity().findViewById(R.id.options_update_text_count);
		left_updates = WSManager.getInstance().getNumRecetasToUpdate();
		updatesPend.setTypeface(helvetica);
		
		lastUpdate = (TextView)getActivity().findViewById(R.id.updates_text);
		// Empty until the first successful update writes "lastUpdate".
		lastUpdate.setText(sp.getString("lastUpdate", ""));
		lastUpdate.setTypeface(helvetica);
		
		// With one blink and no offset, alpha is |cos(pi*t)|: opaque at 0 ms, about transparent at
		// 500 ms and opaque again at 1000 ms.
		BlinkAnimation animation = new BlinkAnimation(1, false); // Blink once
		animation.setDuration(1000); // duration - one second
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation

		// Any positive count turns on the endless blink and enables the button.
		if (left_updates > 0) {
			updateButton.startAnimation(animation);
			updateButton.setEnabled(true);
			
			// poner a x recetas para actualizar (update_num_recetas)
			if (left_updates == 1){
				updatesPend.setText("( " + getActivity().getResources().getString(R.string.unareceta) +")");
			}
			else{
				// E.g. 3 pending gives "(3 " plus the plural recipes string plus ")".
				updatesPend.setText("(" + left_updates + " " + getActivity().getResources().getString(R.string.recetas) +")");
			}
			updatesPend.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.VISIBLE);
		} else {
			updateButton.setBackgroundResource(R.drawable.nodownload);
			updatesPend.setVisibility(View.INVISIBLE);
			// Zero repeats makes the same animation play once before the button is disabled.
			animation.setRepeatCount(0);
			updateButton.startAnimation(animation);
			updateButton.setEnabled(false);
		}
		
        // The listener is set in both branches, but a disabled button receives no clicks.
        updateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				new updateDBAsync().execute();
			}
		});
	}
	
	
//INI Configurar ficha
	
	public void configurarFichaPersonal(){
		
		LinearLayout personal= (LinearLayout) getActivity().findViewById(R.id.options_user_info_btn);
		// A null user sends the tap to LoginActivity with the section title as an extra; otherwise
		// UserActivity opens.
		personal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (WSManager.getInstance().getUsuario() == null){
					Intent i = new Intent(getActivity(),LoginActivity.class);
					i.putExtra(LoginActivity.SECTIONTITLE, getResources().getString(R.string.menu_item5));
					startActivity(i);
				}
				else {
					Intent i = new Intent(getActivity(), UserActivity.class);
					startActivity(i);
				}
				
			}
		});
		
	}
	
	
	
	/**
	 * The switch shows on only when the "user" preference is true and someone is logged in. A tap
	 * with nobody logged in shows a toast and leaves the preference unchanged.
	 */
	public void configurarRecordar(){
		ImageButton remButton = (ImageButton) getActivity().findViewById(R.id.options_user_rem_btn);
		rememberPass = sp.getBoolean("user", false);
		
		if (rememberPass && WSManager.getInstance().getUsuario() != null)
			remButton.setBackgroundResource(R.drawable.options_switch_on_button);
		else
			remButton.setBackgroundResource(R.drawable.options_switch_off_button);
		
		
		ImageButton remember = (ImageButton) getActivity().findViewById(R.id.options_user_rem_btn);
		remember.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (WSManager.getInstance().getUsuario() == null){
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.need_logueo_or_register), Toast.LENGTH_LONG).show();
				}
				else{
					// Flips the flag and the drawable together, then commits so the next resume
					// reads the same state.
					if(rememberPass == true){
						remButton.setBackgroundResource(R.drawable.options_switch_off_button);
						rememberPass = false;
					}
					else {
						remButton.setBackgroundResource(R.drawable.options_switch_on_button);
						rememberPass = true;
					}
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("user", rememberPass);
					editor.commit();
				}
			}
		});
	}
	
//FIN Configurar ficha	
	
	
	
	public void setActionBarButton(ImageView button){
		this.button = button;
	}
	
	
	

	
	
	public void showBanner() {
		final Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        }
	    }, 500);

	}
	
	
	/**
	 * Each blink is one half-turn of the cosine, so totalBlinks sets how many fade-out and fade-in
	 * cycles fit in one run.
	 */
	public class BlinkAnimation extends Animation{
		private int			totalBlinks;
		private boolean		finishOff;
	
		public BlinkAnimation(int totalBlinks, boolean finishOff) {
			super();
			this.totalBlinks = totalBlinks;
			this.finishOff = finishOff;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// alpha follows |cos|, shifted by a quarter period when finishing off
			float period = 3.14f * (this.totalBlinks * interpolatedTime) + (this.finishOff ? 1.57f : 0.0f);
			t.setAlpha( Math.abs(FloatMath.cos(period)) );
		}
		
	}
	
	
	public class getMisRecetasAsync extends AsyncTask<Void, Void, ArrayList<Receta>>{
		
		protected ArrayList<Receta> doInBackground(Void... arg0) {
			return null;
		}
		
	}
	
	/**
	 * Runs WSManager.updateDB off the UI thread. An empty error string after doInBackground means
	 * the update succeeded.
	 */
	public class updateDBAsync extends AsyncTask<Void, Void, Void>{
		
		String error = "";
		/**
		 * Captured when the task is built on the UI thread, so the background code and the post
		 * code use this context instead of calling getActivity() later.
		 */
		Context ctx = getActivity();
		
		public updateDBAsync(){
			super();
		}
		
        public void onPreExecute(){
        	progress.setVisibility(View.VISIBLE);
        }
		protected Void doInBackground(Void... v) {
			// The service's error message is kept in error for onPostExecute.
			try {
				return WSManager.getInstance().updateDB(dbm,ctx);
				
			} catch (IOException e) {
				// A connection failure is shown as the localized connection-error text instead of
				// the exception message.
				error = ctx.getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		
		 /**
		  * The update is recorded even when the user has left Opciones (the fragment is no longer
		  * added); only then is the result not shown.
		  */
		 public void onPostExecute(Void res){
			// On failure the progress bar is hidden, the message is shown, and neither the version
			// nor the timestamp is saved.
			if(!error.equals("")){
				progress.setVisibility(View.GONE);
				WSManager.getInstance().showError(getActivity(), error);
				return;
			}
			WSManager.getInstance().setCurrentDBVersion(WSManager.getInstance().getDbVersion());
			Calendar cl = Calendar.getInstance();
			int day = cl.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, so 1 is added for display.
			int month = cl.get(Calendar.MONTH)+1;
			String min = ""+ cl.get(Calendar.MINUTE);
			// Pads one-digit minutes, e.g. 5 becomes "05". Day, month and hour are not padded, so
			// 9:05 prints as "9:05".
			if (min.length() <= 1)
				min="0"+min;
			String update_data = ctx.getResources().getString(R.string.ultimaactualizacion)+" "+day+"/"+month+"/"+cl.get(Calendar.YEAR)+" "+ctx.getResources().getString(R.string.alas)+cl.get(Calendar.HOUR_OF_DAY)+":"+min;
			SharedPreferences.Editor edit = sp.edit();
			// Saves the version the service reports so that it is kept across launches.
			edit.putString("cc_db_version_18092014", WSManager.getInstance().getDbVersion().toString());
			edit.putString("lastUpdate", update_data);
			edit.commit();
			
			// Zeroing the count first makes configurarActualizar below draw the disabled,
			// no-download state.
			WSManager.getInstance().setNumRecetasToUpdate(0);
			if(!isAdded()) return;
			configurarActualizar();
			progress.setVisibility(View.GONE);
			
			
			// The success notice reuses showError as its display channel.
			WSManager.getInstance().showError(getActivity(), getActivity().getResources().getString(R.string.actualizacioncompleta));
        }
		
	}
	
}
