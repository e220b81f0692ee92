/*
 * Parses a text sprite description into per-action frame tables and draws frames cut from one
 * image. The constructor counts non-blank lines to size the action array, then fills each action
 * with its frames. paint draws the current frame offset from the position and steps to the next
 * frame, wrapping to 0. setAction resets the frame to 0, while setFrame takes an index the caller
 * must keep within the current action.
 */
package com.game.sprite;

import com.game.util.Graphics2D;
import com.game.util.Tools;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/**
 * 动画精灵:一张图片切出的帧,由.sprite文件描述。
 * 文件每行一个动作,帧之间用';'分开,每帧"x,y,w,h[,dx,dy]":
 * 在图片中的区域,以及左上角相对位置的偏移(默认底边中点为位置)。
 */
public class SpriteX {

	/** 动作-帧-{x,y,w,h,dx,dy} */
	private int[][][] actions;

	private Image image;

	private int action = 0;

	private int frame = 0;

	private int x = 0;

	private int y = 0;

	public boolean visible = false;

	public SpriteX(String spriteFile, Image img) {
		this(Tools.loadFile(spriteFile), img);
	}

	public SpriteX(String spriteFile, String imageFile) {
		this(Tools.loadFile(spriteFile), Tools.loadImage(imageFile));
	}

	public SpriteX(byte[] data, Image img) {
		image = img;
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		String[] lines = Tools.split(text, '\n');
		// Blank lines are skipped in both passes, so action indices count only non-blank lines.
		int count = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() > 0) {
				count++;
			}
		}
		actions = new int[count][][];
		count = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() == 0) {
				continue;
			}
			String[] frames = Tools.split(line, ';');
			actions[count] = new int[frames.length][];
			for (int j = 0; j < frames.length; j++) {
				int[] v = Tools.getIntKeyValue(frames[j].trim(), ',');
				// With only four values the offset defaults to (-w/2, -h), which puts the position
				// at the frame's bottom centre; e.g. "0,0,20,30" gives offsets -10 and -30.
				if (v.length < 6) {
					v = new int[] { v[0], v[1], v[2], v[3], -v[2] / 2, -v[3] };
				}
				actions[count][j] = v;
			}
			count++;
		}
	}

	public void setAction(int action) {
		this.action = action;
		this.frame = 0;
	}

	public int getAction() {
		return action;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getFrame() {
		return frame;
	}

	public int getSequenceLength() {
		return actions[action].length;
	}

	/** 绘制当前帧,然后走到下一帧 */
	public void paint(Graphics2D g) {
		int[] f = actions[action][frame];
		g.drawRegion(image, f[0], f[1], f[2], f[3], x + f[4], y + f[5]);
		// Wraps after the last frame, e.g. with three frames the order is 0, 1, 2, 0.
		frame = (frame + 1) % actions[action].length;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Size of the current frame, which can change each time paint advances.
	 */
	public int getWidth() {
		return actions[action][frame][2];
	}

	public int getHeight() {
		return actions[action][frame][3];
	}

	public int getWidth(int action, int frame) {
		return actions[action][frame][2];
	}

	public int getHeight(int action, int frame) {
		return actions[action][frame][3];
	}
}
