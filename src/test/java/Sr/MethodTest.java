package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MethodTest {

	/** 逐点送入直线 v=i (每点升1) 后, 窗口满是直线, 拟合线在取值位置上就是这条直线. */
	@Test
	void streamFitsFollowStraightLine() {
		// Boll1(20): 取窗口(最旧0, 最新19)的0.618*20处
		Method.Boll1 boll = new Method.Boll1(20);
		// Fit1WLine/Fit1WLine1(10): 取 9*0.618 处, 即最旧值+5.562
		Method.Fit1Line w = new Method.Fit1WLine(10), w1 = new Method.Fit1WLine1(10);
		// Fit1LineFE(10): 常量 xMa=10*0.618 点, 取最新值+1-6.18
		Method.Fit1LineFE fe = new Method.Fit1LineFE(10);
		for (int i = 0; i < 30; i++) {
			boll.add(i);
			w.add(i);
			w1.add(i);
			fe.add(i);
		}
		assertEquals(29 - 19 + 20 * 0.618, boll.getValue(), 1e-9);
		assertEquals(20 + 9 * 0.618, w.getValue(), 1e-9);
		assertEquals(20 + 9 * 0.618, w1.getValue(), 1e-9);
		assertEquals(29 + 1 - 6.18, fe.getValue(), 1e-9);
	}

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
