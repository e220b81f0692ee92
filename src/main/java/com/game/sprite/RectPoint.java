/*
 * A plain rectangle of public x, y, w and h fields with no behaviour.
 */
package com.game.sprite;

/**
 * 矩形区域
 */
public class RectPoint {

	public int x;

	public int y;

	public int w;

	public int h;
}
