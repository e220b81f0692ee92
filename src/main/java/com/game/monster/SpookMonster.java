/*
 * Monster with action 12 and a full-width, 30-pixel-high hit box that follows the shared state
 * logic.
 */
package com.game.monster;

import com.game.cannonball.RectCoordinate;
import com.game.util.Tools;

import javax.microedition.lcdui.Image;

public class SpookMonster extends Monster {
	
	public SpookMonster(byte[] fileData, Image img, int code) {
		super(fileData, img, code);
		setAction(12);
		// Unlike its siblings, it draws its start frame from getRand(0, 3) rather than (0, 4).
		setFrame(Tools.getRand(0, 3));
		
		rect = new RectCoordinate();
		rect.setHeight(30);
		rect.setWidth(getWidth());
	}
	
	public void logic() {
		
		switch (this.getState()) {
		case 1:
			move(0, this.getAttribute().curSpeed);
			if (this.getY() > 380) {
				player.hurtHp();
				this.setState(2);
					}
			break;
			
		case 2:
			this.setVisible(false);
			break;	
			
		case 3:
			if(Tools.getRand(100) <= this.getProbability())
			{
				astrictXY();
				this.setState(1);
			}
			break;
		case 4:
			this.changeStateWalk(12);
			break;
		case 5:
			this.drawDeath();
			break;
			
		default:
			break;
		}
	}
}
