/*
 * Shows a user's saved recipes in one ListView with two tabs: favourites and the user's own
 * recipes. The tabs swap which list and flags a RecetasAdapter holds, and the fav field records
 * which tab is active. With a WSManager user logged in, both lists are loaded from the local
 * database by AsyncTasks. Deletions go to the web service first and, on success, to the local
 * database and the in-memory lists. Without a login, favourites come from a file through
 * FavoritosController and are cached in WSManager. The setActionBar* setters store the action-bar
 * buttons, which configurarVista then wires.
 */
package com.pelvenix.cocina.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.AddRecetaActivity;
import com.pelvenix.cocina.AlmanacSQLiteDatabaseAdapter;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.DetalleReceta;
import com.pelvenix.cocina.LoginActivity;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.adapters.RecetasAdapter;
import com.pelvenix.cocina.controllers.FavoritosController;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class MiRecetaFragment extends Fragment{
	
	/**
	 * Takes no arguments; all state is built later in onCreateView and onViewCreated.
	 */
	public static MiRecetaFragment getNewInstance() {
		return new MiRecetaFragment();
	}
	
	//Global
	public static int LOGINREQUESTCODE = 100;
	/**
	 * Request code for AddRecetaActivity; onActivityResult compares it and LOGINREQUESTCODE
	 * against the incoming code, so the two values must differ.
	 */
	public static int ADDRECETAREQUEST= 200;
	
	/**
	 * Wraps the writable database opened in onViewCreated; the load and delete AsyncTasks call it
	 * from their background threads, so it must exist before any task starts.
	 */
	private DataBaseManager dbm;
	private SQLiteDatabase db;
	
	//Local
	private ArrayList<Receta> arrayFavoritos;
	/**
	 * Starts empty in onViewCreated and is replaced whole by getMisRecetas, so any reference taken
	 * earlier keeps pointing at the old list.
	 */
	private ArrayList<Receta> arrayMisRecetas;
	/**
	 * Count text captured before leaving a tab or opening a recipe detail; configurarList shows it
	 * instead of the computed count whenever it is non-empty.
	 */
	private String numeroRecetasGuardado = "";
	
	private RecetasAdapter recAdapter;
	/**
	 * True while the favourites tab is active; it decides which list row clicks, deletes and count
	 * labels refer to. It starts true, so the first screen shows favourites.
	 */
	private Boolean fav = true;
	private ListView recetas;
	private TextView infoText;
	private SharedPreferences sp;
	private Typeface helvetica;
	/**
	 * Set false while getDetalleReceta is fetching and back to true when it finishes.
	 */
	private Boolean menuEnabled = true;
	private FavoritosController fController;
	private boolean isRecetas;
	private boolean isfav;
	private TextView numRecetas;
	
	private Typeface font;
	private Typeface boldFont;
	/**
	 * The action-bar buttons stay null until the hosting activity passes them in through one of
	 * the setActionBar* setters.
	 */
	private ImageView right;
	private ImageView left;
	private ImageView center;
	
	/**
	 * Either "favorite" or "own", set just before deleteRecetaWS starts; onPostExecute reads it,
	 * together with receta, to choose which local list to update.
	 */
	private String type="";
	private ImageView tab2;
	private ImageView tab3;
	private LinearLayout tab2view;
	private ViewGroup viewgroup;
	private Typeface boldHelvetica;
	/**
	 * The recipe whose deletion is in progress, read again in deleteRecetaWS.onPostExecute once
	 * the server call returns.
	 */
	private Receta receta;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		// The action-bar layout depends on the login state: the favourites layout when a user is
		// logged in, the not-logged-in layout otherwise.
		if(WSManager.getInstance().getUsuario()!=null)
		{
			((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this,CanalCocinaActivity.CanalCocinaActionBar.MI_RECETARIO_FAV,false);
		}
		else{
			((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this,CanalCocinaActivity.CanalCocinaActionBar.MI_RECETARIO_NOLOGADO,false);
		}
		
		View view = inflater.inflate(R.layout.mirecetariolayout, null);
		
	
		// Stored here because configureTabBar, called from onViewCreated, finds the tab views
		// through this.viewgroup.
		this.viewgroup = (ViewGroup) view.findViewById(R.id.tabbarlayout);
		this.viewgroup.setVisibility(View.VISIBLE);
		
		
		
		return view;
	}
	
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both typefaces are loaded before configurarVista and configurarList run, because those
		// methods apply them to the labels.
		this.helvetica = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue.ttf");
		this.boldHelvetica = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueBold.ttf");
		WSManager.getInstance().trackEvent("mi_recetario");
		// configureTabBar needs viewgroup, which onCreateView has already set, and it highlights
		// the favourites tab to match fav's starting value.
		configureTabBar();
		isfav = true;
		
		// The database helper and dbm must be ready before getMisFavoritos or getMisRecetas is
		// executed below.
		AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(getActivity(),"canalcocinadatabase191113.sqlite");
		db = dbAdapter.getWritableDatabase();
		dbm = new DataBaseManager(getActivity(),db);
		
		// The banner ids are passed to the adapter exactly as given.
		recAdapter = new RecetasAdapter(getActivity(), true);
		recAdapter.setBannerFormatId(7747);
		recAdapter.setBannerPageId("515101");
		// Preferences for user data
		this.arrayMisRecetas = new ArrayList<Receta>();
		this.sp = getActivity().getSharedPreferences("com.pelvenix.cocinal",
				Context.MODE_PRIVATE);
		fController = new FavoritosController();
		// Registers the delete listener on this first adapter; each tab switch builds a new
		// adapter and registers the listener again.
		defineDeleteClickListener();
		
		// configurarVista finds its views through the activity rather than through this fragment's
		// view, and it expects the action-bar buttons to be set already.
		configurarVista();
		FlurryAgent.onPageView();
		// Read user fav list
		
	
		
		if(WSManager.getInstance().getUsuario() != null){	
			// Request user fav recipes
			new getMisFavoritos().execute();
			// Request user created recipes (Just in case the user is connected)
			new getMisRecetas().execute();
		}else{
			// Without a login, the list is configured right away from the favourites that
			// configurarVista read. With a login, each load task calls configurarList itself when
			// its tab is active.
			configurarList();
			
		}
	}
	
	// Show the user info or the fav list to select or recipes below
	public void configurarVista(){
		// The logout listener goes on right first; for a logged-out user with favourites, the code
		// below replaces it with the edit toggle.
		configureLogoutMethod();
		TextView userName = (TextView) getActivity().findViewById(R.id.user_info_name);
		userName.setTypeface(boldHelvetica);
		ImageView userImg = (ImageView) getActivity().findViewById(
				R.id.user_info_image);
		infoText = (TextView) getActivity().findViewById(
				R.id.mi_recetas_info_text);
		
		
		if (WSManager.getInstance().getUsuario() != null) {
			// Showing user graphics	
			infoText.setVisibility(View.GONE);
			userName.setVisibility(View.VISIBLE);
			// Logged in, center toggles edit mode. When it enters edit mode, fav decides which
			// count label is refreshed.
			center.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles edit mode. Entering it refreshes the shown tab's count text. Leaving
					// it only redraws the rows.
					if(recAdapter.getEditar()==false){
						recAdapter.setEditar(true);
						recAdapter.notifyDataSetChanged();
						if(fav) showFavNumRecetas();
						else showMisRecetasNum();
					}
						else{
							recAdapter.setEditar(false);
							recAdapter.notifyDataSetChanged();
						}

				}
				
				
			});
			
		} else {
			// A null shared list means the file has not been read yet in this session. It is read
			// once and cached in WSManager, and only this branch shows the login prompt text.
			if (WSManager.getInstance().getFavoritosSinLogin() == null) {
				// If not that's because the user has not any fav, but they
				// are saved in the file
				// Then get fav and set them in the shared array
				
				WSManager.getInstance().setFavoritosSinLogin(fController.getFavoritosFromFile());
				arrayFavoritos = WSManager.getInstance().getFavoritosSinLogin();
				infoText.setVisibility(View.VISIBLE);
				userName.setVisibility(View.GONE);
			} else {
				arrayFavoritos = WSManager.getInstance().getFavoritosSinLogin();
				userName.setVisibility(View.GONE);
				
				if(center!=null){
					center.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(recAdapter.getEditar()==false){
								recAdapter.setEditar(true);
								recAdapter.notifyDataSetChanged();
								showFavNumRecetas();
								if(WSManager.getInstance().getUsuario() != null){
									showMisRecetasNum();
								}
								
								
							}
								else{
									recAdapter.setEditar(false);
									recAdapter.notifyDataSetChanged();
								}

						}
						
						
					});
				}
				
				
				
			}
		}

		// The profile picture loads from the user's image URL, with a bundled drawable shown as
		// the placeholder.
		if (WSManager.getInstance().getUsuario() != null) {
			UrlImageViewHelper.setUrlDrawable(userImg, WSManager.getInstance()
					.getUsuario().getImage(), R.drawable.prueba_foto);
			userName.setText(WSManager.getInstance().getUsuario().getName());
		} else {

			// Logged out with favourites, right becomes the edit toggle instead of logout. With no
			// cached favourites, center is hidden, so center must already be set.
			if (WSManager.getInstance().getFavoritosSinLogin() != null) {
				right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (recAdapter.getEditar() == false) {
							recAdapter.setEditar(true);
							recAdapter.notifyDataSetChanged();
							showFavNumRecetas();
							if(WSManager.getInstance().getUsuario() != null){
								showMisRecetasNum();
							}
						} else {
							recAdapter.setEditar(false);
							recAdapter.notifyDataSetChanged();
						}

					}

				});
			} else {
				center.setVisibility(View.INVISIBLE);
			}

		}
		
		numRecetas = (TextView) getActivity().findViewById(
				R.id.numerorecetas);
		numRecetas.setTypeface(helvetica);
		
		// left is only supplied by the own-recipes setter. It opens AddRecetaActivity for a
		// result, and onActivityResult then reloads the own recipes.
		if(left!=null){
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AddRecetaActivity.class);
					startActivityForResult(intent, ADDRECETAREQUEST);

				}

			});
		}
		
		// Set the list of recipes
		if(fav){
			// The adapter receives whichever list matches the active tab; the own-recipes list
			// also sets the adapter's recipes flag.
			recAdapter.setArrayRecetas(arrayFavoritos);
			recAdapter.notifyDataSetChanged();
		}
			else{
				recAdapter.setArrayRecetas(arrayMisRecetas);
				recAdapter.setIsRecetasFlag(true);
				recAdapter.notifyDataSetChanged();
	}


		
	}


	/**
	 * Sets the count label, wires the login prompt and row clicks, and attaches the adapter to the
	 * ListView. For example, 3 favourites shows "3 " plus the recetas string, 1 shows the
	 * unareceta string, and a null list shows "0 ".
	 */
	public void configurarList() {
		
		FrameLayout goToLogin = (FrameLayout) getActivity().findViewById(
				R.id.recetas_user_panel);
		
		// Set the number of fav recipes
		TextView numRecetas = (TextView) getActivity().findViewById(
				R.id.numerorecetas);
		if (arrayFavoritos == null) {
			numRecetas.setText("0 " + getActivity().getResources().getString(R.string.recetas));
		} else {
			if (arrayFavoritos.size() == 1) {
				numRecetas.setText(getActivity().getResources().getString(R.string.unareceta));
			} else {
				numRecetas.setText(arrayFavoritos.size() + " "+ getActivity().getResources().getString(R.string.recetas));
			}
		}

		// A saved count from an earlier tab switch or detail visit overrides the value just
		// computed.
		if (!numeroRecetasGuardado.equalsIgnoreCase("")) {
			numRecetas.setText(numeroRecetasGuardado);
		}

		infoText.setTypeface(helvetica);
		numRecetas.setTypeface(helvetica);

		// The prompt opens LoginActivity with this section's title; onActivityResult handles the
		// result under LOGINREQUESTCODE.
		infoText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra(LoginActivity.SECTIONTITLE,getResources().getString(R.string.mirecetariomenu));
				startActivityForResult(intent, LOGINREQUESTCODE);
			}
		});

		recetas = (ListView) getActivity().findViewById(R.id.recetas);
		// Each cell's tag holds its row position, which indexes the list that fav selects at click
		// time.
		recAdapter.setCellClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Integer position = (Integer) v.getTag();
				if (fav == false) {
					new getDetalleReceta()
					.execute(arrayMisRecetas.get(position));
				}
				else{
					new getDetalleReceta()
					.execute(arrayFavoritos.get(position));
				}
			}
		});

		recetas.setAdapter(recAdapter);
		recetas.setVisibility(View.VISIBLE);
		recetas.setVerticalFadingEdgeEnabled(false);

		// The login panel is made visible only when no user is logged in; the list is shown in
		// both cases.
		if (WSManager.getInstance().getUsuario() == null) {
			recetas.setVisibility(View.VISIBLE);
			goToLogin.setVisibility(View.VISIBLE);
		} else {
			recetas.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Logged in, removal goes through the web service and local state changes only after it
	 * succeeds. Logged out, the recipe is removed from the cached list, the file is rewritten and
	 * the count is refreshed at once.
	 */
	public void deleteRecetaFromFavoritos(Receta res) {
		receta = res;
		if (WSManager.getInstance().getUsuario() != null) {
			type="favorite";
			new deleteRecetaWS().execute(res.getId().toString(),type);
		} else {
			arrayFavoritos.remove(receta);
			recAdapter.notifyDataSetChanged();
			WSManager.getInstance().getFavoritosSinLogin().remove(receta);
			fController.saveFavoritosFile(WSManager.getInstance().getFavoritosSinLogin());
			showFavNumRecetas();
			
		}
	
	}
	
	/**
	 * Own recipes exist only for a logged-in user, so deletion always goes through the web
	 * service.
	 */
	public void deleteRecetaFromMisRecetas(Receta res) {
		receta = res;
		type="own";
		new deleteRecetaWS().execute(res.getId().toString(),type);
	}
	
	/**
	 * The three setters record which action-bar buttons the current layout has; a button that is
	 * not passed keeps its earlier value.
	 */
	public void setActionBarButtonsNoLogin(ImageView rightButton){
		this.right= rightButton;
	}
	
	public void setActionbarButtonsLoginFav(ImageView centerButton,ImageView rightButton){
		this.center = centerButton;
		this.right = rightButton;
		
	}
	
	public void setActionBarButtonsLoginMisRecetas(ImageView leftButton, ImageView centerButton,ImageView rightButton){
		this.right= rightButton;
		this.left = leftButton;
		this.center =centerButton;
	
	}
	
	/**
	 * params[0] is the recipe id as text and params[1] is the type. A failure is stored in error
	 * instead of being thrown, and onPostExecute either reports it or updates local state. The
	 * dialog is created on construction, so the task must be built on the UI thread.
	 */
	public class deleteRecetaWS extends AsyncTask<String, Void, Void> {

		ProgressDialog progress = new ProgressDialog(getActivity());
		String error = "";

		public deleteRecetaWS() {

		}

		public void onPreExecute() {
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			Void result = null;
			try {
				// The call returns Void, so result stays null; error alone signals the outcome.
				result = WSManager.getInstance().deleteReceta(params[0],params[1]);
			} catch (ClientProtocolException e) {
				error = getActivity().getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (IOException e) {
				error = getActivity().getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return result;
		}

		public void onPostExecute(Void res) {
			progress.dismiss();
			progress = null;
			// An empty error string means the server call succeeded.
			if (error.equals("")) {
				if(type.equals("own")){
					// The local database row is removed in a separate task, and the user's id list
					// holds ids as strings, so the id is converted before removal.
					new deleteFromMisRecetas().execute(receta.getId());
					if(WSManager.getInstance().getUsuario().getIdMisRecetas()!=null) WSManager.getInstance().getUsuario().getIdMisRecetas().remove(receta.getId().toString());
					arrayMisRecetas.remove(receta);	
					recAdapter.setArrayRecetas(arrayMisRecetas);
					showMisRecetasNum();
					recAdapter.notifyDataSetChanged();
				
				}
				else{
					// Same steps as for own recipes, applied to the favourites table, the
					// favourite id list and arrayFavoritos.
					new deleteFromFavoritos().execute(receta.getId());
					if(WSManager.getInstance().getUsuario().getIdFavoritas()!=null) WSManager.getInstance().getUsuario().getIdFavoritas().remove(receta.getId().toString());
					arrayFavoritos.remove(receta);
					recAdapter.setArrayRecetas(arrayFavoritos);
					showFavNumRecetas();
					recAdapter.notifyDataSetChanged();
					
				}
				
		
			} else {
				// The stored message is appended to the generic error label.
				WSManager.getInstance().showError(
						getActivity(),
						getActivity().getResources().getString(R.string.error) + error);
			}
		}
	}

	/**
	 * Fetches the full recipe. Any exception leaves the result null, and onPostExecute then shows
	 * an error and rebuilds the view. On success it saves the count text and opens DetalleReceta
	 * with the recipe and, on the favourites tab, a "favorita" flag.
	 */
	public class getDetalleReceta extends AsyncTask<Receta, Void, Receta> {
		ProgressDialog dialog;

		public getDetalleReceta() {
		}

		public void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.show();
			menuEnabled = false;

		}

		@Override
		protected Receta doInBackground(Receta... arg0) {
			Receta result = null;
			try {
				result = WSManager.getInstance().getDetalleReceta(arg0[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WSException e) {
				e.printStackTrace();
			}
			return result;
		}

		public void onPostExecute(Receta res) {
			dialog.dismiss();
			menuEnabled = true;
			if (res == null) {
				WSManager.getInstance().showError(
						getActivity(),
						getActivity().getResources().getString(
								R.string.errordetallereceta));
				configurarVista();
				configurarList();
				
			} else {
				Intent intent = new Intent(getActivity(),
						DetalleReceta.class);
				// Saved so that configurarList can show the same count when this screen is
				// rebuilt.
				numeroRecetasGuardado = numRecetas.getText().toString();
				intent.putExtra("receta", res);
				if(fav==true){
					intent.putExtra("favorita", true);
				}
				startActivity(intent);
			}
		}
	};


	/**
	 * Reads the own recipes from the local database; on any exception it returns an empty list, so
	 * onPostExecute never receives null. The result is stored on both the fragment and the user,
	 * and it reaches the adapter only when the own-recipes tab is active.
	 */
	public class getMisRecetas extends AsyncTask<Void, Void, ArrayList<Receta>> {
		
		ProgressDialog progress = new ProgressDialog(getActivity());

		public getMisRecetas() {
		}

		public void onPreExecute() {
		}

		@Override
		protected ArrayList<Receta> doInBackground(Void... arg0) {
			ArrayList<Receta> list = null;
			try {
				list = dbm.get_mis_recetas();
			} catch (Exception eio) {
				eio.printStackTrace();
				list = new ArrayList<Receta>();
			}
			return list;
		};

		public void onPostExecute(ArrayList<Receta> res) {
			arrayMisRecetas = res;
			WSManager.getInstance().getUsuario().setMisRecetas(res);
			if(fav==false){
				recAdapter.setArrayRecetas(res);
				recAdapter.setRecetasFragment(true);
				recAdapter.notifyDataSetChanged();
				configurarList();
				showMisRecetasNum();
			}
		};
	}

	/**
	 * Same flow as getMisRecetas for favourites. Its progress dialog is shown during the load, and
	 * the adapter is updated only when fav is true.
	 */
	public class getMisFavoritos extends
			AsyncTask<Void, Void, ArrayList<Receta>> {

		ProgressDialog progress = new ProgressDialog(getActivity());

		public getMisFavoritos() {
		}

		public void onPreExecute() {
			
			progress.show();
		}

		@Override
		protected ArrayList<Receta> doInBackground(Void... arg0) {
			ArrayList<Receta> list = null;
			try {
				list = dbm.get_mis_favoritas();
			} catch (Exception eio) {
				eio.printStackTrace();
				list = new ArrayList<Receta>();
			}
			return list;
		};

		public void onPostExecute(ArrayList<Receta> res) {
			progress.dismiss();
			arrayFavoritos = res;
			WSManager.getInstance().getUsuario().setFavoritos(res);
			if(fav){
				recAdapter.setRecetasFragment(false);
				recAdapter.setArrayRecetas(res);
				recAdapter.notifyDataSetChanged();
				configurarList();
				showFavNumRecetas();
			
			}

		};
	}
	
 	/**
 	 * Hides the first tab, highlights the favourites tab and gives both remaining tab containers a
 	 * listener. onClickTabListener reads the tab number from the clicked view's tag.
 	 */
 	private void configureTabBar() {
		
		this.viewgroup.findViewById(R.id.tab1).setVisibility(View.GONE);
		this.viewgroup.findViewById(R.id.lineartab1).setVisibility(View.GONE);
		tab2 = (ImageView)this.viewgroup.findViewById(R.id.tab2);
		tab3 = (ImageView)this.viewgroup.findViewById(R.id.tab3);
		tab2.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
		tab3.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
		CanalCocinaTextView tab2text = (CanalCocinaTextView) this.viewgroup.findViewById(R.id.tab2text);
		CanalCocinaTextView tab3text = (CanalCocinaTextView) this.viewgroup.findViewById(R.id.tab3text);
		tab2text.setText(getResources().getString(R.string.btn_my_favoritos).toUpperCase());
		tab2text.setTypeface(null, Typeface.BOLD);
		tab3text.setText(getResources().getString(R.string.btn_my_recetas).toUpperCase());
		tab3text.setTypeface(null, Typeface.BOLD);
		
		tab2view = (LinearLayout)this.viewgroup.findViewById(R.id.lineartab2);
		tab2view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickTabListener(v);
				
			}
		});
		LinearLayout tab3view = (LinearLayout)this.viewgroup.findViewById(R.id.lineartab3);
		tab3view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickTabListener(v);
			}
		});
		
	}
 	
 	/**
 	 * The tag is parsed as an int. A missing or non-numeric tag leaves pos at 0, so both tabs are
 	 * cleared and neither case runs. For example, tag "3" opens the own-recipes tab.
 	 */
 	public void onClickTabListener(View v) {
 		int pos = 0;
 		try {
 			pos = Integer.parseInt((String) v.getTag());
 		} catch (Exception ex) {
 			ex.printStackTrace();
 		}
 		
 		tab2.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
 		tab3.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
 		switch (pos) {
 		case 2:
 			configureOnClickTabFav(false);
 			break;
 		case 3:
 			configureOnClickTabRecetas();
 			break;
 		}
 	}
 	
	/**
	 * After a successful login, both lists are reloaded, the favourites action bar and tab are
	 * restored, and the counts are shown from whatever lists are present before the tasks finish.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGINREQUESTCODE) { 
			if( resultCode == getActivity().RESULT_OK){
				if(WSManager.getInstance().getUsuario()!=null) {
					new getMisFavoritos().execute();
					new getMisRecetas().execute();
					((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this,CanalCocinaActivity.CanalCocinaActionBar.MI_RECETARIO_FAV,false);
					configurarVista();
					configureOnClickTabFav(true);
					showFavNumRecetas();
					showMisRecetasNum();
				}
			}
		}
		if (requestCode == ADDRECETAREQUEST) { 
			if( resultCode == getActivity().RESULT_OK){
				if(WSManager.getInstance().getUsuario()!=null) {
					// Setting fav to false first lets getMisRecetas.onPostExecute push the
					// reloaded list to the adapter. The count shown right away reflects the list
					// as it was before the reload.
					fav = false;
					new getMisRecetas().execute();
					showMisRecetasNum();
					
				}
			}
		}
	}
 	
 	/**
 	 * Builds a fresh favourites adapter and registers both listeners again, because a new adapter
 	 * does not carry the previous one's listeners. The action bar is reconfigured here only when
 	 * the call does not come from a login, since onActivityResult does that itself.
 	 */
 	private void configureOnClickTabFav(boolean isResultOfLogin) {
 		if(WSManager.getInstance().getUsuario()!=null && !isResultOfLogin) {
 			((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this,CanalCocinaActivity.CanalCocinaActionBar.MI_RECETARIO_FAV,false);
 		}
 		if(isResultOfLogin) {
 			tab2.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
 			tab3.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
 		}
 		tab2.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
 		WSManager.getInstance().trackEvent("mi_recetario", "mis_favoritos");
 		showFavNumRecetas();
 		
 		// Both branches create the same adapter; only the recipes-fragment flag differs, true when
 		// logged out and false when logged in.
 		if(WSManager.getInstance().getUsuario() == null){
			recAdapter = new RecetasAdapter(getActivity(), false);
			recAdapter.setRecetasFragment(true);
		}else{
			
			recAdapter = new RecetasAdapter(getActivity(), false);
			recAdapter.setRecetasFragment(false);
		}
		
		recAdapter.setArrayRecetas(arrayFavoritos);
		recAdapter.setIsRecetasFlag(false);
		defineAdapterCellsListener();
		defineDeleteClickListener();
		recetas.setAdapter(recAdapter);
		fav = true;
		
		// The exception is swallowed, so a failure to read the label leaves the previously saved
		// count in place.
		try {
			numeroRecetasGuardado = numRecetas.getText().toString();
		} catch (Exception e) {
		}
		configurarVista();
 	}
 
 	/**
 	 * Builds a fresh own-recipes adapter. fav becomes false only for a logged-in user, so when
 	 * logged out, clicks and deletes still refer to the favourites list.
 	 */
 	private void configureOnClickTabRecetas() {
 		if(WSManager.getInstance().getUsuario()!=null) { 
 			((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this, CanalCocinaActivity.CanalCocinaActionBar.MI_RECETARIO_MISRECETAS,false);
 		}
 		
 		if(WSManager.getInstance().getUsuario()!= null){
 			showMisRecetasNum();
 		}
 		tab3.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
 		WSManager.getInstance().trackEvent("mi_recetario", "mis_recetas");
 		recAdapter = new RecetasAdapter(getActivity(), true);
 		recAdapter.setArrayRecetas(arrayMisRecetas);
 		recAdapter.setRecetasFragment(true);
 		defineAdapterCellsListener();
 		defineDeleteClickListener();
 		recetas.setAdapter(recAdapter);
 		if(WSManager.getInstance().getUsuario() != null){
 			fav = false;
 		}
 		
 		try {
 			numeroRecetasGuardado = numRecetas.getText().toString();
 		} catch (Exception e) {
 		}
 		configurarVista();
 		
 	}
 	
 	/**
 	 * After confirmation, logout clears the WSManager user, blanks the stored mail and password,
 	 * empties both local recipe tables, removes this fragment and asks the activity to show its
 	 * buffet fragment. A database failure is printed and the logout continues.
 	 */
 	private void configureLogoutMethod(){
 		if(right!=null){
 			right.setOnClickListener(new View.OnClickListener() {

 				public void onClick(View arg0) {
 					
 					AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
 					dlg.setMessage(getActivity().getResources().getString(R.string.logout_exit)+ " " +WSManager.getInstance().getUsuario().getName()+"?");
 					dlg.setNegativeButton(getActivity().getResources().getString(R.string.cancelar),new DialogInterface.OnClickListener() {
 						public void onClick(DialogInterface dialog,int id) {
 							dialog.dismiss();
 						}
 				 });
 					dlg.setPositiveButton(getActivity().getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
 						public void onClick(DialogInterface dialog,int id) {
 							//Close session
 							WSManager.getInstance().setUsuario(null);
 							//Get preferences
 							SharedPreferences sp = getActivity().getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE);
 							SharedPreferences.Editor edit = sp.edit();
 							edit.putString("mail", "");
 							edit.putString("pass", "");
 							edit.commit();
 							//Clean own recipes and favs
 							try {
 					 			dbm.makeSentence("DELETE FROM Mis_Recetas;");
 					 			dbm.makeSentence("DELETE FROM Favoritos;");
 					 		} catch (Exception e) {
 					 			e.printStackTrace();
 					 		}

 							//Fragment to refresh all
 							getActivity().getSupportFragmentManager().beginTransaction().remove(MiRecetaFragment.this).commit();
 							((CanalCocinaActivity)getActivity()).buffetFragmentOnTheTop();
 							}
 					});
 					dlg.show();
 				}
 			});
 		}
 	}
 	
	/**
	 * Count label rules: null shows "0 " plus the recetas string, one recipe shows the unareceta
	 * string, and any other size n shows n plus the recetas string.
	 */
	private void showFavNumRecetas(){
		if (arrayFavoritos == null) {
			numRecetas.setText("0 " + getActivity().getResources().getString(R.string.recetas));
		} else {
			if (arrayFavoritos.size() == 1) {
				numRecetas.setText(getActivity().getResources().getString(R.string.unareceta));
			} else {
				numRecetas.setText(arrayFavoritos.size() + " "+ getActivity().getResources().getString(R.string.recetas));
			}
		}
		
	}
	/**
	 * Uses the same rules as the favourites count, except that a single recipe shows "1 " followed
	 * by the singular receta string.
	 */
	private void showMisRecetasNum(){
 		arrayMisRecetas.size();
 		
 		if (arrayMisRecetas == null) {
 			numRecetas.setText("0 " + getActivity().getResources().getString(R.string.recetas));
 		} else {
 			if (arrayMisRecetas.size() == 1) {
 				numRecetas.setText("1 " + getActivity().getResources().getString(R.string.receta));

 			} else {
 				numRecetas.setText(arrayMisRecetas.size() + " "+ getActivity().getResources().getString(R.string.recetas));
 			}
 		}
	}
	
	
 	/**
 	 * The delete button's tag holds the Receta itself, unlike the cell tag, which holds a
 	 * position. fav is read again at confirmation, so the active tab at that moment decides which
 	 * delete runs.
 	 */
 	private void defineDeleteClickListener() {
		
		recAdapter.setDeleteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create a Dialog
				final View view = v;
				AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
				
				if(fav==true){
					dlg.setMessage(getActivity().getResources().getString(R.string.delete_text_favorito));
				}
				else{
					dlg.setMessage(getActivity().getResources().getString(R.string.delete_text_receta));
				}
				
				dlg.setNegativeButton(getActivity().getResources().getString(R.string.cancelar),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				});
				dlg.setPositiveButton(getActivity().getResources().getString(R.string.borrar),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						if(fav==true){
							deleteRecetaFromFavoritos((Receta) view.getTag());
						}
						else{
							deleteRecetaFromMisRecetas((Receta) view.getTag());
						}
					 
					}
				});
				dlg.show();
				
			}
		});
		
	}
 	
 	/**
 	 * Routes row clicks to getDetalleReceta, using the position in the cell tag to index the list
 	 * that fav selects.
 	 */
 	private void defineAdapterCellsListener() {
 		recAdapter.setCellClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				Integer position = (Integer) v.getTag();
 				if(fav == false) {
 					new getDetalleReceta().execute(arrayMisRecetas.get(position));
 				}
 				else {
 					new getDetalleReceta().execute(arrayFavoritos.get(position));
 				}
 			}
 		});
 	}
 	
 	/**
 	 * Removes one own recipe from the local database by id, off the UI thread; it runs only after
 	 * the server delete has succeeded.
 	 */
 	public class deleteFromMisRecetas extends AsyncTask<Integer,Void,Void>{
 		
 	@Override
 		protected Void doInBackground(Integer... params) {

 		
 		dbm.deleteFromMisRecetas(params[0]);
 		return null;
 	}
 		
 	}
 	
 	/**
 	 * Removes one favourite from the local database by id, off the UI thread; it runs only after
 	 * the server delete has succeeded.
 	 */
 	public class deleteFromFavoritos extends AsyncTask<Integer,Void,Void>{
 		
 	@Override
 			protected Void doInBackground(Integer... arg0) {

 			dbm.deleteFromFavoritos(arg0[0]);
 			return null;
 		}
 	
 		
 		
 	}
 	
 	
}
