/*
 * Lets a logged-in user give a recipe a rating of one to five eggs and an optional comment, and
 * sends them through WSManager. Egg taps update valoracion and redraw the eggs through
 * configurarVistaHuevos. Send opens a login prompt when WSManager has no user; otherwise non-empty
 * text starts addCommentAsync, whose onPostExecute starts addRatingAsync, and empty text starts
 * addRatingAsync alone. A successful rating builds a Receta_comments entry from valoracion and
 * comentarioEnviado, hands it to WSManager.setRc for the reviews list, and closes the screen after
 * a confirmation dialog. Both tasks show a progress dialog and report failures through
 * WSManager.showError.
 */
package com.pelvenix.cocina;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.model.Receta_comments;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class ValorarActivity extends CanalCocinaMasterActivity{
	private Receta receta;
	private Typeface helvetica;
	private Typeface helveticaBold;
	
	ImageButton menu;
	ImageButton huevo1, huevo2, huevo3, huevo4, huevo5;
	
	/**
	 * Selected egg count, from 0 (none) to 5; tapping the egg that is already selected sets it
	 * back to 0. It is sent as the rating even when it is 0, because Send does not check it.
	 */
	private Integer valoracion = 0;
	/**
	 * Holds the text as it was when Send was pressed, so the comment handed back after success
	 * matches what was sent. It is emptied when the comment request fails.
	 */
	private String comentarioEnviado = "";
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.valorar_add);
		
		this.configureActionBar();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// This screen becomes WSManager's current activity as soon as it is created, whereas
		// ValoracionesActivity does this in onResume.
		WSManager.getInstance().setActivity(this);
		
		if(WSManager.getInstance().getOpenActivities() == null)
    		WSManager.getInstance().setOpenActivities(new ArrayList<>());
		WSManager.getInstance().getOpenActivities().add(this);
		
		this.helveticaBold = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf");
		this.helvetica =  Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");
		
		// The intent must carry the recipe under "receta"; its id is what both requests send.
		this.receta = (Receta) this.getIntent().getExtras().get("receta");
		
		final EditText comentario = (EditText) this.findViewById(R.id.valor_edit_text);

		Button enviar = (Button) this.findViewById(R.id.sendButton);
		enviar.setTypeface(this.helveticaBold);
		
		enviar.setVisibility(View.VISIBLE);
		
		enviar.setText(this.getResources().getString(R.string.enviar));
		
		enviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Without a logged-in user nothing is sent. The dialog can only be closed through
				// OK, which opens LoginActivity with the "valorar" flag and the rating header text
				// as section title.
				if(WSManager.getInstance().getUsuario() == null){
					
					AlertDialog.Builder guardar = new AlertDialog.Builder(ValorarActivity.this);
					guardar.setMessage(ValorarActivity.this.getResources().getString(R.string.text_valorar_info_logueo));
					guardar.setCancelable(false);
					guardar.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							Intent intent = new Intent(ValorarActivity.this, LoginActivity.class);
	        				intent.putExtra("valorar", true);
	        				intent.putExtra(LoginActivity.SECTIONTITLE, ValorarActivity.this.getResources().getString(R.string.valorarheader));
	        				startActivity(intent);
							
						}
					});
					
					AlertDialog alert = guardar.create();
					alert.show();
					
				}else{
					
					// The text is captured before any request starts, so later edits to the field
					// do not change the entry built after success.
					comentarioEnviado = comentario.getText().toString();
					
					// The text is not trimmed, so text made only of spaces still goes out as a
					// comment.
					if(!comentario.getText().toString().equals("")){
						new addCommentAsync().execute(receta.getId().toString(), comentario.getText().toString());
					}else{
						new addRatingAsync().execute(receta.getId().toString(), valoracion.toString());
					}
				}
			}
		});
		
		this.huevo1 = (ImageButton) this.findViewById(R.id.valor_1_btn);
		this.huevo2 = (ImageButton) this.findViewById(R.id.valor_2_btn);
		this.huevo3 = (ImageButton) this.findViewById(R.id.valor_3_btn);
		this.huevo4 = (ImageButton) this.findViewById(R.id.valor_4_btn);
		this.huevo5 = (ImageButton) this.findViewById(R.id.valor_5_btn);
		
		// Each egg button N sets valoracion to N, or back to 0 if N was already chosen, then
		// redraws. With 3 selected, tapping egg 3 clears all eggs and tapping egg 5 fills all
		// five.
		this.huevo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(valoracion == 1){
					valoracion = 0;
				}else{
					valoracion = 1;
				}
				configurarVistaHuevos();			
			}
		});			
		
		this.huevo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(valoracion == 1){
					valoracion = 0;
				}else{
					valoracion = 1;
				}
				configurarVistaHuevos();			
			}
		});
		
		this.huevo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(valoracion == 2){
					valoracion = 0;
				}else{
					valoracion = 2;
				}
				configurarVistaHuevos();			
			}
		});
		
		this.huevo3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(valoracion == 3){
					valoracion = 0;
				}else{
					valoracion = 3;
				}
				configurarVistaHuevos();			
			}
		});
		
		this.huevo4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(valoracion == 4){
					valoracion = 0;
				}else{
					valoracion = 4;
				}
				configurarVistaHuevos();			
			}
		});
		
		this.huevo5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(valoracion == 5){
					valoracion = 0;
				}else{
					valoracion = 5;
				}
				configurarVistaHuevos();			
			}
		});
	}
	
	public void onBackPressed(){
		this.finish();
	}
	
	public void onDestroy(){
		super.onDestroy();
		if(WSManager.getInstance().getOpenActivities() != null)
    		WSManager.getInstance().getOpenActivities().remove(this);
	}
	
	/**
	 * Fills eggs 1 through valoracion with egg_act and the rest with egg_not; for example, 2 gives
	 * two filled and three empty eggs. Until the first tap the eggs keep the look set by the
	 * layout, and values outside 0 to 5 match no case and change nothing.
	 */
	public void configurarVistaHuevos(){
		switch (this.valoracion) {
		case 0:
			this.huevo1.setBackgroundResource(R.drawable.egg_not);
			this.huevo2.setBackgroundResource(R.drawable.egg_not);
			this.huevo3.setBackgroundResource(R.drawable.egg_not);
			this.huevo4.setBackgroundResource(R.drawable.egg_not);
			this.huevo5.setBackgroundResource(R.drawable.egg_not);
			break;
		case 1:
			this.huevo1.setBackgroundResource(R.drawable.egg_act);
			this.huevo2.setBackgroundResource(R.drawable.egg_not);
			this.huevo3.setBackgroundResource(R.drawable.egg_not);
			this.huevo4.setBackgroundResource(R.drawable.egg_not);
			this.huevo5.setBackgroundResource(R.drawable.egg_not);
			break;
		case 2:
			this.huevo1.setBackgroundResource(R.drawable.egg_act);
			this.huevo2.setBackgroundResource(R.drawable.egg_act);
			this.huevo3.setBackgroundResource(R.drawable.egg_not);
			this.huevo4.setBackgroundResource(R.drawable.egg_not);
			this.huevo5.setBackgroundResource(R.drawable.egg_not);
			break;
		case 3:
			this.huevo1.setBackgroundResource(R.drawable.egg_act);
			this.huevo2.setBackgroundResource(R.drawable.egg_act);
			this.huevo3.setBackgroundResource(R.drawable.egg_act);
			this.huevo4.setBackgroundResource(R.drawable.egg_not);
			this.huevo5.setBackgroundResource(R.drawable.egg_not);
			break;
		case 4:
			this.huevo1.setBackgroundResource(R.drawable.egg_act);
			this.huevo2.setBackgroundResource(R.drawable.egg_act);
			this.huevo3.setBackgroundResource(R.drawable.egg_act);
			this.huevo4.setBackgroundResource(R.drawable.egg_act);
			this.huevo5.setBackgroundResource(R.drawable.egg_not);
			break;
		case 5:
			this.huevo1.setBackgroundResource(R.drawable.egg_act);
			this.huevo2.setBackgroundResource(R.drawable.egg_act);
			this.huevo3.setBackgroundResource(R.drawable.egg_act);
			this.huevo4.setBackgroundResource(R.drawable.egg_act);
			this.huevo5.setBackgroundResource(R.drawable.egg_act);
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		FlurryAgent.onPageView();
	}
	
	/**
	 * Same action-bar setup as the reviews screen: back icon, left margin on the existing layout
	 * params and closing on click, with the rating header as title.
	 */
	private void configureActionBar(){
		this.configureActionBarMaster(false);
		LinearLayout button = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.buttonpadding);
		ImageButton imgbutton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.actionbarbutton);
		imgbutton.setBackgroundResource(R.drawable.whitebackicon);
		ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) imgbutton.getLayoutParams();
		params.leftMargin = (int) getResources().getDimension(R.dimen.margin_buttonbar);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}});
		
		CanalCocinaTextView cctxt = (CanalCocinaTextView) getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle);
		cctxt.setText(getResources().getString(R.string.valorarheader));
	}
	
	/**
	 * Parameters are the recipe id and the rating, both as strings. A WSException sets error to its
	 * message, a protocol or IO failure to the connection error text.
	 */
	public class addRatingAsync extends AsyncTask<String, Void, Void>{
		String error = "";
		/**
		 * The dialog is built when the task is constructed, with ValorarActivity as its context.
		 * It is shown in onPreExecute and dismissed in onPostExecute whatever the outcome.
		 */
		ProgressDialog progress = new ProgressDialog(ValorarActivity.this);
		
		@Override
		protected void onPreExecute(){
			this.progress.setMessage(ValorarActivity.this.getResources().getString(R.string.enviandovaloracion));
			this.progress.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// On success error stays empty, which is how onPostExecute tells success from
				// failure.
				return WSManager.getInstance().addRating(arg0[0], arg0[1]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				this.error = ValorarActivity.this.getResources().getString(R.string.error_conection);
			} catch (IOException e) {
				e.printStackTrace();
				this.error = ValorarActivity.this.getResources().getString(R.string.error_conection);
			} catch (WSException e) {
				e.printStackTrace();
				this.error = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void res){
			this.progress.dismiss();
			if(this.error.equals("")){
				Receta_comments rc = new Receta_comments();
				// The entry is built from the current user's name and from valoracion and
				// comentarioEnviado as they stand when the reply arrives.
				rc.comm_autor = WSManager.getInstance().getUsuario().getName();
				rc.comm_coment = comentarioEnviado;
				rc.comm_evaluation = valoracion;
				Date date = new Date();
				// Date counts months from 0 and years from 1900, hence the +1 and +1900. Parts are
				// not zero-padded, so day 5 of month index 2 gives "5/3/" followed by the full
				// year.
				Integer dia = date.getDate();
				Integer mes  = date.getMonth() + 1;
				Integer year = date.getYear() + 1900;
				rc.comm_date = dia.toString() + "/" + mes.toString() + "/" + year.toString();
				// ValoracionesActivity.onResume reads this entry and adds it to the recipe's
				// comments.
				WSManager.getInstance().setRc(rc);
				
				AlertDialog.Builder guardar = new AlertDialog.Builder(ValorarActivity.this);
				guardar.setMessage(ValorarActivity.this.getResources().getString(R.string.receta_valorada_ok_text));
				guardar.setCancelable(false);
				// Finishing here returns to the screen that started this one, whose onResume then
				// picks up the stored entry.
				guardar.setPositiveButton(ValorarActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						ValorarActivity.this.finish();
					}
				});			
				AlertDialog alert = guardar.create();
				alert.show();	
			}else{
        		// The message is the generic error text with the task's error appended.
        		WSManager.getInstance().showError(ValorarActivity.this, ValorarActivity.this.getResources().getString(R.string.error) + this.error);
        	}
		}
	}
	
	public class addCommentAsync extends AsyncTask<String, Void, Void>{
		String error = "";
		ProgressDialog progress = new ProgressDialog(ValorarActivity.this);
		
		public void onPreExecute(){
			this.progress.setMessage(ValorarActivity.this.getResources().getString(R.string.enviandovaloracion));
			this.progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Runs off the UI thread and sends only the comment text; the rating follows in a
				// second request.
				return WSManager.getInstance().addComment(params[0], params[1]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				this.error = ValorarActivity.this.getResources().getString(R.string.error_conection);
			} catch (WSException e) {
				this.error = e.getMessage();
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				this.error = ValorarActivity.this.getResources().getString(R.string.error_conection);
			}
			return null;
		}
		
		public void onPostExecute(Void res){
			this.progress.dismiss();
			// The rating request starts once the comment request has ended, whether or not that
			// failed. Any comment error is shown while the rating is being sent, and a comment
			// that failed is not handed back to the list.
			new addRatingAsync().execute(receta.getId().toString(), valoracion.toString());
			// comentarioEnviado is cleared within this same UI-thread call. So it is already empty
			// when the rating task's onPostExecute, which runs later, builds the entry.
			if(!this.error.equals("")){
				comentarioEnviado = "";
        		WSManager.getInstance().showError(ValorarActivity.this, ValorarActivity.this.getResources().getString(R.string.error) + this.error);
        	}
		}
	}
}
