/*
 * Provides one shared constant: the processor count, raised to at least 2.
 */
package PaC;

public class ThreadUtil {

	/** 硬件线程数, 至少为2 */
	public static final int NUM_THREADS = Math.max(2, Runtime.getRuntime().availableProcessors());
}
