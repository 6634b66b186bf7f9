/*
 * Shows a list of recipes passed in by the launching screen, opens a recipe's detail from the web
 * service when a row is tapped, and appends further pages from the local database when the
 * trailing row or the "more" control is tapped. Search terms arrive as intent extras in onCreate
 * and are kept in fields. Each background task reads those fields and writes back into
 * arrayRecetas, limit and the adapter. Every onResume rebuilds the whole view, so the list and its
 * listeners are recreated each time the screen returns. The activity registers itself in the
 * WSManager open-activities list so back() can tell whether it is the last screen left.
 */
package com.pelvenix.cocina;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.adapters.RecetasAdapter;
import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.utils.LogCanal;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class ResultadosActivity extends CanalCocinaMasterActivity{
	
	/**
	 * Writable handle from the shared database adapter; DataBaseManager runs the paging queries
	 * against it.
	 */
	private SQLiteDatabase db;

	//Listview donde se mostraran los resultados de la busqueda (tras hacerlo, que se hace 
	//con otra actividad, se vuelve a esta)
	private ListView recetas;
	//array de terminos de busqueda (dificultad y tiempo)
	private ArrayList<Integer> dif;
	/**
	 * Time filter codes; in the buffet branch only the first element is read and mapped to a time
	 * label.
	 */
	private ArrayList<Integer> time;
	//array de recetas que serviran para mostrar los resultados
	private ArrayList<Receta> arrayRecetas;
	private RecetasAdapter recAdapter;
	private DataBaseManager dbm;
	private String titulo;
	private LruCache mMemoryCache;

	Typeface helvetica;
	Typeface boldHelvetica;
	ImageButton menu;
	
	//terminos de busqueda
	private String ingrediente = "", plato = "", ambiente = "", cocina = "", cocinero = "", programa = "", text = "";
	
	//seccion de la busqueda
	private Integer seccion = 1;
	
	//limite de recetas
	private Integer limit = 30;
	
	/**
	 * Set to false while a detail request is in flight and back to true when it ends.
	 */
	private Boolean menuEnabled = true;
	
	//etiqueta para mostrar el numero de recetas
	TextView numRecetas;
	/**
	 * Size of the incoming list, or 0 when the extra is missing and size() throws.
	 */
	private int numRec = 0;
	
	//Guarda en que posición estaba el scroll
	private int scrollPosition = 0;
	
	//indica si se viene del buffet (la busqueda se hace por ingrediente, plato y tiempo)
	private boolean fromSegundaBusqueda = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//creamos la DATABASE
		AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(this,"canalcocinadatabase191113.sqlite");
	
		// The database is opened before DataBaseManager is built, because dbm needs the handle for
		// every later search.
		db = dbAdapter.getWritableDatabase();
		
		dbm = new DataBaseManager(this, db);
		
		configureActionBar();
		
        // This session is closed in onStop, so each start/stop cycle opens and closes one
        // analytics session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");

        helvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");
		boldHelvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf");
		
		// The shared list is created lazily, so whichever registering screen runs first creates
		// it. The add below is undone in onDestroy.
		if (WSManager.getInstance().getOpenActivities() == null) {
			WSManager.getInstance().setOpenActivities(new ArrayList<>());
		}
		WSManager.getInstance().getOpenActivities().add(this);
		
		dif = new ArrayList<Integer>();
		time = new ArrayList<Integer>();
		
		// The recipe list arrives serialized in the extras and becomes the backing list that later
		// pages are appended to.
		arrayRecetas = (ArrayList<Receta>)getIntent().getExtras().get("recetas");
		try{
			numRec = arrayRecetas.size();
			
		}catch(Exception err){
			numRec = 0;
		}
		
		// With an empty or missing title the generic results label is used and a search event is
		// logged. The featured title logs its own event instead.
		titulo = getIntent().getExtras().getString("titulo");
		if(titulo == null || titulo.equals("")){
			titulo = getResources().getString(R.string.resultados);
			WSManager.getInstance().trackEvent("resultados_busqueda");
		}else{
			if(titulo.equals(getString(R.string.destacados))) { 
				WSManager.getInstance().trackEvent("destacados");
			}
		}
		
		//terminos de busqueda
		if(getIntent().getExtras().get("seccion") != null)
			seccion = (Integer)getIntent().getExtras().get("seccion");
		// Each term keeps its "" default when the extra is absent, so doInBackground can call
		// toString() on every parameter.
		if(getIntent().getStringExtra("ingrediente") != null)
			ingrediente = getIntent().getStringExtra("ingrediente");
		if(getIntent().getStringExtra("plato") != null)
			plato = getIntent().getStringExtra("plato");
		if(getIntent().getStringExtra("ambiente") != null)
			ambiente = getIntent().getStringExtra("ambiente");
		if(getIntent().getStringExtra("cocina") != null)
			cocina = getIntent().getStringExtra("cocina");
		if(getIntent().getStringExtra("cocinero") != null)
			cocinero = getIntent().getStringExtra("cocinero");
		if(getIntent().getStringExtra("programa") != null)
			programa = getIntent().getStringExtra("programa");
		if(getIntent().getStringExtra("text") != null)
			text = getIntent().getStringExtra("text");
		if(getIntent().getExtras().get("dificultad") != null)
			dif = (ArrayList<Integer>)getIntent().getExtras().get("dificultad");
		if(getIntent().getExtras().get("tiempo") != null)
			time = (ArrayList<Integer>)getIntent().getExtras().get("tiempo");
		
		// Chooses which query doInBackground runs: the full multi-term search or the
		// ingredient/dish/time lookup.
		fromSegundaBusqueda = getIntent().getBooleanExtra("from_buffet", false);
		
	}
	
	@Override
    public void onResume() {
		super.onResume();
		
		// WSManager is pointed at this activity on every resume, not only on create, so it tracks
		// the screen now in front.
		WSManager.getInstance().setActivity(this);
		//configuramos la vista
		configurarVista();

		FlurryAgent.onPageView();
	
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (WSManager.getInstance().getOpenActivities() != null) {
			WSManager.getInstance().getOpenActivities().remove(this);
		}
		
		// Resets the shared recipe count so the next results screen does not show this search's
		// total.
		WSManager.getInstance().setNumRecetas(0);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		if(recetas != null){
			// Saves the first visible row so the rebuilt list in configurarVista can scroll back
			// to it.
			scrollPosition = recetas.getFirstVisiblePosition();	
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes every key release, not only back.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		
		return true;
	}
	
	public void back() {
		// The exit confirmation appears only on the featured screen when it is the sole registered
		// activity. Any other case just finishes.
		if (titulo.equals(getResources().getString(R.string.destacados)) && WSManager.getInstance().getOpenActivities().size() == 1) {
			AlertDialog.Builder guardar =new AlertDialog.Builder(this);
			guardar.setMessage(getResources().getString(R.string.salirapp));
			guardar.setCancelable(false);
			guardar.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                ResultadosActivity.this.finish();
		           }
		      });
		       guardar.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		           }
		       });
		       AlertDialog alert = guardar.create();
		       alert.show();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back path finishes at once and skips the confirmation that back() can show.
		finish();
	}
	
	/**
	 * Aqui configuramos la vista: asignamos el layout, mostramos el numero de recetas y llenamos
	 * el listview de resultados con sus listeners.
	 */
	public void configurarVista(){
		
		//le asignamos el layout a la actividad
		setContentView(R.layout.resultadoslayout);

		//Obtenemos la etiqueta con el numero de recetas
		numRecetas = (TextView)findViewById(R.id.numerorecetas);
		numRecetas.setTypeface(helvetica);
		
		// The count comes from WSManager's total, not from the loaded list. Exactly 1 uses the
		// singular string.
		if(WSManager.getInstance().getNumRecetas() == 1)
			numRecetas.setText(getResources().getString(R.string.unareceta));
		else
			numRecetas.setText(WSManager.getInstance().getNumRecetas()+" "+getResources().getString(R.string.recetas));
		
		// For the featured list the shared total is replaced by the size of the list actually
		// received.
		if(titulo.equals(getResources().getString(R.string.destacados))){
			numRecetas.setText(arrayRecetas.size()+" "+getResources().getString(R.string.recetas));
		}
		
		recetas =(ListView)findViewById(R.id.resultados_list);
		recetas.setVerticalFadingEdgeEnabled(false);
		recetas.setCacheColorHint(0);
		
		//creamos el adapter (que llenara el ListView de resultados y le pasamos el array con las recetas)
		recAdapter = new RecetasAdapter(ResultadosActivity.this, false);
		
		recAdapter.setArrayRecetas(arrayRecetas);
		
		recetas.setAdapter(recAdapter);
		
		// setSelection is posted so it runs after the new adapter has laid out its rows. Calling
		// it directly could be lost.
		recetas.post(new Runnable() {
		    @Override
		    public void run() {

		        recetas.setSelection(scrollPosition);

		    }
		});
		
		
		recetas.setFadingEdgeLength(-1);
		
		recAdapter.setCellClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows carry their index as a tag. An index below the list size opens that recipe;
				// an index equal to the size is the trailing row and loads the next page. For
				// example, with 30 recipes, tag 30 triggers a search.
				Integer position = (Integer) v.getTag();
				scrollPosition = position;
				if(position < arrayRecetas.size()) {
					getDetalleReceta clickList = new getDetalleReceta();
					clickList.execute(arrayRecetas.get(position));
				} else if(position == arrayRecetas.size()) {
					// Counts how many extra pages were requested; the adapter keeps this counter.
					recAdapter.timesUpdate = recAdapter.timesUpdate + 1;
					searchAsync search = new searchAsync();
					
					// Argument order must match the params indexes read in doInBackground (0 =
					// section through 10 = limit).
					search.execute(seccion, text, ingrediente, plato, ambiente, cocina, cocinero, programa, dif, time, limit);
				}
			}
		});
		
		recAdapter.setMasClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				recAdapter.timesUpdate = recAdapter.timesUpdate + 1;
				searchAsync search = new searchAsync();
				
				search.execute(seccion, text, ingrediente, plato, ambiente, cocina, cocinero, programa, dif, time, limit);
			}
		});
		
		recetas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				scrollPosition = position;
				if(position < arrayRecetas.size()) {
					getDetalleReceta clickList = new getDetalleReceta();
					clickList.execute(arrayRecetas.get(position));
				} else if(position == arrayRecetas.size()) {
					recAdapter.timesUpdate = recAdapter.timesUpdate + 1;
					searchAsync search = new searchAsync();
					
					search.execute(seccion, text, ingrediente, plato, ambiente, cocina,cocinero, programa, dif, time, limit);
				}
			}
		});
		
		recetas.setOnScrollListener(new AbsListView.OnScrollListener() {
	        
	        @Override
	        public void onScroll(AbsListView lw, final int firstVisibleItem,
	                int visibleItemCount, final int totalItemCount) {


	        }

	        @Override
	        public void onScrollStateChanged(AbsListView lw, final int scrollState) {
	        	// This branch has no body, so scroll state changes have no effect.
	        	if(recetas.getLastVisiblePosition() != recAdapter.getCount()-1 && recetas.getFirstVisiblePosition() == 0) {
	        		
	        	}
	        }	
	    });	
		
	}
	
	private void configureActionBar() {
		configureActionBarMaster(false);
		
		// Both the padding container and the back icon come from the custom action-bar view
		// installed by configureActionBarMaster.
		LinearLayout button = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.buttonpadding);
		ImageButton imgbutton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.actionbarbutton);
		imgbutton.setBackgroundResource(R.drawable.whitebackicon);
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imgbutton.getLayoutParams();
		marginParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_buttonbar);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResultadosActivity.this.finish();
			}
		});
		
		CanalCocinaTextView cctxt = (CanalCocinaTextView) getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle);
		cctxt.setText(getResources().getString(R.string.resultactivityheader));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/** AsyncTask para mostrar una pantalla de carga mientras realizamos la busqueda en la base de datos **/
	public class searchAsync extends AsyncTask<Object,Void,ArrayList<Receta> >{
		//barra de espera para informar al usuario
		ProgressDialog progress;
		
		/**
		 * The dialog is built here on the UI thread, because the task is constructed from click
		 * handlers.
		 */
		public searchAsync(){
			super();
			progress = new ProgressDialog(ResultadosActivity.this);
		}
		
		@Override
		public void onPreExecute(){
			progress.show();
		};
		
		@Override
		protected ArrayList<Receta> doInBackground(Object... params) {
			ArrayList<Receta> result = null;
			// The normal path passes every stored term. The buffet path uses only ingredient, dish
			// and a time label.
			if(!fromSegundaBusqueda) {

				result =  dbm.searchBusqueda((Integer)params[0],
	        			params[1].toString(), params[2].toString(),
	        			params[3].toString(), params[4].toString(),
	        			params[5].toString(), params[6].toString(),
	        			params[7].toString(),
	        			(ArrayList<Integer>)params[8], (ArrayList<Integer>)params[9], Integer.parseInt(params[10].toString()));
			} else {
				String seccionTime = "";
				try {
					int time_ = time.get(0);
					switch (time_) {
					case 0:
						seccionTime = "Todos";
						break;
					case 1:
						seccionTime = "Mucho";
						break;
					case 2:
						seccionTime = "Medio";
						break;
					case 3:
						seccionTime = "Poco";
						break;
					}
				} catch(Exception e) {}
				
				result = dbm.getResultadosBusqueda(ingrediente,plato, seccionTime.toString(), limit);
				
			}
			return result;
		}
		
		@Override
        public void onPostExecute(ArrayList<Receta> res){
			if (res != null) {
				// New rows are appended to the existing list rather than replacing it, then the
				// adapter is refreshed.
				arrayRecetas.addAll(res);
				recAdapter.setArrayRecetas(arrayRecetas);
				recAdapter.notifyDataSetChanged();
				
				LogCanal.w("", "CURSOR count - "+recAdapter.getCount());
				// Each successful load raises the limit by 30, so consecutive requests use 30, 60,
				// 90 and so on.
				limit = limit + 30;
				
				progress.dismiss();
			}
		}	
	}
	
	public class getDetalleReceta extends AsyncTask<Receta, Void, Receta>{
		ProgressDialog dialog;
		@Override
		public void onPreExecute(){
			dialog = new ProgressDialog(ResultadosActivity.this);
			dialog.show();
			// Cleared here and set back in onPostExecute, so it is false for the whole duration of
			// the request.
			menuEnabled = false;
		}
		
		@Override
		protected Receta doInBackground(Receta... params) {
			Receta res  = null;
			try {
				// Protocol, IO and web-service failures are printed and leave res null, which
				// onPostExecute treats as an error.
				res = WSManager.getInstance().getDetalleReceta(params[0]);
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
			menuEnabled = true;
			dialog.dismiss();
			// On failure an error is shown and the view is rebuilt, re-creating the adapter over
			// the current list. On success the detailed recipe is passed to DetalleReceta.
			if (res == null) {
				WSManager.getInstance().showError(ResultadosActivity.this, getResources().getString(R.string.errordetallereceta));
				configurarVista();
			} else {
				Intent intent = new Intent(ResultadosActivity.this, DetalleReceta.class);
		    	intent.putExtra("receta", res);
		    	startActivity(intent);
			}
		}
	}
}
