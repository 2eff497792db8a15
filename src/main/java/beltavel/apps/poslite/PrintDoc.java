/*
 * Builds the text of a printed receipt or document as fixed-width lines, appending each one to a
 * single Print object through addtext with a code of 0, 1 or 2. Callers chain the Add methods in
 * print order: header, store and date, customer or vendor, item body, totals, amount in words, and
 * footer. Each method can end with a dashed separator. The scratch strings aux1–aux3 and the
 * cursor c are shared fields reused by every method. Methods that read the database open the
 * DBAdapter themselves and close it before returning.
 */
package beltavel.apps.poslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.nortevel.tiempoaire.TiempoAire;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class PrintDoc {

	/**
	 * Shared cursor, reassigned by each database method and closed before that method returns, so
	 * it is never left open between calls.
	 */
	private Cursor c;

	/**
	 * Line width in characters. FillStr and the totals padding use it, and the body layout of
	 * 26+1+8+1+12 columns adds up to the same 48.
	 */
	private int prcols = 48;
	/**
	 * Scratch buffers shared by all methods; their contents mean nothing between calls.
	 */
	private String aux1 = "";
	private String aux2 = "";
	private String aux3 = "";

	/**
	 * Currency formatting uses the US locale, so 15.5 prints as "$15.50". nfnum prints 1.0 as "1",
	 * 2.5 as "2.5" and 1234 as "1,234".
	 */
	private NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	private NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);

	private Print mprint;

	/**
	 * Every Add method appends to this one Print instance, so lines come out in the order the
	 * methods are called.
	 */
	public PrintDoc() {
		mprint = new Print();
	}

	public void AddHeader(SharedPreferences prf, boolean sep) {
		// Header text comes from the "printerhdr" preference, with a fixed default when it is
		// unset.
		mprint.addtext(1, prf.getString("printerhdr", "ENCABEZADO1"));
		if (sep)
			PrintSep();
	}

	/**
	 * Prints five customer lines from the first row matching custno. If no row matches, nothing is
	 * printed, including the separator.
	 */
	public void AddCustomer(String custno, boolean sep, DBAdapter db) {

		db.open();

		c = db.getItemcltsno(custno);

		if (c.moveToFirst() == true) {
			aux3 = "CLIENTE: " + c.getString(c.getColumnIndex("nombre"));
			mprint.addtext(0, aux3);
			aux3 = "DIRECCION: " + c.getString(c.getColumnIndex("direccion"))
					+ " NO. EXT: " + c.getString(c.getColumnIndex("num_ext"));
			mprint.addtext(0, aux3);
			aux3 = "NO. INT: " + c.getString(c.getColumnIndex("num_int"))
					+ " COLONIA: " + c.getString(c.getColumnIndex("colonia"));
			mprint.addtext(0, aux3);
			aux3 = "CIUDAD: " + c.getString(c.getColumnIndex("ciudad"))
					+ " ESTADO: " + c.getString(c.getColumnIndex("estado"))
					+ " C.P.: " + c.getString(c.getColumnIndex("codigopostal"));
			mprint.addtext(0, aux3);
			aux3 = "TELEFONO: " + c.getString(c.getColumnIndex("telefono"))
					+ "  CLIENTE NO.:" + c.getString(c.getColumnIndex("_id"));
			mprint.addtext(0, aux3);
			if (sep)
				PrintSep();
		}
		// The cursor and database are closed whether or not a row was found.
		c.close();
		db.close();

	}

	/**
	 * Same pattern as AddCustomer for a vendor: four lines, with the vendor number taken from the
	 * "numero" column.
	 */
	public void AddVendor(String vendno, boolean sep, DBAdapter db) {

		db.open();

		c = db.getItemprvsno(vendno);

		if (c.moveToFirst() == true) {
			aux3 = "PROVEEDOR: " + c.getString(c.getColumnIndex("nombre"));
			mprint.addtext(0, aux3);
			aux3 = "DIRECCION: " + c.getString(c.getColumnIndex("direccion"));
			mprint.addtext(0, aux3);
			aux3 = "CIUDAD: " + c.getString(c.getColumnIndex("ciudad"))
					+ " ESTADO: " + c.getString(c.getColumnIndex("estado"))
					+ " C.P.: " + c.getString(c.getColumnIndex("codigopostal"));
			mprint.addtext(0, aux3);
			aux3 = "TELEFONO: " + c.getString(c.getColumnIndex("telefono"))
					+ "  PROVEEDOR NO.:" + c.getString(c.getColumnIndex("numero"));
			mprint.addtext(0, aux3);
			if (sep)
				PrintSep();
		}
		c.close();
		db.close();

	}

	public void AddStoDate(SharedPreferences pref, Context ctx, boolean sep, String cfecha) {

		// Store and terminal numbers come from preferences, defaulting to "1".
		String lstore = pref.getString("storeno", "1");
		String posno = pref.getString("posno", "1");

		aux3 = ctx.getResources().getText(R.string.store).toString() + ":"
				+ lstore + " ";
		aux3 += ctx.getResources().getText(R.string.posnom).toString() + ":"
				+ posno;

		// An empty cfecha means the current time from gfdate is printed; otherwise the caller's
		// text is printed unchanged.
		if (cfecha.length() == 0) {
			aux3 += " " + gfdate();
		} else {
			aux3 += " " + cfecha;
		}
		mprint.addtext(1, aux3);
		if (sep)
			PrintSep();
	}

	// Top 1 TICKET
	// Top 2 CANCELATION
	// Top 3 PURCHASE
	// Top 4 CANCELATION PURCHASE
	// Top 5 ADJUST
	// Top 6 CANCELATION ADJUST

	public void AddBody(SharedPreferences pref, DBAdapter db, boolean sep,
			int top, Context ctx, int canceltn) {

		String descCol = "";
		String qtyCol = "";
		String amountCol = "";
		String codeCol = "";
		String multCol = "";
		String unitPriceCol = "";
		String unitCol = "";

		// Width of the item-code field on the second row. A non-numeric setting becomes 0 through
		// checkint, which leaves the code column out. The cap of 20 matches the 20-space template
		// it is cut from.
		int codigo = checkint(pref.getString("charscode", "13"));

		if (codigo > 20)
			codigo = 20;
		// When true, each item gets a second line with code, unit, multiplier and unit price.
		boolean tworows = pref.getBoolean("print2rows", true);

		// The document-number line is printed only for top values 1–6, each reading its own
		// preference counter.
		if (top > 0) {
			aux2 = "000000";
			switch (top) {
			case 1:
				aux1 = "" + pref.getInt("ticketno", 1);
				// Left-pads the counter with zeros to six digits; ticketno 42 gives substring(0,
				// 4) "0000" plus "42", that is "000042". This needs the counter to have at most
				// six digits.
				aux2 = aux2.substring(0, 6 - aux1.length()).concat(aux1);
				aux3 = ctx.getResources().getText(R.string.ticketno).toString()
						+ ": " + aux2;
				break;
			case 2:
				aux1 = "" + pref.getInt("ticketno", 1);
				aux2 = aux2.substring(0, 6 - aux1.length()).concat(aux1);
				aux3 = ctx.getResources().getText(R.string.cancelation)
						.toString() + " ";
				aux3 += ctx.getResources().getText(R.string.ticketno)
						.toString() + ": " + aux2;
				break;
			case 3:
				aux1 = "" + pref.getInt("purchno", 1);
				aux2 = aux2.substring(0, 6 - aux1.length()).concat(aux1);
				aux3 = ctx.getResources().getText(R.string.purchaseno)
						.toString() + ": " + aux2;
				break;
			case 4:
				aux1 = "" + pref.getInt("purchno", 1);
				aux2 = aux2.substring(0, 6 - aux1.length()).concat(aux1);
				aux3 = ctx.getResources().getText(R.string.cancelation)
						.toString() + " ";
				aux3 += ctx.getResources().getText(R.string.purchaseno)
						.toString() + ": " + aux2;
				break;
			case 5:
				aux1 = "" + pref.getInt("adjustno", 1);
				aux2 = aux2.substring(0, 6 - aux1.length()).concat(aux1);
				aux3 = ctx.getResources().getText(R.string.adjustno).toString()
						+ ": " + aux2;
				break;
			case 6:
				aux1 = "" + pref.getInt("adjustno", 1);
				aux2 = aux2.substring(0, 6 - aux1.length()).concat(aux1);
				aux3 = ctx.getResources().getText(R.string.cancelation)
						.toString() + " ";
				aux3 += ctx.getResources().getText(R.string.adjustno)
						.toString() + ": " + aux2;
				break;
			}
			mprint.addtext(1, aux3);
		}

		mprint.addtext(1, "DESCRIPCION/                 CANT./    IMPORTE");
		if (tworows) {
			if (codigo == 0)
				mprint.addtext(1, "UNID.      MULT          P.UNIT           ");
			else
				mprint.addtext(1, "      CODIGO    UNID.      MULT.     P.UNI      ");
		}
		PrintSep();

		db.open();

		// top selects both the query and the column names. Cases 1, 3 and 5 read the current rows.
		// Cases 2, 4 and 6 read the rows stored for document number canceltn.
		switch (top) {
		case 1: // SALES
			c = db.getalltrans0groupbc();
			descCol = "t0desc";
			qtyCol = "t0cant";
			amountCol = "t0imp";
			codeCol = "t0codsol";
			multCol = "t0mult";
			unitPriceCol = "t0pu";
			unitCol = "uvta";
			break;
		case 2: // CANCELATION SALES
			c = db.getTicketDatatempcan(canceltn);
			descCol = "t0desc";
			qtyCol = "t0cant";
			amountCol = "t0imp";
			codeCol = "t0codsol";
			multCol = "t0mult";
			unitPriceCol = "t0pu";
			unitCol = "t0uvta";
			break;
		case 3: // PURCHASE
			c = db.getalltrans1groupbc();
			descCol = "t0descp";
			qtyCol = "t0cantp";
			amountCol = "t0impp";
			codeCol = "t0codsolp";
			multCol = "t0multp";
			unitPriceCol = "t0pup";
			unitCol = "ucpa";
			break;
		case 4: // CANCELATION PURCHASE
			c = db.getTicketDatatempcanPurch(canceltn);
			descCol = "t0descp";
			qtyCol = "t0cantp";
			amountCol = "t0impp";
			codeCol = "t0codsolp";
			multCol = "t0multp";
			unitPriceCol = "t0pup";
			unitCol = "t0unitp";
			break;
		case 5: // INVENTORY ADJUST
			c = db.getalltrans2groupbc();
			descCol = "t0descad";
			qtyCol = "t0cantad";
			amountCol = "t0impad";
			codeCol = "t0codsolad";
			multCol = "t0multad";
			unitPriceCol = "t0puad";
			unitCol = "t0uadj";
			break;
		case 6: // CANCELATION ADJUST
			c = db.getTicketDatatempcanAdjust(canceltn);
			descCol = "t0descad";
			qtyCol = "t0cantad";
			amountCol = "t0impad";
			codeCol = "t0codsolad";
			multCol = "t0multad";
			unitPriceCol = "t0puad";
			unitCol = "t0unitad";
			break;
		}

		// Rows are walked by count, advancing at the end of each pass, so the loop relies on
		// moveToFirst having positioned the cursor.
		c.moveToFirst();

		for (int i = 0; i < c.getCount(); i++) {
			aux3 = "";
			aux2 = "                          ";
			// The description is cut to 26 characters, then padded with spaces to 26 plus one
			// space. "COCA" becomes "COCA" plus 22 spaces plus " ".
			if (c.getString(c.getColumnIndex(descCol)).length() > 26)
				aux3 += c.getString(c.getColumnIndex(descCol)).substring(0, 26);
			else
				aux3 += c.getString(c.getColumnIndex(descCol));
			aux3 += aux2.substring(0, 26 - aux3.length()) + " ";
			aux2 = "        ";
			// For cancellations (top 2, 4, 6) the quantity and amount are multiplied by -1, so a
			// stored -2 prints as "2".
			if ((top == 1) | (top == 3) | (top == 5))
				aux1 = "" + nfnum.format((c.getDouble(c.getColumnIndex(qtyCol))));
			else
				aux1 = ""
						+ nfnum.format((c.getDouble(c.getColumnIndex(qtyCol)) * -1));

			// Right-aligns the quantity in 8 characters: "2" becomes seven spaces plus "2". A
			// value wider than 8 characters does not fit this padding.
			aux2 = aux2.substring(0, 8 - aux1.length()).concat(aux1);
			aux3 += aux2 + " ";
			aux2 = "            ";
			if ((top == 1) | (top == 3) | (top == 5))
				aux1 = addcurrDouble(c.getDouble(c.getColumnIndex(amountCol)));
			else
				aux1 = addcurrDouble(c.getDouble(c.getColumnIndex(amountCol)) * -1);

			// Right-aligns the amount in 12 characters: "$15.50" gets 6 leading spaces.
			aux2 = aux2.substring(0, 12 - aux1.length()).concat(aux1);
			aux3 += aux2;

			mprint.addtext(0, aux3);
			// The second row holds the code (when codigo is nonzero), then unit (8), multiplier
			// (8) and unit price (12), all right-aligned.
			if (tworows) {

				aux1 = "";
				aux2 = "";
				aux3 = "";
				if (codigo != 0) {
					aux2 = "                    ";
					aux2 = aux2.substring(0, codigo);
					aux1 = c.getString(c.getColumnIndex(codeCol));
					// The code is right-aligned in codigo characters: with width 13, code "7501"
					// gets 9 leading spaces. The code must not be longer than codigo.
					aux2 = aux2.substring(0, aux2.length() - aux1.length())
							.concat(aux1);
					aux3 += aux2 + " ";
				}
				aux2 = "        ";
				aux1 = c.getString(c.getColumnIndex(unitCol));
				aux2 = aux2.substring(0, 8 - aux1.length()).concat(aux1);
				aux3 += aux2 + " ";
				aux2 = "        ";
				aux1 = "" + nfnum.format(c.getDouble(c.getColumnIndex(multCol)));
				aux2 = aux2.substring(0, 8 - aux1.length()).concat(aux1);
				aux3 += aux2 + " ";
				aux2 = "            ";
				aux1 = addcurrDouble(c.getDouble(c.getColumnIndex(unitPriceCol)));
				aux2 = aux2.substring(0, 12 - aux1.length()).concat(aux1);
				aux3 += aux2;
				mprint.addtext(0, aux3);
			}
			c.moveToNext();
		}
		c.close();
		db.close();

		if (sep)
			PrintSep();
	}

	/**
	 * Prints the total, one line for each nonzero payment amount amtm1–amtm6, then either paid and
	 * change or, when amtm10 is nonzero, paid as zero and the credit total.
	 */
	public void AddTotals(Context ctx, Double total, Double amtm1,
			Double amtm2, Double amtm3, Double amtm4, Double amtm5,
			Double amtm6,Double amtpaid, Double amtdue,
			boolean sep, int toft,Double amtm10) {

		// Lines use a dot leader, so label + dots + amount = prcols. "TOTAL VENTA" (11) with
		// "$120.00" (7) takes 30 dots.
		aux1 = FillStr(".");
		aux2 = addcurrDouble(total);

		// toft picks the label: 1 sale, 2 purchase, 3 adjustment.
		switch (toft) {
		case 1:
			aux3 = "TOTAL VENTA";
			break;
		case 2:
			aux3 = "TOTAL COMPRA";
			break;
		case 3:
			aux3 = "TOTAL AJUSTE";
			break;
		}

		aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
		aux3 += aux1 + aux2;
		mprint.addtext(2, aux3);

		// The boxed Double is unboxed and compared with zero. Padding comes from a 40-space
		// string, so label plus amount must total at least 8 characters. An 8-character label with
		// "$50.00" gets 34 spaces.
		if (amtm1 != 0) {
			aux1 = "                                        ";
			aux2 = addcurrDouble(amtm1);
			aux3 = ctx.getResources().getText(R.string.cash).toString();
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}

		if (amtm2 != 0) {
			aux1 = "                                        ";
			aux2 = addcurrDouble(amtm2);
			aux3 = ctx.getResources().getText(R.string.check).toString();
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}

		if (amtm3 != 0) {
			aux1 = "                                        ";
			aux2 = addcurrDouble(amtm3);
			aux3 = ctx.getResources().getText(R.string.creditc1).toString();
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}

		if (amtm4 != 0) {
			aux1 = "                                        ";
			aux2 = addcurrDouble(amtm4);
			aux3 = ctx.getResources().getText(R.string.creditc2).toString();
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}

		if (amtm5 != 0) {
			aux1 = "                                        ";
			aux2 = addcurrDouble(amtm5);
			aux3 = ctx.getResources().getText(R.string.creditc3).toString();
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}

		if (amtm6 != 0) {
			aux1 = "                                        ";
			aux2 = addcurrDouble(amtm6);
			aux3 = ctx.getResources().getText(R.string.creditc4).toString();
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}
		
		// In the credit branch, amtpaid and amtdue are not printed; paid shows addcurrDouble(0.0)
		// and the credit line shows amtm10.
		if (amtm10 != 0) {

			aux1 = FillStr(".");
			aux2 = addcurrDouble(0.0);
			aux3 = "TOTAL PAGADO";
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
			aux1 = FillStr(".");
			aux2 = addcurrDouble(amtm10);
			aux3 = "TOTAL CREDITO";
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}else {
			// Without credit, the paid amount and the change (amtdue) are printed with the same
			// dot-leader layout.
			aux1 = FillStr(".");
			aux2 = addcurrDouble(amtpaid);
			aux3 = "TOTAL PAGADO";
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
			aux1 = FillStr(".");
			aux2 = addcurrDouble(amtdue);
			aux3 = "CAMBIO";
			aux1 = aux1.substring(0, prcols - aux2.length() - aux3.length());
			aux3 += aux1 + aux2;
			mprint.addtext(2, aux3);
		}

		if (sep)
			PrintSep();
	}

	public void AddAmountText(Double total, boolean sep) {

		// The amount in words comes from CurrencytoWords.currtowords and is printed as one line,
		// without width handling.
		CurrencytoWords w = new CurrencytoWords();

		aux3 = w.currtowords(total);
		mprint.addtext(0, aux3);
		if (sep)
			PrintSep();
	}

	public void AddFooter(SharedPreferences pref) {

		// Footer text comes from the "printerftr" preference, followed by printbl(4).
		mprint.addtext(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));

		mprint.printbl(4);

	}

	/**
	 * Prints a single-item body for a TiempoAire result. tad is the description and tac the code.
	 * Quantity and multiplier are always 1, and the amount and unit price are the response's
	 * monto. The number line always uses the ticketno counter.
	 */
	public void AddBodyTa(SharedPreferences pref, String tac, String tad,
			TiempoAire tav, boolean sep, Context ctx) {

		aux2 = "000000";

		aux1 = "" + pref.getInt("ticketno", 1);
		aux2 = aux2.substring(0, 6 - aux1.length()).concat(aux1);
		aux3 = ctx.getResources().getText(R.string.ticketno).toString() + ": "
				+ aux2;
		mprint.addtext(1, aux3);

		int codigo = checkint(pref.getString("charscode", "13"));

		if (codigo > 20)
			codigo = 20;
		boolean tworows = pref.getBoolean("print2rows", true);

		mprint.addtext(1, "DESCRIPCION/                 CANT./    IMPORTE");
		if (tworows) {
			if (codigo == 0)
				mprint.addtext(1, "   MULT          P.UNIT                    ");
			else
				mprint.addtext(1, "CODIGO       MULT.     \tP.UNIT          ");
		}
		PrintSep();

		aux3 = "";
		aux2 = "                          ";
		if (tad.length() > 26)
			aux3 += tad.substring(0, 26);
		else
			aux3 += tad;
		// Same 26-character cut and pad as the description in AddBody.
		aux3 += aux2.substring(0, 26 - aux3.length()) + " ";
		aux2 = "        ";

		aux1 = "" + nfnum.format(1.0);
		aux2 = aux2.substring(0, 8 - aux1.length()).concat(aux1);
		aux3 += aux2 + " ";
		aux2 = "            ";

		// monto arrives as text; addcurr formats it as currency, or prints it as received if it
		// does not parse.
		aux1 = addcurr(tav.respuestaTAE.monto);
		aux2 = aux2.substring(0, 12 - aux1.length()).concat(aux1);
		aux3 += aux2;

		mprint.addtext(0, aux3);
		if (tworows) {

			aux1 = "";
			aux2 = "";
			aux3 = "";
			if (codigo != 0) {
				aux2 = "                    ";
				aux2 = aux2.substring(0, codigo);
				aux1 = tac;
				// The code is right-aligned in codigo characters as in AddBody, so tac must not
				// exceed that width.
				aux2 = aux2.substring(0, aux2.length() - aux1.length()).concat(
						aux1);
				aux3 += aux2 + " ";
			}
			// Unlike AddBody, this second row has no unit column; it prints multiplier 1 and the
			// unit price.
			aux2 = "        ";
			aux1 = "" + nfnum.format(1.0);
			aux2 = aux2.substring(0, 8 - aux1.length()).concat(aux1);
			aux3 += aux2 + " ";
			aux2 = "            ";
			aux1 = addcurr(tav.respuestaTAE.monto);

			aux2 = aux2.substring(0, 12 - aux1.length()).concat(aux1);
			aux3 += aux2;
			mprint.addtext(0, aux3);
		}

		if (sep)
			PrintSep();
	}

	public void AddTaMes(TiempoAire tav, boolean sep, Context ctx,
			String ncarrier) {

		// Prints the response's referencia, the carrier name passed in, the authorization and
		// consecutive numbers, then the response message as its own line.
		mprint.addtext(0, ctx.getResources().getText(R.string.telephoneuc).toString() + ": "
				+ tav.respuestaTAE.referencia);
		mprint.addtext(0, ctx.getResources().getText(R.string.ncarrier).toString() + ": " + ncarrier);
		mprint.addtext(0, ctx.getResources().getText(R.string.auth).toString() + ": "
				+ tav.respuestaTAE.noAuto);
		mprint.addtext(0, ctx.getResources().getText(R.string.consecutive).toString() + ": "
				+ tav.respuestaTAE.noCons);
		mprint.addtext(0, tav.respuestaTAE.mensaje);

		if (sep)
			PrintSep();
	}

	private void PrintSep() {

		// The separator is prcols dashes.
		mprint.addtext(1, FillStr("-"));
	}

	private String FillStr(String filler) {
		String work1 = "";

		// Concatenates filler prcols times, so a one-character filler gives a 48-character string.
		for (int i = 0; i < prcols; i++) {
			work1 += filler;
		}
		return work1;

	}

	// To get formatted date
	private String gfdate() {

		// The hour from the "k" pattern can come back as one digit, so each time field is split
		// out and padded to two. For example, "9:05:07" becomes "09:05:07".
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date())
				.toString();
		// The first 11 characters are "yyyy-MM-dd" plus the separating space, so the date and time
		// stay space-separated when joined.
		String fecha = mydate.substring(0, 11);
		String time = mydate.split("\\ ")[1];
		String hora = time.split("\\:")[0];
		String minuto = time.split("\\:")[1];
		String segundo = time.split("\\:")[2];

		if (hora.length() == 1)
			hora = "0" + hora;
		if (minuto.length() == 1)
			minuto = "0" + minuto;
		if (segundo.length() == 1)
			segundo = "0" + segundo;
		mydate = fecha + hora + ":" + minuto + ":" + segundo;

		return mydate;
	}

	// CHECK IF INPUT STRING IS NUMERIC AND CONVERT TO INT
	private int checkint(String myns) {
		// Commas become periods before parsing, but parseInt accepts only whole numbers, so "1,5"
		// and "13.0" both fail and return 0, as does any non-numeric text.
		String s = myns.replace(',', '.');
		int myNum = 0;
		try {
			myNum = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
		}
		return myNum;
	}

	private String addcurrDouble(Double val) {
		// Formats with the shared US currency formatter nf.
		return nf.format(val);
	}

	private String addcurr(String v) {
		try {
			// A string that is not a number is logged and returned unchanged rather than
			// formatted.
			v = nf.format(Double.valueOf(v));
		} catch (NumberFormatException nfe) {
			System.out.println("Nfe:" + nfe.getMessage());
		}
		return v;
	}

}
