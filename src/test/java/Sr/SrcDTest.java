/*
 * Drives the SrcD backtest chart program from start to end. Setup writes 7 days of tick CSV and
 * converts it to the TICK file. Tests with @Order run in sequence and share the static b, panel
 * and x, which the Order(2) test sets, so later tests depend on it and on the settings files
 * earlier tests leave. Some tests launch main or training mode in a child JVM through run() and
 * check the printed report. Others start a second window in this JVM and send it mouse, key and
 * button events on the Swing event thread through edt(), post(), click() and get(). A few tests
 * check the DataPub statistics and trade records directly.
 */
package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.ValueAxis;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import PaC.FileUtil;
import PaC.NetLink;
import PaC.StringUtil;

/**
 * 回测图表程序. 在测试的工作文件夹(target/srcd-work)里生成7天的tick csv, 转为 D:\data\tick\tq/TA2301.tick,
 * 像 main 一样启动, 然后向窗口的部件发送事件.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SrcDTest {
	static final String TICK = "D:\\data\\tick\\tq/TA2301.tick", CSV = "D:\\data\\tick\\tq/TA2301.csv";
	/**
	 * 7 days of 63000 rows is 441000. Less 199 gives 440801, the count main reports, and less
	 * visKLOff gives the number of bars charted.
	 */
	static final int CHARTED = 7 * 63000 - 199 - SrcD.visKLOff;	// 预读200个未来K线中1个已用
	/**
	 * Set by the Order(2) test. Every later GUI test uses it.
	 */
	static SrcD b;
	static ChartPanel panel;
	static ValueAxis x;

	@BeforeAll
	static void files() throws Exception {
		// Everything under both folders is removed first so no file from an earlier run is reused.
		for (String d : new String[] { "d:", "D:\\data\\tick\\tq" })
			if (new File(d).exists())
				try (var w = Files.walk(Path.of(d))) {
					// The reverse path order visits files before the folders that hold them, so
					// each folder is empty when it is deleted.
					w.sorted((p, q) -> q.compareTo(p)).forEach(p -> p.toFile().delete());
				}
		TickCsv.write(new File(CSV), 7);
		assertTrue(ReadDataScr.csvToTickFileF(true, 0, new StringUtil.DateString("yyyy-MM-dd HH:mm:ss.S"), "GBK", CSV, TICK));
	}

	/** 1a: 像用户一样启动 main (另一个进程, 同一个工作文件夹): 读tick文件, 画图, 打印报告 */
	@Test
	@Order(1)
	void mainChartsTickFileAndReports() throws Exception {
		// The child process is stopped at the first line containing "总信号数量". Only the lines before
		// it are checked.
		String out = run("Sr.SrcD", "总信号数量");
		assertTrue(out.contains("添加的K线数据数量440801(插值数0,占0%), 共7天") && out.contains("交易: ") && out.contains("交易次数"), out);
		assertTrue(out.contains("2sK线: 的有效波段起始长度是") && !out.contains("Exception"), out);
	}

	/** 运行一个程序直到输出含end的行, 然后结束它 */
	static String run(String main, String end, String... args) throws Exception {
		// The child uses the same Java home and class path as the test JVM.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		StringBuilder sb = new StringBuilder();
		try (var r = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			// Reading stops at the end line, which is not included, or when the stream ends.
			for (String line; (line = r.readLine()) != null && !line.contains(end);)
				sb.append(line).append('\n');
		} finally {
			// destroy ends the child once the end line has been seen, even if it is still running.
			p.destroy();
		}
		return sb.toString();
	}

	/** 训练模式的启动 (main只能启动回测模式) */
	public static void main(String[] args) throws Exception {
		// args[0] is the state passed to the constructor, and args[1] is the tick file.
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("完成");
		// System.exit ends the process even while its windows are open, after "完成" has signalled
		// run().
		System.exit(0);
	}

	/** 程序的第二个窗口: 与 main 相同的启动, 得到对象以便检查 */
	static SrcD start(int state, String file) throws Exception {
		// The int constructor is reached through reflection with setAccessible.
		Constructor<SrcD> c = SrcD.class.getDeclaredConstructor(int.class);
		c.setAccessible(true);
		SrcD s = c.newInstance(state);
		s.init();
		// The last session runs from 21:00 to 2:00, past midnight.
		s.setDailyTransTimeArray("9:00~10:15,10:30~11:30,13:30~15:00,21:00~2:00");
		// The converter uses the same settings as files(), and each record is decoded with
		// readLenData against the shared buffer.
		s.readCsv(file, (csvFile, resultFile) -> ReadDataScr.csvToTickFileF(true, 0, new StringUtil.DateString("yyyy-MM-dd HH:mm:ss.S"), "GBK", csvFile, resultFile),
				(src, kldBuf, result) -> result.readLenData(src, kldBuf));
		return s;
	}

	/** 1b, 1g: 打开一个csv (未知合约): 转为旁边的 .tick 后画图, 合约加入列表并测出最小价格波动; 刷新重读 */
	@Test
	@Order(2)
	void openCsvConvertsOnceAndAddsContract() throws Exception {
		// State 2 is the state in which the Order(2) test's window is checked.
		b = start(2, TICK);
		panel = find(b.jframe, ChartPanel.class, null).get(0);
		x = panel.getChart().getXYPlot().getDomainAxis();
		String csv = "D:\\data\\tick\\tq/螺纹钢hc2305.csv";
		Files.copy(Path.of(CSV), Path.of(csv));
		edt(() -> b.loadCsvFile(csv));
		File tick = new File("D:\\data\\tick\\tq/螺纹钢hc2305.tick");
		assertTrue(tick.isFile());
		assertEquals(CHARTED, b.seriesClose.size());
		assertTrue(b.jframe.getTitle().startsWith(csv + " , 数据数量 " + CHARTED));
		String list = Files.readString(Path.of(SrcD.contractListFile));
		assertTrue(list.contains("hc2305=") && list.contains("TA2301="), list);
		// hc2305 is a new contract, so its minimum price change is measured from the data, here
		// 2.0.
		assertEquals(2.0, ReadDataScr.contractInfoMap.get("hc2305").minPriceChange);

		long modified = tick.lastModified();
		// The pause lets a second conversion show up as a changed lastModified time.
		Thread.sleep(20);
		click("刷新");
		assertEquals(modified, tick.lastModified());	// 不再转换
		assertEquals(CHARTED, b.seriesClose.size());
		// A refresh must not add a second control bar or a second listener on the capital-curve
		// button.
		assertEquals(1, find(b.jframe, AbstractButton.class, "刷新").size());	// 控制栏只建一次
		assertEquals(1, find(b.jframe, AbstractButton.class, "显示资金曲线图").get(0).getActionListeners().length);
	}

	/** 1c: 复选框改变状态, 写入设置文件, 下次启动恢复 */
	@Test
	@Order(3)
	void checkBoxesSavedAndRestored() throws Exception {
		assertFalse(b.seriesLow.isVisible);
		click("显示买卖价");
		click("显示时钟曲线");
		assertTrue(b.seriesLow.isVisible && b.seriesHigh.isVisible && b.tsc4ClockLine.isVisible);
		// Seven flags. After the two clicks, the 5th and 7th flags are set.
		assertEquals("Selected:f,f,f,f,t,f,t", Files.readString(Path.of(SrcD.setFile)).trim());

		int frames = Frame.getFrames().length;
		click("显示资金曲线图");
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f.getTitle() != null && f.getTitle().startsWith("盈亏￥")));
		click("显示波段时长的统计");
		// The length statistics are printed during the refresh, so standard output is captured
		// around it.
		String out = stdout(() -> {
			click("刷新");
			return null;
		});
		assertTrue(out.contains("测试指标的 上涨波段长度的统计") && out.contains("上涨波段长度的统计"), out);
		// The capital curve and the four statistics charts each open a frame.
		assertTrue(Frame.getFrames().length >= frames + 5);	// 资金曲线和4个统计图

		click("测试全部");
		assertEquals("Selected:f,t,t,t,t,f,t", Files.readString(Path.of(SrcD.setFile)).trim());
		Constructor<SrcD> c = SrcD.class.getDeclaredConstructor(int.class);
		c.setAccessible(true);
		// A new instance reads the settings file when it is built, so it shows the saved check
		// boxes.
		SrcD next = c.newInstance(2);
		assertTrue(next.seriesLow.isVisible && next.tsc4ClockLine.isVisible);
		// With "测试全部" selected, readCountMax is 0, which means all data is read.
		assertEquals(0, SrcD.readCountMax);	// 读全部
		// The second instance is told to close through its listening port.
		NetLink.sendSocket(next.portListen, 1, "关闭");
		click("测试全部");
		click("显示波段时长的统计");
		click("显示资金曲线图");
		edt(() -> next.readSet());
		// With "测试全部" off again, readCountMax is visKLOff + visKLLen.
		assertEquals(SrcD.visKLOff + SrcD.visKLLen, SrcD.readCountMax);
	}

	/** 1d: 鼠标和键盘移动缩放, 两次左键选择范围 */
	@Test
	@Order(4)
	void navigationAndSelection() throws Exception {
		// A left double-click near the bottom edge restores the full range, which is kept as the
		// reference.
		post(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, 400, panel.getHeight() - 10, 2, false, MouseEvent.BUTTON1));
		double[] full = range();
		// A right click zooms in, narrowing the range by more than 7%.
		post(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 400, 100, 1, false, MouseEvent.BUTTON3));
		double[] z = range();
		assertTrue(z[1] - z[0] < (full[1] - full[0]) * 0.93);
		// Dragging the right button 40 pixels to the left must move the range forward by a tenth
		// of its width, within 1.
		post(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 400, 100, 1, false, MouseEvent.BUTTON3));
		post(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_DOWN_MASK, 360, 100, 1, false, MouseEvent.BUTTON3));
		post(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 360, 100, 1, false, MouseEvent.BUTTON3));
		double[] m = range();
		assertEquals((z[1] - z[0]) * 0.1, m[0] - z[0], 1);	// 向后移动1/10
		post(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 400, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2));
		// The wheel zoom may finish after the event returns, so the test polls until the range has
		// narrowed.
		waitFor(() -> range()[1] - range()[0] < (m[1] - m[0]) * 0.9);
		post(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 400, 100, 0, false));
		double[] w = range();
		// VK_UP widens the range.
		key(KeyEvent.VK_UP);
		assertTrue(range()[1] - range()[0] > w[1] - w[0]);
		double[] d = range();
		key(KeyEvent.VK_LEFT);
		// VK_LEFT moves the range back by 3% of its width.
		assertEquals(-(d[1] - d[0]) * 0.03, range()[0] - d[0], 1);
		post(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, 400, panel.getHeight() - 10, 2, false, MouseEvent.BUTTON1));
		assertTrue(Arrays.equals(full, range()));

		// Two left presses set the selection's two ends, and the title then shows a positive
		// signal count.
		post(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 150, 100, 1, false, MouseEvent.BUTTON1));
		post(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 500, 100, 1, false, MouseEvent.BUTTON1));
		assertTrue(b.jframe.getTitle().matches("信号数 [1-9][0-9]*"), b.jframe.getTitle());
	}

	/** 1e: 窗口位置, x轴范围和选择范围在刷新和关闭时存入 jf.set, 启动时恢复 */
	@Test
	@Order(5)
	void windowSetSavedAndRestored() throws Exception {
		edt(() -> {
			b.jframe.setBounds(30, 40, 900, 500);
			// x-axis bounds are set from t0() so they fall inside the data.
			b.setXAxis(t0() + 1.0e6, t0() + 2.0e6);
		});
		click("刷新");
		List<String> set = Files.readAllLines(Path.of("d:/data/jf.set"));
		assertEquals("jframe:30,40,900,500", set.get(0));
		// chartX is written as whole numbers, which is why range() is later compared with
		// long-truncated values.
		assertEquals("chartX:" + (long) (t0() + 1.0e6) + "," + (long) (t0() + 2.0e6), set.get(1));
		assertTrue(set.get(2).startsWith("mouseSelect:") && !set.get(2).startsWith("mouseSelect:-"), set.get(2));
		edt(() -> {
			b.jframe.setBounds(0, 0, 300, 200);
			// The bounds are changed first so that restoring them from jf.set is visible.
			b.restoreSetFromFile();
		});
		assertEquals(new java.awt.Rectangle(30, 40, 900, 500), b.jframe.getBounds());
		assertTrue(Arrays.equals(new double[] { (long) (t0() + 1.0e6), (long) (t0() + 2.0e6) }, range()));
		assertTrue(b.jframe.getTitle().startsWith("信号数 "));	// 重放选择

		edt(() -> b.jframe.setBounds(50, 60, 800, 400));
		edt(() -> {
			// The close operation is set before the closing event is sent, and the frame is made
			// visible again afterwards for the tests that follow.
			b.jframe.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
			b.jframe.dispatchEvent(new java.awt.event.WindowEvent(b.jframe, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
		// Closing the window must also write its bounds to the first line of jf.set.
		assertEquals("jframe:50,60,800,400", Files.readAllLines(Path.of("d:/data/jf.set")).get(0));
		edt(() -> b.jframe.setVisible(true));
	}

	/** 1f: 同步时间轴: 收到的 chartX 设置x轴, 自己的x轴改变时发给本机其它窗口 */
	@Test
	@Order(6)
	void synchronisesXAxisWithOtherWindows() throws Exception {
		List<String> got = new ArrayList<>();
		// Lines received on the listening port are collected under a lock, because they arrive on
		// another thread.
		int port = NetLink.listenCommand(45437, 5, (sk, line, reader) -> {
			synchronized (got) {
				got.add(line);
			}
		});
		click("同步所有图的时间轴");
		double t = t0() + 3.0e6;
		// A received chartX line must set this window's x axis.
		NetLink.sendSocket(b.portListen, 1, "chartX:" + t + "," + (t + 1.5e6));
		waitFor(() -> Arrays.equals(new double[] { t, t + 1.5e6 }, range()));
		assertTrue(port > 0);
		// Zooming changes the axis, and the window must send its new chartX setting to the other
		// listeners.
		post(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 400, 100, 1, false, MouseEvent.BUTTON3));
		waitFor(() -> {
			synchronized (got) {
				return got.contains(b.getXAxisSetStr());
			}
		});
		// Clicking the same button again turns synchronisation off for the tests that follow.
		click("同步所有图的时间轴");
	}

	/** 1h: 训练模式读两遍数据, 训练并保存SVM和交易的逻辑回归 */
	@Test
	@Order(7)
	void trainingModeSavesModels() throws Exception {
		// State 1 runs through this class's main in a child process. The SVM and
		// logistic-regression model files must then be non-empty.
		String out = run("Sr.SrcDTest", "完成", "1", TICK);
		assertTrue(out.contains("------------------------------------- 训练文件 'TA2301.tick'"), out);
		assertTrue(new File(SrcD.trainModelPath, "SVM.model").length() > 0, out);
		assertTrue(new File(SrcD.trainModelPath + "/tr/", "LR.model").length() > 0, out);
	}

	/** 读数据模式只有1个未来K线, 也读完全部K线 */
	@Test
	@Order(8)
	void readOnlyModeReadsAllKLines() throws Exception {
		String out = run("Sr.SrcDTest", "完成", "0", TICK);
		// Here all 441000 rows are added, 7 * 63000.
		assertTrue(out.contains("添加的K线数据数量441000(插值数0,占0%), 共7天") && !out.contains("Exception"), out);
	}

	/** 类别数据的折线图 (如 KLChart.main1) */
	@Test
	@Order(9)
	void categoryLineChartIsBuilt() throws Exception {
		// The chart is built on the event thread through get().
		assertEquals("水果", get(() -> KLChart.createLineChart("水果", KLChart.getDataset())).getChart().getTitle().getText());
	}

	/** 只有一个类别的统计: 平滑后不变 */
	@Test
	@Order(10)
	void smoothOfOneClass() {
		DataPub.NumericalStatistic ns = new DataPub.NumericalStatistic("长度");
		ns.add(7);
		ns.add(7);
		DataPub.NumericalStatistic s = ns.getSmooth();
		// Two values of 7 give one class, key 7 with count 2, and smoothing leaves it unchanged.
		assertEquals("1,7,2", s.size() + "," + s.getKey(0) + "," + s.getValue(0));
	}

	/** 合并相邻类别: 每个数量只计一次, 不丢 */
	@Test
	@Order(11)
	void compressKeepsEveryCountOnce() {
		// Counts {1:5, 2:10, 10:1} become [2, 15, 10, 1]. Classes 1 and 2 merge under key 2 with
		// 5+10=15, and class 10 keeps its 1. In the second case {1:3, 2:10, 5:4} all merge into
		// 3+10+4=17.
		assertEquals("[2, 15, 10, 1]", compress(1, 5, 2, 10, 10, 1));
		assertEquals("[2, 17]", compress(1, 3, 2, 10, 5, 4));
	}

	/** 统计{类别, 数量...}, 合并后的{类别, 数量...} */
	static String compress(int... kv) {
		DataPub.NumericalStatistic ns = new DataPub.NumericalStatistic("长度");
		// kv holds pairs of class and count, and each class is added count times.
		for (int i = 0; i < kv.length; i += 2)
			for (int n = kv[i + 1]; n-- > 0;)
				ns.add(kv[i]);
		List<Integer> r = new ArrayList<>();
		// compress returns the number of classes left after merging.
		for (int i = 0, size = ns.compress(); i < size; i++)
			r.addAll(List.of(ns.getKey(i), ns.getValue(i)));
		return r.toString();
	}

	/** 交易记录清空后没有持仓, 第二种盈亏为0 */
	@Test
	@Order(12)
	void tradeRecordClearDropsPositionAndProfit1() {
		DataPub.TransactionRecordsBuy tr = new DataPub.TransactionRecordsBuy(b);
		tr.open(0, 10);
		tr.isO = true;
		tr.close(1, 12);
		tr.open(2, 12);
		// After clear, the open position and the closed trade are both gone.
		tr.clear();
		assertFalse(tr.isOpen());
		assertTrue(tr.report().startsWith("0.0交易次数0"), tr.report());
	}

	/** 初始资金100, 第一笔亏1: 最大回撤1% */
	@Test
	@Order(13)
	void drawdownOfFirstLoss() {
		DataPub.TransactionRecordsBuy tr = new DataPub.TransactionRecordsBuy(b);
		tr.open(0, 10);
		tr.close(1, 9);
		// A buy at 10 and a sell at 9 lose 1, which is 1% of the starting 100.
		assertTrue(tr.report().contains("最大回撤1.00%(初始资金￥100.0/最低0/最高100.0)"), tr.report());
	}

	/** 训练模式的第二遍用训练好的模型预测, 统计信号 */
	@Test
	@Order(14)
	void trainingModePredictsOnSecondRead() throws Exception {
		String out = run("Sr.SrcDTest", "完成", "1", TICK);
		// On the second read the trained models predict, and the -1 signal count equals all 440801
		// bars added.
		assertTrue(out.contains("[-1]信号数量440801,"), out);
	}

	/** 图上第一根K线的x */
	static double t0() {
		return b.seriesClose.getTimePeriod(0);
	}

	static double[] range() {
		try {
			// The axis is read on the event thread. The checked exception is wrapped so range()
			// can be used inside lambdas.
			return get(() -> new double[] { x.getLowerBound(), x.getUpperBound() });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void post(java.awt.AWTEvent e) throws Exception {
		// invokeAndWait returns only after the event has been handled.
		edt(() -> ((Component) e.getSource()).dispatchEvent(e));
	}

	static void key(int code) throws Exception {
		post(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void click(String text) throws Exception {
		// Presses the first button with this text.
		AbstractButton bt = find(b.jframe, AbstractButton.class, text).get(0);
		edt(bt::doClick);
	}

	static <T> List<T> find(Container c, Class<T> type, String text) {
		List<T> r = new ArrayList<>();
		for (Component k : c.getComponents()) {
			// The text is only compared when it is not null, and it is read through a cast to
			// AbstractButton.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				r.add(type.cast(k));
			if (k instanceof Container)
				r.addAll(find((Container) k, type, text));
		}
		return r;
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Callable<T> c) throws Exception {
		// The one-element array carries the result out of the Runnable.
		Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	static void waitFor(BooleanSupplier b) throws Exception {
		for (int i = 0; !b.getAsBoolean(); i++) {
			// At most 100 polls 50 ms apart, so about 5 seconds.
			assertTrue(i < 100, "等待超时");
			Thread.sleep(50);
		}
	}

	/**
	 * Standard output is restored even when c throws.
	 */
	static String stdout(Callable<Void> c) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true, StandardCharsets.UTF_8));
		try {
			c.call();
		} finally {
			System.setOut(old);
		}
		return bo.toString(StandardCharsets.UTF_8);
	}
}
