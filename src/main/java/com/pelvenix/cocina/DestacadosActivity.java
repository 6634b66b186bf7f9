/*
 * Shows a fading loading layer while the featured recipes are fetched, then opens
 * ResultadosActivity with them and closes itself. On every resume the screen marks itself as
 * WSManager's current activity and joins WSManager's shared list of open screens. onDestroy
 * removes it from that list again. If WSManager already holds the featured list, the screen
 * forwards at once. Otherwise it starts getDestacadosAsync, whose onPostExecute either forwards
 * the results or shows an error dialog that leads to CanalCocinaActivity.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class DestacadosActivity extends Activity{

	getDestacadosAsync task;

	@Override
	protected void onResume() {
		super.onResume();
		WSManager.getInstance().setActivity(this);
        // The shared list is created lazily by whichever screen needs it first. The contains check
        // matters because onResume runs every time the screen comes back, and without it the same
        // activity would be added more than once.
        if (WSManager.getInstance().getOpenActivities() == null) WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
        if (!WSManager.getInstance().getOpenActivities().contains(this)) WSManager.getInstance().getOpenActivities().add(this);
        
		//Ponemos la capa del loading
		View seccionLayout = getLayoutInflater().inflate(R.layout.loading, null);
		// Alpha goes from 0 to 1 over 1000 ms with deceleration, so the loading layer fades in
		// quickly and then settles.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(new DecelerateInterpolator());

		anim.setDuration(1000);
		seccionLayout.startAnimation(anim);
        
        setContentView(seccionLayout);
        
        getSharedPreferences("com.pelvenix.cocina", MODE_PRIVATE);
		
		//1. Destacados
		if(WSManager.getInstance().getArrayDestacados() == null){
			// Only fetched when nothing is cached yet and no fetch of this screen is running. The
			// task replaces this screen when it finishes.
			if (task == null) {
				task = new getDestacadosAsync();
				task.execute();
			}
		}else{
			Intent i = new Intent(DestacadosActivity.this,ResultadosActivity.class);
			// The list travels through the Serializable extra overload, so every Receta in it must
			// serialize.
			i.putExtra("recetas", WSManager.getInstance().getArrayDestacados());
			i.putExtra("titulo", getResources().getString(R.string.destacados));
		
			startActivity(i);
			// Finishing here keeps the loading layer out of the back stack behind the results
			// screen.
			finish();
		}
	}

	public class getDestacadosAsync extends AsyncTask <Void, Void, ArrayList<Receta>>{

		/**
		 * An empty string means success. Each catch fills it, with WSException supplying its own
		 * message.
		 */
		String error = "";
		
		@Override
		protected ArrayList<Receta> doInBackground(Void ... things) {
			try {
				return WSManager.getInstance().getDestacados();
			} catch (ClientProtocolException e) {					
				error = getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (IOException e) {						
				error = getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				error = e.getMessage();
					e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onPostExecute(ArrayList<Receta> res){
			// Any failure fills error, which is shown instead of opening the results screen.
			if(error.equals("")){
				// The results screen opens only while the shared list still tracks some screen.
				if(WSManager.getInstance().getOpenActivities().size() > 0){
					// Only a non-empty result is cached, so a null or empty fetch leaves the cache
					// null and the next resume fetches again. The result is forwarded either way.
					if(res != null && res.size() > 0) WSManager.getInstance().setDestacados(res);
					Intent i = new Intent(DestacadosActivity.this,ResultadosActivity.class);
					i.putExtra("recetas", res);
					i.putExtra("titulo", getResources().getString(R.string.destacados));
					startActivity(i);
					finish();
				}
			}else{
				AlertDialog.Builder guardar = new AlertDialog.Builder(DestacadosActivity.this);
				guardar.setMessage(error);
				// The dialog cannot be dismissed by back or an outside tap, so OK is the only way
				// forward.
				guardar.setCancelable(false);
				guardar.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {				
						dialog.dismiss();
						Intent i = new Intent(DestacadosActivity.this,CanalCocinaActivity.class);
						startActivity(i);
						finish();
					}
				});
				AlertDialog alert = guardar.create();
				alert.show();
			}
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Guarded because the shared list may never have been created.
		if (WSManager.getInstance().getOpenActivities() != null)
            WSManager.getInstance().getOpenActivities().remove(this);
	}
}
