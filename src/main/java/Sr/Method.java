/*
 * Streaming indicators over a series of doubles: the MAabstract subclasses take one input per add,
 * update their current output ma and mostly append it to resultBuff, and MAabstract lets callers
 * test how ma crosses another value, how a value crosses zero, and whether it crosses back. The
 * subclasses cover exponential, simple, weighted and triple-smoothed averages, rolling line and
 * parabola least-squares fits, range oscillators, MACD variants, a turning-point smoother, rolling
 * standard deviation and rolling lows and highs, and the composite ones feed each input into inner
 * instances of these classes. Where a class tracks isInit, the first add after construction or
 * reset seeds all of its state from that one value, so reset must run before an instance is reused
 * on a new series. Cross, Line1 and the static distance and weight functions stand outside that
 * hierarchy, while SmoothBand, MaArray and MacdArray also plot into chart series when given a
 * KLChart.
 */
package Sr;

import PaC.InterfacePub;
import PaC.ListFast;
import PaC.StringUtil;

import java.awt.Color;

/**
 * Holder for the indicator types; it has no state of its own and every nested class is static.
 */
public class Method {
	/**
	 * Sign-tracking crossing detector for two plain values, used by Fit2Line to watch its
	 * derivatives cross zero; only state decides the results.
	 */
	public static class Cross implements InterfacePub.ResetInterface {
		/**
		 * Last reported direction: 1 after an upward crossing, -1 after a downward one, 0 after
		 * construction or reset.
		 */
		private int state;
		/**交叉后的再次穿越计数*/
		private int crossAgain;
		@Override
		public void reset() {
			state=0;
			crossAgain=0;
		}
		/**取当前的交叉状态*/
		public final int getCrossState(){return state;}
		/**fast穿越slow 返回true,否则false.*/
		public boolean isCross(MAabstract fast,MAabstract slow){
			// All isCross overloads delegate to cross, so each call also advances state; checking
			// the same bar twice lets the second call see the already updated state and return
			// false.
			if(cross(fast.getValue(), slow.getValue())!=0)return true;
			return false;
		}
		/**fast穿越slow 返回true,否则false.*/
		public boolean isCross(double fast,MAabstract slow){
			if(cross(fast, slow.getValue())!=0)return true;
			return false;
		}
		/**fast穿越slow 返回true,否则false.*/
		public boolean isCross(MAabstract fast,double slow){
			if(cross(fast.getValue(), slow)!=0)return true;
			return false;
		}
		/**fast穿越slow 返回true,否则false.*/
		public boolean isCross(double fast,double slow){
			if(cross(fast, slow)!=0)return true;
			return false;
		}
		/**fast上穿slow 返回1,下穿返回-1,否则0.*/
		public final int cross(double fast, double slow) {
			// Only a move away from the stored side is reported. From state 0 the else branch
			// runs, so the first event can only be downward: fast 5, slow 3 returns 0 and keeps
			// state 0; then fast 2, slow 3 returns -1; then fast 4, slow 3 returns 1.
			if (state < 0) {
				if (slow < fast) {
					crossAgain = 0;
					return state = 1;
				} 
			} else {
				if (slow > fast) {
					crossAgain = 0;
					return state = -1;
				} 
			}
			// Equal values never count as a crossing, and staying on the current side returns 0
			// without touching state.
			return 0;
		}
	}
	/**
	 * Base of the streaming indicators: subclasses implement add(double), set ma and isInit and
	 * usually push ma into resultBuff, while this class keeps the crossing states that compare ma
	 * with other values and an optional min/max record of ma.
	 */
	public static abstract class MAabstract extends ListFast.BufferDouble implements InterfacePub.ResetInterface,InterfacePub.GetValueInterface {
		/**
		 * Current output; getValue calls StringUtil.excIndexO instead of returning it while isInit
		 * is false.
		 */
		double ma;
		boolean isInit=false;
		/**交叉状态. 位1(值2)表示状态有变化, 符号表示方向: >0上升, <0下降.*/
		private int state;
		@Deprecated private int stateSlow;
		/**0轴交叉状态*/
		private int stateZero;
		/**交叉后的再次穿越计数*/
		private int crossAgain;
		
		public MAabstract(){super(100);}
		public final boolean isEmpty(){return !isInit;}
		public final boolean isInit(){return isInit;}
		@Override
		public void reset() {
			// Returns the instance to its pre-first-add state; subclasses that override reset call
			// this first and then clear their own buffers and inner indicators.
			super.reset();
			isInit=false;
			
			resultBuff.clear();
			
			state=0;
			stateSlow=0;
			
			crossAgain=0;
			stateZero=0;
			
			// Sentinels far outside normal data, so the first recordMinV or recordMaxV after reset
			// replaces them with ma unless ma lies beyond a quarter of Long.MAX_VALUE.
			minV=Long.MAX_VALUE>>2;
			maxV=Long.MIN_VALUE>>2;
			}
		/** add 入一个数据. 返回ma*/
		public final double add(InterfacePub.GetValueInterface v){return add(v.getValue());}
		/** 子类实现add入一个数据. 返回ma*/
		public abstract double add(double v);
		/** 初始化后生效,取当前ma值,随add更新. */
		@Override
		@Deprecated
		public final double getLast0(){if(!isInit)StringUtil.excIndexO("没有数据");return ma;}
		/** 初始化后生效,取当前ma值,随add更新. */
		@Override
		public final double getValue(){if(!isInit)StringUtil.excIndexO("没有数据");return ma;}
		
		/** 状态有变化返回true,否则false. 随交叉判断更新.*/
		public final boolean isChangeState(){
			// True only for the call that detected the crossing: cross and getCrossState set bit
			// 1, and the next call that finds no crossing clears it.
			if((state & 2)!=0)return true;
			return false;
		}
		/** 是否上升方向?*/
		public final boolean isRise(){
			// State 0, before any crossing after reset, counts as neither rising nor falling.
			if(state>0)return true;
			return false;
		}
		/** 是否下降方向?*/
		public final boolean isFall(){
			if(state<0)return true;
			return false;
		}
		/**取交叉状态. 上穿后为3, 下穿后为负值, 无变化时清除位1.*/
		public final int getCrossState(){return state;}
		/**取交叉状态. 上穿后为3, 下穿后为负值, 无变化时清除位1.*/
		public final int getCrossState(InterfacePub.GetValueInterface slow){return getCrossState(slow.getValue());}
		/**取交叉状态. 上穿后为3, 下穿后为负值, 无变化时清除位1.*/
		public final int getCrossState(MAabstract slow){return getCrossState(slow.ma);}
		/**取交叉状态. 上穿后为3, 下穿后为负值, 无变化时清除位1.*/
		public int getCrossState(double slow) {
			// Same transitions as cross, but the whole state is returned on every call, so one
			// value carries direction and change flag. Example from state -536870912 with ma 10:
			// slow 9 gives 3, so isChangeState and isRise are true; a following slow 11 would then
			// flip to falling.
			if (state < 0) {
				if (slow < ma) {
					crossAgain = 0;
					state = 3;
				} else
					state = state & ~2;// 清除状态变化位
			} else {
				if (slow > ma) {
					crossAgain = 0;
					state = (-1 << 29) + 2;
				} else
					state = state & ~2;// 清除状态变化位
			}
			return state;
		}
		public boolean isCross(InterfacePub.GetValueInterface slow){
			if(cross(slow.getValue())!=0)return true;
			return false;
		}
		public boolean isCross(double slow){
			if(cross(slow)!=0)return true;
			return false;
		}
		/**slow与ma交叉 返回3或负值,否则0.*/
		public final int cross(InterfacePub.GetValueInterface slow){return cross(slow.getValue());}
		/**slow与ma交叉 返回3或负值,否则0.*/
		public final int cross(MAabstract slow){return cross(slow.ma);}
		/**slow与ma交叉 返回3或负值,否则0.*/
		public final int cross(double slow) {
			// Returns 3 when ma moves above slow, the new negative state when it moves below,
			// otherwise 0; it shares state with getCrossState and isCross, so these methods
			// consume one common history.
			if (state < 0) {
				if (slow < ma) {
					crossAgain = 0;
					state = 3;
					return 3;
				} else
					state = state & ~2;// 清除状态变化位
			} else {
				if (slow > ma) {
					crossAgain = 0;
					// (-1<<29)+2 is negative with bit 1 set, so after the flag is cleared the
					// value stays negative for isFall.
					state = (-1 << 29) + 2;
					return state;
				} else
					state = state & ~2;// 清除状态变化位
			}
			return 0;
		}
		/**取fast与ma的交叉状态: 1上方, -1下方.*/
		@Deprecated public final int getCrossSlowState(){return stateSlow;}
		/**取fast与ma的交叉状态: 1上方, -1下方.*/
		@Deprecated public final int getCrossSlowState(InterfacePub.GetValueInterface fast){return getCrossSlowState(fast.getValue());}
		/**取fast与ma的交叉状态: 1上方, -1下方.*/
		@Deprecated public final int getCrossSlowState(MAabstract fast){return getCrossSlowState(fast.ma);}
		/**取fast与ma的交叉状态: 1上方, -1下方.*/
		@Deprecated public final int getCrossSlowState(double fast){
			// Deprecated fast-versus-ma tracker with its own stateSlow; it touches neither state
			// nor crossAgain.
			if(stateSlow<0){if(fast>ma)stateSlow=1;}
			else{if(fast<ma)stateSlow=-1;}
			return stateSlow;
		}
		@Deprecated public boolean isCrossFast(InterfacePub.GetValueInterface fast){
			if(crossFast(fast.getValue())!=0)return true;
			return false;
		}
		@Deprecated public boolean isCrossFast(MAabstract fast){
			if(crossFast(fast.ma)!=0)return true;
			return false;
		}
		@Deprecated public boolean isCrossFast(double fast){
			if(crossFast(fast)!=0)return true;
			return false;
		}
		/**fast上穿ma 返回1,下穿返回-1,否则0.*/
		@Deprecated public final int crossFast(InterfacePub.GetValueInterface fast){return crossFast(fast.getValue());}
		/**fast上穿ma 返回1,下穿返回-1,否则0.*/
		@Deprecated public final int crossFast(MAabstract fast){return crossFast(fast.ma);}
		/**fast上穿ma 返回1,下穿返回-1,否则0.*/
		@Deprecated public final int crossFast(double fast){
			// Returns 1 only when fast goes from below to above ma, -1 only when it goes from
			// above (or the initial 0) to below; equality never changes stateSlow.
			if(stateSlow<0){
				if(fast>ma){stateSlow=1;return 1;}
				else return 0;
			}
			if(fast<ma){stateSlow=-1;return -1;}
			else return 0;
		}

		/**
		 * Restarts the re-crossing test without waiting for the next crossing.
		 */
		public void clrCrossAgain(){crossAgain=0;}
		/** 交叉后是否再次穿越. 再次穿越时返回true.*/
		public boolean isCrossAgain(InterfacePub.GetValueInterface v) {
			return isCrossAgain(v.getValue());
		}
		/** 交叉后是否再次穿越. 再次穿越时返回true.*/
		public boolean isCrossAgain(double v) {
			// Two stages after the last crossing: stage 1 once v is below ma while state is
			// negative (above ma otherwise), stage 2 when v then comes back to or past ma. With
			// state negative and ma 10: v 9 sets 1, v 10 sets 2 and returns true. Stage 2 sticks
			// until a crossing, crossZero or clrCrossAgain clears crossAgain.
			if(crossAgain==0){
				if(state<0){
					if(v<ma)crossAgain=1;
					}
				else{
					if(v>ma)crossAgain=1;
					}
			}
			else if(state<0){if(v>=ma)crossAgain=2;}
			else{if(v<=ma)crossAgain=2;}
			// Stage 1 alone returns false; only the return to ma counts as crossing again.
			if(crossAgain>1)return true;
			return false;
		}

