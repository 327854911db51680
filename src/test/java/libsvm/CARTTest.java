/*
 * Fits CART.CartDecisionTree on small built data sets and checks predict. With mixed text and
 * number features it expects each label with probability 1, and a text value never seen in
 * training must end in bounded time with the prediction of the node that splits on it.
 */
package libsvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CARTTest {

	/** 文本和数字混合的特征: 数字<50且文本为"红"的是"是", 其余"否"; 叶子概率为1 */
	@Test
	void mixedFeaturesPredictLabelAndProbability() {
		CART.TrainDataSet ds = new CART.TrainDataSet(new CART.DataType[] { CART.DataType.String, CART.DataType.Number });
		for (int i = 0; i < 12; i++) {
			// 是 only for 红 at 0, 20 and 40; 红 at 60 to 100 and every 蓝 row are 否.
			ds.addData(new Object[] { i % 2 == 0 ? "红" : "蓝", 10.0 * i }, i % 2 == 0 && i < 5 ? "是" : "否");
		}
		CART.CartDecisionTree tree = new CART.CartDecisionTree(ds, null, null, null);
		tree.fit();
		check(tree.predict(new Object[] { "红", 20.0 }), "是");
		check(tree.predict(new Object[] { "红", 80.0 }), "否");
		check(tree.predict(new Object[] { "蓝", 10.0 }), "否");
	}

	/** 训练中没有的文本值停在切分它的节点, 用该节点的预测 (原来预测一直循环) */
	@Test
	void unseenTextValueStopsAtItsNode() {
		CART.TrainDataSet ds = new CART.TrainDataSet(new CART.DataType[] { CART.DataType.String });
		for (int i = 0; i < 8; i++) {
			ds.addData(new Object[] { i < 3 ? "红" : "蓝" }, i < 3 ? "是" : "否");
		}
		CART.CartDecisionTree tree = new CART.CartDecisionTree(ds, null, null, null);
		tree.fit();
		CART.PredictResult r = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> tree.predict(new Object[] { "绿" }));
		assertEquals("否", r.predictLabel);
		// The data holds three 是 and five 否, so that node predicts 否 with 5/8 = 0.625.
		assertEquals(0.625, r.predictArr[Arrays.asList(r.labelArr).indexOf("否")], 1e-9);
	}

	static void check(CART.PredictResult r, String label) {
		assertEquals(label, r.predictLabel);
		assertEquals(1.0, r.predictArr[Arrays.asList(r.labelArr).indexOf(label)], 1e-9);
	}
}
