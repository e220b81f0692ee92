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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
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

/** Issue 4: the story's jobs (new game, continue, map, shop, saving, ending, endless mode), driven from the menu. */
public class StoryTest {

	private static final String RMS = "com.game.rms.GameRms", LEVEL = "com.game.ManagerConture", MAP = "com.game.map.WorldMap",
			FILM = "com.game.film.FilmScreen", MENU = "com.menu.Menu";
	private static final String BOUGHT = "Куплено!", HAVE = "Уже есть!", POOR = "Не хватает денег!";

	private Phone p;

	@After
	public void end() {
		if (p != null) {
			p.stop();
		}
	}

	/** The menu, with no save in the phone's record store (it outlives the JVM). */
	private void menu() throws Exception {
		p = Phone.toMenu(SOFT_RIGHT);
		try {
			RecordStore.deleteRecordStore(p.get(RMS, "RMS_NAME"));
		} catch (RecordStoreNotFoundException e) {
			// nothing saved yet
		}
	}

	private int rms(String field) {
		return p.get(RMS, field);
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

	private byte[] record() throws IOException {
		DataInputStream in = p.call(RMS, "readRecord", 0);
		return in == null ? null : bytes(in);
	}

	private static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** Saves a story at difficulty 0, cherry bought, gates up to `gate` open. */
	private void save(int gate, int money) {
		p.call(RMS, "initRms", 0);
		rms("rmsCherry", 1);
		rms("rmsCurGate", gate);
		rms("rmsMoney", money);
		p.call(RMS, "savePlayerInfo");
	}

	/** Story mode, Continue. */
	private Object resume() {
		p.press(FIRE);
		p.press(DOWN);
		p.press(FIRE);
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

	/** Keypad 7 wins (the first commit's own shortcut), centre on the tally. */
	private void win(Object level) {
		p.press('7');
		p.waitFor(() -> (Integer) p.get(level, "state") == 4);
		p.press(FIRE);
	}

	private int at(Object o, String field) {
		return p.get(o, field);
	}

	/** The answer the buy box shows (Shop.buyBendResult), null when none. */
	private String answer(Object shop) {
		if (!(Boolean) p.get(shop, "isBuy")) {
			return null;
		}
		int price = ((int[]) p.get(shop, "goodsGold"))[at(shop, "goodsIndex")] * at(shop, "curGoodCount");
		return p.get(shop, "buyTrue") ? BOUGHT : rms("rmsMoney") >= price ? HAVE : POOR;
	}

	private static String[] lines(String resource) throws IOException {
		try (InputStream in = StoryTest.class.getResourceAsStream(resource)) {
			return new String(bytes(in), StandardCharsets.UTF_8).trim().split("\r\n");
		}
	}

	/** Pages through a film with the given keys (the last page's key ends it). */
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
		p.press(FIRE);
		p.press(FIRE);
		assertEquals(8, at(p.screen(), "state"));
		p.press(SOFT_RIGHT);
		assertEquals(0, at(p.screen(), "state"));
		assertEquals(9, (int) saved().get("rmsCurGate"));
		p.press(FIRE);
		p.press(SOFT_LEFT);
		assertEquals(9, at(p.screen(), "state"));
		int[] keys = { DOWN, DOWN, DOWN, UP };
		int[] index = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			p.press(keys[i]);
			index[i] = at(p.screen(), "index");
		}
		assertArrayEquals(new int[] { 1, 2, 0, 2 }, index);
		p.press(FIRE);
		p.waitScreen(FILM);
		Map<String, Integer> s = saved();
		assertEquals(1, (int) s.get("rmsCurGate"));
		assertEquals(2, (int) s.get("rmsCurModel"));
		assertEquals(2, rms("rmsCurModel"));
		watch("/res/film/start.txt", FIRE, '1', RIGHT);
		Object map = p.waitScreen(MAP);
		assertEquals(1, at(map, "index"));
		assertEquals(0, at(MAP, "state"));
		p.press(RIGHT);
		p.press(DOWN);
		assertEquals(1, at(map, "index"));
	}

