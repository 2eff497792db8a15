/*
 * Stand-in for the airtime network's SOAP server (the rpcrouter that PlataformaTAE names), which
 * can't be had here. A small HTTP server on this machine that does the real work for TiempoAire:
 * it checks user and password, keeps each distributor's balance, lists banks and products from
 * its own tables, makes top-ups against the balance and credits deposits.
 * By hand: java stubs/servidortae/ServidorTAE.java [port]   (default 8080, on 127.0.0.1)
 */
package servidortae;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServidorTAE {

	// distribuidor, usuario, contraseña, saldo inicial
	private static final String[][] CUENTAS = { { "1", "demo", "demo", "1000.00" },
			{ "2", "tienda", "tienda", "50.00" } };
	private static final String[][] BANCOS = { { "1", "BBVA" }, { "2", "BANORTE" }, { "3", "SANTANDER" } };
	// id, categoria, subcategoria, descripcion, importe
	private static final String[][] PRODUCTOS = {
			{ "TEL20", "TAE", "TELCEL", "TELCEL $20", "20.00" },
			{ "TEL50", "TAE", "TELCEL", "TELCEL $50", "50.00" },
			{ "TEL100", "TAE", "TELCEL", "TELCEL $100", "100.00" },
			{ "MOV30", "TAE", "MOVISTAR", "MOVISTAR $30", "30.00" },
			{ "MOV100", "TAE", "MOVISTAR", "MOVISTAR $100", "100.00" } };

	private final HttpServer server;
	private final Map<String, BigDecimal> saldos = new HashMap<>();
	private final List<String[]> depositos = new ArrayList<>();
	private final Random random = new Random();
	private int consecutivo = 0;

	public ServidorTAE(int puerto) throws IOException {
		for (String[] c : CUENTAS)
			saldos.put(c[0], new BigDecimal(c[3]));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		server.createContext("/soap/servlet/rpcrouter", this::atender);
	}

	public static void main(String[] args) throws IOException {
		ServidorTAE s = new ServidorTAE(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("ServidorTAE en " + s.url());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/soap/servlet/rpcrouter";
	}

	private synchronized void atender(HttpExchange ex) throws IOException {
		String respuesta;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(in).getDocumentElement()
					.getElementsByTagNameNS("*", "Body").item(0);
			Element llamada = primerElemento(body);
			respuesta = sobre(llamada.getLocalName(), ejecutar(llamada.getLocalName(), llamada));
		} catch (Exception e) {
			respuesta = sobre("Error", error("SOLICITUD INVALIDA"));
		}
		byte[] b = respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private String ejecutar(String metodo, Element llamada) {
		String dist = valor(llamada, "idDistribuidor");
		if (!credencialesValidas(dist, valor(llamada, "usuario"), valor(llamada, "password")))
			return error("USUARIO O CONTRASEÑA INCORRECTOS");
		BigDecimal saldo = saldos.get(dist);
		switch (metodo) {
		case "Saldo":
			return ok("SALDO DISPONIBLE") + campo("monto", saldo.toPlainString());
		case "Bancos": {
			StringBuilder sb = new StringBuilder(ok("BANCOS"));
			for (String[] b : BANCOS)
				sb.append("<banco>").append(campo("id", b[0])).append(campo("nombre", b[1])).append("</banco>");
			return sb.toString();
		}
		case "Productos": {
			StringBuilder sb = new StringBuilder(ok("PRODUCTOS"));
			for (String[] p : PRODUCTOS)
				if (p[1].equals(valor(llamada, "categoria")) && p[2].equals(valor(llamada, "subcategoria")))
					sb.append("<producto>").append(campo("id", p[0])).append(campo("descripcion", p[3]))
							.append(campo("importe", p[4])).append("</producto>");
			return sb.toString();
		}
		case "Recarga": {
			String[] producto = null;
			for (String[] p : PRODUCTOS)
				if (p[0].equals(valor(llamada, "idProducto")))
					producto = p;
			if (producto == null)
				return error("PRODUCTO INEXISTENTE");
			BigDecimal monto = monto(valor(llamada, "monto"));
			if (monto == null || monto.compareTo(new BigDecimal(producto[4])) != 0)
				return error("MONTO INCORRECTO PARA EL PRODUCTO");
			String telefono = valor(llamada, "telefono");
			if (!telefono.matches("\\d{10}"))
				return error("EL TELEFONO DEBE TENER 10 DIGITOS");
			if (saldo.compareTo(monto) < 0)
				return error("SALDO INSUFICIENTE");
			saldos.put(dist, saldo.subtract(monto));
			return ok("RECARGA EXITOSA") + campo("monto", monto.toPlainString()) + campo("referencia", telefono)
					+ campo("noAuto", String.format("%06d", random.nextInt(1000000)))
					+ campo("noCons", String.valueOf(++consecutivo));
		}
		case "RegistroDeposito": {
			BigDecimal monto = monto(valor(llamada, "monto"));
			if (monto == null || monto.signum() <= 0)
				return error("MONTO INVALIDO");
			boolean banco = false;
			for (String[] b : BANCOS)
				banco |= b[0].equals(valor(llamada, "idBanco"));
			if (!banco)
				return error("BANCO INEXISTENTE");
			String referencia = valor(llamada, "referencia");
			if (referencia.isEmpty())
				return error("FALTA LA REFERENCIA DEL DEPOSITO");
			depositos.add(new String[] { dist, monto.toPlainString(), referencia, valor(llamada, "fechaHora"),
					valor(llamada, "idBanco") });
			saldos.put(dist, saldo.add(monto));
			return ok("DEPOSITO REGISTRADO") + campo("monto", monto.toPlainString()) + campo("referencia", referencia)
					+ campo("noCons", String.valueOf(++consecutivo));
		}
		default:
			return error("METODO DESCONOCIDO");
		}
	}

	private boolean credencialesValidas(String dist, String usuario, String password) {
		for (String[] c : CUENTAS)
			if (c[0].equals(dist) && c[1].equals(usuario) && c[2].equals(password))
				return true;
		return false;
	}

	private static BigDecimal monto(String s) {
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Element primerElemento(Node n) {
		for (Node k = n.getFirstChild(); k != null; k = k.getNextSibling())
			if (k.getNodeType() == Node.ELEMENT_NODE)
				return (Element) k;
		return null;
	}

	private static String valor(Element e, String nombre) {
		NodeList n = e.getElementsByTagName(nombre);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	private static String ok(String mensaje) {
		return campo("codigo", "0") + campo("mensaje", mensaje);
	}

	private static String error(String mensaje) {
		return campo("codigo", "1") + campo("mensaje", mensaje);
	}

	private static String campo(String nombre, String valor) {
		return "<" + nombre + ">" + valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + nombre + ">";
	}

	private static String sobre(String metodo, String contenido) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<SOAP-ENV:Body><ns1:" + metodo + "Response xmlns:ns1=\"urn:tiempoaire\">" + contenido
				+ "</ns1:" + metodo + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}
}
