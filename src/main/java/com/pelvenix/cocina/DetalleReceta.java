/*
 * Shows one recipe, passed in the launching intent under "receta", and lets the user mark it as a
 * favourite or share it. onCreate sets up the action bar first, because that step finds the
 * favourite and share buttons the rest of onCreate uses. It then works out whether the recipe is
 * the user's own or already a favourite, and configurarVista fills the three tabbed panels.
 * Favourites go to the server through addFavoritosAsync when a user is logged in, or to a local
 * list kept in WSManager otherwise. Twitter and email sharing first download the image in
 * downloadImageAsync, while Facebook sharing opens a session and presents a share dialog whose
 * result comes back through onActivityResult.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bzutils.BZUtils;
import com.bzutils.LogBZ;
import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.controllers.FavoritosController;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.customviews.RotateImage;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.twitter.PrepareRequestTokenActivity;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class DetalleReceta extends CanalCocinaMasterActivity
{
	/**
	 * True when the recipe's id is among the user's favourite ids or, with no user, among the
	 * locally kept favourites; onCreate uses it to pick the filled or empty icon.
	 */
	private Boolean favorita = false;
	/**
	 * True when the logged-in user's own recipe ids contain this recipe's id; such recipes get no
	 * favourite button.
	 */
	private Boolean miReceta = false;
	private Receta receta;
	Typeface helvetica;
	Typeface boldHelvetica;
	Button editar;
	private DataBaseManager dbm;
	private ImageView favbutton;
	/**
	 * Writable handle opened in onCreate; dbm wraps it and stores a favourite only after the
	 * server accepts it.
	 */
	private SQLiteDatabase db;
	Typeface boldFont;
	private FavoritosController fController;
	private RelativeLayout lateralbuttonscontainer;
	private UiLifecycleHelper uiHelper;
	
	private ImageView sharebutton;
	
	/**
	 * These values also serve as item positions in the share list built in configShareDialog, and
	 * SHARE_EMAIL is the request code of the mail chooser.
	 */
	private static final int SHARE_FACEBOOK = 0;
	private static final int SHARE_TWITTER = 1;
	private static final int SHARE_EMAIL = 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receta_details);
		configureActionBar();
		
		// Session state changes are only logged when they carry an exception; the helper fed by
		// this callback also receives the results forwarded in onActivityResult.
		Session.StatusCallback callback = new Session.StatusCallback() 
		{
		    @Override
		    public void call(Session session, SessionState state, Exception exception) 
		    {
		    	if(exception!=null)
		    	{
		    		LogBZ.getInstance().printStackTrace(exception);
		    	}
		    }
		};
	    uiHelper = new UiLifecycleHelper(this, callback);
		
		lateralbuttonscontainer = (RelativeLayout)findViewById(R.id.tableLayout2);
		
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		WSManager.getInstance().trackEvent("detalle_receta");
		
		// Registers this screen in the shared list of open activities, creating the list if
		// needed; onDestroy removes it again.
		if(WSManager.getInstance().getOpenActivities()==null)
		{
			WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
		}
		WSManager.getInstance().getOpenActivities().add(this);
		
		helvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");
		boldHelvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "Rokkitt-Bold.ttf");
		
		fController = new FavoritosController();
		
		// The intent must carry a Receta under "receta", since the id lookups below dereference it
		// at once.
		Bundle bundle = getIntent().getExtras();
		receta = (Receta)bundle.get("receta");
		
		if(WSManager.getInstance().getUsuario() != null)
		{
			// The id lists hold strings, so the recipe id is converted with toString before the
			// contains check.
			if(WSManager.getInstance().getUsuario().getIdMisRecetas()!= null && WSManager.getInstance().getUsuario().getIdMisRecetas().contains(receta.getId().toString()))
			{
				miReceta = true;
			}
		}
		
		if(WSManager.getInstance().getUsuario()!=null)
		{
			if(WSManager.getInstance().getUsuario().getIdFavoritas()!=null && WSManager.getInstance().getUsuario().getIdFavoritas().contains(receta.getId().toString()))
			{
				favorita = true;
			}
		}
		else
		{
			// With no user, the local favourites are read from file only once, when the WSManager
			// cache is still empty; later screens reuse the cached list and match by id with
			// equals.
			if(WSManager.getInstance().getFavoritosSinLogin()==null)
			{
				WSManager.getInstance().setFavoritosSinLogin(fController.getFavoritosFromFile());				
				for(int i=0; i<WSManager.getInstance().getFavoritosSinLogin().size(); i++)
				{
					if(receta.getId().equals(WSManager.getInstance().getFavoritosSinLogin().get(i).getId()))
					{
						favorita = true;
					}				
				}
			}
			else if(WSManager.getInstance().getFavoritosSinLogin()!=null)
			{
				for(int i=0; i<WSManager.getInstance().getFavoritosSinLogin().size(); i++)
				{
					if(receta.getId().equals(WSManager.getInstance().getFavoritosSinLogin().get(i).getId()))
					{
						favorita = true;
					}				
				}		
			}
			else
			{
				favorita = false;
			}
		}
		TextView link = (TextView)findViewById(R.id.receta_details_fitcha_link);
		link.setTypeface(boldHelvetica);
		
		link.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(receta.getLink()));
				startActivity(browserIntent);
			}
		});
		
		RelativeLayout usuarioLayout = (RelativeLayout)findViewById(R.id.receta_details_concinero_info);
		TextView usuarioText = (TextView)findViewById(R.id.textView1);
		TextView usuarioName = (TextView)findViewById(R.id.cocinero_name);
		ImageView usuarioImg = (ImageView)findViewById(R.id.imageView2);
		
		// autor takes precedence over autor_user. An autor of "0" hides the author block; any
		// other non-empty autor shows the block but hides name and picture, while a usable
		// autor_user shows both.
		if(receta.getAutor()!=null && !receta.getAutor().equals("")){
			if(receta.getAutor().equals("0"))
			{
				usuarioLayout.setVisibility(View.GONE);
			}
			else
			{
				usuarioLayout.setVisibility(View.VISIBLE);			
				usuarioText.setTypeface(helvetica);
				usuarioName.setVisibility(View.GONE);
				usuarioName.setText(receta.getAutor());
				usuarioName.setTypeface(helvetica);
				usuarioImg.setVisibility(View.GONE);
			}
		} else if(receta.getAutor_user()!=null){
			if(receta.getAutor_user().equals("0") || receta.getAutor_user().equals(""))
			{
				usuarioLayout.setVisibility(View.GONE);
			}
			else
			{
				usuarioLayout.setVisibility(View.VISIBLE);			
				usuarioText.setTypeface(helvetica);
				usuarioName.setText(receta.getAutor_user());
				usuarioName.setVisibility(View.VISIBLE);
				usuarioName.setTypeface(helvetica);
				usuarioImg.setVisibility(View.VISIBLE);				
			}
		} else {
			usuarioLayout.setVisibility(View.GONE);
		}		
			
			
		
		// The DataBaseManager built here is used only after a server-side favourite succeeds.
		AlmanacSQLiteDatabaseAdapter dba = AlmanacSQLiteDatabaseAdapter.getInstance(this, "canalcocinadatabase191113.sqlite");
		db = dba.getWritableDatabase();
		dbm = new DataBaseManager(this, db);
		
		// favbutton was assigned by configureActionBar, which must already have run at this point.
		if(miReceta)
		{
			favbutton.setVisibility(View.GONE);
		}
		else
		{
			favbutton.setVisibility(View.VISIBLE);
		}
		
		if(favorita)
			favbutton.setImageResource(R.drawable.favicon);
		else
			favbutton.setImageResource(R.drawable.nofavicon);
		
		// Every tap asks for confirmation first; only the positive button changes anything.
		favbutton.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(DetalleReceta.this);
				dlg.setMessage(getResources().getString(R.string.confirmarfavoritos));
					
				dlg.setNegativeButton(getResources().getString(R.string.cancelar), 
								 new DialogInterface.OnClickListener() 
								 {
									@Override
									public void onClick(DialogInterface dialog, int id) 
									{
										dialog.dismiss();
									}									 
								 }
				);
				dlg.setPositiveButton(getResources().getString(R.string.aceptar), 
								 new DialogInterface.OnClickListener() 
								 {
									@Override
									public void onClick(DialogInterface dialog, int id) 
									{
										// Logged in, the server call and the local update run in
										// addFavoritosAsync, which changes the icon only on
										// success. Not logged in, the recipe is appended to the
										// shared list, the whole list is written to file and the
										// icon changes at once.
										if(WSManager.getInstance().getUsuario()!=null)
										{
											new addFavoritosAsync().execute(receta);
										}
										else //No ta logado
										{
											if (WSManager.getInstance().getFavoritosSinLogin() == null) {
												WSManager.getInstance().setFavoritosSinLogin(new ArrayList<Receta>());
											}

											WSManager.getInstance().getFavoritosSinLogin().add(receta);
											fController.saveFavoritosFile(WSManager.getInstance().getFavoritosSinLogin());
											
											favbutton.setImageResource(R.drawable.favicon);
										}
									}									 
								 }
				);
				dlg.show();
			}
		});
		sharebutton.setVisibility(View.VISIBLE);
		sharebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				configShareDialog();			
			}
		});
		
		// Runs last because configurarVista reads receta and the typefaces set above.
		configurarVista();		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Points WSManager at this screen each time it returns to the front.
		WSManager.getInstance().setActivity(this);
	}
	
	/** Muestra el dialog de shareing*/
	private void configShareDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getString(R.string.share_title));
		// Item order must match SHARE_FACEBOOK, SHARE_TWITTER and SHARE_EMAIL, because which is
		// the tapped item's index.
		String[] types = {getString(R.string.share_facebook), getString(R.string.share_twitter), getString(R.string.share_email)};
		b.setItems(types, new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	dialog.dismiss();
		    	switch(which)
		    	{
		    		// Facebook takes the thumbnail URL directly and needs no download; Twitter and
		    		// email both wait for the image file.
		    		case SHARE_FACEBOOK:
		    			shareFacebook();
		    		break;

		    		case SHARE_TWITTER:
		    		case SHARE_EMAIL:
		    			// Parameters are positional: index 0 is the image URL (null when the recipe has
		    			// none, which shares it without picture) and index 1 is the boxed share option,
		    			// which doInBackground casts back to Integer.
		    			new downloadImageAsync().execute(receta.getImage(), which);
		    		break;
		    	}
		    }
		});
		b.show();
	}
	
	private void sendEmail(File file)
	{
		// The rfc822 type narrows the chooser to mail apps; the subject is the recipe name and the
		// body the text from getTextToShare.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, receta.getName());
		intent.putExtra(Intent.EXTRA_TEXT, getTextToShare());
		// The file is null when the image download failed; the mail then goes without it.
		if(file != null)
		{
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		// Started for a result with SHARE_EMAIL so onActivityResult can tell it apart from
		// Facebook results.
		startActivityForResult(Intent.createChooser(intent, getString(R.string.share_email)), SHARE_EMAIL);
	}
	
	private void sendTweet(File file)
	{
		// Passes the message and the downloaded file, which may be null, to the tweet flow; File
		// travels as a serializable extra.
		Intent intent = new Intent(this, PrepareRequestTokenActivity.class);
		intent.putExtra("tweet_msg", getTextToShare());
		intent.putExtra("tweet_file", file);
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result other than the mail chooser's is forwarded to the active Facebook session
		// and to the helper that tracks the share dialog. Any exception thrown while forwarding is
		// caught and ignored, so the screen stays open.
		if(requestCode != SHARE_EMAIL)
		{
			try
			{
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			
				uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
				{
	        		@Override
	        		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
	        		{
	        			if(error != null)
	        			{
	        				LogBZ.getInstance().printStackTrace(error);
	        			}
	        		}
	        		
        			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
        			{
        				LogBZ.getInstance().d("FACEBOOK CON COMPLETE");
        			};
	        	});	
			}
			catch(Exception e){}
		}
	}
	
	private void shareFacebook()
	{
		// The progress dialog stays up while the session opens and the user is fetched, and each
		// exit path dismisses it.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.show();
		// Passing true lets the login screen appear when no session is open yet.
		Session.openActiveSession(this, true, new Session.StatusCallback() 
		{
	    	// callback when session changes state
	    	@Override
	    	public void call(final Session session, final SessionState state, final Exception exception) 
	    	{
				LogBZ.getInstance().d("FACEBOOK OPEN SESSION - " + state);
	    		if (state!=null && state.equals(SessionState.CLOSED_LOGIN_FAILED)) {}
	    		if (session.isOpened())
	    		{
	    			// The share dialog is built only after the user request answers, and only when
	    			// the Facebook app is installed; otherwise a message says the app is missing.
	    			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() 
	        		{
	    				// callback after Graph API response with user object
	    				@Override
	        			public void onCompleted(GraphUser user, Response response) 
	        			{
	        				if(BZUtils.isAppInstalled(DetalleReceta.this, "com.facebook.katana"))
	        				{
	        					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(DetalleReceta.this)
		        				.setPicture(receta.getThumb())
		        				.setName(getTextToShare())
		        				.setDescription("")
		        				.setLink(receta.getLink()) 
		        				.build();
		        				// Tracking the pending call lets uiHelper match the result later
		        				// delivered to onActivityResult.
		        				uiHelper.trackPendingDialogCall(shareDialog.present());
	        					dialog.dismiss();
	        				}
		        			else
		        			{
		        				dialog.dismiss();
		        				BZUtils.showSimpleMessage(DetalleReceta.this, getString(R.string.app_no_instalada));
		        			}
	        			}
	        		});
	    			
	    			// Runs as soon as the request is sent, without waiting for its answer.
	    			if(exception == null)
	    				dialog.dismiss();
	    			else
	    			{
	    				LogBZ.getInstance().printStackTrace(exception);
	    				dialog.dismiss();
	    			}
	    		}
	    		else
	    		{
	    			dialog.dismiss();
	    		}
	    		
				if(exception == null)
					dialog.dismiss();
				else
					LogBZ.getInstance().printStackTrace(exception);
	    	}
		});
	}
	
	private String getTextToShare()
	{
		// A recipe counts as a video recipe when its video is non-empty and its type is 2, the
		// same test configurarVista uses for the play icon. The result is the matching prefix
		// string, a space, the recipe name, a newline and the recipe link.
		if(receta.getVideo()!=null && !receta.getVideo().equals("") && receta.getType()==2)
		{
			return  getString(R.string.mail_video_receta) + " " + receta.getName() + "\n" + receta.getLink();
		}			
		else
		{
			return getString(R.string.mail_receta) + " " + receta.getName() + "\n" + receta.getLink();
		}
	}
		
	//Sobreescribe el boton de back device
	@Override
	public void onBackPressed() {
	}

	//Sobreescribe el key up de back device
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back is handled here on key release by finishing the screen, while onBackPressed does
		// nothing. Every key-up returns true, marking it as handled.
		super.onKeyUp(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return true;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the rc reference in WSManager and drops this screen from the open-activities list
		// filled in onCreate.
		WSManager.getInstance().setRc(null);
		
		if(WSManager.getInstance().getOpenActivities()!=null)
		{
			WSManager.getInstance().getOpenActivities().remove(this);
		}
	}

	public void configurarVista()
	{
		// The ficha panel starts visible and the other two hidden.
		final TableLayout fichaLayout = (TableLayout)findViewById(R.id.receta_details_fitcha_window);
		fichaLayout.setVisibility(View.VISIBLE);
		final FrameLayout prepareLayout = (FrameLayout)findViewById(R.id.receta_details_prepare_window);
		prepareLayout.setVisibility(View.GONE);
		final TableLayout ingrLayout = (TableLayout)findViewById(R.id.receta_details_ingredi_window);
		ingrLayout.setVisibility(View.GONE);
		final ImageButton ingredientes = (ImageButton)findViewById(R.id.receta_details_ingredi_btn);
		final ImageButton preparacion = (ImageButton)findViewById(R.id.receta_details_prepare_btn);
		final ImageButton ficha = (ImageButton)findViewById(R.id.receta_details_fitcha_btn);

		ficha.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tab handler empties the lateral container and adds the three buttons back
				// with the chosen one last, so it is the last child and is drawn over the others.
				// Its background turns grey while the others get their coloured images.
				lateralbuttonscontainer.removeAllViews();
					fichaLayout.setVisibility(View.VISIBLE);
					ingrLayout.setVisibility(View.GONE);
					prepareLayout.setVisibility(View.GONE);
					ficha.setBackgroundResource(R.drawable.fichagris);
					ingredientes.setBackgroundResource(R.drawable.ingredientes_verdeflojo);
					preparacion.setBackgroundResource(R.drawable.preparacion_verde);
					lateralbuttonscontainer.addView(preparacion);
					lateralbuttonscontainer.addView(ingredientes);
					lateralbuttonscontainer.addView(ficha);
			}
		});

		ingredientes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lateralbuttonscontainer.removeAllViews();
				
					fichaLayout.setVisibility(View.GONE);
					ingrLayout.setVisibility(View.VISIBLE); 
					prepareLayout.setVisibility(View.GONE);
					ficha.setBackgroundResource(R.drawable.ficha_rosa);
					ingredientes.setBackgroundResource(R.drawable.ingredientesgris);
					preparacion.setBackgroundResource(R.drawable.preparacion_verde);
					lateralbuttonscontainer.addView(preparacion);
					lateralbuttonscontainer.addView(ficha);
					lateralbuttonscontainer.addView(ingredientes);

			}
		});
		
		// Each ingredient gets its first character upper-cased, a trailing newline added and every
		// colon removed, so "sal: al gusto" becomes "Sal al gusto" plus a newline. Each entry
		// needs at least one character for substring(0, 1).
		if(receta.getIngredients().size() > 0)
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			
			for(int i=0; i<receta.getIngredients().size(); i++)
			{
				String st = receta.getIngredients().get(i).substring(0, 1).toUpperCase() + receta.getIngredients().get(i).substring(1) + "\n";
				st = st.replace(":", "");
				
				// Inflated without a parent, one row per ingredient is appended to the ingredients
				// table in list order.
				View view = inflater.inflate(R.layout.ingredientscell, null);
				TextView ing = (TextView)view.findViewById(R.id.detalle_receta_ingredientes_text);
				ing.setText(st);
				ing.setTypeface(helvetica);
				ingrLayout.addView(view);
			}
		}

		preparacion.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lateralbuttonscontainer.removeAllViews();
				
					fichaLayout.setVisibility(View.GONE);
					ingrLayout.setVisibility(View.GONE);
					prepareLayout.setVisibility(View.VISIBLE);
					ficha.setBackgroundResource(R.drawable.ficha_rosa);
					ingredientes.setBackgroundResource(R.drawable.ingredientes_verdeflojo);
					preparacion.setBackgroundResource(R.drawable.preparacion_gris);
					lateralbuttonscontainer.addView(ingredientes);
					lateralbuttonscontainer.addView(ficha);
					lateralbuttonscontainer.addView(preparacion);
					
			}
		});
		
		RelativeLayout valorar = (RelativeLayout)findViewById(R.id.linearLayout4);
		// Opens the ratings screen, passing the same recipe under the same "receta" key.
		valorar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DetalleReceta.this, ValoracionesActivity.class);
				intent.putExtra("receta", receta);
				startActivity(intent);
			}
		});

		TextView ingrText = (TextView)findViewById(R.id.ingprintext);
		ingrText.setTypeface(helvetica);
		TextView tipoPlatoText = (TextView)findViewById(R.id.tipoplatotext);
		tipoPlatoText.setTypeface(helvetica);
		TextView comensalesText = (TextView)findViewById(R.id.comensalestext);
		comensalesText.setTypeface(helvetica);
		TextView masInfo = (TextView)findViewById(R.id.receta_details_fitcha_volt_text_2);
		masInfo.setTypeface(helvetica);
		
		TextView tiempoText = (TextView)findViewById(R.id.detalle_tiempotext);
		tiempoText.setTypeface(helvetica);
		
		TextView difText = (TextView)findViewById(R.id.detalle_diftext);
		difText.setTypeface(helvetica);
		
		TextView ambienteText = (TextView)findViewById(R.id.detalle_ambientetext);
		ambienteText.setTypeface(helvetica);
		
		TextView estiloText = (TextView)findViewById(R.id.detalle_estilotext);
		estiloText.setTypeface(helvetica);
		
		TextView precioText = (TextView)findViewById(R.id.detalle_preciotext);
		precioText.setTypeface(helvetica);
		
		TextView programaText = (TextView)findViewById(R.id.detalle_programatext);
		programaText.setTypeface(helvetica);

		TextView nombreReceta = (TextView)findViewById(R.id.receta_details_fitcha_title);
		nombreReceta.setText(receta.getName());

		TextView ingr = (TextView)findViewById(R.id.detalle_ingprin);		
		ingr.setText(receta.getPrincipal_ingriedient() + ".");		
		ingr.setTypeface(boldHelvetica);
		
		TextView tipo = (TextView)findViewById(R.id.detalle_tipoplato);
		tipo.setText(receta.getDish_type() + ".");
		tipo.setTypeface(boldHelvetica);

		TextView tiempo = (TextView)findViewById(R.id.detalle_tiempo);
		// Optional fields follow one pattern: the text gets a capital first letter and a trailing
		// full stop when present, and both value and label are hidden when null or empty. For
		// example, a time of "media hora" shows "Media hora.".
		if(receta.getTime()!=null && !receta.getTime().equals(""))
			tiempo.setText(asUpperCaseFirstChar(receta.getTime())+".");
		tiempo.setTypeface(boldHelvetica);
		
		if(receta.getTime()==null || receta.getTime().equals(""))
		{
			tiempo.setVisibility(View.GONE);
			tiempoText.setVisibility(View.GONE);
		}
		
		TextView dif = (TextView)findViewById(R.id.detalle_dif);
		// Difficulty text is set whenever it is non-null, even if empty; the empty case is then
		// hidden by the check below.
		if(receta.getDifficulty()!=null)
			dif.setText(asUpperCaseFirstChar(receta.getDifficulty())+".");
		dif.setTypeface(boldHelvetica);
		
		if(receta.getDifficulty()==null || receta.getDifficulty().equals(""))
		{
			dif.setVisibility(View.GONE);
			difText.setVisibility(View.GONE);
		}
		
		TextView amb = (TextView)findViewById(R.id.detalle_ambiente);
		if(receta.getAmbient()!=null)
		{
			String text = receta.getAmbient();
			// A single trailing comma is dropped before the full stop, so "Familiar," shows
			// "Familiar.". The contains test also keeps substring away from empty text, which
			// would fail at length minus one.
			if(text.contains(",") && text.substring(text.length()-1).equals(","))
			{
				text = text.substring(0, text.length()-1);
			}
			amb.setText(text+".");
		}
		
		amb.setTypeface(boldHelvetica);		
		tiempo.setTypeface(boldHelvetica);
		
		if(receta.getAmbient()==null || receta.getAmbient().equals(""))
		{			
			amb.setVisibility(View.GONE);
			ambienteText.setVisibility(View.GONE);
		}
		
		TextView estilo = (TextView)findViewById(R.id.detalle_estilo);
		if(receta.getStyle()!=null && !receta.getStyle().equals(""))
		{
			String text = receta.getStyle();
			// Reached only for non-empty style, so text.length()-1 is at least 0.
			if(text.substring(text.length()-1).equals(","))
			{
				text = text.substring(0, text.length()-1);
			}
			estilo.setText(text+".");
			estilo.setTypeface(boldHelvetica);
		}
		
		if(receta.getStyle()==null || receta.getStyle().equals(""))
		{
			estilo.setVisibility(View.GONE);
			estiloText.setVisibility(View.GONE);
		}
		
		TextView precio = (TextView)findViewById(R.id.detalle_precio);
		if(receta.getPrice()!=null && !receta.getPrice().equals(""))
			precio.setText(asUpperCaseFirstChar(receta.getPrice())+".");
		
		if(receta.getPrice()==null || receta.getPrice().equals(""))
		{
			precio.setVisibility(View.GONE);
			precioText.setVisibility(View.GONE);
		}
		
		precio.setTypeface(boldHelvetica);
		
		TextView programa = (TextView)findViewById(R.id.detalle_programa);
		if(receta.getPrograma()!=null && !receta.getPrograma().equals(""))
			programa.setText(asUpperCaseFirstChar(receta.getPrograma())+".");
		else
		{
			programa.setVisibility(View.GONE);
			programaText.setVisibility(View.GONE);
		}
		
		TextView comensales = (TextView)findViewById(R.id.detalle_comensales);
		// Always shown, as the number of persons followed by the comensales label.
		comensales.setText(receta.getPersons()+" "+getResources().getString(R.string.comensales));
		comensales.setTypeface(boldHelvetica);

		TextView prep = (TextView)findViewById(R.id.receta_details_prepare_text);
		prep.setText(receta.getPreparation());
		prep.setTypeface(helvetica);

		
		TextView tricks = (TextView)findViewById(R.id.receta_details_trick_text);
		// The label is prepended before any check, but the view is hidden unless tricks is
		// non-empty.
		tricks.setText(getResources().getString(R.string.tricks)+receta.getTricks());
		tricks.setTypeface(helvetica);
		if(receta.getTricks()!=null && !receta.getTricks().equals(""))
			tricks.setVisibility(View.VISIBLE);
		else
			tricks.setVisibility(View.GONE);
		
		
		
		TextView valoraciones = (TextView)findViewById(R.id.receta_details_fitcha_volt_text_2);
		valoraciones.setTypeface(helvetica);
		ImageView video = (ImageView) findViewById(R.id.receta_details_fitcha_video);
		
		RotateImage imgReceta = (RotateImage) findViewById(R.id.receta_details_fitcha_image);
		
		// Only video recipes get the play icon and a tap handler on the image that opens the Video
		// screen with the recipe's video value.
		if(receta.getVideo()!=null && !receta.getVideo().equals("") && receta.getType()==2)
		{
			video.setVisibility(View.VISIBLE);
			
			imgReceta.setOnClickListener(new OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(DetalleReceta.this, Video.class);
					intent.putExtra(Video.EXTRA_VIDEO, receta.getVideo());
					startActivity(intent);
				}
			});
		}
		else
		{
			video.setVisibility(View.GONE);
		}
		
		try
		{
			// Newlines and tabs are stripped from the image URL; a null image becomes an empty
			// URL. default_canalcocina is passed as the fallback drawable.
			String url = "";
			if(receta.getImage() != null)
			{
				url = receta.getImage().replace("\n", "").replace("\t", "");
			}
			UrlImageViewHelper.setUrlDrawable(imgReceta.getImageView(), url, R.drawable.default_canalcocina);			
		}
		catch(OutOfMemoryError e)
		{
			// An out-of-memory error during loading is caught, and the default picture is set as
			// background instead.
			e.printStackTrace();
			imgReceta.setBackgroundResource(R.drawable.default_canalcocina);
		}

		
		ImageView rating = (ImageView) findViewById(R.id.receta_details_fitcha_volt_img);
		// The evaluation is truncated to int, so 3.7 selects case 3. Values outside 0 to 5 leave
		// the rating image and text as the layout defines them.
		switch((int)receta.getEvaluation())
    	{
			case 0:
    			rating.setBackgroundResource(R.drawable.huevo_valoracion_0);
				masInfo.setText(getResources().getString(R.string.valoracion0));
				break;
			case 1:
				rating.setBackgroundResource(R.drawable.huevo_valoracion_1);
				masInfo.setText(getResources().getString(R.string.valoracion1));
				break;
			case 2:
				rating.setBackgroundResource(R.drawable.huevo_valoracion_2);
				masInfo.setText(getResources().getString(R.string.valoracion2));
				break;
			case 3:
				rating.setBackgroundResource(R.drawable.huevo_valoracion_3);
				masInfo.setText(getResources().getString(R.string.valoracion3));
				break;
			case 4:
				rating.setBackgroundResource(R.drawable.huevo_valoracion_4);
				masInfo.setText(getResources().getString(R.string.valoracion4));
				break;
			case 5:
				rating.setBackgroundResource(R.drawable.huevo_valoracion_5);
				masInfo.setText(getResources().getString(R.string.valoracion5));
				break;
    	}
	}
	
	  /**
	   * Returns null or empty input unchanged; otherwise upper-cases only the first character, so
	   * "alto" becomes "Alto" and "a" becomes "A".
	   */
	  public static final String asUpperCaseFirstChar(final String target) {
		    if ((target == null) || (target.length() == 0)) {
		      return target;
		    }
		    return  new StringBuilder()
		      .append(Character.toUpperCase(target.charAt(0)))
		      .append((target.length() > 1) ? target.substring(1) : "")
		      .toString();
		  }
	  
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Ends the analytics session started in onCreate.
		FlurryAgent.onEndSession(this);
	}
	
	/*THREAD PARA AGREGAR FAVORITOS*/
		public class addFavoritosAsync extends AsyncTask<Receta, Void, Void>{

			/**
			 * Stays empty on success; each caught failure stores a message, and onPostExecute
			 * treats any non-empty value as failure.
			 */
			String error = "";
			/**
			 * Created along with the task on the UI thread and shown in onPreExecute, before the
			 * background work starts.
			 */
			ProgressDialog progress = new ProgressDialog(DetalleReceta.this);

			public void onPreExecute()
			{
				progress.show();
			}			

			@Override
			protected Void doInBackground(Receta... recetas) {
				try {
					// The server receives the recipe id as a string; only the first argument is
					// used.
					WSManager.getInstance().addToFavoritos(recetas[0].getId().toString());

					return null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					error = getResources().getString(R.string.error_conection);
				} catch (IOException e) {
					e.printStackTrace();
					error = getResources().getString(R.string.error_conection);
				} catch (WSException e) {
					error = e.getMessage();
					e.printStackTrace();
				}

				return null;
			}
			
			@Override
			public void onPostExecute(Void res)
			{		
				progress.dismiss();
				if(error.equals(""))
				{		
					// Reached only when the server accepted the favourite; every failure sets error.
					// Adding the id to the user's list keeps the favourite check in onCreate
					// consistent without reloading the user.
					dbm.addRecetaFavoritos(receta);
					
					// Requires a user to still be logged in; the id list is created when absent so
					// the add below has a list to write to.
					if(WSManager.getInstance().getUsuario().getIdFavoritas()==null)
					{
						WSManager.getInstance().getUsuario().setIdFavoritas(new ArrayList<String>());
					}
					
					WSManager.getInstance().getUsuario().getIdFavoritas().add(receta.getId().toString());
					
					favbutton.setImageResource(R.drawable.favicon);
					favorita = true;
				}
				else
				{
					// Any failure shows the same generic favourites error, whichever message was
					// stored.
					WSManager.getInstance().showError(DetalleReceta.this, getResources().getString(R.string.errorfavoritos));
				}
			}
			
		}
		
		/**
		 * Downloads imageUrl into attachment.jpg at the root of external storage, deleting any
		 * earlier copy first, so each share overwrites the last one. Any exception, including a
		 * null or malformed URL, is caught, and the method returns null instead of a file.
		 */
		private File saveToSDCard(String imageUrl) throws IOException 
		{
			File rootSdDirectory = null;
			File pictureFile = null;
			
			try
			{
				rootSdDirectory = Environment.getExternalStorageDirectory();
				pictureFile = new File(rootSdDirectory, "attachment.jpg");
				
				if (pictureFile.exists()) 
				{
					pictureFile.delete();
				} 
				
				pictureFile.createNewFile();
			
				FileOutputStream fos = new FileOutputStream(pictureFile);
				URL url = new URL(imageUrl);
				//Conectamos con la url
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();
			 
				InputStream in = urlConnection.getInputStream();
				
				byte[] buffer = new byte[1024];
				int size = 0;
				
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((size = in.read(buffer)) > 0)
				{
					fos.write(buffer, 0, size);
				}
				
				fos.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				pictureFile = null;
			}
			
			return pictureFile;
		}
		
		private class downloadImageAsync extends AsyncTask<Object, Void, File>
		{
			/**
			 * Set in doInBackground and read in onPostExecute; AsyncTask runs them in that order,
			 * so the value is already in place.
			 */
			int option;
			@Override
			protected File doInBackground(Object... params)
			{
				File result;
				option = (Integer) params[1];
				
				try
				{
					result = saveToSDCard((String) params[0]);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					result = null;
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(File res)
			{
				// Only Twitter and email start this task. res is null when the download failed,
				// and both senders accept a null file.
				switch(option)
				{
					case SHARE_TWITTER:
						sendTweet(res);
					break;
					case SHARE_EMAIL:
						sendEmail(res);
					break;
				}
			}
		}

		private void configureActionBar() {
			configureActionBarMaster(false);
			
			// Tapping the padding layout around the back icon closes the screen; the icon's left
			// margin comes from margin_buttonbar.
			LinearLayout button = (LinearLayout) getActionBar().getCustomView().findViewById(R.id.buttonpadding);
			ImageButton imgbutton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.actionbarbutton);
			imgbutton.setBackgroundResource(R.drawable.whitebackicon);
			
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imgbutton.getLayoutParams();
			margin.leftMargin =  (int) getResources().getDimension(R.dimen.margin_buttonbar);
			
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			CanalCocinaTextView cctxt = (CanalCocinaTextView) getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle);
			cctxt.setText(getResources().getString(R.string.detalleactivityheader));
			// favbutton and sharebutton are found here, so onCreate must call this before it
			// touches them.
			favbutton = (ImageView) getActionBar().getCustomView().findViewById(R.id.actionbarbuttoncenter);
			favbutton.setVisibility(View.VISIBLE);
			
			sharebutton = (ImageView)  getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright);
			sharebutton.setImageResource(R.drawable.sharedicon);
			sharebutton.setVisibility(View.VISIBLE);
		}
		
		
}
