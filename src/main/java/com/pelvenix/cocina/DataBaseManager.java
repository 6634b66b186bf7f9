/*
 * Reads and writes a local SQLite recipe database through the SQLiteDatabase passed to the
 * constructor. Small lookups return one column of the first matching row as a string, or "" when
 * nothing matches. The search methods turn filter names into keys with get_pk_nr and join the
 * conditions into a WHERE fragment. They pass that fragment to get_bufet, which joins Recetas with
 * Link_receta, returns one page of up to 30 rows, and reports the total match count to WSManager
 * when asked for the first page. Favourites and own recipes are kept in separate tables and are
 * read, added and removed by their pk_receta. Each method opens its own cursor and closes it on
 * the normal path.
 */
package com.pelvenix.cocina;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.utils.LogCanal;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;

public class DataBaseManager {
	
	/**
	 * Open database supplied by the caller; every query and statement in this class runs on it,
	 * and nothing here closes it.
	 */
	private SQLiteDatabase db;
	private final static String TAG="DBManager";

    /**
     * Held only through getNumRecetas and setNumRecetas; get_bufet reports its totals to
     * WSManager, not to this field.
     */
    private Integer numRecetas = 0;

    public static Cursor cursor;
        
	Context context;
	 /**
	  * The database must already be open. Keeping it open and closing it stays with the caller.
	  */
	 public DataBaseManager(Context context,SQLiteDatabase baza){
		 this.context = context;
		 db = baza;
	 }
	 
	 /**
	  * Returns column 0 of the first row that matches db_where, which is whatever column the table
	  * declares first, or "" when no row matches. db_where is raw SQL and must not be null. When
	  * it is exactly the Huevos y Lácteos name condition (case ignored), it is widened to a prefix
	  * pattern. The Tapeoytostas condition returns the fixed key "13" without querying.
	  */
	 public String get_pk_nr(String db_name,String db_where) {
		 if (db_where.equalsIgnoreCase("nombre LIKE 'Huevos y Lácteos'"))
			 db_where = "nombre Like '%Huevos y L%'";
		 else if(db_where.equals("nombre LIKE 'Tapeoytostas'")) return "13";
			Cursor cursor = this.db.query(db_name, null, db_where, null, null, null, null);
			String  g = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				LogCanal.i("cos",""+cursor.getString(0));
				 g =cursor.getString(0);
			}	
			cursor.close();         
			return g;
	}
	 /**
	  * Same lookup as get_pk_nr but reads the nombre column and has no special cases;
	  * get_pk_name1, get_pk_name2, get_pk_name3 and get_pk_ingredientes follow the same pattern
	  * for other columns.
	  */
	 public String get_pk_name(String db_name,String db_where) {
		 String [] toget = {"nombre"};
			Cursor cursor = this.db.query(db_name, toget, db_where, null, null, null, null);
			String  g = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				LogCanal.i("cos",""+cursor.getString(0));
				 g =cursor.getString(0);
			}
			cursor.close();         
			return g;
	}
	 
	 /**
	  * Reads titulo from the first matching row; "" when none match.
	  */
	 public String get_pk_name1(String db_name,String db_where) {
		 String [] toget = {"titulo"};
			Cursor cursor = this.db.query(db_name, toget, db_where, null, null, null, null);
			String  g = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				LogCanal.i("cos",""+cursor.getString(0));
				 g =cursor.getString(0);
			}
			cursor.close();         
			return g;
	}
	 /**
	  * Reads pk_ingrediente from the first matching row; "" when none match.
	  */
	 public String get_pk_name2(String db_name,String db_where) {
		 String [] toget = {"pk_ingrediente"};
			Cursor cursor = this.db.query(db_name, toget, db_where, null, null, null, null);
			String  g = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				LogCanal.i("cos",""+cursor.getString(0));
				 g =cursor.getString(0);
			}
			cursor.close();         
			return g;
	}
	 /**
	  * Reads pk_plato from the first matching row; "" when none match.
	  */
	 public String get_pk_name3(String db_name,String db_where) {
		 String [] toget = {"pk_plato"};
			Cursor cursor = this.db.query(db_name, toget, db_where, null, null, null, null);
			String  g = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				LogCanal.i("cos",""+cursor.getString(0));
				 g =cursor.getString(0);
			}
			cursor.close();         
			return g;
	} 
	 
	 /**
	  * Reads the ingredientes column from the first matching row; "" when none match.
	  */
	 public String get_pk_ingredientes(String db_name,String db_where) {
		 LogCanal.d(TAG, "get_pk_ingredientes(");
		 String [] toget = {"ingredientes"};
			Cursor cursor = this.db.query(db_name, toget, db_where, null, null, null, null);
			String  g = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				LogCanal.i("cos",""+cursor.getString(0));
				 g =cursor.getString(0);
			}
			cursor.close();         
			return g;
	} 

