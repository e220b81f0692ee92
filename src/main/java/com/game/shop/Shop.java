/*
 * Runs a shop screen with twelve goods: a cursor row picks an item, a detail panel shows price and
 * quantity, and confirming a purchase takes money from GameRms.rmsMoney and sets that item's
 * ownership or count fields in GameRms. Keys go through keyPressedItem. It first sends them to the
 * tutorial while boolJiaoXue is set, then to a special first-level path, and otherwise to
 * shopDisKey. The fields shopState, goodsIndex, curGoodCount, isBuy and buyTrue carry state
 * between key handling and paint. init must run before paint, because paint draws the images that
 * init loads.
 */
package com.game.shop;

import com.MainCanvas;
import com.game.ManagerConture;
import com.game.map.WorldMap;
import com.game.rms.GameRms;
import com.game.sprite.SpriteX;
import com.game.util.Graphics2D;
import com.game.util.Tools;
import com.game.xrole.Role;

import javax.microedition.lcdui.Image;

public class Shop
{
	/**
	 * The cursor moves over the item grid in this state. SHOP_STATE_DISPLAYER means the detail
	 * panel for goodsIndex is open.
	 */
	private final int			SHOP_STATE_SELECT			= 0;

	private final int			SHOP_STATE_DISPLAYER		= 1;

	private int					shopState					= SHOP_STATE_SELECT;

	private SpriteX				talkSprite					= null;

	private Image				shopbg						= null;

	private Image				buyKuang					= null;

	private SpriteX				kuangSprite					= null;

	private Image				imgFinger					= null;

	/**
	 * Row index into goodsInfo and goodsGold, kept in 0..11 by the wrap-around in shopDisKey.
	 * buyGoods, isBuy and paint also use it to pick their case.
	 */
	private int					goodsIndex					= 0;

	private Image				imgPoint					= null;

	private Image				imgBigGoods					= null;

	private Image				imgBuyCount					= null;

	private Image				imgShopNumber				= null;

	private Image				imgGold						= null;

	private Image				imgGoldNumber				= null;

	private Image				imgLittleGoods				= null;

	private Image				imgBoxGoods					= null;

	private Image				imgYiBuy					= null;

	private Image				imgFanHui					= null;

	private Image				imgJiXu						= null;

	private Image				imgBack						= null;

	private Image				imgEnter					= null;

	private Image				imgLV						= null;

	/**
	 * Controls popup visibility. In the select state it shows the first-level hint drawn by
	 * buyGoodsGateOne. In the detail state it shows the purchase result. The next confirm key
	 * clears it.
	 */
	private boolean				isBuy						= false;

	/**
	 * Number of units to buy. It is raised only for rows 5 and 6, up to 99, and reset to 1
	 * whenever the detail panel closes.
	 */
	private int					curGoodCount				= 1;

	/**
	 * While true, every key press goes to keyPressJiaoXue and the tutorial bubble is painted over
	 * the shop.
	 */
	private boolean				boolJiaoXue					= false;

	/**
	 * 玩家的对象
	 */
	private Role				player						= null;

	private String[][]			goodsInfo;

	private int[]				goodsGold;

	/**
	 * Result of the last purchase attempt. drawBuyResult reads it to choose its message.
	 */
	private boolean				buyTrue						= false;

	/**
	 * Vertical scroll offset for the description text. Cursor moves reset it to 0, and drawString
	 * changes it on each paint.
	 */
	int talkY=0;

	private String[]			jiaoXue;

	private int					jiaoxueIndex;
    
	/**
	 * buyGoods reads player when ManagerConture.isWuXian is set, so it must be assigned through
	 * setPlayer before buying in that mode.
	 */
	public Role getPlayer()
	{
		return player;
	}

	public void setPlayer(Role player)
	{
		this.player = player;
	}

	public Shop()
	{
		// Five tutorial lines, so jiaoxueIndex runs from 0 to 4.
		jiaoXue = new String[] { "Добро пожаловать в магазин.", "Перед началом уровня здесь можно купить припасы", "Уничтожая врагов, получайте монеты", "Каждый товар по-своему полезен", "Давайте купим снаряды" };
		jiaoxueIndex = 0;
		// Row i lines up with goodsGold[i] and with the case numbers in buyGoods and isBuy.
		// drawFinger parses columns 1 and 2 as pixel coordinates, and paint shows column 3 in the
		// description box.
		goodsInfo = new String[][] {
		        // 0：道具编号，1：手指的X坐标，2：手指的Y坐标，3：道具的文字说明。
		        { 0 + "", 70 + "", 125 + "", "Холодильник делает врагов медленными, цена 10000" },
		        { 1 + "", 125 + "", 125 + "", "Катапульта, быстрее рогатки, цена 5000" },
		        { 2 + "", 181 + "", 125 + "", "Пушка, огневая мощь и высокая скорострельность, цена 20000" },
		        { 3 + "", 60 + "", 165 + "", "Огневая мощь, увеличивает мощность всех фруктов, цена 10000 (увелич. с уровнем). Максимум: 10" },
		        { 4 + "", 100 + "", 165 + "", "Забор, зостанавливает врагов и немного повреждает их, цена 5000" },
		        { 10 + "", 137 + "", 165 + "", "Сердечко увеличивает жизни (макс. 99)!, цена 5000" },
		        { 11 + "", 180 + "", 165 + "", "Бомба, все враги на карте получают повреждение, цена 5000" },
		        { 5 + "", 68 + "", 203 + "", "Двойная вишня: один выстрел - две вишенки, цена 1000" },
		        { 9 + "", 104 + "", 203 + "", "Ананас, повреждает врагов в радиусе действия, цена 10000" },
		        { 7 + "", 146 + "", 203 + "", "Стреляет тремя виноградинами, цена 20000" },
		        { 8 + "", 182 + "", 203 + "", "Кукуруза, атакует врагов по прямой, цена 30000" },
		        { 6 + "", 126 + "", 234 + "", "Огромный арбуз, наносит большой урон противнику, управления клавишами 2 и 8, цена 50000" } };
		// Unit price per row. The charged total is goodsGold[goodsIndex] * curGoodCount, so three
		// units of row 5 cost 15000.
		goodsGold = new int[] { 10000, 5000, 20000, 10000, 5000, 5000, 5000, 1000, 10000, 20000, 30000, 50000 };
		// When the cherry has not been bought and the mode is not isWuXian, the cursor starts on
		// row 7, the cherry, and the tutorial starts.
		if(GameRms.rmsCherry==0&&!ManagerConture.isWuXian)
		{
			goodsIndex = 7;
            boolJiaoXue=true;
		}
	}

