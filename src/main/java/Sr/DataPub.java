/*
 * Holds the market-data types and the statistics built on them: price bars and ticks with
 * fixed-length and delta-compressed stream formats, a ring buffer that groups timed ticks into
 * bars of a fixed length, a histogram of integer categories with trimming, smoothing and merging,
 * signal and trade tallies, and trackers that follow alternating highs and lows. Ticks flow into
 * LoopBufferTimeKLineArrayAbstract.add, which folds each one into the current bar or starts a new
 * ring slot. BandLH and its subclasses then read bar counts and times through
 * ArrayTimeDefaultInterface to record where each trend turned. TransactionRecordsBuy keeps one
 * running position, and snapshot() feeds the averages that open() reads later, so those calls
 * interleave by time. ContractInfo parses and prints a semicolon-separated key:value setting
 * string.
 */
package Sr;

import static PaC.StringUtil.excIndexO;
import static PaC.StringUtil.printStackTrace;

import PaC.FileUtil;
import PaC.FileUtil.InputStreamLen;
import PaC.FileUtil.OutputStreamLen;
import PaC.InterfacePub.ArrayTimeDefaultInterface;
import PaC.InterfacePub.GetValueInterface;
import PaC.InterfacePub.OperationIntIInterface;
import PaC.InterfacePub.ResetInterface;
import PaC.JPanelPub;
import PaC.ListFast;
import PaC.StringUtil;
import PaC.WindowUtil;

import Sr.ChartUtil.TimeSeriesFast;
import Sr.ChartUtil.TimeSeriesHL;
import Sr.Classification.Classification2Interface;
import Sr.Classification.LogisticRegression;
import Sr.Method.MAabstract;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import libsvm.svm;

import org.jfree.chart.ChartPanel;

/**
 * 数据结构定义.
 */
public class DataPub {