//for version
	public void set_db_ver(int ver)	{
		try	{
			// There is no WHERE clause, so every row of Versiones gets the new value. A failure is
			// logged and otherwise ignored.
			this.db.execSQL("UPDATE Versiones SET VersionesBBDD="+ ver);
			LogCanal.i("db set ver","ver="+ ver);	
			} catch (Exception e)   {
				LogCanal.e("DB ERROR", e.toString());
		      	e.printStackTrace(); 
		    }		
	}
	 public int get_db_ver() {
		 LogCanal.d("BBDD", "get_db_ver()");
			// Default returned when the table is empty, when the query fails, or when column 0 of
			// the first row does not parse as an int.
			int ver = 1;
			try {
				Cursor cursor = this.db.query("Versiones", null, null, null, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ver = Integer.parseInt(cursor.getString(0));
					LogCanal.i("db get ver","ver=" + ver);
				}
				cursor.close();
			} catch (Exception e) {
				LogCanal.e("DB ERROR", e.toString());
				e.printStackTrace();
			}
			return ver;
	}
	 
	 
	// check favs
	 public boolean check_favoritas(String id) {
		// The id is pasted into the condition text, so it must be a valid SQL value such as "42".
		// Any row means true, and any exception gives false.
		boolean result = false;
	    try {
	    	LogCanal.e("BBDD", "check_favoritas(String id): " + id);
	    	Cursor cursor = this.db.query("Favoritos", null, "Favoritos.pk_receta="+id, null, null, null, null);	
	    	if( cursor.getCount() > 0) {	
	    		cursor.close();
		    	result = true;
		    }
	    	cursor.close();
	    } catch (Exception e) {
	    	result = false;
	    	e.printStackTrace();
	    }
	    
	    return result;
	  }

	 // check misrecetas 
	 public boolean check_misrecetas(String id) {
		 LogCanal.e("BBDD", "check_misrecetas(String id): " + id);
		// Same check as check_favoritas but against Mis_recetas: true if any row has this
		// pk_receta, false on no rows or on error.
		boolean result = false;
		
	    try {
	    	Cursor cursor = this.db.query("Mis_recetas", null, "Mis_recetas.pk_receta="+id, null, null, null, null);	
	    	
	    	if( cursor.getCount()>0){	
	    		cursor.close();
	    		result = true;
	    	}
	    	cursor.close();
	    	} catch (Exception e)   {
		      	e.printStackTrace();
		      	result= false;
		    }
		return result;
	  }
	 /**
	  * Concatenates column 0 of every Favoritos row, each followed by a comma. For example, rows 5
	  * and 9 give "5,9,", and an empty table gives "".
	  */
	 public String getFavList() {
		 LogCanal.e("BBDD","getFavList: ");
		 String  fav_list="";
	    	Cursor cursor = this.db.query("Favoritos", null, null, null, null, null, null);	
	    	
	    	if( cursor.getCount()>0){	
	    		cursor.moveToFirst();
	    		do{
	    			fav_list=fav_list+cursor.getString(0)+",";
	    		}while(cursor.moveToNext());
	    	}
	    	LogCanal.e("el valor que mando a internet es", "el valor que mando a internet es: "+fav_list);
	    	cursor.close();
		 return fav_list;
	 }

	 /**
	  * Same comma-terminated list as getFavList, taken from column 0 of Mis_recetas.
	  */
	 public String getMirecList() {
		 LogCanal.e("BBDD", "getMirecList() ");
		 String fav_list="";
	    	Cursor cursor = this.db.query("Mis_recetas", null, null, null, null, null, null);	
	    	
	    	if( cursor.getCount()>0){	
	    		cursor.moveToFirst();
	    		do{
	    			fav_list=fav_list+cursor.getString(0)+",";
	    		}while(cursor.moveToNext());
	    	}
	    	cursor.close();
		 return fav_list; 
	 }
	

     
     /**
      * COUNT(*) always yields exactly one row, so the else branch is reached only if the query
      * returns nothing. Any exception yields 0.
      */
     public int get_nbr() {
    	 LogCanal.e("BBDD", "get_nbr() ");
    	 String[] columns ={"COUNT(*)"};
    	 //zeby sie nie wywalil program
    	 int ile;
 		 
    	 try {
    		 Cursor cursor = this.db.query("Recetas", columns, null, null, null, null, null);			
    		 if (cursor.getCount() > 0) {
    			 cursor.moveToFirst();   	 
    			 ile = Integer.parseInt(cursor.getString(0));
    			 cursor.close();
    			 return ile;
    		 } else {
    			 ile = 0;
    		 }
    	 } catch (Exception e) {
    		 LogCanal.e("DB ERROR", e.toString());
    		 ile = 0;
    	 }
    	 return ile;
	 }
    
	 /**
	  * db_what must name at least two columns: column 0 becomes id and column 1 becomes nombre.
	  * The first-letter tracking in frt only feeds the log. An empty or null second column throws
	  * from charAt and leaves the method.
	  */
	 public ArrayList<buscar_list> get_bufet_simple_list(String db_names,String[] db_what,String db_order){
		 LogCanal.e("get_bufet_simple_list", "get_bufet_simple_list:  db_what: "+ db_what);
		 ArrayList <buscar_list> wynik = new ArrayList<buscar_list>();
		 Cursor cursor = this.db.query(db_names, db_what, null, null, null,null,db_order);
		 char frt = ' ';
	      if( cursor.getCount()>0)
	      {
	    	 cursor.moveToFirst ();
		     do {	
		    	 buscar_list ne = new buscar_list();
				if (cursor.getString(1).charAt(0) != frt) {
					frt = cursor.getString(1).charAt(0);
					LogCanal.i("letter","" + frt);}
				
				LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(1));
				ne.id = cursor.getString(0);
				ne.nombre = cursor.getString(1);
				wynik.add(ne);
			}while (cursor.moveToNext());
		}
	      cursor.close();
		return wynik;      
	}
	 /**
	  * Same as get_bufet_simple_list with a raw WHERE fragment added. The same two-column rule and
	  * the same empty-name behaviour apply.
	  */
	 public ArrayList<buscar_list> get_bufet_list(String db_names,String[] db_what,String db_where,String db_order){
		LogCanal.e("get_bufet_list", "get_bufet_list:  db_where: "+ db_where);
	    ArrayList <buscar_list> wynik = new ArrayList<buscar_list>();
	    Cursor cursor = this.db.query(db_names, db_what, db_where, null, null,null,db_order);
	 
	      char frt = ' ';
	      if( cursor.getCount()>0)
	      {
	    	
	    	cursor.moveToFirst ();
		      do {
		    	  
		    	  buscar_list ne = new buscar_list();
			      if (cursor.getString(1).charAt(0) != frt){
			    	  frt = cursor.getString(1).charAt(0);
			    	  	LogCanal.i("letter", ""+frt);}
			    	  LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(1));
			    	  ne.id = cursor.getString(0);
					  ne.nombre = cursor.getString(1);
					  wynik.add(ne);
		      }while (cursor.moveToNext());
	    }
	      cursor.close();
	    return wynik;      
	 }

	 /**
	  * Runs any statement text as given. Exceptions are swallowed without logging, so callers such
	  * as deleteFromFavoritos cannot tell whether it worked.
	  */
	 public void makeSentence(String what){
		 try{
			 this.db.execSQL(what);
		 }catch (Exception e){

		 }
	 }
	 
	 /**
	  * Queries the highest Recetas.version but only logs the result's column count, which is 1 for
	  * this single aggregate. The maximum value itself is not read or returned.
	  */
	 public void getMaxVersion() {
		 Cursor cursor = this.db.query("Recetas", new String[]{"MAX(version)"} , null, null, null, null, null);
		 LogCanal.w("", "" +cursor.getColumnCount());
		 cursor.close();
	 }
	 
	 /**
	  * db_where is a raw condition without the WHERE keyword; "" means no filter and null throws.
	  * limit is the row offset of a 30-row page. buffet and seccion choose which rows survive the
	  * author filter below.
	  */
	 public ArrayList<Receta> get_bufet(String db_where , Integer limit, boolean buffet, int seccion) {
		 int i = 0;
		 // A left join keeps recipes that have no media row; for those, the Link_receta columns
		 // read as null. A recipe with several media rows comes back once per row.
		 String outerJoinCondition = " LEFT OUTER JOIN Link_receta ON Recetas.pk_receta = Link_receta.pk_receta ";
		 String[] columns = {
				 	"Recetas.pk_receta",         //0
				 	"Recetas.titulo",            //1
				 	"Recetas.valoracion",        //2
				 	"Link_receta.nombre_foto",   //3
				 	"Link_receta.tipo_media",	 //4	 
				 	"Link_receta.thumb_url",     //5
				    "Recetas.usuario"
		 };
			
		try {
			// Rewrites every tipo_media other than '1' or '2' to '1' before reading, so the checks
			// below normally see only those two values. Rows where tipo_media is NULL are left
			// unchanged, because NOT LIKE on NULL is not true.
			this.db.execSQL("UPDATE Link_receta SET tipo_media = '1' WHERE Link_receta.tipo_media NOT LIKE '2' AND Link_receta.tipo_media NOT LIKE '1'");
		} catch(Exception ex){
			ex.printStackTrace();
		}
		 
	    String where = "";
		if(!db_where.equals(""))
			where = " WHERE " + db_where ;  
		     
		// Selected column order: 0 pk_receta, 1 titulo, 2 valoracion, 3 nombre_foto, 4 tipo_media,
		// 5 thumb_url, 6 usuario. "LIMIT offset,30" means that limit 30 returns rows 31 to 60.
		// Sorting is by usuario, then '2' before '1' by text comparison, then the highest version
		// first.
		String queryString = "select Recetas.pk_receta, Recetas.titulo, Recetas.valoracion, Link_receta.nombre_foto, Link_receta.tipo_media, Link_receta.thumb_url, Recetas.usuario FROM Recetas" + outerJoinCondition + where + " ORDER BY Recetas.usuario ASC ,Link_receta.tipo_media DESC, Recetas.version DESC LIMIT " + limit + ",30";
		// Same query with no practical row limit; it is used only to count all matches.
		String queryStringNOLIMIT = "select Recetas.pk_receta, Recetas.titulo, Recetas.valoracion, Link_receta.nombre_foto, Link_receta.tipo_media, Link_receta.thumb_url, Recetas.usuario FROM Recetas" + outerJoinCondition + where + " ORDER BY Recetas.usuario ASC ,Link_receta.tipo_media DESC, Recetas.version DESC LIMIT " + Integer.MAX_VALUE;

		
		ArrayList<Receta> list = new ArrayList<Receta>();
				
		 Receta bf; 
		 Cursor cursor = null;
		 
		try {
		  cursor= this.db.rawQuery (queryString, null);
		  LogCanal.w("", "where "+ db_where);
		  LogCanal.w("", "cursor count " + cursor.getCount());
		  
		  if (cursor != null && cursor.getCount() > 0) {
			  
		      cursor.moveToFirst();
		      
	
		      for(i=0;i<cursor.getCount();i++) {
		    	  
		    	   bf = new Receta();
	    		   // A non-numeric id, or a null valoracion in the next parse, throws to the outer
	    		   // catch. That ends the loop and returns only the recipes added so far.
	    		   bf.setId(Integer.parseInt(cursor.getString(0)));
		    	   bf.setName(cursor.getString(1));			    	   
		    	   
		    	   // The rating is parsed as a float and truncated, so "3.7" becomes 3.
		    	   bf.setEvaluation((int) Float.parseFloat(cursor.getString(2)));
			    	   try{
			    		   //jak to video link
				    	   if(cursor.getString(4).compareTo("2")==0) {
				    		   if(cursor.getString(5).length()>0) {
				    		   bf.setVideo(cursor.getString(5));
				    		   bf.setThumb(cursor.getString(5));
				    		}
				    	   // jak obrazek to images linka
				    	   }else {
				    		   bf.setThumb(cursor.getString(5));
				    		   bf.setImage(cursor.getString(3));
				    	   }
			    		  
			    	   } catch(Exception eio) { // na wypadek braku linku do pierwszego zdjecia wybieramy reszte
						   try {
							   bf.setThumb(cursor.getString(5));
				    		   bf.setImage(cursor.getString(3));
			    		   eio.printStackTrace();
						   } catch (Exception e) {
							   throw e; 
						   }
			    	   }
			    	   // tutaj wrzucamy rodzaj mediow
			    	   try {
			    		   // A null or non-numeric tipo_media leaves the type at whatever Receta
			    		   // starts with.
			    		   bf.setType(Integer.parseInt(cursor.getString(4)));
			    	   } catch(Exception eio) {
			    		   eio.printStackTrace();
			    	   }
			    	   
			    	   try{
			    		   bf.setAutor_user(cursor.getString(6));
			    	   } catch (Exception e) {}
			    	   
			    	   try {
			    		   // buffet keeps rows with a non-empty usuario; seccion 3 keeps a
			    		   // non-null usuario other than "0"; seccion 2 keeps a null usuario or
			    		   // "0"; any other seccion keeps all rows. For example, usuario "0" is
			    		   // kept by buffet and seccion 2 and dropped by seccion 3. Dropped rows
			    		   // still used a slot of the 30-row page.
			    		   if (buffet) {
			    			   if (bf.getAutor_user() != null && !bf.getAutor_user().equals("")) {
			    				   list.add(bf);
			    			   }
			    		   } else if (seccion == 3){
			    			   if (bf.getAutor_user() != null && !bf.getAutor_user().equals("0")) {
			    				   list.add(bf);
			    			   }
			    		   } else if (seccion == 2){
			    			   if (bf.getAutor_user() == null) {
			    				   list.add(bf);
			    			   } else if(bf.getAutor_user().equalsIgnoreCase("0")) {
			    				   list.add(bf);
			    			   }
			    		   } else {
			    			   list.add(bf);
			    		   }
			    	   } catch (Exception e) {
			    		   throw e;
			    	   }
			    	   
			    	   cursor.moveToNext();
		    	    
		      }
		    
		  } 
		  
		  // Only on the first page (offset 0), counts every joined row that matches, before the
		  // author filter, and stores the total in WSManager.
		  if (limit.intValue() == 0) {
			  Cursor cursorCount = this.db.rawQuery (queryStringNOLIMIT, null);
			  int totalRecetas = cursorCount.getCount();
			  WSManager.getInstance().setNumRecetas(totalRecetas);
			  cursorCount.close();
		  }
		  
		  cursor.close();
		  
		} catch(Exception e) {   
		      e.printStackTrace();
		}
	
		return list;
	 }
	 
	 
	 //get_misrecetas
	 public ArrayList<Receta> get_mis_recetas() {
		LogCanal.e(TAG, "get_mis_recetas()");
	    String [] from ={
				"Mis_recetas.pk_receta", //0
				"Mis_recetas.titulo", //1
				"Mis_recetas.valoracion",//2
				"Mis_recetas.url",   //3
				"Mis_recetas.thumbnail", //4
				"Mis_recetas.usuario_nick",//5
				"Mis_recetas.type"//6
				
		 };

		ArrayList<Receta> list = new ArrayList<Receta>();
		 
		 Receta bf;
	     String order="Mis_recetas.valoracion DESC"; 
		 // Highest-rated first. Column 5 (usuario_nick) is read back as the author user, matching
		 // how addRecetaMisRecetas stores it.
		 Cursor cursor = this.db.query("Mis_recetas", from, null, null, null, null, order);
		 
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					bf = new Receta();
					bf.setId(Integer.parseInt(cursor.getString(0)));
					bf.setName(cursor.getString(1));
					// addRecetaMisRecetas stores the rating as int text, so it parses. A null here
					// throws out of the method.
					bf.setEvaluation((int) Float.parseFloat(cursor.getString(2)));
					bf.setLink(cursor.getString(3));
					bf.setImage(cursor.getString(4));
					bf.setAutor_user(cursor.getString(5));
					bf.setType(cursor.getInt(6));
					
					// Sets the same value again when it is non-empty. A null usuario_nick makes
					// equals throw out of the method.
					if (!cursor.getString(5).equals("")) {
						bf.setAutor_user(cursor.getString(5));
					}
					
					list.add(bf);
					LogCanal.i("Cursor de Mis recetas", "Cursor de Mis recetas:" + cursor.getString(0) + " "+ cursor.getString(1) + " " + cursor.getString(2) + " "+ cursor.getString(3) + " " + cursor.getString(4) + " "+ cursor.getString(5) + cursor.getString(6));
					LogCanal.i("Cursor de Mis recetas", "Receta de Mis recetas:" + bf.toString());
				} while (cursor.moveToNext());
				// wychodzi z while kiedy juz nie ma kolejnego rekordu->moveToNext zwraca false
			} 
			cursor.close();
		return list;
	}
	 
	 
	 //get_mis_favoritas
	 public ArrayList<Receta> get_mis_favoritas() {
		LogCanal.e(TAG, "get_mis_favoritas()");
	     String [] from ={
	    		 "Favoritos.pk_receta", //0
	    		 "Favoritos.titulo", //1
	    	 	"Favoritos.valoracion",//2
	    	 	"Favoritos.url",     //3
	    	 	"Favoritos.thumbnail", //4
	    	 	"Favoritos.usuario_nick", //5
	    	 	"Favoritos.author_user",//6
	    	 	"Favoritos.video"//7
		 };
		 
		 ArrayList<Receta> list = new ArrayList<Receta>();
		 
		 Receta bf;
	     String order="Favoritos.valoracion DESC"; 
		 // Highest-rated first. usuario_nick maps back to autor and author_user to autor_user, the
		 // reverse of addRecetaFavoritos. Every returned recipe is marked as a favourite.
		 Cursor cursor = this.db.query("Favoritos", from, null, null, null, null, order);
		 
		 if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					bf = new Receta();
					bf.setId(Integer.parseInt(cursor.getString(0)));
					bf.setName(cursor.getString(1));
					bf.setEvaluation((int) Float.parseFloat(cursor.getString(2)));
					bf.setLink(cursor.getString(3));
					bf.setImage(cursor.getString(4));
					bf.setAutor(cursor.getString(5));
					bf.setAutor_user(cursor.getString(6));
					bf.setVideo(cursor.getString(7));
					bf.setFavorite(true);
					
					// addRecetaFavoritos stores this column through String.valueOf, so a null
					// author arrives as the text "null", not as null.
					if (!cursor.getString(6).equals("")) {
						bf.setAutor_user(cursor.getString(6));
					}
					
					// anything that is not an image file is treated as a video
					if (bf.getVideo() != null && !bf.getVideo().equals("") && !bf.getVideo().endsWith(".jpg") && !bf.getVideo().endsWith(".jpeg") && !bf.getVideo().endsWith(".png")) {
						bf.setType(2);
					}
					
					list.add(bf);
					
					LogCanal.i("Cursor de Mis recetas", "Cursor de Mis recetas:" + cursor.getString(0) + " "+ cursor.getString(1) + " " + cursor.getString(2) + " "+ cursor.getString(3) + " " + cursor.getString(4) + " "+ cursor.getString(5) + cursor.getString(6));
					LogCanal.i("Cursor de Mis recetas", "Receta de Mis recetas:" + bf.toString());
					
				} while (cursor.moveToNext());
			} 
			cursor.close();
		 
		 return list;
	 }
	 
	 public void addRecetaMisRecetas(Receta rec) {
		 
		 // On a constraint conflict, the old row is replaced, so saving a recipe again overwrites
		 // it. Null fields become the text "null". Any failure is ignored.
		 String what = "INSERT OR REPLACE INTO " +
		 				"Mis_recetas(pk_receta,titulo,valoracion,url,thumbnail,usuario_nick,type) " +
		 				"VALUES " +
		 				"(?,?,?,?,?,?,?);";
		 
		 try {
			 this.db.execSQL(what, new Object[]{String.valueOf(rec.getId()), String.valueOf(rec.getName()), String.valueOf(rec.getEvaluation()), String.valueOf(rec.getLink()), String.valueOf(rec.getImage()), String.valueOf(rec.getAutor_user()), String.valueOf(rec.getType())});
		 } catch (Exception e) {

		 }
	 }
	 
	 public void addRecetaFavoritos(Receta rec) {
		 
		 // A plain INSERT: if the table rejects the row, for example on a duplicate key, the
		 // exception is swallowed and nothing changes.
		 String what = "INSERT INTO " +
		 				"Favoritos(pk_receta,titulo,valoracion,url,thumbnail,usuario_nick,author_user,video ) " +
		 				"VALUES " +
		 				"(?,?,?,?,?,?,?,?);";
		 try {
			 // Null fields are stored as the text "null", the same as in addRecetaMisRecetas, except
			 // the video, which stays null so that get_mis_favoritas does not read it as one.
			 this.db.execSQL(what, new Object[]{String.valueOf(rec.getId()), String.valueOf(rec.getName()), String.valueOf(rec.getEvaluation()), String.valueOf(rec.getLink()), String.valueOf(rec.getImage()), String.valueOf(rec.getAutor()), String.valueOf(rec.getAutor_user()), rec.getVideo()});
		 } catch (Exception e) {

		 }
	 }

	 
	 public void deleteFromFavoritos(Integer id) {
		 
		 // id must not be null, or toString throws before any SQL runs. Deleting an id that is not
		 // present has no effect.
		 String sentence = "DELETE FROM Favoritos where Favoritos.pk_receta = " + id.toString();
		 
		 makeSentence(sentence);
	 }
	 
	 public void deleteFromMisRecetas(Integer id) {
		 
		 // Same as deleteFromFavoritos for Mis_recetas; a failure is silently ignored by
		 // makeSentence.
		 String sentence = "DELETE FROM Mis_recetas where Mis_recetas.pk_receta = " + id.toString();
		 makeSentence(sentence);
	 }
	 
	 /**
	  * Returns the nombre values sorted ascending, skipping empty names. A null name makes equals
	  * throw out of the method. The five list methods below follow the same pattern for other
	  * tables.
	  */
	 public ArrayList<String> getIngredientesList() {
		 ArrayList<String> ingr = new ArrayList<String>();
		 
		 String [] st={"nombre"};
		 Cursor cursor = this.db.query("Ingredientes", st, null, null, null,null,"Ingredientes.nombre ASC");
		 if( cursor.getCount()>0) {
	    	 cursor.moveToFirst ();
		     do {
		     
		     LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(0));
		     String nombre = cursor.getString(0);
		     if (!nombre.equals("")) {
			     ingr.add(nombre);
		     }
		     } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return ingr;
	 }

	 /**
	  * Dish-type names from Platos, sorted ascending, without empty names.
	  */
	 public ArrayList<String> getPlatosList() {
		 ArrayList<String> ingr = new ArrayList<String>();
		 
		 String [] st={"nombre"};
		 Cursor cursor = this.db.query("Platos", st, null, null, null,null,"Platos.nombre ASC");
		 if( cursor.getCount()>0) {
	    	 cursor.moveToFirst ();
		     do {
		     
		     LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(0));
		     String nombre = cursor.getString(0);
		     if (!nombre.equals("")) {
			     ingr.add(nombre);
		     }
		     } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return ingr;
	 }
	 
	 /**
	  * Names from Ambientes, sorted ascending, without empty names.
	  */
	 public ArrayList<String> getAmbientesList() {
		 ArrayList<String> ingr = new ArrayList<String>();
		 
		 String [] st={"nombre"};
		 Cursor cursor = this.db.query("Ambientes", st, null, null, null,null,"Ambientes.nombre ASC");
		 if( cursor.getCount()>0) {
	    	 cursor.moveToFirst ();
		     do {
		     
		     LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(0));
		     String nombre = cursor.getString(0);
		     if (!nombre.equals("")) {
			     ingr.add(nombre);
		     }
		     } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return ingr;
	 }	 
	 
	 /**
	  * Cuisine style names from Estilos, sorted ascending, without empty names.
	  */
	 public ArrayList<String> getCocinaList() {
		 ArrayList<String> ingr = new ArrayList<String>();
		 
		 String [] st={"nombre"};
		 Cursor cursor = this.db.query("Estilos", st, null, null, null,null,"Estilos.nombre ASC");
		 if( cursor.getCount()>0) {
	    	 cursor.moveToFirst ();
		     do {
		     
		     LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(0));
		     String nombre = cursor.getString(0);
		     if (!nombre.equals("")) {
			     ingr.add(nombre);
		     }
		     } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return ingr;
	 }	
	 
	 /**
	  * Cook names from Cocineros, sorted ascending, without empty names.
	  */
	 public ArrayList<String> getCocinerosList() {
		 ArrayList<String> ingr = new ArrayList<String>();
		 
		 String [] st={"nombre"};
		 Cursor cursor = this.db.query("Cocineros", st, null, null, null,null,"Cocineros.nombre ASC");
		 if( cursor.getCount()>0) {
	    	 cursor.moveToFirst ();
		     do {
		     
		     LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(0));
		     String nombre = cursor.getString(0);
		     if (!nombre.equals("")) {
			     ingr.add(nombre);
		     }
		     } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return ingr;
	 }
	 
	 /**
	  * Programme names from Programas, sorted ascending, without empty names.
	  */
	 public ArrayList<String> getProgramasList() {
		 ArrayList<String> ingr = new ArrayList<String>();
		 
		 String [] st={"nombre"};
		 Cursor cursor = this.db.query("Programas", st, null, null, null,null,"Programas.nombre ASC");
		 if( cursor.getCount()>0) {
	    	 cursor.moveToFirst ();
		     do {
		     
		     LogCanal.i("cos",cursor.getString(0) + " "+ cursor.getString(0));
		     String nombre = cursor.getString(0);
		     if (!nombre.equals("")) {
			     ingr.add(nombre);
		     }
		     } while (cursor.moveToNext());
		 }
		 cursor.close();
		 return ingr;
	 }

	 /**
	  * An empty filter adds no condition. An unknown name makes get_pk_nr return "", which leaves
	  * a condition such as "tipo_plato =" with no value. get_bufet then fails the query and
	  * returns an empty list. limit is passed on as the page offset.
	  */
	 public ArrayList<Receta> getResultadosBusqueda(String ing, String plat, String tiempo, Integer limit) {
		 
		 String where = "";
		 ArrayList<String> cond = new ArrayList<String>();
		 
		 if (!plat.equals("")) {
			cond.add("tipo_plato =" + get_pk_nr("Platos", "nombre LIKE " + DatabaseUtils.sqlEscapeString(plat)));
		 }
		 
		 if (!ing.equals("")) {
			// No % wildcards are used, so the whole ingredientes value must equal '#key#'; for
			// example, key 7 gives "ingredientes LIKE '#7#'".
			cond.add("ingredientes LIKE '#" + get_pk_nr("Ingredientes", "nombre LIKE " + DatabaseUtils.sqlEscapeString(ing)) + "#'");
		 }
		 
		 if (!tiempo.equals("") && !tiempo.equals("Todos")) {
			cond.add("tiempo LIKE '%" + get_pk_nr("Tiempos", "definicion LIKE " + DatabaseUtils.sqlEscapeString(tiempo)) + "%'");
		 }
		
		 for (int i = 0; i < cond.size(); i++) {
			 if (i == 0) {
				 where = where + cond.get(i);
			 } else {
				 where = where + " and " + cond.get(i);
			 }
		 }
		 
		 // buffet true keeps only recipes with a non-empty usuario, and seccion is ignored.
		 return get_bufet(where, limit, true, -1);
	 }
	
	 
	 /**
	  * Positions 0 to 2 map to a label; any other value gives "". A null pos throws on unboxing.
	  */
	 public String getDefinicionTiempos(Integer pos) {

		 if (pos == 0 ) {
			 return "Poco";
		 } else if (pos == 1 ) {
			 return "Medio";
		 } else if( pos == 2 ){
			 return "Mucho";
		 } else {
			 return "";
		 }
	 }
	 
	 /**
	  * Unlike getDefinicionTiempos, this scale starts at 1: 1 to 3 map to a label, and anything
	  * else gives "".
	  */
	 public String getDefinicionDificultades(Integer pos) {

		 if (pos == 1 ) {
			 return "Baja";
		 } else if (pos == 2 ) {
			 return "Media";
		 } else if( pos == 3 ){
			 return "Alta";
		 } else {
			 return "";
		 }
	 }
	 
	 public ArrayList<Receta> searchBusqueda(Integer seccion, String text, String ingr, String plat, String amb, String cocina, String cocinero, String prog, ArrayList<Integer> dif, ArrayList<Integer> time , Integer order) {
		 
		 String where = "";
		 ArrayList<String> cond = new ArrayList<String>();
		 String pr;
		 if (!text.equals("")) {
			 
			 // Each space-separated word becomes its own condition, so all words must appear in
			 // the title in any order. Two spaces in a row give an empty word, whose '%%' pattern
			 // matches every title. Only the title's lowercase á, é, í, ó, ú are folded to plain
			 // vowels; the words are used as typed, with single quotes doubled for the SQL
			 // literal.
			 if (text.contains(" ")) {
				 for (int i = 0; i < text.split(" ").length; i++) {
					 String word = text.split(" ")[i].replace("'", "''");
					 cond.add("(" + "replace(replace(replace(replace(replace(Recetas.titulo, 'á','a'), 'é', 'e'), 'í', 'i'), 'ó','o'), 'ú', 'u') LIKE '%" + word + "%')");
				 }
			 } else {
				cond.add("(" + "replace(replace(replace(replace(replace(Recetas.titulo, 'á','a'), 'é', 'e'), 'í', 'i'), 'ó','o'), 'ú', 'u') LIKE '%" + text.replace("'", "''") + "%'" + ")");
			 }
		 }
		 
		 if (!ingr.equals("")) {
			 // An exact match on '#key#', the same as in getResultadosBusqueda.
			 cond.add("Recetas.ingredientes LIKE '#"+get_pk_nr("Ingredientes", "nombre LIKE " + DatabaseUtils.sqlEscapeString(ingr)) + "#'"); 
		 }
		 
		 if (!plat.equals("")) {
			cond.add("Recetas.tipo_plato = " + get_pk_nr("Platos", "nombre LIKE " + DatabaseUtils.sqlEscapeString(plat)));
		 }
		 
		 if (!amb.equals("")) {
			 // Environment and style keys are matched anywhere inside the stored column text.
			 cond.add("Recetas.ambiente LIKE '%" + get_pk_nr("Ambientes", "nombre LIKE " + DatabaseUtils.sqlEscapeString(amb)) + "%'");
		 }
		 if (!cocina.equals("")) {
			 cond.add("Recetas.tipo_cocina_estilo LIKE '%" + get_pk_nr("Estilos", "nombre LIKE " + DatabaseUtils.sqlEscapeString(cocina)) + "%'");
		 }
		 String coc;
		 // Cook and programme filters apply to every section except 3. The cook lookup runs even
		 // for "", which only finds a cook with an empty name.
		 if (seccion.intValue() !=3) {
		 
			 coc = get_pk_nr("Cocineros", "nombre LIKE " + DatabaseUtils.sqlEscapeString(cocinero));
			 
			 // A name that resolves to a key filters by that key. Otherwise a numeric cocinero
			 // such as "12" is used as the key directly, and any other text is compared as a
			 // quoted literal.
			 if (!cocinero.equalsIgnoreCase("") && coc != null && !coc.trim().equalsIgnoreCase("")) {
				 cond.add("Recetas.cocinero = " + coc);
			 } else if (!cocinero.equalsIgnoreCase("")) {
				 if (cocinero.matches("-?\\d+")) {
					 cond.add("Recetas.cocinero = " + cocinero);
				 } else {
					 cond.add("Recetas.cocinero = " + DatabaseUtils.sqlEscapeString(cocinero));
				 }
			 }
			 
			 pr = get_pk_nr("Programas", "nombre LIKE " + DatabaseUtils.sqlEscapeString(prog));
			 
			 // Unlike the cook filter, an unknown programme name adds no condition, so the search
			 // is not narrowed by programme.
			 if (!prog.equalsIgnoreCase("") && pr != null && !pr.trim().equalsIgnoreCase("")) {
				 cond.add("Recetas.programa =" + pr);
			 }
		 }
		 
		 // Section 2 keeps recipes whose usuario is '0'; section 3 keeps all the others.
		 if (seccion == 2) {
			 cond.add("Recetas.usuario LIKE '0'");
	     }
		 
		 if (seccion == 3) {
			 cond.add("Recetas.usuario NOT LIKE '0'");
		 }
		 		 
		 String difString = "";
		 
		 // One value gives a single condition; several values are ORed inside parentheses. For
		 // example, [1,3] gives "(Recetas.dificultad LIKE '%1%' or Recetas.dificultad LIKE
		 // '%3%')". An empty list adds nothing.
		 for (int i = 0; i < dif.size(); i++) {
			 if (dif.size() == 1) {
				 cond.add("Recetas.dificultad LIKE '%" + String.valueOf((dif.get(i))) + "%'");
			 } else if (i == 0) {
				 difString = difString + "(Recetas.dificultad LIKE '%" + String.valueOf((dif.get(i))) + "%'";
			 } else if (i == dif.size() - 1) {
				 difString = difString + " or Recetas.dificultad LIKE '%" + String.valueOf((dif.get(i))) + "%')";
			 } else {
		    	 difString = difString + " or Recetas.dificultad LIKE '%" + String.valueOf((dif.get(i))) + "%'";
			 }
		 }
		 
		 if (!difString.equals("")) {
			 cond.add(difString);
		 }
		 
		 String timeString = "";
		 
		 // Built in the same way as the difficulty group, from the time values.
		 for (int i = 0; i < time.size(); i++) {
			 if (time.size() == 1) {
				 cond.add("Recetas.tiempo LIKE '%" + String.valueOf((time.get(i))) + "%'");
			 } else if (i == 0) {
		    	 timeString = timeString + "(Recetas.tiempo LIKE '%" + String.valueOf((time.get(i))) + "%'";
			 } else if (i == time.size() - 1) {
		    	 timeString = timeString + " or Recetas.tiempo LIKE '%" + String.valueOf((time.get(i))) + "%')";
			 } else {
		    	 timeString = timeString + " or Recetas.tiempo LIKE '%" + String.valueOf((time.get(i))) + "%'";
			 }
		 }
		 
		 if (!timeString.equals("")) {
			 cond.add(timeString);
		 }

		 // Conditions are ANDed; with no filters, where stays "" and get_bufet lists everything.
		 for (int i = 0; i < cond.size(); i++) {
			 if (i == 0) {
				 where = where + cond.get(i);
			 } else {
				 where = where + " AND " + cond.get(i);
			 }
		 }
		 
		 // order is passed as get_bufet's page offset, and seccion then selects which author rows
		 // are kept.
		 return get_bufet(where, order, false, seccion);
	 }       
	 
	/**
	 * 0 until setNumRecetas is called.
	 */
	public Integer getNumRecetas() {
		return numRecetas;
	}

	public void setNumRecetas(Integer numRecetas) {
		this.numRecetas = numRecetas;
	}
}
