/*
 * Plays the game's menus on an emulated phone with key presses and checks the game screen's fields
 * and saved records after each step. It covers the splash, sound prompt, main menu, options with
 * sound and reset progress, help scrolling, about, exit, cheat keys, and the language menus driven
 * by the JAD's lang property. Three tests restart the MIDlet with its records kept, to show that
 * settings, progress and language survive.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu-side jobs of the game screen, each played with keys on the emulated phone. */
public class GameMenuTest extends GameMenuBaseTest {

	@Test
	public void splashShowsThenAKeyGoesOnToTheSoundPrompt() throws Exception {
		start(null);
		waitFor(SPLASH, 5000);
		assertEquals("the loading screen drew the splash frames", 1, num("levelId"));
		assertNotNull(get("menuItems"));
		assertNotNull("the splash picture", get("backgroundImage"));
		Thread.sleep(300);
		// 300 ms is well inside the 2 s the splash stays, so the state must still be SPLASH.
		assertEquals("the picture stays until a key or its 2 s are up", SPLASH, state());
		// Key code 48 is the '0' key, pressed here only to end the splash.
		phone.Phone.press(m, 48, 0);
		waitFor(SOUND_PROMPT, 1000);
		assertEquals("Enable sound?", text(num("headerTextId")));
	}

	@Test
	public void soundPromptYes() throws Exception {
		startToPrompt(null);
		assertEquals(SOUND_PROMPT, state());
		// With sound off, the prompt preselects No (index 1), and no track is playing or pending.
		assertEquals("sound off at first: No is chosen", 1, num("soundPromptSelection"));
		assertEquals("sound off: no track", -1, track());
		key(UP);
		assertEquals(0, num("soundPromptSelection"));
		key(FIRE);
		waitFor(MAIN_MENU, 2000);
		assertEquals(Boolean.TRUE, get("soundEnabled"));
		// The settings record is written a frame after the choice, so this polls up to 10 s for
		// its sound byte to become 1.
		for (int t = 0; t < 10000 && (record(2) == null || record(2)[2] != 1); t += 20) {
			Thread.sleep(20); // saved a frame later, which the first sound may hold up
		}
		assertEquals("sound on: the theme", 0, track());
		assertEquals("saved", 1, record(2)[2]);
	}

	/** The track the game's music player plays or is asked for (-1: none). */
	int track() throws Exception {
		Object host = get("host");
		int pending = ((Integer) phone.Phone.get(host, "pendingIndex")).intValue();
		return pending >= 0 ? pending : ((Integer) phone.Phone.get(host, "currentIndex")).intValue();
	}

	@Test
	public void soundPromptNo() throws Exception {
		startToPrompt(null);
		key(UP);
		key(DOWN);
		assertEquals(1, num("soundPromptSelection"));
		key(FIRE);
		waitFor(MAIN_MENU, 2000);
		assertEquals(Boolean.FALSE, get("soundEnabled"));
		assertEquals("saved", 0, record(2)[2]);
	}

	@Test
	public void mainMenu() throws Exception {
		startToMainMenu(null);
		assertEquals("SPIDER-MAN 3", text(num("headerTextId")).toUpperCase());
		Object[] items = (Object[]) get("mainMenuItems");
		assertArrayEquals(new String[] { "PLAY", "OPTIONS", "HELP", "ABOUT", "EXIT" }, new Object[] { items[0], items[1], items[2], items[3], items[4] });
		keys(new int[] { DOWN, DOWN, DOWN, DOWN, DOWN });
		assertEquals("stops at the last line", 4, num("mainMenuSelection"));
		keys(new int[] { UP, UP, UP, UP, UP });
		assertEquals(0, num("mainMenuSelection"));
		key(FIRE);
		assertEquals("Play opens the difficulty menu", DIFFICULTY, state());
	}

