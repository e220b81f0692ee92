/*
 * Wraps an off-screen Image and its Graphics so screens draw into a buffer. Colour, font, clip and
 * translation calls pass straight through; an anchor of 0 means top-left, and null images are
 * skipped. It adds word-wrapped text, drawing of one grid cell of an image, numbers built from
 * digit images, and an absolute viewport offset.
 */
package com.game.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 缓冲区的画笔
 */
public class Graphics2D {

	private final Image buffer;

	private final Graphics g;

	public Graphics2D(Image buffer) {
		this.buffer = buffer;
		// One Graphics object is kept for the buffer's lifetime, so font, colour, clip and
		// translation carry over between calls and between frames.
		this.g = buffer.getGraphics();
	}

	/** 清空整个缓冲区 */
	public void clearRect() {
		// Resetting the translation first makes the clip and the fill cover the buffer's own
		// coordinates.
		setViewPosition(0, 0);
		g.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public void setColor(int color) {
		g.setColor(color);
	}

	public void setColor(int r, int gr, int b) {
		g.setColor(r, gr, b);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawString(String str, int x, int y, int anchor) {
		g.drawString(str, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** 按宽度自动换行绘制 */
	public void drawString(OString str, int x, int y, int width) {
		g.setColor(str.color);
		Font font = g.getFont();
		// lineX is the pen's offset from x on the current line, and y moves down one font height
		// at each wrap.
		int lineX = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int w = font.charWidth(c);
			// At a space, the width of the following word is added, measured up to the next space
			// or newline. If space plus word would pass width, the line breaks and the space is
			// not drawn. For example, with width 100 and lineX 80, a 5-pixel space and a 30-pixel
			// word give 115 > 100, so the word starts the next line.
			if (c == ' ') {
				// 下一个词放不下时在空格处换行
				int j = i + 1;
				while (j < str.length() && str.charAt(j) != ' ' && str.charAt(j) != '\n') {
					w += font.charWidth(str.charAt(j++));
				}
				if (lineX + w > width) {
					lineX = 0;
					y += font.getHeight();
					continue;
				}
				w = font.charWidth(c);
			}
			// A newline always breaks. So does any character that does not fit, which splits words
			// longer than width between characters.
			if (c == '\n' || lineX + w > width) {
				lineX = 0;
				y += font.getHeight();
			}
			if (c != '\n') {
				g.drawChar(c, x + lineX, y, Graphics.TOP | Graphics.LEFT);
				lineX += w;
			}
		}
	}

	public void drawChar(char c, int x, int y, int anchor) {
		g.drawChar(c, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		}
	}

	/** 绘制图片按w×h切成的第index格(逐行计数) */
	public void drawImageClip(Image img, int x, int y, int w, int h, int transform, int index, int anchor) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		// Cells are counted row by row. With a 70-pixel-wide image and w 10, cols is 7, so index 9
		// is read from sx 20, sy h.
		int cols = Math.max(1, img.getWidth() / w);
		int sx = index % cols * w;
		int sy = index / cols * h;
		// Indices outside the image draw nothing, instead of passing bad bounds to drawRegion.
		if (index < 0 || sx + w > img.getWidth() || sy + h > img.getHeight()) {
			return;
		}
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** 绘制图片中(sx,sy)起w×h的区域,左上角在(x,y) */
	public void drawRegion(Image img, int sx, int sy, int w, int h, int x, int y) {
		if (img != null) {
			g.drawRegion(img, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 用图片中w×h的数字0-9绘制数字 */
	public void drawNumber(Image img, int number, int x, int y, int w, int h) {
		// The sign is dropped, so -42 draws as 42. Each digit selects the cell of the same number,
		// so the image must hold 0 to 9 in order.
		String digits = String.valueOf(Math.abs(number));
		for (int i = 0; i < digits.length(); i++) {
			drawImageClip(img, x + i * w, y, w, h, 0, digits.charAt(i) - '0', 0);
		}
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	/** 设置视口位置:之后(x,y)画在屏幕左上角 */
	public void setViewPosition(int x, int y) {
		// translate adds to the current offset, so subtracting the current translation first makes
		// the result absolute. After setViewPosition(30, 0), the point (30, 0) lands on the
		// buffer's left edge.
		g.translate(-x - g.getTranslateX(), -y - g.getTranslateY());
	}
}
