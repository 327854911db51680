/*
 * Provides Swing helpers for charts: HSB colour ramps, brightness scaling, the screen size, and a
 * key listener for a whole window. The ramps vary hue and, for rise and fall colours, saturation
 * linearly with position, always at full brightness. WindowKeyListener catches key presses through
 * the global focus manager and unregisters itself when its frame is disposed.
 */
package PaC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.IntConsumer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 图表用的Swing小工具: 颜色, 屏幕大小, 窗口按键, 点的标签.
 */
public class JPanelPub {

	/** 主屏幕大小, 无显示器时按1920x1080 */
	public static final Dimension ScreenSize = screenSize();

	private static Dimension screenSize() {
		try {
			// In a headless environment getScreenSize throws HeadlessException, so that case is
			// checked first. Any other error also falls back to 1920x1080.
			if (!GraphicsEnvironment.isHeadless())
				return Toolkit.getDefaultToolkit().getScreenSize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return new Dimension(1920, 1080);
	}

	/** 上涨色: 由红渐变到橙黄, 共n个 */
	public static Color[] getColorRiseArray(int n) {
		return ramp(n, 0f, 0.14f);
	}

	/** 下跌色: 由绿渐变到青, 共n个 */
	public static Color[] getColorFallArray(int n) {
		return ramp(n, 0.33f, 0.5f);
	}

	private static Color[] ramp(int n, float hue0, float hue1) {
		Color[] a = new Color[n];
		for (int i = 0; i < n; i++) {
			// r runs from 0 to 1 across the n colours, and a single colour gets the start.
			// Saturation falls from 0.95 to 0.6. For example, n=3 and i=1 on the rise ramp give
			// hue 0.07 and saturation 0.775.
			float r = n > 1 ? (float) i / (n - 1) : 0;
			a[i] = Color.getHSBColor(hue0 + (hue1 - hue0) * r, 0.95f - 0.35f * r, 1f);
		}
		return a;
	}

	/**
	 * 渐变色: len个中的第i个. type只有0: 暖色, 由紫红经红,橙到黄, 亮度不变.
	 */
	public static Color getColor(int len, int i, int type) {
		// The result does not depend on type. Hue runs from 0.9 to 1.17, and %1 wraps it past red.
		// For example, len 3 and i 1 give 1.035, which wraps to 0.035.
		float r = len > 1 ? (float) i / (len - 1) : 0;
		return Color.getHSBColor((0.9f + 0.27f * r) % 1f, 0.85f, 1f);
	}

	/** 亮度调整: R,G,B乘以factor并限制在0..255, 透明度不变. */
	public static Color change(Color color, double factor) {
		return new Color(scale(color.getRed(), factor), scale(color.getGreen(), factor), scale(color.getBlue(), factor),
				color.getAlpha());
	}

	private static int scale(int c, double factor) {
		// Rounds first, then clamps. For example, factor 1.5 on 200 gives 255, and a negative
		// factor gives 0.
		return (int) Math.max(0, Math.min(255, Math.round(c * factor)));
	}

	/**
	 * 整个窗口的按键: 窗口中任何组件有焦点时, 每次按键回调一次onKey(键码), 在Swing事件线程上.
	 * 也可作为KeyListener加到组件上, 同一按键不会重复回调.
	 */
	public static class WindowKeyListener implements KeyListener {
		private final IntConsumer onKey;
		/**
		 * The dispatcher and a registered listener receive the same KeyEvent object, so a
		 * reference comparison skips the second delivery.
		 */
		private KeyEvent last;// 已回调的按键, 防止dispatcher和listener重复

		public WindowKeyListener(JFrame frame, IntConsumer onKey) {
			this.onKey = onKey;
			KeyEventDispatcher dispatcher = (e) -> {
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					Component c = e.getComponent();
					// The dispatcher sees key events for every window, so only events from this
					// frame or components inside it are passed on.
					if (c == frame || c != null && SwingUtilities.getWindowAncestor(c) == frame)
						keyPressed(e);
				}
				// Returning false lets the focus manager keep sending the event to its target.
				return false;// 事件照常分发
			};
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// windowClosed fires only after dispose. A frame that is only hidden keeps its
					// global dispatcher, and with it the callback.
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
				}
			});
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e != last) {
				last = e;
				onKey.accept(e.getKeyCode());
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}

	/** 图上一个点的标签, 序列保存同一个对象, 修改后下次重绘即显示. */
	public static class VisibleStringData {
		/** 文字, null为无 */
		public String s;
		/** 颜色, null为序列的颜色 */
		public Color color;

		public VisibleStringData(String s, Color color) {
			this.s = s;
			this.color = color;
		}
	}
}
