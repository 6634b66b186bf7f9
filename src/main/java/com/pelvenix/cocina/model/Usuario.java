/*
 * Holds the logged-in user's mail, password, name and image, plus two kinds of recipe lists: the
 * ids of favourite and own recipes, and the Receta objects for them. Unlike Receta it is not
 * Serializable.
 */
package com.pelvenix.cocina.model;

import java.util.ArrayList;

/**
 * The logged-in user. The id lists come from the login answer and stay null when it has none.
 */
public class Usuario {

	private String mail;
	/**
	 * The password is kept in memory exactly as given and returned as is by getPass.
	 */
	private String pass;
	private String name;
	private String image;
	private ArrayList<String> idFavoritas;
	private ArrayList<String> idMisRecetas;
	/**
	 * The recipe lists have setters only, and the setters keep the caller's list itself.
	 */
	private ArrayList<Receta> favoritos;
	private ArrayList<Receta> misRecetas;

	public Usuario(){
		super();
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<String> getIdFavoritas() {
		return idFavoritas;
	}

	/**
	 * A null list stays null when the login answer had none, so readers must check before
	 * iterating.
	 */
	public void setIdFavoritas(ArrayList<String> idFavoritas) {
		this.idFavoritas = idFavoritas;
	}

	public ArrayList<String> getIdMisRecetas() {
		return idMisRecetas;
	}

	public void setIdMisRecetas(ArrayList<String> idMisRecetas) {
		this.idMisRecetas = idMisRecetas;
	}

	public void setFavoritos(ArrayList<Receta> favoritos) {
		this.favoritos = favoritos;
	}

	public void setMisRecetas(ArrayList<Receta> misRecetas) {
		this.misRecetas = misRecetas;
	}
}
