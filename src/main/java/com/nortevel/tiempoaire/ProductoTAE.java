/*
 * Immutable id, description and amount of one product, which TiempoAire.Productos fills from the
 * importe element.
 */
package com.nortevel.tiempoaire;

public class ProductoTAE {
	public final String id;
	public final String descripcion;
	public final String monto;

	public ProductoTAE(String id, String descripcion, String monto) {
		this.id = id;
		this.descripcion = descripcion;
		this.monto = monto;
	}
}