		/**取0轴交叉状态: 1正区域, -1负区域.*/
		public final int getCrossZeroState(){return stateZero;}
		/**取0轴交叉状态: 1正区域, -1负区域.*/
		public final int getCrossZeroState(InterfacePub.GetValueInterface k){return getCrossZeroState(k.getValue());}
		/**取0轴交叉状态: 1正区域, -1负区域.*/
		public final int getCrossZeroState(MAabstract k){return getCrossZeroState(k.ma);}
		/**取0轴交叉状态: 1正区域, -1负区域.*/
		public final int getCrossZeroState(double k) {
			// Zero-axis tracker with its own stateZero; it returns the current zone, so it reports
			// 0 until k first goes below zero and the same 1 or -1 while the zone holds. A zone
			// change also zeroes crossAgain.
			if (stateZero < 0) {
				if (k > 0) {
					crossAgain = 0;
					return stateZero = 1;
				} 
			} else {
				if (k < 0) {
					crossAgain = 0;
					return stateZero = -1;
				} 
			}
			return stateZero;
		}
		/** k穿越0轴 返回true,否则false.*/
		public boolean isCrossZero(InterfacePub.GetValueInterface k){
			if(crossZero(k)!=0)return true;
			return false;
		}
		/** k穿越0轴 返回true,否则false.*/
		public boolean isCrossZero(double k){
			if(crossZero(k)!=0)return true;
			return false;
		}
		/** k上穿0轴返回1,下穿返回-1,否则0.*/
		public final int crossZero(InterfacePub.GetValueInterface k){return crossZero(k.getValue());}
		/** k上穿0轴返回1,下穿返回-1,否则0.*/
		public final int crossZero(MAabstract k){return crossZero(k.ma);}
		/** k上穿0轴返回1,下穿返回-1,否则0.*/
		public final int crossZero(double k){
			// Returns 0 when the zone did not change; it shares stateZero with getCrossZeroState,
			// so on one bar whichever runs first consumes the crossing.
			if (stateZero < 0) {
				if (k > 0) {
					crossAgain = 0;
					return stateZero = 1;
				} 
			} else {
				if (k < 0) {
					crossAgain = 0;
					return stateZero = -1;
				} 
			}
			return 0;
		}
		
		/** 极值记录的最小值*/
		double minV;
		/** 极值记录的最大值*/
		double maxV;

		/** 记录ma的最小值*/
		public final void recordMinV(){
			if(ma<minV)minV=ma;
		}
		/** 记录ma的最大值*/
		public final void recordMaxV(){
			if(ma>maxV)maxV=ma;
		}
		/** state<0 时记录ma的最小值,否则记录最大值*/
		public final void recordMinMaxV(){
			// Records the extreme that fits the current direction: the low while state is
			// negative, the high otherwise, state 0 included.
			if(state<0){
				if(ma<minV)minV=ma;
			}
			else if(ma>maxV)maxV=ma;
		}

		/** 复位极值记录为ma*/
		public final void resetMinMaxV(){
			// Call after a crossing to start a new extreme record from the current ma.
			minV=ma;
			maxV=ma;
		}
	}
	/**支持参数n 初始化的抽象类 */
	public static abstract class MAabstractN extends MAabstract {
		/**
		 * Period fixed at construction; constructors taking a weight derive it, for instance EMA
		 * uses (int)(2/w).
		 */
		final int N;
		public MAabstractN(int n){
			// Accepts 1 through 199999; otherwise StringUtil.excIndexO is called before N is
			// assigned.
			if(n<=0||n>=200_000)StringUtil.excIndexO("输入的均线天数n "+n+",需0< n <20000");
			N=n;
			}
		/** 取初始化的均线天数N*/
		public int getN(){return N;}
	}
	
	//---------------------------- 实现均线的类 ---------------------------------
	public static class EMA extends MAabstractN {
		/**
		 * Fraction of the gap between a new input and ma that each add moves ma by.
		 */
		final double weight;
		/**
		 * Period n maps to weight 2/n: n 10 gives 0.2; n 2 gives 1.0, which the range check
		 * rejects, so 3 is the smallest accepted period.
		 */
		public EMA(int n){this(2.0/n);}
		/** 输入权重0-1.*/
		public EMA(double w){
			// The period is derived before the weight is checked, so N is (int)(2/w): w 0.3 gives
			// N 6.
			super((int) (2/w));
			if(w<=0||w>=1)StringUtil.excIndexO("输入的权重w "+w+",需0< w <1.0");
			weight=w;
		}
		@Override
		public double add(double v) {
			// The first value becomes ma directly, so the average starts at the series' first
			// value instead of climbing from zero.
			if(!isInit){
			    isInit=true;ma=v;resultBuff.put(v);return v;
			}
			// With weight 0.2, ma 10 and v 15 the step adds 5*0.2, giving 11.
			ma+=(v-ma)*weight;
			resultBuff.put(ma);
			return ma;
		}
	}
	/**带动量的EMA. */
	public static class EMAM extends EMA {
		/**
		 * Accumulated correction that carries the recent gap between inputs and the average into
		 * later steps; only reset clears it.
		 */
		double momentum;
		public EMAM(int n){this(2.0/n);}
		/** 输入权重0-1.*/
		public EMAM(double w){super((int) (2/w));}
		public final void reset(){
			super.reset();
			momentum=0;
			}
		@Override
		public double add(double v) {
	        if(!isInit){
	            isInit=true;
			    ma=v;
			    resultBuff.put(v);
	            return v;
	        }
	        //MA_new=MA_old+a*(P-MA_old) + a*go.
	        ma+=(v-ma)*weight;
	        momentum+=(v-ma)*weight;
	        ma+=momentum*weight;
	        resultBuff.put(ma);
	        return ma;
		}
	}
	/**周期5, 只记录首个值. */
	public static class D53 extends MAabstractN {
		public D53(){
			super(5);
		}
		final ListFast.LoopBufferDouble inBuffA=new ListFast.LoopBufferDouble(5);
		@Override
		public double add(double v) {
			// Only the first input sets ma and resultBuff; every later add returns that first
			// value unchanged until reset.
			if(!isInit){
				isInit=true;
				inBuffA.fill(v);
				ma=v;resultBuff.put(v);return v;
				}
			return ma;
		}
	}
	/** 三重平滑的移动平均线, 附带趋势判断*/
	public static class SMA extends MAabstractN {
		/**
		 * weightR caches 1-weight, which each add uses three times.
		 */
		final double weight,weightR;
		@Deprecated
		public SMA(int n){this(1.0/n/1.5);}
		/** 输入权重0-1.*/
		public SMA(double w){
			// Period is (int)(1/w/1.5); SMA(int n) passes w=1/(1.5n), so n comes back as the
			// period, subject to truncation.
			super((int) (1/w/1.5));
			if(w<=0||w>=1)StringUtil.excIndexO("输入的权重w "+w+",需0< w <1.0");
			weight=w;
			weightR=1.0-w;
			}
		double ma1,ma2,momentum;
		@Override
		public double add(double v) {
	        // The first input seeds all three passes and the trend tracker: trend 0 and vmean,
	        // vmin and vmax equal to that input.
	        if(!isInit){
	            isInit=true;
			    ma=v;
			    ma1=v;
			    ma2=v;
			    resultBuff.put(v);
			    trend=0;
			    vmean=vmin=vmax=v;
	            return v;
	        }
	        // Each pass blends the previous pass's result with the same weighted input, so overall
	        // ma becomes ma*(1-w)^3 + v*(1-(1-w)^3). With w 0.5, ma 10 and v 18 the passes give
	        // 14, 16 and 17.
	        double dv=v*weight;
	        //1 : sma1=ma*(1-W)+W*close;
	        //2 : sma2=sma1*(1-W)+W*close;
	        //3 : ma=sma2*(1-W)+W*close;
	        v-=ma;
	        ma1=ma*weightR+dv;
	        ma2=ma1*weightR+dv;
	        ma=ma2*weightR+dv;
	        resultBuff.put(ma);
	        return ma;
		}
		/**
		 * Signed hysteresis counter for trend(): negative while falling, positive while rising, 0
		 * until the first trend call after initialisation.
		 */
		int trend=0;
		/**
		 * vmin and vmax are the extreme ma values of the current swing, vdf the ma distance a
		 * reversal must exceed, vp1/tp1 a swing extreme that beat the previous mark by more than
		 * vdf*0.15, tp the t of the latest extreme.
		 */
		public double vmax,vmin,vp1,vdf=0.8,tp=0,tp1=0;
		public double vmean;

		/**
		 * Consecutive calls past the vdf threshold needed to confirm a reversal; with 1 a single
		 * call is enough, and a call back inside the threshold restarts the count.
		 */
		int trendN=1;
		
		/**趋势转折判断: 转为上升返回1, 转为下降返回-1, 否则0.*/
		public int trend(double t){
			// trend reads ma, so call it after add for the same t. The first call picks a side by
			// comparing ma with vmax, which holds the seeding value, and marks tp and tp1 at t.
			if(trend==0){
				if(ma<vmax){
					trend=-trendN;
					vmin=ma;
				}
				else{
					trend=trendN;
					vmax=ma;
					}
				tp1=tp=t;
			}
			else if(trend<0){
				// A rise of more than vdf above the swing low counts toward reversal: with vmin 10
				// and vdf 0.8, ma 10.9 turns the trend up and returns 1, while ma 10.8 does not.
				if(ma>vmin+vdf){
					// On reversal vmean becomes the midpoint of the finished swing's high and low
					// and vmax restarts at the current ma.
					if(++trend==0){
						trend=trendN;
						vmean=(vmax+vmin)/2;
						vmax=ma;
						return 1;
					}
				}
				else{
					trend=-trendN;
					if(ma<vmin){
						vmin=ma;
						tp=t;
						// vp1 moves only when the new low undercuts it by more than vdf*0.15, 0.12
						// with the default vdf.
						if(ma<vp1-vdf*0.15){
							vp1=ma;
							tp1=t;
						}
					}
				}
			}
			else {
				// Mirror of the falling branch: a drop of more than vdf below the swing high
				// counts toward turning down and returns -1 on reversal.
				if(ma<vmax-vdf){
					if(--trend==0){
						trend=-trendN;
						vmean=(vmax+vmin)/2;
						vmin=ma;
						return -1;
					}
				}
				else{
					trend=trendN;
					if(ma>vmax){
						vmax=ma;
						tp=t;
						if(ma>vp1+vdf*0.15){
							vp1=ma;
							tp1=t;
						}
					}
				}
			}
			return 0;
		}
		
	}
	/** 三重平滑的移动平均线*/
	public static class SMA1 extends MAabstractN {
		final double weight,weightR;
		public SMA1(int n){this(2.0/n);}
		/** 输入权重0-1.*/
		public SMA1(double w){
			// Same triple smoothing as SMA, but the period maps to weight 2/n as in EMA.
			super((int) (2/w));
			if(w<=0||w>=1)StringUtil.excIndexO("输入的权重w "+w+",需0< w <1.0");
			weight=w;
			weightR=1.0-w;
			}
		double ma1,ma2;
		@Override
		public double add(double v) {
	        if(!isInit){
	            isInit=true;
			    ma=v;
			    ma1=v;
			    ma2=v;
			    resultBuff.put(v);
	            return v;
	        }
	        // The input is multiplied by the weight once and reused by all three passes.
	        v*=weight;
	        //1 : sma1=ma*(1-W)+W*close;
	        //2 : sma2=sma1*(1-W)+W*close;
	        //3 : ma=sma2*(1-W)+W*close;
	        ma1=ma*weightR+v;
	        ma2=ma1*weightR+v;
	        ma=ma2*weightR+v;
	        resultBuff.put(ma);
	        return ma;
		}
		
	}
	/**Simple Moving Average, 简单移动平均线 */
	public static class MA extends MAabstractN {
		/**
		 * Holds the last N inputs; filled with the first value so an average exists from the first
		 * add.
		 */
		final ListFast.LoopBufferDouble inBuffA;
		/**
		 * Weight maps to the nearest whole period: w 0.3 gives (int)(3.83) = 3.
		 */
		public MA(double w){this((int) (1/w+0.5));}
		/** 输入周期.*/
		public MA(int n){
			super(n);
			if(n<=0||n>=200_000)StringUtil.excIndexO("输入的均线天数n "+n+",需0< n <20000");
			inBuffA=new ListFast.LoopBufferDouble(n);
			}
		/**
		 * Running sum of the window, kept at N times ma.
		 */
		double total;
		@Override
		public double add(double v) {
	        if(!isInit){
	            isInit=true;
			    // Seeding with N copies makes total v*N, so early averages lean toward the first
			    // value until its copies leave the window.
			    inBuffA.fill(v);
			    total=v*N;
			    ma=v;
			    resultBuff.put(v);
	            return v;
	        }
	        // putR's return is subtracted as the value leaving the window: with N 3 holding 5, 5,
	        // 5, adding 8 gives total 18 and ma 6.
	        total+=v-inBuffA.putR(v);
	        ma=total/N;
	        resultBuff.put(ma);
	        return ma;
		}
	}
	/**Weighted Moving Average 加权移动平均线 */
	public static class WMA extends MA {
		/**
		 * WMA maps a weight to (int)(2/w+0.5), twice the period MA derives from the same w.
		 */
		public WMA(double w) {
			this((int) (2/w+0.5));
		}
		public WMA(int n) {
			super(n);
		}
		@Override
		public double add(double v) {
	        if(!isInit){
	            isInit=true;
			    inBuffA.fill(v);
			    ma=v;
			    resultBuff.put(v);
	            return v;
	        }
	        // da[p] is read as the newest buffered value, and the walk goes backward one slot per
	        // step, wrapping from 0 to N-1.
	        double[]da=inBuffA.getArray();
	        int p=inBuffA.getPoint();
	        // Values are taken relative to v so the sums stay small; v then adds 0 to total but
	        // N-1 to wTotal. The loop runs N-1 times with weights N-2 down to 0, so the last value
	        // reached carries no weight.
	        double y=v,yoff=v,total=0,wTotal=N-1;
	        for(int i=N-1;i-->0;){
	        	y=da[p]-yoff;    	
	            total+=y*i;
	            wTotal+=i;
	            if(p--==0)p=N-1;
	        }
	        inBuffA.put(v);
	        // N 3, previous newest 9, v 12: wTotal 2+1+0 = 3, total (9-12)*1 = -3, ma -1+12 = 11,
	        // i.e. (2*12+9)/3.
	        ma=total/wTotal +yoff;
	        resultBuff.put(ma);
	        return ma;
		}
		/**
		 * Same weighting as add; WMA1 overrides it with an oldest-to-newest walk.
		 */
		public double add1(double v) {
	        if(!isInit){
	            isInit=true;
			    inBuffA.fill(v);
			    ma=v;
			    resultBuff.put(v);
	            return v;
	        }
	        double[]da=inBuffA.getArray();
	        int p=inBuffA.getPoint();
	        double y=v,yoff=v,total=0,wTotal=N-1;
	        for(int i=N-1;i-->0;){
	        	y=da[p]-yoff;    	
	            total+=y*i;
	            wTotal+=i;
	            if(p--==0)p=N-1;
	        }
	        inBuffA.put(v);
	        ma=total/wTotal +yoff;
	        resultBuff.put(ma);
	        return ma;
		}
		/** 高斯权重, σ=0.618*/
		final double getW(double distance){
			// Gaussian falloff exp(-d²/(2σ²)): distance 0 gives 1, distance 1 gives about 0.27.
			double σ=0.618;
			return Math.exp(distance*distance/(-2.0*σ*σ));
		}
	}
	/**
	 * Linear weighted average in which the new input weighs N instead of N-1.
	 */
	public static class WMA1 extends WMA {
		public WMA1(int n) {
			super(n);
		}
		@Override
		public double add(double v) {
	        if(!isInit){
	            isInit=true;
			    inBuffA.fill(v);
			    ma=v;
			    resultBuff.put(v);
	            return v;
	        }
	        //线性加权, 权重在循环中逐步递减
	        double[]da=inBuffA.getArray();
	        int p=inBuffA.getPoint();
	        // wTotal starts at N, giving v weight N and the previous values N-2 down to 0. N 3,
	        // previous 9, v 12: wTotal 4, total -3, ma 11.25, i.e. (3*12+9)/4.
	        double y=v,yoff=v,total=0,wTotal=N;
	        for(int i=N-1;i-->0;){
	        	y=da[p]-yoff;    	
	            total+=y*i;
	            wTotal+=i;
	            if(p--==0)p=N-1;
	        }
	        inBuffA.put(v);
	        ma=total/wTotal +yoff;
	        resultBuff.put(ma);
	        return ma;
		}
		@Override
		public double add1(double v) {
	        if(!isInit){
	            isInit=true;
			    inBuffA.fill(v);
			    ma=v;
			    resultBuff.put(v);
	            return v;
	        }

	        // Alternative weighting: v is stored first, then all N slots are visited once, oldest
	        // first, with weights 1 to N, so v weighs N.
	        double total=0,wTotal=0;

	        inBuffA.put(v);
	        double[]da=inBuffA.getArray();
	        int p=inBuffA.getPoint();
	        double y=v,yoff=v;
	        // Stepping p forward after the put starts just past the newest slot, read here as the
	        // oldest; a window a, b, v gives (a+2b+3v)/6, computed relative to v.
	        for(int i=0;i!=N;){
	        	if(++p==N)p=0;
	        	y=da[p]-yoff;    	
	            total+=y*++i;
	            wTotal+=i;
	        }
	        ma=total/wTotal +yoff;
	        resultBuff.put(ma);
	        return ma;
		}
	}
	/**波浪平滑: 按转折点平滑曲线, 结果写入resultMA */
	public static class WaveMA extends MAabstractN {
		final ListFast.LoopBufferDouble inBuffA;
		/**
		 * Phase: negative while following a fall; otherwise, including the initial 0, the rising
		 * branch runs.
		 */
		int state;
		double lastV;
		int count;
		/**
		 * lastPIndex0 and lastPV0 are the count and value of the latest extreme, lastPIndex1 and
		 * lastPV1 those of the one before; lastPV holds the latest extreme or counter-move value.
		 */
		int lastPIndex0;
		double lastPV,lastPV0;
		
