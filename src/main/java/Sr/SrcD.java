/*
 * Reads futures tick data from a converted tick file, turns each tick into a 0.5-second kline,
 * fills time gaps inside trading sessions, and feeds every stored kline to chart series,
 * indicators, test signals, a trade recorder and a classifier. Klines live in one loop buffer
 * split into history slots and look-ahead slots: readTickFile first fills the look-ahead part,
 * then each new tick shifts the buffer and addKL handles the kline that has just become the
 * latest, so signals can be judged against klines still ahead. addKL deals with session changes
 * and interpolation, and addKL0 stores the kline under a synthetic chart clock. stateTrain picks
 * read, two-pass train or backtest, stateRun tracks learning, predicting or stopping, and clear()
 * must reset counters and the buffer pointer before each read. A Swing panel and a local socket
 * channel reload files, toggle series and share chart x axes between instances.
 */
package Sr;

import PaC.FileUtil;
import PaC.InterfacePub;
import PaC.ListFast;
import PaC.NetLink;
import PaC.StringUtil;

import Sr.Classification.Classification2Interface;
import Sr.DataPub.BandLH;
import Sr.DataPub.ContractInfo;
import Sr.DataPub.KLData;
import Sr.DataPub.KLineLevel;
import Sr.DataPub.NumericalStatistic;
import Sr.DataPub.SignalAbstract;
import Sr.DataPub.TickTrainData;
import Sr.DataPub.TransactionRecordsBuy;
import Sr.KLineTrend.KLineTrendAbstract;
import Sr.Method.Boll;
import Sr.Method.Boll1;
import Sr.Method.CCI;
import Sr.Method.EMA;
import Sr.Method.Fit1Line;
import Sr.Method.Fit1LineF;
import Sr.Method.Fit1WLine;
import Sr.Method.Fit2Line;
import Sr.Method.MA;
import Sr.Method.MAabstract;
import Sr.Method.MAabstractN;
import Sr.Method.MACD;
import Sr.Method.MACD_DIF;
import Sr.Method.MacdArray;
import Sr.Method.RSV;
import Sr.Method.RSVT;
import Sr.Method.RsvKLine;
import Sr.Method.SKDJ;
import Sr.Method.SMA;
import Sr.Method.SmoothBand;
import Sr.Method.WMA;
import Sr.Method.WMA1;
import Sr.Method.WaveMA;
import Sr.ReadDataScr.CsvToFastCsvFileInterface;
import Sr.ReadDataScr.ReadKLCsvInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import libsvm.svm;

/**
 * 期货tick数据的分析
 */
public class SrcD extends KLChart implements InterfacePub.ArrayTimeDefaultInterface, ActionListener, Closeable {
	/**
	 * train() saves both classifiers' models under this folder, the trade classifier in its tr
	 * subfolder, and setFile for the checkbox flags sits here too.
	 */
	public static final String trainModelPath = "d:/data/set/";
	/**
	 * Base of a block of commandPortCount consecutive local ports; the constructor listens on one
	 * of them, kept in portListen, and synchChart sends to the others.
	 */
	private static final int commandPort = 45437;
	private static final int commandPortCount = 5;
	final int portListen;
	public static final String contractListFile = "d:/data/set/contractInfoList.txt";
	public static final String setFile = trainModelPath + "/set.txt";
	
	public static final int resultBuffSizeDefault = 100;
	public static final int futureBuffSizeDefault = 200;
	/**
	 * Static, so the backtest enlargement made in a constructor stays for later instances; it
	 * sizes both the history part of klineBuffer and indexHistoryKLineList.
	 */
	public static int resultBuffSize = resultBuffSizeDefault;
	/**
	 * Look-ahead depth, the number of klines read ahead of the one being processed; the
	 * constructor replaces this initial value.
	 */
	int futureBuffSize = 100;
	
	/**
	 * 0 read only, 1 train, 2 backtest; fixed per instance and chooses the flow in readCsv.
	 */
	final int stateTrain;
	/**
	 * clear() sets 0; 1 means the signal feeds samples to the classifier, 2 means it predicts, and
	 * a negative value set by addKL0 stops storing klines and ends the read.
	 */
	int stateRun;
	/**
	 * Chart clock: grows by klTimeStep per stored kline plus fixed jumps at session starts, so
	 * chart times are evenly spaced and differ from tick times.
	 */
	long klTime;
	static final int klTimeStep = 500;	// K线级别 0.5秒
	/**
	 * resultBuffSize history slots followed by futureBuffSize look-ahead slots; index
	 * resultBuffSize - 1 is the latest processed kline and resultBuffSize the next one ahead.
	 */
	private final ListFast.LoopBufferObject<TickTrainData> klineBuffer;
	/**
	 * For each stored kline, the value countBufKL had when it was stored; the kline getters turn
	 * the difference to the current countBufKL into a buffer slot.
	 */
	private final ListFast.LoopBufferInt indexHistoryKLineList;
	/**
	 * Judges a signal by the next kline ahead: a rise succeeds when its close is above the latest
	 * close, a fall when it is below.
	 */
	public final EvaluateSuccessSignalInterface essiKL1 = (klIndex, t, priceOpen, isRise) -> isRise ? getFutureKL1().c > getLastKL0().c : getFutureKL1().c < getLastKL0().c;
	private String tickFile;
	private CsvToFastCsvFileInterface ctfi;
	private ReadKLCsvInterface rci;
	/**
	 * Starts far in the past so the first kline always counts as a gap beyond closeTime and opens
	 * a session.
	 */
	private long lastTime = -Long.MAX_VALUE / 4;
	private boolean isAddKL;	//添加未完成K线
	private int countFileLine;	// 文件行数
	private int countErrLine;	// 读文件错误行数
	private int countInter;	// 插值数
	private int count;
	private int countDays;
	/**
	 * Starts at -1 after clear, so the first kline read gets number 0; interpolated copies do not
	 * raise it.
	 */
	private int countBufKL;			//插了K线后累计的数量
	private int countBufKLTransStart;	// 每交易时间段起始的K线计数. 用于统计振幅合格K线占比
	private int countGapHL;			// 振幅合格的K线计数. 用于统计振幅合格K线占比
	
	/**
	 * Averages kept off the chart; clear() resets each of them.
	 */
	final ListFast.ArrayAddList<MAabstract> maList = new ListFast.ArrayAddList<>(16);
	final List<SignalAbstract> signalList = new ArrayList<>(16);
	
