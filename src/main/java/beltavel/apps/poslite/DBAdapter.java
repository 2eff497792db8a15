/*
 * Opens the app's SQLite file through a nested SQLiteOpenHelper and answers read queries over it.
 * open() must come before any query, because db stays null until then; close() closes the helper's
 * connection. Every query binds its arguments as strings and returns a cursor for the caller to
 * walk. The trans0-2 queries collapse lines by code, while the tickets, compras and ajustes
 * queries return one recorded document's lines as stored.
 */
package beltavel.apps.poslite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: customers, vendors, the sale, purchase and adjustment being entered
 * (trans0-2) and the lines of the recorded documents. Each query returns the columns that
 * PrintDoc reads.
 */
public class DBAdapter {

	/**
	 * Package-visible, so tests can open the same file directly.
	 */
	static final String DATABASE_NAME = "poslite.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * onCreate runs these in order only when the database file does not exist yet, so an existing
	 * file keeps the tables it already has.
	 */
	private static final String[] DATABASE_CREATE = {
			"CREATE TABLE clientes (_id INTEGER PRIMARY KEY, nombre TEXT, direccion TEXT, num_ext TEXT,"
					+ " num_int TEXT, colonia TEXT, ciudad TEXT, estado TEXT, codigopostal TEXT, telefono TEXT)",
			"CREATE TABLE proveedores (numero TEXT PRIMARY KEY, nombre TEXT, direccion TEXT, ciudad TEXT,"
					+ " estado TEXT, codigopostal TEXT, telefono TEXT)",
			"CREATE TABLE trans0 (bc TEXT, t0desc TEXT, t0cant REAL, t0imp REAL, t0codsol TEXT,"
					+ " t0mult REAL, t0pu REAL, uvta TEXT)",
			"CREATE TABLE trans1 (bc TEXT, t0descp TEXT, t0cantp REAL, t0impp REAL, t0codsolp TEXT,"
					+ " t0multp REAL, t0pup REAL, ucpa TEXT)",
			"CREATE TABLE trans2 (bc TEXT, t0descad TEXT, t0cantad REAL, t0impad REAL, t0codsolad TEXT,"
					+ " t0multad REAL, t0puad REAL, t0uadj TEXT)",
			"CREATE TABLE tickets (ticketno INTEGER, t0desc TEXT, t0cant REAL, t0imp REAL, t0codsol TEXT,"
					+ " t0mult REAL, t0pu REAL, t0uvta TEXT)",
			"CREATE TABLE compras (purchno INTEGER, t0descp TEXT, t0cantp REAL, t0impp REAL, t0codsolp TEXT,"
					+ " t0multp REAL, t0pup REAL, t0unitp TEXT)",
			"CREATE TABLE ajustes (adjustno INTEGER, t0descad TEXT, t0cantad REAL, t0impad REAL,"
					+ " t0codsolad TEXT, t0multad REAL, t0puad REAL, t0unitad TEXT)" };

	private final DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : DATABASE_CREATE) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter open() {
		// getWritableDatabase creates the file and runs onCreate on first use. Returning this lets
		// a chain like open().close() work.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * _id has INTEGER affinity, so a bound text such as 7 is compared as a number and matches row
	 * 7. An unknown id gives an empty cursor.
	 */
	public Cursor getItemcltsno(String custno) {
		return db.rawQuery("SELECT _id, nombre, direccion, num_ext, num_int, colonia, ciudad, estado,"
				+ " codigopostal, telefono FROM clientes WHERE _id = ?", new String[] { custno });
	}

	public Cursor getItemprvsno(String vendno) {
		return db.rawQuery("SELECT nombre, direccion, ciudad, estado, codigopostal, telefono, numero"
				+ " FROM proveedores WHERE numero = ?", new String[] { vendno });
	}

	// Una fila por código: cantidades e importes sumados, en el orden en que se capturaron
	public Cursor getalltrans0groupbc() {
		// The aliases keep the summed columns under their table names. The other columns come from
		// one row of each group, so lines sharing a bc are expected to agree on them. For example,
		// 750100 captured as 2 for 30.0 and then 4 for 60.0 yields one row of 6 and 90.0. It comes
		// first because its first rowid is the lowest.
		return db.rawQuery("SELECT t0desc, SUM(t0cant) AS t0cant, SUM(t0imp) AS t0imp, t0codsol,"
				+ " t0mult, t0pu, uvta FROM trans0 GROUP BY bc ORDER BY MIN(rowid)", null);
	}

	/**
	 * Same grouping over the purchase lines, using that table's column names.
	 */
	public Cursor getalltrans1groupbc() {
		return db.rawQuery("SELECT t0descp, SUM(t0cantp) AS t0cantp, SUM(t0impp) AS t0impp, t0codsolp,"
				+ " t0multp, t0pup, ucpa FROM trans1 GROUP BY bc ORDER BY MIN(rowid)", null);
	}

	public Cursor getalltrans2groupbc() {
		return db.rawQuery("SELECT t0descad, SUM(t0cantad) AS t0cantad, SUM(t0impad) AS t0impad,"
				+ " t0codsolad, t0multad, t0puad, t0uadj FROM trans2 GROUP BY bc ORDER BY MIN(rowid)", null);
	}

	/**
	 * Returns one recorded ticket's lines ungrouped. The number is bound as its decimal string.
	 */
	public Cursor getTicketDatatempcan(int ticketno) {
		return db.rawQuery("SELECT t0desc, t0cant, t0imp, t0codsol, t0mult, t0pu, t0uvta FROM tickets"
				+ " WHERE ticketno = ?", new String[] { String.valueOf(ticketno) });
	}

	public Cursor getTicketDatatempcanPurch(int purchno) {
		return db.rawQuery("SELECT t0descp, t0cantp, t0impp, t0codsolp, t0multp, t0pup, t0unitp FROM compras"
				+ " WHERE purchno = ?", new String[] { String.valueOf(purchno) });
	}

	public Cursor getTicketDatatempcanAdjust(int adjustno) {
		return db.rawQuery("SELECT t0descad, t0cantad, t0impad, t0codsolad, t0multad, t0puad, t0unitad"
				+ " FROM ajustes WHERE adjustno = ?", new String[] { String.valueOf(adjustno) });
	}
}
