/*
 * Shows the comments of the recipe passed in the launching intent as a list, and opens
 * ValorarActivity to rate it. The screen joins WSManager's shared open-activities list in onCreate
 * and leaves it in onDestroy. Each onResume makes it WSManager's current activity and, when
 * WSManager holds a rating from the rating screen, adds it to the recipe's comments and refreshes
 * the list. A Flurry session starts in onCreate and ends in onStop.
 */
package com.pelvenix.cocina;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvenix.cocina.adapters.ComentariosAdapter;
import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ValoracionesActivity extends CanalCocinaMasterActivity{
	
	private Receta receta;
	private Typeface helvetica;
	private Typeface helveticaBold;
	private ComentariosAdapter comAdapter;
	
	ImageButton menu;
	
	Integer backCount = 0;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.valorar_list);
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// The launching intent must carry the recipe as an extra under "receta"; getExtras()
		// returns null when an intent has no extras, so this line fails without one.
		this.receta = (Receta) this.getIntent().getExtras().get("receta");
		
		this.configureActionBar();
		
		// The open-activities list is created lazily by whichever screen starts first;
		// ValorarActivity and Video make the same check, so all of them add to one shared list.
		if(WSManager.getInstance().getOpenActivities() == null)
    		WSManager.getInstance().setOpenActivities(new ArrayList<>());
		
		WSManager.getInstance().getOpenActivities().add(this);
		
		this.helveticaBold = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf");
		this.helvetica =  Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");	
		
		Button valorar = (Button) this.findViewById(R.id.add_comment);
		// The same recipe object is passed on, so the rating screen sends its requests against
		// this recipe's id.
		valorar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ValoracionesActivity.this, ValorarActivity.class);
				intent.putExtra("receta", receta);
				startActivity(intent);
			}
		});
		
		this.comAdapter = new ComentariosAdapter(this);
		
		// onResume later appends to the recipe's comment list and calls notifyDataSetChanged on
		// this adapter to redraw the list.
		this.comAdapter.setComentarios(this.receta.getComments());
		
		ListView valoraciones = (ListView) this.findViewById(R.id.valoraciones_list);
		valoraciones.setAdapter(this.comAdapter);
		
	}
	
	public void onBackPressed(){
		this.finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		WSManager.getInstance().setActivity(this);
		FlurryAgent.onPageView();
		// A rating sent from ValorarActivity is passed back through WSManager.getRc() and appended
		// here when this screen comes back to the front. The recipe may have no comment list yet,
		// so one is created before adding. WSManager keeps the rating until the recipe sheet
		// closes, so later resumes must not add it again.
		if(WSManager.getInstance().getRc() != null){
			if(this.receta.getComments() == null){
				this.receta.setComments(new ArrayList<>());
			}
			if(!this.receta.getComments().contains(WSManager.getInstance().getRc())){
				this.receta.getComments().add(WSManager.getInstance().getRc());
			}
			this.comAdapter.notifyDataSetChanged();
		}
	}
	
	public void onDestroy(){
		super.onDestroy();
		if(WSManager.getInstance().getOpenActivities() != null)
    		WSManager.getInstance().getOpenActivities().remove(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Turns the shared action-bar button into a back control with the reviews title: it gets the
	 * back icon and a left margin, and a click on its surrounding layout closes the screen.
	 */
	private void configureActionBar(){
		this.configureActionBarMaster(false);
		LinearLayout button = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.buttonpadding);
		ImageButton imgbutton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.actionbarbutton);
		imgbutton.setBackgroundResource(R.drawable.whitebackicon);
		// The margin is written into the button's existing layout params object; no new params
		// object is set on the view.
		ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) imgbutton.getLayoutParams();
		params.leftMargin = (int) getResources().getDimension(R.dimen.margin_buttonbar);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}});
		
		CanalCocinaTextView cctxt = (CanalCocinaTextView) getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle);
		cctxt.setText(getResources().getString(R.string.text_valoraciones));
	}
	
}
