package com.garmetra.core.util.math;

/**
 * Bicubic spline through a rectangular grid, with its first derivatives. y[i][j] is the value at
 * (x1[i], x2[j]); both axes must be increasing. Natural cubic splines run along x2 through each
 * row, and a second natural spline along x1 joins the rows at the point asked for.
 */
public class BiCubicSplineFirstDerivative {

	private float[] x1, x2;
	private double[][] rows;
	/**
	 * Second derivatives along x2 of each row.
	 */
	private double[][] rowD2;

	/**
	 * The new rows are built aside and then put in place, so a drawing thread that interpolates
	 * meanwhile never meets a half-built row.
	 */
	public void reset(float[] x1, float[] x2, float[][] y) {
		double[][] rows = new double[x1.length][], rowD2 = new double[x1.length][];
		for (int i = 0; i < x1.length; i++) {
			rows[i] = toDouble(y[i]);
			rowD2[i] = secondDerivatives(x2, rows[i]);
		}
		this.x1 = x1;
		this.x2 = x2;
		this.rows = rows;
		this.rowD2 = rowD2;
	}

	/**
	 * @return the value, its derivative along x1 and its derivative along x2 at (p1, p2)
	 * @throws IllegalArgumentException for a point outside the grid
	 */
	public float[] interpolate(float p1, float p2) {
		int n = x1.length;
		double[] values = new double[n], slopes = new double[n], out = new double[2];
		for (int i = 0; i < n; i++) {
			evaluate(x2, rows[i], rowD2[i], p2, out);
			values[i] = out[0];
			slopes[i] = out[1];
		}
		double[] result = new double[2];
		evaluate(x1, values, secondDerivatives(x1, values), p1, result);
		evaluate(x1, slopes, secondDerivatives(x1, slopes), p1, out);
		return new float[] { (float) result[0], (float) result[1], (float) out[0] };
	}

	private static double[] toDouble(float[] v) {
		double[] d = new double[v.length];
		for (int i = 0; i < v.length; i++)
			d[i] = v[i];
		return d;
	}

	/**
	 * Second derivatives of the natural cubic spline through (x[i], v[i]), zero at both ends,
	 * from the tridiagonal system solved by forward elimination and back substitution.
	 */
	private static double[] secondDerivatives(float[] x, double[] v) {
		int n = x.length;
		double[] d2 = new double[n], u = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double sig = (x[i] - x[i - 1]) / (double) (x[i + 1] - x[i - 1]);
			double p = sig * d2[i - 1] + 2;
			d2[i] = (sig - 1) / p;
			double slopeDiff = (v[i + 1] - v[i]) / (x[i + 1] - x[i]) - (v[i] - v[i - 1]) / (x[i] - x[i - 1]);
			u[i] = (6 * slopeDiff / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
		}
		d2[n - 1] = 0;
		for (int k = n - 2; k >= 0; k--)
			d2[k] = d2[k] * d2[k + 1] + u[k];
		return d2;
	}

	/**
	 * Puts the spline's value and first derivative at t into out.
	 */
	private static void evaluate(float[] x, double[] v, double[] d2, float t, double[] out) {
		int n = x.length;
		if (!(t >= x[0] && t <= x[n - 1]))
			throw new IllegalArgumentException(t + " is outside " + x[0] + ".." + x[n - 1]);
		int lo = 0, hi = n - 1;
		while (hi - lo > 1) {
			int mid = (lo + hi) / 2;
			if (x[mid] > t)
				hi = mid;
			else
				lo = mid;
		}
		double h = x[hi] - x[lo];
		double a = (x[hi] - t) / h, b = (t - x[lo]) / h;
		out[0] = a * v[lo] + b * v[hi] + ((a * a * a - a) * d2[lo] + (b * b * b - b) * d2[hi]) * h * h / 6;
		out[1] = (v[hi] - v[lo]) / h - (3 * a * a - 1) / 6 * h * d2[lo] + (3 * b * b - 1) / 6 * h * d2[hi];
	}
}
