/*
 * Runs the forum image crawler and its private page reader after Stand.web(), checking saved image
 * files against Stand.image and the text of a read page.
 */
package Cart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import stand.Stand;

class ForumImageCrawlerTest {

	/** 第2页的每张图片按顺序存为工作文件夹(项目根目录)里的 image_N.jpg, 内容和替身的相同; 测试后删掉 */
	@Test
	void downloadsImagesOfPage2() throws Exception {
		Stand.web();
		// n is how many threads fall on page 2, capped by FORUM_PAGE; e.g. FORUM_PAGE 10 with 15
		// threads gives 5.
		int n=Math.min(Stand.FORUM_PAGE, Stand.THREADS.length-Stand.FORUM_PAGE);
		try {
			ForumImageCrawler.main(new String[0]);
			for (int k=0; k<n; k++)
				assertArrayEquals(Stand.image(Stand.THREADS[Stand.FORUM_PAGE+k]), Files.readAllBytes(Path.of("image_"+k+".jpg")));
			// image_n must not exist, so nothing beyond page 2's images was saved.
			assertFalse(Files.exists(Path.of("image_"+n+".jpg")));
		} finally {
			for (int k=0; k<=n; k++)
				Files.deleteIfExists(Path.of("image_"+k+".jpg"));
		}
	}

	/** readUrl 读给它的地址: 第1页 */
	@Test
	void readsGivenAddress() throws Exception {
		Stand.web();
		// readUrl is private and static, hence the reflection, setAccessible and the null
		// receiver.
		Method m=ForumImageCrawler.class.getDeclaredMethod("readUrl", String.class);
		m.setAccessible(true);
		assertTrue(((String)m.invoke(null, "https://mk2207.com/pw/thread1022.php?fid=3&page=1")).contains("第1页"));
	}
}
