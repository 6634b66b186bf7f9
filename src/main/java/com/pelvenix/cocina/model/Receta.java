/*
 * A recipe record of plain fields with getters and setters, filled by the parsers and the database
 * and passed between screens by serialization. Two setters do more than assign: setTitle writes
 * the name, and setMedia sorts a URL into the video or image field by whether it contains ".mp4".
 * Every non-static field, the ingredient and comment lists included, is part of the serialized
 * form, so changing the fields changes what is written to the favourites file.
 */
package com.pelvenix.cocina.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One recipe as the web service, the local database and the screens share it. It travels in
 * intents and is written to the favourites file, so it is Serializable.
 */
public class Receta implements Serializable {

	/**
	 * Kept fixed so recipes already written still read back after fields are added; changing a
	 * field's type makes old ones fail to load.
	 */
	private static final long serialVersionUID = 1L;

	// The XML parsers write these directly.
	public String time;
	public String difficulty;
	/**
	 * A primitive, so a recipe never given a number of persons reads 0.
	 */
	public int persons;
	/**
	 * Being public, these can be written without their setters, so a parser writing video or image
	 * directly skips the .mp4 sorting of setMedia.
	 */
	public String preparation;
	public String video;
	public String image;

	/**
	 * A boxed Integer, null until an id is set.
	 */
	private Integer id;
	private String version;
	private String name;
	private String link;
	private String autor;
	private String autor_user;
	private String price;
	/**
	 * A primitive float, 0 when not set, unlike evaluation_number, which stays null.
	 */
	private float evaluation;
	private Integer evaluation_number;
	private String evaluation_date;
	private String principal_ingriedient;
	private String dish_type;
	private String style;
	private String ambient;
	private String thumb;
	private String tricks;
	private String programa;
	// 2 = the recipe has a video.
	private int type;
	/**
	 * Null until set; the setters keep the caller's lists themselves, so caller and recipe share
	 * later changes.
	 */
	private ArrayList<String> ingredients;
	private ArrayList<Receta_comments> comments;
	private boolean favorite;
	// True only for the "add recipe" entry of a list, which is not a real recipe.
	private boolean addReceta;

	/**
	 * Every field starts empty: references null, numbers 0, flags false; the parsers fill it
	 * through the setters and the public fields.
	 */
	public Receta(){
		super();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The title of the recipe is its name.
	 */
	public void setTitle(String title) {
		// Writes the same field as setName, so whichever of the two runs last wins.
		this.name = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public String getAutor_user() {
		return autor_user;
	}

	public void setAutor_user(String autor_user) {
		this.autor_user = autor_user;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public float getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(float evaluation) {
		this.evaluation = evaluation;
	}

	public void setEvaluation_number(Integer evaluation_number) {
		this.evaluation_number = evaluation_number;
	}

	public void setEvaluatioc_date(String evaluation_date) {
		this.evaluation_date = evaluation_date;
	}

	public String getPrincipal_ingriedient() {
		return principal_ingriedient;
	}

	public void setPrincipal_ingriedient(String principal_ingriedient) {
		this.principal_ingriedient = principal_ingriedient;
	}

	public String getDish_type() {
		return dish_type;
	}

	public void setDish_type(String dish_type) {
		this.dish_type = dish_type;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAmbient() {
		return ambient;
	}

	public void setAmbient(String ambient) {
		this.ambient = ambient;
	}

	public String getTime() {
		// Reads the public field, so a value a parser wrote directly shows here too.
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public int getPersons() {
		return persons;
	}

	public void setPersons(int persons) {
		this.persons = persons;
	}

	public String getPreparation() {
		return preparation;
	}

	public void setPreparation(String preparation) {
		this.preparation = preparation;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * The media URL of the recipe: an .mp4 is its video, anything else its image.
	 */
	public void setMedia(String media) {
		// The test is a substring anywhere, so "clip.mp4?x=1" counts as video; a null media goes
		// to image and clears it while video keeps its value, and two calls with an image URL and
		// a .mp4 URL leave both fields set.
		if (media != null && media.contains(".mp4")) {
			this.video = media;
		} else {
			this.image = media;
		}
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTricks() {
		return tricks;
	}

	public void setTricks(String tricks) {
		this.tricks = tricks;
	}

	public String getPrograma() {
		return programa;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<String> getIngredients() {
		return ingredients;
	}

	public void setIngredients(ArrayList<String> ingredients) {
		this.ingredients = ingredients;
	}

	public ArrayList<Receta_comments> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Receta_comments> comments) {
		this.comments = comments;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isAddReceta() {
		return addReceta;
	}
}
