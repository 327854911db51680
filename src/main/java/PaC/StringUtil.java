/*
 * Gathers static helpers used across the program: exceptions and caller-trimmed stack traces,
 * fixed-decimal number text, ASCII scans, daily session parsing, and a date formatter and parser
 * fixed at UTC+8 that works by day-count arithmetic. BufferedReaderFast fills a reusable
 * StringBuilderSplit one line at a time. StringBuilderSplit then acts as a cursor-driven buffer
 * for CSV columns, forward JSON lookup and line search. Its cursor p is shared state: sequential
 * CSV, boolean and JSON reads move it, column-number CSV reads ignore it, and every content change
 * drops the cached comma positions.
 */
package PaC;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 字符串工具: 异常/日志, 数值格式, 日期, 快速读行, StringBuilderSplit.
 */
public class StringUtil {

	/**
	 * Milliseconds per day, used with floorDiv and floorMod to split epoch time into whole days
	 * and time of day, and to push sessions that cross midnight into the next day.
	 */
	static final long DAY = 86400000L;
	/**
	 * Added when formatting and subtracted when parsing, so local text always means UTC+8 whatever
	 * the JVM time zone is, with no daylight saving.
	 */
	static final long ZONE = 8 * 3600000L;	//固定的UTC+8

	/** tick时间, 1位小数秒 */
	public static final DateString dsS1 = new DateString("yyyy-MM-dd HH:mm:ss.S");
	/**
	 * Same layout as dsS1 but with three fraction digits, which are whole milliseconds.
	 */
	public static final DateString sdfDefault = new DateString("yyyy-MM-dd HH:mm:ss.SSS");

	/** 总是抛出IndexOutOfBoundsException */
	public static void excIndexO(String msg) {
		throw new IndexOutOfBoundsException(msg);
	}

	/** 总是抛出NullPointerException */
	public static void excNull(String msg) {
		throw new NullPointerException(msg);
	}

	/** 只打印信息和调用栈, 不抛出 */
	public static void printStackTrace(String msg) {
		trace(msg);
	}

	public static void printStackTrace() {
		trace(null);
	}

	private static void trace(String msg) {
		Throwable t = new Throwable(msg);
		StackTraceElement[] st = t.getStackTrace();
		// Removes the frames of trace and of the public wrapper so the first printed frame is the
		// caller; Math.min keeps a trace with fewer than two frames valid.
		t.setStackTrace(Arrays.copyOfRange(st, Math.min(2, st.length), st.length));	//去掉本类的2层
		t.printStackTrace();
	}

	public static String toStr1d(double v) {	return toStrD(v, 1);	}

	public static String toStr2d(double v) {	return toStrD(v, 2);	}

	public static String toStr3d(double v) {	return toStrD(v, 3);	}

	public static String toString1d(double v) {	return toStrD(v, 1);	}

	public static String toString2d(double v) {	return toStrD(v, 2);	}

	/** 固定n位小数, 四舍五入; NaN/Infinity原样 */
	private static String toStrD(double v, int n) {
		if (Double.isNaN(v) || Double.isInfinite(v))
			return Double.toString(v);
		// BigDecimal.valueOf goes through Double.toString, so rounding acts on the shortest
		// decimal form: 2.675 with n=2 gives "2.68". HALF_UP rounds away from zero, so -1.25 with
		// n=1 gives "-1.3". toPlainString never uses exponent notation.
		return BigDecimal.valueOf(v).setScale(n, RoundingMode.HALF_UP).toPlainString();
	}

	public static String toHex(long v) {
		return "0x" + Long.toHexString(v);
	}

	private static boolean isNumOrEn(char c) {
		// Only ASCII ranges count; full-width digits and letters of other scripts do not.
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/** 第一个ASCII数字或字母的位置, 没有时-1 */
	public static int indexOfNumAndEn(String s, int from) {
		// A negative start is treated as 0; a start at or past the end returns -1.
		for (int i = Math.max(from, 0), n = s.length(); i < n; i++)
			if (isNumOrEn(s.charAt(i)))
				return i;
		return -1;
	}

	/** 第一个不是ASCII数字或字母的位置, 没有时-1 */
	public static int indexOfNotNumAndEn(String s, int from) {
		for (int i = Math.max(from, 0), n = s.length(); i < n; i++)
			if (!isNumOrEn(s.charAt(i)))
				return i;
		return -1;
	}

	/**
	 * 交易时间段 "9:00~10:15,21:00~2:00" -> {开始0,结束0,开始1,结束1,...}, 当日0点起的毫秒, 按输入顺序.
	 * 跨过0点的时段(结束<开始)结束时间+24小时.
	 */
	public static int[] getDailyTransTimeArray(String s) {
		// Drops spaces, control characters and square brackets, so "[9:00~10:15, 21:00~2:00]"
		// parses the same as the compact form.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > ' ' && c != '[' && c != ']')
				sb.append(c);
		}
		// split drops trailing empty parts, but an empty middle part between two commas reaches
		// parseDayTime and fails; empty input gives one empty part and also fails.
		String[] sa = sb.toString().split(",");
		int[] a = new int[sa.length * 2];
		for (int i = 0; i < sa.length; i++) {
			int j = sa[i].indexOf('~');
			int t0 = j < 0 ? -1 : parseDayTime(sa[i].substring(0, j));
			int t1 = j < 0 ? -1 : parseDayTime(sa[i].substring(j + 1));
			if (t0 < 0 || t1 < 0)
				excIndexO("交易时间段格式错误: " + s);
			// An end before the start means the session crosses midnight: "21:00~2:00" gives
			// t0=75600000 and t1=7200000, which becomes 93600000.
			if (t1 < t0)
				t1 += (int) DAY;
			a[2 * i] = t0;
			a[2 * i + 1] = t1;
		}
		return a;
	}

