/*
 * A binary classifier contract with a logistic-regression implementation of it. add stores samples
 * and fixes the feature count from the first one. train derives each feature's mean and standard
 * deviation, standardizes every sample and fits weights by stochastic gradient descent. predict
 * standardizes its input the same way and returns a sigmoid score. saveModel and loadModel
 * round-trip weights, bias and standardization parameters as text.
 */
package Sr;

import PaC.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * 二分类器: 接口 Classification2Interface 及其逻辑回归实现 LogisticRegression.<p>
 * 
 * 标签约定: 1 表示成功(赢), 0 表示失败(和/输); 预测值 p > 0.5 即为第1类, p < 0 表示无预测.
 */
public final class Classification {

	private Classification() {
	}

	/**
	 * 二分类接口
	 */
	public interface Classification2Interface {
		/** 添加一个训练样本, y 为标签 */
		void add(int y, double... x);

		/** 清空样本和模型 */
		void clear();

		/** 用已添加的样本训练 */
		void train(int epochs, double lr, double errorEnd);

		/** 预测, 结果 > 0.5 为第1类, < 0 表示无预测 */
		double predict(double... x);

		/** 模型是否可用 */
		boolean isInit();

		/** 保存模型到 path + 固定文件名 */
		void saveModel(String path);

		/** 从 path + 固定文件名 加载模型 */
		void loadModel(String path);

		/** true 即标签1, false 即标签0 */
		default void add(boolean isClass1, double... x) {
			add(isClass1 ? 1 : 0, x);
		}
	}

	/**
	 * 二分类逻辑回归, 随机梯度下降训练, 特征先按训练数据标准化.<p>
	 * 模型文件 path + "LR.model" (文本): 第1行 xN, 第2行 b, 其后 xN 行 "w 均值 标准差".
	 */
	public static class LogisticRegression implements Classification2Interface {
		private final ArrayList<double[]> xs = new ArrayList<>(); // 样本特征
		private final ArrayList<Integer> ys = new ArrayList<>(); // 样本标签
		private int xN; // 特征数
		/**
		 * Weights apply to standardized features, so they are only meaningful with the matching
		 * mean and std; train and loadModel replace all three together.
		 */
		private double[] w, mean, std; // 权重(标准化后的空间), 标准化参数
		private double b;
		private boolean isInit;

		public LogisticRegression() {
		}

		@Override
		public void add(int y, double... x) {
			if (y != 0 && y != 1)
				StringUtil.excIndexO("逻辑回归的标签y " + y + ",需是0或1");
			if (x.length == 0)
				StringUtil.excIndexO("逻辑回归的特征数量不能是空");
			// The first sample fixes xN; a longer later sample is cut to its first xN values, e.g.
			// with xN 3 an input of 5 values keeps x[0..2].
			if (xN == 0)
				xN = x.length;
			else if (x.length < xN)
				StringUtil.excIndexO("输入的逻辑回归的特征数量" + x.length + ",需和之前的一致" + xN);
			double[] xa = new double[xN];
			System.arraycopy(x, 0, xa, 0, xN);
			xs.add(xa);
			ys.add(y);
		}

		@Override
		public void clear() {
			xs.clear();
			ys.clear();
			// Resetting xN lets the next add choose a new feature count.
			xN = 0;
			w = mean = std = null;
			b = 0;
			isInit = false;
		}

