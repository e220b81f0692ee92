/*
 * Plays levels end to end through the Phone helper, which reaches classes, fields and methods by
 * name. Each test starts the phone and writes a save through GameRms. It then opens ManagerConture
 * or the world map, presses keys, steps frames, and reads or sets game state. The helpers put,
 * park, quiet and kill decide which monsters walk, so each check controls the field. Expected
 * values come from the mission and monster-info resource files, and end stops the phone after
 * every test.
 */
package com;

import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.LEFT;
import static com.Phone.RIGHT;
import static com.Phone.SOFT_LEFT;
import static com.Phone.SOFT_RIGHT;
import static com.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** A level (com.game.ManagerConture) from start to end, driven with the phone's key codes. */
public class LevelTest {

	private static final String RMS = "com.game.rms.GameRms", LEVEL = "com.game.ManagerConture", MAP = "com.game.map.WorldMap";
	/** Monster classes by id 1..15 (Mission.getMonsterForId), less their "Mo(n)ster" ending. */
	private static final List<String> KINDS = Arrays.asList("Monkey", "Howlet", "Dog", "Bear", "Orang", "Snake", "Pig", "Frog",
			"Ostrich", "Spook", "Squirre", "Sheep", "FireBoss", "WitchKing", "Lion");
	/** ManagerConture's states. */
	private static final int WIN = 0, OVER = 1, RUN = 2, PAUSE = 3, TALLY = 4, HELP = 9, EXIT = 7;

	private Phone p;
	private Object level;

	@After
	public void end() {
		// p is still null if a test failed before save started the phone.
		if (p != null) {
			p.stop();
		}
	}

	private int rms(String field) {
		return p.get(RMS, field);
	}

	private int at(Object o, String field) {
		return p.get(o, field);
	}

	/** Starts the phone with a saved story at difficulty 0: gates to `gate` open, double cherry bought, then name/value pairs. */
	private void save(int gate, Object... more) {
		p = Phone.start();
		p.call(RMS, "initRms", 0);
		p.set(RMS, "rmsCurGate", gate);
		p.set(RMS, "rmsCherry", 1);
		for (int i = 0; i < more.length; i += 2) {
			p.set(RMS, (String) more[i], more[i + 1]);
		}
		p.call(RMS, "savePlayerInfo");
	}

	/** Gate `gate` as the shop's start key opens it; returns before its first frame. */
	private Object play(int gate) {
		p.set(LEVEL, "mCurGate", gate);
		// Sets the static gate the level reads before constructing it, as the shop would.
		p.call("com.MainCanvas", "changeScreen", p.make(LEVEL));
		// Storing the level lets state(), monsters() and balls() follow the latest level after a
		// restart.
		return level = p.waitScreen(LEVEL);
	}

	private int state() {
		return at(level, "state");
	}

	private List<Object> list(Object owner, String field) {
		Object l = p.get(owner, field);
		List<Object> r = new ArrayList<>();
		// Copies the game's list through its size and get calls, so later changes in the game do
		// not alter the returned list.
		for (int i = 0, n = p.call(l, "size"); i < n; i++) {
			r.add(p.call(l, "get", i));
		}
		return r;
	}

	private List<Object> monsters() {
		return list(level, "listMonster");
	}

	private List<Object> balls() {
		return list(level, "cannonballList");
	}

	private void noBalls() {
		// Waits until the level has no thrown balls and its static watermelon list is empty, so
		// damage from earlier throws is settled before hp is read.
		p.waitFor(() -> balls().isEmpty() && list(LEVEL, "listWate").isEmpty());
	}

	/** The monsters still waiting never come on. */
	private void quiet() {
		for (Object m : monsters()) {
			p.call(m, "setProbability", -1);
		}
	}

	/** Kills every monster of the wave (as the bomb does, wherever they are). */
	private void kill() {
		for (Object m : monsters()) {
			// The no-argument isDeath sets hp to 0 and pays rewards, skipping monsters already
			// dying or hidden.
			p.call(m, "isDeath");
		}
	}

	private Object attr(Object m) {
		return p.call(m, "getAttribute");
	}

	/** Puts a monster walking at (x, y) with that speed and hp, defence 0. */
	private Object put(Object m, int x, int y, int speed, int hp) {
		// State 1 makes Monster.logic move the monster curSpeed each frame, and defence 0 lets
		// damage equal the ball's hp.
		p.call(m, "setState", 1);
		p.call(m, "setPosition", x, y);
		p.set(attr(m), "curSpeed", speed);
		p.set(attr(m), "curHp", hp);
		p.set(attr(m), "defenceVal", 0);
		return m;
	}

