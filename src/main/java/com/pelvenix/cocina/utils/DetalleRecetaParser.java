/*
 * Reads one recipe detail XML stream with a pull parser into a Receta, filling each field as its
 * start tag appears. Simple fields take the element text through nextText. List elements create an
 * ArrayList on their start tag, collect their children, and attach the list to the Receta on their
 * end tag. Each commentary builds a Receta_comments that is added to the open list. The recipe is
 * returned at the first recipe end tag; any exception, or reaching the document end without that
 * tag, gives null.
 */
package com.pelvenix.cocina.utils;

import android.util.Xml;

import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.model.Receta_comments;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DetalleRecetaParser {

/**
 *This class uses a pull parser to parse each recipe in a
 *recipe detail XML. 
 */

    private static final String TAG = "DetalleRecetaParser";

/**
 * method used to parse each recipe in a recipe detail XML.
 */
    
    public static Receta parse(InputStream in) {
		
        // Stays null until a recipes_list start tag, so that tag must come before any field tag;
        // otherwise the first setter throws and parse returns null.
        Receta receta = null;
        int recipesListCount = 0;
        // A new list is made at each ingredients start tag; an ingredient seen with no list yet
        // starts one on demand.
        ArrayList<String> ingredients = null;
        // The commentary being filled; author_comm, date_comm, valoration_comm and comm write into
        // whichever commentary was opened last, so a commentary start tag must come first.
        Receta_comments recipe_comment = null;
        // Created by a commentaries start tag; a commentary end tag before one throws and ends the
        // parse with null.
        ArrayList<Receta_comments> recipe_comments = null;
        

        try {
        	
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding makes the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            int e = parser.getEventType();
            while (e != XmlPullParser.END_DOCUMENT) {
        	
            	switch(e) {
            		case XmlPullParser.START_DOCUMENT: // Inicio documento XML
            			break;
            		case XmlPullParser.START_TAG: // Etiqueta de inicio
            			String name = parser.getName();
            			
            			if(name.equals("recipes_list"))
            			{
            				receta = new Receta();
            			}
                     else if(name.equals("code")) 
                     {
                            // nextText returns the element text and leaves the parser on that
                            // element's end tag, so the next call to next() moves past it and the
                            // END_TAG branch never sees simple fields, only container ends.
                            String code = parser.nextText();
                            // Integer.valueOf throws on empty or non-numeric text, which is caught
                            // below and makes parse return null; the float and integer fields
                            // further down behave the same way.
                            receta.setId(Integer.valueOf(code));
                     }	
                     else if(name.equals("version"))
                     {
                            String version = parser.nextText();
                            receta.setVersion(version);
                     }
                     else if(name.equals("title"))
                     {
                            String title = parser.nextText();
                            receta.setTitle(title);
                     }
                     else if(name.equals("link")) 
                     {
                            String link = parser.nextText();
                            receta.setLink(link);
                     }
                     else if(name.equals("author")) 
                     {
                            String author = parser.nextText();
                            receta.setAutor(author);
                     }
                     else if(name.equals("author_user")) 
                     {
                            String author_user = parser.nextText();
                            receta.setAutor_user(author_user);
                     }
                     else if(name.equals("price")) 
                     {
                            String price = parser.nextText();
                            receta.setPrice(price);
                     }
                     else if(name.equals("evaluation")) 
                     {
                            String evaluation = parser.nextText();
                            receta.setEvaluation(Float.valueOf(evaluation));
                     }
                     else if(name.equals("evaluation_number"))
                     {
                            String evaluation_number = parser.nextText();
                            receta.setEvaluation_number(Integer.valueOf(evaluation_number));
                     }
                     else if(name.equals("evaluation_date")) 
                     {
                            String evaluation_date = parser.nextText();
                            receta.setEvaluatioc_date(evaluation_date);
                     }
                     else if (name.equals("principal_ingredient")) 
                     {
                            String principal_ingredient = parser.nextText();
                            receta.setPrincipal_ingriedient(principal_ingredient);
                     }
                     else if(name.equals("dish_type")) 
                     {
                            String dish_type = parser.nextText();
                            receta.setDish_type(dish_type);
                     }
                     else if(name.equals("style")) 
                     {
                            String style = parser.nextText();
                            receta.setStyle(style);
                     }
                     else if(name.equals("ambient")) 
                     {
                            String ambient = parser.nextText();
                            receta.setAmbient(ambient);
                     }
                     else if(name.equals("time")) 
                     {
                            String time = parser.nextText();
                            // These fields are assigned directly on Receta rather than through
                            // setters.
                            receta.time = time;
                     }
                     else if(name.equals("difficulty")) 
                     {
                            String difficulty = parser.nextText();
                            receta.difficulty = difficulty;
                     }
                     else if(name.equals("persons")) 
                     {
                            String persons = parser.nextText();
                            receta.persons = Integer.valueOf(persons);
                     }
                     else if(name.equals("preparation")) 
                     {
                            String preparation = parser.nextText();
                            receta.preparation = preparation;
                     }
                     else if(name.equals("urlMP4")) 
                     {
                            String video_url = parser.nextText();
                            receta.video = video_url;
                     }
                     else if(name.equals("thumbnail"))
                     {
                            String image_url = parser.nextText();
                            receta.image = image_url;
                     }
                     else if(name.equals("ingredients"))
                     {
                            ingredients = new ArrayList<String>();
                     }
                     else if(name.equals("ingredient")) 
                     {
                            String ingredient = parser.nextText();
                            if(ingredients==null){
                                   ingredients = new ArrayList<String>();
                            }
                            // Each ingredient's text is appended in document order.
                            ingredients.add(ingredient);
                     }
                     else if(name.equals("media"))
                     {
                            String media = parser.nextText();
                            receta.setMedia(media);
                     }
                     else if(name.equals("commentaries"))
                     {
                            recipe_comments = new ArrayList<Receta_comments>();
                     }
                     else if(name.equals("commentary"))
                     {
                            // A new object per commentary, so comments do not share fields.
                            recipe_comment = new Receta_comments();
                     }
                     else if(name.equals("author_comm"))
                     {
                            recipe_comment.comm_autor = parser.nextText();
                     }
                     else if(name.equals("date_comm"))
                     {
                            recipe_comment.comm_date = parser.nextText();
                     }
                     else if(name.equals("valoration_comm"))
                     {
                            // An empty value (a comment without rating) counts as 0; other
                            // non-numeric text throws here and ends the parse.
                            String valoration = parser.nextText();
                            recipe_comment.comm_evaluation = valoration.equals("") ? 0 : Integer.valueOf(valoration);
                     }
                     else if(name.equals("comm"))
                     {
                            recipe_comment.comm_coment = parser.nextText();
                     }
                     break;
            		case XmlPullParser.END_TAG:
                     
                     name = parser.getName();
                     // Reaching </recipe> stops the loop at once and gives the recipe read so far.
                     if(name.equals("recipe")) 
                     {
                          return receta;
                     } 
                     if(name.equals("recipes_list") && recipesListCount!=0){
                            break;
                     }
                     if(name.equals("ingredients")){
                            // The list is handed to the recipe when its container closes, after
                            // all ingredient children have been added.
                            receta.setIngredients(ingredients);
                     }
                     else if(name.equals("commentary"))
                     {
                            // Adds the commentary once all its child tags have been read into it.
                            recipe_comments.add(recipe_comment);
                     }
                     else if(name.equals("commentaries"))
                     {
                            // Attaches the collected comments only at the commentaries end tag.
                            receta.setComments(recipe_comments);
                     }
            			
            			break;

            	}
            	// Conseguir siguiente etiqueta
            	try {
					// A failure while advancing logs and returns null, dropping the partly filled
					// recipe.
					e = parser.next();
				}
				catch (Exception ep) {
					ep.printStackTrace();
					
					return null;
				}
            	
            	
            }
            
           
 
        }catch(Exception ex) {
        	
       	 // Exceptions from setup or from any field conversion end up here and fall through to the
       	 // null return.
       	 ex.printStackTrace();
       
       }
        return null;
    }
    
   
}