	@Test
	public void optionsSoundOnOffAndResetProgress() throws Exception {
		startToMainMenu(null);
		keys(new int[] { DOWN, FIRE });
		assertEquals(OPTIONS, state());
		assertEquals("SOUND: OFF", ((Object[]) get("altLabels"))[0]);
		key(FIRE);
		assertEquals(Boolean.TRUE, get("soundEnabled"));
		assertEquals("saved on", 1, record(2)[2]);
		assertEquals("SOUND: ON", ((Object[]) get("optionsItems"))[0]);
		key(FIRE);
		assertEquals(Boolean.FALSE, get("soundEnabled"));
		assertEquals("saved off", 0, record(2)[2]);
		// some progress, then Reset progress: No keeps it, Yes clears it
		set("unlockedLevels", new Integer(5));
		((short[]) get("levelScores"))[0] = 1234;
		// With a single language the Language line is skipped, so one DOWN from Sound lands on
		// Reset progress.
		keys(new int[] { DOWN, FIRE });
		assertEquals(PROMPT, state());
		assertEquals("Reset all progress?", ((Object[]) get("labels"))[0]);
		// SOFT_RIGHT answers No and leaves progress as it was. FIRE reopens the prompt, still on
		// that line, and SOFT_LEFT then answers Yes.
		key(SOFT_RIGHT);
		assertEquals(OPTIONS, state());
		assertEquals(5, num("unlockedLevels"));
		key(FIRE);
		key(SOFT_LEFT);
		waitFor(OPTIONS, 2000);
		assertEquals(1, num("unlockedLevels"));
		assertEquals(0, ((short[]) get("levelScores"))[0]);
		// Byte 4 of the progress record is the unlocked level count, back to 1 after the reset.
		assertEquals("saved", 1, record(1)[4]);
		keys(new int[] { DOWN, FIRE });
		assertEquals("Back", MAIN_MENU, state());
	}

	@Test
	public void helpScrolls() throws Exception {
		startToMainMenu(null);
		keys(new int[] { DOWN, DOWN, FIRE });
		assertEquals(HELP_MENU, state());
		assertEquals("HOW TO PLAY", ((Object[]) get("helpItems"))[0]);
		key(FIRE);
		assertEquals(HELP_TEXT, state());
		assertEquals("How to play", text(num("headerTextId")));
		String[] lines = (String[]) get("lineText");
		for (int i = 0; i < lines.length; i++) {
			assertFalse("placeholder left in: " + lines[i], lines[i].indexOf('%') >= 0);
		}
		assertTrue("longer than the page", num("scrollMax") > 0);
		key(DOWN);
		assertTrue("scrolling down", num("scrollPos") > 0);
		// One DOWN press keeps scrolling until scrollPos reaches scrollMax, and one UP brings it
		// back to 0.
		waitUntil("scrollPos", num("scrollMax"), 3000); // a press scrolls on to the end
		key(UP);
		waitUntil("scrollPos", 0, 3000); // and back to the top
		key(SOFT_RIGHT);
		assertEquals(HELP_MENU, state());
		keys(new int[] { DOWN, FIRE });
		assertEquals(MAIN_MENU, state());
	}

	@Test
	public void aboutShowsTheVersionFromTheJad() throws Exception {
		startToMainMenu(null);
		keys(new int[] { DOWN, DOWN, DOWN, FIRE });
		assertEquals(ABOUT, state());
		assertEquals("About", text(num("headerTextId")));
		String version = "Version " + m.getAppProperty("MIDlet-Version");
		assertEquals("Version 1.0.0", version);
		assertTrue(java.util.Arrays.asList((Object[]) get("lineText")).contains(version));
		key(SOFT_RIGHT);
		assertEquals(MAIN_MENU, state());
	}

	@Test
	public void exitPrompt() throws Exception {
		startToMainMenu(null);
		// SOFT_RIGHT on the main menu opens the same exit prompt as the EXIT line, with Yes on the
		// left soft key and No on the right.
		key(SOFT_RIGHT);
		assertEquals(PROMPT, state());
		assertEquals("Exit the game?", ((Object[]) get("labels"))[0]);
		assertEquals("Yes", text(num("leftSoftKeyTextId")));
		assertEquals("No", text(num("rightSoftKeyTextId")));
		key(SOFT_RIGHT);
		assertEquals(MAIN_MENU, state());
		keys(new int[] { DOWN, DOWN, DOWN, DOWN, FIRE });
		assertEquals(PROMPT, state());
		key(SOFT_LEFT);
		Thread.sleep(300);
		assertEquals("the game ends", Boolean.TRUE, get("destroyed"));
		assertNotNull("settings saved", record(2));
		assertNotNull("progress saved", record(1));
	}