	/**
	 * 秒或分钟的K线数据, 0分钟表示非周期数据.
	 *      由close点数据或begin,end加close点数据表示
	 */
	public static class KLData //
	implements GetValueInterface
	{
		/**
		 * 时间
		 */
		long t;
		/**
		 * 开盘时的股价
		 */
		double o; //open
		/**
		 * 当前收盘股价
		 */
		double c; //close
		/**
		 * 截止当前最低股价
		 */
		double l; //lower
		/**
		 * 截止当前最高股价
		 */
		double h; //higher

		/**
		 * 成交量总量, 当天或者截止当前交易量.
		 */
		int a; //volume
		/**
		 * 成交额总额, 当天或者截止当前交易额.
		 */
		double am; //amount 成交额

		/**
		 * 持仓量, 当天或者截止当前持仓量.
		 */
		double op; //open position

		/**
		 * 复制价格, 成交量, 成交额及持仓量, 不含时间.
		 * 
		 * @param src
		 */
		public void copy(KLData src) {
			// Open and close come from the source, but low and high collapse onto that close, so
			// the bar starts as one price point that later total() calls widen; the time t is left
			// for the caller to set.
			o = src.o;
			c = src.c;
			l = c;
			h = c;
			a = src.a;
			am = src.am;
			op = src.op;
		}

		/**
		 * 只复制价格和持仓量, 成交量和成交额清零.
		 * 
		 * @param src
		 */
		public void copyPriceOnly(KLData src) {
			// Used when the tick's volume and amount were already added to the previous bar, so
			// the new bar must not count them a second time.
			o = src.o;
			c = src.c;
			l = c;
			h = c;
			a = 0;
			am = 0;
			op = src.op;
		}

		/**
		 * 获取总数, 价格取最后,同时记录最大最小值, 成交量成交额 累加, 持仓量取最后(当天持仓)
		 * 
		 * @param kld
		 */
		public void total(KLData kld) {
			c = kld.c;
			if (kld.h < l) {
				l = kld.h;
			}
			if (kld.l > h) {
				h = kld.l;
			}
			// Volume and amount add up across merged ticks, while close and open position take the
			// newest tick's value.
			a += kld.a;
			am += kld.am;
			op = kld.op;
		}

		/**
		 * The time arrives as a double and is truncated to long. For example, setOCLHAP(1000.9, 5)
		 * gives t 1000, o, c, l and h all 5, and zero volume, amount and open position. Returns
		 * this so calls can chain.
		 */
		public KLData setOCLHAP(double t, double ochl) {
			this.t = (long) t;
			this.o = ochl;
			this.c = ochl;
			this.l = ochl;
			this.h = ochl;
			this.a = 0; //volume
			this.am = 0;
			this.op = 0; //持仓量
			return this;
		}

		/**
		 * A bar's value for GetValueInterface is its close; final, so subclasses such as TickData
		 * can't change it.
		 */
		@Override
		public final double getValue() {
			return c;
		}

		/**
		 * The order t, o, c, l, h, a, am, op is the record layout, and read() must use the same
		 * order. Each field goes through the FileUtil overload for its Java type, so changing a
		 * field's type changes the layout.
		 */
		public void write(OutputStream w) throws IOException {
			FileUtil.write(w, t);
			FileUtil.write(w, o);
			FileUtil.write(w, c);
			FileUtil.write(w, l);
			FileUtil.write(w, h);
			FileUtil.write(w, a);
			FileUtil.write(w, am);
			FileUtil.write(w, op);
		}

		/**
		 * buff is a scratch buffer handed to every FileUtil read, so the caller owns it and can
		 * reuse it across records.
		 */
		public void read(InputStream r, byte[] buff) throws IOException {
			t = FileUtil.readLong(r, buff);
			o = FileUtil.readDouble(r, buff);
			c = FileUtil.readDouble(r, buff);
			l = FileUtil.readDouble(r, buff);
			h = FileUtil.readDouble(r, buff);
			a = FileUtil.readInt(r, buff);
			am = FileUtil.readDouble(r, buff);
			op = FileUtil.readDouble(r, buff);
		}

		/**
		 * Leaves out the open price o.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(120);
			sb.append("t:").append(t)
					.append(",c:").append(c)
					.append(",l:").append(l)
					.append(",h:").append(h)
					.append(",a:").append(a).append(",am:").append(am).append(",op:").append(op);
			return sb.toString();
		}
	}

	/**
	 * Adds two int counters to the bar fields. In the plain stream format they follow the base
	 * fields. In the fixed and compressed formats they are interleaved, aBuy after l and aSell
	 * after h.
	 */
	public static class TickData
		extends KLData
	{
		/**
		 * In compressed reads these counters carry forward from the previous record when absent,
		 * while volume and amount fall back to zero.
		 */
		int aBuy; //当前买的成交额
		int aSell; //当前卖的成交额

		/**
		 * Prints aBuy right after the low and aSell right after the high, the same pairing the
		 * fixed-length layout uses.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(120);
			sb.append("t:").append(t).append(",c:").append(c).append(", l:").append(l).append(" ").append(aBuy)
					.append(", h:").append(h).append(" ").append(aSell).append(", a:").append(a).append(", am:")
					.append(am).append(", op:").append(op);
			return sb.toString();
		}

		/**
		 * Final, so the plain stream layout is always the base record followed by aBuy and aSell.
		 */
		@Override
		public final void write(OutputStream w) throws IOException {
			super.write(w);
			FileUtil.write(w, aBuy);
			FileUtil.write(w, aSell);
		}

		/**
		 * Must consume exactly what write(OutputStream) produced: base fields first, then the two
		 * counters.
		 */
		@Override
		public void read(InputStream r, byte[] buff) throws IOException {
			super.read(r, buff);
			aBuy = FileUtil.readInt(r, buff);
			aSell = FileUtil.readInt(r, buff);
		}

		/**
		 * 固定的tick写入方式, 60字节长.
		 * 
		 * @param osl
		 * @throws IOException
		 */
		public void write(OutputStreamLen osl) throws IOException {
			// clearBuf starts an empty record buffer, and p snapshots the byte count so the
			// difference below measures only this record.
			osl.clearBuf();
			long p = osl.getByteLen();
			osl //
					.writeBuf(t) // 
					.writeBuf(o) //
					.writeBuf(c);
			osl //
					.writeBuf(a) //
					.writeBuf(am) //
					.writeBuf(op);
			osl //
					.writeBuf(l) //
					.writeBuf(aBuy) //
					.writeBuf(h) //
					.writeBuf(aSell);
			// Whatever byte widths OutputStreamLen gives each type, these ten values must total 60
			// bytes. Adding, removing or retyping a field trips this check.
			if (osl.getByteLen() - p != 60) {
				excIndexO("写入长度计算有误" + (osl.getByteLen() - p));
			}
			osl.writeLine();
		}

		/**
		 * 压缩写入, 需要外部传入上次的写入数据, 如果字段值相等则跳过. 
		 * 
		 * @param osl
		 * @param kldBck
		 * @param isWriteAll
		 * @throws IOException
		 */
		public final void write(OutputStreamLen osl, TickData kldBck, boolean isWriteAll) throws IOException {
			// Each field is written only if isWriteAll is set or it differs from kldBck, and it is
			// prefixed by its one-byte number 0 to 9 in ascending order. Written values are stored
			// back into kldBck, so one kldBck object must follow a whole stream, and the first
			// record should be written with isWriteAll. Example: if only the close changed since
			// the last record, the record is byte 2 followed by c.
			osl.clearBuf();
			long p = osl.getByteLen();
			if (isWriteAll || t != kldBck.t) {
				osl.writeBuf((byte) 0) //字段index
						.writeBuf(kldBck.t = t); //long 
			}
			if (isWriteAll || o != kldBck.o) {
				osl.writeBuf((byte) 1) //字段index
						.writeBuf(kldBck.o = o);
			}
			if (isWriteAll || c != kldBck.c) {
				osl.writeBuf((byte) 2) //字段index
						.writeBuf(kldBck.c = c);
			}
			// Volume and amount are compared with 0, not with kldBck, because readers reset them
			// to 0 when absent. They go out whenever non-zero and are never stored in kldBck.
			if (isWriteAll || a != 0) {
				osl.writeBuf((byte) 3) //字段index
						.writeBuf(a);
			}
			if (isWriteAll || am != 0) {
				osl.writeBuf((byte) 4) //字段index
						.writeBuf(am);
			}
			if (isWriteAll || op != kldBck.op) {
				osl.writeBuf((byte) 5) //字段index
						.writeBuf(kldBck.op = op);
			}
			if (isWriteAll || l != kldBck.l) {
				osl.writeBuf((byte) 6) //字段index
						.writeBuf(kldBck.l = l);
			}
			if (isWriteAll || aBuy != kldBck.aBuy) {
				osl.writeBuf((byte) 7) //字段index
						.writeBuf(kldBck.aBuy = aBuy);
			}
			if (isWriteAll || h != kldBck.h) {
				osl.writeBuf((byte) 8) //字段index
						.writeBuf(kldBck.h = h);
			}
			if (isWriteAll || aSell != kldBck.aSell) {
				osl.writeBuf((byte) 9) //字段index
						.writeBuf(kldBck.aSell = aSell);
			}
			// A record longer than 255 bytes goes to excIndexO.
			if (osl.getByteLen() - p > 255) {
				excIndexO("写入长度过长" + (osl.getByteLen() - p));
			}
			osl.writeLine();
		}

		/**
		 * 压缩读入, 需要外部传入上次未被修改的读入数据, 更新到读入数据上来. 
		 * 
		 * @param isl
		 * @param kldBck
		 * @throws IOException
		 */
		public void read(InputStreamLen isl, TickData kldBck) throws IOException {
			// Each block compares isl.getIndex() with the field's number. On a match the value is
			// read and, for carried fields, copied into kldBck; otherwise the field takes kldBck's
			// value. kldBck has to be the same object for every record of one stream, matching the
			// writer's use of it.
			if (isl.getIndex() == 0) {
				kldBck.t = t = isl.readBufLong();
			}
			else {
				t = kldBck.t;
			}

			if (isl.getIndex() == 1) {
				kldBck.o = o = isl.readBufDouble();
			}
			else {
				o = kldBck.o;
			}

			if (isl.getIndex() == 2) {
				kldBck.c = c = isl.readBufDouble();
			}
			else {
				c = kldBck.c;
			}

			// A zero close after resolution is only logged, with the formatted time; the record is
			// still filled in.
			if (c == 0) {
				printStackTrace(StringUtil.sdfDefault.toString(t) + " close=0.");
			}

			// With no entry, volume and amount become 0 rather than the previous value, since the
			// writer leaves them out only when they are zero.
			if (isl.getIndex() == 3) {
				a = isl.readBufInt();
			}
			else {
				a = 0;
			}

			if (isl.getIndex() == 4) {
				am = isl.readBufDouble();
			}
			else {
				am = 0;
			}

			if (isl.getIndex() == 5) {
				kldBck.op = op = isl.readBufDouble();
			}
			else {
				op = kldBck.op;
			}

			if (isl.getIndex() == 6) {
				kldBck.l = l = isl.readBufDouble();
			}
			else {
				l = kldBck.l;
			}

			if (isl.getIndex() == 7) {
				kldBck.aBuy = aBuy = isl.readBufInt();
			}
			else {
				aBuy = kldBck.aBuy;
			}

			if (isl.getIndex() == 8) {
				kldBck.h = h = isl.readBufDouble();
			}
			else {
				h = kldBck.h;
			}

			if (isl.getIndex() == 9) {
				kldBck.aSell = aSell = isl.readBufInt();
			}
			else {
				aSell = kldBck.aSell;
			}
		}

		/**
		 * 压缩读入, 需要外部传入上次未被修改的读入数据, 更新到读入数据上来.
		 * 
		 * @param isl
		 * @param kldBck
		 * @throws IOException
		 */
		public void readLenData(InputStreamLen isl, TickData kldBck) throws IOException {
			// This layout numbers fields differently from read(): 0 t, 4 a, 5 am, 6 op, 7 l, 8
			// aBuy, 9 h, 10 aSell, and indexes 1 to 3 are skipped here. v always runs one pair
			// ahead: each matched branch fetches the next pair so the following test can see it.
			int index;
			// v starts at 0, so if the stream has no pair at all, any numeric field that is
			// assigned still gets a defined value.
			double v = 0;
			// A negative index means no more pairs. Every later test then fails, and the remaining
			// fields fall back to kldBck or to zero.
			if ((index = isl.readNextPIndex()) >= 0) {
				v = isl.readPValue();
			}

			if (index == 0) {
				kldBck.t = t = (long) v;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				// A first pair numbered anything other than 0 is reported as a tick without time.
				excIndexO("tick数据无时间记录");
			}
			// Runs only while the current index is 1, 2 or 3. Each pass fetches the next pair and
			// drops the old value, so those columns are used up without being stored.
			while (index > 0 && index < 4 && (index = isl.readNextPIndex()) >= 0) {	// 跳过1~3列
				v = isl.readPValue();
			}

			if (index == 4) {
				a = (int) v;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				a = 0;
			}

			if (index == 5) {
				am = v;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				am = 0;
			}

			if (index == 6) {
				op = v;
				kldBck.op = op;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				op = kldBck.op;
			}

			if (index == 7) {
				l = v;
				kldBck.l = l;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				l = kldBck.l;
			}

			if (index == 8) {
				kldBck.aBuy = aBuy = (int) v;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				aBuy = kldBck.aBuy;
			}

			if (index == 9) {
				h = v;
				kldBck.h = h;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				h = kldBck.h;
			}

			if (index == 10) {
				kldBck.aSell = aSell = (int) v;
				if ((index = isl.readNextPIndex()) >= 0) {
					v = isl.readPValue();
				}
			}
			else {
				aSell = kldBck.aSell;
			}

			// This layout carries no open or close, so both become the middle of low and high; for
			// example, l 100 and h 102 give o = c = 101.
			o = c = (l + h) / 2;
			// A zero close is reported only when the open position is non-zero.
			if (c == 0 && op != 0) {
				printStackTrace(StringUtil.sdfDefault.toString(t) + " close=0.\n" + toString());
			}
		}
	}

	/**
	 * tick data with train data.
	 */
	public static class TickTrainData
		extends TickData
	{
		/**
		 * Starts false, and stays as the constructor set it until a read.
		 */
		public boolean isFuture = false;

		TickTrainData() {
		}

		TickTrainData(boolean isFuture) {
			this.isFuture = isFuture;
		}

		/**
		 * Each read variant sets isFuture true before delegating, so any instance that has been
		 * read reports true whatever its constructor set.
		 */
		@Override
		public void read(InputStream r, byte[] buff) throws IOException {
			this.isFuture = true;
			super.read(r, buff);
		}

		@Override
		public void read(InputStreamLen isl, TickData kldBck) throws IOException {
			this.isFuture = true;
			super.read(isl, kldBck);
		}

		@Override
		public void readLenData(InputStreamLen isl, TickData kldBck) throws IOException {
			this.isFuture = true;
			super.readLenData(isl, kldBck);
		}
	}

	/**
	 * 循环缓存的时间序列的K线数组.
	 * <br>便于对K线的计算和存取, 以时间为新K线产生的标记.
	 */
	public static abstract class LoopBufferTimeKLineArrayAbstract //
	implements GetValueInterface, ArrayTimeDefaultInterface {
		/**
		 * size is the ring capacity, at least 2. point is the slot holding klCurrent, or -1 before
		 * the first tick.
		 */
		final protected int size; //最大容量.
		/**
		 * volatile makes writes visible to other threads, but add() itself is not synchronised.
		 */
		protected volatile int point = -1; //指针,指向当前步. 
		/**
		 * Set once point wraps past the last slot, and cleared only by reset().
		 */
		protected volatile boolean isFull; //记录是否满的标记
		/**
		 * timeKLine is the bar length in the units of KLData.t; timeOff shifts every bar boundary
		 * by that much.
		 */
		final int timeKLine;
		final int timeOff;
		/**
		 * Slots are created lazily by nextKL and reused after a wrap, so a KLData returned by a
		 * getter is overwritten once the ring comes round again.
		 */
		final protected transient KLData[] oa; //存储
		/**
		 * Counts every bar since the first tick or reset and keeps growing past size; get(i) uses
		 * it to turn an absolute bar number into a slot.
		 */
		protected int count; //每次增加结构时以及reset需要重置
		/**
		 * The end time of the current bar. A tick at or after it closes the bar.
		 */
		long klEndTime; // 当前K线的结束时间, 便于新K线产生判断. 
		protected KLData klCurrent; //当前的mKLine.
		/**
		 * Recomputed in add() when a bar is started: (low + high + 2 × close) / 4, with low and
		 * close from the previous bar and high from the new bar.
		 */
		double lastMeanV; // (低+高+2*收)/4 的均值
		/**
		 * klLast1 and klLast2 reference the previous two bars; right after the first tick all
		 * three references point to the same object.
		 */
		protected KLData klLast1;
		protected KLData klLast2;

		/**
		 * size must be at least 2 and timeKLine must be positive and within the stated bound. The
		 * constructor does not call reset(), so it relies on point starting at -1.
		 */
		public LoopBufferTimeKLineArrayAbstract(int size, int timeKLine, int timeOff) {
			if (size < 2 || size > Integer.MAX_VALUE) {
				excIndexO("size=" + size);
			}
			if (timeKLine <= 0 || timeKLine > 889032704) {
				excIndexO("设置的K线时长timeKLine=" + timeKLine + ",需0< timeKLine < 2个月.");
			}
			// timeOff must lie in [0, timeKLine); otherwise the end time computed for a tick could
			// fall on or before the tick itself.
			if (timeOff < 0 || timeOff >= timeKLine) {
				excIndexO("设置的K线时间偏移timeOff=" + timeOff + ",需0<= timeOff< K线时长 " + timeKLine);
			}
			this.size = size;
			this.timeKLine = timeKLine;
			this.timeOff = timeOff;
			oa = new KLData[size];
		}

		/**
		 * The slot objects in oa are kept for reuse; only positions, counters and references are
		 * cleared.
		 */
		public void reset() {
			point = -1;
			isFull = false;
			count = 0;
			klCurrent = null;
			klLast1 = null;
			klLast2 = null;
			klEndTime = -2305843009213693951L;
		}

		/**
		 * 计算K线的结束时间
		 */
		private void getKLineEndTime(KLData tick) {
			// End time = start of the timeKLine bucket that holds t, plus the offset, plus one
			// bar. Example: timeKLine 60, timeOff 5 and t 125 give 125 − 5 + 5 + 60 = 185.
			klEndTime = tick.t - tick.t % timeKLine + timeOff + timeKLine;
		}

		/**
		 * Shifts the history first so that klLast1 and klLast2 keep the finished bars before
		 * klCurrent moves to the next ring slot.
		 */
		private void addKL() {
			klLast2 = klLast1;
			klLast1 = klCurrent;
			klCurrent = nextKL();
		}

		/**
		 * The first call takes slot 0 and zeroes count. Later calls advance one slot, wrapping to
		 * 0 and setting isFull when point reaches size.
		 */
		private KLData nextKL() {
			if (point < 0) {
				point = 0;
				count = 0; //count
			}
			else if (++point == size) {
				point = 0;
				isFull = true;
			}
			KLData r = oa[point];
			if (r == null) {
				oa[point] = r = new KLData();
			}
			return r;
		}

		/**
		 * add() calls this once per bar started, so count equals bars created since the first
		 * tick.
		 */
		void addMethod() {
			++count;
		}

		/**
		 * 按时间添加tick, 产生新K线时返回true.
		 * @return
		 */
		public boolean add(KLData tick) {
			// The first tick opens a bar without returning true. The bar's t is set to its end
			// time, not the tick time, and getLast1 and getLast2 return this same bar until more
			// exist.
			if (point < 0) {
				count = 0; //kl count
				KLData data = nextKL();
				klCurrent = data;
				klLast1 = data;
				klLast2 = data;
				klCurrent.copy(tick);
				lastMeanV = (tick.l + tick.h + 2 * tick.c) / 4; //simple
				getKLineEndTime(tick);
				klCurrent.t = klEndTime;
				addMethod();
				return false;
			}
			// td is how far the tick lies past the current bar's end.
			long td = tick.t - klEndTime;
			if (td < 0) { //当前tick的时间属于当前K线
				klCurrent.total(tick);
				return false;
			}
			// A tick up to timeKLine/16 past the end still counts toward the finishing bar, and
			// the new bar starts from its price only; a later tick starts the new bar with its
			// volume. Example: timeKLine 60 gives 60 >>> 4 = 3, so td 0 to 3 takes this path and
			// td 4 or more takes the other.
			if (td <= timeKLine >>> 4) //timeKLine/16 后结束
			{
				klCurrent.total(tick);
				addKL();
				klCurrent.copyPriceOnly(tick);
			}
			else {
				addKL();
				klCurrent.copy(tick);
			}
			klCurrent.o = tick.o;
			// Example: previous low 10, previous close 11 and new high 12 give (10 + 12 + 22) / 4
			// = 11.
			lastMeanV = (klLast1.l + klCurrent.h + 2 * klLast1.c) / 4; //simple
			// The next end time comes from this tick alone, so a gap of several bar lengths yields
			// one new bar, not empty bars in between.
			getKLineEndTime(tick);
			klCurrent.t = klEndTime;
			addMethod();
			return true;
		}

		/**
		 * i is an absolute bar number from the first bar (0) to count − 1, and only the newest
		 * size bars can be reached. Example: size 4 and count 10 put point at slot 1. get(9)
		 * returns slot 1, get(6) returns slot 3 (1 − 3 + 4), and get(5) gives lastN 4 and goes to
		 * excIndexO.
		 */
		private final KLData get(int i) {
			if (point < 0) {
				excIndexO("没有内容.");
			}
			int lastN = count - 1 - i;
			if (lastN < 0 || lastN >= size) {
				excIndexO(new StringBuilder().append("溢出. 读K线[i")
						.append(i)
						.append("], 当前K线的累计数量")
						.append(count)
						.append(", 存储深度size ")
						.append(size)
						.toString());
			}
			lastN = point - lastN;
			if (lastN < 0) {
				lastN += size;
			}
			return oa[lastN];
		}

		/**
		 * @return the current KLine.
		 */
		public final KLData getLastKL() {
			// No emptiness check here, unlike getLast0, so this returns null before the first
			// tick.
			return klCurrent;
		}

		/**
		 * @return the current KLine.
		 */
		public final KLData getLast0() {
			if (point < 0) {
				excIndexO("没有内容.");
			}
			return klCurrent;
		}

		/**
		 * @return the previous 1 point KLine from current KLine.
		 */
		public final KLData getLast1() {
			if (point < 0) {
				excIndexO("没有内容.");
			}
			return klLast1;
		}

		/**
		 * @return the previous 2 point KLine from current KLine.
		 */
		public final KLData getLast2() {
			if (point < 0) {
				excIndexO("没有内容.");
			}
			int i;
			// Reads the ring slot two places back, wrapping at size, rather than the klLast2
			// reference.
			if ((i = point - 2) < 0) {
				i += size;
			}
			return oa[i];
		}

		/**
		 * @return the previous i-th point KLine from current KLine.
		 */
		public final KLData getLast(int i) {
			if (point < 0) {
				excIndexO("没有内容.");
			}
			// i counts back from the current bar (0 = current) and is checked against the capacity
			// size, not against count.
			if (i < 0 || i >= size) {
				excIndexO(new StringBuilder().append("溢出. 往回读i=")
						.append(i)
						.append("个K线, 而存储深度size= ")
						.append(size)
						.toString());
			}
			// Wraps a negative slot by adding size; for example, point 1 and i 3 give slot 2 when
			// size is 4.
			if ((i = point - i) < 0) {
				i += size;
			}
			return oa[i];
		}

		@Override
		public double getTimePeriod(int i) {
			// Returns the bar's stored t, which add() sets to the bar's end time; i is an absolute
			// bar number as in get.
			return get(i).t;
		}

		@Override
		public double getValueF(int i) {
			return get(i).c;
		}

		@Override
		public double getLast0Value() {
			// Returns the close of klLast1, the previous bar, once a second bar exists; after only
			// one tick that is the current bar.
			if (point < 0) {
				excIndexO("没有内容.");
			}
			return klLast1.c;
		}

		@Override
		public double getValue() {
			// Not the close: this is lastMeanV from the last bar start.
			return lastMeanV;
		}

		final public boolean isEmpty() {
			if (count == 0) {
				return true;
			}
			return false;
		}

		/**
		 * K线总个数
		 * @return the value of count.
		 */
		public final int getCount() {
			return count;
		}

		public final int getContentSize() {
			// 0 before any tick, size after the first wrap, and otherwise point + 1.
			return point < 0 ? 0 : isFull ? size : point + 1; //内容量
		}
	}

	/**
	 * 股票信息类, 需要完整的 开,收,高,低 股价.
	 */
	public static class StockInfo
		extends KLData
	{
		/**
		 * 编号
		 */
		String number;
		/**
		 * 股票中文名称
		 */
		String name;

		public StockInfo() {
			super();
		}

		/**
		 * Only the identity and the four prices are set; time, volume, amount and open position
		 * stay at their defaults.
		 */
		public StockInfo(String number, String name, double o, double c, double l, double h) {
			this.number = number;
			this.name = name;
			this.o = o; //open
			this.c = c; //close
			this.l = l; //lower
			this.h = h; //higher
		}

		@Override
		public String toString() {
			// Leaves out time and amount.
			StringBuffer sb = new StringBuffer(140);
			sb.append(number).append(":").append(name) //
					.append(",o:").append(o).append(",c:").append(c).append(",l:").append(l).append(",h:").append(h) //
					.append(",a:").append(a).append(",op:").append(op);
			return sb.toString();
		}
	}

	/**
	 * 数值类实现.
	 */
	public static class NumericalStatistic //
	implements ResetInterface
	{
		/**
		 * 统计的存储区域, 按 [类别, 数量] 成对存放
		 */
		final ListFast.ListInt list;
		/**
		 * 保留部分数据后的统计, 用于显示
		 */
		NumericalStatistic mns;

		public NumericalStatistic() {
			this(32, null);
		}

		public NumericalStatistic(String name) {
			this(32, name);
		}

		public NumericalStatistic(int size) {
			this(size, null);
		}

		public NumericalStatistic(int size, String name) {
			// The capacity is doubled because each category takes two ints, its key and its count.
			list = new ListFast.ListInt(size * 2, name);
		}

		@Override
		public void reset() {
			list.clear();
		}

		/**
		 * 类别v的数量加1
		 * @param v
		 */
		public void add(int v) {
			// Adds one to the count of category v; finding or inserting the pair is done by
			// ListInt.incrementClass.
			list.incrementClass(v);
		}

		/**
		 * get display name
		 * @return
		 */
		final public String getName() {
			return list.name();
		}

		public double getMidValue() {
			// Despite the name, this returns element 1 of getInfo, the count-weighted mean of
			// categories kept with reserve 0.93.
			return getMidValue(0.93);
		}

		/**
		 * 获取中值
		 * @return mid value.
		 */
		public double getMidValue(double reserve) {
			return getInfo(reserve)[1];
		}

		public double[] getInfo() {
			return getInfo(0.93);
		}

		public double[] getInfo(double reserve) {
			return getInfo(reserve, false);
		}

		/**
		 * 按保留比例reserve剔除部分数据后统计.
		 * @param reserve 保留比例
		 * @param isV 是否显示保留后的数据
		 * @return {总数, 均值, 起始类别, 结束类别}
		 */
		public double[] getInfo(double reserve, boolean isV) {
			// Returns {total count, count-weighted mean category, first kept category key, last
			// kept category key}. An empty list gives four zeros without checking reserve.
			int size = list.size();
			if (size == 0) {
				return new double[] { 0, 0, 0, 0 };
			}
			// The backing list must hold whole (key, count) pairs.
			if ((size & 0x1) != 0) {
				excIndexO("记录内容有误.size " + size);
			}
			// reserve must be strictly between 0 and 1.
			if (reserve <= 0 || reserve >= 1) {
				excIndexO("排除统计范围 reserve " + reserve + " . 需0< exclude <=1");
			}
			int totalCount = 0; //总数
			int[] ia = list.getArray();
			for (int i = 1; i < size; i += 2) {
				totalCount += ia[(i)];
			}
			// Rounds the number to drop. Example: total 200 and reserve 0.93 give 200 × 0.07 + 0.5
			// = 14.5, so 14.
			int excludeC = (int) (totalCount * (1 - reserve) + 0.5); //排除该部分.
			int ivs = 1, ive = size - 1;
			// Trimming works on a clone, so list is not changed. Each pass takes n = en/size + 1
			// from every category, where size counts ints. A category with count ≤ n is dropped
			// whole and survivors are packed forward, and passes repeat until en ≤ 0. Example:
			// [1,1, 2,10, 3,1] with en 2 gives n 1. That drops categories 1 and 3 and leaves
			// [2,9], with en at −1.
			if (excludeC > 0) {
				int p = 0, n;
				int en = excludeC;
				ia = ia.clone();
				while (en > 0) {
					p = 0;
					n = en / size + 1;
					for (int i = 0, v; i != size; ++i) {
						v = ia[++i];
						if (v - n <= 0) {
							en -= v;
						}
						else {
							en -= n;
							ia[p++] = ia[(i - 1)]; //更新k就需要把v=0擦除.
							ia[p++] = v - n;
						}
					}
					size = p;
				}
				// ivs and ive now point at the first and last count in the packed array.
				ivs = 1;
				ive = p - 1;
				// en is zero or negative here, so excludeC becomes the number actually removed,
				// which can exceed the target (3 rather than 2 in the example above).
				excludeC -= en; //实际删除的数量
				// The display copy is built only on the first call with isV, so later calls don't
				// update it.
				if (isV && mns == null) {
					mns = new NumericalStatistic(0, new StringBuilder().append("保留") //
							.append(StringUtil.toStr2d(reserve)) //
							.append("的数据,删除了") //
							.append(excludeC) //
							.append("个") //
							.toString()); //
					mns.mns = mns;
					mns.list.setm(ia, p);
					mns.visible();
				}
			}
			// The keys of the first and last kept pairs, or 0 when fewer than two ints remain, as
			// when every category was dropped.
			int classStart = size < 2 ? 0 : ia[ivs - 1];
			int classEnd = size < 2 ? 0 : ia[ive - 1];
			double total = 0, totalC1 = 0;
			// Turns the count positions back into pair bounds and sums key × count. Example: [1,2,
			// 2,10, 3,3] untrimmed gives (2 + 20 + 9) / 15 ≈ 2.07.
			for (ivs -= 1, ive += 1; ivs < ive;) {
				int k = ia[ivs++], v = ia[ivs++];
				total += k * v;
				totalC1 += v;
			}
			return new double[] { totalCount, totalC1 == 0 ? 0 : total / totalC1, classStart, classEnd };
		}

		/**
		 * 打印类别的均值和标准差.
		 * @param proportion
		 */
		void excludeClass(double proportion) {
			// Only prints; it neither returns a value nor changes list.
			double meanClass = list.getMean(2, 0, 0);
			double std = list.getStd(meanClass, 2, 0, 0);
			System.out.println("类别的中值:" + meanClass + ",标准差" + std);
		}

		public int size() {
			// Number of categories, that is, pairs.
			return list.size() / 2;
		}

		/**
		 * @param i <= size()
		 * @return the key of ith
		 */
		public int getKey(int i) {
			if (i >= list.size() / 2 || i < 0) {
				excIndexO("i " + i + ", size " + (list.size() / 2));
			}
			// Key of pair i is at int position 2i.
			i <<= 1;
			return list.getF(i);
		}

		/**
		 * @param i <= size()
		 * @return the value of ith
		 */
		public int getValue(int i) {
			if (i >= list.size() / 2 || i < 0) {
				excIndexO("i " + i + ", size " + (list.size() / 2));
			}
			// Count of pair i is at int position 2i + 1.
			i = (i << 1) + 1;
			return list.getF(i);
		}

		/**
		 * containers has element.
		 * @return true if empty.
		 */
		public boolean isEmpty() {
			return list.isEmpty();
		}

		public void clear() {
			list.clear();
		}

		/**
		 * 集合遍历接口, 遍历各对象.
		 * @param oii
		 */
		public void forEach(OperationIntIInterface oii) {
			// Calls oii.process(key, count) for each pair in stored order, reading the backing
			// array directly.
			int i = 0, size = list.size();
			int[] ia = list.getArray();
			while (i < size) {
				oii.process(ia[i++], ia[i++]);
			}
		}

		public void saveToFile(String file) {
			// With no pairs this logs and returns without creating a file.
			if (isEmpty()) {
				printStackTrace("没有数据");
				return;
			}
			list.saveToFile(file);
		}

		/**
		 * 从外部文件加载记录内容.
		 * @param file
		 */
		public void loadFromFile(String file) {
			list.loadFromFile(file);
		}

		public String report() {
			// Uses the default reserve 0.93; element 1 is the trimmed mean and element 0 the
			// untrimmed total.
			double[] infoA = getInfo();
			return new StringBuilder().append(getName()) //
					.append(": 中值")
					.append(StringUtil.toStr2d(infoA[1])) //
					.append(", 数据总数")
					.append((int) infoA[0])
					.toString();
		}

		public void visible() {
			visible(680, 0);
		}

		/**
		 * 按序号hn排列窗口位置.
		 * @param hn
		 */
		public void visible(int hn) {
			// Lays windows two to a column, with columns stepping left: hn 0 gives (680, 0), hn 1
			// gives (680, 295) and hn 2 gives (80, 0).
			visible(1280 - 600 * (hn / 2 + 1), hn % 2 * 295);
		}

		public void visible(int x, int y) {
			String s = report();
			System.out.println(s);
			JFrame jframe = new JFrame();
			jframe.add(KLChart.createBarChart(s, this), BorderLayout.CENTER);
			jframe.pack();
			jframe.setBounds(x, y, 600, 300);
			jframe.setVisible(true);
			jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); //关闭后退出虚拟机
		}

		/**
		 * 获取平滑后的统计, 反复平滑直到峰数不超过4.
		 * @return
		 */
		public NumericalStatistic getSmooth() {
			// Builds a new statistic with the same keys and smoothed counts; this one is not
			// changed. Empty input returns an empty result.
			int len = size();
			int len0 = len - 1;
			NumericalStatistic ns = new NumericalStatistic(len, "(平滑)" + getName());
			if (len == 0) {
				return ns;
			}
			double[] smoothVA = new double[len];
			// Starts at the last count position and steps back two ints at a time, so only counts
			// are copied; the count at position 2k + 1 goes to index k.
			for (int i = list.size(), ia[] = list.getArray(); i-- != 0; --i) {
				smoothVA[i / 2] = ia[i];
			}
			int peakN = 0;
			int loopCount = 0;
			double errorRange = 0;
			boolean isUp = false;
			// Lists of one or two categories skip smoothing. Otherwise each pass applies a
			// three-point average in place: every point averages the already smoothed left value,
			// its own value and the raw right value, and each end weights itself twice. Passes
			// repeat, with no upper limit, until at most four rises have turned into falls.
			if (len > 2) {
				for (peakN = 0;; peakN = 0) {
					// The left end becomes (2 × s0 + s1) / 3.
					double v0 = smoothVA[0] = (smoothVA[0] + smoothVA[0] + smoothVA[1]) / 3;
					double peakV = v0, v, err;
					isUp = v0 >= smoothVA[1];
					for (int i1 = 1; i1 != len0; i1++) {
						v = smoothVA[i1] = (v0 + smoothVA[i1] + smoothVA[i1 + 1]) / 3;
						err = v - v0;
						++loopCount;
						v0 = v;
						if (err < 0) {
							if (isUp) {
								if (peakV - v > 0) {
									isUp = false;
									++peakN;
								}
							}
							else {
								if (peakV > v) {
									peakV = v;
								}
							}
						}
						else if (err != 0) {
							if (!isUp) {
								if (v - peakV > 0) {
									isUp = true;
								}
							}
							else {
								if (peakV < v) {
									peakV = v;
								}
							}
						}
					}
					smoothVA[len0] = (smoothVA[len0 - 1] + smoothVA[len0] + smoothVA[len0]) / 3;
					// loopCount only feeds the printed report; it never limits the passes.
					if (peakN <= 4) {
						break;
					}
				}
			}
			// Records turning points in the smoothed values: a peak as its index and a trough as
			// −index − 1, so a trough at 0 is stored as −1 and stays distinct from a peak at 0.
			ListFast.ListInt list = new ListFast.ListInt(18);
			double v, v0 = smoothVA[0];
			double peakV = v0, err;
			isUp = len > 1 && v0 >= smoothVA[1];
			int peaki = 0;
			for (int i1 = 1; i1 < len0; i1++) {
				v = smoothVA[i1];
				err = v - v0;
				v0 = v;
				if (err < 0) {
					if (isUp) {
						if (peakV - v > 0) {
							isUp = false;
							list.add(peaki); //高峰
						}
					}
					else {
						if (peakV > v) {
							peakV = v;
							peaki = i1;
						}
					}
				}
				else if (err != 0) {
					if (!isUp) {
						if (v - peakV > 0) {
							isUp = true;
							list.add(-peaki - 1); //低谷
						}
					}
					else {
						if (peakV < v) {
							peakV = v;
							peaki = i1;
						}
					}
				}
			}
			// peaki is 0 or a positive index here, never negative. So unless the last tracked
			// extreme is the final index, the final index is added as a trough, −len0 − 1.
			if (peaki != len0) {
				list.add(peaki < 0 ? len0 : -len0 - 1); //边界列入
			}
			new ListFast.ListInt(list.size());
			for (int i1 = 0, ilh, size = list.size(); i1 != size; i1++) {
				ilh = list.getF(i1);
				if (ilh < 0) {
					ilh = -ilh - 1;
				}
			}
			// Prints the number of categories, the inner smoothing steps and each turning point
			// with its category key and smoothed count.
			StringBuffer sb = new StringBuffer(120);
			sb.append("数据数 ") //
					.append(len) //
					.append(", 循环次数 ") //
					.append(loopCount) //
					.append(", 峰数") //
					.append(list.size()) //
					.append(", 分别在[");
			for (int i1 = 0, ilh, size = list.size(); i1 != size; i1++) {
				ilh = list.getF(i1);
				sb.append(ilh < 0 ? -ilh - 1 : ilh) //
						.append(ilh < 0 ? "(谷k" : "(峰k");
				if (ilh < 0) {
					ilh = -ilh - 1;
				}
				sb.append(this.list.get((ilh) << 1)) //
						.append(",v") //
						.append(StringUtil.toStr2d(smoothVA[ilh])) //
						.append("),");
			}
			sb.append("]");
			System.out.println(sb);
			// Each original key is paired with its smoothed count truncated to int.
			int[] ia = this.list.getArray();
			for (int i1 = 0; i1 < len; i1++) {
				ns.list.addF(ia[i1 << 1]);
				ns.list.addF((int) smoothVA[i1]);
			}
			return ns;
		}

		/**
		 * 峰值合并
		 * @return 合并间距不超过cv的相邻类别后的类别数. [起始,v, 起始,v]
		 */
		public int compress() {
			// Merges neighbouring categories in place and returns the new number of categories;
			// with fewer than three it returns the count unchanged.
			int len = size();
			if (len < 3) {
				return len;
			}
			double totalSpace = 0;
			int totalCount = 0;
			// First pass, from the end backwards: cv becomes the key gap of the adjacent pair with
			// the largest combined count. Example: keys 10, 11, 13, 20 with counts 1, 5, 6, 2 give
			// sums 8 (gap 7), 11 (gap 2) and 6 (gap 1), so cv = 2.
			int vmax = 0, cv = 1;
			int[] ia = list.getArray();
			len <<= 1;
			int i = len;
			int v1 = ia[--i];
			int k1 = ia[--i];
			while (i-- != 0) {
				int v = ia[i];
				int k = ia[--i];
				int dk = k1 - k;
				int v2 = v + v1;
				if (v2 > vmax) { //相邻两类合计最大时的类别间距
					vmax = v2;
					cv = dk;
				}
				k1 = k;
				v1 = v;
			}
			// Second pass, left to right: a next key within cv of the current key merges with it
			// into one pair with the summed count, and that pair becomes the current one, so
			// chains keep merging. Output is written at p, behind the read position.
			int p = 0;
			boolean isSkip = false;
			int j = 0;
			int k = ia[j++];
			int v = ia[j++];
			int kNext = ia[j];
			int vNext = ia[j + 1];
			while (j < len) {
				kNext = ia[j++];
				vNext = ia[j++];
				// Continuing the example: (10,1) and (11,5) merge to (11,6). (13,6) is 2 away and
				// merges to (11,12). (20,2) is 9 away and stays. The result is [11,12, 20,2] and
				// the method returns 2.
				if (kNext - k <= cv) {
					// 连续合并时覆盖上一次写入的合并类别
					if (isSkip) {
						p -= 2;
					}
					// Integer 2/3 thresholds pick the key: the next key when the current count is
					// below two thirds of the next one, otherwise the current key.
					if (v < vNext * 2 / 3) {
						ia[p++] = kNext;
						ia[p++] = vNext = v + vNext;
						isSkip = true;
					}
					else if (v * 2 / 3 > vNext) {
						kNext = k;
						ia[p++] = k;
						ia[p++] = vNext = v + vNext;
						isSkip = true;
					}
					else {
						kNext = k;
						ia[p++] = k;
						ia[p++] = vNext = v + vNext;
						isSkip = true;
					}
				}
				else if (isSkip) {
					// The merged pair was already written, so a gap after a merge writes nothing
					// and only ends the chain.
					isSkip = false;
				}
				else {
					ia[p++] = k;
					ia[p++] = v;
				}
				k = kNext;
				v = vNext;
			}
			// 最后一个类别未合并时还没写入
			if (!isSkip) {
				ia[p++] = k;
				ia[p++] = v;
			}
			// Shrinks the list to the written pairs; the tail of the backing array is left as it
			// was.
			list.setSize(p);
			return p / 2;
		}
	}