		int lastPIndex1;
		double lastPV1;
		
		/**
		 * Inputs since the latest extreme; reaching N flips the phase.
		 */
		int trendRCount;
		/**
		 * Output series: add appends one point per call and may overwrite earlier points to
		 * reshape the last swing.
		 */
		final ChartUtil.TimeSeriesFast resultMA;
		@SuppressWarnings("unused")
		final ChartUtil.TimeSeriesFast tsf10dot;

		/**初始化波浪平滑 */
		public WaveMA(int n,ChartUtil.TimeSeriesFast result,ChartUtil.TimeSeriesFast tsf10dot){
			super(n);
			// Accepts 4 through 19999; result must be given because every add writes into it.
			if(n<=3||n>=200_00)StringUtil.excIndexO("输入的波浪平滑天数n "+n+",需2< n <20000");
			if(result==null)StringUtil.excIndexO("resultMA==null.");
			
			inBuffA=new ListFast.LoopBufferDouble(n);
			resultMA=result;
			this.tsf10dot=tsf10dot;
		}
		public final void reset(){
			super.reset();
			state=0;
			
			resultMA.reset();
			}
		/**
		 * Shifts the latest extreme into the previous slots, records v at the current count as the
		 * new latest extreme and restarts trendRCount.
		 */
		void setTrend(double v){
			trendRCount=0;
			lastPIndex1=lastPIndex0;
			lastPIndex0=count;
			
			lastPV1=lastPV0;
			lastPV0=v;
		}
		/**
		 * Each point needs a time, so only add(t, v) is accepted.
		 */
		@Override public double add(double v) {StringUtil.excIndexO("方法不可以");return ma;}
		public double add(double t,double v) {
	        // First call: every turning point starts at v and index 0, and state 0 sends the
	        // following inputs to the rising branch.
	        if(!isInit){
	            isInit=true;
			    inBuffA.fill(v);
			    ma=v;
			    resultBuff.put(v);
			    
				count=0;
				state=0;
				
				trendRCount=0;
				lastV=v;
				
				lastPIndex0=0;
				lastPV=v;
				lastPV0=v;
				
				lastPIndex1=0;
				lastPV1=v;
	        }
	        else if(state<0)
	        {
	        	// In a fall, an input at or above the previous input is a counter-move; a lower
	        	// one takes the else branch and becomes the latest extreme.
	        	if(v>=lastV)
	        	{
					// A flat repeat before any counter-move neither counts nor changes anything
					// but ma.
					if(trendRCount!=0||v!=lastV)
					{
						// N counter-move inputs without a lower one flip the phase to rising
						// further down.
						if(++trendRCount<N) 
						{
							if(v!=lastV)
							{
								lastPV=v;
								// If the bounce stays below the previous extreme lastPV1, ma
								// becomes the midpoint of the latest low and v, and trailing
								// results below v, back to lastPIndex1, are overwritten with it.
								if(lastPV1>v)
								{
									ma=(lastPV0+v)/2;
									//逆推,重写之前高于v的结果值
									int i=count,j=0;
									if(i>lastPIndex1)
										while(!(resultMA.getLastValue(j)>=v))
										{
											resultMA.setLastValue(j,ma);
											if(--i==lastPIndex1)break;j++;
										}
								}
								else {
									// Otherwise the bounce reaches lastPV1: the code finds how far
									// back stored results stay above v, redraws that stretch as a
									// straight ramp from the latest low up toward v, then looks
									// further left for a local low and, if the new segment spans
									// at least N points, switches to rising from there.
									double vL=lastPV0;
									ma=v;
									int i=lastPIndex1,len=resultMA.size(),n=0;
									n=count-lastPIndex1; 
									while(i!=0&&!(resultMA.getLastValue(n++)<=v)){--i;}
									int is=i;
									len=count-is+1;
									// Ramp step per point: vL 10, v 13, len 4 overwrite three
									// points, newest first, with 12.25, 11.5 and 10.75.
									double deri=(v-vL)/len;
									n=0;
									while(i<count){resultMA.setLastValue(n++,v-=deri);i++;}
									//从右向左寻找转折点
									n=len;
									// Walks left past the ramp while each older result is no
									// higher than the one after it, leaving is at the local low
									// and vL at its value.
									while(is-->0){
										v=resultMA.getLastValue(n++);
										if(v>vL)break;
										vL=v;
									}
									
									is++;
									int len2=count-is+1;
									if(len2>=N)
									{
										state=1;
										setTrend(v);
										lastPIndex1=is;
										lastPV1=vL;
									}
									lastPIndex0=is;
									lastPV0=vL;
								}
							}
							else
								ma=v;
						}
						else {//过N个点没有新低,转为上升
							state=1;
							setTrend(v);
							ma=v;
						}
					}
					else ma=v;
				}
	        	else {//下跌创新低
					// A lower input in a fall restarts the counter and becomes the latest extreme
					// without shifting the previous one.
					trendRCount=0;
					lastPIndex0=count;
					lastPV0=v;
					
					lastPV=v;
					
					ma=v;
				}
	        }
	        else {
	        	// In the rising phase an input at or above the latest high becomes the new
	        	// extreme.
	        	if(v>=lastPV0){
	        		trendRCount=0;
					lastPIndex0=count;
					lastPV0=v;
					
					lastPV=v;
					
					ma=v;
				}
	        	else if(trendRCount!=0||v!=lastV)
				{//上涨没有更新高点
					// Counter-move in a rise; the cases mirror the falling branch with the
					// comparisons reversed.
					if(++trendRCount<N)
					{
						if(v!=ma)
						{
							lastPV=v;
							// A pullback that stays above the previous extreme: ma becomes the
							// midpoint of the high and v, and trailing results above v back to
							// lastPIndex1 are overwritten with it.
							if(lastPV1<v)
							{
								ma=(lastPV0+v)/2;
								int i=count,j=0;
								if(i>lastPIndex1)
									while(!(resultMA.getLastValue(j)<=v))
									{
										resultMA.setLastValue(j,ma);
										if(--i==lastPIndex1)break;j++;
									}
							}
							else if(lastPIndex1==0||count-lastPIndex1>N)
							{
								// With no previous extreme within N points, ma first takes one
								// step from lastPV1 toward lastPV0; it is then replaced by an
								// average of v, the results from the newest back to lastPIndex0
								// and the older results that stay above that estimate.
								ma=lastPV1+(lastPV0-lastPV1)/(lastPIndex0-lastPIndex1+1);
								int i=count;
								double vTotal=v;
								int len=resultMA.size(),n=0;
								while(i>=lastPIndex0){vTotal+=resultMA.getLastValue(n);i--;n++;}
								//向左累加高于ma的点
								while(i!=0){
									double v0=resultMA.getLastValue(n);
									if(v0<=ma){i++;n--;break;}
									vTotal+=v0;
									--i;n++;
								}
								ma=vTotal/(n+2);
								// Moving from the oldest summed result toward the newest, results
								// below the average are skipped; from the first one at or above
								// it, every result up to the newest is set to the average.
								while(true){
									if(++i<=count){
										if(!(resultMA.getLastValue(--n)>=ma)) continue;
										i--;n++;
									}
									while(++i<=count)resultMA.setLastValue(--n,ma);
									break;
								}
							}
						}
						else ma=v;
					}
					else {//过N个点没有新高,转为下降
						// N inputs without a new high switch the phase to falling, with v recorded
						// as the latest extreme.
						state=-1;
						setTrend(v);
						ma=v;
					}
				}
        		else ma=v;
	        }
			// Each call appends exactly one point at t after any rewriting, and advances count,
			// which indexes the turning points.
			resultMA.add(t, ma);  
			lastV=v;
	        count++;
	        return ma;
		}
	}

	
	//-------------------------- 拟合直线 ----------------------------
	public static class Line1 {
		/**
		 * xOff centres x for precision; b stays NaN until a constructor, set or fit assigns it,
		 * which getY checks.
		 */
		double xoff,b=Double.NaN;
		double k;
		public Line1() {}
		/**一元一次方程的两点式. */
		public Line1(double x1,double y1,double x2,double y2) {
			// Equal x values would make the slope divide by zero, so they are refused.
			if(x1==x2)
			StringUtil.excIndexO("不能是垂直的直线. x1=x2="+x1);
			// Centring on the midpoint makes b the y value at (x1+x2)/2: for (0,1) and (2,5), xoff
			// 1, k 2, b 3, and getY(2) = 3+2*1 = 5.
			xoff=(x1+x2)/2;
			x1-=xoff;x2-=xoff;
			k=(y1-y2)/(x1-x2);
			b=y2-k*x2;
		}
		/**
		 * Restores the unset marker, so getY calls StringUtil.excIndexO until the line is set
		 * again.
		 */
		public final void reset(){b=Double.NaN;k=0;}
		/**一元一次方程的两点式. */
		public void set(double x1,double y1,double x2,double y2) {
			if(x1==x2)
			StringUtil.excIndexO("不能是垂直的直线. x1=x2="+x1);
			xoff=0;
			k=(y1-y2)/(x1-x2);
			b=y2-k*x2;
		}
		/**返回直线上x处的y*/
		public double getY(double x) {
			if(Double.isNaN(b)) StringUtil.excIndexO("尚未设置值. ");
			x-=xoff;
			return b+k*x;
		}
		
