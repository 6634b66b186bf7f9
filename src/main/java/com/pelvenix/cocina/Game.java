/*
 * Draws three side-by-side looping reels of image tiles on a custom View, one column each for
 * ingredies, platos and tiempos, and lets the user drag, tap or fling any of them. onTouchEvent
 * picks a column and feeds its Sprite array to update. update shifts the tiles and wraps those
 * that leave the view to the other end, and wyrownaj then snaps a tile onto a row. Animated moves
 * are CountDownTimer subclasses: each tick calls update, and onFinish snaps the reel and can
 * highlight the tile at srodek. While a timer runs, its counter flag blocks touch input. losuj
 * chains three animations, ingredies then platos then tiempos, through the shaker flag and the
 * timers' onFinish callbacks.
 */
package com.pelvenix.cocina;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.pelvenix.cocina.utils.LogCanal;

import java.util.Random;

public class Game extends View {

	MyCountIngredi counter;
	/**
	 * Y of the centre of the third row (2.5 × tile height). For example, height 56 gives 140,
	 * inside the row that spans 112 to 168.
	 */
	int srodek = 0;
	/**
	 * Index drawn by losuj; both stat_ingredi and stat_platos are read at this index, so the two
	 * reels land on paired entries.
	 */
	int losuj_ile = 0;
	int ile = 0;
	/**
	 * Pointer y from the previous and current ACTION_MOVE; their difference is the drag step
	 * applied to the active column.
	 */
	int pref_y = 0; 
	int act_y = 0;
	int height = 0;
	int width = 0;
	/**
	 * Down time and down y of the current gesture. ACTION_UP compares them with the up event to
	 * tell a slow release, a tap and a fling apart.
	 */
	long const_time = 0;
	int const_y2 = 0;
	/**
	 * Active column chosen on ACTION_DOWN: 0 ingredies, 1 platos, 2 tiempos.
	 */
	int kol = 0;
	boolean swapped; 
	/**
	 * Gestures longer than this many milliseconds only snap and select, with no animation.
	 */
	int touch_time = 200;
	
	private int stat_ingredi[] = {2,10,1,7,0,11,6,13,2,4,5,5};
	private int stat_platos[] = {3,3,3,3,4,1,6,8,8,8,0,0};

	Random rand = new Random(); 
	/**
	 * Set by losuj so that the ingredies timer's onFinish goes on to spin the platos reel.
	 */
	boolean shaker = false;
	/**
	 * Whether each column currently counts as having a chosen item; the get methods return -1
	 * while their flag is false.
	 */
	boolean select_tiempos = false;
	boolean select_ingredies = false;
	boolean select_platos = false;
	public boolean drawing = true;
	/**
	 * Set while the matching timer runs; onTouchEvent ignores all input while any of the three is
	 * true. counter_ingredies is static, so it is shared by every Game instance.
	 */
	public boolean counter_platos = false;
	public boolean counter_tiempos = false;
	public static boolean counter_ingredies = false;
	/**
	 * When true, every bitmap is scaled to 198 by 112 pixels, and tile size and layout follow from
	 * that.
	 */
	private boolean if_big = false;
	Context _context;
	private Bitmap image;
	private Paint paint;
	Sprite[] tiempos; 
	Sprite[] ingredies; 
	Sprite[] platos; 
	
