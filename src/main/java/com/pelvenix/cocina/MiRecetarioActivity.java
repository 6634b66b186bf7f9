/*
 * Shows a cookbook screen with two recipe lists, favorites and the user's own recipes, in one
 * ListView that switches between them with the fav flag. Each onResume rebuilds the whole layout
 * in configurarVista. With a logged-in user, it then loads both lists from the local SQLite
 * database in background tasks. Without one, it uses favorites that FavoritosController keeps in a
 * file and caches in WSManager. Deleting goes through the adapter's delete listener, a
 * confirmation dialog and, for logged-in users, the web service before the local row is removed.
 * Tapping a recipe fetches its detail and opens DetalleReceta.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.adapters.RecetasAdapter;
import com.pelvenix.cocina.controllers.FavoritosController;
import com.pelvenix.cocina.model.CCMenu;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * All listeners and AsyncTask callbacks run on the UI thread and share the fields below. The fav
 * flag decides which of the two lists each of them reads or refreshes.
 */
public class MiRecetarioActivity extends Activity {
//Constantes para los logs
	private static final String TAG = "MiRecetarioActivity";
	
//Lista de favoritos
	private ArrayList<Receta>arrayFavoritos;
//Lista de Mis recetas
    private ArrayList<Receta>arrayMisRecetas;
//Menu de opciones
    CCMenu m;

	/**
	 * Assigned again in every configurarVista call, because setContentView replaces the views.
	 * onCreateOptionsMenu passes whatever it currently holds to CCMenu.
	 */
	ImageButton menu;
    /**
     * Loaded once in onCreate and applied again to the fresh views each time configurarVista
     * rebuilds the layout.
     */
    private Typeface helvetica;
    private Typeface boldHelvetica;
    
//Número de recetas de la sección mostranddo
    private TextView numRecetas;
    
// Lista a mostrar
    private Boolean fav=true;
// Preferencias con los datos de usuario
    private SharedPreferences sp;
// Controlador de los favoritos sin usuario
    private FavoritosController fController;
// Receta seleccionada
    private Receta receta;
    
