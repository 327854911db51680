/*
 * Stores chart series as flat arrays and draws them quickly on JFreeChart plots. TimeSeriesFast
 * keeps (time, value) pairs in one double array and publishes a volatile count after each write;
 * subclasses add per-item labels or low/high tracking with rescaling. TimeSeriesFastCollection
 * presents the series to JFreeChart as an XYDataset tied to its own ValueAxisFast. When XYPlotF
 * renders such a collection with one of the two renderers here, it builds a View that maps values
 * to pixels, and the renderer draws only items around the visible x range, merging points that
 * fall in one pixel column.
 */
package Sr;

import PaC.InterfacePub;
import PaC.JPanelPub;
import PaC.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BiConsumer;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * KLChart用的图表类: 数据为基本类型数组的时间序列, 其数据集, 轴, 图层和画线/点/柱的render.
 * 主图的序列只画x轴可见范围内的点, 同一像素列的多个点合并为一条竖线.
 */
public class ChartUtil {

	/** 逐个重置, 跳过null */
	public static void resetAll(InterfacePub.ResetInterface... items) {
		// Items are reset in argument order; null items are skipped.
		for (InterfacePub.ResetInterface r : items)
			if (r != null)
				r.reset();
	}

	/** 重置各数组的各元素, 跳过null */
	public static void resetAll(InterfacePub.ResetInterface[]... arrays) {
		for (InterfacePub.ResetInterface[] a : arrays)
			if (a != null)
				resetAll(a);
	}

	/**
	 * 时间序列, 项为(t,v), 按t,v交替存于一个double数组. 读文件的线程添加, Swing线程绘图:
	 * 先写数据再发布数量, 扩容时先复制再替换数组.
	 * 主图的序列(构造参数(String, Paint))在KLChart.isVisibleChart为false时不存入数据.
	 */
	public static class TimeSeriesFast implements InterfacePub.ResetInterface, InterfacePub.ArrayTimeDefaultInterface {
		/** 0=线, <0=点, -2=柱, 5/-5/-6=带文字, 1=状态(画为阶梯线) */
		public int type;
		/**
		 * null makes the renderer fall back to its own paint for the series index.
		 */
		public Paint paint;
		public boolean isVisible = true;
		private final String name;
		private final boolean isChart;// 主图序列, 受KLChart.isVisibleChart控制.
		/**
		 * Item i has its time at 2i and its value at 2i+1; volatile so a reader that loads count
		 * first and then data gets an array holding at least count items.
		 */
		private volatile double[] data = new double[32];
		private volatile int count;
		/**
		 * Once false it stays false until clear, and readers then scan every item instead of
		 * binary searching.
		 */
		private boolean isAsc = true;// 时间不减, 可二分查找.
		/**
		 * Set by TimeSeriesFastCollection.addSeries; the last collection added to wins.
		 */
		TimeSeriesFastCollection tsc;// 所在的数据集, 用于通知重画.

		public TimeSeriesFast(String name) {
			this(name, null, false);
		}

		public TimeSeriesFast(String name, Paint paint) {
			this(name, paint, true);
		}

		public TimeSeriesFast(boolean isVisible, String name) {
			this(name, null, false);
			// This overload never marks the series as a main-chart one.
			this.isVisible = isVisible;
		}

		private TimeSeriesFast(String name, Paint paint, boolean isChart) {
			this.name = name;
			this.paint = paint;
			this.isChart = isChart;
		}

		/** 添加1项, 返回是否已存入 */
		boolean addItem(double t, double v, JPanelPub.VisibleStringData vsd) {
			// A refused item returns false so subclasses skip their own bookkeeping.
			if (isChart && !KLChart.isVisibleChart)// 不在图表显示范围
				return false;
			int n = count;
			double[] d = data;
			// Grows by half plus 2 doubles (32, 50, 77, ...), copying before the new array is
			// published, so a reader sees either the old array with the old count or the full new
			// one.
			if ((n << 1) + 2 > d.length)
				data = d = Arrays.copyOf(d, d.length + (d.length >> 1) + 2);
			d[n << 1] = t;
			d[(n << 1) + 1] = v;
			// The label is stored before count is published, so a drawn item already has its
			// label.
			putLabel(n, vsd);
			// Only a time earlier than the previous item clears isAsc; equal times keep the order.
			if (n != 0 && t < d[(n << 1) - 2])
				isAsc = false;
			count = n + 1;
			return true;
		}

