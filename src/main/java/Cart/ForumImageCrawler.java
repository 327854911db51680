/*
 * Fetches one forum page's HTML, scans it with a regular expression for image tags, and downloads
 * each matched image into the working directory in match order. readUrl turns the page into a
 * single string, or an empty string after a caught error, in which case nothing matches and the
 * count printed is 0. Each match goes straight to downloadImage, whose failures end the whole run
 * through the IOException handler in main.
 */
package Cart;

import PaC.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumImageCrawler {
    private static final String FORUM_URL = "https://mk2207.com/pw/thread1022.php?fid=3&page=2"; // 替换为论坛的实际URL
    /**
     * Group 1 captures an absolute http or https address in double quotes ending in png, jpg, jpeg
     * or gif; src must be the first attribute after img, and the extension match is
     * case-sensitive.
     */
    private static final String IMAGE_REGEX = "<img\\s+src\\s*=\\s*\"(https?://[^\"]+\\.(?:png|jpg|jpeg|gif))\"";

    public static void main(String[] args) {
        try {
            String content = readUrl(FORUM_URL);
            Pattern pattern = Pattern.compile(IMAGE_REGEX);
            Matcher matcher = pattern.matcher(content);
            int count = 0;

            while (matcher.find()) {
                String imageUrl = matcher.group(1);
                // Files are named by match order (image_0.jpg, image_1.jpg, ...) with a .jpg
                // suffix whatever the captured extension, so a repeated address is saved again
                // under a new name.
                downloadImage(imageUrl, "image_" + count + ".jpg"); // 下载图片
                count++;
            }

            System.out.println("图片下载完成，共下载 " + count + " 张图片。");

        } catch (IOException e) {
            System.err.println("发生异常: " + e.getMessage());
        }
    }

    /**
     * Sends a GET request and reads the whole body as UTF-8 through the StringUtil reader helpers;
     * any exception inside the try is printed and the method falls through to return an empty
     * string.
     */
    private static String readUrl(String address) throws IOException {
        URL url = null;
        HttpURLConnection httpConn = null;
        InputStream in = null;
        try {
            url = new URL(address);
            httpConn = (HttpURLConnection) url.openConnection();
            // This is a static setting, so it changes the redirect default for every
            // HttpURLConnection in the JVM, not only this one.
            HttpURLConnection.setFollowRedirects(true);

            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("User-Agent", "Mozilla/4.76");

            in = httpConn.getInputStream();
            StringUtil.BufferedReaderFast brf = new StringUtil.BufferedReaderFast(new InputStreamReader(in,"UTF-8"));//定义高速文件流
            String line = null;
            StringUtil.StringBuilderSplit sb = new StringUtil.StringBuilderSplit(brf);
            brf.close();
            System.out.println(sb.length());
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A close failure here escapes as IOException, since the catch above has already run.
            if (in != null) in.close();
            if (httpConn != null) httpConn.disconnect();
        }

        return "";
    }

    /**
     * Writes to a path relative to the working directory and overwrites an existing file of the
     * same name; the input stream is closed by try-with-resources.
     */
    private static void downloadImage(String imageUrl, String filename) throws IOException {
        try (InputStream in = new URL(imageUrl).openStream()) {
            Path outputPath = Paths.get(filename);
            Files.copy(in, outputPath, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("已下载图片: " + outputPath);
        }
    }
}