    /**
     * Cleared while getDetalleReceta is loading, so onCreateOptionsMenu does not build a CCMenu
     * during that time.
     */
    private Boolean menuEnabled=true;
    /**
     * Either "own" or "favorite". It is set together with receta before deleteRecetaWS starts,
     * sent as the second web service parameter and read again in onPostExecute to pick the list
     * and local table to clear.
     */
    private String type="";
    /**
     * Writable handle shared with DataBaseManager, which the background tasks use for every local
     * read and delete.
     */
    private SQLiteDatabase db;
//	Base de datos
    private DataBaseManager dbm;
//	adapter de la lista de recetas
    private RecetasAdapter recAdapter ;
    /**
     * Builds only objects that must survive layout rebuilds: fonts, database access, the adapter
     * and its delete listener. The views themselves are created in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        helvetica=Typeface.createFromAsset(this.getAssets(), "HelveticaNeue.ttf");
        boldHelvetica=Typeface.createFromAsset(this.getAssets(), "HelveticaNeueBold.ttf");
        
        //Flurry start
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        //Tracking
        WSManager.getInstance().trackEvent("mi_recetario");
        
        // The shared list is created lazily by whichever activity starts first. Each instance adds
        // itself here and removes itself in onDestroy, so back() can count open screens.
        if(WSManager.getInstance().getOpenActivities()==null)WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
        WSManager.getInstance().getOpenActivities().add(this);
        
//		Creamos la base de datos
        AlmanacSQLiteDatabaseAdapter hda = AlmanacSQLiteDatabaseAdapter.getInstance(this, "canalcocinadatabase191113.sqlite");
        db = hda.getWritableDatabase();
        dbm = new DataBaseManager(this, db);
 //		Creamos el arrayadapter
        recAdapter = new RecetasAdapter(this, false);
        recAdapter.setBannerFormatId(19065);
        recAdapter.setBannerPageId("YOUR_BANNER_PAGE_ID");


        // Starts empty while arrayFavoritos starts null. showNumRecetas turns both cases into "0 "
        // plus the plural word.
        arrayMisRecetas=new ArrayList<Receta>();
//		Obtenemos los parametros guardados
        sp=getSharedPreferences("com.pelvenix.cocinal", Context.MODE_PRIVATE);
//		Creamos el controlador de los favoritos sin usuario
        fController=new FavoritosController();

//		Responde al borrar en el Adapter
        recAdapter.setDeleteClickListener(new OnClickListener() {


			// The tapped view's tag carries the Receta to delete. The dialog text and the delete
			// path depend on fav.
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder dlg=new AlertDialog.Builder(MiRecetarioActivity.this);
				if(fav)dlg.setMessage(getResources().getString(R.string.delete_text_favorito));
				else dlg.setMessage(getResources().getString(R.string.delete_text_receta));
				dlg.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dlg.setPositiveButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// fav is read when "borrar" is confirmed, so this branch follows the tab
						// shown at that moment.
						if(fav)deleteRecetaFromFavoritos( (Receta)v.getTag());
						else deleteRecetaFromMisRecetas(( Receta)v.getTag());
					}
				});
				dlg.show();
			}
        	
        });
        
   
    }
    
//============================= MANEJO DE LAS ACTIONBAR =============================

//  Metodos por defecto para no atender a los eventos de la actionbar
    @Override
    public void onBackPressed() {}
    
    /**
     * Returns false, so no system options menu is shown. Its only effect is building a CCMenu
     * anchored to the settings button when menuEnabled is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu men) {
    	
    	if(menuEnabled) m=new CCMenu(this,menu);
       return false;
    }
    
//==============================================================

    
    @Override
    public void onResume() {
		super.onResume();
		WSManager.getInstance().setActivity(this);
		// setContentView runs again here, so views and listeners are recreated on every resume.
		// This must happen before configurarList or the task callbacks look up views.
		configurarVista();

		
		FlurryAgent.onPageView();
		// Each task calls configurarList itself when it finishes, but only if its own tab is the
		// one shown. Without a user, the list is set up at once with the favorites configurarVista
		// took from WSManager.
		if(WSManager.getInstance().getUsuario()!=null){
			new getMisFavoritos().execute();
			new getMisRecetas().execute();
		}else{
			configurarList();
		}
		showBanner();
    }
    
	public void onDestroy(){
		super.onDestroy();
		// Keeps the open-activities count used by back() matched to the screens that still exist.
		if(WSManager.getInstance().getOpenActivities()!=null)WSManager.getInstance().getOpenActivities().remove(this);

		
	}
    
//	METODO BANNER
    public void showBanner(){
    }
    
    
    /**
     * Inflates the layout and wires the header, the logout button, the edit/delete button, the two
     * tab buttons and the add button. It also points the adapter at the list of the current tab.
     */
    public void configurarVista(){
    	setContentView(R.layout.mirecetariolayout);
    	
    	
	    menu=(ImageButton)findViewById(R.id.settingsButton);
    	menu.setVisibility(View.VISIBLE);
	    menu.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				m=new CCMenu(MiRecetarioActivity.this,arg0);
			}
		});
    	
//    	Layout de la info del usuario
        FrameLayout userLayout = (FrameLayout) findViewById( R.id.recetas_user_panel);
//      Nombre del usuario
        TextView userName = (TextView) findViewById(R.id.user_info_name);
        userName.setTypeface(boldHelvetica);