	/*************************************** 系统方法 ***************************************************/

	/**
	 * 加载商店资源
	 */
	public void init()
	{
		// The sprite below is built from the same image as buyKuang, so that image must load
		// first.
		shopbg = Tools.loadImage("/res/ui/shop/shopbg.png");
		buyKuang = Tools.loadImage("/res/ui/shop/buyKuang.png");
		kuangSprite = new SpriteX("/res/ui/shop/buyKuang.sprite", buyKuang);
		imgFinger = Tools.loadImage("/res/ui/shop/finger.png");
		imgBigGoods = Tools.loadImage("/res/ui/shop/bigGoods.png");
		imgBuyCount = Tools.loadImage("/res/ui/shop/buyCount.png");
		imgShopNumber = Tools.loadImage("/res/ui/shop/shopNumber.png");
		imgPoint = Tools.loadImage("/res/ui/shop/point.png");
		imgGold = Tools.loadImage("/res/ui/shop/gold.png");
		imgGoldNumber = Tools.loadImage("/res/ui/shop/goldNumber.png");
		imgLittleGoods = Tools.loadImage("/res/ui/shop/littleGoods.png");
		imgBoxGoods = Tools.loadImage("/res/ui/shop/boxGoods.png");
		imgYiBuy = Tools.loadImage("/res/ui/shop/yibuy.png");
		imgFanHui = Tools.loadImage("/res/menu/back.png");
		imgEnter = Tools.loadImage("/res/menu/enter.png");
		imgJiXu = Tools.loadImage("/res/ui/shop/goon.png");
		talkSprite = new SpriteX("/res/ui/shop/talk.sprite", Tools.loadImage("/res/ui/shop/talk.png"));
		imgBack=Tools.loadImage("/res/map/back.png");
		imgLV=Tools.loadImage("/res/ui/shop/LV.png");
	}

	/**
	 * Always returns false. On level 1 the start and cherry rules are handled here, so
	 * shopDisKey's own handling of key 17 returns early on that level.
	 */
	public boolean keyPressedItem(int keyCode)
	{
		if(boolJiaoXue)
		{
           keyPressJiaoXue(keyCode);
           return false;
		}
		if (GameRms.rmsCurGate == 1)
		{
			// On level 1, only keys 6, 17 and 19 can reach shopDisKey. Cursor and quantity keys
			// only raise the hint popup in the select state, so the cursor stays on the row chosen
			// in the constructor.
			switch (keyCode)
			{
			case 6:
			case 17:
			case 19:
				// A confirm key first dismisses a visible popup. Only when no popup is shown does
				// it act on the shop.
				if (isBuy)
				{
					isBuy = false;
				} else
				{
					shopDisKey(keyCode);
				}
				break;
			case 18:
				if (shopState == SHOP_STATE_SELECT)
				{
					isBuy = true;
					return false;
				} else if (shopState == SHOP_STATE_DISPLAYER)
				{
					shopState = SHOP_STATE_SELECT;
					curGoodCount = 1;
					isBuy = false;
				}
				break;
			default:
				if (shopState == SHOP_STATE_SELECT)
				{
					isBuy = true;
				}
				break;
			}
			// 第一关：买到樱桃之前只提示购买，买到之后进入游戏。
			if (keyCode == 17)
			{
				if (shopState == SHOP_STATE_SELECT && GameRms.rmsCherry == 0)
				{
					isBuy = true;
					return false;
				}
				// Once the cherry is owned, key 17 starts the game. Player data is saved first,
				// except in isWuXian mode.
				if (GameRms.rmsCherry == 1 && shopState == SHOP_STATE_SELECT)
				{
					if (ManagerConture.isWuXian)
					{
						MainCanvas.changeScreen(new ManagerConture());
					} else
					{
						GameRms.savePlayerInfo();
						MainCanvas.changeScreen(new ManagerConture());
					}
				}
				return false;
			}
		} else
		{
			shopDisKey(keyCode);
		}
		return false;
	}

