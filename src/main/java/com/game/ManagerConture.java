/*
 * Runs one battle level. init loads the player, the level's monster waves from a mission file, the
 * shop, UI images and optional barriers. logic and paint run every frame and branch on the state
 * field. Key handlers move between run, pause, help, exit, shop, win, over and settlement. A
 * running frame updates monsters, removes dead ones, moves cannonballs and tests them against
 * monsters, updates blasts, effects, barriers and the player, then checks monster contact with the
 * player and advances the wave once the monster list empties. init must run before logic or paint.
 * Static fields such as the score, gate, blast and effect lists and barriers are shared with other
 * classes.
 */
package com.game;

import com.IScreen;
import com.MainCanvas;
import com.game.cannonball.ICannonball;
import com.game.cannonball.WateBoom;
import com.game.film.Film;
import com.game.film.FilmScreen;
import com.game.map.Barrier;
import com.game.map.SportFont;
import com.game.map.WorldMap;
import com.game.mission.Mission;
import com.game.monster.IMonster;
import com.game.monster.Monster;
import com.game.rms.GameRms;
import com.game.script.ScriptParse;
import com.game.shop.Frame;
import com.game.shop.Shop;
import com.game.sprite.SpriteX;
import com.game.util.ArrayList;
import com.game.util.Graphics2D;
import com.game.util.Tools;
import com.game.xrole.ActXiaoGuo;
import com.game.xrole.Role;
import com.menu.HelpAndAbaot;
import com.menu.Menu;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ManagerConture implements IScreen {

	/** 游戏的子状态 : 商店 */
	private Shop shop = null;
	/** 游戏的状态 */
	private int state = GAME_STATE_RUN;
	/** 状态：游戏胜利 */
	public static final int GAME_STATE_WIN = 0;
	/** 状态：游戏失败 */
	public static final int GAME_STATE_OVER = 1;
	/** 状态：游戏进行 */
	public static final int GAME_STATE_RUN = 2;
	/** 状态：游戏暂停 */
	public static final int GAME_STATE_PAUSE = 3;
	/** 状态：游戏结算 */
	public static final int GAME_STATE_JIESUAN = 4;
	/** 状态：游戏帮助 */
	public static final int GAME_STATE_HELP = 9;
	/** 游戏商店 */
	public static final int GAME_STATE_SHOP = 5;
	/** 游戏地图 */
	public static final int GAME_STATE_MAP = 6;
	/** 退出游戏 */
	public static final int GAME_STATE_EXIT = 7;
	/** 帮助解释的 */
	private HelpAndAbaot help = null;
	/** 背影图片 */
	Image img = null;
	/** 主角 */
	Role player = null;
	/** 剧情解析 */
	ScriptParse pa = new ScriptParse();
	/** 管理子弹的容器 */
	ArrayList cannonballList = new ArrayList();
	/** 管理怪物的容器 */
	ArrayList listMonster = null;
	/** 死怪物的数量 */
	public static int deathCount = 0;
	/** 总波数: */
	private int allCount = 0;
	/** 当前波数 */
	int curCount = 1;
	/** 任务 */
	Mission mission = null;
	/** 管理闪烁爆炸的容器 */
	public static ArrayList listWate = new ArrayList();
	/** 玩家被击杀后/怪物波数的信息 */
	SportFont sportFont = null;
	/** 胜利或者失败的动画 */
	SpriteX sprVictory = null;
	/** 电影类 */
	public Film film = null;
	/** 小怪物 */
	Monster littel = null;
	/** 结束的图片 */
	private Image imgJieSuan = null;
	/** 暂停相关图片 */
	private Image imgJnum = null, imgPauseZi = null, imgFontBg = null;
	/** 地图背景图片 */
	private Image imgMap = null;
	/** 关卡数 */
	public static int mCurGate = 0;
	/** 文字背景图片所在索引 */
	private int indexFontBg = 0;
	/** 地图类 */
	WorldMap worldMap = null;
	/** 是否进入无限城的标志 */
	public static boolean isWuXian = false;
	/** 测试开关：打开时按7键直接胜利，发布时关闭 */
	private static final boolean isTest = false;
	/** 路障 */
	public static Barrier[] barrier = null;
	/**
	 * Images and sprite bytes shared by all eight barriers; they are loaded only when the stored
	 * barrier record is nonzero.
	 */
	private Image imgBri = null, imgSpr = null;
	private byte[] byteSpr = null;
	/**
	 * Returns the static kill counter, which is shared by every instance.
	 */
	public int getDeathCount() {
		return deathCount;
	}

	/**
	 * 添加子弹
	 * 
	 */
	public final void cannonballAdd(ICannonball cannonball) {
		// A cannonball added here gets logic, collision and painting on each run frame until its
		// state becomes 1, when removeBallLogic drops it.
		cannonballList.add(cannonball);
	}

	/**
	 * 游戏初始化
	 */
	public boolean init(int num) {
		/** 背景音乐的种类 */
		MainCanvas.musicType = 1;
		/** 注意事项的 */
		help = new HelpAndAbaot();
		// Help text is prepared now because GAME_STATE_HELP paints the help object directly.
		help.initHelpAndAboutFont();

		// This is a static flag, so it is cleared here; a value left over from an earlier level
		// would otherwise make gamePaint draw the boss banner.
		Mission.isBoss = false;
		/** 初始化主角 */
		player = new Role("/res/player/" + "player.sprite", Tools
				.loadImage("/res/player/" + "player.png"));
		player.init();

		// An IOException is only printed, which leaves mission null for the missionInit call
		// below.
		try {
			mission = new Mission(player);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// 任务初始化
		missionInit("mission" + mCurGate + ".txt");
		player.setConture(this);
		sportFont = new SportFont();
		// 商店初始化

		shop = new Shop();
		shop.init();

		imgJieSuan = Tools.loadImage("/res/ui/jiesuan.png");

		imgJnum = Tools.loadImage("/res/ui/jnum.png");
		imgPauseZi = Tools.loadImage("/res/map/zi.png");
		imgFontBg = Tools.loadImage("/res/menu/fontbg.png");
		// The background is chosen by gate: 11 and above uses the fire mountain image, 6 to 10 the
		// forest, and lower gates the default; gate 8, for example, loads forest.png.
		if (mCurGate >= 11) {
			imgMap = Tools.loadImage("/res/map/firemountain.png");
		} else if (mCurGate >= 6) {
			imgMap = Tools.loadImage("/res/map/forest.png");
		} else {
			imgMap = Tools.loadImage("/res/map/nt.png");
		}

		/** 初始化路障 */
		this.initBarrier();

		/** 提示的图片 */

		imgTishifont = Tools.loadImage("/res/player/tishifont.png");
		// The level starts running, and times records the start; on a win, victoryOrShiBai
		// replaces it with the elapsed milliseconds.
		this.changeState(GAME_STATE_RUN);
		this.times = System.currentTimeMillis();
		// Only endless mode gives the shop the player, since only that mode opens the shop with
		// key 18.
		if (isWuXian) {
			this.shop.setPlayer(player);
		}
		return true;
	}

	/**
	 * Builds eight barriers side by side when the stored barrier record is nonzero. Otherwise it
	 * sets the static array to null, which turns off barrier logic and painting.
	 */
	public final void initBarrier() {
		if (GameRms.rmsBarrier != 0) {
			imgBri = Tools.loadImage("/res/ui/shop/littleGoods.png");
			imgSpr = Tools.loadImage("/res/map/zalang.png");
			byteSpr = Tools.loadFile("/res/map/zalan.sprite");
			barrier = new Barrier[8];
			int briX = 0;
			for (int i = 0; i < barrier.length; i++) {
				if (i == 0) {
					barrier[i] = new Barrier(imgBri, imgSpr, byteSpr, briX);
				} else {
					// Each barrier after the first sits a quarter of the item image width plus one
					// pixel to the right; a width of 80 gives x = 0, 21, 42 … 147.
					briX = briX + imgBri.getWidth() / 4 + 1;
					barrier[i] = new Barrier(imgBri, imgSpr, byteSpr, briX);
				}
			}
		} else {
			barrier = null;
		}
	}

	/**
	 * 路障的逻辑处理
	 */
	private final void barrierLogic() {
		// A monster below y 150, in state 1 and touching a barrier in state 0, gets isDeath(500).
		// Each barrier is tested separately, so one monster can be hit by several barriers in the
		// same frame.
		Monster monster = null;
		for (int i = 0; i < barrier.length; i++) {
			for (int j = 0; j < this.listMonster.size(); j++) {
				monster = (Monster) listMonster.get(j);
				if (monster.getY() > 150 && monster.getCurState() == 1
						&& barrier[i].state == 0
						&& barrier[i].collisionWithBarrier(monster)) {
					monster.isDeath(500);
				}
			}
		}
	}

	/**
	 * Callers must check that barrier is non-null first.
	 */
	private void paintBarrier(Graphics2D g) {
		for (int i = 0; i < barrier.length; i++) {
			barrier[i].paint(g);
		}
	}

	public void logic() {
		// While a film plays it takes the whole frame and the game world stays frozen.
		if (film != null && film.isPlaying()) {
			film.logic();
			return;
		}
		// Only the run state moves the world. The over state clears the level score on every
		// frame, and every other state leaves the world as it is.
		switch (state) {
		case GAME_STATE_RUN:
			/** 开始游戏的 */
			this.gameLogic();
			break;
		case GAME_STATE_OVER:
			/** 失败了 */
			fenShu = 0;

			break;
		}
	}

	/**
	 * While this is false, an empty monster list does not advance the wave.
	 */
	public boolean isKaiGuai = true;

	private final void gameLogic() {
		// Monsters act before dead ones are removed, and balls hit before spent ones are dropped.
		// The player is updated before contact is checked.
		this.monsterLogic();
		this.removeMonsterLogic();
		this.cannonballLogic();
		this.removeBallLogic();
		this.boomLogic();
		this.actLogic();
		if (barrier != null) {
			this.barrierLogic();
		}
		player.logic();
		this.collisionMPlayerLogic();
		// Wave progress. With allCount 3 and curCount 3 outside endless mode the level is won.
		// With curCount below allCount the counter goes up and ManagerContureClosure starts. In
		// endless mode, after the last wave, the counter goes back to 1 and ManagerContureClosure2
		// starts.
		if ((0 == listMonster.size()) && this.isKaiGuai) {
			if (curCount == allCount && !isWuXian) {
				this.state = GAME_STATE_WIN;
			}
			if (curCount < allCount) {
				this.curCount++;
				new ManagerContureClosure(this).start();
				sportFont.centerBool = false;
			} else {
				if (isWuXian) {
					this.curCount = 1;
					new ManagerContureClosure2(this).start();
				}
			}
		}

	}

	/**
	 * 怪物的逻辑处理
	 */
	private final void monsterLogic() {
		// Each monster runs its own logic once per frame.
		for (int i = 0; i < listMonster.size(); i++) {
			IMonster monster = (IMonster) listMonster.get(i);
			monster.logic();
		}
	}

	/**
	 * 如果怪物死了 那么就要移除怪物
	 */
	private final void removeMonsterLogic() {
		// State 2 marks a monster for removal. The i-- makes the loop check the element that
		// shifts into slot i.
		for (int i = 0; i < listMonster.size(); i++) {
			IMonster monster = (IMonster) listMonster.get(i);
			if (monster.getCurState() == 2) {
				listMonster.remove(i);
				i--;
				continue;
			}
		}
	}

	/**
	 * 移除
	 */
	private final void removeBallLogic() {
		// Same removal pattern as for monsters, with state 1 as the spent marker.
		for (int i = 0; i < cannonballList.size(); i++) {
			ICannonball cannonball = (ICannonball) cannonballList.get(i);
			if (cannonball.getState() == 1) {
				cannonballList.remove(i);
				i--;
				continue;
			}
		}
	}

	/**
	 * 子弹容器中的逻辑处理
	 */
	private final void cannonballLogic() {
		// A ball is tested against monsters while its state is 0, or always when its id is 4; a
		// ball with id 5 is never tested. The | operator evaluates both sides.
		for (int i = 0; i < cannonballList.size(); i++) {
			ICannonball cannonball = (ICannonball) cannonballList.get(i);
			cannonball.logic();
			// 判断子弹是否爆炸怪物与怪物的碰撞
			if (cannonball.getState() == 0
					| cannonball.getCannonballId() == 4) {
				if (cannonball.getCannonballId() == 5) {
					continue;
				}
				this.collisionMLogic(cannonball);
				continue;
			}
		}
	}

	/**
	 * 判断子弹是否与怪物碰撞
	 * 
	 * @param cannonball
	 */
	private final void collisionMLogic(ICannonball cannonball) {
		// Monsters in state 2 or 5, or with a monster Y below 5, are skipped. Balls with id 4 or 5
		// still run their collision call but never pass their hp to isDeath.
		for (int j = 0; j < listMonster.size(); j++) {
			IMonster monster = (IMonster) listMonster.get(j);
			if (monster.getCurState() == 2) {
				continue;
			}
			if (monster.getMonsterY() < 5) {
				continue;
			}
			if (monster.getCurState() == 2 | monster.getCurState() == 5) {
				continue;
			}
			if (cannonball.collisionWithMonster((Monster) monster, j)) {
				if (cannonball.getCannonballId() == 4
						| cannonball.getCannonballId() == 5) {

					continue;
				}
				monster.isDeath(cannonball.getHp());

			}
		}
	}

	/**
	 * The scene is drawn first, and each state adds its overlay on top.
	 */
	public void paint(Graphics2D g) {
		if (film != null && film.isPlaying()) {
			film.paint(g);
			return;
		}
		this.gamePaint(g);
		switch (state) {
		case GAME_STATE_WIN:
			/** 游戏胜利 */
			victoryOrShiBai(g, 0);
			break;
		case GAME_STATE_OVER:
			/** 游戏失败 */
			victoryOrShiBai(g, 1);

			break;
		case GAME_STATE_PAUSE:
			// 暂停的画面
			drawPause(g, 40, 50, 160, 180);
			break;
		case GAME_STATE_JIESUAN:
			/** 结束 */
			drawJieSuan(g, 30, 50, 165, 180);
			break;
		case GAME_STATE_SHOP:
			shop.paint(g);
			break;
		case GAME_STATE_MAP:

			worldMap.paint(g);
			break;
		case GAME_STATE_EXIT:
			this.drawExit(g);
			break;
		case GAME_STATE_HELP:
			this.help.paint(g);
			break;
		}
	}

	/**
	 * Full-screen confirmation whose text is centred by its measured width and the font height; in
	 * the exit state key 17 goes to the menu and key 18 goes back to pause.
	 */
	private final void drawExit(Graphics2D g) {
		Frame.drawFrame(g, 0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
		g.setColor(0xB13200);
		g.drawString("Вернуться в меню?", MainCanvas.SCREEN_HCENTER
				- Tools.getFont().stringWidth("Вернуться в меню?") / 2,
				MainCanvas.SCREEN_VCENTER - Tools.DEFAULT_FONT_HEIGHT / 2,
				0);
		Frame.drawButton(g, true, true);
	}

	/**
	 * 游戏界面上的paint
	 * 
	 * @param g
	 */
	private final void gamePaint(Graphics2D g) {
		// The background is always drawn, but world objects only in the run state, layered as
		// blasts, monsters, barriers, balls, effects, then the player on top.
		g.drawImage(imgMap, 0, 0, 0);
		if (state == GAME_STATE_RUN) {
			this.paintWateBoom(g);
			this.paintMonster(g);
			if (GameRms.rmsBarrier != 0 && barrier != null) {
				this.paintBarrier(g);
			}
			this.paintCannonball(g);
			this.actPaint(g);
		}

		if (state == GAME_STATE_RUN) {
			player.paint(g);
		}

		if (Mission.isBoss == false && state == GAME_STATE_RUN) {
			// The wave number is passed as curCount - 1, so the first wave passes 0.
			sportFont.drawBoNumber(g, curCount - 1);
		} else if (Mission.isBoss && state != GAME_STATE_PAUSE) {
			sportFont.drawBossCome(g);
		}
		// Hint images appear only while the saved gate record is 1.
		if (GameRms.rmsCurGate == 1) {
			this.paintTishiFont(g, 60);
		}
	}

	/**
	 * 绘制闪烁的boom
	 * 
	 * @param g
	 */
	private void paintWateBoom(Graphics2D g) {
		// The blast list is static, so blasts added elsewhere are drawn here too.
		WateBoom boom = null;
		if (listWate.size() <= 0) {
			return;
		}
		for (int i = 0; i < listWate.size(); i++) {
			boom = (WateBoom) listWate.get(i);
			boom.paintWate(g);
		}
	}

	/**
	 * 闪烁爆炸的逻辑
	 */
	private void boomLogic() {
		// Finished blasts are removed. Each live blast is tested against all monsters not in state
		// 2 on every frame.
		WateBoom boom = null;
		if (listWate.size() <= 0) {
			return;
		}
		for (int i = 0; i < listWate.size(); i++) {
			boom = (WateBoom) listWate.get(i);
			if (boom.isDeath) {
				listWate.remove(i);
				i--;
				continue;
			}
			this.collisionBoomLogic(boom);
		}
	}

	private void collisionBoomLogic(WateBoom boom) {

		// Monsters already marked for removal cannot be hit by a blast.
		for (int j = 0; j < listMonster.size(); j++) {
			IMonster monster = (IMonster) listMonster.get(j);
			if (monster.getCurState() == 2) {
				continue;
			}
			boom.collisionWithMonster((Monster) monster, j);
		}
	}

	/**
	 * 绘制子弹
	 * 
	 * @param g
	 */
	private void paintCannonball(Graphics2D g) {
		if (state == GAME_STATE_OVER | state == GAME_STATE_WIN) {
			return;
		}
		ICannonball ball = null;
		for (int i = 0; i < cannonballList.size(); i++) {
			ball = (ICannonball) cannonballList.get(i);
			ball.paint(g);
		}
	}

	/**
	 * 绘制怪物
	 * 
	 * @param g
	 */
	private void paintMonster(Graphics2D g) {

		IMonster monster = null;
		/** 绘制怪物 */
		for (int i = 0; i < listMonster.size(); i++) {
			monster = (IMonster) listMonster.get(i);
			monster.paint(g);
		}
		// After drawing, the list is partly sorted for the next frame. For each i, j scans from
		// the end, and the first overlapping monster with a smaller Y swaps with it and ends that
		// scan. For example, [A y=200, B y=100] when they overlap becomes [B, A], so A is drawn
		// over B.
		for (int i = 0; i < listMonster.size(); i++) {
			for (int j = listMonster.size() - 1; j > i; j--) {
				IMonster monster1 = (IMonster) listMonster.get(i);
				IMonster monster2 = (IMonster) listMonster.get(j);
				if (monster1.collisionWithMonster((Monster) monster2)
						&& monster1.getMonsterY() > monster2.getMonsterY()) {
					listMonster.set(i, monster2);
					listMonster.set(j, monster1);
					break;
				}
			}
		}
	}

	/**
	 * 胜利或者失败
	 * 
	 * @param vOrS
	 */
	private final void victoryOrShiBai(Graphics2D g, int vOrS) {
		// The first call only creates the sprite and sets action vOrS, so drawing starts on the
		// next frame and the action is fixed for later calls. When the last frame of the sequence
		// is shown, a win moves to settlement and times becomes the elapsed time; a loss stays in
		// over.
		if (sprVictory == null) {
			sprVictory = new SpriteX("/res/ui/victory/SL.sprite", Tools
					.loadImage("/res/ui/victory/SL.png"));
			sprVictory.setPosition(MainCanvas.SCREEN_HCENTER, 130);
			sprVictory.setAction(vOrS);
		} else {
			sprVictory.paint(g);
			if (sprVictory.getFrame() == sprVictory.getSequenceLength() - 1) {
				if (vOrS == 0) {
					this.state = GAME_STATE_JIESUAN;
					times = System.currentTimeMillis() - times;
				} else {
					this.state = GAME_STATE_OVER;
				}
			}
		}
	}

	/**
	 * Same effect as changeState.
	 */
	public final void setState(int state) {
		this.state = state;
	}

	/** 提示文字 */
	private Image imgTishifont = null;

	/**
	 * 画提示文字
	 * 
	 * @param g
	 * @param y
	 */
	private final void paintTishiFont(Graphics2D g, int y) {
		// The hint image holds four rows, each a quarter of its height. Indexes 0 to 2 draw the
		// row with the same number, index 3 draws row 3 only while curCount is 5, and index 4
		// draws nothing.
		if (tiShiIndex == 4) {
			return;
		}
		if (tiShiIndex < 3) {
			g.drawImageClip(imgTishifont, (MainCanvas.SCREEN_WIDTH - imgTishifont
					.getWidth()) / 2, y, imgTishifont.getWidth(), imgTishifont
					.getHeight()
					/ 4, 0, tiShiIndex,
					0);

		} else {
			if (curCount == 5) {
				g.drawImageClip(imgTishifont, (MainCanvas.SCREEN_WIDTH - imgTishifont
						.getWidth()) / 2, y, imgTishifont.getWidth(),
						imgTishifont.getHeight() / 4, 0, 3,
						0);
			}
		}
	}

	/** 提示索引 */
	private int tiShiIndex = 0;

	/**
	 * Key handling for the hint level (gate record 1). The first switch handles the screen states.
	 * The second moves through the hint steps, and settlement is always treated as step 4.
	 */
	private void tiShiKey(int key) {
		switch (state) {
		case GAME_STATE_PAUSE:
			if (18 == key) {
				state = GAME_STATE_RUN;
			}
			this.pausePress(key);
			break;
		case GAME_STATE_RUN:
			if (17 == key) {
				this.state = GAME_STATE_PAUSE;
			}
			break;
		case GAME_STATE_HELP:
			this.helpKey(key);
			break;
		case GAME_STATE_EXIT:
			fenShu = 0;
			switch (key) {
			case 18:
				this.state = GAME_STATE_PAUSE;
				break;

			case 17:
				isWuXian = false;
				MainCanvas.changeScreen(new Menu());
				break;
			}
			this.helpKey(key);
			break;
		}

		// Steps 0 and 1 ignore presses. At step 2, keys 2 or 4 go to the player and move to step
		// 3. At step 3, key 10 moves to step 4. Step 3 continues into step 4 unless its over
		// branch broke out.
		switch (state == GAME_STATE_JIESUAN ? 4 : tiShiIndex) {
		case 0:
		case 1:
			break;
		case 2:
			switch (key) {
			case 2:
			case 4:
				player.keyPressedItem(key);
				tiShiIndex = 3;
				break;
			case 10:
				player.keyPressedItem(key);
				break;
			}
			// In the over state, confirm keys 19 or 6 reload the saved player and open the world
			// map at the current gate.
			if (state == GAME_STATE_OVER
					&& (key == 19 | key == 6)) {
				fenShu = 0;

				GameRms.readPlayerInfo();
				MainCanvas
						.changeScreen(new WorldMap(ManagerConture.mCurGate));
				if (ManagerConture.barrier != null) {
					this.saveBarrier();
				}
				isWuXian = false;
			}
			break;
		case 3:
			switch (key) {
			case 2:
			case 4:
				player.keyPressedItem(key);
				break;
			case 10:
				player.keyPressedItem(key);
				tiShiIndex = 4;
				break;
			}
			if (state == GAME_STATE_OVER
					&& (key == 19 | key == 6)) {
				fenShu = 0;

				GameRms.readPlayerInfo();
				MainCanvas.changeScreen(new WorldMap(mCurGate));
				if (ManagerConture.barrier != null) {
					this.saveBarrier();
				}
				isWuXian = false;
				break;
			}
		case 4:
			if (state == GAME_STATE_JIESUAN) {
				if (key == 19 | key == 6) {
					// Settlement confirm: sets the stored count to 3 and clears the score. If the
					// played gate equals the saved progress, progress goes up by one and the map
					// opens there; replaying gate 4 with progress 9 opens gate 4. Gate 15 saves
					// and returns, so only the film case changes screen.
					GameRms.rmsYuanZiDanCount = 3;
					fenShu = 0;
					int indexCurGate = 0;
					if (mCurGate == GameRms.rmsCurGate) {
						if (mCurGate == 15) {
							MainCanvas.changeScreen(new FilmScreen());
						} else {
							GameRms.rmsCurGate++;
							indexCurGate = GameRms.rmsCurGate;
						}
					} else {
						indexCurGate = mCurGate;
					}
					GameRms.savePlayerInfo();

					if (mCurGate == 15) {
						return;
					}
					MainCanvas.changeScreen(new WorldMap(indexCurGate));
					if (ManagerConture.barrier != null) {
						this.saveBarrier();
					}
					isWuXian = false;
				}
			} else if (state == GAME_STATE_OVER) {
				if (key == 19 | key == 6) {
					fenShu = 0;

					GameRms.readPlayerInfo();
					MainCanvas
							.changeScreen(new WorldMap(ManagerConture.mCurGate));
					if (ManagerConture.barrier != null) {
						this.saveBarrier();
					}
					isWuXian = false;
				}
			}
			break;
		}
	}

	/**
	 * Held keys during the hint level. At step 0 only keys 15 or 16 pass, and they jump to step 2.
	 * At steps 2 to 4, keys -2, 6, 15, 16 and 19 pass.
	 */
	private void repeatTiShiKey(int key) {
		switch (tiShiIndex) {
		case 0:
			if (key == 15 | key == 16) {
				player.keyRepeatedItem(key);
				tiShiIndex = 2;
			}
			break;
		case 1:
			switch (key) {
			case -2:
			case 15:
			case 16:
				player.keyRepeatedItem(key);
				break;
			case 6:
			case 19:
				player.keyRepeatedItem(key);
				tiShiIndex = 2;
				break;
			}
			break;
		case 2:
			switch (key) {
			case -2:
			case 6:
			case 15:
			case 16:
			case 19:
				player.keyRepeatedItem(key);
				break;
			}
			break;
		case 3:
			switch (key) {
			case -2:
			case 6:
			case 15:
			case 16:
			case 19:
				player.keyRepeatedItem(key);
				break;
			}
			break;
		case 4:
			switch (key) {
			case -2:
			case 6:
			case 15:
			case 16:
			case 19:
				player.keyRepeatedItem(key);
				break;
			}

			break;
		}
	}

	/**
	 * 游戏按键事件
	 */
	public boolean keyPressedItem(int key) {
		// A playing film takes every key. This method always returns false.
		if (film != null && film.isPlaying()) {
			film.keyPressed(key);
			return false;
		}
		// Test switch: with isTest on, key 8 wins at once; it is off here.
		if (isTest && key == 8) {
			this.state = GAME_STATE_WIN;
		}
		// 测试

		if (GameRms.rmsCurGate != 1) {

			switch (state) {
			case GAME_STATE_PAUSE:
				this.pausePress(key);
				break;
			case GAME_STATE_MAP:
				/** 地图状态 */
				worldMap.keyPressedItem(key);
				break;
			case GAME_STATE_SHOP:
				/** 商店的状态 */
				shop.keyPressedItem(key);
				return false;
			case GAME_STATE_HELP:
				helpKey(key);
				break;
			case GAME_STATE_JIESUAN:
				// Same settlement flow as the hint path, except the stored count of 3 is not set
				// here.
				if (key == 19 | key == 6) {
					fenShu = 0;
					int indexCurGate = 0;
					if (mCurGate == GameRms.rmsCurGate) {
						if (mCurGate == 15) {
							MainCanvas.changeScreen(new FilmScreen());
						} else {
							GameRms.rmsCurGate++;
							indexCurGate = GameRms.rmsCurGate;
						}
					} else {
						indexCurGate = mCurGate;
					}
					GameRms.savePlayerInfo();

					if (mCurGate == 15) {
						return false;
					}
					MainCanvas.changeScreen(new WorldMap(indexCurGate));
					if (ManagerConture.barrier != null) {
						this.saveBarrier();
					}
					isWuXian = false;
				}
				break;
			case GAME_STATE_OVER:
				if (key == 19 | key == 6) {

					GameRms.readPlayerInfo();
					fenShu = 0;
					MainCanvas
							.changeScreen(new WorldMap(ManagerConture.mCurGate));
					if (ManagerConture.barrier != null) {
						this.saveBarrier();
					}
					isWuXian = false;
				}
				break;

			case GAME_STATE_EXIT:
				fenShu = 0;
				switch (key) {
				case 18:

					this.state = GAME_STATE_PAUSE;
					break;

				case 17:
					isWuXian = false;
					MainCanvas.changeScreen(new Menu());
					break;
				}
				break;
			// The run and win states send keys to the player.
			default:
				/** 游戏进行界面 */
				this.player.keyPressedItem(key);
				break;
			}

			// After the per-state handling, key 18 opens the shop in endless mode, and key 17
			// pauses from the run state.
			if (isWuXian && key == 18
					&& this.state == GAME_STATE_RUN) {
				this.state = GAME_STATE_SHOP;
			}

			if (key == 17 && this.state == GAME_STATE_RUN) {
				this.state = GAME_STATE_PAUSE;
			} else {
				if (key == 18 && this.state == GAME_STATE_RUN) {
					this.state = GAME_STATE_RUN;
				}
			}
		} else {
			this.tiShiKey(key);
		}

		return false;
	}

	/**
	 * 按下帮助的时候
	 * 
	 * @param key
	 */
	private final void helpKey(int key) {
		// The back key returns to the pause menu, not to play.
		switch (key) {
		case 18:
			/** 返回按键 */
			this.state = GAME_STATE_PAUSE;
			break;
		default:
			this.help.pressHelpKey(key);
			break;
		}
	}

	/**
	 * 存储路障
	 */
	private final void saveBarrier() {
		// If any barrier ended in state 2, the stored barrier record is cleared, so the next
		// initBarrier creates none.
		for (int i = 0; i < barrier.length; i++) {
			if (barrier[i].state == 2) {
				GameRms.rmsBarrier = 0;
				break;
			}
		}
	}

	/**
	 * 游戏键盘连操作
	 */
	public boolean keyRepeatedItem(int key) {
		// Held keys are ignored in pause and shop. In other states they reach the player, or the
		// hint handler on gate 1.
		if (this.state == GAME_STATE_PAUSE || this.state == GAME_STATE_SHOP) {

			return false;
		}

		if (GameRms.rmsCurGate != 1) {
			player.keyRepeatedItem(key);
		} else {
			this.repeatTiShiKey(key);
		}
		return false;
	}

	public boolean pointerPressedItem(int x, int y) {
		return false;
	}

	public void destroy() {
	}

	/**
	 * film must already be set. After this call logic, paint and keys go to the film until it
	 * stops playing.
	 */
	public void initFilm(String fileName) {
		film.getFilmScript(fileName);
		film.setPlaying(true);

	}

	/**
	 * 初始化下一关的怪物
	 * 
	 * @param missionFile
	 *            文件地址
	 */
	public void missionInit(String missionFile) {
		// Endless mode always reads mission17. The first wave list is fetched with the current
		// curCount before curCount is set back to 1.
		if (!isWuXian) {
			mission.readMissionFile("/res/mission/" + missionFile);
		} else {
			mission.readMissionFile("/res/mission/mission17.txt");
		}
		listMonster = mission.getMonsterArray(curCount);
		allCount = mission.getAllCount();
		this.curCount = 1;
	}

	/**
	 * 绘制游戏结算界面
	 */
	private final void drawJieSuan(Graphics2D g, int x, int y, int w, int h) {
		// The settlement image has three rows and the digit strip has 11 cells. Row 1 labels this
		// level's score and row 2 the stored total. With a 60-pixel image, y runs 70 for label
		// one, 93 for the score, 113 for label two and 136 for the total.
		Frame.drawFrame(g, x, y, w, h);
		x += 20;
		g.drawImageClip(imgJieSuan, x, y += 20, imgJieSuan.getWidth(),
				imgJieSuan.getHeight() / 3, 0, 1,
				0);
		g.drawNumber(this.imgJnum, fenShu, x, y = y + imgJieSuan.getHeight()
				/ 3 + 3, this.imgJnum.getWidth() / 11, this.imgJnum.getHeight());
		g.drawImageClip(imgJieSuan, x, y += 20, imgJieSuan.getWidth(),
				imgJieSuan.getHeight() / 3, 0, 2,
				0);
		g.drawNumber(this.imgJnum,GameRms.rmsFenShu ,
				x, y = y + imgJieSuan.getHeight() / 3 + 3,
				this.imgJnum.getWidth() / 11, this.imgJnum.getHeight());
	}

	/** 记录使用时间 */
	private long times = 0;

	/**
	 * Level score, cleared on loss, exit and settlement confirm.
	 */
	public static int fenShu = 0;

	/**
	 * 改变状态
	 * 
	 * @param state
	 */
	public void changeState(int state) {
		this.state = state;
	}

	boolean bbb = false;

	/**
	 * 主角技能的时候调用
	 */
	public void baoZha() {
		// Sets the player's blast flag and calls isDeath on every monster with y above 0 and at
		// most the screen height; monsters above the top are spared.
		player.baozha = true;
		Monster monster = null;
		for (int i = 0; i < listMonster.size(); i++) {
			monster = (Monster) listMonster.get(i);
			if (monster.getY() > 0 && monster.getY() <= MainCanvas.SCREEN_HEIGHT) {
				monster.isDeath();
			}
		}
	}

	private final void drawPause(Graphics2D g, int x, int y, int w, int h) {
		// 暂停画面
		Frame.drawFrame(g, x, y, w, h);
		// The highlight bar follows indexFontBg, and each row step is a fifth of the label image
		// height plus 10. With a label height of 100 the step is 30, so row 0's highlight is at
		// y+20 and row 0's label at y+30.
		g.drawImage(this.imgFontBg, x + 20, y + (this.indexFontBg)
				* ((this.imgPauseZi.getHeight() / 5) + 10) + 20,
				0);
		for (int i = 0; i < 5; i++) {
			// y grows before each draw, so the first label sits one step below the panel top.
			g.drawImageClip(imgPauseZi, x + 35, y = y
					+ (imgPauseZi.getHeight() / 5) + 10,
					imgPauseZi.getWidth(), imgPauseZi.getHeight() / 5,
					0, i, 0);

		}

	}

	/**
	 * 游戏暂停的时候
	 */
	private final void pausePress(int key) {
		// Keys 6 or 19 confirm. Row 0 resumes and row 1 restarts with a new controller: endless
		// mode calls initRms(3), other levels reload the save. Row 2 opens help, row 3 turns music
		// on or off and creates the player the first time, and row 4 asks to exit. Keys 13 and 14
		// move through rows 0 to 4, wrapping at both ends.
		switch (key) {
		case 6:
		case 19:
			if (this.indexFontBg == 0) {
				this.state = ManagerConture.GAME_STATE_RUN;
			} else if (this.indexFontBg == 1) {
				/** 如果不清除游戏数据那么重新读取存档 */
				if (ManagerConture.isWuXian) {
					GameRms.initRms(3);
					MainCanvas.changeScreen(new ManagerConture());
				} else {
					GameRms.readPlayerInfo();
					MainCanvas.changeScreen(new ManagerConture());
				}
			} else if (this.indexFontBg == 2) {
				this.state = GAME_STATE_HELP;
			} else if (this.indexFontBg == 3) {
				/** 开关背景音乐 */
				if (MainCanvas.isOpenMusic == false) {
					if (MainCanvas.music2 == null) {
						MainCanvas.music2 = MainCanvas
								.createMusic("/res/miu/bgm.mid");
					}

					MainCanvas.music2.play();
					MainCanvas.isOpenMusic = true;
				} else {
					MainCanvas.music2.pause();
					MainCanvas.isOpenMusic = false;
				}
			} else {
				this.state = ManagerConture.GAME_STATE_EXIT;
			}
			break;
		case 13:
			if (this.indexFontBg > 0) {
				this.indexFontBg--;
			} else {
				this.indexFontBg = 4;
			}
			break;
		case 14:
			if (this.indexFontBg < 4) {
				this.indexFontBg++;
			} else {
				this.indexFontBg = 0;
			}
			break;
		}
	}

	/**
	 * Static effect list, filled by other classes.
	 */
	public static ArrayList actList = new ArrayList();

	private void actLogic() {
		ActXiaoGuo actXiaoGuo = null;
		for (int i = 0; i < actList.size(); i++) {
			actXiaoGuo = (ActXiaoGuo) actList.get(i);
			// Each effect runs logic before the state check, so it gets its last update and is
			// removed without being drawn again.
			actXiaoGuo.logic();
			if (actXiaoGuo.state == 1) {
				actList.remove(i);
				i--;
				continue;
			}
		}
	}

	private void actPaint(Graphics2D g) {
		ActXiaoGuo actXiaoGuo = null;
		for (int i = 0; i < actList.size(); i++) {
			actXiaoGuo = (ActXiaoGuo) actList.get(i);
			actXiaoGuo.paint(g);
		}
	}
	/**
	 * 怪物和主角的碰撞
	 */
	private final void collisionMPlayerLogic() {

		// A monster in state 1 at y 230 or more that touches the player moves to state 5 and the
		// player takes a hit. State 5 stops this test from repeating and makes cannonballs skip
		// the monster.
		for (int i = 0; i < listMonster.size(); i++) {
			Monster monster = (Monster) listMonster.get(i);
			if (monster.getY() >= 230 && monster.getCurState() == 1) {
				if (player.collisionWithMonster(monster)) {
					monster.changeState(5);
					player.hurtHp();
				}
			}
		}
	}
}
