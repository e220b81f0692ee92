/*
 * Drives the story from the menu with key presses and checks the game through Phone's reflection
 * helpers, treating GameRms's static rms fields as the save in memory. menu() opens the menu and
 * deletes the record store, because the store outlives the MIDlet and the JVM. save, resume and
 * map write a chosen save and continue into the map; shop, play and win then go from the map into
 * a level and out again. The saved() helpers compare memory with what readPlayerInfo reads from
 * the store, and restore memory afterwards so that checking changes nothing.
 */
package com;

import static com.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;

/** The story's jobs (new game, continue, map, shop, saving, ending, endless mode), driven from the menu. */
public class StoryTest {

	private static final String RMS = "com.game.rms.GameRms", LEVEL = "com.game.ManagerConture",
			MAP = "com.game.map.WorldMap", FILM = "com.game.film.FilmScreen", MENU = "com.menu.Menu";
	/**
	 * These are the three texts the buy box can show. answer() picks one from the shop's fields,
	 * not from the screen.
	 */
	private static final String BOUGHT = "Куплено!", HAVE = "Уже есть!", POOR = "Не хватает денег!";

	private Phone p;

	@After
	public void end() {
		if (p != null) {
			p.stop();
		}
	}

	/** The menu, with no save in the phone's record store (the store outlives the JVM). */
	private void menu() throws Exception {
		// RMS_NAME is read from the game's class, so the phone must already be running before the
		// store can be deleted.
		p = Phone.toMenu(SOFT_RIGHT);
		try {
			RecordStore.deleteRecordStore(p.get(RMS, "RMS_NAME"));
		} catch (RecordStoreNotFoundException e) {
			// nothing saved yet
		}
	}

	private void press(int... keys) {
		for (int key : keys) {
			p.press(key);
		}
	}

	private void repeat(int n, int key) {
		for (int i = 0; i < n; i++) {
			p.press(key);
		}
	}

	/**
	 * owner is an object, or a class name for a static field; the value is unboxed to int.
	 */
	private int at(Object owner, String field) {
		return p.get(owner, field);
	}

	private int rms(String field) {
		return at(RMS, field);
	}

	private void rms(String field, int value) {
		p.set(RMS, field, value);
	}

	/** Every field of the save (GameRms.rms...), by name. */
	private Map<String, Integer> rms() {
		Map<String, Integer> m = new TreeMap<>();
		for (Field f : p.cls(RMS).getDeclaredFields()) {
			if (f.getName().startsWith("rms")) {
				m.put(f.getName(), rms(f.getName()));
			}
		}
		return m;
	}

	/** The save as readPlayerInfo gives it back; GameRms keeps what it had. */
	private Map<String, Integer> saved() {
		Map<String, Integer> now = rms();
		p.call(RMS, "readPlayerInfo");
		Map<String, Integer> s = rms();
		now.forEach(this::rms);
		return s;
	}

	private int saved(String field) {
		return saved().get(field);
	}

	/**
	 * Copies record 0 as GameRms.readRecord returns it, sized by available(). Returns null when no
	 * stream comes back, as with no save.
	 */
	private byte[] record() throws IOException {
		DataInputStream in = p.call(RMS, "readRecord", 0);
		if (in == null) {
			return null;
		}
		byte[] b = new byte[in.available()];
		in.readFully(b);
		return b;
	}

	/**
	 * Reads a game text resource from the source tree as UTF-8, trimmed and split on CRLF into
	 * lines.
	 */
	private static String[] lines(String resource) throws IOException {
		byte[] text = Files.readAllBytes(Paths.get("src/main/resources" + resource));
		return new String(text, StandardCharsets.UTF_8).trim().split("\r\n");
	}

	/** Saves a story at difficulty 0, cherry bought, gates up to `gate` open. */
	private void save(int gate, int money) {
		p.call(RMS, "initRms", 0);
		rms("rmsCherry", 1);
		rms("rmsCurGate", gate);
		rms("rmsMoney", money);
		p.call(RMS, "savePlayerInfo");
	}