	/**
	 * A two-state key machine. In the select state it moves the cursor, opens the detail panel,
	 * starts the game or leaves. In the detail state it buys, changes the quantity or closes the
	 * panel.
	 */
	private final void shopDisKey(int keyCode)
	{
		if (shopState == SHOP_STATE_SELECT)
		{
			switch (keyCode)
			{
			case 13:
			case 15:
				// Wraps around. Moving back from row 0 lands on row 11, and moving forward from
				// row 11 lands on row 0.
				if (goodsIndex <= 0)
				{
					goodsIndex = 11;
				} else
				{
					goodsIndex--;
				}
				// Restarts the description scroll so the new row's text begins at the top.
				talkY = 0;
				break;
			case 14:
			case 16:
				if (goodsIndex >= 11)
				{
					goodsIndex = 0;
				} else
				{
					goodsIndex++;
				}
				talkY = 0;
				break;
			case 6:
			case 19:
				// The panel does not open for an item isBuy reports as unavailable, for example
				// the ice item once GameRms.rmsIce is 1.
				if (isBuy(goodsIndex) == 1)
				{
					return;
				}
				shopState = SHOP_STATE_DISPLAYER;
				break;
			case 17:
				if (GameRms.rmsCurGate == 1)
				{
					return;
				}
				// In isWuXian mode the current screen is cast to ManagerConture and resumed, so
				// that mode requires that screen to be active. Otherwise a fresh ManagerConture
				// replaces the screen.
				if (ManagerConture.isWuXian)
				{
					ManagerConture conture = (ManagerConture) MainCanvas.currentScreen;
					conture.changeState(ManagerConture.GAME_STATE_RUN);
				} else
				{
					MainCanvas.changeScreen(new ManagerConture());
				}
				break;
			case 18:
				// Key 18 in the select state only changes WorldMap.state outside isWuXian mode. In
				// that mode it does nothing here.
				if (!ManagerConture.isWuXian)
				{
					WorldMap.state = 0;
				}
				break;
			}
		} else if (shopState == SHOP_STATE_DISPLAYER)
		{
			switch (keyCode)
			{
			case 6:
			case 17:
			case 19:
				// The first confirm press attempts the purchase and shows the result, and the
				// second press dismisses it. Buying needs both enough money for the whole quantity
				// and isBuy returning 0. For example, 20000 coins can buy one cannon at 20000, but
				// not three hearts at 5000 each if the hearts would push HP over 99.
				if (isBuy)
				{
					isBuy = false;
				} else
				{
					if (GameRms.rmsMoney >= goodsGold[goodsIndex] * curGoodCount && isBuy(goodsIndex) == 0)
					{
						// curGoodCount is still set when buyGoods runs, which rows 5 and 6 need
						// for the amount they add.
						GameRms.rmsMoney -= goodsGold[goodsIndex] * curGoodCount;
						buyGoods(goodsIndex);
						buyTrue = true;
					} else
					{
						buyTrue = false;
					}
					isBuy = true;
				}
				break;
			case 18:
				shopState = SHOP_STATE_SELECT;
				curGoodCount = 1;
				isBuy = false;
				break;
			// 如果购买的是可叠加的道具，可以选定购买数量；
			case 15:
				// Keeps the quantity at 1 or more.
				if (curGoodCount >= 2)
				{
					curGoodCount--;
				}
				break;
			case 16:
				// Only rows 5 and 6 stack. The guard allows increments while the count is 98 or
				// less, so the highest reachable count is 99.
				if (curGoodCount <= 98 && ((goodsIndex == 5) | (goodsIndex == 6)))
				{
					curGoodCount++;
				}
				break;
			}
		}
	}

	/**
	 * This hook and the two below do nothing. The input hooks always return false.
	 */
	public boolean keyRepeatedItem(int keyCode)
	{
		return false;
	}

	public boolean pointerPressedItem(int mx, int my)
	{
		return false;
	}

	public void logic()
	{

	}