	/** H:mm 或 H:mm:ss -> 毫秒, 错误时-1 */
	private static int parseDayTime(String t) {
		// Limit -1 keeps trailing empty parts, so "9:" splits into two parts and is rejected by
		// the empty-part check.
		String[] hm = t.split(":", -1);
		if (hm.length < 2 || hm.length > 3)
			return -1;
		int v = 0;
		for (int i = 0; i < hm.length; i++) {
			String d = hm[i];
			if (d.isEmpty() || d.length() > 2)
				return -1;
			int x = 0;
			for (int k = 0; k < d.length(); k++) {
				char c = d.charAt(k);
				if (c < '0' || c > '9')
					return -1;
				x = x * 10 + c - '0';
			}
			// The hour may reach 24 so "24:00" can end a session at 86400000; minutes and seconds
			// stay at most 59, and each part has one or two digits.
			if (i == 0 ? x > 24 : x > 59)
				return -1;
			v = v * 60 + x;
		}
		// v counts minutes for two parts and seconds for three: "9:30" gives 570 and 34200000 ms,
		// "9:30:15" gives 34215 and 34215000 ms.
		return hm.length == 2 ? v * 60000 : v * 1000;
	}

	/** 公历日期 -> 1970-01-01起的天数 */
	static long daysFromCivil(long y, int m, int d) {
		// Counting starts in March so the leap day falls at the end of the counting year; January
		// and February belong to the previous year.
		y -= m <= 2 ? 1 : 0;
		long era = Math.floorDiv(y, 400);
		long yoe = y - era * 400;
		// Day of the counting year: m=3 gives d-1, m=2 gives (153*11+2)/5 = 337 plus d-1.
		long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
		// 146097 days per 400-year era; 719468 shifts the count so the epoch day is 0.
		return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
	}

