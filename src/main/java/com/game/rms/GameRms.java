/*
 * Holds the saved game in public static fields that the rest of the game reads and changes
 * directly. It resets them for a new game and stores or restores them as fifteen ints through
 * Tools.writeRMS and Tools.readRMS under one name. The record has no field tags, so savePlayerInfo
 * and readPlayerInfo must keep the same field order.
 */
package com.game.rms;

import com.game.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 游戏存档
 */
public final class GameRms {

	private static final String RMS_NAME = "PigStrikesBack";

	/** 开放的最高关卡(1为教学关) */
	public static int rmsCurGate = 0;
	/** 难度 0-2 */
	public static int rmsCurModel = 0;
	public static int rmsMoney = 0;
	/** 总分 */
	public static int rmsFenShu = 0;
	/** 生命 */
	public static int rmsPlayerHp = 0;
	/** 炸弹数 */
	public static int rmsYuanZiDanCount = 0;
	/** 武器:0弹弓,6投石车,3大炮 */
	public static int rmsBigGun = 0;
	/** 火力等级 1-10 */
	public static int rmsFireLevel = 1;
	/**
	 * Owned-item flags: 1 means bought. For example, rmsIce 1 makes Monster.move skip every other
	 * step, and rmsCherry 1 makes Role throw two cherries.
	 */
	public static int rmsIce = 0;
	public static int rmsBarrier = 0;
	public static int rmsCherry = 0;
	public static int rmsPineApple = 0;
	public static int rmsGrape = 0;
	public static int rmsMealie = 0;
	public static int rmsWate = 0;

	/**
	 * 新游戏的数值
	 * @param model 难度0-2,3保留当前难度和关卡
	 */
	public static void initRms(int model) {
		// Model 3 keeps the difficulty and the highest gate, as endless mode needs; everything
		// else restarts, for example 1000 money, 3 lives and 3 bombs.
		if (model < 3) {
			rmsCurModel = model;
			rmsCurGate = 1;
		}
		rmsMoney = 1000;
		rmsFenShu = 0;
		rmsPlayerHp = 3;
		rmsYuanZiDanCount = 3;
		rmsBigGun = 0;
		rmsFireLevel = 1;
		rmsIce = 0;
		rmsBarrier = 0;
		rmsCherry = 0;
		rmsPineApple = 0;
		rmsGrape = 0;
		rmsMealie = 0;
		rmsWate = 0;
	}

	public static void savePlayerInfo() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int[] values = { rmsCurGate, rmsCurModel, rmsMoney, rmsFenShu, rmsPlayerHp, rmsYuanZiDanCount, rmsBigGun,
					rmsFireLevel, rmsIce, rmsBarrier, rmsCherry, rmsPineApple, rmsGrape, rmsMealie, rmsWate };
			for (int i = 0; i < values.length; i++) {
				dos.writeInt(values[i]);
			}
			dos.close();
			// The data is written as record 1, and readRecord adds 1 to its slot, so slot 0 reads
			// back what this writes.
			Tools.writeRMS(baos.toByteArray(), RMS_NAME, 1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void readPlayerInfo() {
		DataInputStream dis = readRecord(0);
		// With no save, every field keeps its current value.
		if (dis == null) {
			return;
		}
		try {
			// If an IOException happens partway through, the fields already read keep their new
			// values and the rest stay as they were.
			rmsCurGate = dis.readInt();
			rmsCurModel = dis.readInt();
			rmsMoney = dis.readInt();
			rmsFenShu = dis.readInt();
			rmsPlayerHp = dis.readInt();
			rmsYuanZiDanCount = dis.readInt();
			rmsBigGun = dis.readInt();
			rmsFireLevel = dis.readInt();
			rmsIce = dis.readInt();
			rmsBarrier = dis.readInt();
			rmsCherry = dis.readInt();
			rmsPineApple = dis.readInt();
			rmsGrape = dis.readInt();
			rmsMealie = dis.readInt();
			rmsWate = dis.readInt();
			dis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/** 读取第slot个存档,没有时返回null */
	public static DataInputStream readRecord(int slot) {
		return Tools.readRMS(RMS_NAME, slot + 1);
	}
}
