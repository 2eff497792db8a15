/*
 * Finds a matching USB printer among the attached devices, obtains permission for it, and runs one
 * background thread that keeps the interface claimed and sends Print.canvasp each time it is
 * woken. If permission is missing, GetPdev requests it and returns, and mUsbReceiver1 completes
 * the same steps when the answer arrives. Threads meet on sSendLock: the sender waits on it, flush
 * notifies it to send one buffer, and stop sets mStop, notifies and joins. UsbBRec.pconn records
 * that the interface is claimed. stop must run before startHandler, which refuses to start while
 * an earlier loop is registered.
 */
package beltavel.apps.poslite;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

public class Psetup {
	
	/**
	 * Stays non-null from startHandler until stop clears it, and startHandler checks it to allow
	 * only one sender thread.
	 */
	private static UsbRunnable mLoop;
    private static Thread mUsbThread;
    private static UsbManager  lUsbManager;
    private static Context mReceiverCtx;
    private static String TAG ="USBPRINT"; 
    /**
     * The same action names the PendingIntent handed to requestPermission and the filter of
     * mUsbReceiver1, so the answer comes back to that receiver.
     */
    protected static final String ACTION_USB_PERMISSION = "beltavel.apps.poslite.USB_PERMISSION";
    
    public static boolean GetPdev(Context ctx) {
    	boolean result=true;
    	// MainIntro.mUsbManager must already be set, since it is used without a check.
    	lUsbManager=MainIntro.mUsbManager;
    	PendingIntent mPermissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(
    			ACTION_USB_PERMISSION), 0);
    	IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
    	// mReceiverCtx starts null, so the first call registers. The application context is the
    	// same object for the whole process, so later calls skip registering.
    	if (mReceiverCtx != ctx.getApplicationContext()) {	// se registra una sola vez
    		mReceiverCtx = ctx.getApplicationContext();
    		mReceiverCtx.registerReceiver(mUsbReceiver1, filter);
    	}
    	logDebug("Buscando Dispositivo");
    	
    	HashMap <String,UsbDevice> devlist=lUsbManager.getDeviceList();

        Iterator <UsbDevice> deviter = devlist.values().iterator();

        // Each vids[i] is paired with pids[i] by index. A device matches only when both numbers
        // equal the same index, so 0x04B8 with 0x0002 matches nothing. pids must be at least as
        // long as vids, because the loop counts vids.
        int vids[] = {0x1CBE, 0x04B8, 0x0519};
        int pids[] = {0x0002, 0x0202, 0x000B};

        // The first matching device ends the search, and any later matches are ignored.
        while (deviter. hasNext()) {
            UsbDevice d = deviter. next();
            logDebug("Found device: " + String.format("%04X:%04X", d.getVendorId(), d.getProductId()));
            for (int i = 0; i < vids.length; i++) {
                if (d.getVendorId() == vids[i] && d.getProductId() == pids[i]) {
                    logDebug("Device under: " + d.getDeviceName());

                    // Without permission the method returns true at once, meaning only that a
                    // device was found; the connection is opened later in mUsbReceiver1.
                    if (!lUsbManager.hasPermission(d)){
                    	logDebug("Solicitando Permiso de Acceso");  
                    	lUsbManager.requestPermission(d, mPermissionIntent);
                    	return result;
                    }
                else {
                	logDebug("Permiso Otorgado");	
                }
                	
                	// Joining any old thread first clears mLoop, otherwise startHandler would
                	// report a running looper and start nothing.
                	stop();
                    startHandler(d);
                    logDebug("Manejador Iniciado");
                    // A notify reaches the thread only if it is already waiting on sSendLock, and
                    // a notify sent before then is not kept.
                    try {								// espera a que el hilo USB quede listo
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    flush();
                   
                    
                    
                    return result;
                }
            }
            
        }

        logDebug("Dispositivo no encontrado");
        // The handler only logs, and false tells the caller no listed device is attached.
        mConnectionHandler.onDeviceNotFound(); 
        return false;
    }
    
