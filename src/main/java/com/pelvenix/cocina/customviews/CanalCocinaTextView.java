/*
 * TextView that sets the shared Lucida typeface when its tag is missing or equals Lucida; any
 * other tag leaves the platform font. The typeface comes from CanalCocinaApplication, so the
 * application context must be that class.
 */
package com.pelvenix.cocina.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvenix.cocina.application.CanalCocinaApplication;

public class CanalCocinaTextView extends TextView {

      public CanalCocinaTextView(Context context) {
            super(context);
      }

      public CanalCocinaTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            configTypeface();
      }

      public CanalCocinaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            configTypeface();
      }

      public void configTypeface(){

            // A missing tag is treated as Lucida by writing the tag, which also leaves it visible
            // to later getTag calls.
            if(getTag()==null){
                  setTag("Lucida");
            }

            try{
                  if(getTag().equals("Lucida")){
                        this.setTypeface(((CanalCocinaApplication) getContext().getApplicationContext()).getTypeface(CanalCocinaApplication.CanalCocinaFonts.LUCIDA));

                  }
            }catch (Exception e) {
                  e.printStackTrace();
                  this.setTypeface(((CanalCocinaApplication) getContext().getApplicationContext()).getTypeface(CanalCocinaApplication.CanalCocinaFonts.LUCIDA));

            }

      }

}