	/**
	 * 信号统计
	 */
	public static abstract class SignalAbstract //
	implements ResetInterface {
		final String name;
		final boolean isRise;
		final SrcD.EvaluateSuccessSignalInterface essi;
		final TimeSeriesFast tsfSuccess;
		final TimeSeriesFast tsfFailure;
		int successC; //成功次数
		int failureC; //失败次数
		int predictSuccessC; //预测是正确的次数
		int predictActiveC; //有效的信号
		int predictErrorC; //失败且预测为失败的次数
		final Classification2Interface svms = new svm.SVM();
		double priceOpen;
		double amount;

		/**
		 * With no chart the two series stand alone; with one they are added to it through
		 * klc.addSeries.
		 */
		public SignalAbstract(KLChart klc, boolean isRise, String name, SrcD.EvaluateSuccessSignalInterface essi) {
			this.isRise = isRise;
			this.name = name;
			this.essi = essi;
			// The success and failure series are named from name plus a suffix.
			tsfSuccess = klc == null ? new ChartUtil.TimeSeriesFast(name + "_成功") //
					: klc.addSeries(0, -1, name + "_成功");
			tsfFailure = klc == null ? new ChartUtil.TimeSeriesFast(name + "_失败") //
					: klc.addSeries(0, -1, name + "_失败");
		}

		/**
		 * Must match the signal's direction; a falling signal is reported to excIndexO. The close
		 * serves as the price passed to evaluate.
		 */
		public void addSignalRise(long t, double close) {
			if (!this.isRise) {
				excIndexO("需是上涨的信号");
			}
			add(evaluate(close), t, close);
		}

		public void addSignalFall(long t, double close) {
			if (this.isRise) {
				excIndexO("需是下跌的信号");
			}
			add(evaluate(close), t, close);
		}

		public abstract void add(long t, KLData trainData);

		public final void add(boolean isSuccess, long t, double v) //
		{
			add(isSuccess, false, t, v);
		}

		public final void add(boolean isSuccess, boolean isPredictSuccess, long t, double v) //
		{
			// Actual success adds to successC and to the success series, and also to
			// predictActiveC if success was predicted. Actual failure adds to failureC and to the
			// failure series, and to predictErrorC if failure was predicted. predictSuccessC
			// counts every predicted success whatever the outcome. The three-argument form
			// predicts failure, so its failures always add to predictErrorC.
			if (isSuccess) {
				++successC;						// 自然成功
				tsfSuccess.add(t, v);
				if (isPredictSuccess) {
					++predictActiveC;			// 有效信号
				}
			}
			else {
				++failureC;						// 自然失败
				tsfFailure.add(t, v);
				if (!isPredictSuccess) {
					++predictErrorC;			// 错误信号
				}
			}
			if (isPredictSuccess) {
				++predictSuccessC; 
			}
		}

		/**
		 * 该方法要在上个信号的评估evaluate()之后才能执行.
		 * this signal judge method must after last signal's evaluate();
		 * @return
		 */
		public boolean evaluate(double priceOpen) {
			// With no essi, every signal is judged a failure.
			if (essi == null) //默认false
			{
				return false;
			}
			// The result depends entirely on essi; this passes −1, the current predictActiveC, the
			// price and the direction.
			return essi.isSuccess(-1, predictActiveC, priceOpen, isRise);
		}

		public void open(long t, double price) {
			open(t, price, 1);
		}

		public void open(long t, double price, double amount) {
			this.priceOpen = price;
		}

		public void close(long t, double price) {
			close(t, price, 1);
		}

		public void close(long t, double price, double amount) {
			this.priceOpen = price;
		}

		@Override
		public void reset() {
			clear();
		}

		final public void clear() {
			tsfSuccess.clear();
			tsfFailure.clear();
			successC = 0;
			failureC = 0;
			predictSuccessC = 0;
			predictActiveC = 0; //有效的信号,预测是成功的. 
			predictErrorC = 0; //错误信号,预测是失败的. 
		}

		public String getReport() {
			// Percentages are of all signals; for example, 10 signals with 6 successes print 60%.
			// The effective rate is predictActiveC / (predictActiveC + predictErrorC): 3 and 1
			// give 75%, no errors with some active gives 100, and none of either gives 0.
			int count = successC + failureC;
			return new StringBuilder().append("信号数量") //
					.append(count) //
					.append(", 自然成功") //
					.append(successC) //
					.append("(") //
					.append(count == 0 ? 0 : StringUtil.toStr2d(successC * 100.0 / count)) //
					.append("%). 预测正确") //
					.append(predictSuccessC) //
					.append("(") //
					.append(count == 0 ? 0 : StringUtil.toStr2d(predictSuccessC * 100.0 / count)) //
					.append("%). 预测正确的有效信号") //
					.append(predictActiveC) //
					.append("(") //
					.append(StringUtil.toStr2d(predictErrorC == 0 ? (predictActiveC == 0 ? 0 : 100.0) //
							: (predictActiveC) * 100.0 / (predictActiveC + predictErrorC) //
					)) //
					.append("%),错误") //
					.append(predictErrorC) //
					.append("个. '") //
					.append(name) //
					.append("'.") //
					.toString();
		}

		/**
		 * @param index show the index order mark
		 */
		public void getReport(int index, int[] totalA) {
			System.out.println(new StringBuilder().append("[") //
					.append(index) //
					.append("]") //
					.append(getReport()) //
					.toString()); //
			// totalA needs at least three slots; this adds signal count, successes and failures so
			// callers can total several signals.
			totalA[0] += successC + failureC;
			totalA[1] += successC; //自然成功
			totalA[2] += failureC;
		}
	}

