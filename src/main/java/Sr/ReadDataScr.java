/*
 * Downloads stock lists and per-stock K-line data, and converts price CSV files into a compact
 * record format. The list fetchers fill the shared stockMap with code-to-name pairs. The K-line
 * downloaders use that map for the name in each file header, and storeStockList/readStockList save
 * and reload it as text, as the contract methods do for contractInfoMap. The converters read a CSV
 * line by line and write records through FileUtil.OutputStreamLen, either via a caller's per-line
 * reader or column by column. The column-by-column paths write into a .tmp file that replaces the
 * target only when the run succeeds. readTickFileF walks those records back, and
 * checkCsvToTickFileF compares them with the source CSV.
 */
package Sr;

import PaC.FileUtil;
import PaC.NetLink;
import PaC.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ReadDataScr {
    /**
     * Shared code-to-name map filled by getStockList, getStockList1 and readStockList. It is read
     * by both K-line downloaders and by storeStockList; codes that arrive again overwrite the
     * earlier name.
     */
    public final static Map<String, String> stockMap=new HashMap<String, String>(6000);
    /**
     * Contract key to ContractInfo, filled only by readContractList and saved by storeContractList
     * as one key=getSet() line per entry.
     */
    public final static HashMap<String, DataPub.ContractInfo> contractInfoMap=new HashMap(500);

    /*
     * <pre>
     * 根据参数获取tick文件的名称
     *文件名称以_tick.csv、_tickM.csv、_tickQ.csv结尾的，截掉最后的"_"及之后的部分，添加后缀名称.tick
     *文件名称带.csv的。会自动截断后缀名称.csv,添加后缀名称.tick
     *文件名称带.tick的，名称不变
     *</pre>
     */
    public static final String getTickFileName(String f) {
		// The cut is at the last underscore, so "rb2301_tickM.csv" gives "rb2301.tick" and
		// "a_b_tick.csv" gives "a_b.tick".
		if(f.endsWith("_tick.csv")||f.endsWith("_tickM.csv")||f.endsWith("_tickQ.csv")){//查找最后的"_"，然后截取
			return f.substring(0, f.lastIndexOf("_"))+".tick";
		}else if(f.endsWith(".csv")){
			// Only the last dot is cut, so "a.b.csv" becomes "a.b.tick".
			return f.substring(0, f.lastIndexOf("."))+".tick";
		}else if(!f.endsWith(".tick")){
			// Any name that is neither csv nor tick is reported through StringUtil.excIndexO; if
			// that returns, the name comes back unchanged.
			StringUtil.excIndexO("不是tick、csv文件"+f);
		}
		return f;
	}
    
    /**
     * Scrapes the listing page by page, adding one StockInfo per data row and putting each code
     * and name into stockMap as a side effect.
     */
    public static final List<DataPub.StockInfo> getStockList() {
        final String SRC_URL="http://app.finance.ifeng.com/list/stock.php?";
        final String ENCODING="utf-8";
        List<DataPub.StockInfo> stockList=new ArrayList<DataPub.StockInfo>();
        // One buffer is handed to NetLink for every page request instead of allocating a new one
        // per page.
        StringBuffer sb=new StringBuffer(16384);
        String url=SRC_URL+"t=hs";
        while (true) {
            String html=NetLink.getUrlHtml(url, ENCODING, sb);
            Document doc=Jsoup.parse(html, ENCODING);
            // The last element with class tab01 holds both the table rows and the paging links
            // read further down.
            Element divtab01=doc.getElementsByClass("tab01").last();
            Elements trs=divtab01.getElementsByTag("tr");
            for (Element tr:trs) {
                Elements tds=tr.getElementsByTag("td");
                // Rows with 10 or fewer cells, such as header rows, are skipped. In data rows cell
                // 0 is the code, cell 1 the name, and cells 7, 2, 9 and 10 are parsed as doubles
                // and passed to StockInfo in that order.
                if (tds.size()>10) {
                	String code=tds.get(0).getElementsByTag("a").last().text();
                    String name=tds.get(1).getElementsByTag("a").last().text();
                	stockMap.put(code, name);
                    double o1=Double.parseDouble(tds.get(7).getElementsByTag("span").last().text());
                    double c=Double.parseDouble(tds.get(2).getElementsByTag("span").last().text());
                    double l=Double.parseDouble(tds.get(9).getElementsByTag("span").last().text());
                    double h=Double.parseDouble(tds.get(10).getElementsByTag("span").last().text());
                    DataPub.StockInfo s=new DataPub.StockInfo(code, name, o1, c, l, h);
                    stockList.add(s);
                }
            }
            // Paging goes on only while the last link's text is "next page"; its href is appended
            // to the base address for the following request.
            Element lastLink=divtab01.getElementsByTag("a").last();
            if (lastLink.text().equals("下一页")) {
            	url=SRC_URL+lastLink.attr("href");
            } else {
            	break;
            }
        }
        System.out.println("共找到"+stockList.size()+"个股票 @ifeng. 总数 "+stockMap.size());
        return stockList;
    }
    /*
     * 读股票列表
     */
    public static final List<DataPub.StockInfo> getStockList1() {
        // Pages are requested by number, starting at 1, until a response comes back shorter than
        // 300 characters, which ends the whole loop.
        final String SRC_URL0="http://38.push2.eastmoney.com/api/qt/clist/get?cb=jQuery112409036039385296142_1658838397275&pn=";
        final String SRC_URL1="&pz=20&po=1&np=1&ut=bd1d9ddb04089700cf9c27f6f7426281&fltt=2&invt=2&wbp2u=|0|0|0|web&fid=f3&fs=m:0+t:6,m:0+t:80,m:1+t:2,m:1+t:23,m:0+t:81+s:2048&fields=f1,f2,f3,f4,f5,f6,f7,f8,f9,f10,f12,f13,f14,f15,f16,f17,f18,f20,f21,f23,f24,f25,f22,f11,f62,f128,f136,f115,f152&_=1658838404848";
        final String ENCODING="utf-8";
        int i=0;
        List<DataPub.StockInfo> stockList=new ArrayList<DataPub.StockInfo>();
        StringUtil.StringBuilderSplit sbs=new StringUtil.StringBuilderSplit(16384);
        while (true) {
            //下一页
        	String url=SRC_URL0+(++i)+SRC_URL1;
            NetLink.urlGet(url, ENCODING, sbs);
            if (sbs.length()<300)
                break;
            //开始处理
            while(sbs.getValueJson("f1")!=null) {
	            double c=sbs.getDoubleJson("f2");
	            String code=sbs.getValueJson("f12");
	            String name=sbs.getValueJson("f14");
	            stockMap.put(code, name);
	            double h=sbs.getDoubleJson("f15");
	            double l=sbs.getDoubleJson("f16");
	            double o1=sbs.getDoubleJson("f17");
	            DataPub.StockInfo s=new DataPub.StockInfo(code, name, o1, c, l, h);
	            stockList.add(s);
            }
        }
        System.out.println("共找到"+stockList.size()+"个股票 @东方财富. 总数 "+stockMap.size());
        return stockList;
    }
	
	/**
	 * Fetches five-minute bars for one code and writes them to path/iden_KL5m.csv after two header
	 * lines. It prints how many bars were written, which is 0 when the response holds no "[{".
	 */
	public static final void getKL5m(String iden, String path) {
		// Shenzhen codes, starting with 0 or 3 (000, 002, 300...), get the sz prefix; all others
		// use sh. Up to 1023 five-minute bars are requested.
		String url="https://money.finance.sina.com.cn/quotes_service/api/json_v2.php/CN_MarketData.getKLineData?symbol="+(iden.startsWith("0")||iden.startsWith("3")?"sz":"sh")+iden+"&scale=5&datalen=1023";
		String name=stockMap.get(iden);
		System.out.print("下载股票5分钟K线: "+iden+" "+name);
		StringUtil.StringBuilderSplit sbs=new StringUtil.StringBuilderSplit(16384);
		NetLink.urlGet(url, "GBK", sbs);
		// Records sit in a JSON array starting at "[{". Each later '{' starts one record, and the
		// loop stops once no further '{' is found.
		int i=sbs.indexOf("[{");
        int n=0;
        if (i>=0) {
        	i+=1;
        	String[] sa=new String[6];//0时间,1开盘价,2收盘价,3最低价,4最高价,5成交量
	        // The target folder is created if missing. If the path is an existing file, this is
	        // reported through StringUtil.excIndexO.
	        File f = new File(path);
		    if (!f.exists()) {
		    	f.mkdirs();
		    }else if(f.isFile()){
		    	StringUtil.excIndexO("输入路径是文件"+path);
		    }
	        String file=path+'/'+iden+"_KL5m.csv";
	        try (BufferedWriter writer=FileUtil.fileWriter(file, false);) {
            	writer.write("数据类型:股票5分钟K线,代码:");
            	writer.write(iden);
            	writer.write(",名称:");
            	writer.write(name==null?"???":name);
            	writer.write("\r\n");
            	writer.write("0时间,1开盘价,2收盘价,3最低价,4最高价,5成交量\r\n");
	            while((i=sbs.indexOf(i, '{'))>0){
	            	sbs.setP(i+1);
	            	sa[0]=sbs.getValueJson("day");
	            	sa[1]=sbs.getValueJson("open");
	            	// Fields are read by name, so their order in the response does not matter.
	            	// They are stored to match the header: time, open, close, low, high, volume.
	            	sa[4]=sbs.getValueJson("high");
	            	sa[3]=sbs.getValueJson("low");
	            	sa[2]=sbs.getValueJson("close");
	            	sa[5]=sbs.getValueJson("volume");
	            	writer.write(sa[0]);writer.write(',');writer.write(sa[1]);writer.write(',');writer.write(sa[2]);writer.write(',');
	            	writer.write(sa[3]);writer.write(',');writer.write(sa[4]);writer.write(',');writer.write(sa[5]);
	            	writer.write("\r\n");
	                // Searching resumes where getValueJson left the cursor, so the next '{' found
	                // belongs to the next record.
	                i=sbs.getP();
	                n++;
		        }
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        }
        System.out.println(". K线的数量 "+n);
	}
	
	/*
	 * 下载股票的日K线
	 */
	public static void getKL1Day(String iden,String path) {
		// Fetches daily bars from a fixed start date up to today (formatted yyyyMMdd) and collects
		// them in memory. It then writes them to path/iden_KL1d.csv with two header lines.
		String startDay = "20030101";
		String endDay = new StringUtil.DateString("yyyyMMdd").format(System.currentTimeMillis());
		String url="https://q.stock.sohu.com/hisHq?code=cn_"+iden+"&start="+startDay+"&end="+endDay+"&stat=1&order=D&period=d&callback=historySearchHandler&rt=jsonp";
		String name=stockMap.get(iden);
		System.out.print("下载股票日K线: "+iden+" "+name);
		StringUtil.StringBuilderSplit sbs=new StringUtil.StringBuilderSplit(16384);
		NetLink.urlGet(url, "GBK", sbs);
        int i=sbs.indexOf("\"hq\":[[");
        int n=0;
        if (i>0) {
        	// The match index points at the opening quote of "hq":[[, so adding 6 lands on the
        	// second '['. The next indexOf then finds that same '[' as the first row.
        	i=i+6;
        	List<String[]> kla=new ArrayList<String[]>(4000);
        	String[] sa=null;
        	try {
	        	//日期,开盘价,收盘价,涨跌额,涨跌幅,最低价,最高价,交易量,交易金额,年初至今
	            while((i=sbs.indexOf(i, '['))>0) {
	            	// A '[' right after ':' opens a later named array in the response rather than
	            	// another row, so the bar list has ended.
	            	if(sbs.charAt(i-1)==':')	break;//[],
	            	sbs.setP(i+1);
	            	sa=new String[7];
	            	sa[0]=sbs.getValueNextJsonArray();
	            	sa[1]=sbs.getValueNextJsonArray();//开盘
	            	sa[2]=sbs.getValueNextJsonArray();//收盘
	            	// The two values between close and low are read only to advance the cursor.
	            	// Per the field list above, they are the change amount and change percent.
	            	sbs.getValueNextJsonArray();
	            	sbs.getValueNextJsonArray();
	            	sa[3]=sbs.getValueNextJsonArray();//最低
	            	sa[4]=sbs.getValueNextJsonArray();//最高
	            	sa[5]=sbs.getValueNextJsonArray();//交易量
	            	sa[6]=sbs.getValueNextJsonArray();//交易金额
	            	kla.add(sa);
	                i=sbs.getP();
	                n++;
		        }
        	}catch(Exception e){
        		e.printStackTrace();
        	}
	        // Folder handling runs only after parsing, so a response with no "hq" array creates no
	        // folder and no file.
	        File f = new File(path);
		    if (!f.exists()) {
		    	f.mkdirs();
		    }else if(f.isFile()){
		    	StringUtil.excIndexO("输入路径是文件"+path);
		    }
	        String file=path+'/'+iden+"_KL1d.csv";
	        try (BufferedWriter writer=FileUtil.fileWriter(file, false);) {
            	writer.write("数据类型:股票1天K线,代码:");
            	writer.write(iden);
            	writer.write(",名称:");
            	writer.write(name==null?"???":name);
            	writer.write("\r\n");
            	writer.write("0时间,1开盘价,2收盘价,3最低价,4最高价,5成交量,6成交金额\r\n");
	            // Rows are written from the last collected to the first, reversing their order in
	            // the response.
	            i=kla.size();
	            while(i--!=0){
	            	sa=kla.get(i);
	            	writer.write(sa[0]);writer.write(',');writer.write(sa[1]);writer.write(',');writer.write(sa[2]);writer.write(',');
	            	writer.write(sa[3]);writer.write(',');writer.write(sa[4]);writer.write(',');writer.write(sa[5]);writer.write(',');writer.write(sa[6]);
	            	writer.write("\r\n");
		        }
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        }
        System.out.println(". K线的数量 "+n);
	}
    
    /**
     * Writes every stockMap entry as code=name followed by a comma, all on one line, which is the
     * form readStockList parses.
     */
    public static void storeStockList(String file) {
    	System.out.println("存储所有股票 编号和名称的列表. 共 "+stockMap.size()+"个.");
    	StringBuffer sb=new StringBuffer(stockMap.size()*16);
    	stockMap.forEach((k,v)->{
    		sb.append(k).append('=').append(v).append(',');
    	});
    	FileUtil.writeFile(file, sb);
    }
    
    public static void storeContractList(String file) {
    	System.out.println("存储所有合约的信息的列表. 共 "+contractInfoMap.size()+"个.");
    	StringBuffer sb=new StringBuffer(contractInfoMap.size()*16);
    	contractInfoMap.forEach((k,v)->{
    		sb.append(k).append('=').append(v.getSet()).append('\n');
    	});
    	FileUtil.writeFile(file, sb);
    }
    
    /**
     * Reloads the code=name list written by storeStockList into stockMap, adding to whatever it
     * already holds. A missing path or a directory only prints a message.
     */
    public static void readStockList(String file) {
    	System.out.print("读出所有股票 编号和名称的列表. ");
    	File f = new File(file);
	    if (f.exists() && !f.isDirectory()) {
	    	StringUtil.StringBuilderSplit sbs=new StringUtil.StringBuilderSplit(16384);
	    	try {
				sbs.read(f);
				// Entries are split on ',' from the whole file; 7000 is passed to
				// StringBuilderSplit.split as given.
				String[] sa=sbs.split(',', 7000);
		    	// An entry without '=' or without a name is skipped; the rest still load.
		    	try {
		    		String[] kv;
		    	    for(String s:sa) {
		    	    	// Pieces of three characters or fewer, such as the empty tail after the
		    	    	// final comma, are ignored.
		    	    	if(s!=null&&s.length()>3) {
		    	    		kv=s.split("=");
		    	    		if(kv.length>1)
		    	    			stockMap.put(kv[0], kv[1]);
		    	    	}
		    	    }
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    	}
		    	System.out.println("共 "+stockMap.size()+"个.");
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }else {
	    	System.out.print("文件不存在 "+file);
	    }
    }
    
    /**
     * Reloads contractInfoMap from key=value lines. A line that fails to split or parse prints its
     * stack trace and is skipped without stopping the rest.
     */
    public static void readContractList(String file) {
    	System.out.print("读出所有合约的信息的列表. ");
    	File f = new File(file);
	    if (f.exists() && !f.isDirectory()) {
	    	StringUtil.StringBuilderSplit sbs=new StringUtil.StringBuilderSplit(16384);
	    	try {
				sbs.read(f);
				String[] sa=sbs.split('\n', 500);
		    	for(String s:sa) {
		    		if(s!=null&&s.length()>3) {
		    			try {
		    				String[] kv=s.split("=");
		    				// Only the text between the first and second '=' is passed to
		    				// ContractInfo.set.
		    				contractInfoMap.put(kv[0], new DataPub.ContractInfo().set(kv[1]));
		    			}catch(Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}
		    	System.out.println("共 "+contractInfoMap.size()+"个.");
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }else {
	    	System.out.print("文件不存在 "+file);
	    }
    }
    
    /**
     * Copies CSV column 1 into c, column 3 into l and column 4 into h of the result; the columns
     * must hold numbers or parseDouble throws.
     */
    private static void readKL(StringUtil.StringBuilderSplit src,DataPub.TickData result) { 
		result.c=Double.parseDouble(src.getCsvValue(1));
		result.l=Double.parseDouble(src.getCsvValue(3));
		result.h=Double.parseDouble(src.getCsvValue(4));
	}
    
    private static void readKL1(StringUtil.StringBuilderSplit src,DataPub.TickData result) { 
		// Only the close field is set, from CSV column 3; other fields keep whatever the buffer
		// held before.
		result.c=Double.parseDouble(src.getCsvValue(3));
	}

    /**
     * <pre>
     * 功能说明：csv文件转换为tick文件，每行数据由rsi读出
     * </pre> 
     */
	public static void csvToTickFile(String charsetName,String csvFile,ReadKLStringInterface rsi,String tickFile) {
        // Converts a CSV to a tick file through the rsi reader, writing a header and then one
        // record per accepted line. Unlike the other converters, it writes straight into the
        // target with no .tmp step.
        String last_price_str=".last_price";
        long t=System.currentTimeMillis();
        double minPriceChange=0x1FFFFFFF;
        
		System.out.println("创建tick文件: "+tickFile);
        File fileTick = new File(tickFile);
	    if (!fileTick.exists()) {
	    	try {
				fileTick.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
	    }

	    // Counters live in arrays because the line lambda below can only change captured state
	    // through effectively final references.
	    int[] countA=new int[2];//0统计文件的行数,1错误的行数
        boolean isReadInfo=true;
        double[] priceChangeAndLast=new double[] {minPriceChange,0.0};//0最小价格变动,1上一个价格
        try(FileOutputStream fos=new FileOutputStream(tickFile,false);
        		BufferedOutputStream os=new BufferedOutputStream(fos, 32768);
        		){
        	FileUtil.OutputStreamLen osl=new FileUtil.OutputStreamLen(os);
        	// The two buffers alternate so that, while one receives the current line, the other
        	// still holds the previous accepted line for write() to refer to.
        	DataPub.TickTrainData kldBuf1=new DataPub.TickTrainData();
		    DataPub.TickTrainData kldBuf2=new DataPub.TickTrainData();
        	FileUtil.readLineFile(csvFile, charsetName, (n,sbs0,sbs)->{
        		if(n<=1) {
        			System.out.println(sbs);
        			if(n==0) try {
			        	 int i=sbs.lastIndexOf(last_price_str);
			        	 String name;
			        	 if(i>0) {
			        		 name=sbs.getString(sbs.lastIndexOf(i, ',')+1,i);
			        	 }else {
			        		 name=new File(csvFile).getName();
			        		 i=name.lastIndexOf('.');
			        		 if(i>0)name=name.substring(0, i);
			        	 }
				    	osl.writeLen("文件类型:tick;合约:"+name+";交易时间段:[9:00~10:15,10:30~11:30,13:30~15:00];最小波动:10;最小波动的价值:10;手续费(点):2");
				    	osl.writeLen("列内容:[时间,开盘价,收盘价,成交量,成交金额,持仓量,买一价,买一量,卖一价,卖一量]");
			        }catch(IOException e2) {
			        	e2.printStackTrace();
			        }
        		}else{
        			// The buffer is chosen by parity of the accepted-line count, not of n. A
        			// rejected line therefore reuses the same buffer next time, and the previous
        			// good line is kept.
        			boolean isRead1=(countA[0]&1)==0;
        			if (!rsi.readData(sbs0,sbs, isRead1?kldBuf1:kldBuf2)) {
						// A line rsi rejects is only counted as an error. The callback still
						// returns true so reading continues.
						countA[1]++;
						return true;
					}
					try {
						if (isRead1) {
    						// The other buffer is passed as the previous line. The flag is true on
    						// every 200th accepted line (0, 200, 400, …).
    						kldBuf1.write(osl, kldBuf2, countA[0]%200==0);
    					} else {
    						kldBuf2.write(osl, kldBuf1, countA[0]%200==0);
    					}
						double v=(isRead1?kldBuf1:kldBuf2).l;
						double minchange=v-priceChangeAndLast[1];
						priceChangeAndLast[1]=v;
						if(minchange!=0) {
							if(minchange<0)minchange=-minchange;
							if(minchange<priceChangeAndLast[0])priceChangeAndLast[0]=minchange;
						}
					} catch (IOException e2) {
						e2.printStackTrace();
						// A failed write returns false from the callback; every other line returns
						// true.
						return false;
					}
        			countA[0]++;
        			// Progress prints a dot every 30000 lines and the line number every 3,000,000.
        			if(n%30000==0) {
        				System.out.print(".");
                		if(n/30000%100==0) System.out.println(n);
                	}
        		}
        		return true;
        	});
        	System.out.println();
        }catch (Exception e) {
			e.printStackTrace();
		}
        System.out.println("csv文件转换为tick文件'"+new File(csvFile).getName()+"'. 行数 "+countA[0]+
	        		", 错误数据(时间倒退)"+countA[1]+". 用时"+(System.currentTimeMillis()-t)+"ms");
	}
	
	/**
	 * <pre>
	 * tick文件转为压缩的tick文件，先写入.tmp文件，成功后替换原文件
	 * </pre>
	*/
	public static boolean tickToTickFastFile(String tickFile) {
        // Re-encodes a tick file into compact records in tickFile.tmp, which then replaces
        // tickFile. It returns true only if the header check, the conversion and the rename all
        // succeed.
        long trun=System.currentTimeMillis();
		System.out.println(">> Tick文件转为压缩的Tick文件: "+tickFile);
		File fileSrc = new File(tickFile);
		boolean isExcep=false;
	    if (!fileSrc.exists()) {
	    	System.err.println("Tick文件不存在 "+fileSrc);
	    	return false;
	    }else if(fileSrc.isDirectory()){
	    	System.err.println("Tick文件是文件夹 "+fileSrc);
	    	return false;
	    }
	    File fileResult = new File(tickFile+".tmp");
	    if (!fileResult.exists()) {
	    	try {
	    		fileResult.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
	    }
        int n=0,e=0;
        try(InputStream is=new FileInputStream(fileSrc);
        		BufferedInputStream isb=new BufferedInputStream(is, 32768);
        		FileOutputStream fos=new FileOutputStream(fileResult,false);
        		BufferedOutputStream os=new BufferedOutputStream(fos, 32768);
        		){
        	FileUtil.InputStreamLen isl=new FileUtil.InputStreamLen(isb);
        	FileUtil.OutputStreamLen osl=new FileUtil.OutputStreamLen(os);
			while(isl.readLine()) {
				// n is increased before the test, so the first line sees n==1 and the second n==2;
				// both are header lines.
				if(n++<=1) {
					String s=isl.getString();
					if(n==1&&(!s.startsWith("文件类型:tick;"))) {
						// e=-1 marks a header mismatch, which is the only failure that deletes the
						// .tmp file afterwards.
						e=-1;
						isExcep=true;
		    	    	System.err.println("不是tick文件,文件的第一行说明是 [0]"+s);
		    	    	break;
		    	    }
					if(n==1) {
						osl.writeLen(s="文件类型:压缩CSV;列说明:"+s);
						System.out.println("[0]"+s);
					}
					if(n==2) {
						osl.writeLen(s="列说明1:"+s);
						System.out.println("[1]"+s);
					}
		    	}else {
		        	// Each data line is encoded fresh. The byte count taken before it lets the
		        	// size of this one record be checked below.
		        	osl.clearBuf();
		        	long p=osl.getByteLen();
		        	// Source field 0 is written as column 0, field 2 as column 1, and fields 3 to
		        	// 9 as columns 4 to 10. Field 1 is skipped.
		        	if(isl.getIndex()==0)osl.writeLen(isl.readBufLong(),0);//0
		        	if(isl.getIndex()==1)isl.readBufDouble();//跳过o
		        	if(isl.getIndex()==2)osl.writeLen(isl.readBufDouble(),1);//1
		        	if(isl.getIndex()==3)osl.writeLen(isl.readBufInt(),4);//4
		        	if(isl.getIndex()==4)osl.writeLen(isl.readBufDouble(),5);//5
		        	if(isl.getIndex()==5)osl.writeLen(isl.readBufDouble(),6);//6
		        	if(isl.getIndex()==6)osl.writeLen(isl.readBufDouble(),7);//7
		        	if(isl.getIndex()==7)osl.writeLen(isl.readBufInt(),8);//8
		        	if(isl.getIndex()==8)osl.writeLen(isl.readBufDouble(),9);//9
		        	if(isl.getIndex()==9)osl.writeLen(isl.readBufInt(),10);//10
		        	// A record that grows the output by more than 240 is reported through
		        	// StringUtil.excIndexO.
		        	if((osl.getByteLen()-p)>240)
	        			StringUtil.excIndexO("写入长度超出240"+(osl.getByteLen()-p));
		        	osl.writeLine();
		    		if(n%30000==0) {
	            		System.out.print(".");
	            		if(n/30000%100==0) System.out.println(n);
	            	}
	        	}
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
			isExcep=true;
		}
		if(isExcep) {
			// After an exception the .tmp file is kept and the original is untouched.
			if(e<0)fileResult.delete();
			System.out.println("Tick文件转为压缩的Tick文件'"+fileSrc.getName()+"'. 失败 . 用时"+(System.currentTimeMillis()-trun)+"ms\n");
		}else {
			File fileTickresult = new File(tickFile);
			// The original is deleted before the rename, so if the rename then fails, only the
			// .tmp copy remains.
			if(fileTickresult.exists())fileTickresult.delete();
	    	//是否成功则通过File对象的renameTo()方法的返回值来判断。成功,true;失败,false
		    if(!fileResult.renameTo(fileTickresult)){
		    	StringUtil.printStackTrace("更改文件名不成功. 可能文件被其他程序打开 "+fileTickresult);
		    	isExcep=true;
		    }
			System.out.println("Tick文件转为压缩的Tick文件'"+fileSrc.getName()+"'. 行数 "+n+". 用时"+(System.currentTimeMillis()-trun)+"ms\n");
		}
		// A failed rename returns false; the result is then left in the .tmp file.
		return !isExcep;
	}
	
	/**
	 * Converter callback for allCsvToTickFileF, given the source CSV and the target name;
	 * returning true lets the source be deleted.
	 */
	public static interface CsvToFastCsvFileInterface{
		public boolean csvToFastCsvFile(String csvFile,String csvFastFile);
	}
	
	/**
	 * Visits the files under filepath. Each .csv goes through ctfi into its getTickFileName target
	 * and is deleted only when ctfi returns true; every other file goes through
	 * tickToTickFastFile, which rejects files lacking the tick header line.
	 */
	public static void allCsvToTickFileF(String filepath,CsvToFastCsvFileInterface ctfi) {
		FileUtil.forEach(filepath,false,f->{
			String fs=f.toString();
			if(fs.endsWith(".csv")){
				if(ctfi.csvToFastCsvFile(fs,getTickFileName(fs))) {
					f.delete();
				}
			}else{
				tickToTickFastFile(fs);
			}
		});
	}
	
	/**
	 * <pre>
	 * 功能说明：csv文件转换为压缩的csv文件
	 * </pre>
	 * @param isFilterError 是否过滤时间倒退和重复的行
	 * @param timeCol 时间的列
	 * @param ds 时间的格式
	 * @param charsetName 编码格式
	 * @param csvFile 原始csv文件
	 * @param resultFile 结果文件
	 */	
	public static boolean csvToTickFileF(boolean isFilterError, int timeCol,StringUtil.DateString ds,String charsetName,String csvFile, String resultFile) {
        // isExcep tracks the outcome. 0 renames .tmp onto resultFile, -1 (input already converted)
        // deletes .tmp, and 1 (exception, failed rename) keeps it.
        long trun=System.currentTimeMillis();
		System.out.println(">> csv文件转换为压缩的csv文件: "+csvFile+" -> "+resultFile);
		File fileCsv = new File(csvFile);
		int isExcep=0;//0成功,-1不是csv文件,1异常
	    if (!fileCsv.exists()) {
	    	System.err.println("csv文件不存在 "+csvFile);
	    	return false;
	    }else if(fileCsv.isDirectory()){
	    	System.err.println("csv文件是文件夹 "+fileCsv);
	    	return false;
	    }
	    File fileTick = new File(resultFile+".tmp");
	    if (!fileTick.exists()) {
	    	try {
	    		fileTick.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
	    }
        int countFileLine=0,r=0,e=0;
        // The start value is far below any real time, so the first data line never counts as going
        // back in time.
        long lastTime=-(1l<<61)+1;//预设，时间倒退 
        try(InputStream is=new FileInputStream(fileCsv);
        		StringUtil.BufferedReaderFast br=new StringUtil.BufferedReaderFast(new InputStreamReader(is,charsetName),32*1024);
        		){
            try(FileOutputStream fos=new FileOutputStream(fileTick,false);
            		BufferedOutputStream os=new BufferedOutputStream(fos, 32768);
            		){
	        	FileUtil.OutputStreamLen osl=new FileUtil.OutputStreamLen(os);
		        //读原始的文件，写压缩的文件
				int n=0;
				// Two line buffers alternate on the parity of n, so sbs0 always holds the raw line
				// read just before sbs, even if that line was skipped.
				StringUtil.StringBuilderSplit line=new StringUtil.StringBuilderSplit(300,640);
				StringUtil.StringBuilderSplit line1=new StringUtil.StringBuilderSplit(300,640);
				StringUtil.StringBuilderSplit sbs;
				StringUtil.StringBuilderSplit sbs0;
				int columns=0;
				double[] va=null;
				// continue still runs n++, so n counts every line read, including skipped ones.
				for(;;n++) {//每读一行n加1，包括被跳过的行
					if((n&1)==0) {
						if(!br.readLine(sbs=line))break;
						sbs0=line1;
					}else {
						if(!br.readLine(sbs=line1))break;
						sbs0=line;
					}
					if(n==0){
						String s=sbs.toString();
						System.out.println("原头行说明[0]"+s);
						// A header matching either marker is reported as a tick or compressed file
						// instead of CSV. isExcep=-1 then ensures the .tmp file is removed.
						int i=s.indexOf(":\u93c3\u5815\u68ff");
			            if(i>0||s.startsWith("\u6828\u6783\u6d60\u5241\u88ab\u9368\ufffd:\u9358\u5b2c\u7f09CSV;")){
			            	isExcep=-1;
			            	StringUtil.printStackTrace("输入的不是csv文件. 是 "+(i>0?"tick文件 ":"压缩csv文件 ")+csvFile);
			            	break;
			    	    }
			            
			            // A header longer than 128 characters is split at a comma found by
			            // searching back from position 139 until it is at 128 or below. Text up to
			            // that comma goes into the first header record and the rest, capped at 128
			            // characters, into the second. A shorter header goes whole into the first,
			            // and the second is empty.
			            int len=sbs.size();
			            i=len;
			            if(len>128) {//逗号的位置
			            	i=140;
			            	while((i=sbs.lastIndexOf(--i, ','))>128);
			            	if((len-i)>128) {
			            		StringUtil.printStackTrace("解释说明的内容太长,有一部分不被记录.\n"+sbs);
			            		len=i+128;
			            	}
			            }
			    	    osl.writeLen(s="文件类型:压缩CSV;列说明:"+sbs.getString(0,i));
			    	    System.out.println("写入说明行[0]"+s);//第一行是说明
			    	    i++;
			    	    osl.writeLen(s="列说明1:"+(i<len?sbs.getString(i,len):""));
			    	    System.out.println("写入说明行[1]"+s);//第一行是说明
						
						// The column count comes from the header line, and va keeps the last
						// written value of each column so unchanged values can be left out.
						columns=sbs.getCsvValueCount();
						System.out.println("每行内容的列数 "+columns);
						if(columns<=0){
							StringUtil.printStackTrace("数值的列数=0. "+sbs);
							break;
						}
						va=new double[columns];//记录当前的值
					}else{
						// A line with a different column count becomes the new width and resets
						// va, so the next line's values are all written again.
						if(columns!=sbs.getCsvValueCount()) {
							System.err.println("["+n+"]内容的列宽 "+sbs.getCsvValueCount()+", 和第一行标记的不同"+columns+". 已经修正内容的列宽为"+columns);
							columns=sbs.getCsvValueCount();
							if(columns<=0){
								StringUtil.printStackTrace("["+n+"]内容的列宽 "+columns+". 终止转换.");
								break;
							}
							va=new double[columns];
						}
						long t=ds.getTime(sbs.getCsvValue(timeCol));
						// An equal time with content identical to the previous raw line counts as
						// repeated and, when filtering, is dropped. An equal time with different
						// content is pushed 500 later. A third line stamped 10:00:00.0 after two
						// such lines is then earlier than lastTime, so it counts as an error and
						// is dropped when filtering.
						if(t<=lastTime){
				    		if(t==lastTime) {
					    		if(sbs.equals(sbs0)) { //不记录重复的行
					    			r++;
					    			if(isFilterError)continue;
					    		}
				    			if(isFilterError)t+=500;//修正时间
				    		}else {
				    			e++;
				    			if(isFilterError)continue;
				    		}
				    	}
						lastTime=t;
			        	//是否一定写入所有，不是在写入变化的数据 
			        	boolean isWriteAll=(countFileLine%200)==0;
						osl.clearBuf();
			        	long p=osl.getByteLen();
				        double v;
				        String vs;
						cols: for(int i=0;i<columns;i++) {
							if(i==timeCol)//时间必须正常递进
								osl.writeLen(t,i);
							else {
								int type=sbs.getCsvValueType(i);
								// Type 0 is an integer, -1 a decimal, -2 text, and any other type
								// is read as a long.
								if(type==0) {//整数
		        					v=sbs.getCsvValueInt(i);
		        					if(isWriteAll||v!=va[i]) {
			        					va[i]=v;
		        						osl.writeLen((int)v,i);
	        						}
								}else{
		        					if(type==-1) {//浮点数
			        					vs=sbs.getCsvValue(i);
			        					// Trailing zeros are scanned from the end. "123.000"
			        					// reaches the dot with only zeros behind it and is written
			        					// as int 123. A dot at position 10 or later, as in
			        					// "12345678901.0", is written as a long. "12.50" stops at
			        					// '5' and is written as the double 12.5.
			        					for(int j=vs.length();j--!=0;) {
				        					char c;
						        			if((c=vs.charAt(j))=='.') {
						        				vs=vs.substring(0,j);
				                    			if(j<10) {//整数
				                    				v=Integer.parseInt(vs);
		                							if(!isWriteAll&&v==va[i])continue cols;
						        					va[i]=v;
				                    				osl.writeLen((int)v,i);
				                    			}else {//长整数
				                    				v=Long.parseLong(vs);
		                							if(!isWriteAll&&v==va[i])continue cols;
						        					va[i]=v;
				                    				osl.writeLen((long)v,i);
				                    			}
						        				vs=null;
						        				break;
						        			}else if(c!='0')break;
				                		}
			        					if(vs!=null) {
				                    		v=Double.parseDouble(vs);
		                					if(!isWriteAll&&v==va[i])continue;
						        			va[i]=v;
				                			osl.writeLen(v,i);
			                    		}
		        					}else if(type==-2) {//字符串
			        					// Text cells have no number, so NaN is stored. It is
			        					// written only on a full line or when the previous value
			        					// was not already NaN.
			        					if(isWriteAll||!Double.isNaN(va[i])) {
		        							va[i]=Double.NaN;
			        	        			osl.writeLen(Double.NaN,i);
			        					}
			        	        	}else {
			        					v=sbs.getCsvValueLong(i);
			        					if(isWriteAll||v!=va[i]) {
			        						va[i]=v;
				        					osl.writeLen((long)v,i);
			        					}
		        					}
								}
							}
				    	}
		        		// Same per-record size check as in tickToTickFastFile.
		        		if((osl.getByteLen()-p)>240)
		        			StringUtil.excIndexO("写入长度超出240"+(osl.getByteLen()-p));
			        	osl.writeLine();
			        	countFileLine++;
			            if(n%30000==0){
			            	System.out.print(".");
			            	if(n/30000%100==0) System.out.println(n);
			            }
					}
				}
				System.out.print(n+"\n");
			} catch (Exception x) {
				x.printStackTrace();
				isExcep=1;
			}
        } catch (Exception ex) {
            ex.printStackTrace();
            isExcep=1;
	    }
		if(isExcep!=0) {
			if(isExcep<0)fileTick.delete();
			System.out.println("csv文件转换为tick文件 失败'"+fileCsv.getName()+"'. 行数 "+countFileLine+", 错误行的数量(时间倒退)"+e+", 相同行"+r+". 用时"+(System.currentTimeMillis()-trun)+"ms\n");
		}else {
			// When errors exceed a tenth of written lines, a D tag with e*10/countFileLine goes
			// before the extension. For example, 300 errors over 1000 lines turns "x.tick" into
			// "xD3.tick".
			if(e!=0&&e>(countFileLine*0.1)) {
				int v=e*10/countFileLine;
				int i=resultFile.lastIndexOf('.');
				if(i>0)resultFile=resultFile.substring(0,i)+'D'+v+resultFile.substring(i);
				else resultFile=resultFile+"D"+v;
			}
			File fileTickresult = new File(resultFile);
			// Any existing result is deleted first; if the rename then fails, the output stays in
			// the .tmp file and the method returns false.
			if(fileTickresult.exists())fileTickresult.delete();
	    	//是否成功则通过File对象的renameTo()方法的返回值来判断。成功,true;失败,false
		    if(!fileTick.renameTo(fileTickresult)){
		    	StringUtil.printStackTrace("更改文件名不成功. 可能文件被其他程序打开 "+fileTickresult);
		    	isExcep=1;
		    }
			System.out.println("csv文件转换为tick文件 '"+fileCsv.getName()+"' -> '"+fileTickresult.getName()+"'. 行数 "+countFileLine+", 错误行的数量(时间倒退)"+e+", 相同行"+r+". 用时"+(System.currentTimeMillis()-trun)+"ms\n");
		}
		return isExcep==0;
	}
	
	/**
	 * Callback for readTickFileF, given the line count and the stream positioned on a data record;
	 * returning true stops reading.
	 */
	public static interface ReadCsvLineInterface{
		boolean readData(final int lineNo,FileUtil.InputStreamLen isl) throws IOException;
	}
	
	public static interface ReadKLCsvInterface{
		void readData(FileUtil.InputStreamLen isl,DataPub.TickTrainData kldBuf1,DataPub.TickTrainData kldBuf2) throws IOException;
	}
	
	/**
	 * Reader used by csvToTickFile, given the previous raw line, the current line and the buffer
	 * to fill; returning false marks the line as bad.
	 */
	public static interface ReadKLStringInterface{
		boolean readData(StringUtil.StringBuilderSplit sbs0,StringUtil.StringBuilderSplit sbs,DataPub.TickData result);
	}
	
	/**
	 * Reads a compact file, checking that the first of its two header lines has the compressed-CSV
	 * marker. Each data line is passed to rcli, so the first data line arrives with n=3. It
	 * returns the count of lines read, or the count reached when an exception stopped it.
	 */
	public static int readTickFileF(String tickFile,ReadCsvLineInterface rcli) {
        long t=System.currentTimeMillis();
		System.out.println("读压缩csv文件: "+tickFile);
		int n=0;
		try(InputStream is=new FileInputStream(tickFile);
				BufferedInputStream isb=new BufferedInputStream(is, 32768);
				){
        	FileUtil.InputStreamLen isl=new FileUtil.InputStreamLen(isb);
        	int countErrLine=0;
			while(isl.readLine()) {
				if(n++<=1) {
					String s=isl.getString();
					System.out.println(n+": "+s);
					if(n==1&&(!s.startsWith("文件类型:压缩CSV;"))) {
						StringUtil.excIndexO("不是压缩的csv文件.");
						break;
					}
		    	}else{
		    		if(rcli.readData(n, isl))break;
		    		if(n%30000==0) {
	            		System.out.print(".");
	            		if(n/30000%100==0) System.out.println(n);
	            	}
	        	}
	        }
	        System.out.print(n+"\n");
	        System.out.println("读压缩的csv文件'"+new File(tickFile).getName()+"'. 行数 "+n+", 错误数据"+countErrLine+". 用时"+(System.currentTimeMillis()-t)+"ms");
		} catch (Exception ex) {
            ex.printStackTrace();
	    }
		return n;
	}
	
	/**
	 * Walks every record of a compact file without handing values on, printing the two header
	 * lines and progress only.
	 */
	static void readTickFileF(String tickFile) {
		System.out.println("读压缩的csv文件: "+tickFile);
        try(InputStream is=new FileInputStream(tickFile);
        		BufferedInputStream isb=new BufferedInputStream(is, 32768);
        		){
        	FileUtil.InputStreamLen isl=new FileUtil.InputStreamLen(isb);
			int n=0;
			int type;
            int index;
			DataPub.TickData tdBuf=new DataPub.TickData();
			while(isl.readLine()) {
				if(n++<=1) {
					String s=isl.getString();
					System.out.println(s);
		    	}else{
					// Each field starts with a type byte. The low 6 bits give the column (0 to 63)
					// and the top two bits the kind: 0 int, 0x40 long, 0x80 double. A negative
					// value ends the line.
					while((type=isl.readNextPDataTypeIndex())>=0) {
						index=type&0x3f;
						switch(type&0xc0) {
						case 0:isl.readPInt();
							break;
						case 0x40:isl.readPLong();
							break;
						case 0x80:isl.readPDouble();
							break;
						}
					}
		    		if(n%30000==0) {
	            		System.out.print(".");
	            		System.out.println(tdBuf);
	            		if(n/30000%100==0) System.out.println(n);
	            	}
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a CSV and the compact file made from it in step and compares every column line by
	 * line. Mismatches are printed with line and column and counted in errC.
	 */
	static void checkCsvToTickFileF(int timeCol,StringUtil.DateString ds,String charsetName,String csvFile, String tickFile) {
        long trun=System.currentTimeMillis();
		System.out.println("比较tick 和csv文件的内容是否相同: "+tickFile);
		File fileCsv = new File(csvFile);
	    if (!fileCsv.exists()) {
	    	System.err.println("csv文件不存在 "+csvFile);
	    	return;
	    }else if(fileCsv.isDirectory()){
	    	System.err.println("csv文件是文件夹 "+fileCsv);
	    	return;
	    }
	    File fileTick = new File(tickFile);
	    if (!fileTick.exists()) {
	    	System.err.println("tick文件不存在 "+tickFile);
	    	return;
	    }
        int countFileLine=0,countErrLine=0,errC=0;
        long lastTime=-(1l<<61)+1;//预设，时间倒退 
        try(InputStream is=new FileInputStream(fileCsv);
        		StringUtil.BufferedReaderFast br=new StringUtil.BufferedReaderFast(new InputStreamReader(is,charsetName),32*1024);
        		){
            try(InputStream is1=new FileInputStream(tickFile);
            		BufferedInputStream isb1=new BufferedInputStream(is1, 32768);
            		){
            	FileUtil.InputStreamLen isl=new FileUtil.InputStreamLen(isb1);
		        //同时读原始的文件和压缩的文件，逐行比较
				int n=0;
				StringUtil.StringBuilderSplit line=new StringUtil.StringBuilderSplit(200);
				StringUtil.StringBuilderSplit line1=new StringUtil.StringBuilderSplit(200);
				StringUtil.StringBuilderSplit sbs;
				StringUtil.StringBuilderSplit sbs0;
				int columns=0;
				double[] va=null;
				int type;
				double v;
				while(isl.readLine()) {
					if((n&1)==0) {
						if(!br.readLine(sbs=line))break;
						sbs0=line1;
					}else {
						if(!br.readLine(sbs=line1))break;
						sbs0=line;
					}
					// On the first CSV line, the loop's readLine has already taken the first
					// compact header. The extra readLine consumes the second, so both files then
					// sit on their first data line.
					if(n==0){
						int len=sbs.size();
			            int i=len;
			            if(len>128) {//逗号的位置
			            	i=140;
			            	while((i=sbs.lastIndexOf(--i, ','))>128);
			            	if((len-i)>128) {
			            		StringUtil.printStackTrace("解释说明的内容太长,有一部分不被记录.\n"+sbs);
			            		len=i+128;
			            	}
			            }
			            System.out.println("每行内容的列数 "+(columns=sbs.getCsvValueCount()));
						if(columns<=0){
							StringUtil.printStackTrace("数值的列数=0. "+sbs);
							break;
						}
						va=new double[columns];//记录当前的值
						String s=isl.getString();
						System.out.println(s);//读说明
						isl.readLine();
					}else{
						if(columns!=sbs.getCsvValueCount()) {
							System.err.println("["+n+"]内容的列宽 "+sbs.getCsvValueCount()+", 和第一行标记的不同"+columns+". 已经修正内容的列宽为"+columns);
							columns=sbs.getCsvValueCount();
							if(columns<=0){
								StringUtil.printStackTrace("["+n+"]内容的列宽 "+columns+". 终止转换.");
								break;
							}
							va=new double[columns];
						}
						long t=ds.getTime(sbs.getCsvValue(timeCol));
						lastTime=t;
			        	// Decoded values are stored into va by column. Columns left out of a
			        	// record keep the previous line's value, matching how the writer omits
			        	// unchanged values.
			        	while((type=isl.readNextPDataTypeIndex())>=0) {
                			switch(type&0xc0) {
                			case 0:v=isl.readPIntF();//整数
                				break;
                			case 0x40:v=isl.readPLongF();
                				break;
                			default:v=isl.readPDoubleF();
                			}
			        		va[type&0x3f]=v;
			        	}
						// The time column is compared with the parsed CSV time. Integer, decimal
						// and text columns are compared by type, and other types are not checked.
						for(int i=0;i<columns;i++) {
							type=sbs.getCsvValueType(i);
							if(i==timeCol) {//时间必须正常递进
								if(va[timeCol]!=t) {
									System.out.println(n+"/"+i+": "+va[i]+" "+t);
									errC++;while(errC>200);//错误超过200个时停在这里
								}
							}else if(type==0) {//整数
								if(va[i]!=sbs.getCsvValueInt(i)) {
									System.out.println(n+"/"+i+": "+va[i]+" "+sbs.getCsvValueInt(i));
									errC++;while(errC>200);
								}
							}else if(type==-1) {//浮点数
								if(va[i]!=sbs.getCsvValueDouble(i)) {			                				
									System.out.println(n+"/"+i+": "+va[i]+" "+sbs.getCsvValueDouble(i));
									errC++;while(errC>200);
								}
							}else if(type==-2) {//字符串
								if(!Double.isNaN(va[i])) {
									System.out.println(n+"/"+i+" "+va[i]+": "+sbs.getCsvValue(i));
									errC++;while(errC>200);
								}
							}
						}
						countFileLine++;
			            if(n%30000==0) {
		                	System.out.print(".");
		                	if(n/30000%100==0) System.out.println(n);
		                }
					}
					n++;
		        }
		        System.out.print(n+"\n");
			} catch (Exception ex) {
	            ex.printStackTrace();
		    }
        }catch (Exception e) {
		e.printStackTrace();
	}
		System.out.println("比较csv和tick文件'"+new File(csvFile).getName()+"'. 行数 "+countFileLine+", 错误数据"+errC+". 用时"+(System.currentTimeMillis()-trun)+"ms\n");
	}
	
	
	/**
	 * Loads the saved stock list, then runs the folder converter on one path with filtering on,
	 * time in column 0, the given date format and GBK input.
	 */
	public static void main1(String[] args){
		System.out.println("下载所有的股票日K线");
		String path="d:/data/";
        String stockListFile=path+"stockList.txt";
        readStockList(stockListFile);
        
        String fstr="D:\\data\\tick\\tq/TA2301.tick";
        allCsvToTickFileF(fstr,(csvFile,csvFastFile)->{
        	return csvToTickFileF(true,0, new StringUtil.DateString("yyyy-MM-dd HH:mm:ss.S"), "GBK", csvFile, csvFastFile);
        });
	}

}
