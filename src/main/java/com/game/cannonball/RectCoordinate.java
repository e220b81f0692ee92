/*
 * A collision rectangle whose inherited x, y, w and h fields can also be set through setters.
 */
package com.game.cannonball;

import com.game.sprite.RectPoint;

/**
 * 碰撞用的矩形
 */
public class RectCoordinate extends RectPoint {

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int w) {
		this.w = w;
	}

	public void setHeight(int h) {
		this.h = h;
	}
}
