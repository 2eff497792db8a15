/*
 * Robolectric tests that build receipts with PrintDoc against a real database file and compare the
 * whole ESC/POS text left in Print.canvasp; they also check CurrencytoWords cases. setUp writes
 * the preferences PrintDoc reads and lets DBAdapter create the tables. It also opens the same file
 * directly so tests can insert rows. Each test closes that connection before PrintDoc queries
 * through DBAdapter.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintDocTest {

	/**
	 * 48 dashes, the line width the item and total lines are padded to.
	 */
	private static final String SEP = "------------------------------------------------";

	private Application app;
	private SharedPreferences pref;
	private DBAdapter db;
	private SQLiteDatabase sql;

	@Before
	public void setUp() {
		// canvasp is static and shared by every Print, so it must be cleared or earlier tests'
		// text would prefix the expected output.
		Print.canvasp = "";
		app = RuntimeEnvironment.getApplication();
		pref = app.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
		// ticketno 42, purchno 7 and adjustno 3 appear in the headings zero-padded to six digits,
		// as in 000042.
		pref.edit().putString("printerhdr", "MI TIENDA").putString("printerftr", "GRACIAS").putInt("ticketno", 42)
				.putInt("purchno", 7).putInt("adjustno", 3).putString("storeno", "3").putString("posno", "2").commit();
		db = new DBAdapter(app);
		// Opening once makes the helper run onCreate, so the tables exist before the direct
		// connection inserts rows.
		db.open().close();
		sql = app.openOrCreateDatabase(DBAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	private static String line(int just, String text) {
		// Same bytes as Print.addtext: ESC a, the alignment as a char, the text, then a newline.
		return "\u001Ba" + (char) just + text + "\n";
	}

	private void insert(String table, Object... row) {
		// One placeholder per value, so eight values give ?,?,?,?,?,?,?,?.
		String marks = "?";
		for (int i = 1; i < row.length; i++)
			marks += ",?";
		sql.execSQL("INSERT INTO " + table + " VALUES (" + marks + ")", row);
	}

	@Test
	public void saleTicketGroupsItemsAndLinesUpAt48Columns() {
		sql.execSQL("INSERT INTO clientes VALUES (7,'JUAN PEREZ','HIDALGO','12','3','CENTRO','PUEBLA','PUE','72000','2221234567')");
		insert("trans0", "750100", "REFRESCO COLA 600ML", 2, 30.0, "750100", 1, 15.0, "PZA");
		// Its description prints cut to its first 25 characters, PAN BLANCO GRANDE DE CAJA.
		insert("trans0", "750200", "PAN BLANCO GRANDE DE CAJA INTEGRAL", 1, 35.0, "750200", 1, 35.0, "PZA");
		// Same code as the first line, so the body shows one grouped line of 6 for $90.00. It
		// comes ahead of the bread because it was captured first.
		insert("trans0", "750100", "REFRESCO COLA 600ML", 4, 60.0, "750100", 1, 15.0, "PZA");
		sql.close();

		PrintDoc doc = new PrintDoc();
		doc.AddHeader(pref, true);
		doc.AddCustomer("7", true, db);
		doc.AddStoDate(pref, app, true, "2026-12-18 10:05:00");
		doc.AddBody(pref, db, true, 1, app, 0);
		// A 125.00 sale paid with 200.00 in cash gives 75.00 change.
		doc.AddTotals(app, 125.0, 200.0, 0.0, 0.0, 0.0, 0.0, 0.0, 200.0, 75.0, true, 1, 0.0);
		// 125 takes CIENTO from the hundreds table and VEINTICINCO from the units table.
		doc.AddAmountText(125.0, true);
		// The expected footer is followed by four blank lines.
		doc.AddFooter(pref);

		assertEquals(line(1, "MI TIENDA") + line(1, SEP)
				+ line(0, "CLIENTE: JUAN PEREZ")
				+ line(0, "DIRECCION: HIDALGO NO. EXT: 12")
				+ line(0, "NO. INT: 3 COLONIA: CENTRO")
				+ line(0, "CIUDAD: PUEBLA ESTADO: PUE C.P.: 72000")
				+ line(0, "TELEFONO: 2221234567  CLIENTE NO.:7") + line(1, SEP)
				+ line(1, "TIENDA:3 CAJA:2 2026-12-18 10:05:00") + line(1, SEP)
				+ line(1, "TICKET NO.: 000042")
				+ line(1, "DESCRIPCION/                 CANT./    IMPORTE")
				+ line(1, "      CODIGO    UNID.      MULT.     P.UNI      ") + line(1, SEP)
				+ line(0, "REFRESCO COLA 600ML               6       $90.00")
				+ line(0, "       750100      PZA        1       $15.00")
				+ line(0, "PAN BLANCO GRANDE DE CAJA         1       $35.00")
				+ line(0, "       750200      PZA        1       $35.00") + line(1, SEP)
				+ line(2, "TOTAL VENTA..............................$125.00")
				+ line(2, "EFECTIVO                                 $200.00")
				+ line(2, "TOTAL PAGADO.............................$200.00")
				+ line(2, "CAMBIO....................................$75.00") + line(1, SEP)
				+ line(0, "CIENTO VEINTICINCO PESOS 00/100 M.N.") + line(1, SEP)
				+ line(1, "GRACIAS") + "\n\n\n\n", Print.canvasp);
	}

	@Test
	public void saleCancellationPrintsTheRecordedTicketNegated() {
		insert("tickets", 5, "REFRESCO COLA 600ML", 2, 30.0, "750100", 1, 15.0, "PZA");
		// Belongs to another ticket and must not appear, since only ticket 5 is asked for.
		insert("tickets", 6, "OTRO TICKET", 1, 10.0, "750300", 1, 10.0, "PZA");
		sql.close();
		// The heading shows the ticketno preference, 42, not the ticket read, 5. Quantity and
		// amount print negated while the unit price does not.
		new PrintDoc().AddBody(pref, db, false, 2, app, 5);
		assertEquals(line(1, "CANCELACION TICKET NO.: 000042")
				+ line(1, "DESCRIPCION/                 CANT./    IMPORTE")
				+ line(1, "      CODIGO    UNID.      MULT.     P.UNI      ") + line(1, SEP)
				+ line(0, "REFRESCO COLA 600ML              -2      -$30.00")
				+ line(0, "       750100      PZA        1       $15.00"), Print.canvasp);
	}

	@Test
	public void purchaseWithVendorAndAdjustmentPrintTheirOwnTables() {
		insert("proveedores", "P01", "DISTRIBUIDORA DEL CENTRO", "REFORMA 10", "PUEBLA", "PUE", "72000", "2227654321");
		insert("trans1", "750100", "REFRESCO COLA 600ML", 24, 240.0, "750100", 12, 10.0, "CAJA");
		insert("trans2", "750200", "PAN BLANCO", 3, 105.0, "750200", 1, 35.0, "PZA");
		sql.close();
		// With print2rows off, each item takes one line and the heading has no code and unit row.
		pref.edit().putBoolean("print2rows", false).commit();

		PrintDoc doc = new PrintDoc();
		doc.AddVendor("P01", false, db);
		doc.AddBody(pref, db, false, 3, app, 0);
		// Type 3 prints the purchase table trans1; type 5 prints the adjustment table trans2.
		doc.AddBody(pref, db, false, 5, app, 0);
		assertEquals(line(0, "PROVEEDOR: DISTRIBUIDORA DEL CENTRO")
				+ line(0, "DIRECCION: REFORMA 10")
				+ line(0, "CIUDAD: PUEBLA ESTADO: PUE C.P.: 72000")
				+ line(0, "TELEFONO: 2227654321  PROVEEDOR NO.:P01")
				+ line(1, "COMPRA NO.: 000007")
				+ line(1, "DESCRIPCION/                 CANT./    IMPORTE") + line(1, SEP)
				+ line(0, "REFRESCO COLA 600ML              24      $240.00")
				+ line(1, "AJUSTE NO.: 000003")
				+ line(1, "DESCRIPCION/                 CANT./    IMPORTE") + line(1, SEP)
				+ line(0, "PAN BLANCO                        3      $105.00"), Print.canvasp);
	}

	@Test
	public void creditSalePrintsTotalCreditInsteadOfChange() {
		// Nothing is paid and 125.00 goes on credit, so TOTAL CREDITO replaces the change line.
		new PrintDoc().AddTotals(app, 125.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, 1, 125.0);
		assertEquals(line(2, "TOTAL VENTA..............................$125.00")
				+ line(2, "TOTAL PAGADO...............................$0.00")
				+ line(2, "TOTAL CREDITO............................$125.00"), Print.canvasp);
	}

	@Test
	public void unknownCustomerPrintsNothing() {
		sql.close();
		// No row matches, so not even a separator is added.
		new PrintDoc().AddCustomer("999", true, db);
		assertEquals("", Print.canvasp);
	}

	@Test
	public void amountInWords() {
		CurrencytoWords w = new CurrencytoWords();
		assertEquals("MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.", w.currtowords(1234.5));
		assertEquals("UN PESO 00/100 M.N.", w.currtowords(1.0));
		// VEINTIUN, not VEINTIUNO, because it comes before the noun.
		assertEquals("VEINTIUN PESOS 00/100 M.N.", w.currtowords(21.0));
		assertEquals("TREINTA Y UN PESOS 00/100 M.N.", w.currtowords(31.0));
		assertEquals("CIEN PESOS 00/100 M.N.", w.currtowords(100.0));
		assertEquals("CIENTO UN PESOS 00/100 M.N.", w.currtowords(101.0));
		assertEquals("VEINTIUN MIL QUINIENTOS PESOS 00/100 M.N.", w.currtowords(21500.0));
		// 100 thousands goes through the CIEN case in hundreds.
		assertEquals("CIEN MIL PESOS 00/100 M.N.", w.currtowords(100000.0));
		assertEquals("UN MILLON DE PESOS 00/100 M.N.", w.currtowords(1000000.0));
		// 2001015 splits into 2 millions, 1 thousand and 15. Because a remainder is left, plain
		// PESOS is used.
		assertEquals("DOS MILLONES MIL QUINCE PESOS 00/100 M.N.", w.currtowords(2001015.0));
		// Zero whole pesos still print as CERO PESOS, followed by the cents.
		assertEquals("CERO PESOS 99/100 M.N.", w.currtowords(0.99));
	}
}
