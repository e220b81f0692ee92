/*
 * Starts the game in the headless phone for each test and drives the start screen, the menu and
 * its items with key presses. It reads the game's fields, calls its methods and samples its frame
 * buffer through Phone's reflection helpers. Each test keeps its Phone in p, and end stops that
 * MIDlet afterwards so the next test starts a fresh one. The helpers menu, choose, textArea and
 * music all go through p, so a test must set it before using them.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** The start and the menu's jobs, driven with the phone's key codes. */
public class StartAndMenuTest {

	/** com.menu.Menu's states, then its items by position (0 = story mode ... 5 = exit). */
	private static final int MENU = 7, ABOUT = 5, EXIT = 6, MOREGAME = 20, EXIT1 = 22, FLASH = 10;
	/**
	 * These are item positions counted from 0. choose(n) reaches item n only when the highlight
	 * starts at item 0. ABOUT_ITEM is an item index, while ABOUT is a menu state.
	 */
	private static final int SOUND = 1, MORE_GAMES = 2, HELP = 3, ABOUT_ITEM = 4;

	private Phone p;

	/**
	 * Runs after failing tests too, so a running MIDlet does not carry over to the next test. p is
	 * still null when the test threw before assigning it.
	 */
	@After
	public void end() {
		if (p != null) {
			p.stop();
		}
	}

	/**
	 * Reads an int field of whatever screen is current, so the current screen must still be the
	 * menu or another screen with that field.
	 */
	private int menu(String field) {
		return p.get(p.screen(), field);
	}

	/**
	 * Each press runs one frame, so the index has already moved when FIRE is sent.
	 */
	private void choose(int item) {
		for (int i = 0; i < item; i++) {
			p.press(Phone.DOWN);
		}
		p.press(Phone.FIRE);
	}

	/** The frame where Help and About write (left of the scroll bar). */
	private int[] textArea() {
		int[] frame = p.frame();
		int[] area = new int[200 * 260];
		for (int y = 0; y < 260; y++) {
			System.arraycopy(frame, (30 + y) * 240 + 5, area, y * 200, 200);
		}
		return area;
	}

	/**
	 * The Player sits inside MainCanvas.music1. When music1 is replaced the Player changes too,
	 * which the pause test checks with assertNotSame.
	 */
	private Player music() {
		Object music1 = p.get("com.MainCanvas", "music1");
		assertNotNull("no music", music1);
		return p.get(music1, "player");
	}

	@Test
	public void startAsksForSoundThenPlaysLogoThenMenuTitle() {
		p = Phone.start();
		Object logo = p.screen();
		assertTrue(p.is(logo, "com.menu.LogoScreen"));
		p.step(5);
		assertTrue(p.get(logo, "showSoundAsk"));
		assertFalse(p.get("com.MainCanvas", "isOpenMusic"));

		p.press(Phone.SOFT_LEFT);
		assertTrue(p.get("com.MainCanvas", "isOpenMusic"));
		assertFalse(p.get(logo, "showSoundAsk"));
		assertTrue(p.get(logo, "showLogoEffect"));
		int[] first = p.frame();
		p.step(5);
		assertEquals(5, (int) p.get("com.menu.LogoScreen", "index"));
		assertFalse(Arrays.equals(first, p.frame()));

		// By the time LoadGame is current, the logo has run to its last frame, logoInfo.length -
		// 1.
		p.waitScreen("com.game.load.LoadGame");
		int[][] logoFrames = p.get(logo, "logoInfo");
		assertEquals(logoFrames.length - 1, (int) p.get("com.menu.LogoScreen", "index"));
		Object menu = p.waitScreen("com.menu.Menu");
		// The menu opens in FLASH with the title sprite hidden. It reaches MENU only later, with
		// the title visible at action 0.
		assertEquals(FLASH, menu("state"));
		Object title = p.get(menu, "sprBiaoTi");
		assertFalse(p.get(title, "visible"));
		p.waitFor(() -> menu("state") != FLASH);
		assertEquals(MENU, menu("state"));
		assertTrue(p.get(title, "visible"));
		assertEquals(0, (int) p.call(title, "getAction"));
	}

