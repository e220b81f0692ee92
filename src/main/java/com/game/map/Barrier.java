/*
 * One segment of the fence above the player: it is drawn from a quarter-width slice of the goods
 * image, counts each monster contact, and after MAX_HIT contacts plays its break animation once,
 * after which paint draws nothing.
 */
package com.game.map;

import com.game.monster.Monster;
import com.game.sprite.SpriteX;
import com.game.util.Graphics2D;
import com.game.util.Tools;

import javax.microedition.lcdui.Image;

/**
 * 路障:主角上方一排8段栅栏中的一段,怪物碰到就被挡住,碰几次后损坏
 */
public class Barrier {

	/** 路障的上边,在主角的上方 */
	private static final int BARRIER_Y = 240;

	/** 能挡住怪物的次数 */
	private static final int MAX_HIT = 4;

	/** 状态:0完好,1正在损坏,2已坏 */
	public int state = 0;

	/** 物品图片,第1格是路障 */
	private Image goods = null;

	/** 损坏的动画 */
	private SpriteX sprite = null;

	private int x = 0;

	private int w = 0;

	private int h = 0;

	/** 已经挡住的次数 */
	private int hitCount = 0;

	public Barrier(Image goods, Image sprite, byte[] spriteData, int x) {
		this.goods = goods;
		this.x = x;
		w = goods.getWidth() / 4;
		h = goods.getHeight();
		this.sprite = new SpriteX(spriteData, sprite);
		// The break animation sits at the barrier's bottom centre, which is where SpriteX's
		// default frame offsets place the frame.
		this.sprite.setPosition(x + w / 2, BARRIER_Y + h);
	}

	public void paint(Graphics2D g) {
		switch (state) {
		case 0:
			g.drawImageClip(goods, x, BARRIER_Y, w, h, 0, 1, 0);
			break;
		case 1:
			sprite.paint(g);
			// 帧回到0时动画已播完
			if (sprite.getFrame() == 0) {
				state = 2;
			}
			break;
		}
	}

	/**
	 * 怪物是否碰到路障,每碰一次路障就磨损一次
	 */
	public boolean collisionWithBarrier(Monster monster) {
		if (!Tools.intersectRect(monster.getRect(), x, BARRIER_Y, w, h)) {
			return false;
		}
		hitCount++;
		// With MAX_HIT 4, the fourth contact starts the break.
		if (hitCount >= MAX_HIT) {
			state = 1;
		}
		return true;
	}
}
