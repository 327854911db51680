/*
 * Runs DownloadBeautyImages.main after Stand.web() is started and captures its standard output.
 * The output must be exactly ten lines, a title line and a link line for each of five threads
 * taken from Stand.THREADS from Stand.FORUM_PAGE on. The page file the program writes must equal
 * the forum's second page, fetched directly, with each line trimmed. The page file is deleted
 * afterwards.
 */
package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import stand.Stand;

class DownloadBeautyImagesTest {

	/** 打印第2页前5个帖子的标题和链接, 页面各行(去掉首尾空白)写到工作文件夹的 d:\d2.txt; 测试后删掉 */
	@Test
	void printsTitlesAndLinksAndWritesPage() throws Exception {
		Stand.web();
		Path d2=Path.of("d:\\d2.txt");
		PrintStream old=System.out;
		ByteArrayOutputStream bo=new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true, StandardCharsets.UTF_8));
		try {
			DownloadBeautyImages.main(new String[0]);
			System.setOut(old);
			// \R splits on any line break, so the count does not depend on the platform's line
			// separator.
			String[] out=bo.toString(StandardCharsets.UTF_8).split("\\R");
			assertEquals(10, out.length);
			for (int k=0; k<5; k++) {
				String[] t=Stand.THREADS[Stand.FORUM_PAGE+k];
				assertEquals(t[1]+"</a></h3>", out[2*k]);
				// Only the start of the link line is fixed, so anything after the thread's html
				// name is allowed.
				assertTrue(out[2*k+1].startsWith("html_data/3/2305/"+t[0]+".html"), out[2*k+1]);
			}
			String page;
			try (InputStream in=new URL("https://mk2207.com/pw/thread1022.php?fid=3&page=2").openStream()) {
				page=new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			assertEquals(page.lines().map(String::trim).toList(), Files.readAllLines(d2));
		} finally {
			// The output stream is restored here again in case main throws before it is restored
			// in the try block.
			System.setOut(old);
			Files.deleteIfExists(d2);
		}
	}
}
