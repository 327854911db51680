/*
 * Buffers samples in memory and hands linear SVM training, prediction and model files to
 * liblinear, appending a constant bias feature of 1. add keeps only the first xN values of longer
 * arrays, and predict returns -1 until a model is trained or loaded.
 */
package libsvm;

import PaC.StringUtil;

import de.bwaldvogel.liblinear.Feature;
import de.bwaldvogel.liblinear.FeatureNode;
import de.bwaldvogel.liblinear.Linear;
import de.bwaldvogel.liblinear.Model;
import de.bwaldvogel.liblinear.Parameter;
import de.bwaldvogel.liblinear.Problem;
import de.bwaldvogel.liblinear.SolverType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * 替代件: 代替作者修改过的 LIBSVM 类, 只含调用方用到的适配器 SVM,
 * 训练/预测/保存/加载都交给 liblinear (线性SVM).
 */
public class svm {

	private svm() {
	}

	/**
	 * 线性SVM二分类 (liblinear L2R_L2LOSS_SVC). 预测结果为标签 0.0 或 1.0, 未训练时为 -1.<p>
	 * 模型文件 path + "SVM.model" (liblinear 的模型文本格式).
	 */
	public static class SVM implements Sr.Classification.Classification2Interface {
		private final ArrayList<double[]> xs = new ArrayList<>(); // 样本特征
		private final ArrayList<Integer> ys = new ArrayList<>(); // 样本标签
		private int xN; // 特征数
		private Model model;

		public SVM() {
		}

		@Override
		public void add(int y, double... x) {
			if (x.length == 0)
				StringUtil.excIndexO("SVM的特征数量不能是空");
			if (xN == 0)
				xN = x.length;
			else if (x.length < xN)
				StringUtil.excIndexO("输入的SVM的特征数量" + x.length + ",需和之前的一致" + xN);
			double[] xa = new double[xN];
			System.arraycopy(x, 0, xa, 0, xN);
			xs.add(xa);
			ys.add(y);
		}

		@Override
		public void clear() {
			xs.clear();
			ys.clear();
			xN = 0;
			model = null;
		}

		/** 参数这里无用 */
		@Override
		public void train(int epochs, double lr, double errorEnd) {
			int l = xs.size();
			if (l == 0) {
				System.out.println("<SVM>: 训练数据是空");
				return;
			}
			Problem prob = new Problem();
			prob.l = l;
			prob.n = xN + 1;
			prob.bias = 1;
			prob.y = new double[l];
			prob.x = new Feature[l][];
			for (int i = 0; i < l; i++) {
				prob.y[i] = ys.get(i);
				prob.x[i] = features(xs.get(i), xN, 1);
			}
			model = Linear.train(prob, new Parameter(SolverType.L2R_L2LOSS_SVC, 1.0, 0.01));
		}

		/** 特征节点 1..n, bias >= 0 时再加偏置节点 n+1 */
		private static Feature[] features(double[] x, int n, double bias) {
			Feature[] f = new Feature[bias >= 0 ? n + 1 : n];
			for (int j = 0; j < n; j++)
				f[j] = new FeatureNode(j + 1, x[j]);
			if (bias >= 0)
				f[n] = new FeatureNode(n + 1, bias);
			return f;
		}

		@Override
		public double predict(double... x) {
			if (model == null)
				return -1;
			int n = model.getNrFeature();
			if (x.length < n)
				StringUtil.excIndexO("输入的SVM的特征数量" + x.length + ",需和训练的一致" + n);
			return Linear.predict(model, features(x, n, model.getBias()));
		}

		@Override
		public boolean isInit() {
			return model != null;
		}

		@Override
		public void saveModel(String path) {
			if (model == null) {
				System.out.println("<SVM>: no model");
				return;
			}
			Path file = Paths.get(path + "SVM.model").toAbsolutePath();
			try {
				Files.createDirectories(file.getParent());
				model.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadModel(String path) {
			Path file = Paths.get(path + "SVM.model");
			if (!Files.exists(file)) {
				System.out.println("<SVM>: 模型文件不存在 " + file);
				return;
			}
			try {
				model = Model.load(file);
				xN = model.getNrFeature();
			} catch (IOException e) {
				e.printStackTrace();
				model = null;
			}
		}
	}
}
