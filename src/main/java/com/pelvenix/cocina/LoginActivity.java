/*
 * Signs a user in from a mail and password form, then copies the account's own and favourite
 * recipes from the web service into the local SQLite tables before closing. The login button
 * checks the input, then starts getLoginAsync, which clears the local recipe tables and calls
 * WSManager.login. On success, sincronizarRecetas starts up to two download tasks. Each branch,
 * whether it runs a task or is skipped, adds one to count through finishActivity. The screen
 * closes when count reaches 2. The activity also registers itself in WSManager's list of open
 * activities, which back() uses to decide whether leaving means exiting the app.
 */
package com.pelvenix.cocina;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.controllers.FavoritosController;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.model.Usuario;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class LoginActivity extends CanalCocinaMasterActivity {
	
	private ImageButton menu;

	private ProgressBar progress;
	
	private String userMail;
	private String userPass;
	
	/**
	 * Completion tally read by finishActivity: it reaches 2 either from the two sync branches
	 * adding 1 each, or from one call with 2 when login returns no user and no error. It is never
	 * reset.
	 */
	private int count = 0;
	
	private String title;
	
	/**
	 * Read from the "user" preference key; when true, the form is prefilled with the stored mail
	 * and password.
	 */
	private Boolean rememberPass;
	
	private SharedPreferences sp;
	
	private SQLiteDatabase db;
	private DataBaseManager dbm;
	
	private Typeface helveticaBold;
	private Typeface helvetica;
	
	private FavoritosController fController;
	
	/**
	 * Set from the "valorar" intent extra; when true, finishing skips setResult(RESULT_OK).
	 */
	private boolean fromValorar = false;
	
	/**
	 * Created only in sincronizarRecetas, so it stays null on paths that finish without a
	 * successful login.
	 */
	private ProgressDialog dialog;
	
	public static String SECTIONTITLE = "sectiontitle";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginlayout);
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// The shared list may not exist yet, so it is created before this activity adds itself;
		// onDestroy removes it again.
		if(WSManager.getInstance().getOpenActivities() == null) {
			WSManager.getInstance().setOpenActivities(new ArrayList<>());
		}
		WSManager.getInstance().getOpenActivities().add(this);
		
		helveticaBold = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf");
		helvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");
		
		fController = new FavoritosController();
		
		// Any failure reading the extra falls back to false.
		try {
			fromValorar = getIntent().getBooleanExtra("valorar", false);
		}catch(Exception e) {
			fromValorar = false;
		}
		
		//##############################
		//### CONFIGURACION DE VISTA ###
		//##############################
		
		final EditText mail = (EditText) findViewById(R.id.login_mail);
		mail.setTypeface(helvetica);
		final EditText pass = (EditText) findViewById(R.id.login_passwd);
		pass.setTypeface(helvetica);
		final TextView text = (TextView) findViewById(R.id.logintext);
		text.setTypeface(helveticaBold);
		text.setText(getResources().getString(R.string.logintext).toUpperCase());
		
		//###################################
		//### CONFIGURACION MAIL Y PASSWD ###
		//###################################
		
		sp = this.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE);
		rememberPass = sp.getBoolean("user", false);

		// Both the login task and the sync tasks write through dbm, so it must exist before the
		// login button can be used.
		final AlmanacSQLiteDatabaseAdapter adapter = AlmanacSQLiteDatabaseAdapter.getInstance(this, "canalcocinadatabase191113.sqlite");
        db = adapter.getWritableDatabase();
        dbm = new DataBaseManager(this, db);
		
		if(rememberPass) {
			mail.setText(sp.getString("mail", ""));
			pass.setText(sp.getString("pass", ""));
		}
		
		progress = (ProgressBar) findViewById(R.id.progressbar);

		//REGISTRO
		
		Button register = (Button) findViewById(R.id.login_user_register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				if(title != null){
					intent.putExtra(SECTIONTITLE, title);
				}
				startActivity(intent);
			}
		});
		

		//BOTON DE LOGIN
		
		final Button enviar = (Button) findViewById(R.id.loginenviar);
		enviar.setVisibility(View.VISIBLE);
		enviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amagarTeclat();
				userMail = mail.getText().toString().replace(" ", "");
				userPass = pass.getText().toString();
				if(!checkMail(userMail)) {
					WSManager.getInstance().showError(LoginActivity.this , "Formato de E-mail incorrecto");
				} else if(!checkPass(userPass)) {
					WSManager.getInstance().showError(LoginActivity.this , "Contraseña demasiado corta");
				} else {
					// Favourites saved before sign-in are loaded from file only once, and only if
					// WSManager does not hold them yet. finishActivity clears them after the sync.
					if(WSManager.getInstance().getFavoritosSinLogin() == null) {
						WSManager.getInstance().setFavoritosSinLogin(fController.getFavoritosFromFile());
					}
					new getLoginAsync().execute(userMail, userPass);
				}
			}
		});
		
		// The section title comes from the caller; register passes the same title on to
		// RegisterActivity.
		if(getIntent() != null){
			title = getIntent().getStringExtra(SECTIONTITLE);
			configureActionBar(title);
		}else{
			configureActionBar("Login");
		}
	}
	
    @Override
    public void onBackPressed() {
    	back();
    }
    
    /**
     * When this is the only open activity, leaving needs a confirmation dialog because closing it
     * exits the app; otherwise it just finishes.
     */
    public void back() {
    	if(WSManager.getInstance().getOpenActivities().size() == 1) {
        	AlertDialog.Builder guardar = new AlertDialog.Builder(this);
            guardar.setMessage(getResources().getString(R.string.salirapp));
            guardar.setCancelable(false);
            guardar.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	dialog.dismiss();                        
                	LoginActivity.this.finish();
                  
                }
            });
            guardar.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {                       
                  dialog.dismiss();
                }
            });
            AlertDialog alert = guardar.create();
            alert.show();
        } else {
        	finish();
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Marks this as WSManager's current activity each time it comes to the foreground.
    	WSManager.getInstance().setActivity(this);
    	FlurryAgent.onPageView();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if(WSManager.getInstance().getOpenActivities() != null) {
    		WSManager.getInstance().getOpenActivities().remove(this);
    	}    	
    }
    
    public void amagarTeclat() {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Without a focused view the token is null and the keyboard is left as it is.
		inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    //################################
    //### CHEQUEAR DATOS DE USUARIO ### 
    //################################
    
    private boolean checkMail(String email) {
    	return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
    
    private boolean checkPass(String pass) {
    	// Needs at least four characters: "abc" fails, "abcd" passes; null fails.
    	if (pass != null && pass.length() > 3) {
    		return true;
    	}
    	return false;
    }
    
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile(
"[a-zA-Z0-9+._%-+]{1,256}" +
"@" +
"[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" +
"(" +
"\\." +
"[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" +
")+");
	
	public class getLoginAsync extends AsyncTask<String, Void, Usuario>{

		/**
		 * Stays empty unless doInBackground catches an exception; onPostExecute checks it before
		 * looking at the result.
		 */
		String error = "";
		
		@Override
		public void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Usuario doInBackground(String... arg0) {
			try {
				
				// Local Mis_Recetas and Favoritos rows are deleted before the login call, so they
				// are gone even if login then fails. Delete errors are only logged.
				try {
					dbm.makeSentence("DELETE FROM Mis_Recetas;");
					dbm.makeSentence("DELETE FROM Favoritos;");
					
				}catch (Exception e) {e.printStackTrace();}
				
				// Network and protocol errors become the connection message. A WSException keeps
				// its own message, which onPostExecute compares with "login error".
				return WSManager.getInstance().login(arg0[0], arg0[1]);
			} catch (ClientProtocolException e) {
				error = LoginActivity.this.getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (IOException e) {
				error = LoginActivity.this.getResources().getString(R.string.error_conection);
				e.printStackTrace();
			} catch (WSException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Usuario res) {
			progress.setVisibility(View.GONE);
			// A recorded error takes priority over the result. "login error" gets the
			// wrong-credentials message; any other text is shown after the generic error prefix.
			if (!error.equals("")) {
				if(error.equals("login error")) {
					WSManager.getInstance().showError(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_user_data_ko));
				} else {
					WSManager.getInstance().showError(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error) + error);
				}
			} else if(res != null) {
				// The typed mail and password are copied onto the returned user before it becomes
				// WSManager's current user.
				res.setMail(userMail);
				res.setPass(userPass);
				WSManager.getInstance().setUsuario(res);
				
				// Stores mail, password and name for the next visit. The "user" flag that enables
				// prefilling is not written here.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("mail", userMail);
				editor.putString("pass", userPass);
				editor.putString("name", res.getName());
				editor.commit();
				
				sincronizarRecetas(res);
			} else {
				// No user and no error counts as both sync branches done at once, so count jumps
				// to 2 and the screen closes.
				finishActivity(2);
			}
		}
	}
	
	/**
	 * Shows a blocking progress dialog, then handles each recipe list independently. A null id
	 * list calls finishActivity(1) at once. Otherwise the task's onPostExecute does it later, so
	 * either way exactly two increments happen per successful login.
	 */
	public void sincronizarRecetas(Usuario user) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading_syncronizando));
		dialog.setCancelable(false);
		dialog.show();
		
		if(user.getIdMisRecetas() != null) {
			new syncroMisRecetas().execute(user);
		} else {
			finishActivity(1);
		}
		
		if(user.getIdFavoritas() != null) {
			new syncroFavoritos().execute(user);
		} else {
			finishActivity(1);
		}
	}
	
	public class syncroFavoritos extends AsyncTask<Usuario, Void, Void> {
		
		@Override
		protected Void doInBackground(Usuario... params) {
			
			// Each id string is parsed to an int, its detail is fetched and stored as a favourite.
			// Any failure skips only that id, so one bad id does not stop the rest.
			for(int i = 0; i < params[0].getIdFavoritas().size(); i++) {
				try {
					Receta rec = new Receta();
					rec.setId(Integer.parseInt(params[0].getIdFavoritas().get(i)));
					dbm.addRecetaFavoritos(WSManager.getInstance().getDetalleReceta(rec));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (WSException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void res) {
			finishActivity(1);
		}
	}
	
	public class syncroMisRecetas extends AsyncTask<Usuario, Void, Void> {
		
		@Override
		protected Void doInBackground(Usuario... params) {
			
			// Same loop as syncroFavoritos, but it stores each fetched recipe with
			// addRecetaMisRecetas.
			for(int i = 0; i < params[0].getIdMisRecetas().size(); i++) {
				try {
					Receta rec = new Receta();
					rec.setId(Integer.parseInt(params[0].getIdMisRecetas().get(i)));
					dbm.addRecetaMisRecetas(WSManager.getInstance().getDetalleReceta(rec));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (WSException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void res) {
			finishActivity(1);
		}
	}
	
	/**
	 * Used here as a completion counter rather than for a request code. The work runs only on the
	 * call that makes count exactly 2.
	 */
	@Override
	public void finishActivity(int i) {
		count = count+i;
		if(count == 2) {
			// Clears the pre-login favourites both in memory and in the saved file, since the
			// account's favourites now come from the server.
			WSManager.getInstance().setFavoritosSinLogin(null);
			fController.saveFavoritosFile(null);
			// the sync dialog only exists once a login succeeded
			if(dialog != null) {
				dialog.dismiss();
			}
			// This activity added itself to the list in onCreate, so the size is normally at least
			// 1 here.
			if(WSManager.getInstance().getOpenActivities().size() > 0) {
				if(!fromValorar) {
					setResult(RESULT_OK, new Intent());
				}
				finish();
			}
			
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Puts the given title and a back icon into the shared action bar. Tapping the button's
	 * padding area finishes the activity without the exit confirmation used by back().
	 */
	private void configureActionBar(String title) {
		configureActionBarMaster(false);
		View actionBarMaster = getActionBar().getCustomView();
		
		CanalCocinaTextView sectionTitle = (CanalCocinaTextView) actionBarMaster.findViewById(R.id.actionbarheadertitle);
		sectionTitle.setText(title);
		
		ImageButton menu = (ImageButton)	actionBarMaster.findViewById(R.id.actionbarbutton);
		menu.setBackgroundResource(R.drawable.whitebackicon);
		
		LinearLayout buttonPadding = (LinearLayout) actionBarMaster.findViewById(R.id.buttonpadding);
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) buttonPadding.getLayoutParams();
		// The margin is set on the existing layout params object and not reassigned.
		p.leftMargin = (int) getResources().getDimension(R.dimen.margin_buttonbar);
		
		buttonPadding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
