/*
 * Lets the user pick one value for a search filter from one of six alphabetized lists, and hands
 * the pick back to the calling screen as an activity result. onCreate reads the list number, title
 * and previous position from the launching intent, then getList starts one background task that
 * loads the matching list from the local database. The task sorts its list on the UI thread and
 * calls configureBuscarList, which wires the tap handler and calls chooseCase to attach a fresh
 * adapter. A tap returns the position and text under BUSQUEDAPARAMPOS and BUSQUEDAPARAMSTRING and
 * closes the screen, while tapping the previously chosen item returns position -1 with an empty
 * string.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelvenix.cocina.adapters.AlphabeticalListAdapter;
import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.fragments.BuscarFragment;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddParametroBusqueda extends CanalCocinaMasterActivity {

	private SQLiteDatabase db;
	ExpandableStickyListHeadersListView buscarlist;
	private DataBaseManager dbm;

	/**
	 * One list per filter type, filled by the matching task and sorted before the adapter is
	 * built; tap positions index straight into these, so the sort must come first or the returned
	 * text would not match the tapped row.
	 */
	private ArrayList<String> ingTotal,platTotal,ambTotal,cocinaTotal,cocineroTotal,progTotal;

	/**
	 * Selects which list and task are used, from 1 (ingTotal, getIngredientes) to 6 (progTotal,
	 * getPrograma); it comes from the intent, defaults to 1, and any other value loads nothing.
	 */
	private int currentList;
	
	/**
	 * Result extra keys: the text of the chosen item, and its position in the sorted list, which
	 * is -1 when the selection is cleared.
	 */
	public static String BUSQUEDAPARAMSTRING = "itemSelected";
	public static String BUSQUEDAPARAMPOS = "itemSelectedpos";
	
	/**
	 * Position picked on this screen for each list; null until a tap sets it. A later tap equal to
	 * the stored value returns RESULT_CANCELED instead of a new choice.
	 */
	private Integer ingSel = null,platSel = null,ambSel = null, cocinaSel = null,cocineroSel = null,progSel = null;
	private ArrayList<String> ingCapital, platCapital, ambCapital, cocinaCapital, cocineroCapital, progCapital;
	private AlphabeticalListAdapter adapter;
	
	String title;
	/**
	 * Position the caller had already chosen, or -1 if none; it is highlighted in the list, and
	 * tapping it again clears the filter.
	 */
	int previouspos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buscarlist);
		
		// The database and dbm must exist before getList runs, because every load task reads
		// through dbm.
		AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(this, "canalcocinadatabase191113.sqlite");
		db = dbAdapter.getWritableDatabase();
		dbm = new DataBaseManager(this, db);
		
		// These extras are read before configureActionBar and getList, which depend on title and
		// currentList.
		currentList = getIntent().getIntExtra(BuscarFragment.BUSCARLIST, 1);
		title = getIntent().getStringExtra(BuscarFragment.TITLE);
		
		previouspos = getIntent().getIntExtra(BuscarFragment.SENDPOS, -1);
		
		configureActionBar();
		getList();
	}
	
	
	private void configureBuscarList(){
		
    	buscarlist = (ExpandableStickyListHeadersListView)findViewById(R.id.buscarlist);
	
    	buscarlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
            	
            	// Returns the tapped item to the caller; tapping the current selection again clears or cancels
            	switch (currentList) {
				case 1:
					
					// With previouspos 4, tapping row 4 sends position -1 and an empty string so
					// the caller drops the filter; tapping row 7 stores 7 in ingSel and sends 7
					// with ingTotal.get(7). The previouspos check is tested first, so it wins even
					// when ingSel also matches.
					if((ingSel!=null && ingSel == position) || (previouspos == position)){
						
						if(previouspos == position){
			            	setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, -1).putExtra(BUSQUEDAPARAMSTRING, ""));	
			            	finish();	
						}else{						
							// Tapping the entry already picked on this screen leaves the caller's
							// value untouched.
							setResult(Activity.RESULT_CANCELED,new Intent());
			            	finish();							
						}
						
	            	}
	            	else{
						ingSel = position;
	
				        setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, ingSel).putExtra(BUSQUEDAPARAMSTRING, ingTotal.get(ingSel)));
						finish();
						
	            	}
					
					// finish() only schedules the close, so the adapter update and
					// notifyDataSetChanged below still run on the way out.
					adapter.setSelected(ingSel);
					
					break;
				// Cases 2 to 6 repeat case 1, each against its own selection field and list.
				case 2:
					if((platSel!=null && platSel == position) || (previouspos == position)){
						
						if(previouspos == position){
			            	setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, -1).putExtra(BUSQUEDAPARAMSTRING, ""));	
			            	finish();	
						}else{						
							setResult(Activity.RESULT_CANCELED,new Intent());
			            	finish();							
						}
						
					}else{
	            		platSel = position;
    		            
    		            setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, platSel).putExtra(BUSQUEDAPARAMSTRING, platTotal.get(platSel)));
    		            finish();
	            	}
					
					adapter.setSelected(platSel);

					break;
				case 3:
					if((ambSel!=null && ambSel == position) || (previouspos == position)){
						
						if(previouspos == position){
			            	setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, -1).putExtra(BUSQUEDAPARAMSTRING, ""));	
			            	finish();	
						}else{						
							setResult(Activity.RESULT_CANCELED,new Intent());
			            	finish();							
						}
						
					}else{
	            		ambSel = position;  

	    				setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, ambSel).putExtra(BUSQUEDAPARAMSTRING, ambTotal.get(ambSel)));
	    				finish();
					}
					
					adapter.setSelected(ambSel);
					
					break;
				case 4:
					if((cocinaSel!=null && cocinaSel == position) || (previouspos == position)  ){
						
						if(previouspos == position){
			            	setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, -1).putExtra(BUSQUEDAPARAMSTRING, ""));	
			            	finish();	
						}else{						
							setResult(Activity.RESULT_CANCELED,new Intent());
			            	finish();							
						}
						
					}else{
	            		cocinaSel = position; 

	                    setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, cocinaSel).putExtra(BUSQUEDAPARAMSTRING, cocinaTotal.get(cocinaSel)));
	                    finish();
					}
					
					adapter.setSelected(cocinaSel);

					break;
				case 5:
					if((cocineroSel!=null && cocineroSel == position) || (previouspos == position)){
						
						if(previouspos == position){
			            	setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, -1).putExtra(BUSQUEDAPARAMSTRING, ""));	
			            	finish();	
						}else{						
							setResult(Activity.RESULT_CANCELED,new Intent());
			            	finish();							
						}
						
					}else{
		            	cocineroSel = position;
	
	                    setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, cocineroSel).putExtra(BUSQUEDAPARAMSTRING, cocineroTotal.get(cocineroSel)));
	                    finish();
					}
					
					adapter.setSelected(cocineroSel);

					break;
				case 6:
					if((progSel!=null && progSel == position) || (previouspos == position)){
						
						if(previouspos == position){
			            	setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, -1).putExtra(BUSQUEDAPARAMSTRING, ""));	
			            	finish();	
						}else{						
							setResult(Activity.RESULT_CANCELED,new Intent());
			            	finish();							
						}
						
					}else{
		            	progSel = position;
	
		                setResult(Activity.RESULT_OK, new Intent().putExtra(BUSQUEDAPARAMPOS, progSel).putExtra(BUSQUEDAPARAMSTRING, progTotal.get(progSel)));
		                finish();
					}
					
					adapter.setSelected(progSel);
					
					break;
				}
            	
            	adapter.notifyDataSetChanged();

            }

        });
        

    	
		// The adapter is built only here, once a load task has finished, so chooseCase reads the
		// list that task just stored.
		chooseCase(currentList);
    		
	}
	
	
	/**
	 * Starts exactly one background load for currentList; the view is configured later, from that
	 * task's onPostExecute, not here.
	 */
	public void getList(){


    		switch (currentList) {
			case 1:
				
				ingCapital = new ArrayList<String>();
				new getIngredientes().execute();
				
				break;
				
			case 2:
				
				platCapital = new ArrayList<String>();
				
				new getPlatos().execute();
				break;
				
			case 3:

				ambCapital = new ArrayList<String>();
				
				new getAmbiente().execute();
				break;
				
			case 4:

				cocinaCapital = new ArrayList<String>();
				new getCocina().execute();
				break;
				
			case 5:

				cocineroCapital = new ArrayList<String>();
				
        		// cocineroTotal first takes the list held by WSManager; the database task below
        		// replaces it whenever it returns a non-null list.
        		cocineroTotal = WSManager.getInstance().getCocineros();


				new getCocinero().execute();
				break;
				
			case 6:

				progCapital = new ArrayList<String>();

				new getPrograma().execute();
				break;
				
			default:
				break;
			}
		
		
		

	}
	
	/**
	 * Builds a new adapter over the list for cas and marks the stored selection; previouspos, when
	 * not -1, overrides that mark so the caller's earlier pick is the row highlighted.
	 */
	private void chooseCase(int cas){
		
			adapter = new AlphabeticalListAdapter(this);
			
			switch (cas) {
			case 1:
				adapter.setList(ingTotal);
				adapter.setSelected(ingSel);
				break;
			case 2:
				adapter.setList(platTotal);
				adapter.setSelected(platSel);
				break;
			case 3:
				adapter.setList(ambTotal);
				adapter.setSelected(ambSel);
				break;
			case 4:
				adapter.setList(cocinaTotal);
				adapter.setSelected(cocinaSel);
				break;
			case 5:
				adapter.setList(cocineroTotal);
				adapter.setSelected(cocineroSel);
				break;
			case 6:
				adapter.setList(progTotal);
				adapter.setSelected(progSel);
				break;
			}
			
			if(previouspos != -1)
				adapter.setSelected(new Integer(previouspos));
			
			buscarlist.setVisibility(View.VISIBLE);
			buscarlist.setAdapter(adapter);

			// Tapping a section header toggles that section between collapsed and expanded.
			buscarlist
            .setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(StickyListHeadersListView l, View header,
                        int itemPosition, long headerId, boolean currentlySticky) {
                    if (buscarlist.isHeaderCollapsed(headerId)) {
                        buscarlist.expand(headerId);
                    } else {
                    	buscarlist.collapse(headerId);
                    }
                }
            });

	        adapter.notifyDataSetChanged();


		
	}
		
	/**
	 * Closing without setResult gives the caller RESULT_CANCELED, the platform default, so back
	 * leaves the filter as it was.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	
	/**
	 * Puts a back icon in the action bar whose tap closes the screen with no result, and shows the
	 * title passed in the intent.
	 */
	private void configureActionBar(){
		
		configureActionBarMaster(false);
		
		LinearLayout button = (LinearLayout)getActionBar().getCustomView().findViewById(R.id.buttonpadding);
		ImageButton imgbutton = (ImageButton)getActionBar().getCustomView().findViewById(R.id.actionbarbutton);
		
		imgbutton.setBackgroundResource(R.drawable.whitebackicon);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgbutton.getLayoutParams();
		params.leftMargin = (int) getResources().getDimension(R.dimen.margin_buttonbar);
		
		button.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		CanalCocinaTextView cctxt = (CanalCocinaTextView)getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle);
		cctxt.setText(title);
	}
	
	
	
	/**
	 * Loads the list for currentList 1.
	 */
	public class getIngredientes extends AsyncTask<Void,Void,ArrayList<String>>{
		
	    /**
	     * Runs on a worker thread; a database exception is swallowed and yields an empty list, so
	     * the screen shows no rows rather than crashing.
	     */
	    protected ArrayList<String> doInBackground(Void... param) {
	    	
	    	
	    	ArrayList<String> tmpIng;
	    	try{
	    		tmpIng = dbm.getIngredientesList();
	    	}catch(Exception eio){
	    		 tmpIng = new ArrayList<String>();
	    	}

	    	
	    	return tmpIng;
			
	    }

	    public void onPostExecute(ArrayList<String> res) {
			
	    	if (res!=null){
				ingTotal = res;
				
				// String.compareTo orders by UTF-16 code units, so the sort is case-sensitive:
				// "Zanahoria" sorts before "arroz", and accented capitals such as "Á" come after
				// "Z".
				Collections.sort(ingTotal, new Comparator<Object>() {
		            @Override
		            public int compare(Object o1, Object o2) {
		            	String p1 = (String) o1; 
		            	String p2 = (String) o2; 
		            	
		        	    return p1.compareTo(p2);
		            }
			    });

			}
	    	
	    	// Unlike the other tasks, this one configures the list even when res is null.
	    	configureBuscarList();
	    }
	}
	
	/**
	 * Loads the list for currentList 2.
	 */
	public class getPlatos extends AsyncTask<Void,Void,ArrayList<String>>{
		
	    /**
	     * Same pattern as getIngredientes, but prints the stack trace on failure and builds the
	     * view only when res is non-null.
	     */
	    protected ArrayList<String> doInBackground(Void... param) {
	    	
	    	
	    	ArrayList<String> platosList;
	    	try{
	    		platosList = dbm.getPlatosList();
	    	}catch(Exception eio){
	    		 eio.printStackTrace();
	    		 platosList = new ArrayList<String>();
	    	}

	    	return platosList;
			
	    }

	    public void onPostExecute(ArrayList<String> res) {
			
	    	if (res!=null){
				platTotal = res;
				
				Collections.sort(platTotal, new Comparator<Object>() {
		            @Override
		            public int compare(Object o1, Object o2) {
		            	String p1 = (String) o1; 
		            	String p2 = (String) o2; 
		            	
		        	    return p1.compareTo(p2);
		            }
			    });

				// Runs only for a non-null result, so a null list leaves the screen without an
				// adapter.
				configureBuscarList();
			}
	    	

	    	
	    }
	}
	
	/**
	 * Loads the list for currentList 3 through dbm.getAmbientesList.
	 */
	public class getAmbiente extends AsyncTask<Void,Void,ArrayList<String>>{
		
	    protected ArrayList<String> doInBackground(Void... param) {
	    	
	    	
	    	ArrayList<String> ambientesList;
	    	try{
	    		ambientesList = dbm.getAmbientesList();
	    	}catch(Exception eio){
	    		 eio.printStackTrace();
	    		 ambientesList = new ArrayList<String>();
	    	}
	    	
	    	return ambientesList;
			
	    }

	    public void onPostExecute(ArrayList<String> res) {
			
	    	if (res!=null){
				// Storing the sorted list in ambTotal before configureBuscarList is what lets the
				// tap handler map a row position to its text.
				ambTotal = res;
				
				Collections.sort(ambTotal, new Comparator<Object>() {
		            @Override
		            public int compare(Object o1, Object o2) {
		            	String p1 = (String) o1; 
		            	String p2 = (String) o2; 
		            	
		        	    return p1.compareTo(p2);
		            }
			    });

				configureBuscarList();
			}
	    }
	}
	
	/**
	 * Loads the list for currentList 4 through dbm.getCocinaList.
	 */
	public class getCocina extends AsyncTask<Void,Void,ArrayList<String>>{
		
	    protected ArrayList<String> doInBackground(Void... param) {
	    	
	    	ArrayList<String> cocinaList;
	    	try{
	    		cocinaList = dbm.getCocinaList();
	    	}catch(Exception eio){
	    		 eio.printStackTrace();
	    		 cocinaList = new ArrayList<String>();
	    	}
	    	
	    	return cocinaList;
			
	    }

	    public void onPostExecute(ArrayList<String> res) {
			
	    	// A null result leaves cocinaTotal unset and the list view unconfigured.
	    	if (res!=null){
				cocinaTotal = res;
				
				Collections.sort(cocinaTotal, new Comparator<Object>() {
		            @Override
		            public int compare(Object o1, Object o2) {
		            	String p1 = (String) o1; 
		            	String p2 = (String) o2; 
		            	
		        	    return p1.compareTo(p2);
		            }
			    });

				configureBuscarList();
			}
	    }
	}
	
	/**
	 * Loads the list for currentList 5; its result overwrites the list getList first took from
	 * WSManager.
	 */
	public class getCocinero extends AsyncTask<Void,Void,ArrayList<String>>{
		
	    protected ArrayList<String> doInBackground(Void... param) {
	    	
	    	ArrayList<String> cocinerosList;
	    	try{
	    		cocinerosList = dbm.getCocinerosList();
	    	}catch(Exception eio){
	    		 eio.printStackTrace();
	    		 cocinerosList = new ArrayList<String>();
	    	}
	    	
	    	return cocinerosList;
			
	    }

	    public void onPostExecute(ArrayList<String> res) {
			
	    	if (res!=null){
				// The replacement happens before sorting, so the WSManager list is never the one
				// shown once this returns non-null.
				cocineroTotal = res;
				
				Collections.sort(cocineroTotal, new Comparator<Object>() {
		            @Override
		            public int compare(Object o1, Object o2) {
		            	String p1 = (String) o1; 
		            	String p2 = (String) o2; 
		            	
		        	    return p1.compareTo(p2);
		            }
			    });

				configureBuscarList();
			}
	    }
	}
	
	/**
	 * Loads the list for currentList 6 through dbm.getProgramasList.
	 */
	public class getPrograma extends AsyncTask<Void,Void,ArrayList<String>>{
		
	    protected ArrayList<String> doInBackground(Void... param) {
	    	
	    	ArrayList<String> programasList;
	    	try{
	    		programasList = dbm.getProgramasList();
	    	}catch(Exception eio){
	    		eio.printStackTrace();
	    		programasList = new ArrayList<String>();
	    	}

	    	return programasList;
			
	    }

	    public void onPostExecute(ArrayList<String> res) {
			
	    	if (res!=null){
				progTotal = res;
				
				Collections.sort(progTotal, new Comparator<Object>() {
		            @Override
		            public int compare(Object o1, Object o2) {
		            	String p1 = (String) o1; 
		            	String p2 = (String) o2; 
		            	
		        	    return p1.compareTo(p2);
		            }
			    });

				// onPostExecute runs on the UI thread, which is why the view setup happens here
				// and not in doInBackground.
				configureBuscarList();
			}
	    }
	}
}