		/**
		 * Least-squares y=b+kx over tsf points from indexStart up to but excluding indexEnd; x is
		 * centred on the midpoint of the first and last period and y offset by the first value,
		 * and that offset is added back into b.
		 */
		public void fit(ChartUtil.TimeSeriesFast tsf,int indexStart,int indexEnd) {
			if(indexStart>=indexEnd) 
				StringUtil.excIndexO("没有数据. "+indexStart+", indexEnd "+indexEnd);
			xoff=(tsf.getPeriodF(indexStart)+tsf.getPeriodF(indexEnd-1))/2;
			double yoff=tsf.getValueF(indexStart);
			double x=0,
				xx_sum = 0,
                xy_sum = 0,
                x_sum = 0,
                y_sum = 0;
			// N is the point count and is shared with the orthogonal-fit methods below.
			N=indexEnd-indexStart;
			for (int i = indexStart; i<indexEnd; i++) {
                x = tsf.getPeriodF(i)-xoff;
                double y = tsf.getValueF(i)-yoff;
    			x_sum += x;
                y_sum += y;
                xx_sum += x * x;
                xy_sum += x * y;
            }
            // v is the determinant N*Σx²-(Σx)²; it is 0 when all x are equal, for instance with a
            // single point, and the line then becomes flat at yoff.
            double v=N*xx_sum-x_sum*x_sum;
            b=(v==0?0:(xx_sum * y_sum - x_sum * xy_sum ) / v)+yoff;
            k=v==0?0:(N * xy_sum - x_sum * y_sum) / v;
		}
		/**
		 * Two passes: an ordinary fit as in fit, then a refit in which each point is weighted by
		 * its distance from the first line, so far-off points pull less.
		 */
		public void fitW(ChartUtil.TimeSeriesFast tsf,int indexStart,int indexEnd) {
			if(indexStart>=indexEnd) 
				StringUtil.excIndexO("没有数据. "+indexStart+", indexEnd "+indexEnd); 
			xoff=(tsf.getPeriodF(indexStart)+tsf.getPeriodF(indexEnd-1))/2;
			double yoff=tsf.getValueF(indexStart);
			double xx_sum = 0,
                xy_sum = 0,
                x_sum = 0,
                y_sum = 0;
			N=indexEnd-indexStart;
			for (int i = indexStart; i<indexEnd; i++) {
				double x = tsf.getPeriodF(i)-xoff;
                double y = tsf.getValueF(i)-yoff;
                x_sum += x;
    			y_sum += y;
                xx_sum += x * x;
                xy_sum += x * y;
            }
            double v=N*xx_sum-x_sum*x_sum;
            b=(v==0?0:(xx_sum * y_sum-x_sum*xy_sum) / v)+yoff;
            k=v==0?0:(N * xy_sum - x_sum * y_sum) / v;
            
            //按误差加权再拟合一次
            double std=0;
            for (int i = indexStart; i<indexEnd; i++) {
                v=tsf.getValueF(i)-getY(tsf.getPeriodF(i));
                std+=v*v;
            }
            // Scale is three times the root-mean-square residual: a point one RMS off gets
            // distance 1/3 and weight about 0.86, one three RMS off gets distance 1 and weight
            // about 0.27.
            std=Math.sqrt(std/N)*3;
            if(std==0)return;//各点都在直线上, 加权不改变结果
            double w_sum=0;
            xx_sum = 0;
            xy_sum = 0;
            x_sum = 0;
            y_sum = 0;
			for (int i = indexStart; i<indexEnd; i++) {
				double x = tsf.getPeriodF(i),y = tsf.getValueF(i);
                // Weights use the first-pass b and k, which are replaced only after this loop.
                double w=getW((getY(x)-y)/std);
                x-=xoff; y-=yoff;
                w_sum += w;
    			x_sum += x*w;
                y_sum += y*w;
                xx_sum += x * x*w;
                xy_sum += x * y*w;
            }
            // Weighted normal equations, with the weight total w_sum in place of the point count.
            v=w_sum*xx_sum-x_sum*x_sum;
            b=(v==0?0:(xx_sum * y_sum-x_sum*xy_sum) / v)+yoff;
            k=v==0?0:(w_sum * xy_sum - x_sum * y_sum) / v;
		}
        /** 高斯权重, σ=0.618*/
        double getW(double distance){
            double σ=0.618;
            return Math.exp(distance*distance/(-2.0*σ*σ));
        }
        /** 直线ax+by+c=0的系数*/
        double a,c;
        /**
         * The orthogonal fit below keeps its line as a*x+b*y+c=0, and b is the same field getY
         * uses as intercept, so lineFit replaces the y=b+kx line.
         */
        double mean_x, mean_y;
        double Dxx, Dxy, Dyy;
        int N;

        /**
         * Coordinates for the orthogonal fit; they and N must be set before lineFit, which reads
         * the first N entries.
         */
        double[] xa;
        double[] ya;
		/**
		 * Distance within which a point keeps full weight; weightedLineFitOneStep sets it.
		 */
		double tau; //测量单点到直线的控制参数
        /**
         * Plain centroid of the first N points; lineFit stops on N 0 before this could divide by
         * zero.
         */
        void mean_xy()
        {
            int size=N;
            mean_x=0;mean_y=0;
                for(int i=0;i<size;i++) //calculate mean value for x1,x2
                {
                        mean_x+=xa[i];
                        mean_y+=ya[i];
                }
                        mean_x/=size;
                        mean_y/=size;
        }
        /**
         * Centroid weighted by w² per point, w being 1 within tau of the current line and tau/d
         * beyond it; a, b and c must already hold a line.
         */
        void weightedMean_xy()
        {
            int size=N;
            mean_x=0;mean_y=0;
            double sum_wx = 0, sum_wy = 0, sum_w = 0;
            for (int i = 0; i < size; i++) //calculate mean value for x1,x2
            {
                double x = xa[i];
                double y = ya[i];
                double d = Math.abs(a * x + b * y + c);
                // With tau 1, a point at distance 4 gets w 0.25 and enters with w² 0.0625.
                double w = d<tau? 1 : tau/d; 
                sum_wx += w * w * x;
                sum_wy += w * w * y;
                sum_w += w * w; 
            }
            mean_x = sum_wx / sum_w;
            mean_y = sum_wy / sum_w;
        }
        /**
         * Adds the scatter sums about (mx, my) onto Dxx, Dxy and Dyy without clearing them, so
         * callers zero them first.
         */
        void Dxxyyxy(double mx,double my)
        {
            int size=N;
                for(int i=0;i<size;i++)
                {
                        double x=xa[i];
                        double y=ya[i];
                        Dxx+=(x-mx)*(x-mx);
                        Dxy+=(x-mx)*(y-my);
                        Dyy+=(y-my)*(y-my);
                        
                }
        }
        /**
         * Weighted scatter sums about (mx, my) with the same w² as weightedMean_xy; they
         * accumulate too, so callers zero them.
         */
        void weightedDxxxyyy(double mx,double my)
        {
            int size=N;
            for(int i=0;i<size;i++)
            {
                    double x=xa[i];
                    double y=ya[i];
                    
                    double d = Math.abs(a * x + b * y + c);
                    double w = d<tau? 1 : tau/d; 
                    w*=w;
                    Dxx+=w*(x-mx)*(x-mx);
                    Dxy+=w*(x-mx)*(y-my);
                    Dyy+=w*(y-my)*(y-my);
                    
            }
        }
        /**
         * Total least-squares line through the centroid: the unit normal (a,b) is the eigenvector
         * of the scatter matrix for its smaller eigenvalue, which minimises the summed squared
         * perpendicular distances.
         */
        boolean lineFit() //核心是算a,b,c,a**2+b**2=1;
        {

                int size=N;
                if(size==0)
                {
                        a=0;b=0;c=0;
                        return false;
                }
                mean_xy();
                Dxx=0;Dxy=0;Dyy=0;
                Dxxyyxy(mean_x,mean_y);
                // Smaller eigenvalue of [[Dxx,Dxy],[Dxy,Dyy]]; (Dxy, lambda-Dxx) satisfies the
                // first row of the eigen-equation, so dividing by its length den gives the unit
                // normal.
                double lambda=(Dxx+Dyy-Math.sqrt((Dxx-Dyy)*(Dxx-Dyy)+4*Dxy*Dxy))/2;
                double den=Math.sqrt(Dxy*Dxy+(lambda-Dxx)*(lambda-Dxx));
                // den near zero means Dxy is near zero and the smaller spread lies along x.
                if (Math.abs(den)<1.e-5)
                {
                        // If the two spreads are also about equal there is no preferred direction;
                        // the fit reports false and leaves a, b and c unchanged.
                        if (Math.abs(Dxx/Dyy-1.)<1.E-5)
                        {
                                return false;
                        }
                        else
                        {
                                // Otherwise the points spread along y and the line is vertical, x
                                // = mean_x.
                                a=1;b=0;c=-mean_x;
                        }
                }
                else {
                        a=Dxy/den; b=(lambda-Dxx)/den;c=-a*mean_x-b*mean_y;
                }
                return true;
        }
        /**
         * One reweighting pass: weights come from the line held in a, b and c on entry, and the
         * new line replaces it only at the end.
         */
        boolean weightedLineFitOneStep(double tau)
        {
            this.tau = tau;
            int size = N;
            if (size == 0)
            {
                a = 0; b = 0; c = 0;
                return false;
            }
            weightedMean_xy(); //其中每个点有一个权重 w = tau/|ax+by+c|
            Dxx = 0; Dxy = 0; Dyy = 0;
            weightedDxxxyyy(mean_x, mean_y); //每一项乘以其权重 w^2
            double lambda = (Dxx + Dyy - Math.sqrt((Dxx - Dyy) * (Dxx - Dyy) + 4 * Dxy * Dxy)) / 2;
            double den = Math.sqrt(Dxy * Dxy + (lambda - Dxx) * (lambda - Dxx));
            if (Math.abs(den) < 1.e-5)
            {
                if (Math.abs(Dxx / Dyy - 1.) < 1.E-5)
                {
                    return false;
                }
                else
                {
                    a = 1; b = 0;
                    c = -a * mean_x - b * mean_y;
                }
            }
            else {
                a = Dxy / den; b = (lambda - Dxx) / den;
                c = -a * mean_x - b * mean_y;
            }
            return true;
        }
        /**
         * Starts from the unweighted fit, then runs N reweighting passes; a degenerate pass stops
         * with false and keeps the last line found.
         */
        boolean weightedLineFit(double tau) {
            boolean ret = lineFit(); //先做一次初始的非加权的LS拟合
            if (!ret)
                return false;
            for (int i = 0; i < N; i++) {
                ret = weightedLineFitOneStep(tau);
                if (!ret)
                    return false;
            }
            return true;
        }
	}
    
	/**
	 * Rolling least-squares line over the last N inputs; ma is the line's value at position xMa
	 * inside the window.
	 */
	public static class Fit1Line extends FitLineAbstract {
		/**
		 * Default futureX 0.236 is stored by FitLineAbstract as 0.5+0.236/2 = 0.618.
		 */
		public Fit1Line(double w){this((int) (2.0/w+0.5), 0.236);}
		public Fit1Line(int n){this(n, 0.236);}
		/** 输入周期.*/
		public Fit1Line(int n,double futureX){
			super(n, futureX);
		}

		
		/**
		 * Marks the line unset and clears the window; the next add seeds it again.
		 */
		public final void reset(){super.reset();b=Double.NaN;k=0;}

		//f(x)=b+kx;
		double b,k;
		/**
		 * Sums of x, y, x² and xy with y relative to yoff; total() rebuilds them from inBuffA,
		 * addSum extends them one point at a time.
		 */
		double xx_sum = 0,
	            xy_sum = 0,
	            x_sum = 0,
	            y_sum = 0;
		@Override
		public double add(double v) {
			if(!isInit){
				isInit=true;
				inBuffA.fill(v);
				yoff=v;
				b=v;k=0;ma=v;resultBuff.put(v);
				// Seeding fills the window with N copies, so dCount starts at N and the window
				// counts as full.
				dCount=N;
				getXMa();
				return v;
				}
			inBuffA.put(v);
			// After a manual clrSum/addSum fit dCount may differ from N; each add then increments
			// it and recomputes xMa.
			if(dCount!=N){
				dCount++;
				getXMa();
			}
		    // Every add rebuilds the sums from the whole buffer, O(N) per call; Fit1LineF replaces
		    // this with an incremental update.
		    total();
		    fitF();
			// With N 10 and the default futureX, xMa = 9*0.618*0.01 = 0.05562, about 5.6 steps
			// from the oldest point toward the newest.
			ma=b+k*xMa;
			resultBuff.put(ma);
			return ma;
		}

