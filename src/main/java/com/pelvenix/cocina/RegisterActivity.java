/*
 * Registration screen that collects an email, password and nickname, plus an optional profile
 * picture, checks them locally and sends them to the web service on a background task. The picture
 * comes from the camera or a content picker; onActivityResult routes each result by request code,
 * and the resulting bitmap is shown in the image button and handed to WSManager as its thumbnail.
 * The activity adds itself to WSManager's shared open-activities list in onCreate and removes
 * itself in onDestroy. Submitting runs getRegistroAsync only after every local check passes, and
 * its onPostExecute shows either the error or a dialog that closes the screen.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.cocina.application.CanalCocinaMasterActivity;
import com.pelvenix.cocina.customviews.CanalCocinaTextView;
import com.pelvenix.cocina.webservice.WSException;
import com.pelvenix.cocina.webservice.WSManager;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class RegisterActivity extends CanalCocinaMasterActivity {

    private ImageButton menu;
    private Typeface helvetica, helveticaBold;
    /**
     * Request codes let onActivityResult tell a picker result from a camera result.
     */
    private static final int ACTIVITY_GET_PICTURE = 1;
    private static final int ACTIVITY_CAPTURE_PICTURE = 2;
    public final Pattern EMAIL_ADDRESS_PATTERN =  Pattern.compile( "[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

    private ProgressBar progress;
    /**
     * Filled from the form on each submit, just before validation and the background call.
     */
    private String userMail;
    private String userPass;
    private String userName;
    private ImageButton image;
    private Uri mCapturedImageURI;
    /**
     * Last camera bitmap, already scaled; it stays as it was when a later camera result carries no
     * data.
     */
    private Bitmap userImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WSManager.getInstance().setActivity(this);
        setContentView(R.layout.registerlayout);

        // Configure Action Bar
        if(getIntent() != null) {
            // The action bar title comes from the SECTIONTITLE extra when present, else the
            // default header string; with no intent the action bar is left unconfigured.
            Bundle mBundle = getIntent().getExtras();
            if(mBundle != null && mBundle.containsKey(LoginActivity.SECTIONTITLE))
                configureActionBar(mBundle.getString(LoginActivity.SECTIONTITLE));
            else
                configureActionBar(getResources().getString(R.string.resultactivityheader));
        }
        // Flurry
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // All activities onCreate must add themselves to the openActivities list
        if (WSManager.getInstance().getOpenActivities() == null) {
            // The shared list is created lazily by whichever activity opens first.
            WSManager.getInstance().setOpenActivities(new ArrayList<Activity>());
        }
        WSManager.getInstance().getOpenActivities().add(this);

        helveticaBold = Typeface.createFromAsset(getAssets(), "HelveticaNeueBold.ttf");
        helvetica = Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");

        TextView text= (TextView) findViewById(R.id.logintext);
        text.setTypeface(helveticaBold);
        text.setText(getResources().getString(R.string.registro));
        final EditText mail= (EditText) findViewById(R.id.register_mail);
        mail.setTypeface(helvetica);
        final EditText pass= (EditText) findViewById(R.id.register_passwd);
        pass.setTypeface(helvetica);
        final EditText usuario= (EditText) findViewById(R.id.register_nick);
        usuario.setTypeface(helvetica);

        progress = (ProgressBar) findViewById(R.id.progressbar);

        image = (ImageButton) findViewById(R.id.register_user_img);
        // Tapping the picture offers two choices, whose indexes 0 and 1 match the order of types
        // and the switch below.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(RegisterActivity.this);
                Resources res =RegisterActivity.this.getResources();
                String[] types = {res.getString(R.string.camara), res.getString(R.string.seleccionarexistente)};

                b.setItems(types, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the other activity is launched.
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                try {
                                    Intent intent =
                                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intent, ACTIVITY_CAPTURE_PICTURE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    WSManager.getInstance().showError(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.nocamara));
                                }

                                break;
                            case 1:
                                try {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, ACTIVITY_GET_PICTURE);
                                } catch (UnsupportedOperationException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }

                    }
                });
                b.show();
            }
        });

        Button enviar= (Button) findViewById(R.id.register_confirm_btn);
        enviar.setTypeface(helveticaBold);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before validation.
                amagarTeclat();

                RegisterActivity.this.userMail = mail.getText().toString().replace(" ", "");
                RegisterActivity.this.userPass = pass.getText().toString();
                RegisterActivity.this.userName = usuario.getText().toString();

                // Checks run in order mail, password, nickname, and only the first failure is
                // shown.
                if(!checkMail(RegisterActivity.this.userMail))
                    WSManager.getInstance().showError(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.mailincorrecto));
                else if(!checkPass(RegisterActivity.this.userPass))
                    WSManager.getInstance().showError(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.passincorrecto));
                else if(RegisterActivity.this.userName.equals(""))
                    WSManager.getInstance().showError(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.introducirnick));
                else {
                    // Argument order mail, password, name matches params[0], params[1], params[2]
                    // in doInBackground.
                    new getRegistroAsync().execute(RegisterActivity.this.userMail,RegisterActivity.this.userPass,RegisterActivity.this.userName);
                }

            }
        });
    }
    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling the superclass.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All activities onDestroy must remove themselves to the openActivities list
        if (WSManager.getInstance().getOpenActivities() != null) {
            WSManager.getInstance().getOpenActivities().remove(this);
        }
    }
    public void amagarTeclat() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // When nothing has focus, a null token is passed.
        inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
                        getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri selectedImageUri;

        // Cancelled results are ignored, so the previous picture stays on screen.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case ACTIVITY_GET_PICTURE:
                    selectedImageUri = data.getData();
                    loadImageInScreen(selectedImageUri);

                    break;
                case ACTIVITY_CAPTURE_PICTURE:
                    if(data != null) {
                        Bundle extras = data.getExtras();
                        // The camera returns its bitmap in the "data" extra.
                        userImg = (Bitmap) extras.get("data");
                    }
                    if(userImg != null){
                        // Scaled to 1000x1000 without filtering and without keeping the aspect
                        // ratio, so a 160x120 capture is stretched to a square.
                        userImg = Bitmap.createScaledBitmap(userImg, 1000, 1000, false);
                    }
                    // The thumbnail is set even when userImg is null.
                    WSManager.getInstance().setRec_thumbnail(userImg);
                    image.setImageBitmap(userImg);
                    break;
            }
        }
    }
    private void loadImageInScreen(Uri imageUri) {
        String selectedImagePath = "";
        // Only URIs containing "external" are resolved through the MediaStore DATA column to a
        // "file:/" path that ImageLoader can display; ImageLoader opens any other URI as it is.
        if (imageUri.toString().contains("external")) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursorGet = getContentResolver().query(imageUri, filePathColumn, null, null, null);
            // Only the first row of the query is read.
            cursorGet.moveToFirst();
            int columnIndex = cursorGet.getColumnIndex(filePathColumn[0]);
            // The DATA column's path gets a "file:/" prefix.
            selectedImagePath = "file:/" + cursorGet.getString(columnIndex);
            cursorGet.close();
            loadImageView(selectedImagePath, image);

        } else {
            selectedImagePath += imageUri.toString();
            loadImageView(selectedImagePath, image);
        }
        // This runs before the asynchronous load finishes, so it passes the current userImg;
        // onLoadingComplete in loadImageView later replaces the thumbnail with the loaded bitmap.
        WSManager.getInstance().setRec_thumbnail(userImg);
    }
    public void loadImageView(String selectedImagePath, final ImageView imageView) {
        // A one-element array, so the anonymous listener can write to it.
        final boolean[] imgDisplayed = {false};
        // The loader may not be set up yet when no recipe list was shown; a second init is ignored.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        // displayImage loads asynchronously; only onLoadingComplete acts, setting both the view's
        // bitmap and WSManager's thumbnail, while failure and cancellation leave the current
        // picture unchanged.
        ImageLoader.getInstance().displayImage(selectedImagePath,
                imageView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        imgDisplayed[0] = true;
                        imageView.setImageBitmap(loadedImage);
                        WSManager.getInstance().setRec_thumbnail(loadedImage);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {
                    }
                });
    }
    private boolean checkMail(String email) {
        // matches() requires the whole string to fit the pattern, not just part of it.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
}
    private boolean checkPass(String pass) {
        // Requires at least four characters: "abc" is rejected, "abcd" accepted, and null is
        // rejected.
        if(pass != null && pass.length() > 3)
            return true;
        return false;
    }
    @Override
    protected void onStop()
    {
        super.onStop();

        // Ends the analytics session started in onCreate.
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        FlurryAgent.onPageView();
    }
    /**
     * doInBackground calls register off the UI thread and turns failures into the error field;
     * onPostExecute runs on the UI thread and reads that field to pick the outcome.
     */
    public class getRegistroAsync extends AsyncTask<String,Void,Void>{

        /**
         * onPostExecute shows the success dialog whenever this is still empty; each failure
         * branch gives it a message.
         */
        String error = "";

        @Override
        public void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The Void result is not used by onPostExecute; only the error field decides the
                // outcome.
                return WSManager.getInstance().register(params[0], params[1],params[2 ]);
            } catch (ClientProtocolException e) {
                // Protocol and IO failures share the connection message, while a WSException
                // supplies its own message.
                this.error = RegisterActivity.this.getResources().getString(R.string.error_conection);
                e.printStackTrace();
            } catch (IOException e) {
                this.error = RegisterActivity.this.getResources().getString(R.string.error_conection);
                e.printStackTrace();
            } catch (WSException e) {
                this.error = e.getMessage();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            progress.setVisibility(View.GONE);

            if(!this.error.equals("")) {
                // The generic error prefix is prepended to the specific message.
                WSManager.getInstance().showError(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.error) + this.error);
            }else {
                // Usuario creado
                AlertDialog.Builder guardar = new AlertDialog.Builder(RegisterActivity.this);
                guardar.setMessage(RegisterActivity.this.getResources().getString(R.string.user_register));
                // Not cancelable, so the OK button is the only way out, and it finishes the
                // activity.
                guardar.setCancelable(false);
                guardar.setPositiveButton(RegisterActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        RegisterActivity.this.finish();

                    }
                });
                AlertDialog alert = guardar.create();
                alert.show();
            }
        }
    }
    // Configure Action Bar
    private void configureActionBar(String sectionTitle){
        // Runs before the lookups below, which read views from the action bar's custom view.
        configureActionBarMaster(false);
        LinearLayout button = (LinearLayout)getActionBar().getCustomView().findViewById(R.id.buttonpadding);
        ImageButton imgbutton = (ImageButton)getActionBar().getCustomView().findViewById(R.id.actionbarbutton);

        imgbutton.setBackgroundResource(R.drawable.whitebackicon);

        ((ViewGroup.MarginLayoutParams) imgbutton.getLayoutParams()).leftMargin = (int)getResources().getDimension(R.dimen.margin_buttonbar);

        // The surrounding padding layout, not the image button, takes the click, which closes the
        // screen like back does.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }});
        CanalCocinaTextView cctxt = (CanalCocinaTextView)getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle);
        cctxt.setText(sectionTitle);

    }

}