//      Imagen del usuario
    	ImageView userImg = (ImageView)findViewById(R.id.user_info_image);
    	
    	Button logout=(Button)findViewById(R.id.logoutbutton);
    	logout.setVisibility(View.VISIBLE);
    	logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder dlg=new AlertDialog.Builder(MiRecetarioActivity.this);
				// The message appends the logged-in user's name to the logout question.
				dlg.setMessage(MiRecetarioActivity.this.getResources().getString(R.string.logout_exit)+" "+WSManager.getInstance().getUsuario().getName()+"?");
				dlg.setNegativeButton(getResources().getString( R.string.cancelar), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dlg.setPositiveButton(getResources().getString( R.string.logout), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// On confirm, it clears the in-memory user, blanks the saved mail and
						// password, and empties both local tables. It then opens
						// CanalCocinaActivity and finishes this screen.
						WSManager.getInstance().setUsuario(null);
						
						SharedPreferences sp=getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit=sp.edit();
						// The credentials are overwritten with empty strings rather than removed
						// from the preferences.
						edit.putString("mail", "");
						edit.putString("pass", "");
						edit.commit();
				        
				        // A failed delete is only printed, so the logout still reaches the
				        // navigation below.
				        try {
							dbm.makeSentence("DELETE FROM Mis_Recetas;");
							dbm.makeSentence("DELETE FROM Favoritos;");
						} catch (Exception e) {
							e.printStackTrace();
						}
				        
				        
						Intent intent = new Intent(MiRecetarioActivity.this,CanalCocinaActivity.class);
						startActivity(intent);
						finish();
					}
				});
				dlg.show();
				
				
			}
		});
     	
        final Button editar=(Button)findViewById(R.id.navbarRightButton);
        editar.setBackgroundResource(R.drawable.btn_bg);
        editar.setVisibility(View.VISIBLE);
        
        // Logged in: the button toggles the adapter's edit mode. The label switches to the "ok"
        // string while editing and back to "editar" when done.
        if(WSManager.getInstance().getUsuario()!=null){
        	editar.setText(getResources().getString(R.string.editar));
        	
        	editar.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(!recAdapter.getEditar()){
    					recAdapter.setEditar(true);
    					recAdapter.notifyDataSetChanged();
    					editar.setText(getResources().getString(R.string.ok));
    				}else{
    					recAdapter.setEditar(false);
    					recAdapter.notifyDataSetChanged();
    					editar.setText(getResources().getString(R.string.editar));
    				}
    			}
    		});
        	
        }else if(WSManager.getInstance().getFavoritosSinLogin()==null){
        	WSManager.getInstance().setFavoritosSinLogin(fController.getFavoritosFromFile());
        	arrayFavoritos=WSManager.getInstance().getFavoritosSinLogin();
        	
        }else{
			// arrayFavoritos refers to the same list object that WSManager holds.
			arrayFavoritos=WSManager.getInstance().getFavoritosSinLogin();
        	editar.setText(getResources().getString(R.string.borrar));
        	
        	editar.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(!recAdapter.getEditar()){
    					recAdapter.setEditar(true);
    					recAdapter.notifyDataSetChanged();
    					editar.setText(getResources().getString(R.string.ok));
    				}else{
    					recAdapter.setEditar(false);
    					recAdapter.notifyDataSetChanged();
    					editar.setText(getResources().getString(R.string.editar));
    				}
    			}
    		});
        }
        
        
