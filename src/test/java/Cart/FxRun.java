/*
 * Test helper that runs code on the JavaFX application thread and waits for the result, polls
 * conditions there, and serves small local HTML pages.
 */
package Cart;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import javafx.application.Platform;

/** 测试用: 在JavaFX线程上运行, 等待条件, 本机网页 */
public class FxRun {

	static {
		// The toolkit starts once per JVM; a second start throws IllegalStateException, which is
		// ignored. Turning off implicit exit keeps the toolkit alive after a test closes its last
		// window.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException e) {
			// 已启动
		}
		Platform.setImplicitExit(false);
	}

	public static <T> T call(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable e) {
				f.completeExceptionally(e);
			}
		});
		// Blocks for up to 30 seconds; an exception thrown by c arrives wrapped in
		// ExecutionException.
		return f.get(30, TimeUnit.SECONDS);
	}

	public static void waitFor(BooleanSupplier b) throws Exception {
		// 300 polls 100 ms apart allow about 30 seconds before failing.
		for (int i = 0; i < 300; i++) {
			if (call(b::getAsBoolean)) return;
			Thread.sleep(100);
		}
		throw new AssertionError("等待超时");
	}

	/** 本机网页服务器, 路径/pN返回标题为pN的网页 */
	public static HttpServer pages() throws Exception {
		HttpServer s = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = ("<html><head><title>" + ex.getRequestURI().getPath() + "</title></head><body>x</body></html>").getBytes();
			ex.getResponseHeaders().add("Content-Type", "text/html");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}
}
