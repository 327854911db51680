/*
 * Holds a static base-2 logarithm helper; log2(8) gives 3.
 */
package Cart;

public class CommonUtils {

    public static double log2 ( double x ) {
        return Math.log(x) / Math.log(2);

    }

}
