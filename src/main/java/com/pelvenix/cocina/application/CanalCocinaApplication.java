/*
 * Keeps a static handle to the running Application and lazily loads the Lucida Grande font from
 * the assets folder, so custom views share one cached Typeface instead of reading the font file
 * each time.
 */
package com.pelvenix.cocina.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

public class CanalCocinaApplication extends Application {



    public enum CanalCocinaFonts {

          LUCIDA

    }

    /**
     * Null until onCreate runs.
     */
    private static Context application;

    // Fonts
    private Typeface lucidaGrande;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Context getCanalCocinaContext(){
        return application;
    }


    public Typeface getTypeface(CanalCocinaFonts type){

        Typeface f;

        switch (type){

              case LUCIDA: f = getLucida(); break;
              default:f =  getLucida(); break;

        }

        return f;

    }


    public Typeface getLucida(){

        // The font is read from assets only on the first request.
        if(lucidaGrande==null){
              lucidaGrande =  Typeface.createFromAsset(getAssets(),"lucidagrande.ttf");
        }

        return lucidaGrande;

    }


}
