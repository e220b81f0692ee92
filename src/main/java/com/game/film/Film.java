/*
 * Shows a story as pages of text, one per script line, drawn over a picture loaded from beside the
 * script. getFilmScript must run before paint or keyPressed, because both read pages. Each key
 * press moves to the next page. A press on the last page clears the playing flag, which the owning
 * screen polls to know the story is over.
 */
package com.game.film;

import com.MainCanvas;
import com.game.script.ScriptParse;
import com.game.shop.Frame;
import com.game.util.Graphics2D;
import com.game.util.OString;
import com.game.util.Tools;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 剧情:脚本每行一页,按键翻页
 */
public class Film {

	/** 每页的文字 */
	private String[] pages = null;

	/** 当前页 */
	private int pageIndex = 0;

	/** 正在播放为true */
	private boolean playing = false;

	/** 插图,与脚本同名的png */
	private Image imgPic = null;

	/**
	 * 读取剧情脚本(UTF-8,每行一页)
	 */
	public void getFilmScript(String file) {
		ScriptParse parse = new ScriptParse();
		parse.loadScriptFile(file);
		try {
			// Trimming first drops blank leading and trailing lines, and splitting on CRLF makes
			// each line one page.
			pages = parse.splitStr(parse.readFile().trim(), "\r\n");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		pageIndex = 0;
		// The last three characters of the path are swapped, so /res/film/start.txt loads
		// /res/film/start.png.
		imgPic = Tools.loadImage(file.substring(0, file.length() - 3) + "png");
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** 翻页只由按键驱动 */
	public void logic() {
	}

	public void paint(Graphics2D g) {
		g.setColor(0x201810);
		g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
		g.drawImage(imgPic, 20, 20, 0);
		Frame.drawFrame(g, 10, 172, 220, 116);
		// The text wraps within 200 pixels, starting at (20, 182) inside the frame drawn just
		// above it.
		g.drawString(new OString(pages[pageIndex], 0xb13200), 20, 182, 200);
		Frame.drawButton(g, true, false);
	}

	/**
	 * 任意键翻到下一页,最后一页之后剧情结束
	 */
	public void keyPressed(int key) {
		// With three pages, presses move the index 0→1→2 and the third press stops playback, so
		// pageIndex never passes the last page.
		if (pageIndex < pages.length - 1) {
			pageIndex++;
		} else {
			setPlaying(false);
		}
	}
}