	@Test
	public void continueWithoutSaveSaysSoAndStaysWithSaveOpensMapAtSavedGate() throws Exception {
		menu();
		p.press(FIRE);
		p.press(DOWN);
		p.press(FIRE);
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
		Object map = p.waitScreen(MAP);
		assertEquals(4, at(map, "index"));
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
		for (int i = 0; i < 7; i++) {
			p.press(LEFT);
		}
		p.press(RIGHT);
		p.press(RIGHT);
		Object shop = shop();
		assertTrue(p.is(p.screen(), MAP));
		assertEquals(1, at(MAP, "state"));
		assertEquals(3, at(LEVEL, "mCurGate"));
		assertFalse(p.get(LEVEL, "isWuXian"));
		assertEquals(0, at(shop, "goodsIndex"));
		p.press(SOFT_RIGHT);
		assertEquals(0, at(MAP, "state"));
		p.press(SOFT_RIGHT);
		p.waitScreen(MENU);
	}

	@Test
	public void shopTeachesOnFirstVisitThenSellsCountsRefusesAndItsSoftKeysPlayOrGoBack() throws Exception {
		menu();
		p.press(FIRE);
		p.press(FIRE);
		p.press(SOFT_LEFT);
		p.press(FIRE);
		p.waitScreen(FILM);
		while (p.is(p.screen(), FILM)) {
			p.press(FIRE);
		}
		p.waitScreen(MAP);
		Object shop = shop();
		assertTrue(p.get(shop, "boolJiaoXue"));
		assertEquals(7, at(shop, "goodsIndex"));
		for (int lesson = 2; lesson <= 4; lesson++) {
			p.press(DOWN);
			p.press(FIRE);
			assertEquals(lesson, at(shop, "jiaoxueIndex"));
			assertEquals(7, at(shop, "goodsIndex"));
		}
		p.press(FIRE);
		assertFalse(p.get(shop, "boolJiaoXue"));
		p.press(SOFT_LEFT);
		assertTrue("no level before the cherry", p.is(p.screen(), MAP));
		p.press(FIRE);
		p.press(FIRE);
		assertEquals(1, at(shop, "shopState"));
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(1, rms("rmsCherry"));
		assertEquals(0, rms("rmsMoney"));
		p.press(FIRE);
		p.press(SOFT_RIGHT);
		assertEquals(0, at(shop, "shopState"));
		play();
		assertEquals(1, at(LEVEL, "mCurGate"));
		assertEquals(1, (int) saved().get("rmsCherry"));

		save(3, 25000);
		p.call("com.MainCanvas", "changeScreen", p.make(MAP, 3));
		p.waitScreen(MAP);
		shop = shop();
		assertFalse(p.get(shop, "boolJiaoXue"));
		int[] keys = { RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, LEFT, UP, DOWN, DOWN };
		List<Integer> goods = new ArrayList<>();
		for (int key : keys) {
			p.press(key);
			goods.add(at(shop, "goodsIndex"));
		}
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 11, 10, 11, 0), goods);
		for (int i = 0; i < 5; i++) {
			p.press(RIGHT);
		}
		p.press(FIRE);
		assertEquals(1, at(shop, "shopState"));
		p.press(RIGHT);
		p.press(RIGHT);
		p.press(RIGHT);
		p.press(LEFT);
		assertEquals(3, at(shop, "curGoodCount"));
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(6, rms("rmsDogHp"));
		assertEquals(10000, rms("rmsMoney"));
		p.press(FIRE);
		p.press(SOFT_RIGHT);
		assertEquals(1, at(shop, "curGoodCount"));
		p.press(RIGHT);
		p.press(FIRE);
		for (int i = 0; i < 110; i++) {
			p.press(RIGHT);
		}
		assertEquals(99, at(shop, "curGoodCount"));
		p.press(SOFT_RIGHT);
		p.press(LEFT);
		p.press(LEFT);
		p.press(FIRE);
		p.press(RIGHT);
		assertEquals(1, at(shop, "curGoodCount"));
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(1, rms("rmsBarrier"));
		p.press(FIRE);
		p.press(FIRE);
		assertEquals(HAVE, answer(shop));
		assertEquals(5000, rms("rmsMoney"));
		p.press(FIRE);
		p.press(SOFT_RIGHT);
		p.press(FIRE);
		assertEquals("the fence is had", 0, at(shop, "shopState"));
		for (int i = 0; i < 5; i++) {
			p.press(LEFT);
		}
		p.press(FIRE);
		p.press(FIRE);
		assertEquals(POOR, answer(shop));
		assertEquals(0, rms("rmsWate"));
		assertEquals(5000, rms("rmsMoney"));
		p.press(FIRE);
		p.press(SOFT_RIGHT);
		p.press(SOFT_RIGHT);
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
		p.press(RIGHT);
		p.press(FIRE);
		p.press(FIRE);
		assertEquals(6, rms("rmsBigGun"));
		p.press(FIRE);
		p.press(SOFT_RIGHT);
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
		Object map = resume();
		assertEquals(3, at(map, "index"));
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
		assertEquals(15, (int) saved().get("rmsCurGate"));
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
			int count = 0;
			for (String monster : mission[wave].split(":")[1].split("\\|")) {
				count += Integer.parseInt(monster.split(",")[1]);
			}
			expected.add(wave + ":" + count);
		}
		// every frame each monster is made gone (state 2) through its field: Method.invoke, past 15 calls, makes a
		// class that MicroEmulator's MIDlet loader refuses (IllegalAccessError)
		Object[] list = { null };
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

		p.press(SOFT_RIGHT);
		assertEquals(5, at(level, "state"));
		Object shop = p.get(level, "shop");
		for (int i = 0; i < 7; i++) {
			p.press(RIGHT);
		}
		p.press(FIRE);
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(1, rms("rmsCherry"));
		assertArrayEquals(story, record());
		p.press(FIRE);
		p.press(SOFT_RIGHT);
		p.press(SOFT_LEFT);
		assertEquals("the shop's left soft key: play", 2, at(level, "state"));
		p.press(SOFT_LEFT);
		p.press(UP);
		p.press(FIRE);
		p.press(SOFT_LEFT);
		p.waitScreen(MENU);
		assertArrayEquals(story, record());
	}

	@Test
	public void gatesOpenOnlyInOrder() throws Exception {
		Object map = map(5, 0);
		p.press(LEFT);
		p.press(LEFT);
		shop();
		win(play());
		map = p.waitScreen(MAP);
		assertEquals(3, at(map, "index"));
		assertEquals(5, rms("rmsCurGate"));
		assertEquals(5, (int) saved().get("rmsCurGate"));
		p.press(RIGHT);
		p.press(RIGHT);
		shop();
		win(play());
		map = p.waitScreen(MAP);
		assertEquals(6, at(map, "index"));
		assertEquals(6, rms("rmsCurGate"));
		assertEquals(6, (int) saved().get("rmsCurGate"));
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
				p.press(FIRE);
				p.press(SOFT_RIGHT);
			}
			p.press(RIGHT);
		}
		assertEquals("all but the cherry", 11, boxes);
		assertEquals(before, rms());

		rms("rmsMoney", 10000);
		for (int i = 0; i < 5; i++) {
			p.press(RIGHT);
		}
		p.press(FIRE);
		p.press(RIGHT);
		p.press(RIGHT);
		p.press(FIRE);
		assertEquals(POOR, answer(shop));
		assertEquals(10000, rms("rmsMoney"));
		assertEquals(3, rms("rmsDogHp"));
		p.press(FIRE);
		p.press(LEFT);
		p.press(FIRE);
		assertEquals(BOUGHT, answer(shop));
		assertEquals(0, rms("rmsMoney"));
		assertEquals(5, rms("rmsDogHp"));
		p.press(FIRE);
		p.press(FIRE);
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
		assertNull(p.call(RMS, "readRecord", 1));
	}
}