		/**
		 * No-op here; TimeStringSeries overrides it to store labels.
		 */
		void putLabel(int i, JPanelPub.VisibleStringData vsd) {
		}

		/** 图表中显示的值 */
		double viewValue(double v) {
			// Identity here; TimeSeriesHL applies its scale, and the dataset passes every y
			// through this.
			return v;
		}

		public void add(double t, double v) {
			addItem(t, v, null);
		}

		public void add(double t, InterfacePub.GetValueInterface v) {
			addItem(t, v.getValue(), null);
		}

		/** 同add, t可早于最后一项 */
		public void addDot(double t, double v) {
			addItem(t, v, null);
		}

		public void clear() {
			// The array is kept and later adds overwrite it.
			count = 0;
			isAsc = true;
		}

		@Override
		public void reset() {
			clear();
		}

		public int size() {
			return count;
		}

		public int getItemCount() {
			return count;
		}

		@Override
		public int getCount() {
			return count;
		}

		public boolean isEmpty() {
			return count == 0;
		}

		private int check(int i) {
			// Any index outside 0..count-1, including every index on an empty series, raises
			// IndexOutOfBoundsException naming the series; the result is the array index of the
			// time slot.
			if (i < 0 || i >= count)
				StringUtil.excIndexO("序号" + i + "越界, 数量" + count + ". " + name);
			return i << 1;
		}

		@Override
		public double getTimePeriod(int i) {
			return data[check(i)];
		}

		public double getPeriodF(int i) {
			return data[check(i)];
		}

		@Override
		public double getValueF(int i) {
			return data[check(i) + 1];
		}

		@Override
		public double getLast0Value() {
			return getValueF(count - 1);
		}

		public double getLast1Value() {
			return getValueF(count - 2);
		}

		/** j=0为最新项 */
		public double getLastValue(int j) {
			// With count 5, j=1 reads item 3.
			return getValueF(count - 1 - j);
		}

		public void setLastValue(int j, double v) {
			// Only the value changes, so isAsc is untouched.
			data[check(count - 1 - j) + 1] = v;
		}

		public double getLast0Period() {
			return getPeriodF(count - 1);
		}

		/** 改最新项的时间, 无数据时不做 */
		public void setLastTime(double t) {
			int n = count;
			if (n == 0)
				return;
			double[] d = data;
			d[(n - 1) << 1] = t;
			// Only the item before is compared, and isAsc is never set back to true here.
			if (n > 1 && t < d[(n - 2) << 1])
				isAsc = false;
		}

		/** t>=x(strict时t>x)的第1项, 仅时间不减时有效 */
		static int search(double[] d, int n, double x, boolean strict) {
			// Lower-bound binary search over the time slots, returning n when no item qualifies:
			// for times 1,2,2,3 and x=2 it returns 1, or 3 with strict.
			int l = 0, h = n;
			while (l < h) {
				int m = (l + h) >>> 1;
				double t = d[m << 1];
				if (t < x || strict && t == x)
					l = m + 1;
				else
					h = m;
			}
			return l;
		}

		/** rangeXY={x下限,x上限,y最小,y最大}, 用x范围内的值扩展y范围 */
		public void getRangeY(double[] rangeXY) {
			if (!isVisible)
				return;
			int n = count;
			double[] d = data;
			double xl = rangeXY[0], xu = rangeXY[1], l = rangeXY[2], h = rangeXY[3];
			// An ascending series starts at the first time at or above the lower bound and stops
			// at the first time past the upper bound; others are scanned fully. v == v skips NaN.
			for (int i = isAsc ? search(d, n, xl, false) : 0; i < n; i++) {
				double t = d[i << 1], v = d[(i << 1) + 1];
				if (t > xu) {
					if (isAsc)
						break;
				} else if (t >= xl && v == v) {
					if (v < l)
						l = v;
					if (v > h)
						h = v;
				}
			}
			rangeXY[2] = l;
			rangeXY[3] = h;
		}