	/** Takes monsters off the field, waiting for good. */
	private void park(List<Object> ms) {
		for (Object m : ms) {
			// park relies on quiet having already set the probability, so these monsters stay in
			// state 3. Position (0, 0) keeps them away from thrown balls.
			p.call(m, "setState", 3);
			p.call(m, "setPosition", 0, 0);
		}
	}

	private int hp(Object m) {
		return at(attr(m), "curHp");
	}

	private int st(Object m) {
		return p.call(m, "getCurState");
	}

	private int y(Object m) {
		return p.call(m, "getY");
	}

	private int id(Object m) {
		// Strips the name from its last "Mo", so FireBossMoster becomes FireBoss, which is index
		// 12 in KINDS and id 13.
		String n = m.getClass().getSimpleName();
		return KINDS.indexOf(n.substring(0, n.lastIndexOf("Mo"))) + 1;
	}

	private List<String> kinds() {
		List<String> r = new ArrayList<>();
		for (Object m : monsters()) {
			r.add(KINDS.get(id(m) - 1));
		}
		Collections.sort(r);
		return r;
	}

	/** The kinds a mission line "kind:id,count,probability|..." brings on, sorted. */
	private static List<String> wave(String line) {
		List<String> r = new ArrayList<>();
		// For example, "wave:1,2,100|8,1,50" gives the sorted list [Frog, Monkey, Monkey].
		for (String g : line.split(":")[1].split("\\|")) {
			String[] v = g.split(",");
			r.addAll(Collections.nCopies(Integer.parseInt(v[1]), KINDS.get(Integer.parseInt(v[0]) - 1)));
		}
		Collections.sort(r);
		return r;
	}