		/**
		 * Starts a manual fit: afterwards addSum takes values oldest first and fit computes b and
		 * k.
		 */
		public final void clrSum(){
			dCount=0;
			xEnd=0;
			xx_sum = 0;
            xy_sum = 0;
            x_sum = 0;
            y_sum = 0;
			}
		/**必须先clrSum()清理,才能重新计算b,k值*/
		public void addSum(double y) {
			// The first value after clrSum sits at x 0 and becomes yoff, so later values are
			// summed relative to it.
			double x=xEnd;
			if(x==0.0)yoff=y;
			y-=yoff;
			x_sum += x;
            y_sum += y;
            xx_sum += x * x;
            xy_sum += x * y;
            xEnd+=xStep;
            dCount++;
		}
		/**addSum后,求参数b,k */
		public final void fit() {
            // One point gives a flat line through it.
            if(dCount==0)
				StringUtil.excIndexO("没有待拟合的数据");
            if(dCount==1)
            {
            	b=yoff;
            	k=0;
            	return;
            }
            // Zero Σx² with two or more points means the values were buffered rather than summed,
            // as Fit1WLine.addSum does, so the sums are rebuilt from inBuffA through total().
            if(xx_sum==0) {
            	if(inBuffA.getContentSize()==0)
    				StringUtil.excIndexO("没有待拟合的数据");
            	total();
            	if(xx_sum==0)
            		StringUtil.excIndexO("类需实现加权统计参数的方法totalW().");
            	}
            fitF();
		}
		/**
		 * Closed-form least squares with dCount as the point count; a zero determinant leaves a
		 * flat line at yoff.
		 */
		final void fitF() {
	        double v=dCount*xx_sum-x_sum*x_sum;
	        if(v!=0){
	        	b=(xx_sum * y_sum - x_sum * xy_sum ) / v+yoff;
	            k=(dCount * xy_sum - x_sum * y_sum) / v;
	        }else {b=yoff;k=0;}
		}
		/**
		 * Rebuilds the sums for the dCount newest buffered values; more than N cannot come from an
		 * N-slot buffer, so that is refused.
		 */
		final void total(){
			if(dCount>N)
				StringUtil.excIndexO("输入拟合值的数量"+dCount+" >设置的拟合长度N "+N
						+". 不能用此方法统计参数.");
			// xEnd lies one step past the newest point, which gets x = (dCount-1)*xStep.
			xEnd=dCount*xStep;
			x_sum = 0;
            y_sum = 0;
            xx_sum = 0;
            xy_sum = 0;
            total0();
		}
		/**从最新的数据向前累加统计参数*/
		void total0(){
			// Walks from the newest value backward: the newest becomes yoff with y 0 at
			// xEnd-xStep, each older one one xStep lower; for N 3 the x values are 0.02, 0.01 and
			// 0.
			double []da=inBuffA.getArray();
			int p=inBuffA.getPoint();

			double x=xEnd,y=da[p];yoff=y;y=0;

			// p wraps from 0 to N and da[p-1] is read, so indices stay inside the array; each
			// iteration loads the y for the next one at its end.
			for (int i = 0; i != dCount; p--,i++){
				if (p == 0)	p = N;

				x -= xStep;
				x_sum += x;
				y_sum += y;
				xx_sum += x * x;
                xy_sum += x * y;
                y=da[p-1]-yoff;
            }
		}
        /** 取一次项系数k 函数y=b+kx*/
        public double k(){return k;}
        
        public double getX(double y) {
            if(dCount==0)
            	StringUtil.excIndexO("尚未拟合. ");
            // Inverse of getYF: the position where the line reaches y, shifted so getYF's position
            // N-1 maps to 0 (b 10, k 100, N 10, y 12 give 2-9 = -7); a flat line returns N*N.
            return k==0?N*N:(y-b)/(k*xStep)-N+1;
        }
        @Override
        double getYF(double x) {
        	return b+k*x*xStep;
        }
        
        /**返回实际点与线性拟合预测点值的误差平方和的均方根*/
        public final double getVariance(){
        	if(dCount==0)
            	StringUtil.excIndexO("尚未拟合. ");
        	double err_sum=0;
        	// Root-mean-square residual of the newest min(dCount, N) buffered values against getYF
        	// at their positions, the newest at dCount-1.
        	int len=dCount>N?N:dCount;
        	int x=dCount;
        	for(int i=0;i!=len;i++){
        		double err=inBuffA.getLast(i)-getYF(--x);err_sum+=err*err;
        	}
        	return Math.sqrt(err_sum/len);
        }
        
        public final double getXYLen() {
            if(dCount==0)
            	StringUtil.excIndexO("尚未拟合. ");
            // xLen is the fitted span in x, yLen the fitted change from position 0 to dCount-1; a
            // flat fit gives 0, e.g. dCount 10: sqrt(0.01²)-0.01.
            double xLen=dCount*xStep,yLen=getYF(0)-getYF(dCount-1);
            double xx=xLen*xLen;
            return Math.sqrt(xx*xx+yLen*yLen)-xx;
        }
        /**
         * x is in the line's own x units, not in positions.
         */
        public final double getDistance(double x,double y){
        	return Math.abs((k*x-y+b)/Math.sqrt(k*k+1));
        }
        public final void getFitLine(ChartUtil.TimeSeriesFast srcX,ChartUtil.TimeSeriesFast result) {
        	result.clear();
        	checkFit();
        	// Aligns the newest N periods of srcX with positions 0..N-1; with fewer periods the
        	// leading positions are skipped, so 4 periods and N 10 write positions 6 to 9.
        	int size = srcX.getItemCount(),is=size-N,n=0;
        	if (is<0){n=-is;is=0;}
        	while(is!=size)result.add(srcX.getPeriodF(is++), getYF(n++));
        }
        public final void getFitLine(ChartUtil.TimeSeriesFast srcX,double variance,ChartUtil.TimeSeriesFast resultL
        		,ChartUtil.TimeSeriesFast resultH) {
        	resultL.clear();resultH.clear();
        	checkFit();
        	// The band covers only the newest j periods, j = (int)((N-1)*0.618)-5: N 20 gives j 6
        	// and positions 0 to 5, N 10 gives j 0 and writes nothing.
        	int size = srcX.getItemCount(),j=(int) ((N-1)*0.618)-5,is=size-j;
        	if (is<0){j+=-is;is=0;}
        	for(;is!=size;is++){
        		double p=srcX.getTimePeriod(is);
        		double y=getYF(j++);
        		resultL.add(p, y-variance);
        		resultH.add(p, y+variance);
        	}
        }
        
        /**用srcY最近的数据重新拟合,结果写入result*/
		public void getFitLine(ChartUtil.TimeSeriesFast srcX,ListFast.BufferDouble srcY,ChartUtil.TimeSeriesFast result) {
			// Refits from scratch: reset clears window and sums, then the newest len values of
			// srcY go through addSum oldest first, len being limited by N, srcY's content and
			// srcX's count.
			result.clear();
			reset();
			result.setPaint(Color.cyan);
			int size = srcX.getItemCount(), is = size - Math.min(N, srcY.getContentSize());
			if (is < 0)
				is = 0;
			int len = size - is;
			if (len <= 0) {
				StringUtil.printStackTrace("无输入待拟合数据");
				return;
			}
			clrSum();
			int ilast = len;
			// ilast counts down, so the oldest chosen value, getLast(len-1), is added first and
			// lands at x 0.
			for (int i = is; i != size; i++) addSum(srcY.getLast(--ilast));
			fit();
			int xs = 0;
			for (; is != size; is++)result.add(srcX.getPeriodF(is),getYF(xs++));
		}
	}
    
	/**
	 * Weighted variant: each window position gets a fixed Gaussian weight by age, and manual fits
	 * buffer their values instead of summing them.
	 */
	public static class Fit1WLine extends Fit1Line {
		public Fit1WLine(double w) {this((int) (2.0/w), 0.236);}
		public Fit1WLine(int n) {this(n, 0.236);}
		/** 输入周期. */
		public Fit1WLine(int n, double futureX) {
			super(n, futureX);
			weightA=new double[n];
			int n0=N-1;
			// Weight by age i with the newest at 0: getW(i/(N-1)) gives 1 for the newest and about
			// 0.27 for the oldest.
			for(int i=N;i-->0;)weightA[i]=getW((double)i/n0);
		}

		final double[]weightA;
		
		/**
		 * Same backward walk as the base total0, with the i-th newest value weighted by
		 * weightA[i].
		 */
		@Override
		void total0(){
			double []da=inBuffA.getArray();
			int p=inBuffA.getPoint();

			double x=xEnd,y=da[p],w_sum=0;yoff=y;y=0;

			for (int i = 0; i != dCount; p--,i++){
				if (p == 0)	p = N;

				x -= xStep;
				double w=weightA[i];
				w_sum += w;
				x_sum += x*w;
				y_sum += y*w;
				xx_sum += x * x*w;
                xy_sum += x * y*w;
                y=da[p-1]-yoff;
            }
			//fitF()以dCount为权重和, 加权和按比例缩放到权重和为dCount
			w_sum=dCount/w_sum;
			x_sum*=w_sum;y_sum*=w_sum;xx_sum*=w_sum;xy_sum*=w_sum;
		}
		
		/**
		 * Manual fits keep their values in inBuffA, so at most N fit; the sums stay zero and fit()
		 * rebuilds them through total().
		 */
		@Override
		public final void addSum(double y) {
			if(dCount==N)StringUtil.excIndexO("输入拟合值的数量已经超出设置的拟合长度N "+N);
			
			// The first value after clrSum becomes yoff.
			if(dCount++ ==0) yoff=y;
			inBuffA.put(y);
		}
		
        /** 高斯权重, σ=0.618*/
        final double getW(double distance){
            double σ=0.618;
            return Math.exp(distance*distance/(-2.0*σ*σ));
        }
	}
    
	/**加权最小二乘拟合一次函数*/
	public static class Fit1WLine1 extends Fit1WLine {
		/**
		 * Behaves as Fit1WLine; only constructors are declared.
		 */
		public Fit1WLine1(double w) {super(w);}
		public Fit1WLine1(int n) {super(n);}
		/** 输入周期. */
		public Fit1WLine1(int n, double futureX) {	super(n, futureX);	}
	}

	/**一次多项式函数y=b+kx. 最小二乘法拟合一次函数, 满N后增量更新统计参数*/
	public static class Fit1LineF extends Fit1Line {
		/**
		 * This class maps a weight to (int)(2/w) without the +0.5 Fit1Line adds.
		 */
		public Fit1LineF(double w) {this((int) (2.0/w), 0.236);}
		public Fit1LineF(int n) {this(n, 0.236);}
		/** 输入周期. */
		public Fit1LineF(int n, double futureX) {
			super(n, futureX);
		}

		@Override
		public double add(double v) {

			// The first input makes a one-point window with xEnd one step, so the fit grows from a
			// single value instead of N copies.
			if(!isInit){
				isInit=true;
				inBuffA.fill(v);
				yoff=v;
				b=yoff;
				k=0;
				ma=v;resultBuff.put(v);
				dCount=1;xEnd=dCount*xStep;
				total();
				getXMa();
				return v;
				}
		    // Growing phase: each input is appended and the sums rebuilt until dCount reaches N.
		    if(dCount!=N){
		    	inBuffA.put(v);
				dCount++;
				total();
				getXMa();
			}
		    else if(xEnd>=N*200*xStep){
			    // Once full, x grows by xStep per input; at 200*N steps the sums are rebuilt,
			    // which resets xEnd to N*xStep. For N 10 this happens when xEnd reaches 20.
			    inBuffA.put(v);
	    		total();
			}else{
				//为了性能,增量更新代替total()
				double x0=xEnd-N*xStep,y0=inBuffA.putR(v)-yoff;
			    // Window slide without a rebuild: putR's returned value is removed at x0 =
			    // xEnd-N*xStep, the oldest position, v is added at xEnd, and xEnd advances; yoff
			    // stays as set by the last rebuild.
			    double x=xEnd,y=v-yoff;xEnd+=xStep;
                x_sum+=x-x0;
                y_sum+=y-y0;
                xx_sum+=x*x-x0*x0;
                xy_sum+=x*y-x0*y0;
		    }
			
			fitF();
	        
			// Here xMa is counted back from xEnd instead of forward from the oldest point.
			ma=b+k*(xEnd-xMa);
			resultBuff.put(ma);
			return ma;
		}