	static int daysOfMonth(long y, int m) {
		if (m == 2)
			return (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0)) ? 29 : 28;
		return (m == 4 || m == 6 || m == 9 || m == 11) ? 30 : 31;
	}

	/**
	 * 日期文字和纪元毫秒的转换, 固定UTC+8. 格式字母 y M d H m s 同SimpleDateFormat,
	 * 连续的S是秒的小数部分(输出时S的个数=小数位数), 其他字符原样.
	 */
	public static class DateString {
		private final char[] tk;	//字段字母, 0=原样文字
		private final int[] tn;	//字母个数
		private final String[] tl;	//原样文字
		private final int tailFrom;	//从此之后只有原样文字和S, 文字在此结束时小数为0

		/**
		 * Splits the pattern into runs: each run of one field letter becomes a token with its
		 * count, and each run of other characters one literal token. "yyyy-MM-dd HH:mm:ss.S"
		 * yields 13 tokens, and the trailing "." and S give tailFrom=11, so getTime accepts the
		 * text with or without ".S". Letters other than yMdHmsS, and quotes, stay literal.
		 */
		public DateString(String pattern) {
			int n = pattern.length(), k = 0;
			char[] tk = new char[n];
			int[] tn = new int[n];
			String[] tl = new String[n];
			for (int i = 0; i < n;) {
				char c = pattern.charAt(i);
				int j = i + 1;
				if ("yMdHmsS".indexOf(c) >= 0) {
					while (j < n && pattern.charAt(j) == c)
						j++;
					tk[k] = c;
				}else {
					while (j < n && "yMdHmsS".indexOf(pattern.charAt(j)) < 0)
						j++;
					tl[k] = pattern.substring(i, j);
				}
				tn[k++] = j - i;
				i = j;
			}
			this.tk = Arrays.copyOf(tk, k);
			this.tn = Arrays.copyOf(tn, k);
			this.tl = Arrays.copyOf(tl, k);
			int t = k;
			while (t > 0 && (tk[t - 1] == 0 || tk[t - 1] == 'S'))
				t--;
			tailFrom = t;
		}

		public String format(long t) {
			// floorDiv and floorMod keep ms in 0..DAY-1 even before the epoch; adding ZONE can
			// pass midnight, so a day is carried: t=57600000 gives ms=86400000, then ms=0 and
			// days+1.
			long days = Math.floorDiv(t, DAY), ms = Math.floorMod(t, DAY) + ZONE;
			if (ms >= DAY) {
				ms -= DAY;
				days++;
			}
			//天数 -> 年月日
			long z = days + 719468;
			// Inverse of daysFromCivil: aligns days to March-based 400-year eras, then derives the
			// year of the era, the day of the year, a March-based month index mp, and from it the
			// day and month.
			long era = Math.floorDiv(z, 146097);
			long doe = z - era * 146097;
			long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
			long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
			long mp = (5 * doy + 2) / 153;
			long d = doy - (153 * mp + 2) / 5 + 1;
			long m = mp < 10 ? mp + 3 : mp - 9;
			// January and February count in the following calendar year, matching the shift in
			// daysFromCivil.
			long y = yoe + era * 400 + (m <= 2 ? 1 : 0);
			int msi = (int) ms;
			StringBuilder sb = new StringBuilder(32);
			for (int k = 0; k < tk.length; k++) {
				int n = tn[k];
				switch (tk[k]) {
				case 0:	sb.append(tl[k]);	break;
				// "yy" prints the year modulo 100, kept non-negative by floorMod; any other count
				// prints the full year padded to that count.
				case 'y':	append(sb, n == 2 ? Math.floorMod(y, 100) : y, n);	break;
				case 'M':	append(sb, m, n);	break;
				case 'd':	append(sb, d, n);	break;
				case 'H':	append(sb, msi / 3600000, n);	break;
				case 'm':	append(sb, msi / 60000 % 60, n);	break;
				case 's':	append(sb, msi / 1000 % 60, n);	break;
				default:	//S 小数部分, 截断
					// Fraction digits are truncated, not rounded: f=987 with n=2 prints "98", and
					// n=5 prints "98700" because div reaches 0 after the third digit.
					for (int i = 0, f = msi % 1000, div = 100; i < n; i++, div /= 10)
						sb.append(div == 0 ? '0' : (char) ('0' + f / div % 10));
				}
			}
			return sb.toString();
		}

		private static void append(StringBuilder sb, long v, int width) {
			// The sign goes before the zero padding, so -5 with width 3 gives "-005"; longer
			// values are never cut.
			if (v < 0) {
				sb.append('-');
				v = -v;
			}
			String s = Long.toString(v);
			for (int i = s.length(); i < width; i++)
				sb.append('0');
			sb.append(s);
		}

		/** 同format */
		public String toString(long t) {
			return format(t);
		}

		/** 按UTC+8解释文字, 返回纪元毫秒. 秒的小数 .5 .500 .500000 都是500毫秒; 格式错误抛IllegalArgumentException */
		public long getTime(String s) {
			// Fields absent from the pattern keep these defaults, so a time-only pattern is read
			// as a time on the epoch day in UTC+8.
			long y = 1970;
			int mo = 1, d = 1, h = 0, mi = 0, se = 0, ms = 0;
			int i = 0, n = s.length();
			for (int k = 0; k < tk.length; k++) {
				// Once the input is used up and only literals and S runs remain, parsing stops
				// with ms=0, which makes the fraction optional.
				if (i >= n && k >= tailFrom)
					break;	//没有小数部分
				char f = tk[k];
				if (f == 0) {
					if (!s.startsWith(tl[k], i))
						throw bad(s);
					i += tl[k].length();
					continue;
				}
				int st = i, v = 0;
				char c;
				if (f == 'S') {
					// Digits are weighted 100, 10, 1 and then 0, so ".5" gives 500, ".05" gives
					// 50, and digits past the third are consumed but ignored.
					for (int mul = 100; i < n && (c = s.charAt(i)) >= '0' && c <= '9'; i++, mul /= 10)
						v += (c - '0') * mul;
					if (i == st)
						throw bad(s);
					ms = v;
					continue;
				}
				//后面紧接数字字段时固定宽度
				boolean fixed = k + 1 < tk.length && tk[k + 1] != 0;
				// A field followed directly by another field, as in "yyyyMMdd", must use exactly
				// its pattern width or the boundary would be unknown; before literal text a field
				// takes up to 9 digits, which keeps v within int.
				int e = fixed ? Math.min(n, i + tn[k]) : Math.min(n, i + 9);
				for (; i < e && (c = s.charAt(i)) >= '0' && c <= '9'; i++)
					v = v * 10 + c - '0';
				// An empty field fails; before literal text "9" and "09" both satisfy "HH".
				if (i == st || (fixed && i - st != tn[k]))
					throw bad(s);
				switch (f) {
				case 'y':	y = v;	break;
				case 'M':	mo = v;	break;
				case 'd':	d = v;	break;
				case 'H':	h = v;	break;
				case 'm':	mi = v;	break;
				default:	se = v;
				}
			}
			// Leftover text or an out-of-range field fails; the day limit comes from daysOfMonth,
			// so day 29 of month 2 passes only in leap years. Fields cannot be negative since only
			// digits are read.
			if (i < n || mo < 1 || mo > 12 || d < 1 || d > daysOfMonth(y, mo) || h > 23 || mi > 59 || se > 59)
				throw bad(s);
			// Local fields are summed as if UTC, then ZONE is subtracted to get epoch
			// milliseconds.
			return daysFromCivil(y, mo, d) * DAY + h * 3600000L + mi * 60000L + se * 1000L + ms - ZONE;
		}

		private static IllegalArgumentException bad(String s) {
			return new IllegalArgumentException("日期格式错误: " + s);
		}
	}

	/** 快速读行, 结果放入StringBuilderSplit */
	public static class BufferedReaderFast implements Closeable {
		/**
		 * Set to null by close; appendLine then reads nothing and reports end of data.
		 */
		private Reader in;
		private final char[] buf;
		/**
		 * buf[pos, lim) holds characters read but not yet returned.
		 */
		private int pos, lim;
		/**
		 * The '\n' of a "\r\n" pair may arrive only with the next fill, so the flag survives
		 * refills and the next call drops that '\n'.
		 */
		private boolean skipLF;	//上一行以\r结束

		public BufferedReaderFast(Reader in) {
			this(in, 8192);
		}

		public BufferedReaderFast(Reader in, int bufferSize) {
			this.in = in;
			buf = new char[Math.max(16, bufferSize)];
		}

		/** 读下一行(不含行结束符)替换line的内容, p=0. 文件结束时返回false */
		public boolean readLine(StringBuilderSplit line) throws IOException {
			// clear also resets line's cursor and comma cache.
			line.clear();
			return appendLine(line);
		}

		/** 下一行加到sbs的末尾 */
		private boolean appendLine(StringBuilderSplit sbs) throws IOException {
			boolean any = false;
			for (;;) {
				if (pos >= lim) {
					int n = 0;
					while (in != null && (n = in.read(buf, 0, buf.length)) == 0);
					// A last line without a terminator still returns true once; after that, or on
					// empty input, false.
					if (n <= 0)
						return any;
					pos = 0;
					lim = n;
				}
				if (skipLF) {	// \r\n
					skipLF = false;
					// "\r\n" counts as one terminator, while a lone '\r' or '\n' ends a line by
					// itself; an empty line returns true with nothing appended.
					if (buf[pos] == '\n') {
						pos++;
						continue;
					}
				}
				any = true;
				int i = pos;
				char c;
				while (i < lim && (c = buf[i]) != '\n' && c != '\r')
					i++;
				// A line longer than the buffered part is appended in pieces across refills.
				sbs.append(buf, pos, i - pos);
				if (i < lim) {
					skipLF = buf[i] == '\r';
					pos = i + 1;
					return true;
				}
				pos = i;
			}
		}

		@Override
		public void close() throws IOException {
			if (in != null) {
				in.close();
				in = null;
			}
		}
	}

	/**
	 * 可重复使用的字符缓冲区, 带读取位置p. 用于csv行, 向前读的json, 按行处理的文字.
	 */
	public static class StringBuilderSplit {
		/**
		 * Only c[0, len) is content; the capacity is kept across clears and reads.
		 */
		private char[] c;
		private int len;
		/**
		 * Cursor of the sequential readers; setP stores any value, and readers clamp a negative
		 * one with Math.max.
		 */
		private int p;
		/**
		 * Valid only while commaN >= 0; every append, read, clear and trim sets commaN back to -1.
		 */
		private int[] comma = new int[16];	//csv的逗号位置, 每个内容只计算一次
		private int commaN = -1;	//逗号数, -1未计算
		/**
		 * Written by trimRange and read by the parse methods and getCsvValue, so each parse uses
		 * the field selected just before it.
		 */
		private int ts, te;	//当前字段(已去空白)的范围

		public StringBuilderSplit(int capacity) {
			c = new char[Math.max(16, capacity)];
		}

		/** @param capacityHint 预计的最大长度, 不是限制 */
		public StringBuilderSplit(int capacity, int capacityHint) {
			this(Math.max(capacity, capacityHint));
		}

		public StringBuilderSplit(String s) {
			this(s.length());
			s.getChars(0, len = s.length(), c, 0);
		}

		/** 读入r剩下的所有行, 以\n连接. 不关闭r */
		public StringBuilderSplit(BufferedReaderFast r) throws IOException {
			this(8192);
			// Each pass remembers len and adds the '\n' before every line after the first; at end
			// of data len is restored, removing the separator added for the missing line. "a\r\nb"
			// becomes "a\nb", and a final newline leaves no trailing '\n'.
			for (boolean first = true;; first = false) {
				int l = len;
				if (!first)
					append('\n');
				if (!r.appendLine(this)) {
					len = l;
					break;
				}
			}
		}

		private void clear() {
			len = 0;
			p = 0;
			commaN = -1;
		}

		private void ensure(int n) {
			if (n > c.length)
				c = Arrays.copyOf(c, Math.max(n, c.length * 2));
		}

		private void append(char[] a, int off, int n) {
			ensure(len + n);
			System.arraycopy(a, off, c, len, n);
			len += n;
			commaN = -1;
		}

		private void append(char ch) {
			ensure(len + 1);
			c[len++] = ch;
			commaN = -1;
		}

		/** 用r给出的全部内容替换, p=0. 不关闭r */
		public void read(Reader r) throws IOException {
			clear();
			for (int n;;) {
				// Keeps at least 8192 free chars for each read; only a -1 result ends the loop.
				ensure(len + 8192);
				if ((n = r.read(c, len, c.length - len)) < 0)
					break;
				len += n;
			}
		}

		/** 用文件(UTF-8)的全部内容替换, p=0 */
		public void read(File f) throws IOException {
			try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				read(r);
			}
		}

		public int getP() {
			return p;
		}

		public void setP(int p) {
			this.p = p;
		}

		public int length() {
			return len;
		}

		public int size() {
			return len;
		}

		public char charAt(int index) {
			if (index < 0 || index >= len)
				throw new StringIndexOutOfBoundsException(index);
			return c[index];
		}

		@Override
		public String toString() {
			return new String(c, 0, len);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof StringBuilderSplit))
				return false;
			StringBuilderSplit s = (StringBuilderSplit) o;
			// Compares content only; p, capacity and the comma cache are ignored.
			return len == s.len && Arrays.equals(c, 0, len, s.c, 0, len);
		}

		@Override
		public int hashCode() {
			int h = 0;
			// Same formula as String.hashCode, so the result equals toString().hashCode().
			for (int i = 0; i < len; i++)
				h = 31 * h + c[i];
			return h;
		}

		// ---------- 查找 ----------
		/** 从头查找, 不管p */
		public int indexOf(char ch) {
			return indexOf(0, ch);
		}

		public int indexOf(String s) {
			return indexOf(0, s);
		}

		/** 从from(包含)查找 */
		public int indexOf(int from, char ch) {
			for (int i = Math.max(from, 0); i < len; i++)
				if (c[i] == ch)
					return i;
			return -1;
		}

		private int indexOf(int from, String s) {
			// The last start tried is len - s.length(); an empty s matches at from when from <=
			// len.
			for (int i = Math.max(from, 0), e = len - s.length(); i <= e; i++)
				if (startsWith(i, s))
					return i;
			return -1;
		}

		private boolean startsWith(int i, String s) {
			int n = s.length();
			if (i < 0 || i + n > len)
				return false;
			for (int k = 0; k < n; k++)
				if (c[i + k] != s.charAt(k))
					return false;
			return true;
		}

		public int lastIndexOf(String s) {
			for (int i = len - s.length(); i >= 0; i--)
				if (startsWith(i, s))
					return i;
			return -1;
		}

		/** 从from(包含, >=length时从末尾)向前查找 */
		public int lastIndexOf(int from, char ch) {
			// A from at or past the end starts at the last char; a negative from returns -1.
			for (int i = Math.min(from, len - 1); i >= 0; i--)
				if (c[i] == ch)
					return i;
			return -1;
		}

		/** [start, end)的文字 */
		public String getString(int start, int end) {
			if (start < 0 || end > len || start > end)
				throw new StringIndexOutOfBoundsException("start " + start + ", end " + end + ", length " + len);
			return new String(c, start, end - start);
		}

		// ---------- csv, 按列号, 不用也不改p ----------
		private void countComma() {
			// Computed once per content; a comma inside quotes counts as a separator like any
			// other.
			if (commaN >= 0)
				return;
			int n = 0;
			for (int i = 0; i < len; i++)
				if (c[i] == ',') {
					if (n == comma.length)
						comma = Arrays.copyOf(comma, n * 2);
					comma[n++] = i;
				}
			commaN = n;
		}

		/** 设置第col列去掉空白后的范围ts, te */
		private void field(int col) {
			countComma();
			// n commas give columns 0..n; empty content still has column 0, which reads as empty.
			if (col < 0 || col > commaN)
				throw new IndexOutOfBoundsException("csv列" + col + ", 列数" + (commaN + 1));
			// For "a, b ,c" the commas are at 1 and 4, so column 1 covers [2,4) and trims to "b".
			trimRange(col == 0 ? 0 : comma[col - 1] + 1, col == commaN ? len : comma[col]);
		}

		private void trimRange(int s, int e) {
			// Everything at or below ' ' counts as blank, including tabs and '\r'.
			while (s < e && c[s] <= ' ')
				s++;
			while (e > s && c[e - 1] <= ' ')
				e--;
			ts = s;
			te = e;
		}

		/** 列数, 空内容时0 */
		public int getCsvValueCount() {
			int i = 0;
			// Blank content reports 0 columns, although column 0 can still be read as an empty
			// value.
			while (i < len && c[i] <= ' ')
				i++;
			if (i == len)
				return 0;
			countComma();
			return commaN + 1;
		}

		public String getCsvValue(int col) {
			field(col);
			return new String(c, ts, te - ts);
		}

		/**
		 * 值的类型: 0 int整数, 1 long整数, -1 小数(或超出long的整数), -2 其他(文字,空,NaN). 不抛出异常.
		 */
		public int getCsvValueType(int col) {
			field(col);
			int s = ts, e = te, i = s;
			if (i == e)
				return -2;
			boolean neg = c[i] == '-';
			if (neg || c[i] == '+')
				i++;
			int ds = i;
			while (i < e && c[i] >= '0' && c[i] <= '9')
				i++;
			// A digit must come before any '.', so ".5" and a lone "-" are type -2.
			if (i == ds)
				return -2;	//'.'前至少1个数字
			if (i == e) {	//整数
				// Leading zeros are skipped, keeping at least one digit, so sd counts significant
				// digits: "-000123" has sd=3.
				int z = ds;
				while (z < e - 1 && c[z] == '0')
					z++;
				int sd = e - z;	//有效位数
				// Up to 9 digits always fits int; over 19 never fits long; past 300 digits the
				// value may overflow double and is checked.
				if (sd <= 9)
					return 0;
				if (sd > 19)
					return sd > 300 ? finite(s, e) : -1;
				// Accumulates as a negative number, as Long.parseLong does, so Long.MIN_VALUE
				// fits: "9223372036854775808" overflows and gives -1, while with '-' it gives 1.
				long lim = neg ? Long.MIN_VALUE : -Long.MAX_VALUE, v = 0;
				for (int k = z; k < e; k++) {
					int d = c[k] - '0';
					if (v < lim / 10 || (v *= 10) < lim + d)
						return -1;
					v -= d;
				}
				// v holds minus the magnitude: "2147483648" gives 1 and "-2147483648" gives 0.
				return v >= Integer.MIN_VALUE && (neg || -v <= Integer.MAX_VALUE) ? 0 : 1;
			}
			// Digits after '.' are optional, so "1." is type -1.
			if (c[i] == '.') {
				i++;
				while (i < e && c[i] >= '0' && c[i] <= '9')
					i++;
			}
			if (i == e)
				return i - ds > 300 ? finite(s, e) : -1;
			// Any other char after the digits, as in "12abc", gives -2.
			if (c[i] != 'e' && c[i] != 'E')
				return -2;
			// An exponent needs at least one digit and nothing after it; "1e400" overflows to
			// infinity and gives -2, while "1e-400" underflows to 0 and gives -1.
			if (++i < e && (c[i] == '+' || c[i] == '-'))
				i++;
			int es = i;
			while (i < e && c[i] >= '0' && c[i] <= '9')
				i++;
			return i == es || i != e ? -2 : finite(s, e);
		}

		private int finite(int s, int e) {
			return Double.isInfinite(Double.parseDouble(new String(c, s, e - s))) ? -2 : -1;
		}

		public int getCsvValueInt(int col) {
			field(col);
			return parseInt();
		}

		public long getCsvValueLong(int col) {
			field(col);
			return parseLong();
		}

		public double getCsvValueDouble(int col) {
			field(col);
			return parseDouble();
		}

		// ---------- csv, 从p顺序读, 读完p=逗号+1 ----------
		private void nextField() {
			// indexOf returns -1 or an index below len; without a comma the field runs to the end.
			int s = Math.max(p, 0), e = Math.min(indexOf(s, ','), len);
			if (e < 0)
				e = len;
			// p moves past the comma, or to len after the last field: on "1, 2,3" calls read 1
			// (p=2), 2 (p=5) and 3 (p=6), and later calls read an empty field and throw.
			p = e < len ? e + 1 : len;
			// Math.min keeps the range valid when p was set beyond len.
			trimRange(Math.min(s, e), e);
		}

		public int getCsvValueInt() {
			nextField();
			return parseInt();
		}

		public long getCsvValueLong() {
			nextField();
			return parseLong();
		}

		public double getCsvValueDouble() {
			nextField();
			return parseDouble();
		}

		private NumberFormatException nfe() {
			// Matches the message layout of the JDK number parsers.
			return new NumberFormatException("For input string: \"" + new String(c, ts, te - ts) + "\"");
		}

		/** [ts, te)同Integer.parseInt */
		private int parseInt() {
			// Values outside int fail after a full long parse, so "3000000000" throws here.
			long v = parseLong();
			if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
				throw nfe();
			return (int) v;
		}

		/** [ts, te)同Long.parseLong */
		private long parseLong() {
			int i = ts, e = te;
			if (i == e)
				throw nfe();
			boolean neg = c[i] == '-';
			if (neg || c[i] == '+')
				if (++i == e)
					throw nfe();
			long lim = neg ? Long.MIN_VALUE : -Long.MAX_VALUE, v = 0;
			for (; i < e; i++) {
				int d = c[i] - '0';
				// Each step checks that v*10-d stays at or above lim, so overflow throws instead
				// of wrapping.
				if (d < 0 || d > 9 || v < lim / 10 || (v *= 10) < lim + d)
					throw nfe();
				v -= d;
			}
			return neg ? v : -v;
		}

		private static final double[] POW10 = { 1e0, 1e1, 1e2, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9, 1e10, 1e11, 1e12, 1e13, 1e14, 1e15, 1e16, 1e17, 1e18, 1e19, 1e20, 1e21, 1e22 };

		/** [ts, te)同Double.parseDouble. 简单小数(<=15位数字)直接计算, 结果相同 */
		private double parseDouble() {
			int i = ts, e = te;
			boolean neg = i < e && c[i] == '-';
			if (neg || (i < e && c[i] == '+'))
				i++;
			long m = 0;
			int nd = 0, frac = -1;
			for (; i < e; i++) {
				char ch = c[i];
				if (ch >= '0' && ch <= '9') {
					m = m * 10 + ch - '0';
					nd++;
				}else if (ch == '.' && frac < 0)
					frac = i;
				else
					break;
			}
			// With at most 15 digits m stays below 2^53 and the power of ten is exact, so one
			// division is correctly rounded and equals Double.parseDouble: "12.345" gives m=12345,
			// k=3, then 12345/1e3. Leading zeros count as digits; exponents, a second '.', or more
			// digits go to the slow path.
			if (i == e && nd > 0 && nd <= 15) {
				int k = frac < 0 ? 0 : e - frac - 1;
				// k is the number of digits after '.', at most nd, so POW10[k] stays in range;
				// ".5" gives 5/1e1 and "5." gives 5/1e0.
				double v = m / POW10[k];
				// Negating keeps "-0" as -0.0.
				return neg ? -v : v;
			}
			try {
				return Double.parseDouble(new String(c, ts, te - ts));
			}catch (NumberFormatException ex) {
				throw nfe();
			}
		}

		/**
		 * 读下一个布尔值: 从p之后找第一个分隔符(, : ;), 值是它和下一个分隔符之间的文字.
		 * t/true/1为true. p停在值的最后一个字符.
		 */
		public boolean getNextBoolean() {
			// Starts one past p, where the previous call left p on the last char of its value. For
			// "a:true,b:0" with p=0, the ':' at 1 is found, the value runs to the ',' at 6, p
			// becomes 5 and the result is true.
			int i = Math.max(p + 1, 0);
			while (i < len && !isSep(c[i]))
				i++;
			// With no separator left the result is false, and p at len keeps later calls false.
			if (i >= len) {
				p = len;
				return false;
			}
			int e = i + 1;
			while (e < len && !isSep(c[e]))
				e++;
			p = e - 1;
			trimRange(i + 1, e);
			int n = te - ts;
			// Only t, T, 1 or any-case "true" after trimming are true; everything else, including
			// an empty value, is false.
			if (n == 1)
				return c[ts] == 't' || c[ts] == 'T' || c[ts] == '1';
			return n == 4 && new String(c, ts, 4).equalsIgnoreCase("true");
		}

		private static boolean isSep(char ch) {
			return ch == ',' || ch == ':' || ch == ';';
		}

		// ---------- json, 从p向前读 ----------
		/** 查找 "key": 或 {key: ,key: 返回':'之后的位置, 没有时-1 */
		private int findJsonKey(String key) {
			int kl = key.length();
			for (int i = Math.max(p, 0); (i = indexOf(i, key)) >= 0; i++) {
				int j = i + kl;
				// Quoted form: the key must be enclosed in quotes, so the tail of a longer key
				// such as "xkey" does not match.
				if (i > 0 && c[i - 1] == '"' && j < len && c[j] == '"')
					j++;
				else {	//不带引号的key
					// Unquoted form: the last non-blank char before the key must be '{' or ',', so
					// text inside values is not taken as a key.
					int b = i - 1;
					while (b >= 0 && c[b] <= ' ')
						b--;
					if (b < 0 || (c[b] != '{' && c[b] != ','))
						continue;
				}
				while (j < len && c[j] <= ' ')
					j++;
				if (j < len && c[j] == ':')
					return j + 1;
			}
			return -1;
		}

		/** 从i读一个值: 字符串去引号, p=结束引号之后; 其他值p=终止符(stops之一)的位置 */
		private String readJsonValue(int i, String stops) {
			while (i < len && c[i] <= ' ')
				i++;
			if (i < len && c[i] == '"') {
				int q = i + 1;
				// A quote preceded by a backslash does not end the string; escapes are returned as
				// written. An unterminated string runs to the end and p becomes len.
				while (q < len && (c[q] != '"' || c[q - 1] == '\\'))
					q++;
				p = Math.min(q + 1, len);
				return new String(c, i + 1, q - i - 1);
			}
			int e = i;
			// Numbers, true, false and null end at the first stop char; an object or array value
			// is cut at its first stop char, since bracket depth is not tracked.
			while (e < len && stops.indexOf(c[e]) < 0)
				e++;
			// p rests on the stop char, so the next key search starts there.
			p = e;
			trimRange(i, e);
			return new String(c, ts, te - ts);
		}

		/** 从p查找key的值, 没有时null(p不变) */
		public String getValueJson(String key) {
			// The search starts at p and reads move p forward, so keys must be read in text order:
			// after reading "b" in {"a":1,"b":2}, "a" is no longer found.
			int i = findJsonKey(key);
			return i < 0 ? null : readJsonValue(i, ",}]");
		}

		/** 同getValueJson, 没有或不是数值时NaN */
		public double getDoubleJson(String key) {
			String v = getValueJson(key);
			if (v == null)
				return Double.NaN;
			try {
				// Quotes are already removed, so a quoted "1.5" gives 1.5, while null or other
				// text gives NaN.
				return Double.parseDouble(v);
			}catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		/** json数组的下一个值, 到']'或结尾时null(p停在']') */
		public String getValueNextJsonArray() {
			// Expects p just after '[' or on the stop char left by the previous value; at most one
			// comma and the blanks around it are skipped.
			int i = Math.max(p, 0);
			while (i < len && c[i] <= ' ')
				i++;
			if (i < len && c[i] == ',')
				i++;
			while (i < len && c[i] <= ' ')
				i++;
			if (i >= len || c[i] == ']') {
				p = i;
				return null;
			}
			// For "[1, 2]" with p=1 this returns "1" (p=2), then "2" (p=5), then null with p on
			// ']'.
			return readJsonValue(i, ",]");
		}

		/** 以sep分割, 保留空的部分. expectedCount只是预计数量 */
		public String[] split(char sep, int expectedCount) {
			// Counting separators first sizes the array exactly; empty content gives one empty
			// string.
			int n = 1;
			for (int i = 0; i < len; i++)
				if (c[i] == sep)
					n++;
			String[] sa = new String[n];
			for (int i = 0, s = 0, k = 0; i <= len; i++)
				if (i == len || c[i] == sep) {
					// "a,,b," gives "a", "", "b" and "".
					sa[k++] = new String(c, s, i - s);
					s = i + 1;
				}
			return sa;
		}

		// ---------- 按行(\n分割, 行号从0开始) ----------
		/** 每行去掉首尾空白, p=0 */
		public void trim() {
			// Compacts lines in place: w never passes s, and System.arraycopy handles the overlap.
			int w = 0;
			// s <= len also processes the line after a trailing '\n', which keeps that final empty
			// line: " a \n b \n" becomes "a\nb\n".
			for (int s = 0; s <= len;) {
				int e = s;
				while (e < len && c[e] != '\n')
					e++;
				trimRange(s, e);
				if (s > 0)
					c[w++] = '\n';
				System.arraycopy(c, ts, c, w, te - ts);
				w += te - ts;
				s = e + 1;
			}
			len = w;
			p = 0;
			commaN = -1;
		}

		/** 第line行的开始位置, 没有时-1 */
		private int lineStart(int line) {
			// Scans from the start on every call; a line past the last returns -1, and content
			// ending in '\n' has an empty last line starting at len.
			if (line < 0)
				return -1;
			int i = 0;
			for (int n = 0; n < line; n++) {
				i = indexOf(i, '\n');
				if (i < 0)
					return -1;
				i++;
			}
			return i;
		}

		private int lineEnd(int s) {
			int e = indexOf(s, '\n');
			return e < 0 ? len : e;
		}

		private int indexOfIn(int s, int e, String key) {
			// The key must fit entirely before e, so a match never runs into the next line.
			for (int i = s, n = e - key.length(); i <= n; i++)
				if (startsWith(i, key))
					return i;
			return -1;
		}

		/**
		 * 从fromLine行起查找包含所有keys的行.
		 * @param maxLines >0时最多查找的行数
		 * @param column 从该列起查找keys, <0时从行首
		 * @return 行号, 没有时-1
		 */
		public int lineContain(int fromLine, int maxLines, int column, String... keys) {
			int s = lineStart(Math.max(fromLine, 0));
			// maxLines counts examined lines; the loop also ends after the last line.
			for (int line = Math.max(fromLine, 0), n = 0; s >= 0 && s <= len && (maxLines <= 0 || n < maxLines); line++, n++) {
				int e = lineEnd(s);
				boolean ok = true;
				for (int k = 0; ok && k < keys.length; k++)
					ok = indexOfIn(Math.min(s + Math.max(column, 0), e), e, keys[k]) >= 0;
				if (ok)
					return line;
				if (e >= len)
					break;
				s = e + 1;
			}
			return -1;
		}

		/** 第line行的列[beginColumn, endColumn), endColumn<0时从行尾算(-1到行尾). 不抛出异常 */
		public String getString(int line, int beginColumn, int endColumn) {
			int s = lineStart(line);
			if (s < 0 || s > len)
				return "";
			int ll = lineEnd(s) - s;
			int b = Math.min(Math.max(beginColumn, 0), ll);
			// endColumn -1 means the line end and -2 one before it: for the line "abcdef", (1,-1)
			// gives "bcdef", (1,-2) gives "bcde", (2,10) gives "cdef".
			int e = endColumn < 0 ? ll + 1 + endColumn : Math.min(endColumn, ll);
			return e <= b ? "" : new String(c, s + b, e - b);
		}

		/** 按行写入文件(UTF-8), 每行以行分隔符结束 */
		public void toLineFile(String file) throws IOException {
			String ls = System.lineSeparator();
			try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				// s < len means the empty line after a trailing '\n' is not written, while every
				// written line gets the platform separator; an existing file is overwritten.
				for (int s = 0; s < len;) {
					int e = lineEnd(s);
					w.write(c, s, e - s);
					w.write(ls);
					s = e + 1;
				}
			}
		}
	}
}
