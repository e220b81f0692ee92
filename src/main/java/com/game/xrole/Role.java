/*
 * Player sprite at y 312, moved sideways by keys. It throws fruit balls that it hands to
 * ManagerConture, and draws the strip showing lives, bombs, current fruit and freezer.
 * playerAction selects the weapon's group of three actions, and playerAction / 3 indexes POWER and
 * COOL. coolTime spaces out throws, throwTime holds the throw pose, and baozha with baoZhaTime
 * flashes the screen after a bomb. setConture must come before key handling or hurtHp, and init
 * before paint, because they use conture and the loaded images.
 */
package com.game.xrole;

import com.MainCanvas;
import com.game.ManagerConture;
import com.game.cannonball.Cannonball;
import com.game.monster.Monster;
import com.game.rms.GameRms;
import com.game.sprite.SpriteX;
import com.game.util.Graphics2D;
import com.game.util.Tools;

import javax.microedition.lcdui.Image;

/**
 * 主角:小猪。站在屏幕下方左右移动,扔水果打怪物。
 * 每种武器3个动作:站立,走,扔。
 */
public class Role extends SpriteX {

	/** 当前武器的起始动作:0弹弓,6投石车,3大炮 */
	public int playerAction = 0;

	/** 放了炸弹,闪屏 */
	public boolean baozha = false;

	/** 武器(playerAction / 3:弹弓,大炮,投石车)的攻击力 */
	private static final int[] POWER = { 20, 35, 25 };

	/** 武器扔水果的间隔(帧) */
	private static final int[] COOL = { 6, 3, 4 };

	/** 移动速度 */
	private static final int SPEED = 6;

	private ManagerConture conture = null;

	/** 当前水果:1樱桃,2菠萝,3葡萄,4玉米,5西瓜 */
	private int curFruit = 1;

	/** 还要等几帧才能再扔 */
	private int coolTime = 0;

	/** 扔的动作还剩几帧 */
	private int throwTime = 0;

	/** 闪屏的帧数 */
	private int baoZhaTime = 0;

	/** 飞行中的西瓜 */
	private Cannonball wate = null;

	private Image imgBoxGoods = null, imgIce = null, imgFruit = null,
			imgEffect = null;

	public Role(String spriteFile, Image img) {
		super(spriteFile, img);
	}

	public void init() {
		// rmsBigGun stores the weapon's first action number, so it becomes playerAction as is.
		playerAction = GameRms.rmsBigGun;
		setAction(playerAction);
		setPosition(MainCanvas.SCREEN_HCENTER, 312);
		imgBoxGoods = Tools.loadImage("/res/ui/shop/boxGoods.png");
		imgFruit = Tools.loadImage("/res/player/fruit.png");
		imgEffect = Tools.loadImage("/res/player/effect.png");
		if (GameRms.rmsIce == 1) {
			initWuXianIce();
		}
	}

	/** 有了冰箱:显示冰箱图标 */
	public void initWuXianIce() {
		imgIce = Tools.loadImage("/res/ui/shop/bigGoods.png");
	}

	public void setConture(ManagerConture conture) {
		this.conture = conture;
	}

	public void logic() {
		if (coolTime > 0) {
			coolTime--;
		}
		// The throw pose lasts 3 frames and then returns to standing.
		if (throwTime > 0 && --throwTime == 0) {
			changeAction(0);
		}
		// baoZhaTime counts 1 to 7, and the flash ends on the seventh logic call.
		if (baozha && ++baoZhaTime > 6) {
			baozha = false;
			baoZhaTime = 0;
		}
	}