		/**计算取结果的位置xMa*/
		void getXMa() {
			// The result position is counted back from xEnd. One xStep steps from xEnd
			// back to the newest point, then 0.99*(1-futureX) of the window further. For dCount=10
			// and futureX=0.618: xMa ≈ 0.0478.
			xMa=xStep+dCount*(1-futureX)*0.99*xStep;
		}
        @Override
        public double getX(double y) {
            if(dCount==0)
            	StringUtil.excIndexO("尚未拟合. ");
            // Inverse of getYF in this class's moving frame; a flat line returns N*N.
            return k==0?N*N:((y-b)/k-xEnd)/xStep+N-1-dCount;
        }
        
		@Override
		final double getYF(double x) {
            if(dCount==0)
            	StringUtil.excIndexO("尚未拟合. ");
            // Position dCount-1 is the newest point at xEnd-xStep; lower positions count back from
            // there in xStep units.
            x=xEnd-(dCount-x)*xStep;
            return b+k*x;
		}
	}
    
	/**一次多项式函数y=b+kx. 最小二乘法拟合一次函数的变化*/
	public static class Fit1LineFE extends Fit1LineF {
		public Fit1LineFE(double w) {this((int) (2.0/w), 0.236);}
		public Fit1LineFE(int n) {this(n, 0.236);}
		/** 输入周期. */
		public Fit1LineFE(int n, double futureX) {
			super(n, futureX);
			// Fixed offset back from xEnd: N 10 with the default futureX gives 10*0.618*0.01 =
			// 0.0618, about 6.2 steps behind xEnd on every add, also while the window is filling.
			xMa=N*this.futureX*xStep; //计算常量
		}
		/**xMa是常量, 不随dCount重算*/
		@Override
		void getXMa() {}
	}
    
	/**
	 * Shared state of the line and curve fitters: an N-slot window, x positions xStep apart, y
	 * values relative to yoff, and xMa, the position where add reads its result.
	 */
	public static abstract class FitLineAbstract extends MAabstractN {

		/**
		 * How this position is measured depends on the subclass.
		 */
		double xMa;
		double yoff;
		/**已加入拟合的数据个数,最大为N*/
		int dCount;
		/**
		 * Stored as 0.5+futureX/2, so the accepted -1..1 maps to 0..1 of the window: -1 the oldest
		 * point, 0 the middle, 1 the newest.
		 */
		final double futureX;
		double xEnd;
		static final double xStep = 0.01;
		final ListFast.LoopBufferDouble inBuffA;

		/**Simple Linear Regression,简单线性回归*/
		public FitLineAbstract(int n,double futureX) {
			super(n);
			if(futureX<-1||futureX>1)StringUtil.excIndexO("设置平滑结果的位置 futureX "+futureX+", 宜在范围-1<=futureX<=1."
					+" 0.5是最接近原曲线,和均线MA等同. ");
			this.futureX=0.5+futureX/2;
			inBuffA=new ListFast.LoopBufferDouble(n);
		}
		/**
		 * Clears window and count; subclasses with sums or extra state clear those in their own
		 * overrides.
		 */
		public void reset() {
			super.reset();
			
			dCount=0;
			inBuffA.clear();
			
			resultBuff.clear();
		}
		/**尚未拟合时抛出异常*/
		final void checkFit() {
		    if(dCount==0)StringUtil.excIndexO("尚未拟合. ");
		}
        /**
         * Default position: a fraction futureX of the way from the oldest point at x 0 to the
         * newest at (dCount-1)*xStep.
         */
        void getXMa() {
        	xMa=(dCount-1)*futureX*xStep;
        }
		
		public final double getY(double x){
	        if(dCount==0)
	        	StringUtil.excIndexO("尚未拟合. ");
	        return getYF(x);
		}
		/**
		 * Value at position N-1, the newest point in Fit1Line's frame.
		 */
		public final double getLastY(){
			return getY(N-1);
		}
        abstract double getYF(double x);
	}
	
	//-------------------------- 二次多项式拟合 ----------------------------

	/**二次多项式最小二乘拟合 y=ax^2+bx+c*/
	public static class Fit2Line extends FitLineAbstract {

        public Fit2Line(double w) {this((int) (2.0/w+0.5), 0.236);}
        public Fit2Line(int n) {this(n, 0.236);}
		/** 输入周期. */
        public Fit2Line(int n,double futureX) {super(n, futureX);
        	// A parabola needs at least three points.
        	if(n<3)StringUtil.excIndexO("局部拟合二次多项式的点数量n "+n+",需>2点. ");}
		/**
		 * Also clears the trackers for the zero crossings of slope and curvature.
		 */
		public void reset(){
			super.reset();
			crossZeroK1.reset();
			crossZeroK2.reset();
			}

        /**抛物线函数f(x)=ax^2+bx+c*/
        double a,b,c;
        /*
　　由标准方程
　　A+Bx+Cx^2 = y
　　知
　　Sy=A*N+B*Sx+C*Sx^2
　　Sxy=A*Sx+B*Sx^2+C*Sx^3
　　Sx^2y=A*Sx^2+B*Sx^3+C*Sx^4

　　解方程得其中的系数, 其中S表示总和。
*/

        final Cross crossZeroK1 = new Cross();
        /**
         * Track sign changes of the slope at futureX and of the curvature coefficient a.
         */
        final Cross crossZeroK2 = new Cross();
		@Override
		public double add(double v) {
            // Seeding sets a flat curve at the first value and treats the window as full of it.
            if(!isInit){
                isInit=true;
				inBuffA.fill(v);
				yoff=v;c=yoff; b=0;a=0;ma=v;resultBuff.put(v);
				dCount=N;
				xEnd=dCount*xStep;
                return v;
            }
            inBuffA.put(v);
            fit();
			// With N 10 and the default futureX the result is read at x = 9*0.01*0.618 = 0.05562.
			double x=(N-1)*xStep*futureX;
			ma=a*x*x+b*x+c;
			resultBuff.put(ma);
			return ma;
		}
		
		//---------------------------- 曲线计算 ---------------------------------
		double sum_x=0,sum_y=0,sum_x2=0,sum_x3=0,sum_x4=0,sum_xy=0,sum_x2y=0;
		/**
		 * Refits from the whole buffer on every call, O(N) per add.
		 */
		void fit() {
			sum_x=0;sum_y=0;sum_x2=0;sum_x3=0;sum_x4=0;sum_xy=0;sum_x2y=0;
	        double []da=inBuffA.getArray();
			int p=inBuffA.getPoint();

			// Same frame as Fit1Line.total0 with a full window: newest at (N-1)*xStep, oldest at
			// 0, y relative to the newest value through a local yoff that shadows the field.
			double x=N*xStep,y=da[p];double yoff=y;y=0;

			for (int i = 0; i != dCount; p--,i++){
				if (p == 0)p = N;
				
				x-=xStep;
				sum_x+=x;
				sum_y+=y;
				sum_xy+=x*y;
				double x2=x*x;
				sum_x2+=x2;
				sum_x2y+=x2*y;
				sum_x3+=x2*=x;
				sum_x4+=x2*x;
				y=da[p-1]-yoff;
            }
			// The sums become means by dividing by N, which matches dCount because add seeds it to
			// N.
			sum_x/=N;
			sum_y/=N;
			sum_x2/=N;
			sum_x3/=N;
			sum_x4/=N;
			sum_xy/=N;
			sum_x2y/=N;
			
	        // Solves the centred normal equations: with moments divided by N, the bracketed
	        // differences are variances and covariances of x, x² and y; b comes from eliminating
	        // a, then a and c follow.
	        b=((sum_x * sum_y - sum_xy ) / (sum_x3 - sum_x2 * sum_x)
	        		-(sum_x2*sum_y-sum_x2y)/ (sum_x4 - sum_x2 * sum_x2)
	        		)
	        	/( (sum_x3 - sum_x2 * sum_x)/ (sum_x4 - sum_x2 * sum_x2)
	        			-(sum_x2-sum_x*sum_x)/(sum_x3 - sum_x2 * sum_x));
	        a=(sum_x2y-sum_x2*sum_y-(sum_x3-sum_x*sum_x2)*b)/(sum_x4 - sum_x2 * sum_x2);
	        // Adding yoff back makes c the curve's value at x 0, the oldest point.
	        c=sum_y-sum_x2*a-sum_x*b+yoff;
	    }
        /**取futureX位置处的一阶导数*/
        public final double k(){
        	// Slope 2ax+b at x = N*xStep*futureX.
        	double x=N*xStep*futureX;
        	return 2.0*a*x+b;
        }
        /**取二阶导数 2a*/
        public final double k2(){return 2.0*a;}
        
        public final void getFitLine(ChartUtil.TimeSeriesFast srcX,ChartUtil.TimeSeriesFast result) {
        	result.clear();
        	checkFit();
        	int size = srcX.getItemCount(),is=size-N,n=0;
        	if (is<0){n=-is;is=0;}
        	while(is!=size)result.add(srcX.getPeriodF(is++), getY1F(n++));
        }
        /**
         * Straight line with the slope from k() and the curve's value at x 0 as intercept;
         * getFitLine draws this line, not the parabola.
         */
        double getY1F(double x){
        		x*=xStep;
				return k()*x+c;
        }
        @Override
        double getYF(double x){
    		x*=xStep;
			return a*x*x+b*x+c;
    	}
        
        /**
         * Cross starts at state 0, so its first report can only be a move below zero.
         */
        public boolean isK1CrossZero() {
		   return crossZeroK1.isCross(k(), 0);
		}
        public boolean isK2CrossZero() {
		   return crossZeroK2.isCross(a, 0);
		}

        public double getK1CrossZeroState() {
		   return crossZeroK1.getCrossState();
		}
        public double getK2CrossZeroState() {
		   return crossZeroK2.getCrossState();
		}
    }
	
	//-------------------------- 计算 ---------------------------------
	/** 快慢EMA之差相对慢线的比例*/
	public static class MACD_DIF extends MAabstract {
		/*DIF=EMA(C,SHORT)-EMA(C,LONG); DEA=EMA(DIF,M); */
		final EMA emaFast,emaSlow;
		/**
		 * Periods map to weights 1/n here, not the 2/n of EMA(int).
		 */
		public MACD_DIF(int nFast,int nSlow){this(1.0/nFast, 1.0/nSlow);}
		/**需要输入的权重快线的权重wFast > 慢线的权重wSlow*/
		public MACD_DIF(double wFast,double wSlow){
			if(wFast<=wSlow) StringUtil.excIndexO(
					"需输入的权重快线的权重wFast "+wFast+" > 慢线的权重wSlow "+wSlow);
			emaFast=new EMA(wFast);
			emaSlow=new EMA(wSlow);
			}
		public void reset(){super.reset();emaFast.reset();emaSlow.reset();}
		@Override
		public double add(double v) {
            // The first input seeds both EMAs and yields 0 because they are equal.
            if(!isInit){
                isInit=true;
                emaFast.add(v);
    			emaSlow.add(v);
    			ma=0;resultBuff.put(ma);
                return ma;
            }
	        // Gap between the EMAs relative to the slow one: fast 10.5, slow 10 gives 0.05; both
	        // EMAs advance on every call since their add calls sit inside the expression.
	        ma=(emaFast.add(v) - emaSlow.add(v))/emaSlow.ma;
	        resultBuff.put(ma);
	        return ma;
		}
	}
    /**MACD柱: Dif减去Dif的均线*/
	public static class MACD extends EMA {
		/**
		 * emaFast and emaSlow give the difference line Dif, emaDif is created as an MA of Dif, and
		 * the EMA base supplies N and the weight.
		 */
		final MAabstractN emaFast, emaSlow, emaDif;
		/**输入快线周期.*/
		public MACD(int n){this(1.0/n);}
		/** 输入快线权重, 慢线权重=w*8/12, dif权重=w*8/5. */
		public MACD(double w){this(w,w*8/12, w*8/5);}
		/**输入快线慢线周期.*/
		public MACD(int nFast,int nSlow){this(1.0/nFast, 1.0/nSlow, 1.0/3.0);}
		/**输入快线慢线dif周期.*/
		public MACD(int nFast,int nSlow,int nDif){this(1.0/nFast, 1.0/nSlow, 1.0/nDif);}
		/**需要输入的权重快线的权重wFast > 慢线的权重wSlow*/
		public MACD(double wFast,double wSlow,double wDif){
			// Passing wDif to EMA sets N to (int)(2/wDif) and requires wDif below 1; MACD(0.1)
			// gets slow 0.0667 and dif 0.16, so N 12 and an MA of (int)(1/0.16+0.5) = 6 inputs.
			super(wDif);
			if(wFast<=wSlow) StringUtil.excIndexO(
					"需输入的权重快线的权重wFast "+wFast+" > 慢线的权重wSlow "+wSlow);
			emaFast=new EMA(wFast);
			emaSlow=new EMA(wSlow);
			emaDif=new MA(wDif);
			}
		public void reset(){super.reset();emaFast.reset();emaSlow.reset();emaDif.reset();Dif=0;}
		public double Dif;