	/** Story mode, Continue: the map. */
	private Object resume() {
		// FIRE opens story mode, DOWN moves to Continue and FIRE picks it.
		press(FIRE, DOWN, FIRE);
		return p.waitScreen(MAP);
	}

	private Object map(int gate, int money) throws Exception {
		menu();
		save(gate, money);
		return resume();
	}

	/** Picks the map's gate: its shop. */
	private Object shop() {
		p.press(FIRE);
		return p.get(p.screen(), "shop");
	}

	/** The shop's left soft key: the level, after the loading screen. */
	private Object play() {
		p.press(SOFT_LEFT);
		return p.waitScreen(LEVEL);
	}

	/** Wins as the last wave's end does (state GAME_STATE_WIN), centre on the tally. */
	private void win(Object level) {
		p.set(level, "state", 0);
		p.waitFor(() -> at(level, "state") == 4);
		p.press(FIRE);
	}

	/** What the buy box says (Shop.drawBuyResult), null when it says nothing. */
	private String answer(Object shop) {
		if (!(Boolean) p.get(shop, "isBuy")) {
			return null;
		}
		int price = ((int[]) p.get(shop, "goodsGold"))[at(shop, "goodsIndex")] * at(shop, "curGoodCount");
		return p.get(shop, "buyTrue") ? BOUGHT : rms("rmsMoney") >= price ? HAVE : POOR;
	}

	/** Pages through the film with these keys, one a page (the last page's key ends it). */
	private void watch(String script, int... keys) throws IOException {
		Object film = p.get(p.waitScreen(FILM), "film");
		String[] pages = lines(script);
		assertArrayEquals(pages, p.get(film, "pages"));
		for (int i = 1; i < pages.length; i++) {
			p.press(keys[i % keys.length]);
			assertEquals(i, at(film, "pageIndex"));
			assertTrue(p.is(p.screen(), FILM));
		}
		p.press(keys[0]);
		assertFalse(p.is(p.screen(), FILM));
	}

	@Test
	public void newGameWarnsTakesDifficultyPlaysOpeningThenMapAtGateOne() throws Exception {
		menu();
		save(9, 5000);
		press(FIRE, FIRE);
		assertEquals(8, at(p.screen(), "state"));
		p.press(SOFT_RIGHT);
		assertEquals(0, at(p.screen(), "state"));
		assertEquals(9, saved("rmsCurGate"));
		press(FIRE, SOFT_LEFT);
		assertEquals(9, at(p.screen(), "state"));
		int[] keys = { DOWN, DOWN, DOWN, UP }, index = new int[4];
		for (int i = 0; i < 4; i++) {
			p.press(keys[i]);
			index[i] = at(p.screen(), "index");
		}
		assertArrayEquals(new int[] { 1, 2, 0, 2 }, index);
		p.press(FIRE);
		p.waitScreen(FILM);
		assertEquals(1, saved("rmsCurGate"));
		assertEquals(2, saved("rmsCurModel"));
		assertEquals(2, rms("rmsCurModel"));
		// Digit characters serve as key codes, so '1' turns a page like FIRE does.
		watch("/res/film/start.txt", FIRE, '1', RIGHT);
		Object map = p.waitScreen(MAP);
		assertEquals(1, at(map, "index"));
		// At gate 1, RIGHT and DOWN leave the map on gate 1, since spot 16 cannot be reached yet.
		assertEquals(0, at(MAP, "state"));
		press(RIGHT, DOWN);
		assertEquals("no endless mode yet", 1, at(map, "index"));
	}

	@Test
	public void continueWithoutSaveSaysSoAndStaysWithSaveOpensMapAtSavedGate() throws Exception {
		menu();
		press(FIRE, DOWN, FIRE);
		Object menu = p.screen();
		assertEquals(0, at(menu, "isHaveRecord"));
		int[] message = p.frame();
		p.press(SOFT_RIGHT);
		p.step(3);
		assertTrue(p.is(p.screen(), MENU));
		assertEquals(0, at(menu, "state"));
		p.press(FIRE);
		assertEquals(-1, at(menu, "isHaveRecord"));
		assertFalse(Arrays.equals(message, p.frame()));

		save(4, 7000);
		rms("rmsCurGate", 1);
		rms("rmsMoney", 0);
		p.press(FIRE);
		assertEquals(4, at(p.waitScreen(MAP), "index"));
		assertEquals(4, rms("rmsCurGate"));
		assertEquals(7000, rms("rmsMoney"));
	}

