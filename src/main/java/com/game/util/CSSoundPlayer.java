/*
 * Wraps a media Player made from a class-path resource. Any failure while creating, starting or
 * stopping it is printed and swallowed, so the game goes on silently. Once destroy has closed and
 * cleared the player, play and pause do nothing.
 */
package com.game.util;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 声音播放器,手机不能播放时保持安静
 */
public class CSSoundPlayer {

	private Player player = null;

	public CSSoundPlayer(String file, String mimeType, int loopCount) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(file), mimeType);
			player.realize();
			player.setLoopCount(loopCount);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void destroy() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