	/**
	 * @param stateTrain 0读数据, 1训练, 2回测
	 */
	private SrcD(int stateTrain) {
		// Loads the shared contract table first, since getContractInfoFromFileName looks names up
		// in it.
		ReadDataScr.readContractList(contractListFile);
		
		// Backtest history must reach over the whole visible range for getKLine: with the default
		// 100 this gives max(380000, 100) = 380000.
		resultBuffSize = stateTrain == 2 ? Math.max(visKLLen, resultBuffSize) : resultBuffSize;
		if ( resultBuffSize <= 20 )
			StringUtil.excIndexO("存储过去结果的深度不能<=20. " + resultBuffSize);
		indexHistoryKLineList = new ListFast.LoopBufferInt(resultBuffSize);
		addClr(indexHistoryKLineList);
		
		this.stateTrain = stateTrain;
		// Read-only mode needs one look-ahead slot; the others use 200, enough for signal1's
		// look-ahead of 126 klines.
		futureBuffSize = stateTrain == 0 ? 1 : Math.max(futureBuffSizeDefault, 200);
		klineBuffer = new ListFast.LoopBufferObject<>(resultBuffSize + futureBuffSize);
		// clear() puts the buffer pointer on the latest history slot; readSet then restores the
		// checkboxes, which already exist because field initializers run before this constructor
		// body.
		clear();
		readSet();
		
		// Accepts axis commands from other instances; a chartX: line moves this chart's x axis
		// only while syncing is on.
		portListen = NetLink.listenCommand(commandPort, commandPortCount, (sk, line1, reader) -> {
			if ( line1.startsWith("chartX:") && isSynchChart)
				setXAxis(line1);
		});
	}
	void init() {
		initKLChart();
		initSignal();
	}
	private void train() {
	    // Both classifiers get the same parameters; their samples come from the hidden first pass
	    // in readCsv.
	    svms.train(5, 0.01, 0.0003);
		svms.saveModel(trainModelPath);
		trbuy.svms.train(5, 0.01, 0.0003);
		trbuy.svms.saveModel(trainModelPath + "/tr/");
	}
	
	/**
	 * 初始化图表和信号(如未初始化)
	 */
	public void loadTrain() {
		// klc is set only by initKLChart, so it serves as the already-built flag.
		if ( klc == null )
			init();
	}
	/** K线最小波动值, 根据数据修正, >最小价格波动 */
	private double minPriceChange = 1;
	/**
	 * Starts at 1 and is replaced by the contract's value or by the step measured in readTickFile;
	 * addKL counts a kline as wide when its high-low range exceeds it.
	 */
	public final double minPriceChange() {	return minPriceChange;	}
	
	ContractInfo contractInfo = null;
	/**
	 * @param f 合约名称 hc2305.csv
	 */
	private void getContractInfoFromFileName(String f) {
		// Start of the bare file name after the last / or \; for hc2305.csv with no folder both
		// searches give -1, so this is 0.
		int isName = Math.max(f.lastIndexOf('/'), f.lastIndexOf('\\')) + 1;
		if ( isName < 0 )	isName = 0;
		
		// The name runs from the position indexOfNumAndEn finds to the earlier of the next '.' and
		// the next position indexOfNotNumAndEn finds, so hc2305.csv yields hc2305.
		int isEnName = StringUtil.indexOfNumAndEn(f, isName);
		if (isEnName < 0)
			StringUtil.excIndexO("文件名没有合约名称" + f);

		int ieName = f.indexOf('.', isEnName);
		ieName = Math.min(ieName, StringUtil.indexOfNotNumAndEn(f, isEnName));
		if (ieName < 0)
			StringUtil.excIndexO("文件名没有合约名称" + f);
		
		
		String name = f.substring(isEnName, ieName);
		if ( name.isEmpty() )
			StringUtil.excIndexO("文件名没有合约名称" + f);
		
		// A found entry with a real name supplies the tick size, which must be positive; otherwise
		// the entry is created or completed, nameCN taking the text before the code, and put into
		// the shared map for later lookups.
		contractInfo = ReadDataScr.contractInfoMap.get(name);
		if ( contractInfo != null && contractInfo.name != null && ! "null".equals(contractInfo.name) ) {
			minPriceChange = contractInfo.minPriceChange;
			if ( minPriceChange <= 0 )
				StringUtil.excIndexO("合约的最小价格波动" + minPriceChange + ",需>0.");
			System.err.println("合约信息: " + contractInfo);
		}
		else {
			if ( contractInfo == null )
				contractInfo = new ContractInfo();
			contractInfo.name = name;
			contractInfo.nameCN = f.substring(isName, isEnName);
			ReadDataScr.contractInfoMap.put(name, contractInfo);
			StringUtil.printStackTrace("自动添加合约信息. 如有不正确, 请修改\n" + contractInfo);
		}
	}
	
	/**
	 * 读K线文件
	 * @param file
	 * @param ctfi 文件格式转换为tick文件
	 * @param rci	tick文件格式转换为计算的结果
	 */
	public void readCsv(String file, CsvToFastCsvFileInterface ctfi, ReadKLCsvInterface rci) {
		// State is cleared at the start and again after a conversion, so the conversion leaves no
		// counters behind; ctfi and rci are kept for later reloads.
		long t = System.currentTimeMillis();
		tickFile = file;
		this.ctfi = ctfi;
		this.rci = rci;
		clear();
		
		getContractInfoFromFileName(file);
		String fTick = ReadDataScr.getTickFileName(file);
		if ( ! new File(fTick).exists() ) {
			ctfi.csvToFastCsvFile(file, fTick);	//转为FastCsv文件
			clear();
		}
		
		// Training reads the file twice: hidden, to train and save the models, then again after a
		// reset, predicting with the models, to chart the result.
		if ( stateTrain == 1 ) {
			System.out.println("------------------------------------- 训练文件 '" + new File(file).getName() + "'");
			stateRun = 1;
			
			isVisibleChart = false;
			readTickFile(fTick, rci);
			train();
			
			System.out.println("训练'" + new File(file).getName()
					+ "'. 数据数量 " + count
					+ ", 错误数据" + countErrLine
					+ ". 用时" + (System.currentTimeMillis() - t) + "ms");
			// Second pass: counters, indicators and chart are reset, then stateRun 2 makes the
			// signal predict with the freshly trained model instead of collecting samples.
			clear();
			init();
			stateRun = 2;
			isVisibleChart = true;
		}
		else {
			System.out.println("------------------------------------- 读文件 '" + new File(file).getName() + "'");
			loadTrain();
		}
		// Backtest reads in predicting mode with the chart hidden; read-only mode keeps the
		// stateRun 0 left by clear().
		if ( stateTrain == 2 ) {
			stateRun = 2;
			isVisibleChart = false;
			System.out.println("鼠标选择回测模式. 先预读一遍数据.");
		}
		readTickFile(fTick, rci);
		
		System.out.println("读文件'" + new File(file).getName()
				+ "'. 添加的K线数据数量" + count
				+ "(插值数" + countInter + ",占" + (count == 0 || countInter == 0 ? 0 : StringUtil.toString1d(countInter * 100.0 / count)) + "%)"
				+ ", 共"  + countDays + "天"
				+ ". 用时" + (System.currentTimeMillis() - t) + "ms");
		
		// The title is cleared first so the summary title is set only if visible() and the report
		// set none.
		if ( klc.jframe != null )
			klc.jframe.setTitle(null);
		klc.visible();
		String s = reportTotalSignal();
		System.out.println(s + "\n");
		if ( klc.jframe.getTitle() == null )
			klc.jframe.setTitle(file + " , 数据数量 " + seriesClose.size() + ".  " + s);
	}
	/**
	 * 读tick文件
	 * @param tickFile
	 */
	public void readTickFile(String tickFile, ReadKLCsvInterface rci) {
		System.out.println("读tick文件: " + tickFile);
		// Builds chart, signals and indicators on first use, since addKL feeds them all.
		if ( klc == null )
			init();
		TickTrainData kldBuf = new TickTrainData();
		// Look-ahead slots still to fill before processing starts; an array so the lambda can
		// count it down.
		final int[] klineBufferSize = { futureBuffSize };
		// A tick size that is not positive or is above 30 is treated as unknown and measured from
		// this read.
		final boolean isReadInfo = contractInfo.minPriceChange <= 0 || contractInfo.minPriceChange > 30;
		// [0] is the smallest nonzero step of the low seen so far, starting from a large value;
		// [1] is the previous low, starting at 0.
		final double[] priceChangeAndLast = {5.36870911e8, 0};
		// When slot futureBuffSize is still empty, the resultBuffSize slots from that index on get
		// objects from TickTrainData(true) before any tick is read.
		if ( klineBuffer.get(futureBuffSize) == null )
			for ( int i = resultBuffSize; i-- != 0; )
				klineBuffer.set(futureBuffSize + i, new TickTrainData(true));
		ReadDataScr.readTickFileF(tickFile, (n, isl) -> {
			// Priming: each tick fills the next look-ahead slot, creating its object the first
			// time round; nothing is processed until futureBuffSize valid ticks are in, so with
			// 200 slots the 200th is the first to reach addKL.
			if ( klineBufferSize[0] != 0 ) {
				TickTrainData kld = klineBuffer.nextF();
				if ( kld == null )
					klineBuffer.setLast(kld = new TickTrainData());
				rci.readData(isl, kldBuf, kld);
				if ( kld.c == 0.0 ) {	//开始读时, 最新价是0(跳过).
					// Steps the buffer back so the next tick reuses this slot.
					klineBuffer.backF();
					return false;
				}
				if ( --klineBufferSize[0] != 0 )
					return false;
			}
			else {
				// Steady phase: the object nextF returns is overwritten with the new tick at the
				// far end of the look-ahead, and open is set to close.
				TickTrainData kld = klineBuffer.nextF();
				rci.readData(isl, kldBuf, kld);
				kld.o = kld.c;
				// Keeps the smallest nonzero step of the low between ticks: lows 100, 102 and
				// 101.5 after the start value 0 give steps 100, 2 and 0.5, so 0.5 remains.
				if ( isReadInfo ) {
					double v = kld.l;
					double minchange = v - priceChangeAndLast[1];
					priceChangeAndLast[1] = v;
					if ( minchange != 0.0 ) {
						if ( minchange < 0 )	minchange = - minchange;
						if ( minchange < priceChangeAndLast[0] )
							priceChangeAndLast[0] = minchange;
					}
				}
			}
			// Processes the kline that has just moved from the look-ahead part into the latest
			// history slot.
			addKL(getFutureKL1F());
			if ( n % 30000 == 0 ) {
				System.out.print(".");
				if ( n / 30000 % 100 == 0 ) System.out.println(n);
			}
			// Returns true only once stateRun is negative, as set when addKL0 passes the read cap;
			// every other path returns false.
			if (stateRun < 0 )	return true;
			
			return false;
		});
		// The measured step becomes the contract's tick size, and the contract list is written
		// back.
		if ( isReadInfo ) {
			contractInfo.minPriceChange = minPriceChange = priceChangeAndLast[0];
			System.err.println("更新合约信息 " + contractInfo);
			ReadDataScr.storeContractList(contractListFile);
		}
	}
	
