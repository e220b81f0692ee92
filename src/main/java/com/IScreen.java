/*
 * Contract for every screen: stepwise setup through init, then per-frame logic and paint, teardown
 * through destroy, and handlers for key presses, key repeats and pointer taps.
 */
package com;

import com.game.util.Graphics2D;

/**
 * @describe 所有画面的接口
 */
public interface IScreen {

	/** 分步初始化,返回true表示完成 */
	boolean init(int num);

	void logic();

	void paint(Graphics2D g);

	void destroy();

	boolean keyPressedItem(int keyCode);

	boolean keyRepeatedItem(int keyCode);

	boolean pointerPressedItem(int x, int y);
}
