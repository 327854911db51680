/*
 * Serves canned answers on the loopback address over plain HTTP and TLS, with one thread per
 * connection. main first draws a 16x16 image per THREADS entry, then loads the PKCS12 key store
 * and accepts connections on both sockets. answer reads only the request line and headers and
 * routes on Host plus path to builders. These builders render the fixed STOCKS and THREADS tables
 * as HTML, JSON or JSONP. Anything else gets a 404, and every connection is closed after its
 * reply.
 */
package stand;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 外部网站的替身: 代码读取的外部网站 (app.finance.ifeng.com, 38.push2.eastmoney.com,
 * money.finance.sina.com.cn, q.stock.sohu.com, mk2207.com) 在本机不可达, 本类在 127.0.0.1 上
 * 以 http(80) 和 https(443) 代替它们, 所有回答都由下面的小数据集生成, 格式与调用方解析的一致.
 * 程序的 JVM 只靠设置指向这里: -Djdk.net.hosts.file=stubs/hosts
 * -Djavax.net.ssl.trustStore=stubs/stand.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * 启动 (在项目根目录): java -cp <classes> stand.WebServer [http端口 [https端口]]
 */
public class WebServer {
	static final String KEY_STORE="stubs/stand.p12", KEY_PASS="changeit";
	/** 股票: 代码, 名称, 第一天的昨收, 日K线(日期,开盘,收盘,最低,最高,成交量手;...), 最后一天的5分钟K线(时间,开盘,收盘,最低,最高,成交量手;...) */
	static final String[][] STOCKS={
		{"600000","浦发银行","7.15","2023-01-03,7.16,7.20,7.12,7.23,285310;2023-01-04,7.21,7.24,7.17,7.26,301220;2023-01-05,7.24,7.30,7.20,7.33,312456",
			"14:45:00,7.27,7.28,7.26,7.29,9120;14:50:00,7.28,7.29,7.27,7.30,8350;14:55:00,7.29,7.31,7.28,7.32,10240;15:00:00,7.31,7.30,7.29,7.31,12880"},
		{"600519","贵州茅台","1727.00","2023-01-03,1731.20,1730.01,1720.00,1738.43,26034;2023-01-04,1730.00,1725.01,1716.00,1735.00,20415;2023-01-05,1725.00,1758.00,1721.10,1760.00,32870",
			"14:45:00,1752.00,1754.50,1751.20,1755.00,410;14:50:00,1754.50,1756.30,1753.80,1757.00,385;14:55:00,1756.30,1759.00,1755.90,1760.00,520;15:00:00,1759.00,1758.00,1757.50,1759.00,640"},
		{"601318","中国平安","47.50","2023-01-03,47.60,48.10,47.35,48.30,602311;2023-01-04,48.10,48.80,47.95,49.00,651230;2023-01-05,48.80,48.50,48.20,49.05,456789",
			"14:45:00,48.42,48.45,48.40,48.48,8120;14:50:00,48.45,48.41,48.38,48.47,7560;14:55:00,48.41,48.47,48.40,48.50,9030;15:00:00,48.47,48.50,48.46,48.50,11200"},
		{"000001","平安银行","13.16","2023-01-03,13.20,13.77,13.05,13.85,2194128;2023-01-04,13.71,14.32,13.64,14.42,2189683;2023-01-05,14.40,14.48,14.30,14.65,1665425",
			"14:45:00,14.45,14.46,14.44,14.47,20310;14:50:00,14.46,14.45,14.43,14.47,18760;14:55:00,14.45,14.47,14.44,14.48,22040;15:00:00,14.47,14.48,14.46,14.48,30110"},
		{"000858","五粮液","170.50","2023-01-03,171.00,172.60,169.80,173.90,152300;2023-01-04,172.50,170.00,169.20,173.10,134560;2023-01-05,170.00,168.80,167.50,170.60,98765",
			"14:45:00,168.95,168.90,168.70,169.10,1520;14:50:00,168.90,168.70,168.60,169.00,1380;14:55:00,168.70,168.85,168.65,168.95,1710;15:00:00,168.85,168.80,168.75,168.90,2230"},
		{"300750","宁德时代","390.00","2023-01-03,391.00,396.50,388.20,398.00,98230;2023-01-04,396.00,401.20,394.10,403.50,87650;2023-01-05,401.00,399.80,397.30,404.00,76540",
			"14:45:00,399.50,399.90,399.20,400.10,830;14:50:00,399.90,399.60,399.40,400.00,760;14:55:00,399.60,399.70,399.30,399.90,910;15:00:00,399.70,399.80,399.60,399.90,1240"},
	};
	static final int IFENG_PAGE=2, FORUM_PAGE=6, FORUM_FID=3;
	/** 论坛帖子 (fid=3, 新帖在前, 每页6个): 编号, 标题, 图片格式 */
	static final String[][] THREADS={
		{"6656626","樱花大道 春色","jpg"},{"6656625","沙漠驼队 旅拍","png"},{"6656624","荷塘月色 夏日","gif"},
		{"6656623","星空银河 长曝光","jpg"},{"6656622","雨后彩虹 随拍","png"},{"6656621","草原骏马 组图","gif"},
		{"6656620","秋叶金黄 摄影","jpg"},{"6656619","古镇小巷 写真","png"},{"6656618","雪山湖泊 风景","gif"},
		{"6656617","城市夜景 九张","jpg"},{"6656616","海边日落 组图","png"},{"6656615","春日花海 随拍","gif"},
	};
	/** 图片路径 -> 文件内容 */
	static final Map<String, byte[]> images=new HashMap<>();