	//在图上的测试信号
	private void initSignal() {
		// Only the first call adds the two test signals; later calls clear them, so their
		// definitions persist across reloads.
		if ( signalList.isEmpty() ) {
			// Opens with direction argument 1 when ma2L's previous value is non-negative and its
			// current value negative.
			signalList.add(new SignalAbstract(null, false, "5均线的斜率变负时卖出&价格上穿15均线时平仓", essiKL1) {
				@Override public void add(long t, KLData kld) {
					if (ma2L.getLast1() >= 0.0 && ma2L.ma < 0.0 )			//高点
						open(t, kld.c, 1);
				}
			});
			signalList.add(signal1);
		}
		else
			signalList.forEach(s -> s.clear());
	}
	
	//---------------------------------------------------------------------
	boolean isStartKL = false;
	long closeTime;
	double priceOpen;
	double priceLimitUp;
	/**
	 * 交易时间 {开盘, 收盘, } Java时间格式. 要使用8小时时差, 香港时间
	 */
	private int[] dailyTransTimeArray;
	int transIndex = -1;
	/**
	 * getNextCloseTime reads this array as open and close pairs, so it must be set before a file
	 * is read.
	 */
	void setDailyTransTimeArray(String dailyTransTimeStr) {
		dailyTransTimeArray = StringUtil.getDailyTransTimeArray(dailyTransTimeStr);
	}
	/**
	 * Share of klines in the previous session whose range exceeded minPriceChange; 1 after clear,
	 * and addKL0 will not start while it is above 0.4.
	 */
	private double gapHLPropo = 1;	//最新K线的时间段的统计
	public final double getGapHLPropo() {	return gapHLPropo;	}
	/**
	 * 获取下一个收盘时间. 不在交易时间内时返回负值
	 * @param t 时间
	 * @return 下一个收盘时间(纪元时间)
	 */
	private long getNextCloseTime(long t) {
		// Time of day after the 8-hour shift: 09:30 gives 34200000, which falls in the 9:00~10:15
		// pair when that pair is stored as 32400000 and 36900000.
		int td = (int) ((t + 8 * 3600000L) % 86400000L);	//当日时间
		int len = dailyTransTimeArray.length;
		for ( int i = 0; i < len; i += 2 ) {
			if ( td >= dailyTransTimeArray[i] && td < dailyTransTimeArray[i + 1] ) {
				if ( i == 0 )	countDays++;	//该交易日的开始
				// Closes the wide-kline statistic for the session just ended, e.g. 30 wide out of
				// 120 klines gives 0.25, then counting restarts here.
				int c = countBufKL - countBufKLTransStart;
				countBufKLTransStart = countBufKL;
				gapHLPropo = c == 0 ? 0 : (double) countGapHL / c;
				countGapHL = 0;
				//表示一个交易时间段
				transIndex = (i / 2);
				// t - td is the shifted day's start in epoch ms, so adding the close offset gives
				// this session's close as an epoch time.
				return (t - td) + dailyTransTimeArray[i + 1];
			}
		}
		// Outside every session a large negative value comes back, and addKL drops the kline.
		return -Long.MAX_VALUE / 4;
	}
	/**
	 * 添加未完成K线
	 * @return 缓存的K线
	 */
	public final TickTrainData addKL() {
		// Hands out the next look-ahead slot for the caller to fill; updateKL then processes it
		// and raises an error if this call did not come first.
		isAddKL = true;
		return klineBuffer.nextF();
	}
	/**
	 * 更新。
	 */
	public final void updateKL() {
		if ( ! isAddKL )	StringUtil.excNull("没有添加新K线.");
		isAddKL = false;
		addKL(getFutureKL1F());
	}
	/**
	 * Accepts a kline leaving the look-ahead part: marks it history, updates session statistics,
	 * handles time jumps, then stores it via addKL0; a zero close is reported and not stored,
	 * leaving lastTime unchanged.
	 */
	private void addKL(TickTrainData kld) {
		if ( ! kld.isFuture ) {
			StringUtil.excNull("不是新K线");
		}
		kld.isFuture = false;
		countBufKL++;
		
		//最新K线的时间段的统计
		if ( kld.h - kld.l > minPriceChange )
			countGapHL++;
		
		if ( kld.c == 0.0 ) {
			StringUtil.printStackTrace("添加新的K线数据[" + countBufKL + "]"
					+ StringUtil.dsS1.toString(kld.t) + " 无最新价 close=0.");
			return;
		}
		// Gaps up to 550 ms count as consecutive; larger ones either start a new session, when
		// past closeTime, or are filled with copies inside the session.
		long td = kld.t - lastTime;
		if ( td < 0 ) {	// 时间倒退
			StringUtil.excIndexO("[" + count + "]时间倒退" + StringUtil.dsS1.toString(kld.t) + " -> " + StringUtil.dsS1.toString(lastTime) + " " + StringUtil.toHex(lastTime));
		}
		else if ( td > 550 ) {	// 时间跳变插值分析
			if ( kld.t > closeTime ) {	// 收盘,下次开盘, 可能是晚上下次开盘
				if ( isStartKL ) {
					if ( indexHistoryKLineList.isEmpty() )
						System.out.println("[" + count + "] closeTime" + closeTime);
					// An open trade is closed at the time and price of getLastKL1() only when the
					// new kline is more than 3 hours past the close.
					if ( trbuy.isOpen() && kld.t > closeTime + 3600000L * 3) {	// 收盘后平仓
						TickTrainData kld0 = getLastKL1();	//上一个收盘tick
						trbuy.close(kld0.t, kld0.c);
					}
				}
				closeTime = getNextCloseTime(kld.t);
				// A kline outside every session returns before lastTime changes, so the next kline
				// measures its gap from the last accepted one.
				if ( closeTime < 0 )
					return;
				// The first session of the day records the opening price and 1.096 times it, and
				// leaves a larger jump in the chart clock than between sessions.
				if ( transIndex == 0 ) {
					priceOpen = kld.c;
					priceLimitUp = priceOpen * 1.096;
					klTime += 250000;	//交易日开盘间隔
				}
				else
					klTime += 100000;	// 交易时间段之间的间隔
			}
			else {
				// Filling happens only after addKL0 has started accepting klines.
				if ( isStartKL ) {
					if ( td > 65000 )
						System.out.println("[" + count + "]插值" + StringUtil.dsS1.toString(lastTime) + " -> " + StringUtil.dsS1.toString(kld.t));
					TickTrainData kld0 = getLastKL1();
					kld0.a = 0;	// 插值的volume=0.
					kld0.am = 0.0;
					// Missing klines are filled with copies of the previous kline, and that
					// history object itself gets the new t and zero volume, up to before the new
					// tick. Example: td 1600 adds 3 copies, at lastTime + 500, +1000 and +1500.
					for ( ; td > klTimeStep; td -= klTimeStep ) {	// K线缺少的线, 填平.
						kld0.t = (lastTime += klTimeStep);
						addKL0(kld0);
						countInter++;
						// Stops filling once addKL0 has hit the read cap.
						if ( stateRun < 0 )	break;
					}
				}
			}
		}
		// lastTime advances even after the cap, but the kline is stored only while stateRun is not
		// negative.
		lastTime = kld.t;
		if ( stateRun >= 0 )
			addKL0(kld);
	}
	
