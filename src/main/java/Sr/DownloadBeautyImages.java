/*
 * Fetches one listing page of a forum site with an HTTP GET and passes the body to StringUtil line
 * helpers. After the first line containing "最后发表", it prints pieces of title lines and the link
 * lines that follow them, at most five pairs. It then writes the buffered lines to a file on drive
 * D.
 */
package Sr;

import PaC.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBeautyImages {
	
	public static void main(String[] args) {
		
		String strurl = "https://mk2207.com/pw/thread1022.php?fid=3&page=";
		
		URL url = null;
		// Appended to the base URL, so page 2 requests "...page=2".
		int page = 2;
		
		HttpURLConnection httpConn = null;
		InputStream in = null;
		
		try {
			url = new URL(strurl + page);
			httpConn = (HttpURLConnection)url.openConnection();
	        // A static setting that applies to HttpURLConnection instances created afterwards.
	        HttpURLConnection.setFollowRedirects(true);
	        httpConn.setRequestMethod("GET");
	        httpConn.setRequestProperty("User-Agent", 
	        		"Mozilla/4.76");
	        in = httpConn.getInputStream();
	      
			StringUtil.BufferedReaderFast brf = new StringUtil.BufferedReaderFast(
					new InputStreamReader(in,"UTF-8"));
			String line = null;
			
			// brf is closed right after this, so sb must take everything it needs from the reader
			// here.
			StringUtil.StringBuilderSplit sb = new StringUtil.StringBuilderSplit(brf);
			brf.close();
			
			int i;
			
			sb.trim();
			
			i = sb.lineContain(0, 0, -1, "最后发表");

			int n = 0;
			while((i = sb.lineContain(i + 1, 0, -1, "<h3><a target=\"blank\" href=\"html_data", "</a></h3>")) >= 0){
				
				System.out.println(sb.getString(i, 75, -1));	//打印之前的内容
				
				i = sb.lineContain(i + 1, 20, 0, "href=\"html_data");
				if(i >= 0) {
					System.out.println(sb.getString(i, 12, -1));	//打印之后的内容
				} else {
					break;
				}
				
				// Post-increment means the check first passes when n is 4, after the fifth pair is
				// printed.
				if(n ++ > 3) {
					break;
				}
				
			}
			
			sb.toLineFile("d:\\d2.txt");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(httpConn != null)
				httpConn.disconnect();
		}
		
	
}

}
