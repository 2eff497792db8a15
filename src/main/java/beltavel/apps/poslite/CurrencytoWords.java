/*
 * Builds the words for an amount. currtowords splits it into whole pesos and cents, towords names
 * the pesos by millions, thousands and the rest, and hundreds names each group of 1 to 999 from
 * the three word tables. No state is kept between calls.
 */
package beltavel.apps.poslite;

/**
 * Writes an amount in Spanish words for Mexican pesos, e.g. 1234.5 gives
 * "MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.".
 */
public class CurrencytoWords {

	// Antes de un sustantivo (PESOS, MIL, MILLONES) se dice UN y VEINTIUN, nunca UNO
	private static final String[] UNITS = { "", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS",
			"SIETE", "OCHO", "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE",
			"DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE", "VEINTE", "VEINTIUN", "VEINTIDOS",
			"VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO",
			"VEINTINUEVE" };
	private static final String[] TENS = { "", "", "", "TREINTA", "CUARENTA", "CINCUENTA",
			"SESENTA", "SETENTA", "OCHENTA", "NOVENTA" };
	private static final String[] HUNDREDS = { "", "CIENTO", "DOSCIENTOS", "TRESCIENTOS",
			"CUATROCIENTOS", "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS",
			"NOVECIENTOS" };

	public String currtowords(Double amount) {
		// Rounding to whole cents before splitting keeps a product that falls just under a whole
		// number of cents from losing one. A null amount throws on unboxing.
		long cents = Math.round(Math.abs(amount) * 100);
		long pesos = cents / 100;
		String words;
		if (pesos == 0)
			words = "CERO PESOS";
		else if (pesos == 1)
			words = "UN PESO";
		else if (pesos % 1000000 == 0)
			words = towords(pesos) + " DE PESOS";
		else
			words = towords(pesos) + " PESOS";
		if (amount < 0)
			words = "MENOS " + words;
		return words + String.format(" %02d/100 M.N.", cents % 100);
	}

	private String towords(long n) {
		String words = "";
		long millions = n / 1000000;
		long thousands = n / 1000 % 1000;
		if (millions == 1)
			words = "UN MILLON";
		else if (millions > 1)
			words = hundreds((int) millions) + " MILLONES";
		// One thousand is MIL alone, so 1015 gives MIL QUINCE, not UN MIL.
		if (thousands == 1)
			words += " MIL";
		else if (thousands > 1)
			words += " " + hundreds((int) thousands) + " MIL";
		if (n % 1000 > 0)
			words += " " + hundreds((int) (n % 1000));
		// trim drops the leading space left when there are no millions.
		return words.trim();
	}

	// 1 a 999
	private String hundreds(int n) {
		if (n == 100)
			return "CIEN";
		String words = HUNDREDS[n / 100];
		int rest = n % 100;
		// UNITS covers 0 to 29 directly. A rest of 0, as in 500, adds an empty word that trim
		// removes. Above 29, 31 gives TREINTA Y UN.
		if (rest < 30)
			words += " " + UNITS[rest];
		else
			words += " " + TENS[rest / 10] + (rest % 10 > 0 ? " Y " + UNITS[rest % 10] : "");
		return words.trim();
	}
}
