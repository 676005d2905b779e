package com.garmetra.core.util.math;

/**
 * Simple linear interpolator
 */
public class LinearInterpolator {

	private float[] x;
	private float[] y;

	/**
	 * Both arrays are kept as given, not copied; y[i] pairs with x[i].
	 */
	public LinearInterpolator(float x[], float y[]) {
		this.x = x;
		this.y = y;
	}

	public float value(float x0) {
		int il = 0;
		for (int i = 0; i < x.length; i++) {
			if (x0 == x[i]) {
				return y[i];
			} else if (x0 > x[i] && i < x.length - 1) {
				il = i;
			}
		}
		// Reads index il + 1, so at least two points are needed.
		return y[il] + (x0 - x[il]) * (y[il + 1] - y[il]) / (x[il + 1] - x[il]);
	}

	/**
	 * Get the y index of an x, or the lower index if the x index doesn't match
	 */
	public int getLowerIndex(float x0){
		int il=0;
		for (int i = 0; i < x.length; i++) {
			if (x0 == x[i]) {
				return i;
			} else if (x0 > x[i]) {
				il = i;
			}
		}
		return il;
	}
}
