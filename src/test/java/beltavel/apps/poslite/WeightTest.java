/*
 * Runs Weight.Readw against the scripted PL2303Driver, which gives its readings in order and
 * repeats the last. Shifting readings ending in 1.250 give 1.250. A silent scale gives an empty
 * string, and so does a port whose writes fail after the first.
 */
package beltavel.apps.poslite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.prolific.driver.pl2303.PL2303Driver;

@RunWith(RobolectricTestRunner.class)
public class WeightTest {

	@Test
	public void movingScaleReturnsTheSettledReading() {
		assertEquals("1.250", new Weight().Readw(null, new PL2303Driver("0.950", "1.250", "1.300", "1.250")));
	}

	@Test
	public void noScaleGivesUpWithAnEmptyReading() {
		assertEquals("", new Weight().Readw(null, new PL2303Driver()));
	}

	@Test
	public void scaleUnpluggedAfterOneReadingGivesNoStaleWeight() {
		PL2303Driver unplugged = new PL2303Driver("1.250") {
			int writes = 0;

			@Override
			public int write(byte[] buf, int len) {
				return ++writes == 1 ? super.write(buf, len) : -1;
			}
		};
		assertEquals("", new Weight().Readw(null, unplugged));
	}
}