	/**
	 * Draws in this order: background, money, item grid with "bought" overlays, first-level hint,
	 * finger, detail panel with its result popup, description box, soft-key labels, then the
	 * tutorial bubble last so it sits on top.
	 */
	public void paint(Graphics2D g)
	{
		g.drawImage(shopbg, 0, 0, 0);
		// 绘制当前金币。
		drawRmsGold(g, 155, 3);

		// 绘制大道具。
		g.drawImageClip(imgBigGoods, 30, 80, imgBigGoods.getWidth() / 3, imgBigGoods.getHeight(), 0, 0, 0);
		if (GameRms.rmsIce == 1)
		{
			g.drawImage(imgYiBuy, 30, 80, 0);
		}
		// rmsBigGun is 6 for the catapult and 3 for the cannon. The catapult overlay uses >= 3, so
		// owning the cannon also marks the catapult, as isBuy does for row 1.
		g.drawImageClip(imgBigGoods, 80, 80, imgBigGoods.getWidth() / 3, imgBigGoods.getHeight(), 0, 1, 0);
		if (GameRms.rmsBigGun >= 3)
		{
			g.drawImage(imgYiBuy, 80, 80, 0);
		}
		g.drawImageClip(imgBigGoods, 140, 80, imgBigGoods.getWidth() / 3, imgBigGoods.getHeight(), 0, 2, 0);
		if (GameRms.rmsBigGun == 3)
		{
			g.drawImage(imgYiBuy, 140, 80, 0);
		}
		// 绘制普通道具.
		// 火焰
		g.drawImageClip(imgLittleGoods, 38, 142, imgLittleGoods.getWidth() / 4, imgLittleGoods.getHeight(), 0, 0, 0);
		// imgLV is split into 10 rows, and the row used is rmsFireLevel - 1, so the fire level
		// must be between 1 and 10.
		g.drawImageClip(imgLV, 38, 142, imgLV.getWidth(), imgLV.getHeight() / 10, 0, GameRms.rmsFireLevel - 1, 0);
		if (GameRms.rmsFireLevel == 10)
		{
			g.drawImage(imgYiBuy, 38, 142, 0);
		}
		// 障碍物
		g.drawImageClip(imgLittleGoods, 80, 142, imgLittleGoods.getWidth() / 4, imgLittleGoods.getHeight(), 0, 1, 0);
		if (GameRms.rmsBarrier == 1)
		{
			g.drawImage(imgYiBuy, 80, 142, 0);
		}

		// 绘制盒子道具。
		g.drawImageClip(imgBoxGoods, 120, 142, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, 0, 0);
		g.drawImageClip(imgBoxGoods, 160, 142, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, 1, 0);
		g.drawImageClip(imgBoxGoods, 40, 180, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, 2, 0);
		if (GameRms.rmsCherry == 1)
		{
			g.drawImage(imgYiBuy, 40, 180, 0);
		}
		g.drawImageClip(imgBoxGoods, 80, 180, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, 3, 0);
		if (GameRms.rmsPineApple == 1)
		{
			g.drawImage(imgYiBuy, 80, 180, 0);
		}
		g.drawImageClip(imgBoxGoods, 120, 180, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, 4, 0);
		if (GameRms.rmsGrape == 1)
		{
			g.drawImage(imgYiBuy, 120, 180, 0);
		}
		g.drawImageClip(imgBoxGoods, 160, 180, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, 5, 0);
		if (GameRms.rmsMealie == 1)
		{
			g.drawImage(imgYiBuy, 160, 180, 0);
		}
		g.drawImageClip(imgBoxGoods, 100, 215, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, 6, 0);
		if (GameRms.rmsWate == 1)
		{
			g.drawImage(imgYiBuy, 100, 215, 0);
		}
		// 绘制第一关的购买提示框
		if (shopState != SHOP_STATE_DISPLAYER)
		{
			buyGateOne(g, 10, 100);
		}

		// 绘制手指
		drawFinger(g);
		// 绘制道具详情框框
		switch (shopState)
		{
		case SHOP_STATE_SELECT:

			break;
		case SHOP_STATE_DISPLAYER:
			// Rows are grouped by image strip. Rows 0–2 use imgBigGoods, rows 3–4 use
			// imgLittleGoods, and rows 5–11 use imgBoxGoods.
			switch (goodsIndex)
			{
			case 0:
			case 1:
			case 2:
				// 大道具
				drawShopDisBig(g, 40, 100, 165, 130);
				break;
			case 3:
			case 4:
				// 小的道具
				drawShopDisLit(g, 40, 100, 165, 130);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				// 盒子道具框框
				drawShopDisBox(g, 40, 100, 165, 130);
				break;
			}
			// 绘制购买结果提示。
			if (isBuy)
			{
				drawBuyResult(g, 70, 120);
			}
			break;
		}
		// 绘制描述框框
		drawTalkKuang(g, 0, 250, MainCanvas.SCREEN_WIDTH, 70, talkSprite, goodsInfo[goodsIndex][3]);

		// 绘制下面的文字
		if (SHOP_STATE_DISPLAYER == shopState)
		{
			g.drawImage(imgFanHui, MainCanvas.SCREEN_WIDTH - imgFanHui.getWidth() - 37, 212, 0);
			g.drawImage(imgEnter, 40, 212, 0);
		} else
		{
			g.drawImage(imgJiXu, 0, 226, 0);
			if (!ManagerConture.isWuXian)
			{
				g.drawImage(imgBack, MainCanvas.SCREEN_WIDTH - imgBack.getWidth(), 226, 0);
			}
		}
		if (boolJiaoXue)
		{
			Frame.drawTalkFrame(g, jiaoXue[jiaoxueIndex], 60, 60, 120, 0xb13200);
		}

	}

