/*
 * Runs the game's main loop. A thread keeps calling repaint, and each paint draws the current
 * IScreen into a 240x320 off-screen buffer, runs its logic, polls held keys and copies the buffer
 * to the display. Screens live in static fields so any code can swap them through changeScreen,
 * which passes through the LoadGame screen and restarts the MIDI track picked by musicType and
 * isOpenMusic. hideNotify pauses the game. While paused, paint shows a message instead of the
 * buffer and skips logic, and a key press or a tap in the lower-left corner resumes play through
 * rePlayGame.
 */
package com;

import com.game.load.LoadGame;
import com.game.rms.GameRms;
import com.game.shop.Shop;
import com.game.util.CSSoundPlayer;
import com.game.util.Graphics2D;
import com.game.util.Tools;
import com.menu.LogoScreen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * @describe 主循环游戏
 */
public final class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * music1 holds op.mid and is used for musicType 0; music2 holds bgm.mid and is used for
	 * musicType 1.
	 */
	public static CSSoundPlayer music1 = null;// 声音开始界面
	public static CSSoundPlayer music2 = null;

	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	public final static int SCREEN_HCENTER = SCREEN_WIDTH / 2;
	public final static int SCREEN_VCENTER = SCREEN_HEIGHT / 2;

	public final static Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public final static int DEFAULT_FONT_HEIGHT = defaultFont.getHeight();
	public final static int DEFAULT_FONT_WIDTH = defaultFont
			.stringWidth("Ах");

	private Image buffered;// 画面缓冲区
	/**
	 * Wraps buffered; screens receive this object, never the device Graphics, so a whole frame is
	 * composed before it is shown.
	 */
	private final Graphics2D buffg;

	private final int PER_TICK = 80;// 帧间间隔

	public static IScreen currentScreen;// 当前画面
	public static IScreen nextScreen;// 下一个画面
	/**
	 * The screen being left; LoadGame destroys it again and then sets this to null.
	 */
	public static IScreen upScreen;// 上一个画面

	private static int keyState;// 键状态

	Shop shop = null;
	IScreen menu = null;

	public static boolean isOpenMusic = false;// 是否播放声音
	public static int musicType = 0;
	public final static int GAMERUNNING = 0;
	public final static int GAMEEXIT = 1;
	/**
	 * Only GAMERUNNING and GAMEEXIT are used; after ExitGame sets GAMEEXIT, the run loop stops on
	 * its next pass.
	 */
	private static int state = GAMERUNNING;
	private boolean running = true;
	public static boolean isPause = false;
	long lastTime;

	public static CSSoundPlayer createMusic(String musicName) {
		return new CSSoundPlayer(musicName, "audio/midi", -1);
	}

	public MainCanvas() {
		// Passing false keeps key events on, so keyPressed fires alongside the getKeyStates
		// polling in keyInput.
		super(false);
		GameRms.initRms(3);
		buffered = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
		buffg = new Graphics2D(buffered);

		menu = new LogoScreen();
		// Only stage 0 of the logo screen's init is run here; LoadGame instead repeats init until
		// it returns true.
		menu.init(0);
		MainCanvas.currentScreen = menu;

		music1 = createMusic("/res/miu/op.mid");
		// Both players are created here but not started; playback begins only through changeScreen
		// or rePlayGame.
		music2 = createMusic("/res/miu/bgm.mid");

		this.setFullScreenMode(true);
	}

	public void run() {

		while (running) {
			switch (state) {
			case GAMERUNNING:
				repaint();
				break;
			case GAMEEXIT:
				this.running = false;
				break;
			default:
				break;
			}
			long time = System.currentTimeMillis();
			lastTime = System.currentTimeMillis() - time;

			// When lastTime is below PER_TICK the thread sleeps the remainder. For example, 80 - 5
			// = 75 ms, which holds the loop near 12 repaints a second.
			if (lastTime < PER_TICK) {
				try {
					Thread.sleep(PER_TICK - lastTime);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	public final static void ExitGame() {
		// Setting the state first lets the run loop end as well as the MIDlet being destroyed.
		state = GAMEEXIT;
		MainMidlet.midlet.destroyApp(false);
	}

	public void paint(Graphics g) {
		// The order matters: clear the buffer, paint the screen, run its logic, read keys, then
		// blit. A shown frame therefore reflects state from before this frame's logic.
		buffg.clearRect();
		buffg.setFont(Tools.getFont());
		currentScreen.paint(buffg);// 去画A的贴图
		if (!isPause) {
			currentScreen.logic();// 逻辑
		}
		if (isPause) {
			// The pause message is drawn straight onto the device Graphics over black, so the
			// buffered frame is hidden until resume.
			g.setColor(0x0);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0xffffff);
			String description1 = "Игра приостановлена...";
			String description = "Нажмите клавишу";
			int descW = Tools.getFont().stringWidth(description1);
			int descW2 = Tools.getFont().stringWidth(description);
			g.drawString(description1,
					SCREEN_HCENTER - descW / 2, SCREEN_VCENTER - Tools.DEFAULT_FONT_HEIGHT / 2 - 10, 0);
			g.drawString(description,
					SCREEN_HCENTER-descW2/2, SCREEN_VCENTER -Tools.DEFAULT_FONT_HEIGHT/ 2 + Tools.DEFAULT_FONT_HEIGHT - 7, 0);
		} else {
			keyInput();
			g.setColor(0x0);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawImage(buffered, 0, 0, 0);// 将项目缓冲区的图
											// 放在手机画布上
		}

	}

	/**
	 * Sends one code per frame, with priority UP (13), DOWN (14), LEFT (15), RIGHT (16), FIRE
	 * (19). When none of these is held, it sends -2.
	 */
	protected final void keyInput() {
		if (((keyState = this.getKeyStates()) & UP_PRESSED) != 0) {
			MainCanvas.currentScreen.keyRepeatedItem(13);
		} else if ((keyState & DOWN_PRESSED) != 0) {
			MainCanvas.currentScreen.keyRepeatedItem(14);
		} else if ((keyState & LEFT_PRESSED) != 0) {
			MainCanvas.currentScreen.keyRepeatedItem(15);
		} else if ((keyState & RIGHT_PRESSED) != 0) {
			MainCanvas.currentScreen.keyRepeatedItem(16);
		} else if ((keyState & FIRE_PRESSED) != 0) {
			MainCanvas.currentScreen.keyRepeatedItem(19);
		} else {
			MainCanvas.currentScreen.keyRepeatedItem(-2);
		}
	}

	/**
	 * @describe 切换界面
	 * @param screen
	 */
	public static void changeScreen(IScreen screen) {
		// currentScreen becomes the LoadGame singleton, which installs nextScreen once it has been
		// initialized. currentScreen must not be null here. Both players are then released, and a
		// new one is created only when isOpenMusic is true.
		upScreen = currentScreen;// 上一个状态
		nextScreen = screen;// 下一个进入状态
		currentScreen = LoadGame.getInstance();// 将要做切换
		upScreen.destroy();// 销毁上一个场景的内容
		// 切换的时候,将前一个场景的声音停止,并且释放资源.
		if (music1 != null) {
			music1.pause();
			music1.destroy();
			music1 = null;
		}
		if (music2 != null) {
			music2.pause();
			music2.destroy();
			music2 = null;
		}
		// 根据当前场景的参数设置场景的声音
		if (musicType == 0 && isOpenMusic) {
			music1 = createMusic("/res/miu/op.mid");
			music1.play();
		} else if (musicType == 1 && isOpenMusic) {
			music2 = createMusic("/res/miu/bgm.mid");
			music2.play();
		}
	}

	protected void keyPressed(int _keyCode) {
		// While paused, any key resumes the game and is not passed to the screen.
		if (isPause) {
			rePlayGame();
		} else {
			currentScreen.keyPressedItem(getKey(_keyCode));
		}
	}

	private final int getKey(int _keyCode) {
		// Several raw codes map to the soft keys 17 and 18 for different devices. KEY_NUM5 gives
		// 19, the same as FIRE. Keys 2, 4, 6 and 8 are not listed, so they reach getGameAction.
		// Unmapped keys give -1.
		switch (_keyCode) {
		case -22:
		case -7:
		case 22:
			return 18;// 右软键
		case -21:
		case -6:
		case 21:
			return 17;// 左软键
		case KEY_NUM0:
			return 1;
		case KEY_NUM1:
			return 2;
		case KEY_NUM3:
			return 4;
		case KEY_NUM5:
			return 19;
		case KEY_NUM7:
			return 8;
		case KEY_NUM9:
			return 10;
		case KEY_POUND:
			return 11;
		case KEY_STAR:
			return 12;
		}
		int gameAction = this.getGameAction(_keyCode);
		switch (gameAction) {
		case FIRE:
			return 19;// 中心
		case LEFT:
			return 15; // 左
		case RIGHT:
			return 16;// 右
		case UP:
			return 13;// 上
		case DOWN:
			return 14;// 下
		default:
			return -1;
		}
	}

	protected void hideNotify() {
		// Called when the canvas is hidden; play stays paused until a key or tap calls rePlayGame.
		isPause = true;
		if (isOpenMusic) {
			if (music1 != null) {
				music1.pause();
			}
			if (music2 != null) {
				music2.pause();
			}
		}
	}

	protected void pointerPressed(int x, int y) {
		if (isPause) {
			// The corners are 40x40 areas at the bottom of the 320-pixel screen, with y ≥ 280 and
			// x ≤ 40 or x ≥ 200. They act as soft keys 17 and 18. While paused, only the left
			// corner does anything.
			if (x <= 40 && y >= 280) {// 左下角
				rePlayGame();
			}
		} else {
			if (x <= 40 && y >= 280) {
				currentScreen.keyPressedItem(17);
			} else if (x >= SCREEN_WIDTH - 40 && y >= 280) {
				currentScreen.keyPressedItem(18);
			}
		}

	}

	private void rePlayGame() {
		// Recreates the player for musicType instead of resuming the paused one. With music off,
		// this only clears the pause.
		if (isOpenMusic) {
			if (music1 != null) {
				music1.pause();
				music1.destroy();
				music1 = null;
			}
			if (music2 != null) {
				music2.pause();
				music2.destroy();
				music2 = null;
			}
			switch (musicType) {
			case 0:
				music1 = createMusic("/res/miu/op.mid");
				music1.play();
				break;
			case 1:
				music2 = createMusic("/res/miu/bgm.mid");
				music2.play();
				break;
			default:
				break;
			}
		}
		isPause = false;
	}

}
