/*
 * Main screen of the app: it hosts a drawer menu whose five rows each swap a new fragment into
 * content_frame, and it builds the action bar for whichever fragment asks. The field
 * previous_pressed holds the id of the highlighted menu row, and each selection clears that row
 * before highlighting the new one. The activity adds itself to the open-activities list in
 * WSManager on create, removes itself on destroy, and becomes WSManager's current activity on each
 * resume. On create it also starts a background check for new recipes. Back returns to the buffet
 * fragment, and from the buffet it asks whether to exit.
 */
package com.pelvenix.cocina;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bzutils.BZUtils;
import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaEditText;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.fragments.BuscarFragment;
import com.pelvenix.cocina.fragments.CanalCocinaFragment;
import com.pelvenix.cocina.fragments.DestacadosFragment;
import com.pelvenix.cocina.fragments.MiRecetaFragment;
import com.pelvenix.cocina.fragments.OpcionesFragment;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;
import com.smartadserver.android.library.SASInterstitialView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class CanalCocinaActivity 	extends CanalCocinaMasterActivity {

	/**
	 * Elementos despliegue menu
	 */
	private DrawerLayout 		drawerLayout;
	/**
	 * The drawer panel, used both as the target of openDrawer/closeDrawer and as the root view in
	 * which every menu row is looked up.
	 */
	private RelativeLayout 		menu;
	/**
	 * Kept as a field because onCreate, back and buffetFragmentOnTheTop highlight this row outside
	 * its own click listener.
	 */
	private LinearLayout 		itemBuffet;
	private LinearLayout 		itemOptions;
	/**
	 * The fragment most recently passed to loadFragment; onActivityResult forwards results to it.
	 */
	private Fragment			lastFragment;


	/**
	 * View id of the highlighted menu row, or 0 when none is highlighted.
	 */
	private int					previous_pressed	= 0;
	/**
	 * Set only by the action bar menu button, which toggles it along with the drawer.
	 */
	private boolean				isOpenMenu			= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findViewById call below, since the drawer and menu views come
		// from this layout.
		setContentView(R.layout.buffet);

		//Configuracion del WSManager para la actividad actual
		if(WSManager.getInstance().getOpenActivities() == null){
			// The shared list is created only when it is still null, so each later instance just
			// adds itself to it.
			WSManager.getInstance().setOpenActivities(new ArrayList<>());
		}
		WSManager.getInstance().getOpenActivities().add(this);

		//Actualizar BBDD si hay nuevas recetas
		new updateDBAsync().execute();
		
		
		// The interstitial is requested only when WSManager reports ads for this context.
		if(WSManager.getInstance().hasPubli(this)){
			SASInterstitialView singleAd = new SASInterstitialView(this);
			singleAd.loadAd(67266, "515099", 7750, true, "");
		}
		

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menu = (RelativeLayout) findViewById(R.id.menuinclude);

		// Must run before the highlight below because it assigns itemBuffet, which is still null
		// until then.
		configureMenu();

		//Preselecciona el buffet
		previous_pressed = R.id.menuitem3;
		itemBuffet.setBackgroundColor(getResources().getColor(R.color.menu_selected));
		selectedFragment(CanalCocinaMenu.BUFFET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done on every resume, not only in onCreate, so WSManager points back at this activity
		// after another one has been in front.
		WSManager.getInstance().setActivity(CanalCocinaActivity.this);
		FlurryAgent.onPageView();
	}

	/**
	 * Replaces the default behaviour, so back never pops fragments or finishes the activity
	 * directly.
	 */
	public void onBackPressed(){ 
		back();
	}

	public void onDestroy(){
		super.onDestroy();

		//Retira de la lista de activas, la actividad actual
		if(WSManager.getInstance().getOpenActivities() != null)	{
			WSManager.getInstance().getOpenActivities().remove(CanalCocinaActivity.this);

		}
	}

	/**
	 * The outcome depends on what content_frame holds: a CanalCocinaFragment asks for exit
	 * confirmation, and any other fragment is replaced by a new buffet. For example, from Opciones
	 * the first back clears menuitem5, highlights menuitem3 and shows the buffet, and a second
	 * back opens the exit dialog.
	 */
	public void back(){

		//Busca el fragment actual
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if(fr instanceof CanalCocinaFragment){

			AlertDialog.Builder guardar = new AlertDialog.Builder(CanalCocinaActivity.this);
			guardar.setMessage(getResources().getString(R.string.salirapp));
			// Not cancelable, so tapping outside the dialog or pressing back does not dismiss it;
			// the user has to pick one of the two buttons.
			guardar.setCancelable(false);
			guardar.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {	
					dialog.dismiss();
					CanalCocinaActivity.this.finish();
				}
			});
			guardar.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = guardar.create();

			alert.show();

		}else{
			// Clearing the old row before changing previous_pressed matters, since the helper
			// reads the id that is still stored.
			deleteSelectionPreviousItemChecked();
			previous_pressed = R.id.menuitem3;
			itemBuffet.setBackgroundColor(getResources().getColor(R.color.menu_selected));
			CanalCocinaFragment cc = new CanalCocinaFragment();
			loadFragment(cc,false,false);

		}
	}
	/**
	 * Returns true for every key code, so all key-up events are reported as handled, not just
	 * back.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)  {
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			back();
		}
		return true;
	}

	/**
	 * Configuracion elementos menu
	 */
	private void configureMenu(){

		// One main-thread Handler shared by all five listeners. The 200 ms delay lets the drawer
		// start closing before the fragment is replaced.
		final Handler handler = new Handler();

		/**
		 * ITEMS MENU
		 */
		final LinearLayout item1 = (LinearLayout) menu.findViewById(R.id.menuitem1);
		item1.setBackgroundColor(getResources().getColor(R.color.menu_background));
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectionPreviousItemChecked();
				previous_pressed = R.id.menuitem1;
				item1.setBackgroundColor(getResources().getColor(R.color.menu_selected));
				drawerLayout.closeDrawer(menu);
				handler.postDelayed(new Runnable() {
					public void run() {
						selectedFragment(CanalCocinaMenu.BUSCAR);
					}
				}, 200);
			}
		});

		final LinearLayout item2 = (LinearLayout) menu.findViewById(R.id.menuitem2);
		item2.setBackgroundColor(getResources().getColor(R.color.menu_background));
		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectionPreviousItemChecked();
				previous_pressed = R.id.menuitem2;
				item2.setBackgroundColor(getResources().getColor(R.color.menu_selected));
				drawerLayout.closeDrawer(menu);
				handler.postDelayed(new Runnable() {
					public void run() {
						selectedFragment(CanalCocinaMenu.DESTACADOS);
					}
				}, 200);
			}
		});
		
		itemBuffet = (LinearLayout) menu.findViewById(R.id.menuitem3);
		itemBuffet.setBackgroundColor(getResources().getColor(R.color.menu_background));
		itemBuffet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectionPreviousItemChecked();
				previous_pressed = R.id.menuitem3;
				itemBuffet.setBackgroundColor(getResources().getColor(R.color.menu_selected));
				drawerLayout.closeDrawer(menu);
				handler.postDelayed(new Runnable() {
					public void run() {
						selectedFragment(CanalCocinaMenu.BUFFET);
					}
				}, 200);
			}
		});

		// This row, menuitem4, opens MIRECETARIO; Opciones is menuitem5.
		itemOptions = (LinearLayout) menu.findViewById(R.id.menuitem4);
		itemOptions.setBackgroundColor(getResources().getColor(R.color.menu_background));
		itemOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectionPreviousItemChecked();
				previous_pressed = R.id.menuitem4;
				itemOptions.setBackgroundColor(getResources().getColor(R.color.menu_selected));
				drawerLayout.closeDrawer(menu);
				handler.postDelayed(new Runnable() {
					public void run() {
						selectedFragment(CanalCocinaMenu.MIRECETARIO);
					}
				}, 200);
			}
		});
		
		// optionsFragmentOnTheTop looks this row up again by id, since it is not kept in a field.
		final LinearLayout item5 = (LinearLayout) menu.findViewById(R.id.menuitem5);
		item5.setBackgroundColor(getResources().getColor(R.color.menu_background));
		item5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectionPreviousItemChecked();
				previous_pressed = R.id.menuitem5;
				item5.setBackgroundColor(getResources().getColor(R.color.menu_selected));
				drawerLayout.closeDrawer(menu);
				handler.postDelayed(new Runnable() {
					public void run() {
						selectedFragment(CanalCocinaMenu.OPCIONES);
					}
				}, 200);
			}
		});
	}

	/**
	 * Every call builds a fresh fragment instance, so choosing the current item again still
	 * replaces it with a new one.
	 */
	private void selectedFragment(CanalCocinaMenu type){

		Fragment fragment = null;
		// Both flags stay false on this path and are passed through as isback and animation.
		boolean addlast = false;
		boolean animation = false;
		switch (type) {
		case BUSCAR :
			fragment = BuscarFragment.getNewInstance();
			break;

		case DESTACADOS :
			fragment = DestacadosFragment.getNewInstance(true);
			break;

		case BUFFET:
			fragment = CanalCocinaFragment.getNewInstance();
			break;

		case MIRECETARIO:
			fragment = MiRecetaFragment.getNewInstance();
			break;

		case OPCIONES:
			fragment = OpcionesFragment.getNewInstance();
			break;
		}
		// The switch covers all five constants, so fragment is never null here.
		loadFragment(fragment, addlast,animation);
	}

	/** Mi recetario's "new recipe" cell (RecetasAdapter) starts AddRecetaActivity from this activity: its result goes on to the shown fragment. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only ADDRECETAREQUEST results are forwarded, and only when a fragment has been loaded;
		// other request codes stop at super.
		if(requestCode == MiRecetaFragment.ADDRECETAREQUEST && lastFragment != null){
			lastFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The Flurry session is ended on every stop, including when another activity covers this
		// one.
		FlurryAgent.onEndSession(CanalCocinaActivity.this);
	}


	/**
	 * The first load into an empty container uses add, and later loads use replace. No back-stack
	 * entry is recorded, so navigating back is left entirely to back().
	 */
	public void loadFragment(Fragment fragment,boolean isback, boolean animation){

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		int id = R.id.content_frame;

		// Assigned before the commit runs. commit is asynchronous, so findFragmentById can still
		// return the old fragment until the transaction executes.
		lastFragment = fragment;
		
		if(fragmentManager.findFragmentById(id) == null){
			fragmentTransaction.add(id, fragment);			
			fragmentTransaction.commit();			
		}else{
			fragmentTransaction.replace(id,fragment);		
			fragmentTransaction.commit();
		}				
	}

	private void deleteSelectionPreviousItemChecked(){

		// A value of 0 means nothing is highlighted, and this check keeps the lookup from running
		// with an id of 0.
		if(previous_pressed != 0){
			LinearLayout item = (LinearLayout) menu.findViewById(previous_pressed);
			item.setBackgroundColor(getResources().getColor(R.color.menu_background));
		}

	}

	/**
	 * Configuracion action bars
	 */

	@SuppressWarnings("deprecation")
	private View configureActionBar(boolean isSearch){

		configureActionBarMaster(isSearch);

		View view = getActionBar().getCustomView();


		LinearLayout button = (LinearLayout)view.findViewById(R.id.buttonpadding);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(drawerLayout.isDrawerOpen(menu)){

					drawerLayout.closeDrawer(menu);
					isOpenMenu = false;			
				}else{

					drawerLayout.openDrawer(menu);
					// The keyboard is hidden only when opening the drawer, so it does not cover
					// the menu.
					BZUtils.hideKeyboard(CanalCocinaActivity.this);
					isOpenMenu = true;

				}
			}
		});
		return view;
	}

	/**
	 * The three image buttons are looked up only when isSearch is false, so the cases that use
	 * them assume a non-search layout. Each case casts fragment to the type it expects and hands
	 * it the buttons to wire up. Constants with no case here get only the shared configuration and
	 * the drawer toggle.
	 */
	public void selectCofigurationActionBar(Fragment fragment, CanalCocinaActionBar actionbar, boolean isSearch){	
		View abView = null;
		ImageView abLeft = null;
		ImageView abRight = null;
		ImageView abCenter = null;


		if(!isSearch){
			abView = configureActionBar(false);
			abLeft = (ImageView) abView.findViewById(R.id.actionbarbuttonleft);
			abRight = (ImageView) abView.findViewById(R.id.actionbarbuttonright);
			abCenter = (ImageView) abView.findViewById(R.id.actionbarbuttoncenter);
		}else{
			abView = configureActionBar(true);
		}

		switch (actionbar) {

		// In the three MI_RECETARIO cases fragment must be a MiRecetaFragment, otherwise the cast
		// throws ClassCastException.
		case MI_RECETARIO_NOLOGADO:
			((CanalCocinaTextView)abView.findViewById(R.id.actionbarheadertitle)).setText(getResources().getString(R.string.mirecetariomenu));
			abLeft.setVisibility(View.GONE);
			abRight.setVisibility(View.VISIBLE);
			abRight.setImageResource(R.drawable.editbutton);
			abCenter.setVisibility(View.GONE);
			((MiRecetaFragment)fragment).setActionBarButtonsNoLogin(abRight);
			break;

		case MI_RECETARIO_MISRECETAS:
			((CanalCocinaTextView)abView.findViewById(R.id.actionbarheadertitle)).setText(getResources().getString(R.string.mirecetariomenu));
			abLeft.setVisibility(View.VISIBLE);
			abRight.setImageResource(R.drawable.exitbutton);
			abCenter.setImageResource(R.drawable.editbutton);
			abLeft.setImageResource(R.drawable.addbutton);
			((MiRecetaFragment)fragment).setActionBarButtonsLoginMisRecetas(abLeft,abCenter,abRight);
			break;

		// The fragment receives the center and right buttons before their images are set here, and
		// the left button is hidden.
		case MI_RECETARIO_FAV:
			((MiRecetaFragment)fragment).setActionbarButtonsLoginFav(abCenter, abRight);
			((CanalCocinaTextView)abView.findViewById(R.id.actionbarheadertitle)).setText(getResources().getString(R.string.mirecetariomenu));
			abRight.setImageResource(R.drawable.exitbutton);
			abCenter.setImageResource(R.drawable.editbutton);
			abLeft.setVisibility(View.GONE);
			break;
			
		case BUFFET:
			((CanalCocinaTextView)abView.findViewById(R.id.actionbarheadertitle)).setText(getResources().getString(R.string.buffetmenu));
			break;

		case BUSCADOR:
			ImageButton ibtLupa = (ImageButton) abView.findViewById(R.id.searchbutton);
			CanalCocinaEditText input = (CanalCocinaEditText) abView.findViewById(R.id.searchactionbar);
			// Touching the search field closes the drawer. Returning false lets the EditText still
			// handle the touch, for focus and the cursor.
			input.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					drawerLayout.closeDrawer(menu);
					return false;
				}
			});
			((BuscarFragment)fragment).setActionBarSearchButton(input, ibtLupa);
			break;
			
		case DESTACADOS:
			((CanalCocinaTextView)abView.findViewById(R.id.actionbarheadertitle)).setText(getResources().getString(R.string.menu_item2));
			break;

		case OPCIONES:
			((CanalCocinaTextView)abView.findViewById(R.id.actionbarheadertitle)).setText(getResources().getString(R.string.menu_item5));
			// The right button shows a tick and is given to OpcionesFragment to handle.
			abRight.setImageResource(R.drawable.tick);
			((OpcionesFragment)fragment).setActionBarButton(abRight);
			break;

		}
	}

	//Métodos públicos
	public void buffetFragmentOnTheTop(){

		deleteSelectionPreviousItemChecked();
		previous_pressed = R.id.menuitem3;
		itemBuffet.setBackgroundColor(getResources().getColor(R.color.menu_selected));
		selectedFragment(CanalCocinaMenu.BUFFET);	

	}

	/**
	 * Highlights menuitem5 by looking it up by id, then loads the options fragment immediately.
	 */
	public void optionsFragmentOnTheTop(){

		deleteSelectionPreviousItemChecked();
		previous_pressed = R.id.menuitem5;
		((LinearLayout) menu.findViewById(R.id.menuitem5)).setBackgroundColor(getResources().getColor(R.color.menu_selected));
		selectedFragment(CanalCocinaMenu.OPCIONES);	

	}
	
	/* 
	 * Menu
	 */
	public enum CanalCocinaMenu{
		/**
		 * selectedFragment switches on the constant names, so their order has no effect.
		 */
		BUSCAR, DESTACADOS, BUFFET, MIRECETARIO, OPCIONES;

	}

	/* 
	 * ActionBar layouts
	 */
	public enum CanalCocinaActionBar{
		BUFFET,
		MI_RECETARIO_FAV,
		MI_RECETARIO_MISRECETAS,
		BUSCADOR,
		BUSCADOR_ING_PRINCIP, 
		BUSQUEDA_RESULTADO,
		BUSQUEDA_DETALLE, 
		BUSQUEDA_FICHA, 
		BUSQUEDA_INGREDIENTE, 
		DESTACADOS,
		MI_RECETARIO_NOLOGADO,
		OPCIONES,
		OPCIONES_FICHAUSUARIO,
		CREAR_NUEVA_RECETA,
		CREAR_NUEVA_RECETA_PASOS,
		CREAR_NUEVA_RECETA_PASOS_FINAL;

	}


	/* 
	 * Asynctasks
	 */
	public class updateDBAsync extends AsyncTask <String,Void,Integer>{

		String error = "";
		public updateDBAsync(){}

		@Override
		public void onPreExecute(){
		}

		@Override
		protected Integer doInBackground(String... params) {
			// A ClientProtocolException or IOException is printed and the task falls through to
			// return 0.
			try {
				return WSManager.getInstance().checkDBUpdate(CanalCocinaActivity.this);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public void onPostExecute(Integer res) {
			// The count is stored for every result, including the 0 returned after a failure.
			WSManager.getInstance().setNumRecetasToUpdate(res);
			// The alert appears only at 100 or more: a result of 99 is just stored, while 150 is
			// stored and shown in the alert. Any exception from the alert is printed and not
			// rethrown.
			if(res>=100){
				try {
					WSManager.getInstance().showUpdatesAlert(res);
				} catch (Exception e) {				
					e.printStackTrace();
				}
			}
		}
	}

}