	@Test
	public void settingsAndProgressKeptAcrossARestart() throws Exception {
		String jad = "cheat: 1\n";
		startToPrompt(jad);
		keys(new int[] { UP, FIRE });
		waitFor(MAIN_MENU, 2000);
		// Key codes 57 then 49 three times are '9', '1', '1', '1', the cheat that unlocks all 7
		// levels when the JAD has cheat: 1.
		keys(new int[] { 57, 49, 49, 49 });
		assertEquals(7, num("unlockedLevels"));
		keys(new int[] { SOFT_RIGHT, SOFT_LEFT });
		Thread.sleep(300);
		assertEquals(Boolean.TRUE, get("destroyed"));
		// The saved settings are sound on, vibration off, sound default 1, difficulty 15 and
		// language 0. The saved progress is black suit 0, last level 1 and 7 unlocked.
		assertBytes(new int[] { 3, 7, 1, 0, 1, 15, 0 }, record(2));
		byte[] progress = record(1);
		assertEquals(27, progress.length);
		assertBytes(new int[] { 3, 27, 0, 1, 7 }, new byte[] { progress[0], progress[1], progress[2], progress[3], progress[4] });

		restart(jad);
		waitFor(SOUND_PROMPT, 10000);
		assertEquals("sound kept", Boolean.TRUE, get("soundEnabled"));
		// The sound prompt still opens after a restart, but the kept sound setting makes Yes
		// (index 0) the preselected answer.
		assertEquals("so Yes is chosen", 0, num("soundPromptSelection"));
		assertEquals("unlocked levels kept", 7, num("unlockedLevels"));
		assertEquals(15, num("difficulty"));
	}

	@Test
	public void cheatKeysOnlyWithTheCheatProperty() throws Exception {
		startToMainMenu(null);
		keys(new int[] { 57, 49, 49, 49 });
		assertEquals("no cheat property: nothing", 1, num("unlockedLevels"));
		stop();

		startToMainMenu("cheat: 1\n");
		keys(new int[] { 57, 49, 49, 49 });
		assertEquals("9, 1, 1 then 1 unlocks every level", 7, num("unlockedLevels"));
		// Two FIREs pass Play and the difficulty menu to reach level select, where each RIGHT
		// moves one level up, from 1 to 3.
		keys(new int[] { FIRE, FIRE });
		assertEquals(LEVEL_SELECT, state());
		keys(new int[] { RIGHT, RIGHT });
		assertEquals("level select goes past level 1", 3, num("currentLevel"));
	}

	@Test
	public void languageMenuWhenTheLangPropertyNamesSeveralLanguages() throws Exception {
		// "lang" is one digit a language (1 English, 2 French, ... as languageLabels); EN.utf and FR.utf ship
		startToPrompt("lang: 12\n");
		assertEquals("first run: the language menu", FIRST_LANGUAGE, state());
		// Each digit of lang names one language, so "12" offers English then French and shows the
		// language menu before the sound prompt.
		assertEquals(2, num("languageCount"));
		Object[] names = (Object[]) get("languageNames");
		assertEquals("ENGLISH", names[0]);
		assertEquals("FRAN\u00c7AIS", names[1]);
		key(DOWN);
		assertEquals(1, num("languageSelection"));
		key(FIRE);
		assertEquals(SOUND_PROMPT, state());
		assertEquals("Activer le son ?", text(num("headerTextId")));
		// languageIndex keeps the language's number from the lang property, 2 for French, not its
		// position in the menu.
		assertEquals(2, num("languageIndex"));
		key(FIRE);
		waitFor(MAIN_MENU, 2000);
		assertEquals("saved", 2, record(2)[6]);
		assertEquals("JOUER", ((Object[]) get("mainMenuItems"))[0]);
		// Options now offers Language: its first line switches back to English
		keys(new int[] { DOWN, FIRE, DOWN, FIRE });
		assertEquals(LANGUAGE, state());
		key(FIRE);
		assertEquals(OPTIONS, state());
		assertEquals("PLAY", ((Object[]) get("mainMenuItems"))[0]);
		// chosen once: a restart goes straight to the sound prompt
		restart("lang: 12\n");
		waitFor(SOUND_PROMPT, 10000);
	}

	@Test
	public void languageChosenFromTheSecondPlaceIsLoadedAgainAfterARestart() throws Exception {
		startToPrompt("lang: 21\n");
		assertEquals("ENGLISH", ((Object[]) get("languageNames"))[1]);
		// With "21", English is the second entry. Choosing it and restarting still loads English,
		// so the saved language is found by its number, not its place in the list.
		keys(new int[] { DOWN, FIRE, FIRE });
		waitFor(MAIN_MENU, 2000);
		restart("lang: 21\n");
		waitFor(SOUND_PROMPT, 10000);
		assertEquals("English again", "PLAY", ((Object[]) get("mainMenuItems"))[0]);
	}
}
