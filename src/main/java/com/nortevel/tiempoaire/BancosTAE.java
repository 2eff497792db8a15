/*
 * Immutable id and name of one bank, as TiempoAire.Bancos reads them.
 */
package com.nortevel.tiempoaire;

public class BancosTAE {
	public final String id;
	public final String nombre;

	public BancosTAE(String id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}
}
