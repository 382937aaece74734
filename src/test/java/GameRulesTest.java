import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules the play rests on, through the game's own code, on level 1 loaded in the phone and the game hidden
 * (paused: its thread leaves the state alone). By name: levelDecoding reloads maps, so what uses level 1 runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {

	@BeforeClass
	public static void phone() throws Throwable {
		// Level 1 is started, then a Form replaces the canvas to hide it. The waits let the game
		// thread reach screenState 6 and settle before the tests change its fields.
		GamePlayTest.phone();
		GamePlayTest.play(1, 0);
		Display.getDisplay(GamePlayTest.m).setCurrent(new Form("rules"));
		GamePlayTest.until("screenState", 6, 2000);
		Thread.sleep(300);
	}

	static Object call(String name, Object... args) throws Throwable {
		return GamePlayTest.call(name, args);
	}

	static boolean is(String name, Object... args) throws Throwable {
		return ((Boolean) call(name, args)).booleanValue();
	}

	static int n(String name, Object... args) throws Throwable {
		return ((Number) call(name, args)).intValue();
	}

	static Integer I(int v) {
		return Integer.valueOf(v);
	}

	static int i(String f) throws Exception {
		return GamePlayTest.i(f);
	}

	static void set(String f, int v) throws Exception {
		GamePlayTest.set(f, Integer.valueOf(v));
	}

	@Test
	public void collisions() throws Throwable {
		// boxes touching at an edge overlap; a pixel apart they do not
		assertTrue(is("boxesOverlap", I(0), I(0), I(10), I(10), I(10), I(10), I(5), I(5)));
		assertFalse(is("boxesOverlap", I(0), I(0), I(10), I(10), I(11), I(0), I(5), I(5)));
		// 11-pixel cells; ground (row 12) is solid, a ledge only carries, sky and buildings are air
		assertEquals(12 * 40 + 2, n("tileAt", I(27), I(132)));
		// The last argument is matched against tileFlags. Ground (6) matches 2, while the ledge at
		// column 24, row 9 (4) matches only 4. y 131 is still row 11, which is air.
		assertTrue(is("collidesAt", I(27), I(133), I(2)));
		assertFalse(is("collidesAt", I(27), I(131), I(2)));
		assertTrue(is("collidesAt", I(24 * 11), I(9 * 11), I(4)));
		assertFalse(is("collidesAt", I(24 * 11), I(9 * 11), I(2)));
		// a step into the block at column 22 (x 242) stops at its face; a step short of it is free
		assertEquals(242, n("scanTiles", I(237), I(108), I(8), I(0), I(2), Boolean.FALSE, Boolean.TRUE, I(24)));
		assertEquals(-1, n("scanTiles", I(230), I(108), I(4), I(0), I(2), Boolean.FALSE, Boolean.TRUE, I(24)));
		// a blow reaches what is less than 27 px ahead on the player's side, within 24 px up or down
		call("setPlayerX", I(100));
		call("setPlayerY", I(132));
		set("playerFacingRight", 1);
		// With the player at x 100 facing right, 126 is 26 px ahead and 12 px up, so it is hit.
		// 127 is 27 px ahead and missed, and 90 is behind until the player faces left.
		assertTrue(is("isNearPlayerAhead", I(126), I(120)));
		assertFalse(is("isNearPlayerAhead", I(127), I(132)));
		assertFalse(is("isNearPlayerAhead", I(90), I(132)));
		set("playerFacingRight", 0);
		assertTrue(is("isNearPlayerAhead", I(90), I(132)));
	}

	@Test
	public void damage() throws Throwable {
		// energy runs 0..1024: blows take it, healing is capped, nothing goes below 0
		set("energy", 1000);
		// Negative damage heals: 1000 + 100 is capped at 1024. Then 1024 - 150 = 874, and 2000
		// clamps at 0.
		call("applyDamage", I(-100), Boolean.FALSE, Boolean.FALSE);
		assertEquals(1024, i("energy"));
		call("applyDamage", I(150), Boolean.TRUE, Boolean.FALSE);
		assertEquals(874, i("energy"));
		assertTrue("thrown back", i("playerAction") == 26 || i("playerAction") == 27);
		call("applyDamage", I(2000), Boolean.FALSE, Boolean.FALSE);
		assertEquals(0, i("energy"));
		assertEquals("knocked down", 29, i("playerAction"));
		// a thug's health: a blow takes its damage; at 0 while hit it is knocked away (16)
		short[] health = (short[]) GamePlayTest.get("entityHealth");
		// 40 - 20 leaves 20 with action 11 kept. The second 20 reaches 0, giving action 16.
		health[0] = 40;
		call("setEntityAction", I(0), I(11));
		call("damageEntity", I(0), I(20));
		assertEquals(20, health[0]);
		assertEquals(11, GamePlayTest.at("entityAction", 0));
		call("damageEntity", I(0), I(20));
		assertEquals(16, GamePlayTest.at("entityAction", 0));
		// in the black suit every blow heals the player (easy: a blow of 40 or more three times over)
		set("blackSuit", 1);
		set("difficulty", 15);
		set("energy", 100);
		// At difficulty 15 a blow of 40 heals three times over: 100 + 3 * 40 = 220.
		call("damageEntity", I(0), I(40));
		assertEquals(220, i("energy"));
		set("blackSuit", 0);
		// difficulty: a thug's blow, the red suit's healing and the black suit's drain every 200 ms
		int[][] rates = { { 15, 100, 2, 2 }, { 16, 150, 1, 3 }, { 17, 200, 0, 3 } };
		for (int k = 0; k < rates.length; k++) {
			set("difficulty", rates[k][0]);
			call("applyDifficulty");
			assertEquals(rates[k][1], i("enemyDamage"));
			assertEquals(rates[k][2], i("energyRegen"));
			assertEquals(rates[k][3], i("energyDrain"));
		}
	}

	@Test
	public void gameDataRecord() throws Throwable {
		// "1.n": 27 bytes [3, 27, black suit, last level, unlocked, 7 big-endian u16 best scores, zeros]
		short[] best = (short[]) GamePlayTest.get("levelScores");
		for (int k = 0; k < 7; k++) {
			// The scores 7, 307 ... 1807 reach past 255, so both bytes of each u16 and their order
			// are checked.
			best[k] = (short) (k * 300 + 7);
		}
		set("blackSuit", 1);
		set("lastPlayedLevel", 4);
		set("unlockedLevels", 5);
		call("saveGameData");
		RecordStore rs = RecordStore.openRecordStore("1.0", false);
		byte[] r = rs.getRecord(1);
		rs.closeRecordStore();
		assertEquals(27, r.length);
		assertEquals("3 27 1 4 5", r[0] + " " + r[1] + " " + r[2] + " " + r[3] + " " + r[4]);
		for (int k = 0; k < 7; k++) {
			assertEquals(k * 300 + 7, ((r[5 + 2 * k] & 0xff) << 8) | (r[6 + 2 * k] & 0xff));
		}
		// 5 + 7 * 2 = 19, so r[19] through r[26] is the padding. Its first and last bytes must be
		// 0.
		assertEquals(0, r[19] | r[26]);
		// read back
		set("unlockedLevels", 1);
		best[6] = 0;
		call("loadGameData");
		assertEquals(5, i("unlockedLevels"));
		assertEquals("the last level is offered", 4, i("currentLevel"));
		assertEquals(1807, best[6]);
		// a record of another layout is replaced by a fresh one
		rs = RecordStore.openRecordStore("1.0", false);
		// A length byte of 26 is a layout mismatch. The load falls back to 1 unlocked level and
		// zero scores.
		r[1] = 26;
		rs.setRecord(1, r, 0, r.length);
		rs.closeRecordStore();
		call("loadGameData");
		assertEquals(1, i("unlockedLevels"));
		assertEquals(0, best[6]);
	}

	// from the maps in tools/make_resources.py: width, black suit, swinging (no thugs), thugs, the first thug's
	// column and health, the exit's column
	static final int[][] LEVELS = { { 40, 0, 0, 1, 28, 40, 38 }, { 45, 0, 0, 2, 26, 40, 42 }, { 46, 0, 1, 0, 0, 0, 43 },
			{ 42, 1, 0, 2, 15, 60, 39 }, { 48, 1, 1, 0, 0, 0, 46 }, { 46, 1, 0, 3, 17, 60, 43 }, { 46, 1, 0, 4, 15, 80, 43 } };

	@Test
	public void levelDecoding() throws Throwable {
		for (int level = 1; level <= 7; level++) {
			int[] l = LEVELS[level - 1];
			String at = "level " + level;
			set("entityCount", 0);
			// Resource 5120 + n - 1 holds level n. entityCount is cleared first so the count read
			// after comes from this load.
			call("loadLevelData", call("loadRawBytes", I(5120 + level - 1)));
			assertEquals(at, l[0], i("mapWidth"));
			assertEquals(at, 15, i("mapHeightTiles"));
			assertEquals(at, l[1], i("levelBlackSuit"));
			assertEquals(at, l[2], i("canSwing"));
			assertEquals(at, l[3], i("entityCount"));
			assertEquals(at, 2 * 11 + 5, i("playerX")); // start: bottom middle of its cell, on row 11
			assertEquals(at, 132, i("playerY"));
			assertEquals(at, 1024, i("energy"));
			// For level 1 the door's x is 38 * 11 + 5 - 11 = 406.
			assertEquals(at, l[6] * 11 + 5 - 11, i("doorX")); // the door's box: 22 x 33 over its cell's bottom middle
			assertEquals(at, 132 - 33, i("doorY"));
			if (l[3] > 0) {
				assertEquals(at, l[4] * 11 + 5, GamePlayTest.at("entityX", 0));
				assertEquals(at, 132, GamePlayTest.at("entityY", 0));
				assertEquals(at, l[5], GamePlayTest.at("entityHealth", 0));
			}
			// cells: ground solid (6), ledges carry (4), the rest air (1)
			byte[] cells = (byte[]) GamePlayTest.get("tileData");
			byte[] kinds = (byte[]) GamePlayTest.get("tileFlags");
			// cells[12 * width] is column 0 of row 12, which is ground. cells[0] is the top-left
			// cell, which is air.
			assertEquals(at, 6, kinds[cells[12 * l[0]]]);
			assertEquals(at, 1, kinds[cells[0]]);
		}
	}

	@Test
	public void objectList() throws Throwable {
		// level objects: a crate on the left, a skipped kind (1), a crate on the right (bits: kind 4, 3 flags each)
		set("leftColumnCount", 0);
		set("rightColumnCount", 0);
		call("setDataSource", new byte[] { (byte) 0x84, 0, 0x11 });
		// One object per side is kept and the skipped kind is dropped. The right object takes x
		// 50, the third entry's value, so x follows the entry, not the count kept.
		call("loadEntries", I(1), I(3), new int[] { 30, 40, 50 }, new int[] { 99, 99, 99 });
		assertEquals(1, i("leftColumnCount"));
		assertEquals(2, i("objectEnd"));
		assertEquals("the right one follows the left", 50, GamePlayTest.at("objectX", 1));
		assertEquals(4, GamePlayTest.at("objectTypes", 1));
	}

	@Test
	public void score() throws Throwable {
		// level * 100 + energy * 500 / 1024 - seconds + 80 a thug + 30 a crate, never below 0; the best is kept
		short[] best = (short[]) GamePlayTest.get("levelScores");
		set("currentLevel", 2);
		set("unlockedLevels", 7);
		set("energy", 512);
		set("elapsed", 60000);
		set("killCount", 2);
		set("bonusCount", 1);
		best[1] = 100;
		call("commitScore");
		// 2 * 100 + 512 * 500 / 1024 = 250, minus 60 s, plus 2 * 80 for the thugs and 30 for the
		// crate gives 580. It beats the stored 100; a stored 1000 is kept.
		assertEquals(200 + 250 - 60 + 160 + 30, i("score"));
		assertEquals(580, best[1]);
		best[1] = 1000;
		call("commitScore");
		assertEquals(1000, best[1]);
		set("energy", 0);
		set("elapsed", 4000000);
		call("commitScore");
		assertEquals(0, i("score"));
	}

	@Test
	public void spriteClipped() throws Throwable {
		// a frame that starts 2 px left of its image draws its image part 2 px right of where it is placed
		Image sheet = Image.createImage(4, 4);
		javax.microedition.lcdui.Graphics g = sheet.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 4, 4);
		java.lang.reflect.Constructor<game.Sprite2> c = game.Sprite2.class.getDeclaredConstructor(Image.class);
		c.setAccessible(true);
		game.Sprite2 sprite = c.newInstance(sheet);
		phone.Phone.call(sprite, "setAttributes", new Object[] { new short[] { 0, 0, -2, 0, 4, 1, 0, 0, 0, 0 } });
		Image screen = Image.createImage(12, 1);
		// Drawn at x 4. Pixel 4 keeps the blank image's white while 6 and 7 are red, so the image
		// part starts 2 px right of the placement.
		sprite.draw(screen.getGraphics(), 4, 0, 0);
		int[] row = new int[12];
		screen.getRGB(row, 0, 12, 0, 0, 12, 1);
		assertEquals(0xffffff, row[4] & 0xffffff);
		assertEquals(0xff0000, row[6] & 0xffffff);
		assertEquals(0xff0000, row[7] & 0xffffff);
	}

	@Test
	public void stringTable() throws Throwable {
		// EN.utf read whole, and nothing past its end: no string carries the buffer's zero bytes
		java.lang.reflect.Field f = GamePlayTest.gs.getClass().getSuperclass().getDeclaredField("strings");
		f.setAccessible(true);
		for (String s : (String[]) f.get(GamePlayTest.gs)) {
			assertTrue(s == null || s.indexOf(0) < 0);
		}
	}

	@Test
	public void unlock() throws Throwable {
		// leaving through the door of the last unlocked level unlocks the next; replays unlock nothing
		set("exitReached", 1);
		set("currentLevel", 3);
		set("unlockedLevels", 3);
		// Leaving level 3 with 3 unlocked raises the count to 4. Replaying 2 leaves it at 4,
		// finishing 7 of 7 stays at 7 and sets gameCompleted.
		call("commitScore");
		assertEquals(4, i("unlockedLevels"));
		assertEquals("next offered", 4, i("currentLevel"));
		assertEquals("last played", 3, i("lastPlayedLevel"));
		set("currentLevel", 2);
		call("commitScore");
		assertEquals(4, i("unlockedLevels"));
		set("currentLevel", 7);
		set("unlockedLevels", 7);
		call("commitScore");
		assertEquals(7, i("unlockedLevels"));
		assertEquals("the end", 1, i("gameCompleted"));
		set("exitReached", 0); // out of energy: no door, no unlock
		set("currentLevel", 5);
		set("unlockedLevels", 5);
		call("commitScore");
		assertEquals(5, i("unlockedLevels"));
	}
}