	/**
	 * 交易买入记录.
	 */
	public static class TransactionRecordsBuy //
	implements ResetInterface, GetValueInterface
	{
		/**
		 * 定单.
		 */
		public class TransactionOrder
			implements ResetInterface
		{
			/**
			 * 决定多种卖策略或条件
			 */
			public abstract class CloseStrategy {

			}

			/**
			 * 默认平仓策略.
			 */
			final CloseStrategy csBuyDefault = new CloseStrategy() {
				/**
				 * @param klCount 现在K线地址.
				 * @param kld this KLData
				 * @return true need close.
				 */
				public boolean closeProcess(int klCount, KLData kld) {
					if (amHolding <= 0) {
						return false;
					}
					else if (kld.l > priceSuccessMean + srcD.minPriceChange()) {
						return true;
					}
					return true;
				}
			};
			final CloseStrategy[] csDefaultA = new CloseStrategy[] {};
			/**
			 * 单笔开仓价格
			 */
			private double priceOpen;
			/**
			 * 多笔成功后,平均价
			 */
			double priceSuccessMean;
			/**
			 * 本笔买入数量
			 */
			private int amOpen;
			/**
			 * 现有持有数量
			 */
			int amHolding;
			/**
			 * 累计平仓数量
			 */
			private int amClose;
			CloseStrategy[] csA;

			/**
			 * 累计成功(开仓)数量.
			 * @return
			 */
			public int amSuccess() {
				// Closed plus still held.
				return amClose + amHolding;
			}

			@Override
			public void reset() {

			}

			public boolean isOpen() {
				if (amHolding > 0) {
					return true;
				}
				return false;
			}
		}

		final List<TransactionOrder> transOrderList = new ArrayList<TransactionRecordsBuy.TransactionOrder>(16);
		final double startFund;
		/**
		 * private change by open();
		 */
		private double priceOpen; //开价
		private double amount; //持仓量
		/**
		 * private change by close();
		 */
		private double profitTotal; //盈亏额
		private double priceMean; //均价
		private double amountTotal; //累计开仓量
		private WindowUtil.JFrameClosing jframeReport;
		private ChartPanel reportChartPanel;
		private final TimeSeriesHL tsfFund = new TimeSeriesHL(true, "资金曲线的快照", new Color(220, 60, 20));
		private final TimeSeriesHL tsfPrice = new TimeSeriesHL(true, "价格走势的快照", new Color(00, 50, 180));
		private final TimeSeriesHL tsfGP = new TimeSeriesHL(true, "盘口买卖缺口的K线占比的快照曲线", new Color(230, 240, 230));
		private final TimeSeriesHL tsfOp = new TimeSeriesHL(true, "持仓量曲线的快照", new Color(20, 150, 20));
		private final TimeSeriesHL tsfTC = new TimeSeriesHL(true, "成交次数的快照", new Color(200, 200, 200));

		private final TimeSeriesHL tsfFundMa = new TimeSeriesHL(true, "资金曲线的均线", new Color(70, 70, 200));
		private final TimeSeriesHL tsfFundMa1 = new TimeSeriesHL(true, "资金曲线的均线1", new Color(70, 170, 200));
		private final TimeSeriesHL tsfFund1 = new TimeSeriesHL(true, "资金曲线", new Color(220, 110, 120));
		private final List<TimeSeriesHL> tshlList = new ArrayList<TimeSeriesHL>(16);

		/**
		 * Only registers the series in tshlList.
		 */
		void add(TimeSeriesHL tsf) {
			tshlList.add(tsf);
		}

		double profitTotal1;
		final SrcD srcD;
		final Classification2Interface svms = new LogisticRegression();
		private double[] openXV;
		boolean isO;

		public TransactionRecordsBuy(SrcD src) {
			// Starting fund defaults to 100.
			this(src, 100.0);
		}

		public TransactionRecordsBuy(SrcD src, double startFund) {
			// srcD and startFund must be set before clear(), because clear() copies startFund into
			// maxFund. ma, ma1 and ma2 come from field initialisers that run before this body, so
			// clear() can reset them.
			srcD = src;
			this.startFund = startFund;
			clear();
		}

		public double openPrice() {
			return priceOpen;
		}

		public void open(double t, double price) {
			open(t, price, 1);
		}

		/**
		 * 开仓.
		 * @param t
		 * @param price
		 * @param amount
		 */
		public void open(double t, double price, double amount) {
			// A non-positive amount is logged and ignored, with nothing counted.
			if (amount <= 0) {
				printStackTrace("开仓量不能<=0: " + amount);
				return;
			}
			// Each open overwrites priceOpen even when adding to a position, so close() measures
			// profit from the latest open price.
			priceOpen = price;
			this.amount += amount;
			amountTotal += amount;
			++transCount;
			// The features at open are kept so close() can label them by outcome.
			openXV = srcD.getXV();
			// isO compares averages of profitTotal that snapshot() feeds, so it reflects the
			// profit curve as of the last snapshot before this open.
			isO = ma.ma > ma1.ma && profitTotal > ma2.ma&&profitTotal>ma1.ma;
		}

		/**
		 * 是否持仓
		 * 
		 * @return
		 */
		public boolean isOpen() {
			if (amount > 0) {
				return true;
			}
			return false;
		}

		public void close(double t, double price) {
			close(t, price, 1);
		}

		/**
		 * 平仓.
		 * 
		 * @param t 
		 * @param price
		 * @param amount
		 */
		public void close(double t, double price, double amount) {
			// Closing with no position is logged and ignored; a larger amount than held is cut
			// down to the held amount.
			if (this.amount <= 0) {
				printStackTrace("无持仓可平.");
				return;
			}
			if (this.amount - amount < 0) //自动修正
			{
				amount = this.amount;
			}
			this.amount -= amount;
			// Profit per unit is close price minus open price, as for a long position. Example:
			// open 100, close 103, amount 2 gives profit 3 and adds 6 to profitTotal, and adds 3
			// to profitTotal1 only when isO was set at open.
			double profit = ((price) - priceOpen);
			this.profitTotal += profit * amount;
			if (isO) {
				this.profitTotal1 += profit;
			}
			// A winning close updates the win count, the best running total, the largest single
			// win and the highest fund, and labels the opening features 1.
			if (profit > 0) {
				++this.profitCount;
				if (profitTotal > maxProfitTotal) {
					maxProfitTotal = profitTotal;
				}
				if (profit > maxiProfit) {
					maxiProfit = profit;
				}
				if (startFund + profitTotal > maxFund) {
					maxFund = startFund + profitTotal;
				}
				svms.add(1, openXV);
			}
			else if (profit == 0) {
				++drawCount; //和局
				svms.add(0, openXV);
			}
			else {
				// On a loss the labelling with 0 happens only inside the maxFund check, which
				// clear() makes non-zero unless startFund is 0.
				if (profitTotal < minProfitTotal) {
					minProfitTotal = profitTotal;
				}
				if (profit < maxiLoss) {
					maxiLoss = profit;
				}
				if (maxFund != 0) {
					// maxFund starts at startFund, so drawdown measures the fund startFund +
					// profitTotal against its highest value. startFund 100 and profitTotal -20
					// give 20%.
					double percentage = (maxFund - startFund - profitTotal) * 100.0 / maxFund;
					if (maxWd < percentage) {
						maxWd = percentage;
					}
					svms.add(0, openXV);
				}
			}
		}

		public void snapshot(long t, KLData kld, SrcD srcD) {
			// Adds one point per series at time t.
			tsfFund.add(t, profitTotal);
			tsfPrice.add(t, kld.c);
			tsfOp.add(t, kld.op);
			tsfGP.add(t, srcD.getGapHLPropo());
			tsfTC.add(t, transCount);
			// ma and ma1 are plotted, while ma2 is only fed; all three are read by open() to set
			// isO.
			tsfFundMa.add(t, ma.add(profitTotal));
			tsfFundMa1.add(t, ma1.add(profitTotal));
			ma2.add(profitTotal);
			tsfFund1.add(t, profitTotal1);
		}

		Method.Fit1LineF ma = new Method.Fit1LineF(12);
		Method.EMA ma2 = new Method.EMA(28);
		Method.MA ma1 = new Method.MA(5 * 13);
		private int transCount; //交易次数
		private int profitCount; //盈次数
		private int drawCount; //和次数
		private double maxWd; //最大回撤百分比.
		private double maxFund; //最大资金量
		private double maxProfitTotal; //最大盈额
		private double minProfitTotal; //最小盈额
		private double profitLossRatio; //盈亏比
		private double maxiProfit; //最大单笔盈利
		private double profitPA; //平均每次盈利
		private double profitA; //盈利占比
		private double maxiLoss; //最大单笔亏损
		private double lossPA; //平均每次亏损
		private double lossA; //亏损占比

		@Override
		public void reset() {
			clear();
		}

		final public void clear() {
			transCount = 0; //交易次数
			profitCount = 0; //盈次数
			drawCount = 0; //和次数
			profitTotal = 0; //盈亏额
			profitTotal1 = 0;
			amount = 0; //持仓量
			maxFund = startFund; //最大资金量
			maxWd = 0; //百分比.
			maxiProfit = 0; //最大单笔盈利
			profitPA = 0; //平均每次盈利
			profitA = 0; //盈利占比
			maxiLoss = 0; //最大单笔亏损
			lossPA = 0; //平均每次亏损
			lossA = 0; //亏损占比
			tsfFund.clear();
			tsfPrice.clear();
			tsfOp.clear();
			tsfGP.clear();
			tsfTC.clear();
			tsfFundMa.clear();
			tsfFundMa1.clear();
			tsfFund1.reset();
			ma.reset();
			ma2.reset();
			ma1.reset();
			maxProfitTotal = 0; //最大盈额
			minProfitTotal = 0; //最小盈额
		}

		@Override
		final public double getValue() {
			// The running profit, not the fund; add startFund to get the fund.
			return profitTotal;
		}

		/**
		 * when close
		 */
		public String report() {

			// The line starts with the raw profitTotal1. The win rate is wins over opens: for
			// example, 3 wins in 4 opens gives 75%.
			return new StringBuilder().append(profitTotal1) //
					.append("交易次数")
					.append(transCount) //
					.append(", 盈亏￥")
					.append(StringUtil.toStr2d(profitTotal)) //
					.append(", 胜率")
					.append(StringUtil.toStr2d(transCount == 0 ? 0 : profitCount * 100.0 / transCount)) //
					.append("%, 盈亏比") //
					.append(0) //
					.append("%. 最大回撤")
					.append(StringUtil.toStr2d(maxWd)) //
					.append("%(初始资金￥")
					.append(startFund) //
					.append("/最低") //
					.append(0) //
					.append("/最高")
					.append(maxFund) //
					.append("). ") //
					.append(amount > 0 ? new StringBuilder(" 未平仓")
							.append(StringUtil.toStr2d(amount)) //
							.append("手") //
							.toString() //
							: " 已全平仓") //
					.append(";\n") //
					.append("平均盈利￥")
					.append(profitCount == 0 ? 0 : 0) //
					.append(" /次, 最大单笔盈利")
					.append(StringUtil.toStr2d(maxiProfit)) //
					.append(";\n") //
					.append("平均亏损￥") //
					.append(transCount - profitCount == 0 ? 0 : 0) //
					.append(" /次, 最大单笔亏损")
					.append(StringUtil.toStr2d(maxiLoss)) //
					.append(";") //
					.toString();
		}

		public void reportChart() {
			// A 450 × 230 window, 100 pixels in from the right edge of the screen.
			int w = 450, h = 230;
			reportChart(JPanelPub.ScreenSize.width - w - 100, 20, w, h);
		}

		public void reportChart(int x, int y, int w, int h) {
			// scaleP runs on every call, before the first build or a repaint.
			tsfFund.scaleP(tsfPrice, tsfOp, tsfGP, tsfTC, tsfFundMa, tsfFundMa1, tsfFund1);
			// The frame and its title are built only once, so the figures in the title stay those
			// of the first call.
			if (reportChartPanel == null) {
				jframeReport = new WindowUtil.JFrameClosing(
						new StringBuilder().append("盈亏￥")
								.append(StringUtil.toStr1d(profitTotal))
								.append(" (")
								.append(StringUtil.toStr2d(transCount == 0 ? 0 : profitCount * 100.0 / transCount)) //
								.append("%),交易次数")
								.append(transCount)
								.append("(") //
								.append(tsfFund.getItemCount()) //
								.append("). 资金(红色), 价格(蓝色), 持仓量(绿色), 交易次数(灰色), 盘口空缺比例(淡灰色).")
								.toString(), () -> {
									srcD.windowClosingProcess();
									return true; //继续执行其他close窗口的方法
								});
				jframeReport.add(reportChartPanel = KLChart.createLineChart(//
						null, tsfFund, tsfPrice, //
						tsfOp, tsfGP, tsfTC, //
						tsfFundMa, tsfFundMa1, tsfFund1 //
				), BorderLayout.CENTER);
				jframeReport.pack();
				jframeReport.setBounds(x, y, w, h);
				jframeReport.setVisible(true);
				jframeReport.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); //关闭后退出虚拟机
			}
			else {
				// Later calls repaint, then switch always-on-top on and off to bring the window
				// forward without keeping it above others.
				reportChartPanel.repaint();
				jframeReport.setVisible(true);
				jframeReport.setAlwaysOnTop(true);
				jframeReport.setAlwaysOnTop(false);
			}
		}

