/*
 * Creates monster lists for a level from two text resources: a stat table loaded in the
 * constructor and a mission script read by readMissionFile. readMissionFile must run before
 * getAllCount or getMonsterArray, which index the stored lines. getMonsterArray splits one level
 * line into waves and builds each monster with getMonsterForId. That method loads and caches the
 * shared image and sprite data for the monster's group, then fills in name, HP, speed, defence,
 * money and score from the stat row. Parsing a boss level sets the static isBoss flag.
 */
package com.game.mission;

import com.game.attribute.Attribute;
import com.game.monster.BearMonster;
import com.game.monster.DogMonster;
import com.game.monster.FireBossMoster;
import com.game.monster.FrogMonster;
import com.game.monster.HowletMonster;
import com.game.monster.LionMonster;
import com.game.monster.MonkeyMonster;
import com.game.monster.Monster;
import com.game.monster.OrangMonster;
import com.game.monster.OstrichMonster;
import com.game.monster.PigMonster;
import com.game.monster.SheepMonster;
import com.game.monster.SnakeMonster;
import com.game.monster.SpookMonster;
import com.game.monster.SquirreMonster;
import com.game.monster.WitchKingMonster;
import com.game.rms.GameRms;
import com.game.script.ScriptParse;
import com.game.util.ArrayList;
import com.game.util.Tools;
import com.game.xrole.Role;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 描述游戏中任务操作的类
 * 
 */
public class Mission {
	/**
	 * 剧情脚本解析对象
	 */
	private ScriptParse scriptParse = new ScriptParse();
	/**
	 * 游戏主角对象
	 */
	private Role player = null;
	/**
	 * 任务文件数组
	 */
	private String[] missionFile = null;
	/**
	 * 第一种怪物的图片
	 */
	private Image imgMonster1 = null;
	/**
	 * 第一种怪物的动画
	 */
	private byte[] byteMonster1 = null;
	/**
	 * 第二种怪物的动画
	 */
	private byte[] byteMonster2 = null;
	/**
	 * 第二种怪物的图片
	 */
	private Image imgMonster2 = null;
	/**
	 * Boss怪物图片
	 */
	private Image bossImage = null;
	/**
	 * 大狮子图片
	 */
	private Image imgShiZi = null;
	/**
	 * 大狮子动画
	 */
	private byte[] byteShiZi = null;
	/**
	 * Boss动画
	 */
	private byte[] bossByte = null;
	/**
	 * 判断挑战Boss
	 */
	public static boolean isBoss = false;
	/**
	 * 怪物信息数组
	 */
	private String[][] monsterInfo = new String[0][];

	/**
	 * 对象构造函数
	 * 
	 * @param player
	 * @throws IOException
	 */
	public Mission(Role player) throws IOException {
		this.player = player;
		// GameRms.rmsCurModel picks one of three stat files. Any other value leaves monsterInfo
		// empty, and every later getMonsterForId then throws ArrayIndexOutOfBoundsException.
		switch (GameRms.rmsCurModel) {
		case 0:
			// 对怪物信息数组赋值
			monsterInfo = this.readMonsterInfo("/res/monster/monsterInfo1.txt");
			break;
		case 1:
			// 对怪物信息数组赋值
			monsterInfo = this.readMonsterInfo("/res/monster/monsterInfo2.txt");
			break;
		case 2:
			// 对怪物信息数组赋值
			monsterInfo = this.readMonsterInfo("/res/monster/monsterInfo3.txt");
			break;
		}
	}

	/**
	 * 取得游戏所有的关卡
	 * 
	 * @return int
	 */
	public int getAllCount() {
		// The first script line has a nine-character prefix followed by the level count. For
		// example, nine prefix characters followed by "12" gives 12.
		return Integer.parseInt(missionFile[0].substring(9, missionFile[0].length()));
	}

	/**
	 * 取得剧情脚本解析对象
	 * 
	 * @return ScriptParse
	 */
	public ScriptParse getScriptParse() {
		return scriptParse;
	}

	/**
	 * 设置剧情脚本解析对象
	 * 
	 * @param scriptParse
	 *            ScriptParse
	 */
	public void setScriptParse(ScriptParse scriptParse) {
		this.scriptParse = scriptParse;
	}

	/**
	 * 读取任务文件的操作方法
	 * 
	 * @param file
	 *            String
	 * @return String[]
	 */
	public String[] readMissionFile(String file) {
		scriptParse.loadScriptFile(file);
		String text;
		try {
			text = scriptParse.readFile();
			missionFile = scriptParse.splitStr(text, "\r\n");
		} catch (IOException ex) {
			// On failure, missionFile keeps its previous value, which is null if nothing was read,
			// and that value is returned.
			ex.printStackTrace();
		}
		return missionFile;
	}

	/**
	 * 根据当前关卡取得初始化信息的怪物数组对象
	 * 
	 * @param count
	 *            int
	 * @return ArrayList
	 */
	public ArrayList getMonsterArray(int count) {
		// A level line has the form tag:wave|wave|…, and a tag of "boss" raises isBoss.
		String[] missionParts = scriptParse.splitStr(missionFile[count], ":");
		if (missionParts[0].equals("boss")) {
			isBoss = true;
		}
		String[] waves = scriptParse.splitStr(missionParts[1], "|");
		ArrayList list = new ArrayList();
		for (int i = 0; i < waves.length; i++) {
			// Each wave is "id,count,probability". For example, "boss:13,1,50|7,3,20" gives one
			// id-13 monster with probability 50 plus three id-7 monsters with 20, four entries in
			// all.
			String[] waveParts = scriptParse.splitStr(waves[i], ",");
			int id = Integer.parseInt(waveParts[0]);
			int probability = Integer.parseInt(waveParts[2]);
			int countMonster = Integer.parseInt(waveParts[1]);
			Monster littleMonster = null;
			for (int j = 0; j < countMonster; j++) {
				// Each entry is a separate monster object, but monsters of the same group share
				// the cached image and sprite bytes.
				littleMonster = this.getMonsterForId(id);
				littleMonster.setProbability(probability);
				list.add(littleMonster);
			}
		}
		return list;
	}

