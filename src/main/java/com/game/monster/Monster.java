/*
 * Base monster: a sprite run by a small state machine that logic advances once per frame. A
 * monster waits (3) until a random roll lets it enter at the top. It then walks down (1), plays a
 * hurt animation (4) and walks again when hit, or plays its death animation (5) and hides (2).
 * Reaching the bottom costs the player a life through Role.hurtHp. Both isDeath paths skip
 * monsters in state 2 or 5, so die pays money and score once per death.
 */
package com.game.monster;

import com.MainCanvas;
import com.game.ManagerConture;
import com.game.attribute.Attribute;
import com.game.cannonball.RectCoordinate;
import com.game.rms.GameRms;
import com.game.sprite.SpriteX;
import com.game.util.Graphics2D;
import com.game.util.Tools;
import com.game.xrole.Role;

import javax.microedition.lcdui.Image;

/**
 * 怪物的基类。每个怪物在图片中占4个动作:走,受伤,死亡,备用。
 * 位置是当前帧的底边中点。
 */
public abstract class Monster extends SpriteX implements IMonster {

	/** 主角 */
	public Role player = null;

	/** 碰撞区域 */
	protected RectCoordinate rect = null;

	/** 状态,开始时等待出场 */
	private int state = 3;

	/** 出场的概率(百分比) */
	private int probability = 100;

	private Attribute attribute = null;

	private String name = null;

	/** 死亡得到的钱 */
	private int worthMoney = 0;

	/** 死亡得到的分数 */
	private int fenShu = 0;

	/** 冰箱:这一帧不走 */
	private boolean iceWait = false;

	public Monster(byte[] fileData, Image img, int code) {
		super(fileData, img);
		visible = true;
		rect = new RectCoordinate();
		// The default hit box is as wide as the sprite and 30 pixels high; subclasses may replace
		// rect.
		rect.setWidth(getWidth());
		rect.setHeight(30);
	}

	public RectCoordinate getRect() {
		// The position is the bottom centre, so the box starts half a width to the left and one
		// full height up. Because its height stays 30, it covers only the top band of the sprite.
		rect.setX(getX() - getWidth() / 2);
		rect.setY(getY() - getHeight());
		return rect;
	}

	public void paint(Graphics2D g) {
		if (visible) {
			super.paint(g);
		}
	}

	/** 普通怪物的逻辑:走动作0,走出屏幕下方时主角少一条命 */
	public void logic() {
		switch (state) {
		case 1:
			move(0, attribute.curSpeed);
			// Once the bottom passes y 380 the player loses a life, and state 2 hides the monster
			// on the next frame.
			if (getY() > 380) {
				player.hurtHp();
				state = 2;
			}
			break;
		case 2:
			setVisible(false);
			break;
		case 3:
			// The roll repeats every frame while waiting, so a lower probability delays entry
			// rather than cancelling it.
			if (Tools.getRand(100) <= probability) {
				astrictXY();
				state = 1;
			}
			break;
		case 4:
			changeStateWalk(0);
			break;
		case 5:
			drawDeath();
			break;
		}
	}

	/** 出场:放在屏幕上方 */
	protected void astrictXY() {
		// x is random but keeps the whole width on screen. For example, a 40-pixel sprite on a
		// 240-pixel screen lands between 20 and 220. y 0 puts its bottom at the top edge.
		setPosition(Tools.getRand(getWidth() / 2, MainCanvas.SCREEN_WIDTH - getWidth() / 2), 0);
	}

	/** 有冰箱时怪物变慢:隔一帧才走一步 */
	public void move(int dx, int dy) {
		// The assignment flips iceWait on every call. While rmsIce is 1, the first call returns,
		// the second moves, and so on, so the monster covers half the distance.
		if (GameRms.rmsIce == 1 && (iceWait = !iceWait)) {
			return;
		}
		super.move(dx, dy);
	}

	/** 受伤动画播完后回到走路 */
	protected void changeStateWalk(int walkAction) {
		// This check runs every frame, and the monster returns to walking only while the last
		// frame of the hurt sequence is showing.
		if (getFrame() == getSequenceLength() - 1) {
			setAction(walkAction);
			state = 1;
		}
	}

	/** 死亡动画播完后消失 */
	protected void drawDeath() {
		if (getFrame() == getSequenceLength() - 1) {
			state = 2;
		}
	}

	public void changeState(int state) {
		if (state == 5 && this.state != 5) {
			// Actions come in groups of four per monster, so action/4*4 is the group's start and
			// +2 is its death action; for example, action 5 becomes 4 + 2 = 6. Switching only on
			// entering state 5 keeps a repeated call from restarting the animation.
			setAction(getAction() / 4 * 4 + 2);
		}
		this.state = state;
	}

	public boolean isDeath(int hurt) {
		if (state == 2 || state == 5) {
			return false;
		}
		// Damage is hurt minus defence but never less than 1, so hurt 20 against defence 25 still
		// removes 1 hp.
		int damage = hurt - attribute.defenceVal;
		attribute.curHp -= damage < 1 ? 1 : damage;
		if (attribute.curHp <= 0) {
			return die();
		}
		// Only a walking monster switches to its hurt action (group start + 1); a hit in any other
		// state only lowers hp.
		if (state == 1) {
			setAction(getAction() / 4 * 4 + 1);
			state = 4;
		}
		return false;
	}

	/** 炸弹:直接死亡 */
	public boolean isDeath() {
		if (state == 2 || state == 5) {
			return false;
		}
		attribute.curHp = 0;
		return die();
	}

	/** 死亡,得到钱和分数 */
	private boolean die() {
		changeState(5);
		// Rewards go both to the save and to the level's running score and kill count.
		GameRms.rmsMoney += worthMoney;
		GameRms.rmsFenShu += fenShu;
		ManagerConture.fenShu += fenShu;
		ManagerConture.deathCount++;
		return true;
	}

	public boolean collisionWithMonster(Monster monster) {
		return Tools.intersectRect(getRect(), monster.getRect());
	}

	public int getCurState() {
		return state;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getMonsterY() {
		return getY();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getProbability() {
		return probability;
	}

	public void setProbability(int probability) {
		this.probability = probability;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWorthMoney(int worthMoney) {
		this.worthMoney = worthMoney;
	}

	public void setFenShu(int fenShu) {
		this.fenShu = fenShu;
	}
}
