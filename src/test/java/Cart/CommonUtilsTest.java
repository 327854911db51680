/*
 * Checks CommonUtils.log2: 8 gives 3 and 0.5 gives -1.
 */
package Cart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CommonUtilsTest {

	@Test
	void log2() {
		assertEquals(3.0, CommonUtils.log2(8), 1e-12);
		assertEquals(-1.0, CommonUtils.log2(0.5), 1e-12);
	}
}
