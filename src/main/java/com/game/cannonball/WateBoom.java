/*
 * A square blast of half-size r around (x,y). paintWate both draws it and advances its timer, so
 * it ends after LIFE paints, and collisionWithMonster damages each overlapping monster at most
 * once.
 */
package com.game.cannonball;

import com.game.monster.Monster;
import com.game.util.Graphics2D;
import com.game.util.Tools;

import java.util.Vector;

/**
 * 闪烁的爆炸(西瓜落地,菠萝溅开):范围内的怪物每个受伤一次
 */
public class WateBoom {

	/** 爆炸持续的帧数 */
	private static final int LIFE = 8;

	/** 爆炸结束 */
	public boolean isDeath = false;

	private int x, y, r, hp;

	private int time = 0;

	/** 已经炸过的怪物 */
	private Vector hitList = new Vector();

	/** (x,y)为中心,r半径,hp伤害 */
	public WateBoom(int x, int y, int r, int hp) {
		this.x = x;
		this.y = y;
		this.r = r;
		this.hp = hp;
	}

	/** 绘制闪烁的爆炸,并计算它的时间 */
	public void paintWate(Graphics2D g) {
		// The colour swaps on every paint, which makes the flash.
		g.setColor(time % 2 == 0 ? 0xFFE000 : 0xFF5000);
		g.fillRect(x - r, y - r, r * 2, r * 2);
		if (++time >= LIFE) {
			isDeath = true;
		}
	}

	public void collisionWithMonster(Monster monster, int index) {
		int state = monster.getCurState();
		// Only monsters in state 1 or 4 can be hit.
		if ((state == 1 || state == 4) && !hitList.contains(monster)
				&& Tools.intersectRect(monster.getRect(), x - r, y - r, r * 2, r * 2)) {
			hitList.addElement(monster);
			monster.isDeath(hp);
		}
	}
}
