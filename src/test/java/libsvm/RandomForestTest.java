/*
 * Runs RandomForest and RandomForest3 main as a user would, in a child JVM whose working folder is
 * a temp dir holding generated train and test files. It checks the printed thread count, the
 * per-tree and importance lines, 30/30 accuracy twice (before and after reloading the model) and a
 * model file longer than 12 bytes. The second test loads a model saved by RandomForest3(4) into a
 * forest built with 8 and checks its predictions.
 */
package libsvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import PaC.ThreadUtil;

class RandomForestTest {

	/**
	 * 在工作文件夹里写 data\RfTrainData.txt 和 data\RfTestData.txt (三类, 第0和第2列可分),
	 * 像用户一样运行 main: 训练, 测试, 保存模型, 新的森林加载后再测试, 两次都全对.
	 * 测试行包括各类的边界值 (上一类的最小值和下一类的最大值).
	 */
	@ParameterizedTest
	@ValueSource(strings = { "libsvm.RandomForest", "libsvm.RandomForest3" })
	void mainTrainsTestsSavesAndReloads(String mainClass, @TempDir Path dir) throws Exception {
		StringBuilder train = new StringBuilder(), test = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			int c = i % 3 + 1, k = i / 3 % 10;
			// Class c gives column 0 = 20c+k and column 2 = 100-30c+k with k in 0..9. For example,
			// c=1 yields 20..29 and 70..79, and c=3 yields 60..69 and 10..19, so either column
			// separates the classes.
			train.append(20 * c + k).append(' ').append(i * 7 % 50).append('\t').append(100 - 30 * c + k).append(' ').append(c).append('\n');
			if (i < 30)
				test.append(20 * c + k).append(' ').append(i * 11 % 50).append(' ').append(100 - 30 * c + k).append(' ').append(c).append('\n');
		}
		Files.writeString(dir.resolve("data\\RfTrainData.txt"), train);
		Files.writeString(dir.resolve("data\\RfTestData.txt"), test);

		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(out.contains("使用线程数" + (ThreadUtil.NUM_THREADS - 1) + "."), out);
		assertTrue(out.contains("[1]决策树: 测试数据准确的数量") && out.contains("整个森林的重要性：[0]"), out);
		assertEquals(2, out.split("随机森林的测试准确率: 30/30\\(100%\\)", -1).length - 1, out);
		assertTrue(out.contains("加载模型文件'data\\Rf.txtRF.model'"), out);
		assertTrue(new File(dir.toFile(), "data\\Rf.txtRF.model").length() > 12);
	}

	/** 模型里的树数和加载它的森林的构造参数不同: 预测用加载的全部树 (原来越界或少用树) */
	@Test
	void loadedTreeCountIsUsed(@TempDir Path dir) {
		RandomForest3 rf = new RandomForest3(4);
		// Label i%2 takes a first feature of 0..4 for class 0 and 10..14 for class 1, with i%7 as
		// noise, so the input 12 must give 1 and 2 must give 0.
		for (int i = 0; i < 60; i++)
			rf.add(i % 2, i % 2 * 10 + i % 5, i % 7);
		rf.train(100, 0.001, 0.0001);
		rf.saveModel(dir + "/m");
		RandomForest3 rf1 = new RandomForest3(8);
		rf1.loadModel(dir + "/m");
		assertEquals(1, rf1.predict(12, 3), 0);
		assertEquals(0, rf1.predict(2, 3), 0);
	}
}
