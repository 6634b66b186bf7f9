/*
 * Two public string fields, nombre and id, both starting empty.
 */
package com.pelvenix.cocina;

public class buscar_list {
	public String nombre = "";
	public String id = "";
}
