/*
 * A second screen with the same lifecycle forwarding to the SmartAdServer singleton as
 * SASMainActivity. Its onCreate writes zero IDs and sets USE_SAS_ID_EXAMPLE in
 * SASV2Configurations, and its button starts another instance of this same activity. Because the
 * configuration fields are static, these values replace the ones the main screen set, for the rest
 * of the process. Unlike the main screen, it does not call SmartAdServer from onCreate.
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

public class SASSecondActivity extends Activity {

	private final int ID_SITE = 0;
	private final String ID_PAGE_HOME = "";
	private final int ID_BANNER = 0;
	private final int ID_INTERSTICIAL = 0;
	private final int ID_VIDEOBANNNER = 0;
	private RelativeLayout content=null;
	
	Button btnAct = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_2);
		
		btnAct = (Button)findViewById(R.id.btnActivity);
		btnAct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each click pushes a new copy of SASSecondActivity onto the back stack, so back
				// presses step through every copy in turn.
				startActivity(new Intent(SASSecondActivity.this,SASSecondActivity.class));
			}
		});
		
		SASV2Configurations.enableDebugMode();
		SASV2Configurations.CONNECTION_TIMEOUT = 10000;
		SASV2Configurations.USE_SAS_ID_EXAMPLE = true;
		// These overwrite the IDs SASMainActivity wrote, and the new values hold for every later
		// screen as well.
		SASV2Configurations.ID_SITE = ID_SITE;
		SASV2Configurations.ID_BANNER = ID_BANNER;
		SASV2Configurations.ID_INTERSTICIAL = ID_INTERSTICIAL;
		SASV2Configurations.ID_VIDEOBANNNER = ID_VIDEOBANNNER;			
		content = (RelativeLayout)findViewById(R.id.content_app);	
		
	}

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
		// Runs on every return to the foreground, including when a copy pushed above this one is
		// closed.
		SmartAdServer.getInstance().onResume(ID_PAGE_HOME,this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SmartAdServer.getInstance().onPause();

	}
		
	
	/**
	 * Every key release is forwarded first, and the default handling runs afterwards regardless of
	 * the result.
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
	
	public void onBackPressed() {
		// Back navigation happens only when SmartAdServer reports that it did not consume the
		// press.
		if(!SmartAdServer.getInstance().onBackPressed())
		{
			super.onBackPressed();
		}
	}
}
