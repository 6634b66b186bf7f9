/*
 * Builds a popup menu of five navigation entries and shows it anchored on the given view. Picking
 * an entry starts the matching activity and finishes the current one, unless that screen is
 * already showing. The featured entry reuses the list cached in WSManager when there is one.
 * Otherwise it fetches the list in the background behind a progress dialog, caches a non-empty
 * result and opens the results screen. A failed fetch shows an alert whose OK button returns to
 * CanalCocinaActivity.
 */
package com.pelvenix.cocina.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.pelvenix.cocina.BuscarActivity;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.MiRecetarioActivity;
import com.pelvenix.cocina.OpcionesActivity;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.ResultadosActivity;
import com.pelvenix.cocina.utils.ActionItem;
import com.pelvenix.cocina.utils.QuickAction;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class CCMenu {
	private Activity ctx;
	private QuickAction mQuickAction;
	
	private ActionItem buffet ;
	private ActionItem destacados;
	private ActionItem buscar;
	private ActionItem miRecetario;
	private ActionItem opciones;
	
	/**
	 * The order in which the five items are built and added fixes the positions 0 to 4 that the
	 * click listener switches on. afegirItems must run before show, because it is what creates
	 * mQuickAction.
	 */
	public CCMenu(Activity cont, View view)
	{
		ctx = cont;
		
		buffet = new ActionItem();
		buffet.setTitle(ctx.getResources().getString(R.string.buffetmenu));
		buffet.setIcon(R.drawable.menu_icn1);
		
		destacados = new ActionItem();
		destacados.setTitle(ctx.getResources().getString(R.string.destacadosmenu));
		destacados.setIcon(R.drawable.menu_icn2);
		
		buscar = new ActionItem();
		buscar.setTitle(ctx.getResources().getString(R.string.buscarmenu));
		buscar.setIcon(R.drawable.menu_icn3);
		
		miRecetario = new ActionItem();
		miRecetario.setTitle(ctx.getResources().getString(R.string.mirecetariomenu));
		miRecetario.setIcon(R.drawable.menu_icn4);
		
		opciones = new ActionItem();
		opciones.setTitle(ctx.getResources().getString(R.string.opcionesmenu));
		opciones.setIcon(R.drawable.menu_icn5);
		
		afegirItems();
		
		
		mQuickAction.show(view);
	}
	
	
	
	/**
	 * Each call builds a new QuickAction and replaces the previous one, so calling it again starts
	 * from an empty popup. Buffet is added first and gets position 0, and opciones is added last
	 * and gets position 4.
	 */
	public void afegirItems(){
	

		//here we create all the quickaction
		mQuickAction = new QuickAction(ctx);

		mQuickAction.addActionItem(buffet);
		mQuickAction.addActionItem(destacados);
		mQuickAction.addActionItem(buscar);
		mQuickAction.addActionItem(miRecetario);
		mQuickAction.addActionItem(opciones);
			
			//setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos, int actionId) {				
								
							// The position is the index in the order the items were added; for
							// example, tapping the third item gives pos 2 and opens
							// BuscarActivity. The instanceof checks leave the user on the current
							// screen when it is already the target. The featured branch has no
							// such check.
							if(pos == 0){
								if(!(ctx instanceof CanalCocinaActivity))
								{				
									Intent intent = new Intent(ctx, CanalCocinaActivity.class);						
									ctx.startActivity(intent);	
									ctx.finish();
								}
							}
							else if(pos == 1){			
								// A null list means nothing is cached yet, so the task fetches it.
								// A cached list is passed straight to the results screen.
								if(WSManager.getInstance().getArrayDestacados() == null)
								{
									new getDestacadosAsync().execute();
								}else
								{
									Intent intent = new Intent(ctx, ResultadosActivity.class);
									intent.putExtra("recetas", WSManager.getInstance().getArrayDestacados());
									intent.putExtra("titulo", ctx.getResources().getString(R.string.destacados));
									ctx.startActivity(intent);
									ctx.finish();
								}

							}
							else if(pos == 2){				
								if(!(ctx instanceof BuscarActivity))
								{				
									Intent intent = new Intent(ctx, BuscarActivity.class);						
									ctx.startActivity(intent);
									ctx.finish();
								}
							}
							else if(pos == 3){					
								if(!(ctx instanceof MiRecetarioActivity))
								{
									Intent intent = new Intent(ctx, MiRecetarioActivity.class);						
									ctx.startActivity(intent);
									ctx.finish();
								}
							}
							else if(pos == 4){								
								if(!(ctx instanceof OpcionesActivity))
								{				
									Intent intent = new Intent(ctx, OpcionesActivity.class);						
									ctx.startActivity(intent);
									ctx.finish();
								}
							}
						}
					});
			
		
			
			
						
	}

	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
	 * worker thread. ctx is used for the dialogs, the strings and the navigation.
	 */
	public class getDestacadosAsync extends AsyncTask<Void, Void, ArrayList<Receta>> {
		ProgressDialog dialog;
		/**
		 * An empty string means success. Every failure sets a message, which onPostExecute shows
		 * instead of opening the results screen.
		 */
		String error="";
		@Override
        protected void onPreExecute() 
        { 
			dialog = new ProgressDialog(ctx);
			dialog.show();
			
        }
  
        @Override
		protected ArrayList<Receta> doInBackground(Void... params) {
        	try {
        		
				return WSManager.getInstance().getDestacados();
			} catch (ClientProtocolException e) {
				error = ctx.getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (IOException e) {
				error = ctx.getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
    			
			// This line is reached only after one of the catch blocks has set error.
			return null;
        }
		
        @Override
        public void onPostExecute(ArrayList<Receta> res) {			
        	dialog.dismiss();
            // An empty error counts as success even when res is null or empty, and the results
            // screen still opens with that value.
            if(error.equals(""))
            {
            	// The results screen opens only while WSManager reports at least one open
            	// activity. Otherwise the fetched list is dropped and not cached. Only a non-empty
            	// list is cached: a result of size 0 leaves the cache null, so the next tap
            	// fetches again.
            	if(WSManager.getInstance().getOpenActivities().size() > 0){
            		if(res != null && res.size() > 0){
            			WSManager.getInstance().setDestacados(res);
            		}
            		Intent intent = new Intent(ctx, ResultadosActivity.class);
            		intent.putExtra("recetas", res);
            		intent.putExtra("titulo", ctx.getResources().getString(R.string.destacados));
			    			
					ctx.startActivity(intent);
					ctx.finish();
            	}
            	            	
            }
            else
            {
            	// The alert is not cancelable, so only OK closes it, and OK always navigates back
            	// to CanalCocinaActivity.
            	AlertDialog.Builder guardar = new AlertDialog.Builder(ctx);
            	guardar.setMessage(error);
            	guardar.setCancelable(false);
            	guardar.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int id) {                  
                        dialog.dismiss();
                        Intent intent = new Intent(ctx, CanalCocinaActivity.class);
                		ctx.startActivity(intent);
            			ctx.finish();
                      }
                    });
            	AlertDialog alert = guardar.create();
            	alert.show();
            }
            
            
		}
    	
		
		
    }
	
}
