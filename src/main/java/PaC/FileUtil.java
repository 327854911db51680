/*
 * Reads and writes big-endian numbers and length-prefixed records over streams, and offers small
 * UTF-8 text-file helpers. The static putInt/putLong/getInt/getLong methods pack values into byte
 * arrays, and the stream methods and both nested classes build on them. readFully makes sure whole
 * values are read. OutputStreamLen builds a record in its buffer and writes it as one length byte
 * followed by the content. InputStreamLen loads one record with readLine and then walks it with a
 * read position, so values must be read back in the order and kinds they were written. writeFile,
 * the UTF-8 line reader and isFileExistOrCreate print errors instead of throwing them.
 */
package PaC;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import PaC.StringUtil.BufferedReaderFast;
import PaC.StringUtil.StringBuilderSplit;

/**
 * 文件工具.
 * <br>数值都是高位在前(同DataOutputStream): int 4字节, long 8字节, double 8字节(原始位), boolean 1字节.
 * <br>记录文件: 每条记录 = 1字节长度L(0..255) + L字节内容, 没有其他分隔.
 */
public class FileUtil {

	/** 高位在前写入int */
	static void putInt(byte[] b, int i, int v) {
		// Each >>> brings the next 8 bits down from the top, and the cast keeps only the low 8
		// bits. For example, 0x01020304 stores 01, 02, 03, 04 at b[i..i+3].
		b[i] = (byte) (v >>> 24);
		b[i + 1] = (byte) (v >>> 16);
		b[i + 2] = (byte) (v >>> 8);
		b[i + 3] = (byte) v;
	}

	/**
	 * The high half goes first at i and the low half at i+4, which keeps the big-endian order used
	 * throughout.
	 */
	static void putLong(byte[] b, int i, long v) {
		putInt(b, i, (int) (v >>> 32));
		putInt(b, i + 4, (int) v);
	}