	/**
	 * Draws the panel fill, then the left and bottom edges. Corner frame 0 comes first, then
	 * vertical frame 6 is repeated kuangH divided by the height kuangSprite reports for (0, 7)
	 * times, then corner frame 2, then bottom frame 5. Example: a reported height of 10 with
	 * kuangH 130 gives 13 vertical pieces.
	 */
	private void drawShopLeft(Graphics2D g, int x, int y, int kuangW, int kuangH)
	{
		drawKuang(g, x + 1, y, kuangW, kuangH);
		kuangSprite.setFrame(0);
		kuangSprite.setPosition(x, y);
		kuangSprite.paint(g);
		y += kuangSprite.getHeight(0, 0);
		for (int i = 0; i < kuangH / kuangSprite.getHeight(0, 7); i++)
		{
			kuangSprite.setFrame(6);
			kuangSprite.setPosition(x, y);
			y += kuangSprite.getHeight(0, 7);
			kuangSprite.paint(g);
		}
		kuangSprite.setFrame(2);
		kuangSprite.setPosition(x, y);
		kuangSprite.paint(g);
		x += kuangSprite.getWidth(0, 0);
		for (int i = 0; i < kuangW / kuangSprite.getWidth(0, 5); i++)
		{
			kuangSprite.setFrame(5);
			kuangSprite.setPosition(x, y);
			x += kuangSprite.getWidth(0, 5);
			kuangSprite.paint(g);
		}
	}

	private void drawKuang(Graphics2D g, int x, int y, int kuangW, int kuangH)
	{

		g.setColor(0xfbffb6);
		g.fillRect(x, y, kuangW, kuangH);
	}

	/**
	 * Left and bottom edges come first, then top and right, so the corner pieces from drawShopUp
	 * are painted last.
	 */
	public void drawShopKuang(Graphics2D g, int x, int y, int kuangW, int kuangH)
	{
		drawShopLeft(g, x, y, kuangW, kuangH);
		drawShopUp(g, x, y, kuangW, kuangH);
	}

	/**
	 * Mirrors drawShopLeft on the top and right. Top frame 4 is repeated, corner frame 1 and the
	 * right-edge frames 7 and 3 are placed 8 pixels past the last top piece, and the piece counts
	 * use the same divisions.
	 */
	private void drawShopUp(Graphics2D g, int x, int y, int kuangW, int kuangH)
	{
		x += kuangSprite.getWidth(0, 0);
		for (int i = 0; i < kuangW / kuangSprite.getWidth(0, 5); i++)
		{
			kuangSprite.setFrame(4);
			kuangSprite.setPosition(x, y);
			x += kuangSprite.getWidth(0, 5);
			kuangSprite.paint(g);
		}
		kuangSprite.setFrame(1);
		kuangSprite.setPosition(x + 8, y);
		kuangSprite.paint(g);
		y += kuangSprite.getHeight(0, 0);
		for (int i = 0; i < kuangH / kuangSprite.getHeight(0, 7); i++)
		{
			kuangSprite.setFrame(7);
			kuangSprite.setPosition(x + 8, y);

			y += kuangSprite.getHeight(0, 7);
			kuangSprite.paint(g);
		}
		kuangSprite.setFrame(3);
		kuangSprite.setPosition(x + 8, y);
		kuangSprite.paint(g);
	}

	private final void drawFinger(Graphics2D g)
	{
		// The coordinate strings are parsed on every paint. For row 7 the finger is drawn at (68,
		// 203).
		g.drawImage(imgFinger, Integer.parseInt(goodsInfo[goodsIndex][1]), Integer.parseInt(goodsInfo[goodsIndex][2]), 0);
	}

	/**
	 * x is moved forward by chained assignments, so each element starts after the previous one.
	 * The left and right arrow halves of imgPoint are drawn only for the stackable rows 5 and 6.
	 * Two-digit counts start 15 pixels past the digit offset instead of 20, which shifts them 5
	 * pixels left.
	 */
	private void drawSelectNumber(Graphics2D g, int x, int y)
	{
		// 绘制第一个三角形。
		if (((goodsIndex == 5) | (goodsIndex == 6)))
		{
			g.drawImageClip(imgPoint, x += imgPoint.getWidth() / 2, y, imgPoint.getWidth() / 2, imgPoint.getHeight(), 0, 1, 0);
		}
		if (curGoodCount >= 10)
		{
			// 打印数字。
			g.drawNumber(imgShopNumber, curGoodCount, x = (imgShopNumber.getWidth() / 10) * 2 + x + 15, y + 2, imgShopNumber.getWidth() / 10, imgShopNumber.getHeight());
		} else
		{
			g.drawNumber(imgShopNumber, curGoodCount, x = (imgShopNumber.getWidth() / 10) * 2 + x + 20, y + 2, imgShopNumber.getWidth() / 10, imgShopNumber.getHeight());
		}
		// 绘制第二个三角形。
		if (((goodsIndex == 5) | (goodsIndex == 6)))
		{
			g.drawImageClip(imgPoint, x = x + imgPoint.getWidth() / 2 + 6, y, imgPoint.getWidth() / 2, imgPoint.getHeight(), 0, 0, 0);
		}
	}

	/**
	 * 绘制金币图片
	 * @param g
	 * @param x
	 * @param y
	 */
	private void drawGold(Graphics2D g, int x, int y)
	{
		 // imgGoldNumber is divided into 11 equal columns. Column 10 is drawn before the digits,
		 // and the number shown is the total price, for example 50000 for one unit of row 11.
		 g.drawImage(imgGold, x, y, 0);
		 g.drawImageClip(imgGoldNumber, x =x + imgGold.getWidth()+3, y + 5, imgGoldNumber.getWidth() / 11, imgGoldNumber.getHeight(), 0, 10, 0);
		 g.drawNumber(imgGoldNumber, goodsGold[goodsIndex] * curGoodCount, x+10, y + 5, imgGoldNumber.getWidth() / 11, imgGoldNumber.getHeight());
	}

