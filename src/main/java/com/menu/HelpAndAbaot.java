/*
 * Shows the help or about text in a sprite-bordered box with a red scroll bar; state 0 picks the
 * help strings and any other value picks the about strings. Call initHelpAndAboutFont after
 * setting state: it estimates the wrapped row count, resets scrolling and sizes the scroll thumb.
 * pressHelpKey then moves the text one row per key, and paint draws the box, the clipped text, the
 * scroll bar and a button. drawStr wraps characters and shares the strX and strY fields with
 * drawHelp and drawAbout.
 */
package com.menu;

import com.MainCanvas;
import com.game.shop.Frame;
import com.game.sprite.SpriteX;
import com.game.util.Graphics2D;
import com.game.util.Tools;

/**
*   功能描述：帮助和关于的显示
*/

public class HelpAndAbaot {

	/**
	 * Scroll step counter: initHelpAndAboutFont sets it to hangCount, key 14 lowers it to no less
	 * than 1, and key 13 raises it back to hangCount. paintScrollBar places the thumb from it.
	 */
	private int index = 0;

	public SpriteX talkSprite = null;

	/**
	 * Extra pixels added to Tools.FONT_WIDTH for each character, both when estimating rows and
	 * when drawStr advances x.
	 */
	private int strJianGe = 12;

	private int strHangJu = 2;

	public int state = 0;

	private int page = 1;

	private int hangCount = 0;

	/**
	 * Vertical offset added to the text start, so drawing begins at y 30 + moveY.
	 */
	private int moveY = 0;

	private int rectWidth = 10;

	private int rectHeight = 260;

	private int rectX = 210;

	private int rectY = 30;

	private int moveRectWidth = rectWidth - 1;

	private int moveRectHeight = 0;

	private int moveRectX = 210;

	private int moveRectY = 30;

	public boolean isMove = false;

	public HelpAndAbaot() {
		talkSprite = new SpriteX("/res/ui/shop/talk.sprite", Tools
				.loadImage("/res/ui/shop/talk.png"));
		moveRectX = rectX;
		moveRectY = rectY;
	}

	private String[] helpStr = {
			"Описание игры:",
			"Злобные монстры хотят захватить ферму! Управляй хрюшей и не давай врагам выполнить свой дьявольский план!",
			"Управление:",
			"Клавиши 4 / 6 или джойстик влево / вправо - перемещение влево и вправо соотвественно.",
			"1 / 3 - Сменить плоды",
			"9 - Взорвать боеприпас",
			"Левая экранная клавиша - Выбор, меню",
			"Правая экранная клавиша - Назад", "" };

	int strX, strY;

	/**
	 * Each string counts ceil(length * (FONT_WIDTH + strJianGe) / 180) rows, so a product of 360
	 * gives 2 rows and 361 gives 3. Resetting index and moveY here means scrolling restarts at the
	 * top.
	 */
	public final void initHelpAndAboutFont() {
		hangCount = 0;
		if (state == 0) {
			// The last help entry is an empty string and is skipped here, as it is in drawHelp.
			for (int i = 0; i < helpStr.length - 1; i++) {
				if ((helpStr[i].length() * (Tools.FONT_WIDTH + strJianGe))
						% 180 == 0) {
					hangCount += helpStr[i].length()
							* (Tools.FONT_WIDTH + strJianGe)
							/ 180;
				} else {
					hangCount += helpStr[i].length()
							* (Tools.FONT_WIDTH + strJianGe)
							/ 180 + 1;
				}
			}
		} else {
			for (int i = 0; i < aboutStr.length; i++) {
				if ((aboutStr[i].length() * (Tools.FONT_WIDTH + strJianGe))
						% 180 == 0) {
					hangCount += aboutStr[i].length()
							* (Tools.FONT_WIDTH + strJianGe)
							/ 180;
				} else {
					hangCount += aboutStr[i].length()
							* (Tools.FONT_WIDTH + strJianGe)
							/ 180 + 1;
				}
			}
		}
		index = 0;
		moveY = 0;
		// Rows that fit in the 260-pixel track are subtracted, so mainly the overflow becomes
		// scroll steps.
		hangCount = hangCount
				- rectHeight
				/ (Tools.DEFAULT_FONT_HEIGHT + strHangJu) + 2;
		hangCount = hangCount + 3;
		index = hangCount;

		// A zero count would divide by zero, so the thumb then fills the whole track.
		if (hangCount == 0) {
			moveRectHeight = rectHeight;
		} else {
			moveRectHeight = rectHeight / hangCount;
		}
		if (hangCount > 1) {
			isMove = true;

		}
	}

	private void drawHelp(Graphics2D g) {
		strX = 0;
		strY = 30 + moveY;

		g.setClip(5, 30, 210, 290);
		for (int i = 0; i < helpStr.length - 1; i++) {
			drawStr(g, helpStr[i], strX, strY);
			strY = strY + Tools.DEFAULT_FONT_HEIGHT + strHangJu;
			strX = 0;
		}
		g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
	}