		/**
		 * 多个多笔 开--平场景
		 * @param klCount KLines count
		 * @param kld this KLData
		 */
		public void closeProcess(int klCount, KLData kld) {
			for (TransactionOrder to : transOrderList) {
				to.isOpen();
			}
		}
	}

	/**
	 * 三势:高峰,低谷,二势:左右分别是上升(右低左高),下降(右高左低)
	 */
	public static class BandLH //
	implements ResetInterface {
		/**
		 * Supplies the count that add() records as each value's index, and the times looked up for
		 * those indexes.
		 */
		private ArrayTimeDefaultInterface timeSrc;
		/**
		 * The current direction; when rising, peakV follows highs and peakReverseV the lowest
		 * value since.
		 */
		private boolean isRise; //是否上行标志(底向上)
		/**
		 * last value of v, 
		 */
		double lastV;
		/**
		 * 当前趋势的尖端峰值.
		 */
		private double peakV = 0;
		/**
		 * peakV所在的索引
		 */
		private int peakIndex;
		/**
		 * 反向尖端峰值
		 */
		private double peakReverseV = 0;
		private int peakReverseIndex;
		/**
		 * 上个趋势的尖端峰值
		 */
		private double lastPeakV;
		private int lastPeakIndex;
		/**
		 * 上段趋势的索引长度
		 */
		private int lastIndexLen;
		/**
		 * 上段趋势的值差
		 */
		private double lastVLen;

		public BandLH(ArrayTimeDefaultInterface timeSrc) {
			this.timeSrc = timeSrc;
			// Calls reset(), which subclasses override, so overriding reset() runs before the
			// subclass's own fields are set.
			reset();
		}

		public void reset() {
			// Integer.MIN_VALUE >> 2 marks an index as unset throughout this class; peak values
			// start as NaN.
			isRise = true;
			peakV = Double.NaN; //无效值
			lastPeakV = Double.NaN;
			peakIndex = Integer.MIN_VALUE >> 2;
			lastPeakIndex = Integer.MIN_VALUE >> 2;
			lastIndexLen = 0;
			lastVLen = 0;
		}

		public boolean isRise() {
			return isRise;
		}

		/**
		 * 改变判断状态, 自动调用
		 * @param crossState
		 */
		public void changeState(int crossState) {
			// A direction change of 0 goes to excIndexO. The segment just ended is measured from
			// the previous peak to the current one; for example, last peak at index 10 with value
			// 5 and peak at 18 with value 9 give lastIndexLen 8 and lastVLen 4.
			if (crossState == 0) {
				excIndexO("设置更改方向不能是0.");
			}
			// On the first turn there is no earlier peak, so both lengths are 0.
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				//第一次产生
				lastIndexLen = 0;
				lastVLen = 0;
			}
			else {
				lastIndexLen = peakIndex - lastPeakIndex;
				lastVLen = peakV - lastPeakV;
			}
			lastPeakIndex = peakIndex;
			lastPeakV = peakV;
			isRise = crossState >= 0;
			// The opposite extreme reached since the peak becomes the new trend's peak.
			peakIndex = peakReverseIndex;
			peakV = peakReverseV;
		}

		void init(double v) {
			// Only the first value sets the peak and the opposite extreme, both at the current
			// count. Setting lastPeakIndex takes it off the unset marker, so later add calls skip
			// init.
			if (peakIndex == Integer.MIN_VALUE >> 2) {
				peakIndex = timeSrc.getCount();
				peakV = v;
				peakReverseIndex = peakIndex;
				peakReverseV = v;//默认正转.
			}
			lastPeakIndex = peakIndex;
			lastPeakV = peakV;
		}

		/**
		 * 注意: 该类会使用peakV, 不新增时, 只是单纯的记录趋势的索引引用. 不能和add(v)混合使用
		 */
		public void addPeakIndex() {
			// Index-only mode: the first call starts with a NaN peak value.
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				init(Double.NaN);
			}
			else if (Double.isNaN(peakV)) {
				// Later calls move both indexes to the last counted item, count − 1; once add(v)
				// has stored a real value, excIndexO is called instead.
				peakIndex = peakReverseIndex = timeSrc.getCount() - 1;
			}
			else {
				excIndexO("此方法只是供 只记录趋势的索引引用. 不能用add(v)添加值.");
			}
		}

		public void add(GetValueInterface gvi) {
			add(gvi.getValue());
		}

		/**
		 * 添加值, 更新峰值和反向峰值.
		 * @param v
		 */
		public final void add(double v) {
			// The first value only starts tracking.
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				init(v);
			}
			else if (isRise) {
				// Rising: a new high moves the peak and the opposite extreme together. Example:
				// with peak 10, adding 12 sets both to 12, 11 lowers the opposite extreme to 11,
				// and 11.5 changes nothing. A later changeState(−1) then makes 11 the peak of the
				// falling trend.
				if (v > peakV) {
					peakReverseV = v;
					peakV = v;
					peakIndex = peakReverseIndex = timeSrc.getCount();
				}
				else if (v < peakReverseV) {
					// The index used is the count at the time of this call.
					peakReverseV = v;
					peakReverseIndex = timeSrc.getCount();
				}
			}
			else {
				if (v < peakV) {
					peakReverseV = v;
					peakV = v;
					peakIndex = peakReverseIndex = timeSrc.getCount();
				}
				else if (v > peakReverseV) {
					peakReverseV = v;
					peakReverseIndex = timeSrc.getCount();
				}
			}
			// Kept for v() whatever branch ran.
			lastV = v;
		}

		public void setTimeSrc(ArrayTimeDefaultInterface src) {
			timeSrc = src;
		}

		/**
		 * 注意: 默认本类使用的时间戳与外部一致. 
		 * @return the timeSrc
		 */
		public ArrayTimeDefaultInterface getSrc() {
			return timeSrc;
		}

		/**
		 * @return the time of this peakV.
		 */
		public double getPeakTime() {
			// No unset check: before any value, peakIndex still holds the marker passed to
			// timeSrc.
			return timeSrc.getTimePeriod(peakIndex);
		}

		/**
		 * @return the value of peakV.
		 */
		public double getPeakV() {
			return peakV;
		}

		/**
		 * @return the value of peakV.
		 */
		public double peakV() {
			return peakV;
		}

		/**
		 * @return the index of peakV.
		 */
		public int getPeakIndex() {
			return peakIndex;
		}

		public double v() {
			return lastV;
		}

		public int i() {
			return timeSrc.getCount();
		}

		/**
		 * @return 上段趋势的索引长度
		 */
		public int getIndexLen() {
			// Before any turn, this is the items since the peak (0 if there is no peak yet); after
			// one, it is the index span from the previous peak to the current one.
			return lastPeakIndex == Integer.MIN_VALUE >> 2 ? (peakIndex == Integer.MIN_VALUE >> 2 ? 0 : //
					timeSrc.getCount() - peakIndex - 1) //
					: //
					peakIndex - lastPeakIndex;
		}

		/**
		 * 上个趋势转折点到当前的长度. 当前趋势长度
		 * @return
		 */
		public int getLen() {
			// 0 before the first turn.
			return lastPeakIndex == Integer.MIN_VALUE >> 2 ? 0 : //
					timeSrc.getCount() - lastPeakIndex;
		}

		/**
		 * 当前趋势反转长度
		 * @return
		 */
		public int getReverseLen() {
			// Items counted after the peak; 0 before any value.
			return peakIndex == Integer.MIN_VALUE >> 2 ? 0 : timeSrc.getCount() - peakIndex - 1;
		}

		/**
		 * 获取趋势的起始点,最新的可用趋势点. 如果长度不足len即返回上一个趋势点.
		 * @param len 最小长度
		 * @return 趋势的起始点.
		 */
		public int getIndexTrendStart(int len) {
			// Example: count 30, peakIndex 27 and len 5 give a trend of 3, shorter than 5, so
			// lastPeakIndex is returned.
			if (peakIndex == Integer.MIN_VALUE >> 2) {
				return 0;
			}
			int count = timeSrc.getCount();
			int trendLen = count - peakIndex;
			// Long enough, so the current peak is the start.
			if (trendLen >= len) {
				return peakIndex;
			}
			return lastPeakIndex;//可能为Integer.MIN_VALUE>>2
		}

		/**
		 * 返回趋势长度, 如果长度不足len即从上一个趋势点计算
		 * @param len
		 * @return
		 */
		public int getTrendLen(int len) {
			// Like getIndexTrendStart, but returns the length, measured from the previous peak
			// when the current trend is shorter than len.
			if (peakIndex == Integer.MIN_VALUE >> 2) {
				return 0;
			}
			int count = timeSrc.getCount();
			int trendLen = count - peakIndex;
			if (trendLen >= len) {
				return trendLen;
			}
			return count - lastPeakIndex;
		}

		/**
		 * @return the timeLast
		 */
		public double getLastPeakTime() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				// Each lastPeak getter calls excIndexO before any value is added.
				excIndexO("未添加过数据.");
			}
			return timeSrc.getTimePeriod(lastPeakIndex);
		}

		/**
		 * @return the lastPeakV
		 */
		final public double getLastPeakV() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return lastPeakV;
		}

		/**
		 * @return the value of lastPeakIndex
		 */
		public int getLastPeakIndex() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return lastPeakIndex;
		}

		/**
		 * @return the time of lastPeakV
		 */
		public double lastPeakTime() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return timeSrc.getTimePeriod(lastPeakIndex);
		}

		/**
		 * @return the lastPeakV
		 */
		final public double lastPeakV() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return lastPeakV;
		}

		/**
		 * @return the value of lastPeakIndex
		 */
		public int lastPeakIndex() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return lastPeakIndex;
		}

		/**
		 * 得到上段趋势的索引长度
		 * @return
		 */
		public int getLastIndexLen() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return lastIndexLen;
		}

		/**
		 * 得到上段趋势的值差
		 * @return
		 */
		public double getLastVLen() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return lastVLen;
		}

		/**
		 * 得到上段趋势的直线长度
		 * @return
		 */
		public double getLastXYLen() {
			if (lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			// Treats the index span and the value change as two sides of a right triangle: 8 and 4
			// give √80 ≈ 8.94.
			final double yd = lastVLen;
			final double xd = lastIndexLen;
			return Math.sqrt(xd * xd + yd * yd);
		}

		/**
		 * @return the time of the reverse peak.
		 */
		public double getReverPeakTime() {
			if (peakReverseIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return timeSrc.getTimePeriod(peakReverseIndex);
		}

		/**
		 * @return the peakReverseV
		 */
		public double getReverPeakV() {
			if (peakReverseIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return peakReverseV;
		}

		/**
		 * @return the value of peakReverseIndex
		 */
		public int getReverPeakIndex() {
			if (peakReverseIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return peakReverseIndex;
		}
	}

	/**
	 * for the kline with high signal level.
	 * High Signal Level: 1 day or 1 week, 1 month even more.
	 * 均线, 信号统计实现.
	 */
	public static class KLineLevel
		extends BandLH
	{
		/**
		 * The period n given to the constructor.
		 */
		final int lenTime;
		/**
		 * 快均线
		 */
		public final Method.Fit1Line maFast; //for the k line
		public final Method.Fit1Line maFast1;
		/**
		 * 慢均线
		 */
		public final Method.MAabstract maSlow;
		/**
		 * 成交量平均线
		 */
		public final Method.MAabstract maV;
		/**
		 * MA slowK.
		 */
		public final Method.MAabstract maK;
		public final TimeSeriesFast tsfFast; //for the k line
		public final TimeSeriesFast tsfSlow;
		public final TimeSeriesFast tsfFast1;
		/**
		 * 快的斜率
		 */
		public final TimeSeriesFast tsfFast41k;
		TimeSeriesFast tsfFast41kc;
		double maL;
		double w;
		double mom;//动量
		int nk;

		/**
		 * 
		 * @param n
		 * @param timeArray partly same to baseKLine time.
		 */
		public KLineLevel(int n, ArrayTimeDefaultInterface timeArray, KLChart klc) {
			// During super(timeArray) BandLH calls reset(), which runs this class's reset before
			// any field here is assigned.
			super(timeArray);
			lenTime = n;
			maFast = new Method.Fit1Line(n);
			maFast1 = new Method.Fit1LineF(n);
			// Slow and volume averages take 30% of n, truncated: n 20 gives 6.
			maSlow = new Method.SMA((int) (n * 0.3));
			maV = new Method.SMA((int) (n * 0.30));
			if (klc != null) {
				tsfFast = klc.addSeries(0, 0, null);
				tsfSlow = klc.addSeries(0, 0, null);
				tsfFast1 = klc.addSeries(0, 0, null);
				tsfFast41k = klc.addSeries(1, 0, null);
			}
			else {
				tsfFast = null;
				tsfSlow = null;
				tsfFast1 = null;
				tsfFast41k = null;
			}
			tsfFast41kc = klc == null ? null : klc.addSeries(3, 0, null);
			// maK uses 20% of n (n 20 gives 4) and 0.7; w is 2/n, so n 20 gives 0.1.
			maK = new Method.Fit1LineF((int) (n * 0.2), 0.7);
			w = 2.0 / n;
		}

		public void reset() {
			// The null checks matter because this also runs from the BandLH constructor, when the
			// averages and series are still null.
			super.reset();
			mom = 0;
			if (maFast != null) {
				maFast.reset();
				maSlow.reset();
				maFast1.reset();
				maV.reset();
			}
			if (tsfFast != null) {
				tsfFast.reset();
			}
			if (tsfSlow != null) {
				tsfSlow.reset();
			}
			if (tsfFast1 != null) {
				tsfFast1.reset();
			}
			if (tsfFast41k != null) {
				tsfFast41k.reset();
			}
			if (tsfFast41kc != null) {
				tsfFast41kc.reset();
			}
		}

		/**
		 * @param t time long
		 * @param v 
		 * @param gvi getValue() obj
		 */
		public boolean add(double t, double v, GetValueInterface gvi) {
			return add(t, v, gvi.getValue());
		}

		/**
		 * 
		 * @param t
		 * @param v
		 * @param lhv for the long trading type, sell line.
		 * @return
		 */
		public boolean add(double t, double v, double lhv) {
			boolean isCross = false;
			// maL keeps the value that first reached the fast line before it is initialised.
			if (!this.maFast.isInit) {
				maL = v;
			}
			this.maFast.add(v);
			// maSlow is fed the fast line itself, so maFast must be updated first.
			this.maSlow.add(maFast);
			this.maFast1.add(v);
			// The direction changes before the new value is tracked, so lhv is counted in the new
			// trend.
			if (maFast.isCross(maSlow)) {
				int crossState = maFast.getCrossState();
				super.changeState(crossState);
				isCross = true;
			}
			// lhv, not v, drives the high/low tracking.
			super.add(lhv);
			this.maK.isCrossFast(this.maFast.k);
			return isCross;
		}

		public int getCrossState() {
			return maFast.getCrossState();
		}

		public int getCrossState1() {
			return maFast1.getCrossState();
		}
	}

	/**
	 * for the kline with high signal level.
	 * High Signal Level: 1 day or 1 week, 1 month even more.
	 * 均线, 信号统计实现.
	 */
	public static class KLineLevel1
		extends BandLH
	{
		public final MAabstract maFast;
		public final MAabstract maSlow;
		public ChartUtil.TimeSeriesFast tsfFast;
		public ChartUtil.TimeSeriesFast tsfSlow;
		public ChartUtil.TimeSeriesFast tsfFast1;
		public ChartUtil.TimeSeriesFast tsfFast41k;
		ChartUtil.TimeSeriesFast tsfFast41kc;

		/**
		 * 
		 * @param maFast
		 * @param maSlow
		 * @param timeSrc partly same to baseKLine time.
		 */
		public KLineLevel1(MAabstract maFast, MAabstract maSlow, ArrayTimeDefaultInterface timeSrc, KLChart klc) {
			// klc is not kept, so the chart series stay null unless callers assign these public
			// fields.
			super(timeSrc);
			this.maFast = maFast;
			this.maSlow = maSlow;
		}

		public void reset() {
			super.reset();
			ChartUtil.resetAll(this.maFast,
					this.maSlow,
					tsfFast,
					tsfSlow,
					tsfFast1,
					tsfFast41k,
					tsfFast41kc);
		}

		/**
		 * @param t time long
		 * @param v 
		 * @param gvi getValue() obj
		 */
		public boolean add(double t, double v, GetValueInterface gvi) {
			return add(t, v, gvi.getValue());
		}

		/**
		 * 
		 * @param t
		 * @param v
		 * @param lhv for the long trading type, sell line.
		 * @return
		 */
		public boolean add(double t, double v, double lhv) {
			boolean isCross = false;
			// Neither average is fed here; t and v are not used. Callers must update maFast and
			// maSlow before calling, or the cross test sees old values.
			if (this.maSlow.isCross(maFast)) {
				super.changeState(this.maSlow.getCrossState());
				isCross = true;
			}
			// lhv drives the high/low tracking after any turn.
			super.add(lhv);
			return isCross;
		}

		public int getCrossState() {
			return maSlow.getCrossState();
		}

		public int getCrossState1() {
			return maFast.getCrossState();
		}
	}

	/**
	 * 高低点记录
	 */
	public static class ValueLowHighIndexArray
		extends BandLH
	{
		/**
		 * A ring of size (index, value) pairs, one per turning point. A low's index is stored as
		 * −index − 1 and a high's as is.
		 */
		final private double[] da;
		final private int size;
		/**
		 * Ring slot of the newest turning point; −1 until the first value.
		 */
		private volatile int point = -1;
		/**
		 * Turning points recorded since init, which counts as 1.
		 */
		private int count;
		/**
		 * A second ring, walked by pointMerge, that holds counts and offsets.
		 */
		private final int[] mergeIndexArray;
		private volatile int pointMerge = -1;
		/**
		 * struc structure of low high
		 */
		private final int[] strucArray;

		/**
		 * default size 128 .
		 * @param timeSrc
		 */
		public ValueLowHighIndexArray(ArrayTimeDefaultInterface timeSrc) {
			this(128, timeSrc);
		}

		/**
		 * @param timeSrc time source.
		 * @param size capacity
		 */
		public ValueLowHighIndexArray(int size, ArrayTimeDefaultInterface timeSrc) {
			// The BandLH constructor calls reset() before these arrays exist. That reset touches
			// only scalars, and the field initialisers for point and pointMerge run after it.
			super(timeSrc);
			da = new double[size * 2];
			this.mergeIndexArray = new int[size];
			this.strucArray = new int[size];
			this.size = size;
		}

		@Override
		public void reset() {
			super.reset();
			point = -1;
			pointMerge = -1;
			count = 0;
		}

		@Override
		void init(double v) {
			// Every slot gets (current count, v) at once, so looking back past the real turning
			// points yields the first value instead of zeros.
			super.init(v);
			final double index = super.timeSrc.getCount();
			// Steps down two at a time: value at the odd position, index at the even position
			// before it.
			for (int i = this.size << 1; i-- != 0;) {
				this.da[i] = v;
				this.da[--i] = index;
			}
			this.point = 0;
			for (int i = this.size; i-- != 0;) {
				this.mergeIndexArray[i] = 0;
				this.strucArray[i] = 0; //
			}
			this.pointMerge = 0;
			// The slot filled at init counts as the first entry.
			this.count = 1;
		}

		/**
		 * 方向改变时记录上个极值的索引和值, 上升时索引以 -index-1 存储.
		 * @param crossState
		 */
		@Override
		public void changeState(int crossState) {
			// Needs at least one value first, so the ring has been filled.
			if (point < 0) {
				excIndexO("尚未添加过值.");
			}
			super.changeState(crossState);
			// By now the super call has moved the just-ended peak into lastPeakIndex, which must
			// be a real index.
			if (super.lastPeakIndex < 0) {
				excIndexO("上个极值的索引 错误. lastPeakIndex=" + super.lastPeakIndex);
			}
			++point;
			if (point == size) {
				point = 0;
			}
			final int i = point << 1;
			// isRise is the new direction. A new rise means the ended peak was a low, stored as
			// −index − 1: a low at index 7 is stored as −8, and a high at 7 as 7.
			this.da[i] = super.isRise ? -super.lastPeakIndex - 1 : //
					super.lastPeakIndex;
			this.da[i + 1] = super.lastPeakV;
			++pointMerge;
			if (pointMerge == size) {
				pointMerge = 0;
			}
			// The merge ring logs this turning point's number, and the new slot's structure marks
			// are cleared.
			mergeIndexArray[pointMerge] = this.count;
			strucArray[point] = 0; //
			++this.count;
		}

		/**
		 * no add a element, only return the new index
		 * @param i last istance i
		 * @return new index
		 */
		private final int lastIndexToDi(int i) {
			if (super.lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			if (i < 0 || i >= size) {
				excIndexO("i=" + i + ", 溢出缓存深度size=" + size);
			}
			// i counts turning points back from the newest (0 = newest) and must be below size;
			// the slot wraps.
			return (i = point - i) < 0 ? i + size : i;
		}

		private final int lastIndexToDiF(int i) {
			if (super.lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			// Same wrap with no range check; only called with 0 or 1.
			return (i = point - i) < 0 ? i + size : i;
		}

		private final int toMergeLastIndex(int i) {
			if (super.lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			if (i < 0 || i >= size) {
				excIndexO("i=" + i + ", 溢出缓存深度size=" + size);
			}
			return (i = pointMerge - i) < 0 ? i + size : i;
		}

		private final int getSrcLastIndex(int i) {
			i = (int) da[lastIndexToDi(i) << 1];
			// Undoes the low encoding so callers get a plain index.
			return i < 0 ? -i - 1 : i;
		}

		public final double getLastPeakTime(int i) {
			return super.timeSrc.getTimePeriod(getSrcLastIndex(i));
		}

		/**
		 * @param i last istance i
		 * @return last peakV
		 */
		public final double getLastPeakV(int i) {
			return da[(lastIndexToDi(i) << 1) + 1];
		}

		public final double lastLow(int i) {
			return lastL(i);
		}

		public final double lastHigh(int i) {
			return lastH(i);
		}

		private final int lastHis(int i) {
			// Highs and lows alternate, so the i-th high back is at offset 2i or 2i + 1. When
			// rising the newest entry is a low, so highs sit at odd offsets. The offset is
			// range-checked, so i must be under about size/2.
			i <<= 1;
			if (super.isRise) {
				++i;
			}
			return lastIndexToDi(i) << 1;
		}

		private final int lastLis(int i) {
			i <<= 1;
			if (!super.isRise) {
				++i;
			}
			return lastIndexToDi(i) << 1;
		}

		public final double lastL(int i) {
			return da[lastLis(i) + 1];
		}

		public final double lastH(int i) {
			return da[lastHis(i) + 1];
		}

		/**
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the index of low.
		 */
		public final int lastLi(int i) {
			i = (int) da[lastLis(i)];
			return i < 0 ? -i - 1 : i;
		}

		/**
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the index of high.
		 */
		public final int lastHi(int i) {
			i = (int) da[lastHis(i)];
			return i < 0 ? -i - 1 : i;
		}

		public final double lastL() {
			// Same slot choice as lastL(0), without the range check.
			int i = super.isRise ? 0 : 1;
			return da[(lastIndexToDiF(i) << 1) + 1];
		}

		public final double lastH() {
			int i = super.isRise ? 1 : 0;
			return da[(lastIndexToDiF(i) << 1) + 1];
		}

		/**
		 * @param i the instance, 0 current, 1 last, ...
		 * @return same as lastDown(i).
		 */
		public final double lastHL(int i) {
			return lastDown(i);
		}

		/**
		 * @param i the instance, 0 current, 1 last, ...
		 * @return same as lastUp(i).
		 */
		public final double lastLH(int i) {
			return lastUp(i);
		}

		/**
		 * from the last low to this high.
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the power this up value(current - low) 
		 */
		public final double lastUp(int i) {
			// The value at the chosen high, minus the value in the ring slot before it (the
			// previous pivot), wrapping by 2 × size. Example: low 10, then high 15, gives 5.
			i <<= 1;
			if (super.isRise) {
				++i;
			}
			// Points at the value half of the pair.
			i = (lastIndexToDi(i) << 1) + 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			return da[i] - da[i1];
		}

		/**
		 * from this high to the next low.
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the value backflow power from current to last (-(high - last))
		 */
		public final double lastDown(int i) {
			// Chooses the low at offset 2i or 2i + 1.
			i <<= 1;
			if (!super.isRise) {
				++i;
			}
			i = (lastIndexToDi(i) << 1) + 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			// The older pivot minus the low, so a drop comes out positive: high 15, then low 12,
			// gives 3.
			return da[i1] - da[i];
		}

		/**
		 * from the last low to this high.
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the index length of this up
		 */
		public final int lastUpLen(int i) {
			i <<= 1;
			if (super.isRise) {
				++i;
			}
			i = lastIndexToDi(i) << 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			return (int) (super.isRise ? //
					(-da[i] - 1) - da[i1] //
					: //
					da[i] - (-da[i1] - 1) //
			);
		}

		/**
		 * from this high to the next low.
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the index length of this down
		 */
		public final int lastDownLen(int i) {
			i <<= 1;
			if (!super.isRise) {
				++i;
			}
			i = lastIndexToDi(i) << 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			return (int) (super.isRise ? //
					da[i] - (-da[i1] - 1) //
					: //
					(-da[i] - 1) - da[i1]);
		}

		/**
		 * current<br>
		 * from the last low to this high.
		 * @return the power this up value
		 */
		public final double lastUp() {
			int i = lastIndexToDiF(super.isRise ? 1 : 0);//无需判断负数
			i = (i << 1) + 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			return da[i] - da[i1];
		}

		/**
		 * current<br>
		 * from this high to the next low.
		 * @return the value backflow power from current to last (-(high - last))
		 */
		public final double lastDown() {
			int i = lastIndexToDiF(super.isRise ? 0 : 1);//无需判断负数
			i = (i << 1) + 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			return da[i1] - da[i];
		}

		/**
		 * current<br>
		 * from the last low to this high.
		 * @return the index length of this up
		 */
		public final int lastUpLen() {
			int i = lastIndexToDiF(super.isRise ? 1 : 0);//无需判断负数
			i <<= 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			return (int) (super.isRise ? //
							(da[i1]) - (-da[i] - 1) //
							: //
							(-da[i1] - 1) - da[i]);
		}

		/**
		 * current<br>
		 * from this high to the next low.
		 * @return the index length of this down
		 */
		public final int lastDownLen() {
			int i = lastIndexToDiF(super.isRise ? 0 : 1);//无需判断负数
			i <<= 1;
			int i1 = i - 2;
			if (i1 < 0) {
				i1 += size << 1;
			}
			return (int) (super.isRise ? //
					(-da[i1] - 1) - (da[i]) //
					: //
					(da[i1]) - (-da[i] - 1)//
			);
		}

		/**
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the value of time L.
		 */
		public final double lastLT(int i) {
			// Decodes the stored index before looking up its time in timeSrc.
			double id = (da[lastLis(i)]);
			return super.timeSrc.getTimePeriod((int) (id < 0 ? -id - 1 : id));
		}

		/**
		 * @param i the instance, 0 current, 1 last, ...
		 * @return the value of time H.
		 */
		public final double lastHT(int i) {
			double id = (da[lastHis(i)]);
			return super.timeSrc.getTimePeriod((int) (id < 0 ? -id - 1 : id));
		}

		public double getTime(int i) {
			return super.timeSrc.getTimePeriod(i);
		}

		/**
		 * @param i the just i instance.
		 * @return the time series array last peakV instance.
		 */
		public final int getLastPeakIndex(int i) {
			return getSrcLastIndex(i);
		}

		/**
		 * 得到上个趋势地段的长度.
		 * @param i
		 * @return the time series len without the last peak point.
		 */
		public final int getLastIndexLen(int i) {
			// Index distance from the older turning point i + 1 to turning point i.
			return getSrcLastIndex(i) - getSrcLastIndex(i + 1);
		}

		/**
		 * 从iStart开始写入合并索引, 其后的旧合并索引接在后面.
		 * @param iStart a point instance address.
		 * @param peakIndexA the point index in the array, relative to the last index.
		 */
		public void setLastMergeIndex(int iStart, int... peakIndexA) {
			// iStart is an offset back from the newest merge entry and must be in 0..size − 1.
			// Writing starts in the slot after it, wrapping at size.
			if (iStart >= size || iStart < 0) {
				excIndexO("iStart=" + iStart + ", 溢出缓存深度size=" + size);
			}
			// p starts at the slot of the entry iStart places back.
			int p = toMergeLastIndex(iStart);
			int j = 0, n = peakIndexA.length;
			for (int i; j != n; j++) {
				i = peakIndexA[j];
				// Indexes in peakIndexA must be below size and strictly decreasing, starting below
				// iStart.
				if (i >= size // 
						|| i >= iStart) {
					excIndexO("输入的[" + j + "]" + i + ", 上个尾部索引=" + iStart + ", 缓存深度size=" + size);
				}
				iStart = i;
				++p;
				if (p == size) {
					p = 0;
				}
				this.mergeIndexArray[p] = i;
			}
			if (iStart != 0)
			{
				iStart = toMergeLastIndex(iStart);
				int iCount, i = p;
				for (; i != pointMerge;) {
					++i;
					if (i == size) {
						i = 0;
					}
					iCount = mergeIndexArray[i];
					if (iStart < iCount) {
						break; //从这里开始向后复制数据.
					}
				}
				for (; i != pointMerge;) {
					++p;
					if (p == size) {
						p = 0;
					}
					mergeIndexArray[p] = mergeIndexArray[i];
					++i;
					if (i == size) {
						i = 0;
					}
				}
			}
			else {
				// When the last value written is 0, the written entries end at the new head of the
				// merge ring.
				pointMerge = p;
			}
		}

		/**
		 * 设置结构状态 
		 * @param c
		 */
		public final void setStruc(char c) {
			// Writes the whole int, which also clears any second mark, so call it before
			// setStrucSecond. Before the first value point is −1, and the array access throws.
			strucArray[point] = (c);
		}

		/**
		 * 结构状态 
		 */
		public final char lastStruc() {
			if (super.lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			return (char) strucArray[point];
		}

		/**
		 * 结构状态 
		 * @param i
		 */
		public final char lastStruc(int i) {
			if (super.lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			if (i < 0 || i >= size) {
				excIndexO("i=" + i + ", 溢出缓存深度size=" + size);
			}
			i = (point - i);
			// i counts back from the newest turning point and wraps at size; the cast keeps the
			// low 16 bits.
			return (char) strucArray[i < 0 ? i + size : i];
		}

		/**
		 * 设置结构状态 
		 * @param c
		 */
		public final void setStrucSecond(char c) {
			// ORs into the upper 16 bits, so a second call mixes bits. Example: setStruc('A') then
			// setStrucSecond('B') make lastStruc 'A' and lastStrucSecond 'B'.
			strucArray[point] |= c << 16;
		}

		/**
		 * 结构状态 
		 */
		public final char lastStrucSecond() {
			if (super.lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			// The unsigned shift brings the upper 16 bits down.
			return (char) (strucArray[point] >>> 16);
		}

		/**
		 * 结构状态 
		 * @param i
		 */
		public final char lastStrucSecond(int i) {
			if (super.lastPeakIndex == Integer.MIN_VALUE >> 2) {
				excIndexO("未添加过数据.");
			}
			if (i < 0 || i >= size) {
				excIndexO("i=" + i + ", 溢出缓存深度size=" + size);
			}
			i = (point - i);
			return (char) (strucArray[i < 0 ? i + size : i] >>> 16);
		}
	}

	/**
	 * 证券交易合约信息类
	 */
	public static class ContractInfo {
		/**
		 * 编号
		 */
		String name;
		/**
		 * 中文名称
		 */
		String nameCN;
		/**
		 * 最小价格波动.
		 */
		double minPriceChange = 0.0;
		/**
		 * 每日交易时间段
		 */
		String dailyTransTimeArrayStr = "9:00~10:15,10:30~11:30,13:30~15:00,21:00~2:00";
		/**
		 * 开仓 fee
		 */
		int feeOpen = 1;
		/**
		 * 平仓 fee
		 */
		int feeClose = 0;

		/**
		 * 设置格式是 name:x;nameCN:x;mP:x;transiTmeArray:x
		 * @param set
		 * @return 
		 */
		public ContractInfo set(String set) {
			// Four bits mark the four required keys. Each recognised key clears its bit, and any
			// bit left over means a missing key, shown in hex; for example, giving only name and
			// mP leaves 0x0A. Fees cannot be set here, and a repeated key overwrites the earlier
			// value.
			int state = 0x0F;
			for (String s : set.split(";")) {
				// Splits at the first colon only, so values such as "9:00~10:15" keep their
				// colons. An entry with no colon makes substring throw.
				int i = s.indexOf(':');
				String k = s.substring(0, i), v = s.substring(i + 1);
				switch (k) {
					case "name":
						name = v;
						state &= ~0x01;
						break;
					case "nameCN":
						nameCN = v;
						state &= ~0x02;
						break;
					case "mP":
						minPriceChange = Double.parseDouble(v);
						state &= ~0x04;
						break;
					case "transiTmeArray":
						dailyTransTimeArrayStr = v;
						state &= ~0x08;
						break;
					default:
						excIndexO("无法识别的设置 " + k + " = " + v);
				}
			}
			if (state != 0) {
				excIndexO("设置的内容不完整. 缺少" + StringUtil.toHex(state));
			}
			// The minimum price change must be in (0, 30].
			if (minPriceChange <= 0 || minPriceChange > 30) {
				excIndexO("合约的最小价格波动" + minPriceChange + ",需>0.");
			}
			return this;
		}

		public String getSet() {
			StringBuffer sb = new StringBuffer(120);
			// Produces the string set() reads, with null fields written as empty strings; fees are
			// left out.
			sb.append("name:") //
					.append(name == null ? "" : name) //
					.append(";nameCN:") //
					.append(nameCN == null ? "" : nameCN) //
					.append(";mP:") //
					.append(minPriceChange) //
					.append(";transiTmeArray:") //
					.append(dailyTransTimeArrayStr == null ? "" : dailyTransTimeArrayStr);
			return sb.toString();
		}

		/**
		 * 名称, 最小波动价格, 费用及交易时间段.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(120);
			sb.append("合约:'") //
					.append(nameCN) //
					.append(" ") //
					.append(name) //
					.append("' 最小波动价格:") //
					.append(minPriceChange) //
					.append(", 手续费:开仓") //
					.append(feeOpen) //
					.append("点,平仓") //
					.append(feeClose) //
					.append("点. 交易时间段: {") //
					.append(dailyTransTimeArrayStr) //
					.append("}");
			return sb.toString();
		}
	}

	public static void main1(String[] args) {
		int lenFit = 7 * 45;
		// lenFit / 6 is integer division: 315 / 6 = 52, so both printed values are 1/52 ≈ 0.0192.
		double n = (1.0 / (lenFit / 6));
		int n1 = lenFit / 6;
		System.out.println(n + "," // 
				+ (1.0 / n1) //
		);
	}
}
