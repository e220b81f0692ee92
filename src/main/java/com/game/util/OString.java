/*
 * A string paired with a colour, exposing only its length and characters.
 */
package com.game.util;

/**
 * 带颜色的字符串
 */
public class OString {

	private final String str;

	public final int color;

	public OString(String str, int color) {
		this.str = str;
		this.color = color;
	}

	public int length() {
		return str.length();
	}

	public char charAt(int index) {
		return str.charAt(index);
	}
}
