/*
 * Checks both Classification2Interface adapters with one routine, the logistic regression and the
 * SVM. Each adapter goes through the same run: predict before training, then train and save with
 * no data, then add a separable two-class set, train, and save. A fresh object then loads the
 * saved model and must give the same predictions. Save and load share one path prefix, and
 * saveModel writes the fixed file name that check tests for.
 */
package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Sr.Classification.Classification2Interface;
import Sr.Classification.LogisticRegression;
import libsvm.svm;

class ClassificationTest {

	/**
	 * 逻辑回归和SVM适配器: 未训练时预测-1, 空数据的训练和保存什么都不做;
	 * 学会可分的两类 (第0列 <8 为0类, >=12 为1类, 第1列是价格量级), 保存后新对象加载, 预测不变.
	 */
	@Test
	void learnSeparableSetAndSurviveSaveLoad(@TempDir Path dir) {
		check(LogisticRegression::new, dir.resolve("lr") + "/", "LR.model");
		check(svm.SVM::new, dir.resolve("svm") + "/", "SVM.model");
	}

	static void check(Supplier<Classification2Interface> make, String path, String file) {
		Classification2Interface c = make.get();
		// With no model yet, predict returns -1 whatever the inputs.
		assertEquals(-1, c.predict(3, 5000, 1));
		c.train(5, 0.01, 0.0003);
		c.saveModel(path);
		// With no samples added, training leaves the object uninitialised and saving writes no
		// model file.
		assertFalse(c.isInit() || new File(path + file).exists());

		for (int i = 0; i < 160; i++) {
			// k runs 0..15, and x0 is k below 8 but k+4 from 8 up, so x0 is 0..7 or 12..19 and no
			// sample falls between 8 and 11. For example i=10 gives k=10 and x0=14, which is class
			// 1. Column 1 steps by 2 from 5000 to 5016, and column 2 is i*7%30.
			int k = i % 16, x0 = k < 8 ? k : k + 4;
			c.add(x0 >= 12, x0, 5000 + i % 9 * 2, i * 7 % 30);
		}
		c.train(300, 0.05, 0.001);
		assertTrue(c.isInit());
		double[][] xs = { { 1, 5003, 4 }, { 6, 5016, 29 }, { 13, 5001, 0 }, { 19, 5011, 17 } };
		Classification2Interface d = make.get();
		c.saveModel(path);
		d.loadModel(path);
		assertTrue(d.isInit());
		for (double[] x : xs) {
			double p = c.predict(x);
			// Every sample in xs lies well inside one class, so a probability above 0.5 must match
			// x0 > 10.
			assertEquals(x[0] > 10, p > 0.5, "x0=" + x[0] + " p=" + p);
			// The reloaded model must reproduce the trained model's output to 1e-12.
			assertEquals(p, d.predict(x), 1e-12);
		}
	}
}
