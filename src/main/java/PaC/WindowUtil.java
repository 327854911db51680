/*
 * Defines a JFrame that consults a supplied check before closing and keeps its title exactly as
 * set.
 */
package PaC;

import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

/**
 * 窗口工具.
 */
public class WindowUtil {

	/**
	 * 关闭前先调用onClosing的JFrame: 返回true继续关闭(默认关闭操作), false则不关闭.
	 * getTitle()返回最后一次setTitle的值, 可为null(新建时为null).
	 */
	public static class JFrameClosing extends JFrame {
		private static final long serialVersionUID = 1L;
		private final BooleanSupplier onClosing;
		private String titleSet;

		public JFrameClosing(BooleanSupplier onClosing) {
			this(null, onClosing);
		}

		public JFrameClosing(String title, BooleanSupplier onClosing) {
			super();
			this.onClosing = onClosing;
			setTitle(title);
		}

		@Override
		protected void processWindowEvent(WindowEvent e) {
			// Returning without calling super drops the closing event, so neither the default
			// close operation nor window listeners see it.
			if (e.getID() == WindowEvent.WINDOW_CLOSING && !onClosing.getAsBoolean())
				return;// 取消关闭
			super.processWindowEvent(e);
		}

		@Override
		public void setTitle(String title) {
			titleSet = title;
			super.setTitle(title);// null显示为空
		}

		@Override
		public String getTitle() {
			// Returns the stored value, so a null title set in the constructor stays null.
			return titleSet;
		}
	}
}
