/*
 * RelativeLayout that inflates a photo with a tape image, sizes the photo to one of two dimension
 * pairs, pins the tape to the right and tilts the whole group. A tag of "1" gives the small layout
 * and small dimensions. Any other tag, or none, gives the cell layout and big dimensions. Callers
 * load their picture through getImageView.
 */
package com.pelvenix.cocina.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvenix.cocina.R;

public class RotateImage extends RelativeLayout {

      private ImageView imageview;
      /**
       * Kept so init, which runs from every constructor, can inflate the layouts.
       */
      private Context context;
      public RotateImage(Context context) {
            super(context);
            this.context=context;
            init();
      }

      public RotateImage(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context=context;
            init();

      }

      public RotateImage(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.context=context;
            init();
      }

      private void init(){

            View view;

            LayoutInflater inflater = LayoutInflater.from(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);

            // The tag here comes from the android:tag layout attribute, which the View constructor
            // reads before init runs. A view built in code has no tag yet and takes the big
            // branch.
            if(getTag()!=null){
                  if(getTag().equals("1")){
                        // Inflated without a parent, so the root gets default params when added
                        // below. The cast of the photo's params requires the photo to sit directly
                        // in a RelativeLayout inside that layout.
                        view = inflater.inflate(R.layout.rotateimagesmall, null);
                        this.imageview = (ImageView)view.findViewById(R.id.photorotate);
                        ImageView tape1 =(ImageView)view.findViewById(R.id.tape1);
                        LayoutParams paramsImage = (LayoutParams) imageview.getLayoutParams();
                        // getDimension returns pixels as a float for the current density; the int
                        // cast truncates, so 120.75 becomes 120.
                        paramsImage.width=(int)getResources().getDimension(R.dimen.smallimagewidth);
                        paramsImage.height=(int)getResources().getDimension(R.dimen.smallimageheight);
                        this.imageview.setLayoutParams(paramsImage);
                        LayoutParams paramsTape = (LayoutParams) tape1.getLayoutParams();
                        // Right alignment is added in code, so the tape sits at its parent's right
                        // edge in either layout.
                        paramsTape.addRule(ALIGN_PARENT_RIGHT);
                        tape1.setLayoutParams(paramsTape);
                  }else{
                        view = inflater.inflate(R.layout.rotateimagecell, null);
                        this.imageview = (ImageView)view.findViewById(R.id.photorotate);
                        ImageView tape1 =(ImageView)view.findViewById(R.id.tape1);
                        LayoutParams paramsImage = (LayoutParams) imageview.getLayoutParams();
                        paramsImage.width=(int)getResources().getDimension(R.dimen.bigimagewidth);
                        paramsImage.height=(int)getResources().getDimension(R.dimen.bigimageheight);
                        this.imageview.setLayoutParams(paramsImage);
                        LayoutParams paramsTape = (LayoutParams) tape1.getLayoutParams();
                        paramsTape.addRule(ALIGN_PARENT_RIGHT);
                        tape1.setLayoutParams(paramsTape);
                  }
            }else{
                  view = inflater.inflate(R.layout.rotateimagecell, null);
                  this.imageview = (ImageView)view.findViewById(R.id.photorotate);
                  ImageView tape1 =(ImageView)view.findViewById(R.id.tape1);
                  LayoutParams paramsImage = (LayoutParams) imageview.getLayoutParams();
                  paramsImage.width=(int)getResources().getDimension(R.dimen.bigimagewidth);
                  paramsImage.height=(int)getResources().getDimension(R.dimen.bigimageheight);
                  this.imageview.setLayoutParams(paramsImage);
                  LayoutParams paramsTape = (LayoutParams) tape1.getLayoutParams();
                  paramsTape.addRule(ALIGN_PARENT_RIGHT);
                  tape1.setLayoutParams(paramsTape);

            }


            // Rotation is in degrees around the view's pivot, which is its centre by default; the
            // negative value turns the view counterclockwise.
            setRotation((float) -4.6);
            this.addView(view);
      }

      public ImageView getImageView(){
            return imageview;
      }


}
