/*
 * Holds one standings row as eleven strings, all supplied by a single constructor and exposed
 * through getters; Gson writes and reads these fields for the cache.
 */
package com.brarorex.goldcup2015;

public class Pais {
	private String nombre;
	private String gc;
	private String gf;
	private String grupo;
	private String pe;
	private String pg;
	private String pj;
	private String pos;
	private String pp;
	private String pts;
	private String dg;

	/**
	 * All parameters are strings, so callers must keep the order nombre, gc, gf, grupo, pe, pg,
	 * pj, pos, pp, pts, dg. A swap compiles without error.
	 */
	public Pais(String nombre, String gc, String gf,String grupo, String pe, String pg, String pj, String pos, String pp,String pts,String dg ){
		this.nombre = nombre;
		this.gc = gc;
		this.gf = gf;
		this.grupo = grupo;
		this.pe = pe;
		this.pg = pg;
		this.pos = pos;
		this.pp = pp;
		this.pts = pts;
		this.pj = pj;
		this.dg = dg;

	}

	public String getNombre(){
		return nombre;
	}
	
	public String getGc(){
		return gc;
	}

	public String getGf(){
		return gf;
	}
	
	public String getGrupo(){
		return grupo;
	}
	
	public String getPe(){
		return pe;
	}
	
	public String getPg(){
		return pg;
	}

	public String getPj(){
		return  pj;
	}
	
	public String getPos(){
		return pos;
	}
	
	public String getPp(){
		return pp;
	}
	
	public String getPts(){
		return pts;
	}
	
	public String getDg(){
		return dg;
	}
	
}