		@Override
		public double add(double v) {
	        if(!isInit){
	            isInit=true;
	            emaFast.add(v);
    			emaSlow.add(v);
    			// The Dif average is seeded with 0, matching the zero Dif of the first input.
    			emaDif.add(0);
    			ma=0;resultBuff.put(ma);
                return ma;
	        }
	        // Dif stays readable by callers; ma is the histogram, Dif minus its moving average.
	        Dif=emaFast.add(v) - emaSlow.add(v);
	        ma=Dif-emaDif.add(Dif);
	        resultBuff.put(ma);
	        return ma;
		}
	}
    
	/**
	 * Position of each input within the low-high range of the last N inputs, scaled to -1..1.
	 */
	public static class RSV extends MAabstract {
		final LLV llv;
		final HHV hhv;
		/**输入周期.*/
		public RSV(int n){llv=new LLV(n);hhv=new HHV(n);}
		public void reset(){super.reset();llv.reset();hhv.reset();}
		@Override
		public double add(double v) {
            if(!isInit){
                isInit=true;
                llv.add(v);
                hhv.add(v);
                ma=0;resultBuff.put(ma);
                return ma;
            }
            // hhv.add runs before llv.add, and both include v before llv.ma is read.
            double hl=hhv.add(v) - llv.add(v);
	        // Low 10, high 20: v 15 gives 0, v 20 gives 1; a zero range gives 0.
	        ma=hl==0?0:(v-llv.ma)*2.0/hl-1;
	        resultBuff.put(ma);
	        return ma;
		}
		public double LLHH(){return hhv.ma-llv.ma;}
	}
    
	/** 针对K线的RSV, 用K线的最高最低值.*/
	public static class RsvKLine extends MAabstract {
		final LLV llv;
		final HHV hhv;
		/**输入周期.*/
		public RsvKLine(int n){llv=new LLV(n);hhv=new HHV(n);}
		public void reset(){super.reset();llv.reset();hhv.reset();}
		@Override @Deprecated
		public double add(double v) {StringUtil.excIndexO("请用add(KLData). 此类 是记录K线的最高低值."); return ma;}
		/** 加入一根K线 */
		public double add(DataPub.KLData kld) {
            if(!isInit){
                isInit=true;
                llv.add(kld.l);
                hhv.add(kld.h);
                ma=0;resultBuff.put(ma);
                return ma;
            }
            // The range comes from the bars' highs and lows and the close is placed in it: low 10,
            // high 20, close 12.5 gives -0.5.
            double hv=hhv.add(kld.h);
            double lv=llv.add(kld.l);
            double hl=hv-lv;
	        ma=hl==0?0:(kld.c-lv)*2.0/hl-1;
	        resultBuff.put(ma);
	        return ma;
		}
		public double LLHH(){return hhv.ma-llv.ma;}
	}
			
	/**
	 * Rolling range indicator with its own window low vL and high vH and result (v-vL)*100/vH.
	 */
	public static class RSVF extends MAabstractN {
		final ListFast.LoopBufferDouble inBuffA;

		public RSVF(int n) {
			super(n);
			// Accepts 2 through 19999.
			if(n<=1||n>=200_00)StringUtil.excIndexO("输入的天数n "+n+",需0< n <20000");
			inBuffA=new ListFast.LoopBufferDouble(n);
		}

		public void reset() {
			super.reset();
			inBuffA.reset();
		}

		double vL,vH;
		@Override
		public double add(double v) {
            if(!isInit){
                isInit=true;
    			    inBuffA.fill(v);
    			    vL=v;vH=v;
    			    ma=0;resultBuff.put(ma);
    			    return ma;
            }

	        // A new high replaces vH directly, and the low is rescanned only when the value
	        // leaving the window was at or below it; the other branches mirror this, so the window
	        // is scanned only when an extreme leaves.
	        if(v>=vH){vH=v;if(inBuffA.putR(v)<=vL)vL=inBuffA.getLow();}
	        else if(v<=vL){vL=v;if(inBuffA.putR(v)>=vH)vH=inBuffA.getHigh();}
	        else {
		        double v0=inBuffA.putR(v);
		        if(v0<=vL)
		        	vL=inBuffA.getLow();
		        else if(v0>=vH)
		    		vH=inBuffA.getHigh();
	        }
	        // Scaled by the high, not the range: vL 10, vH 20, v 15 give 25; vH 0 gives 0.
	        ma=vH==0 ? 0.0 : (v-vL)*100/vH;
	        resultBuff.put(ma);
	        return ma;
		}
		
	}
	
	/**
	 * Range position scaled by a signed count s that jumps to ±N on a new breakout and decays
	 * toward 0 on repeated touches of the same extreme.
	 */
	public static class RSVT extends MAabstract {
		final LLV llv;
		final HHV hhv;
		/**输入周期.*/
		public RSVT(int n){llv=new LLV(n);hhv=new HHV(n);}
		public void reset(){super.reset();llv.reset();hhv.reset();s=0;}
		int s;
		@Override
		public double add(double v) {
            if(!isInit){
                isInit=true;
                llv.add(v);
                hhv.add(v);
                ma=0;resultBuff.put(ma);
                return ma;
            }
	        // Compared with the window before v enters: above the high sets s to N, equal to it
	        // steps a positive s down by 1 and any other s to 0; the low side mirrors with -N, and
	        // inputs inside the range leave s unchanged.
	        if(v>=hhv.ma){
	        	if(v>hhv.ma)s=hhv.N;
	        	else if(s>0) s--;	
	        	else s=0;
	        	}
	        else if(v<=llv.ma){if(v<llv.ma) s=-llv.N;
        		else if(s<0)s++;
	        	else s=0;
	        	}
	        double hl=hhv.add(v)-llv.add(v);
	        // N 5 after a new high: v equals the new high, so (v-low)/range is 1 and ma is 500.
	        ma=hl==0?0:(v-llv.ma)*s*100.0/hl;
	        resultBuff.put(ma);
	        return ma;
		}
	}
	
	/**
	 * Deviation of each input from its N-period MA, divided by the getMid value of recent absolute
	 * deviations and by 0.015.
	 */
	public static class CCI extends MAabstract {
		final MA maN;
		final ListFast.LoopBufferDouble maDifBuffA;
		/**输入周期.*/
		public CCI(int n){ maN=new MA(n);maDifBuffA=new ListFast.LoopBufferDouble(n);}
		public void reset(){super.reset();maN.reset();maDifBuffA.reset();}
		@Override
		public double add(double v) {
            if(!isInit){
                isInit=true;
                maN.add(v);
	            // Each slot is seeded with |v|/size/4; for v 0 the seed is 0, and a mid of 0 makes
	            // ma 0 below.
	            maDifBuffA.fill((v<0?-v:v)/maDifBuffA.size()/4);
                ma=0;resultBuff.put(ma);
                return ma;
            }
            double man=maN.add(v);
            // Absolute distance between the updated MA and v, stored as the newest deviation.
            double dv=man-v;
            if(dv<0)dv=-dv;
	        maDifBuffA.put(dv);
	        double mid=maDifBuffA.getMid();
	        ma=mid==0?0:(v-man)/mid/0.015;
	        resultBuff.put(ma);
	        return ma;
		}
		
	}
	
    /**随机指标(Stochastics) KDJ
     */
	public static class SKDJ extends EMA {

		/**输入RSV周期,RSV的EMA周期,KD周期.*/
		public SKDJ(int nRSV, int nRSV_EMA, int nKD) {
			// The EMA base smooths the RSV with period nRSV_EMA; k is an EMA and d an MA of that
			// smoothed value, both with period nKD.
			super(nRSV_EMA);
			rsv=new RSV(nRSV);
			k=new EMA(nKD);
			d=new MA(nKD);
		}

		final RSV rsv;
		final EMA k;
		final MA d;
		
		public void reset(){super.reset();rsv.reset();k.reset();d.reset();}
		
		@Override
		public double add(double v) {
            if(!isInit){
                isInit=true;
                rsv.add(v);
                k.add(0);
                d.add(0);
                ma=0;resultBuff.put(ma);
                return ma;
            }
            // ma and resultBuff hold the smoothed RSV j; k and d advance alongside as values other
            // classes in the package can read.
            double j=super.add(rsv.add(v));
	        d.add(k.add(j));
	        ma=j;
	        resultBuff.put(j);
	        return j;
		}
	}
	
	/**
	 * Population standard deviation of the last N inputs.
	 */
	public static class STD extends MA {
		public STD(int n) {super(n);}

		@Override
		public double add(double v) {
	        if(!isInit){
	        	isInit=true;
	        	inBuffA.fill(v);
			    total=v*N;
			    ma=0;
			    resultBuff.put(0);
			    return 0;
	        }
	        // The running total gives the mean; deviations are then summed over the whole array,
	        // whose slot order does not matter here.
	        total+=v-inBuffA.putR(v);
	        double mean = total / N;
	        
	        double dvSquaresSum = 0;
	        double[] da=inBuffA.getArray();
	        // Divides by N: window 2, 4, 6 has mean 4, squared deviations 8 and result sqrt(8/3) ≈
	        // 1.63.
	        for(int i=N; i--!=0; ) { double dv=da[i] - mean; dvSquaresSum += dv * dv; }
	        ma = Math.sqrt(dvSquaresSum / (N));
	        resultBuff.put(ma);
	        return ma;
		}
	}
	
    /**
     * Band centre from a rolling line fit instead of an average; std is the window's spread around
     * that centre from inBuffA.std.
     */
    public static class Boll1 extends Fit1Line {
        double std;
        public Boll1(int n) {super(n);}

        @Override
        public double add(double v) {
            if(!isInit){
                isInit=true;
                inBuffA.fill(v);
                yoff=v;
                dCount=N;
                ma=v;resultBuff.put(v);
                return v;
            }
            inBuffA.put(v);
            total();
            // Same closed-form fit as fitF with N as the count, evaluated N*0.618 steps from the
            // oldest point.
            double v1=N*xx_sum-x_sum*x_sum;
	        b=(v1==0?0:(xx_sum * y_sum-x_sum*xy_sum) / v1)+yoff;
	        k=v1==0?0:(N * xy_sum - x_sum * y_sum) / v1;
	        
	        double x=N*0.618*xStep;
            ma=b+k*x;
			resultBuff.put(ma);
			std=inBuffA.std(ma);
            return ma;
        }
        public double ub() {return ma + std * 2;}
    }
    
	/**
	 * MA with a band of two standard deviations each side.
	 */
	public static class Boll extends MA {
		public Boll(int n) {super(n);}
		double std;
		@Override
		public double add(double v) {
			// std is measured around the new average through inBuffA.std.
			std=inBuffA.std(super.add(v));
	        return ma;
		}
		public double ub() {return ma + std * 2;}
		public double lb() {return ma - std * 2;}
		/**
		 * Band width relative to the average; an average of 0 gives 0.
		 */
		public double stdNormal() {return ma==0?0:std/ma;}
	}
	
	/**
	 * Plain MA of whatever values are passed in; add only delegates.
	 */
	public static class ATR extends MA {
		public ATR(int n) {super(n);}
		@Override
		public double add(double v) {
	        return super.add(v);
		}
	}
	
	
	//--------------------------------------------------------------
	
	public static class LLV extends MAabstractN {
		/**
		 * Rolling lowest of the last N inputs, kept in ma.
		 */
		final ListFast.LoopBufferDouble inBuffA;
		/**输入周期.*/
		public LLV(int n){
			super(n);
			// Accepts 2 through 19999.
			if(n<=1||n>=200_00)StringUtil.excIndexO("输入的天数n "+n+",需1< n <20000");
			inBuffA=new ListFast.LoopBufferDouble(n);
			}
		@Override
		public double add(double v) {
            if(!isInit){
                isInit=true;inBuffA.fill(v);
			    ma=v;resultBuff.put(v);
			    return v;
            }
	        // A new low replaces ma at once; otherwise a rescan happens only when the value
	        // leaving was the low: window 3, 5, 7 with low 3, adding 6 drops 3 and rescans to 5.
	        if(v<=ma) {ma=v;inBuffA.put(v);}
	        else if(inBuffA.putR(v)<=ma)ma=inBuffA.getLow();
			return ma;
		}
	}
	
	/**
	 * Rolling highest of the last N inputs, mirroring LLV.
	 */
	public static class HHV extends MAabstractN {
		final ListFast.LoopBufferDouble inBuffA;

		/**输入周期.*/
		public HHV(int n){
			super(n);
			if(n<=1||n>=200_00)StringUtil.excIndexO("输入的天数n "+n+",需0< n <20000");
			inBuffA=new ListFast.LoopBufferDouble(n);
			}
		@Override
		public double add(double v) {
            if(!isInit){
                isInit=true;
			    inBuffA.fill(v);
			    ma=v;resultBuff.put(v);
			    return v;
            }
	        if(v>=ma) {ma=v;inBuffA.put(v);}
	        else if(inBuffA.putR(v)>=ma)
				ma=inBuffA.getHigh();
	        return ma;
		}
	}
	
