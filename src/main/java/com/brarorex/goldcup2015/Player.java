/*
 * Holds one scorer row as four strings (name, country, goals and position), set once by the
 * constructor and read through getters.
 */
package com.brarorex.goldcup2015;

public class Player {
	private String nombre;
	private String pais;
	private String goles;
	private String posicion;
	
	public Player(String nombre, String pais, String goles, String posicion){
		this.nombre = nombre;
		this.goles = goles;
		this.pais = pais;
		this.posicion = posicion;
	}
	
	public String getNombre(){
		return this.nombre;
	}
	
	public String getPais(){
		return this.pais;
	}
	
	public String getGoles(){
		return this.goles;
	}
	
	public String getPosicion(){
		return this.posicion;
	}
}