//      Titulo
    	TextView seccionName=(TextView)findViewById(R.id.seccionName);
    	seccionName.setText(getResources().getString(R.string.mi_recetario));
    	seccionName.setTypeface(boldHelvetica);
        
        //Si hay un usuario conectado
        if(WSManager.getInstance().getUsuario() != null) {

        	userLayout.setVisibility(View.VISIBLE);
        	
        	// Loads the user's picture from its URL, with prueba_foto as the placeholder drawable.
        	UrlImageViewHelper.setUrlDrawable(userImg,WSManager.getInstance().getUsuario().getImage(), R.drawable.prueba_foto);
        	userName.setText(WSManager.getInstance().getUsuario().getName());
        	
        	editar.setVisibility(View.VISIBLE);
        	
        }else if(WSManager.getInstance().getFavoritosSinLogin()!=null){
        	editar.setVisibility(View.VISIBLE);
        	

        	editar.setText(getResources().getString(R.string.borrar));
        	
        	editar.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(!recAdapter.getEditar()){
    					recAdapter.setEditar(true);
    					recAdapter.notifyDataSetChanged();
    					editar.setText(getResources().getString(R.string.ok));
    				}else{
    					recAdapter.setEditar(false);
    					recAdapter.notifyDataSetChanged();
    					editar.setText(getResources().getString(R.string.editar));
    				}
    			}
    		});
        	
        	
        	userLayout.setVisibility(View.GONE);
        }else{
        	userLayout.setVisibility(View.GONE);
        	editar.setVisibility(View.GONE);
        }


        final Button misRecetas=(Button)findViewById(R.id.mi_rec_rec_btn);
        final Button favoritos=(Button)findViewById(R.id.mi_rec_fav_btn);
        findViewById(R.id.mirecetarioactivitylayout).setVisibility(View.VISIBLE);
        numRecetas=(TextView)findViewById(R.id.numerorecetas);
        misRecetas.setTypeface(boldHelvetica);
        favoritos.setTypeface(boldHelvetica);
        numRecetas.setTypeface(helvetica);
        
        final Button addRec=(Button)findViewById(R.id.add_mi_recetas_btn);
        addRec.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiRecetarioActivity.this,AddRecetaActivity.class);
				startActivity(intent);
			}
		});
        
        // Restores the tab look from fav, because the views are new. The selected tab gets the
        // "pres" background and the 0xFFFAC300 text color, and the other gets white text. The add
        // button is shown only on the own-recipes tab and only for a logged-in user.
        if(fav){
			favoritos.setBackgroundResource(R.drawable.buscar_panel_left_btn_pres);
			favoritos.setTextColor(0xFFFAC300);
	    	
			misRecetas.setBackgroundResource(R.drawable.buscar_panel_right_btn_not);
			misRecetas.setTextColor(Color.WHITE);
	    	
	    	// For a logged-in user this is the list from the previous load, or null on the first
	    	// resume, until getMisFavoritos replaces it.
	    	recAdapter.setArrayRecetas(arrayFavoritos);
	    	recAdapter.notifyDataSetChanged();
	    	addRec.setVisibility(View.GONE);
        }else{
			favoritos.setBackgroundResource(R.drawable.buscar_panel_left_btn_not);
			favoritos.setTextColor(Color.WHITE);
			
			misRecetas.setBackgroundResource(R.drawable.buscar_panel_right_btn_pres);
			misRecetas.setTextColor(0xFFFAC300);
			
			recAdapter.setArrayRecetas(arrayMisRecetas);
		    recAdapter.notifyDataSetChanged();
        
			if(WSManager.getInstance().getUsuario()!=null) addRec.setVisibility(View.VISIBLE);
        }
        
        // Tab switches only repoint the adapter and update the count. The ListView already holds
        // this adapter, so configurarList is not needed here.
        favoritos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            	WSManager.getInstance().trackEvent("mi_recetario","mis_favoritos");
            	
            	favoritos.setBackgroundResource(R.drawable.buscar_panel_left_btn_pres);
    			favoritos.setTextColor(0xFFFAC300);
		    	
    			misRecetas.setBackgroundResource(R.drawable.buscar_panel_right_btn_not);
    			misRecetas.setTextColor(Color.WHITE);
		    	
		    	
		    	recAdapter.setArrayRecetas(arrayFavoritos);
		    	recAdapter.notifyDataSetChanged();
				addRec.setVisibility(View.GONE);
				fav=true;
				showNumRecetas();
				
	        }
         
        });
        
        misRecetas.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	WSManager.getInstance().trackEvent("mi_recetario","mis_recetas");
            	
            	favoritos.setBackgroundResource(R.drawable.buscar_panel_left_btn_not);
    			favoritos.setTextColor(Color.WHITE);
		    	
    			misRecetas.setBackgroundResource(R.drawable.buscar_panel_right_btn_pres);
    			misRecetas.setTextColor(0xFFFAC300);  
    			
		    	recAdapter.setArrayRecetas(arrayMisRecetas);
		    	recAdapter.notifyDataSetChanged();
				if(WSManager.getInstance().getUsuario()!=null) addRec.setVisibility(View.VISIBLE);
				fav=false;
				showNumRecetas();
            }
         
        });
        
        
    }
    
    
    
    // Count text of the shown tab: null gives "0 " plus the plural word, a size of 1 gives the
    // singular string, and any other size gives the number plus the plural word (3 gives "3 " +
    // recetas).
    private void showNumRecetas(){
        // numRecetas is the view found in configurarVista, so this must run after that method.
        ArrayList<Receta> lista = fav ? arrayFavoritos : arrayMisRecetas;
        if(lista==null){
		    numRecetas.setText("0 "+getResources().getString(R.string.recetas));
        }else if(lista.size()==1){
        	numRecetas.setText(getResources().getString(R.string.unareceta));
        }else{
        	numRecetas.setText(lista.size()+" "+getResources().getString(R.string.recetas));
        }
    }
    
    /**
     * Finishes the screen after the data is set: the login notice, the count, the cell and row
     * click handlers, and attaching the shared adapter to the new ListView.
     */
    public void configurarList(){
   
//      Layout informar no hay usuario logueado
        
        final FrameLayout goToLogin=(FrameLayout)findViewById(R.id.recetas_info_window);
        
//      Texto informar no hay usuario logueado
        TextView infoText =(TextView)findViewById(R.id.mi_recetas_info_text);
        
        
        
        // Shadows the field with the same view found by the same id. It is used only to set the
        // typeface, while showNumRecetas writes through the field.
        TextView numRecetas=(TextView)findViewById(R.id.numerorecetas);
        showNumRecetas();
        
        infoText.setTypeface(helvetica);
        numRecetas.setTypeface(helvetica);
        
        infoText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {// EL QUE SOLO HA AÑADIDO RECETAS PERO NO TIENE SESION

				
				// Sends a user without a session to LoginActivity and closes this screen. The next
				// time this screen is opened, onResume rebuilds it.
				Intent intent = new Intent(MiRecetarioActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
        
        
        Button closeInfo=(Button)findViewById(R.id.recetas_close_info_btn);
        closeInfo.setVisibility(View.VISIBLE);
        closeInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the notice only until the next rebuild. configurarList makes it visible
				// again whenever no user is logged in.
				goToLogin.setVisibility(View.GONE);
			}
		});
        
