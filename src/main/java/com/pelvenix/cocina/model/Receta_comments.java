/*
 * Serializable holder for one comment's author, date text, numeric evaluation and comment text,
 * starting as empty strings and zero.
 */
package com.pelvenix.cocina.model;

import java.io.Serializable;

public class Receta_comments implements Serializable {

	private static final long serialVersionUID = 1L;

	public String comm_autor;
	public String comm_date;
	public int comm_evaluation;
	public String comm_coment;
	
	public Receta_comments(){
		super();
		comm_autor = "";
		comm_date = "";
		comm_evaluation = 0;
		comm_coment = "";
	}
	
}
