/*
 * Saves the user's favourite recipes by writing the whole list with Java serialization to the
 * private file favoritos.bin, and reads it back. Both methods reach app storage through the
 * activity held by the WSManager singleton, which must therefore be set before either is called.
 */
package com.pelvenix.cocina.controllers;

import android.content.Context;

import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.utils.LogCanal;
import com.pelvenix.cocina.webservice.WSManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FavoritosController {

	
	/**
	 * Guarda los favoritos por el usuario
	 */
	public boolean saveFavoritosFile(ArrayList<Receta> favoritos){
		 
		 boolean TODO_BIEN = false;
		 
		 try {
			
			// MODE_PRIVATE replaces any earlier contents, so each save rewrites the full list. The
			// list and every Receta in it must be Serializable, or writeObject throws and the
			// method returns false.
			FileOutputStream out=WSManager.getInstance().getActivity().openFileOutput("favoritos.bin",Context.MODE_PRIVATE);
			ObjectOutputStream outStream = new ObjectOutputStream(out);
			outStream.writeObject(favoritos);
			outStream.flush();
			outStream.close();
			
			LogCanal.d("com.pelvenix.cocina", "Guardando favoritos");
			
			TODO_BIEN = true;
			
		   
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return TODO_BIEN;
		 
	 }

	/**
	 * Obtiene la lista de recetas favoritas guardada en fichero .bin si existe. De lo contrario, se retorna
	 * una lista vacia
	 */
	public ArrayList<Receta> getFavoritosFromFile(){
		
		try {
			// When no file exists yet, the FileNotFoundException path returns an empty list.
			FileInputStream inStream = WSManager.getInstance().getActivity().openFileInput("favoritos.bin");
			ObjectInputStream in = new ObjectInputStream(inStream);
			ArrayList<Receta> favoritos = (ArrayList<Receta>) in.readObject();
			in.close();
			
			if(favoritos == null){
				return new ArrayList<Receta>();
			}
			
			return favoritos;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	
		return new ArrayList<Receta>(0);
	}
 
}