		/** dst清空后复制时间在[tStart,tEnd]的项, 返回第1个复制项的序号, 无则-1 */
		public int getData(double tStart, double tEnd, TimeSeriesFast dst) {
			// dst is filled through dst.add, so a main-chart dst stores nothing while
			// KLChart.isVisibleChart is false.
			dst.clear();
			int n = count, is = -1;
			double[] d = data;
			for (int i = isAsc ? search(d, n, tStart, false) : 0; i < n; i++) {
				double t = d[i << 1];
				if (t > tEnd) {
					if (isAsc)
						break;
				} else if (t >= tStart) {
					if (is < 0)
						is = i;
					dst.add(t, d[(i << 1) + 1]);
				}
			}
			return is;
		}

		public void setPaint(Paint paint) {
			this.paint = paint;
		}

		public String getName() {
			return name;
		}
	}

	/** 每项可带文字和颜色的序列 */
	public static class TimeStringSeries extends TimeSeriesFast {
		/**
		 * labels[i] belongs to item i; the array grows on its own schedule, separately from data.
		 */
		private volatile JPanelPub.VisibleStringData[] labels = new JPanelPub.VisibleStringData[16];

		public TimeStringSeries(String name, Paint paint) {
			super(name, paint);
		}

		@Override
		void putLabel(int i, JPanelPub.VisibleStringData vsd) {
			JPanelPub.VisibleStringData[] a = labels;
			if (i >= a.length)
				labels = a = Arrays.copyOf(a, a.length + (a.length >> 1) + 2);
			// null is stored too, so a label left from before clear is overwritten.
			a[i] = vsd;
		}

		/** 绘图用, 可为null */
		JPanelPub.VisibleStringData label(int i) {
			// No range check here; drawing only asks for indices below count.
			return labels[i];
		}

		public void add(double t, double v, String s, Color color) {
			// No label object is created when both text and color are null.
			addItem(t, v, s == null && color == null ? null : new JPanelPub.VisibleStringData(s, color));
		}

		public void add(double t, double v, String s) {
			add(t, v, s, null);
		}

		public void addDot(double t, double v, Color color) {
			add(t, v, null, color);
		}

		public void addDot(TimeSeriesFast src, int i, String s) {
			add(src.getPeriodF(i), src.getValueF(i), s, null);
		}

		/** 返回第i项存的文字对象本身, 改动在下次重画时显示 */
		public JPanelPub.VisibleStringData getVisibleStringData(int i) {
			// Reuses the index check of getPeriodF so a bad index throws before labels is touched.
			getPeriodF(i);// 检查序号
			JPanelPub.VisibleStringData[] a = labels;
			JPanelPub.VisibleStringData vsd = a[i];
			if (vsd == null)
				a[i] = vsd = new JPanelPub.VisibleStringData(null, null);
			return vsd;
		}
	}

	/** 记录最低最高值的序列, scaleP把其他序列按比例映射到本序列的范围显示 */
	public static class TimeSeriesHL extends TimeSeriesFast {
		/**
		 * Raw, unscaled extremes of stored items; the starting values let the first item set both,
		 * and NaN never changes them.
		 */
		private double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
		private double scaleK = 1, scaleB;// 显示值=v*scaleK+scaleB

		public TimeSeriesHL(boolean isVisible, String name, Color paint) {
			super(isVisible, name);
			this.paint = paint;
		}

		@Override
		boolean addItem(double t, double v, JPanelPub.VisibleStringData vsd) {
			// Extremes change only for items actually stored.
			if (!super.addItem(t, v, vsd))
				return false;
			if (v < low)
				low = v;
			if (v > high)
				high = v;
			return true;
		}

		@Override
		public void clear() {
			super.clear();
			low = Double.MAX_VALUE;
			high = -Double.MAX_VALUE;
			// Resets the scale too, so a cleared series shows raw values.
			scaleK = 1;
			scaleB = 0;
		}

		@Override
		double viewValue(double v) {
			return v * scaleK + scaleB;
		}

		/** 按原始最低最高值重算映射, 然后通知所在数据集重画 */
		public void scaleP(TimeSeriesHL... others) {
			for (TimeSeriesHL o : others)
				if (o != null) {
					// Maps o's range onto this one: with this series at 100..200 and o at 0..10,
					// scaleK=10 and scaleB=100, so o's 5 shows as 150. A flat or empty range on
					// either side falls back to the identity.
					if (high > low && o.high > o.low) {
						o.scaleK = (high - low) / (o.high - o.low);
						o.scaleB = low - o.low * o.scaleK;
					} else {
						o.scaleK = 1;
						o.scaleB = 0;
					}
				}
			if (tsc != null)
				tsc.fireChanged();
			// Each other collection is notified unless it is this series's own, which was already
			// notified above.
			for (TimeSeriesHL o : others)
				if (o != null && o.tsc != null && o.tsc != tsc)
					o.tsc.fireChanged();
		}
	}

