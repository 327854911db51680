/*
 * Converts tick CSV files, GBK encoded with an 11-column header, into the tick file format and
 * reads them back with readTickFileF. Tests cover the filtering converter csvToTickFileF, the
 * row-reader converter csvToTickFile followed by in-place compression with tickToTickFastFile, and
 * whole-folder conversion. They also cover refusal of wrong input and the write/read round trip of
 * the static contract and stock lists. read() decodes every record and check() compares it column
 * by column with the source rows. Each test writes into its own temporary folder.
 */
package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PaC.StringUtil;

class ReadDataScrTickTest {
	static final Charset GBK = Charset.forName("GBK");
	/**
	 * The 11 columns are indexed 0..10 by the row reader and by check.
	 */
	static final String HEAD = "时间,最新价,最高价,最低价,成交量,成交额,持仓量,买一价,买一量,卖一价,卖一量\n";

	/** csvToTickFile 的行读取: 最新价不是数字的行被拒绝 */
	static final ReadDataScr.ReadKLStringInterface ROW = (sbs0, sbs, d) -> {
		if (sbs.getCsvValueType(1) == -2)
			return false;
		d.t = StringUtil.dsS1.getTime(sbs.getCsvValue(0));
		d.c = sbs.getCsvValueDouble(1);
		d.a = sbs.getCsvValueInt(4);
		d.am = sbs.getCsvValueDouble(5);
		d.op = sbs.getCsvValueDouble(6);
		d.l = sbs.getCsvValueDouble(7);
		d.aBuy = sbs.getCsvValueInt(8);
		d.h = sbs.getCsvValueDouble(9);
		d.aSell = sbs.getCsvValueInt(10);
		return true;
	};

	@TempDir
	Path dir;

	/**
	 * Writes the header plus the given rows in GBK and returns the file path.
	 */
	String csv(String name, String rows) throws Exception {
		Path p = dir.resolve(name);
		Files.write(p, (HEAD + rows).getBytes(GBK));
		return p.toString();
	}

	/**
	 * Fixes every argument except the two files, so that the method reference fits
	 * allCsvToTickFileF's converter parameter.
	 */
	static boolean toTick(String csvFile, String tickFile) {
		return ReadDataScr.csvToTickFileF(true, 0, StringUtil.dsS1, "GBK", csvFile, tickFile);
	}

	/** readTickFileF + readLenData 读出的每一行 */
	static List<DataPub.TickData> read(String tickFile) {
		List<DataPub.TickData> l = new ArrayList<>();
		DataPub.TickData bk = new DataPub.TickData();
		ReadDataScr.readTickFileF(tickFile, (n, isl) -> {
			DataPub.TickData d = new DataPub.TickData();
			d.readLenData(isl, bk);
			l.add(d);
			return false;
		});
		return l;
	}

	/** 时间,持仓量,买一价,买一量,卖一价,卖一量 和csv相同; 成交量和成交额在变化的行相同 */
	static void check(List<String> rows, List<DataPub.TickData> got) {
		assertEquals(rows.size(), got.size());
		String[] p = null;
		for (int i = 0; i < rows.size(); i++) {
			String[] c = rows.get(i).split(",");
			DataPub.TickData d = got.get(i);
			String s = i + ": " + rows.get(i) + " -> " + d;
			assertEquals(StringUtil.dsS1.getTime(c[0]), d.t, s);
			assertEquals(Double.parseDouble(c[6]), d.op, s);
			assertEquals(Double.parseDouble(c[7]), d.l, s);
			assertEquals(Integer.parseInt(c[8]), d.aBuy, s);
			assertEquals(Double.parseDouble(c[9]), d.h, s);
			assertEquals(Integer.parseInt(c[10]), d.aSell, s);
			if (p == null || !c[4].equals(p[4]))
				assertEquals(Integer.parseInt(c[4]), d.a, s);
			if (p == null || !c[5].equals(p[5]))
				assertEquals(Double.parseDouble(c[5]), d.am, s);
			p = c;
		}
	}