	public static void main(String[] args) throws Exception {
		for (int k=0; k<THREADS.length; k++) {//每个帖子一张16x16的图片
			BufferedImage im=new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Graphics2D g=im.createGraphics();
			g.setColor(Color.getHSBColor(k/(float)THREADS.length, 0.6f, 0.9f));
			g.fillRect(0, 0, 16, 16);
			g.setColor(Color.WHITE);
			g.drawLine(0, 0, 15, 15);
			g.dispose();
			ByteArrayOutputStream bo=new ByteArrayOutputStream();
			ImageIO.write(im, THREADS[k][2], bo);
			images.put(imagePath(THREADS[k]), bo.toByteArray());
		}
		KeyStore ks=KeyStore.getInstance("PKCS12");
		try (FileInputStream in=new FileInputStream(KEY_STORE)) {
			ks.load(in, KEY_PASS.toCharArray());
		}
		KeyManagerFactory kmf=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_PASS.toCharArray());
		SSLContext ssl=SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo=InetAddress.getLoopbackAddress();
		ServerSocket http=new ServerSocket(args.length>0?Integer.parseInt(args[0]):80, 50, lo);
		ServerSocket https=ssl.getServerSocketFactory().createServerSocket(args.length>1?Integer.parseInt(args[1]):443, 50, lo);
		System.out.println("stand.WebServer http:"+http.getLocalPort()+" https:"+https.getLocalPort());
		new Thread(()->accept(http)).start();
		accept(https);
	}

	static String imagePath(String[] t) {
		return "/pw/attachment/2305/"+t[0]+"."+t[2];
	}

	/** 每个连接一个线程. JDK自带的HttpServer拒绝请求行里的'|'(东方财富的网址有), 所以这里直接读写HTTP/1.1 */
	static void accept(ServerSocket ss) {
		while (true) {
			try {
				Socket s=ss.accept();
				new Thread(()->answer(s)).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 读请求行和头, 按主机名和路径分发, 其它一律404, 回答后关闭连接 */
	static void answer(Socket sk) {
		try (sk) {
			sk.setSoTimeout(10000);
			BufferedReader r=new BufferedReader(new InputStreamReader(sk.getInputStream(), StandardCharsets.ISO_8859_1));
			String line=r.readLine(), host="";
			if (line==null) return;
			for (String h; (h=r.readLine())!=null&&!h.isEmpty();)
				if (h.regionMatches(true, 0, "Host:", 0, 5)) host=h.substring(5).trim().replaceFirst(":\\d+$", "");
			String[] req=line.split(" ");
			String target=req.length>1?req[1]:"/", path=target;
			Map<String, String> q=new HashMap<>();
			int i=target.indexOf('?');
			if (i>=0) {
				path=target.substring(0, i);
				for (String kv:target.substring(i+1).split("&")) {
					int j=kv.indexOf('=');
					if (j>0) q.put(kv.substring(0, j), URLDecoder.decode(kv.substring(j+1), StandardCharsets.UTF_8));
				}
			}
			String body=null, type="text/html; charset=utf-8";
			byte[] b=null;
			switch (host+path) {
			case "app.finance.ifeng.com/list/stock.php":
				body=ifeng(q.get("p")); break;
			case "38.push2.eastmoney.com/api/qt/clist/get":
				body=eastmoney(q.get("cb"), q.get("pn"), q.get("pz")); type="application/javascript; charset=utf-8"; break;
			case "money.finance.sina.com.cn/quotes_service/api/json_v2.php/CN_MarketData.getKLineData":
				b=sina(q.get("symbol"), q.get("scale"), q.get("datalen")).getBytes("GBK"); type="application/json; charset=GBK"; break;
			case "q.stock.sohu.com/hisHq":
				b=sohu(q.get("code"), q.get("start"), q.get("end"), q.get("order"), q.get("callback")).getBytes("GBK"); type="application/javascript; charset=GBK"; break;
			case "mk2207.com/pw/thread1022.php":
				body=forum(q.get("fid"), q.get("page")); break;
			default:
				if (host.equals("mk2207.com")&&(b=images.get(path))!=null)
					type="image/"+(path.endsWith("jpg")?"jpeg":path.substring(path.lastIndexOf('.')+1));
			}
			if (b==null&&body!=null) b=body.getBytes(StandardCharsets.UTF_8);
			String status="200 OK";
			if (b==null) {
				status="404 Not Found";
				b=status.getBytes(StandardCharsets.UTF_8);
				type="text/plain; charset=utf-8";
			}
			OutputStream o=sk.getOutputStream();
			o.write(("HTTP/1.1 "+status+"\r\nContent-Type: "+type+"\r\nContent-Length: "+b.length+"\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			o.write(b);
			o.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static BigDecimal dec(String s) {
		return new BigDecimal(s);
	}

	/** 最后一天的行情: 0开盘,1收盘,2最低,3最高,4成交量(手),5昨收,6涨跌额,7涨跌幅%,8成交额(元) */
	static String[] quote(String[] s) {
		String[] d=s[3].split(";");
		String[] l=d[d.length-1].split(",");
		String prev=d.length>1?d[d.length-2].split(",")[2]:s[2];
		BigDecimal chg=dec(l[2]).subtract(dec(prev));
		return new String[] {l[1], l[2], l[3], l[4], l[5], prev, chg.toPlainString(),
			chg.multiply(BigDecimal.valueOf(100)).divide(dec(prev), 2, RoundingMode.HALF_UP).toPlainString(),
			dec(l[5]).multiply(BigDecimal.valueOf(100)).multiply(dec(l[2])).setScale(0, RoundingMode.HALF_UP).toPlainString()};
	}

	static String[] stock(String code) {
		for (String[] s:STOCKS) if (s[0].equals(code)) return s;
		return null;
	}

	/** 凤凰财经沪深股票表, 每页2个, 最后一个链接是"下一页"时还有下一页 */
	static String ifeng(String p) {
		int page=Math.max(1, toInt(p, 1)), pages=(STOCKS.length+IFENG_PAGE-1)/IFENG_PAGE;
		StringBuilder sb=new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>沪深A股行情</title></head><body>\n<div class=\"tab01\">\n<table>\n");
		sb.append("<tr><th>代码</th><th>名称</th><th>最新价</th><th>涨跌幅</th><th>涨跌额</th><th>成交量</th><th>成交额</th><th>今开盘</th><th>昨收盘</th><th>最低价</th><th>最高价</th></tr>\n");
		for (int k=(page-1)*IFENG_PAGE; k<Math.min(page*IFENG_PAGE, STOCKS.length); k++) {
			String[] s=STOCKS[k], v=quote(s);
			String link="<a href=\"http://finance.ifeng.com/app/hq/stock/"+(s[0].startsWith("6")?"sh":"sz")+s[0]+"/\" target=\"_blank\">";
			sb.append("<tr><td>").append(link).append(s[0]).append("</a></td><td>").append(link).append(s[1]).append("</a></td>");
			for (String c:new String[] {v[1], v[7]+"%", v[6], v[4], v[8], v[0], v[5], v[2], v[3]})
				sb.append("<td><span>").append(c).append("</span></td>");
			sb.append("</tr>\n");
		}
		sb.append("<tr><td colspan=\"11\">");
		if (page>1) sb.append("<a href=\"t=hs&amp;p=").append(page-1).append("\">上一页</a> ");
		if (page<pages) sb.append("<a href=\"t=hs&amp;p=").append(page+1).append("\">下一页</a>");
		return sb.append("</td></tr>\n</table>\n</div>\n</body></html>\n").toString();
	}

	/** 东方财富股票列表(JSONP), 超出最后一页时 data 为 null (回答短于300字符) */
	static String eastmoney(String cb, String pn, String pz) {
		int page=Math.max(1, toInt(pn, 1)), size=Math.max(1, toInt(pz, 20)), from=(page-1)*size, to=Math.min(from+size, STOCKS.length);
		StringBuilder sb=new StringBuilder("{\"rc\":0,\"rt\":6,\"svr\":181669437,\"lt\":1,\"full\":1,\"dlmkts\":\"\",\"data\":");
		if (from>=to) {
			sb.append("null");
		} else {
			sb.append("{\"total\":").append(STOCKS.length).append(",\"diff\":[");
			for (int k=from; k<to; k++) {
				String[] s=STOCKS[k], v=quote(s);
				BigDecimal amp=dec(v[3]).subtract(dec(v[2])).multiply(BigDecimal.valueOf(100)).divide(dec(v[5]), 2, RoundingMode.HALF_UP);
				sb.append(k>from?",":"").append("{\"f1\":2,\"f2\":").append(v[1]).append(",\"f3\":").append(v[7]).append(",\"f4\":").append(v[6])
					.append(",\"f5\":").append(v[4]).append(",\"f6\":").append(v[8]).append(",\"f7\":").append(amp.toPlainString())
					.append(",\"f12\":\"").append(s[0]).append("\",\"f13\":").append(s[0].startsWith("6")?1:0).append(",\"f14\":\"").append(s[1])
					.append("\",\"f15\":").append(v[3]).append(",\"f16\":").append(v[2]).append(",\"f17\":").append(v[0]).append(",\"f18\":").append(v[5]).append('}');
			}
			sb.append("]}");
		}
		sb.append('}');
		return cb==null?sb.toString():cb+"("+sb+");";
	}

	/** 新浪5分钟K线, symbol为sh/sz+代码, 返回最后 datalen 根; 未知代码回答 null */
	static String sina(String symbol, String scale, String datalen) {
		String[] s=symbol==null||symbol.length()<3?null:stock(symbol.substring(2));
		if (s==null||!symbol.startsWith(s[0].startsWith("6")?"sh":"sz")||!"5".equals(scale)) return "null";
		String[] d=s[3].split(";"), m=s[4].split(";");
		String day=d[d.length-1].substring(0, 10);
		StringBuilder sb=new StringBuilder("[");
		for (int k=Math.max(0, m.length-toInt(datalen, m.length)); k<m.length; k++) {
			String[] l=m[k].split(",");
			sb.append(sb.length()>1?",":"").append("{\"day\":\"").append(day).append(' ').append(l[0]).append("\",\"open\":\"").append(l[1])
				.append("\",\"high\":\"").append(l[4]).append("\",\"low\":\"").append(l[3]).append("\",\"close\":\"").append(l[2])
				.append("\",\"volume\":\"").append(Long.parseLong(l[5])*100).append("\"}");
		}
		return sb.append(']').toString();
	}

	/** 搜狐日K线(JSONP), code为cn_+代码, 按 start/end(yyyyMMdd) 选取, order=D 新的在前; 未知代码回答空数组 */
	static String sohu(String code, String start, String end, String order, String cb) {
		String[] s=code==null||!code.startsWith("cn_")?null:stock(code.substring(3));
		StringBuilder sb=new StringBuilder();
		if (s!=null) {
			String[] d=s[3].split(";");
			String prev=s[2], first=null, last=null;
			for (String r:d) {
				String[] l=r.split(",");
				String ymd=l[0].replace("-", "");
				if ((start==null||ymd.compareTo(start)>=0)&&(end==null||ymd.compareTo(end)<=0)) {
					BigDecimal chg=dec(l[2]).subtract(dec(prev));
					String row="[\""+l[0]+"\",\""+l[1]+"\",\""+l[2]+"\",\""+chg.toPlainString()+"\",\""
						+chg.multiply(BigDecimal.valueOf(100)).divide(dec(prev), 2, RoundingMode.HALF_UP)+"%\",\""+l[3]+"\",\""+l[4]+"\",\""+l[5]+"\",\""
						+dec(l[5]).multiply(dec(l[2])).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)+"\"]";
					if ("D".equals(order)) sb.insert(0, sb.length()>0?row+",":row);
					else sb.append(sb.length()>0?",":"").append(row);
					if (first==null) first=l[0];
					last=l[0];
				}
				prev=l[2];
			}
			if (first!=null) sb.insert(0, "{\"status\":0,\"hq\":[").append("],\"code\":\"").append(code).append("\",\"stat\":[\"累计:\",\"").append(first).append("至").append(last).append("\"]}");
		}
		sb.insert(0, '[').append(']');
		return cb==null?sb.toString():cb+"("+sb+")\n";
	}

	/** 论坛帖子列表页, 每个帖子: 标题行, 图片, 最后发表的链接行 */
	static String forum(String fid, String p) {
		int page=toInt(p, 1);
		if (toInt(fid, 0)!=FORUM_FID||page<1||(page-1)*FORUM_PAGE>=THREADS.length) return null;
		StringBuilder sb=new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>风景摄影 - 第").append(page).append("页</title>\n</head>\n<body>\n");
		sb.append("<table id=\"ajaxtable\">\n<tr class=\"tr2\">\n\t<td>文章</td>\n\t<td>最后发表</td>\n</tr>\n");
		for (int k=(page-1)*FORUM_PAGE; k<Math.min(page*FORUM_PAGE, THREADS.length); k++) {
			String[] t=THREADS[k];
			String href="html_data/"+FORUM_FID+"/2305/"+t[0]+".html";
			sb.append("<tr class=\"tr3 t_one\">\n\t<td class=\"tal\">\n\t\t<h3><a target=\"blank\" href=\"").append(href).append("\" id=\"tid").append(t[0]).append("\">")
				.append(t[1]).append("</a></h3>\n\t\t<img src=\"https://mk2207.com").append(imagePath(t)).append("\">\n\t</td>\n\t<td class=\"tal\">\n\t\t<b><a href=\"")
				.append(href).append("#lastpost\">2023-05-").append(28-k).append(" 12:00</a></b>\n\t</td>\n</tr>\n");
		}
		return sb.append("</table>\n</body>\n</html>\n").toString();
	}
}