	/** JFreeChart的TimeSeries加颜色和y范围 */
	public static class TimeSeriesFast1 extends TimeSeries {
		private static final long serialVersionUID = 1L;
		public Paint paint;

		public TimeSeriesFast1(String name, Paint paint) {
			super(name);
			this.paint = paint;
		}

		/** 同TimeSeriesFast.getRangeY, x为时段的第1毫秒 */
		public void getRangeY(double[] rangeXY) {
			// Scans every item; items with a null value or a time outside the x range are skipped,
			// and NaN never passes the comparisons.
			for (int i = 0, n = getItemCount(); i < n; i++) {
				TimeSeriesDataItem item = getDataItem(i);
				double t = item.getPeriod().getFirstMillisecond();
				Number vn = item.getValue();
				if (vn == null || t < rangeXY[0] || t > rangeXY[1])
					continue;
				double v = vn.doubleValue();
				if (v < rangeXY[2])
					rangeXY[2] = v;
				if (v > rangeXY[3])
					rangeXY[3] = v;
			}
		}
	}

	/** TimeSeriesFast的数据集, 对应y轴yAxis. 隐藏的数据集和序列对JFreeChart显示为0项. */
	public static class TimeSeriesFastCollection extends AbstractXYDataset {
		private static final long serialVersionUID = 1L;
		public boolean isVisible = true;
		/**
		 * Returned by XYPlotF.getRangeAxisForDataset for this dataset.
		 */
		final ValueAxisFast yAxis;
		private final ArrayList<TimeSeriesFast> list = new ArrayList<>();

		public TimeSeriesFastCollection(ValueAxisFast yAxis) {
			this.yAxis = yAxis;
		}

		public void addSeries(TimeSeriesFast series) {
			list.add(series);
			series.tsc = this;
		}

		public TimeSeriesFast getSeries(int i) {
			return list.get(i);
		}

		@Override
		public int getSeriesCount() {
			return list.size();
		}

		void fireChanged() {
			fireDatasetChanged();
		}

		@Override
		public Comparable<String> getSeriesKey(int series) {
			String s = list.get(series).getName();
			// The index makes keys unique even for equal or null names: "MA" at index 2 gives
			// "MA#2", null gives "#2".
			return s == null ? "#" + series : s + "#" + series;
		}

		@Override
		public int getItemCount(int series) {
			TimeSeriesFast ts = list.get(series);
			// A hidden collection or series reports no items, so JFreeChart code that loops by
			// item count sees nothing.
			return isVisible && ts.isVisible ? ts.count : 0;
		}

		@Override
		public double getXValue(int series, int item) {
			return list.get(series).data[item << 1];
		}

		@Override
		public double getYValue(int series, int item) {
			TimeSeriesFast ts = list.get(series);
			// y goes through viewValue, so TimeSeriesHL scaling also shows on JFreeChart's own
			// drawing path.
			return ts.viewValue(ts.data[(item << 1) + 1]);
		}

		@Override
		public Number getX(int series, int item) {
			return getXValue(series, item);
		}

		@Override
		public Number getY(int series, int item) {
			return getYValue(series, item);
		}
	}

	/** 数值轴, 可加水平参考线 */
	public static class ValueAxisFast extends NumberAxis {
		private static final long serialVersionUID = 1L;
		private double[] horizLines = new double[0];
		private static final Color colorHorizLine = new Color(0x808080);

		public ValueAxisFast() {
		}

		/**
		 * Appends the values; duplicates are kept.
		 */
		public void addHorizLine(double... values) {
			int n = horizLines.length;
			double[] a = Arrays.copyOf(horizLines, n + values.length);
			System.arraycopy(values, 0, a, n, values.length);
			horizLines = a;
		}

