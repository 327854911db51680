package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MethodTest {

	/** 不带图表的 SmoothBand 和 MacdArray 也能加数据和复位. */
	@Test
	void arraysWithoutChart() {
		Method.SmoothBand sb = new Method.SmoothBand(true, 126 / 4, null);
		Method.MacdArray macd = new Method.MacdArray(true, 6, 25.0 / 126, null);
		int states = 0;
		for (int i = 0; i < 400; i++) {
			sb.add(i, 5);
			macd.add(i, 100 + 10 * Math.sin(i / 15.0));
			states += macd.stateA[3] != 0 ? 1 : 0;
		}
		assertEquals(5, sb.maFast1.getValue(), 1e-9);
		assertNotEquals(0, states);
		sb.reset();
		macd.reset();
		assertEquals(0, sb.getCount() + macd.getCount());
	}
}
