/*
 * Tests ProxyServerSocket against local HttpServer instances and raw sockets. Every test first
 * calls proxy, which starts the proxy's main once per JVM on a daemon thread and waits until port
 * 8990 accepts connections, so all tests share one proxy. The tests cover plain and CONNECT
 * relaying, request bodies, closing in each direction, accepting only on loopback, and main
 * returning when the port is taken.
 */
package Cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class ProxyServerSocketTest {

	/** 本机的客户端经代理(8990端口)取本机服务器的页面, 普通请求和CONNECT隧道 */
	@Test
	void relaysHttpGet() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = ("页面:" + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		proxy();
		try {
			// The server echoes only the path, so the query ?b=1 is absent from the expected body.
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/a?b=1");
			HttpURLConnection c = (HttpURLConnection) url.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8990)));
			try (InputStream in = c.getInputStream()) {
				assertEquals("页面:/a", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// CONNECT: 回答200, 然后双向转发字节
			try (Socket s = new Socket("127.0.0.1", 8990)) {
				int port = server.getAddress().getPort();
				OutputStream out = s.getOutputStream();
				out.write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes());
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				// The tunnel reply must be exactly this status line followed by an empty line
				// before any relayed bytes.
				assertEquals("HTTP/1.1 200 Connection Established", in.readLine());
				assertEquals("", in.readLine());
				out.write("GET /t HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".getBytes());
				out.flush();
				assertTrue(in.readLine().startsWith("HTTP/1.1 200"));
				String line;
				while (!(line = in.readLine()).isEmpty());
				assertEquals("页面:/t", in.readLine());
			}
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Read and set under the class lock, so only the first proxy call starts the server thread.
	 */
	private static boolean started;

	/** 启动代理一次, 等到8990端口能连接 */
	private static synchronized void proxy() throws Exception {
		if (!started) {
			Thread t = new Thread(() -> ProxyServerSocket.main(new String[0]));
			// Daemon, so the JVM can exit while main keeps serving.
			t.setDaemon(true);
			t.start();
			started = true;
		}
		// Up to 52 connection attempts 100 ms apart, about 5 seconds in all.
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", 8990)) {
				return;
			} catch (ConnectException e) {
				if (i > 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	/** 本机服务器, 回答"方法 路径 请求体" */
	private static HttpServer echo() throws Exception {
		// Replies with method, path and request body separated by spaces; a GET to /c gives "GET
		// /c " with a trailing space.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return server;
	}

	/** 代理只在本机地址上接受连接 */
	@Test
	void onlyLoopback() throws Exception {
		proxy();
		InetAddress other = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
		// Skipped when the machine has no non-loopback IPv4 address.
		assumeTrue(other != null, "本机没有其它地址");
		assertThrows(ConnectException.class, () -> new Socket(other, 8990).close());
	}

	/** 表单的请求体完整转发到服务器 */
	@Test
	void relaysPostBody() throws Exception {
		proxy();
		HttpServer server = echo();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/f")
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8990)));
			// setDoOutput makes HttpURLConnection send a POST.
			c.setDoOutput(true);
			c.getOutputStream().write("a=1&b=2".getBytes());
			assertEquals("POST /f a=1&b=2", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			server.stop(0);
		}
	}

	/** 服务器回答后关闭连接, 代理随即关闭到客户端的连接 */
	@Test
	void closesAfterServer() throws Exception {
		proxy();
		HttpServer server = echo();
		try (Socket s = new Socket("127.0.0.1", 8990)) {
			s.setSoTimeout(5000);
			String host = "127.0.0.1:" + server.getAddress().getPort();
			s.getOutputStream().write(("GET http://" + host + "/c HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes());
			// readAllBytes returns only once the proxy closes the client side; otherwise the
			// 5-second timeout fails the test. The echoed body directly follows the header
			// terminator.
			assertTrue(new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8).endsWith("\r\n\r\nGET /c "));
		} finally {
			server.stop(0);
		}
	}

	/** 客户端关闭连接, 代理随即关闭到服务器的连接 */
	@Test
	void closesAfterClient() throws Exception {
		proxy();
		try (ServerSocket target = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			int port = target.getLocalPort();
			try (Socket c = new Socket("127.0.0.1", 8990)) {
				c.getOutputStream().write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes());
				// Waits for the proxy's CONNECT reply, whose length is httpsBa.length, before
				// closing the client.
				c.getInputStream().readNBytes(ProxyServerSocket.httpsBa.length);
			}
			try (Socket w = target.accept()) {
				w.setSoTimeout(1000);
				// The connection made to target must reach end of stream within one second, or the
				// read timeout fails the test.
				assertEquals(-1, w.getInputStream().read());
			}
		}
	}

	/** 端口已被占用时 main 不再循环 */
	@Test
	void portInUse() throws Exception {
		proxy();
		// The shared proxy already holds 8990, so this second main must return within 5 seconds;
		// assertTimeoutPreemptively aborts it otherwise.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ProxyServerSocket.main(new String[0]));
	}
}
