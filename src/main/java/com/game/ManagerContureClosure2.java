/*
 * Restarts the waves on a separate thread: run clears the boss flag and reloads mission17.txt, and
 * only then sets isKaiGuai again, which the constructor cleared.
 */
package com.game;

import com.game.mission.Mission;

/**
 * @describe 无限模式:所有波打完后重新开始的线程
 */
public class ManagerContureClosure2 extends Thread {

	private final ManagerConture conture;

	public ManagerContureClosure2(ManagerConture conture) {
		this.conture = conture;
		// 初始化完成前不开始下一波
		conture.isKaiGuai = false;
	}

	public void run() {
		Mission.isBoss = false;
		conture.missionInit("mission17.txt");
		conture.sportFont.centerBool = false;
		conture.isKaiGuai = true;
	}
}