		/**
		 * Compacts the array in place, dropping every line equal to any given value; == never
		 * matches NaN. Returns whether anything was removed.
		 */
		public boolean removeHorizLine(double... values) {
			double[] a = horizLines;
			int n = 0;
			for (double h : a) {
				boolean isDel = false;
				for (double v : values)
					if (h == v)
						isDel = true;
				if (!isDel)
					a[n++] = h;
			}
			boolean isRemoved = n != a.length;
			horizLines = Arrays.copyOf(a, n);
			return isRemoved;
		}

		public void clrHorizLine() {
			horizLines = new double[0];
		}

		@Override
		public AxisState draw(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea,
				RectangleEdge edge, PlotRenderingInfo plotState) {
			// Only a vertical axis draws the lines, across the full data width and before the axis
			// itself; lines mapped outside the data area are skipped, and paint and stroke are
			// restored afterwards.
			if (horizLines.length != 0 && RectangleEdge.isLeftOrRight(edge)) {
				Paint p = g2.getPaint();
				java.awt.Stroke s = g2.getStroke();
				g2.setPaint(colorHorizLine);
				g2.setStroke(new BasicStroke(1f));
				for (double v : horizLines) {
					double y = valueToJava2D(v, dataArea, edge);
					if (y >= dataArea.getMinY() && y <= dataArea.getMaxY())
						g2.draw(new Line2D.Double(dataArea.getMinX(), y, dataArea.getMaxX(), y));
				}
				g2.setPaint(p);
				g2.setStroke(s);
			}
			return super.draw(g2, cursor, plotArea, dataArea, edge, plotState);
		}
	}

	/** 图层: TimeSeriesFastCollection按其y轴用本类的render快速绘制 */
	public static class XYPlotF extends XYPlot {
		private static final long serialVersionUID = 1L;

		public XYPlotF(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
			super(dataset, domainAxis, rangeAxis, renderer);
		}

		/**
		 * Sets the dataset, then the renderer, at the same index.
		 */
		public void setDataset(int index, XYDataset dataset, XYItemRenderer renderer) {
			setDataset(index, dataset);
			setRenderer(index, renderer);
		}

		public void forEach(BiConsumer<Integer, XYDataset> action) {
			for (int i = 0, n = getDatasetCount(); i < n; i++)
				action.accept(i, getDataset(i));
		}

		/** 清空各TimeSeriesFastCollection的序列数据 */
		public void clearData() {
			for (int i = 0, n = getDatasetCount(); i < n; i++) {
				XYDataset d = getDataset(i);
				if (d instanceof TimeSeriesFastCollection) {
					TimeSeriesFastCollection tsc = (TimeSeriesFastCollection) d;
					// Only TimeSeriesFastCollection contents are cleared; other datasets are left
					// as they are.
					for (int s = tsc.getSeriesCount(); s-- != 0;)
						tsc.getSeries(s).clear();
				}
			}
		}

		@Override
		public void fireChangeEvent() {
			super.fireChangeEvent();
		}

		@Override
		public ValueAxis getRangeAxisForDataset(int index) {
			// A collection's own axis takes over from the plot's dataset-to-axis mapping.
			XYDataset d = getDataset(index);
			if (d instanceof TimeSeriesFastCollection && ((TimeSeriesFastCollection) d).yAxis != null)
				return ((TimeSeriesFastCollection) d).yAxis;
			return super.getRangeAxisForDataset(index);
		}

		@Override
		public boolean render(Graphics2D g2, Rectangle2D dataArea, int index, PlotRenderingInfo info,
				CrosshairState crosshairState) {
			XYDataset d = getDataset(index);
			XYItemRenderer r = getRenderer(index);
			if (r == null)
				r = getRenderer();
			// The fast path needs a TimeSeriesFastCollection, vertical orientation and one of the
			// two fast renderers; anything else goes to JFreeChart's own render.
			if (d instanceof TimeSeriesFastCollection && getOrientation() == PlotOrientation.VERTICAL
					&& (r instanceof XYLineAndShapeRendererF || r instanceof XYBarRendererF)) {
				TimeSeriesFastCollection tsc = (TimeSeriesFastCollection) d;
				if (!tsc.isVisible)
					return false;
				View view = new View(getDomainAxisForDataset(index), getRangeAxisForDataset(index), dataArea,
						getDomainAxisEdge(), getRangeAxisEdge());
				// A zero scale comes from an empty axis range, so nothing is drawn.
				if (view.kx == 0 || view.ky == 0)
					return false;
				// Clipping to dataArea keeps clamped coordinates from painting outside the plot;
				// the previous clip is restored afterwards.
				Shape clip = g2.getClip();
				g2.clip(dataArea);
				boolean isDrawn = r instanceof XYBarRendererF ? ((XYBarRendererF) r).drawFast(g2, view, tsc)
						: ((XYLineAndShapeRendererF) r).drawFast(g2, view, tsc);
				g2.setClip(clip);
				return isDrawn;
			}
			return super.render(g2, dataArea, index, info, crosshairState);
		}
	}

