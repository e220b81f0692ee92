/*
 * A lion monster that starts action 0 at a random frame and has a 30-high collision box one pixel
 * narrower than its sprite.
 */
package com.game.monster;

import com.game.cannonball.RectCoordinate;
import com.game.util.Tools;

import javax.microedition.lcdui.Image;

// 狮子
public class LionMonster extends Monster {
	
	public LionMonster(byte[] fileData, Image img, int code) {
		super(fileData, img, code);
		setAction(0);
		setFrame(Tools.getRand(0, 4));
		
		rect = new RectCoordinate();
		rect.setHeight(30);
		rect.setWidth(getWidth() - 1);
	}
}