     /**
      * Receives the user's answer to requestPermission. On a grant with a device present, it
      * restarts the sending thread and blocks until pconn is set, or the thread ends without
      * claiming the interface, before flushing.
      */
     private static  final BroadcastReceiver   mUsbReceiver1 = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)){
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager. EXTRA_DEVICE );

                    // A missing extra counts as a denial, and a grant that carries no device does
                    // nothing.
                    if (intent. getBooleanExtra(UsbManager. EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){

                    stop();
                    logDebug("Paro realizado");
                    startHandler(device);
                    logDebug("Manejador Iniciado abcd");
                		try {
							try {
								// get blocks onReceive, which runs on the main thread, until
								// Waitpresp returns.
								new Waitpresp().execute().get();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
                	
                    flush();
                    logDebug("Flush realizado");

                }
             } else {
                        logDebug("permission denied for device " + device);
                    }
                }
            }
        }
    };

    private static void logDebug(Object msg) {
        Log.d (TAG,">==< " + msg.toString() + " >==<");
    }

    private static void logError(Object msg) {
        Log.e (TAG,">==< " + msg.toString() + " >==<");
    }  
    
    /**
     * notify needs the lock held. It wakes the sender for exactly one transfer, and if the sender
     * is busy sending, the wake-up is lost and the remaining text goes out with a later flush.
     */
    public static void flush() {
        synchronized (sSendLock) {
        	Log.d (TAG,"Entering  Flush");   
            sSendLock.notify();
        }
    }
    
    /**
     * When a loop is already registered, this reports it through the handler and returns without
     * starting a thread.
     */
    private static void startHandler (UsbDevice d) {
        if (mLoop != null) {
            mConnectionHandler.onErrorLooperRunningAlready();
            return;
        }

        mLoop = new UsbRunnable(d);
        mUsbThread = new Thread(mLoop);
        mUsbThread.start();
    }    

    private static final Object[] sSendLock = new Object[] {};
    private static boolean mStop = false;

    /**
     * The notify wakes a waiting sender, which still sends canvasp once more before the loop sees
     * mStop and exits. Resetting pconn afterwards makes Waitpresp wait for the next thread.
     */
    private static void stop() {
        mStop = true;
        synchronized (sSendLock) {
            sSendLock.notify();
        }
        try {
            if (mUsbThread != null)
                mUsbThread.join();
        } catch (InterruptedException e) {
            logError(e);
        }
        mStop = false;
        mLoop = null;
        mUsbThread = null;
        UsbBRec.pconn = false;
    }

    private static class UsbRunnable implements Runnable {

        private final UsbDevice mDevice;

        public UsbRunnable(UsbDevice dev) {
            mDevice = dev;
        }

        @Override
        public void run() {
        	
        	// Passing true to claimInterface forces the kernel driver off interface 0.
        	UsbDeviceConnection conn = lUsbManager.openDevice(mDevice);
        	
        	if (conn.claimInterface(mDevice.getInterface(0), true)){
        	UsbEndpoint epIN = null;
			UsbEndpoint epOUT = null;
			
			UsbInterface usbIf = mDevice.getInterface(0);
			// Only bulk endpoints are kept, and if several share a direction, the last one wins.
			for (int i = 0; i<usbIf.getEndpointCount(); i++) {
				if (usbIf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbIf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN)
						epIN = usbIf.getEndpoint(i);
					else
						epOUT = usbIf.getEndpoint(i);
				}
			}
			
            do {
                synchronized (sSendLock) {
                    // Waitpresp polls this flag to learn that the interface has been claimed. It is
                    // set under the lock, so a flush that follows can only come once this thread waits.
                    UsbBRec.pconn=true;
                    Log.d (TAG,"Entering wait state");
                    try {
                        sSendLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread only while mStop is set; otherwise the
                        // thread goes on to send.
                        if (mStop == true){
                            mConnectionHandler.onUsbStopped();
                        return;
                    }
                        e.printStackTrace();
                    }
                }
                Log.d (TAG,"Leaving wait state");
                // canvasp is read once, so the bytes sent and the text passed to sentcp are the
                // same. getBytes uses the platform default charset.
                String sent = Print.canvasp;
                byte[]  mybuffer = sent.getBytes(); // se está utilizando canvasp en lugar de prevcanvasp
                Log.d (TAG,"Sending data to USB port");
                
                // The whole buffer goes in one transfer with a 1000 ms timeout. On a negative
                // result sentcp is skipped, so the text stays in canvasp for the next flush.
                int sres = conn.bulkTransfer(epOUT,mybuffer,mybuffer.length, 1000);   
                if (sres < 0)
                	logDebug ("No fue posible enviar información al Puerto USB");
                else {
                    logDebug ("Información Enviada al Puerto USB:"+sres);
                    // Any non-negative count is treated as sent: the sent text moves to prevcanvasp
                    // and leaves the buffer, and text appended meanwhile stays for the next flush.
                    Print.sentcp(sent);
						}
            } while (!mStop);
            // This runs only after stop ends the loop. If the claim failed, the else branch closes
            // the connection without setting pconn, and Waitpresp ends because the thread has
            // died.
            conn.releaseInterface(usbIf);
            conn.close();
            mConnectionHandler.onUsbStopped();
        }
        else
            conn.close();
        }

    }

    /**
     * Every callback only writes an error log through L.
     */
    private static final IUsbConnectionHandler mConnectionHandler = new IUsbConnectionHandler() {  // métodos para manejo de Connection Handler

        @Override
        public void onUsbStopped() {
            L.e("Usb stopped!");
        }

        @Override
        public void onErrorLooperRunningAlready() {
            L.e("Looper already running!");
        }

        @Override
        public void onDeviceNotFound() {
            L.e("Device not found");
        }
    };
    
    /**
     * Spins on a worker thread until the USB thread sets pconn or ends without it. Calling get()
     * on it blocks the caller for that whole time.
     */
    private static class Waitpresp extends AsyncTask<Void,Void,Void> {    // Clase para esperar a que el hilo USB abra la conexión

    	@Override
    	protected Void doInBackground(Void... pars) {
			// This is a busy wait that reads both conditions on every pass until one of them
			// fails.
			while(UsbBRec.pconn==false && mUsbThread.isAlive()){}
    		// Conexion recibida
			return null;
		}    	
    }

    
}
