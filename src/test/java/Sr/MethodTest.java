/*
 * Feeds values one at a time into the streaming line fits of Method and checks the value each fit
 * reads off. Also checks Line1's two-point, least-squares, weighted and robust fits, the RSVF
 * window low, and that SmoothBand and MacdArray run and reset with no chart attached.
 */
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
		// After 30 points the 20-point window holds 10..29 and each 10-point window holds 20..29.
		for (int i = 0; i < 30; i++) {
			boll.add(i);
			w.add(i);
			w1.add(i);
			fe.add(i);
		}
		// The window's oldest value is 10, and 10 + 0.618*20 = 22.36 is written as 29-19+12.36.
		assertEquals(29 - 19 + 20 * 0.618, boll.getValue(), 1e-9);
		assertEquals(20 + 9 * 0.618, w.getValue(), 1e-9);
		assertEquals(20 + 9 * 0.618, w1.getValue(), 1e-9);
		// The newest value is 29, so the expected value is 29 + 1 - 6.18 = 23.82.
		assertEquals(29 + 1 - 6.18, fe.getValue(), 1e-9);
	}

	/** Line1: 两点式后 set, fit, fitW 和稳健的直线拟合. */
	@Test
	void line1FitsAndSets() {
		Method.Line1 l = new Method.Line1(0, 0, 10, 10);
		l.set(0, 1, 10, 11);
		assertEquals(6, l.getY(5), 1e-9);

		ChartUtil.TimeSeriesFast ts = new ChartUtil.TimeSeriesFast("t");
		// dy has mean 0.5 and is symmetric about the centre, so the least-squares line is y = 2t +
		// 0.5. At t = 101.5 this gives 203.5, and at t = 104.5 it gives 209.5.
		double[] dy = { 0, 1, 1, 0 };// 对称的误差: 直线 y=2t+0.5, 各点误差相同
		for (int i = 0; i < 4; i++)
			ts.add(100 + i, 2 * (100 + i) + dy[i]);
		l.fit(ts, 0, 4);
		assertEquals(203.5, l.getY(101.5), 1e-9);
		l = new Method.Line1();
		l.fitW(ts, 0, 4);
		assertEquals(203.5, l.getY(101.5), 1e-9);
		assertEquals(209.5, l.getY(104.5), 1e-9);

		ChartUtil.TimeSeriesFast flat = new ChartUtil.TimeSeriesFast("f");
		for (int i = 0; i < 5; i++)
			flat.add(i, 7);
		// Five equal values must give a flat line at 7, with no division trouble from zero spread
		// in y.
		l.fitW(flat, 0, 5);
		assertEquals(7, l.getY(2), 1e-9);

		Method.Line1 r = new Method.Line1();
		r.xa = new double[] { 0, 1, 2, 3, 4, 5 };
		r.ya = new double[] { 1, 3.1, 4.9, 7.1, 8.9, 11 };
		// N is set by hand because the arrays are assigned directly rather than added point by
		// point.
		r.N = 6;
		assertTrue(r.weightedLineFit(1));
		// The data is about y = 2x + 1, and the mean of ya is 36/6 = 6.
		assertEquals(2, -r.a / r.b, 0.05);// ax+by+c=0 的斜率
		assertEquals(6, r.mean_y, 0.05);
	}

	/** RSVF(3): 10,20,15 后新高25, 窗口是 20,15,25, 低点是15 不是已移出的10. */
	@Test
	void rsvfDropsEvictedLow() {
		Method.RSVF rsvf = new Method.RSVF(3);
		for (double v : new double[] { 10, 20, 15 })
			rsvf.add(v);
		// With window 3, adding 25 evicts 10, so the low is 15 and the result is (25-15)*100/25 =
		// 40.
		assertEquals((25 - 15) * 100 / 25.0, rsvf.add(25), 1e-9);
	}

	/** 不带图表的 SmoothBand 和 MacdArray 也能加数据和复位. */
	@Test
	void arraysWithoutChart() {
		// 126 / 4 is integer division, so the period is 31.
		Method.SmoothBand sb = new Method.SmoothBand(true, 126 / 4, null);
		Method.MacdArray macd = new Method.MacdArray(true, 6, 25.0 / 126, null);
		int states = 0;
		for (int i = 0; i < 400; i++) {
			sb.add(i, 5);
			macd.add(i, 100 + 10 * Math.sin(i / 15.0));
			states += macd.stateA[3] != 0 ? 1 : 0;
		}
		// A constant input of 5 must leave the fast moving average at exactly 5.
		assertEquals(5, sb.maFast1.getValue(), 1e-9);
		assertNotEquals(0, states);
		sb.reset();
		macd.reset();
		// A sum of 0 checks both counts after reset in one assertion.
		assertEquals(0, sb.getCount() + macd.getCount());
	}
}
