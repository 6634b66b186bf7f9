/*
 * Shows a list of Receta_comments, one row per comment, each with an author and date line, the
 * comment text and a rating image. getView reuses rows through a ViewHolder kept in the view's
 * tag. It builds the first line from two string resources and the comment fields, and it maps
 * comm_evaluation values 0 to 5 to six rating drawables. The list must be supplied with
 * setComentarios; until then getCount returns 0 and no rows are drawn.
 */
package com.pelvenix.cocina.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.cocina.R;
import com.pelvenix.cocina.model.Receta_comments;

import java.util.ArrayList;

public class ComentariosAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Null until setComentarios is called; getCount treats null as an empty list.
	 */
	private ArrayList<Receta_comments> comentarios;
	private Typeface helveticaBold;
	private Typeface helvetica;
	
	public ComentariosAdapter(Context c) {
		super();
		helveticaBold = Typeface.createFromAsset(c.getAssets(), "HelveticaNeueBold.ttf");
		helvetica = Typeface.createFromAsset(c.getAssets(), "HelveticaNeue.ttf");
		ctx = c;
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		if(comentarios!=null)
			return comentarios.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A non-null convertView is a row built earlier, so its holder is read back from the tag
		// instead of searching the layout again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.valorar_item, null);
			
		    holder.rating = (ImageView) convertView.findViewById(R.id.valorar_scale);
		    holder.nombre = (TextView) convertView.findViewById(R.id.valorar_name);
		    holder.comentario = (TextView) convertView.findViewById(R.id.valorar_comm);
		    holder.separator = (ImageView) convertView.findViewById(R.id.imageView1);
		    
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Receta_comments rc = comentarios.get(position);
		// Joins four parts with spaces: the de resource, the author, the el resource and the date;
		// e.g. author X and date D give "<de> X <el> D".
		holder.nombre.setText(ctx.getResources().getString(R.string.de) + " " + rc.comm_autor + " " + ctx.getResources().getString(R.string.el) + " " + rc.comm_date);
		holder.comentario.setText(rc.comm_coment);
		
		// Values outside 0 to 5 fall to default and leave the image untouched, so a recycled row
		// keeps the rating drawable of the comment it showed before.
		switch (rc.comm_evaluation){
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
		
		holder.comentario.setTypeface(helvetica);
		holder.nombre.setTypeface(helvetica);
		
		return convertView;
	}
	
	public class ViewHolder {
		TextView nombre;
		ImageView rating;
		TextView comentario;
		ImageView separator;
	}
	
	public ArrayList<Receta_comments> getComentarios() {
		return comentarios;
	}

	public void setComentarios(ArrayList<Receta_comments> comentarios) {
		this.comentarios = comentarios;
	}

}
