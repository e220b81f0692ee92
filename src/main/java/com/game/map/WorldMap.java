/*
 * Story map screen. It draws gates 1 to 15 in a five-column grid plus a wide endless-mode entry,
 * moves the selection with key codes limited by the highest opened gate, and starts play. A story
 * gate opens a Shop over the map and sets the static state to non-zero; from then on, keys and
 * painting also go to the shop. Endless mode resets the save with GameRms.initRms(3) and switches
 * straight to ManagerConture.
 */
package com.game.map;

import com.IScreen;
import com.MainCanvas;
import com.game.ManagerConture;
import com.game.rms.GameRms;
import com.game.shop.Frame;
import com.game.shop.Shop;
import com.game.util.Graphics2D;
import com.game.util.Tools;
import com.menu.Menu;

import javax.microedition.lcdui.Image;

/**
 * 剧情地图:1-15关和无限模式的入口
 */
public class WorldMap implements IScreen {

	/** 0为地图,其他为地图上打开的商店 */
	public static int state = 0;

	/** 无限模式在地图上的位置 */
	private static final int WUXIAN = 16;

	private static final String WUXIAN_NAME = "Бесконечный режим";

	private Image imgMap = null;

	private Shop shop = null;

	/** 当前选中的关卡(WUXIAN为无限模式) */
	private int index = 0;

	public WorldMap(int gate) {
		MainCanvas.musicType = 0;
		state = 0;
		index = gate;
		imgMap = Tools.loadImage("/res/map/worldmap.png");
	}

	public boolean init(int num) {
		return true;
	}

	public void logic() {
	}

	public void paint(Graphics2D g) {
		g.drawImage(imgMap, 0, 0, 0);
		String name = index == WUXIAN ? WUXIAN_NAME : "Уровень " + index;
		g.setColor(0x3a2a10);
		g.fillRect(0, 30, MainCanvas.SCREEN_WIDTH, 24);
		g.setColor(0xffffff);
		g.drawString(name, (MainCanvas.SCREEN_WIDTH - Tools.getStringWidth(name)) / 2,
				42 - Tools.DEFAULT_FONT_HEIGHT / 2, 0);
		for (int i = 1; i <= 15; i++) {
			// Gate i sits in column (i-1)%5 and row (i-1)/5. For example, gate 7 is drawn at x =
			// 16 + 1*44 = 60 and y = 80 + 1*56 = 136.
			drawGate(g, i, 16 + (i - 1) % 5 * 44, 80 + (i - 1) / 5 * 56, 32,
					String.valueOf(i), i <= GameRms.rmsCurGate);
		}
		// Endless mode is drawn as open once gate 2 is unlocked, which matches the key handling
		// below.
		drawGate(g, WUXIAN, 30, 250, 180, WUXIAN_NAME, GameRms.rmsCurGate >= 2);
		Frame.drawButton(g, true, true);
		if (state != 0) {
			shop.paint(g);
		}
	}

	/**
	 * 绘制一个关卡标记,选中的高亮,未开放的为灰色
	 */
	private void drawGate(Graphics2D g, int gate, int x, int y, int w,
			String str, boolean open) {
		if (gate == index) {
			g.setColor(0xffffff);
			// The selected box gets a 3-pixel white border: 32 + 6 = 38 high and w + 6 wide.
			g.fillRect(x - 3, y - 3, w + 6, 38);
			g.setColor(0xff6020);
		} else if (open) {
			g.setColor(0xf0c040);
		} else {
			g.setColor(0x808080);
		}
		g.fillRect(x, y, w, 32);
		g.setColor(open ? 0x3a2a10 : 0xb0b0b0);
		g.drawString(str, x + (w - Tools.getStringWidth(str)) / 2, y + 16
				- Tools.DEFAULT_FONT_HEIGHT / 2, 0);
	}

	public void destroy() {
		imgMap = null;
		shop = null;
		System.gc();
	}

	public boolean keyPressedItem(int keyCode) {
		if (state != 0) {
			shop.keyPressedItem(keyCode);
			return false;
		}
		switch (keyCode) {
		// Code 13 moves one row up the drawn grid, and the top row stays where it is. From endless
		// mode it returns to the highest open gate.
		case 13:
			if (index == WUXIAN) {
				index = GameRms.rmsCurGate;
			} else if (index > 5) {
				index -= 5;
			}
			break;
		case 14:
			// Code 14 moves down a row only if that gate is open; otherwise it jumps to endless
			// mode when gate 2 is open. With rmsCurGate 8, index 3 goes to 8, and index 4 goes to
			// endless mode because 9 is locked.
			if (index + 5 <= GameRms.rmsCurGate) {
				index += 5;
			} else if (GameRms.rmsCurGate >= 2) {
				index = WUXIAN;
			}
			break;
		case 15:
			if (index == WUXIAN) {
				index = GameRms.rmsCurGate;
			} else if (index > 1) {
				index--;
			}
			break;
		case 16:
			// Code 16 steps forward through open gates, then from the highest open gate on to
			// endless mode.
			if (index < GameRms.rmsCurGate) {
				index++;
			} else if (GameRms.rmsCurGate >= 2) {
				index = WUXIAN;
			}
			break;
		case 17:
		case 19:
			if (index == WUXIAN) {
				// Endless mode starts immediately with no shop. initRms(3) keeps the difficulty
				// and the highest gate but resets money, lives and items.
				ManagerConture.isWuXian = true;
				ManagerConture.mCurGate = WUXIAN;
				GameRms.initRms(3);
				MainCanvas.changeScreen(new ManagerConture());
			} else {
				ManagerConture.mCurGate = index;
				ManagerConture.isWuXian = false;
				// A story gate opens the shop first, and state 1 then routes keys and painting to
				// it.
				shop = new Shop();
				shop.init();
				state = 1;
			}
			break;
		case 18:
			MainCanvas.changeScreen(new Menu());
			break;
		}
		return false;
	}

	public boolean keyRepeatedItem(int keyCode) {
		return false;
	}

	public boolean pointerPressedItem(int x, int y) {
		return false;
	}
}