//	    Lista de las recetas
    	ListView recetas = (ListView) findViewById(R.id.recetas);
    	
    	
    	recAdapter.setCellClickListener(new OnClickListener() {
			
			
//			Devuelve el boton parente con su tag correspondiente a su posicion en el array
			@Override
			public void onClick(View v) {
				// The adapter tags the clicked view with the row position. The position indexes
				// whichever activity list matches fav, which lines up with the adapter only
				// because both are always switched together.
				Integer position=(Integer)v.getTag();
				if(!fav){
					new getDetalleReceta().execute(arrayMisRecetas.get(position));
					
				}else{
					new getDetalleReceta().execute(arrayFavoritos.get(position));
	    		}
			}
		});
    	
//		Seteo las recetas, no muestro los bordes de las lista y las muestro
    	recetas.setAdapter(recAdapter);
    	recetas.setVisibility(View.VISIBLE);
		recetas.setVerticalFadingEdgeEnabled(false);
		// Row taps use the same rule as the cell listener: the position indexes the list chosen by
		// fav.
		recetas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				if(!fav){
					new getDetalleReceta().execute(arrayMisRecetas.get(position));
					
				}else{
					new getDetalleReceta().execute(arrayFavoritos.get(position));
	    		}
			}
		});
   
//      Si no hay un usuario logueado
        if(WSManager.getInstance().getUsuario() == null){

//	    Lista de las recetas
	    	recetas.setVisibility(View.VISIBLE);
//	      Layout del aviso lo pongo visible
	    	goToLogin.setVisibility(View.VISIBLE);
	        
	    }else{
	    //	      Layout del aviso lo oculto
	    	recetas.setVisibility(View.VISIBLE);
	    	goToLogin.setVisibility(View.GONE);
	    }
    }
    
