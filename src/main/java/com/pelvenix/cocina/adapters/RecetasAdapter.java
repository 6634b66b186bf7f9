/*
 * Draws a paged list of Receta rows with thumbnail, rating, author and video markers, ad banners
 * between rows, an optional new-recipe cell and a trailing "more" row. getCount adds one extra row
 * when the loaded count is a multiple of 30 and below the total WSManager reports, and getView
 * turns that row into the "more" cell wired to masClickListener. In isRecetasFragment mode with a
 * logged-in user, rows use the layout that carries the new-recipe cell; otherwise they use
 * receta_thing. Clicks go to listeners the caller sets for cell, delete and more: the cell view's
 * tag holds its position and the delete view's tag holds its Receta. Images load asynchronously
 * through the ImageLoader set up in the constructor.
 */
package com.pelvenix.cocina.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvenix.cocina.AddRecetaActivity;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.customviews.RotateImage;
import com.pelvenix.cocina.fragments.MiRecetaFragment;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.utils.LogCanal;
import com.pelvenix.cocina.webservice.WSManager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;

public class RecetasAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Activity ctx;
	private ArrayList<Receta> arrayRecetas = new ArrayList<Receta>();
	private Typeface helvetica;
	private Typeface boldHelvetica;
	/**
	 * When true, each recipe row shows its delete icon; getView reads it on every bind.
	 */
	private Boolean editar = false;
	/**
	 * Divisor in the "more" row test: 60 loaded with timesUpdate 2 gives 30, which passes the
	 * test; with timesUpdate 3 it gives 20, which fails.
	 */
	public int timesUpdate = 1;
	private View.OnClickListener cellClickListener;
	private View.OnClickListener deleteClickListener;
	private View.OnClickListener masClickListener;
	
	private boolean isRecetas = false;
	private int loadedImages = 0;
	private ProgressDialog dialog;
	private Typeface font;
	private Typeface boldFont;
	private boolean isRecetasFragment = false;
	
	// Recetas banner
	private String bannerPageId = "515102";
	private int bannerFormatId = 7747;
	
	/**
	 * Stub drawable while loading, a 200 ms delay, memory and disk caching and RGB_565 bitmaps;
	 * built in the constructor and shared by every row.
	 */
	DisplayImageOptions options;

	/**
	 * The isRecetasFragment argument picks the row layout in getView.
	 */
	public RecetasAdapter(Activity c, boolean isRecetasFragment) {
		super();
		
		font = Typeface.createFromAsset(c.getAssets(), "Rokkitt-Regular.ttf");
		boldFont = Typeface.createFromAsset(c.getAssets(), "Rokkitt-Bold.ttf");
		helvetica = Typeface.createFromAsset(c.getAssets(), "HelveticaNeue.ttf");
		boldHelvetica = Typeface.createFromAsset(c.getAssets(), "HelveticaNeueBold.ttf");
		
		ctx = c;
		dialog = new ProgressDialog(ctx);
		// The ImageLoader singleton is initialised here with a default configuration built from
		// this activity, before any row asks it for an image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();
		ImageLoader.getInstance().init(config);
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_canalcocina)
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(200)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		this.isRecetasFragment = isRecetasFragment;
		
	}
	
	public boolean isRecetasFragment() {
		return isRecetasFragment;
	}

	public void setRecetasFragment(boolean isRecetasFragment) {
		this.isRecetasFragment = isRecetasFragment;
	}

	@Override
	public int getCount() {
		if(arrayRecetas!=null){
			// Examples with a total of 45: 30 loaded gives 31 rows, the last being "more"; 45
			// loaded gives 45. With 0 loaded and a positive total it returns 1, a row getView
			// leaves unfilled because the "more" branch needs at least 30 items.
			if (arrayRecetas.size()%30==0 && arrayRecetas.size()<WSManager.getInstance().getNumRecetas()){
				return arrayRecetas.size()+1;
			}
			else {
				return arrayRecetas.size();
			}
		}
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Fresh params on every bind so a top margin set for row 0 does not follow a recycled view
		// to other positions.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (isRecetasFragment){
			// A row inflated without the new-recipe cell (before a login, or outside this mode) is
			// inflated again once a user is logged in.
			if (convertView == null || (WSManager.getInstance().getUsuario()!=null && ((ViewHolder) convertView.getTag()).newRec == null)) {
				holder = new ViewHolder();
				
				// The layout is chosen from the login state when the row is inflated. Only
				// nuevarecetaadaptercell fills newRec and separator.
				if (WSManager.getInstance().getUsuario()!=null){
					convertView = mInflater.inflate(R.layout.nuevarecetaadaptercell, null);
					TextView text = (TextView)convertView.findViewById(R.id.addnuevarecetatext);
					text.setTypeface(boldHelvetica);
					holder.newRec = (LinearLayout) convertView.findViewById(R.id.newRecCell);
					holder.separator = (ImageView) convertView.findViewById(R.id.separatornewcell);
				}
				else {
					convertView = mInflater.inflate(R.layout.receta_thing, null);
				}
			    holder.nombre= (TextView) convertView.findViewById(R.id.receta_name);
			    
			    holder.rotateimage = (RotateImage) convertView.findViewById(R.id.receta_image);
			    holder.image = ((RotateImage)holder.rotateimage).getImageView();
				
			    holder.rating = (ImageView) convertView.findViewById(R.id.receta_rating);
			    holder.person = (ImageView) convertView.findViewById(R.id.receta_person);;
			    holder.delete = (ImageView) convertView.findViewById(R.id.receta_min_vid);
			    // New rows start with the default drawable until ImageLoader replaces it.
			    holder.image.setImageResource(R.drawable.default_canalcocina);
			    holder.video = (ImageView) convertView.findViewById(R.id.receta_details_fitcha_video);
			    holder.banner = (LinearLayout) convertView.findViewById(R.id.recetas_banner);
			    holder.bannerTop = (LinearLayout) convertView.findViewById(R.id.recetas_banner_top);
			    holder.cell = (LinearLayout) convertView.findViewById(R.id.one_receta);
			    convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.receta_thing, null);
				holder = new ViewHolder();
				
			    holder.nombre= (TextView) convertView.findViewById(R.id.receta_name);
			    
			    holder.rotateimage = (RotateImage) convertView.findViewById(R.id.receta_image);
			    holder.image = ((RotateImage)holder.rotateimage).getImageView();
				
			    holder.rating = (ImageView) convertView.findViewById(R.id.receta_rating);
			    holder.image.setImageResource(R.drawable.default_canalcocina);
			    holder.person = (ImageView) convertView.findViewById(R.id.receta_person);
			    holder.delete = (ImageView) convertView.findViewById(R.id.receta_min_vid);
			    holder.video = (ImageView) convertView.findViewById(R.id.receta_details_fitcha_video);
			    holder.banner = (LinearLayout) convertView.findViewById(R.id.recetas_banner);
			    holder.bannerTop = (LinearLayout) convertView.findViewById(R.id.recetas_banner_top);
			    holder.cell = (LinearLayout) convertView.findViewById(R.id.one_receta);

			    
			    convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		
		// The "more" row sets this to INVISIBLE, so every bind restores it before a recycled view
		// is reused for a recipe.
		holder.rotateimage.setVisibility(View.VISIBLE);
	    
		if (WSManager.getInstance().getUsuario()!=null){
			// Only position 0 shows the new-recipe cell, which opens AddRecetaActivity for a
			// result with code ADDRECETAREQUEST. Later positions hide it because recycled views
			// may still show it. newRec is non-null here because the check above re-inflates rows
			// lacking it once a user is logged in.
			if (isRecetasFragment && position==0){
				holder.newRec.setVisibility(View.VISIBLE);
				holder.separator.setVisibility(View.VISIBLE);
				
				holder.newRec.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(ctx, AddRecetaActivity.class);
						ctx.startActivityForResult(myIntent, MiRecetaFragment.ADDRECETAREQUEST);
						
					}
				});
			}
			else if (isRecetasFragment && position>0){
				holder.newRec.setVisibility(View.GONE);
				holder.separator.setVisibility(View.GONE);
			}
		}
		
		// Outside fragment mode the first row gets a 30-pixel top margin.
		if (position==0 && !isRecetasFragment) {
			lp.topMargin=30;
		}
		
		
		if (holder.cell!=null){
			holder.cell.setLayoutParams(lp);
		}
		
		//if i am not pasating the final of the list and the object is not
		// "add receta" then update cell
		
		Receta rec = null;
		
		// The extra row added by getCount sits at position == size, so rec stays null there and
		// the recipe branch is skipped.
		if (position<arrayRecetas.size()){
			rec = arrayRecetas.get(position);
		}
		
		// Entries flagged isAddReceta skip all filling and keep whatever the view last showed.
		if (rec!=null && position<arrayRecetas.size() && !rec.isAddReceta()){
					holder.nombre.setText(rec.getName());
					
				    if(editar) {
				    	holder.delete.setVisibility(View.VISIBLE);
				    }
				    else {
				    	holder.delete.setVisibility(View.GONE);
				    }
					// The Receta itself is the tag, so the delete listener knows which recipe to
					// remove.
					holder.delete.setTag(arrayRecetas.get(position));
					holder.delete.setOnClickListener(getDeleteClickListener());
					
					String url;
					
					// If thumb exists, use it, if not, use the full image
					
					if(rec.getThumb()!=null && !rec.getThumb().equals("")) {
						url = rec.getThumb();
					}
					else {
						url = rec.getImage();
					}
					
					if (url!=null){
						// Newlines and tabs are stripped from the URL before it is handed to
						// ImageLoader.
						url = url.replace("\n","").replace("\t","");
						ImageLoader.getInstance().displayImage(url, holder.image, options);
					}
					
					try{
						// The score is cast to int, so a fractional value such as 3.7 would show
						// rating 3; values outside 0 to 5 keep the previous image, and an
						// exception falls back to the zero rating.
						switch ((int) rec.getEvaluation()){
						case 0:
							holder.rating.setImageResource(R.drawable.huevo_valoracion_0);
							break;
						case 1:
							holder.rating.setImageResource(R.drawable.huevo_valoracion_1);
							break;
						case 2:
							holder.rating.setImageResource(R.drawable.huevo_valoracion_2);
							break;
						case 3:
							holder.rating.setImageResource(R.drawable.huevo_valoracion_3);
							break;
						case 4:
							holder.rating.setImageResource(R.drawable.huevo_valoracion_4);
							break;
						case 5:
							holder.rating.setImageResource(R.drawable.huevo_valoracion_5);
							break;
						default:
							break;
						}
					}
					catch (Exception e){
						holder.rating.setImageResource(R.drawable.huevo_valoracion_0);
						e.printStackTrace();
					}
					
					holder.image.setVisibility(View.VISIBLE);
					
					// The author icon shows only when autor_user is non-null, non-empty and not
					// "0".
					if (rec.getAutor_user()!=null) {
						if (rec.getAutor_user().equals("0") || rec.getAutor_user().equals("")) {
							holder.person.setVisibility(View.GONE);
						}
						else {
							holder.person.setVisibility(View.VISIBLE);
						}
					}
					else {
						holder.person.setVisibility(View.GONE);
					}
					holder.rating.setVisibility(View.VISIBLE);
					holder.person.setImageResource(R.drawable.prueba_foto);
					
					LogCanal.d("RecetasAdapter", rec.getName() + " " + rec.getType() + " " + rec.getVideo());
					
					// For type 0 with an empty image string, the video URL is loaded into the
					// thumbnail instead; a null image resets it to the default drawable.
					if (rec.getImage()!=null && rec.getImage().equals("") && rec.getType() == 0) {
						UrlImageViewHelper.setUrlDrawable(holder.image, rec.getVideo(), R.drawable.default_canalcocina);
					}
					else if (rec.getImage()==null) {
						holder.image.setImageResource(R.drawable.default_canalcocina);
					}
					
					// The video marker shows only for type 2 with a non-empty video string.
					if (rec.getVideo()!=null && rec.getType()==2){
						if (!rec.getVideo().equals("")) {
							holder.video.setVisibility(View.VISIBLE);
						}
						else {
							holder.video.setVisibility(View.GONE);
						}
					}
					else holder.video.setVisibility(View.GONE);
					
					holder.nombre.setTypeface(boldFont);
					
					//insert banner in each 5 items
					
					if (position > 0 && ((position+1) % 5)==0 && (WSManager.getInstance().hasPubli(ctx))){
						// Clearing first stops banners from piling up in a recycled row; each bind
						// builds a new banner view and sends a new request.
						holder.banner.removeAllViews();
						// The tag tells a failed request whether the row still shows this position.
						holder.banner.setTag(position);
						final ViewHolder finalHolder = holder;
						holder.banner.addView(getBanner(new SASAdView.AdResponseHandler() {
							
							@Override
							public void adLoadingFailed(Exception e) {
								// Failure handling is posted to the UI thread and hides the banner
								// only if the tag still equals this position, so a late failure
								// cannot hide a banner that a recycled row now shows for another
								// position.
								ctx.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (finalHolder.banner.getTag().equals(position)) finalHolder.banner.setVisibility(View.GONE);
									}
								});
								
							}
							
							@Override
							public void adLoadingCompleted(SASAdElement adElement) {
								ctx.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
									}
								});
								
							}
						}));
						holder.banner.setVisibility(View.VISIBLE);
					}
					else {
						holder.banner.setVisibility(View.GONE);
					}
					
					// The top banner appears only on row 0; its failure handler hides it without
					// the position check.
					if (position==0 && WSManager.getInstance().hasPubli(ctx)){
						
						
						holder.bannerTop.removeAllViews();
						final ViewHolder finalHolder = holder;
						holder.bannerTop.addView(getBanner(new SASAdView.AdResponseHandler() {
							
							@Override
							public void adLoadingFailed(Exception e) {
								e.printStackTrace();
								ctx.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										finalHolder.bannerTop.setVisibility(View.GONE);
									}
								});
							}
							
							@Override
							public void adLoadingCompleted(SASAdElement adElement) {
								LogCanal.d("RecetasAdapter", "Banner: " + adElement.getBaseUrl());
								
							}
						}));
						holder.bannerTop.setVisibility(View.VISIBLE);
					}
					else {
						holder.bannerTop.setVisibility(View.GONE);
					}
					
					// The cell listener reads this position tag to know which recipe was tapped.
					holder.cell.setTag(position);
					holder.cell.setOnClickListener(getCellClickListener());
				
		}

			//if position is last and is multipleof30 < numrecetas
		else if (position==arrayRecetas.size() && arrayRecetas.size()>29 && arrayRecetas.size()/timesUpdate>29){
			// Every recipe part is hidden, and the image area turns INVISIBLE so it still takes
			// its space; the row shows only the mas text, and its click goes to masClickListener.
			holder.delete.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.person.setVisibility(View.GONE);
			holder.rating.setVisibility(View.GONE);
			holder.rotateimage.setVisibility(View.INVISIBLE);
			holder.nombre.setText(ctx.getResources().getString(R.string.mas));
			holder.nombre.setTypeface(helvetica);
			holder.banner.setVisibility(View.GONE);
			holder.bannerTop.setVisibility(View.GONE);
			holder.video.setVisibility(View.GONE);
			holder.cell.setOnClickListener(getMasClickListener());
			
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		TextView nombre;
		RelativeLayout rotateimage;
		ImageView image;
		ImageView rating;
		ImageView person;
		TextView recetas;
		ImageView delete;
		ImageView video;
		LinearLayout banner;
		LinearLayout bannerTop;
		LinearLayout cell;
		LinearLayout newRec;
		ImageView separator;
	}
	
	/**
	 * Builds a full-width banner 50 dp high and starts loading the ad at once; the view is
	 * returned before the ad arrives, and the handler reports the result.
	 */
	private SASBannerView getBanner(SASAdView.AdResponseHandler adResponseHandler) {
		SASBannerView bannerAdView = new SASBannerView(ctx);
		int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics());;
 
		bannerAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight));
 
		bannerAdView.loadAd(67266, bannerPageId, bannerFormatId, true, "M", adResponseHandler);
 
		return bannerAdView;
	}
	
	public String getBannerPageId() {
		return bannerPageId;
	}

	public void setBannerPageId(String bannerPageId) {
		this.bannerPageId = bannerPageId;
	}

	public int getBannerFormatId() {
		return bannerFormatId;
	}

	public void setBannerFormatId(int bannerFormatId) {
		this.bannerFormatId = bannerFormatId;
	}

	public View.OnClickListener getCellClickListener() {
		return cellClickListener;
	}

	public void setCellClickListener(View.OnClickListener cellClickListener) {
		this.cellClickListener = cellClickListener;
	}

	public ArrayList<Receta> getArrayRecetas() {
		return arrayRecetas;
	}
	public void setArrayRecetas(ArrayList<Receta>res) {
		this.arrayRecetas= res;
	}
	public Boolean getEditar() {
		return editar;
	}
	public void setEditar(Boolean editar) {
		this.editar = editar;
	}
	public View.OnClickListener getDeleteClickListener() {
		return deleteClickListener;
	}
	public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}
	public View.OnClickListener getMasClickListener() {
		return masClickListener;
	}
	public void setMasClickListener(View.OnClickListener masClickListener) {
		this.masClickListener = masClickListener;
	}
	
	public void setIsRecetasFlag(boolean isRecetas) {
		this.isRecetas = isRecetas;
	}

}