	public Game(Context context, boolean if_big) { 
		super(context);
		this.if_big = if_big;
		this._context = context;

		// Loads one tile only to measure height and width, which fix the row size and column width
		// for all layout and hit tests; the bitmap is then recycled.
		image = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.tiempo_1));
		if(this.if_big)
			image = Bitmap.createScaledBitmap(image, 99*2, 56*2, false);
		height = image.getHeight();
		width = image.getWidth();
		image.recycle();
		image = null;
		srodek = height*2+height/2;
		paint = new Paint();
		tiempos = new Sprite[8];
		ingredies = new Sprite[15];
		platos = new Sprite[13];
 
		// Each column starts one tile above the view: sprite i sits at height × (i − 1), so sprite
		// 1 is in the top row. Columns are one tile wide with a one-pixel gap for the divider
		// lines.
		for(int i =0; i<8; i++){
			if(if_big)
				tiempos[i] = new Sprite("tiempob_",i);
			else
				tiempos[i] = new Sprite("tiempo_",i);
			 
			tiempos[i].pos_x = width*2+2;
			tiempos[i].pos_y = height*(i) - height;
		}
		for(int i =0; i<platos.length; i++){
			if(if_big)
				platos[i] = new Sprite("platosb_",i);
			else
				platos[i] = new Sprite("platos_",i);
			platos[i].pos_x = width+1;
			platos[i].pos_y = height*(i) - height;
		}
		for(int i =0; i<ingredies.length; i++){
			if(if_big)
				ingredies[i] = new Sprite("ingredib_",i);
			else
				ingredies[i] = new Sprite("ingredi_",i);
			ingredies[i].pos_x = 0;
			ingredies[i].pos_y = height*(i) - height;
		}

	}
	/**
	 * Clears drawing before recycling so that onDraw stops touching the bitmaps. A later set_sel
	 * or set_nosel call would decode fresh ones.
	 */
	public void destoy(){
		drawing = false;
		for(int i =0; i<8; i++){
			tiempos[i].image.recycle();
			tiempos[i].image = null;
		}
		for(int i =0; i<platos.length; i++){
			platos[i].image.recycle();
			platos[i].image = null;
		}
		for(int i =0; i<ingredies.length; i++){
			ingredies[i].image.recycle();
			ingredies[i].image = null;
		}
		System.gc();
	}
    /**
     * Sorts in place by ascending pos_y. The pass stops early when a sweep makes no swap, so an
     * already ordered reel costs one pass.
     */
    void BubbleSortMax(Sprite[] a)
    {
        for (int i = a.length; --i>=0; )
        {
            swapped = false;
            for (int j = 0; j<i; j++)
            {
                if (a[j].pos_y > a[j + 1].pos_y)
                {
                    Sprite tmp = a[j];
                    a[j] = a[j + 1];
                    a[j + 1] = tmp;
                    swapped = true;
                }
            }
            if (!swapped)
                return;
        }
        return;
    }
    /**
     * Same bubble sort, but orders by descending pos_y.
     */
    void BubbleSortMin(Sprite[] a)
    { 
        for (int i = a.length; --i >= 0; )
        {
            swapped = false;
            for (int j = 0; j < i; j++)
            {
                if (a[j].pos_y < a[j + 1].pos_y)
                {
                    Sprite tmp = a[j + 1];
                    a[j + 1] = a[j];
                    a[j] = tmp;
                    swapped = true;
                }
            }
            if (!swapped)
                return;
        }
        return;
    }

 	@Override
	protected void onDraw(Canvas canvas) {
		if(drawing){
		paint.setColor(Color.WHITE);
		// Paints a white area three columns wide and five rows tall, then the two dividers. Only
		// tiles whose top lies strictly between −height and 7 × height are drawn, which skips
		// those parked off screen.
		canvas.drawRect(0, 0, width*3+2 , height*5,  paint);
		paint.setColor(Color.BLACK);
		canvas.drawLine(width, 0, width, height*5,  paint);
		canvas.drawLine(width*2+1, 0, width*2+1, height*5,  paint);
		for(int i = 0; i<tiempos.length; i++){ 
			if(tiempos[i].pos_y > -height && tiempos[i].pos_y < height*7 )
			canvas.drawBitmap(tiempos[i].image, tiempos[i].pos_x, tiempos[i].pos_y, paint);
		}
		for(int i = 0; i<platos.length; i++){ 
			if(platos[i].pos_y > -height && platos[i].pos_y < height*7 )
			canvas.drawBitmap(platos[i].image, platos[i].pos_x, platos[i].pos_y, paint);
		}
		for(int i = 0; i<ingredies.length; i++){ 
			if(ingredies[i].pos_y > -height && ingredies[i].pos_y < height*7 )
				canvas.drawBitmap(ingredies[i].image, ingredies[i].pos_x, ingredies[i].pos_y, paint);
		}  

		}
		 
	}
 	public void losuj(){
		select_tiempos = false;
		select_ingredies = false;
		select_platos = false; 
		set_noact(tiempos);
		set_noact(platos);
		set_noact(ingredies); 
		shaker = true;
		invalidate(); 
		losuj_ile = rand.nextInt(11);
		setIngrediItemCenter(stat_ingredi[losuj_ile]);

	}

	/**
	 * Moves every tile by przes, then wraps tiles so the reel loops. The array is first sorted so
	 * the top tile comes first.
	 */
	public void update(Sprite[] lst, int przes){
		
		for(int i = 0; i<lst.length; i++){
			lst[i].pos_y = lst[i].pos_y + przes;
		}
		// Moving up or not moving: any tile whose top reaches −height is placed one row below the
		// current lowest tile. Each moved tile becomes the new lowest, so several wrapped tiles
		// stack in order.
		if(przes <= 0){ 
				this.BubbleSortMax(lst);
				//plusuje do nowego (przesuwam strony w zaleznosci od tego w ktora strone sie przesuwam)
				for(int i = 0; i<lst.length; i++){  
					if(lst[i].pos_y <= -height){
						int max = -1200;
						for(int k = 0; k<lst.length; k++)
							if( lst[k].pos_y > max )
								max = lst[k].pos_y;
						lst[i].pos_y = max + height;
					}
				}
		}
		// Moving down: scanning from the bottom, each tile at or past the view's bottom edge is
		// placed one row above the current highest tile.
		if(przes > 0){
				this.BubbleSortMax(lst);
				for(int i = lst.length-1; i >= 0; i--){ 
					if(lst[i].pos_y >= this.getHeight()){
						int min = 1200;
						for(int k = 0; k<lst.length; k++)
							if( lst[k].pos_y < min )
								min = lst[k].pos_y;
						lst[i].pos_y = min - height;
						
					}
				}
		}
		  
	}
	
	/**
	 * Snaps the reel so that one tile lines up with a row, using the first tile in array order
	 * whose centre lies in [2h, srodek) or in (1.5h, 2h). If no tile matches, ile stays 0 and
	 * nothing moves.
	 */
	public void wyrownaj(Sprite[] lst){
		int ile = 0;
		boolean do_dolu = true;
		for(int i = 0; i<lst.length; i++){  
			// A centre in [2h, srodek) is pushed down onto srodek. With h = 56, a centre of 130
			// moves by +10.
			if( lst[i].pos_y + height/2 < srodek && lst[i].pos_y + height/2 >= height*2 ){
				ile = srodek - (lst[i].pos_y + height/2);
				do_dolu = true;
				break;
			}
			else if( lst[i].pos_y + height/2 < height*2 && lst[i].pos_y + height/2 > height+height/2   ){
				ile = (lst[i].pos_y + height/2) - (height + height/2);
				do_dolu = false;
				break;
			} 
		}
		if(do_dolu)
			for(int j = 0; j<lst.length; j++) lst[j].pos_y = lst[j].pos_y + ile;
		else
			for(int j = 0; j<lst.length; j++) lst[j].pos_y = lst[j].pos_y - ile;
	}
	 
	/**
	 * Shows the "_a" image for the tile whose vertical span holds pos_y and the plain image for
	 * every other tile. Only the tiempos array also sets its select flag here; the callers set the
	 * other two flags themselves.
	 */
	public void set_allact(Sprite[] lst, int pos_y){
		for(int i = 0; i<lst.length; i++){  
			if(pos_y >= lst[i].pos_y && pos_y <  lst[i].pos_y + height){
				lst[i].set_sel();
				if(lst == tiempos) select_tiempos = true;
			}
			else lst[i].set_nosel();
		}
	}
	
	public void set_noact(Sprite[] lst){
		for(int i = 0; i<lst.length; i++){    
			 lst[i].set_nosel(); 
		}
	}
	
	/**
	 * Returns nr_id of the tile covering srodek (its top lies strictly between srodek − height and
	 * srodek), or −1 when tiempos is not selected or no tile qualifies.
	 */
	public int getTiempos(){
		int ktory = -1;
		if(select_tiempos)
		for(int i = 0; i<tiempos.length; i++){    
			if( tiempos[i].pos_y < srodek &&
			tiempos[i].pos_y > srodek - height){ 
				ktory = tiempos[i].nr_id;
				break;
			}	 
		}
		else return ktory;
		return ktory;
	}
	public void clear(){
		select_tiempos = false;
		select_ingredies = false;
		select_platos = false; 
		set_noact(tiempos);
		set_noact(platos);
		set_noact(ingredies); 
		invalidate();
	}
	/**
	 * Animates tiempos until the tile with id ktory reaches the row whose top is srodek − h/2
	 * (2h). It does nothing while a tiempos timer runs. The whole-row distance becomes a 100
	 * ms-per-row timer whose 25 ms ticks move h/4, about four ticks per row. Example: h = 56, tile
	 * at y = 0 gives 112 / 56 = 2 rows, 200 ms, moving down.
	 */
	public void setTiemposItemCenter(int ktory){

		if(!counter_tiempos){
		for(int i = 0; i<tiempos.length; i++){    
			if( tiempos[i].nr_id == ktory){ 
				// ktory is reused here to hold the found tile's y.
				ktory = tiempos[i].pos_y;
				break;
			}	 
		} 
		int roznica = 0;
		if(ktory <= srodek-height/2 ){
			roznica  = (srodek + height/2) - (ktory + height) ;
		}
		else 
			roznica = ktory - (srodek-height/2);
		// Integer division keeps whole rows only; onFinish's wyrownaj takes care of any remainder.
		roznica = (roznica/height);
		LogCanal.i( "posy" , "y: " + (ktory) + " " + (srodek - height/2) + " ");
		LogCanal.i( "posy roznica" , "y: " + (roznica) );
		if(ktory <= srodek-height/2 ) 
			new MyCountTiempos(25*roznica*4, 25, height/4, true, tiempos).start();
		else
			new MyCountTiempos(25*roznica*4, 25, -height/4, true, tiempos).start();
		}



	}
	/**
	 * Same centring as setTiemposItemCenter, for ingredies. It is also the first step of losuj.
	 */
	public void setIngrediItemCenter(int ktory){
		
		if(!counter_ingredies){
		for(int i = 0; i<ingredies.length; i++){    
			if( ingredies[i].nr_id == ktory){ 
				ktory = ingredies[i].pos_y;
				break;
			}	 
		}
		int roznica = 0;
		if(ktory <= srodek-height/2 ){
			roznica  = (srodek + height/2) - (ktory + height) ;
		}
		else 
			roznica = ktory - (srodek-height/2);
		roznica = (roznica/height);
		if(ktory <= srodek-height/2 ) 
			new MyCountIngredi(25*roznica*4, 25, height/4, true, ingredies).start();
		else
			new MyCountIngredi(25*roznica*4, 25, -height/4, true, ingredies).start();
		}


		
	}
	/**
	 * Same centring for platos; its timer's onFinish then centres a tiempos tile.
	 */
	public void setPlatosItemCenter(int ktory){
		
		if(!counter_platos){
		for(int i = 0; i<platos.length; i++){    
			if( platos[i].nr_id == ktory){ 
				ktory = platos[i].pos_y;
				break;
			}	 
		}
		int roznica = 0;
		if(ktory <= srodek-height/2 ){
			roznica  = (srodek + height/2) - (ktory + height) ;
		}
		else 
			roznica = ktory - (srodek-height/2);
		roznica = (roznica/height);
		if(ktory <= srodek-height/2 ) 
			new MyCountPlatos(25*roznica*4, 25, height/4, true, platos).start();
		else
			new MyCountPlatos(25*roznica*4, 25, -height/4, true, platos).start();
		}

		
	}
	/**
	 * Like getTiempos, for the ingredies and platos columns.
	 */
	public int getIngred(){
		int ktory = -1;
		if(select_ingredies)
		for(int i = 0; i<ingredies.length; i++){    
			if( ingredies[i].pos_y < srodek &&
			ingredies[i].pos_y > srodek - height){ 
				ktory = ingredies[i].nr_id;
				break;
			}	 
		}
		else return ktory;
		return ktory;
	}
	public int getPlatos(){
		int ktory = -1;
		if(select_platos)
		for(int i = 0; i<platos.length; i++){    
			if( platos[i].pos_y < srodek &&
			platos[i].pos_y > srodek - height){ 
				ktory = platos[i].nr_id;
				break;
			}	 
		}
		else return ktory;
		return ktory;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogCanal.i(" onTouchEvent", " onTouchEvent");
		// Drags the active column by twice the step between the two previous move samples, so each
		// event applies the step recorded before it.
		if((event.getAction() == MotionEvent.ACTION_MOVE)){
			LogCanal.i("MotionEvent.ACTION_MOVE","MotionEvent.ACTION_MOVE");
			LogCanal.i("MotionEvent.ACTION_MOVE","MotionEvent.ACTION_MOVE");
			if(!counter_platos && !counter_tiempos && !counter_ingredies){
				if(kol == 0) update(ingredies, 2*(act_y - pref_y) );
				if(kol == 1) update(platos, 2*(act_y - pref_y) );
				if(kol == 2) update(tiempos, 2*(act_y - pref_y) );
				invalidate();
				pref_y = act_y;
				act_y = (int) event.getY();
			} 
			return false;
		}
		
		// ACTION_DOWN falls through to return true, which keeps the later move and up events of
		// the gesture coming to this view.
		if((event.getAction() == MotionEvent.ACTION_DOWN)){
			LogCanal.i(" MotionEvent.ACTION_DOWN", " MotionEvent.ACTION_DOWN");
			LogCanal.i(" MotionEvent.ACTION_DOWN"," MotionEvent.ACTION_DOWN");
			if(!counter_platos && !counter_tiempos && !counter_ingredies){
				int x = (int) event.getX();
			// x exactly equal to width falls to the else branch and picks column 2.
			if( x < width) kol = 0;
				else if( x > width && x <  width*2) kol = 1;
					else kol = 2; 	
			act_y = (int) event.getY();
			pref_y = (int) event.getY();
			const_y2 = (int) event.getY();
			const_time = event.getDownTime();
			if(kol == 0) set_noact(ingredies);
			if(kol == 1) set_noact(platos);
			if(kol == 2) set_noact(tiempos);
			}
		}
		
		// Tap-and-fling handling is repeated for each column below. Every branch starts
		// MyCountIngredi, so counter_ingredies is the flag that blocks input while any of these
		// animations runs.
		if((event.getAction() == MotionEvent.ACTION_UP)){
			LogCanal.i(" MotionEvent.ACTION_UP", " MotionEvent.ACTION_UP");
			LogCanal.i(" MotionEvent.ACTION_UP", " MotionEvent.ACTION_UP");
			if(!counter_platos && !counter_tiempos && !counter_ingredies){
			int rozn = (int) event.getY();
			long up_time  = event.getEventTime(); 
			LogCanal.i("time","" +  (up_time - const_time));
			LogCanal.i("rozn","rozn "+rozn+" srodek " + srodek);
			if(kol == 0){
				if(!counter_ingredies){
					// A slow release does not animate; it snaps the reel and selects the tile at
					// srodek.
					if((up_time - const_time) > touch_time){
						wyrownaj(ingredies);
						set_allact(ingredies, srodek);
						select_ingredies = true;
						invalidate();
						return false;
					}
					// A vertical move under one tile height counts as a tap. The tapped row
					// decides the motion: rows 1 and 2 move down about 2h and h, rows 4 and 5 move
					// up about h and 2h, and row 3 toggles selection. Example: 400 ms with 50 ms
					// ticks gives about 8 ticks of h/4, or 2h. Y values exactly on a row boundary
					// match no branch.
					if(Math.abs(const_y2 - rozn) < height ){
								LogCanal.i("simple","press");
						if( rozn < height*2 && rozn > height){
							set_allact(ingredies, rozn);
							select_ingredies = true;
							if(if_big)
								new MyCountIngredi(800, 100, height/8, false, ingredies).start();
							else
								new MyCountIngredi(200, 25, height/8, false,ingredies).start();
						}
						else if( rozn < height){ 
							set_allact(ingredies, rozn);
							select_ingredies = true;
							if(if_big)
								new MyCountIngredi(800, 100, height/4, false, ingredies).start();
							else
								new MyCountIngredi(400, 50, height/4, false, ingredies).start();
						}
						else if( rozn < height*3 && rozn > height*2){ 
							select_ingredies = !select_ingredies;
							LogCanal.i("srodek", "" + select_ingredies);
							if(!select_ingredies)
								set_noact(ingredies);
								else 
							set_allact(ingredies, srodek);
						}
						else if( rozn > height*3 && rozn < height*4){ 
							set_allact(ingredies, rozn);
							select_ingredies = true;
							if(if_big)
								new MyCountIngredi(900, 100, -height/8, false, ingredies).start();
							else
							new MyCountIngredi(200, 25, -height/8, false, ingredies).start();
						}
						else if( rozn > height*4 && rozn < height*5){ 
							set_allact(ingredies, rozn);
							select_ingredies = true;	
							if(if_big)
								new MyCountIngredi(900, 100, -height/4, false, ingredies).start();
							else
							new MyCountIngredi(400, 50, -height/4, false, ingredies).start();
						}
					}
					else{//// long press
									LogCanal.i("simple","long press");
						// Fling direction follows the sign of the drag. Both speeds cover about
						// eight rows: 8 ticks of h, or 16 ticks of h/2. rzut is true, so the tile
						// at srodek is highlighted when the fling ends.
						if(const_y2 < rozn){ 
							if(Math.abs(const_y2 - rozn) <  height*2 )
							new MyCountIngredi(400, 50, height, true, ingredies).start();
							else new MyCountIngredi(400, 25, height/2, true, ingredies).start();
						}
						else{
						
							if(Math.abs(const_y2 - rozn) <  height*2 ) 
							new MyCountIngredi(400, 50, -height, true,ingredies).start();
							else new MyCountIngredi(400, 25, -height/2, true,ingredies).start();
						}
						select_ingredies = true;
					}
					LogCanal.i( "simple","wyrownaj");
					// Snaps the current position right away; the timer started above only moves
					// the reel on later ticks.
					wyrownaj(ingredies); 
				}
				else return true;
			}
			if(kol == 1){
				if((up_time - const_time) > touch_time){
					wyrownaj(platos);
					set_allact(platos, srodek);
					select_platos = true;
					invalidate();
					return false;
				}
					if(Math.abs(const_y2 - rozn) < height ){
						if( rozn < height*2 && rozn > height){
							set_allact(platos, rozn);
							select_platos = true;
							if(if_big)
								new MyCountIngredi(800, 100, height/8, false, platos).start();
							else
								new MyCountIngredi(200, 25, height/8, false,platos).start();
						}
						else if( rozn < height){ 
							set_allact(platos, rozn);
							select_platos = true;
							if(if_big)
								new MyCountIngredi(800, 100, height/4, false, platos).start();
							else
								new MyCountIngredi(400, 50, height/4, false, platos).start();
						}
						else if( rozn < height*3 && rozn > height*2){ 
							select_platos = !select_platos;
							LogCanal.i("srodek", "" + select_platos);
							if(!select_platos)
								set_noact(platos);
								else 
							set_allact(platos, srodek);
						}
						else if( rozn > height*3 && rozn < height*4){ 
							set_allact(platos, rozn);
							select_platos = true;
							if(if_big)
								new MyCountIngredi(900, 100, -height/8, false, platos).start();
							else
							new MyCountIngredi(200, 25, -height/8, false, platos).start();
						}
						else if( rozn > height*4 && rozn < height*5){ 
							set_allact(platos, rozn);
							select_platos = true;	
							if(if_big)
								new MyCountIngredi(900, 100, -height/4, false, platos).start();
							else
							new MyCountIngredi(400, 50, -height/4, false, platos).start();
						}
					}
					else{//// long press
						select_platos = true;

						if(const_y2 < rozn){ 
							if(Math.abs(const_y2 - rozn) <  height*2 )
							new MyCountIngredi(400, 50, height, true, platos).start();
							else new MyCountIngredi(400, 25, height/2, true, platos).start();
						}
						else{
						
							if(Math.abs(const_y2 - rozn) <  height*2 ) 
							new MyCountIngredi(400, 50, -height, true,platos).start();
							else new MyCountIngredi(400, 25, -height/2, true,platos).start();
						}
					}
				 
						wyrownaj(platos); 
			}
			if(kol == 2){
				if((up_time - const_time) > touch_time){
					wyrownaj(tiempos);
					set_allact(tiempos, srodek);
					select_tiempos = true;
					invalidate();
					return false;
				}
				if(Math.abs(const_y2 - rozn) < height ){
					if( rozn < height*2 && rozn > height){
						set_allact(tiempos, rozn);
						select_tiempos = true;
						if(if_big)
							new MyCountIngredi(800, 100, height/8, false, tiempos).start();
						else
							new MyCountIngredi(200, 25, height/8, false,tiempos).start();
					}
					else if( rozn < height){ 
						set_allact(tiempos, rozn);
						select_tiempos = true;
						if(if_big)
							new MyCountIngredi(800, 100, height/4, false, tiempos).start();
						else
							new MyCountIngredi(400, 50, height/4, false, tiempos).start();
					}
					else if( rozn < height*3 && rozn > height*2){ 
						select_tiempos = !select_tiempos;
						LogCanal.i("srodek", "" + select_tiempos);
						if(!select_tiempos)
							set_noact(tiempos);
							else 
						set_allact(tiempos, srodek);
					}
					else if( rozn > height*3 && rozn < height*4){ 
						set_allact(tiempos, rozn);
						select_tiempos = true;
						if(if_big)
							new MyCountIngredi(900, 100, -height/8, false, tiempos).start();
						else
							new MyCountIngredi(200, 25, -height/8, false, tiempos).start();
					}
					else if( rozn > height*4 && rozn < height*5){ 
						set_allact(tiempos, rozn);
						select_tiempos = true;	
						if(if_big)
							new MyCountIngredi(900, 100, -height/4, false, tiempos).start();
						else
							new MyCountIngredi(400, 50, -height/4, false, tiempos).start();
					}
				}
				else{//// long press
					select_tiempos = true;
					if(const_y2 < rozn){ 
						if(Math.abs(const_y2 - rozn) <  height*2 )
							new MyCountIngredi(400, 50, height, true, tiempos).start();
						else new MyCountIngredi(400, 25, height/2, true, tiempos).start();
					}
					else{
					
						if(Math.abs(const_y2 - rozn) <  height*2 ) 
							new MyCountIngredi(400, 50, -height, true,tiempos).start();
						else new MyCountIngredi(400, 25, -height/2, true,tiempos).start();
					}
				}
			 
				wyrownaj(tiempos); 
				
			}
			invalidate();
			// Cleared so the next gesture's duration is measured from its own ACTION_DOWN.
			const_time = 0;
			}
			return false; 
		}
		return true;
	}
	/**
	 * Steps list by ile on each tick. On finish it snaps the reel, optionally highlights the
	 * centre tile and clears counter_ingredies. During losuj it then spins the platos reel to
	 * stat_platos at the same index.
	 */
	public class MyCountIngredi extends CountDownTimer {
		int ile = 0;
		int cos = 0;
		boolean wyr = false;
		Sprite[] list;  


		public MyCountIngredi(long millisInFuture, long countDownInterval, int dist, boolean rzut, Sprite[] lst) { 
			super(millisInFuture, countDownInterval);
			ile = dist;
			list = lst;
			counter_ingredies = true;
			wyr = rzut;
		}

		@Override
		public void onFinish() {
			wyrownaj(list); 
			invalidate();
			if(wyr) set_allact(list, srodek);
			counter_ingredies = false;
			if(shaker){
				shaker = false; 
				setPlatosItemCenter(stat_platos[losuj_ile]);
				select_ingredies = true;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			update(list, ile);
			cos++;
			invalidate();
		}
	}
	/**
	 * Same animation for tiempos; it marks tiempos selected when done, so getTiempos can report
	 * the centred tile.
	 */
	public class MyCountTiempos extends CountDownTimer {
		int ile = 0;
		boolean wyr = false;
		Sprite[] list;   
		public MyCountTiempos(long millisInFuture, long countDownInterval, int dist, boolean rzut, Sprite[] lst) { 
			super(millisInFuture, countDownInterval);
			ile = dist;
			list = lst;
			counter_tiempos = true;
			wyr = rzut;
		}

		@Override
		public void onFinish() {
			wyrownaj(list); 
			invalidate();
			if(wyr) set_allact(list, srodek);
			counter_tiempos = false;
			select_tiempos = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			update(list, ile);
			invalidate();
		}
	}
	/**
	 * Platos animation. When done, it centres tiempos tile 7 if the tiempos column currently
	 * reports id 3, and tile 3 otherwise, which completes losuj's chain.
	 */
	public class MyCountPlatos extends CountDownTimer {
		int ile = 0;
		boolean wyr = false;
		Sprite[] list;   
		public MyCountPlatos(long millisInFuture, long countDownInterval, int dist, boolean rzut, Sprite[] lst) { 
			super(millisInFuture, countDownInterval);
			ile = dist;
			list = lst;
			counter_platos = true;
			wyr = rzut;
		}

		@Override
		public void onFinish() {
			wyrownaj(list); 
			invalidate();
			if(wyr) set_allact(list, srodek);
			counter_platos = false;
			int ktory = getTiempos();
			if(ktory == 3)
				setTiemposItemCenter(7);
			else
				setTiemposItemCenter(3);
			select_platos = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			update(list, ile);
			invalidate();
		}
	}
	
	/**
	 * Looks up a resource id by name in the app package; Resources.getIdentifier returns 0 when no
	 * such resource exists.
	 */
	private int getId(String s, String type) {
		  Resources res = getResources();  
		  return res.getIdentifier(s, type, _context.getPackageName());
		}
	/**
	 * One reel tile. nr_id plus the name prefix select its drawable, and a suffix "_a" on that
	 * name gives the highlighted form. pos_x and pos_y are its top-left corner in view
	 * coordinates.
	 */
	public class Sprite{ 
		public int nr_id = 0;
		String _name = "";
		public int pos_x = 0;
		public int pos_y = 0;
		public Bitmap image;
		
		
		public Sprite(String name, int id){
			_name = name;
			nr_id = id;
			image = Bitmap.createBitmap(BitmapFactory.decodeResource(_context.getResources(),
					getId(_name+nr_id, "drawable")));
			if(Game.this.if_big)
				image = Bitmap.createScaledBitmap(image, 99*2, 56*2, false);
		}
		
		/**
		 * Each call decodes a new bitmap and replaces image; the old bitmap is not recycled here.
		 */
		public void set_sel(){
			image = Bitmap.createBitmap(BitmapFactory.decodeResource(_context.getResources(),
					getId(_name+nr_id+"_a", "drawable")));
			if(Game.this.if_big)
				image = Bitmap.createScaledBitmap(image, 99*2, 56*2, false);
		} 
		public void set_nosel(){
			image = Bitmap.createBitmap(BitmapFactory.decodeResource(_context.getResources(),
					getId(_name+nr_id, "drawable")));
			if(Game.this.if_big)
				image = Bitmap.createScaledBitmap(image, 99*2, 56*2, false);
		}
	}
}
