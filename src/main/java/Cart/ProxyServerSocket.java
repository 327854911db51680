/*
 * Runs a local forwarding proxy on loopback port 8990 and handles each accepted client on its own
 * thread. A ProxyThread reads the request head line by line, takes the target host and port from
 * the Host header and opens a socket there. For a CONNECT request it answers with a fixed 200
 * reply; otherwise it sends the captured head on to the server. It then starts a ProxyHandleThread
 * that copies client bytes to the server, while it copies server bytes back to the client itself.
 * Both threads share the two sockets' streams, and each closes what it holds when its direction
 * ends.
 */
package Cart;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ProxyServerSocket {
	
	/**
	 * Fixed reply written to a CONNECT client once the target socket is open, so the client's next
	 * bytes pass through untouched.
	 */
	static final byte[] httpsBa = "HTTP/1.1 200 Connection Established\r\n\r\n".getBytes();
	
	public static void main(String[] args) {
		 
		ServerSocket ss = null;
		try {
			// Backlog of 50 pending connections; if the port cannot be bound, the stack trace is
			// printed and main returns.
			ss = new ServerSocket(8990, 50, InetAddress.getLoopbackAddress());	//只接受本机的连接
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		do {
			try {
				Socket socket = ss.accept();
				// A client idle for 10 seconds makes a read throw SocketTimeoutException, which
				// ends that connection.
				socket.setSoTimeout(10 * 1000);
				// Any error from accept or thread start is printed and the loop keeps accepting.
				new ProxyThread(socket).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (true);

	}
	
	static class ProxyThread extends Thread {
		private Socket socket;
		
		final byte[] buffer = new byte[4000];
		
		public ProxyThread(Socket socket) {
			this.socket = socket;
		}
		
		@Override
		public void run() {
			
			String host = null;
			// Kept when the Host header carries no explicit port.
			int port = 80;
			
			int type = 0;	//0==http; 1==https
			
			Socket webSocket = null;
			InputStream webRead;
			OutputStream webWrite;
			
			try {
				// Counts kept header lines; only n == 0 matters, to spot the request line.
				int n = 0;

	            String line = null;
	            
	            // Ensures only the first matching Proxy-Connection header is rewritten.
	            boolean isSetConnection = false;
	            
	            InputStream cliRead = socket.getInputStream();
	            OutputStream cliWrite = socket.getOutputStream();
	            
	            BufferedReader cliReadLine = new BufferedReader(new InputStreamReader(cliRead, "ISO-8859-1"));	//一个字节一个字符, 转发时字节不变
	            
	            StringBuilder sb = new StringBuilder(320);
	            
	            // readLine strips CR LF, so each kept line is re-terminated with CRLF; a null
	            // (client closed) ends the loop early and may leave host null.
	            while ((line = cliReadLine.readLine()) != null) {
	            	
	            	System.out.println(line);
	            	
	            	if(n == 0) {
	            		if(line.startsWith("CONNECT")) {	//https请求
	            			type = 1;
	            		}
	            		n ++;
	            		sb.append(line).append("\r\n");
	            	} else if (host == null && line.startsWith("Host: ")) {
	            		
	            		int i;
	            		// The colon search starts past "Host: " and the first host character, e.g.
	            		// "Host: example.com:8080" gives host "example.com" and port 8080. A
	            		// non-numeric port makes Integer.valueOf throw, caught by the generic
	            		// handler.
	            		if((i = line.indexOf(':', 7)) < 0) {
	            			host = line.substring(6);
	            		}else {
		            		host = line.substring(6, i);
		            		port = Integer.valueOf(line.substring(i + 1));
	            		}
	            		n ++;
	    				sb.append(line).append("\r\n");
	            	} else if (!isSetConnection && line.startsWith("Proxy-Connection: keep-alive")) {
	            		isSetConnection = true;
	            		// Dropping the first six characters forwards "Proxy-Connection:
	            		// keep-alive" as "Connection: keep-alive".
	            		line = line.substring(6);
	            		n ++;
	    				sb.append(line).append("\r\n");
	            	} else if (!line.isEmpty()) {
	            		n ++;
	    				sb.append(line).append("\r\n");
	            	} else {
		            	// The blank line ends the head, and this CRLF completes it in sb.
		            	sb.append("\r\n");
	            		break;
	            	}
	            }
	            
	            // With no Host header nothing is forwarded and the client socket is just closed in
	            // finally.
	            if(host != null) {
		            
	            	webSocket = new Socket(host, port);
	            	// A server silent for 2 seconds makes the read below throw
	            	// SocketTimeoutException, which closes both sockets.
	            	webSocket.setSoTimeout(2000);
		            webRead = webSocket.getInputStream();
		            webWrite = webSocket.getOutputStream();
		            
		            if(type == 1) {		//https，第一次建立连接，直接返回
		            	cliWrite.write(httpsBa);
		            	cliWrite.flush();
		            } else {			//http，转发客户端请求，连同行读取器已读入的请求体
		            	while (cliReadLine.ready()) sb.append((char) cliReadLine.read());
		            	webWrite.write(sb.toString().getBytes("ISO-8859-1"));
		            	webWrite.flush();
		            }
		            
		            //异步转发客户端数据到服务器
		            new ProxyHandleThread("[c->s]", cliRead, webWrite).start();
		            
		            //同步转发服务器应答到客户端
		            BufferedInputStream webReadBuf = new BufferedInputStream(webRead, 
		            		buffer.length * 3);

		            // Holds the last read count; -1 ends the loop.
		            int len = 0;
		            do {
		            	
		        		if(!webSocket.isClosed() && (len = webReadBuf.read(buffer)) != -1) {
			            	if(len != 0) {
								cliWrite.write(buffer, 0, len);
			            	}
		        		} else {
			            	//连接已关闭或读到流结束，刷新后结束
		        			cliWrite.flush();

		        			// The loop condition then stops on -1 or on a closed server socket, so
		        			// this branch runs at most once.
		        			Thread.sleep(30);
		        		}
		            	
		            } while (len != -1 && !webSocket.isClosed());
				
	            }
	            
			} catch (ConnectException e) {
				// The catches separate refused connections, timeouts, unresolvable hosts and other
				// socket errors, each printed with the target.
				System.out.println("[s->w]: 无法连接 " + host + ":" + port);
			} catch(SocketTimeoutException e) {
				System.out.println("[s->w]: 连接超时 " + host + ":" + port);
			} catch(UnknownHostException e) {
				System.out.println("[s->w]: 无法解释链接 " + host + ":" + port);
			} catch (SocketException e) {
	            System.out.println("[s->w]: 链接被重置 " + host + ":" + port);
	        } catch (Exception e) {
	               e.printStackTrace();
			} finally {
				// Closing both sockets also makes the ProxyHandleThread's blocked read fail,
				// ending that thread.
				if(webSocket != null && !webSocket.isClosed()) {
					try {
						webSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(!socket.isClosed()) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
	
	/**
	 * Copies one stream into another until end of stream, timeout or error, then closes both; name
	 * only tags its log lines.
	 */
	static class ProxyHandleThread extends Thread {
		
		private String name;
		
		private InputStream input;
		private OutputStream output;
		
		/**
		 * Reads up to 1800 bytes at a time through a 5400-byte buffered stream.
		 */
		final byte[] buffer = new byte[1800];

		public ProxyHandleThread(String name, 
				InputStream input, OutputStream output) {
			this.name = name;
			this.input = input;
			this.output = output;
		}
		
		@Override
		public void run() {
			try {
				
				int len = 0;
				BufferedInputStream bis = new BufferedInputStream(input, 
						buffer.length * 3);
				
	            do {
	            	
	            	// On end of stream, output is flushed; continue jumps to the while test, which
	            	// sees -1 and exits, so the sleep runs once.
	            	if((len = bis.read(buffer)) == -1) {
	            		output.flush();
	            		
	            		Thread.sleep(30);
	            		
	            		continue;
	            	}
	            	
	            	output.write(buffer, 0, len);
	            	
	            } while(len != -1);
				
			} catch (SocketTimeoutException e) {
				//超时退出
			} catch (IOException e1) {
	            // Includes the SocketException raised when the other thread closes the sockets.
	            System.out.println(name + " " + e1);
	        } catch (InterruptedException e2) {
				e2.printStackTrace();
			} finally {
				try {
					// These are socket streams, so closing them closes the client and server
					// sockets, which also stops the ProxyThread's copy loop.
					input.close();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
