/*
 * Builds the recipe search screen: a text box in the action bar, six filter rows (ingredient,
 * dish, setting, cuisine, cook, program), three difficulty toggles, three time toggles and a
 * three-tab bar that picks the search section. Each filter row opens AddParametroBusqueda for a
 * result, and onActivityResult stores the returned position and text in that row's Sel and SelItem
 * fields. Pressing search, on the button or the keyboard, makes buscarRecetas turn this state into
 * arguments for searchAsync. searchAsync queries DataBaseManager off the main thread and opens
 * ResultadosActivity with the recipes and the same filters.
 */
package com.pelvenix.cocina.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelvenix.cocina.AddParametroBusqueda;
import com.pelvenix.cocina.AlmanacSQLiteDatabaseAdapter;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.ResultadosActivity;
import com.pelvenix.cocina.adapters.AddRecetaAdapter;
import com.pelvenix.cocina.customviews.CanalCocinaEditText;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.listener.AdvancedParametresListener;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;

/**
 * Implements AdvancedParametresListener so the host can report that search parameters have loaded,
 * through onParametresReceived.
 */
public class BuscarFragment extends Fragment implements AdvancedParametresListener {
	
	/**
	 * Takes no arguments, so a new instance starts with section 1, no filters and every toggle
	 * off.
	 */
	public static BuscarFragment getNewInstance() {
		return new BuscarFragment();
	}
	// ////////////////////////////////////////////
	private SQLiteDatabase db;
	/**
	 * Built on the writable database opened in onViewCreated; searchAsync calls it from a
	 * background thread, so it must exist before any search starts.
	 */
	private DataBaseManager dbm;

	// //////////////////////////////////////////////////////
	/* Contains all the resources of the activity */
	private TableLayout buscarLayout;
	private ArrayList<String> ingTotal;
	private ArrayList<String> ingCapital;
	private ArrayList<String> platTotal;
	private ArrayList<String> platCapital;
	private ArrayList<String> ambTotal;
	private ArrayList<String> ambCapital;
	private ArrayList<String> cocinaTotal;
	private ArrayList<String> cocinaCapital;
	private ArrayList<String> cocineroTotal;
	private ArrayList<String> cocineroCapital;
	private ArrayList<String> progTotal;
	private ArrayList<String> progCapital;
	private TextView cocineroText;
	private TextView programaText;
	private TextView tipoPlatoText;
	private TextView ambText;
	private TextView ingPrinText;
	private TextView cocinaText;
	private ImageView ingImg;
	private ImageView platImg;
	private ImageView ambImg;
	private ImageView cocinaImg;
	private ImageView cocineroImg;
	private ImageView progImg;
	private FrameLayout ingrediente;
	private FrameLayout plato;
	private FrameLayout ambiente;
	private FrameLayout cocina;
	private FrameLayout cocinero;
	private FrameLayout programa;
	private ImageButton dificultad1;
	private ImageButton dificultad2;
	private ImageButton dificultad3;
	private ImageButton time1;
	private ImageButton time2;
	private ImageButton time3;

	// ///////////////////////////////////////////7
	private EditText buscarText;
	private ListView buscarList;
	
	/**
	 * Shared loading dialog that the user cannot cancel. initLayoutResources gives it a message
	 * only while WSManager has no cooks loaded, and onParametresReceived closes it if it is
	 * showing.
	 */
	ProgressDialog dialog;
	// ////////////////////////////////
	/* String with the text of the search. */
	private String text;
    /**
     * Toggle state for the difficulty and time buttons. configurarVista copies each flag into its
     * button's selected state, and buscarRecetas reads only these flags, never the buttons.
     */
    private Boolean dif1 = false, dif2 = false, dif3 = false;
    private Boolean tiempo1 = false, tiempo2 = false, tiempo3 = false;
    /**
     * Position returned by the picker for each filter row. Null means the row was never opened
     * with a result and -1 means none was chosen; both count as no filter everywhere the values
     * are read.
     */
    private Integer ingSel = null, platSel = null, ambSel = null, cocinaSel = null,
    	    cocineroSel = null, progSel = null;
    /**
     * Display text returned with each position; this text, not the position, is what a search
     * sends.
     */
    private String ingSelItem = null, platSelItem = null, ambSelItem = null, cocinaSelItem = null,
    	    cocineroSelItem = null, progSelItem = null;
    /**
     * Which filter row was opened last, from 1 to 6 to match the BUSCARLIST extra. All rows share
     * one request code, so onActivityResult relies on this value to know where to store the
     * answer.
     */
    private Integer currentList = 0;
    /**
     * Search section set by the tab bar, 1, 2 or 3; it starts at 1 to match the tab that
     * configureTabBar highlights first.
     */
    private Integer seccion = 1;
    private AddRecetaAdapter adapter;
    
