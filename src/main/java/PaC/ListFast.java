/*
 * Provides containers backed by primitive arrays: a growable int list, fixed-size circular buffers
 * for doubles, ints and objects, a flat row-major double table, and two ArrayList subclasses. Each
 * put into a circular buffer writes the slot after the newest, and getLast counts backwards from
 * the newest, so getLast(0) is the latest value. BufferDouble wraps the double buffer for classes
 * that keep past results. The F-suffixed accessors skip bounds checks, and the getArray methods
 * return the backing arrays, so callers must stay inside the valid range themselves.
 */
package PaC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

/**
 * 基本类型的容器: 可增长的int表, 循环缓存, 平铺的double表.
 * <br>循环缓存的约定: point指向最新元素, 空时为-1; put先移动point再写入; getLast(0)是最新的.
 */
public class ListFast {

	/** 各数组全部清0 */
	public static void zero(int[]... arrays) {
		// null entries are skipped.
		for (int[] a : arrays)
			if (a != null)
				Arrays.fill(a, 0);
	}

	/**
	 * 可增长的int表. 有效元素为[0,size).
	 */
	public static class ListInt implements Iterable<Integer> {
		private int[] ia;
		private int size;
		private final String name;

		public ListInt() {
			this(10);
		}

		public ListInt(int capacity) {
			this(capacity, null);
		}

		public ListInt(int capacity, String name) {
			ia = new int[capacity];
			this.name = name;
		}

		/** 预先填充size个0 */
		public ListInt(int capacity, int size) {
			// Capacity is raised to at least size so those elements exist. A new int array is
			// already zero.
			this(Math.max(capacity, size));
			this.size = size;
		}

		public String name() {	return name;	}
		public int size() {	return size;	}
		public boolean isEmpty() {	return size == 0;	}
		/** 清空, 保留容量 */
		public void clear() {	size = 0;	}

		public void ensureCapacity(int min) {
			if (min > ia.length)
				ia = Arrays.copyOf(ia, min);
		}

		public void add(int v) {
			if (size == ia.length)
				ia = Arrays.copyOf(ia, size * 2 + 4);
			ia[size++] = v;
		}

		/** 不检查容量, 调用前需保证容量足够 */
		public void addF(int v) {	ia[size++] = v;	}

		public int get(int i) {
			// The index is checked against size, not capacity, so stale values past size are
			// refused.
			if (i < 0 || i >= size)
				StringUtil.excIndexO("i=" + i + ", size=" + size);
			return ia[i];
		}

		public int getF(int i) {	return ia[i];	}
		public void setF(int i, int v) {	ia[i] = v;	}

		/** 返回内部数组(非复制), 长度是容量, 只有[0,size)有效 */
		public int[] getArray() {	return ia;	}

		/** 直接采用数组a的前size个元素 */
		public void setm(int[] a, int size) {
			// Adopts a without copying it, so later changes through either reference affect both.
			ia = a;
			this.size = size;
		}

		/** 设置元素数, 增加的元素为0 */
		public void setSize(int size) {
			ensureCapacity(size);
			// Shrinking leaves old values in the array outside [0,size). Growing overwrites them
			// with 0, so they never reappear.
			if (size > this.size)
				Arrays.fill(ia, this.size, size, 0);
			this.size = size;
		}

		/**
		 * 按[类别, 数量]成对存放, 类别升序. 类别c的数量加1, 没有时插入[c,1].
		 */
		public void incrementClass(int c) {
			// Pairs sit at even positions: mid<<1 is a class and the slot after it is its count.
			// hi starts at the last pair index.
			int lo = 0, hi = size / 2 - 1;
			while (lo <= hi) {	// 二分查找类别
				int mid = (lo + hi) >>> 1;
				int k = ia[mid << 1];
				if (k < c)
					lo = mid + 1;
				else if (k > c)
					hi = mid - 1;
				else {
					ia[(mid << 1) + 1]++;
					return;
				}
			}
			// lo is now the pair index where c belongs, and doubling it gives the array position.
			// For example, [1,4,5,2] with c=3 ends with lo=1, so the pair goes in at 2, giving
			// [1,4,3,1,5,2].
			lo <<= 1;
			if (size + 2 > ia.length)
				ia = Arrays.copyOf(ia, size * 2 + 4);
			System.arraycopy(ia, lo, ia, lo + 2, size - lo);
			ia[lo] = c;
			ia[lo + 1] = 1;
			size += 2;
		}