	@Test
	public void mapMovesOnlyOverOpenGatesPickingOneOpensItsShopRightSoftKeyGoesToMenu() throws Exception {
		Object map = map(7, 0);
		int[] keys = { UP, DOWN, LEFT, RIGHT };
		Random random = new Random(4);
		Set<Integer> visited = new TreeSet<>();
		for (int i = 0; i < 200; i++) {
			p.press(keys[random.nextInt(4)]);
			int gate = at(map, "index");
			assertTrue("gate " + gate, gate >= 1 && gate <= 7 || gate == 16);
			visited.add(gate);
		}
		assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 16)), visited);
		repeat(7, LEFT);
		press(RIGHT, RIGHT);
		Object shop = shop();
		// The shop opens over the map, with map state 1, rather than as a new screen. Each right
		// soft key goes back one step: first to the map, then to the menu.
		assertTrue(p.is(p.screen(), MAP));
		assertEquals(1, at(MAP, "state"));
		assertEquals(3, at(LEVEL, "mCurGate"));
		assertFalse(p.get(LEVEL, "isWuXian"));
		assertEquals(0, at(shop, "shopState"));
		p.press(SOFT_RIGHT);
		assertEquals(0, at(MAP, "state"));
		p.press(SOFT_RIGHT);
		p.waitScreen(MENU);
	}

	@Test
	public void shopTeachesOnFirstVisitThenSellsCountsRefusesAndItsSoftKeysPlayOrGoBack() throws Exception {
		menu();
		press(FIRE, FIRE, SOFT_LEFT, FIRE);
		p.waitScreen(FILM);
		while (p.is(p.screen(), FILM)) {
			p.press(FIRE);
		}
		p.waitScreen(MAP);
		Object shop = shop();
		assertTrue(p.get(shop, "boolJiaoXue"));
		assertEquals(7, at(shop, "goodsIndex"));
		for (int lesson = 1; lesson <= 4; lesson++) {
			press(DOWN, FIRE);
			assertEquals(lesson, at(shop, "jiaoxueIndex"));
			assertEquals(7, at(shop, "goodsIndex"));
		}
		p.press(FIRE);
		assertFalse(p.get(shop, "boolJiaoXue"));
		p.press(SOFT_LEFT);
		assertTrue("no level before the cherry", p.is(p.screen(), MAP));
		press(FIRE, FIRE);
		assertEquals(1, at(shop, "shopState"));
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(1, rms("rmsCherry"));
		assertEquals(0, rms("rmsMoney"));
		press(FIRE, SOFT_RIGHT);
		assertEquals(0, at(shop, "shopState"));
		play();
		assertEquals(1, at(LEVEL, "mCurGate"));
		assertEquals(1, saved("rmsCherry"));

		// Here the map is made directly through changeScreen, at gate 3 with 25000. RIGHT walks
		// items 1..11 and wraps to 0, LEFT wraps back to 11, and UP and DOWN step by one.
		save(3, 25000);
		p.call("com.MainCanvas", "changeScreen", p.make(MAP, 3));
		p.waitScreen(MAP);
		shop = shop();
		List<Integer> goods = new ArrayList<>();
		for (int key : new int[] { RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT,
				LEFT, UP, DOWN, DOWN }) {
			p.press(key);
			goods.add(at(shop, "goodsIndex"));
		}
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 11, 10, 11, 0), goods);
		// Item 5 with count 3: three RIGHT presses and one LEFT from 1 give 3. At 5000 each, money
		// drops from 25000 to 10000.
		repeat(5, RIGHT);
		p.press(FIRE);
		assertEquals(1, at(shop, "shopState"));
		press(RIGHT, RIGHT, RIGHT, LEFT);
		assertEquals(3, at(shop, "curGoodCount"));
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(6, rms("rmsPlayerHp"));
		assertEquals(10000, rms("rmsMoney"));
		press(FIRE, SOFT_RIGHT);
		assertEquals(1, at(shop, "curGoodCount"));
		press(RIGHT, FIRE);
		// The count stops at 99 however many RIGHT presses follow.
		repeat(110, RIGHT);
		assertEquals(99, at(shop, "curGoodCount"));
		// Two LEFT presses from item 6 reach item 4, which sets rmsBarrier to 1 and leaves 5000.
		// Buying it again answers HAVE with money unchanged, and after that FIRE opens no box.
		press(SOFT_RIGHT, LEFT, LEFT, FIRE, RIGHT);
		assertEquals(1, at(shop, "curGoodCount"));
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(1, rms("rmsBarrier"));
		press(FIRE, FIRE);
		assertEquals(HAVE, answer(shop));
		assertEquals(5000, rms("rmsMoney"));
		press(FIRE, SOFT_RIGHT, FIRE);
		assertEquals("no box for the fence it has", 0, at(shop, "shopState"));
		// Five LEFT presses from item 4 wrap to item 11. It costs more than the 5000 left, so the
		// answer is POOR and neither rmsWate nor money changes.
		repeat(5, LEFT);
		press(FIRE, FIRE);
		assertEquals(POOR, answer(shop));
		assertEquals(0, rms("rmsWate"));
		assertEquals(5000, rms("rmsMoney"));
		press(FIRE, SOFT_RIGHT, SOFT_RIGHT);
		assertEquals(0, at(MAP, "state"));
		assertTrue(p.is(p.screen(), MAP));
		shop();
		play();
		assertEquals(3, at(LEVEL, "mCurGate"));
	}

	@Test
	public void whatWasBoughtAndWonIsSavedAndContinueBringsItBackAfterRestart() throws Exception {
		map(2, 20000);
		shop();
		press(RIGHT, FIRE, FIRE);
		assertEquals(6, rms("rmsBigGun"));
		press(FIRE, SOFT_RIGHT);
		win(play());
		p.waitScreen(MAP);
		Map<String, Integer> won = rms();
		assertEquals(3, (int) won.get("rmsCurGate"));
		assertEquals(6, (int) won.get("rmsBigGun"));
		assertEquals(15000, (int) won.get("rmsMoney"));
		assertEquals(won, saved());

		p.restart();
		p.press(SOFT_RIGHT);
		p.waitFor(() -> p.is(p.screen(), MENU) && at(p.screen(), "state") == 7);
		assertNotEquals(won, rms());
		assertEquals(3, at(resume(), "index"));
		assertEquals(won, rms());
	}

	@Test
	public void winningGateFifteenPlaysClosingStoryThenMenu() throws Exception {
		map(15, 0);
		shop();
		Object level = play();
		assertEquals(15, at(LEVEL, "mCurGate"));
		win(level);
		watch("/res/film/end.txt", FIRE, DOWN, '3');
		p.waitScreen(MENU);
		assertEquals(15, rms("rmsCurGate"));
		assertEquals(15, saved("rmsCurGate"));
	}

	@Test
	public void endlessModeRepeatsMissionSeventeenHasItsShopAndLeavesTheSaveAlone() throws Exception {
		Object map = map(3, 4321);
		byte[] story = record();
		p.press(RIGHT);
		assertEquals(16, at(map, "index"));
		p.press(FIRE);
		Object level = p.waitScreen(LEVEL);
		assertTrue(p.get(LEVEL, "isWuXian"));

		String[] mission = lines("/res/mission/mission17.txt");
		List<String> expected = new ArrayList<>(), waves = new ArrayList<>();
		for (int wave : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 1, 2 }) {
			expected.add(wave + ":" + Arrays.stream(mission[wave].split("[:|]")).skip(1)
					.mapToInt(m -> Integer.parseInt(m.split(",")[1])).sum());
		}
		// each frame every monster is gone (state 2), by field: Method.invoke past 15 calls fails in MicroEmulator
		Object[] list = { null };
		// A wave is counted whenever listMonster is a new object, recording curCount and the
		// list's size. Removing every monster each frame makes the level bring the next list while
		// its own state stays 2.
		p.waitFor(() -> {
			Object monsters = p.get(level, "listMonster");
			Vector<?> all = p.get(monsters, "list");
			if (monsters != list[0]) {
				list[0] = monsters;
				waves.add(at(level, "curCount") + ":" + all.size());
			}
			for (Object monster : all) {
				p.set(monster, "state", 2);
			}
			assertEquals(2, at(level, "state"));
			return waves.size() == expected.size();
		});
		assertEquals(expected, waves);

		// The right soft key opens the endless shop in level state 5. A purchase there sets
		// rmsCherry in memory, yet record 0 stays byte for byte as the story saved it, even after
		// leaving to the menu.
		p.press(SOFT_RIGHT);
		assertEquals(5, at(level, "state"));
		Object shop = p.get(level, "shop");
		repeat(7, RIGHT);
		press(FIRE, FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(1, rms("rmsCherry"));
		assertArrayEquals(story, record());
		press(FIRE, SOFT_RIGHT, SOFT_LEFT);
		assertEquals("the shop's left soft key: play", 2, at(level, "state"));
		press(SOFT_LEFT, UP, FIRE, SOFT_LEFT);
		p.waitScreen(MENU);
		assertArrayEquals(story, record());
	}

	@Test
	public void gatesOpenOnlyInOrder() throws Exception {
		map(5, 0);
		press(LEFT, LEFT);
		shop();
		win(play());
		assertEquals(3, at(p.waitScreen(MAP), "index"));
		assertEquals(5, rms("rmsCurGate"));
		assertEquals(5, saved("rmsCurGate"));
		press(RIGHT, RIGHT);
		shop();
		win(play());
		Object map = p.waitScreen(MAP);
		assertEquals(6, at(map, "index"));
		assertEquals(6, rms("rmsCurGate"));
		assertEquals(6, saved("rmsCurGate"));
		p.press(RIGHT);
		assertEquals(16, at(map, "index"));
	}

	@Test
	public void moneyNeverGoesBelowZero() throws Exception {
		map(2, 999);
		Object shop = shop();
		Map<String, Integer> before = rms();
		int boxes = 0;
		for (int i = 0; i < 12; i++) {
			p.press(FIRE);
			if (at(shop, "shopState") == 1) {
				boxes++;
				p.press(FIRE);
				assertEquals(POOR, answer(shop));
				press(FIRE, SOFT_RIGHT);
			}
			p.press(RIGHT);
		}
		assertEquals("all but the cherry", 11, boxes);
		assertEquals(before, rms());

		// With 10000 money, item 5 at count 3 costs 15000 and is refused. Count 2 costs exactly
		// 10000 and raises rmsPlayerHp from 3 to 5, and a further try at 0 money is POOR.
		rms("rmsMoney", 10000);
		repeat(5, RIGHT);
		press(FIRE, RIGHT, RIGHT, FIRE);
		assertEquals(POOR, answer(shop));
		assertEquals(10000, rms("rmsMoney"));
		assertEquals(3, rms("rmsPlayerHp"));
		press(FIRE, LEFT, FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(0, rms("rmsMoney"));
		assertEquals(5, rms("rmsPlayerHp"));
		press(FIRE, FIRE);
		assertEquals(POOR, answer(shop));
		assertEquals(0, rms("rmsMoney"));
	}

	@Test
	public void saveHoldsEveryFieldAndGivesItBack() throws Exception {
		menu();
		assertNull(record());
		Map<String, Integer> before = rms();
		p.call(RMS, "readPlayerInfo");
		assertEquals(before, rms());
		assertEquals(15, before.size());
		Map<String, Integer> values = new TreeMap<>();
		for (int round = 1; round <= 2; round++) {
			int v = round;
			for (String field : before.keySet()) {
				values.put(field, v += 13 * round);
			}
			values.forEach(this::rms);
			p.call(RMS, "savePlayerInfo");
			values.keySet().forEach(f -> rms(f, -1));
			p.call(RMS, "readPlayerInfo");
			assertEquals(values, rms());
		}
		// The save lives in record 0 alone; record 1 gives no stream.
		assertNull(p.call(RMS, "readRecord", 1));
	}
}
