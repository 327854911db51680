/*
 * Generates a reproducible synthetic tick CSV in GBK: for each day and each SESSIONS range it
 * writes one row every 500 ms. The Random is seeded with 7, so every run gives the same file. The
 * mid price moves in steps of 2 under a trend that is redrawn every 2400 rows. Volume, turnover
 * and open interest accumulate across all days, while the day high and low reset at the start of
 * each day.
 */
package Sr;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

/**
 * 测试用: 生成tick的csv文件(GBK). 每0.5秒一行, 只在交易时间段内(9:00~10:15,10:30~11:30,13:30~15:00,21:00~2:00, 北京时间),
 * 买卖价差为一个最小价格波动(2), 持仓量>70000.
 * <br>列: 时间,最新价,最高价,最低价,成交量,成交额,持仓量,买一价,买一量,卖一价,卖一量
 * <br>java Sr.TickCsv 文件 天数
 */
public class TickCsv {
	/**
	 * Minutes from midnight; 26*60 carries the night session past midnight to 02:00 of the next
	 * calendar day, so one day has 75+60+90+300 = 525 minutes, which is 63000 rows.
	 */
	static final int[][] SESSIONS = { { 9 * 60, 10 * 60 + 15 }, { 10 * 60 + 30, 11 * 60 + 30 }, { 13 * 60 + 30, 15 * 60 }, { 21 * 60, 26 * 60 } };
	/** 2023-01-03 00:00 北京时间 */
	static final long DAY0 = 1672675200000L;

	public static int write(File f, int days) throws Exception {
		File p = f.getAbsoluteFile().getParentFile();
		p.mkdirs();
		Random r = new Random(7);
		int rows = 0, mid = 5600, vol = 0, op = 80000, trend = 0, dayHigh = 0, dayLow = 0;
		long amount = 0;
		try (PrintWriter w = new PrintWriter(f, "GBK")) {
			w.println("时间,最新价,最高价,最低价,成交量,成交额,持仓量,买一价,买一量,卖一价,卖一量");
			for (int d = 0; d < days; d++) {
				dayHigh = dayLow = mid;
				for (int[] s : SESSIONS) {
					for (long t = DAY0 + d * 86400000L + s[0] * 60000L; t < DAY0 + d * 86400000L + s[1] * 60000L; t += 500) {
						if (rows % 2400 == 0)
							trend = r.nextInt(3) - 1;
						if (r.nextInt(40) == 0)
							mid += 2 * (r.nextInt(4) == 0 ? -trend : trend == 0 ? r.nextInt(3) - 1 : trend);
						int bid = mid, last = r.nextBoolean() ? bid : bid + 2, dv = r.nextInt(6);
						dayHigh = Math.max(dayHigh, last);
						dayLow = Math.min(dayLow, last);
						vol += dv;
						amount += dv * 5L * last;
						op = Math.max(71000, op + r.nextInt(5) - 2);
						w.print(PaC.StringUtil.dsS1.toString(t));
						w.println("," + last + "," + dayHigh + "," + dayLow + "," + vol + "," + amount + ".0," + op + "," + bid + "," + (1 + r.nextInt(50)) + "," + (bid + 2) + "," + (1 + r.nextInt(50)));
						rows++;
					}
				}
			}
		}
		return rows;
	}

	public static void main(String[] args) throws Exception {
		System.out.println(write(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 7) + " 行 -> " + args[0]);
	}
}