	/**
	 * Classifier features, always in this order for both training and prediction: the outer skdj K
	 * and RSV values and the MACD DIF value.
	 */
	double[] getXV() {	return new double[]{skdj.k.ma, skdj.rsv.ma, macd_dif.ma};	}
	
	/**
	 * Period multiplier for signal1 and lenFit: 21 * 3 = 63 klines.
	 */
	int mulklTime = 21 * 3;
	/**
	 * 添加K线到图表和指标.
	 */
	private void addKL0(TickTrainData kld) {
		if ( kld.isFuture )
			StringUtil.excNull(count + "是未来K线");
		// Nothing is stored until op reaches 70000 and gapHLPropo is at most 0.4; after that these
		// checks are skipped until clear().
		if ( ! isStartKL ) {
			if ( kld.op < 70000 || gapHLPropo > 0.4 )
				return;
			isStartKL = true;
		}
		
		// With a cap, klines numbered 0 to readCountMax are stored; the next one sets stateRun -1,
		// which stops addKL and the reader callback.
		if ( (readCountMax != 0 && count > readCountMax) || stateRun < 0 ) {
			stateRun = -1;
			return;
		}

		// Every stored kline, real or copied, gets the next chart step.
		long t = (klTime += klTimeStep);
		
		double close;
		// The midpoint of low and high replaces both close and open in the buffer, so every later
		// reader of c sees this mean.
		close = (kld.l + kld.h) / 2;	//均
		
		//图表显示范围
		isVisibleChart = readCountMax > 0 ? (count >= readCountMax - visKLLen && count < readCountMax )
				: (count >= visKLOff && count < visKLOff + visKLLen );
		
		// With the default cap both branches of the window above give klines 370000 to 749999,
		// since readCountMax is 750000 and visKLLen 380000.
		seriesClose.add(t, close);	//图表数据
		// Records countBufKL for this kline so getKLine can map its index back to a buffer slot.
		indexHistoryKLineList.put(countBufKL);
		kld.c = close;	//存储均值
		kld.o = close;
		seriesLow.add(t, kld.l);
		seriesHigh.add(t, kld.h);
		kl2Sec.addRecu(t, kld);
		signal.add(t, kld);	//信号
		signalList.forEach(s -> s.add(t, kld));
		// Trade state is snapshotted every 3000 stored klines, starting with the first.
		if ( count % snapshotLen == 0)
			trbuy.snapshot(t, kld, this);
		
		// Incremented last, so during the calls above getCount() still excludes this kline.
		count++;
	}
	final KLData kldBuf = new KLData();
	/**
	 * Feeds one price as a flat kline into the trend chain, reusing the shared kldBuf.
	 */
	void addKLineStairs(long t, double close) {
		kldBuf.t = t;
		kldBuf.setOCLHAP(t, close);
		kl2Sec.addRecu(t, kldBuf);
	}
	//---------------------------------------------------------------------
	SignalAbstract signal1 = new SignalAbstract(null, true, "kdj&macd抄底", (klIndex, t, priceOpen, isRise) -> {
		// Judged by the kline 126 ahead (mulklTime * 2): success when its close is above the open
		// price.
		if ( getFutureKL(mulklTime * 2).c > priceOpen )	return true;
		return false;	
		}) {
		// These fields shadow the outer skdj, macd_dif and boll20, so this signal runs its own
		// indicators with periods scaled by 63.
		final SKDJ skdj = new SKDJ(9 * mulklTime, 4 * mulklTime, 3 * mulklTime);
		final MACD_DIF macd_dif = new MACD_DIF(12 * mulklTime, 26 * mulklTime);
		final Boll boll20 = new Boll(20 * mulklTime);
		int buyI;

		@Override public void add(long t, KLData kld) {
			skdj.add(kld.c);
			macd_dif.add(kld.c);
			boll20.add(kld.c);
			tsf21.add(t, skdj.k.ma);
			tsf22.add(t, skdj.ma);
			tsf31.add(t, boll20.stdNormal());
			tsf11.add(t, boll20);
			tsf12.add(t, boll20.ub());
			tsf13.add(t, boll20.lb());
			
			// Buys when K and D are both below 45 and K has just turned up: previous K below the
			// one before, current K at or above the previous.
			if ( skdj.k.ma < 45 && skdj.d.ma < 45 && skdj.k.getLast1() < skdj.k.getLast2()
					&& skdj.k.ma >= skdj.k.getLast1()
				) {
				tsf11dot.add(t, kld.c);
				super.addSignalRise(t, kld.c);
				if ( ! trbuy.isOpen() ) {
					trbuy.open(t, kld.c);
					buyI = count;
				}
			}
			else if ( trbuy.isOpen() && (count - buyI > mulklTime * 2 || trbuy.openPrice() > kld.c - 8)) {
				// Reached when a trade has been held over 126 klines or the close is below its
				// open price plus 8.
				trbuy.close(t, kld.c);
			}
		}
	};
	/**
	 * Labels each kline by whether the next kline closes higher.
	 */
	SignalAbstract signal = new SignalAbstract(null, true, "", essiKL1) {
		
		@Override public void add(long t, KLData kld) {
			boolean isSuccess = getFutureKL1().c > kld.c;
			// Phase 1 only collects samples for train(); otherwise a prediction counts as correct
			// once the classifier is initialized, the value is at least 0 and it lies on the
			// label's side of 0.5.
			if ( stateRun == 1 ) {	//learn
				SrcD.this.svms.add(isSuccess, getXV());
			}
			else {
				double p = SrcD.this.svms.predict(getXV());
				signal.add(isSuccess, SrcD.this.svms.isInit() &&
						(p = SrcD.this.svms.predict(getXV())) >= 0 &&	(isSuccess ? p > 0.5 : p <= 0.5)
						, t, kld.c);
			}
		}
	};
	/**
	 * Fed and queried by signal and trained in train().
	 */
	Classification2Interface svms = new svm.SVM();
	int snapshotLen = 3000;
	boolean isBuy;
	int ibuy, stateBk;
	int indexStart = 0;
	NumericalStatistic nsRise = new NumericalStatistic(4000, "测试指标的 上涨波段长度的统计");
	NumericalStatistic nsFall = new NumericalStatistic(4000, "测试指标的 下跌波段长度的统计");
	KLChart klc;
	MAabstract ma, maA;
	Fit1WLine ma1;
	Fit1LineF ma2, ma3, ma4;
	MAabstract ma2L, ma2L1, ma2Ema, ma2macd;
	MAabstract ma2Ema3, ma2kdj_k3, ma2kdj_d3, ma2macd_f12, ma2macd_s26;
	TransactionRecordsBuy trbuy;
	Boll boll20;
	Boll1 boll21;
	RSV rsv200;
	/**
	 * Base length 126 for the averages below, e.g. WMA1 of max(126 / 80, 2) = 2 with integer
	 * division.
	 */
	final int lenFit = mulklTime * 2;
	Fit1Line fitLine = new Fit1WLine(lenFit);
	MAabstract fitLine2 = new MA((int) (lenFit * 1.35));
	MAabstractN ma0L = new WMA1(Math.max(lenFit / 80, 2));
	MAabstractN ma0H = new WMA1(Math.max(lenFit / 80, 2));
	MAabstractN ma0C = new WMA1(Math.max(lenFit / 80, 2));
	SMA ma10 = new SMA(1.5 / (lenFit / 6));
	WMA ma19 = new WMA((int) (lenFit / 6. + 0.5));
	Fit2Line ma22line = new Fit2Line(lenFit / 20);
	MAabstractN maK1 = new SMA(4.0 / ma22line.N);
	Fit1LineF ma12 = new Fit1LineF(lenFit / 3);
	MAabstract ma13 = new EMA(lenFit / 4);
	MAabstract ma14a = new EMA(lenFit / 12);
	Fit1WLine ma14 = new Fit1WLine(lenFit / 4);
	MAabstract ma11 = new MA(lenFit * 2);
	MAabstract llv, hhv, rsv, rsvt, cci;
	SKDJ skdj;
	MACD_DIF macd_dif;
	BandLH bandLH = new BandLH(this);
	KLineLevel kll;
	MacdArray maRiseArray;
	MacdArray maFallArray;
	SmoothBand smoothBand;
	KLineTrendAbstract klta;
	KLineTrendAbstract kl2Sec, kl7Sec, kl20Sec, kl1minutes, kl3minutes, kl9minutes, kl27minutes, kl1Hour21minut, kl4H3minutes;
	RsvKLine rsv4hourLast;
	/**
	 * Builds everything once, with klc == this marking it done; later calls only clear.
	 */
	void initKLChart() {
		if ( klc == null ) {
			// Turns the positive default readCountMax into the window end 750000, or keeps 0 for
			// no cap.
			setReadCountMax(readCountMax);	// 参数设置
			klc = this;
			klc.setSaveFile("d:/data/jf.set");
			isVisibleChart = false;
			trbuy = new TransactionRecordsBuy(this);
			addClr(signal,
				kll = new KLineLevel(lenFit / 2, this, this),
				maRiseArray = new Method.MacdArray(true, 6, 25.0 / lenFit , this),
				maFallArray = new Method.MacdArray(false, 6, 25.0 / lenFit * 1.2, this),
				smoothBand = new SmoothBand(true, lenFit / 4, this));
			klc.addHorizLine(2, 100, -100);
			klc.addHorizLine(1, 0);
			
			maList.add(new MAabstract[] {	// 隐藏均线
					ma = new Fit1LineF(150),
					ma1 = new Fit1WLine(150),
					
					ma2 = new Fit1LineF(25),
					ma3 = new Fit1LineF(450),
					ma4 = new Fit1LineF(850),
					
					ma13, ma12});
			
			// kl2Sec is built on this chart, and each following level from the previous one with
			// argument 3.0.
			addClr(ma2L = new Fit1Line(55),
				ma2Ema = new MA(65),
				nsRise,
				nsFall,
				maA = new SMA(3265),
				
				llv = new Method.LLV(9), hhv = new Method.HHV(9),
				
				trbuy,
				ma2Ema3 =  new EMA(4), ma2kdj_k3 = new Fit1Line(3), ma2kdj_d3 = new EMA(3),
				ma2macd_f12 = new EMA(12), ma2macd_s26 = new EMA(26),
				boll21 = new Boll1(20),
				rsv200 = new Method.RSV(100),
				kl2Sec = new KLineTrend.KLineTrendAbstract(500, 2500, this, 0),
				kl7Sec = new KLineTrend.KLineTrendAbstract(kl2Sec, 3.0, 272),
				kl20Sec = new KLineTrend.KLineTrendAbstract(kl7Sec, 3.0, 272),
				kl1minutes = new KLineTrend.KLineTrendAbstract(kl20Sec, 3.0, 272),
				kl3minutes = new KLineTrend.KLineTrendAbstract(kl1minutes, 3.0, 0),
				kl9minutes = new KLineTrend.KLineTrendAbstract(kl3minutes, 3.0, 0),
				kl27minutes = new KLineTrend.KLineTrendAbstract(kl9minutes, 3.0, 0),
				
				rsv4hourLast = new RsvKLine(180),
			
				rsv = new RSV(39), rsvt = new RSVT(39),
				skdj = new SKDJ(9, 4, 3), macd_dif = new MACD_DIF(12, 26), cci = new CCI(128));
			klta = kl2Sec;
			klta.setVisible(16);

			// Links the levels in order from fastest to slowest.
			KLineTrend.KLineTrendAbstract.setKLineLevelFastToSlow(kl2Sec, kl7Sec, kl20Sec, kl1minutes, kl3minutes, kl9minutes, kl27minutes);
			
			// Handles a mouse-selected time range by resetting the test series and indicators and
			// replaying the selected closes through klta's test path.
			klc.mouseSelectData = new InterfacePub.OperationLongLInterface() {
				MAabstract ma20;
				MAabstract ma22;
				WaveMA waveMA;
				double vHH, vLL;
				{
					ma20 = new Fit1Line(lenFit / 3);
					ma22 = new EMA(lenFit / 4);
				}
				
				@Override public void process(long tStart, long tEnd) {
					klc.isVisibleChart = true;
					waveMA = new WaveMA(24, tsf10, tsf10dot);
					ChartUtil.resetAll(tsf1fit,
							tsf10, tsf11, tsf12, tsf13, tsf14, tsf15, tsf16, tsf17, tsf18, tsf19,
							tsf10dot, tsf11dot, tsf12dot, tsf13dot, tsf14dot, tsf15dot,
							tsf20, tsf21, tsf23, tsf31, tsf32, tsf33, tsf34, tsf41, tsf42, tsf43, tsf4Clock);
					ChartUtil.resetAll(trbuy, kll, fitLine, fitLine2, waveMA,
							ma0L, ma0H, ma0C, ma10, ma11, ma20, ma22, ma22line, maK1, ma12, ma13, ma14, ma14a, ma19,
							maRiseArray, smoothBand
							);

					// Copies the selected closes into tsf1Src; the replay runs only with more than
					// one point.
					int is = klta.tsf1Close.getData(tStart, tEnd, tsf1Src);
					klta.setRecuVisibleTest(1, 2024);
					kl2Sec.clrRecuTest();
					if ( tsf1Src.size() > 1 ) {
						mouseSelected(tsf1Src, is);
					}
					klc.setRangeY(1, 2, 3, 4);
				}
				
				// Feeds each selected value as a flat kline on its own clock, which starts at 0
				// and steps by klta.timeKLine.
				void mouseSelected(ChartUtil.TimeSeriesFast src, int is) {
					String stateStr = null;
					int size = src.size(), i;
					long tkl = 0, tadd;
					tadd = klta.timeKLine;
					for ( i = 0; i != size; i++, tkl += tadd ) {
						double t = src.getPeriodF(i),
								v = src.getValueF(i);
						double vl = seriesLow.getValueF(is + i),	//原始值
								vh = seriesHigh.getValueF(is + i);
						klta.addRecuTest(2, t, kldBuf.setOCLHAP(tkl, v));
					}
					tsf13dot.addDot(src, size - 1, stateStr);
					jframe.setTitle("信号数 " + klta.tsf1TrendPatDot.size());
				}
					
				// Feeds lows, highs and closes of the selection into the short averages and kll,
				// and marks each peak kll reports in tsf12dot when the cross state is negative,
				// otherwise tsf11dot.
				void mouseSelected1(ChartUtil.TimeSeriesFast src, long tStart, long tEnd) {
					nsRise.clear();
					nsFall.clear();
					
					skdj.reset();
					klc.clearPlot(2, 3);
					klc.jframe.setTitle(src.getName());
					klc.isVisibleChart = true;
					tsf21.type = tsf22.type = tsf23.type = tsf31.type = tsf32.type = 1;
					
					String stateStr = null;
					kll.setTimeSrc(tsf16);
					MACD maRise = (MACD) maRiseArray.getMA(3);
					Fit1Line fit1LineMaRise = new Fit1WLine(maRise.emaFast.N / 2, 1);
					int is = src.getData(tStart, tEnd, tsf1Src);
					int size = tsf1Src.getItemCount();
					if ( size > 1 ) {
						tsf1Ma.setPaint(Color.cyan);
						int c = 0;
						vHH = vLL = tsf1Src.getValueF(0);
						for ( int i = 0; i != size; i++ ) {
							double tp = tsf1Src.getPeriodF(i),
									v = tsf1Src.getValueF(i);
							double vL = seriesLow.getValueF(is + i),	//原始值
									vH = seriesHigh.getValueF(is + i);
							ma0L.add(vL);
							ma0H.add(vH);
							ma0C.add(v);
							ma10.add(v);
							ma19.add(v);
							if ( kll.add(tp, v, ma10) ) {
								int crossState = kll.getCrossState();
								(crossState < 0 ? tsf12dot : tsf11dot)
										.add(kll.getLastPeakTime(), kll.getLastPeakV());
							}
							tsf12.add(tp, ma19);

							double dv = ma0H.ma - ma0L.ma,
									dvpro = dv / ma0L.ma * 1000,
									stateVoff = 1;
							if ( ma22line.isK1CrossZero() )
								tsf31.add(tp, ma22line.getK1CrossZeroState());	//上次差值, 作为参考
							boolean kline2InTrend = ma22line.isK2CrossZero();
							kll.maFast1.isCross(kll.maFast);
							kll.getLastIndexLen();
							int i1 = 5;
						}
						if ( ! maRise.emaFast.isEmpty() )
							fit1LineMaRise.getX(tsf1Src.getLast0Value());
					}
					klc.setRangeY(1, 2, 3, 4);
				}
			};
		}
		else
			clear();
	}
	/**
	 * Resets everything, seriesClose included.
	 */
	@Override public void clear() {	clear(0);	}
	/**
	 * Bit 0 of reserve keeps seriesClose; all other state resets.
	 */
	public void clear(int reserve) {
		super.clear();
		
		if ( ( reserve & 0b1 ) == 0 )
			seriesClose.reset();
		if ( trbuy != null ) {
			trbuy.clear();
		}
		
		if ( signal != null )
			signal.clear();
		signalList.forEach(s -> {	// 清空信号
			if ( s != null )
				s.reset();	});
		
		maList.forEach(s -> s.reset() );	//均线值
		
		stateRun = 0;
		countFileLine = 0;
		count = 0;
		countDays = 0;
		countInter = 0;
		countErrLine = 0;
		isStartKL = false;
		
		countBufKLTransStart = 0;
		countGapHL = 0;
		gapHLPropo = 1;	//最新K线的时间段的统计
		
		// The buffer pointer returns to the latest history slot and countBufKL to -1, matching
		// readTickFile's priming; lastTime and closeTime go far into the past so the first kline
		// opens a session.
		klineBuffer.setP(resultBuffSize - 1);
		countBufKL = -1;
		lastTime = -Long.MAX_VALUE / 4;
		closeTime = -Long.MAX_VALUE / 4;
		transIndex = - 1;
		
		klTime = 0;

		priceOpen = priceLimitUp = 0;
	}
	/**
	 * 统计所有生成的信号.
	 */
	String reportTotalSignal() {
		System.out.println("\n交易: " + trbuy.report() + "\n");
		if ( jcbFundChart == null || jcbFundChart.isSelected() )
			trbuy.reportChart();
		if ( jcbLenChart.isSelected() ) {
			System.out.println(nsRise.report());
			nsRise.visible(2);
			nsRise.getSmooth().visible(3);
			
			if ( ! nsFall.isEmpty() )
				System.out.println(nsFall.report());
			klta.nsRise.visible();
			klta.nsFall.visible(1);
		}
		// The wave-length summary prints only when the rise statistic is non-empty and compress()
		// returns more than 1.
		if ( ! klta.nsRise.isEmpty() ) {
			double mid = klta.nsRise.getMidValue();
			double[] se = klta.nsRise.getInfo(0.55, jcbLenChart.isSelected());
			if ( klta.nsRise.compress() > 1)
				System.out.println(klta.name + "K线: 的有效波段起始长度是" + klta.nsRise.getKey(1)
						+ "个K线. 波段长度的中值=" + StringUtil.toStr1d(mid)
						+ ". 有效值范围[" + se[2] + "~" + se[3] + "]"
						+ ". 波段总数" + se[0]
						);
		}
		klta.reportTotalSignal();
		
		// totalA[0] collects the signal count and totalA[1] natural successes across signal (index
		// -1) and the list; 40 of 200 gives 20%.
		int[] totalA = new int[3];
		signal.getReport(-1, totalA);
		int size = signalList.size();
		for ( int i = 0; i < size; i++ )
			signalList.get(i).getReport(i, totalA);
		int count = totalA[0];
		return "总信号数量" + count + ", 自然成功" +  totalA[1] + "(" + (count == 0 ? 0 : StringUtil.toString2d(totalA[1] * 100.0 / count)) + "%)";
	}
	@Override public void reset() {	clear();	}
	/**
	 * 缓存的K线计数
	 */
	final int getCountBufKL() {	return countBufKL;	}
	/**
	 * 读文件K线数量, 有插值
	 */
	@Override public final int getCount() {		return count;		}
	public final int getCountDays() {	return countDays;	}
	/**
	 *  时间序列
	 */
	@Override public final double getTimePeriod(int index) {
		return getKLine(index).t;
	}
	/**
	 * 时间序列数据
	 */
	@Override public double getValueF(int i) {
		return getKLine(i).c;
	}
	@Override public double getLast0Value() {	return getLastKL0().c;	}
	/**
	 * 检查K线数据正确性
	 */
	private final TickTrainData checkHistoryKL(TickTrainData kld) {
		if ( kld.isFuture )
			StringUtil.excNull(count + "读历史K线错误,是未来K线." );
		return kld;
	}
	
