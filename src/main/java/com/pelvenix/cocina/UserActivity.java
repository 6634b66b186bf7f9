/*
 * Shows the logged-in user's name, mail and picture from WSManager, and offers logout through an
 * action-bar button. Logging out clears the shared user and blanks the stored mail and password.
 * It then empties the local personal recipe and favourite tables and closes the screen. Like the
 * other screens, it adds itself to the WSManager open-activities list on create and removes itself
 * on destroy.
 */
package com.pelvenix.cocina;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class UserActivity extends CanalCocinaMasterActivity{

	private ImageButton back;
	private DataBaseManager dbm;
	private SQLiteDatabase db;
	private ImageView imageView;
	ImageButton menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.usuariolayout);
		
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		
		// Registers this screen as the current one in WSManager before the profile fields are read
		// from it.
		WSManager.getInstance().setActivity(this);
		
		if (WSManager.getInstance().getOpenActivities() == null) {
			WSManager.getInstance().setOpenActivities(new ArrayList<>());
		}
		WSManager.getInstance().getOpenActivities().add(this);
		
		// Must run before the imageView listener is attached, because configureActionBar is where
		// imageView is looked up and assigned.
		configureActionBar();
	
		//creamos la DATABASE
		AlmanacSQLiteDatabaseAdapter dbAdapter = AlmanacSQLiteDatabaseAdapter.getInstance(this,"canalcocinadatabase191113.sqlite");
	
		// The same database file as the other screens; dbm is used only by the logout handler.
		db = dbAdapter.getWritableDatabase();
		
		dbm = new DataBaseManager(this, db);
		
		TextView userName = (TextView) findViewById(R.id.user_info_name);
		userName.setText(WSManager.getInstance().getUsuario().getName());
		
		TextView userMail = (TextView) findViewById(R.id.user_info_mail);
		userMail.setText(WSManager.getInstance().getUsuario().getMail());
		
		ImageView userImg = (ImageView) findViewById(R.id.user_info_image);
		userImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The placeholder drawable is shown until the image at the user's URL has been loaded.
		UrlImageViewHelper.setUrlDrawable(userImg, WSManager.getInstance().getUsuario().getImage(), R.drawable.prueba_foto);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(UserActivity.this);
				dlg.setMessage(getResources().getString(R.string.logout_exit)+" "+WSManager.getInstance().getUsuario().getName()+"?");
				dlg.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
				});
				dlg.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Logout clears the shared user, blanks the stored mail and password,
			        	   // and empties both local tables, in that order, before closing.
			        	   WSManager.getInstance().setUsuario(null);
			        	   
			        	   SharedPreferences sp = getSharedPreferences("com.pelvenix.cocina",Context.MODE_PRIVATE);
							
			        	   SharedPreferences.Editor edit = sp.edit();
			        	   
			        	   edit.putString("mail", "");
			        	   edit.putString("pass", "");
			        	   // commit() writes the blanked credentials synchronously before the
			        	   // table deletes run.
			        	   edit.commit();
			        	   // A failing delete is only printed. The screen still finishes with the
			        	   // user and credentials already cleared.
			        	   try {
							dbm.makeSentence("DELETE FROM Mis_Recetas;");
							dbm.makeSentence("DELETE FROM Favoritos;");
			        	   } catch (Exception e) {
							e.printStackTrace();
			        	   }
			        	   UserActivity.this.finish();
			           }
			       });
			       dlg.show();
			}
			
		});
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (WSManager.getInstance().getOpenActivities() != null) {
			WSManager.getInstance().getOpenActivities().remove(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
	}
	
	private void configureActionBar() {
	    configureActionBarMaster(false);
	    
	    View view = getActionBar().getCustomView();
		
		// The right-hand action-bar image is reused here as the logout button.
		imageView = (ImageView) view.findViewById(R.id.actionbarbuttonright);
		
		CanalCocinaTextView headerText = (CanalCocinaTextView) view.findViewById(R.id.actionbarheadertitle);
		headerText.setText(getResources().getString(R.string.text_ficha_usuario));
		
		ImageButton imageButton = (ImageButton) view.findViewById(R.id.actionbarbutton);
		imageButton.setBackgroundResource(R.drawable.whitebackicon);
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imageButton.getLayoutParams();
		marginParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_buttonbar);
		
		imageView.setImageResource(R.drawable.exitbutton);

		// The padding container around the back icon receives the tap, so the whole area closes
		// the screen.
		LinearLayout buttonContainer = (LinearLayout) view.findViewById(R.id.buttonpadding);
		buttonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserActivity.this.finish();
			}
		});
		
	}

}
