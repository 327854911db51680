/*
 * Runs WebsocketClient.main against an in-process stand.WebSocketServer on an ephemeral port,
 * captures standard output, and compares it line by line with the expected sequence: the connect
 * line, one 收到: line per btcusdt entry of Stand.WS_DATA, then the disconnect line.
 */
package Sr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stand.Stand;

class WebsocketClientTest {

	/** 客户端连接替身, 订阅btcusdt, 打印收到的该Key的每条消息, 服务器关闭后打印断开链接 */
	@Test
	void printsMessagesOfItsKey() throws Exception {
		CountDownLatch started=new CountDownLatch(1);
		stand.WebSocketServer server=new stand.WebSocketServer(0) {
			@Override
			public void onStart() {
				started.countDown();
			}
		};
		server.start();
		started.await(10, TimeUnit.SECONDS);
		PrintStream old=System.out;
		ByteArrayOutputStream bo=new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true, StandardCharsets.UTF_8));
		try {
			WebsocketClient.main(new String[] {"ws://127.0.0.1:"+server.getPort()});
			// Polls up to 200 times at 50 ms (about 10 s) for the disconnect line; only then is
			// System.out restored and the server stopped.
			for (int k=0; k<200&&!bo.toString(StandardCharsets.UTF_8).contains("断开链接"); k++) Thread.sleep(50);
		} finally {
			System.setOut(old);
			server.stop(1000);
		}
		List<String> want=new ArrayList<>(List.of("建立websocket连接"));
		for (String[] d:Stand.WS_DATA)
			if (d[0].equals("btcusdt"))
				for (int k=1; k<d.length; k++) want.add("收到:"+d[k]);
		want.add("断开链接");
		assertEquals(want, bo.toString(StandardCharsets.UTF_8).lines().toList());
	}
}
