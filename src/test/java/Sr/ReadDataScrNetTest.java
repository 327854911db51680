/*
 * Checks ReadDataScr's market-data download against the quotes that Stand.web() serves. The
 * expected values are read from Stand.STOCKS: s[0] is the code, s[1] the name, s[3] the ';'-joined
 * daily rows and s[4] the ';'-joined 5-minute rows. Each test compares ReadDataScr's stock lists
 * or written CSV files with these arrays. ReadDataScr.stockMap is filled as a side effect of
 * loading the lists.
 */
package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stand.Stand;

/** ReadDataScr 的行情下载, 对着替身 stand.WebServer */
class ReadDataScrNetTest {
	/**
	 * JUnit gives each test a new empty folder here.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void web() throws Exception {
		// The server starts once for all tests in the class.
		Stand.web();
	}

	/** 替身的每个股票: 代码:名称,o:开盘,c:收盘,l:最低,h:最高 (最后一天) */
	static void assertAllStocks(List<DataPub.StockInfo> list) {
		List<String> want=new ArrayList<>(), got=new ArrayList<>();
		for (String[] s:Stand.STOCKS) {
			// The last daily row holds date, open, close, low and high in fields 0..4.
			String[] d=s[3].split(";"), l=d[d.length-1].split(",");
			// The prices go through Double.parseDouble so their text matches the double fields of
			// StockInfo when joined, for example "10" becomes "10.0".
			want.add(s[0]+":"+s[1]+","+Double.parseDouble(l[1])+","+Double.parseDouble(l[2])+","+Double.parseDouble(l[3])+","+Double.parseDouble(l[4]));
			// Loading the list must also record each code's name in stockMap.
			assertEquals(s[1], ReadDataScr.stockMap.get(s[0]));
		}
		for (DataPub.StockInfo s:list)
			got.add(s.number+":"+s.name+","+s.o+","+s.c+","+s.l+","+s.h);
		assertEquals(want, got);
	}

	@Test
	void getStockListReadsEveryPage() {
		assertAllStocks(ReadDataScr.getStockList());
	}

	@Test
	void getStockList1ReadsEveryPage() {
		assertAllStocks(ReadDataScr.getStockList1());
	}

	/** 5分钟K线: 时间,开盘,收盘,最低,最高,成交量(股=手*100) */
	@Test
	void getKL5mWritesBars() throws Exception {
		String[] s=Stand.STOCKS[4], d=s[3].split(";");
		ReadDataScr.getKL5m(s[0], dir.toString());
		List<String> rows=Files.readAllLines(dir.resolve(s[0]+"_KL5m.csv"));
		assertTrue(rows.get(0).startsWith("数据类型:股票5分钟K线,代码:"+s[0]));
		assertEquals("0时间,1开盘价,2收盘价,3最低价,4最高价,5成交量", rows.get(1));
		List<String> want=new ArrayList<>();
		for (String m:s[4].split(";")) {
			String[] l=m.split(",");
			// Each expected bar is the date from the first 10 characters of the last daily row
			// plus the bar's time. Its volume field is multiplied by 100.
			want.add(d[d.length-1].substring(0, 10)+" "+l[0]+","+l[1]+","+l[2]+","+l[3]+","+l[4]+","+Long.parseLong(l[5])*100);
		}
		assertEquals(want, rows.subList(2, rows.size()));
	}

	/** 深圳300开头的代码也有5分钟K线 */
	@Test
	void getKL5mShenzhen300Code() throws Exception {
		String[] s=Stand.STOCKS[5];
		ReadDataScr.getKL5m(s[0], dir.toString());
		// Two header lines plus one line per 5-minute bar.
		assertEquals(2+s[4].split(";").length, Files.readAllLines(dir.resolve(s[0]+"_KL5m.csv")).size());
	}

	/** 日K线: 旧的在前, 日期,开盘,收盘,最低,最高,成交量,成交金额 */
	@Test
	void getKL1DayWritesBarsOldestFirst() throws Exception {
		String[] s=Stand.STOCKS[1];
		ReadDataScr.getKL1Day(s[0], dir.toString());
		List<String> rows=Files.readAllLines(dir.resolve(s[0]+"_KL1d.csv"));
		assertTrue(rows.get(0).startsWith("数据类型:股票1天K线,代码:"+s[0]));
		assertEquals("0时间,1开盘价,2收盘价,3最低价,4最高价,5成交量,6成交金额", rows.get(1));
		List<String> want=new ArrayList<>(), got=new ArrayList<>();
		for (String r:s[3].split(";")) want.add(r);
		// The last column of each written row is removed before comparing, so only date, open,
		// close, low, high and volume are compared with s[3].
		for (String r:rows.subList(2, rows.size())) got.add(r.substring(0, r.lastIndexOf(',')));
		assertEquals(want, got);
	}

	/** 未知的代码: 不写文件, 数量0 */
	@Test
	void unknownCodeWritesNoFile() {
		PrintStream old=System.out;
		ByteArrayOutputStream bo=new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true, StandardCharsets.UTF_8));
		try {
			// The kl subfolder does not exist yet, and the unknown code must not create it.
			ReadDataScr.getKL5m("999999", dir.resolve("kl").toString());
			ReadDataScr.getKL1Day("999999", dir.resolve("kl").toString());
		} finally {
			System.setOut(old);
		}
		assertFalse(Files.exists(dir.resolve("kl")));
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus 1 is the
		// number of "K线的数量 0" lines. Each call prints one, for 2 in all.
		assertEquals(2, bo.toString(StandardCharsets.UTF_8).split("K线的数量 0\\R", -1).length-1);
	}
}
