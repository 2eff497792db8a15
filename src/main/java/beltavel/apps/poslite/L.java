/*
 * Writes error messages to the Android log under one fixed tag.
 */
package beltavel.apps.poslite;

import android.util.Log;

public class L {

	private static final String TAG = "POSLITE";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
