/*
 * A one-shot hit effect: each logic call advances one frame and ends it once the frame reaches
 * width divided by height, the number of square cells; e.g. a 96x32 image gives 3 frames.
 */
package com.game.xrole;

import com.game.util.Graphics2D;

import javax.microedition.lcdui.Image;

/**
 * 水果打中怪物的效果:图片横排的正方形帧,播一遍就结束
 */
public class ActXiaoGuo {

	/** 0播放中,1结束 */
	public int state = 0;

	private Image img = null;

	private int x, y;

	private int frame = 0;

	/** (x,y)为效果的中心 */
	public ActXiaoGuo(Image img, int x, int y) {
		this.img = img;
		this.x = x;
		this.y = y;
	}

	public void logic() {
		if (++frame >= img.getWidth() / img.getHeight()) {
			state = 1;
		}
	}

	public void paint(Graphics2D g) {
		int s = img.getHeight();
		g.drawImageClip(img, x - s / 2, y - s / 2, s, s, 0, frame, 0);
	}
}