	private static String[] lines(String resource) throws IOException {
		try (InputStream in = LevelTest.class.getResourceAsStream(resource)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				out.write(b);
			}
			// The resource is read as UTF-8, trimmed and split on CRLF, so each line is one wave
			// or one monster record.
			return new String(out.toByteArray(), StandardCharsets.UTF_8).trim().split("\r\n");
		}
	}

	/** True when the frame shows `text` white as SportFont draws it, large in the centre or small at the top right: every
	 * bright pixel of the text drawn alone on black is at least as bright in the frame. */
	private boolean shows(String text) {
		// Both positions assume a 240 by 320 frame: 120, 140 for the centred large text, and 236,
		// 4 for the small text at the right.
		return shows(text, Font.SIZE_LARGE, Font.STYLE_BOLD, 120, 140, Graphics.HCENTER)
				|| shows(text, Font.SIZE_SMALL, Font.STYLE_PLAIN, 236, 4, Graphics.RIGHT);
	}

	private boolean shows(String text, int size, int style, int x, int y, int anchor) {
		Image img = Image.createImage(240, 320);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, style, size));
		g.drawString(text, x, y, Graphics.TOP | anchor);
		int[] want = new int[240 * 320], got = p.frame();
		img.getRGB(want, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < want.length; i++) {
			// Only reference pixels whose blue channel is over 0x80 count, and the margin of 8
			// allows for rounding. In the frame, both the smaller of red and green and the blue
			// must reach that level. A shadow or other drawing may surround the text, but nothing
			// may dim it.
			int v = (want[i] & 0xFF) - 8;
			if (v > 0x78 && (Math.min(got[i] >> 16 & 0xFF, got[i] >> 8 & 0xFF) < v || (got[i] & 0xFF) < v)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void playFromShopWavesWalkPigMovesThrowsChangesFruitAndBombsAreCounted() throws IOException {
		// Gate 5 is open and pineapple is owned, so the fruit keys switch between cherry and
		// pineapple only.
		save(5, "rmsPineApple", 1);
		p.call("com.MainCanvas", "changeScreen", p.make(MAP, 5));
		p.waitScreen(MAP);
		// FIRE on the map opens the shop for gate 5, and the shop's start key opens the level.
		p.press(FIRE);
		p.press(SOFT_LEFT);
		level = p.waitScreen(LEVEL);
		assertEquals(5, (int) p.get(LEVEL, "mCurGate"));
		assertEquals(wave(lines("/res/mission/mission5.txt")[1]), kinds());
		p.step(1);
		// One frame after the start, the wave 1 banner is showing and the wave 2 banner is not.
		assertTrue(shows("Волна 1"));
		assertFalse(shows("Волна 2"));

		p.waitFor(() -> monsters().stream().anyMatch(m -> st(m) == 1 && y(m) > 10));
		Object walker = monsters().stream().filter(m -> st(m) == 1).findFirst().get();
		int y0 = y(walker);
		p.step(2);
		// Without the freezer, a walking monster moves exactly curSpeed per frame.
		assertEquals(y0 + 2 * at(attr(walker), "curSpeed"), y(walker));
		quiet();

		Object pig = p.get(level, "player");
		p.hold(RIGHT, 3);
		int x = p.call(pig, "getX");
		assertTrue(x > 120);
		p.hold(LEFT, 3);
		// Three 6-pixel steps right and three left bring the pig back to its start at x 120, with
		// no clamping in between.
		assertEquals(120, (int) p.call(pig, "getX"));

		int n = balls().size();
		p.press(FIRE);
		// Double cherry is owned, so one throw adds two balls.
		assertEquals(n + 2, balls().size());
		// Eight frames outlast the slingshot's 6-frame cooldown, so the '5' key can throw again.
		p.step(8);
		n = balls().size();
		p.press('5');
		assertEquals(n + 2, balls().size());

		int[] fruit = new int[3];
		int[] keys = { '3', '3', '1' };
		for (int i = 0; i < 3; i++) {
			p.press(keys[i]);
			fruit[i] = at(pig, "curFruit");
		}
		// Starting at cherry, forward gives pineapple, forward again wraps past the unowned 3 to 5
		// back to cherry, and back wraps 1→5→4→3→2 to pineapple.
		assertArrayEquals(new int[] { 2, 1, 2 }, fruit);

		noBalls();
		List<Object> ms = monsters();
		Object on = put(ms.get(0), 60, 100, 0, 1000), off = ms.get(1);
		park(Arrays.asList(off));
		// The bomb is expected to kill the walking monster but leave the parked, waiting one in
		// state 3. It also uses one of the three bombs and starts the flash.
		p.press('9');
		assertEquals(2, rms("rmsYuanZiDanCount"));
		assertEquals(5, st(on));
		assertEquals(3, st(off));
		assertTrue(p.get(pig, "baozha"));
		p.step(8);
		p.set(RMS, "rmsYuanZiDanCount", 0);
		put(off, 60, 100, 0, 1000);
		// With no bombs left, the key does nothing: the monster keeps walking and no flash starts.
		p.press('9');
		assertEquals(0, rms("rmsYuanZiDanCount"));
		assertEquals(1, st(off));
		assertFalse(p.get(pig, "baozha"));
	}

	@Test
	public void lastWaveClearedPlaysVictoryThenTallyCentreSavesOpensNextGateOnMap() throws IOException {
		save(2, "rmsFenShu", 500);
		play(2);
		// Keypad 7 must not end or change the level.
		p.press('7');
		p.step(3);
		assertEquals("keypad 7 wins nothing", RUN, state());
		// Marking the current wave as the last one lets kill() finish the level.
		p.set(level, "curCount", at(level, "allCount"));
		int score = 0;
		for (Object m : monsters()) {
			score += at(m, "fenShu");
		}
		kill();
		p.waitFor(() -> state() != RUN);
		int frames = 0;
		// Counts the frames spent in the win state, during which the victory sprite shows action
		// 0, before the tally follows.
		for (; state() == WIN; frames++) {
			p.step(1);
			assertEquals(0, (int) p.call(p.get(level, "sprVictory"), "getAction"));
		}
		assertTrue(frames >= 5);
		assertEquals(TALLY, state());
		assertEquals(score, (int) p.get(LEVEL, "fenShu"));
		// The tally adds the level's score to the saved 500.
		assertEquals(500 + score, rms("rmsFenShu"));
		p.step(3);
		assertEquals(TALLY, state());

		p.press(FIRE);
		Object map = p.waitScreen(MAP);
		// FIRE on the tally opens gate 3, selects it on the map and saves it; the first int of
		// record 0 is rmsCurGate.
		assertEquals(3, rms("rmsCurGate"));
		assertEquals(3, at(map, "index"));
		DataInputStream saved = p.call(RMS, "readRecord", 0);
		assertEquals(3, saved.readInt());
	}

	@Test
	public void livesAreTheHeartsEachPassOrTouchTakesOneNoneLeftLosesCentreReloadsSaveToMap() {
		save(3, "rmsPlayerHp", 4, "rmsMoney", 1234);
		play(2);
		quiet();
		List<Object> ms = monsters();
		// Killing one monster raises the money, which the reload after losing must undo.
		p.call(ms.get(5), "isDeath");
		assertTrue(rms("rmsMoney") > 1234);
		for (int i = 0; i < 4; i++) {
			boolean pass = i % 2 == 0;
			// Even rounds start a monster at y 375 with speed 10, so it passes 380 in one frame
			// and ends in state 2. Odd rounds leave a still monster at x 120, y 290 on the pig,
			// and the touch is expected to kill it. Each round costs one life, and the fourth ends
			// the level.
			Object m = put(ms.get(i), pass ? 200 : 120, pass ? 375 : 290, pass ? 10 : 0, 1000);
			p.step(1);
			assertEquals(pass ? 2 : 5, st(m));
			assertEquals(3 - i, rms("rmsPlayerHp"));
			assertEquals(i < 3 ? RUN : OVER, state());
		}
		p.step(3);
		assertEquals(OVER, state());
		// Game over shows action 1 of the victory sprite.
		assertEquals(1, (int) p.call(p.get(level, "sprVictory"), "getAction"));

		p.press(FIRE);
		Object map = p.waitScreen(MAP);
		// Losing returns to the map at the same gate, with the saved lives and money restored.
		assertEquals(2, at(map, "index"));
		assertEquals(4, rms("rmsPlayerHp"));
		assertEquals(1234, rms("rmsMoney"));
	}

	@Test
	public void slingshotCatapultCannonThrowFasterInTurnCannonHardestFirePowerRaisesDamage() {
		save(2);
		// Pairs of rmsBigGun and rmsFireLevel: slingshot, catapult and cannon at level 1, then the
		// slingshot at level 3.
		int[][] set = { { 0, 1 }, { 6, 1 }, { 3, 1 }, { 0, 3 } }, got = new int[4][];
		for (int i = 0; i < set.length; i++) {
			p.set(RMS, "rmsBigGun", set[i][0]);
			p.set(RMS, "rmsFireLevel", set[i][1]);
			play(2);
			quiet();
			// Holding fire for 20 frames throws as often as the cooldown allows, so the ball
			// counts rank the cooldowns 6, 4 and 3.
			p.hold(FIRE, 20);
			got[i] = new int[] { balls().size(), p.call(balls().get(0), "getHp") };
		}
		assertTrue(got[0][0] < got[1][0] && got[1][0] < got[2][0]);
		// The cannon's base 35 beats 25 and 20, and fire level 3 adds 10 to the slingshot.
		assertTrue(got[2][1] > got[1][1] && got[2][1] > got[0][1]);
		assertTrue(got[3][1] > got[0][1]);
		// Fire level changes damage, not throwing rate.
		assertEquals(got[0][0], got[3][0]);
	}

	@Test
	public void fruitsDoubleCherryPineappleGrapeCornAndSteeredWatermelon() {
		save(2, "rmsPineApple", 1, "rmsGrape", 1, "rmsMealie", 1, "rmsWate", 1);
		play(2);
		quiet();
		Object pig = p.get(level, "player");
		List<Object> ms = monsters().subList(0, 3);
		p.press(FIRE);
		List<Integer> xs = new ArrayList<>();
		for (Object b : balls()) {
			xs.add(p.get(b, "x"));
		}
		Collections.sort(xs);
		// Double cherry thrown from x 120 starts its balls at 110 and 130.
		assertEquals(Arrays.asList(110, 130), xs);
		int cherry = p.call(balls().get(0), "getHp");
		noBalls();

		// Pineapple is expected to hurt the monster at the pig's x most, one 30 pixels away less,
		// and one 100 pixels away not at all.
		p.press('3');
		put(ms.get(0), 120, 200, 0, 1000);
		put(ms.get(1), 150, 200, 0, 1000);
		put(ms.get(2), 220, 200, 0, 1000);
		p.press(FIRE);
		noBalls();
		assertTrue(hp(ms.get(1)) < 1000 && hp(ms.get(0)) < hp(ms.get(1)));
		assertEquals(1000, hp(ms.get(2)));

		// Grape's three spread balls are expected to hit three monsters 42 pixels apart, once
		// each, for the cherry's damage.
		p.press('3');
		for (int i = 0; i < 3; i++) {
			put(ms.get(i), 78 + 42 * i, 110, 0, 1000);
		}
		p.press(FIRE);
		assertEquals(3, balls().size());
		noBalls();
		for (Object m : ms) {
			assertEquals(1000 - cherry, hp(m));
		}

		// Corn is expected to hit each of three monsters stacked in a column once, for the
		// cherry's damage.
		p.press('3');
		for (int i = 0; i < 3; i++) {
			put(ms.get(i), 120, 220 - 60 * i, 0, 1000);
		}
		p.press(FIRE);
		noBalls();
		for (Object m : ms) {
			assertEquals(1000 - cherry, hp(m));
		}

		// The monsters are parked so the watermelon flies freely while it is steered.
		park(ms);
		p.press('3');
		assertEquals(5, at(pig, "curFruit"));
		p.press(FIRE);
		Object melon = balls().get(0);
		p.hold(UP, 5);
		p.step(1);
		int target = at(melon, "targetY");
		// Each frame holding UP moves targetY 8 pixels lower, and DOWN moves it back.
		assertTrue(target < 140);
		p.hold(DOWN, 1);
		assertTrue(at(melon, "targetY") > target);
		target = at(melon, "targetY");
		Object hit = put(ms.get(0), 120, target + 20, 0, 1000), under = put(ms.get(1), 120, 200, 0, 1000);
		noBalls();
		// The watermelon is expected to do at least double the cherry's damage near its target and
		// to pass over the monster lying below on its path.
		assertTrue(1000 - hp(hit) >= 2 * cherry);
		assertEquals(1000, hp(under));
		p.press('1');
		// '1' steps back from watermelon to corn.
		assertEquals(4, at(pig, "curFruit"));
	}

	@Test
	public void fenceStopsAndHurtsBreaksAfterItsHitsAndIsUsedUpAfterTheLevel() {
		save(2, "rmsBarrier", 1);
		play(2);
		quiet();
		Object[] fence = p.get(LEVEL, "barrier");
		// Owning the barrier gives eight fence pieces.
		assertEquals(8, fence.length);
		List<Object> ms = monsters();
		// A fast monster with 2100 hp walks into the first piece. It is expected to be held above
		// y 270 and left at 100 hp when the piece breaks, then to pass and cost a life.
		Object m = put(ms.get(0), 15, 200, 10, 2100);
		int lowest = 0;
		for (int i = 0; i < 60 && at(fence[0], "state") == 0; i++) {
			p.step(1);
			lowest = Math.max(lowest, y(m));
		}
		assertTrue(lowest < 270);
		assertEquals(100, hp(m));
		p.waitFor(() -> st(m) == 2);
		assertEquals(2, at(fence[0], "state"));
		assertEquals(2, rms("rmsPlayerHp"));

		// A second monster meets the second piece and stops walking before passing it, leaving
		// that piece intact.
		Object other = put(ms.get(1), 45, 200, 10, 100);
		p.waitFor(() -> st(other) != 1);
		assertTrue(y(other) < 270);
		assertEquals(0, at(fence[1], "state"));

		p.set(level, "curCount", at(level, "allCount"));
		kill();
		p.waitFor(() -> state() == TALLY);
		p.press(FIRE);
		p.waitScreen(MAP);
		// The fence is used up: the flag is cleared after the level, and the next level has no
		// barrier array.
		assertEquals(0, rms("rmsBarrier"));
		play(2);
		assertEquals(null, p.get(LEVEL, "barrier"));
	}

	@Test
	public void tutorialHintsLeadThroughMovingChangingFruitAndTheBombAtWaveFive() {
		save(1);
		play(1);
		quiet();
		// The hint image's top-left colour is compared with the frame pixel at (120, 75) to tell
		// whether a hint is showing.
		Image tip = p.get(level, "imgTishifont");
		int[] c = new int[1];
		tip.getRGB(c, 0, 1, 0, 0, 1, 1);
		p.step(1);
		assertEquals(c[0], p.frame()[75 * 240 + 120]);
		assertEquals(0, at(level, "tiShiIndex"));
		// Changing fruit too early does not advance the hint. Moving advances it to index 2, and
		// the fruit key then advances it to 3 and hides it.
		p.press('3');
		assertEquals(0, at(level, "tiShiIndex"));
		p.hold(RIGHT, 2);
		assertTrue((Integer) p.call(p.get(level, "player"), "getX") > 120);
		assertEquals(2, at(level, "tiShiIndex"));
		p.press('3');
		assertEquals(3, at(level, "tiShiIndex"));
		assertTrue(p.frame()[75 * 240 + 120] != c[0]);

		// Skipping to wave 5 brings up the bomb hint, which the bomb key clears at index 4.
		p.set(level, "curCount", 4);
		kill();
		p.waitFor(() -> at(level, "curCount") == 5 && !monsters().isEmpty());
		quiet();
		p.step(1);
		assertEquals(c[0], p.frame()[75 * 240 + 120]);
		p.press('9');
		assertEquals(4, at(level, "tiShiIndex"));
		assertEquals(2, rms("rmsYuanZiDanCount"));
		p.step(8);
		assertTrue(p.frame()[75 * 240 + 120] != c[0]);

		// Replaying without changing fruit stays on hint 2, and winning gate 1 selects gate 2 on
		// the map.
		play(1);
		quiet();
		p.hold(RIGHT, 2);
		assertEquals("fruit not changed", 2, at(level, "tiShiIndex"));
		p.set(level, "curCount", at(level, "allCount"));
		kill();
		p.waitFor(() -> state() == TALLY);
		p.press(FIRE);
		assertEquals(2, at(p.waitScreen(MAP), "index"));
	}

	@Test
	public void pauseResumesShowsHelpTogglesMusicAsksBeforeMenuRestartsFromSave() {
		save(2, "rmsMoney", 777);
		play(2);
		quiet();
		Object m = put(monsters().get(0), 60, 100, 2, 1000);
		// Pausing freezes monsters, and FIRE resumes.
		p.press(SOFT_LEFT);
		assertEquals(PAUSE, state());
		int y = y(m);
		p.step(5);
		assertEquals(y, y(m));
		p.press(FIRE);
		assertEquals(RUN, state());
		p.step(1);
		assertTrue(y(m) > y);

		p.press(SOFT_LEFT);
		// In the pause list, two DOWN presses reach help, and SOFT_RIGHT backs out of it. One more
		// item toggles music, starting music2's player and then returning it to PREFETCHED. The
		// next item asks before leaving, and SOFT_RIGHT cancels that question.
		p.press(DOWN);
		p.press(DOWN);
		p.press(FIRE);
		assertEquals(HELP, state());
		p.press(SOFT_RIGHT);
		assertEquals(PAUSE, state());
		p.press(DOWN);
		p.press(FIRE);
		assertTrue(p.get("com.MainCanvas", "isOpenMusic"));
		Player music = p.get(p.get("com.MainCanvas", "music2"), "player");
		assertEquals(Player.STARTED, music.getState());
		p.press(FIRE);
		assertFalse(p.get("com.MainCanvas", "isOpenMusic"));
		assertEquals(Player.PREFETCHED, music.getState());
		p.press(DOWN);
		p.press(FIRE);
		assertEquals(EXIT, state());
		p.press(SOFT_RIGHT);
		assertEquals(PAUSE, state());

		// Three UP presses from the exit item reach restart. Restarting builds a new level and
		// reloads the saved 777 money over the changed 5.
		p.set(RMS, "rmsMoney", 5);
		p.press(UP);
		p.press(UP);
		p.press(UP);
		Object old = level;
		p.press(FIRE);
		assertNotSame(old, level = p.waitScreen(LEVEL));
		assertEquals(777, rms("rmsMoney"));
		// From a fresh pause, one UP reaches the exit question, and SOFT_LEFT there opens the main
		// menu.
		p.press(SOFT_LEFT);
		p.press(UP);
		p.press(FIRE);
		assertEquals(EXIT, state());
		p.press(SOFT_LEFT);
		p.waitScreen("com.menu.Menu");
	}

	@Test
	public void difficultiesPlayMonsterInfoOneTwoThreeEveryKindWalksFreezerSlowsEnteringMonsters() throws IOException {
		save(2);
		// A single wave with one monster of each of the 15 kinds, each always entering.
		StringBuilder all = new StringBuilder("wave:1,1,100");
		for (int id = 2; id <= 15; id++) {
			all.append('|').append(id).append(",1,100");
		}
		for (int run = 0; run < 4; run++) {
			int model = Math.min(run, 2);
			boolean ice = run == 3;
			p.set(RMS, "rmsCurModel", model);
			p.set(RMS, "rmsIce", ice ? 1 : 0);
			play(2);
			Object mission = p.get(level, "mission");
			// Replacing the mission's lines and rebuilding the list makes that wave the level's
			// monsters.
			p.set(mission, "missionFile", new String[] { "allCount:1", all.toString() });
			p.set(level, "listMonster", p.call(mission, "getMonsterArray", 1));
			String[] info = lines("/res/monster/monsterInfo" + (model + 1) + ".txt");
			List<Object> ms = monsters();
			assertEquals(15, ms.size());
			for (Object m : ms) {
				// Each monster's name, hp, money, defence, speed and score must match its line in
				// monsterInfo(model + 1).txt.
				assertArrayEquals(info[id(m) - 1].split(","), new String[] { p.get(m, "name"), "" + hp(m), "" + at(m, "worthMoney"),
						"" + at(attr(m), "defenceVal"), "" + at(attr(m), "curSpeed"), "" + at(m, "fenShu") });
			}
			p.step(1);
			int[] y = new int[15];
			for (int i = 0; i < 15; i++) {
				y[i] = y(ms.get(i));
			}
			p.step(4);
			for (int i = 0; i < 15; i++) {
				int file = Integer.parseInt(info[id(ms.get(i)) - 1].split(",")[4]), walked = y(ms.get(i)) - y[i];
				// Without the freezer, each monster walks exactly 4 × its file speed in four
				// frames; with it, each walks less.
				assertTrue(ice ? walked < 4 * file : walked == 4 * file);
			}
		}
	}

	@Test
	public void hitTakesFruitDamageLessDefenceDeathPaysOnceEvenIfHitWhileDying() throws IOException {
		// Double cherry is turned off, so one throw hits with a single ball.
		save(2, "rmsCherry", 0);
		play(2);
		quiet();
		Object m = put(monsters().get(0), 120, 200, 0, 100);
		p.set(attr(m), "defenceVal", 3);
		p.press(FIRE);
		int cherry = p.call(balls().get(0), "getHp");
		noBalls();
		// Damage is the ball's hp less defence 3.
		assertEquals(100 - (cherry - 3), hp(m));

		String[] f = lines("/res/monster/monsterInfo1.txt")[id(m) - 1].split(",");
		int money = rms("rmsMoney"), total = rms("rmsFenShu"), score = p.get(LEVEL, "fenShu"), deaths = p.get(LEVEL, "deathCount");
		p.set(attr(m), "curHp", 5);
		p.press(FIRE);
		p.waitFor(() -> st(m) == 5);
		// While the monster is dying, neither the bomb nor a direct hit may pay again.
		p.press('9');
		p.call(m, "isDeath", 50);
		p.waitFor(() -> !monsters().contains(m));
		// Money and score rise once by the monster's file values, and deaths rise by one.
		assertEquals(money + Integer.parseInt(f[2]), rms("rmsMoney"));
		assertEquals(total + Integer.parseInt(f[5]), rms("rmsFenShu"));
		assertEquals(score + Integer.parseInt(f[5]), (int) p.get(LEVEL, "fenShu"));
		assertEquals(deaths + 1, (int) p.get(LEVEL, "deathCount"));
	}

	@Test
	public void wavesComeInTheFileOrderWithTheirNumberBossWaveLastThenVictory() throws IOException {
		save(5);
		play(5);
		String[] file = lines("/res/mission/mission5.txt");
		// Every line after the header is one wave.
		assertEquals(file.length - 1, at(level, "allCount"));
		for (int w = 1; w < file.length; w++) {
			int n = w;
			p.waitFor(() -> at(level, "curCount") == n && (Boolean) p.get(level, "isKaiGuai") && !monsters().isEmpty());
			assertEquals(wave(file[w]), kinds());
			boolean boss = file[w].startsWith("boss:");
			// Boss lines start with "boss:" and set Mission.isBoss; the banner then shows the boss
			// text instead of the wave number.
			assertEquals(boss, p.get("com.game.mission.Mission", "isBoss"));
			p.step(1);
			assertTrue(shows(boss ? "Босс идёт!" : "Волна " + w));
			kill();
		}
		p.waitFor(() -> state() != RUN);
		assertEquals(WIN, state());
	}
}
