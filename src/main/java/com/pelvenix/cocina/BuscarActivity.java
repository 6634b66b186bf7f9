/*
 * Recipe search screen. The user picks at most one value in each of six category lists, any mix of
 * three difficulty and three time toggles, free text, and a section from a segmented control; a
 * background database search then hands its results to ResultadosActivity. onCreate opens the
 * database, starts six AsyncTasks that load the category lists and add letter headers, and wires
 * the views. configurarVista paints icons from the selection fields and binds the row and toggle
 * listeners. All six rows share one ListView and adapter, and currentList records which selection
 * field a tap updates. The activity joins WSManager's open-activity list and leaves it in
 * onDestroy.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pelvenix.cocina.adapters.AddRecetaAdapter;
import com.pelvenix.cocina.listener.AdvancedParametresListener;
import com.pelvenix.cocina.model.CCMenu;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.utils.SegmentedRadioGroup;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BuscarActivity extends Activity implements OnCheckedChangeListener , AdvancedParametresListener{
	private DataBaseManager dbm;
	private SQLiteDatabase db;
	/**
	 * Difficulty toggles for the three buttons, flipped by their click listeners in
	 * configurarVista and turned into codes by buscarRecetas.
	 */
	private Boolean dif1 = false, dif2 = false, dif3 = false;
	private Boolean tiempo1 = false, tiempo2 = false, tiempo3 = false;
	/**
	 * Selected row index in each category list, or null for no selection. The index points into
	 * the matching merged total list, so letter header rows count as positions.
	 */
	private Integer ingSel = null, platSel = null, ambSel = null, cocinaSel = null, cocineroSel = null, progSel = null;
	/**
	 * currentList is 0 until a category row opens the shared list, then 1 to 6 in the order
	 * ingredient, dish, ambience, cuisine, cook, programme. seccion is set to 1, 2 or 3 by the
	 * segmented control and starts at 1.
	 */
	private Integer currentList = 0, seccion=1;
	private TableLayout buscarLayout;
	private FrameLayout ingrediente, plato, ambiente, cocina, cocinero, programa; 
	private ListView buscarList;
	private Button cancelarList;
	private EditText buscarText; 
	private ImageButton dificultad1, dificultad2, dificultad3, time1, time2, time3;
	/**
	 * Letter headers built by each load task from the first letters of its list, then merged into
	 * the matching total list.
	 */
	private ArrayList<String> ingCapital, platCapital, ambCapital, cocinaCapital, cocineroCapital, progCapital;
	/**
	 * Loaded values merged with their letter headers and sorted; each stays null until its load
	 * task finishes, except cocineroTotal, which first takes the WSManager value.
	 */
	private ArrayList<String> ingTotal, platTotal, ambTotal, cocinaTotal, cocineroTotal, progTotal;
	private ImageView ingImg,progImg, platImg, ambImg, cocinaImg, cocineroImg;
	private TextView cocineroText, programaText;
	private AddRecetaAdapter adapter;
	private Typeface helvetica,  helveticaBold;
	
	private String text;
	/**
	 * Values of the last search, kept in fields so searchAsync.onPostExecute can put them into the
	 * results intent after the background work finishes.
	 */
	String ing="", pl="", am="", co="", coc = "", prog = "";
	ArrayList<Integer> t=new ArrayList<Integer>(), d=new ArrayList<Integer>();
	ProgressDialog dialog;
	
	CCMenu m;
	ImageButton menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.buscar);
    	
    	// Registers for WSManager's parameter callback; onDestroy clears it only if this instance
    	// is still the registered one.
    	WSManager.getInstance().setParametresListener(this);
    	
    	FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    	WSManager.getInstance().trackEvent("buscador");
    	
         // The shared open-activity list is created lazily by whichever activity gets here first;
         // back() and searchAsync later read its size.
         if (WSManager.getInstance().getOpenActivities() == null) {
         	WSManager.getInstance().setOpenActivities(new ArrayList<>());
         }
         WSManager.getInstance().getOpenActivities().add(this);
         
        helvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf"); 
        helveticaBold = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf"); 

         menu = (ImageButton) findViewById(R.id.settingsButton);
         menu.setVisibility(View.VISIBLE);
         menu.setOnClickListener(new OnClickListener() {
         	
         	@Override
         	public void onClick(View v) {
         		// Each tap builds a fresh CCMenu anchored to the settings button.
         		new CCMenu(BuscarActivity.this, v);
         	}
         	
         });
    	// Created here but only given a message below; onParametresReceived dismisses it if it is
    	// showing.
    	dialog = new ProgressDialog(this);
    	
    	AlmanacSQLiteDatabaseAdapter dbAdapter =  AlmanacSQLiteDatabaseAdapter.getInstance(this, "canalcocinadatabase191113.sqlite");
    	// dbm wraps this writable handle, and every load and search task runs its queries on a
    	// background thread through it.
    	db = dbAdapter.getWritableDatabase();
    	
    	dbm = new DataBaseManager(this, db);
    	
    	// The tasks started here deliver results in onPostExecute on the UI thread, after onCreate
    	// has returned, so the views found below exist by then.
    	getLists();
    	
    	Button cancelar = (Button) findViewById(R.id.buscar_cancel_all_btn);
    	cancelar.setTypeface(helveticaBold);
    	cancelar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every filter, then configurarVista repaints the row icons and toggle
				// buttons from the now empty state. seccion and the segmented control are left as
				// they are.
				ingSel = null;
				platSel = null;
				ambSel = null;
				cocinaSel = null;
				cocineroSel = null;
				progSel = null;
				dif1 = false;
				dif2 = false;
				dif3 = false;
				tiempo1 = false;
				tiempo2 = false;
				tiempo3 = false;
				
				// buscarText is assigned further down in onCreate, but this runs only on a click,
				// after onCreate has finished.
				buscarText.setText("");
				
				configurarVista();
			}
		});
		
		buscarText = (EditText) findViewById(R.id.buscar_edit_text);
		buscarText.setSingleLine(true);
		buscarText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		buscarText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				// Returning false lets the default editor action run as well as the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					buscarRecetas();
	            }
				return false;
			}
		});
		buscarText.setHint(getResources().getString(R.string.buscarhint));
		buscarText.setTypeface(helvetica);
		
		Button buscar = (Button) findViewById(R.id.buscar_search_btn);
		buscar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buscarRecetas();
			}
		});
		
		// One adapter serves all six lists; each row click swaps in its own data and selection
		// before showing it.
		adapter = new AddRecetaAdapter(BuscarActivity.this);
		
		findViewById(R.id.buscaractivitylayout).setVisibility(View.VISIBLE);
		SegmentedRadioGroup segment = (SegmentedRadioGroup)findViewById(R.id.segment_text);
		segment.setOnCheckedChangeListener(this);
		
	    RadioButton todas= (RadioButton)findViewById(R.id.todos);
	    todas.setTypeface(helveticaBold);
	    RadioButton CC= (RadioButton)findViewById(R.id.canalcocina);
	    CC.setTypeface(helveticaBold);
	    RadioButton usuario= (RadioButton)findViewById(R.id.usuarios);
	    usuario.setTypeface(helveticaBold);
	    
		buscarLayout = (TableLayout) findViewById(R.id.tableLayout1);
		ingrediente = (FrameLayout) findViewById(R.id.buscar_ingrep_fr);
		
		plato = (FrameLayout) findViewById(R.id.buscar_platos_fr);
		ambiente = (FrameLayout) findViewById(R.id.buscar_ambientes_fr);
		cocina = (FrameLayout) findViewById(R.id.buscar_tipococina_fr);
		cocinero = (FrameLayout) findViewById(R.id.buscar_cocinero_fr);
		programa = (FrameLayout) findViewById(R.id.buscar_programa_fr);
		
		dificultad1 = (ImageButton) findViewById(R.id.buscar_dif1_img);
		dificultad2 = (ImageButton) findViewById(R.id.buscar_dif2_img);
		dificultad3 = (ImageButton) findViewById(R.id.buscar_dif3_img); 
		
		time1 = (ImageButton) findViewById(R.id.buscar_time1_img);
		time2 = (ImageButton) findViewById(R.id.buscar_time2_img);
		time3 = (ImageButton) findViewById(R.id.buscar_time3_img); 
		
		buscarList = (ListView) findViewById(R.id.buscarlist);
		buscarList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected row clears it, and tapping any other row moves the
				// selection there. For example, with ingSel at 4, tapping 4 sets it to null and
				// tapping 2 sets it to 2. The field is chosen by currentList.
				switch (currentList) {
				case 1:
					if(ingSel != null && ingSel==position){
						ingSel=null;
					}
					else {
						ingSel=position;
					}
					adapter.setSelected(ingSel);
					break;
				case 2:
					if(platSel != null && platSel==position){
						platSel=null;
					}
					else {
						platSel=position;
					}
					adapter.setSelected(platSel);
					break;
				case 3:
					if(ambSel != null && ambSel==position){
						ambSel=null;
					}
					else {
						ambSel=position;
					}
					adapter.setSelected(ambSel);
					break;
				case 4:
					if(cocinaSel != null && cocinaSel==position){
						cocinaSel=null;
					}
					else {
						cocinaSel=position;
					}
					adapter.setSelected(cocinaSel);
					break;
				case 5:
					if(cocineroSel != null && cocineroSel==position){
						cocineroSel=null;
					}
					else {
						cocineroSel=position;
					}
					adapter.setSelected(cocineroSel);
					break;
				case 6:
					if(progSel != null && progSel==position){
						progSel=null;
					}
					else {
						progSel=position;
					}
					adapter.setSelected(progSel);
					break;
				default:
					break;
				}
				// Redraws the list so the changed selection is shown.
				adapter.notifyDataSetChanged();
			}
		});
		
		TextView ingPrinText = (TextView) findViewById(R.id.buscar_ingredi_text);
		ingPrinText.setTypeface(helveticaBold);
		TextView tipoPlatoText = (TextView) findViewById(R.id.buscar_plato_text);
		tipoPlatoText.setTypeface(helveticaBold);
		TextView ambText = (TextView) findViewById(R.id.buscar_ambiente_text);
		ambText.setTypeface(helveticaBold);
		TextView cocinaText = (TextView) findViewById(R.id.buscar_cocina_text);
		cocinaText.setTypeface(helveticaBold);
		TextView difText = (TextView) findViewById(R.id.buscar_dificult_text);
		difText.setTypeface(helveticaBold);
		TextView tiempoText = (TextView) findViewById(R.id.buscar_tiempo_text);
		tiempoText.setTypeface(helveticaBold);
		cocineroText = (TextView) findViewById(R.id.buscar_cocinero_text);
		programaText = (TextView) findViewById(R.id.buscar_programa_text);
		cocineroText.setTypeface(helveticaBold);
		programaText.setTypeface(helveticaBold);
		
		ingImg = (ImageView) findViewById(R.id.buscar_image_fr1); 
		platImg = (ImageView) findViewById(R.id.buscar_image_fr2); 
		ambImg= (ImageView) findViewById(R.id.buscar_image_fr3);
    	cocinaImg = (ImageView) findViewById(R.id.buscar_image_fr4);
    	cocineroImg = (ImageView) findViewById(R.id.buscar_image_fr5);
    	progImg = (ImageView) findViewById(R.id.buscar_image_fr6);
    			
		cancelarList = (Button) findViewById(R.id.navbarRightButton);
		cancelarList.setTypeface(helveticaBold);
		cancelarList.setText("OK");
		cancelarList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns from the list to the filter table and turns each row icon into a check
				// mark if that row has a selection, otherwise an arrow.
				buscarList.setVisibility(View.GONE);
				buscarLayout.setVisibility(View.VISIBLE);
				cancelarList.setVisibility(View.GONE);
				if(ingSel != null) ingImg.setBackgroundResource(R.drawable.buscar_checked);
				else ingImg.setBackgroundResource(R.drawable.arrow);
				if(platSel != null) platImg.setBackgroundResource(R.drawable.buscar_checked);
				else platImg.setBackgroundResource(R.drawable.arrow);
				if(ambSel != null) ambImg.setBackgroundResource(R.drawable.buscar_checked);
				else ambImg.setBackgroundResource(R.drawable.arrow);
				if(cocinaSel != null) cocinaImg.setBackgroundResource(R.drawable.buscar_checked);
				else cocinaImg.setBackgroundResource(R.drawable.arrow);
				if(cocineroSel != null) cocineroImg.setBackgroundResource(R.drawable.buscar_checked);
				else cocineroImg.setBackgroundResource(R.drawable.arrow);
				if(progSel != null) progImg.setBackgroundResource(R.drawable.buscar_checked);
				else progImg.setBackgroundResource(R.drawable.arrow);
			}
		});
		// Only when WSManager has no cook list yet does the dialog get its loading message.
		if(WSManager.getInstance().getCocineros() == null){
			dialog.setMessage(getString(R.string.cargando_parametros));
		}
		// Must run after every FrameLayout, ImageView and ImageButton above is found, because it
		// sets their backgrounds and listeners.
		configurarVista();
	}
	
	private void buscarRecetas() {
		// Also kept in the text field for the results intent.
		text = buscarText.getText().toString();
		
		// The first difficulty and time buttons send 3 and the third sends 1, so button order runs
		// opposite to the codes sent. Each search starts the lists anew.
		d=new ArrayList<Integer>(); t=new ArrayList<Integer>();
		// For example, with dif1 and dif3 on, d becomes [3, 1]; with only tiempo2 on, t becomes
		// [2].
		if(dif1) d.add(3);
		if(dif2) d.add(2);
		if(dif3) d.add(1);
		if(tiempo1) t.add(3);
		if(tiempo2) t.add(2);
		if(tiempo3) t.add(1);
		
		// Each selection is an index into the matching total list, which stays null until its load
		// task has finished. A row with no selection sends an empty string.
		ing=pl=am=co=coc=prog="";
		if(ingSel != null) ing=ingTotal.get(ingSel);
		if(platSel!= null) pl= platTotal.get(platSel);
		if(ambSel!= null) am= ambTotal.get(ambSel);
		if(cocinaSel!= null) co= cocinaTotal.get(cocinaSel);
		if(cocineroSel!= null) coc = cocineroTotal.get(cocineroSel);
		if(progSel!= null) prog = progTotal.get(progSel);
		
		// The parameter order must match the casts in searchAsync.doInBackground: seccion, text,
		// six category strings, difficulty list, time list, and a final 0 parsed back to an int.
		new searchAsync().execute(seccion, text, ing, pl, am, co, coc, prog, d, t, 0);
		
	}
	
	@Override
	public void onResume() {
        super.onResume();
 		// WSManager is given the activity on every resume, not just on creation, so it holds the
 		// one now in front.
 		WSManager.getInstance().setActivity(this);
 		FlurryAgent.onPageView();
 	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaves the shared list so other screens' size checks no longer count this one.
		if(WSManager.getInstance().getOpenActivities() != null){
			WSManager.getInstance().getOpenActivities().remove(this);
		}
		// Clears the listener only if no other activity has registered since, so a newer screen
		// stays registered.
		if(WSManager.getInstance().getParametresListener() == this) WSManager.getInstance().setParametresListener(null);
    }
	
	@Override
	protected void onPause() {
   		super.onPause();
   	}
	
	@Override
	public boolean onKeyUp(int keycode, KeyEvent e) {
		// Back is handled on key up through back(); onBackPressed is empty, so the system's
		// default finish never runs. Every key up returns true, marking it as handled.
		if(keycode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return true;
	}
	
		// One-based position of the first entry sharing its first letter with name
		public Integer getOriginalPosition(ArrayList<String> array, String name){
			// Counting starts at 1 and stops at the first entry whose first character equals
			// name's. For example, ["Ajo","Buey","Col"] with "Caldo" gives 3, and no match gives
			// size plus one. An empty entry or empty name throws from charAt.
			Integer orig = 1;
			int i=0;
			for(i=0; i< array.size() && array.get(i).charAt(0)!= name.charAt(0);i++){
				orig++;
			}
			return orig;
		}
		
		public void getLists(){
			// Fresh header lists are filled by the load tasks; cocineroCapital and progCapital are
			// also recreated below.
			ingCapital = new ArrayList<String>();
			platCapital = new ArrayList<String>();
			ambCapital = new ArrayList<String>();
			cocinaCapital = new ArrayList<String>();	
			
			// The cook list starts as WSManager's copy and is replaced when getCocinero finishes.
			cocineroTotal = WSManager.getInstance().getCocineros();
			
			progCapital = new ArrayList<String>();
			cocineroCapital = new ArrayList<String>();
			
			// Six independent AsyncTasks. A category row opened before its task finishes hands the
			// adapter a null list, and buscarRecetas needs the list for any selection in that row.
			new getIngredientes().execute();
			new getPlatos().execute();
			new getAmbiente().execute();
			new getCocina().execute();
			new getCocinero().execute();
			new getPrograma().execute();	 
			
		}
	
	/**
	 * Loads the ingredient list in the background and, on the UI thread, merges letter headers
	 * into it to build ingTotal. The five load tasks below follow the same pattern for their own
	 * lists.
	 */
	public class getIngredientes extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			ArrayList<String> ingredientesList;
			try { 
				// Any exception becomes an empty list, so onPostExecute runs its loop zero times
				// and ingTotal becomes empty rather than staying null.
				ingredientesList = dbm.getIngredientesList();
			}catch(Exception e) {
				ingredientesList = new ArrayList<String>();
			}
			return ingredientesList;
		}    
		@Override
		public void onPostExecute(ArrayList<String> res) {
			if(res != null){
				int i;
				// A header is the first letter of the first entry, plus the next entry's letter
				// wherever two neighbours differ. For example, ["Arroz","Atún","Buey"] yields
				// ["A","B"]. At the last index the check only adds a letter the loop has not
				// already added. An entry with an empty string would throw from substring.
				for(i=0; i < res.size(); i++){
					if(i==0){ ingCapital.add(res.get(0).substring(0, 1)); }	
					
					if(i == (res.size()-1)){
						if(!ingCapital.get(ingCapital.size()-1).equals(res.get(res.size()-1).substring(0, 1))){
							ingCapital.add(res.get(i).substring(0, 1));
						}
					}else {
						if(!res.get(i).substring(0, 1).equals(res.get(i+1).substring(0, 1))){
							ingCapital.add(res.get(i+1).substring(0, 1));
						}
					}
				}
				// ingTotal takes the same list object that came back from dbm, so the headers are
				// appended to that list.
				ingTotal = res;
				for(i=0; i<ingCapital.size(); i++){
					ingTotal.add(ingCapital.get(i));
				}
				// String.compareTo puts a one-letter header before every longer word starting with
				// that letter, giving ["A","Arroz","Atún","B","Buey"]. Since the order is case
				// sensitive, uppercase letters sort before lowercase ones.
				Collections.sort(ingTotal, new Comparator(){
		            public int compare(Object o1,Object o2) {

		                String p1 = (String) o1;
		                String p2 = (String) o2;
		                return p1.compareTo(p2);
		             }
		     
		        });
			}
        }
    }  
	
	/**
	 * Same load, header and sort steps as getIngredientes, filling platCapital and platTotal from
	 * the dish list.
	 */
	public class getPlatos extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			ArrayList<String> platosList;
			try { 
				// On failure the stack trace is printed and an empty list is used, so the header
				// loop is skipped.
				platosList = dbm.getPlatosList();
			}catch(Exception eio) {
				eio.printStackTrace();
				platosList = new ArrayList<String>();
			}
			return platosList;
		}    
		@Override
		public void onPostExecute(ArrayList<String> res) {
			if(res != null){
				int i;
				for(i=0; i < res.size(); i++){
					if(i==0){ platCapital.add(res.get(0).substring(0, 1)); }	
					
					if(i == (res.size()-1)){
						if(!platCapital.get(platCapital.size()-1).equals(res.get(res.size()-1).substring(0, 1))){
							platCapital.add(res.get(i).substring(0, 1));
						}
					}else {
						if(!res.get(i).substring(0, 1).equals(res.get(i+1).substring(0, 1))){
							platCapital.add(res.get(i+1).substring(0, 1));
						}
					}
				}
				
				platTotal=res;
				for(i=0; i<platCapital.size(); i++){
					platTotal.add(platCapital.get(i));
				}
				Collections.sort(platTotal, new Comparator(){
		            public int compare(Object o1,Object o2) {

		                String p1 = (String) o1;
		                String p2 = (String) o2;
		                return p1.compareTo(p2);
		             }
		     
		        });
			}
        }
    }
	
	/**
	 * Same steps for the ambience list, filling ambCapital and ambTotal.
	 */
	public class getAmbiente extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			ArrayList<String> ambientesList;
			try { 
				ambientesList = dbm.getAmbientesList();
			}catch(Exception eio) {
				eio.printStackTrace();
				ambientesList = new ArrayList<String>();
			}
			return ambientesList;
		}    
		@Override
		public void onPostExecute(ArrayList<String> res) {
			if(res != null){
				int i;
				for(i=0; i < res.size(); i++){
					if(i==0){ ambCapital.add(res.get(0).substring(0, 1)); }	
					
					if(i == (res.size()-1)){
						if(!ambCapital.get(ambCapital.size()-1).equals(res.get(res.size()-1).substring(0, 1))){
							ambCapital.add(res.get(i).substring(0, 1));
						}
					}else {
						if(!res.get(i).substring(0, 1).equals(res.get(i+1).substring(0, 1))){
							ambCapital.add(res.get(i+1).substring(0, 1));
						}
					}
				}
				
				ambTotal=res;
				for(i=0; i<ambCapital.size(); i++){
					ambTotal.add(ambCapital.get(i));
				}
				Collections.sort(ambTotal, new Comparator(){
		            public int compare(Object o1,Object o2) {

		                String p1 = (String) o1;
		                String p2 = (String) o2;
		                return p1.compareTo(p2);
		             }
		     
		        });
				
			}
        }
    }
	
	/**
	 * Same steps for the cuisine list, filling cocinaCapital and cocinaTotal.
	 */
	public class getCocina extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			ArrayList<String> cocinaList;
			try { 
				cocinaList = dbm.getCocinaList();
			}catch(Exception eio) {
				eio.printStackTrace();
				cocinaList = new ArrayList<String>();
			}
			return cocinaList;
		}    
		@Override
		public void onPostExecute(ArrayList<String> res) {
			if(res != null){
				int i;
				for(i=0; i <res.size(); i++){
					if(i==0){ cocinaCapital.add(res.get(0).substring(0, 1)); }	
					
					if(i == (res.size()-1)){
						if(!cocinaCapital.get(cocinaCapital.size()-1).equals(res.get(res.size()-1).substring(0, 1))){
							cocinaCapital.add(res.get(i).substring(0, 1));
						}
					}else {
						if(!res.get(i).substring(0, 1).equals(res.get(i+1).substring(0, 1))){
							cocinaCapital.add(res.get(i+1).substring(0, 1));
						}
					}
				}
				
				cocinaTotal=res;
				for(i=0; i<cocinaCapital.size(); i++){
					cocinaTotal.add(cocinaCapital.get(i));
				}
				Collections.sort(cocinaTotal, new Comparator(){
		            public int compare(Object o1,Object o2) {

		                String p1 = (String) o1;
		                String p2 = (String) o2;
		                return p1.compareTo(p2);
		             }
		     
		        });
			}
        }
    }
	
	/**
	 * Same steps for the cook list; on completion cocineroTotal is replaced, dropping the
	 * WSManager list it held until then.
	 */
	public class getCocinero extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			ArrayList<String> cocinerosList;
			try { 
				cocinerosList = dbm.getCocinerosList();
			}catch(Exception eio) {
				eio.printStackTrace();
				cocinerosList = new ArrayList<String>();
			}
			return cocinerosList;
		}    
		@Override
		public void onPostExecute(ArrayList<String> res) {
			if(res != null){
				int i;
				for(i=0; i < res.size(); i++){
					if(i==0){ cocineroCapital.add(res.get(0).substring(0, 1)); }	
					
					if(i == (res.size()-1)){
						if(!cocineroCapital.get(cocineroCapital.size()-1).equals(res.get(res.size()-1).substring(0, 1))){
							cocineroCapital.add(res.get(i).substring(0, 1));
						}
					}else {
						if(!res.get(i).substring(0, 1).equals(res.get(i+1).substring(0, 1))){
							cocineroCapital.add(res.get(i+1).substring(0, 1));
						}
					}
				}
				
				cocineroTotal=res;
				for(i=0; i<cocineroCapital.size(); i++){
					cocineroTotal.add(cocineroCapital.get(i));
				}
				Collections.sort(cocineroTotal, new Comparator(){
		            public int compare(Object o1,Object o2) {

		                String p1 = (String) o1;
		                String p2 = (String) o2;
		                return p1.compareTo(p2);
		             }
		     
		        });
				
			}
        }
    }

	/**
	 * Same steps for the programme list, filling progCapital and progTotal.
	 */
	public class getPrograma extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			ArrayList<String> programasList;
			try { 
				programasList = dbm.getProgramasList();
			}catch(Exception eio) {
				eio.printStackTrace();
				programasList = new ArrayList<String>();
			}
			return programasList;
		}    
		@Override
		public void onPostExecute(ArrayList<String> res) {
			if(res != null){
				int i;
				for(i=0; i < res.size(); i++){
					if(i==0){ progCapital.add(res.get(0).substring(0, 1)); }	
					
					if(i == (res.size()-1)){
						if(!progCapital.get(progCapital.size()-1).equals(res.get(res.size()-1).substring(0, 1))){
							progCapital.add(res.get(i).substring(0, 1));
						}
					}else {
						if(!res.get(i).substring(0, 1).equals(res.get(i+1).substring(0, 1))){
							progCapital.add(res.get(i+1).substring(0, 1));
						}
					}
				}
				
				progTotal=res;
				for(i=0; i<progCapital.size(); i++){
					progTotal.add(progCapital.get(i));
				}
				Collections.sort(progTotal, new Comparator(){
		            public int compare(Object o1,Object o2) {

		                String p1 = (String) o1;
		                String p2 = (String) o2;
		                return p1.compareTo(p2);
		             }
		     
		        });
				
			}
        }
    }

	/**
	 * Syncs every icon and toggle image with the current fields and rebinds the click listeners,
	 * so running it again after a reset only replaces listeners and adds none.
	 */
	public void configurarVista() {		
		if(ingSel != null) ingImg.setBackgroundResource(R.drawable.buscar_checked);
		else ingImg.setBackgroundResource(R.drawable.arrow);
		if(platSel != null) platImg.setBackgroundResource(R.drawable.buscar_checked);
		else platImg.setBackgroundResource(R.drawable.arrow);
		if(ambSel != null) ambImg.setBackgroundResource(R.drawable.buscar_checked);
		else ambImg.setBackgroundResource(R.drawable.arrow);
		if(cocinaSel != null) cocinaImg.setBackgroundResource(R.drawable.buscar_checked);
		else cocinaImg.setBackgroundResource(R.drawable.arrow);
		if(cocineroSel != null) cocineroImg.setBackgroundResource(R.drawable.buscar_checked);
		else cocineroImg.setBackgroundResource(R.drawable.arrow);
		if(progSel != null) progImg.setBackgroundResource(R.drawable.buscar_checked);
		else progImg.setBackgroundResource(R.drawable.arrow);
		
		ingrediente.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the filter table and shows the OK button and the list. The adapter gets
				// this row's data and saved selection before being attached, and currentList is
				// set so onItemClick updates ingSel.
				buscarLayout.setVisibility(View.GONE);
				cancelarList.setVisibility(View.VISIBLE);
				
				adapter.setArrayStrings(ingTotal);
				adapter.setSelected(ingSel);
				adapter.notifyDataSetChanged();
				buscarList.setVisibility(View.VISIBLE);
				
				buscarList.setAdapter(adapter);
				
				currentList = 1;
				WSManager.getInstance().trackEvent("buscador_ingrediente_principal");
			}
		});
		
		plato.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buscarLayout.setVisibility(View.GONE);
				// Same swap for dishes; currentList 2 routes taps to platSel.
				adapter.setArrayStrings(platTotal);
				cancelarList.setVisibility(View.VISIBLE);
				adapter.setSelected(platSel);
				adapter.notifyDataSetChanged();
				buscarList.setVisibility(View.VISIBLE);
				
				buscarList.setAdapter(adapter);

				currentList = 2;
				WSManager.getInstance().trackEvent("buscador_plato");
			}
		});
		
		ambiente.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buscarLayout.setVisibility(View.GONE);
				cancelarList.setVisibility(View.VISIBLE);
				
				// Same swap for ambiences; currentList 3 routes taps to ambSel.
				adapter.setArrayStrings(ambTotal);
				adapter.setSelected(ambSel);
				adapter.notifyDataSetChanged();
				buscarList.setVisibility(View.VISIBLE);
				
				buscarList.setAdapter(adapter);

				currentList = 3;
				WSManager.getInstance().trackEvent("buscador_ambiente");
			}
		});
		
		cocina.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buscarLayout.setVisibility(View.GONE);
				cancelarList.setVisibility(View.VISIBLE);
				
				// Same swap for cuisines; currentList 4 routes taps to cocinaSel.
				adapter.setArrayStrings(cocinaTotal);
				adapter.setSelected(cocinaSel);
				adapter.notifyDataSetChanged();
				buscarList.setVisibility(View.VISIBLE);
				
				buscarList.setAdapter(adapter);

				currentList = 4;
				WSManager.getInstance().trackEvent("buscador_cocina");
			}
		});
		
		cocinero.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buscarLayout.setVisibility(View.GONE);
				cancelarList.setVisibility(View.VISIBLE);
				
				// Same swap for cooks; currentList 5 routes taps to cocineroSel. Disabling the row
				// in the users section blocks this click.
				adapter.setArrayStrings(cocineroTotal);
				adapter.setSelected(cocineroSel);
				adapter.notifyDataSetChanged();
				buscarList.setVisibility(View.VISIBLE);
				
				buscarList.setAdapter(adapter);

				currentList = 5;
				WSManager.getInstance().trackEvent("buscador_cocinero");
			}
		});
		
		programa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buscarLayout.setVisibility(View.GONE);
				cancelarList.setVisibility(View.VISIBLE);
				
				// Same swap for programmes; currentList 6 routes taps to progSel.
				adapter.setArrayStrings(progTotal);
				adapter.setSelected(progSel);
				adapter.notifyDataSetChanged();
				buscarList.setVisibility(View.VISIBLE);
				
				buscarList.setAdapter(adapter);

				currentList = 6;
				WSManager.getInstance().trackEvent("buscador_programa");
			}
		});
		
		// Each toggle's image is set from its flag before the listener is bound, so after a reset
		// all six show their inactive image.
		if(dif1) dificultad1.setBackgroundResource(R.drawable.buscar_zakladka_cook1_act);
		else dificultad1.setBackgroundResource(R.drawable.buscar_zakladka_cook1) ;
		dificultad1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips the flag and its image together, so the image always matches
				// what buscarRecetas will read.
				if(!dif1){
					dif1=true;
					dificultad1.setBackgroundResource(R.drawable.buscar_zakladka_cook1_act);
				}
				else {
					dif1=false;
					dificultad1.setBackgroundResource(R.drawable.buscar_zakladka_cook1) ;
				}
			}
		});
		
		if(dif2) dificultad2.setBackgroundResource(R.drawable.buscar_zakladka_cook2_act);
		else dificultad2.setBackgroundResource(R.drawable.buscar_zakladka_cook2) ;
		dificultad2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!dif2){
					dif2=true;
					dificultad2.setBackgroundResource(R.drawable.buscar_zakladka_cook2_act);
				}
				else {
					dif2=false;
					dificultad2.setBackgroundResource(R.drawable.buscar_zakladka_cook2) ;
				}
			}
		});
		
		if(dif3) dificultad3.setBackgroundResource(R.drawable.buscar_zakladka_cook3_act);
		else dificultad3.setBackgroundResource(R.drawable.buscar_zakladka_cook3) ;
		dificultad3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!dif3){
					dif3=true;
					dificultad3.setBackgroundResource(R.drawable.buscar_zakladka_cook3_act);
				}
				else {
					dif3=false;
					dificultad3.setBackgroundResource(R.drawable.buscar_zakladka_cook3) ;
				}
			}
		});
		
		if(tiempo1) time1.setBackgroundResource(R.drawable.buscar_zakladka_cook_time1_act);
		else time1.setBackgroundResource(R.drawable.buscar_zakladka_cook_time1) ;
		time1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tiempo1){
					tiempo1=true;
					time1.setBackgroundResource(R.drawable.buscar_zakladka_cook_time1_act);
				}
				else {
					tiempo1=false;
					time1.setBackgroundResource(R.drawable.buscar_zakladka_cook_time1);
				}
			}
		});
		
		if(tiempo2) time2.setBackgroundResource(R.drawable.buscar_zakladka_cook_time2_act);
		else time2.setBackgroundResource(R.drawable.buscar_zakladka_cook_time2) ;
		time2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tiempo2){
					tiempo2=true;
					time2.setBackgroundResource(R.drawable.buscar_zakladka_cook_time2_act);
				}
				else {
					tiempo2=false;
					time2.setBackgroundResource(R.drawable.buscar_zakladka_cook_time2);
				}
			}
		});
		
		if(tiempo3) time3.setBackgroundResource(R.drawable.buscar_zakladka_cook_time3_act);
		else time3.setBackgroundResource(R.drawable.buscar_zakladka_cook_time3) ;
		time3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				if(!tiempo3){
					tiempo3=true;
					time3.setBackgroundResource(R.drawable.buscar_zakladka_cook_time3_act);
				}
				else {
					tiempo3=false;
					time3.setBackgroundResource(R.drawable.buscar_zakladka_cook_time3) ;
				}
			}
		});
	}
		
	/**
	 * Runs dbm.searchBusqueda off the UI thread behind its own progress dialog, then opens the
	 * results screen with the recipes and the filters that produced them.
	 */
	public class searchAsync extends AsyncTask<Object, Void, ArrayList<Receta>> {
		
		ProgressDialog progress = new ProgressDialog(BuscarActivity.this);
		@Override
		public void onPreExecute() {
			progress.show();
		}
		
		@Override
		protected ArrayList<Receta> doInBackground(Object... params) {
			// Strings are read with toString and the two lists are cast back, so each parameter
			// slot must hold the type buscarRecetas puts there.
			return dbm.searchBusqueda((Integer)params[0], params[1].toString(), params[2].toString(), params[3].toString(), params[4].toString(), params[5].toString(), params[6].toString(), params[7].toString(), (ArrayList<Integer>)params[8],(ArrayList<Integer>)params[9], Integer.parseInt(params[10].toString()));
		}    
		@Override
		public void onPostExecute(ArrayList<Receta>  res) {
			// Opens results only when the search returns a list and at least one activity is
			// registered as open; otherwise the dialog is just dismissed and the user stays here.
			if(res != null && WSManager.getInstance().getOpenActivities().size() >= 1){
				Intent intent = new Intent(BuscarActivity.this, ResultadosActivity.class);
				intent.putExtra("text", text);
				intent.putExtra("seccion", seccion);
				// The recipe list goes into the intent as an extra, so Receta must be storable in
				// an intent extra.
				intent.putExtra("recetas", res);
				intent.putExtra("ingrediente", ing);
				intent.putExtra("plato", pl);
				intent.putExtra("ambiente", am);
				intent.putExtra("cocina", co);
				intent.putExtra("cocinero", coc);
				intent.putExtra("programa", prog);
				intent.putExtra("dificultad", d);
				intent.putExtra("tiempo", t);
				intent.putExtra("titulo", "BUSCAR");
				progress.dismiss();
				startActivity(intent);
				// Finishing after starting the results screen removes this screen from the back
				// stack, and onDestroy removes it from the open-activity list.
				finish();
			}else {
				progress.dismiss();
			}
        }
    }
	

	@Override
	public void onBackPressed() {
	}	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the custom menu anchored to the settings button; returning false keeps the system
		// options menu from showing.
		m = new CCMenu(this, this.menu);
        return false;
                                 
    }
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The users section, code 3, disables the cook and programme rows and greys their labels.
		// The other two sections enable them again. Disabling leaves cocineroSel and progSel as
		// they are, so buscarRecetas still sends any earlier choice.
		switch (checkedId) {
		case R.id.todos:
			seccion=1;
			cocinero.setEnabled(true);
			cocineroText.setTextColor(Color.WHITE);
			programaText.setTextColor(Color.WHITE);
			programa.setEnabled(true);
			WSManager.getInstance().trackEvent("buscador_todas");
			break;
		case R.id.canalcocina:
			seccion=2;
			cocinero.setEnabled(true);
			programa.setEnabled(true);
			cocineroText.setTextColor(Color.WHITE);
			programaText.setTextColor(Color.WHITE);
			WSManager.getInstance().trackEvent("buscador_canal_cocina");
			break;
		case R.id.usuarios:
			seccion=3;
			cocinero.setEnabled(false);
			programa.setEnabled(false);
			cocineroText.setTextColor(Color.GRAY);
			programaText.setTextColor(Color.GRAY);
			WSManager.getInstance().trackEvent("buscador_usuarios");
			break;
		default:
			break;
		}
	}
	
	public void back() {	
		// First closes an open category list and refreshes the row icons, the same steps as the OK
		// button. Otherwise, if this is the only open activity, it asks before exiting; if other
		// activities are open, it finishes at once.
		if(buscarList.getVisibility() == View.VISIBLE){
			buscarList.setVisibility(View.GONE);
			buscarLayout.setVisibility(View.VISIBLE);
			cancelarList.setVisibility(View.GONE);
			
			if(ingSel != null) ingImg.setBackgroundResource(R.drawable.buscar_checked);
			else ingImg.setBackgroundResource(R.drawable.arrow);
			if(platSel != null) platImg.setBackgroundResource(R.drawable.buscar_checked);
			else platImg.setBackgroundResource(R.drawable.arrow);
			if(ambSel != null) ambImg.setBackgroundResource(R.drawable.buscar_checked);
			else ambImg.setBackgroundResource(R.drawable.arrow);
			if(cocinaSel != null) cocinaImg.setBackgroundResource(R.drawable.buscar_checked);
			else cocinaImg.setBackgroundResource(R.drawable.arrow);
			if(cocineroSel != null) cocineroImg.setBackgroundResource(R.drawable.buscar_checked);
			else cocineroImg.setBackgroundResource(R.drawable.arrow);
			if(progSel != null) progImg.setBackgroundResource(R.drawable.buscar_checked);
			else progImg.setBackgroundResource(R.drawable.arrow);
		}else if (WSManager.getInstance().getOpenActivities().size() == 1) {

			AlertDialog.Builder guardar = new AlertDialog.Builder(this);
			guardar.setMessage(getResources().getString(R.string.salirapp));
			// Not cancelable, so only the two buttons close the dialog.
			guardar.setCancelable(false);

			guardar.setPositiveButton(getResources().getString(R.string.salir),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finish();
						}
					});

			guardar.setNegativeButton(getResources()
					.getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog alert = guardar.create();
			alert.show();
		}else {
			finish();
		}
	}
	
	@Override
	public void onParametresReceived() {

		// Dismisses only if the dialog is showing, so a callback arriving when nothing is shown
		// does nothing.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	 @Override
     protected void onStop() {
          super.onStop();
          // Ends the analytics session, which onCreate opened.
          FlurryAgent.onEndSession(this);
     }
}
