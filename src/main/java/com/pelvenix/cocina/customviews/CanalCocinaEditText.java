/*
 * EditText that applies the app's cached Lucida typeface when it is built, unless its tag holds
 * another value. An untagged view is tagged Lucida first, so it gets the font. A tag from the
 * layout other than Lucida keeps the default typeface. The cast needs the application context to
 * be CanalCocinaApplication.
 */
package com.pelvenix.cocina.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvenix.cocina.application.CanalCocinaApplication;

public class CanalCocinaEditText extends EditText {

      public CanalCocinaEditText(Context context) {
            super(context);
            configTypeface();
      }

      public CanalCocinaEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
            configTypeface();
      }

      public CanalCocinaEditText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            configTypeface();
      }

      public void configTypeface(){

            if(getTag()==null){
                  setTag("Lucida");
            }

            try{
                  // getTag cannot be null at this point because the tag was set just above.
                  if(getTag().equals("Lucida")){
                        this.setTypeface(((CanalCocinaApplication) getContext().getApplicationContext()).getTypeface(CanalCocinaApplication.CanalCocinaFonts.LUCIDA));

                  }
            }catch (Exception e) {
                  e.printStackTrace();
                  this.setTypeface(((CanalCocinaApplication) getContext().getApplicationContext()).getTypeface(CanalCocinaApplication.CanalCocinaFonts.LUCIDA));

            }

      }


}
