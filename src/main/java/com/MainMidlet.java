/*
 * Starts the game: the first startApp builds the canvas, shows it and runs it on its own thread,
 * and the null check keeps later calls from making another.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * @describe 游戏入口
 */
public class MainMidlet extends MIDlet {

	public static MainMidlet midlet;

	private MainCanvas canvas = null;

	public MainMidlet() {
		midlet = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
