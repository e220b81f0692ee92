/*
 * Runs the game's main menu screen as a state machine keyed by the `state` field. It opens with an
 * intro animation (FLASH), then sends each key code to a handler for the current state. The
 * handlers move a shared `index` cursor and switch states, and can start or continue a game,
 * toggle music, show help pages or leave the game. logic() advances the intro and paint() draws
 * the current state. initState() resets `index` and `maxIndex`, which both the key handlers and
 * the draw methods use to size and place list rows.
 */
package com.menu;

import com.IScreen;
import com.MainCanvas;
import com.MainMidlet;
import com.game.ManagerConture;
import com.game.film.FilmScreen;
import com.game.map.WorldMap;
import com.game.rms.GameRms;
import com.game.shop.Frame;
import com.game.sprite.SpriteX;
import com.game.util.Graphics2D;
import com.game.util.Tools;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu implements IScreen {

	private Image imgBg = null;
	private Image imgFontBg = null;
	private Image imgMenuFont = null;
	private Image imgMenuStoryFont = null;
	private Image imgButtonEnter = null;
	private Image imgButtonBack = null;
	private Image imgNandu = null;
	private Image imgNandus = null;
	/**
	 * Cursor row shared by every list state; initState resets it to 0 whenever a list is entered.
	 */
	private int index = 0;
	/**
	 * Number of rows in the current list. It starts at 6 to match MENU, and callers pass maxIndex
	 * - 1 to selectMenuFont as the last valid row.
	 */
	private int maxIndex = 6;

	// starts in the FLASH state
	private int state = 10;

	private final int STORYMODE = 0;
	private final int FREEMODE = 1;
	private final int ABSOLUTEMODEL = 2;
	private final int OPTION = 3;
	private final int HELP = 4;
	private final int ABOUT = 5;
	private final int EXIT = 6;
	private final int MENU = 7;
	private final int ISNEWGAME = 8;
	private final int SELECTGAMENANDU = 9;
	private final int FLASH = 10;

	private SpriteX sprite = null;

	private SpriteX sprBiaoTi = null;

	private HelpAndAbaot helpAbout = null;

	/**
	 * -1 is normal browsing, 0 means the "no saves" message is on screen, and 1 means a save
	 * record was found.
	 */
	private int isHaveRecord = -1;
	/**
	 * Backdrop for the MOREGAME and EXIT1 prompts, loaded by the field initializer before the
	 * constructor body runs.
	 */
	Image img = Tools.loadImage("/bin/last.png");

	public Menu() {

		MainCanvas.musicType = 0;

		imgBg = Tools.loadImage("/res/menu/menu.png");
		imgFontBg = Tools.loadImage("/res/menu/fontbg.png");
		imgMenuFont = Tools.loadImage("/res/menu/menufont.png");
		imgMenuStoryFont = Tools.loadImage("/res/menu/storyfont.png");
		imgButtonEnter = Tools.loadImage("/res/map/enter.png");
		imgButtonBack = Tools.loadImage("/res/map/back.png");
		imgNandu = Tools.loadImage("/res/menu/nandu.png");
		imgNandus = Tools.loadImage("/res/menu/nandus.png");

		sprite = new SpriteX("/res/menu/player.sprite", Tools
				.loadImage("/res/menu/player.png"));
		sprBiaoTi = new SpriteX("/res/menu/btdh.sprite", Tools
				.loadImage("/res/menu/btdh.png"));
		helpAbout = new HelpAndAbaot();

		// The player sprite starts off-screen right in action 5; drawFlash slides it left from x =
		// 300.
		sprite.setAction(5);
		sprite.setPosition(300, 300);

	}

	public boolean init(int i) {
		return true;
	}

	/**
	 * Dispatches by state and always returns false; keys 13 and 14 move the cursor, 19 selects,
	 * and 17 and 18 answer prompts or go back.
	 */
	public boolean keyPressedItem(int keyCode) {

		switch (state) {
		case STORYMODE:
			storyKey(keyCode);
			break;
		case ABOUT:
			// Key 18 leaves the page, but every key is still forwarded to helpAbout, including the
			// 18 that closes it.
			if (keyCode == 18) {
				state = MENU;
			}
			helpAbout.pressHelpKey(keyCode);
			break;
		case EXIT:
			switch (keyCode) {
			case 17:
				state = MENU;
				break;
			// Confirming exit first shows the EXIT1 prompt instead of quitting at once.
			case 18:
				state = EXIT1;
				break;
			}
			break;
		case MOREGAME:
			switch (keyCode) {
			case 17:
				// If platformRequest throws, ExitGame is skipped and the screen stays on this
				// prompt.
				try {
					MainMidlet.midlet
							.platformRequest("http://portal.example/more");
					MainCanvas.ExitGame();
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 18:
				state = MENU;
				break;
			}
			break;
		case EXIT1:
			switch (keyCode) {
			case 17:
				try {
					MainMidlet.midlet
							.platformRequest("http://portal.example/more");
					MainCanvas.ExitGame();
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 18:
				MainCanvas.ExitGame();
				break;
			}
			break;
		case MENU:
			menuKey(keyCode);
			break;
		case ISNEWGAME:
			switch (keyCode) {
			// 17 goes on to difficulty selection and 18 returns to the story list; both call
			// initState so the cursor restarts at row 0.
			case 17:
				state = SELECTGAMENANDU;
				initState(state);
				break;
			case 18:
				state = STORYMODE;
				initState(state);
				break;
			}
			break;
		case SELECTGAMENANDU:
			selectNanDuKey(keyCode);
			break;

		}
		return false;
	}

	private void selectNanDuKey(int key) {
		switch (key) {
		case 13:
			selectMenuFont(-1, maxIndex - 1);
			break;
		case 14:
			selectMenuFont(1, maxIndex - 1);
			break;
		case 18:
			state = STORYMODE;
			initState(state);
			break;
		case 19:
			nanDuItem(index);
			break;

		}

	}

	/**
	 * The chosen difficulty row (0 to 2) seeds the save data through initRms. The data is saved at
	 * once, then the screen switches to the film screen.
	 */
	private void nanDuItem(int index) {
		ManagerConture.isWuXian = false;
		GameRms.initRms(index);
		GameRms.savePlayerInfo();
		MainCanvas.changeScreen(new FilmScreen());
	}

	private void storyItem(int index) {
		switch (index) {
		case 0:
			state = ISNEWGAME;
			break;
		case 1:
			// When no record exists, each select flips isHaveRecord between -1 and 0, so a first
			// press shows the message and a second press hides it. The early return skips loading.
			if (GameRms.readRecord(0) == null) {
				if (isHaveRecord == -1) {
					isHaveRecord = 0;
				} else {
					isHaveRecord = -1;
				}
				return;
			} else {
				isHaveRecord = 1;
			}
			// Loads the stored player info, then opens the world map at the saved gate.
			GameRms.readPlayerInfo();
			MainCanvas.changeScreen(new WorldMap(GameRms.rmsCurGate));
			break;
		default:
			break;
		}

	}

	private void storyKey(int key) {
		switch (key) {
		case 13:
			// The cursor stays frozen unless isHaveRecord is -1.
			if (isHaveRecord == -1) {
				selectMenuFont(-1, maxIndex - 1);
			}
			break;
		case 14:
			if (isHaveRecord == -1) {
				selectMenuFont(1, maxIndex - 1);
			}
			break;
		case 18:
			// Back is ignored while the "no saves" message is showing.
			if (isHaveRecord != 0) {
				state = MENU;
				initState(state);
			}
			break;
		case 19:
			storyItem(index);
			break;

		}
	}

	private void menuKey(int key) {
		switch (key) {
		case 13:
			selectMenuFont(-1, maxIndex - 1);
			break;
		case 14:
			selectMenuFont(1, maxIndex - 1);
			break;
		case 19:
			menuItem(index);
			break;
		}
	}

	/**
	 * Acts on the main menu row. Row 1 toggles music in place without changing state, and rows 3
	 * and 4 open the same ABOUT state with a different helpAbout page.
	 */
	private void menuItem(int index) {
		switch (index) {
		case 0:
			state = STORYMODE;
			initState(state);

			break;
		case 1:
			if (!MainCanvas.isOpenMusic) {
				// The music player is created only the first time music is switched on, then
				// reused.
				if (MainCanvas.music1 == null) {
					MainCanvas.music1 = MainCanvas.createMusic("/res/miu/op.mid");
				}
				MainCanvas.music1.play();
				MainCanvas.isOpenMusic = true;
			} else {
				MainCanvas.music1.pause();
				MainCanvas.isOpenMusic = false;
			}
			break;
		case 2:
			state = MOREGAME;
			break;
		case 3:
			helpAbout.state = 0;
			helpAbout.initHelpAndAboutFont();
			state = ABOUT;
			break;
		case 4:
			helpAbout.state = 1;
			helpAbout.initHelpAndAboutFont();
			state = ABOUT;
			break;
		case 5:
			state = EXIT;
			break;
		}

	}

	/**
	 * Moves index by num and wraps within 0..maxIndex. For example, with maxIndex 5, index 5 + 1 =
	 * 6 fails the upper test, so index becomes 0; index 0 - 1 = -1 falls to the last branch, so
	 * index becomes 5; index 1 - 1 = 0 lands on the middle branch and stays 0.
	 */
	private void selectMenuFont(int num, int maxIndex) {
		if (index + num > 0) {
			if (index + num < maxIndex + 1) {
				index += num;
			} else {
				index = 0;
			}
		} else if (index + num > -1) {
			index += num;
		} else {
			index = maxIndex;
		}
	}

	public boolean keyRepeatedItem(int keyCode) {

		return false;
	}

	public boolean pointerPressedItem(int x, int y) {

		return false;
	}

	/**
	 * Maps each main menu row to a slice of the menu font image, so row 2 shows slice 6 and rows 3
	 * to 5 show slices 3 to 5.
	 */
	private int[] menuArray = { 0, 2, 6, 3, 4, 5 };
	/**
	 * Only the intro has logic. When the player sprite in action 7 reaches frame 5, the title
	 * sprite appears 45 px above it in action 2. At the last frame the player switches to action
	 * 6. Once the title in action 1 reaches its third-last frame, the title settles at x = 70 and
	 * the menu takes over.
	 */
	public void logic() {
		switch (state) {
		case FLASH:
			if (sprite.getAction() == 7) {
				if (sprite.getFrame() == 5) {
					sprBiaoTi.setAction(2);
					sprBiaoTi.setPosition(sprite.getX(), sprite.getY() - 45);
					sprBiaoTi.visible = true;
				}
				if (sprite.getFrame() == sprite.getSequenceLength() - 1) {
					sprite.setAction(6);
				}

			}
			if (sprBiaoTi.getAction() == 1
					&& sprBiaoTi.getFrame() == sprBiaoTi.getSequenceLength()
							- 3) {
				sprBiaoTi.setAction(0);
				sprBiaoTi.setPosition(70, sprBiaoTi.getY());
				state = MENU;
			}
			break;
		default:
			break;
		}
	}

	public void paint(Graphics2D g) {
		g.drawImage(imgBg, 0, 0, 0);
		if (state != FLASH) {
			sprBiaoTi.setPosition(70, 110);
		}

		switch (state) {
		case MENU:
			drawMenu(g, (MainCanvas.SCREEN_WIDTH - imgMenuFont.getWidth()) / 2, 140);
			break;
		case STORYMODE:
			drawStoryMode(g, (MainCanvas.SCREEN_WIDTH - imgMenuStoryFont.getWidth()) / 2, 140);
			// Overlays the "no saves" message on the story list while isHaveRecord is 0.
			if (isHaveRecord == 0) {
				String strInfo = "Нет сохранений!";
				Frame.drawTalkFrame(g, strInfo,
						(MainCanvas.SCREEN_WIDTH - Tools.getFont().stringWidth(strInfo)) / 2, 142,
						110, 0xb13200);
			}

			break;
		case ABOUT:
			helpAbout.paint(g);
			drawLeftAndRightButton(g, false, true);
			break;
		case EXIT:
			Exit(g);
			break;
		case ISNEWGAME:
			drawSelectNewGame(g, 40, 130);
			drawLeftAndRightButton(g, true, true);
			break;
		case SELECTGAMENANDU:
			drawSelectNanDu(g, (MainCanvas.SCREEN_WIDTH - imgMenuFont.getWidth()) / 2, 150);
			break;
		case FLASH:
			drawFlash(g);
			break;
		case MOREGAME:
			g.drawImage(img, 0, 0, 0);
			moreGame(g);
			break;
		case EXIT1:
			g.drawImage(img, 0, 0, 0);
			Exit1(g);
			break;
		default:
			break;
		}

	}

	private void drawSelectNanDu(Graphics2D g, int x, int y) {

		// The header sits 5 px above the list, and the highlight bar is drawn at the cursor row
		// before the rows. The row pitch is image height / maxIndex + 5. For example, a 90 px
		// strip with maxIndex 3 gives 30 px rows at y, y + 35 and y + 70.
		g.drawImage(imgNandu, x, y - imgNandu.getHeight() - 5, 0);
		g.drawImage(imgFontBg, (MainCanvas.SCREEN_WIDTH - imgFontBg.getWidth()) / 2 - 5, y
				+ (imgNandus.getHeight() / maxIndex + 5) * index - 5, 0);
		for (int i = 0; i < maxIndex; i++) {
			g.drawImageClip(imgNandus, x, y
					+ (imgNandus.getHeight() / maxIndex + 5) * i, imgNandus
					.getWidth(), imgNandus.getHeight() / maxIndex, 0, i, 0);
		}

	}

	private void drawSelectNewGame(Graphics2D g, int x, int y) {

		// Draws a 160 by 90 frame, then two warning lines centered horizontally below its top
		// edge.
		helpAbout.drawTalkKuang(g, x, y, 160, 90, helpAbout.talkSprite);
		y += 15;
		g.setColor(0xb13200);
		g.drawString("Сохр. удалится!", (MainCanvas.SCREEN_WIDTH - Tools.getFont().stringWidth(
				"Сохр. удалится!")) / 2, y + 2, 0);

		g.drawString("Продолжить?", (MainCanvas.SCREEN_WIDTH - Tools.getFont()
				.stringWidth("Продолжить?")) / 2,
				y + Tools.DEFAULT_FONT_HEIGHT + 3, 0);

	}

	private void drawMenu(Graphics2D g, int x, int y) {
		// The highlight pitch uses height / maxIndex, but each drawn slice is height / (maxIndex +
		// 1) tall, one seventh of the image when maxIndex is 6. Each slice is taken at
		// menuArray[i].
		g.drawImage(imgFontBg, (MainCanvas.SCREEN_WIDTH - imgFontBg.getWidth()) / 2 - 5, y
				+ (imgMenuFont.getHeight() / maxIndex + 5) * index - 5, 0);
		for (int i = 0; i < menuArray.length; i++) {
			g.drawImageClip(imgMenuFont, x, y
					+ (imgMenuFont.getHeight() / maxIndex + 5) * i, imgMenuFont
					.getWidth(), imgMenuFont.getHeight()/(maxIndex + 1), 0, menuArray[i], 0);
		}
	}

	private void drawStoryMode(Graphics2D g, int x, int y) {
		g.drawImage(imgFontBg, (MainCanvas.SCREEN_WIDTH - imgFontBg.getWidth()) / 2 - 5, y
				+ (imgMenuStoryFont.getHeight() / maxIndex + 5) * index - 5, 0);
		// Draws maxIndex rows (2 after initState), each an equal slice of the story font image.
		for (int i = 0; i < maxIndex; i++) {
			g.drawImageClip(imgMenuStoryFont, x, y
					+ (imgMenuStoryFont.getHeight() / maxIndex + 5) * i,
					imgMenuStoryFont.getWidth(),
					imgMenuStoryFont.getHeight() / maxIndex, 0, i, 0);
		}
	}

	private void drawLeftAndRightButton(Graphics2D g, boolean enterBool,
			boolean backBool) {
		// Both buttons sit on a bottom edge 318 px down, Enter at the left and Back at the right.
		if (enterBool) {
			g
					.drawImage(imgButtonEnter, 1, 318 - imgButtonEnter
							.getHeight(), 0);
		}
		if (backBool) {
			g
					.drawImage(imgButtonBack, MainCanvas.SCREEN_WIDTH - imgButtonBack.getWidth() - 1,
							318 - imgButtonBack.getHeight(), 0);
		}
	}

	/**
	 * Resets the cursor and sets the row count for the three list states; any other state keeps
	 * the previous maxIndex.
	 */
	private void initState(int state) {
		index = 0;
		switch (state) {
		case MENU:
			maxIndex = 6;
			break;
		case STORYMODE:
			maxIndex = 2;
			break;
		case SELECTGAMENANDU:
			maxIndex = 3;
			break;
		}
	}

	/**
	 * Intro motion runs in paint. In action 5 the sprite moves 8 px left per frame until x drops
	 * below the screen center, then switches to action 7. In action 6 it moves 10 px right per
	 * frame.
	 */
	private final void drawFlash(Graphics2D g) {
		sprite.paint(g);
		if (sprite.getAction() == 6) {
			sprite.move(10, 0);
		}
		if (sprite.getX() >= MainCanvas.SCREEN_HCENTER && sprite.getAction() == 5) {
			sprite.move(-8, 0);
		} else if (sprite.getAction() != 7 && sprite.getAction() != 6) {
			sprite.setAction(7);
		}
		drawBiaoTi(g);
	}

	private final void drawBiaoTi(Graphics2D g) {
		if (sprBiaoTi.visible) {
			sprBiaoTi.paint(g);
			// The title rises 17 px per frame while in action 2 and below y = 110, then switches
			// to action 1, which logic watches to end the intro.
			if (sprBiaoTi.getAction() == 2 && sprBiaoTi.getY() > 110) {
				sprBiaoTi.move(0, -17);
			} else if (sprBiaoTi.getAction() != 1 && sprBiaoTi.getAction() != 0) {
				sprBiaoTi.setAction(1);
			}
		}
	}

	/**
	 * Drops the images and sprites for collection; helpAbout is not cleared here.
	 */
	public void destroy() {
		imgBg = null;
		imgFontBg = null;
		imgMenuFont = null;
		imgMenuStoryFont = null;
		img = null;
		imgButtonEnter = null;
		imgButtonBack = null;
		imgNandu = null;
		imgNandus = null;
		sprite = null;
		sprBiaoTi = null;
		System.gc();
	}
	/**
	 * These values lie outside 0..10, so they cannot collide with the other state constants.
	 */
	private static final int MOREGAME = 20;
	private static final int EXIT1 = 22;
	/**
	 * Clears the screen to black and draws the exit question with "No" on the left and "Yes" on
	 * the right, matching keys 17 and 18.
	 */
	private final void Exit(Graphics2D g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
		g.setColor(0xffffff);
		g.drawString("Выйти из игры?", MainCanvas.SCREEN_HCENTER - Tools
				.getStringWidth("Выйти из игры?") / 2, 140, 0);
		g.drawString("Нет", 0, MainCanvas.SCREEN_HEIGHT - Tools.DEFAULT_FONT_HEIGHT, Graphics.TOP | Graphics.LEFT);
		g.drawString("Да", MainCanvas.SCREEN_WIDTH - Tools.EN_FONT_WIDTH - 10,
				MainCanvas.SCREEN_HEIGHT - Tools.DEFAULT_FONT_HEIGHT, 0);
	}
	/**
	 * Draws the site prompt over the `img` backdrop, with the select label on the left and the
	 * exit label on the right for keys 17 and 18.
	 */
	private final void Exit1(Graphics2D g) {
		g.setColor(0xffffff);
		g.drawString("Больше игр", MainCanvas.SCREEN_HCENTER - Tools
				.getStringWidth("Больше игр") / 2, 90, 0);
		g.drawString("На сайте", MainCanvas.SCREEN_HCENTER - Tools
				.getStringWidth("На сайте") / 2, 120, 0);
		g.drawString("mobile.example", MainCanvas.SCREEN_HCENTER - Tools
				.getStringWidth("mobile.example") / 2, 150, 0);
		g.drawString("Выбор", 0, MainCanvas.SCREEN_HEIGHT - Tools.DEFAULT_FONT_HEIGHT, Graphics.TOP | Graphics.LEFT);
		g.drawString("Выход", MainCanvas.SCREEN_WIDTH - 2 * Tools.EN_FONT_WIDTH - 20, MainCanvas.SCREEN_HEIGHT
				- Tools.DEFAULT_FONT_HEIGHT, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Draws the leave-and-visit-site question over the backdrop; key 17 confirms and key 18
	 * returns to the menu.
	 */
	private final void moreGame(Graphics2D g) {
		g.setColor(0xffffff);
		g.drawString("Выйти из игры?", MainCanvas.SCREEN_HCENTER - Tools
				.getStringWidth("Выйти из игры?") / 2, 110, 0);
		g.drawString("...и перейти на сайт?", MainCanvas.SCREEN_HCENTER - 
				Tools.getStringWidth("...и перейти на сайт?") / 2, 130, 0);
		g.drawString("Выбор", 0, MainCanvas.SCREEN_HEIGHT - Tools.DEFAULT_FONT_HEIGHT, Graphics.TOP | Graphics.LEFT);
		g.drawString("Назад", MainCanvas.SCREEN_WIDTH - 2 * Tools.EN_FONT_WIDTH - 20,
				MainCanvas.SCREEN_HEIGHT - Tools.DEFAULT_FONT_HEIGHT, 0);
	}
}
