/*
 * Builds and drives a stacked stock chart: a candlestick pane on top and three panes below it, all
 * sharing one date x axis and drawn in a Swing window. Series are created through addSeries, which
 * routes each one by pane number and type to a line, dot or bar collection bound to that pane's y
 * axis. Every x-axis change goes through setXAxis(double,double), which refits the y axes of the
 * four panes from the data inside the new x window and fires their redraws. Mouse, wheel and key
 * handlers zoom, pan and select ranges. Window bounds, the x window and the mouse selection are
 * saved to a settings file on close and restored when the window opens. Static helpers build
 * separate bar and line charts.
 */
package Sr;

import PaC.FileUtil;
import PaC.InterfacePub;
import PaC.JPanelPub;
import PaC.StringUtil;
import PaC.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.Timer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.ohlc.OHLCSeries;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class KLChart implements Closeable {
	// XYPlot=xy坐标的图层(plot). XYDataset=图层中的数据. XYItemRenderer=如何画线,点,柱. ValueAxis=轴.
	// 不同模式的render只画本身的xyDataSet.
	// 1.candlestickRender, seriesCollection+OHLCSeries, 用于画日K线.
	// 2.lineRenderer, tsc?Line+TimeSeriesFast, 用于画线.
	// 3.shapeRenderer, tsc?Dot+TimeSeriesFast, 用于标记点.
	// 4.barRenderer, tsc2Bar+TimeSeriesFast, 用于画成交量.
	// DateAxis-日期轴. y1Axis/y2Axis/y2AxisBar/y3Axis/y4Axis. 设置y的轴的合适的范围.
	// 将对象加入 resetList. 图表重置=重置resetList的各对象.

	// 键盘使用事项.
	// Up/Down键,在最后移动的鼠标位置缩放X轴.
	// Left/Right,左右移动X轴.
	// 鼠标使用事项.
	// 右键单击放大X轴,右键拖动移动X轴,滚轮缩放X轴.
	// 左键单击两次选定一段区域处理.
	// 在底部双击左键,将x轴设为图内全部内容.

	static boolean isVisibleChart = true;
	/**
	 * When true, every user x-axis change (click, drag, wheel) is followed by a synchChart call.
	 */
	boolean isSynchChart;

	/**
	 * Palette indexed by addSeries callers; index 0 is white, used for the clock series.
	 */
	public static final Color[] colorDefaultArray = { new Color(0xffffff), new Color(0xff5555), new Color(0x5555ff),
			new Color(0x55ff55), new Color(0xffff55), new Color(0xff55ff), new Color(0x55ffff), new Color(0xffff00),
			new Color(0x44BB74), new Color(20, 250, 20), new Color(20, 20, 250), new Color(250, 20, 20),
			new Color(180, 180, 180), new Color(0x09F797), new Color(0xF7C709), new Color(0xEE6911), new Color(0xEE1111),
			new Color(0xFFFF00), new Color(0xFF0033), new Color(0xCC00FF), new Color(110, 110, 110) };

	/**
	 * Both arrays are static and shared by all instances; the constructor refills every entry of
	 * the rise array each time a KLChart is built.
	 */
	public static final Color[] colorRiseArray = JPanelPub.getColorRiseArray(16);
	public static final Color[] colorFallArray = JPanelPub.getColorFallArray(16);
	// 图表重置时需重置的对象, 须在addSeries之前初始化.
	public final HashSet<InterfacePub.ResetInterface> resetList = new HashSet<>(32);

	/**
	 * Holds only seriesKL and is plot1's primary dataset, drawn by the candlestick renderer.
	 */
	private final OHLCSeriesCollection seriesCollection = new OHLCSeriesCollection();
	// lineRenderer=tsc?Line的画线render,shapeRenderer=tsc?Dot的画点render,
	// barRenderer=tsc2Bar的画柱状线render.
	// xAxis=横坐标的时间轴仅1个,y1Axis/y2Axis/y2AxisBar/y3Axis/y4Axis为纵坐标.
	// combinedXYPlot=全部图集合,plot1=K线图层,plot2/plot3/plot4=附图.
	private ChartUtil.XYLineAndShapeRendererF lineRenderer;
	/**
	 * The three renderers are single instances shared across panes; per-series paints set on them
	 * apply by series index within whichever dataset they draw.
	 */
	private ChartUtil.XYLineAndShapeRendererF shapeRenderer;
	private ChartUtil.XYBarRendererF barRenderer;
	private final DateAxis xAxis = new DateAxis();
	private CombinedDomainXYPlot combinedXYPlot;
	private ChartUtil.XYPlotF plot1;
	private ChartUtil.XYPlotF plot2;
	private ChartUtil.XYPlotF plot3;
	private ChartUtil.XYPlotF plot4;
	private final ChartUtil.ValueAxisFast y1Axis = new ChartUtil.ValueAxisFast();
	private final ChartUtil.ValueAxisFast y2Axis = new ChartUtil.ValueAxisFast();
	private final ChartUtil.ValueAxisFast y2AxisBar = new ChartUtil.ValueAxisFast();// 成交量柱状线的轴.
	private final ChartUtil.ValueAxisFast y3Axis = new ChartUtil.ValueAxisFast();
	private final ChartUtil.ValueAxisFast y4Axis = new ChartUtil.ValueAxisFast();
	/**
	 * Second range axis of plot4, used only by tsc4ClockLine; its tick labels are hidden in
	 * initChart.
	 */
	private final ChartUtil.ValueAxisFast y4ClockAxis = new ChartUtil.ValueAxisFast();
	// tscNLine=第N图的线, tscNDot=第N图的点, tsc2Bar=成交量柱,
	// tsc4ClockLine=plot4第2纵轴的线.
	private final ChartUtil.TimeSeriesFastCollection tsc1Line = new ChartUtil.TimeSeriesFastCollection(y1Axis);
	/**
	 * Each collection is bound to the y axis it is scaled against; tsc2Bar uses y2AxisBar so
	 * volume bars get their own scale within plot2.
	 */
	private final ChartUtil.TimeSeriesFastCollection tsc1Dot = new ChartUtil.TimeSeriesFastCollection(y1Axis);
	private final ChartUtil.TimeSeriesFastCollection tsc2Line = new ChartUtil.TimeSeriesFastCollection(y2Axis);
	private final ChartUtil.TimeSeriesFastCollection tsc2Dot = new ChartUtil.TimeSeriesFastCollection(y2Axis);
	private final ChartUtil.TimeSeriesFastCollection tsc2Bar = new ChartUtil.TimeSeriesFastCollection(y2AxisBar);
	private final ChartUtil.TimeSeriesFastCollection tsc3Line = new ChartUtil.TimeSeriesFastCollection(y3Axis);
	private final ChartUtil.TimeSeriesFastCollection tsc3Dot = new ChartUtil.TimeSeriesFastCollection(y3Axis);
	private final ChartUtil.TimeSeriesFastCollection tsc4Line = new ChartUtil.TimeSeriesFastCollection(y4Axis);
	final ChartUtil.TimeSeriesFastCollection tsc4ClockLine = new ChartUtil.TimeSeriesFastCollection(y4ClockAxis);
	/**
	 * Built directly rather than through addSeries, so it sits in no collection and is not in
	 * resetList; clear() leaves it untouched.
	 */
	public final ChartUtil.TimeSeriesFast tsf1Src = new ChartUtil.TimeSeriesFast(false, "鼠标选择的数据");
	/**
	 * Field initializers run in textual order, so resetList and every tsc collection above must
	 * stay declared before the first addSeries call here, or addSeries would hit null fields.
	 */
	public final ChartUtil.TimeSeriesFast tsf1Ma = addSeries(0, 0, "均线");// 主图的均线.
	public final ChartUtil.TimeSeriesFast tsf1fit = addSeries(0, 0, "拟合线"), tsf1fitL = addSeries(0, 0, "拟合线的上边界"),
			tsf1fitH = addSeries(0, 0, "拟合线的下边界");// 主图的3条拟合线.
	public final ChartUtil.TimeSeriesFast tsf10 = addSeries(0, 0, "均线", colorDefaultArray[1]),
			tsf11 = addSeries(0, 0, "均线1", colorDefaultArray[2]), tsf12 = addSeries(0, 0, "均线2", colorDefaultArray[3]),
			tsf13 = addSeries(0, 0, "均线3", colorDefaultArray[4]), tsf14 = addSeries(0, 0, "均线4", colorDefaultArray[5]),
			tsf15 = addSeries(0, 0, "MA5", colorDefaultArray[6]),
			tsf16 = addSeries(0, 0, "MA10", colorDefaultArray[7]),
			tsf17 = addSeries(0, 0, "MA20", colorDefaultArray[8]),
			tsf18 = addSeries(0, 0, "MA20", colorFallArray[8]),
			tsf19 = addSeries(0, 0, "MA20", colorRiseArray[8]);
	/**
	 * The cast holds because addSeries creates a TimeStringSeries for type -5; it lands in tsc1Dot
	 * since the type is negative.
	 */
	public final ChartUtil.TimeStringSeries tsf10dot = (ChartUtil.TimeStringSeries) addSeries(0, -5, "标记点1",
			new Color(0xCC00FF));
	public final ChartUtil.TimeSeriesFast tsf11dot = addSeries(0, -1, "标记点2", new Color(0x5CBB44)),
			tsf12dot = addSeries(0, -1, "标记点3", new Color(250, 20, 20));
	public final ChartUtil.TimeStringSeries tsf13dot = (ChartUtil.TimeStringSeries) addSeries(0, -5, "标记点4",
			new Color(0x11EEEE)), tsf14dot = (ChartUtil.TimeStringSeries) addSeries(0, -5, "标记点5", new Color(0x44BB74)),
			tsf15dot = (ChartUtil.TimeStringSeries) addSeries(0, -5, "标记点6", new Color(0x3352CC));
	/**
	 * Pane number 1 means the second subplot (plot2), since addSeries numbers panes from 0.
	 */
	public final ChartUtil.TimeSeriesFast tsf20 = addSeries(1, 0, "周期标记", colorDefaultArray[1]),
			tsf21 = addSeries(1, 0, "macd", colorDefaultArray[2]), tsf22 = addSeries(1, 0, "斜率", colorDefaultArray[3]),
			tsf23 = addSeries(1, 0, "斜率的平滑", colorDefaultArray[4]),
			tsf24 = addSeries(1, 0, "斜率的平滑1", colorDefaultArray[5]),
			tsf25 = addSeries(1, 0, "斜率的平滑3", colorDefaultArray[6]),
			tsf26 = addSeries(1, 0, "斜率的平滑4", colorDefaultArray[7]),
			tsf27 = addSeries(1, 0, "斜率的平滑5", colorDefaultArray[8]),
			tsf28 = addSeries(1, 0, "斜率的平滑6", colorDefaultArray[9]), tsf29 = addSeries(1, 0, "斜率的平滑7"),
			tsf210 = addSeries(1, 0, "斜率的平滑2");
	public final ChartUtil.TimeSeriesFast tsf20dot = addSeries(1, -1, "标记点1", new Color(20, 250, 20)),
			tsf21dot = addSeries(1, -1, "标记点2", new Color(20, 20, 250)),
			tsf22dot = addSeries(1, -1, "标记点3", new Color(250, 20, 20)),
			tsf23dot = addSeries(1, -1, "标记点4", new Color(0x11EEEE)),
			tsf24dot = addSeries(1, -1, "标记点5", new Color(0x44BB74)),
			tsf25dot = addSeries(1, -1, "标记点6", new Color(0x3352CC));
	/**
	 * Type -2 on pane 1 routes to tsc2Bar, so these are drawn as bars against y2AxisBar.
	 */
	public final ChartUtil.TimeSeriesFast tsf20bar = addSeries(1, -2, "成交量1", new Color(20, 250, 20)),
			tsf21bar = addSeries(1, -2, "成交量2", new Color(20, 20, 250));
	public final ChartUtil.TimeSeriesFast tsf31 = addSeries(2, 0, "斜率的平滑31", colorDefaultArray[1]),
			tsf32 = addSeries(2, 0, "斜率的平滑32", colorDefaultArray[2]);
	/**
	 * Type 5 yields a TimeStringSeries, yet because the type is not negative it still goes to
	 * tsc3Line and is drawn as a line.
	 */
	public final ChartUtil.TimeStringSeries tsf33 = (ChartUtil.TimeStringSeries) addSeries(2, 5, "斜率的平滑33",
			colorDefaultArray[3]), tsf34 = (ChartUtil.TimeStringSeries) addSeries(2, 5, "斜率的平滑34",
					colorDefaultArray[4]);
	public final ChartUtil.TimeSeriesFast tsf35 = addSeries(2, 0, "斜率的平滑35", colorDefaultArray[5]);
	/**
	 * Pane 3 has no dot collection: any type other than pane 31 routes here to tsc4Line.
	 */
	public final ChartUtil.TimeSeriesFast tsf41 = addSeries(3, 0, "斜率的平滑41", colorDefaultArray[1]),
			tsf42 = addSeries(3, 0, "斜率的平滑42", colorDefaultArray[2]), tsf43 = addSeries(3, 0, "斜率的平滑43",
					colorDefaultArray[3]),
			tsf44 = addSeries(3, 0, "斜率的平滑44", colorDefaultArray[4]), tsf45 = addSeries(3, 0, "斜率的平滑45",
					colorDefaultArray[5]),
			tsf4Clock = addSeries(3, 0, "标记加载的每个K线", colorDefaultArray[0]);
	/**
	 * Added to seriesCollection in the constructor and never to resetList, so clear() does not
	 * empty it.
	 */
	public final OHLCSeries seriesKL = new OHLCSeries("主K线");// =日K线.
	/**
	 * seriesClose passes false for isResetOnChartReset, so it survives clear(); seriesLow and
	 * seriesHigh are reset.
	 */
	public final ChartUtil.TimeSeriesFast seriesClose = addSeries(0, 0, "收盘价", colorDefaultArray[12],
			false), seriesLow = addSeries(0, 0, "最低价", colorDefaultArray[10]),
					seriesHigh = addSeries(0, 0, "最高价", colorDefaultArray[11]);
	/**
	 * Same pane and type as tsf4Clock, so both end up as separate series in tsc4Line.
	 */
	public final ChartUtil.TimeSeriesFast tsfClock = addSeries(3, 0, "标记加载的每个K线",
			colorDefaultArray[0]);// 与tsf4Clock同.

	/**
	 * Runs after all field initializers, so every addSeries series already exists when seriesKL is
	 * attached.
	 */
	public KLChart() {
		seriesCollection.addSeries(seriesKL);
		// 渐变色
		for (int len = colorRiseArray.length, i = len; i-- != 0;)
			colorRiseArray[i] = JPanelPub.getColor(len, i, 0);
	}

	/**
	 * Convenience overloads: no paint, and the series is registered for reset.
	 */
	public ChartUtil.TimeSeriesFast addSeries(int plot, int type, String name) {
		return addSeries(plot, type, name, null);
	}

	public ChartUtil.TimeSeriesFast addSeries(int plot, int type, String name, Paint paint) {
		return addSeries(plot, type, name, paint, true);
	}

	/**
	 * Routing by plot and type: plot 0 → tsc1Dot if type < 0 else tsc1Line; plot 1 → tsc2Bar if
	 * type is -2, tsc2Dot if negative, else tsc2Line; plot 2 → tsc3Dot or tsc3Line; 31 →
	 * tsc4ClockLine; any other value → tsc4Line. For example addSeries(1, -2, "v") goes to
	 * tsc2Bar, while addSeries(3, -1, "d") still goes to tsc4Line.
	 */
	public ChartUtil.TimeSeriesFast addSeries(int plot, int type, String name, Paint paint,
			boolean isResetOnChartReset) {
		// plot=0/1/2/3/31, type=0=line, type<0=dot, type=-2=bar(仅plot 1), type=5/-5/-6=用TimeStringSeries,
		// paint=颜色,
		ChartUtil.TimeSeriesFastCollection tsc = //
				plot == 0 ? type < 0 ? tsc1Dot : tsc1Line
						: plot == 1 ? type == -2 ? tsc2Bar : type < 0 ? tsc2Dot : tsc2Line
								: plot == 2 ? type < 0 ? tsc3Dot : tsc3Line
										: plot != 31 ? tsc4Line : tsc4ClockLine;
		// Types 5, -5 and -6 create a TimeStringSeries; every other type a plain TimeSeriesFast.
		ChartUtil.TimeSeriesFast ts = //
				type != 5 && type != -5 && type != -6 ? new ChartUtil.TimeSeriesFast(name, paint)
						: new ChartUtil.TimeStringSeries(name, paint);
		tsc.addSeries(ts);
		// The type is stored on the series after it joins the collection; callers of the returned
		// series can read it back.
		ts.type = type;
		// Registered series are emptied by clear(); pass false to keep a series across chart
		// resets.
		if (isResetOnChartReset)
			addClr(ts);
		return ts;
	}

	/**
	 * Uses the same pane numbers as addSeries (0–2, 31, else pane 4); y2AxisBar is never returned,
	 * so horizontal lines on pane 1 go to y2Axis, not the volume axis.
	 */
	ChartUtil.ValueAxisFast getYAxis(int plot) {
		return plot == 0 ? y1Axis : plot == 1 ? y2Axis
				: plot == 2 ? y3Axis : plot != 31 ? y4Axis : y4ClockAxis;
	}

	/**
	 * Horizontal-line helpers forward to the y axis of the pane chosen by getYAxis.
	 */
	public final void addHorizLine(int plot, double... va) {
		getYAxis(plot).addHorizLine(va);
	}

	public final boolean removeHorizLine(int plot, double... va) {
		return getYAxis(plot).removeHorizLine(va);
	}

	public final void clrHorizLine(int plot) {
		getYAxis(plot).clrHorizLine();
	}

	// 重置数据如下:

	void addClr(InterfacePub.ResetInterface ma) {
		resetList.add(ma);
	}

	void addClr(InterfacePub.ResetInterface... maA) {
		for (InterfacePub.ResetInterface ma : maA)
			resetList.add(ma);
	}

	/**
	 * Calls reset() on each registered object; null entries are skipped. HashSet iteration has no
	 * defined order.
	 */
	public void clear() {
		resetList.forEach(rs -> {
			if (rs != null)
				rs.reset();
		});
	}

	// 取得全部图中数据的x轴范围.
	private long[] getXAxisFull() {
		// Starts with min set to a large positive sentinel and max to its negative, so any real
		// time replaces them; with no data the result keeps min greater than max.
		long[] rangeX = { 2305843009213693951L, -2305843009213693951L };
		// Walks every subplot's datasets; only TimeSeriesFastCollection datasets contribute times.
		combinedXYPlot.getSubplots().forEach((plot) -> {
			((ChartUtil.XYPlotF) plot).forEach((i, tsfc) -> {
				if (tsfc == null)
					return;
				else if (tsfc instanceof ChartUtil.TimeSeriesFastCollection)
					getRangeX((ChartUtil.TimeSeriesFastCollection) tsfc, rangeX);
				else if (tsfc.getSeriesCount() == 0)
					;
				else {
					// A non-empty dataset of any other type adds nothing to the range and only
					// prints a stack trace naming its class.
					for (int n = tsfc.getSeriesCount(); n-- != 0;)
						if (tsfc.getItemCount(n) != 0)
							StringUtil.printStackTrace(
									"未支持对此 数集读时间轴范围. " + tsfc.getClass().getName());
				}
			});
		});
		return rangeX;
	}

	public void setXAxisFull() {
		// 将最小最大X坐标1端各-/+ 5%的空隙.
		long[] rangeX = getXAxisFull();
		double l = rangeX[0], h = rangeX[1], gap = h - l;
		// Only a positive span is applied; with no data the sentinels give a negative span and the
		// axis is left alone. Example: times 1000..3000 give a gap of 100 and a window of
		// 900..3100.
		if (gap > 0) {
			gap *= 0.05;
			setXAxis(l - gap, h + gap);
		}
	}

	public void setXAxis(double ts, double te) {
		// An empty or reversed window is reported through StringUtil.excIndexO and ignored,
		// leaving the axis as it was.
		if (ts >= te) {
			StringUtil.excIndexO("设置x轴的区域错误" + "l=" + ts + ",h=" + te);
			return;
		}
		// JFreeChart's setRange(range, true, false) turns auto range off and sends no change
		// event; the redraw comes from the fireChangeEvent calls inside setRangeY.
		xAxis.setRange(new Range(ts, te), true, false);
		// Each x change refits all four panes' y axes to the data now inside the window; the clock
		// axis (41) is not refitted here.
		setRangeY(1, 2, 3, 4);
	}

	// 显示x轴的区域范围.
	public String getXAxisSetStr() {
		// Produces the same "chartX:l,h" form that setXAxis(String) parses.
		return "chartX:" + xAxis.getLowerBound() + "," + xAxis.getUpperBound();
	}

	/**
	 * Accepts text such as "chartX:900,3100"; anything before the colon is ignored, and text
	 * without a colon after position 0 changes nothing.
	 */
	public void setXAxis(String s) {
		setXAxis(new StringUtil.StringBuilderSplit(s));
	}

	private void setXAxis(StringUtil.StringBuilderSplit s) {
		int i = s.indexOf(':');
		if (i > 0) {
			s.setP(i + 1);
			double ts = s.getCsvValueDouble(), te = s.getCsvValueDouble();
			long[] xrangeFull = getXAxisFull();
			double xs = xrangeFull[0], xe = xrangeFull[1], m = xe - xs;
			// Example: data spans 1000..2000, so m is 70 and the padded span is 930..2070; a
			// requested 3000..4000 lies wholly outside and is replaced by 930..2070. A window
			// overlapping the padded span is kept as given. With no data the request is applied
			// unchecked.
			if (m > 0) {
				// 将最小最大X坐标1端各-/+ 7%的空隙; 设置的区域在全图之外时改用全图.
				m *= 0.07;
				xs -= m;
				xe += m;
				if (te < xs || ts > xe) {
					ts = xs;
					te = xe;
				}
			}
			setXAxis(ts, te);
		}
	}

	/**
	 * Same numbering as setRangeY: 1–4 for the panes and 41 for plot4's clock axis.
	 */
	public final void refresh(int... plotA) {
		setRangeY(plotA);
	}// 供系统调用

	/**
	 * Note the numbering differs from addSeries: here pane 1 is plot1 and 41 is the clock axis,
	 * whereas addSeries uses 0 and 31. Duplicate codes in one call are computed once, so
	 * setRangeY(1, 1, 2) refits plot1 and plot2 each once.
	 */
	public void setRangeY(int... plotA) {
		// plotA[*]=plot区域: 1=plot1, 2=plot2(含成交量轴), 3=plot3, 4=plot4, 41=plot4的第2纵轴.
		// state记录已处理的区域,避免重复计算.
		int state = 0;
		for (int plot : plotA) {
			// The main pane's y range covers both its line and dot collections; the candlestick
			// data in seriesCollection does not take part.
			if (plot == 1 && (state & 2) == 0) {
				state |= 2;
				double[] rangeXY = getRange(tsc1Line, tsc1Dot);
				setRangeY(rangeXY, y1Axis);
				plot1.fireChangeEvent();
			}
			if (plot == 2 && (state & 4) == 0) {
				state |= 4;
				double[] rangeXY = getRange(tsc2Line, tsc2Dot);
				setRangeY(rangeXY, y2Axis);
				// Volume bars get a separate fit on y2AxisBar so bar heights do not squash the
				// line scale of y2Axis.
				setRangeY(getRange(tsc2Bar), y2AxisBar);
				plot2.fireChangeEvent();
			}
			// Only tsc3Line is measured; dots in tsc3Dot do not widen y3Axis.
			if (plot == 3 && (state & 8) == 0) {
				state |= 8;
				double[] rangeXY = getRange(tsc3Line);
				setRangeY(rangeXY, y3Axis);
				plot3.fireChangeEvent();
			}
			// Only tsc4Line is measured; the clock series on y4ClockAxis is fitted separately
			// under code 41.
			if (plot == 4 && (state & 16) == 0) {
				state |= 16;
				double[] rangeXY = getRange(tsc4Line);
				setRangeY(rangeXY, y4Axis);
				plot4.fireChangeEvent();
			}
			// Shares plot4 with code 4, so both fire change events on the same plot.
			if (plot == 41 && (state & 32) == 0) {
				state |= 32;
				double[] rangeXY = getRange(tsc4ClockLine);
				setRangeY(rangeXY, y4ClockAxis);
				plot4.fireChangeEvent();
			}
		}
	}

	/**
	 * Pads 3% of the span at each end. Example: data 100..200 gives a gap of 3 and an axis of
	 * 97..203. A null range (no visible collection) or a zero or negative span (one value, or no
	 * points in the window) leaves the axis unchanged.
	 */
	private void setRangeY(double[] rangeXY, ChartUtil.ValueAxisFast yAxis) {
		if (rangeXY == null)
			return;
		double l = rangeXY[2], h = rangeXY[3], gap = h - l;
		if (gap > 0) {
			gap *= 0.03;
			yAxis.setRange(new Range(l - gap, h + gap), true, true);
		}
	}

	/**
	 * Hidden collections are skipped; if all are hidden the result stays null and the caller
	 * changes nothing.
	 */
	private double[] getRange(ChartUtil.TimeSeriesFastCollection... tscA) {
		double[] rangeXY = null;
		for (ChartUtil.TimeSeriesFastCollection tsc : tscA)
			if (tsc.isVisible)// 仅统计可见的数据集.
				rangeXY = getRangeY(tsc, rangeXY);
		return rangeXY;
	}

	/**
	 * Pane numbers here are 1-based positions in the order the subplots were added, so 1 is plot1
	 * and 4 is plot4.
	 */
	public void clearPlot(int... plotA) {// 清空单个图
		List<ChartUtil.XYPlotF> plots = combinedXYPlot.getSubplots();
		for (int plot : plotA)
			plots.get(plot - 1).clearData();
	}

	private final void clear(ChartUtil.TimeSeriesFastCollection... tscA) {
		for (ChartUtil.TimeSeriesFastCollection tsc : tscA)
			for (int i = tsc.getSeriesCount(); i-- != 0;)
				tsc.getSeries(i).clear();
	}

	private final long[] getRangeX(long[] rangeX, ChartUtil.TimeSeriesFastCollection... tscA) {
		for (ChartUtil.TimeSeriesFastCollection tsc : tscA)
			rangeX = getRangeX(tsc, rangeX);
		return rangeX;
	}

	/**
	 * Takes the first and last item of each non-empty series as its earliest and latest times,
	 * then widens the running min and max with them.
	 */
	private final long[] getRangeX(ChartUtil.TimeSeriesFastCollection tsc, long[] rangeX) {
		if (rangeX == null)
			rangeX = new long[] { 2305843009213693951L, -2305843009213693951L };
		double l = rangeX[0];
		double h = rangeX[1];
		for (int i = tsc.getSeriesCount(); i-- != 0;) {
			ChartUtil.TimeSeriesFast ts = tsc.getSeries(i);
			if (!ts.isEmpty()) {
				// Values are read as doubles and truncated to long on the way back into the array.
				double t = ts.getTimePeriod(0);
				if (t < l)
					l = t;
				t = ts.getTimePeriod(ts.getItemCount() - 1);
				if (t > h)
					h = t;
			}
		}
		rangeX[0] = (long) l;
		rangeX[1] = (long) h;
		return rangeX;
	}

	private final double[] getRangeY(TimeSeriesCollection tsc, double[] rangeXY) {
		if (rangeXY == null)
			rangeXY = new double[] { xAxis.getLowerBound(), xAxis.getUpperBound(),
					Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = tsc.getSeriesCount(); i-- != 0;) {
			ChartUtil.TimeSeriesFast1 ts = (ChartUtil.TimeSeriesFast1) tsc.getSeries(i);
			if (!ts.isEmpty())
				ts.getRangeY(rangeXY);
		}
		return rangeXY;
	}

	/**
	 * Seeds the array with the current x window in slots 0 and 1 and an inverted min/max in slots
	 * 2 and 3, then lets each non-empty series widen slots 2 and 3 for its points.
	 */
	private final double[] getRangeY(ChartUtil.TimeSeriesFastCollection tsc, double[] rangeXY) {
		if (rangeXY == null)
			rangeXY = new double[] { xAxis.getLowerBound(), xAxis.getUpperBound(),
					Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = tsc.getSeriesCount(); i-- != 0;) {
			ChartUtil.TimeSeriesFast ts = tsc.getSeries(i);
			if (!ts.isEmpty())
				ts.getRangeY(rangeXY);// xs,xe,l,h
		}
		return rangeXY;
	}

	/**
	 * Must run before the window is shown; builds renderers first because the pane plots below are
	 * constructed with them.
	 */
	public final JFreeChart initChart() {
		try {
			Font font = new Font("微软雅黑", Font.BOLD, 12);
			// With auto range off, the x axis moves only through setXAxis and starts at DateAxis's
			// default range, which checkXAxis later detects.
			xAxis.setAutoRange(false);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			xAxis.setAutoTickUnitSelection(false);
			xAxis.setTickMarkPosition(DateTickMarkPosition.START);
			xAxis.setLabelFont(font);
			xAxis.setStandardTickUnits(DateAxis.createStandardDateTickUnits());
			xAxis.setDateFormatOverride(df);// 刻度标签内容的日期格式.
			y1Axis.setAutoRange(false);
			y1Axis.setUpperMargin(0.5);
			y1Axis.setLabelFont(font);
			StandardChartTheme standardChartTheme = new StandardChartTheme("CN");
			standardChartTheme.setExtraLargeFont(font);
			standardChartTheme.setRegularFont(font);
			// setChartTheme is static on ChartFactory, so this theme also applies to charts the
			// static helpers below create afterward.
			ChartFactory.setChartTheme(standardChartTheme);
			// 不同模式的render只画本身的xyDataSet.
			initLineRenderer();
			initShapeRenderer();
			initBarRenderer();
			// Candlestick colors: up bodies black, down bodies cyan, with series paints red and
			// cyan.
			CandlestickRenderer candlestickRender = new CandlestickRenderer();
			candlestickRender.setUpPaint(Color.BLACK);
			candlestickRender.setDownPaint(Color.CYAN);
			candlestickRender.setSeriesPaint(1, Color.CYAN);// 0/1=color.
			candlestickRender.setSeriesPaint(0, Color.RED);
			candlestickRender.setAutoWidthMethod(CandlestickRenderer.WIDTHMETHOD_AVERAGE);
			candlestickRender.setAutoWidthGap(0.001d);
			candlestickRender.setSeriesVisibleInLegend(false);
			Color rangeGridlinePaint = new Color(0x6B5C5C);
			// Dataset index 0 holds the candlesticks; dots at index 1 and lines at index 2 overlay
			// them on y1Axis.
			plot1 = new ChartUtil.XYPlotF(seriesCollection, xAxis, y1Axis, candlestickRender);
			plot1.setBackgroundPaint(Color.BLACK);
			plot1.setDomainGridlinesVisible(false);
			plot1.setRangeGridlinePaint(rangeGridlinePaint);
			plot1.setDataset(1, tsc1Dot, shapeRenderer);
			plot1.setDataset(2, tsc1Line, lineRenderer);
			y2Axis.setLabelFont(font);
			y2Axis.setAutoRange(false);
			y2AxisBar.setAutoRange(false);
			// plot2 carries dots, lines and volume bars; only the bar dataset is fitted to
			// y2AxisBar in setRangeY.
			plot2 = new ChartUtil.XYPlotF(tsc2Dot, xAxis, y2Axis, shapeRenderer);// 用于tsc2
			// shapeRenderer+tsc2dot
			plot2.setDataset(1, tsc2Line, lineRenderer);
			plot2.setDataset(2, tsc2Bar, barRenderer);
			plot2.setBackgroundPaint(Color.BLACK);
			plot2.setDomainGridlinesVisible(false);
			plot2.setRangeGridlinePaint(rangeGridlinePaint);
			y3Axis.setLabelFont(font);
			y3Axis.setAutoRange(false);
			plot3 = new ChartUtil.XYPlotF(tsc3Dot, xAxis, y3Axis, shapeRenderer);
			// shapeRenderer+tsc3dot
			plot3.setDataset(1, tsc3Line, lineRenderer);
			plot3.setBackgroundPaint(Color.BLACK);
			plot3.setDomainGridlinesVisible(false);
			plot3.setRangeGridlinePaint(rangeGridlinePaint);
			y4Axis.setLabelFont(font);
			y4ClockAxis.setLabelFont(font);
			y4Axis.setAutoRange(false);
			// plot4 carries lines only: tsc4Line on y4Axis and tsc4ClockLine on its second axis.
			plot4 = new ChartUtil.XYPlotF(tsc4Line, xAxis, y4Axis, lineRenderer);
			// lineRenderer+tsc4Line
			plot4.setDataset(1, tsc4ClockLine, lineRenderer);
			// Adds y4ClockAxis as range axis 1 of plot4 so the clock series can be given its own
			// scale.
			plot4.setRangeAxis(1, y4ClockAxis);
			y4ClockAxis.setTickLabelsVisible(false);
			plot4.setBackgroundPaint(Color.BLACK);
			plot4.setDomainGridlinesVisible(false);
			plot4.setRangeGridlinePaint(rangeGridlinePaint);
			// After every full redraw the XOR crosshair on screen is gone, so yMouseLine is set to
			// -1 to stop the next mouse move from "erasing" a line that is no longer there and
			// leaving a stray one. chartPanel is read at draw time, after initJframe has assigned
			// it.
			combinedXYPlot = new CombinedDomainXYPlot(xAxis) {
				private static final long serialVersionUID = -6146441849044954407L;

				public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState,
						PlotRenderingInfo info) {
					super.draw(g2, area, anchor, parentState, info);
					chartPanel.yMouseLine = -1;
				}
			};
			// The weights 16:3:2:2 split the height, so plot1 gets 16/23 of it; for 690 pixels
			// that is about 480 for plot1, 90 for plot2 and 60 each for plot3 and plot4.
			combinedXYPlot.add(plot1, 16);
			combinedXYPlot.add(plot2, 3);
			combinedXYPlot.add(plot3, 2);
			combinedXYPlot.add(plot4, 2);
			combinedXYPlot.setGap(0);
			// Legend off and no title; the combined plot is the chart's only plot.
			return new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, combinedXYPlot, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lines only, no shapes; series 0–2 get white, yellow and magenta by index.
	 */
	private void initLineRenderer() {
		lineRenderer = new ChartUtil.XYLineAndShapeRendererF(true, false);
		lineRenderer.setBaseItemLabelsVisible(true);
		lineRenderer.setSeriesShapesVisible(0, false);
		lineRenderer.setSeriesShapesVisible(1, false);
		lineRenderer.setSeriesShapesVisible(2, false);
		lineRenderer.setSeriesPaint(0, Color.WHITE);
		lineRenderer.setSeriesPaint(1, Color.YELLOW);
		lineRenderer.setSeriesPaint(2, Color.MAGENTA);
	}

	private void initShapeRenderer() {
		// Shapes only, no connecting lines, used for the dot collections.
		shapeRenderer = new ChartUtil.XYLineAndShapeRendererF(false, true);
		shapeRenderer.setBaseItemLabelsVisible(true);
		shapeRenderer.setSeriesPaint(0, Color.WHITE);
		shapeRenderer.setSeriesPaint(1, Color.YELLOW);
		shapeRenderer.setSeriesPaint(2, Color.MAGENTA);
	}

	/**
	 * Plain flat bars with outlines; series 0 is filled black with a red outline and series 1
	 * cyan, mirroring the candle colors.
	 */
	private void initBarRenderer() {
		barRenderer = new ChartUtil.XYBarRendererF();
		barRenderer.setDrawBarOutline(true);
		barRenderer.setBarPainter(new StandardXYBarPainter());// 去掉渐变效果.
		// A margin of 0.3 trims 30% off each bar's width so neighbouring bars stay apart.
		barRenderer.setMargin(0.3);
		barRenderer.setSeriesPaint(0, Color.BLACK);
		barRenderer.setSeriesPaint(1, Color.CYAN);
		barRenderer.setSeriesOutlinePaint(0, Color.RED);
		barRenderer.setSeriesOutlinePaint(1, Color.CYAN);
		barRenderer.setSeriesVisibleInLegend(false);// 不显示图例.
		barRenderer.setShadowVisible(false);// 去掉阴影.
	}

	private void addData() {// test
		seriesClose.clear();
		long t = 1000;
		for (int i = 200; i-- != 0;) {
			t += 1000;
			seriesClose.add(t, i / 5 + 700);
		}
	}

	/**
	 * The first call builds and shows the window; later calls refit y axes of panes 1–4 unless
	 * checkXAxis has just set a full x window, which refits them itself.
	 */
	public void visible() {
		if (jframe != null) {
			if (!checkXAxis())
				setRangeY(1, 2, 3, 4);
		} else
			initJframe();
	}

	/**
	 * Converts panel pixels to axis values using the panel's current screen data area; returns
	 * null only when both coordinates are negative, and a negative coordinate leaves its slot at
	 * 0. Callers here pass y = -1 and read only slot 0.
	 */
	private double[] getChartXY(int x, int y) {
		if (x < 0 && y < 0)
			return null;
		double[] result = new double[2];
		Rectangle2D plotArea = chartPanel.getScreenDataArea();
		XYPlot plot = chartPanel.getChart().getXYPlot();
		if (x >= 0)
			result[0] = xAxis.java2DToValue(x, plotArea, plot.getDomainAxisEdge());
		if (y >= 0)
			result[1] = xAxis.java2DToValue(y, plotArea, plot.getRangeAxisEdge());
		return result;
	}

	/**
	 * Scales the window about the data value under pixel x so that point stays fixed. Positive
	 * steps widen the window (zoom out), negative steps narrow it.
	 */
	private void zoomXAxis(int scaleN, int x) {
		double chartX = getChartXY(x, -1)[0];
		double ts = xAxis.getLowerBound();
		double te = xAxis.getUpperBound();
		// Example: window 0..1000, cursor at 500, scaleN = 1 gives scale 1.08 and window
		// -40..1040; scaleN = -1 gives 0.92 and 40..960. At scaleN ≤ -13 the scale turns negative,
		// the bounds reverse and setXAxis rejects them.
		double scale = 1D + scaleN * 0.08D;
		ts = (chartX - ((chartX - ts) * scale));
		te = (chartX + ((te - chartX) * scale));
		setXAxis(ts, te);
	}

	/**
	 * Shifts the window by a fraction of its width, positive moving toward later times. Example:
	 * 0..1000 with 0.03 becomes 30..1030.
	 */
	private void moveXAxis(double moveLeft) {
		double ts = xAxis.getLowerBound();
		double te = xAxis.getUpperBound();
		double m = te - ts;
		if (m > 0) {
			m *= moveLeft;
			setXAxis(ts + m, te + m);
		}
	}

	void synchChart() {

	}

	/**
	 * Pixel x of an open selection's first press, or -1 when no selection is open.
	 */
	private int mouseSelectXstart = -1;
	private int mousePressedX;
	/**
	 * Data-axis start and end of the last selection; the start holds the same sentinel as
	 * getXAxisFull's min when there is none, and that value is what saveSetToFile writes and
	 * restoreSetFromFile skips.
	 */
	private long mouseSelectChartXstart = -2305843009213693951L, mouseSelectChartXend;
	/**
	 * Callback receiving selected ranges as (start, end); with none set, selections are tracked
	 * but nothing is processed.
	 */
	public InterfacePub.OperationLongLInterface mouseSelectData;
	private boolean isMouseDragged;

	/**
	 * The bounds are passed in ascending order. mouseSelectChartXend keeps the end so saveSetToFile can
	 * store it.
	 */
	private void processMouseSelectData(int xend) {
		// Also invoked on every mouse move while a selection is open, so the callback sees the
		// range follow the cursor before the second click fixes it.
		if (mouseSelectData != null) {
			long xStart = mouseSelectChartXstart, xEnd = (long) getChartXY(xend, -1)[0];
			if (xStart > xEnd) {
				long t = xStart;
				xStart = xEnd;
				xEnd = t;
			}
			mouseSelectChartXend = xEnd;
			mouseSelectData.process(xStart, xEnd);
		}
	}

	/**
	 * Panel that draws an XOR crosshair following the mouse; xMouseLine and yMouseLine hold the
	 * last drawn position, and yMouseLine of -1 means no crosshair is on screen.
	 */
	public static class ChartPanelMouse extends ChartPanel {
		private static final long serialVersionUID = -3549987086497569004L;
		private int xMouseLine = -1;
		private int yMouseLine = -1;
		private int wLine;
		private int hLine;

		public ChartPanelMouse(JFreeChart chart) {
			super(chart);
		}

		// 用异或模式画十字线, 同一位置再画一次即擦除.
		void drawMouseLine(int x, int y) {
			Graphics g = super.getGraphics();
			g.setXORMode(Color.BLUE);
			int w = super.getWidth();
			int h = super.getHeight();
			g.drawLine(0, y, w, y);
			g.drawLine(x, 0, x, h);
			g.dispose();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// Redrawing the old crosshair first erases it, so only one crosshair is visible at a
			// time.
			if (yMouseLine >= 0)
				drawMouseLine(xMouseLine, yMouseLine);
			drawMouseLine(xMouseLine = e.getX(), yMouseLine = e.getY());
		}
	}

	/**
	 * Used by the static line-chart helpers so their panels get the crosshair without the K-chart
	 * handlers.
	 */
	private static class ChartPanelMouse1 extends ChartPanelMouse {
		private static final long serialVersionUID = -39146345197666947L;

		public ChartPanelMouse1(JFreeChart chart) {
			super(chart);
		}

		// 重画后原十字线已不在,须重置.
		@Override
		public void repaint(long tm, int x, int y, int width, int height) {
			super.repaint(tm, x, y, width, height);
			super.yMouseLine = -1;
		}
	}

	/**
	 * Returns at once if the window exists, so the panel and listeners are attached only once.
	 */
	private void initJframe() {
		if (jframe != null)
			return;
		// The anonymous panel overrides the mouse methods without calling ChartPanel's versions,
		// so ChartPanel's built-in drag-rectangle zooming does not run; all navigation is done
		// through setXAxis here.
		chartPanel = new ChartPanelMouse(initChart()) {
			private static final long serialVersionUID = -2743119781348675761L;

			@Override
			public void mouseClicked(MouseEvent e) {
				int button = e.getButton();
				if (button == MouseEvent.BUTTON1) {// left
					// Left double click within 30 pixels of the panel bottom resets to the full
					// data range.
					if (e.getClickCount() == 2 && e.getY() >= super.getHeight() - 30) {
						setXAxisFull();
						if (isSynchChart)
							synchChart();
					}
				} else if (button == MouseEvent.BUTTON3) {// right
					// Right click zooms in one step about the click point; clicks in the leftmost
					// 30 pixels are ignored.
					if (e.getX() >= 30) {
						zoomXAxis(-1, e.getX());
						if (isSynchChart)
							synchChart();
					}
				}
			}

			// 左键第一次按下记录选取起点,第二次按下结束选取并处理选取区域.
			@Override
			public void mousePressed(MouseEvent e) {
				// Stored for every button because right-button drags pan from this anchor.
				mousePressedX = e.getX();
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (mouseSelectXstart < 0)
						mouseSelectChartXstart = (long) getChartXY(mouseSelectXstart = e.getX(), -1)[0];
					else {
						// A second press at the same pixel as the first cancels the selection,
						// restoring the start sentinel without calling the callback; a different
						// pixel completes it.
						if (mouseSelectXstart != mousePressedX) {
							processMouseSelectData(mousePressedX);
							drawMouseLine(super.xMouseLine = e.getX(), e.getY());
							super.yMouseLine = -1;
						} else
							mouseSelectChartXstart = -2305843009213693951L;
						mouseSelectXstart = -1;
					}
				} else if (e.getButton() == MouseEvent.BUTTON3)
					isMouseDragged = true;
			}

			// Clears the drag flag and moves the anchor far away so a stale anchor is not used.
			@Override
			public void mouseReleased(MouseEvent e) {
				isMouseDragged = false;
				mousePressedX = -1 << 29;
			}

			// Empty overrides keep ChartPanel's own handling of these events from running.
			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (isMouseDragged) {
					int x = e.getX();
					// Each pixel of drag shifts the window by 0.25% of its width in the opposite
					// direction; dragging 40 pixels left moves the window 10% toward later times.
					moveXAxis((mousePressedX - x) * 0.0025);
					mousePressedX = x;
					if (isSynchChart)
						synchChart();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// Erases the previous crosshair before deciding whether to draw a new one.
				if (super.yMouseLine >= 0)
					drawMouseLine(super.xMouseLine, super.yMouseLine);
				// While a selection is open the crosshair is not drawn; the selection callback is
				// updated instead.
				if (mouseSelectXstart >= 0) {
					processMouseSelectData(e.getX());
					super.yMouseLine = -1;
				} else
					drawMouseLine(super.xMouseLine = e.getX(), super.yMouseLine = e.getY());
			}
		};
		// Wheel steps are summed and applied as one zoom, which also avoids refitting y axes on
		// every notch.
		chartPanel.addMouseWheelListener(new MouseWheelListener() {
			int mouseWheelCount = 0, mouseWheelX;
			// 累计30ms内的滚动量后一次缩放.
			final Timer runTimer = new Timer(30, (e) -> {
				// Runs on the Swing event thread when the timer fires. Example: three notches
				// toward the user... rotation -1 each within 30 ms sums to 3, scale 1.24, one
				// zoom-out step.
				zoomXAxis(mouseWheelCount, mouseWheelX);
				if (isSynchChart)
					synchChart();
				mouseWheelCount = 0;
			});
			{
				// Non-repeating, so restart() in each wheel event pushes the single zoom back
				// until scrolling pauses for 30 ms.
				runTimer.setRepeats(false);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				runTimer.restart();
				// The rotation is negated, so rolling the wheel away from the user (negative
				// rotation) zooms out.
				mouseWheelCount += -e.getWheelRotation();
				mouseWheelX = e.getX();
			}
		});
		// The closing handler saves settings through windowClosingProcess.
		jframe = new WindowUtil.JFrameClosing(() -> {
			return windowClosingProcess();
		});
		jframe.add(chartPanel, BorderLayout.CENTER);
		jframe.pack();
		// Runs after pack() so restored bounds replace the packed size, and before setVisible so
		// the window first appears at its saved place with the saved x window.
		restoreSetFromFile();
		jframe.setVisible(true);
		// Closing this window ends the whole application.
		jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Up zooms out and down zooms in about the crosshair's x, and only once the mouse has
		// moved over the panel; right and left pan by 3% of the window width.
		JPanelPub.WindowKeyListener keyListener = new JPanelPub.WindowKeyListener(jframe, (key) -> {
			if (key >= 0)
				if ((key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN)) { // 上下:缩放
					if (chartPanel.xMouseLine >= 0)
						zoomXAxis(key == KeyEvent.VK_UP ? 1 : -1, chartPanel.xMouseLine);
				} else if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT)// 左右:移动
					moveXAxis(key == KeyEvent.VK_RIGHT ? 0.03 : -0.03);
		});
		chartPanel.addKeyListener(keyListener);
	}

	/**
	 * Always returns true after saving.
	 */
	boolean windowClosingProcess() {
		saveSetToFile();
		return true;
	}

	/**
	 * Persistence is off while fileSet is null or empty, or before the window exists.
	 */
	public void saveSetToFile() {
		if (jframe != null && fileSet != null && !fileSet.isEmpty()) {
			jframe.setVisible(true);
			Rectangle ra = jframe.getBounds();
			StringBuffer sb = new StringBuffer(120);// 窗口位置+x轴范围+鼠标选取区域
			sb.append("jframe:").append(ra.x).append(',').append(ra.y).append(',').append(ra.width).append(',')
					.append(ra.height).append('\n');
			sb.append("chartX:").append((long) xAxis.getLowerBound()).append(',')
					.append((long) xAxis.getUpperBound()).append('\n');
			// Writes the sentinel start when no selection is kept; restore ignores that line then.
			sb.append("mouseSelect:").append(mouseSelectChartXstart).append(',').append(mouseSelectChartXend).append('\n');
			// Extra lines from appendSet follow; restoreSetFromFile passes them to initSet
			// numbered from 0.
			appendSet(sb);
			FileUtil.writeFile(fileSet, sb);
		}
	}

	/**
	 * Empty hook for subclasses; whatever it writes must be readable by initSet in the same order.
	 */
	void appendSet(StringBuffer sb) {
	}

	/**
	 * Empty hook receiving settings lines from the fourth line on, with n counted from 0.
	 */
	void initSet(int n, StringUtil.StringBuilderSplit s) {
	}

	/**
	 * Requires jframe to exist, since it sets bounds on it; initJframe calls it once the frame is
	 * packed.
	 */
	public void restoreSetFromFile() {
		if (fileSet != null) {
			File f = new File(fileSet);
			if (f.exists() && f.isFile())
				FileUtil.readLineFile(f, (n, s) -> {
					int i = s.indexOf(':');
					if (i > 0) {
						s.setP(i + 1);
						// Each line's prefix before the colon is ignored; meaning comes only from
						// the line number n.
						if (n == 0) {
							int x, y, w, h;
							x = s.getCsvValueInt();
							y = s.getCsvValueInt();
							w = s.getCsvValueInt();
							h = s.getCsvValueInt();
							// Saved bounds are used only if the size is plausible and at least
							// part of the window lands on screen; for example x = -1190 with w =
							// 1200 leaves 10 pixels, fails x + w > 20, and falls back to
							// 0,0,1200,600.
							if (w > 200 && h > 100 && w < JPanelPub.ScreenSize.width * 3 / 2
									&& h < JPanelPub.ScreenSize.height * 3 / 2 && x + w > 20
									&& x < JPanelPub.ScreenSize.width - 50 && y + h > 60
									&& y < JPanelPub.ScreenSize.height)
								jframe.setBounds(x, y, w, h);
							else
								jframe.setBounds(0, 0, 1200, 600);
						} else if (n == 1)
							setXAxis(s);
						else if (n == 2) {
							i = s.indexOf(':');
							if (i > 0) {
								s.setP(i + 1);
								long ts = s.getCsvValueLong();
								long te = s.getCsvValueLong();
								// Skips the no-selection sentinel; a real selection is replayed to
								// the callback only if one is set.
								if (ts != -2305843009213693951L) {
									if (mouseSelectData != null) {
										mouseSelectChartXstart = ts;
										mouseSelectChartXend = te;
										mouseSelectData.process(ts, te);
									}
								}
							}
						} else
							initSet(n - 3, s);
					}
					return true;
				});
		}
		// Covers a missing or unreadable file, where the packed size may be tiny.
		if (jframe.getWidth() < 100)
			jframe.setBounds(0, 0, 1200, 600);
		// If no saved x window was applied, the axis still has its default range and is set to the
		// full data range.
		checkXAxis();
	}

	/**
	 * Returns true only when it replaced the default 0..1 range; with no data it leaves the axis
	 * and returns false.
	 */
	private boolean checkXAxis() {
		// Exactly 0..1 is treated as "never set"; the full range is padded 7% on each side, as in
		// setXAxis(String), and truncated to long.
		if (xAxis.getLowerBound() == 0.0 && xAxis.getUpperBound() == 1) {
			long[] xrangeFull = getXAxisFull();
			double xs = xrangeFull[0], xe = xrangeFull[1], m = xe - xs;
			if (m > 0) {
				m *= 0.07;
				xs -= m;
				xe += m;
				setXAxis((long) xs, (long) xe);
				return true;
			}
		}
		return false;
	}

	/**
	 * Settings file path; null disables both saving and restoring.
	 */
	private String fileSet;

	public void setSaveFile(String file) {
		fileSet = file;
	}

	/**
	 * Created lazily by initJframe; null means the window has not been built.
	 */
	protected WindowUtil.JFrameClosing jframe;
	private ChartPanelMouse chartPanel;

	@Override
	public void close() throws IOException {
	}

	/**
	 * Fixed 3-row by 5-column sample used by main1.
	 */
	static CategoryDataset getDataset() {
		double[][] data = new double[][] { { 672, 766, 223, 540, 126 }, { 325, 521, 210, 340, 106 },
				{ 332, 256, 523, 240, 526 } };
		String[] rowKeys = { "苹果", "梨子", "葡萄" };
		String[] columnKeys = { "北京", "上海", "广州", "成都", "深圳" };
		CategoryDataset dataset = DatasetUtilities.createCategoryDataset(rowKeys, columnKeys, data);
		return dataset;
	}

	/**
	 * Each statistic becomes one row keyed by its index ("0", "1", ...), and its keys become
	 * column keys. Values are sorted by key first because the dataset keeps columns in
	 * first-insertion order; statistics with keys {5, 2} and {3} give columns "2", "3", "5". The
	 * stable sort keeps row order within a column.
	 */
	public static ChartPanel createBarChart(String title, DataPub.NumericalStatistic... nsA) {
		int size = nsA.length;
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		class ColumnValue {
			final int column;
			final Comparable rowKey;
			final double value;

			ColumnValue(int column, Comparable rowKey, double value) {
				this.column = column;
				this.rowKey = rowKey;
				this.value = value;
			}
		}
		List<ColumnValue> dataList = new ArrayList<>(128);
		for (int i = 0; i < size; i++) {
			DataPub.NumericalStatistic ns = nsA[i];
			Comparable rowKey = String.valueOf(i);
			for (int n = 0, len = ns.size(); n < len; n++)
				dataList.add(new ColumnValue(ns.getKey(n), rowKey, ns.getValue(n)));
		}
		dataList.sort((o1, o2) -> o1.column - o2.column);
		for (int i = 0, len = dataList.size(); i < len; i++) {
			ColumnValue cv = dataList.get(i);
			dataset.addValue(cv.value, cv.rowKey, String.valueOf(cv.column));
		}
		return createBarChart(title, dataset);
	}

	/**
	 * Applies a bold 12-point font to the chart title and to the axis labels and domain tick
	 * labels.
	 */
	static void setFontChinese(JFreeChart chart) {
		setFontChinese(chart, new Font("宋体", Font.BOLD, 12));
	}

	/**
	 * Works only on charts with a CategoryPlot; getCategoryPlot throws ClassCastException for
	 * others.
	 */
	static void setFontChinese(JFreeChart chart, Font font) {
		TextTitle title = chart.getTitle();
		if (null != title)
			title.setFont(font);

		CategoryPlot plot = chart.getCategoryPlot();
		CategoryAxis domainaxis = plot.getDomainAxis();
		domainaxis.setLabelFont(font);
		domainaxis.setTickLabelFont(font);
		plot.getRangeAxis().setLabelFont(font);
	}

	/**
	 * 柱形图：生成一个
	 * 
	 * @param title
	 *            柱形图的名称
	 * @param dataset
	 *            数据集
	 * @return panel 面板
	 */
	public static ChartPanel createBarChart(String title, CategoryDataset dataset) {
		// No axis labels, legend, tooltips or URLs.
		JFreeChart chart = ChartFactory.createBarChart(title, null, null, dataset, PlotOrientation.VERTICAL, false,
				false, false);
		// 关闭文字抗锯齿。
		chart.setTextAntiAlias(false);
		// 设置图片标题和坐标轴标题中的中文乱码问题。
		setFontChinese(chart);

		// 获取坐标面板。
		CategoryAxis domainaxis = chart.getCategoryPlot().getDomainAxis();
		// Overrides the bold 12-point tick font that setFontChinese just set.
		Font font = new Font("宋体", Font.PLAIN, 9);
		domainaxis.setTickLabelFont(font);// 坐标轴标尺值字体。

		// 设置图片的背景色。
		chart.setBackgroundPaint(Color.WHITE);
		// 获取坐标轴面板。
		CategoryPlot plot = chart.getCategoryPlot();
		// 获取横坐标axis。
		CategoryAxis domainAxis = plot.getDomainAxis();
		plot.setDomainAxis(domainAxis);
		// 设置横坐标显示标题的倾斜度值。
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		ValueAxis rangeAxis = plot.getRangeAxis();
		plot.setRangeAxis(rangeAxis);
		// 设置坐标轴的顶部距离
		rangeAxis.setUpperMargin(0.02D);
		// 设置坐标轴的底部距离
		rangeAxis.setLowerMargin(0.02D);

		// Replaces the renderer the theme created, so only the settings below apply; the first
		// three rows are red, blue and green.
		BarRenderer renderer = new BarRenderer();
		plot.setRenderer(renderer);

		// 设置边框的基本颜色。
		renderer.setBaseOutlinePaint(Color.BLACK);
		// 设置条形图颜色。
		renderer.setSeriesPaint(0, new Color(255, 0, 0));
		// 设置条形图颜色。
		renderer.setSeriesPaint(1, new Color(0, 100, 255));
		// 设置条形图颜色。
		renderer.setSeriesPaint(2, Color.GREEN);
		// 设置柱子间距。
		renderer.setItemMargin(0.1D);

		// 不显示数值标签。
		renderer.setItemLabelsVisible(false);
		renderer.setItemLabelGenerator((new StandardCategoryItemLabelGenerator()));

		// 阴影开关。
		renderer.setShadowVisible(false);

		plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		return new ChartPanel(chart);
	}

	/**
	 * Category line chart; the range axis always includes zero, so all-positive data starts at the
	 * baseline.
	 */
	public static ChartPanel createLineChart(String title, CategoryDataset dataset) {
		JFreeChart chart = ChartFactory.createLineChart(title, // 标题
				null, // 目录轴的显示标签
				null, // 数值轴的显示标签
				dataset, // 数据集
				PlotOrientation.VERTICAL, // 垂直显示图形
				false, // 不显示图例
				true, // 工具提示
				false); // URL链接
		CategoryPlot plot = chart.getCategoryPlot();
		plot.setBackgroundPaint(Color.white); // 背景色
		// 关闭文字抗锯齿
		chart.setTextAntiAlias(false);
		// 解决乱码
		setFontChinese(chart);
		// 数据轴
		NumberAxis nf = (NumberAxis) plot.getRangeAxis();
		// 轴数值是否包含0轴
		nf.setAutoRangeIncludesZero(true);
		// The label angle is in radians.
		nf.setUpperMargin(0.02d);
		nf.setLabelAngle(0.3);
		// The cast holds because ChartFactory.createLineChart installs a LineAndShapeRenderer.
		LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, Color.pink);// 曲线颜色
		renderer.setSeriesPaint(1, new Color(0, 100, 255)); // 曲线颜色
		renderer.setSeriesPaint(2, Color.green); // 曲线颜色
		renderer.setSeriesPaint(3, new Color(24, 68, 100));
		ChartPanelMouse chartPanel = new ChartPanelMouse1(chart);
		return chartPanel;
	}

	/**
	 * Series paints are applied by index in argument order, which matches their order in the
	 * dataset; the hidden time axis leaves only the value axis visible.
	 */
	public static ChartPanel createLineChart(String title, ChartUtil.TimeSeriesFast1... tsfA) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for (ChartUtil.TimeSeriesFast1 tsf : tsfA)
			dataset.addSeries(tsf);
		JFreeChart chart = ChartFactory.createTimeSeriesChart(title, // 标题
				null, // 时间轴的显示标签
				null, // 数值轴的显示标签
				dataset, // 数据集
				false, // 不显示图例
				false, // 工具提示
				false); // URL链接
		chart.setBackgroundPaint(Color.white); // 背景色
		// 获得 XYPlot 对象
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.pink);
		plot.setRangeGridlinePaint(Color.pink);
		plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 10.0));
		// 对 X轴进行设置
		ValueAxis xAxis = plot.getDomainAxis();
		xAxis.setVisible(false);

		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		int i = 0;
		// The false argument sets each paint without firing a change event.
		for (ChartUtil.TimeSeriesFast1 tsf : tsfA)
			renderer.setSeriesPaint(i++, tsf.paint, false);
		ChartPanelMouse chartPanel = new ChartPanelMouse1(chart);
		return chartPanel;
	}

	/**
	 * Same layout as the TimeSeriesFast1 overload, but the series go into a
	 * TimeSeriesFastCollection with no y axis bound to it.
	 */
	public static ChartPanel createLineChart(String title, ChartUtil.TimeSeriesFast... tsfA) {
		ChartUtil.TimeSeriesFastCollection dataset = new ChartUtil.TimeSeriesFastCollection(null);
		for (ChartUtil.TimeSeriesFast tsf : tsfA)
			dataset.addSeries(tsf);
		JFreeChart chart = ChartFactory.createTimeSeriesChart(title, // 标题
				null, // 时间轴的显示标签
				null, // 数值轴的显示标签
				dataset, // 数据集
				false, // 不显示图例
				false, // 工具提示
				false); // URL链接
		chart.setBackgroundPaint(Color.white); // 背景色
		// 获得 XYPlot 对象
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.pink);
		plot.setRangeGridlinePaint(Color.pink);
		plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 10.0));
		// 对 X轴进行设置
		ValueAxis xAxis = plot.getDomainAxis();
		xAxis.setVisible(false);

		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		int i = 0;
		for (ChartUtil.TimeSeriesFast tsf : tsfA)
			renderer.setSeriesPaint(i++, tsf.paint, false);
		ChartPanelMouse chartPanel = new ChartPanelMouse1(chart);
		return chartPanel;
	}

	/**
	 * Demo entry point; the bounds set after pack() replace the packed size.
	 */
	public static void main1(String[] args) {
		JFrame jframe = new JFrame();

		ChartPanel chartPanel = createLineChart("水果销量图统计", getDataset());
		jframe.add(chartPanel, BorderLayout.CENTER);

		jframe.pack(); // 将jframe的大小自动调整为chartPanel的大小
		jframe.setBounds(700, 20, 600, 200);
		jframe.setVisible(true);
		jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