	/**
	 * 获得第i个K线(i从0开始).
	 * @param i	0~(count-1);
	 * @return K线数据
	 */
	public TickTrainData getKLine(int i) {
		// iLast counts back from the newest kline and must lie within resultBuffSize: with count
		// 1000, i 999 is the newest, and if stored at countBufKL 500 with countBufKL now 503 it
		// sits 3 slots before resultBuffSize - 1.
		int iLast = count - 1 - i;	//反向引用
		if ( iLast >= resultBuffSize || iLast < 0 )
			StringUtil.excIndexO("溢出. 读i=" + i + ", 最新K线数量="
					+ count + ". 超过过去结果的深度缓存" + resultBuffSize);
		return  checkHistoryKL(klineBuffer.get(
				resultBuffSize
				- 1
				- (countBufKL - indexHistoryKLineList.getLast(iLast)) ));	
	}
	/**
	 * The newest history kline is always at slot resultBuffSize - 1.
	 */
	public final TickTrainData getLastKL0() {	return	checkHistoryKL(klineBuffer.get(resultBuffSize - 1));	}
	/**
	 * Same countBufKL difference as getKLine, for the kline one back; getLastKL2 and getLastKL use
	 * two and i back.
	 */
	public final TickTrainData getLastKL1() {	return	checkHistoryKL(klineBuffer.get(
			resultBuffSize - 1 - (countBufKL - indexHistoryKLineList.getLast1())));	}
	public final TickTrainData getLastKL2() {	return	checkHistoryKL(klineBuffer.get(
			resultBuffSize - 1 - (countBufKL - indexHistoryKLineList.getLast(2))));	}
	public final TickTrainData getLastKL(int i) {
		if ( i >= resultBuffSize || i < 0 )
			StringUtil.excIndexO("溢出. i" + i
					+ ", 缓存过去结果的深度" + resultBuffSize);
		return checkHistoryKL(klineBuffer.get(
				resultBuffSize
				- 1
				- (countBufKL - indexHistoryKLineList.getLast(i)) ));
	}
	/**
	 * Look-ahead reads need a full buffer and an index below futureBuffSize.
	 */
	private void checkFuture(int i) {
		if ( ! klineBuffer.isFull() )
			StringUtil.excIndexO("输入数据未填充满.");
		if ( i >= futureBuffSize || i < 0 )
			StringUtil.excIndexO("溢出. i" + i
					+ ", 缓存未来的深度" + futureBuffSize);
	}
	/**
	 * Only the full-buffer check; used while reading to reach the kline about to be processed.
	 */
	final TickTrainData getFutureKL1F() {
		if ( ! klineBuffer.isFull() )
			StringUtil.excIndexO("输入数据未填充满.");
		return	klineBuffer.getF(resultBuffSize);
	}
	public final TickTrainData getFutureKL1() {
		checkFuture(0);	return	klineBuffer.getF(resultBuffSize);	}
	public final TickTrainData getFutureKL2() {
		checkFuture(1);	return	klineBuffer.getF(resultBuffSize + 1);	}
	/**
	 * Slot resultBuffSize + i is the kline i + 1 steps ahead of the latest; signal1 asks for 126
	 * ahead, within 200 look-ahead slots.
	 */
	public final TickTrainData getFutureKL(int i) {
		checkFuture(0);	return	klineBuffer.getF(resultBuffSize + i);	}
	//---------------------------------------------------------------------------------
	@Override public void visible() {
		// Only the first call, made while jframe is still null, builds the control panel.
		boolean first = jframe == null;
		super.visible();
		if (!first)
			return;
		
		JPanel contentPane = new JPanel();

		contentPane.add(jcbVClock);
		contentPane.add(jcbVLH);
		//-------------------------------
		FilenameFilter filter = new FilenameFilter() {
			private final String[] extension  = {
					".kl", ".csv", ".tick"
			};
			@Override public boolean accept(File dir, String name) {
				for ( String s : extension )
					if (name.endsWith(s)) return true;
				return false;
			}
		};
		// Lists only .kl, .csv and .tick files.
		final FileDialog fd_load = new FileDialog(jframe, "打开文件", FileDialog.LOAD);
		fd_load.setFilenameFilter(filter);
		
		JButton select = new JButton("打开文件夹");
		contentPane.add(select);
		// A chosen file is reloaded through loadCsvFile; cancelling leaves the current data.
		select.addActionListener(e -> {
				fd_load.setVisible(true);
				String fname = fd_load.getFile();
				if (fname != null)
					loadCsvFile(fd_load.getDirectory() + "/" + fname);
		});
		
		JButton	jbRefresh = new JButton("刷新");
		contentPane.add(jbRefresh);
		// Reloads the current file with the converters given to the last readCsv.
		jbRefresh.addActionListener(e -> {
			System.out.println("\n---------刷新---------");
			loadCsvFile(tickFile);
		});
		contentPane.add(jcbTrain);
		contentPane.add(jcbTest);
		
		jcbVClock.addActionListener(this);
		jcbVLH.addActionListener(this);
		jcbFundChart.addActionListener(this);
		jcbTest.addActionListener(this);
		jcbLenChart.addActionListener(this);
		jcbSynchChart.addActionListener(this);
		contentPane.add(jcbFundChart);
		contentPane.add(jcbLenChart);
		contentPane.add(jcbSynchChart);
		jframe.add(contentPane, BorderLayout.NORTH);
		jframe.setVisible(true);
	}
	/**
	 * Applies each checkbox state only where it differs from the current setting, then saves all
	 * flags.
	 */
	@Override public void actionPerformed(ActionEvent e) {
		boolean isSelected;
		if ( (isSelected = jcbVLH.isSelected()) != seriesLow.isVisible ) {
			seriesLow.isVisible = isSelected;
			seriesHigh.isVisible = isSelected;
			klc.setRangeY(1);
		}
		if ( jcbFundChart.isSelected() )
			trbuy.reportChart();
		// Turning sync on also pushes this chart's x axis to the other instances at once.
		if ( (isSelected = jcbSynchChart.isSelected()) != isSynchChart ) {
			isSynchChart = isSelected;
			if ( isSelected )
				synchChart();
		}
		
		if ( (isSelected = jcbVClock.isSelected()) != tsc4ClockLine.isVisible ) {
			tsc4ClockLine.isVisible = isSelected;
			klc.setRangeY(41);
		}
		writeSet();
	}
	/**
	 * Sends the x-axis settings to every port in the block except the own one, e.g. from 45439 to
	 * 45437, 45438, 45440 and 45441.
	 */
	@Override final void synchChart() {
		String xSet = super.getXAxisSetStr();
		for ( int i = 0; i < commandPortCount; i++ )
			if ( commandPort + i != portListen )	//发送给其它port
				NetLink.sendSocket(commandPort + i, 1, xSet);
	}
	private final JCheckBox
	jcbVClock = new JCheckBox("显示时钟曲线"),
	jcbVLH = new JCheckBox("显示买卖价"),
	jcbTrain = new JCheckBox("训练"),
	jcbTest = new JCheckBox("测试全部"),
	jcbFundChart = new JCheckBox("显示资金曲线图"),
	jcbLenChart = new JCheckBox("显示波段时长的统计"),
	jcbSynchChart = new JCheckBox("同步所有图的时间轴")
	;
	/**
	 * Settings are saved before and restored after; in between state is cleared, stateRun set to 1
	 * and the chart rebuilt; it reuses the converters kept by an earlier readCsv call, so one must
	 * have run.
	 */
	void loadCsvFile(String tickFile) {
		saveSetToFile();
		writeSet();
		clear(0);
		stateRun = 1;
		init();
		readCsv(tickFile, ctfi, rci);
		restoreSetFromFile();
		readSet();
	}
	/**
	 * Seven t/f flags after "Selected:", in the order readSet reads them: train, fund chart, test,
	 * length chart, low/high series, sync, clock.
	 */
	void writeSet() {
		StringBuffer sb = new StringBuffer(120);
		sb.append("Selected:")
					.append(jcbTrain != null && jcbTrain.isSelected() ? 't' : 'f').append(',')
					.append(jcbFundChart != null && jcbFundChart.isSelected() ? 't' : 'f').append(',')
					.append(jcbTest != null && jcbTest.isSelected() ? 't' : 'f').append(',')
					.append(jcbLenChart != null && jcbLenChart.isSelected() ? 't' : 'f').append(',')
					.append(jcbVLH.isSelected() ? 't' : 'f').append(',')
					.append(jcbSynchChart.isSelected() ? 't' : 'f').append(',')
					.append(jcbVClock.isSelected() ? 't' : 'f')
					.append('\n');
		FileUtil.writeFile(setFile, sb);
	}
	/**
	 * Only the first line is parsed; without a ':' after its first character the checkboxes stay
	 * unchanged.
	 */
	void readSet() {
		File f = new File(setFile);
		if ( f.exists() && f.isFile() )
			FileUtil.readLineFile(f, (n, s) -> {
				if ( n == 0 ) {
					int i = s.indexOf(':');
					if ( i > 0 ) {
						s.setP(i - 1);
						boolean isSelected;
						jcbTrain.setSelected(isSelected = s.getNextBoolean());
						jcbFundChart.setSelected(s.getNextBoolean());
						jcbTest.setSelected(isSelected = s.getNextBoolean());
						// Test-all removes the read cap (0); otherwise the cap becomes 750000.
						setReadCountMax(isSelected ? 0 : 240000);
						jcbLenChart.setSelected(s.getNextBoolean());
						jcbVLH.setSelected(isSelected = s.getNextBoolean());
							seriesLow.isVisible = isSelected;
							seriesHigh.isVisible = isSelected;
						jcbSynchChart.setSelected(isSynchChart = s.getNextBoolean());
						jcbVClock.setSelected(tsc4ClockLine.isVisible = s.getNextBoolean());
					}
				}
				return true;
			});
	}
	/**
	 * Only the sign of len matters: positive gives visKLOff + visKLLen = 750000, anything else 0
	 * for no cap.
	 */
	private void setReadCountMax(int len) {
		readCountMax = len > 0 ? visKLOff + visKLLen : 0;
	}
	/**
	 * Read cap in klines, 0 for none; setReadCountMax replaces this initial value.
	 */
	static int readCountMax = 240000;	// 参数设置
	static final int visKLOff = 370000;
	static final int visKLLen = 380000;
	static final double minFluctPrice = 2;
	static final double commission = 2;	// = 手续费
	
