/*
 * Declares the empty public class RegCode in package Cart.
 */
package Cart;

public class RegCode {
}
