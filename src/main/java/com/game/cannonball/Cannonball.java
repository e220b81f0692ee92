/*
 * A fruit thrown upward: logic moves it by dx and SPEED each frame and retires it once it leaves
 * the top, except the watermelon, which stops at targetY and adds a blast to
 * ManagerConture.listWate. collisionWithMonster tests the fruit's square against a monster's
 * rectangle; corn keeps flying and damages each monster it meets, while the other fruits are used
 * up on their first hit, pineapple also adding a smaller blast at half damage. Every hit adds an
 * effect to ManagerConture.actList.
 */
package com.game.cannonball;

import com.game.ManagerConture;
import com.game.monster.Monster;
import com.game.util.Graphics2D;
import com.game.util.Tools;
import com.game.xrole.ActXiaoGuo;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 主角扔出的水果,往上飞。id决定行为:
 * 1樱桃,3葡萄:打中第一个怪物就没了;2菠萝:打中后溅开,伤到周围的怪物;
 * 4玉米:穿过一路的怪物,每个打一次;5西瓜:飞到目标高度落下,变成大爆炸。
 */
public class Cannonball implements ICannonball {

	/** 每帧往上飞的距离 */
	private static final int SPEED = 12;

	/** 水果图片(每个水果一格正方形)和打中的效果图片 */
	private Image img = null, imgEffect = null;

	private int id, x, y, dx, hp;

	/** 0飞行中,1已用完 */
	private int state = 0;

	/** 西瓜落下的高度 */
	private int targetY = 140;

	/** 玉米已经打过的怪物 */
	private Vector hitList = new Vector();

	/** (x,y)为水果的中心,dx每帧横向移动,hp攻击力 */
	public Cannonball(Image img, Image imgEffect, int id, int x, int y,
			int dx, int hp) {
		this.img = img;
		this.imgEffect = imgEffect;
		this.id = id;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.hp = hp;
	}

	public void logic() {
		if (state == 1) {
			return;
		}
		x += dx;
		y -= SPEED;
		if (id == 5) {
			if (y <= targetY) {
				state = 1;
				ManagerConture.listWate.add(new WateBoom(x, targetY, 40, hp));
			}
		} else if (y < -img.getHeight()) {
			state = 1;
		}
	}

	public void paint(Graphics2D g) {
		if (state == 1) {
			return;
		}
		int s = img.getHeight();
		g.drawImageClip(img, x - s / 2, y - s / 2, s, s, 0, id - 1, 0);
		if (id == 5) {
			// 西瓜落下的地方
			g.setColor(0xFF0000);
			g.drawRect(x - 8, targetY - 8, 16, 16);
		}
	}

	/** 西瓜:改变落下的高度,负数飞得更远 */
	public void moveTarget(int d) {
		// Kept within 20..240; e.g. targetY 30 with d -20 gives 20, not 10.
		targetY = Math.max(20, Math.min(240, targetY + d));
	}

	public int getState() {
		return state;
	}

	public int getCannonballId() {
		return id;
	}

	public int getHp() {
		return hp;
	}

	public boolean collisionWithMonster(Monster monster, int index) {
		int s = img.getHeight();
		if (state == 1
				|| !Tools.intersectRect(monster.getRect(), x - s / 2, y - s / 2, s, s)) {
			return false;
		}
		if (id == 4) {
			// The hit list makes corn hurt each monster only once while it passes through.
			if (hitList.contains(monster)) {
				return false;
			}
			hitList.addElement(monster);
			monster.isDeath(hp);
		} else {
			state = 1;
			if (id == 2) {
				ManagerConture.listWate.add(new WateBoom(x, y, 24, hp / 2));
			}
		}
		ManagerConture.actList.add(new ActXiaoGuo(imgEffect, x, y));
		return true;
	}
}
