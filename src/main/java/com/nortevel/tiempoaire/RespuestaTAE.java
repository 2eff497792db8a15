package com.nortevel.tiempoaire;

/**
 * Lo que el servidor contestó a la última llamada. En Saldo, monto es el saldo disponible.
 */
public class RespuestaTAE {
	public String monto = "";
	public String referencia = "";
	public String noAuto = "";
	public String noCons = "";
	public String mensaje = "";
}