	/**
	 * 绘制小的道具。
	 * 
	 * @param g
	 *            画笔对象。
	 * @param x
	 * @param y
	 * @param kuangW
	 * @param kuangH
	 */
	private void drawShopDisLit(Graphics2D g, int x, int y, int kuangW, int kuangH)
	{
		Frame.drawFrame(g, x, y, kuangW, kuangH);
		// Row 3 maps to column 0 and row 4 to column 1 of the four-column strip. The fire row also
		// overlays the current level from imgLV.
		g.drawImageClip(imgLittleGoods, x + 20, y + 40, imgLittleGoods.getWidth() / 4, imgLittleGoods.getHeight(), 0, goodsIndex - 3, 0);
		if (goodsIndex == 3)
		{
			g.drawImageClip(imgLV, x + 20, y + 40, imgLV.getWidth(), imgLV.getHeight() / 10, 0, GameRms.rmsFireLevel - 1, 0);
		}
		g.drawImage(imgBuyCount, x + 20 + imgBigGoods.getWidth() / 4, y + 30, 0);
		drawSelectNumber(g, x + imgBigGoods.getWidth() / 4 - 10, y + 50);
		drawGold(g, x + 55, y + 72);
	}

	/**
	 * 绘制大的道具界面
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param kuangW
	 * @param kuangH
	 */
	private void drawShopDisBig(Graphics2D g, int x, int y, int kuangW, int kuangH)
	{
		Frame.drawFrame(g, x, y, kuangW, kuangH);
		// goodsIndex 0–2 is used directly as the column of the three-column big-goods strip.
		g.drawImageClip(imgBigGoods, x + 10, y + 30, imgBigGoods.getWidth() / 3, imgBigGoods.getHeight(), 0, goodsIndex, 0);
		g.drawImage(imgBuyCount, x + 20 + imgBigGoods.getWidth() / 3, y + 30, 0);
		drawSelectNumber(g, x + imgBigGoods.getWidth() / 3 - 10, y + 50);
		// 绘制金币
		drawGold(g, x + 70, y + 72);
	}

	/**
	 * 绘制盒子道具结果。
	 * 
	 * @param g
	 *            画笔对象。
	 * @param x
	 * @param y
	 * @param kuangW
	 * @param kuangH
	 */
	private void drawShopDisBox(Graphics2D g, int x, int y, int kuangW, int kuangH)
	{
		Frame.drawFrame(g, x, y, kuangW, kuangH);
		// goodsIndex - 5 maps rows 5–11 onto the seven columns 0–6 of the box strip.
		g.drawImageClip(imgBoxGoods, x + 20, y + 40, imgBoxGoods.getWidth() / 7, imgBoxGoods.getHeight(), 0, goodsIndex - 5, 0);
		g.drawImage(imgBuyCount, x + 20 + imgBigGoods.getWidth() / 4, y + 30, 0);
		drawSelectNumber(g, x + imgBigGoods.getWidth() / 4 - 10, y + 50);
		// 绘制金币
		drawGold(g, x + 55, y + 72);
	}

	/**
	 * 绘制购买的结果。
	 * 
	 * @param g
	 *            画笔对象。
	 * @param x
	 * @param y
	 */
	private void drawBuyResult(Graphics2D g, int x, int y)
	{
		// buyTrue is checked first because a successful purchase has already deducted the money. A
		// failed attempt with enough money must have been refused by isBuy, so it shows the
		// already-owned message. Any other failure means too little money.
		if (isBuy)
		{
			g.setColor(0xb13200);
			if (buyTrue)
			{
				Frame.drawTalkFrame(g, "Куплено!", x, 120, 90,0xb13200);
			} else if (GameRms.rmsMoney >= goodsGold[goodsIndex] * curGoodCount)
			{
				Frame.drawTalkFrame(g, "Уже есть!", x, 120, 90,0xb13200);
			} else
			{
				Frame.drawTalkFrame(g, "Не хватает денег!", x, 120, 90,0xb13200);
			}
		}
	}

