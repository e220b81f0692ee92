/*
 * Thread that calls LoadGame.loadResource once when started, so loading runs off the calling
 * thread.
 */
package com.game.load;

/**
 * @describe 后台加载下一个画面的线程
 */
public class LoadGameClosure extends Thread {

	private final LoadGame loadGame;

	public LoadGameClosure(LoadGame loadGame) {
		this.loadGame = loadGame;
	}

	public void run() {
		loadGame.loadResource();
	}
}