	public void paint(Graphics2D g) {
		// The white fill appears only on even counts, so the screen blinks.
		if (baozha && baoZhaTime % 2 == 0) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
		}
		super.paint(g);
		// 生命,炸弹,当前水果,冰箱
		int w = imgBoxGoods.getWidth() / 7;
		int h = imgBoxGoods.getHeight();
		int y = MainCanvas.SCREEN_HEIGHT - h;
		g.drawImageClip(imgBoxGoods, 0, y, w, h, 0, 0, 0);
		g.drawImageClip(imgBoxGoods, 50, y, w, h, 0, 1, 0);
		g.drawImageClip(imgBoxGoods, MainCanvas.SCREEN_WIDTH - w, y, w, h, 0, curFruit + 1, 0);
		if (imgIce != null) {
			// The freezer icon uses the first of three equal-width cells of its image and is
			// placed left of the fruit cell.
			g.drawImageClip(imgIce, 236 - w - imgIce.getHeight(), MainCanvas.SCREEN_HEIGHT - imgIce
					.getHeight(), imgIce.getWidth() / 3, imgIce.getHeight(), 0,
					0, 0);
		}
		g.setColor(0xFFFFFF);
		// Centres the default-font numbers vertically within the strip.
		y += (h - Tools.DEFAULT_FONT_HEIGHT) / 2;
		g.drawString(String.valueOf(GameRms.rmsPlayerHp), w + 2, y, 0);
		g.drawString(String.valueOf(GameRms.rmsYuanZiDanCount), 52 + w, y, 0);
	}

	public void keyPressedItem(int key) {
		switch (key) {
		case 2:
			do {
				// Steps back one fruit with wraparound: (curFruit+3)%5+1 maps 1→5, 2→1 and 3→2.
				// Fruits not owned are skipped; cherry always counts as owned, so the loop ends.
				curFruit = (curFruit + 3) % 5 + 1;
			} while (!hasFruit(curFruit));
			break;
		case 4:
			do {
				// Steps forward with wraparound, so 5 goes to 1.
				curFruit = curFruit % 5 + 1;
			} while (!hasFruit(curFruit));
			break;
		case 10:
			if (GameRms.rmsYuanZiDanCount > 0) {
				GameRms.rmsYuanZiDanCount--;
				conture.baoZha();
			}
			break;
		default:
			// Other keys also go to the repeat handler, so a single press moves or throws too.
			keyRepeatedItem(key);
			break;
		}
	}

	public void keyRepeatedItem(int key) {
		switch (key) {
		case 15:
		case 16:
			int x = getX() + (key == 15 ? -SPEED : SPEED);
			// x is clamped to 16..224, so a 6-pixel step from 222 stops at 224.
			setPosition(Math.max(16, Math.min(224, x)), getY());
			// The walk pose is not set during a throw, so the throw pose lasts its full 3 frames.
			if (throwTime == 0) {
				changeAction(1);
			}
			break;
		case 6:
		case 19:
			fire();
			break;
		case 13:
		case 14:
			// 上下键让西瓜飞得远一些或近一些
			if (wate != null) {
				wate.moveTarget(key == 13 ? -8 : 8);
			}
			break;
		// Code -2 returns to the standing pose unless a throw is showing.
		case -2:
			if (throwTime == 0) {
				changeAction(0);
			}
			break;
		}
	}

	public boolean collisionWithMonster(Monster monster) {
		// The player's box is the full sprite, with the position as its bottom centre.
		return Tools.intersectRect(monster.getRect(), getX() - getWidth() / 2,
				getY() - getHeight(), getWidth(), getHeight());
	}

	/** 少一条命,没有了就失败 */
	public void hurtHp() {
		// Lives stop at 0, and losing the last one switches the level to game over.
		if (--GameRms.rmsPlayerHp <= 0) {
			GameRms.rmsPlayerHp = 0;
			conture.setState(ManagerConture.GAME_STATE_OVER);
		}
	}

	/** 换成当前武器的第act个动作:0站立,1走,2扔 */
	private void changeAction(int act) {
		if (getAction() != playerAction + act) {
			setAction(playerAction + act);
		}
	}

	private boolean hasFruit(int id) {
		switch (id) {
		case 2:
			return GameRms.rmsPineApple == 1;
		case 3:
			return GameRms.rmsGrape == 1;
		case 4:
			return GameRms.rmsMealie == 1;
		case 5:
			return GameRms.rmsWate == 1;
		}
		return true;
	}

	/** 扔出当前的水果;西瓜一次只能飞一个 */
	private void fire() {
		// Blocked while cooling down; a new watermelon also waits while the previous one is still
		// in state 0.
		if (coolTime > 0 || curFruit == 5 && wate != null
				&& wate.getState() == 0) {
			return;
		}
		int x = getX();
		int y = getY() - getHeight();
		// Power is the weapon's base plus 5 for each fire level above 1. For example, the cannon
		// (action 3, base 35) at level 3 gives 35 + 10 = 45.
		int hp = POWER[playerAction / 3] + (GameRms.rmsFireLevel - 1) * 5;
		switch (curFruit) {
		case 1:
			// With double cherry owned, the balls start at x-10 and x+10.
			if (GameRms.rmsCherry == 1) {
				// 双樱桃
				addBall(1, x - 10, y, 0, hp);
				x += 10;
			}
			addBall(1, x, y, 0, hp);
			break;
		case 3:
			// Grape throws three balls with horizontal steps of -3, 0 and 3.
			addBall(3, x, y, -3, hp);
			addBall(3, x, y, 0, hp);
			addBall(3, x, y, 3, hp);
			break;
		case 5:
			// The watermelon carries three times the power and is kept in wate so the up and down
			// codes can steer it.
			wate = addBall(5, x, y, 0, hp * 3);
			break;
		default:
			addBall(curFruit, x, y, 0, hp);
			break;
		}
		// The cooldown depends on the weapon: the slingshot waits 6 frames, the cannon 3 and the
		// catapult 4.
		coolTime = COOL[playerAction / 3];
		throwTime = 3;
		changeAction(2);
	}

	private Cannonball addBall(int id, int x, int y, int dx, int hp) {
		Cannonball ball = new Cannonball(imgFruit, imgEffect, id, x, y, dx, hp);
		conture.cannonballAdd(ball);
		return ball;
	}
}
