package stand;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

/**
 * WebSocket 服务器的替身: Sr.WebsocketClient 连接的外部服务器在本机不可达, 本类代替它.
 * 收到带 "Key" 的订阅消息后, 发送小数据集里该 Key 的全部消息 (未知的 Key 回答一条错误消息), 然后关闭连接.
 * 启动: java -cp <classes> stand.WebSocketServer [端口, 默认8887]
 */
public class WebSocketServer extends org.java_websocket.server.WebSocketServer {
	/** Key, 该 Key 的消息... */
	static final String[][] DATA={
		{"btcusdt",
			"{\"event\":\"ticker\",\"Key\":\"btcusdt\",\"ts\":1672704000000,\"last\":\"16625.5\",\"vol\":\"1520.3\"}",
			"{\"event\":\"ticker\",\"Key\":\"btcusdt\",\"ts\":1672704001000,\"last\":\"16626.0\",\"vol\":\"1520.8\"}",
			"{\"event\":\"ticker\",\"Key\":\"btcusdt\",\"ts\":1672704002000,\"last\":\"16624.1\",\"vol\":\"1521.6\"}"},
		{"ethusdt",
			"{\"event\":\"ticker\",\"Key\":\"ethusdt\",\"ts\":1672704000000,\"last\":\"1214.35\",\"vol\":\"20433.1\"}",
			"{\"event\":\"ticker\",\"Key\":\"ethusdt\",\"ts\":1672704001000,\"last\":\"1214.60\",\"vol\":\"20436.4\"}"},
	};

	public WebSocketServer(int port) {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public static void main(String[] args) {
		WebSocketServer s=new WebSocketServer(args.length>0?Integer.parseInt(args[0]):8887);
		s.setReuseAddr(true);
		s.start();
	}

	@Override
	public void onStart() {
		System.out.println("stand.WebSocketServer port:"+getPort());
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	/** 从消息文本里找 "Key":"…" */
	@Override
	public void onMessage(WebSocket conn, String message) {
		int i=message.indexOf("\"Key\"");
		i=i<0?-1:message.indexOf('"', message.indexOf(':', i)+1);
		String key=i<0?null:message.substring(i+1, Math.max(i+1, message.indexOf('"', i+1)));
		String[] msgs=null;
		for (String[] d:DATA) if (d[0].equals(key)) msgs=d;
		if (msgs==null) conn.send("{\"event\":\"error\",\"msg\":\"unknown Key: "+key+"\"}");
		else for (int k=1; k<msgs.length; k++) conn.send(msgs[k]);
		conn.close(1000, "end of data");
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}
}