	/**平滑曲线, 结果绘入图表.*/
	public static class SmoothBand extends MAabstractN implements InterfacePub.AddArrayTimeInterface {
		/**
		 * Used only to choose the plot colour.
		 */
		private final boolean isRise;
		private int count;
		private ChartUtil.TimeSeriesFast tsf10;
		public final Fit1Line maFast1;
		
		/**
		 * klc may be null, and then nothing is plotted.
		 */
		public SmoothBand(boolean isRise,int n,KLChart klc){
			super(n);
			this.isRise=isRise;
			// The smoothed values come from this Fit1LineF; read them through maFast1.
			maFast1=new Fit1LineF(n);
			if(klc!=null){
				Color []colorArray=isRise?KLChart.colorRiseArray:KLChart.colorFallArray;
				tsf10 = klc.addSeries(0, 0,null,isRise?colorArray[0]:new Color(0x10eee0));
			}
		}
		public void reset() {
			super.reset();
			count=0;
			maFast1.reset();
			if(tsf10!=null)tsf10.reset();
		}
		@Override final public double add(double v) {
			StringUtil.excIndexO("请用方法add(double t,double v).");
			return ma;
		}
		@Override
		public void add(double t,double v) {
			// Each call feeds maFast1, plots its result when a chart exists, and counts the call.
			double m=maFast1.add(v);
			if(tsf10!=null)tsf10.add(t, m);
			count++;

			}
		@Override
		public int getCount() {
			return count;
		}
	}
	/**一组均线, 权重逐个递减.*/
	public static abstract class MaArray extends MAabstractN implements InterfacePub.AddArrayTimeInterface {
		private boolean isV;
		private final boolean isRise;
		private final MAabstractN []maArray;
		private ChartUtil.TimeSeriesFast []tsfA;
		
		/**
		 * Builds n lines through createMA with weights w, 0.65w, 0.4225w and so on, plus one chart
		 * series per line when klc is given.
		 */
		public MaArray(boolean isRise,int n,double w,KLChart klc) {
			super(n);
			this.isRise=isRise;
			maArray=new MAabstractN[n];
			
			double decrement=0.65;
			// createMA runs inside this constructor, so subclass fields are not yet initialised
			// when it is called.
			for (int i=0; i!=N;i++,w*=decrement) maArray[i]=createMA(i,w);
			if(klc!=null){
				Color []colorArray=isRise?KLChart.colorRiseArray:KLChart.colorFallArray;
				tsfA=new ChartUtil.TimeSeriesFast[n];tsfA[0] = klc.addSeries(0, 0,null,isRise?colorArray[0]:new Color(0x10eee0));
				for(int i=1; i!=N;i++){
					tsfA[i]=klc.addSeries(0, 0,null,colorArray[i]);
				}
			}
		}
		abstract MAabstractN createMA(int i, double w);

		public final MAabstractN getMA(int i){return maArray[i];}
		public void reset() {
			super.reset();
			for (int i=0; i!=N;i++) maArray[i].reset();
			if(tsfA!=null)for(int i=0; i!=N;i++) tsfA[i].reset();
		}
		@Override final public double add(double v) {
			StringUtil.excIndexO("请用方法add(double t,double v).");
			return ma;
		}
		@Override
		public void add(double t,double v) {
			for (int i=0; i!=N;i++) maArray[i].add(v);
			// Every line takes each input, and each series is passed the line object itself.
			if(tsfA!=null)for(int i=0; i!=N;i++) tsfA[i].add(t, maArray[i]);
		}
	}
	/**一组MACD, 记录各自的状态与背离*/
	public static class MacdArray extends MaArray {
		private ChartUtil.TimeSeriesFast tsfDot2, tsfDot21;private ChartUtil.TimeSeriesFast[] tsfMacdA,tsfMacdA2,tsfStateA4;
		/**
		 * Per line i from 1: stateA is a signed run length (positive in an up phase, negative in a
		 * down phase, 0 neutral), warA the latest histogram sign flag inside the phase,
		 * trendStartIndexA the count where the phase this array watches began.
		 */
		public int[] stateA, warA, trendStartIndexA;
		private int count;
		private double[] startVA, startVABk;
		private int stateChange,stateWar;
		
		public MacdArray(boolean isRise, int n, double w, KLChart klc) {
			super(isRise, n, w, klc);
			if(klc!=null){
				tsfDot2 = klc.addSeries(1, 1,null);
				tsfDot21 = klc.addSeries(1, 1,null);
				Color []colorArray=isRise?KLChart.colorRiseArray:KLChart.colorFallArray;
				tsfMacdA = new ChartUtil.TimeSeriesFast[n];
				for(int i=0; i!=N;i++) {
					tsfMacdA[i]=klc.addSeries(2, 0,null,colorArray[i]);
				}
				tsfMacdA2 = new ChartUtil.TimeSeriesFast[n];
				for(int i=0; i!=N;i++) {
					tsfMacdA2[i]=klc.addSeries(1, 1,null,colorArray[i]);
				}
				tsfStateA4 = new ChartUtil.TimeSeriesFast[n];
				for(int i=0; i!=N;i++) {
					tsfStateA4[i]=klc.addSeries(3, 0,null,colorArray[i]);
				}
			}
			stateA = new int[n];
			warA = new int[n];
			trendStartIndexA = new int[n];
			startVA = new double[n];
			startVABk = new double[n];
			count = 0;
		}

		@Override
		public final int getCount() {return count;}

		MAabstractN createMA(int i, double w) {
			return i==0?new MA(3):new MACD(w);
		}
		@Override
		public final void reset() {
			super.reset();
			ChartUtil.resetAll(tsfMacdA,tsfMacdA2,tsfStateA4);
			for (int i=0; i!=N;i++) stateA[i]=0;ListFast.zero(stateA,warA,trendStartIndexA);
			stateChange = 0;
			stateWar = 0;
			ChartUtil.resetAll(tsfDot2,tsfDot21);
			count = 0;
		}
		
		@Override final public void add(double t, double v) {
			// mav, the short MA of the input, is compared with each MACD's fast EMA; dv > 0 means
			// the short average is above it.
			double mav=super.getMA(0).add(v);
			stateChange = 0;
			stateWar = 0;
			int lenMax = 0,lenWarMax = 0;
			for (int i=1; i!=N;i++) {
				double macd=super.getMA(i).add(v);
				double dv=mav-((MACD)super.getMA(i)).emaFast.ma;
				// Down phase: dv turning positive ends it, into neutral while the histogram is
				// still negative, or straight into an up phase when the histogram agrees.
				if(stateA[i]<0)
				{
					if(dv>0)
					{
						// startVABk keeps the input where the previous phase began, startVA the
						// one where this change happened.
						startVABk[i] = startVA[i];startVA[i] = v;
						if(macd<0)
						{
							stateA[i] = 0; warA[i] = 0;
							// Markers go in row N-i, and the fraction distinguishes the event
							// kind.
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t, N - i + 0.5);
						}
						else 
						{
							// A rising array records the new up phase's start; a falling array
							// nominates this line as the turn signal if its finished down run is
							// the longest this call and isLean holds.
							if(super.isRise){
								trendStartIndexA[i]=count;
							}else if(-stateA[i] > lenMax&&isLean(i)) {
								lenMax =-stateA[i];stateChange=i;
							}
							stateA[i] = 1; warA[i] = 1;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t, N - i + 0.9);
						}
					}
					else {
						// Still falling: a positive histogram after negative ones can be nominated
						// as a warning by a falling array when its run is the longest this call;
						// warA then tracks the histogram sign.
						if(macd>0)
						{
							if(!super.isRise&&warA[i]<0&&-stateA[i] > lenWarMax&&isLean(i)) {
								lenWarMax = -stateA[i];stateWar = i;
							}
							warA[i] = 0;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t, N - i + 0.2);
						}
						else 
						{
							warA[i] = -1;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t-1, N - i + 0.1);
						}
						stateA[i]--;
					}
				}
				else if (stateA[i] != 0) {
					// Up phase mirrors the down branch: dv turning negative ends it, and a rising
					// array nominates the longest finished up run.
					if(dv<0)
					{
						startVABk[i] = startVA[i];startVA[i] = v;
						if(macd>0)
						{
							stateA[i] = 0; warA[i] = 0;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t, N - i + 0.5);
						}
						else 
						{
							if(super.isRise){
								if(stateA[i] > lenMax&&isLean(i)) {
									lenMax = stateA[i];stateChange=i;
								}
							}else trendStartIndexA[i]=count;
							stateA[i] = -1; warA[i] = -1;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t, N - i + 0.1);
						}
					}
					else {
						if(macd<0)
						{
							if(super.isRise&&warA[i]>0&&stateA[i] > lenWarMax&&isLean(i))
								{
								lenWarMax = stateA[i];stateWar = i;
							}
							warA[i] = 0;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t, N - i + 0.8);
						}
						else
						{
							warA[i] = 1;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t-1, N - i + 0.9);
						}
						stateA[i]++;
					}
				}
				else {
					// Neutral: a phase starts only when dv and the histogram agree, negative dv
					// with histogram at or below 0 for down, non-negative dv with a positive
					// histogram for up.
					if(dv<0)
					{
						if(macd<=0) {
							stateA[i] = -1;warA[i] = -1;startVA[i] = v;
							if(tsfMacdA2!=null)tsfMacdA2[i].add(t-1, N - i + 0.1);
							if(!super.isRise){
								trendStartIndexA[i]=count;
								
								}
						}
					}
					else if(macd>0) {
						stateA[i] = 1;warA[i] = 1;startVA[i] = v;
						if(tsfMacdA2!=null)tsfMacdA2[i].add(t-1, N - i + 0.9);
						if(super.isRise){
							trendStartIndexA[i]=count;
							
							}
					}
				}
			}
			if (stateChange != 0&&tsfDot2!=null) {
				tsfDot2.add(t, N - stateChange+0.5);
				if(stateChange==2)
					tsfStateA4[stateChange].add(t, v-startVABk[stateChange]);
			}
			// The warning marker sits in the line's row, slightly higher for rising arrays.
			if (stateWar != 0&&tsfDot21!=null)
				tsfDot21.add(t, N - stateWar +(super.isRise?0.6:0.4));
			
			if(super.tsfA!=null){
				super.tsfA[0].add(t, super.getMA(0));
				for(int i=1; i!=N;i++) {
					super.tsfA[i].add(t, ((MACD)super.getMA(i)).emaFast);
				}
			}
			count++;
		}
		/**较快的各线趋势起点都晚于第i线时返回true*/
		private boolean isLean(int i) {
			// True when every faster MACD line j from i-1 down to 1 began its phase strictly after
			// line i; for i 1 there is none and the result is true.
			int is = trendStartIndexA[i];
			for (int j = i; (--j)!=0;) {
				
				if (trendStartIndexA[j]<=is) {return false;}
				}
			return true;
		}
	}
	
	
	//-----------------------------------------------------------
	/** 按距离计算的高斯权重, σ=1*/
	public static double getWeight(double distance){
	    // Distance enters unsquared: 0 gives 1, 2 gives exp(-1) ≈ 0.37.
	    double σ=1;
	    return Math.exp(distance/(-2*σ*σ));
	}
    /** 点到直线y=b+kx的距离*/
	public static double getDistance(double xp,double yp,double b,double k){
		return Math.abs((k*xp-yp+b)/Math.sqrt(k*k+1));
	}
	public static double getDistance(double xp,double yp,double A,double B,double C){
		return Math.abs((A*xp+B*yp+C)/Math.sqrt(A*A+B*B));
	}
	/**点到两点所定直线的距离*/
	public static double getDistance(double xp, double yp, double xL1, double yL1,
            double xL2, double yL2) {
        double s;
        // Coincident points define no line, so the distance to that point is returned.
        if (xL1 == xL2 && yL1 == yL2) { // 两点重合
            return Math.sqrt((xL1 - xp) * (xL1 - xp) + (yL1 - yp)
                    * (yL1 - yp));
        }
        // Cross product of the point's offset with the line direction, divided by the direction's
        // length: line (0,0)-(2,0) and point (1,3) give |-6|/2 = 3.
        s = (xp - xL1) * (yL2 - yL1) - (yp - yL1) * (xL2 - xL1);
        xL2-=xL1;
        yL2-=yL1;
        double d=Math.sqrt(xL2 * xL2 + yL2 * yL2);
        return Math.abs(s / d);
    }
	public static void main1(String[] args){
		// Prints getWeight for distances 0 to 0.9.
		for (int i = 0; i < 10; i++) {
				System.out.println(getWeight(i/10.0));
		}
	}
}
