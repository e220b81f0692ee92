/*
 * 16.16 fixed-point helpers; mul and div widen to long so the intermediate does not overflow, e.g.
 * mul(toFP(3), toFP(2)) equals toFP(6).
 */
package com.game.util;

/**
 * 定点数运算(16位小数)
 */
public final class MathFP {

	private static final int SHIFT = 16;

	public static int toFP(int i) {
		return i << SHIFT;
	}

	public static int toInt(int fp) {
		return fp >> SHIFT;
	}

	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> SHIFT);
	}

	public static int div(int a, int b) {
		return (int) (((long) a << SHIFT) / b);
	}
}