//   CLASE que gestiona el borrado de recetas de la base de datos y del WS
    public class deleteRecetaWS extends AsyncTask<String, Void, Void>{

    	/**
    	 * Empty means the call succeeded. Any caught failure stores a message here, which
    	 * onPostExecute checks.
    	 */
    	String error="";
    	/**
    	 * Created when the task is constructed on the UI thread, and shown in onPreExecute.
    	 */
    	ProgressDialog progress = new ProgressDialog(MiRecetarioActivity.this);
    	
    	@Override
    	public void onPreExecute(){
    		progress.show();
    	}
    	
		@Override
		protected Void doInBackground(String... params) {

			Void res=null;
			try {
				// params[0] is the recipe id as text and params[1] is the type, "own" or
				// "favorite".
				res=  WSManager.getInstance().deleteReceta(params[0],params[1]);
			} catch (ClientProtocolException e) {
				error=getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (IOException e) {
				error=getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				// Every failure fills error, so onPostExecute shows it and keeps the recipe in the
				// list and the local database.
				error=e.getMessage();
				e.printStackTrace();
			}

			return res;
		}
		
		@Override
    	public void onPostExecute(Void res){
			// The dialog is dismissed and the reference dropped; each task instance runs only once.
			progress.dismiss();
			progress=null;
			
			
			// The failure message is prefixed with the generic error string.
			if(!error.equals(""))WSManager.getInstance().showError(MiRecetarioActivity.this,getResources().getString(R.string.error)+error);
			else{
				// The local row is deleted in its own task, and only after the web service call
				// returns without an error.
				if(type.equals("own")){
			    	new deleteFromMisRecetas().execute(receta.getId());
			    	// The user's id lists hold ids as strings, so the Integer id is converted
			    	// before it is removed.
			    	if(WSManager.getInstance().getUsuario().getIdMisRecetas()!=null) WSManager.getInstance().getUsuario().getIdMisRecetas().remove(receta.getId().toString());
			    	arrayMisRecetas.remove(receta);
			    	recAdapter.setArrayRecetas(arrayMisRecetas);
			    	recAdapter.notifyDataSetChanged();
				}else{
			    	// Same steps as the own-recipe branch, applied to the favorites list, the
			    	// user's favorite ids and the Favoritos table.
			    	new deleteFromFavoritos().execute(receta.getId());
			    	if(WSManager.getInstance().getUsuario().getIdFavoritas()!=null) WSManager.getInstance().getUsuario().getIdFavoritas().remove(receta.getId().toString());
			    	arrayFavoritos.remove(receta);
			    	recAdapter.setArrayRecetas(arrayFavoritos);
			    	recAdapter.notifyDataSetChanged();
				}
				// The count is refreshed from whichever list fav selects. For example, after one
				// of three own recipes is deleted on that tab, it shows "2 " plus the plural word.
				showNumRecetas();
			}
		}
    	
    	
    }
    
//	BORRAR DE LA BASE DE DATOS LOS FAVORITOS
    public class deleteFromFavoritos extends AsyncTask<Integer, Void, Void>{
		@Override
		protected Void doInBackground(Integer... arg0) {
			// Runs the local delete off the UI thread. Its outcome is not reported back to the
			// screen.
			dbm.deleteFromFavoritos(arg0[0]);
			return null;
		}
    	
    }
    
//	Borrar de la base de datos las recetas
    public class deleteFromMisRecetas extends AsyncTask<Integer, Void, Void>{
		@Override
		protected Void doInBackground(Integer... params) {
			dbm.deleteFromMisRecetas(params[0]);
			return null;
		}
    }
    
//	Borrar receta ,lo mismo que el botón borrar del Adapter
    public void deleteRecetaFromFavoritos(Receta res){
    	receta=res;
    	if(WSManager.getInstance().getUsuario()!=null){
    		type="favorite";
	    	new deleteRecetaWS().execute(res.getId().toString(),type);
        }else{
        	
        	// The screen is updated first, and then the favorites file is rewritten from
        	// WSManager's list.
        	arrayFavoritos.remove(receta);
    		recAdapter.notifyDataSetChanged();
    		showNumRecetas();
        	
        	WSManager.getInstance().getFavoritosSinLogin().remove(receta);
        	fController.saveFavoritosFile(WSManager.getInstance().getFavoritosSinLogin());
        }
    }
    
//	Borrar receta ,lo mismo que el botón borrar del Adapter
    public void deleteRecetaFromMisRecetas(Receta res){
    	receta=res;
    	type="own";
    	new deleteRecetaWS().execute(res.getId().toString(),type);
    	
    }
    
//	CLASE QUE GESTIONA OBTENER LOS DATOS DE UNA RECETA POR INTERNET
    public class getDetalleReceta extends AsyncTask<Receta, Void, Receta>{
		ProgressDialog dialog;

		@Override
		public void onPreExecute(){
			// Clearing menuEnabled stops a CCMenu from being created until the detail arrives.
			dialog = new ProgressDialog(MiRecetarioActivity.this);
			dialog.show();
			menuEnabled=false;
		}
		
    	@Override
		protected Receta doInBackground(Receta... params) {
    		Receta res=null;
			
			try {
				// Any of the caught exceptions leaves res null, which onPostExecute treats as a
				// failure.
				res= WSManager.getInstance().getDetalleReceta(params[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WSException e) {
				e.printStackTrace();
			}
			return res;
		}
		
		@Override
    	public void onPostExecute(Receta res){
			dialog.dismiss();
			menuEnabled=true;
			// On failure, it shows an error and rebuilds the whole screen so the views and the
			// adapter are attached again.
			if(res==null){
				WSManager.getInstance().showError(MiRecetarioActivity.this, getResources().getString(R.string.errordetallereceta));
				
				configurarVista();
				configurarList();
				
			}else{
				Intent intent = new Intent(MiRecetarioActivity.this,DetalleReceta.class);
				intent.putExtra("receta",res);
				// The "favorita" extra is added only when the recipe was opened from the favorites
				// tab.
				if(fav)intent.putExtra("favorita",true);
				startActivity(intent);
			}
    	}
    	
    }
    
//	CLASE QUE OBTIENE DE LA BASE DE DATOS MIS FAVORITOS DEL USUARIO
    public class getMisFavoritos extends AsyncTask<Void, Void, ArrayList<Receta>> {
    	/**
    	 * A progress dialog is shown while favorites load from the database.
    	 */
    	ProgressDialog progress = new ProgressDialog(MiRecetarioActivity.this);
    	
    	@Override
        public void onPreExecute() {
    		progress.show();
    	}
		
		@Override
		protected ArrayList<Receta> doInBackground(Void... arg0) {
			
			ArrayList<Receta>res;
			try {
				// Any database error gives an empty list, so the screen shows "0 " plus the plural
				// word instead of failing.
				res = dbm.get_mis_favoritas();
			} catch (Exception e) {
				e.printStackTrace();
				res=new ArrayList<Receta>();
			}
			
	        
			
			return res;
		}
		
		@Override
        public void onPostExecute(ArrayList<Receta> res){
			progress.dismiss();
			// The list is stored on the activity and on the user whichever tab is shown. If the
			// other tab is open, the favorites tab click picks up this list later.
			arrayFavoritos=res;
			WSManager.getInstance().getUsuario().setFavoritos(res);
			if(fav){
				recAdapter.setArrayRecetas(res);
			    recAdapter.notifyDataSetChanged();
			    configurarList();
			}
		}
    }
    
//	OBTENER DE LA BASE DE DATOS LOS MIS RECETAS
    public class getMisRecetas extends AsyncTask<Void, Void, ArrayList<Receta>> {
    	ProgressDialog progress = new ProgressDialog(MiRecetarioActivity.this);
    	
    	@Override
        public void onPreExecute() {
    	}
		
		@Override
		protected ArrayList<Receta> doInBackground(Void... params) {

    		ArrayList<Receta>res;
			try {
				
				res = dbm.get_mis_recetas();
			} catch (Exception eio) {
				eio.printStackTrace();
				res=new ArrayList<Receta>();
			}
			
	         
			
			return res;
		}
		
		@Override
        public void onPostExecute(ArrayList<Receta> res){
			// Same handling as getMisFavoritos: it is always stored, but the adapter and
			// configurarList are touched only when the own-recipes tab is showing.
			arrayMisRecetas=res;
			WSManager.getInstance().getUsuario().setMisRecetas(res);
			if(!fav){
				recAdapter.setArrayRecetas(res);
			    recAdapter.notifyDataSetChanged();
			    configurarList();
			}
		}
	}
    public void back(){
    	// When this is the only registered activity, a dialog that cannot be cancelled asks before
    	// leaving the app. Otherwise the screen just finishes.
    	if(WSManager.getInstance().getOpenActivities().size() == 1) {
    		AlertDialog.Builder guardar = new AlertDialog.Builder(this);
			guardar.setMessage(getResources().getString( R.string.salirapp));
			guardar.setCancelable(false);
			guardar.setPositiveButton(	getResources().getString( R.string.salir),
					 new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						finish();
				}
			});
			guardar.setNegativeButton(getResources().getString( R.string.cancelar),
					 new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = guardar.create();
			alert.show();
		}else{
		
			finish();
		}
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		
	}
    
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event){
    	
    	// Every key-up is consumed because the method returns true. Only the back key has an
    	// effect, through back().
    	if(keyCode == KeyEvent.KEYCODE_BACK) back();
    	  
    	return true;
    }
	
	@Override
	protected void onStop() {
		// Ends the Flurry session that onCreate started.
		super.onStop();
//		Flurry End
		FlurryAgent.onEndSession(this);
		
		
	}
}