	public static void main(String[] args) {	
		String path = "d:/data/";
		// Backtest mode; session times are set before readCsv, which needs them.
		SrcD srcD = new SrcD(2);	// 2 回测, 1 训练, 0 读数据
		srcD.init();
		srcD.setDailyTransTimeArray("9:00~10:15,10:30~11:30,13:30~15:00,21:00~2:00");
		{
			String fstr = "D:\\data\\tick\\tq/TA2301.tick";
			
			// Converts the CSV to the tick format with a date pattern and character set, then
			// reads each tick's data into its kline.
			srcD.readCsv(fstr, (csvFile, resultFile) -> {
				return ReadDataScr.csvToTickFileF(true, 0, new StringUtil.DateString("yyyy-MM-dd HH:mm:ss.S"), "GBK", csvFile, resultFile);
			}, (src, kldBuf, result) -> result.readLenData(src, kldBuf));
		}
	}
	/**
	 * 评价成功的信号(当前的信号是否正确). 
	 */
	public interface EvaluateSuccessSignalInterface {
		/**
		 * @param klIndex 信号识别的第index根K线
		 * @param t  数据时间
		 * @param priceOpen 数据值
		 * @param isRise 升标志 true为升. false为跌(降)
		 * @return 是否成功
		 */
		boolean isSuccess(int klIndex, long t, double priceOpen, boolean isRise);
	}
}
