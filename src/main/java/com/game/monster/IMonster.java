/*
 * Operations a level needs from any monster: per-frame update and drawing, state and y queries,
 * and tests for damage and collision.
 */
package com.game.monster;

import com.game.util.Graphics2D;

/**
 * 怪物接口
 */
public interface IMonster {

	void logic();

	void paint(Graphics2D g);

	/** 状态:1走,2消失,3等待出场,4受伤,5死亡 */
	int getCurState();

	int getMonsterY();

	/** 受到伤害,返回是否死亡 */
	boolean isDeath(int hurt);

	boolean collisionWithMonster(Monster monster);
}
