package beltavel.apps.poslite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * ESC/POS text buffer of the receipt printer. canvasp is static, so every instance adds to the
 * same buffer, and Psetup's USB thread sends it from there. Every change to it is made under the
 * Print.class lock.
 */
public class Print {

	private static final String TAG = "PRINT";
	// Serial Port Profile, el perfil de las impresoras Bluetooth
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int CONNECT_TIMEOUT = 5000;

	public static String canvasp = "";
	public static String prevcanvasp = "";

	public void clearcp() {
		synchronized (Print.class) {
			canvasp = "";
		}
	}

	/**
	 * Adds one line with ESC a n alignment: 0 left, 1 centre, 2 right.
	 */
	public void addtext(int just, String text) {
		append("\u001Ba" + (char) just + text + "\n");
	}

	public void printbl(int n) {
		for (int i = 0; i < n; i++) {
			append("\n");
		}
	}

	private static synchronized void append(String text) {
		canvasp += text;
	}

	/**
	 * Called once text has reached the printer: it becomes prevcanvasp and leaves the front of
	 * canvasp, while text added during the send stays for the next print.
	 */
	static synchronized void sentcp(String sent) {
		prevcanvasp = sent;
		if (canvasp.startsWith(sent))
			canvasp = canvasp.substring(sent.length());
	}

	/**
	 * Adds the paper cut (GS V 0) when cut is true, then sends canvasp over the interface chosen
	 * in the printer settings: 1 USB, 2 network, 3 Bluetooth.
	 */
	public void cutpaper(Context ctx, SharedPreferences pref, boolean cut) {
		if (cut) {
			append("\u001DV\u0000");
		}
		switch (pref.getInt("printerif", 1)) {
		case 1:
			Psetup.GetPdev(ctx);
			break;
		case 2:
		case 3:
			new SendTask(pref).execute(canvasp);
			break;
		}
	}

	/**
	 * Sends the text over a network or Bluetooth socket away from the UI thread. As with USB, the
	 * text leaves canvasp only once it was sent; on a failure it stays for the next print.
	 */
	private static class SendTask extends AsyncTask<String, Void, String> {

		private final int printerif;
		private final String printerip;
		private final String printerport;
		private final String printerbd;

		SendTask(SharedPreferences pref) {
			printerif = pref.getInt("printerif", 1);
			printerip = pref.getString("printerip", "192.168.1.66");
			printerport = pref.getString("printerport", "9100");
			printerbd = pref.getString("printerbd", "00:19:01:30:68:5D");
		}

		@Override
		protected String doInBackground(String... data) {
			byte[] mybuffer = data[0].getBytes();
			try {
				if (printerif == 2) {
					try (Socket s = new Socket()) {
						s.connect(new InetSocketAddress(printerip, Integer.parseInt(printerport)),
								CONNECT_TIMEOUT);
						s.getOutputStream().write(mybuffer);
						s.getOutputStream().flush();
					}
				} else {
					try (BluetoothSocket s = BluetoothAdapter.getDefaultAdapter()
							.getRemoteDevice(printerbd).createRfcommSocketToServiceRecord(SPP_UUID)) {
						s.connect();
						s.getOutputStream().write(mybuffer);
						s.getOutputStream().flush();
					}
				}
				Log.d(TAG, "Información enviada a la impresora: " + mybuffer.length);
				return data[0];
			} catch (IOException | IllegalArgumentException e) {
				Log.e(TAG, "No fue posible enviar información a la impresora: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String sent) {
			if (sent != null) {
				sentcp(sent);
			}
		}
	}
}
