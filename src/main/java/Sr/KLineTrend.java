/*
 * Keeps one candlestick buffer per period, feeds each completed bar into moving-average,
 * Bollinger, MACD and CCI indicators, and draws the results on a KLChart through series created
 * only for the bits set in a visibility mask. KLineTrendAbstract levels are chained from fast to
 * slow: addRecu runs structure detection and drawing on one level, then passes that level's last
 * bar to the next slower level. Crossings of the fast and slow averages drive peak tracking in
 * vlhia, from which M, W and N shapes are labelled. A suspected M top opens a TransOrderSell,
 * which is re-checked on every later bar of its level until closeProcess reports a stop or a
 * target.
 */
package Sr;

import PaC.InterfacePub;
import PaC.JPanelPub;
import PaC.ListFast;
import PaC.MathUtil;
import PaC.StringUtil;

import java.awt.Color;
import java.util.ArrayList;

public class KLineTrend {
/**
 * One period's bar buffer together with its indicators and chart series; indexArray orders
 * instances and shades their colours.
 */
public static class LoopBufferTimeKLineArray extends DataPub.LoopBufferTimeKLineArrayAbstract{
	/**
	 * Incremented once per constructed instance and never decreased, so indexArray values run 0,
	 * 1, 2 across the program run.
	 */
	static int indexArrayTotal=0;
	final int indexArray;
	public final String name;
	int visibleDefault;
	public ChartUtil.TimeSeriesFast tsf1Close;
	public ChartUtil.TimeSeriesFast tsf1MA5;
	public ChartUtil.TimeSeriesFast tsf1Boll;
	public ChartUtil.TimeSeriesFast tsf1BollL;
	public ChartUtil.TimeSeriesFast tsf1BollH;
	public ChartUtil.TimeSeriesFast tsf1Dot;
	public ChartUtil.TimeSeriesFast tsf11Dot;
	public ChartUtil.TimeSeriesFast tsf1TrendMaSlow;
	public ChartUtil.TimeSeriesFast tsf1TrendMaFast;
	public ChartUtil.TimeSeriesFast tsf2TrendState;
	public ChartUtil.TimeSeriesFast tsf2k1;
	public ChartUtil.TimeSeriesFast tsf2macd;
	public ChartUtil.TimeSeriesFast tsf2macdDif;
	public ChartUtil.TimeSeriesFast tsf2macdDifMa;
	public ChartUtil.TimeSeriesFast tsf2Dot;
	public ChartUtil.TimeSeriesFast tsf2cro;
	public ChartUtil.TimeSeriesFast tsc4Clock;
	ChartUtil.TimeStringSeries tsf2croT;
	ChartUtil.TimeStringSeries tsf1TrendDot;
	ChartUtil.TimeStringSeries tsf1TrendPatDot;
	ChartUtil.TimeStringSeries tsf2test;
	ChartUtil.TimeStringSeries tsf3test;
	Color colorDefault;
	Method.WMA ma5=new Method.WMA(4);
	Method.WMA wma5=new Method.WMA(3);
	Method.Boll boll=new Method.Boll(20);
	Method.Fit1Line ma100=new Method.Fit1Line(100);
	Method.Fit1Line maLfast;
Method.WMA maMacd=new Method.WMA(24);
Method.MACD macd=new Method.MACD(120);
	final SrcD srcD;
	final Method.SMA maFast;
	final Method.WMA maSlow;
	final DataPub.ValueLowHighIndexArray vlhia;
	final DataPub.ValueLowHighIndexArray vlhiaMa;
	/**
	 * Value fed to vlhia on each bar: this level itself, or the faster level's maFast once a fast
	 * level is linked.
	 */
	InterfacePub.GetValueInterface vlhiaVSrc;
 ///-----visible---
	int visible;
	/**
	 * Bit flags combined in visible; each set bit makes initVisible create its series and
	 * visible() feed it. A mask of -1 sets every bit.
	 */
	public static final int visClose=0x10;
	public static final int visMA5=0x1;
	public static final int visMA20=0x2;
	public static final int visBoll=0x4;
	public static final int visMacd=0x8;
	public static final int visTrendDot=0x20;
	public static final int visTest2=0x400;
	public static final int visPatternDot=0x200;
	public static final int visTrendMaSlow=0x40;
	public static final int visTrendMaFast=0x80;
	public static final int visTrendState=0x100;

/**
 * Without a SrcD no series are created and the mask is 0, so drawing calls return at once.
 */
public LoopBufferTimeKLineArray(int size,int timeKLine){
	this(size,timeKLine,0,null,0);
}
/**
 * Passes -1 so every visibility bit is on.
 */
public LoopBufferTimeKLineArray(int size,int timeKLine,SrcD srcD){
	this(size,timeKLine,0,srcD,-1);
}

public LoopBufferTimeKLineArray(int size,int timeKLine,int timeOff,SrcD srcD,int visibleSelect){
	super(size,timeKLine,timeOff);
	this.srcD=srcD;
	this.indexArray=indexArrayTotal++;
	// Short label of the period: seconds, minutes or hours
	String kltStr=null;
	// Integer division picks the unit: 5000 ms gives 5s, 300000 ms gives 5m, 7200000 ms gives 2h;
	// sub-second periods give 0s.
	if(timeKLine/60000==0)
		kltStr=""+(timeKLine/1000)+"s";
	else if(timeKLine/3600000==0)
		kltStr=""+(timeKLine/60000)+"m";
	else
		kltStr=""+(timeKLine/3600000)+"h";
	this.name=kltStr;
	maFast=new Method.SMA(1/14.0);
	maSlow=new Method.WMA(21);
	// The line-fit window is four times the fast average's N.
	maLfast=new Method.Fit1Line(maFast.N*4);
	vlhia=new DataPub.ValueLowHighIndexArray(128, this);
	vlhiaMa=new DataPub.ValueLowHighIndexArray(24, this);
	vlhiaVSrc=this;
	initVisible(visibleSelect);
	addCondition();
	// Remembered so reset() can rebuild the same series.
	visibleDefault=visibleSelect;
}
	// Pattern-dot markers, drawn only while pattern dots are visible
	public void vd(double t,String s){
		if((this.visible&visPatternDot)!=0)
			this.tsf1TrendPatDot.add(t,this.lastMeanV, name+s, null);
	}
	public void vd(double t,String s,Color color){
		if((this.visible&visPatternDot)!=0)
			this.tsf1TrendPatDot.add(t,this.lastMeanV, name+s, color);
	}
	public void vd(double t,double v){
		if((this.visible&visPatternDot)!=0)
			this.tsf1TrendPatDot.add(t,v);
	}
	public void vd(double t,double v,String s){
		if((this.visible&visPatternDot)!=0)
			this.tsf1TrendPatDot.add(t,v, name+s, null);
	}
	public void vd(double t,double v,Color color){
		if((this.visible&visPatternDot)!=0)
			this.tsf1TrendPatDot.add(t,v, null, color);
	}
	public void vd(double t,double v,String s,Color color){
		if((this.visible&visPatternDot)!=0)
			this.tsf1TrendPatDot.add(t,v, name+s, color);
	}

/**
 * visibleDefault is overwritten too, so later reset() calls restore this selection rather than the
 * constructor's.
 */
public void setVisible(int visibleSelect){
	this.visible=visibleSelect;
	this.visibleDefault=visibleSelect;
	this.initVisible(visibleSelect);
	}
/**
 * Creates only series that are still null, so repeated calls with overlapping masks never add a
 * second series; without a SrcD only the mask is stored. Example: indexArray 0 gives shade an =
 * 11/12 and colour index colorRiseArray.length-2; indexArray 1 gives 10/12 and length-4.
 */
public void initVisible(int visibleSelect){
	if(this.srcD!=null){
	double an=(12-this.indexArray-1)/12.0;
	KLChart klChart=this.srcD;
	colorDefault=JPanelPub.change(KLChart.colorRiseArray[KLChart.colorRiseArray.length-(this.indexArray+1)*2], an);
	if((visibleSelect&visClose)!=0&&this.tsf1Close==null)	this.tsf1Close=klChart.addSeries(0, 0, "时间K线<"+timeKLine+"> 的收盘价.", KLChart.colorDefaultArray[12], true);
	if((visibleSelect&visMA5)!=0&&this.tsf1MA5==null) 	this.tsf1MA5=klChart.addSeries(0, 0, null,KLChart.colorDefaultArray[6], true);
	if((visibleSelect&visMA20)!=0&&this.tsf1Boll==null) 	this.tsf1Boll=klChart.addSeries(0, 0, null,new Color(0x6f8a91), true);
	if((visibleSelect&visBoll)!=0){
		if(this.tsf1Boll==null) 	this.tsf1Boll=klChart.addSeries(0, 0, null,new Color(0x6f8a91), true);
		// Bollinger bands imply the middle line, so the MA20 bit is added to the mask stored at
		// the end.
		visibleSelect|=visMA20;
		if(this.tsf1BollL==null) 	this.tsf1BollL=klChart.addSeries(0, 0, null,KLChart.colorDefaultArray[1], true);
		if(this.tsf1BollH==null) 	this.tsf1BollH=klChart.addSeries(0, 0, null,KLChart.colorDefaultArray[2], true);
	}
	if((visibleSelect&visMacd)!=0){
		if(this.tsf2macdDif==null) 	this.tsf2macdDif=klChart.addSeries(3, 0, null,KLChart.colorDefaultArray[2], true);
		if(this.tsf2macdDifMa==null) 	this.tsf2macdDifMa=klChart.addSeries(3, 0, null,KLChart.colorDefaultArray[3], true);
		
		if(this.tsf2cro==null) 	this.tsf2cro=klChart.addSeries(1, 0, null,KLChart.colorDefaultArray[2], true);
		if(this.tsf2croT==null) 	this.tsf2croT=(ChartUtil.TimeStringSeries)klChart.addSeries(1,5,  null,KLChart.colorDefaultArray[3], true);
		
		if(this.tsf2k1==null) 	this.tsf2k1=klChart.addSeries(2, 0, null, new Color(0x2b6fd5), true);
		if(this.tsf2macd==null) 	this.tsf2macd=klChart.addSeries(2, 0, null,KLChart.colorDefaultArray[1], true);
		if(this.tsf2Dot==null) 	this.tsf2Dot=klChart.addSeries(2, -1, null,KLChart.colorDefaultArray[1], true);
		if(this.tsf1Dot==null) 	this.tsf1Dot=klChart.addSeries(0, -1, null,KLChart.colorDefaultArray[2], true);
		if(this.tsf11Dot==null) 	this.tsf11Dot=klChart.addSeries(0, -1, null,KLChart.colorDefaultArray[3], true);
	}
	// Both test series are created together, keyed on tsf3test alone.
	if((visibleSelect&visTest2)!=0&&this.tsf3test==null){
	this.tsf2test=(ChartUtil.TimeStringSeries)klChart.addSeries(2, 5, null,KLChart.colorDefaultArray[0], true);
	this.tsf3test=(ChartUtil.TimeStringSeries)klChart.addSeries(3, 5, null,KLChart.colorDefaultArray[0], true);		
	}
	if((visibleSelect&visTrendDot)!=0&&this.tsf1TrendDot==null) 	this.tsf1TrendDot=(ChartUtil.TimeStringSeries)klChart.addSeries(0, -5, null,KLChart.colorDefaultArray[19], true);
	if((visibleSelect&visPatternDot)!=0&&this.tsf1TrendPatDot==null) 	this.tsf1TrendPatDot=(ChartUtil.TimeStringSeries)klChart.addSeries(0, -6, null,KLChart.colorDefaultArray[19], true);
	if((visibleSelect&visTrendMaSlow)!=0&&this.tsf1TrendMaSlow==null) 	this.tsf1TrendMaSlow=klChart.addSeries(0, 0, null,KLChart.colorRiseArray[3], true);
	if((visibleSelect&visTrendMaFast)!=0&&this.tsf1TrendMaFast==null) 	this.tsf1TrendMaFast=klChart.addSeries(0, 0, null,colorDefault, true);
	if((visibleSelect&visTrendState)!=0&&this.tsf2TrendState==null) 	this.tsf2TrendState=klChart.addSeries(1, 1, null,JPanelPub.change(KLChart.colorRiseArray[KLChart.colorRiseArray.length-(this.indexArray+1)*2], an), true);
	// Created whenever a SrcD exists, regardless of the mask; identifyStructure and the order
	// labels read it.
	if(this.tsc4Clock==null) 	this.tsc4Clock=klChart.addSeries(31, 0, String.valueOf(timeKLine),colorDefault, true);
	}
	this.visible=visibleSelect;
	
}

/**
 * Clears derived state: indicators, peak trackers and derived series, while the close, MA and
 * Bollinger series keep their points.
 */
public void clrMethodVisible(){
	super.reset();
	ChartUtil.resetAll(this.tsf2macdDif,this.tsf2macdDifMa,this.tsf2cro,this.tsf2croT, this.tsf2k1,this.tsf2macd,this.tsf2Dot,this.tsf2test,this.tsf3test,this.tsf1Dot,this.tsf11Dot, this.tsf1TrendDot,this.tsf1TrendPatDot ,this.tsf1TrendMaSlow, this.tsf1TrendMaFast, this.tsf2TrendState,this.tsc4Clock
		,this.rsv, this.ma5, this.wma5, this.boll, this.ma100, this.macd, this.maMacd, this.maFast, this.maSlow, this.maLfast, this.vlhia, this.vlhiaMa,this.cci);
}
@Override
public void reset(){
	super.reset();
	this.clrMethodVisible();
	ChartUtil.resetAll(this.tsf1Close,this.tsf1MA5, this.tsf1Boll, this.tsf1BollL, this.tsf1BollH );
	this.initVisible(this.visibleDefault);
	this.vlhia.setTimeSrc(this);
	this.vlhiaMa.setTimeSrc(this);
}

/**
 * Shared by isLeaveDown and isLeaveUp: negative while isLeaveDown is tracking, positive while
 * isLeaveUp is; calling the other method in that state only prints a stack trace and returns
 * false.
 */
int stateLeave=0;
long lastT;
int stateKL;
/**
 * Trace: at state 0, a last open or close above v returns true and sets -2; each following close
 * above v adds 1, so two in a row reach 0 and return true again, while any close at or below v
 * sets -2.
 */
public boolean isLeaveDown(double v) {
	if(stateLeave==0){
		if(klLast1.o<v||klLast1.c<v){
			stateLeave=-2;
			return true;
		}
	}else if(stateLeave<0){
			if(klLast1.c>v){
				if(++stateLeave==0) return true;
			}else
				 stateLeave=-2;
	}else
		 StringUtil.printStackTrace("状态不能复用.");
	return false;
}
/**
 * Arms (state 1) when the last open is above v or the last close below v, without returning true;
 * once armed, returns true and goes back to 0 when both of the last two closes are below v.
 */
public boolean isLeaveUp(double v) {
	if(stateLeave==0){
		if(klLast1.o>v||klLast1.c<v){
			stateLeave=1;
		}
	}else if(stateLeave>0){
			if(klLast2.c<v&&klLast1.c<v){
				stateLeave=0;
				return true;
			}
	}else
		 StringUtil.printStackTrace("状态不能复用.");
	return false;
}
Method.RSV rsv=new Method.RSV(300);
double lastBollDown;
 /**
  * Conditions registered by addCondition and evaluated lazily through is().
  */
 final ArrayList<ConditionInterface> conditionList=new ArrayList<>(6);
/**
 * First condition: last close above lastBollDown; second: the ma5 average at or below lastMeanV.
 */
void addCondition(){
	conditionList.add(()->{
	if(lastBollDown<klLast1.c) return true;else return false;
	});
	conditionList.add(()->{
	if(ma5.ma<=lastMeanV) return true;else return false;
	});	
}
 public interface ConditionInterface{
	 boolean is();
 }
Method.CCI cci=new Method.CCI(100);
 @Override
void addMethod(){
	final double c=klLast1.c;
	ma5.add(c);
	wma5.add(lastMeanV);
	boll.add(c);
	ma100.add(c);
	macd.add(c);
	maMacd.add(macd);
	maFast.add(c);
	maSlow.add(c);
	maLfast.add(c);
	cci.add(c);
	vlhia.add(vlhiaVSrc);
	count++;
}
/**
 * Appends this bar's points to each series whose bit is set; a mask of 0 draws nothing.
 */
public void visible(double t){
	if(visible==0) return ;
	final double c=klLast1.c;
	if((visible&visClose)!=0) tsf1Close.add(t, lastMeanV);
	if((visible&visTrendMaFast)!=0) tsf1TrendMaFast.add(t, ma100);
	// On a fast-average turn, a slow-trend dot is placed at the midpoint of maFast's two turn
	// times with its mean value; once that series holds two points, the dot is clamped to the last
	// pattern dot, raised to it in an up trend and lowered to it otherwise.
	if(this.maFast.trend(t)!=0){
		vd(t,this.lastMeanV);
		if((visible&visTrendMaSlow)!=0){
		tsf1TrendMaSlow.addDot((maFast.tp+maFast.tp1)/2, maFast.vmean);
			if(tsf1TrendMaSlow.size()>1){
					if(maFast.trend>0) {
						if(tsf1TrendMaSlow.getLast1Value()<tsf1TrendPatDot.getLast1Value())
						tsf1TrendMaSlow.setLastValue(1, tsf1TrendPatDot.getLast1Value());
						}
					else{
						if(tsf1TrendMaSlow.getLast1Value()>tsf1TrendPatDot.getLast1Value())
						tsf1TrendMaSlow.setLastValue(1, tsf1TrendPatDot.getLast1Value());
					}
						
			}
			}
		}
	if((visible&visMA20)!=0) tsf1Boll.add(t, boll);
	if((visible&visBoll)!=0){
		// Bands at two standard deviations: ma 100 and std 1.5 give 103 and 97.
		tsf1BollH.add(t, boll.ma+2*boll.std);
		tsf1BollL.add(t, boll.ma-2*boll.std);
	}
	if((visible&visMacd)!=0){
		tsf2macd.add(t, macd);
		// The slope k of the ma100 line fit is drawn on pane 1.
		tsf2cro.add(t, ma100.k);
	}
}
}
/**
 * A level that can be linked to a faster and a slower level, detects chart shapes on each bar, and
 * opens and tracks simulated short orders with their statistics.
 */
public static class KLineTrendAbstract extends LoopBufferTimeKLineArray{
	double trend=0;
	KLineTrendAbstract klArrayFast;
	KLineTrendAbstract klArraySlow;
	double accel=0;
	Color colorRise,colorRiseB,colorFall,colorFallS,colorFallS1,colorFallT,colorSell,colorBuy,colorErr;
	static final Color colorRiseDefault=new Color(0xfb8cb9),colorFallDefault=KLChart.colorDefaultArray[13],colorSellDefault=new Color(0xf70938),colorBuyDefault=new Color(0x4747db); 
	public KLineTrendAbstract(int size,int timeKLine,SrcD srcD){
		this( size, timeKLine, srcD,-1);
	}
	public KLineTrendAbstract(int size,int timeKLine,SrcD srcD,int visibleSelect){
		this( size, null, timeKLine, srcD,visibleSelect);
	}
	/**
	 * Builds a slower level from a faster one, with the period rounded from (fast period + fast
	 * offset) times the multiplier: 60000 ms, offset 0 and multiplier 5 give 300000 ms. The
	 * multiplier check runs only after construction, since the delegating call must come first.
	 */
	public KLineTrendAbstract(KLineTrendAbstract klArrayFast,double timeKLineMult,int visibleSelect){
		this(klArrayFast.size,klArrayFast,(int)(klArrayFast.timeKLine*timeKLineMult+klArrayFast.timeOff*timeKLineMult+0.5),klArrayFast.srcD,visibleSelect);
		if(timeKLineMult<=1)	StringUtil.excIndexO("与快K线的时长比例timeKLineMult="+timeKLineMult+", 需大于1.");
	}
	KLineTrendAbstract(int size,KLineTrendAbstract klArrayFast,int timeKLine,SrcD srcD,int visibleSelect){
		super(size, timeKLine, 0, srcD, visibleSelect);
		this.setKLineArrayFast(klArrayFast);
		// Shade rises with indexArray: index 0 gives 1/6, index 2 gives 3/6.
		double an=(indexArray+1)/6.0;
		colorFall=JPanelPub.change(colorFallDefault, an);
		colorFallT=JPanelPub.change(colorRiseDefault, an);
		colorSell=JPanelPub.change(colorSellDefault, an);
		colorBuy=JPanelPub.change(colorBuyDefault, an);
		colorFallS=new Color(0x22b8dd);
		colorFallS1=new Color(0x1ae694);
		colorErr=new Color(0xee1196);
	}
	
