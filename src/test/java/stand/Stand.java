/*
 * Starts stand.WebServer once per JVM on a daemon thread and exposes its data sets to tests. web
 * is synchronized on a started flag, so later callers return at once. It probes port 443 with a
 * TLS handshake every 100 ms for up to 100 tries and throws if none succeeds.
 */
package stand;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 测试用: 在本JVM里启动一次外部网站的替身 stand.WebServer (80, 443端口), 并给出它的数据.
 * 工作文件夹须是项目根目录 (密钥库路径是相对的), surefire 就是这样.
 */
public class Stand {
	public static final String[][] STOCKS=WebServer.STOCKS, THREADS=WebServer.THREADS, WS_DATA=WebSocketServer.DATA;
	public static final int FORUM_PAGE=WebServer.FORUM_PAGE;
	private static boolean started;

	/** 启动替身 (多个测试类调用时只启动一次), 等到443端口能握手 */
	public static synchronized void web() throws Exception {
		if (started) return;
		Thread t=new Thread(()->{
			try {
				WebServer.main(new String[0]);//它创建的线程也是守护线程
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "stand.WebServer");
		t.setDaemon(true);
		t.start();
		for (int k=0; k<100; k++, Thread.sleep(100)) {
			try (SSLSocket s=(SSLSocket)SSLSocketFactory.getDefault().createSocket(InetAddress.getLoopbackAddress(), 443)) {
				s.startHandshake();
				started=true;
				return;
			} catch (IOException e) {
			}
		}
		throw new IOException("stand.WebServer 没有启动");
	}

	/** 帖子的图片内容 */
	public static byte[] image(String[] thread) {
		// Null until WebServer.main has filled the image map, so web must run first.
		return WebServer.images.get(WebServer.imagePath(thread));
	}
}