		/** 按比较器c升序排列[0,size) */
		public void sort(Comparator<Integer> c) {
			// The values are boxed into Integer[] because a sort with a Comparator needs objects.
			// The object sort is stable.
			Integer[] a = new Integer[size];
			for (int i = 0; i != size; i++)
				a[i] = ia[i];
			Arrays.sort(a, c);
			for (int i = 0; i != size; i++)
				ia[i] = a[i];
		}

		/** 按行宽width取第column列, 从第startRow行起的均值 */
		public double getMean(int width, int column, int startRow) {
			double total = 0;
			int n = 0;
			// The element at row r and column c is ia[r*width+c]. For example, width 3, column 1
			// and startRow 2 read index 7, then 10, and so on while below size. An empty range
			// gives 0.
			for (int i = startRow * width + column; i < size; i += width, n++)
				total += ia[i];
			return n == 0 ? 0 : total / n;
		}

		/** 与getMean同样的元素的标准差 */
		public double getStd(double mean, int width, int column, int startRow) {
			double total = 0;
			int n = 0;
			for (int i = startRow * width + column; i < size; i += width, n++) {
				double dv = ia[i] - mean;
				total += dv * dv;
			}
			// Divides by n, so this is the population deviation.
			return n == 0 ? 0 : Math.sqrt(total / n);
		}

		/** 存为: 元素数, 各元素 */
		public void saveToFile(String file) {
			// DataOutputStream writes ints big-endian. Errors are only printed.
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
				out.writeInt(size);
				for (int i = 0; i != size; i++)
					out.writeInt(ia[i]);
			} catch (IOException e) {
				StringUtil.printStackTrace("保存失败 " + file + " " + e);
			}
		}

