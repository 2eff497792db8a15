/*
 * Reads a weight string from a scale on a PL2303 USB-serial adapter by sending the single command
 * "p" and reading the reply. Readw drives the loop; on each pass it calls openUsbSerial, then
 * writeDataToSerial, then readDataFromSerial, in that order, all on the caller's PL2303Driver. The
 * port settings and timing limits are instance fields shared by all three helpers. Readw returns
 * only when the reply has stopped changing or the scale has gone quiet.
 */
package beltavel.apps.poslite;

import android.content.SharedPreferences;
import android.util.Log;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class Weight {

	private static final boolean SHOW_DEBUG                    = true;
	String TAG = "PL2303HXD";
	/**
	 * Milliseconds passed to PL2303Device_SetCommTimeouts each time the port is opened.
	 */
	private int    ldel = 5000;
	private int    ldel1 = 300;
	/**
	 * Number of isConnected polls, with no delay between them, before the device counts as not
	 * connected.
	 */
	private int    intentos = 500000;
	/**
	 * Empty replies allowed in a row; the count restarts whenever a new reading arrives.
	 */
	private int    intentos2 = 3;
	/**
	 * Further identical replies needed after a new reading, so a value must be seen equalweight +
	 * 1 times running.
	 */
	private int    equalweight = 2;
	protected static final String ACTION_USB_PERMISSION        = "beltavel.apps.poslite.USB_PERMISSION";
	
	private    PL2303Driver.BaudRate mBaudrate = PL2303Driver.BaudRate.B9600;			// Default baudrate for PL2303HXD
	private    PL2303Driver.DataBits mDataBits = PL2303Driver.DataBits.D8;
	private    PL2303Driver.Parity mParity = PL2303Driver.Parity.NONE;
	private    PL2303Driver.StopBits mStopBits = PL2303Driver.StopBits.S1;
	private    PL2303Driver.FlowControl mFlowControl = PL2303Driver.FlowControl.XONXOFF;

	
	public String Readw(SharedPreferences pref, PL2303Driver mSerial) {
		String rdata = "";
		String rdataant = "";
		// Example with equalweight 2: replies "A", "A", "A" give eqw 2, then 1, then 0, and the
		// loop stops on the third.
		int wints = intentos2;
		int eqw = equalweight;
		while(wints != 0) {
			// Cleared on every pass, so three empty replies in a row end the loop and return ""
			// even if a reading was seen earlier.
			rdata = "";
			if(openUsbSerial(mSerial) && writeDataToSerial("p", mSerial)) {
				try {
					Thread.sleep(ldel1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				rdata = readDataFromSerial(mSerial);
			}
			if(rdata.length() == 0) {
				wints--;
			}
			else {
				// Any change, such as a scale still settling, restarts both the stability count
				// and the empty-reply budget.
				if(!rdata.equals(rdataant)) {
					eqw = equalweight;
					wints = intentos2;
					rdataant = rdata;
				}
				else {
					// Empty replies do not touch eqw, so a gap between two identical readings
					// still lets them count as stable.
					eqw--;
					if(eqw == 0)
						break;
				}
			}
		}
		return rdata;
	}

//**********************************************************************************************
	/*
	*  openUsbSerial : if the device is already connected, initialize the port settings;
	*  otherwise enumerate it, initialize it and wait until it is connected.
	*  
	*************************************************************************************************/
	private boolean openUsbSerial(PL2303Driver mSerial){
		Log.d(TAG, "Enter  openUsbSerial");
		boolean conresp = false;
		if (null == mSerial) {
			return conresp;
		}
		if (mSerial.isConnected()) {
			if (SHOW_DEBUG) Log.d(TAG, "openUsbSerial : isConnected ");
			// config and open: 9600,8,N,1, XON/XOFF flow control
			if( !mSerial.InitByPortSetting(mBaudrate, mDataBits, mStopBits, mParity, mFlowControl) ) {
				if (SHOW_DEBUG) Log.d(TAG, "No fue posible abrir el puerto, tal vez no haya permiso 1");
			}else{
				if (SHOW_DEBUG) Log.d(TAG, "Puerto Inicializado");
				// Set only after InitByPortSetting succeeds on a connected device.
				mSerial.PL2303Device_SetCommTimeouts(ldel) ;
				conresp = true;
			}
		}
		else {
			if(mSerial.enumerate()){
					// The result of this call is not checked; success here is judged only by the
					// connection poll that follows.
					mSerial.InitByPortSetting(mBaudrate, mDataBits, mStopBits, mParity, mFlowControl);
					int trials = intentos;
					while(trials != 0) {
						if(mSerial.isConnected()) {
							break;
						}
						trials--;
					}
					// The loop breaks before decrementing, so trials stays at least 1 on success
					// and reaches 0 only when no poll saw a connection.
					if(trials == 0) {
						if (SHOW_DEBUG) Log.d(TAG, "No fue posible abrir el puerto, tal vez no haya permiso 2");							
						return conresp;
					}
					if (SHOW_DEBUG) Log.d(TAG, "trials = " + trials);							
					if (SHOW_DEBUG) Log.d(TAG, "Conectado");
					mSerial.PL2303Device_SetCommTimeouts(ldel) ;
					conresp = true;
			}
			else
				if (SHOW_DEBUG) Log.d(TAG, "Fallo Enumerate");	
		}
		if (SHOW_DEBUG) Log.d(TAG, "Leave openUsbSerial");
		return conresp;
	}
	
	//##########################################################################
		//#  
		//#    Write data with mSerial.write(opCMD, length)
		//#  
		//##########################################################################
		private boolean writeDataToSerial(String wdata, PL2303Driver mSerial) {
			boolean writeresp = false;
			if (SHOW_DEBUG) Log.d(TAG, "Enter writeDataToSerial");
			if (null != mSerial) {
				int trials = intentos;
				while(trials != 0) {
					if(mSerial.isConnected()) {
						break;
					}
					trials--;
				}
				if(trials == 0) {
					if (SHOW_DEBUG) Log.d(TAG, "mSerial = No esta Conectado");
					return writeresp;
				}
				
				if (SHOW_DEBUG) {
					Log.d(TAG, "PL2303Driver Write(" + wdata.length() + ") : " + wdata);
				}
				// The string's char count is used as the byte length, which matches here because
				// "p" encodes to one byte.
				int res = mSerial.write(wdata.getBytes(), wdata.length());			
				// A negative result from write is the only failure; a short write still returns
				// true.
				if (res < 0) {
					Log.d(TAG, "setup: fail to controlTransfer: "+ res);
					return writeresp;
				}
				if (SHOW_DEBUG) Log.d(TAG, "Leave writeDataToSerial");
				writeresp = true;
			} else
				if (SHOW_DEBUG) Log.d(TAG, "mSerial = null");
			return writeresp;
		} 
		//##########################################################################
		//#  
		//#    Read data with mSerial.Read
		//#  
		//##########################################################################
			private String readDataFromSerial(PL2303Driver mSerial) {
				String rdata1 = "";
				// Only one read of up to 4096 bytes is taken, so anything that arrives later is
				// left for the next pass.
				byte[] rbuf = new byte [4096];
				StringBuffer sbData = new StringBuffer() ;

				if (SHOW_DEBUG) Log.d(TAG, "Enter readDataFromSerial");

				if ( (null != mSerial)
						&& mSerial.isConnected() ) {

					int len = mSerial.read(rbuf) ;
					if (len > 0) {
						if (SHOW_DEBUG) Log.d(TAG, "read len1 : " + len );
						for( int j = 0; j < len; j++) {
							// Masking gives 0 to 255, so each byte maps to the char with that
							// code; for example, byte -80 becomes 176.
							sbData.append( (char) (rbuf[j] & 0x000000FF) );
						}
						rdata1 = sbData.toString();
					} else {
						if (SHOW_DEBUG) Log.d(TAG, "Fail to bulkTransfer(read data)");
						if (SHOW_DEBUG) Log.d(TAG, "read len2 :" + len );
					}

					if (SHOW_DEBUG) Log.d(TAG, "Peso de la b\u00e1scula: " + rdata1 );

					if (SHOW_DEBUG) Log.d(TAG, "Leave readDataFromSerial");
				} 
					
				return rdata1;
			}
}
