package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PrinterTest.RecordingUsbManager.class, PrinterTest.RecordingConnection.class })
public class PrinterTest {

	/** Keeps the connection that Psetup's USB thread opens, so the test can read what it sent. */
	@Implements(UsbManager.class)
	public static class RecordingUsbManager extends ShadowUsbManager {
		static volatile UsbDeviceConnection last;

		@Implementation
		@Override
		protected UsbDeviceConnection openDevice(UsbDevice device) {
			last = super.openDevice(device);
			return last;
		}
	}

	/** A printer whose interface can refuse the claim, and that tells whether it was let go. */
	@Implements(UsbDeviceConnection.class)
	public static class RecordingConnection extends ShadowUsbDeviceConnection {
		static volatile boolean claimWorks;
		static volatile boolean released;
		static volatile boolean closed;

		@Implementation
		@Override
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			return super.claimInterface(intf, force) && claimWorks;
		}

		@Implementation
		@Override
		protected boolean releaseInterface(UsbInterface intf) {
			released = true;
			return super.releaseInterface(intf);
		}

		@Implementation
		protected void close() {
			closed = true;
		}
	}

	// Encabezado centrado, 4 líneas en blanco y corte, como lo arma el botón Prueba
	private static final String TEST_PAGE = "\u001Ba\u0001MI TIENDA\n\n\n\n\n\u001DV\u0000";

	private SharedPreferences pref;
	private PausedExecutorService sender = new PausedExecutorService();

	@Before
	public void setUp() {
		Print.canvasp = "";
		Print.prevcanvasp = "";
		UsbBRec.pconn = false;
		RecordingUsbManager.last = null;
		RecordingConnection.claimWorks = true;
		RecordingConnection.released = false;
		RecordingConnection.closed = false;
		pref = RuntimeEnvironment.getApplication()
				.getSharedPreferences("beltavel.apps.poslite_preferences", Context.MODE_PRIVATE);
	}

	@After
	public void stopUsbThread() throws Exception {
		// Psetup's sending thread is static and would outlive the test
		java.lang.reflect.Method stop = Psetup.class.getDeclaredMethod("stop");
		stop.setAccessible(true);
		stop.invoke(null);
	}

	private Printer open() {
		MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
		return Robolectric.buildActivity(Printer.class, shadowOf(intro).getNextStartedActivity()).setup().get();
	}

	private static void click(Activity screen, int text) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertTrue(found.get(0).performClick());
	}

	private static boolean checked(Activity screen, int id) {
		return ((CompoundButton) screen.findViewById(id)).isChecked();
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void assertPanels(Activity screen, int ip, int bt, int port) {
		assertEquals(ip, screen.findViewById(R.id.linearLayout5).getVisibility());
		assertEquals(bt, screen.findViewById(R.id.linearLayout6).getVisibility());
		assertEquals(port, screen.findViewById(R.id.linearLayout7).getVisibility());
	}

	private Printer openForTestPrint(int printerif) {
		pref.edit().putInt("printerif", printerif).commit();
		Printer screen = open();
		((EditText) screen.findViewById(R.id.editText3)).setText("MI TIENDA");
		return screen;
	}

	@Test
	public void storedSettingsLoadAndInterfaceChoiceSwitchesPanels() {
		pref.edit().putInt("printerif", 3).putInt("printermod", 4).putInt("justif", 2)
				.putBoolean("pw57mm", true).putBoolean("printdocs", false).putString("printerbd", "AA:BB:CC:DD:EE:FF")
				.putString("printerhdr", "MI TIENDA").commit();
		Printer screen = open();
		assertTrue(checked(screen, R.id.radio2));
		assertTrue(checked(screen, R.id.radio6));
		assertTrue(checked(screen, R.id.radio21));
		assertTrue(checked(screen, R.id.checkBox1));
		assertFalse(checked(screen, R.id.checkBox2));
		assertEquals("AA:BB:CC:DD:EE:FF", text(screen, R.id.editText5));
		assertEquals("MI TIENDA", text(screen, R.id.editText3));
		assertPanels(screen, View.GONE, View.VISIBLE, View.GONE);

		screen.findViewById(R.id.radio1).performClick();
		assertPanels(screen, View.VISIBLE, View.GONE, View.VISIBLE);
		screen.findViewById(R.id.radio2).performClick();
		assertPanels(screen, View.GONE, View.VISIBLE, View.GONE);
		screen.findViewById(R.id.radio0).performClick();
		assertPanels(screen, View.GONE, View.GONE, View.GONE);
	}

	@Test
	public void acceptSavesEveryKeyAndReopenedScreenShowsTheSameChoices() {
		Printer screen = open();
		screen.findViewById(R.id.radio1).performClick();
		screen.findViewById(R.id.radio5).performClick();
		screen.findViewById(R.id.radio22).performClick();
		screen.findViewById(R.id.checkBox1).performClick();
		screen.findViewById(R.id.checkBox2).performClick();
		((EditText) screen.findViewById(R.id.editText1)).setText("127.0.0.1");
		((EditText) screen.findViewById(R.id.editText2)).setText("9101");
		((EditText) screen.findViewById(R.id.editText3)).setText("HEADER");
		((EditText) screen.findViewById(R.id.editText4)).setText("FOOTER");
		((EditText) screen.findViewById(R.id.editText5)).setText("11:22:33:44:55:66");
		click(screen, R.string.btn_accept);

		assertEquals(2, pref.getInt("printerif", 0));
		assertEquals(3, pref.getInt("printermod", 0));
		assertEquals(3, pref.getInt("justif", 0));
		assertTrue(pref.getBoolean("pw57mm", false));
		assertFalse(pref.getBoolean("printdocs", true));
		assertEquals("127.0.0.1", pref.getString("printerip", ""));
		assertEquals("9101", pref.getString("printerport", ""));
		assertEquals("HEADER", pref.getString("printerhdr", ""));
		assertEquals("FOOTER", pref.getString("printerftr", ""));
		assertEquals("11:22:33:44:55:66", pref.getString("printerbd", ""));

		Printer reopened = open();
		assertTrue(checked(reopened, R.id.radio1));
		assertTrue(checked(reopened, R.id.radio5));
		assertTrue(checked(reopened, R.id.radio22));
		assertTrue(checked(reopened, R.id.checkBox1));
		assertFalse(checked(reopened, R.id.checkBox2));
		assertEquals("9101", text(reopened, R.id.editText2));
		assertPanels(reopened, View.VISIBLE, View.GONE, View.VISIBLE);
	}

	@Test
	public void cancelFinishesWithoutSaving() {
		Printer screen = open();
		((EditText) screen.findViewById(R.id.editText3)).setText("NO GUARDAR");
		click(screen, R.string.btn_cancel);
		assertTrue(screen.isFinishing());
		assertFalse(pref.contains("printerhdr"));
	}

	@Test
	public void testPrintReachesNetworkPrinter() throws Exception {
		try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			pref.edit().putString("printerip", "127.0.0.1")
					.putString("printerport", String.valueOf(printer.getLocalPort())).commit();
			Printer screen = openForTestPrint(2);
			ShadowPausedAsyncTask.overrideExecutor(sender);
			click(screen, R.string.btn_test);
			sender.runAll();
			shadowOf(Looper.getMainLooper()).idle();

			printer.setSoTimeout(5000);
			try (Socket s = printer.accept()) {
				assertEquals(TEST_PAGE, new String(s.getInputStream().readAllBytes(), "UTF-8"));
			}
			assertEquals("", Print.canvasp);
			assertEquals(TEST_PAGE, Print.prevcanvasp);
		}
	}

	@Test
	public void refusedNetworkPrinterKeepsTheTextForTheNextPrint() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		pref.edit().putString("printerip", "127.0.0.1").putString("printerport", String.valueOf(port)).commit();
		Printer screen = openForTestPrint(2);
		ShadowPausedAsyncTask.overrideExecutor(sender);
		click(screen, R.string.btn_test);
		sender.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TEST_PAGE, Print.canvasp);
		assertEquals("", Print.prevcanvasp);
	}

	@Test
	public void testPrintReachesBluetoothPrinter() throws Exception {
		pref.edit().putString("printerbd", "00:11:22:33:44:55").commit();
		Printer screen = openForTestPrint(3);
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		ShadowPausedAsyncTask.overrideExecutor(sender);
		click(screen, R.string.btn_test);
		sender.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		byte[] got = new byte[TEST_PAGE.length()];
		assertEquals(got.length, shadowOf(socket).getOutputStreamSink().read(got));
		assertEquals(TEST_PAGE, new String(got, "UTF-8"));
		assertEquals("", Print.canvasp);
	}

	private static UsbDevice usbPrinter(int vid, int pid) {
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		intf.setEndpoints(new Parcelable[] { out });
		UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0x80, 50);
		cfg.setInterfaces(new Parcelable[] { intf });
		return new UsbDevice.Builder("/dev/bus/usb/001/002", vid, pid, 0, 0, 0, "maker", "printer", "1.00",
				new UsbConfiguration[] { cfg }, "SN1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String p) {
						return "SN1";
					}
				});
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** Waits for Psetup's USB thread to send, then reads what reached the printer. */
	private static String sentOverUsb(int len) throws Exception {
		for (int i = 0; i < 500 && !Print.canvasp.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals("", Print.canvasp);
		byte[] got = new byte[len];
		InputStream in = shadowOf(RecordingUsbManager.last).getOutgoingDataStream();
		assertEquals(len, in.read(got));
		return new String(got, "UTF-8");
	}

	@Test
	public void testPrintReachesUsbPrinterWithPermission() throws Exception {
		shadowOf(usbManager()).addOrUpdateUsbDevice(usbPrinter(0x04B8, 0x0202), true);
		Printer screen = openForTestPrint(1);
		click(screen, R.string.btn_test);
		assertEquals(TEST_PAGE, sentOverUsb(TEST_PAGE.length()));
		assertEquals(TEST_PAGE, Print.prevcanvasp);
		stopUsbThread();
		assertTrue(RecordingConnection.released);
		assertTrue(RecordingConnection.closed);
	}

	@Test
	public void textAddedWhileUsbIsSendingStaysForTheNextPrint() throws Exception {
		shadowOf(usbManager()).addOrUpdateUsbDevice(usbPrinter(0x04B8, 0x0202), true);
		Printer screen = openForTestPrint(1);
		// Longer than the connection's 1024-byte pipe, so the send waits until the test reads it
		String header = "X".repeat(2000);
		((EditText) screen.findViewById(R.id.editText3)).setText(header);
		click(screen, R.string.btn_test);
		InputStream in = shadowOf(RecordingUsbManager.last).getOutgoingDataStream();
		assertEquals(0x1B, in.read());
		new Print().addtext(0, "SIGUIENTE");
		in.readNBytes(header.length() + 10);
		for (int i = 0; i < 500 && Print.prevcanvasp.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals("\u001Ba\u0001" + header + "\n\n\n\n\n\u001DV\u0000", Print.prevcanvasp);
		assertEquals("\u001Ba\u0000SIGUIENTE\n", Print.canvasp);
	}

	@Test
	public void testPrintReachesUsbPrinterOnceThePermissionIsGranted() throws Exception {
		UsbDevice dev = usbPrinter(0x0519, 0x000B);
		shadowOf(usbManager()).addOrUpdateUsbDevice(dev, false);
		Printer screen = openForTestPrint(1);
		click(screen, R.string.btn_test);
		assertEquals(TEST_PAGE, Print.canvasp);

		shadowOf(usbManager()).addOrUpdateUsbDevice(dev, true);
		screen.sendBroadcast(new Intent(Psetup.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, dev)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TEST_PAGE, sentOverUsb(TEST_PAGE.length()));
	}

	// The timeout interrupts a grant that hangs, which then ends late
	@Test(timeout = 10000)
	public void refusedUsbClaimEndsThePermissionGrantAndKeepsTheText() {
		RecordingConnection.claimWorks = false;
		UsbDevice dev = usbPrinter(0x0519, 0x000B);
		shadowOf(usbManager()).addOrUpdateUsbDevice(dev, false);
		Printer screen = openForTestPrint(1);
		click(screen, R.string.btn_test);
		shadowOf(usbManager()).addOrUpdateUsbDevice(dev, true);
		screen.sendBroadcast(new Intent(Psetup.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, dev)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		long start = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(System.nanoTime() - start < 5_000_000_000L);
		assertEquals(TEST_PAGE, Print.canvasp);
	}

	@Test
	public void noMatchingUsbDeviceKeepsTheText() {
		shadowOf(usbManager()).addOrUpdateUsbDevice(usbPrinter(0x1234, 0x0002), true);
		Printer screen = openForTestPrint(1);
		click(screen, R.string.btn_test);
		assertEquals(TEST_PAGE, Print.canvasp);
		assertFalse(Psetup.GetPdev(screen));
		assertEquals(TEST_PAGE, Print.canvasp);
	}

}
