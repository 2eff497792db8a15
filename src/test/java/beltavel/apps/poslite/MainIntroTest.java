/*
 * Robolectric test checking that launching MainIntro stores the USB manager in its static field
 * and starts Printer next.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainIntroTest {

	@Test
	public void launchKeepsUsbManagerAndOpensPrinterSettings() {
		// Cleared first, so the assertion proves this launch set it.
		MainIntro.mUsbManager = null;
		MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
		assertNotNull(MainIntro.mUsbManager);
		assertEquals(Printer.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