	static int getInt(byte[] b, int i) {
		// The top byte is not masked, because shifting it left by 24 puts its sign into the int's
		// sign. The other three are masked with 0xFF so a negative byte cannot spread ones into
		// higher bits. For example, bytes FF, FF, FF, FE give -2.
		return (b[i] << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

	static long getLong(byte[] b, int i) {
		// The low half is masked with 0xFFFFFFFFL so a negative low int does not fill the high 32
		// bits with ones. The high half keeps its sign through the shift.
		return ((long) getInt(b, i) << 32) | (getInt(b, i + 4) & 0xFFFFFFFFL);
	}

	/** 读满len个字节, 不够时抛EOFException */
	static void readFully(InputStream is, byte[] b, int len) throws IOException {
		// InputStream.read may return fewer bytes than asked, so the loop adds k to i until len
		// bytes are in. A -1 from read ends with an EOFException that reports how many bytes were
		// still missing. A len of 0 reads nothing.
		for (int i = 0, k; i < len; i += k)
			if ((k = is.read(b, i, len - i)) < 0)
				throw new EOFException("文件结束, 缺少" + (len - i) + "字节");
	}

	public static void write(OutputStream os, long v) throws IOException {
		byte[] b = new byte[8];
		putLong(b, 0, v);
		os.write(b);
	}

	public static void write(OutputStream os, double v) throws IOException {
		// Raw bits keep the exact bit pattern, including NaN payloads, so readDouble gets back the
		// same bits.
		write(os, Double.doubleToRawLongBits(v));
	}

	public static void write(OutputStream os, int v) throws IOException {
		byte[] b = new byte[4];
		putInt(b, 0, v);
		os.write(b);
	}

	/** buff至少8字节, 作为临时空间 */
	public static long readLong(InputStream is, byte[] buff) throws IOException {
		// Only the first 8 bytes of buff are used, and they are overwritten.
		readFully(is, buff, 8);
		return getLong(buff, 0);
	}

	public static double readDouble(InputStream is, byte[] buff) throws IOException {
		return Double.longBitsToDouble(readLong(is, buff));
	}

	public static int readInt(InputStream is, byte[] buff) throws IOException {
		readFully(is, buff, 4);
		return getInt(buff, 0);
	}

	/** 以UTF-8写入整个文件(覆盖), 自动创建目录, 出错只打印 */
	public static void writeFile(String file, CharSequence content) {
		try {
			// The path is made absolute so a bare relative name still has a parent folder. A root
			// path still has no parent, and that case is skipped.
			File f = new File(file).getAbsoluteFile();
			File dir = f.getParentFile();
			// The result of mkdirs is not checked. If the folder is still missing, opening the
			// FileOutputStream throws, and the catch below handles it.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			// Passing false truncates the file. try-with-resources closes the writer, which
			// flushes the encoder before the file is closed.
			try (Writer w = new OutputStreamWriter(new FileOutputStream(f, false), StandardCharsets.UTF_8)) {
				w.append(content);
			}
		} catch (Exception e) {
			// Errors are only printed, so a caller cannot tell whether the file was written.
			e.printStackTrace();
		}
	}

	/** 以UTF-8逐行读, n从0开始, op返回false停止. 出错只打印 */
	public static void readLineFile(File file, InterfacePub.OperationIntSBSInterface op) {
		try (FileInputStream is = new FileInputStream(file);
				BufferedReaderFast br = new BufferedReaderFast(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			// The same StringBuilderSplit instance, created with capacity 256, is passed to op for
			// every line.
			StringBuilderSplit s = new StringBuilderSplit(256);
			// n counts the lines handed to op, starting at 0. The loop ends when readLine returns
			// false or op returns false.
			for (int n = 0; br.readLine(s); n++)
				if (!op.process(n, s))
					break;
		} catch (Exception e) {
			// Exceptions from opening or reading the file, and runtime exceptions thrown by op,
			// are printed and swallowed.
			e.printStackTrace();
		}
	}

	/** 按charsetName逐行读, sbs0是上一行(第0行时为空), 两个对象交替使用. op返回false停止 */
	public static void readLineFile(String file, String charsetName, InterfacePub.OperationIntSBSSBSInterface op)
			throws IOException {
		// Unlike the UTF-8 overload, errors reach the caller. An unknown charsetName makes
		// InputStreamReader throw.
		try (FileInputStream is = new FileInputStream(file);
				BufferedReaderFast br = new BufferedReaderFast(new InputStreamReader(is, charsetName), 32 * 1024)) {
			StringBuilderSplit sbs0 = new StringBuilderSplit(300), sbs = new StringBuilderSplit(300), t;
			for (int n = 0; br.readLine(sbs); n++) {
				if (!op.process(n, sbs0, sbs))
					break;
				t = sbs0;
				sbs0 = sbs;
				sbs = t;
			}
		}
	}

	/** 文件存在返回true, 不存在则创建(包括目录), 是文件夹或失败返回false */
	public static boolean isFileExistOrCreate(File file) {
		try {
			// An existing path counts only if it is a regular file. An existing folder returns
			// false, and nothing is created.
			if (file.exists())
				return file.isFile();
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			// createNewFile returns false if the file appeared in the meantime; isFile still
			// reports success in that case. A failure to create throws an IOException, which the
			// catch turns into false.
			return file.createNewFile() || file.isFile();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** UTF-8的写入器, append=false时覆盖 */
	public static BufferedWriter fileWriter(String file, boolean append) throws IOException {
		// The caller owns the writer and must close it. Closing flushes the buffer and closes the
		// file.
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8));
	}

	/**
	 * path是文件时处理它本身, 是文件夹时按名称顺序处理其中的文件(isRecursive时包括子文件夹). 
	 * <br>先取得列表再处理, 处理中新建的文件不会被访问.
	 */
	public static void forEach(String path, boolean isRecursive, InterfacePub.OperationFileInterface op) {
		File f = new File(path);
		// A plain file is passed to op directly, whatever isRecursive is.
		if (f.isFile()) {
			op.process(f);
			return;
		}
		// listFiles returns null when the path is missing, is not a folder, or cannot be listed.
		// In those cases nothing is processed.
		File[] fa = f.listFiles();
		if (fa == null)
			return;
		// File's natural order compares path names, so entries are visited by name. Whether case
		// matters depends on the platform.
		Arrays.sort(fa);
		for (File c : fa) {
			// 前面的处理可能已删除此文件
			if (c.isFile())
				op.process(c);
			else if (isRecursive && c.isDirectory())
				forEach(c.getPath(), true, op);
		}
	}

	/**
	 * 写记录文件和模型文件. 不是OutputStream, 不关闭也不flush外部的流.
	 * <br>writeLen(String)直接写一条文本记录; writeLen(值,列)和writeBuf先放入缓存, writeLine写出一条记录;
	 * write(boolean|int|double)直接写原始值, 没有长度.
	 */
	public static class OutputStreamLen {
		private final OutputStream os;
		/**
		 * The buffer starts at 256 bytes and grows through ensure. writeLine rejects anything over
		 * 255 bytes, so the length always fits in one byte.
		 */
		private byte[] buf = new byte[256]; // 待写的记录
		private int size; // 待写的字节数
		/**
		 * Counts every byte passed to os, including length bytes and raw values.
		 */
		private long len; // 已写出的字节数
		/**
		 * Scratch space for write(int) and write(double), reused so those calls need no new array.
		 */
		private final byte[] b8 = new byte[8];

		public OutputStreamLen(OutputStream os) {
			this.os = os;
		}

		/**
		 * Grows to the larger of double the current length and exactly what is needed. For
		 * example, a length of 256 with size 250 and n 9 grows to 512.
		 */
		private void ensure(int n) {
			if (size + n > buf.length)
				buf = Arrays.copyOf(buf, Math.max(buf.length * 2, size + n));
		}

		/** 文本记录: 长度 + UTF-8, 超过255字节时截断到完整的字符 */
		public void writeLen(String s) throws IOException {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			int n = b.length;
			// A byte of the form 10xxxxxx continues a character, so n steps back until b[n] starts
			// one, and only [0,n) is kept. For example, if b[253] starts a character whose
			// continuations are b[254] and b[255], n becomes 253 and that character is dropped
			// whole.
			if (n > 255)
				for (n = 255; n > 0 && (b[n] & 0xC0) == 0x80; n--)
					;
			// OutputStream.write(int) writes the low 8 bits, so an n of 0..255 fits in the single
			// length byte.
			os.write(n);
			os.write(b, 0, n);
			// The +1 counts the length byte.
			len += n + 1;
		}

		/** 类型字节 = 种类 | 列(0..63) */
		private void writeType(int kind, int column) {
			// The top two bits hold the kind (0 int, 0x40 long, 0x80 double) and the low six hold
			// the column, hence the 0..63 limit. For example, a double at column 5 gives 0x85.
			if (column < 0 || column > 63)
				throw new IllegalArgumentException("列超出0..63: " + column);
			// Reserves room for the type byte and the widest value (8 bytes). writeBuf checks
			// again for its own width.
			ensure(9);
			buf[size++] = (byte) (kind | column);
		}

		/**
		 * Adds a type byte and a 4-byte value, so 5 bytes of the record.
		 */
		public OutputStreamLen writeLen(int value, int column) {
			writeType(0, column);
			return writeBuf(value);
		}

		/**
		 * Adds a type byte and an 8-byte value, so 9 bytes of the record.
		 */
		public OutputStreamLen writeLen(long value, int column) {
			writeType(0x40, column);
			return writeBuf(value);
		}

		public OutputStreamLen writeLen(double value, int column) {
			writeType(0x80, column);
			return writeBuf(value);
		}

		/**
		 * Raw buffered values carry no type byte. A preceding writeBuf(byte) index pairs with
		 * InputStreamLen.getIndex followed by readBufLong, which skips that one byte.
		 */
		public OutputStreamLen writeBuf(long v) {
			ensure(8);
			putLong(buf, size, v);
			size += 8;
			return this;
		}

		public OutputStreamLen writeBuf(double v) {
			return writeBuf(Double.doubleToRawLongBits(v));
		}

		public OutputStreamLen writeBuf(int v) {
			ensure(4);
			putInt(buf, size, v);
			size += 4;
			return this;
		}

		/**
		 * A single byte, such as the field index that getIndex peeks at and readBufInt or
		 * readBufLong then skip.
		 */
		public OutputStreamLen writeBuf(byte v) {
			ensure(1);
			buf[size++] = v;
			return this;
		}

		/** 写出长度和缓存的内容, 清空缓存 */
		public void writeLine() throws IOException {
			// The limit is checked only here, so a record can grow past 255 bytes while it is
			// being built. After this throws, size is unchanged and clearBuf can drop the pending
			// record.
			if (size > 255)
				throw new IOException("记录长度超过255: " + size);
			// Writes the length byte, then the content. After that len grows by size+1 and the
			// buffer is refilled from position 0.
			os.write(size);
			os.write(buf, 0, size);
			len += size + 1;
			size = 0;
		}

		/**
		 * Drops the pending record without writing it. The buffer keeps its capacity.
		 */
		public void clearBuf() {
			size = 0;
		}

		/** 已写出的字节数 + 缓存中的字节数 */
		public long getByteLen() {
			// Pending bytes are counted without their length byte. For example, with len 100 and 9
			// bytes buffered this returns 109, while writeLine would bring len to 110.
			return len + size;
		}

		/**
		 * Goes straight to os, ahead of any record still in the buffer. If file order matters,
		 * call it only when nothing is pending.
		 */
		public void write(boolean v) throws IOException {
			os.write(v ? 1 : 0);
			len++;
		}

		/**
		 * Uses only the first 4 bytes of b8.
		 */
		public void write(int v) throws IOException {
			putInt(b8, 0, v);
			os.write(b8, 0, 4);
			len += 4;
		}

		public void write(double v) throws IOException {
			putLong(b8, 0, Double.doubleToRawLongBits(v));
			os.write(b8, 0, 8);
			len += 8;
		}
	}

	/**
	 * 读OutputStreamLen写的文件. 不是InputStream, 不关闭外部的流.
	 * <br>readLine读入一条记录, 再按写入的方式读: getString, getIndex+readBuf*, readNextP*+readP*;
	 * 模型文件用readBoolean/readInt/readDouble直接读.
	 */
	public static class InputStreamLen {
		private final InputStream is;
		/**
		 * 255 bytes is enough, because the length byte can be at most 255.
		 */
		private final byte[] buf = new byte[255]; // 当前记录
		private int size; // 当前记录的长度
		private int p; // 读位置
		private int type = -1; // 待读值的类型字节, -1没有
		private final byte[] b8 = new byte[8];

		public InputStreamLen(InputStream is) {
			this.is = is;
		}

		/** 读入下一条记录, 文件正常结束返回false, 记录不完整抛EOFException */
		public boolean readLine() throws IOException {
			// The state is reset first, so after a false return or an EOFException the old record
			// is gone and getIndex returns -1.
			size = p = 0;
			type = -1;
			// The length is a single byte from 0 to 255. A -1 here means the file ended cleanly
			// between records. A zero-length record still returns true.
			int l = is.read();
			if (l < 0)
				return false;
			// Throws EOFException if the file ends inside the record. size then stays 0.
			readFully(is, buf, l);
			size = l;
			return true;
		}

		/** 整条记录按UTF-8 */
		public String getString() {
			// Decodes the whole record whatever p is. For a record from writeLen(String), this
			// gives back the text, possibly truncated.
			return new String(buf, 0, size, StandardCharsets.UTF_8);
		}

		/**
		 * Checks every read against size, so a value can never run past the current record's
		 * length.
		 */
		private void need(int n) throws EOFException {
			if (p + n > size)
				throw new EOFException("记录内容不足" + n + "字节");
		}

		private int nextInt() {
			int v = getInt(buf, p);
			p += 4;
			return v;
		}

		private long nextLong() {
			long v = getLong(buf, p);
			p += 8;
			return v;
		}

		/** 下一个字段的序号(不移动), 没有了返回-1 */
		public int getIndex() {
			// Peeks at the byte at p as 0..255 without moving p. The readBuf* methods then skip
			// that byte.
			return p < size ? buf[p] & 0xFF : -1;
		}

		public long readBufLong() throws IOException {
			// 9 is the index byte plus 8 value bytes. p++ skips the index byte.
			need(9);
			p++;
			return nextLong();
		}

		public double readBufDouble() throws IOException {
			return Double.longBitsToDouble(readBufLong());
		}

		public int readBufInt() throws IOException {
			need(5);
			p++;
			return nextInt();
		}

		/** 下一个值的类型字节(0..255), 上一个值没读时跳过它, 没有了返回-1 */
		public int readNextPDataTypeIndex() throws IOException {
			// If a type byte was returned but its value was never read, p skips the value by the
			// width its kind implies: 4 for int, 8 for long or double, 0 for kind 0xC0. For
			// example, type 0x45 (a long at column 5) skips 8 bytes.
			if (type >= 0) {
				int k = type & 0xC0;
				p += k == 0 ? 4 : k == 0xC0 ? 0 : 8;
				type = -1;
			}
			// A p at or past size means the record is used up.
			if (p >= size)
				return -1;
			// The type is kept so a readP* call knows the value's width, or so the next call can
			// skip the value.
			return type = buf[p++] & 0xFF;
		}

		/** 下一个值的列, 没有了返回-1 */
		public int readNextPIndex() throws IOException {
			int t = readNextPDataTypeIndex();
			// The low 6 bits are the column. For example, 0x85 gives 5.
			return t < 0 ? -1 : t & 0x3F;
		}

		/** 取出待读的值的种类: 0 int, 0x40 long, 0x80 double. 宽度按种类 */
		private int takeP() throws IOException {
			// Kind 0xC0 carries no value, so both that kind and the no-pending case throw. need
			// checks the width before type is cleared, and clearing it stops the next readNextP*
			// from skipping again.
			int k = type & 0xC0;
			if (type < 0 || k == 0xC0)
				throw new IOException("没有待读的数值");
			need(k == 0 ? 4 : 8);
			type = -1;
			return k;
		}

		/**
		 * Converts whatever kind was written. A long keeps its low 32 bits, and a double is cast,
		 * which truncates toward zero and saturates at the int range. For example, a stored -2.7
		 * gives -2.
		 */
		public int readPInt() throws IOException {
			switch (takeP()) {
			case 0:
				return nextInt();
			case 0x40:
				return (int) nextLong();
			default:
				return (int) Double.longBitsToDouble(nextLong());
			}
		}

		/**
		 * An int is sign-extended, and a double is truncated toward zero.
		 */
		public long readPLong() throws IOException {
			switch (takeP()) {
			case 0:
				return nextInt();
			case 0x40:
				return nextLong();
			default:
				return (long) Double.longBitsToDouble(nextLong());
			}
		}

		/**
		 * A long becomes the nearest double, which can lose precision above 2^53.
		 */
		public double readPDouble() throws IOException {
			switch (takeP()) {
			case 0:
				return nextInt();
			case 0x40:
				return nextLong();
			default:
				return Double.longBitsToDouble(nextLong());
			}
		}

		/**
		 * readPIntF, readPLongF, readPDoubleF and readPValue all return exactly what readPDouble
		 * returns, whatever kind was written.
		 */
		public double readPIntF() throws IOException {
			return readPDouble();
		}

		public double readPLongF() throws IOException {
			return readPDouble();
		}

		public double readPDoubleF() throws IOException {
			return readPDouble();
		}

		public double readPValue() throws IOException {
			return readPDouble();
		}

		/**
		 * Reads straight from the stream and bypasses the current record, so the reads must follow
		 * the order of OutputStreamLen.write calls. Any nonzero byte counts as true.
		 */
		public boolean readBoolean() throws IOException {
			int b = is.read();
			if (b < 0)
				throw new EOFException();
			return b != 0;
		}

		public int readInt() throws IOException {
			// readFully throws EOFException if fewer than 4 bytes remain.
			readFully(is, b8, 4);
			return getInt(b8, 0);
		}

		public double readDouble() throws IOException {
			readFully(is, b8, 8);
			return Double.longBitsToDouble(getLong(b8, 0));
		}
	}
}