	private void drawTalkKuang(Graphics2D g, int x, int y, int kuangW, int kuangH, SpriteX sprite, String str)
	{
		// Clips drawing to the box, fills it, then lays frames 4 and 5 along the top and bottom
		// and frames 6 and 7 down the sides. The four corners, frames 0 to 3, are drawn last over
		// the ends of the edges.
		g.setClip(x, y, kuangW, kuangH);
		g.setColor(0xdfcf20);
		g.fillRect(x, y, kuangW, kuangH);
		int kuangX = x;
		int kuangY = y;
		// 绘制横向边框
		sprite.setFrame(0);
		x += sprite.getWidth();
		for (int i = 0; i < kuangW / sprite.getWidth(); i++)
		{
			// A top or bottom piece is placed only while the remaining width exceeds one piece
			// width. Once a piece is skipped, x stops advancing, so no later pieces are placed.
			if (kuangW + kuangX - x > sprite.getWidth(0, 0))
			{
				sprite.setFrame(4);
				sprite.setPosition(x, y);
				sprite.paint(g);
				sprite.setFrame(5);
				sprite.setPosition(x, y + kuangH);
				sprite.paint(g);
				x += sprite.getWidth();
			}
		}
		// 绘制纵向边框。
		for (int i = 0; i < kuangH / sprite.getHeight(); i++)
		{
			sprite.setFrame(6);
			sprite.setPosition(kuangX, y);
			sprite.paint(g);
			sprite.setFrame(7);
			sprite.setPosition(kuangX + kuangW, y);
			sprite.paint(g);
			y += sprite.getHeight();
		}
		// 4个角的处理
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

		// 重新还原画布。
		g.setClip(x, y, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);

		// 绘制描述字体
		g.setColor(0x0000);
		// The text is clipped to the inside of the border, so scrolled lines outside the box are
		// hidden. The full-screen clip is then restored.
		g.setClip(kuangX + sprite.getWidth(), kuangY + sprite.getHeight(), kuangW - sprite.getWidth(), kuangH - sprite.getHeight() * 2);
		drawString(g, str, kuangX + sprite.getWidth() + 2, kuangY + sprite.getHeight(), 3, 2, MainCanvas.SCREEN_WIDTH - sprite.getWidth() * 2 - 4);
		g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
	}

	/**
	 * Draws the same border as drawTalkKuang without any text, and finishes with a fixed 240×240
	 * clip.
	 */
	private void paintTalkKuang(Graphics2D g, int x, int y, int kuangW, int kuangH, SpriteX sprite)
	{
		g.setClip(x, y, kuangW, kuangH);
		g.setColor(0xdfcf20);
		g.fillRect(x, y, kuangW, kuangH);
		int kuangX = x;
		int kuangY = y;
		// 绘制横向边框
		sprite.setFrame(0);
		x += sprite.getWidth();
		for (int i = 0; i < kuangW / sprite.getWidth(); i++)
		{
			if (kuangW + kuangX - x > sprite.getWidth(0, 0))
			{
				sprite.setFrame(4);
				sprite.setPosition(x, y);
				sprite.paint(g);
				sprite.setFrame(5);
				sprite.setPosition(x, y + kuangH);
				sprite.paint(g);
				x += sprite.getWidth();
			}
		}
		// 绘制纵向边框。
		for (int i = 0; i < kuangH / sprite.getHeight(); i++)
		{
			sprite.setFrame(6);
			sprite.setPosition(kuangX, y);
			sprite.paint(g);
			sprite.setFrame(7);
			sprite.setPosition(kuangX + kuangW, y);
			sprite.paint(g);
			y += sprite.getHeight();
		}
		// 4个角的处理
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

		// 重新还原画布。
		g.setClip(0, 0, 240, 240);

	}

	/**
	 * Draws one character at a time, adding jianJu before each. When x reaches talkWidth, it
	 * returns to initX and moves down by the font height minus 5. talkY shifts every row up or
	 * down.
	 */
	private void drawString(Graphics2D g, String talkStr, int x, int y, int hangJu, int jianJu, int talkWidth)
	{
		g.setColor(0xb13200);
		int initX = x;
		for (int i = 0; i < talkStr.length(); i++)
		{
			g.drawChar(talkStr.charAt(i), x += jianJu, y + talkY, 0);
			x += MainCanvas.DEFAULT_FONT_WIDTH;
			if (x >= talkWidth)
			{
				x = initX;
				y += MainCanvas.DEFAULT_FONT_HEIGHT - 5;
			}
		}
		// Text judged longer than two lines moves talkY up one pixel per paint, so it scrolls. For
		// example, with a font width of 10, jianJu 2, 60 characters and talkWidth 200, the length
		// estimate is 720, which is more than 400, so the text scrolls.
		if (talkStr.length() * (MainCanvas.DEFAULT_FONT_WIDTH + jianJu) > talkWidth * 2)
		{
			talkY--;
		}
		// Continuing that example, 720 / 200 is 3 by integer division. Once talkY falls below -(3
		// × font height + 3), it is reset to the positive 3 × (font height + 3), so the text comes
		// back in from below.
		if (talkY < -(talkStr.length() * (MainCanvas.DEFAULT_FONT_WIDTH + jianJu) / talkWidth * MainCanvas.DEFAULT_FONT_HEIGHT + hangJu))
		{
			talkY = (talkStr.length() * (MainCanvas.DEFAULT_FONT_WIDTH + jianJu) / talkWidth * (MainCanvas.DEFAULT_FONT_HEIGHT + hangJu));
		}
	}

	/**
	 * Clears the image and sprite references listed below and asks for garbage collection. init
	 * has to run again before the next paint.
	 */
	public void destroy()
	{

		shopbg = null;

		buyKuang = null;

		kuangSprite = null;

		imgFinger = null;

		imgBigGoods = null;

		imgBuyCount = null;

		imgShopNumber = null;

		imgPoint = null;

		imgGold = null;

		imgGoldNumber = null;

		imgLittleGoods = null;

		imgBoxGoods = null;

		talkSprite = null;

		System.gc();
	}

	/**************************************** 自定义方法 *************************************************/