	private String[] aboutStr = new String[] { "Оригинальное название:",
			"Pig Strikes Back", "Разработчик:", "Example Games",
			"Русское название:", "Хрюша наносит ответный удар", "Перевод на русский:",
			"Example Translation Team", "(someuser)" };

	private void drawAbout(Graphics2D g) {
		strX = 0;
		strY = 30 + moveY;
		g.setClip(5, 30, 210, 290);
		for (int i = 0; i < aboutStr.length; i++) {
			drawStr(g, aboutStr[i], strX, strY);
			strY = strY + Tools.DEFAULT_FONT_HEIGHT + strHangJu;
			strX = 0;
		}
		g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
	}

	/**
	 * x advances before each glyph is drawn, so the first glyph sits at strJianGe + FONT_WIDTH. A
	 * new row starts when x + strJianGe reaches 180, and drawing stops once y passes 290. Because
	 * strX and strY are fields, the caller's next line starts below the last wrapped row.
	 */
	private void drawStr(Graphics2D g, String str, int x, int y) {
		int strLength, i;
		strX = x;
		strY = y;
		strLength = str.length();
		for (i = 0; i < strLength; i++) {
			if (strX + strJianGe >= 180) {
				strY = strY + Tools.DEFAULT_FONT_HEIGHT + strHangJu;
				strX = 0;
			}
			if (strY > 290) {
				return;
			}
			strX = strX + strJianGe + Tools.FONT_WIDTH;
			g.drawChar(str.charAt(i), strX, strY, 0);
		}
	}

	public void paint(Graphics2D g) {
		if (state == 0) {
			drawTalkKuang(g, 0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT,
					talkSprite);
			drawHelp(g);
		} else {
			drawTalkKuang(g, 0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT,
					talkSprite);
			drawAbout(g);
		}
		paintScrollBar(g);
		Frame.drawButton(g, false, true);
	}

	private final void paintScrollBar(Graphics2D g) {
		if (isMove) {
			g.setColor(255, 0, 0);
			// At the last step the thumb is pinned to the track bottom, because rounded-down thumb
			// heights can leave it short of the edge.
			if (index == 1) {
				g.fillRect(moveRectX + 1, 290
					- moveRectHeight, moveRectWidth, moveRectHeight);
			}
			
			else {
				g.fillRect(moveRectX + 1, moveRectY
					+ (hangCount - index) * moveRectHeight, moveRectWidth,
					moveRectHeight);
			}
			g.setColor(0,0,0);
			g.drawRect(rectX, rectY, rectWidth, rectHeight);
		}
	}

	public void pressHelpKey(int key) {
		if (isMove) {
			switch (key) {
			// Key 13 moves the text down one row and key 14 moves it up one row, each within the
			// index limits.
			case 13:
				if (index < hangCount) {
					moveY = moveY + Tools.DEFAULT_FONT_HEIGHT + strHangJu;
					index++;
				}
				break;
			case 14:
				if (index > 1) {
					moveY = moveY - Tools.DEFAULT_FONT_HEIGHT - strHangJu;
					index--;
				}
				break;
			}
		}
	}

	/**
	 * Fills the box, then tiles frames 4 and 5 along the top and bottom and frames 6 and 7 down
	 * the sides. Corner frames 0 to 3 are painted last so they cover the ends of the edge tiles.
	 * The top loop stops once the remaining width is no more than one frame-0 tile.
	 */
	public final void drawTalkKuang(Graphics2D g, int x, int y, int kuangW,
			int kuangH, SpriteX sprite) {
		g.setColor(0xdfcf20);
		g.fillRect(x, y, kuangW - 2, kuangH - 2);
		int kuangX = x;
		int kuangY = y;
		sprite.setFrame(0);
		x += sprite.getWidth();
		for (int i = 0; i < kuangW / sprite.getWidth(); i++) {
			if (kuangW + kuangX - x <= sprite.getWidth(0, 0)) {
				break;
			}
			sprite.setFrame(4);
			sprite.setPosition(x, y);
			sprite.paint(g);
			sprite.setFrame(5);
			sprite.setPosition(x, y + kuangH);
			sprite.paint(g);
			x += sprite.getWidth();
		}
		for (int i = 0; i < kuangH / sprite.getHeight(); i++) {
			sprite.setFrame(6);
			sprite.setPosition(kuangX, y);
			sprite.paint(g);
			sprite.setFrame(7);
			sprite.setPosition(kuangX + kuangW, y);
			sprite.paint(g);
			y += sprite.getHeight();
		}
		sprite.setFrame(0);
		sprite.setPosition(kuangX, kuangY);
		sprite.paint(g);
		sprite.setFrame(1);
		sprite.setPosition(kuangX + kuangW, kuangY);
		sprite.paint(g);
		sprite.setFrame(2);
		sprite.setPosition(kuangX, kuangY + kuangH);
		sprite.paint(g);
		sprite.setFrame(3);
		sprite.setPosition(kuangX + kuangW, kuangY + kuangH);
		sprite.paint(g);
		g.setColor(0);
	}
}