		/** 读取saveToFile的文件, 替换原内容. 出错时原内容不变 */
		public void loadFromFile(String file) {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
				int n = in.readInt();
				// Reads into a temporary array first, so a short file that throws EOFException
				// leaves the list unchanged.
				int[] a = new int[n];
				for (int i = 0; i != n; i++)
					a[i] = in.readInt();
				ensureCapacity(n);
				System.arraycopy(a, 0, ia, 0, n);
				size = n;
			} catch (IOException e) {
				StringUtil.printStackTrace("读取失败 " + file + " " + e);
			}
		}

		/** 支持remove() */
		@Override
		public Iterator<Integer> iterator() {
			return new Iterator<Integer>() {
				int cursor;
				int lastRet = -1;

				@Override public boolean hasNext() {	return cursor < size;	}

				@Override
				public Integer next() {
					if (cursor >= size)
						throw new NoSuchElementException();
					return ia[lastRet = cursor++];
				}

				@Override
				public void remove() {
					// remove is allowed once per next. It shifts later elements left and steps
					// cursor back so the following element is not skipped.
					if (lastRet < 0)
						throw new IllegalStateException();
					System.arraycopy(ia, lastRet + 1, ia, lastRet, size - lastRet - 1);
					size--;
					cursor = lastRet;
					lastRet = -1;
				}
			};
		}
	}

	/**
	 * double的循环缓存, 容量固定.
	 */
	public static class LoopBufferDouble {
		private final double[] da;
		private final int size;
		private int point = -1;	// 最新元素的位置
		/**
		 * Set the first time point wraps back to 0. Until then, the content is slots 0..point.
		 */
		private boolean isFull;

		public LoopBufferDouble(int size) {
			this.size = size;
			da = new double[size];
		}

		/** 容量 */
		public int size() {	return size;	}

		public void clear() {
			point = -1;
			isFull = false;
		}

		public void reset() {	clear();	}

		/** 全部填为v, 变为满 */
		public void fill(double v) {
			Arrays.fill(da, v);
			// point is placed at the last slot, so the next put wraps to slot 0 and overwrites it
			// as the oldest value.
			point = size - 1;
			isFull = true;
		}

		public void put(double v) {
			// From -1 the first value lands in slot 0. Reaching size wraps to 0 and marks the
			// buffer full.
			if (++point == size) {
				point = 0;
				isFull = true;
			}
			da[point] = v;
		}

		/** 返回被覆盖的值(满时是最旧的), 再put(v) */
		public double putR(double v) {
			// The slot after point is where put will write. When the buffer is full, that slot
			// holds the oldest value; otherwise it holds whatever was there before. For example,
			// size 3 holding 1, 2, 3 with point 2 makes putR(4) return 1.
			double r = da[point + 1 == size ? 0 : point + 1];
			put(v);
			return r;
		}

		/** 内部数组, 只读 */
		public double[] getArray() {	return da;	}
		/** 最新值在getArray()中的位置 */
		public int getPoint() {	return point;	}
		public int getContentSize() {	return isFull ? size : point + 1;	}

		/** 倒数第i个(0是最新). i超出内容时返回该位置的旧值 */
		public double getLast(int i) {
			if (i < 0 || i >= size)
				StringUtil.excIndexO("i=" + i + ", size=" + size + ", point=" + point);
			// Steps back i slots from the newest and wraps around. For example, size 5, point 1
			// and i 3 give -2, which wraps to slot 3.
			i = point - i;
			return da[i < 0 ? i + size : i];
		}

		public double getLow() {
			double r = da[0];
			// Scans physical slots 0..count-1, since order does not matter for a minimum or
			// maximum. Slot 0 is the starting value.
			for (int i = getContentSize(); i-- > 1;)
				if (da[i] < r)
					r = da[i];
			return r;
		}

		public double getHigh() {
			double r = da[0];
			for (int i = getContentSize(); i-- > 1;)
				if (da[i] > r)
					r = da[i];
			return r;
		}

		/** 均值 */
		public double getMid() {
			int n = getContentSize();
			double total = 0;
			// Sums in physical order, which makes no difference to a sum.
			for (int i = n; i-- != 0;)
				total += da[i];
			return n == 0 ? 0 : total / n;
		}

		/** 总体标准差 */
		public double std(double mean) {
			int n = getContentSize();
			double total = 0;
			for (int i = n; i-- != 0;) {
				double dv = da[i] - mean;
				total += dv * dv;
			}
			return n == 0 ? 0 : Math.sqrt(total / n);
		}
	}

	/**
	 * int的循环缓存, 容量固定.
	 */
	public static class LoopBufferInt implements InterfacePub.ResetInterface {
		/**
		 * Unlike the double buffer, this one has no full flag, and reset only moves point.
		 */
		private final int[] ia;
		private final int size;
		private int point = -1;

		public LoopBufferInt(int size) {
			this.size = size;
			ia = new int[size];
		}

		@Override
		public void reset() {	point = -1;	}

		public boolean isEmpty() {	return point < 0;	}

		public void put(int v) {
			if (++point == size)
				point = 0;
			ia[point] = v;
		}

		/** 倒数第i个(0是最新) */
		public int getLast(int i) {
			// Also refuses reads on an empty buffer. Otherwise it wraps the same way: size 4,
			// point 0 and i 1 give slot 3.
			if (point < 0 || i < 0 || i >= size)
				StringUtil.excIndexO("i=" + i + ", size=" + size + ", point=" + point);
			i = point - i;
			return ia[i < 0 ? i + size : i];
		}

		public int getLast1() {	return getLast(1);	}
	}

	/**
	 * 对象的循环缓存. 逻辑序号i对应位置(p+1+i)%size, p是最近nextF()返回的位置:
	 * i=size-1是最新的, i=0是最旧的(下次nextF()返回的).
	 */
	public static class LoopBufferObject<T> {
		private final T[] oa;
		private final int size;
		private int p = -1;
		private boolean isWrap;	// nextF()已经绕回过0

		@SuppressWarnings("unchecked")
		public LoopBufferObject(int size) {
			this.size = size;
			oa = (T[]) new Object[size];
		}

		public T get(int i) {
			if (i < 0 || i >= size)
				StringUtil.excIndexO("i=" + i + ", size=" + size);
			return getF(i);
		}

		/**
		 * There is no bounds check, and i is taken modulo size. For example, with size 4 and p 2,
		 * i 0 maps to slot 3 (the oldest) and i 3 maps to slot 2 (the newest).
		 */
		public T getF(int i) {	return oa[(p + 1 + i) % size];	}

		public void set(int i, T v) {
			if (i < 0 || i >= size)
				StringUtil.excIndexO("i=" + i + ", size=" + size);
			oa[(p + 1 + i) % size] = v;
		}

		/** 移到下一位置, 返回该位置(最旧)的元素, 可能为null */
		public T nextF() {
			// Moves to the slot written longest ago. The caller can reuse the element returned, or
			// replace it with setLast.
			if (++p == size) {
				p = 0;
				isWrap = true;
			}
			return oa[p];
		}

		/** 存入nextF()返回的位置 */
		public void setLast(T v) {	oa[p] = v;	}

		/** 撤销一次nextF() */
		public void backF() {	p = p == 0 ? size - 1 : p - 1;	}

		/** 设最新位置, 内容不变 */
		public void setP(int p) {
			this.p = p;
			// Clearing isWrap makes isFull depend only on p being size-1.
			isWrap = false;
		}

		public boolean isFull() {	return isWrap || p == size - 1;	}
	}

	/**
	 * 存储过去结果的基类.
	 */
	public static class BufferDouble {
		/**
		 * protected, so subclasses put their results in directly.
		 */
		protected final LoopBufferDouble resultBuff;

		public BufferDouble(int size) {
			resultBuff = new LoopBufferDouble(size);
		}

		public void reset() {	resultBuff.clear();	}

		public double getLast0() {	return resultBuff.getLast(0);	}
		public double getLast1() {	return resultBuff.getLast(1);	}
		public double getLast2() {	return resultBuff.getLast(2);	}
		public double getLast(int i) {	return resultBuff.getLast(i);	}
		public int getContentSize() {	return resultBuff.getContentSize();	}
	}

	/**
	 * 平铺的double表, 按行存放.
	 */
	public static class DoubleArrayList {
		private final double[] da;
		private final int width;
		private final int len;

		/**
		 * Private: a table is built only from rows of a list, or as a copy of another table.
		 */
		private DoubleArrayList(int len, int width) {
			this.len = len;
			this.width = width;
			da = new double[len * width];
		}

		/** 复制src中rows所指的各行, 每行取前width个 */
		public DoubleArrayList(List<double[]> src, ListInt rows, int width) {
			this(rows.size(), width);
			// Row r of the table is src element rows[r]. Only the first width values of each are
			// copied, so every source array must hold at least width values.
			for (int r = 0; r != len; r++)
				System.arraycopy(src.get(rows.getF(r)), 0, da, r * width, width);
		}

		/**
		 * 复制到dst(形状不同或null时新建), 并随机打乱第m列.
		 */
		public DoubleArrayList copyRandomlyX(DoubleArrayList dst, int m) {
			// dst is reused only when its shape matches, so passing back the previous result
			// avoids a new allocation.
			if (dst == null || dst.len != len || dst.width != width)
				dst = new DoubleArrayList(len, width);
			double[] a = dst.da;
			System.arraycopy(da, 0, a, 0, len * width);
			ThreadLocalRandom rnd = ThreadLocalRandom.current();
			// Only column m is swapped between rows, and the other columns stay in place. Each i
			// swaps with a row chosen uniformly from 0..i, which gives a uniform permutation of
			// that column. The source table is untouched because the copy is made first.
			for (int i = len; i-- > 1;) {	// Fisher–Yates
				int pi = i * width + m, pj = rnd.nextInt(i + 1) * width + m;
				double v = a[pi];
				a[pi] = a[pj];
				a[pj] = v;
			}
			return dst;
		}

		public double[] da() {	return da;	}
		public int width() {	return width;	}
		public int len() {	return len;	}
	}

	/**
	 * ArrayList, 可重置.
	 */
	public static class ArrayListFast<T> extends ArrayList<T> implements InterfacePub.ResetInterface {
		private static final long serialVersionUID = 1L;

		public ArrayListFast(int initialCapacity) {
			super(initialCapacity);
		}

		/** 按顺序对每个元素调用一次p, 删除返回true的 */
		public void forEachRemove(Predicate<? super T> p) {
			removeIf(p);
		}

		@Override
		public void reset() {	clear();	}
	}

	/**
	 * ArrayList, 可添加数组.
	 */
	public static class ArrayAddList<T> extends ArrayList<T> {
		private static final long serialVersionUID = 1L;

		public ArrayAddList(int initialCapacity) {
			super(initialCapacity);
		}

		public void add(T[] a) {
			// Arrays.asList wraps a without copying it, and addAll then copies the references into
			// this list.
			addAll(Arrays.asList(a));
		}
	}
}
