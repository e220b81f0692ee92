/*
 * The contract the game uses for thrown fruit: per-frame logic and paint, state and type queries,
 * and a hit test against one monster.
 */
package com.game.cannonball;

import com.game.monster.Monster;
import com.game.util.Graphics2D;

/**
 * 主角扔出的水果
 */
public interface ICannonball {

	void logic();

	void paint(Graphics2D g);

	/** 0飞行中,1已用完 */
	int getState();

	/** 1樱桃,2菠萝,3葡萄,4玉米,5西瓜 */
	int getCannonballId();

	int getHp();

	boolean collisionWithMonster(Monster monster, int index);
}
