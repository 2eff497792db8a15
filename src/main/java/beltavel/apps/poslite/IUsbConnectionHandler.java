/*
 * Declares three no-argument callbacks through which a USB connection reports outcomes.
 */
package beltavel.apps.poslite;

public interface IUsbConnectionHandler {

	void onUsbStopped();

	void onErrorLooperRunningAlready();

	void onDeviceNotFound();
}
