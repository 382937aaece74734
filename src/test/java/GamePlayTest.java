/*
 * Drives the running game through an emulated phone with its own keys. The shared setup starts the
 * MIDlet once, adds a settings record, starts the game and answers the sound prompt. Each test
 * then steers the screen-state machine with key presses, and reads or writes the game object's
 * fields and methods by reflection through Phone. Every test begins with play or toMainMenu, which
 * bring the shared game back to the main menu from wherever the last test left it. Waits poll a
 * field until it holds a value and fail through assertEquals once the time is up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import phone.Phone;

/** The game screen's play-side jobs, played with the phone's keys (one method a job). */
public class GamePlayTest {
	/**
	 * Negative key codes handed to Phone.press and DisplayAccess. MENU opens the pause menu in
	 * play and answers "no" in a confirm dialog.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -7;
	static MIDlet m;
	/**
	 * The object Phone.startGame returns; every get, set and call here, and in GameRulesTest, goes
	 * to it.
	 */
	static Object gs;
	/**
	 * Collects everything printed to System.out once phone() has run, so a test can search the
	 * output that follows a recorded length.
	 */
	static final StringBuffer out = new StringBuffer();

	/**
	 * GamePlayExitTest and GameRulesTest call this as their own setup too.
	 */
	@BeforeClass
	public static void phone() throws Throwable {
		final java.io.PrintStream sys = System.out;
		// Tees standard output: each byte goes to the real stream and is also appended to out as
		// one char, so non-ASCII output is kept byte by byte, not decoded.
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				sys.write(b);
				out.append((char) b);
			}
		}, true));
		start(null);
		// the settings record "2.n" with vibration on: [3, 7, sound, vibration, soundDefault, difficulty, language]
		RecordStore rs = RecordStore.openRecordStore("2.0", true);
		// The record is added before startGame; aFallingCrateVibrates later expects
		// vibrationEnabled to be 1.
		rs.addRecord(new byte[] { 3, 7, 0, 1, 1, 15, 0 }, 0, 7);
		rs.closeRecordStore();
		gs = Phone.startGame(m);
		// State 5 is the sound prompt; FIRE answers it, and 7 is the main menu that toMainMenu
		// waits for.
		until("screenState", 5, 10000); // "Enable sound?"
		key(FIRE);
		until("screenState", 7, 3000);
	}

	/**
	 * GameRoomTest passes JAD text here; null starts with none. The one-second sleep gives the
	 * MIDlet time to come up before any key is sent.
	 */
	static void start(String jad) throws Exception {
		m = Phone.start(jad);
		Thread.sleep(1000);
	}

	// ---- keys, fields and the game's methods

	/** For keys held across other presses. */
	static DisplayAccess display() {
		// Lets a test press and release separately, to hold a key across other presses or to press
		// with no release.
		return MIDletBridge.getMIDletAccess(m).getDisplayAccess();
	}

	static void key(int code) throws Exception {
		// hold passes its duration in the third argument, so each key press is held 40 ms.
		Phone.press(m, code, 40, 110);
	}

	static void keys(int code, int times) throws Exception {
		for (int k = 0; k < times; k++) {
			key(code);
		}
	}

	static void hold(int code, int ms) throws Exception {
		Phone.press(m, code, ms, 60);
	}

	static Object get(String f) throws Exception {
		return Phone.get(gs, f);
	}

	static int i(String f) throws Exception {
		Object v = get(f);
		// Booleans read as 1 or 0 and any Number as its int value, so until and untilAt treat
		// boolean and numeric fields alike; any other type throws ClassCastException.
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	static int at(String f, int index) throws Exception {
		Object a = get(f);
		// A short[] is read as shorts and anything else is cast to byte[]; byte values are signed.
		return a instanceof short[] ? ((short[]) a)[index] : ((byte[]) a)[index];
	}

	static void set(String f, Object v) throws Exception {
		Field fd = Phone.field(gs, f);
		// An Integer given for a boolean field becomes true when nonzero; every other value goes
		// to Field.set unchanged.
		fd.set(gs, fd.getType() == boolean.class && v instanceof Integer ? Boolean.valueOf(((Integer) v).intValue() != 0) : v);
	}

	static Object call(String name, Object... args) throws Throwable {
		return Phone.call(gs, name, args);
	}

	static void until(String f, int v, int ms) throws Exception {
		// Only the sleeps are counted, so the real wait can run past ms. For example,
		// until("screenState", 17, 2000) polls at most 200 times.
		for (int t = 0; t < ms && i(f) != v; t += 10) {
			Thread.sleep(10);
		}
		// Fails with the field's name when the value never arrived.
		assertEquals(f, v, i(f));
		if (f.equals("screenState")) {
			Thread.sleep(100); // keys are let go for the frames a new screen fades in
		}
	}

	/**
	 * Same polling as until, for one array element; a failure is reported as, say,
	 * "entityHealth[0]".
	 */
	static void untilAt(String f, int index, int v, int ms) throws Exception {
		for (int t = 0; t < ms && at(f, index) != v; t += 10) {
			Thread.sleep(10);
		}
		assertEquals(f + "[" + index + "]", v, at(f, index));
	}

	static void teleport(int x) throws Throwable {
		call("setPlayerX", Integer.valueOf(x));
		// updateHitBox is called right after the move, so state derived from x is redone in the
		// same step.
		call("updateHitBox");
	}

	/** Back to the main menu the way a player goes: pause or game over menu, "Main menu", "Yes". */
	static void toMainMenu() throws Exception {
		// At most 20 rounds, each reacting to the current state, until the main menu (7) shows.
		for (int n = 0; n < 20 && i("screenState") != 7; n++) {
			int s = i("screenState");
			// In pause (6) or game over (19), four UPs bring the cursor to the first item, as the
			// pause test does. Three DOWNs in pause, or one on game over, reach "Main menu"; the
			// first FIRE picks it and the second answers "Yes".
			if (s == 6 || s == 19) {
				keys(UP, 4);
				keys(DOWN, s == 6 ? 3 : 1);
				key(FIRE);
				key(FIRE);
				Thread.sleep(300);
			} else if (s == 17 || s == 18 || s == 10 || s == 22 || s == 13) {
				// Play, level complete, level select, difficulty and the restart dialog each leave
				// on MENU; from play this leads to pause, which the next round handles.
				key(MENU);
			} else {
				// Any other state, such as loading, is waited out.
				Thread.sleep(200);
			}
		}
		until("screenState", 7, 2000);
	}

	/** Main menu, Play, a difficulty (0 easy .. 2 hard), a level, past the tip and loading: playing. */
	static void play(int level, int difficulty) throws Exception {
		toMainMenu();
		key(FIRE);
		until("screenState", 22, 2000);
		// Two UPs put the cursor on easy, then difficulty DOWNs select the level of difficulty.
		keys(UP, 2);
		keys(DOWN, difficulty);
		key(FIRE);
		until("screenState", 10, 2000);
		// Walks back to level 1 and then right to the wanted level. For example, play(5, 0) from
		// level 3 takes 2 LEFTs and 4 RIGHTs. The assert fails if a wanted level is locked,
		// because RIGHT stops at the last unlocked one.
		keys(LEFT, i("currentLevel") - 1);
		keys(RIGHT, level - 1);
		assertEquals(level, i("currentLevel"));
		key(FIRE);
		until("screenState", 20, 2000);
		// Loading is done once stateTimer passes 16; FIRE then leaves the loading screen.
		for (int t = 0; t < 3000 && i("stateTimer") <= 16; t += 10) {
			Thread.sleep(10);
		}
		key(FIRE);
		until("screenState", 17, 2000);
	}

	/** Waits until the thug at index is neither hit, falling nor lying (types 11-17) and stands in front. */
	static void thugReady(int index) throws Exception {
		// Polls every 5 ms for up to 3 s. The player must also be standing or walking
		// (playerAction 2 or less).
		for (int t = 0; t < 3000; t += 5) {
			int type = at("entityAction", index);
			if ((type < 11 || type > 17) && i("activeIndex") == index && i("playerAction") <= 2) {
				return;
			}
			Thread.sleep(5);
		}
		fail("thug " + index + " never ready, type " + at("entityAction", index));
	}

	// ---- the jobs

	@Test
	public void newGameDifficultyLevelSelectTipAndLoading() throws Throwable {
		set("unlockedLevels", Integer.valueOf(1));
		toMainMenu();
		key(FIRE);
		until("screenState", 22, 2000);
		keys(UP, 2);
		keys(DOWN, 2);
		key(FIRE); // hard
		until("screenState", 10, 2000);
		// Hard is stored as 17; GameRulesTest gives 15 for easy and 16 for medium.
		assertEquals(17, i("difficulty"));
		// Six LEFTs reach level 1 whatever was selected.
		keys(LEFT, 6);
		key(RIGHT); // level 2 is locked
		assertEquals(1, i("currentLevel"));
		set("unlockedLevels", Integer.valueOf(2));
		key(RIGHT);
		assertEquals(2, i("currentLevel"));
		key(LEFT);
		key(FIRE);
		until("screenState", 20, 2000);
		assertEquals(16, i("levelId")); // the level's name and a tip while it loads
		String tip = ((String[]) get("labels"))[0];
		assertTrue(tip, tip.startsWith("Tip:"));
		for (int t = 0; t < 3000 && i("stateTimer") <= 16; t += 10) {
			Thread.sleep(10);
		}
		// A further 300 ms without a key shows that the loading screen stays until FIRE.
		Thread.sleep(300);
		assertEquals("loaded, waits for 5", 20, i("screenState"));
		set("gameTime", Integer.valueOf(512)); // "Press 5 to continue" blinks: shown now
		// Checks the bottom ten rows of the 128x160 frame.
		assertTrue("the prompt shows", whiteIn(frame(), 150));
		key(FIRE);
		until("screenState", 17, 2000);
		assertEquals("hard: a thug's blow takes 200/1024", 200, i("enemyDamage"));
	}

	@Test
	public void walkJumpAndCrouch() throws Exception {
		play(1, 0);
		int x = i("playerX"), y = i("playerY");
		// Held through DisplayAccess, because key() would release it after 40 ms.
		display().keyPressed(RIGHT);
		Thread.sleep(300);
		assertEquals("walking", 2, i("playerAction"));
		display().keyReleased(RIGHT);
		Thread.sleep(100);
		assertTrue("walked right", i("playerX") > x + 10);
		int top = y;
		display().keyPressed(UP);
		// Samples for 500 ms and keeps the smallest y; y grows downward, so that is the top of the
		// jump.
		for (int t = 0; t < 500; t += 5) {
			top = Math.min(top, i("playerY"));
			Thread.sleep(5);
		}
		display().keyReleased(UP);
		assertTrue("jumped " + (y - top), y - top >= 30);
		until("playerY", y, 1000);
		key(DOWN);
		assertEquals("crouched", 1, i("crawling"));
		// Crouching lowers the height from 24 to 11.
		assertEquals(11, i("hitH"));
		key(UP);
		until("crawling", 0, 500);
		assertEquals(24, i("hitH"));
	}

	@Test
	public void punchesChainStunAndBeatAThug() throws Throwable {
		play(1, 0);
		// Thug 0 starts at column 28, so at x 28*11+5 = 313; from 292 it is 21 px ahead, within
		// the 27 px reach.
		teleport(292);
		until("activeIndex", 0, 2000);
		((short[]) get("entityHealth"))[0] = 200;
		// Health of 200 keeps the thug alive through the whole chain.
		thugReady(0);
		key(FIRE); // punch
		untilAt("entityHealth", 0, 180, 1000);
		assertEquals(24, i("lastAttack"));
		int[] blows = { 22, 17 }; // then an uppercut, then a hook, each as the guard is up
		for (int b = 0; b < blows.length; b++) {
			// Each blow of the chain waits until the player is in action 7 and the thug is out of
			// its hit states, then presses and releases at once.
			for (int t = 0; t < 2000 && !(i("playerAction") == 7 && at("entityAction", 0) < 11); t += 2) {
				Thread.sleep(2);
			}
			display().keyPressed(FIRE);
			display().keyReleased(FIRE);
			until("lastAttack", blows[b], 1000);
		}
		untilAt("entityAction", 0, 10, 2000); // the hook stuns: dizzy
		assertEquals(8, at("entityMode", 0));
		((short[]) get("entityHealth"))[0] = 30;
		thugReady(0);
		key(FIRE);
		until("entityCount", 0, 4000); // knocked down, beaten, gone
		assertEquals(1, i("killCount"));
	}

	@Test
	public void kickSmashesACrateAndItsEnergyIsPickedUp() throws Throwable {
		set("unlockedLevels", Integer.valueOf(7));
		play(5, 0); // the black suit, crates, no thugs
		assertEquals(1, i("blackSuit"));
		teleport(205);
		until("objectAheadIndex", 0, 1000); // the crate ahead
		set("energy", Integer.valueOf(500));
		key(FIRE);
		until("lastAttack", 19, 1000); // the kick
		until("bonusCount", 1, 2000);
		assertEquals(5, at("objectStates", 0)); // broken and gone
		assertTrue("energy picked up: " + i("energy"), i("energy") > 600);
	}

	@Test
	public void webShotSwingsFromTheRoof() throws Exception {
		set("unlockedLevels", Integer.valueOf(7));
		play(3, 0);
		int x = i("playerX");
		key(UP);
		until("playerAction", 4, 1000); // rising
		key(UP); // a web in mid-air
		until("playerAction", 8, 1000);
		// 33 = 3 * 11, the line between rows 2 and 3 of the 11-px cells.
		assertEquals("the web holds the roof's underside", 33, i("aimEndY"));
		until("playerAction", 0, 2000);
		assertTrue("swung ahead", i("playerX") > x + 30);
	}

	@Test
	public void webBallFliesAndAnotherFollows() throws Exception {
		play(1, 0);
		// At the start x of 27, thug 0 (at 313) is out of reach.
		key(FIRE); // nothing in reach: a web ball
		until("webBallFlying", 1, 500);
		int x = i("webBallX");
		Thread.sleep(60);
		assertTrue("flies", i("webBallX") > x);
		until("webBallFlying", 0, 2000); // out of sight
		key(FIRE);
		until("webBallFlying", 1, 500); // and another
	}

	@Test
	public void thugsPatrolAndStrike() throws Throwable {
		set("unlockedLevels", Integer.valueOf(7));
		play(2, 0);
		// Thug 1's position is read first, and the player is put 100 px behind it.
		teleport(at("entityX", 1) - 100); // near enough to be in play, out of its sight
		Thread.sleep(200);
		int x = at("entityX", 1);
		Thread.sleep(1200);
		assertTrue("patrols", at("entityX", 1) != x);
		teleport(at("entityX", 1) - 30);
		// On easy a blow takes 100: 1024 - 100 = 924, below the 934 limit, which leaves 10 of
		// slack for healing between the blow and the check.
		for (int t = 0; t < 5000 && i("energy") > 1024 - 90; t += 10) {
			Thread.sleep(10);
		}
		assertTrue("struck: " + i("energy"), i("energy") <= 1024 - 90); // easy: a blow takes 100
	}

	@Test
	public void energyBarAndItsRefill() throws Throwable {
		play(1, 0);
		set("energy", Integer.valueOf(512));
		Thread.sleep(400);
		int e = i("energy");
		assertTrue("the red suit heals: " + e, e > 512 && e < 600);
		set("energy", Integer.valueOf(512));
		int[] row = new int[128];
		// Reads one row of the energy bar, two rows below its top. With energy at half, column 40
		// is expected to be filled and column 80 empty.
		frame().getRGB(row, 0, 128, 0, hudY() + 2, 128, 1);
		int lit = row[40] & 0xffffff; // red, or grey in its blink
		assertTrue("filled part " + Integer.toHexString(lit), lit == 0xc90f02 || lit == 0xa0a0a0);
		assertEquals("empty part", 0x303030, row[80] & 0xffffff);
	}

	/** The screen as the game draws it now. */
	static Image frame() throws Throwable {
		// Renders into an off-screen 128x160 image through the game's renderFrame, not onto the
		// device display.
		Image img = Image.createImage(128, 160);
		call("renderFrame", img.getGraphics());
		return img;
	}

	/** A white pixel in the rows from y to the bottom. */
	static boolean whiteIn(Image img, int y) {
		// Covers rows y to 159; for y 150 that is 10 rows, 1280 pixels. Alpha is masked off before
		// comparing.
		int[] rows = new int[128 * (160 - y)];
		img.getRGB(rows, 0, 128, 0, y, 128, 160 - y);
		for (int k = 0; k < rows.length; k++) {
			if ((rows[k] & 0xffffff) == 0xffffff) {
				return true;
			}
		}
		return false;
	}

	static int hudY() throws Exception {
		// Loads ui.Hud through the game's class loader, so its static energyBarY is the one the
		// game draws with.
		return Class.forName("ui.Hud", true, gs.getClass().getClassLoader()).getField("energyBarY").getInt(null);
	}

	@Test
	public void pauseMenuResumeSoundRestartExitAndMainMenu() throws Exception {
		play(1, 0);
		hold(RIGHT, 300);
		int x = i("playerX");
		key(MENU);
		until("screenState", 6, 1000);
		Thread.sleep(200);
		// After the 200 ms in pause, x must not have moved.
		assertEquals("paused", x, i("playerX"));
		int sound = i("soundEnabled");
		keys(DOWN, 2);
		key(FIRE);
		assertEquals(1 - sound, i("soundEnabled"));
		// The second FIRE switches the sound back for the tests that follow.
		key(FIRE);
		keys(UP, 2);
		key(FIRE); // resume
		until("screenState", 17, 1000);
		key(MENU);
		key(DOWN);
		key(FIRE); // restart level?
		until("screenState", 13, 1000);
		assertEquals("Restart this level?", ((String[]) get("labels"))[0]);
		key(FIRE);
		until("screenState", 17, 3000);
		// 27 = 2 * 11 + 5, the level's start.
		assertEquals("from the start", 27, i("playerX"));
		key(MENU);
		keys(DOWN, 4);
		key(FIRE);
		assertEquals("Exit the game?", ((String[]) get("labels"))[0]);
		key(MENU); // no
		until("screenState", 6, 1000);
		keys(UP, 4);
		keys(DOWN, 3);
		key(FIRE);
		assertEquals("Quit to the main menu?", ((String[]) get("labels"))[0]);
		key(FIRE);
		until("screenState", 7, 3000);
	}

	@Test
	public void pausesWhenHidden() throws Exception {
		play(1, 0);
		Displayable game = Phone.current(m);
		// Showing another screen hides the game canvas.
		Display.getDisplay(m).setCurrent(new Form("A call"));
		until("screenState", 6, 2000);
		Display.getDisplay(m).setCurrent(game);
		Thread.sleep(1000); // the canvas lets keys go for 750 ms after it is shown again
		assertEquals("still paused", 6, i("screenState"));
		key(MENU); // back to the game
		until("screenState", 17, 1000);
	}

	@Test
	public void pausesEachTimeThePhonePausesTheMidlet() throws Exception {
		play(1, 0);
		for (int n = 1; n <= 3; n++) {
			// Driven three times, so every pause and resume is checked, not only the first.
			MIDletBridge.getMIDletAccess(m).pauseApp(); // as the emulator does when its window is hidden
			until("screenState", 6, 2000);
			MIDletBridge.getMIDletAccess(m).startApp();
			Thread.sleep(1000);
			keys(UP, 4);
			key(FIRE); // RESUME
			until("screenState", 17, 1000);
		}
	}

	@Test
	public void levelCompleteKeepsTheBestScoreAndUnlocksTheNext() throws Throwable {
		set("unlockedLevels", Integer.valueOf(1));
		// The game's own array, so writes here are seen by the game.
		short[] best = (short[]) get("levelScores");
		java.util.Arrays.fill(best, (short) 0);
		for (int round = 0; round < 2; round++) {
			play(1, 0);
			// Level 1's door box spans x 412 to 434 (38 * 11 + 5 - 11, 22 wide); the player walks
			// right from 390 into it.
			teleport(390);
			display().keyPressed(RIGHT);
			until("screenState", 18, 3000); // in the exit door
			display().keyReleased(RIGHT);
			int score = i("score");
			assertTrue("score " + score, score > 500);
			// The second round replays level 1 and must still leave 2.
			assertEquals(2, i("unlockedLevels"));
			if (round == 0) {
				assertEquals(score, best[0]);
				Thread.sleep(200);
				RecordStore rs = RecordStore.openRecordStore("1.0", false);
				byte[] r = rs.getRecord(1);
				rs.closeRecordStore();
				assertEquals("saved: unlocked", 2, r[4]);
				// The best score is stored big-endian in bytes 5 and 6.
				assertEquals("saved: best of level 1", score, ((r[5] & 0xff) << 8) | (r[6] & 0xff));
				key(FIRE);
				until("screenState", 10, 3000); // the level select, at the next level
				assertEquals(2, i("currentLevel"));
				// A higher best than any score the replay could reach, so round 1 checks that it
				// is kept.
				best[0] = 30000;
			} else {
				assertEquals("the best is kept", 30000, best[0]);
				key(MENU);
			}
		}
	}

	@Test
	public void gameOverRetryAndMainMenu() throws Throwable {
		play(1, 0);
		for (int round = 0; round < 2; round++) {
			teleport(292);
			set("energy", Integer.valueOf(50));
			until("screenState", 19, 6000);
			if (round == 0) {
				key(FIRE); // retry
				until("screenState", 17, 3000);
				// Retry restarts the level with full energy at the start x.
				assertEquals(1024, i("energy"));
				assertEquals(27, i("playerX"));
			} else {
				keys(DOWN, 1);
				key(FIRE);
				assertEquals("Quit to the main menu?", ((String[]) get("labels"))[0]);
				key(FIRE);
				until("screenState", 7, 3000);
			}
		}
	}

	@Test
	public void aFallingCrateVibrates() throws Throwable {
		set("unlockedLevels", Integer.valueOf(7));
		play(2, 0);
		assertEquals("vibration on (record 2.n)", 1, i("vibrationEnabled"));
		// Marks where this test's output begins in out.
		int from = out.length();
		call("setState", Integer.valueOf(0), Integer.valueOf(1)); // nothing in play sets a crate shaking
		untilAt("objectStates", 0, 5, 2000); // shook, fell, landed, broke
		Thread.sleep(100);
		// Searches only what was printed after from.
		assertTrue(out.substring(from), out.substring(from).indexOf("Vibration.start(1, 100)") >= 0);
	}
}