	/**
	 * 根据怪物ID值创建对应的怪物对象
	 * 
	 * @param id
	 *            int
	 * @return Monster
	 */
	private Monster getMonsterForId(int id) {
		Monster littleMonster = null;
		switch (id) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Each group's image and sprite data are loaded only on first use and kept in fields
			// for the life of this Mission: ids 1–6, 7–12, 13–14 and 15.
			if (imgMonster1 == null) {
				imgMonster1 = Tools.loadImage("/res/monster/monster1.png");
				byteMonster1 = Tools.loadFile("/res/monster/monster1.sprite");
			}
			break;
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			if (imgMonster2 == null) {
				imgMonster2 = Tools.loadImage("/res/monster/monster2.png");
				byteMonster2 = Tools.loadFile("/res/monster/monster2.sprite");
			}
			break;
		case 13:
		case 14:
			if (bossImage == null) {
				bossImage = Tools.loadImage("/res/monster/boss.png");
				bossByte = Tools.loadFile("/res/monster/boss.sprite");
			}
			break;
		case 15:
			if (imgShiZi == null) {
				imgShiZi = Tools.loadImage("/res/monster/lion.png");
				byteShiZi = Tools.loadFile("/res/monster/lion.sprite");
			}
		}
		switch (id) {
		case 1:
			littleMonster = new MonkeyMonster(byteMonster1, imgMonster1, id);
			break;
		case 2:
			littleMonster = new HowletMonster(byteMonster1, imgMonster1, id);
			break;
		case 3:
			littleMonster = new DogMonster(byteMonster1, imgMonster1, id);
			break;
		case 4:
			littleMonster = new BearMonster(byteMonster1, imgMonster1, id);
			break;
		case 5:
			littleMonster = new OrangMonster(byteMonster1, imgMonster1, id);
			break;
		case 6:
			littleMonster = new SnakeMonster(byteMonster1, imgMonster1, id);
			break;
		case 7:
			littleMonster = new PigMonster(byteMonster2, imgMonster2, id);
			break;
		case 8:
			littleMonster = new FrogMonster(byteMonster2, imgMonster2, id);
			break;
		case 9:
			littleMonster = new OstrichMonster(byteMonster2, imgMonster2, id);
			break;
		case 10:
			littleMonster = new SpookMonster(byteMonster2, imgMonster2, id);
			break;
		case 11:
			littleMonster = new SquirreMonster(byteMonster2, imgMonster2, id);
			break;
		case 12:
			littleMonster = new SheepMonster(byteMonster2, imgMonster2, id);
			break;
		case 13:
			littleMonster = new FireBossMoster(bossByte, bossImage, id);
			break;
		case 14:
			littleMonster = new WitchKingMonster(bossByte, bossImage, id);
			break;
		case 15:
			littleMonster = new LionMonster(byteShiZi, imgShiZi, id);
			break;
		}
		// An id outside 1–15 leaves littleMonster null, so this assignment throws
		// NullPointerException.
		littleMonster.player = player;
		Attribute attribute = new Attribute();
		// The stats come from row id − 1, with columns 0 name, 1 HP, 2 money, 3 defence, 4 speed
		// and 5 score. For example, id 7 reads row 6.
		attribute.setCurHp(Integer.parseInt(monsterInfo[id - 1][1]));
		attribute.setSpeed(Integer.parseInt(monsterInfo[id - 1][4]));
		attribute.setDefenceVal(Integer.parseInt(monsterInfo[id - 1][3]));
		littleMonster.setName(monsterInfo[id - 1][0]);
		littleMonster.setWorthMoney(Integer.parseInt(monsterInfo[id - 1][2]));
		littleMonster.setFenShu(Integer.parseInt(monsterInfo[id - 1][5]));
		littleMonster.setAttribute(attribute);
		return littleMonster;
	}

	/**
	 * 读取怪物信息文件
	 * 
	 * @param file
	 *            String
	 * @throws IOException
	 * @return String[][]
	 */
	public String[][] readMonsterInfo(String file) throws IOException {
		// For a missing resource this returns null, and the read below then throws
		// NullPointerException.
		InputStream in = this.getClass().getResourceAsStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bData = new byte[1024];
		int len;
		try {
			// Copies the stream in 1024-byte chunks until read returns -1; the finally block
			// closes the stream even when reading fails.
			while ((len = in.read(bData)) != -1) {
				out.write(bData, 0, len);
			}
		} finally {
			in.close();
		}
		String text = new String(out.toByteArray(), "UTF-8");
		// Trimming first keeps leading or trailing blank lines from becoming empty rows.
		String info[] = scriptParse.splitStr(text.trim(), "\r\n");
		// Each row has six fixed slots. A line with fewer fields leaves null entries, and one with
		// more than six throws ArrayIndexOutOfBoundsException.
		String[][] infoTemp = new String[info.length][6];
		String temp[] = null;
		for (int i = 0; i < info.length; i++) {
			temp = scriptParse.splitStr(info[i].trim(), ",");
			System.out.println("Информация:" + info[i]);
			for (int j = 0; j < temp.length; j++) {
				infoTemp[i][j] = temp[j];
			}
		}
		return infoTemp;
	}
}
