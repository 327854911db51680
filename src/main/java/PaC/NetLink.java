/*
 * Lets processes on the same machine send each other one-line text commands over loopback TCP, and
 * downloads pages with blocking HTTP GET. listenCommand binds the first free port in a range and
 * serves connections one at a time on a daemon thread. sendSocket is the client side and writes a
 * single UTF-8 line. urlGet and getUrlHtml both call get, which follows redirects itself and
 * decodes the body with the given charset; they differ only in where the text ends up.
 */
package PaC;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 网络: 本机窗口间的一行文本命令(127.0.0.1), 以及阻塞的HTTP GET下载.
 */
public final class NetLink {

	private NetLink() {
	}

	/** 收到一条命令时的回调. firstLine为第一行(不含换行), reader可继续读后面的行, socket在回调期间保持打开. */
	@FunctionalInterface
	public interface CommandInterface {
		void process(Socket socket, String firstLine, BufferedReader reader) throws IOException;
	}

	/**
	 * 在127.0.0.1上监听firstPort..firstPort+portCount-1中第一个空闲的端口, 立即返回.
	 * 连接在一个守护线程上逐个处理: 读第一行后同步调用callback, 然后关闭连接.
	 * @return 所监听的端口, 都被占用时为-1
	 */
	public static int listenCommand(int firstPort, int portCount, CommandInterface callback) {
		// The loopback address lets only local clients connect.
		InetAddress addr = InetAddress.getLoopbackAddress();
		for (int port = firstPort; port < firstPort + portCount; port++) {
			ServerSocket ss;
			try {
				// The backlog is 50. Binding throws IOException when another process holds the
				// port.
				ss = new ServerSocket(port, 50, addr);
			} catch (IOException e) {
				continue;// 已被其它窗口占用, 试下一个
			}
			Thread t = new Thread(() -> {
				// Connections are handled one after another, so a slow callback delays the next
				// client. ss never escapes the thread, so it keeps listening until the JVM exits.
				// Being a daemon thread, it does not keep the JVM alive.
				while (!ss.isClosed()) {
					try (Socket sk = ss.accept()) {
						// After 5 seconds without data, readLine throws SocketTimeoutException,
						// and the catch below handles it.
						sk.setSoTimeout(5000);// 不发数据的客户端最多等5秒
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(sk.getInputStream(), StandardCharsets.UTF_8));
						String line = reader.readLine();
						// null means the client closed the connection without sending a line.
						if (line != null)
							callback.process(sk, line, reader);
					} catch (Throwable e) {// 回调出错也继续监听
						e.printStackTrace();
					}
				}
			}, "NetLink.listen:" + port);
			t.setDaemon(true);
			t.start();
			// Returns as soon as the thread starts, without waiting for any connection.
			return port;
		}
		StringUtil.printStackTrace("端口" + firstPort + "~" + (firstPort + portCount - 1) + "都已被占用, 不接收命令.");
		return -1;
	}

	/**
	 * 发一行文本(加'\n', UTF-8)到127.0.0.1:port. 对方没有监听时静默返回false.
	 * @param timeoutSecond 连接超时秒数, <=0时按1
	 */
	public static boolean sendSocket(int port, int timeoutSecond, String text) {
		try (Socket sk = new Socket()) {
			// The timeout applies only to connecting. For example, timeoutSecond 0 gives 1000 ms.
			sk.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
					Math.max(1, timeoutSecond) * 1000);
			OutputStream out = sk.getOutputStream();
			// The newline lets the listener's readLine finish.
			out.write((text + '\n').getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (ConnectException e) {
			// On loopback, a refused connection means nothing is listening on that port.
			return false;// 该端口没有窗口
		} catch (IOException e) {
			StringUtil.printStackTrace("sendSocket " + port + ": " + e);
			return false;
		}
	}

	/**
	 * 阻塞的GET, 结果按charset解码后替换result的全部内容, p=0. 失败时result为空, 返回false.
	 */
	public static boolean urlGet(String url, String charset, StringUtil.StringBuilderSplit result) {
		String body = get(url, charset);
		try {
			// On failure, an empty reader is passed instead of the body.
			result.read(new StringReader(body == null ? "" : body));
		} catch (IOException e) {// StringReader不会出错
			StringUtil.printStackTrace(e.toString());
		}
		return body != null;
	}

	/**
	 * 阻塞的GET, 清空result后放入按charset解码的内容. 失败时result为空, 返回"".
	 */
	public static String getUrlHtml(String url, String charset, StringBuffer result) {
		String body = get(url, charset);
		result.setLength(0);
		if (body != null)
			result.append(body);
		// Returns the buffer's text, so a failure gives "".
		return result.toString();
	}

	/** 下载并解码, 失败时打印并返回null. 跟随重定向(含http到https), 最多5次. */
	private static String get(String url, String charset) {
		try {
			Charset cs = Charset.forName(charset);
			URL u = new URL(url);
			for (int hop = 0;; hop++) {
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				// HttpURLConnection does not follow a redirect that changes protocol, so redirects
				// are handled here. Location is resolved against the current URL, which also
				// covers relative values.
				conn.setInstanceFollowRedirects(false);// 自己跟随, 以便http转https
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", "Mozilla/4.76");
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				if (code >= 300 && code < 400 && location != null) {
					// hop counts the redirects already followed. A sixth redirect throws, so at
					// most 5 are followed.
					if (hop >= 5)
						throw new IOException("重定向次数过多");
					u = new URL(u, location);
					conn.disconnect();
					continue;
				}
				// Responses below 400 that are not redirects with a Location header, including 3xx
				// without one, go on to read the body.
				if (code >= 400)
					throw new IOException("HTTP " + code);
				try (InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(16384);
					// The whole body is read before decoding, so multi-byte characters split
					// across network chunks still decode correctly.
					in.transferTo(bytes);
					return new String(bytes.toByteArray(), cs);
				}
			}
		} catch (Exception e) {
			// Every failure, including an unknown charset name or a malformed URL, is printed and
			// gives null.
			StringUtil.printStackTrace("下载失败 " + url + " : " + e);
			return null;
		}
	}
}