	@Test
	public void menuMovesOverSixItemsAndWrapsSoundItemTurnsMusicOnAndOff() {
		p = Phone.toMenu(Phone.SOFT_RIGHT);
		assertFalse(p.get("com.MainCanvas", "isOpenMusic"));
		int[] down = new int[6];
		for (int i = 0; i < 6; i++) {
			p.press(Phone.DOWN);
			down[i] = menu("index");
		}
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 0 }, down);
		p.press(Phone.UP);
		assertEquals(5, menu("index"));
		p.press(Phone.UP);
		assertEquals(4, menu("index"));

		// From index 4, two DOWN presses wrap to 0 and choose(SOUND) moves to item 1. FIRE on it
		// toggles the music: the first press starts the player, the second leaves it PREFETCHED,
		// and the menu stays in MENU throughout.
		p.press(Phone.DOWN);
		p.press(Phone.DOWN);
		choose(SOUND);
		assertTrue(p.get("com.MainCanvas", "isOpenMusic"));
		assertEquals(Player.STARTED, music().getState());
		p.press(Phone.FIRE);
		assertFalse(p.get("com.MainCanvas", "isOpenMusic"));
		assertEquals(Player.PREFETCHED, music().getState());
		assertEquals(MENU, menu("state"));
	}

	@Test
	public void helpAndAboutShowTextScrollAndRightSoftKeyGoesBack() {
		p = Phone.toMenu(Phone.SOFT_RIGHT);
		choose(HELP);
		assertEquals(ABOUT, menu("state"));
		Object text = p.get(p.screen(), "helpAbout");
		assertEquals(0, (int) p.get(text, "state"));
		int[] help = textArea();
		p.press(Phone.DOWN);
		assertTrue((Integer) p.get(text, "moveY") < 0);
		assertFalse(Arrays.equals(help, textArea()));
		p.press(Phone.UP);
		assertEquals(0, (int) p.get(text, "moveY"));
		assertArrayEquals(help, textArea());
		p.press(Phone.SOFT_RIGHT);
		assertEquals(MENU, menu("state"));

		// Back in the menu the index is still HELP (3), so one DOWN reaches ABOUT_ITEM. The same
		// helpAbout object then has state 1 and draws different text.
		p.press(Phone.DOWN);
		p.press(Phone.FIRE);
		assertEquals(ABOUT_ITEM, menu("index"));
		assertEquals(ABOUT, menu("state"));
		assertEquals(1, (int) p.get(text, "state"));
		assertFalse(Arrays.equals(help, textArea()));
		p.press(Phone.SOFT_RIGHT);
		assertEquals(MENU, menu("state"));
	}

	@Test
	public void moreGamesAsksLeftSoftKeyOpensPortalAndQuitsRightGoesBack() {
		p = Phone.toMenu(Phone.SOFT_RIGHT);
		choose(MORE_GAMES);
		assertEquals(MOREGAME, menu("state"));
		p.press(Phone.SOFT_RIGHT);
		assertEquals(MENU, menu("state"));
		assertFalse(p.ended());

		p.press(Phone.FIRE);
		assertEquals(MOREGAME, menu("state"));
		p.press(Phone.SOFT_LEFT);
		assertTrue(p.ended());
		// The request arrives through Phone's message listener rather than in a frame, so the test
		// polls for up to 5 s before comparing the whole list.
		long end = System.currentTimeMillis() + 5000;
		while (Phone.requests.isEmpty() && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertEquals(Arrays.asList("http://portal.example/more"), Phone.requests);
	}

	@Test
	public void exitAsksTwiceAndTheMidletEnds() {
		p = Phone.toMenu(Phone.SOFT_RIGHT);
		p.press(Phone.UP);
		p.press(Phone.FIRE);
		assertEquals(EXIT, menu("state"));
		p.press(Phone.SOFT_LEFT);
		assertEquals(MENU, menu("state"));

		p.press(Phone.FIRE);
		assertEquals(EXIT, menu("state"));
		p.press(Phone.SOFT_RIGHT);
		assertEquals(EXIT1, menu("state"));
		assertFalse(p.ended());
		p.press(Phone.SOFT_RIGHT);
		assertTrue(p.ended());
		assertEquals(1, (int) p.get("com.MainCanvas", "state"));
	}

	@Test
	public void screensChangeThroughLoadingAndHidingPausesUntilAKeyWithMusic() {
		p = Phone.toMenu(Phone.SOFT_LEFT);
		assertEquals(Arrays.asList("LogoScreen", "LoadGame", "Menu"), p.seen);
		Player music = music();
		assertEquals(Player.STARTED, music.getState());

		p.hide();
		assertTrue(p.get("com.MainCanvas", "isPause"));
		assertEquals(Player.PREFETCHED, music.getState());
		p.show();
		p.step(3);
		assertTrue(p.get("com.MainCanvas", "isPause"));

		p.press(Phone.DOWN);
		assertFalse(p.get("com.MainCanvas", "isPause"));
		assertEquals(0, menu("index"));
		assertNotSame(music, music());
		assertEquals(Player.STARTED, music().getState());
	}

	@Test
	public void filesComeFromTheResourcePackOnceItIsLoaded() throws IOException {
		p = Phone.start();
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		out.writeShort(1);
		out.writeUTF("/res/film/end.txt");
		out.writeInt(4);
		out.writeBytes("pack");
		Path file = Paths.get("target/classes/test.pack");
		Files.write(file, pack.toByteArray());
		try {
			p.call("com.game.util.Tools", "loadResData", "/test.pack");
			assertEquals("pack", new String((byte[]) p.call("com.game.util.Tools", "loadFile", "/res/film/end.txt")));
		} finally {
			p.set("com.game.util.Tools", "title", null);
			Files.delete(file);
		}
	}

	@Test
	public void lineCountTakesWideLettersAtTheirOwnWidth() {
		p = Phone.start();
		int wide = p.get("com.game.util.Tools", "FONT_WIDTH");
		Object text = p.make("com.game.util.OString", "ЖЖЖЖ", 0);
		assertEquals(1, (int) p.call("com.game.util.Tools", "getLine", text, 4 * wide));
		assertEquals(2, (int) p.call("com.game.util.Tools", "getLine", text, 4 * wide - 1));
	}
}
