/*
 * Holds a monster's current health, speed and defence as public fields, with a plain setter for
 * each.
 */
package com.game.attribute;

/**
 * 怪物的属性
 */
public class Attribute {

	/** 当前生命 */
	public int curHp = 0;

	/** 当前速度 */
	public int curSpeed = 0;

	/** 防御值 */
	public int defenceVal = 0;

	public void setCurHp(int curHp) {
		this.curHp = curHp;
	}

	public void setSpeed(int speed) {
		this.curSpeed = speed;
	}

	public void setDefenceVal(int defenceVal) {
		this.defenceVal = defenceVal;
	}
}
