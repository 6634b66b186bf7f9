/*
 * Acts as the entry screen. It writes the timeout, site and format IDs into the static fields of
 * SASV2Configurations, then passes each lifecycle step, key release and back press to the shared
 * SmartAdServer instance. onCreate sets the configuration before calling
 * SmartAdServer.getInstance().onCreate, and onResume hands over the home page ID along with the
 * activity. The button opens SASSecondActivity, which overwrites the same static configuration.
 */
package com.cyvitra.sasv2.testActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyvitra.sasv2.R;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SmartAdServer;

public class SASMainActivity extends Activity {

	private final int ID_SITE = 47728;
	private final String ID_PAGE_HOME = "325743";
	private final int ID_BANNER = 20444;
	private final int ID_INTERSTICIAL = 20445;
	private final int ID_VIDEOBANNNER = 20446;
	private RelativeLayout content=null;

	Button btnAct = null;

	/**
	 * Metodo sobre escrito para efectuar operaciones al crear el activity
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btnAct = (Button)findViewById(R.id.btnActivity);
		btnAct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(SASMainActivity.this,SASSecondActivity.class));
			}
		});
		SASV2Configurations.enableDebugMode();
		// These assignments are static, so they stay in force for later activities in the process
		// until another screen writes them again, as SASSecondActivity does.
		SASV2Configurations.CONNECTION_TIMEOUT = 10000;
		SASV2Configurations.ID_SITE = ID_SITE;
		SASV2Configurations.ID_BANNER = ID_BANNER;
		SASV2Configurations.ID_INTERSTICIAL = ID_INTERSTICIAL;
		SASV2Configurations.ID_VIDEOBANNNER = ID_VIDEOBANNNER;	
		SASV2Configurations.isBannerExpandible = true;
		content = (RelativeLayout)findViewById(R.id.content_app);		

		// Runs after the configuration above has been written, so the instance can read the IDs
		// just set.
		SmartAdServer.getInstance().onCreate(this);

	}

	/**
	 * Sobre escribimos el meétodo por defecto para añadir menus
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Metodo sobre escrito que avisa a SmartAdServer cuando el
	 * activity vuelve a obtener el foco
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SmartAdServer.getInstance().onResume(ID_PAGE_HOME,this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SmartAdServer.getInstance().onPause();

	}

	/**
	 * Forwards every key release, then runs the default handling whatever onKeyUp returns.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		SmartAdServer.getInstance().onKeyUp(keyCode,msg);
		return super.onKeyUp(keyCode, msg);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SmartAdServer.getInstance().onStop();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SmartAdServer.getInstance().onRestart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	


		SmartAdServer.getInstance().onDestroy();
	}

	/**
	 * If SmartAdServer.onBackPressed returns true, the press counts as handled and the activity
	 * stays open. Only when it returns false does the default back navigation run.
	 */
	public void onBackPressed() {
		if(!SmartAdServer.getInstance().onBackPressed())
		{
			super.onBackPressed();
		}
	}
}
