/*
 * Runs a six-step form that creates or edits a recipe and then uploads it to a web service.
 * onCreate takes the Receta from the intent or starts a blank one, turns its price, difficulty and
 * time into levels 0 to 3, and starts background loads of the ingredient and dish-type lists from
 * the local SQLite database. Each onResume runs configurarPasoActual, which shows the panel for
 * step pas and wires the back and next buttons, and then configurarVista, which fills the form
 * from rec. configureActionBar must run before the first onResume because both button views it
 * creates are used there. On the last step a new recipe goes through addRecetaAsync and then
 * getDetalleReceta, while a recipe that already has an id is deleted by deleteRecetaWS and then
 * added again.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bzutils.BZUtils;
import com.pelvenix.cocina.adapters.AlphabeticalListAdapter;
import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.listener.StepButtonsListener;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddRecetaActivity extends CanalCocinaMasterActivity implements StepButtonsListener{
	/**
	 * One adapter serves steps 4 and 5; configurarPasoActual swaps its list and selection between
	 * the ingredient and dish-type lists.
	 */
	private AlphabeticalListAdapter adAdapter;
	/**
	 * Current form step from 1 to 6. It picks the visible panel in configurarPasoActual and the
	 * check the next button runs before advancing.
	 */
	private Integer pas;
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int ACTIVITY_GET_PICTURE=1;
	private static final int ACTIVITY_CAPTURE_PICTURE=2;
	/**
	 * Camera result, scaled to 1000x1000 in onActivityResult and also stored as the shared
	 * thumbnail in WSManager.
	 */
	Bitmap userImg;
	/**
	 * Positions in the sorted ingrTotal and platTotal lists. They stay null until the user taps a
	 * row or a loader task finds the recipe's current value.
	 */
	private Integer ingSelected=null,platSelected=null;
	private ArrayList<String> ingredientes,platos;
	/**
	 * ingrTotal and platTotal hold the full sorted lists filled by getIngredientes and getPlatos.
	 * Their indexes match the rows the adapter shows.
	 */
	private ArrayList<String> ingrTotal,platTotal,ingCapital,platCapital;
	private Uri mCapturedImageURI;
	private ImageButton[] buttons;
	private Boolean menuEnabled=true;
	/**
	 * Levels picked with the three-button rows on step 6. 0 means nothing is selected, and the
	 * values are sent to the service as strings.
	 */
	private Integer coste=0,dificultat=0,tiempo=0;
	/**
	 * comensalSelected points at the label of the chosen persons button. Its text is parsed as the
	 * number of persons when saving.
	 */
	private TextView step45text,seccionName,comensalSelected;
	private Integer comensales;
	EditText nombreReceta,ingr,preparacion;
	/**
	 * ingred and prep are static, so the ingredient and preparation text copied there before
	 * opening the camera or gallery is shared by every instance of this screen.
	 */
	public static String nombre="",ingred="",prep="";
	private ExpandableStickyListHeadersListView list45;
	private String name="";
	ImageView imgReceta;
	Receta rec;
	ProgressDialog progress;
	/**
	 * Writable database handle. DataBaseManager wraps it for the list queries and the saved-recipe
	 * table.
	 */
	private SQLiteDatabase db;
	private DataBaseManager dbm;
    private ImageView cancelbutton;
    private ImageView nextbutton;
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.addrecetalayout);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		String DB_FILEPATH = "canalcocinadatabase191113.sqlite";
		AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(this,DB_FILEPATH);
	    db=dbAdapter.getWritableDatabase();
	    dbm=new DataBaseManager(this,db);
		// A new screen always starts on the first step, even when it is editing an existing
		// recipe.
		pas=1;
		buttons=new ImageButton[6];
		buttons[0]=((ImageButton)findViewById(R.id.numerator1button));
		buttons[1]=((ImageButton)findViewById(R.id.numerator2button));
		buttons[2]=((ImageButton)findViewById(R.id.numerator3button));
		buttons[3]=((ImageButton)findViewById(R.id.numerator4button));
		buttons[4]=((ImageButton)findViewById(R.id.numerator5button));
		buttons[5]=((ImageButton)findViewById(R.id.numerator6button));
		// The activity registers itself in a shared list held by WSManager; onDestroy removes it
		// again.
		if (WSManager.getInstance().getOpenActivities() == null){
			WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
		}
		WSManager.getInstance().getOpenActivities().add(AddRecetaActivity.this);
		// With no extras getExtras returns null, so the NullPointerException is caught here and a
		// blank Receta is used.
		try{
			rec=(Receta)this.getIntent().getExtras().get("receta");
		}catch(Exception e){
			e.printStackTrace();
			rec=new Receta();
		}
		comensales=rec.getPersons();
		// Price may be stored as a number or as a level word. For example "2" parses directly to
		// 2, while "medio" throws NumberFormatException and maps to 2 through getIntegerValue;
		// null maps to 0.
		try{
			coste=Integer.parseInt(rec.getPrice());
		}catch(Exception e){
			e.printStackTrace();
			coste=getIntegerValue(rec.getPrice());
		}
		try{
			dificultat=Integer.parseInt(rec.getDifficulty());
		}catch(Exception e){
			e.printStackTrace();
			dificultat=getIntegerValue(rec.getDifficulty());
		}
		try{
			tiempo=Integer.parseInt(rec.getTime());
		}catch(Exception e){
			e.printStackTrace();
			tiempo=getIntegerValue(rec.getTime());
		}
		ingredientes=new ArrayList<String>();
		platos=new ArrayList<String>();
		ingCapital=new ArrayList<String>();
		platCapital=new ArrayList<String>();
		ingrTotal=new ArrayList<String>();
		ingrTotal=new ArrayList<String>();
		adAdapter=new AlphabeticalListAdapter(AddRecetaActivity.this);
		step45text=((TextView)findViewById(R.id.step45text));
		// Both lists load off the UI thread. Their onPostExecute sets ingrTotal or platTotal and
		// preselects the recipe's current entry.
		new getIngredientes().execute(new Void[]{});
		new getPlatos().execute(new Void[]{});
		// Creates nextbutton and cancelbutton, which configurarPasoActual dereferences on every
		// resume.
		configureActionBar();
	}

	@Override
	public void onBackPressed(){
		// Leaves the whole form at once rather than stepping back one step.
		finish();		
	}
	public void onResume(){
		super.onResume();
		WSManager.getInstance().setActivity(AddRecetaActivity.this);
		// configurarPasoActual runs first because it assigns list45, and configurarVista attaches
		// its item listener to it. Both run on every resume, so the fields are filled again from
		// rec after coming back from the camera or gallery.
		configurarPasoActual();
		configurarVista();
		FlurryAgent.onPageView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (WSManager.getInstance().getOpenActivities() != null){
			WSManager.getInstance().getOpenActivities().remove(AddRecetaActivity.this);
		}
		// Clears the shared thumbnail so a later form does not start with this picture.
		WSManager.getInstance().setRec_thumbnail(null);
	}
	
	public void amagarTeclat(){
	    InputMethodManager inputManager = (InputMethodManager) 
	    getSystemService(Context.INPUT_METHOD_SERVICE); 

	    // When no view has focus a null token is passed.
	    inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : 
	        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Called on every step change. It hides the keyboard, reattaches the list adapter, highlights
	 * the step indicator, shows only the matching panel, and rewires both action-bar buttons for
	 * the current pas.
	 */
	public void configurarPasoActual(){
		amagarTeclat();
		LinearLayout pas1=((LinearLayout)findViewById(R.id.step1));
		LinearLayout pas2=((LinearLayout)findViewById(R.id.step2));
		LinearLayout pas3=((LinearLayout)findViewById(R.id.step3));
		LinearLayout pas45=((LinearLayout)findViewById(R.id.step45));
		list45=(ExpandableStickyListHeadersListView)this.findViewById(R.id.add_rec_list);
		list45.setVisibility(View.VISIBLE);
		list45.setAdapter(adAdapter);
		// Tapping a section header collapses it if it is open and expands it if it is collapsed.
		list45.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
				@Override
				public void onHeaderClick(StickyListHeadersListView l, View header,
						int itemPosition, long headerId, boolean currentlySticky) {
					if (list45.isHeaderCollapsed(headerId)) {
						list45.expand(headerId);
					} else {
						list45.collapse(headerId);
					}

				}
			});
        LinearLayout pas6=((LinearLayout)findViewById(R.id.step6));
            // Every indicator is reset to its plain image, then the switch colours only the
            // current one.
            buttons[0].setBackgroundResource(R.drawable.numerator1);
            buttons[1].setBackgroundResource(R.drawable.numerator2);
            buttons[2].setBackgroundResource(R.drawable.numerator3);
            buttons[3].setBackgroundResource(R.drawable.numerator4);
            buttons[4].setBackgroundResource(R.drawable.numerator5);
            buttons[5].setBackgroundResource(R.drawable.numerator6);
			switch(pas){
			case 1:
                buttons[0].setBackgroundResource(R.drawable.numerator1_color);
				pas1.setVisibility(View.VISIBLE);
				pas2.setVisibility(View.GONE);
				pas3.setVisibility(View.GONE);
				pas45.setVisibility(View.GONE);
                pas6.setVisibility(View.GONE);
				WSManager.getInstance().trackEvent("subir_receta", "foto_nombre_comensales");
				break;
			case 2:
                buttons[1].setBackgroundResource(R.drawable.numerator2_color);
				pas1.setVisibility(View.GONE);
				pas2.setVisibility(View.VISIBLE);
				pas3.setVisibility(View.GONE);
				pas45.setVisibility(View.GONE);
                pas6.setVisibility(View.GONE);
				// The ingredient hint dialog appears each time step 2 is entered, including when
				// coming back from step 3.
				WSManager.getInstance().showError(this, getResources().getString(R.string.ingrediente_tips));
				WSManager.getInstance().trackEvent("subir_receta", "ingrediente");
				break;
			case 3:
                buttons[2].setBackgroundResource(R.drawable.numerator3_color);
				pas1.setVisibility(View.GONE);
				pas2.setVisibility(View.GONE);
				pas3.setVisibility(View.VISIBLE);
				pas45.setVisibility(View.GONE);
                pas6.setVisibility(View.GONE);
				// preparacion is assigned in configurarVista, which onResume runs after the first
				// call of this method, so it is set by the time step 3 is reached.
				preparacion.setText(rec.getPreparation());
				WSManager.getInstance().trackEvent("subir_receta", "preparacion");
				break;
			case 4:
				step45text.setText(getResources().getString(R.string.principalingredient).toUpperCase());
                buttons[3].setBackgroundResource(R.drawable.numerator4_color);
				pas1.setVisibility(View.GONE);
				pas2.setVisibility(View.GONE);
				pas3.setVisibility(View.GONE);
				pas45.setVisibility(View.VISIBLE);
				// The adapter takes the full ingredient list and the stored position, so a row
				// picked earlier stays highlighted when the user comes back.
				adAdapter.setList(ingrTotal);
				adAdapter.setSelected(ingSelected);
				adAdapter.notifyDataSetChanged();
                pas6.setVisibility(View.GONE);
				WSManager.getInstance().trackEvent("subir_receta", "ingrediente_principal");
				break;
			case 5:
				step45text.setText(getResources().getString(R.string.dishtype).toUpperCase());
                buttons[4].setBackgroundResource(R.drawable.numerator5_color);
				pas1.setVisibility(View.GONE);
				pas2.setVisibility(View.GONE);
				pas3.setVisibility(View.GONE);
				pas45.setVisibility(View.VISIBLE);
				adAdapter.setList(platTotal);
				adAdapter.setSelected(platSelected);
				adAdapter.notifyDataSetChanged();
                pas6.setVisibility(View.GONE);
				WSManager.getInstance().trackEvent("subir_receta", "tipo_de_plato");
				break;
			case 6:
                buttons[5].setBackgroundResource(R.drawable.numerator6_color);
				pas1.setVisibility(View.GONE);
				pas2.setVisibility(View.GONE);
				pas3.setVisibility(View.GONE);
				pas45.setVisibility(View.GONE);
				pas6.setVisibility(View.VISIBLE);
				WSManager.getInstance().trackEvent("subir_receta", "otros");
				break;
			}
			// The last step shows a tick on the right button, and the back button is hidden only
			// on step 1.
			if(pas==6){
				nextbutton.setImageResource(R.drawable.tick);
				cancelbutton.setVisibility(View.VISIBLE);
			}else{
                if(pas==1){
                    nextbutton.setImageResource(R.drawable.arrownext);
                    cancelbutton.setVisibility(View.GONE);
                }else{
                    nextbutton.setImageResource(R.drawable.arrownext);
                    cancelbutton.setVisibility(View.VISIBLE);
                }

			}
			// Back saves the name, ingredient lines and preparation into rec before lowering pas,
			// so the text survives when configurarVista refills the form. pas is held at a minimum
			// of 1.
			cancelbutton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					rec.setName(nombreReceta.getText().toString());
					// Each text line becomes one ingredient; for example "sal\naceite" gives
					// ["sal", "aceite"].
					String[] st =ingr.getText().toString().split("\n");
					ArrayList<String> ingredientes=new ArrayList<String>();
					for(int i=0;i<st.length;i++){
						ingredientes.add(st[i]);
					}
					rec.setIngredients(ingredientes);
					rec.setPreparation(preparacion.getText().toString());
					pas--;
					if(pas<1)pas=1;
					configurarPasoActual();
				}
			});
			// Next checks the current step's input. On failure it shows an error and pas stays the
			// same; on success it stores the value in rec and redraws.
			nextbutton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					switch(pas){
					case 1:
						if(nombreReceta.getText().toString().equals("")){
							WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.receta_name));
						}else{
							rec.setName(nombreReceta.getText().toString());
							pas++;
							configurarPasoActual();
						}
						break;
					case 2:
						if(ingr.getText().toString().equals("")){
							WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.ingrediente_tips));

						}else{
							String[] st =ingr.getText().toString().split("\n");
							ArrayList<String> ingredientes=new ArrayList<String>();
							for(int i=0;i<st.length;i++){
								ingredientes.add(st[i]);
							}
							rec.setIngredients(ingredientes);
							pas++;
							configurarPasoActual();
						}
						break;
					case 3:
						if(preparacion.getText().toString().equals("")){
							WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.preparaciondesc));
						}else{
							rec.setPreparation(preparacion.getText().toString());
							pas++;
							configurarPasoActual();
						}
						break;
					case 4:
						// Steps 4 and 5 check the adapter's selection. That selection is set from
						// ingSelected or platSelected when the step opens, or by a tap on a row.
						if(adAdapter.getSelected()==null){
							WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.ingrediente_princi_desc));
						}else{
							pas++;
							configurarPasoActual();
						}								
						break;
					case 5:
						if(adAdapter.getSelected()==null){
							WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.tipo_plato_desc));
						}else{
							pas++;
							configurarPasoActual();
						}
						break;
					// The confirm step copies every field into rec. Each ingredient line and the
					// name go through BZUtils.capitalizeFirstLetter.
					case 6:
						WSManager.getInstance().trackEvent("subir_receta", "confirmar");
						String[] st =ingr.getText().toString().split("\n");
						ArrayList<String> ingredientes=new ArrayList<String>();
						for(int i=0;i<st.length;i++){
							ingredientes.add(BZUtils.capitalizeFirstLetter(st[i]));
						}
						rec.setName(BZUtils.capitalizeFirstLetter(nombreReceta.getText().toString()));
						rec.setPreparation(preparacion.getText().toString());
						rec.setTime(tiempo.toString());
						rec.setPrice(coste.toString());
						rec.setDifficulty(dificultat.toString());
						rec.setPrincipal_ingriedient(ingrTotal.get(ingSelected));
						rec.setDish_type(platTotal.get(platSelected));
						// The number of persons is read from the text of the chosen label, so that
						// text must parse as an integer.
						rec.setPersons(Integer.parseInt(comensalSelected.getText().toString()));
						rec.setIngredients(ingredientes);
						// A recipe without an id is uploaded as new. Otherwise deleteRecetaWS
						// removes it from the service and then uploads it again. The nine
						// arguments follow the positions addRecetaAsync reads as params[0] to
						// params[8].
						if(rec.getId()==null){
							new addRecetaAsync().execute(nombreReceta.getText().toString(),preparacion.getText().toString(),tiempo.toString(),
									coste.toString(),dificultat.toString(),ingrTotal.get(ingSelected),platTotal.get(platSelected),comensalSelected.getText().toString(),ingredientes);
						}else{
							new deleteRecetaWS().execute(rec.getId(),ingredientes,comensalSelected.getText().toString());
						}
						break;
					default:
						pas++;
						configurarPasoActual();
						break;
					}
				}
			});
		}
	
	
	/**
	 * Binds the step views to rec and the level fields and sets all click listeners. It runs on
	 * every resume, so each listener is replaced rather than added twice.
	 */
	public void configurarVista(){
		nombreReceta=((EditText)findViewById(R.id.add_rec_nombre_text));
		nombreReceta.setText(rec.getName());

		imgReceta=((ImageView)findViewById(R.id.add_rec_get_pict));
		final TextView numCom1=((TextView)findViewById(R.id.onecomensaltext));
		final TextView numCom2=((TextView)findViewById(R.id.twocomensaltext));
		final TextView numCom3=((TextView)findViewById(R.id.threecomensaltext));
		final TextView numCom4=((TextView)findViewById(R.id.fourcomensaltext));
		final ImageButton com1=((ImageButton)findViewById(R.id.onecomensal));
		final ImageButton com2=((ImageButton)findViewById(R.id.twocomensales));
		final ImageButton com3=((ImageButton)findViewById(R.id.threecomensales));
		final ImageButton com4=((ImageButton)findViewById(R.id.fourcomensales));
		// Defaults to the one-person label. The checks below switch to the label matching
		// rec.getPersons() when it is 1 to 4.
		comensalSelected=numCom1;
		imgReceta.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The name and persons are copied into rec before leaving for the camera or gallery.
				// On return, onResume runs configurarVista again, which refills them from rec.
				rec.setName(nombreReceta.getText().toString());
				rec.setPersons(Integer.parseInt(comensalSelected.getText().toString()));
				// The ingredient and preparation text go into the static fields, while name and
				// persons go into rec.
				ingred=ingr.getText().toString();
				prep= preparacion.getText().toString();
	   			AlertDialog.Builder b = new AlertDialog.Builder(AddRecetaActivity.this);
	   			Resources res=getResources();
	   			// The dialog item index picks the branch below: 0 opens the camera and 1 opens the
	   			// gallery.
	   			String types[]={res.getString(R.string.camara),res.getString(R.string.seleccionarexistente)};
	   			b.setItems(types, new DialogInterface.OnClickListener() {
	   				public void onClick(DialogInterface dialog, int which) {
	   					dialog.dismiss();
	   					switch (which){
	   						case 0:
	            				try {
	            					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            			        startActivityForResult(intent, ACTIVITY_CAPTURE_PICTURE);
	            				} catch (Exception e) {
	            					e.printStackTrace();
	            					WSManager.getInstance().showError(AddRecetaActivity.this,
	            							getResources().getString(R.string.nocamara));
	            				}
	            				break;
	   						case 1:
	   							//select from gallery
	            				try {
	            					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	            					intent.setType("image/*");
	            					startActivityForResult(intent, ACTIVITY_GET_PICTURE);
	            				} catch (UnsupportedOperationException eiae) {
	            					eiae.printStackTrace();
	            				}
	   						break;
	   					}
	   				}
	
	   			});
	   			b.show();
			}
		});
		// The selection is reset to one person first; a persons value outside 1 to 4 keeps this
		// default.
		com1.setSelected(true);
		com2.setSelected(false);
		com3.setSelected(false);
		com4.setSelected(false);
		numCom1.setVisibility(View.VISIBLE);
		numCom2.setVisibility(View.INVISIBLE);
		numCom3.setVisibility(View.INVISIBLE);
		numCom4.setVisibility(View.INVISIBLE);
		if(rec.getPersons()==1){
			com1.setSelected(true);
			com2.setSelected(false);
			com3.setSelected(false);
			com4.setSelected(false);
			numCom1.setVisibility(View.VISIBLE);
			numCom2.setVisibility(View.INVISIBLE);
			numCom3.setVisibility(View.INVISIBLE);
			numCom4.setVisibility(View.INVISIBLE);
			comensalSelected=numCom1;
		}else if(rec.getPersons()==2){
			com1.setSelected(false);
			com2.setSelected(true);
			com3.setSelected(false);
			com4.setSelected(false);
			numCom1.setVisibility(View.INVISIBLE);
			numCom2.setVisibility(View.VISIBLE);
			numCom3.setVisibility(View.INVISIBLE);
			numCom4.setVisibility(View.INVISIBLE);
			comensalSelected=numCom2;
		}else if(rec.getPersons()==3){
			com1.setSelected(false);
			com2.setSelected(false);
			com3.setSelected(true);
			com4.setSelected(false);
			numCom1.setVisibility(View.INVISIBLE);
			numCom2.setVisibility(View.INVISIBLE);
			numCom3.setVisibility(View.VISIBLE);
			numCom4.setVisibility(View.INVISIBLE);
			comensalSelected=numCom3;
		}else if(rec.getPersons()==4){
			com1.setSelected(false);
			com2.setSelected(false);
			com3.setSelected(false);
			com4.setSelected(true);
			numCom1.setVisibility(View.INVISIBLE);
			numCom2.setVisibility(View.INVISIBLE);
			numCom3.setVisibility(View.INVISIBLE);
			numCom4.setVisibility(View.VISIBLE);
			comensalSelected=numCom4;
		}
		// Each persons button selects only itself, shows only its own label and makes that label
		// comensalSelected.
		com1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				com1.setSelected(true);
				com2.setSelected(false);
				com3.setSelected(false);
				com4.setSelected(false);
				numCom1.setVisibility(View.VISIBLE);
				numCom2.setVisibility(View.INVISIBLE);
				numCom3.setVisibility(View.INVISIBLE);
				numCom4.setVisibility(View.INVISIBLE);
				comensalSelected=numCom1;
			}
		});
		com2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				com1.setSelected(false);
				com2.setSelected(true);
				com3.setSelected(false);
				com4.setSelected(false);
				numCom1.setVisibility(View.INVISIBLE);
				numCom2.setVisibility(View.VISIBLE);
				numCom3.setVisibility(View.INVISIBLE);
				numCom4.setVisibility(View.INVISIBLE);
				comensalSelected=numCom2;
			}
		});
		com3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				com1.setSelected(false);
				com2.setSelected(false);
				com3.setSelected(true);
				com4.setSelected(false);
				numCom1.setVisibility(View.INVISIBLE);
				numCom2.setVisibility(View.INVISIBLE);
				numCom3.setVisibility(View.VISIBLE);
				numCom4.setVisibility(View.INVISIBLE);
				comensalSelected=numCom3;
			}
		});
		com4.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				com1.setSelected(false);
				com2.setSelected(false);
				com3.setSelected(false);
				com4.setSelected(true);
				numCom1.setVisibility(View.INVISIBLE);
				numCom2.setVisibility(View.INVISIBLE);
				numCom3.setVisibility(View.INVISIBLE);
				numCom4.setVisibility(View.VISIBLE);
				comensalSelected=numCom4;
			}
		});
		ingr=(EditText)findViewById(R.id.add_ingredientes);
		// Ingredients are joined one per line with the first letter upper-cased, and empty entries
		// become blank lines. For example ["sal", "aceite"] gives "Sal\nAceite\n".
		if(rec.getIngredients()!=null){
			String ingredientes="";
			for(int i=0;i<rec.getIngredients().size();i++){
				if(!rec.getIngredients().get(i).equals("")) ingredientes+=rec.getIngredients().get(i).substring(0, 1).toUpperCase()+rec.getIngredients().get(i).substring(1);
				ingredientes+="\n";
			}
			ingr.setText(ingredientes);
		}
	
		preparacion=((EditText)this.findViewById(R.id.add_rec_prepare_text));
		preparacion.setText(rec.getPreparation());
	
		// The tapped position is stored in ingSelected on step 4 or in platSelected on step 5. It
		// indexes ingrTotal or platTotal directly because the adapter shows those same lists.
		list45.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	            if(pas==4){
					ingSelected=position;
					adAdapter.setSelected(ingSelected);
	            }else if(pas==5){
					platSelected=position;
					adAdapter.setSelected(platSelected);
	            }
	            adAdapter.notifyDataSetChanged();
	        }
	    });
	
	
		final ImageButton coste1=(ImageButton)findViewById(R.id.add_rec_cost1_btn);
		final ImageButton coste2=(ImageButton)findViewById(R.id.add_rec_cost2_btn);
		final ImageButton coste3=(ImageButton)findViewById(R.id.add_rec_cost3_btn);
		if(coste==1){
			coste1.setSelected(true);
			coste2.setSelected(false);
			coste3.setSelected(false);
		}
		if(coste==2){
			coste1.setSelected(false);
			coste2.setSelected(true);
			coste3.setSelected(false);
		}
		if(coste==3){
			coste1.setSelected(false);
			coste2.setSelected(false);
			coste3.setSelected(true);
		}
		// The first cost button sets coste to 3, and tapping it again while coste is 3 clears it
		// to 0. Every tap deselects the other two buttons.
		coste1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(coste!=0 && coste==3){
					coste1.setSelected(false);
					coste=0;
				}else{
					coste1.setSelected(true);
					coste=3;
				}
				coste2.setSelected(false);
				coste3.setSelected(false);
			}
		});
		// The middle button toggles coste between 2 and 0.
		coste2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				coste1.setSelected(false);
				if(coste!=0 && coste==2){
					coste2.setSelected(false);
					coste=0;
				}else{
					coste2.setSelected(true);
					coste=2;
				}
				coste3.setSelected(false);
			}
		});
		// The third button sets coste to 1, and tapping it again while coste is 1 clears it to 0.
		coste3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				coste1.setSelected(false);
				coste2.setSelected(false);
				if(coste!=0 && coste==1){
					coste3.setSelected(false);
					coste=0;
				}else{
					coste3.setSelected(true);
					coste=1;
				}
			}
		});
	
		final ImageButton dif1=(ImageButton)findViewById(R.id.add_rec_dif1_btn);
		final ImageButton dif2=(ImageButton)findViewById(R.id.add_rec_dif2_btn);
		final ImageButton dif3=(ImageButton)findViewById(R.id.add_rec_dif3_btn);
		if(dificultat==1){
			dif1.setSelected(true);
			dif2.setSelected(false);
			dif3.setSelected(false);
		}
		if(dificultat==2){
			dif1.setSelected(false);
			dif2.setSelected(true);
			dif3.setSelected(false);
		}
		if(dificultat==3){
			dif1.setSelected(false);
			dif2.setSelected(false);
			dif3.setSelected(true);
		}
		// The difficulty row uses the same toggle scheme as the cost row: button 1 sets 3, button
		// 2 sets 2 and button 3 sets 1, and a repeat tap clears to 0.
		dif1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(dificultat!=0 && dificultat==3){
					dif1.setSelected(false);
					dificultat=0;
				}else{
					dif1.setSelected(true);
					dificultat=3;
				}
				dif2.setSelected(false);
				dif3.setSelected(false);
			}
		});
		dif2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dif1.setSelected(false);
				if(dificultat!=0 && dificultat==2){
					dif2.setSelected(false);
					dificultat=0;
				}else{
					dif2.setSelected(true);
					dificultat=2;
				}
				dif3.setSelected(false);
			}
		});
		dif3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dif1.setSelected(false);
				dif2.setSelected(false);
				if(dificultat!=0 && dificultat==1){
					dif3.setSelected(false);
					dificultat=0;
				}else{
					dif3.setSelected(true);
					dificultat=1;
				}
			}
		});
	
		final ImageButton tiempo1=(ImageButton)findViewById(R.id.add_rec_tim1_btn);
		final ImageButton tiempo2=(ImageButton)findViewById(R.id.add_rec_tim2_btn);
		final ImageButton tiempo3=(ImageButton)findViewById(R.id.add_rec_tim3_btn);
		if(tiempo==1){
			tiempo1.setSelected(true);
			tiempo2.setSelected(false);
			tiempo3.setSelected(false);
		}
		if(tiempo==2){
			tiempo1.setSelected(false);
			tiempo2.setSelected(true);
			tiempo3.setSelected(false);
		}
		if(tiempo==3){
			tiempo1.setSelected(false);
			tiempo2.setSelected(false);
			tiempo3.setSelected(true);
		}
		// The time row follows the same toggle scheme: button 1 sets 3, button 2 sets 2 and button
		// 3 sets 1, and a repeat tap clears to 0.
		tiempo1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(tiempo!=0 && tiempo==3){
					tiempo1.setSelected(false);
					tiempo=0;
				}else{
					tiempo1.setSelected(true);
					tiempo=3;
				}
				tiempo2.setSelected(false);
				tiempo3.setSelected(false);
			}
		});
		tiempo2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				tiempo1.setSelected(false);
				if(tiempo!=0 && tiempo==2){
					tiempo2.setSelected(false);
					tiempo=0;
				}else{
					tiempo2.setSelected(true);
					tiempo=2;
				}
				tiempo3.setSelected(false);
			}
		});
		tiempo3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				tiempo1.setSelected(false);
				tiempo2.setSelected(false);
				if(tiempo!=0 && tiempo==1){
					tiempo3.setSelected(false);
					tiempo=0;
				}else{
					tiempo3.setSelected(true);
					tiempo=1;
				}
			}
		});
	}
	
	/**
	 * This runs before the onResume that follows the picker, so configurarVista afterwards
	 * rebuilds the other fields from rec.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		switch (requestCode) {
		case ACTIVITY_GET_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns a content URI, which loadImageInScreen resolves and
				// displays.
				Uri selectedImageUri = data.getData();
				loadImageInScreen(selectedImageUri);
			}
			break;
		case ACTIVITY_CAPTURE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
		    	if (data != null) {
		    		// The camera returns a small preview bitmap in the "data" extra. If data is
		    		// null, userImg keeps whatever it held before.
		    		userImg = (Bitmap) data.getExtras().get("data");
		        }
		    	if(userImg != null) {
		    		// The bitmap is forced to 1000x1000 without filtering, so a non-square picture
		    		// is stretched.
		    		userImg = Bitmap.createScaledBitmap(userImg, 1000, 1000, false);
		        }
			    WSManager.getInstance().setRec_thumbnail(userImg);
				imgReceta.setImageBitmap(userImg);
			}
			break;
		default:
			break;
		}
		nombreReceta.setText(name);
	}

	@Override
	public void onStepButtonClick(View view) {
		// The button tag holds the zero-based step index. A jump happens only backwards: with pas
		// 4, tapping index 1 passes 3 > 1 and sets pas to 2, while tapping index 3 or higher does
		// nothing.
		int buttonpos=Integer.parseInt((String)view.getTag());
		if((pas-1)>buttonpos){
			pas=buttonpos+1;
			configurarPasoActual();
		}
	}

	// Maps the textual levels "bajo", "medio" and "alto" to 1, 2 and 3; anything else is 0
	private int getIntegerValue(String value){
		int i=0;
		if(value!=null){
			if(value.equalsIgnoreCase("bajo")){
				i=1; 
			}else if(value.equalsIgnoreCase("medio")){
				i=2; 
			}else if(value.equalsIgnoreCase("alto")){
				i=3; 
			}
		}
		return i;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session started in onCreate.
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Sets up the custom action bar. The left area closes the screen, the centre view becomes the
	 * back button and the right view becomes next; configurarPasoActual later swaps their images
	 * and listeners for each step.
	 */
	private void configureActionBar() {
		configureActionBarMaster(false);
		LinearLayout button = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.buttonpadding);
		ImageButton imgbutton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.actionbarbutton);
		imgbutton.setBackgroundResource(R.drawable.whitebackicon);
	    ((MarginLayoutParams) imgbutton.getLayoutParams()).leftMargin = (int) getResources().getDimension(R.dimen.margin_buttonbar);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddRecetaActivity.this.finish();
			}
		});

		CanalCocinaTextView cctxt = (CanalCocinaTextView) getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle);
		cctxt.setText(getResources().getString(R.string.nuevareceta));


        cancelbutton = (ImageView) getActionBar().getCustomView().findViewById(R.id.actionbarbuttoncenter);
        cancelbutton.setVisibility(View.VISIBLE);
        cancelbutton.setImageResource(R.drawable.cancelbutton);

        nextbutton = (ImageView) getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright);
        nextbutton.setImageResource(R.drawable.arrownext);
        nextbutton.setVisibility(View.VISIBLE);

	}
	
	/**
	 * URIs whose text contains "external" are looked up in MediaStore for their file path, which
	 * is passed to the image loader with a "file:/" prefix; any other URI is passed as it is.
	 */
	private void loadImageInScreen(Uri imageUri){
		String path = "";
		if (imageUri.toString().contains("external")) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursorGet = this.getContentResolver().query(imageUri,
					filePathColumn, null, null, null);
			// Only the first row of the query is read.
			cursorGet.moveToFirst();
			int columnIndex = cursorGet.getColumnIndex(filePathColumn[0]);
			path = "file:/" + cursorGet.getString(columnIndex);
			cursorGet.close();
            loadImageView(path, imgReceta);
		} else {
			path += imageUri.toString();
			loadImageView(path, imgReceta);
		}
		// This stores userImg right away; when loadImageView finishes it replaces the thumbnail
		// with the decoded picture.
		WSManager.getInstance().setRec_thumbnail(userImg);
	}
	
	/**
	 * Fetches the full stored recipe for the field rec, whose id addRecetaAsync has just set; the
	 * task ignores its parameter. Any network or service error makes the result null.
	 */
	public class getDetalleReceta extends AsyncTask<Receta,Void,Receta>{
		@Override
		public void onPreExecute(){}
		
		@Override
		protected Receta doInBackground(Receta... params) {
			Receta  res = null;
			try {
				res = WSManager.getInstance().getDetalleReceta(rec);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WSException e) {
				e.printStackTrace();
			}
			return res;
		}

		
		public void onPostExecute(Receta res){
			// Closes the progress dialog left open by addRecetaAsync on success.
			progress.dismiss();
			if(res!=null){
				// The returned recipe is saved in the local saved-recipes table and its id is
				// added to the user's list, which is created if it is missing.
				dbm.addRecetaMisRecetas(res);
				if(WSManager.getInstance().getUsuario().getIdMisRecetas() == null){
					WSManager.getInstance().getUsuario().setIdMisRecetas(new ArrayList<String>());
				}
				WSManager.getInstance().getUsuario().getIdMisRecetas().add(res.getId().toString());
				AlertDialog.Builder guardar = new AlertDialog.Builder(AddRecetaActivity.this);
				guardar.setMessage(getResources().getString(R.string.recetaenviada));
				guardar.setCancelable(false);
				// The dialog cannot be cancelled, so the screen ends only through OK, which
				// returns RESULT_OK to the caller.
				guardar.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						setResult(Activity.RESULT_OK,new Intent());
						AddRecetaActivity.this.finish();
					}
				});
				AlertDialog alert = guardar.create();
				alert.show();
			}else{
				WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.errordetallereceta));
			}
		}
	}

	/**
	 * Uploads a recipe from nine positional parameters: name, preparation, time, cost, difficulty,
	 * main ingredient, dish type, persons and the ingredient list.
	 */
	public class addRecetaAsync extends AsyncTask<Object,Void,String>{
		String error="";
		public void onPreExecute(){
			// A dialog is created only when none exists. deleteRecetaWS sets progress to null
			// first, so an edit also gets a fresh one.
			if (progress == null){
				progress = new ProgressDialog(AddRecetaActivity.this);
				progress.setMessage(getResources().getString(R.string.enviandoreceta));
				progress.show();
			}
			menuEnabled=false;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String  res = null;
			try {
				res=WSManager.getInstance().addReceta(params[0].toString(), params[1].toString(), params[2].toString(), 
									params[3].toString(), params[4].toString(), 
									params[5].toString(), params[6].toString(), params[7].toString(), (ArrayList<String>)params[8]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WSException e) {
				// Only service errors record a message. A network exception leaves error empty but
				// res null, and the check in onPostExecute still catches it.
				error=e.getMessage();
				e.printStackTrace();
			}
			
			return res;
		}

		
		public void onPostExecute(String res){
			menuEnabled=true;
			if(!error.equals("") || res==null){
				progress.dismiss();
				WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.error)+error);
			}else{
				// The reply is the new recipe id. getDetalleReceta then loads the full record and
				// closes the dialog, which stays open in the meantime.
				rec.setId(Integer.parseInt(res));
				new getDetalleReceta().execute(rec);
				WSManager.getInstance().setRec_thumbnail(null);
			}
		}
	}

	/**
	 * Removes the recipe with the given id from the local saved-recipes table on a background
	 * thread.
	 */
	public class deleteFromMisRecetas extends AsyncTask<Integer,Void,Void>{
		public deleteFromMisRecetas(){}
		
		@Override
		protected Void doInBackground(Integer... params) {
			
			dbm.deleteFromMisRecetas(params[0]);
			return null;
		}
	}


	/**
	 * Expects params as id (Integer), ingredient list and persons text. The list and persons are
	 * kept in fields so onPostExecute can pass them on to addRecetaAsync.
	 */
	public class deleteRecetaWS extends AsyncTask<Object,Void,Void>{
		ArrayList<String> ingredientes;
		public deleteRecetaWS(){}
		String error="";
		String numComensales="";
		public void onPreExecute(){
			progress = new ProgressDialog(AddRecetaActivity.this);
			progress.setMessage(getResources().getString(R.string.editandoreceta));
			progress.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			try {
				numComensales=(String)params[2];
				ingredientes=(ArrayList<String>)params[1];
				return WSManager.getInstance().deleteReceta(((Integer)params[0]).toString(),"own");
			} catch (ClientProtocolException e) {
				// Network failures give the generic connection message, while service errors use
				// the message of the WSException.
				error=getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (IOException e) {
				error=getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				error=e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		
		public void onPostExecute(Void res){
			progress.dismiss();
			progress=null;
			// Any failure of the delete stops the re-add. Otherwise the local copy is removed in
			// the background and the recipe is uploaded again with the values now in the form.
			if(!error.equals("")){
				WSManager.getInstance().showError(AddRecetaActivity.this, getResources().getString(R.string.error)+error);
			}else{
				new deleteFromMisRecetas().execute(rec.getId());
				new addRecetaAsync().execute(nombreReceta.getText().toString(),preparacion.getText().toString(),tiempo.toString(),
						coste.toString(),dificultat.toString(),ingrTotal.get(ingSelected),platTotal.get(platSelected),numComensales,ingredientes);
			}
		}
	}

	/**
	 * Loads the dish types in the background, where any exception gives an empty list. They are
	 * then sorted with String.compareTo, which is case-sensitive, so "Z" sorts before "a".
	 */
	public class getPlatos extends AsyncTask<Void,Void,ArrayList<String>>{
		public getPlatos(){
		}
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String>  res = null;
			try {
				res = dbm.getPlatosList();
			} catch (Exception eio) {
				eio.printStackTrace();
				res=new ArrayList<String>();
			} 
			return res;
		}
		public void onPostExecute(ArrayList<String> res){
			if(res!=null){
				platTotal=res;
				Collections.sort(platTotal, new Comparator() {
					public int compare(Object o1, Object o2) {
						String p1 =  (String) o1;
						String p2 =  (String) o2;
						return p1.compareTo(p2);
					}
				});
				// Finds the recipe's current dish type in the sorted list. If the name appears
				// more than once, the last match wins.
				for(int i=0;i<platTotal.size();i++){
					if(platTotal.get(i).equals(rec.getDish_type())){
						platSelected=i;
					}
				}
				
			}
		}
	}
	/**
	 * Loads and sorts the ingredient list the same way as getPlatos. Any exception gives an empty
	 * list without being logged.
	 */
	public class getIngredientes extends AsyncTask<Void,Void,ArrayList<String>>{
		public getIngredientes(){
		}
		
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String>  res = null;
			try {
				res = dbm.getIngredientesList();
			} catch (Exception eio) {
				res=new ArrayList<String>();
			} 
			return res;
		}

		public void onPostExecute(ArrayList<String> res){
			if(res!=null){
				ingrTotal=res;
				Collections.sort(ingrTotal, new Comparator() {
					public int compare(Object o1, Object o2) {
						String p1 =  (String) o1;
						String p2 =  (String) o2;
						return p1.compareTo(p2);
					}
				});
				// Preselects the recipe's current main ingredient; with duplicate names the last
				// index is kept.
				for(int i=0;i<ingrTotal.size();i++){
					if(ingrTotal.get(i).equals(rec.getPrincipal_ingriedient())){
						ingSelected=i;
					}
				}
			}
		}
	}

    /**
     * Loads the image at path into imageView through Universal Image Loader. When decoding
     * completes, the bitmap is also stored as the shared thumbnail.
     */
    public void loadImageView(String path, final ImageView imageView) {
        // A one-element array, so the anonymous listener can change the flag from inside its
        // callback.
        final boolean[] imgDisplayed = {false};
        ImageLoader.getInstance().displayImage(path, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                imgDisplayed[0] = true;
                imageView.setImageBitmap(loadedImage);
                WSManager.getInstance().setRec_thumbnail(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

	
}