		@Override
		public void train(int epochs, double lr, double errorEnd) {
			int n = xs.size();
			if (n == 0) {
				System.out.println("<逻辑回归>: 训练数据是空");
				return;
			}
			// 标准化参数
			double[] m = new double[xN], s = new double[xN];
			for (double[] x : xs)
				for (int j = 0; j < xN; j++)
					m[j] += x[j];
			for (int j = 0; j < xN; j++)
				m[j] /= n;
			for (double[] x : xs)
				for (int j = 0; j < xN; j++)
					s[j] += (x[j] - m[j]) * (x[j] - m[j]);
			// Population standard deviation. A constant feature gets 1 instead of 0, so its
			// standardized value is 0 rather than NaN; e.g. values 2 and 4 give mean 3, std 1 and
			// z values -1 and 1.
			for (int j = 0; j < xN; j++) {
				s[j] = Math.sqrt(s[j] / n);
				if (s[j] == 0)
					s[j] = 1;
			}
			double[][] z = new double[n][xN];
			for (int i = 0; i < n; i++)
				for (int j = 0; j < xN; j++)
					z[i][j] = (xs.get(i)[j] - m[j]) / s[j];

			mean = m;
			std = s;
			w = new double[xN];
			b = 0;
			// Weights restart from zero on every call, and at least one pass runs even when epochs
			// is 0 or negative.
			int passes = Math.max(epochs, 1), pass = 0;
			double error = 0;
			while (pass < passes) {
				for (int i = 0; i < n; i++) {
					double e = ys.get(i) - p(z[i]);
					for (int j = 0; j < xN; j++)
						w[j] += lr * e * z[i][j];
					b += lr * e;
				}
				++pass;
				// After each pass the mean squared error over all samples is recomputed, and
				// training stops once it is at or below errorEnd.
				error = 0;
				for (int i = 0; i < n; i++) {
					double e = ys.get(i) - p(z[i]);
					error += e * e;
				}
				error /= n;
				if (error <= errorEnd)
					break;
			}
			isInit = true;
			System.out.println("<逻辑回归>: 训练样本数" + n + ", 轮数" + pass + ", 误差" + error);
		}

		/** σ(w·z + b), z 已标准化 */
		private double p(double[] z) {
			double s = b;
			for (int j = 0; j < xN; j++)
				s += w[j] * z[j];
			return 1.0 / (1.0 + Math.exp(-s));
		}

		@Override
		public double predict(double... x) {
			if (!isInit)
				return -1;
			if (x.length < xN)
				StringUtil.excIndexO("输入的逻辑回归的特征数量" + x.length + ",需和训练的一致" + xN);
			double[] z = new double[xN];
			// Trailing features beyond xN are ignored.
			for (int j = 0; j < xN; j++)
				z[j] = (x[j] - mean[j]) / std[j];
			return p(z);
		}

		@Override
		public boolean isInit() {
			return isInit;
		}

		@Override
		public void saveModel(String path) {
			if (!isInit) {
				System.out.println("<逻辑回归>: no model");
				return;
			}
			// The file name is appended directly, so path needs a trailing separator: "m/" gives
			// m/LR.model, while "m" gives mLR.model.
			File file = new File(path + "LR.model");
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
				pw.println(xN);
				pw.println(b);
				for (int j = 0; j < xN; j++)
					pw.println(w[j] + "\t" + mean[j] + "\t" + std[j]);
				// PrintWriter reports write errors only through checkError, so they are turned
				// into an IOException here and printed.
				if (pw.checkError())
					throw new IOException("写入失败 " + file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadModel(String path) {
			File file = new File(path + "LR.model");
			if (!file.exists()) {
				System.out.println("<逻辑回归>: 模型文件不存在 " + file);
				return;
			}
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				// Values are parsed into locals and copied to the fields only after every line
				// parses. Any failure, including a short file where readLine returns null, leaves
				// isInit false.
				int n = Integer.parseInt(br.readLine().trim());
				if (n <= 0)
					throw new IOException("特征数" + n);
				double bb = Double.parseDouble(br.readLine().trim());
				double[] ww = new double[n], m = new double[n], s = new double[n];
				for (int j = 0; j < n; j++) {
					String[] a = br.readLine().trim().split("\t");
					ww[j] = Double.parseDouble(a[0]);
					m[j] = Double.parseDouble(a[1]);
					s[j] = Double.parseDouble(a[2]);
				}
				xN = n;
				b = bb;
				w = ww;
				mean = m;
				std = s;
				isInit = true;
			} catch (Exception e) {
				e.printStackTrace();
				isInit = false;
			}
		}
	}
}