	/** 数值到屏幕坐标的线性变换, 及序列在x可见范围的下标范围 */
	static final class View {
		/**
		 * kx and ky are pixels per data unit; ky is negative when larger values sit higher on
		 * screen.
		 */
		final double xl, xu, x0, kx, yl, y0, ky, width;

		View(ValueAxis xAxis, ValueAxis yAxis, Rectangle2D area, RectangleEdge xEdge, RectangleEdge yEdge) {
			width = area.getWidth();
			xl = xAxis.getLowerBound();
			xu = xAxis.getUpperBound();
			x0 = xAxis.valueToJava2D(xl, area, xEdge);
			// With xl=0, xu=100, x0=50 and xu at 450 px, kx=4 and t=25 maps to 150.
			kx = xu > xl ? (xAxis.valueToJava2D(xu, area, xEdge) - x0) / (xu - xl) : 0;
			yl = yAxis.getLowerBound();
			double yu = yAxis.getUpperBound();
			y0 = yAxis.valueToJava2D(yl, area, yEdge);
			ky = yu > yl ? (yAxis.valueToJava2D(yu, area, yEdge) - y0) / (yu - yl) : 0;
		}

		float x(double t) {
			return clamp(x0 + (t - xl) * kx);
		}

		float y(double v) {
			return clamp(y0 + (v - yl) * ky);
		}

		private static float clamp(double p) {
			// Limits far-off points to ±1e6 so path coordinates stay finite and within float
			// range.
			return (float) (p < -1e6 ? -1e6 : p > 1e6 ? 1e6 : p);
		}

		/** 起始下标, 左边多含1点以连线; 时间无序时为0 */
		int lo(TimeSeriesFast ts, double[] d, int n) {
			// For times 0,10,20,30 and xl=15, search gives 2 and lo=1, so the segment entering
			// from the left is drawn.
			return ts.isAsc ? Math.max(TimeSeriesFast.search(d, n, xl, false) - 1, 0) : 0;
		}

		/** 结束下标(不含), 右边多含1点 */
		int hi(TimeSeriesFast ts, double[] d, int n) {
			// The strict search finds the first time past xu, and +1 keeps it so the leaving
			// segment is drawn: for those times and xu=15, hi=3.
			return ts.isAsc ? Math.min(TimeSeriesFast.search(d, n, xu, true) + 1, n) : n;
		}
	}

	/** 画线和点的render. 颜色取序列的paint, 为null时用本render按序号的颜色. */
	public static class XYLineAndShapeRendererF extends XYLineAndShapeRenderer {
		private static final long serialVersionUID = 1L;

		public XYLineAndShapeRendererF(boolean lines, boolean shapes) {
			super(lines, shapes);
		}

		boolean drawFast(Graphics2D g2, View view, TimeSeriesFastCollection tsc) {
			boolean isDrawn = false;
			// Reverse order so series 0 is painted last, on top.
			for (int s = tsc.getSeriesCount(); s-- != 0;) {// 序号0的画在最上
				TimeSeriesFast ts = tsc.getSeries(s);
				// count is read before data, matching the write order in addItem.
				int n = ts.count;
				double[] d = ts.data;
				if (n == 0 || !ts.isVisible || !isSeriesVisible(s))
					continue;
				isDrawn = true;
				Paint paint = ts.paint != null ? ts.paint : lookupSeriesPaint(s);
				g2.setPaint(paint);
				int lo = view.lo(ts, d, n), hi = view.hi(ts, d, n);
				// Item 0's settings stand for the whole series.
				if (getItemLineVisible(s, 0)) {
					g2.setStroke(lookupSeriesStroke(s));
					// 每像素列多于2点时不抗锯齿, 省去大部分绘制时间, 外观几乎相同.
					Object aa = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
					// More than two points per pixel of width counts as dense.
					boolean isDense = hi - lo > view.width * 2;
					if (isDense)
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					// type 1 draws steps.
					g2.draw(linePath(view, d, lo, hi, ts.type == 1));
					if (isDense && aa != null)
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
				}
				if (getItemShapeVisible(s, 0))
					drawShapes(g2, view, d, lo, hi, lookupSeriesShape(s));
				if (ts instanceof TimeStringSeries && isItemLabelVisible(s, 0))
					drawLabels(g2, view, (TimeStringSeries) ts, d, lo, hi, paint, getBaseItemLabelFont());
			}
			return isDrawn;
		}

