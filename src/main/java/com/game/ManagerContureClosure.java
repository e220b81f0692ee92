/*
 * Builds the next wave's monster list for curCount on a separate thread; isKaiGuai stays false
 * from construction until run has stored the list.
 */
package com.game;

/**
 * @describe 后台初始化下一波怪物的线程
 */
public class ManagerContureClosure extends Thread {

	private final ManagerConture conture;

	public ManagerContureClosure(ManagerConture conture) {
		this.conture = conture;
		// 初始化完成前不开始下一波
		conture.isKaiGuai = false;
	}

	public void run() {
		conture.listMonster = conture.mission
				.getMonsterArray(conture.curCount);
		conture.isKaiGuai = true;
	}
}
