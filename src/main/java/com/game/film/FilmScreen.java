/*
 * Plays the opening story after a new game, or the ending once the saved highest gate has reached
 * 15; which one is fixed when the screen is constructed. init loads the matching script and starts
 * playback. Each key press goes to the film, and once the film stops the screen switches to the
 * main menu after the ending, or to the world map with gate 1 selected after the opening.
 */
package com.game.film;

import com.IScreen;
import com.MainCanvas;
import com.game.map.WorldMap;
import com.game.rms.GameRms;
import com.game.util.Graphics2D;
import com.menu.Menu;

/**
 * 播放剧情的画面:新游戏后是开头,通关第15关后是结局
 */
public class FilmScreen implements IScreen {

	private Film film = null;

	/** 是否播放结局 */
	private boolean isEnd = false;

	public FilmScreen() {
		MainCanvas.musicType = 0;
		isEnd = GameRms.rmsCurGate >= 15;
	}

	public boolean init(int num) {
		film = new Film();
		film.getFilmScript(isEnd ? "/res/film/end.txt" : "/res/film/start.txt");
		film.setPlaying(true);
		return true;
	}

	public void logic() {
		film.logic();
	}

	public void paint(Graphics2D g) {
		film.paint(g);
	}

	public void destroy() {
		film = null;
	}

	public boolean keyPressedItem(int keyCode) {
		film.keyPressed(keyCode);
		if (!film.isPlaying()) {
			if (isEnd) {
				MainCanvas.changeScreen(new Menu());
			} else {
				MainCanvas.changeScreen(new WorldMap(1));
			}
		}
		return false;
	}

	public boolean keyRepeatedItem(int keyCode) {
		return false;
	}

	public boolean pointerPressedItem(int x, int y) {
		return false;
	}
}