		/** 折线(step为阶梯线). 同一像素列的点合并为最低到最高的竖线; 两端都在可见区同一侧外的线段不画. */
		private static Path2D.Float linePath(View view, double[] d, int lo, int hi, boolean step) {
			Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO, 256);
			// prevSide is -1 left of xl, 1 right of xu and 0 inside; col is the pixel column of
			// the path's current point, and yMin..yMax the extent merged into it; yMin == yMax
			// means no column is pending.
			boolean has = false, moved = false;// has=有前一点, moved=路径当前点在前一点
			int prevSide = 0, col = Integer.MIN_VALUE;
			float px = 0, py = 0, colX = 0, yMin = 0, yMax = 0;
			for (int i = lo; i < hi; i++) {
				double t = d[i << 1], v = d[(i << 1) + 1];
				// Flushes any pending column, and the next point starts a new subpath.
				if (v != v) {// NaN断开
					if (yMin < yMax)
						flushCol(path, colX, yMin, yMax, px, py);
					yMin = yMax;
					has = moved = false;
					col = Integer.MIN_VALUE;
					continue;
				}
				int side = t < view.xl ? -1 : t > view.xu ? 1 : 0;
				float x = view.x(t), y = view.y(v);
				// A segment is drawn when the new point is visible or the two points lie on
				// different sides; both left or both right is skipped.
				if (has && (side == 0 || side != prevSide)) {
					int c = (int) Math.floor(x);
					// Points in the column of the path's current point only widen yMin..yMax: x
					// 10.2, 10.6, 10.9 with y 40, 20, 30 give column 10 spanning 20..40, drawn
					// later as one vertical stroke at 10.2 that ends at (10.9, 30).
					if (moved && c == col) {// 同列
						if (y < yMin)
							yMin = y;
						if (y > yMax)
							yMax = y;
					} else {
						if (yMin < yMax)
							flushCol(path, colX, yMin, yMax, px, py);
						// After a gap the previous point is not on the path yet, so a subpath
						// starts there.
						if (!moved)
							path.moveTo(px, py);
						// Horizontal at the previous y, then vertical.
						if (step)
							path.lineTo(x, py);
						path.lineTo(x, y);
						col = c;
						colX = x;
						yMin = yMax = y;
						moved = true;
					}
				} else {
					// Skipped segment: flush and reset so the next drawn segment starts with
					// moveTo.
					if (yMin < yMax)
						flushCol(path, colX, yMin, yMax, px, py);
					yMin = yMax;
					moved = false;
					col = Integer.MIN_VALUE;
				}
				has = true;
				prevSide = side;
				px = x;
				py = y;
			}
			if (yMin < yMax)
				flushCol(path, colX, yMin, yMax, px, py);
			return path;
		}

		private static void flushCol(Path2D.Float path, float x, float yMin, float yMax, float px, float py) {
			// Vertical stroke for the merged column, then a move back to the last point so the
			// next lineTo continues from it.
			path.moveTo(x, yMin);
			path.lineTo(x, yMax);
			path.moveTo(px, py);
		}

		/** 画点, 跳过与前一点同像素的点 */
		private static void drawShapes(Graphics2D g2, View view, double[] d, int lo, int hi, Shape shape) {
			int lastX = Integer.MIN_VALUE, lastY = 0;
			for (int i = lo; i < hi; i++) {
				double t = d[i << 1], v = d[(i << 1) + 1];
				// Only visible, non-NaN points are drawn.
				if (t < view.xl || t > view.xu || v != v)
					continue;
				float x = view.x(t), y = view.y(v);
				int ix = (int) x, iy = (int) y;
				// Only consecutive repeats of one pixel are skipped.
				if (ix == lastX && iy == lastY)
					continue;
				lastX = ix;
				lastY = iy;
				// Shape coordinates are relative to the point; the translation is undone after
				// each fill.
				g2.translate(x, y);
				g2.fill(shape);
				g2.translate(-x, -y);
			}
		}

