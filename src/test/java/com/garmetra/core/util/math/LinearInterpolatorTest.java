package com.garmetra.core.util.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The interpolation that turns the speed seek bar into a time scale and shades the PM grid.
 */
public class LinearInterpolatorTest {

	@Test
	public void aValueIsTakenFromTheSegmentThatHoldsIt() {
		LinearInterpolator table = new LinearInterpolator(new float[] { 0, 10, 20 }, new float[] { 0, 100, 110 });
		assertEquals(50, table.value(5), 1e-4);
		assertEquals(105, table.value(15), 1e-4);
		assertEquals(1, table.getLowerIndex(15));
		// past either end, the nearest segment goes on
		assertEquals(120, table.value(30), 1e-4);
		assertEquals(-50, table.value(-5), 1e-4);
	}
}