	public final void setKLineArraySlow(KLineTrendAbstract klArraySlow){
		this.klArraySlow=klArraySlow;
	}
	public final KLineTrendAbstract getKLineArraySlow(){
		return this.klArraySlow;
	}
	/**
	 * Linking a fast level also switches the peak tracker's input to that level's maFast; passing
	 * null switches it back to this level.
	 */
	public final void setKLineArrayFast(KLineTrendAbstract klArrayFast){
		this.klArrayFast=klArrayFast;
		this.vlhiaVSrc=klArrayFast==null?this:klArrayFast.maFast;
	}
	public final KLineTrendAbstract getKLineArrayFast(){
		return this.klArrayFast;
	}
	/**
	 * Links neighbours in order: for (a, b, c), a's slow level is b, b's fast is a, b's slow is c
	 * and c's fast is b. The first level's fast link and the last level's slow link stay as they
	 * were; fewer than two levels do nothing.
	 */
	public final static void setKLineLevelFastToSlow(KLineTrendAbstract ... klA){
		final int n=klA.length;
		if(n<=1) return;
		KLineTrendAbstract klFast=klA[0],klSlow;
		for(int i=0;i<n-1;i++){
			klFast.klArraySlow=klSlow=klA[i+1];
			klSlow.setKLineArrayFast(klFast);
			klFast=klSlow;
		}
	}
	/**
	 * Only when add reports true does this level detect structure, draw and pass its klLast1 bar
	 * on, so each slower level receives the faster level's bars in turn.
	 */
	public void addRecu(double t,DataPub.KLData kld){
		if(this.add(kld)){
			this.identifyStructure(t);
			this.visible(t);
			if(this.klArraySlow!=null)
				this.klArraySlow.addRecu(t,this.klLast1);
		}
	}
	/**
	 * Limits the chain to n levels: n is decremented before the check, so n=2 processes this level
	 * and the next one. Each processed level also loses its close-price bit for good.
	 */
	public void addRecuTest(int n,double t,DataPub.KLData kld){
		if(--n<0) return;
		if(this.add(kld)){
			this.identifyStructure(t);
			this.visible&=~visClose;
			this.visible(t);
			if(this.klArraySlow!=null)
				this.klArraySlow.addRecuTest(n, t,this.klLast1);
		}
	}
	/**
	 * Configures the same n levels as addRecuTest and times their peak trackers by tsc4Clock
	 * instead of the buffer; reset() restores the buffer as time source.
	 */
	public final void setRecuVisibleTest(int n,int visible){
		if(n<=0) return;
		this.initVisible(visible);
		this.vlhia.setTimeSrc(this.tsc4Clock);
		this.vlhiaMa.setTimeSrc(this.tsc4Clock);
		if(this.klArraySlow!=null)
			this.klArraySlow.setRecuVisibleTest(--n,visible);
	}
	/**
	 * Clears derived state on this level and every slower level down the chain.
	 */
	public void clrRecuTest(){
		this.clrMethodVisible();
		if(this.klArraySlow!=null)
			this.klArraySlow.clrRecuTest();
	}
@Override
public void clrMethodVisible(){
	super.clrMethodVisible();
	ChartUtil.resetAll(this.nsRise,this.nsFall, this.transOrderList);
	orderCount=0;
	this.countTransOrderSuccess=0;
}
/**
 * Prints the bar count, orders, wins and win ratio, then wins per day; zero orders or zero days
 * give 0 instead of a division. Example: 8 wins of 20 orders gives 0.400.
 */
void reportTotalSignal(){
	String s=this.name+"K线: 数量"+this.count+". 交易次数"+this.orderCount+", 胜率"+this.countTransOrderSuccess+"("+StringUtil.toStr3d(this.orderCount==0?0:(double)this.countTransOrderSuccess/this.orderCount)+").共"+this.srcD.getCountDays()+"天. 平均"+StringUtil.toStr1d(this.srcD.getCountDays()==0?0:(double)this.countTransOrderSuccess/this.srcD.getCountDays())+"次/天";
	System.out.println(s);
}

/**
 * Lengths of finished swings, rounded from getLastXYLen, collected on each crossing.
 */
DataPub.NumericalStatistic nsRise=new DataPub.NumericalStatistic(4000,"上涨波段长度的统计");
DataPub.NumericalStatistic nsFall=new DataPub.NumericalStatistic(4000,"下跌波段长度的统计");
	int meanLen=17;
	/**
	 * Runs on each completed bar. tsc4Clock alternates 0 and 1 with count. On a crossing of maFast
	 * and maSlow, both peak trackers change state, the state line steps to 0.85 or 0 offset down
	 * by indexArray so levels stack (index 1 gives -0.15 or -1), and the swing length goes to
	 * nsRise when the state is negative, nsFall otherwise. identifyStructure1 runs on every bar,
	 * crossing or not.
	 */
	public void identifyStructure(double t) {
		if(visible!=0)
			this.tsc4Clock.add(t,count&0x1);
		final boolean isCross=this.maFast.isCross(this.maSlow);
		if(isCross){
			final int state=this.maFast.getCrossState();
			vlhia.changeState(state);
			vlhiaMa.addPeakIndex();
			vlhiaMa.changeState(state);
			if((this.visible&visTrendState)!=0)
				this.tsf2TrendState.add(t, (state<0?0:.85)-this.indexArray);
			if((this.visible&visTrendDot)!=0)
			this.tsf1TrendDot.addDot(vlhia.getLastPeakTime(0),vlhia.getLastPeakV(0),colorDefault);
			
			final int idLen=vlhia.getLastIndexLen();
			final double xyLen=vlhia.getLastXYLen(),vLen=vlhia.getLastVLen(),yLen=vLen<0?-vLen:vLen;
			(state<0?this.nsRise:this.nsFall).add((int)(xyLen+0.5));
			if((this.visible&visTest2)!=0){
				this.tsf2test.add(t, idLen,String.valueOf(idLen));
				if(xyLen<3&&(this.visible&visPatternDot)!=0){
					this.tsf1TrendPatDot.add(t,vlhia.getLastPeakV(),name+"_无效",colorSell);
				}
				// The label gives the swing's height in minimum price steps.
				this.tsf3test.add(t, xyLen,StringUtil.toStr1d(yLen/srcD.minPriceChange()));
			}
			// M and W labels sit 0.45 of the last high-low range above the last peak value, minus
			// 1.
			char struc0=vlhia.lastStruc(1);
			if(state>0){
				if(struc0=='M'&&(this.visible&visPatternDot)!=0){
					this.tsf1TrendPatDot.add(t, this.vlhia.lastPeakV()+this.vlhia.lastHL(0)*0.45-1,name+"_Mt"+this.vlhia.lastHL(0),colorSell);
				}
			}else{
				if(struc0=='W'&&(this.visible&visPatternDot)!=0){
					this.tsf1TrendPatDot.add(t, this.vlhia.lastPeakV()+this.vlhia.lastHL(0)*0.45-1,name+"_Wb"+this.vlhia.lastHL(0),colorFallT);
				}
			}
		}else
			if((this.visible&visTrendState)!=0)this.tsf2TrendState.setLastTime(t);
	identifyStructure1(t);
}
/**
 * Marks an N shape once: requires the last high not above peakV, a higher low than the one before,
 * and no 'N' already set. It is also labelled 'z', once, when down/up is below 0.15, down length
 * over up length is below 0.3 and the high lies within max(1.3 steps, 0.4 of the drop) of peakV.
 * Example: up 20, down 2, lengths 10 and 2 give 0.10 and 0.20.
 */
private void sbFNt(double t){
	if(vlhia.lastH()>vlhia.peakV()) return ;
	if(vlhia.lastL(1)>=vlhia.lastL())	return ;
	if(vlhia.lastStruc()=='N') return ;
	vlhia.setStruc('N');
				double up=vlhia.lastUp(),dw=vlhia.lastDown();
				double pdut=(double)vlhia.lastDownLen()/vlhia.lastUpLen();
				double pduv=dw/up;
				if(pduv<0.15&&pdut<0.3&&vlhia.lastH()-vlhia.peakV()<MathUtil.max(srcD.minPriceChange()*1.3,dw*0.4)){
					if(vlhia.lastStrucSecond()=='z') return;
					vlhia.setStrucSecond('z');
					vd(t,"=zd"+vlhia.lastUpLen()+"_"+vlhia.lastDownLen()+"_"+StringUtil.toStr2d(pduv)+"_"+StringUtil.toStr2d(pdut),maFast.ma<=ma100.ma?KLChart.colorDefaultArray[18]:KLChart.colorDefaultArray[3]);
				}
}
/**
 * Marks N when the low is higher than the previous one and the high is at least as high.
 */
private void sbFN1(double t){
	if(vlhia.lastL(1)>=vlhia.lastL()||vlhia.lastH(1)>vlhia.lastH())	return ;
	if(vlhia.lastStruc()=='N') return ;
	vlhia.setStruc('N');
				vd(t,"N",KLChart.colorDefaultArray[18]);
	}
/**
 * Orders are checked first, on every bar, so a stop or target is seen before new shapes;
 * forEachRemove gets true for each order whose closeProcess returned nonzero. While maFast is
 * falling nothing else runs.
 */
public void identifyStructure1(double t) {
	if(!this.transOrderList.isEmpty()){
		this.transOrderList.forEachRemove(to->{
			if(to.closeProcess()!=0)
			return true;
			return false;
		});
	}
	if(maFast.isFall()) {
		return;
	}else{
		sbFNt(t);
		if(vlhia.lastL(1)<vlhia.lastL(0)){
			vlhia.lastH(0);
			vlhia.peakV();
		}
		return;
	}
}
/**
 * Suspected M top: needs a rise of at least five minimum steps, a reversal under way with the
 * value below maFast, 0.65 of the rise above -dw, and the new high near peakV. If lastMeanV sits
 * more than half the rise and three steps above the prior low, it marks 'm', so one order per
 * structure, and opens a short TransOrderSell.
 */
private void sbMt(double t){
	double up=vlhia.lastUp();
	if(up<srcD.minPriceChange()*5) return;
	double dw=vlhia.lastDown();
	double dHH;
	if(vlhia.getReverseLen()>0&&vlhia.v()<maFast.ma&&up*0.65>-dw&&MathUtil.pv(dHH=vlhia.lastH()-vlhia.peakV())<MathUtil.max(dw*0.2,srcD.minPriceChange()*3)){
		if(vlhia.lastStruc(0)=='m')  return;
		if(lastMeanV>vlhia.lastL(1)+up*0.5&&lastMeanV>vlhia.lastL(1)+srcD.minPriceChange()*3){
			vlhia.setStruc('m');
			if((this.visible&visPatternDot)!=0)
			this.tsf1TrendPatDot.add(t, lastMeanV+srcD.minPriceChange()/3.0,name+"_M?_"+(vlhia.peakV()-vlhia.lastH())/srcD.minPriceChange(),(Color)this.tsc4Clock.paint);
			transOrderList.add(new TransOrderSell("疑似M头开空",t,this,new double[0]));
		}
	}
}
/**
 * Open simulated shorts of this level; orderCount numbers every order opened and
 * countTransOrderSuccess counts those closed at target.
 */
final ListFast.ArrayListFast<TransOrderSell>  transOrderList=new ListFast.ArrayListFast<>(16);
	int orderCount=0;
	int countTransOrderSuccess;
/**
 * The second rise must be below 0.65 of the first, so a first rise of 10 steps allows at most 6.5;
 * the first must exceed four steps and the two highs lie within max(0.2 of the second rise, three
 * steps). The M is confirmed once vlhia.v() is at least one step below the last low, and only once
 * per structure.
 */
private void sbMd(double t){//检测M沿下跌
	double up1=vlhia.lastUp(1),up0=vlhia.lastUp(),dw=vlhia.lastDown();
	double dHH;
	if(up1>srcD.minPriceChange()*4&&up1*0.65>up0&&MathUtil.pv(dHH=vlhia.lastH(1)-vlhia.lastH())<MathUtil.max(up0*0.2,srcD.minPriceChange()*3)){
		int ulen1=vlhia.lastUpLen(1),dlen1=vlhia.lastDownLen(),ulen=vlhia.lastUpLen();
				if(maFast.isChangeState())
					vd(t, this.klCurrent.l, "卖"+vlhia.lastDownLen(0)+"+"+vlhia.lastUpLen(0)+"+"+vlhia.getLen(),colorErr);
		if((vlhia.lastL()-srcD.minPriceChange()>= vlhia.v())&&vlhia.lastStruc(0)!='M'){
			vlhia.setStruc('M');
			if((this.visible&visPatternDot)!=0){
				tsf1TrendPatDot.add(vlhia.lastHT(1),vlhia.lastH(1),name+"_Mt1",colorFallT);
				tsf1TrendDot.add(vlhia.lastLT(0),vlhia.lastL(0),name+"_Mb_"+StringUtil.toStr1d(up1)+"_"+StringUtil.toStr1d(dw)+"_"+StringUtil.toStr1d(up0)+"="+StringUtil.toStr2d(dw/up1),(Color)tsc4Clock.paint);
				tsf1TrendDot.add(vlhia.lastLT(0),vlhia.lastL(0)-srcD.minPriceChange()/3,name+"_Mb_"+ulen1+"_"+dlen1+"_"+ulen+"="+StringUtil.toStr2d(dlen1/(double)ulen1)+"_"+StringUtil.toStr2d((double)ulen/dlen1),(Color)tsc4Clock.paint);
				tsf1TrendDot.add(vlhia.lastHT(0),vlhia.lastH(0),name+"_Mt2",colorFallT);
				tsf1TrendPatDot.add(t, this.klCurrent.c,name+"_M",colorFallS1);
			}
		}
	}
}

/**
 * Draws the И mark when the high is lower than before and the last low stays above peakV.
 */
void sbFN(double t){//是否是N
	if(vlhia.lastH(1)>vlhia.lastH(0)){
		if(vlhia.lastL(0)>vlhia.peakV()){
			vd(t, lastMeanV-1, "И",colorFall);
			vlhia.getReverseLen();
		}
	}else{
		if(vlhia.lastL(1)<vlhia.lastL(0)){
			vlhia.lastUp(1);
			vlhia.lastUp(0);
		}
	}
}
}
/**
 * Simulated short order opened from its level's current bar; its prices are fixed at construction
 * from the peak tracker.
 */
static class TransOrderSell{
	final String name;
	final double priceOpen;
	final double priceLoss;
	final double priceLtp;
	final int visIndex;
	final KLineTrendAbstract kl;
	final int orderIndex;
	final double[] featureA;
	/**
	 * Entry one step above the bar's open, stop at the higher of lastH and peakV, target 0.8 step
	 * below the last low. visIndex remembers the open label so visClose can recolour it.
	 */
	public TransOrderSell(String name, double tv,KLineTrendAbstract kl,double[] featureA){
		this.name=name;
		priceOpen=kl.klCurrent.o+kl.srcD.minPriceChange();
		priceLoss=Math.max(kl.vlhia.lastH(),kl.vlhia.peakV());
		priceLtp=kl.vlhia.lastL()-kl.srcD.minPriceChange()*0.8;
		if((kl.visible&LoopBufferTimeKLineArray.visPatternDot)!=0){
			visIndex=kl.tsf1TrendPatDot.getCount();
			kl.tsf1TrendPatDot.add(tv, kl.lastMeanV,kl.name+"_open",(Color)kl.tsc4Clock.paint);
		}else
			visIndex=-1;
		this.kl=kl;
		orderIndex=kl.orderCount++;
		this.featureA=featureA;
	}
	/**
	 * Counts maFast state changes seen while the order is open.
	 */
	int stateTrend=0;
	/**
	 * Relabels the open mark with X and orderIndex for a stop (negative state) or √ for a target,
	 * recolours it, and adds a close label at tsc4Clock's last period.
	 */
	void visClose(int state){
		if(visIndex>=0&&(kl.visible&LoopBufferTimeKLineArray.visPatternDot)!=0){
			JPanelPub.VisibleStringData vsd=kl.tsf1TrendPatDot.getVisibleStringData(visIndex);
		if(state<0){
			vsd.s=kl.name+"_open"+"=X"+orderIndex;
			vsd.color=this.kl.colorFallS1;
		}else{
			vsd.s=kl.name+"_open"+"=√"+orderIndex;
			vsd.color=this.kl.colorErr;
		}
			if(visIndex>=0&&(kl.visible&LoopBufferTimeKLineArray.visPatternDot)!=0)
			this.kl.tsf1TrendPatDot.add(kl.tsc4Clock.getLast0Period(), kl.lastMeanV,"平仓"+orderIndex,(Color)this.kl.tsc4Clock.paint);
		}
	}
	/**
	 * Returns -1 when the bar's low is above the stop, 1 when its high is below the target and at
	 * least three steps under the entry, else 0 to stay open. Example: entry 100, step 1, last low
	 * 97 gives target 96.2; a high of 96 returns 1, while a high of 97.5 keeps the order open.
	 */
	public int closeProcess(){
		final DataPub.KLData klc=kl.klCurrent;
	if(klc.l>priceLoss) {visClose(-1);return -1;}
	if(kl.maFast.isChangeState()) stateTrend++;
	if(klc.h<priceLtp&&priceOpen-klc.h>=kl.srcD.minPriceChange()*3){
		visClose(1);
		this.kl.countTransOrderSuccess++;
		return 1;
	}
	return 0;
	}
}
}
