package Cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
		Thread proxy = new Thread(() -> ProxyServerSocket.main(new String[0]));
		proxy.setDaemon(true);
		proxy.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/a?b=1");
			String body = null;
			for (int i = 0; body == null; i++) {
				try {
					HttpURLConnection c = (HttpURLConnection) url.openConnection(
							new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8990)));
					try (InputStream in = c.getInputStream()) {
						body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
				} catch (java.net.ConnectException e) {
					if (i > 50) throw e;
					Thread.sleep(100);
				}
			}
			assertEquals("页面:/a", body);
			// CONNECT: 回答200, 然后双向转发字节
			try (Socket s = new Socket("127.0.0.1", 8990)) {
				int port = server.getAddress().getPort();
				OutputStream out = s.getOutputStream();
				out.write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes());
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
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
}
