/*
 * Thin numeric helpers: the maximum and the absolute value of doubles.
 */
package PaC;

public class MathUtil {

	public static double max(double a, double b) {
		return Math.max(a, b);
	}

	/** 正值(绝对值) */
	public static double pv(double v) {
		return v < 0 ? -v : v;
	}
}
