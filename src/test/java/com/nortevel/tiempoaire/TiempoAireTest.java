/*
 * Tests TiempoAire end to end against a ServidorTAE that starts on a free local port before each
 * test and stops after it. The server URL, user, password and distributor go into the shared
 * preferences under ta_telcel_param1 to param4, and each test writes them before constructing the
 * TiempoAire that should use them. Because every test gets a new server, balances start from the
 * server's initial values: 1000.00 for distributor 1 and 50.00 for distributor 2.
 */
package com.nortevel.tiempoaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltavel.apps.poslite.Print;
import beltavel.apps.poslite.PrintDoc;
import servidortae.ServidorTAE;

@RunWith(RobolectricTestRunner.class)
public class TiempoAireTest {

	private ServidorTAE server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and url() reports the port actually bound.
		server = new ServidorTAE(0);
		server.start();
		app = RuntimeEnvironment.getApplication();
		account(server.url(), "demo", "demo", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void account(String url, String user, String password, String distributor) {
		app.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE).edit()
				.putString("ta_telcel_param1", url).putString("ta_telcel_param2", user)
				.putString("ta_telcel_param3", password).putString("ta_telcel_param4", distributor).commit();
	}

	private String balance(TiempoAire ta) {
		assertTrue(ta.Saldo_Ok());
		return ta.respuestaTAE.monto;
	}

	@Test
	public void topUpTakesTheBalanceAndPrintsTheReceipt() {
		TiempoAire ta = new TiempoAire(app, PlataformaTAE.ID_TELCEL);
		assertEquals("1000.00", balance(ta));
		assertTrue(ta.Recarga_Ok("TEL50", "50.00", "2221234567"));
		String auth = ta.respuestaTAE.noAuto;
		String cons = ta.respuestaTAE.noCons;

		// canvasp is static, so it is cleared first to keep earlier output out of the contains
		// checks below.
		Print.canvasp = "";
		PrintDoc doc = new PrintDoc();
		doc.AddBodyTa(app.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE),
				"TEL50", "TELCEL $50", ta, false, app);
		doc.AddTaMes(ta, false, app, "TELCEL");
		// The description is padded to fixed columns before the quantity 1 and the amount, so a
		// change in column widths breaks this exact match.
		assertTrue(Print.canvasp.contains("TELCEL $50                        1       $50.00\n"));
		assertTrue(Print.canvasp.contains("TELEFONO: 2221234567\n"));
		assertTrue(Print.canvasp.contains("COMPAÑIA: TELCEL\n"));
		assertTrue(Print.canvasp.contains("AUTORIZACION: " + auth + "\n"));
		assertTrue(Print.canvasp.contains("CONSECUTIVO: " + cons + "\n"));

		// 1000.00 minus the 50.00 TEL50 top-up.
		assertEquals("950.00", balance(ta));
	}

	@Test
	public void depositRaisesTheBalance() {
		TiempoAire ta = new TiempoAire(app, PlataformaTAE.ID_TELCEL);
		assertTrue(ta.RegistroDeposito_Ok("500.00", "FOLIO123", new Date(), "2"));
		// 1000.00 plus the 500.00 deposit.
		assertEquals("1500.00", balance(ta));
	}

	@Test
	public void banksAndProductsComeFromTheServer() {
		TiempoAire ta = new TiempoAire(app, PlataformaTAE.ID_TELCEL);
		ArrayList<BancosTAE> banks = ta.Bancos();
		assertEquals(3, banks.size());
		assertEquals("2", banks.get(1).id);
		assertEquals("BANORTE", banks.get(1).nombre);
		ArrayList<ProductoTAE> products = ta.Productos("TAE", "MOVISTAR");
		assertEquals(2, products.size());
		assertEquals("MOV30", products.get(0).id);
		assertEquals("30.00", products.get(0).monto);
	}

	@Test
	public void refusalCarriesTheServerReasonAndUnreachableServerFails() {
		// Distributor 2 holds 50.00, less than the 100.00 that TEL100 costs, so the server refuses
		// and the balance stays at 50.00.
		account(server.url(), "tienda", "tienda", "2");
		TiempoAire ta = new TiempoAire(app, PlataformaTAE.ID_TELCEL);
		assertFalse(ta.Recarga_Ok("TEL100", "100.00", "2221234567"));
		assertEquals("SALDO INSUFICIENTE", ta.respuestaTAE.mensaje);
		assertEquals("50.00", balance(ta));

		// The URL is kept so that, after the stop, the account points at a port nobody listens on
		// and Saldo_Ok fails on the connection rather than on the credentials.
		String url = server.url();
		server.stop();
		account(url, "demo", "demo", "1");
		assertFalse(new TiempoAire(app, PlataformaTAE.ID_TELCEL).Saldo_Ok());
	}
}
