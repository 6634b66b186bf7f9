/*
 * Runs a buffet screen of three cyclic image wheels for ingredient, dish type and cooking time,
 * whose chosen positions become a recipe search. onViewCreated loads fonts and the spin sound,
 * then configurarVista builds the wheels through makeRuleta, opens the database and registers a
 * shake listener. Touches toggle a wheel's highlighted item, and a finished scroll records the
 * landing item as the choice. A shake spins all three wheels to a random preset combination
 * through RuletaTimer. The shared touch flag, the scroll flags and the ingrediente, plato and
 * tiempo indexes tie these listeners together, and the results button turns the indexes into names
 * for getResultadosBuffet.
 */
package com.pelvenix.cocina.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvenix.cocina.AlmanacSQLiteDatabaseAdapter;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.ResultadosActivity;
import com.pelvenix.cocina.ShakeListener;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.utils.LogCanal;
import com.pelvenix.cocina.webservice.WSManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class CanalCocinaFragment extends Fragment{

	/**
	 * Wheel tags are set with setTag as Integer objects, so the scroll listener compares them with
	 * equals while the touch listener compares their string form with "1", "2" and "3".
	 */
	public static final Integer INGREDIENTES_TAG = 1;
	public static final Integer PLATOS_TAG = 2;
	public static final Integer TIEMPO_TAG = 3;
	PassAdapter wheelAdapter;
	PassAdapter pAdapter;
	PassAdapter ingredientesAdapter;
	PassAdapter platosAdapter;
	PassAdapter tiempoAdapter;
	WheelView wheelIngredientes;
	WheelView wheelPlatos;
	WheelView wheelTiempo;
	int objetoanterior;
	int objetoactual;

	int cops=0;
	int ruletaS;
	int ruletaSb;
	boolean estado;
	private ShakeListener mShaker;
	private MediaPlayer mediaPlayerShaker;
	private RuletaTimer ruletaTimer;
	private boolean shaking=false;
	
	private Typeface font;
	private Typeface helvetica;
	private Typeface boldFont, boldHelvetica;
	private Button verResultados;

	/**
	 * Ingredient names in wheel order: index i names the item drawn by ingredi_i, so the 15
	 * entries must stay aligned with the 15 drawables in makeRuleta and with the % 15 in the
	 * results click.
	 */
	private String[] ing = new String[] { "Arroz",
			"Aves y Caza",
			"Carne",
			"Chocolate",
			"Embutidos",
			"Frutas",
			"Huevos y L\u00e1cteos",
			"Masas Y Hojaldres",
			"Pasta Y Cereales",
			"Patatas", "Pescados Y Mariscos",
			"Verduras Y Hortalizas",
			"Soja/derivados", "Otros",
			"Legumbres" };

	/**
	 * Dish type names, aligned one to one with the 12 platos drawables and read through plato %
	 * 12.
	 */
	private String[] plat = new String[] { 
			"Entrante",
			"Ensaladas", 
			"Primero",
			"Principal",
			"Plato \u00fanico", 
			"Postre",
			"Tapeoytostas", 
			"Salsasyguarnicion",
			"Bocadillos",
			"Acompa\u00f1amiento", 
			"Bebidas",
			"Cocteles" };

	/**
	 * Time names for the four tiempo drawables; onPostExecute turns each name into the numeric
	 * filter 3, 2, 1 or 0.
	 */
	private String[] time = new String[] {
			"Poco",
			"Medio",
			"Mucho",
			"Todos"};
	
	/**
	 * Preset spins for the shake: each entry holds ingredient-dish-time indexes, so "8-3-1" aims
	 * the wheels at ingredient 8, dish 3 and time 1. Every first value lies within 0 to 14, every
	 * second within 0 to 6 and every third within 0 to 3.
	 */
	private String[] random = new String[] {"3-5-1",
			"3-5-3","2-3-1","2-3-3","11-1-0","11-1-3","8-2-3","8-3-1","8-3-3","0-3-3","14-3-3","1-3-3"
			,"5-5-0","5-5-1","5-5-2","5-5-3","6-6-3","6-0-3","6-0-0","6-5-0","6-5-1","6-5-2","6-5-3"
			,"7-5-0","7-5-1","7-5-2","7-5-3","10-3-3","10-3-1","10-4-3","10-6-3"};

	/**
	 * Current choice per wheel, with -1 meaning none. The touch toggle and onScrollingFinished set
	 * it, and the results click and makeRuleta read it, the latter to restore the highlight.
	 */
	int ingrediente = -1, plato = -1, tiempo = -1;

	private SQLiteDatabase db;
	private DataBaseManager dbm;

	public LayoutInflater mInflater;

	SharedPreferences myShare;
	public String MYPREFS = "com.pelvenix.cocina";
	int mode = Context.MODE_PRIVATE;

	String ingrText = "", platoText = "", timeText = "";
	Boolean sound_play = false;
	
	ImageButton menu;

	ArrayList<Bitmap> ingredientsSelected = new ArrayList<>();
	ArrayList<Bitmap> ingredients = new ArrayList<>();
	ArrayList<Bitmap> plats = new ArrayList<>();
	ArrayList<Bitmap> platsSelected = new ArrayList<>();
	ArrayList<Bitmap> tiempos = new ArrayList<>();
	ArrayList<Bitmap> tiemposSelected = new ArrayList<>();
	/**
	 * Gate for the touch toggle: a toggle, any scroll start and any change of current item clear
	 * it, and TouchTimer.onFinish or onScrollingFinished set it again.
	 */
	private boolean touch = true;
	private boolean menuEnabled = true;
	private TouchTimer tt;
	
	/**
	 * True while the matching wheel is scrolling; the results button stays disabled until all
	 * three are false.
	 */
	private boolean scrollIng = false;
	private boolean scrollPlat = false;
	private boolean scrollTime = false;
	
	public static CanalCocinaFragment getNewInstance(){
		return  new CanalCocinaFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
	ViewGroup container, @Nullable
	Bundle savedInstanceState) {

		// Before inflating, asks the host to switch its action bar to the buffet setup; the cast
		// ties this fragment to CanalCocinaActivity.
		super.onCreateView(inflater, container, savedInstanceState);
		((CanalCocinaActivity)getActivity()).selectCofigurationActionBar(this, CanalCocinaActivity.CanalCocinaActionBar.BUFFET, false);
		return inflater.inflate(R.layout.buffetfragment, null);

	}


	@Override
	public void onViewCreated(final View view, @Nullable
	Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		WSManager.getInstance().trackEvent("buffet");

		helvetica = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue.ttf");
		boldHelvetica = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueBold.ttf");

		// Player for the sound started on each RuletaTimer tick; onPause replaces it and
		// onDestroyView releases it.
		mediaPlayerShaker = MediaPlayer.create(getActivity(), R.raw.shock);
		
		configurarVista();
	}
	
	/**
	 * Wires the results button, builds the wheels, opens the recipe database and starts listening
	 * for shakes; every view is looked up through the activity rather than through the fragment's
	 * own view.
	 */
	public void configurarVista(){
		verResultados = (Button) getActivity().findViewById(R.id.buffet_result_btn);
		verResultados.setTypeface(boldHelvetica);
		verResultados.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The three search terms are rebuilt from the current indexes on every click, so a
				// wheel with no choice (-1) contributes an empty string.
				ingrText = "";
				platoText = "";
				timeText = "";

				if (ingrediente > -1) {
					// The modulo keeps the lookup inside the 15 names; an index of 17, for
					// example, would read ing[2].
					ingrText = ing[ingrediente % 15];
				}

				if (plato > -1) {
					platoText = plat[plato % 12];
				}

				if (tiempo > -1) {
					timeText = time[tiempo % 4];
				}

				// The last argument, "0", is parsed to an int in doInBackground and passed on to
				// the query.
				new getResultadosBuffet().execute(ingrText, platoText,
						timeText, "0");
			}
		});
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		
		/*Funcion para crear la ruleta de imagenes*/
		makeRuleta();


		/*Iniciar base de datos para recoger los datos*/
		AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter
				.getInstance(getActivity(), "canalcocinadatabase191113.sqlite");
		
		// The same handle backs the DataBaseManager that getResultadosBuffet queries off the main
		// thread.
		this.db = dbAdapter.getWritableDatabase();
		this.dbm = new DataBaseManager(getActivity(), this.db);
		
		// The "sound" flag in these private preferences decides whether RuletaTimer plays or stops
		// the spin sound.
		myShare = getActivity().getSharedPreferences(MYPREFS, mode);
		
		mShaker = new ShakeListener(getActivity());
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Only the buffet on screen answers: the listener stays registered after it is
				// left. Further shakes are ignored until RuletaTimer.onFinish clears shaking after
				// the third wheel starts.
				if(!isResumed()) return;
				if(!shaking){
					startMix();
				}
				shaking = true; 
			}
		});
	}
	
	/**
	 * Decodes each image set only when WSManager holds none yet, so later screens reuse the
	 * bitmaps kept by the singleton. Each wheel then gets an adapter over the plain set and the
	 * "_a" set shown for the highlighted item, and a saved index restores both position and
	 * highlight.
	 */
	private void makeRuleta(){
		if(WSManager.getInstance().getItemsIngredientesSelected() == null){
			int[] itemsIngredientesSelected = new int[] { R.drawable.ingredi_0_a,
					R.drawable.ingredi_1_a, R.drawable.ingredi_2_a,
					R.drawable.ingredi_3_a, R.drawable.ingredi_4_a,
					R.drawable.ingredi_5_a, R.drawable.ingredi_6_a,
					R.drawable.ingredi_7_a, R.drawable.ingredi_8_a,
					R.drawable.ingredi_9_a, R.drawable.ingredi_10_a,
					R.drawable.ingredi_11_a, R.drawable.ingredi_12_a,
					R.drawable.ingredi_13_a, R.drawable.ingredi_14_a };
	
			for (int i = 0; i < itemsIngredientesSelected.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), itemsIngredientesSelected[i]);
				ingredientsSelected.add(b);
			}
			// The adapter below reads the list back from WSManager rather than from this field, so
			// the first build and later builds use the same cached bitmaps.
			WSManager.getInstance().setItemsIngredientesSelected(ingredientsSelected);
		}
		
		if(WSManager.getInstance().getItemsIngredientes() == null){
			int[] itemsIngredientes = new int[] { R.drawable.ingredi_0,
					R.drawable.ingredi_1, R.drawable.ingredi_2,
					R.drawable.ingredi_3, R.drawable.ingredi_4,
					R.drawable.ingredi_5, R.drawable.ingredi_6,
					R.drawable.ingredi_7, R.drawable.ingredi_8,
					R.drawable.ingredi_9, R.drawable.ingredi_10,
					R.drawable.ingredi_11, R.drawable.ingredi_12,
					R.drawable.ingredi_13, R.drawable.ingredi_14 };
						
			for (int i = 0; i < itemsIngredientes.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), itemsIngredientes[i]);
				ingredients.add(b);
			}
			WSManager.getInstance().setItemsIngredientes(ingredients);
		}
		
		ingredientesAdapter = new PassAdapter(getActivity(), WSManager.getInstance().getItemsIngredientes(), WSManager.getInstance().getItemsIngredientesSelected());
		wheelIngredientes = getWheel(R.id.passw_1);
		initWheel(wheelIngredientes, ingredientesAdapter, INGREDIENTES_TAG);
		
		// These fields keep their values for as long as the fragment instance lives, so a
		// recreated view shows the earlier choice again.
		if (ingrediente > -1) {
			wheelIngredientes.setCurrentItem(ingrediente);
			ingredientesAdapter.setItemSelected(ingrediente);
		}
		if(WSManager.getInstance().getItemsPlatos() == null){
			int[] itemsPlatos = new int[] { R.drawable.platos_0, R.drawable.platos_1, R.drawable.platos_2, R.drawable.platos_3,
					R.drawable.platos_4, R.drawable.platos_5, R.drawable.platos_6, R.drawable.platos_7,
					R.drawable.platos_8, R.drawable.platos_9, R.drawable.platos_10, R.drawable.platos_11 };
			for (int i = 0; i < itemsPlatos.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), itemsPlatos[i]);
				plats.add(b);
			}
			WSManager.getInstance().setItemsPlatos(plats);
		}
		if(WSManager.getInstance().getItemsPlatosSelected() == null){
			int[] itemsPlatosSelected = new int[] { R.drawable.platos_0_a, R.drawable.platos_1_a, R.drawable.platos_2_a, R.drawable.platos_3_a,
					R.drawable.platos_4_a, R.drawable.platos_5_a, R.drawable.platos_6_a, R.drawable.platos_7_a,
					R.drawable.platos_8_a, R.drawable.platos_9_a, R.drawable.platos_10_a, R.drawable.platos_11_a };
			for (int i = 0; i < itemsPlatosSelected.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), itemsPlatosSelected[i]);
				platsSelected.add(b);
			}
			WSManager.getInstance().setItemsPlatosSelected(platsSelected);
			
		}
		platosAdapter = new PassAdapter(getActivity(), WSManager.getInstance().getItemsPlatos(), WSManager.getInstance().getItemsPlatosSelected());
		wheelPlatos = getWheel(R.id.passw_2);
		initWheel(wheelPlatos, platosAdapter, PLATOS_TAG);
		
		if (plato > -1) {
			wheelPlatos.setCurrentItem(plato);
			platosAdapter.setItemSelected(plato);
		}
		if(WSManager.getInstance().getItemsTiempo() == null){
			int[] itemsTiempo = new int[] { R.drawable.tiempo_0, R.drawable.tiempo_1, R.drawable.tiempo_2, R.drawable.tiempo_3 };
			
			for (int i = 0; i < itemsTiempo.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), itemsTiempo[i]);
				tiempos.add(b);
			}
			WSManager.getInstance().setItemsTiempo(tiempos);
			
		}
		if(WSManager.getInstance().getItemsTiempoSelected() == null){
			int[] itemsTiempoSelected = new int[] { R.drawable.tiempo_0_a, R.drawable.tiempo_1_a,
					R.drawable.tiempo_2_a, R.drawable.tiempo_3_a, };
			for (int i = 0; i < itemsTiempoSelected.length; i++) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), itemsTiempoSelected[i]);
				tiemposSelected.add(b);
			}
			WSManager.getInstance().setItemsTiempoSelected(tiemposSelected);
			
		}
		tiempoAdapter = new PassAdapter(getActivity(), WSManager.getInstance().getItemsTiempo(), WSManager.getInstance().getItemsTiempoSelected());
		wheelTiempo = getWheel(R.id.passw_3);
		initWheel(wheelTiempo, tiempoAdapter,TIEMPO_TAG);
		
		
		if (tiempo > -1) {
			wheelTiempo.setCurrentItem(tiempo);
			tiempoAdapter.setItemSelected(tiempo);
		}
		((LinearLayout) getActivity().findViewById(R.id.ruletaLayout)).setVisibility(View.VISIBLE);
		
	}
	/**
	 * The lookup goes through the activity's hierarchy, so the wheel ids must be present there
	 * when this runs.
	 */
	private WheelView getWheel(int id) {
		return (WheelView) (getActivity()).findViewById(id);
    }
	
	/*Inicializacion de las ruletas del buffet*/
	private void initWheel(final WheelView wheel, final PassAdapter wheelAdapter, Integer tag){
		// All wheels share the same change, scroll and click listeners. Those listeners tell the
		// wheels apart by the tag set at the end of this method, which is in place before any
		// touch or scroll can arrive.
		wheel.setViewAdapter(wheelAdapter);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		
		wheel.addClickingListener(click);
		
		wheel.setTouched(false);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// Runs for every motion event, but only one event toggles while touch is true: a wheel
		// with a highlight is cleared to -1, and one without takes its current item. Returning
		// false leaves the event to the wheel's own scrolling.
		wheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cops++;
				if (touch) {
					touch = false;
					
					// Restarts the countdown that sets touch again about 400 ms later, unless a
					// finished scroll sets it first.
					if(tt!=null){
						tt.start();
					}
					
					if (wheel.getTag().toString().equalsIgnoreCase("1")) {
						if(ingredientesAdapter.getItemSelected()!=null){
							ingredientesAdapter.setItemSelected(null);
							ingrediente=-1;
						}else{
							ingrediente = wheel.getCurrentItem();
							ingredientesAdapter.setItemSelected(wheel.getCurrentItem());
						}
					}
					if (wheel.getTag().toString().equalsIgnoreCase("2")) {
						if(platosAdapter.getItemSelected()!=null){
							platosAdapter.setItemSelected(null);
							plato=-1;
						}else{
							platosAdapter.setItemSelected(wheel.getCurrentItem());
							plato = wheel.getCurrentItem();
						}
					}
					if (wheel.getTag().toString().equalsIgnoreCase("3")) {
						if(tiempoAdapter.getItemSelected()!=null){
							tiempoAdapter.setItemSelected(null);
							tiempo=-1;
						}else{
							tiempoAdapter.setItemSelected(wheel.getCurrentItem());
							tiempo = wheel.getCurrentItem();
						}
					}
					
					cops = 0;
				}
				// The first touch only creates the timer here; its constructor clears touch, so
				// even the first toggle is followed by a 400 ms pause.
				if(tt==null){
					tt = new TouchTimer(400,100);
					tt.start();
				}
				// Redraws so the adapter's new highlight shows at once.
				wheel.invalidateWheel(false);
				return false;
			}
		});
		
		wheel.setTag(tag);
		// Cyclic wheels let RuletaTimer scroll past the last item and wrap around, which its
		// two-turn spin distance relies on.
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		wheel.setVisibleItems(4);
	}
	
	
	/*Timer que vuelve a habilitar la pulsacion en las ruletas*/
	class TouchTimer extends CountDownTimer{

		/**
		 * With the 400 ms and 100 ms passed from onTouch, touch comes back about 400 ms after each
		 * start; the ticks do nothing.
		 */
		public TouchTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			touch = false;
		}

		@Override
		public void onFinish() {
			touch = true;
		}

		@Override
		public void onTick(long arg0) {
			
		}
		
	}

	/*Metodo que gira las ruletas hasta una combinacion aleatoria*/
	private void startMix(){
		// One preset is picked at random and split into its three parts, which feed the setters
		// below.
		Random r = new Random();
		String combo = random[r.nextInt(random.length)];
		int ingSelect = Integer.parseInt(combo.split("-")[0]);
		int platSelect = Integer.parseInt(combo.split("-")[1]);
		int timeSelect = Integer.parseInt(combo.split("-")[2]);
		
		// With a 1101 ms total and a 500 ms interval, onTick runs at about 0 ms and 500 ms (newer
		// platforms tick once more at 1000 ms, which onTick skips) and onFinish at about 1101 ms.
		// That starts the three wheels one after another: ingredients, then dishes, then time.
		ruletaTimer = new RuletaTimer(1101, 500);
		// List order sets the spin order: index 0 spins on the first tick, index 1 on the second
		// and index 2 on finish.
		ArrayList<WheelView> ruletas = new ArrayList<>();
		ruletas.add(wheelIngredientes);
		ruletas.add(wheelPlatos);
		ruletas.add(wheelTiempo);
		ruletaTimer.setRuletas(ruletas);
		ruletaTimer.setIngSelect(ingSelect);
		ruletaTimer.setPlatSelect(platSelect);
		ruletaTimer.setTimeSelect(timeSelect);
		ruletaTimer.start();
	}
	/*Timer que controla el tiempo que va a estar girando la ruleta, que ruleta esta girando etc.*/
	class RuletaTimer extends CountDownTimer{
		
		private ArrayList<WheelView> ruletas;
		private Integer ingSelect;
		private Integer platSelect;
		private Integer timeSelect;
		/**
		 * Counts the wheels already spun by onTick; onFinish uses it to pick the next wheel, so
		 * after two ticks it reaches index 2, the time wheel.
		 */
		int ticks=0;
		
		public RuletaTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			if(ticks<3){
				final WheelView wheel = getRuletas().get(ticks);
				// Scroll distance is the target plus two full turns minus the current position.
				// For the 4-item time wheel at item 3 aiming at 1 this gives 1 + 8 - 3 = 6 items,
				// ending at (3 + 6) mod 4 = 1 on the cyclic wheel.
				wheel.scroll(getTimeSelect()+wheel.getViewAdapter().getItemsCount()*2-wheel.getCurrentItem(), 500);
				// Clearing shaking here lets the next shake start a new mix while the third wheel
				// is still moving.
				shaking = false;
			}
		}

		@Override
		public void onTick(long arg0) {
			// Ticks past the second are ignored, so the time wheel only starts in onFinish.
			if(ticks>1) return;
			final WheelView wheel = getRuletas().get(ticks);
			if(ticks==0){
				// For ingredients at item 4 aiming at 8, the wheel moves 8 + 15*2 - 4 = 34 items
				// and lands on (4 + 34) mod 15 = 8.
				wheel.scroll(getIngSelect()+wheel.getViewAdapter().getItemsCount()*2-wheel.getCurrentItem(), 500);
			}else if(ticks==1){
				wheel.scroll(getPlatSelect()+wheel.getViewAdapter().getItemsCount()*2-wheel.getCurrentItem(), 500);
			}
			ticks++;
			// The preference is read again on each tick; when sound is off the player is stopped
			// instead of started.
			if (myShare.getBoolean("sound", false) ) {
				mediaPlayerShaker.start();
			} else {
				mediaPlayerShaker.stop();
			}
		}
		
		public ArrayList<WheelView> getRuletas() {
			return ruletas;
		}
		public void setRuletas(ArrayList<WheelView> ruletas) {
			this.ruletas = ruletas;
		}
		public Integer getIngSelect() {
			return ingSelect;
		}
		public void setIngSelect(Integer ingSelect) {
			this.ingSelect = ingSelect;
		}
		public Integer getPlatSelect() {
			return platSelect;
		}
		public void setPlatSelect(Integer platSelect) {
			this.platSelect = platSelect;
		}
		public Integer getTimeSelect() {
			return timeSelect;
		}
		public void setTimeSelect(Integer timeSelect) {
			this.timeSelect = timeSelect;
		}
		
	}

	/*Listener de la ruleta para cuando acaba de girar etc*/
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
	    // Any wheel that starts moving blocks touch toggling and the results button, and marks
	    // itself as scrolling.
	    @Override
	    public void onScrollingStarted(WheelView wheel) {
	    	wheel.invalidateWheel(false);
	    	touch = false;
	    	
	    	verResultados.setEnabled(false);
	    	
	    	if(wheel.getTag().equals(INGREDIENTES_TAG)){
	    		scrollIng = true;
	    	}
	    	
	    	if(wheel.getTag().equals(PLATOS_TAG)){
	    		scrollPlat = true;
	    	}
	    	
	    	if(wheel.getTag().equals(TIEMPO_TAG)){
	    		scrollTime = true;
	    	}
	    }

	    // The landing item becomes both the highlight and the stored index, so a spin from
	    // startMix or a fling counts as a choice. The button comes back only when no wheel is
	    // still moving.
	    @Override
	    public void onScrollingFinished(WheelView wheel) {
	    	wheelAdapter = (PassAdapter)wheel.getViewAdapter();
        	wheelAdapter.setItemSelected(wheel.getCurrentItem());
	    	touch = true;
	    	
	    	if(wheel.getTag().equals(INGREDIENTES_TAG)){
	    		scrollIng = false;
	    		ingrediente = wheel.getCurrentItem();
	    	}
	    	
	    	if(wheel.getTag().equals(PLATOS_TAG)){
	    		plato = wheel.getCurrentItem();
	    		scrollPlat = false;
	    	}
	    	
	    	if(wheel.getTag().equals(TIEMPO_TAG)){
	    		tiempo = wheel.getCurrentItem();
	    		scrollTime = false;
	    	}
	    	
	    	wheel.invalidateWheel(false);
	    	
	    	if(!scrollIng && !scrollPlat && !scrollTime){
	    		verResultados.setEnabled(true);
	    	}
	    }
	};
	
	OnWheelClickedListener click = new OnWheelClickedListener() {
        public void onItemClicked(WheelView wheel, int itemIndex) {
        	// The highlight is set before the animated move, so the tapped item shows as chosen
        	// while the wheel travels to it.
        	wheelAdapter = (PassAdapter)wheel.getViewAdapter();
        	wheelAdapter.setItemSelected(itemIndex);
            wheel.setCurrentItem(itemIndex, true);
        }
    };
	
    /*Listener de la ruleta que salta cuando cambia el elemento actual*/
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        // Any change of current item, including each step of a spin, clears touch, so a touch
        // during motion does not toggle.
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        	touch = false;
        }
    };
	
	/*Adaptador de la ruleta para cambiar las imagenes que se muestran*/
	private class PassAdapter extends AbstractWheelAdapter  {

		/**
		 * Two parallel bitmap lists of equal length: items supplies every plain entry and
		 * items_selected supplies the entry for the highlighted index.
		 */
		private ArrayList<Bitmap> items_selected;
		private ArrayList<Bitmap> items;
		private List<SoftReference<Bitmap>> images;
		private Context context;
		
		/**
		 * Index drawn with its highlighted bitmap, or null when the wheel has no choice.
		 */
		private Integer itemSelected;
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		double width = display.getWidth();
		/**
		 * Each image takes a third of the screen width less a third of both side margins. With a
		 * 1080 px screen and 30 px margins that is 360 - 20 = 340 px wide and, after truncation,
		 * 340 / 1.75 = 194 px high.
		 */
		final int IMAGE_WIDTH = (int) (width / 3) - ((int)getResources().getDimension(R.dimen.buffetpanelmarginlateral)*2)/3;
		final int IMAGE_HEIGHT = (int) (IMAGE_WIDTH / 1.75);
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);

		protected PassAdapter(Context context, ArrayList<Bitmap> items, ArrayList<Bitmap> items_selected) {
			this.context = context;
			this.items = items;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			this.items_selected = items_selected;
			
			// Holds one soft reference per plain bitmap; getItem replaces the entry for each index
			// it draws with the bitmap it chose.
			images = new ArrayList<SoftReference<Bitmap>>(items.size());
			for (Bitmap item : items) {
				images.add(new SoftReference<Bitmap>(item));
			}
		}
		
		@Override
	    public int getItemsCount() {
	        return getItems().size();
	    }

		@Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {

			ImageView img;
			
			// Reuses the wheel's recycled view when one is offered, so only the layout and bitmap
			// are set again.
			if (cachedView != null) {
	            img = (ImageView) cachedView;
	        } else {
	            img = new ImageView(context);
	        }
			img.setLayoutParams(params);
			
			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap = bitmapRef.get();
            // Comparing the int with the Integer unboxes it, which the null check before it
            // guards.
            if (itemSelected!=null && index == itemSelected) {
            	Bitmap selectedSb = items_selected.get(index);
            	images.set(index, new SoftReference<Bitmap>(selectedSb));
            	img.setImageBitmap(selectedSb);
			}else {
				Bitmap unselectedSb = items.get(index);
            	images.set(index, new SoftReference<Bitmap>(unselectedSb));
            	img.setImageBitmap(unselectedSb);
			}
            // FIT_XY stretches each bitmap to the fixed IMAGE_WIDTH by IMAGE_HEIGHT box.
            img.setScaleType(ImageView.ScaleType.FIT_XY);
	        return img;
	    }

		public ArrayList<Bitmap> getItems() {
			return items;
		}
		
		public ArrayList<Bitmap> getItemsSelected() {
			return items_selected;
		}

		public Integer getItemSelected() {
			return itemSelected;
		}

		public void setItemSelected(Integer itemSelected) {
			this.itemSelected = itemSelected;
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// The sound stops with its player, and a new one waits for the return.
		mediaPlayerShaker.release();
		mediaPlayerShaker = MediaPlayer.create(getActivity(), R.raw.shock);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A spin still under way would reach the released player.
		if(ruletaTimer != null) ruletaTimer.cancel();
		mediaPlayerShaker.release();
	}
	
	/**
	 * Runs the recipe query for the chosen names off the main thread behind a progress dialog,
	 * then opens the results screen with what it found.
	 */
	public class getResultadosBuffet extends AsyncTask<String, Void, ArrayList<Receta>> {
		/**
		 * Built when the task object is created, which the results click does on the main thread.
		 */
		ProgressDialog dialog= new ProgressDialog(getActivity());
		
		public void onPreExecute() {
			dialog.show();
		}

		/**
		 * params hold the ingredient, dish and time names plus the numeric flag as text; any
		 * failure yields an empty list, so onPostExecute still receives a list.
		 */
		protected ArrayList<Receta> doInBackground(String... params) {
			ArrayList<Receta> resultadosBusqueda = null;
			try {
				resultadosBusqueda = dbm.getResultadosBusqueda(params[0], params[1],
						params[2], Integer.parseInt(params[3]));
			} catch (Exception e) {
				e.printStackTrace();
				LogCanal.e(this.getClass().toString(), "Error getResultados buffet");
				resultadosBusqueda = new ArrayList<Receta>();
			}
			return resultadosBusqueda;
		}

		public void onPostExecute(ArrayList<Receta> res) {
			
			// Opens results only while WSManager counts at least one open activity; otherwise the
			// dialog is just closed.
			menuEnabled = true;
			
			//Saber si hay alguna actividad abierta
			if(WSManager.getInstance().getOpenActivities().size() > 0){
				Intent intent = new Intent(getActivity(), ResultadosActivity.class);
				intent.putExtra("ingrediente",ingrText);
				intent.putExtra("plato",platoText);
				ArrayList<Integer> arrayTime = new ArrayList<Integer>();
				
				// Maps the time name to the numeric filter sent as a list; an empty name, from no
				// time choice, leaves the list empty.
				if(timeText.equals("Poco")){
					arrayTime.add(3);
				}else if(timeText.equals("Medio")){
					arrayTime.add(2);
				}else if(timeText.equals("Mucho")){
					arrayTime.add(1);
				}else if(timeText.equals("Todos")){
					arrayTime.add(0);
				}
				
				intent.putExtra("tiempo",arrayTime);
				// The whole list is serialized into the intent, so its elements must be
				// serializable when the activity starts.
				intent.putExtra("recetas", res);
				intent.putExtra("from_buffet",true);
				dialog.dismiss();
				startActivity(intent);
			}else{
				dialog.dismiss();
			}
		}

	}

}
