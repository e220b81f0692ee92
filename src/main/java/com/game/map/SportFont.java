/*
 * Draws the wave number or the boss banner. The text is shown large and centred for a fixed number
 * of frames, then small at the top right. Each version has a one-pixel black shadow.
 */
package com.game.map;

import com.MainCanvas;
import com.game.util.Graphics2D;
import com.game.util.Tools;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 显示怪物的波数和Boss来临的文字
 */
public class SportFont {

	/** 大字在屏幕中间停留的帧数 */
	private static final int CENTER_TIME = 25;

	private static final Font BIG_FONT = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_LARGE);

	/** false时在屏幕中间显示大字,显示完后变为true */
	public boolean centerBool = false;

	/** 大字已经显示的帧数 */
	private int time = 0;

	/**
	 * 绘制波数
	 * 
	 * @param wave
	 *            波的索引,从0开始
	 */
	public void drawBoNumber(Graphics2D g, int wave) {
		// Wave indexes are shown one-based, so index 0 is drawn as "Волна 1".
		drawFont(g, "Волна " + (wave + 1));
	}

	/**
	 * 绘制Boss来临
	 */
	public void drawBossCome(Graphics2D g) {
		drawFont(g, "Босс идёт!");
	}

	/**
	 * 先在屏幕中间显示大字,然后在右上角显示小字
	 */
	private void drawFont(Graphics2D g, String str) {
		if (!centerBool) {
			g.setFont(BIG_FONT);
			drawShadowString(g, str, MainCanvas.SCREEN_HCENTER, 140, Graphics.TOP | Graphics.HCENTER);
			// Restores the default font, so later drawing in the same frame is not large and bold.
			g.setFont(Tools.getFont());
			// The pre-increment keeps the large text for CENTER_TIME + 1 = 26 calls before
			// centerBool flips. Nothing in this class sets centerBool back to false.
			if (++time > CENTER_TIME) {
				time = 0;
				centerBool = true;
			}
		} else {
			drawShadowString(g, str, 236, 4, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * 带黑色阴影的白字
	 */
	private void drawShadowString(Graphics2D g, String str, int x, int y,
			int anchor) {
		g.setColor(0x000000);
		// The shadow is drawn first, offset by (1, 1), so the white text lands on top of it.
		g.drawString(str, x + 1, y + 1, anchor);
		g.setColor(0xffffff);
		g.drawString(str, x, y, anchor);
	}
}