	/** 一天的tick csv -> 压缩tick文件, 读回的时间和数值相同; checkCsvToTickFileF 报告0个错误 */
	@Test
	void csvToTickFileFReadsBackSameRows() throws Exception {
		File f = dir.resolve("TA2301_tick.csv").toFile();
		// write returns the number of data rows it wrote.
		int rows = TickCsv.write(f, 1);
		String tick = ReadDataScr.getTickFileName(f.getPath());
		// The "_tick.csv" ending becomes ".tick", so TA2301_tick.csv maps to TA2301.tick.
		assertEquals(dir.resolve("TA2301.tick").toString(), tick);
		assertTrue(toTick(f.getPath(), tick));
		// The temporary file used during conversion must be gone afterwards.
		assertFalse(new File(tick + ".tmp").exists());
		List<String> lines = Files.readAllLines(f.toPath(), GBK);
		List<DataPub.TickData> got = read(tick);
		assertEquals(rows, got.size());
		// subList(1, …) skips the header line.
		check(lines.subList(1, lines.size()), got);

		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		// The preemptive timeout turns a hang into a failure instead of blocking the test run.
		try {	// 错误超过200个时 checkCsvToTickFileF 停住不返回
			Assertions.assertTimeoutPreemptively(Duration.ofSeconds(60),
					() -> ReadDataScr.checkCsvToTickFileF(0, StringUtil.dsS1, "GBK", f.getPath(), tick));
		} finally {
			System.setOut(out);
		}
		assertTrue(b.toString("UTF-8").contains("行数 " + rows + ", 错误数据0."), b.toString("UTF-8"));
	}

	/** 重复的行丢掉, 同一时间的不同行后移500ms, 时间倒退的行丢掉; 倒退超过10%时文件名加D和十倍的比例 */
	@Test
	void csvToTickFileFFiltersRows() throws Exception {
		// The rows are a, a again, b, a row at 08:59:59 and c. The repeated a is dropped, b has
		// a's time and moves to 09:00:00.5, and the 08:59:59 row goes back in time and is dropped.
		String a = "2023-01-03 09:00:00.0,5600,5600,5600,4,112000.0,80000,5600,5,5602,7\n";
		String b = "2023-01-03 09:00:00.0,5602,5602,5600,6,168000.0,80001,5600,6,5602,8\n";
		String c = "2023-01-03 09:00:01.0,5602,5602,5600,9,252000.0,80002,5602,1,5604,2\n";
		String s = csv("x.csv", a + a + b + "2023-01-03 08:59:59.0,5600,5600,5600,4,112000.0,80000,5600,5,5602,7\n" + c);
		assertTrue(toTick(s, ReadDataScr.getTickFileName(s)));
		// 写入3行, 倒退1行: 1*10/3=3
		String tick = dir.resolve("xD3.tick").toString();
		// Because a row went back in time, the plain name x.tick is not used.
		assertFalse(new File(dir.resolve("x.tick").toString()).exists());
		List<DataPub.TickData> got = read(tick);
		check(List.of(a.trim(), b.trim().replace("00:00.0", "00:00.5"), c.trim()), got);
	}

	/** csvToTickFile 按行读出TickData写成tick文件(头行后的第一行和拒绝的行不写), tickToTickFastFile 压缩后由 readTickFileF 读回 */
	@Test
	void csvToTickFileThenTickToTickFastFile() throws Exception {
		// r[0], the first row after the header, is not written, and r[2] is rejected by ROW. Only
		// r[1] and r[3] are read back.
		String[] r = { "2023-01-03 09:00:00.0,5600,5600,5600,4,112000.0,80000,5600,5,5602,7",
				"2023-01-03 09:00:00.5,5602,5602,5600,0,0.0,80000,5602,5,5604,7",
				"2023-01-03 09:00:01.0,坏,5602,5600,9,252000.0,80002,5600,1,5602,2",
				"2023-01-03 09:00:01.5,5600,5602,5600,3,84000.0,80003,5600,2,5602,3" };
		String s = csv("IF2301.csv", String.join("\n", r) + "\n");
		String tick = dir.resolve("IF2301.tick").toString();
		// csvToTickFile writes an uncompressed file, which tickToTickFastFile then compresses in
		// place.
		ReadDataScr.csvToTickFile("GBK", s, ROW, tick);
		assertTrue(ReadDataScr.tickToTickFastFile(tick));
		assertFalse(new File(tick + ".tmp").exists());
		check(List.of(r[1], r[3]), read(tick));
	}

