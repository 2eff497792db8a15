package beltavel.apps.poslite;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

/**
 * Launcher: keeps the USB manager that Psetup reads and opens the printer settings screen.
 */
public class MainIntro extends Activity {

	public static UsbManager mUsbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
		startActivity(new Intent(this, Printer.class));
	}
}
