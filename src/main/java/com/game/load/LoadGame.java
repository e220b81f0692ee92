/*
 * Shows the loading screen that sits between two screens during changeScreen. On its first logic
 * tick it runs its own staged init, which starts a LoadGameClosure thread. loadResource destroys
 * the previous screen, steps nextScreen.init through its stages and sets isLoadOver. Until then
 * the progress bar creeps forward; afterwards it fills, and the next tick hands control to
 * nextScreen and resets this shared singleton.
 */
package com.game.load;

import com.IScreen;
import com.MainCanvas;
import com.game.util.Graphics2D;
import com.game.util.Tools;

/**
 * @describe 描述正在加载画面
 */
public class LoadGame implements IScreen {

	private static final LoadGame loadScreen = new LoadGame();

	private LoadGame() {
	}

	public final static IScreen getInstance() {
		return loadScreen;
	}

	/**
	 * Repeatedly calls init(0), init(1), … on the next screen until one returns true, so screens
	 * can split their loading into stages.
	 */
	final void loadResource() {
		if (MainCanvas.upScreen != null) {
			MainCanvas.upScreen.destroy();
		}
		MainCanvas.upScreen = null;
		int initNum = 0;
		while (!MainCanvas.nextScreen.init(initNum++)) {
		}
		isLoadOver = true;
	}

	private boolean isLoadOver = false;
	private int loadTime = 0;
	private int clipWidth = 0;
	int no = 0;

	public void logic() {

		if (!isInit) {
			int initNum = 0;
			while (!init(initNum++)) {
			}
			isInit = true;
		}

		// Before loading ends, each tick past 160 adds 6 and removes 5, so the bar creeps by 1
		// pixel. Once loaded, the bar jumps to 240 (for example from 176). On the next tick it
		// reaches 246 ≥ 240 and the screen switches.
		clipWidth += 6;
		if (isLoadOver) {
			if (clipWidth < MainCanvas.SCREEN_WIDTH) {
				clipWidth = MainCanvas.SCREEN_WIDTH;
			} else {
				MainCanvas.currentScreen = MainCanvas.nextScreen;
				destroy();
			}
		} else {
			if (clipWidth > 160) {
				clipWidth -= 5;
			}
		}
	}

	public void paint(Graphics2D g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);

		g.setColor(0xc0c0c0);
		String description = "Загрузка...";
		int descW = Tools.getFont().stringWidth(description);
		g.drawString(description, MainCanvas.SCREEN_WIDTH - descW - 3, loadY + 8, 0);
		g.fillRect(0, loadY, MainCanvas.SCREEN_WIDTH, 4);
		// The clip limits the red bar to clipWidth. It is restored afterwards so later drawing on
		// the shared buffer is not cut off.
		g.setClip(0, loadY, clipWidth, 4);
		
		g.setColor(0xe60011);
		g.fillRect(0, loadY, clipWidth, 2);
		g.setColor(0xa40000);
		g.fillRect(0, loadY+2, clipWidth, 2);
		
		g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
	}

	public void destroy() {
		// Resets the progress state so the singleton can be reused on the next screen change;
		// init(0) restores loadY.
		isLoadOver = false;
		clipWidth = 0;
		loadTime = 0;
		isInit = false;
	}

	private int loadY = MainCanvas.SCREEN_HEIGHT - 40;
	boolean isInit = false;

	public boolean init(int num) {
		switch (num) {
		case 0:
			loadY = MainCanvas.SCREEN_HEIGHT - 40;
			return false;
		case 1:
			// 在后台线程中加载下一个画面的资源
			new LoadGameClosure(this).start();
			break;
		}
		return true;
	}

	public void clear() {

	}

	public boolean keyPressedItem(int keyCode) {
		return false;
	}

	public boolean keyRepeatedItem(int keyCode) {
		return false;
	}

	public boolean pointerPressedItem(int x, int y) {
		return false;
	}

}
