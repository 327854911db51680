/*
 * A command-line WebSocket client built on the Java-WebSocket library. main builds it from the
 * first argument or a built-in ws URI and calls connect. Once the handshake completes, it sends
 * one JSON message with an event field and Key btcusdt. It then prints each text message, the
 * close and any error.
 */
package Sr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebsocketClient extends WebSocketClient {

	 public WebsocketClient(String serverUri)
		         throws URISyntaxException {
		           
	                        super(new URI(serverUri));

	                    }

	  @SuppressWarnings("deprecation")
	public static void main(String[] args) throws InterruptedException, IOException {
	           try {
	                    WebsocketClient client = new WebsocketClient(args.length>0?args[0]:"ws://203.0.113.10/ws");
	                    // connect starts the handshake on the library's thread without waiting for
	                    // it.
	                    client.connect();
	                                
	                } catch (URISyntaxException e) {
	                    e.printStackTrace();
	                }
	        
	      }

	  @Override

	    public void onOpen(ServerHandshake handshakedata) {
	                System.out.println("建立websocket连接");
	                // Sent from onOpen because the connection is only usable after the handshake.
	                super.send("{\"event\":\")(*&^&*()\",\"Key\":\"btcusdt\"}");
	            }

	            @Override

	    public void onMessage(String message) {
	                System.out.println("收到:" + message);
	            }

	            @Override

	    public void onClose(int code, String reason, boolean remote) {

	                // code, reason and remote (whether the server closed) are not printed.
	                System.out.println("断开链接");
	            }
	            
	            @Override
	            
	    public void onError(Exception ex) {
	                System.out.println("err:" + ex.toString());
	            }

}