    /**
     * Filter values of the last search, kept as fields so that onPostExecute can copy them into
     * the results intent after the background query ends.
     */
    String ing = "";
	String pl = "";
	String am = "";
	String co = "";
	String coc = "";
	String prog = "";
	ArrayList<Integer> t = new ArrayList<Integer>();
	ArrayList<Integer> d = new ArrayList<Integer>();
	Context context;
	
	private Typeface helvetica;
	private Typeface helveticaBold;
	private ViewGroup viewgroup;
	private ImageView tab1, tab2, tab3;
	/*--------------------------------------------------------------------------------
	 * 
	 * 
	 * 
	 * 
	 * ACTIVITIES METHODS AND LIFECYCLE
	 * 
	 * 
	 * 
	 * 
	 * --------------------------------------------------------------------------------
	 */

	/** Inflates the search layout and configures the action bar. */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates with no parent, so layout params on the root of the layout are not resolved
		// against container.
		View view = inflater.inflate(R.layout.buscar, null);
		((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this, CanalCocinaActivity.CanalCocinaActionBar.BUSCADOR, true);
		
		// The tab bar belongs to this fragment's view; viewgroup must be set here because
		// configureTabBar later looks up the tabs through it.
		viewgroup = (ViewGroup)view.findViewById(R.id.tabbarlayout);
		viewgroup.setVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		WSManager.getInstance().trackEvent("buscador");
		
		/* Set the Fonts */
		helvetica = Typeface.createFromAsset(getActivity().getAssets(),
				"HelveticaNeue.ttf");
		helveticaBold = Typeface.createFromAsset(getActivity().getAssets(),
				"HelveticaNeueBold.ttf");

		dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
	
		/* keyboard enter button listener */
		editText.setSingleLine(true);
		// Single-line mode with the search IME action makes the keyboard show a search key. The
		// listener runs buscarRecetas on that key and returns false, so the event is not reported
		// as consumed. editText and search come from setActionBarSearchButton and must already be
		// set at this point.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {				
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					buscarRecetas();
		        }
		        return false;
			}
		});

		// Takes the adapter's shared instance for the named database file; dbm is then built on
		// its writable handle.
		AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(getActivity(), "canalcocinadatabase191113.sqlite");
		db = dbAdapter.getWritableDatabase();
		dbm = new DataBaseManager(getActivity(), db);

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buscarRecetas();
			}
			});
		adapter = new AddRecetaAdapter(getActivity());
		
		// The order matters: configureTabBar needs viewgroup from onCreateView, and
		// initLayoutResources applies the fonts created above and ends by calling configurarVista.
		configureTabBar();
		initLayoutResources();
	}
	
	// //////////////////////////////////
	
	/* METHODS FOR ACTION BAR */
	
	
	private void buscarRecetas() {
		// Reads the box at the moment of the search; text stays in a field so the results intent
		// can carry it.
		text = editText.getText().toString();

		// Flags map to codes in reverse order: dif1 sends 3, dif2 sends 2, dif3 sends 1. The same
		// holds for the time flags below. d and t are fields, so the results intent later carries
		// these same lists; each search starts them anew.
		d = new ArrayList<Integer>(); t = new ArrayList<Integer>();
		if (dif1)
			d.add(3);
		if (dif2)
			d.add(2);
		if (dif3)
			d.add(1);

		if (tiempo1)
			t.add(3);
		if (tiempo2)
			t.add(2);
		if (tiempo3)
			t.add(1);

		// A selection counts only when it is non-null and not -1. Otherwise the field stays empty.
		ing = pl = am = co = coc = prog = "";
		if (ingSel != null && ingSel != -1)
			ing = ingSelItem;
		if (platSel != null && platSel != -1)
			pl = platSelItem;
		if (ambSel != null && ambSel != -1)
			am = ambSelItem;
		if (cocinaSel != null && cocinaSel != -1)
			co = cocinaSelItem;

		if (cocineroSel != null && cocineroSel != -1)
			coc = cocineroSelItem;
		if (progSel != null && progSel != -1)
			prog = progSelItem;

		// The argument order must match the casts in doInBackground: section, text, six filter
		// strings, the difficulty list, the time list, and a final 0 that is read back with
		// Integer.parseInt.
		new searchAsync().execute(seccion, text, ing, pl, am, co, coc, prog, d, t, 0);
	}
		
		

	/**
	 * Runs the database search with its own progress dialog shown around it. When the query ends
	 * it reads text, seccion, ing, pl, am, co, coc, prog, d and t from the fragment.
	 */
	public class searchAsync extends AsyncTask<Object, Void, ArrayList<Receta>> {
		/**
		 * Created when the task object is built, so the fragment must be attached to an activity
		 * at that moment.
		 */
		ProgressDialog progress = new ProgressDialog(getActivity());

		@Override
		public void onPreExecute() {
			progress.show();
		}

		@Override
		protected ArrayList<Receta> doInBackground(Object... params) {

			// Unpacks the execute arguments by position. Reordering them in buscarRecetas makes
			// the Integer or ArrayList casts fail with ClassCastException.
			return dbm.searchBusqueda((Integer) params[0], 
					params[1].toString(),
					params[2].toString(), params[3].toString(),
					params[4].toString(), params[5].toString(), 
					params[6].toString(), params[7].toString(),
					(ArrayList<Integer>)params[8], 
					(ArrayList<Integer>)params[9], Integer.parseInt(params[10].toString()));

		}

		@Override
		public void onPostExecute(ArrayList<Receta> res) {
			// Opens the results only when the query returned a list and WSManager reports at least
			// one open activity. An empty list still opens the results, because only null is
			// checked. The dialog is dismissed on both branches.
			if (res != null && WSManager.getInstance().getOpenActivities().size()>=1) {
				Intent intent = new Intent(getActivity(),
						ResultadosActivity.class);

				intent.putExtra("text", text);
				intent.putExtra("seccion", seccion);
				// An ArrayList is passed as a Serializable extra, so each Receta in it must
				// serialize when the intent is delivered.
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
			} else {
				progress.dismiss();
			}

		}
	}

	

	/**
	 * Returns the 1-based position of the first element whose first character equals the first
	 * character of str, compared exactly, so case matters. Example: with array [Arroz, Bacalao,
	 * Cerdo] and str Berenjena, k stays 1 at Arroz, becomes 2, and the loop breaks at Bacalao,
	 * giving 2. With no match the result is array.size() + 1. An empty str, or an empty element
	 * reached before a match, throws StringIndexOutOfBoundsException from charAt(0).
	 */
	public Integer getOriginalPosition(ArrayList<String> array, String str) {
		Integer k = 1;
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i).charAt(0) == str.charAt(0))
				break;
			k++;
		}
		return k;
	}

	


	/* Shows a check mark on every filter row that has a selection */
	private void checkIfSearchParamIsSelected()
	{
		// Uses the same null-or-minus-one test as buscarRecetas, so a row shows the check mark
		// exactly when its value will be sent.
		if (ingSel != null && ingSel != -1)
			ingImg.setBackgroundResource(R.drawable.buscar_checked);
		else
			ingImg.setBackgroundResource(R.drawable.nexttablelayout);
		if (platSel != null && platSel != -1)
			platImg.setBackgroundResource(R.drawable.buscar_checked);
		else
			platImg.setBackgroundResource(R.drawable.nexttablelayout);
		if (ambSel != null && ambSel != -1)
			ambImg.setBackgroundResource(R.drawable.buscar_checked);
		else
			ambImg.setBackgroundResource(R.drawable.nexttablelayout);
		if (cocinaSel != null && cocinaSel != -1)
			cocinaImg.setBackgroundResource(R.drawable.buscar_checked);
		else
			cocinaImg.setBackgroundResource(R.drawable.nexttablelayout);
		if (cocineroSel != null && cocineroSel != -1)
			cocineroImg.setBackgroundResource(R.drawable.buscar_checked);
		else
			cocineroImg.setBackgroundResource(R.drawable.nexttablelayout);
		if (progSel != null && progSel != -1)
			progImg.setBackgroundResource(R.drawable.buscar_checked);
		else
			progImg.setBackgroundResource(R.drawable.nexttablelayout);
	}
	
	/**
	 * Extra keys for AddParametroBusqueda: the list to show (1 to 6), the current position (-1
	 * when nothing is chosen) and the row title.
	 */
	public static String BUSCARLIST = "buscarlist";
	public static String SENDPOS = "sendpost";
	public static String TITLE = "title";
	
	/**
	 * One request code serves all six filter rows; onActivityResult tells them apart through
	 * currentList.
	 */
	private final int REQUESTCODE = 288; 
	
	// Sets up the filter rows and the difficulty and time toggles
	public void configurarVista() {
		
		
		// Restores the check marks and toggle states from the fields before it attaches listeners,
		// so values the fragment kept show again when the view is rebuilt.
		checkIfSearchParamIsSelected();

		ingrediente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recorded before the picker launches, because the result later arrives with no
				// list id of its own. A null selection is sent as -1 so the picker receives none.
				currentList = 1;
				Intent i = new Intent(getActivity(), AddParametroBusqueda.class);
				i.putExtra(BUSCARLIST, 1);
				if (ingSel != null)					
					i.putExtra(SENDPOS,ingSel);
				else
					i.putExtra(SENDPOS,-1);
				// The row's own label becomes the picker's title, so the two always match.
				i.putExtra(TITLE, ingPrinText.getText().toString());
				startActivityForResult(i, REQUESTCODE);
				WSManager.getInstance().trackEvent("buscador_ingrediente_principal");
			}
		});

		plato.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentList = 2;
				Intent i = new Intent(getActivity(), AddParametroBusqueda.class);
				i.putExtra(BUSCARLIST, 2);
				if (platSel != null)
					i.putExtra(SENDPOS,platSel);
				else
					i.putExtra(SENDPOS,-1);
				i.putExtra(TITLE, tipoPlatoText.getText().toString());
				startActivityForResult(i, REQUESTCODE);
				WSManager.getInstance().trackEvent("buscador_plato");
			}
		});

		ambiente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentList = 3;
				Intent i = new Intent(getActivity(), AddParametroBusqueda.class);
				i.putExtra(BUSCARLIST, 3);
				if (ambSel != null)
					i.putExtra(SENDPOS,ambSel);
				else
					i.putExtra(SENDPOS,-1);
				i.putExtra(TITLE, ambText.getText().toString());
				startActivityForResult(i, REQUESTCODE);
				WSManager.getInstance().trackEvent("buscador_ambiente");
			}
		});

		cocina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentList = 4;
				Intent i = new Intent(getActivity(), AddParametroBusqueda.class);
				i.putExtra(BUSCARLIST, 4);
				if (cocinaSel != null)
					i.putExtra(SENDPOS,cocinaSel);
				else
					i.putExtra(SENDPOS,-1);
				i.putExtra(TITLE, cocinaText.getText().toString());
				startActivityForResult(i, REQUESTCODE);
				WSManager.getInstance().trackEvent("buscador_cocina");
			}
		});

		cocinero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentList = 5;
				Intent i = new Intent(getActivity(), AddParametroBusqueda.class);
				i.putExtra(BUSCARLIST, 5);
				if (cocineroSel != null)
					i.putExtra(SENDPOS,cocineroSel);
				else
					i.putExtra(SENDPOS,-1);
				i.putExtra(TITLE, cocineroText.getText().toString());
				startActivityForResult(i, REQUESTCODE);
				WSManager.getInstance().trackEvent("buscador_cocinero");
			}
			
		});
	
		programa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentList = 6;
				
				Intent i = new Intent(getActivity(), AddParametroBusqueda.class);
				i.putExtra(BUSCARLIST, 6);
				if (progSel != null)
					i.putExtra(SENDPOS,progSel);
				else
					i.putExtra(SENDPOS,-1);
				i.putExtra(TITLE, programaText.getText().toString());
				startActivityForResult(i, REQUESTCODE);
				WSManager.getInstance().trackEvent("buscador_programa");
				
			}
		});

		// Syncs the button with its stored flag before the listener is attached. Each click flips
		// the flag and the selected state together, and the other five toggles below follow the
		// same pattern.
		if (dif1)
			dificultad1.setSelected(true);
		else
			dificultad1.setSelected(false);
		dificultad1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dif1 == false) {
					dif1 = true;
					dificultad1.setSelected(true);
				} else {
					dif1 = false;
					dificultad1.setSelected(false);
				}
			}
		});

		if (dif2)
			dificultad2.setSelected(true);
		else
			dificultad2.setSelected(false);
		dificultad2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dif2 == false) {
					dif2 = true;
					dificultad2.setSelected(true);
				} else {
					dif2 = false;
					dificultad2.setSelected(false);
				}
			}
		});

		if (dif3)
			dificultad3.setSelected(true);
		else
			dificultad3.setSelected(false);
		dificultad3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dif3 == false) {
					dif3 = true;
					dificultad3.setSelected(true);
				} else {
					dif3 = false;
					dificultad3.setSelected(false);
				}
			}
		});

		if (tiempo1)
			time1.setSelected(true);
		else
			time1.setSelected(false);
		time1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tiempo1 == false) {
					tiempo1 = true;
					time1.setSelected(true);
				} else {
					tiempo1 = false;
					time1.setSelected(false);
				}
			}
		});

		if (tiempo2)
			time2.setSelected(true);
		else
			time2.setSelected(false);
		time2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tiempo2 == false) {
					tiempo2 = true;
					time2.setSelected(true);
				} else {
					tiempo2 = false;
					time2.setSelected(false);
				}
			}
		});

		if (tiempo3)
			time3.setSelected(true);
		else
			time3.setSelected(false);
		time3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tiempo3 == false) {
					tiempo3 = true;
					time3.setSelected(true);
				} else {
					tiempo3 = false;
					time3.setSelected(false);
				}
			}
		});
	}
	
	/**
	 * Acts only while buscarList is visible: it hides the list, shows the filter table again and
	 * refreshes every row icon, with arrow as the image for unselected rows. If the list is not
	 * visible nothing changes.
	 */
	public void back() {
		if (buscarList.getVisibility() == View.VISIBLE) {
			buscarList.setVisibility(View.GONE);
			buscarLayout.setVisibility(View.VISIBLE);

			if (ingSel != null && ingSel != -1)
				ingImg.setBackgroundResource(R.drawable.buscar_checked);
			else
				ingImg.setBackgroundResource(R.drawable.arrow);
			if (platSel != null && platSel != -1)
				platImg.setBackgroundResource(R.drawable.buscar_checked);
			else
				platImg.setBackgroundResource(R.drawable.arrow);
			if (ambSel != null && ambSel != -1)
				ambImg.setBackgroundResource(R.drawable.buscar_checked);
			else
				ambImg.setBackgroundResource(R.drawable.arrow);
			if (cocinaSel != null && cocinaSel != -1)
				cocinaImg.setBackgroundResource(R.drawable.buscar_checked);
			else
				cocinaImg.setBackgroundResource(R.drawable.arrow);
			if (cocineroSel != null && cocineroSel != -1)
				cocineroImg.setBackgroundResource(R.drawable.buscar_checked);
			else
				cocineroImg.setBackgroundResource(R.drawable.arrow);
			if (progSel != null && progSel != -1)
				progImg.setBackgroundResource(R.drawable.buscar_checked);
			else
				progImg.setBackgroundResource(R.drawable.arrow);
		} 
	}
	
	/**
	 * Finds every view through the activity rather than this fragment's view, and gives the labels
	 * the regular font, so helvetica must already be created.
	 */
	private void initLayoutResources() {
		buscarLayout = (TableLayout) getActivity().findViewById(R.id.tableLayout1);
		buscarList = (ListView) getActivity().findViewById(R.id.buscarlist);
		ingrediente = (FrameLayout) getActivity().findViewById(R.id.buscar_ingrep_fr);
		plato = (FrameLayout) getActivity().findViewById(R.id.buscar_platos_fr);
		ambiente = (FrameLayout) getActivity().findViewById(R.id.buscar_ambientes_fr);
		cocina = (FrameLayout) getActivity().findViewById(R.id.buscar_tipococina_fr);
		cocinero = (FrameLayout) getActivity().findViewById(R.id.buscar_cocinero_fr);
		programa = (FrameLayout) getActivity().findViewById(R.id.buscar_programa_fr);
		dificultad1 = (ImageButton) getActivity().findViewById(R.id.buscar_dif1_img);
		dificultad2 = (ImageButton) getActivity().findViewById(R.id.buscar_dif2_img);
		dificultad3 = (ImageButton) getActivity().findViewById(R.id.buscar_dif3_img);
		time1 = (ImageButton) getActivity().findViewById(R.id.buscar_time1_img);
		time2 = (ImageButton) getActivity().findViewById(R.id.buscar_time2_img);
		time3 = (ImageButton) getActivity().findViewById(R.id.buscar_time3_img);

		ingPrinText = (TextView) getActivity().findViewById(R.id.buscar_ingredi_text);
		ingPrinText.setTypeface(helvetica);
		tipoPlatoText = (TextView) getActivity().findViewById(R.id.buscar_plato_text);
		tipoPlatoText.setTypeface(helvetica);
		ambText = (TextView) getActivity().findViewById(R.id.buscar_ambiente_text);
		ambText.setTypeface(helvetica);
		cocinaText = (TextView) getActivity().findViewById(R.id.buscar_cocina_text);
		cocinaText.setTypeface(helvetica);
		TextView difText = (TextView) getActivity().findViewById(R.id.buscar_dificult_text);
		difText.setTypeface(helvetica);
		TextView tiempoText = (TextView) getActivity().findViewById(R.id.buscar_tiempo_text);
		tiempoText.setTypeface(helvetica);
		cocineroText = (TextView) getActivity().findViewById(R.id.buscar_cocinero_text);
		programaText = (TextView) getActivity().findViewById(R.id.buscar_programa_text);
		cocineroText.setTypeface(helvetica);
		programaText.setTypeface(helvetica);
		
		ingImg = (ImageView) getActivity().findViewById(R.id.buscar_image_fr1);
		platImg = (ImageView) getActivity().findViewById(R.id.buscar_image_fr2);
		ambImg = (ImageView) getActivity().findViewById(R.id.buscar_image_fr3);
		cocinaImg = (ImageView) getActivity().findViewById(R.id.buscar_image_fr4);
		cocineroImg = (ImageView) getActivity().findViewById(R.id.buscar_image_fr5);
		progImg = (ImageView) getActivity().findViewById(R.id.buscar_image_fr6);
		
		if (WSManager.getInstance().getCocineros() == null)
			dialog.setMessage(getString(R.string.cargando_parametros));
		

		configurarVista();
	}
	
	@Override
	public void onParametresReceived() {
		// Guarded so that a call when the dialog is not showing does nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE) {
			// Only RESULT_OK changes anything; a cancelled picker keeps the row's previous
			// selection.
			if (resultCode == Activity.RESULT_OK) {
				// The position defaults to 0 when the extra is missing, and 0 counts as a real
				// selection in buscarRecetas. getStringExtra gives null for a missing text.
				int pos = data.getIntExtra(AddParametroBusqueda.BUSQUEDAPARAMPOS, 0);
				String item = data.getStringExtra(AddParametroBusqueda.BUSQUEDAPARAMSTRING);
				
				// Stores the answer in the row recorded by currentList. Any value outside 1 to 6
				// stores nothing, but the check marks are still refreshed.
				switch (currentList) {
				case 1:
					ingSel = pos;
					ingSelItem = item;
					break;
				case 2:
					platSel = pos;
					platSelItem = item;
					break;
				case 3:
					ambSel = pos;
					ambSelItem = item;
					break;
				case 4:
					cocinaSel = pos;
					cocinaSelItem = item;
					break;
				case 5:
					cocineroSel = pos;
					cocineroSelItem = item;
					break;
				case 6:
					progSel = pos;
					progSelItem = item;
					break;
				}
				
				checkIfSearchParamIsSelected();
			}
		}
	}

	///////////////////////////
	
	/* The edit text */
	private CanalCocinaEditText editText;
	/* The search button */
	private ImageButton search;
	/* The menu button */
	ImageButton menu;
	
	/**
	 * Receives the action bar's text box and search button; onViewCreated attaches listeners to
	 * both, so this call has to come first.
	 */
	public void setActionBarSearchButton(CanalCocinaEditText cocinaEdit, ImageButton buscar) {
		editText = cocinaEdit;
		search = buscar;
	}
	
	/**
	 * Highlights tab 1 to match the starting seccion of 1, and sends taps on all three tab
	 * containers to onClickTabListener, which reads each container's tag.
	 */
	private void configureTabBar() {
	
		tab1 = (ImageView)viewgroup.findViewById(R.id.tab1);
		tab2 = (ImageView)viewgroup.findViewById(R.id.tab2);
		tab3 = (ImageView)viewgroup.findViewById(R.id.tab3);
	
		tab1.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
		tab2.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
		tab3.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
	
		CanalCocinaTextView tab1text = (CanalCocinaTextView)viewgroup.findViewById(R.id.tab1text);
		CanalCocinaTextView tab2text = (CanalCocinaTextView)viewgroup.findViewById(R.id.tab2text);
		CanalCocinaTextView tab3text = (CanalCocinaTextView)viewgroup.findViewById(R.id.tab3text);
	
		tab1text.setText(getResources().getString(R.string.tab1search));
		tab1text.setTypeface(null, Typeface.BOLD);
		tab2text.setText(getResources().getString(R.string.tab2search));
		tab2text.setTypeface(null, Typeface.BOLD);
		tab3text.setText(getResources().getString(R.string.tab3search));
		tab3text.setTypeface(null, Typeface.BOLD);
	
		LinearLayout tab1view = (LinearLayout)viewgroup.findViewById(R.id.lineartab1);
		tab1view.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
		
				onClickTabListener(v);
				
			}});
	
		LinearLayout tab2view = (LinearLayout)viewgroup.findViewById(R.id.lineartab2);
		tab2view.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
		
				onClickTabListener(v);
			}
			
		});
	
		LinearLayout tab3view = (LinearLayout)viewgroup.findViewById(R.id.lineartab3);
		tab3view.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
		
				onClickTabListener(v);
			}
		});
	
	}
	
	/**
	 * Reads the tab number from the tapped view's String tag. A missing or non-numeric tag leaves
	 * pos at 0: all three tabs are cleared, no case matches, and seccion keeps its old value with
	 * no tab highlighted.
	 */
	public void onClickTabListener(View v)
	{
		int pos = 0;
	 
		try {
			pos = Integer.parseInt((String)v.getTag());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	 
		// Clears all three tabs before highlighting one, so for tags 1 to 3 exactly one tab stays
		// highlighted.
		tab1.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
		tab2.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
		tab3.setBackgroundColor(getResources().getColor(R.color.backgroundlight));
	 
	 
		switch (pos) {
	 
			case 1:
			{
				tab1.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
				seccion = 1;
				// Sections 1 and 2 enable the cook and program rows again after section 3 has
				// disabled them.
				cocinero.setEnabled(true);
				programa.setEnabled(true);
				WSManager.getInstance().trackEvent("buscador_todas");
				break;
			}
			case 2:
			{
				tab2.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
				seccion = 2;
				cocinero.setEnabled(true);
				programa.setEnabled(true);
				WSManager.getInstance().trackEvent("buscador_canal_cocina");
				break;
			}
			case 3:
			{
				tab3.setBackgroundColor(getResources().getColor(R.color.cursorcolor));
				seccion = 3;
				// Disabling these rows does not clear cocineroSel or progSel, so a value chosen
				// earlier is still sent by buscarRecetas in section 3.
				cocinero.setEnabled(false);
				programa.setEnabled(false);
				WSManager.getInstance().trackEvent("buscador_usuarios");
				break;
			}
	 
		}
	}
}