		private static void drawLabels(Graphics2D g2, View view, TimeStringSeries ts, double[] d, int lo, int hi,
				Paint paint, Font font) {
			g2.setFont(font);
			for (int i = lo; i < hi; i++) {
				JPanelPub.VisibleStringData vsd = ts.label(i);
				double t = d[i << 1], v = d[(i << 1) + 1];
				if (vsd == null || vsd.s == null || t < view.xl || t > view.xu || v != v)
					continue;
				// A label's own color wins over the series paint; the text sits 3 px right of and
				// above the point.
				g2.setPaint(vsd.color != null ? vsd.color : paint);
				g2.drawString(vsd.s, view.x(t) + 3, view.y(v) - 3);
			}
		}
	}

	/** 画柱的render. 填充色取序列的paint(null时用按序号的颜色), 边框用按序号的边框色. */
	public static class XYBarRendererF extends XYBarRenderer {
		private static final long serialVersionUID = 1L;

		public XYBarRendererF() {
		}

		/** 柱宽=平均间隔×(1-margin), 同一像素列的柱合并 */
		boolean drawFast(Graphics2D g2, View view, TimeSeriesFastCollection tsc) {
			boolean isDrawn = false;
			// Pixel of the renderer base, from which every bar extends.
			float yBase = view.y(getBase());
			for (int s = tsc.getSeriesCount(); s-- != 0;) {
				TimeSeriesFast ts = tsc.getSeries(s);
				int n = ts.count;
				double[] d = ts.data;
				if (n == 0 || !ts.isVisible || !isSeriesVisible(s))
					continue;
				isDrawn = true;
				Paint paint = ts.paint != null ? ts.paint : lookupSeriesPaint(s);
				Paint outline = isDrawBarOutline() ? lookupSeriesOutlinePaint(s) : null;
				g2.setStroke(lookupSeriesOutlineStroke(s));
				// Width is the series' average time step in pixels, less the margin fraction, and
				// at least 1: 101 items over 1000 time units with kx=0.5 make a 5 px step, and
				// margin 0.2 gives 4 px.
				double w = n > 1 ? Math.abs((d[(n - 1) << 1] - d[0]) / (n - 1) * view.kx) * (1 - getMargin()) : 1;
				if (w < 1)
					w = 1;
				int lo = view.lo(ts, d, n), hi = view.hi(ts, d, n), col = Integer.MIN_VALUE;
				float colX = 0, yTop = 0, yBot = 0;
				// The extra pass at i == hi has c = MAX_VALUE, which flushes the last column.
				for (int i = lo; i <= hi; i++) {
					float x = 0, y = 0;
					int c = Integer.MAX_VALUE;// i==hi时画出最后一列
					if (i < hi) {
						double t = d[i << 1], v = d[(i << 1) + 1];
						// NaN items are skipped without closing the current column.
						if (v != v)
							continue;
						x = view.x(t);
						y = view.y(v);
						c = (int) Math.floor(x);
						// Bars in one column merge into one that spans the base and every y in it.
						if (c == col) {
							yTop = Math.min(yTop, y);
							yBot = Math.max(yBot, y);
							continue;
						}
					}
					// MIN_VALUE means no column is pending yet.
					if (col != Integer.MIN_VALUE) {
						// At least 1 px tall, centered on the first x of the column.
						Rectangle2D bar = new Rectangle2D.Double(colX - w / 2, yTop, w, Math.max(yBot - yTop, 1));
						g2.setPaint(paint);
						g2.fill(bar);
						// Outlines are drawn only on bars at least 3 px wide.
						if (outline != null && w >= 3) {
							g2.setPaint(outline);
							g2.draw(bar);
						}
					}
					col = c;
					colX = x;
					// The span starts from the base, so bars grow from it in either direction.
					yTop = Math.min(y, yBase);
					yBot = Math.max(y, yBase);
				}
			}
			return isDrawn;
		}
	}
}
