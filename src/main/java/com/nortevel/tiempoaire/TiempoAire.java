/*
 * Implements the air-time platform calls as SOAP requests over HTTP. Each call builds its own
 * fields with campo. llamar then wraps them with the credentials, posts the envelope and parses
 * the XML reply. It copies the reply's fields into respuestaTAE and returns the reply element only
 * when codigo is 0. Bancos and Productos turn child elements into lists, while Saldo, Recarga and
 * RegistroDeposito only report success and leave the details in respuestaTAE. Every call does
 * blocking network I/O.
 */
package com.nortevel.tiempoaire;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Plataforma SOAP sobre HTTP (param 0): cada llamada envía un sobre SOAP al rpcrouter de param0
 * con el usuario, la contraseña y el distribuidor de param1 a param3. El servidor contesta
 * codigo 0 cuando acepta; en otro caso mensaje trae el motivo.
 */
public class TiempoAire extends PlataformaTAE {

	private static final String TAG = "TiempoAire";
	private static final String NS = "urn:tiempoaire";
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 30000;

	public TiempoAire(Context context, int idGpo) {
		super(context, idGpo);
	}

	@Override
	public ArrayList<BancosTAE> Bancos() {
		// An empty list means either the call failed or the reply listed no banks.
		ArrayList<BancosTAE> bancos = new ArrayList<BancosTAE>();
		Element resp = llamar("Bancos", "");
		if (resp != null) {
			NodeList n = resp.getElementsByTagName("banco");
			for (int i = 0; i < n.getLength(); i++) {
				Element b = (Element) n.item(i);
				bancos.add(new BancosTAE(getValue(b, "id"), getValue(b, "nombre")));
			}
		}
		return bancos;
	}

	@Override
	public ArrayList<ProductoTAE> Productos(String categoria, String subcategoria) {
		ArrayList<ProductoTAE> productos = new ArrayList<ProductoTAE>();
		Element resp = llamar("Productos", campo("categoria", categoria) + campo("subcategoria", subcategoria));
		if (resp != null) {
			NodeList n = resp.getElementsByTagName("producto");
			for (int i = 0; i < n.getLength(); i++) {
				Element p = (Element) n.item(i);
				productos.add(new ProductoTAE(getValue(p, "id"), getValue(p, "descripcion"), getValue(p, "importe")));
			}
		}
		return productos;
	}

	@Override
	protected boolean Saldo() {
		// Only success is returned. The balance itself is left in respuestaTAE.monto.
		return llamar("Saldo", "") != null;
	}

	@Override
	protected boolean Recarga(String idProducto, String Monto, String telefono) {
		return llamar("Recarga", campo("idProducto", idProducto) + campo("monto", Monto)
				+ campo("telefono", telefono)) != null;
	}

	@Override
	protected boolean RegistroDeposito(String Monto, String referencia, Date FechaHora, String Id_Banco) {
		// Locale.US keeps the digits ASCII whatever the device locale is.
		String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(FechaHora);
		return llamar("RegistroDeposito", campo("monto", Monto) + campo("referencia", referencia)
				+ campo("fechaHora", fecha) + campo("idBanco", Id_Banco)) != null;
	}

	/**
	 * Envía una llamada y deja la respuesta en respuestaTAE. Devuelve el elemento de la respuesta
	 * cuando el servidor la aceptó, null cuando la rechazó o no contestó.
	 */
	private Element llamar(String metodo, String campos) {
		// A fresh object per call means a failed call leaves empty strings rather than the
		// previous reply's values.
		respuestaTAE = new RespuestaTAE();
		// The credentials from param1 to param3 come before the call's own fields, and campo
		// escapes each one.
		String sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<SOAP-ENV:Body><ns1:" + metodo + " xmlns:ns1=\"" + NS + "\">"
				+ campo("usuario", params.get("param1")) + campo("password", params.get("param2"))
				+ campo("idDistribuidor", params.get("param3")) + campos
				+ "</ns1:" + metodo + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		try {
			// A malformed param0 throws MalformedURLException, which is an IOException, so it ends
			// in the catch and null.
			HttpURLConnection con = (HttpURLConnection) new URL(params.get("param0")).openConnection();
			Element resp;
			try {
				con.setConnectTimeout(TIMEOUT);
				con.setReadTimeout(TIMEOUT);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				// For Saldo, the header value is "urn:tiempoaire#Saldo", quotes included.
				con.setRequestProperty("SOAPAction", "\"" + NS + "#" + metodo + "\"");
				try (OutputStream out = con.getOutputStream()) {
					out.write(sobre.getBytes("UTF-8"));
				}
				// HttpURLConnection throws IOException here for an error HTTP status, so such
				// replies also return null.
				try (InputStream in = con.getInputStream()) {
					resp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
							.getDocumentElement();
				}
			} finally {
				// Runs even when writing or parsing fails.
				con.disconnect();
			}
			// The fields are copied before codigo is checked, so a rejection still leaves the
			// server's mensaje in respuestaTAE.
			respuestaTAE.monto = getValue(resp, "monto");
			respuestaTAE.referencia = getValue(resp, "referencia");
			respuestaTAE.noAuto = getValue(resp, "noAuto");
			respuestaTAE.noCons = getValue(resp, "noCons");
			respuestaTAE.mensaje = getValue(resp, "mensaje");
			if ("0".equals(getValue(resp, "codigo")))
				return resp;
			Log.e(TAG, metodo + " rechazado: " + respuestaTAE.mensaje);
		} catch (IOException | ParserConfigurationException | SAXException e) {
			Log.e(TAG, "Sin respuesta del servidor en " + metodo + ": " + e);
		}
		return null;
	}

	private static String campo(String nombre, String valor) {
		// & is replaced first so the entities added for < and > are not escaped again: A&B<C
		// becomes A&amp;B&lt;C. A null valor throws NullPointerException.
		return "<" + nombre + ">" + valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + nombre + ">";
	}
}
