package beltavel.apps.poslite;

public class UsbBRec {

	/** Set by Psetup's USB thread once the printer interface is claimed. */
	public static volatile boolean pconn;
}
