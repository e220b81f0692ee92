/*
 * Draws shop boxes and buttons from one shared static sprite. drawTalkFrame sizes a box to its
 * text and calls drawFrame, which fills the box, tiles the edge frames 4-7 and then stamps the
 * corner frames 0-3. Each call changes the shared sprite's frame and position.
 */
package com.game.shop;

import com.MainCanvas;
import com.game.sprite.SpriteX;
import com.game.util.Graphics2D;
import com.game.util.OString;
import com.game.util.Tools;

import javax.microedition.lcdui.Image;

/**
 *	边框
 */
public class Frame {

	// 对话框边框
	private static SpriteX talkFrame = new SpriteX("/res/ui/shop/buyKuang.sprite", "/res/ui/shop/buyKuang.png");
	
	private static Image imgButtonEnter = Tools.loadImage("/res/map/enter.png");
	private static Image imgButtonBack = Tools.loadImage("/res/map/back.png");

	public final static void drawTalkFrame(Graphics2D g, String text, int x, int y, int width, int levelColor) {

		// Ceiling division: a width of 120 with a FONT_WIDTH of 12 fits 10 characters per line, so
		// 23 characters need 2 lines plus 1, 3 in all.
		int maxWordsInLines = width / Tools.FONT_WIDTH;
		int lineCount = text.length() / maxWordsInLines;
		if (text.length() % maxWordsInLines != 0) {
			lineCount++;
		}

		int frameTopHeight = talkFrame.getHeight(0, 4);
		int height = lineCount * Tools.DEFAULT_FONT_HEIGHT + 2 * frameTopHeight;
		Frame.drawFrame(g, x - Tools.FONT_WIDTH / 2, y, width + Tools.FONT_WIDTH, height);

		g.setColor(levelColor);
		g.drawString(new OString(text, levelColor), x, y + frameTopHeight, width);

	}

	/**
	 * 绘制边框
	 */
	public final static void drawFrame(Graphics2D g, int x, int y, int width, int height) {

		int frameTopWidth = talkFrame.getWidth(0, 4);
		int ltAngleWidth = talkFrame.getWidth(0, 0);
		int ltAngleHeight = talkFrame.getHeight(0, 0);
		int frameHeight = talkFrame.getHeight(0, 6);

		int frameTopHeight = talkFrame.getHeight(0, 4);
		int frameBottomWidth = talkFrame.getWidth(0, 6);

		g.setColor(0xfbffb6);
		g.fillRect(x, y, width, height);

		// 设置剪切区域
		g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);

		int countWidth = (width - 2 * ltAngleWidth) / frameTopWidth;

		// The loop runs countWidth+1 times so that a last tile covers the remainder. With width
		// 100, corner 10 and tile 16 there are 6 tiles; the last would start at x+90, so it is
		// pulled back to x+74.
		for (int i = 0; i <= countWidth; i++) {

			int tempX = x + ltAngleWidth + i * frameTopWidth;
			talkFrame.setFrame(4);

			if (tempX + talkFrame.getWidth() > x + width - ltAngleWidth) {
				tempX = x + width - ltAngleWidth - talkFrame.getWidth();
			}
			talkFrame.setPosition(tempX, y);
			talkFrame.paint(g);

			talkFrame.setFrame(5);
			talkFrame.setPosition(tempX, y + height);
			talkFrame.paint(g);
		}

		int countHeight = (height - 2 * ltAngleHeight) / frameHeight;

		// The left and right edges are tiled the same way, with the last tile pulled up to end at
		// the bottom corner.
		for (int i = 0; i <= countHeight; i++) {
			
			int tempY = y + ltAngleHeight + i * frameHeight;
			talkFrame.setFrame(6);
			
			if (tempY + talkFrame.getHeight() > y + height - ltAngleHeight) {
				tempY = y + height - ltAngleHeight - talkFrame.getHeight();
			}
			
			talkFrame.setPosition(x, tempY);
			talkFrame.paint(g);
			
			talkFrame.setFrame(7);
			talkFrame.setPosition(x + width, tempY);
			talkFrame.paint(g);

		}

		// The corners are drawn last so that they cover the ends of the edge tiles. i%2 picks left
		// or right and i/2 picks top or bottom.
		for (int i = 0; i < 4; i++) {
			talkFrame.setFrame(i);
			talkFrame.setPosition(x + (i % 2) * width, y + (i / 2) * height);
			talkFrame.paint(g);
		}
	}
	
	public static void drawButton(Graphics2D g, boolean enterBool, boolean backBool) {
		if (enterBool) {
			// Subtracting each image's height puts its bottom at y 318.
			g.drawImage(imgButtonEnter, 1, 318 - imgButtonEnter.getHeight(), 0);
		}
		
		if (backBool) {
			g.drawImage(imgButtonBack, MainCanvas.SCREEN_WIDTH - imgButtonBack.getWidth() - 1, 318 - imgButtonBack.getHeight(), 0);
		}
	}
	
}