	/** 文件夹: csv转换后删除, 未压缩的tick文件就地压缩, 已压缩的不变 */
	@Test
	void allCsvToTickFileFConvertsFolder() throws Exception {
		// a_tickM.csv is converted to a.tick and deleted. b.tick is uncompressed and lacks r0,
		// because csvToTickFile skips the first row. c.tick is already compressed.
		String r0 = "2023-01-03 09:00:00.0,5600,5600,5600,4,112000.0,80000,5600,5,5602,7";
		String r1 = "2023-01-03 09:00:00.5,5602,5602,5600,6,168000.0,80001,5602,6,5604,8";
		String a = csv("a_tickM.csv", r0 + "\n" + r1 + "\n");
		String b = dir.resolve("b.tick").toString();
		ReadDataScr.csvToTickFile("GBK", csv("b.csv", r0 + "\n" + r1 + "\n"), ROW, b);
		Files.delete(dir.resolve("b.csv"));
		String c = dir.resolve("c.tick").toString();
		assertTrue(toTick(csv("c.csv", r0 + "\n"), c));
		Files.delete(dir.resolve("c.csv"));
		byte[] c0 = Files.readAllBytes(Path.of(c));

		ReadDataScr.allCsvToTickFileF(dir.toString(), ReadDataScrTickTest::toTick);
		assertFalse(new File(a).exists());
		check(List.of(r0, r1), read(dir.resolve("a.tick").toString()));
		check(List.of(r1), read(b));
		// The folder pass must leave an already compressed file byte for byte unchanged.
		assertTrue(java.util.Arrays.equals(c0, Files.readAllBytes(Path.of(c))));
		// Only the three tick files remain, so no CSV or temporary file is left behind.
		assertEquals(List.of("a.tick", "b.tick", "c.tick"), List.of(dir.toFile().list()).stream().sorted().toList());
	}

	/** 不存在的csv, 压缩过的文件再压缩, 读未压缩的tick文件: 都不改文件, 不读出行 */
	@Test
	void wrongFilesAreRefused() throws Exception {
		// A missing CSV gives false and leaves no temporary file.
		assertFalse(toTick(dir.resolve("no.csv").toString(), dir.resolve("no.tick").toString()));
		assertFalse(new File(dir.resolve("no.tick.tmp").toString()).exists());
		String tick = dir.resolve("t.tick").toString();
		assertTrue(toTick(csv("t.csv", "2023-01-03 09:00:00.0,5600,5600,5600,4,112000.0,80000,5600,5,5602,7\n"), tick));
		byte[] t0 = Files.readAllBytes(Path.of(tick));
		// Compressing an already compressed file is refused and leaves its bytes and folder
		// unchanged.
		assertFalse(ReadDataScr.tickToTickFastFile(tick));
		assertTrue(java.util.Arrays.equals(t0, Files.readAllBytes(Path.of(tick))));
		assertFalse(new File(tick + ".tmp").exists());
		String plain = dir.resolve("p.tick").toString();
		// A row reader that accepts every row gives an uncompressed file, and readTickFileF
		// returns no records from it.
		ReadDataScr.csvToTickFile("GBK", dir.resolve("t.csv").toString(), (sbs0, sbs, d) -> true, plain);
		assertEquals(0, read(plain).size());
	}

	/** 合约列表和股票列表写入后读回相同 */
	@Test
	void contractAndStockListsReadBackEqual() {
		// The maps are static and shared with other tests, so they are cleared before filling.
		ReadDataScr.contractInfoMap.clear();
		ReadDataScr.contractInfoMap.put("TA", new DataPub.ContractInfo().set("name:TA;nameCN:精对苯二甲酸;mP:2.0;transiTmeArray:9:00~10:15,10:30~11:30,13:30~15:00,21:00~23:00"));
		ReadDataScr.contractInfoMap.put("IF", new DataPub.ContractInfo().set("name:IF;nameCN:沪深300;mP:0.2;transiTmeArray:9:30~11:30,13:00~15:00"));
		String cf = dir.resolve("contractInfoList.txt").toString();
		ReadDataScr.storeContractList(cf);
		// The getSet strings are saved before clearing so they can be compared with the values
		// read back.
		Map<String, String> c0 = Map.of("TA", ReadDataScr.contractInfoMap.get("TA").getSet(), "IF", ReadDataScr.contractInfoMap.get("IF").getSet());
		ReadDataScr.contractInfoMap.clear();
		ReadDataScr.readContractList(cf);
		assertEquals(2, ReadDataScr.contractInfoMap.size());
		c0.forEach((k, v) -> assertEquals(v, ReadDataScr.contractInfoMap.get(k).getSet()));

		ReadDataScr.stockMap.clear();
		ReadDataScr.stockMap.putAll(Map.of("600000", "浦发银行", "000001", "平安银行", "300750", "宁德时代"));
		// copyOf takes a snapshot, because stockMap itself is cleared and refilled below.
		Map<String, String> s0 = Map.copyOf(ReadDataScr.stockMap);
		String sf = dir.resolve("stockList.txt").toString();
		ReadDataScr.storeStockList(sf);
		ReadDataScr.stockMap.clear();
		ReadDataScr.readStockList(sf);
		assertEquals(s0, ReadDataScr.stockMap);
	}
}
