/*
 * Groups small callback and data interfaces shared across the package. The holder class cannot be
 * instantiated. The line callbacks are driven by FileUtil.readLineFile, which stops reading as
 * soon as process returns false. OperationFileInterface is driven by FileUtil.forEach.
 */
package PaC;

import java.io.File;

import PaC.StringUtil.StringBuilderSplit;

/**
 * 公用的小接口.
 */
public final class InterfacePub {

	/**
	 * The private constructor means this class serves only as a namespace.
	 */
	private InterfacePub() {
	}

	/** 恢复到刚创建时的空状态 */
	public interface ResetInterface {
		void reset();
	}

	/** 当前值 */
	public interface GetValueInterface {
		double getValue();
	}

	/** 按时间编号的序列, 序号从0开始, 最新的是getCount()-1 */
	public interface ArrayTimeDefaultInterface extends ResetInterface {
		int getCount();

		double getTimePeriod(int i);

		double getValueF(int i);

		double getLast0Value();
	}

	/** 按时间添加数值 */
	public interface AddArrayTimeInterface {
		void add(double t, double v);

		int getCount();
	}

	@FunctionalInterface
	public interface OperationLongLInterface {
		void process(long v1, long v2);
	}

	/** 按行处理, 返回false停止 */
	@FunctionalInterface
	public interface OperationIntSBSInterface {
		/**
		 * n is the zero-based line number, and s is the same object on every call.
		 */
		boolean process(int n, StringBuilderSplit s);
	}

	@FunctionalInterface
	public interface OperationIntIInterface {
		void process(int v1, int v2);
	}

	/** 按行处理, sbs0是上一行, 返回false停止 */
	@FunctionalInterface
	public interface OperationIntSBSSBSInterface {
		boolean process(int n, StringBuilderSplit sbs0, StringBuilderSplit sbs);
	}

	@FunctionalInterface
	public interface OperationFileInterface {
		void process(File f);
	}
}