	/**
	 * 购买商品。
	 */
	private final void buyGoods(int goodsIndex)
	{
		// Records ownership in GameRms. In isWuXian mode some items also take effect at once on
		// player or on the current ManagerConture screen.
		switch (goodsIndex)
		{
		case 0:
			GameRms.rmsIce = 1;
			if (ManagerConture.isWuXian)
			{
				player.initWuXianIce();
			}
			break;
		case 1:
			// The catapult sets rmsBigGun to 6 and the cannon sets 3. Buying the cannon later
			// overwrites the catapult value.
			GameRms.rmsBigGun = 6;
			if (ManagerConture.isWuXian)
			{
				player.playerAction = 6;
			}
			break;
		case 2:
			GameRms.rmsBigGun = 3;
			if (ManagerConture.isWuXian)
			{
				player.playerAction = 3;
			}
			break;
		case 3:
			if (GameRms.rmsFireLevel == 10)
			{
				return;
			}
			GameRms.rmsFireLevel++;
			break;
		case 4:
			GameRms.rmsBarrier = 1;
			if (ManagerConture.isWuXian)
			{
				ManagerConture conture = (ManagerConture) MainCanvas.currentScreen;
				conture.initBarrier();
			}
			break;
		case 5:
			// Rows 5 and 6 add the whole chosen quantity instead of setting a flag.
			GameRms.rmsPlayerHp += curGoodCount;
			break;
		case 6:
			GameRms.rmsYuanZiDanCount += curGoodCount;
			break;
		case 7:
			GameRms.rmsCherry = 1;
			break;
		case 8:
			GameRms.rmsPineApple = 1;
			break;
		case 9:
			GameRms.rmsGrape = 1;
			break;
		case 10:
			GameRms.rmsMealie = 1;
			break;
		case 11:
			GameRms.rmsWate = 1;
			break;
		}
	}

	/**
	 * Returns 1 when the row cannot be bought and 0 otherwise. Row 6 has no case, so it can always
	 * be bought. For row 5 the check includes the chosen quantity: HP 97 with 3 units gives 100,
	 * which is over 99, so it returns 1.
	 */
	private int isBuy(int goodsIndex)
	{
		switch (goodsIndex)
		{
		case 0:
			if (GameRms.rmsIce == 1)
			{
				return 1;
			}
			break;
		case 1:
			// The catapult counts as owned when either gun value is set, so it cannot be bought
			// after the cannon.
			if (GameRms.rmsBigGun == 6 || GameRms.rmsBigGun == 3)
			{
				return 1;
			}
			break;
		case 2:
			if (GameRms.rmsBigGun == 3)
			{
				return 1;
			}
			break;
		case 3:
			if (GameRms.rmsFireLevel == 10)
			{
				return 1;
			}
			break;
		case 4:
			if (GameRms.rmsBarrier == 1)
			{
				return 1;
			}
			break;
		case 5:
			if (GameRms.rmsPlayerHp + curGoodCount > 99)
			{
				return 1;
			}
			break;
		case 7:
			if (GameRms.rmsCherry == 1)
			{
				return 1;
			}
			break;
		case 8:
			if (GameRms.rmsPineApple == 1)
			{
				return 1;
			}
			break;
		case 9:
			if (GameRms.rmsGrape == 1)
			{
				return 1;
			}
			break;
		case 10:
			if (GameRms.rmsMealie == 1)
			{
				return 1;
			}
			break;
		case 11:
			if (GameRms.rmsWate == 1)
			{
				return 1;
			}
			break;
		}
		return 0;
	}

	/**
	 * 绘制当前金币个数。
	 * 
	 * @param g
	 *            画笔对象。
	 * @param x
	 * @param y
	 */
	private final void drawRmsGold(Graphics2D g, int x, int y)
	{
		// Shows the player's current money. Unlike drawGold, it has no extra column before the
		// digits.
		g.drawImage(imgGold, x, y, 0);
		g.drawNumber(imgGoldNumber, GameRms.rmsMoney, x + imgGold.getWidth() + 2, y + 6, imgGoldNumber.getWidth() / 11, imgGoldNumber.getHeight());
	}

	/**
	 * 开始打之前的提示框。
	 * 
	 * @param g
	 *            画笔对象。
	 * @param x
	 *            绘制绝对坐标。
	 * @param y
	 */
	private final void buyGateOne(Graphics2D g, int x, int y)
	{
		// This hint is shown only in the select state. Before the cherry is bought it asks the
		// player to confirm; afterwards it says the left soft key starts the game.
		if (isBuy)
		{

			g.setColor(0xb13200);
			if (GameRms.rmsCherry == 0)
			{
				Frame.drawTalkFrame(g, "Подтвердите покупку, нажав ОК", 40, 100, 160,0xb13200);
			} else
			{
				Frame.drawTalkFrame(g, "Нажмите левую экранную клавишу для начала!", 40, 100, 160,0xb13200);
			}
		}
	}

	private final void keyPressJiaoXue(int keyCode)
	{
		// Only keys 6 and 19 advance the tutorial; other keys are ignored. Confirming on the fifth
		// line ends the tutorial and sets isBuy, so the first-level purchase hint appears
		// immediately.
		if(((keyCode==6)|(keyCode==19)))
		{
            if(jiaoxueIndex<4)
            {
            	jiaoxueIndex++;
            }else
            {
            	isBuy=true;
            	boolJiaoXue=false;
            }
		}
	}
}
