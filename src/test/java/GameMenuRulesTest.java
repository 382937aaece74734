/*
 * Checks the game screen's internals directly by reflection: the byte layout of the settings and
 * progress records and how they read back, string table loading, the menu table's line navigation,
 * and text wrapping with scrolling. Each test starts from the main menu, then puts a plain Form in
 * front so the game's thread idles while the test calls its methods.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the menus rest on, through the game's own code (its thread idle behind another screen). */
public class GameMenuRulesTest extends GameMenuBaseTest {

	private void startIdle() throws Exception {
		startToMainMenu(null);
		// Making another Displayable current hides the game screen, and the 400 ms sleep lets that
		// take effect before any field is changed.
		Display.getDisplay(m).setCurrent(new Form("idle"));
		Thread.sleep(400);
	}

	private static Object[] args(int a) {
		return new Object[] { new Integer(a) };
	}

	@Test
	public void recordsLayoutAndReadingBack() throws Exception {
		startIdle();
		set("soundEnabled", Boolean.TRUE);
		set("vibrationEnabled", Boolean.FALSE);
		set("soundDefault", Boolean.TRUE);
		set("difficulty", new Integer(16));
		set("languageIndex", new Integer(2));
		call("saveSettings", new Object[0]);
		// Settings record 2 is seven bytes: 3, the length 7, then sound, vibration, sound default,
		// difficulty and language index, one byte each, with booleans as 1 or 0.
		assertBytes(new int[] { 3, 7, 1, 0, 1, 16, 2 }, record(2));

		set("blackSuit", Boolean.TRUE);
		set("lastPlayedLevel", new Integer(3));
		set("unlockedLevels", new Integer(5));
		short[] scores = (short[]) get("levelScores");
		scores[0] = 1234;
		scores[6] = 300;
		call("saveGameData", new Object[0]);
		byte[] data = record(1);
		assertEquals(27, data.length);
		// Progress record 1 is 27 bytes: 3, the length 27, black suit, last played level and
		// unlocked levels, then scores as big-endian shorts from byte 5, so 1234 is stored as
		// 0x04, 0xd2.
		assertBytes(new int[] { 3, 27, 1, 3, 5, 0x04, 0xd2 }, new byte[] { data[0], data[1], data[2], data[3], data[4], data[5], data[6] });
		// Score 6 starts at byte 5 + 6 × 2 = 17, so 300 reads back from bytes 17 and 18 as (1 <<
		// 8) | 44.
		assertEquals("last score, big-endian", 300, ((data[17] & 0xff) << 8) | (data[18] & 0xff));

		// other values in memory, then the game's loaders read the records back
		set("soundEnabled", Boolean.FALSE);
		set("difficulty", new Integer(15));
		set("languageIndex", new Integer(0));
		set("blackSuit", Boolean.FALSE);
		set("lastPlayedLevel", new Integer(1));
		set("unlockedLevels", new Integer(1));
		scores[0] = 0;
		scores[6] = 0;
		call("loadSettings", new Object[0]);
		call("loadGameData", new Object[0]);
		assertEquals(Boolean.TRUE, get("soundEnabled"));
		assertEquals(16, num("difficulty"));
		assertEquals(2, num("languageIndex"));
		assertEquals(Boolean.TRUE, get("blackSuit"));
		assertEquals(5, num("unlockedLevels"));
		assertEquals("play resumes at the last level", 3, num("currentLevel"));
		assertEquals(1234, scores[0]);
		assertEquals(300, scores[6]);

		// a record of another layout: defaults, written again in the right one
		call("saveRecordBlob", new Object[] { new Integer(2), new byte[] { 3, 6, 1, 1, 1, 16 } });
		// The record's length byte is 6, so loadSettings falls back to sound off and difficulty
		// 15. The rewritten record keeps language 2, the value still in memory from the load
		// above.
		call("loadSettings", new Object[0]);
		assertEquals(Boolean.FALSE, get("soundEnabled"));
		assertEquals(15, num("difficulty"));
		assertBytes(new int[] { 3, 7, 0, 0, 1, 15, 2 }, record(2));

		// "-9": [music, effects, hints], kept by the platform's settings code
		call("setEffectsOn", new Object[] { Boolean.TRUE });
		// Byte 1 follows setEffectsOn, 1 for true and 0 for false, and the record stays three
		// bytes long.
		assertEquals(1, record(-9)[1]);
		call("setEffectsOn", new Object[] { Boolean.FALSE });
		assertEquals(3, record(-9).length);
		assertEquals(0, record(-9)[1]);
		// Each record id lives in its own record store, named by the id with ".0" appended.
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).containsAll(java.util.Arrays.asList(new String[] { "-9.0", "1.0", "2.0" })));
	}

	@Test
	public void stringTableLoading() throws Exception {
		startIdle();
		InputStream in = GameMenuRulesTest.class.getResourceAsStream("/EN.utf");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads the whole file to count its '[' characters, because the table size is checked
		// against that count.
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		byte[] file = out.toByteArray();
		int brackets = 0;
		for (int i = 0; i < file.length; i++) {
			brackets += file[i] == '[' ? 1 : 0;
		}
		call("loadStringResource", new Object[] { "EN.utf" });
		// The field is read from the superclass because GameScreen declares a second, unused field
		// of the same name that would shadow it.
		java.lang.reflect.Field f = gs.getClass().getSuperclass().getDeclaredField("strings"); // GameScreen has an unused one too
		f.setAccessible(true);
		Object[] table = (Object[]) f.get(gs);
		assertEquals("one entry a '[' plus one", brackets + 1, table.length);
		// Table entries match the file's CRLF-separated lines one for one, and the last line is
		// left out of the comparison.
		String[] lines = new String(file, "UTF-8").split("\r\n");
		assertTrue(lines.length >= 296);
		for (int i = 0; i < lines.length - 1; i++) {
			assertEquals("line " + i, lines[i], table[i]);
		}
		// Entry 75 holds a non-ASCII ç, which comes out right only if the bytes are decoded as
		// UTF-8.
		assertEquals("read as UTF-8", "Fran\u00e7ais", table[75]);

		call("loadMenuStrings", new Object[] { "EN.utf" });
		Object[] yesNo = (Object[]) get("soundPromptItems");
		Object[] options = (Object[]) get("optionsItems");
		Object[] help = (Object[]) get("helpItems");
		assertArrayEquals(new Object[] { "YES", "NO", "EASY", "NORMAL", "HARD", "SOUND: ON", "LANGUAGE", "RESET PROGRESS", "BACK",
				"HOW TO PLAY", "BACK", "SOUND: OFF" }, new Object[] { yesNo[0], yesNo[1], ((Object[]) get("difficultyItems"))[0],
				((Object[]) get("difficultyItems"))[1], ((Object[]) get("difficultyItems"))[2], options[0], options[1], options[2],
				options[3], help[0], help[1], ((Object[]) get("altLabels"))[0] });
		// titles, soft keys, prompts and texts the menus show
		int[] shown = { 3, 4, 5, 6, 9, 14, 20, 25, 36, 46, 48, 49, 50, 66, 67, 68, 70, 87 };
		for (int i = 0; i < shown.length; i++) {
			assertTrue("string " + shown[i], text(shown[i]).length() > 0);
		}

		// a placeholder is replaced once: each text holds %1 and %2 at most once
		assertEquals("Press 2, then %2", call("replacePlaceholder", new Object[] { "Press %2, then %2", "2", "%2" }));
		// indexOf equals lastIndexOf when a placeholder occurs once or not at all, since both are
		// then -1. A null entry is checked as an empty string.
		for (int i = 0; i < table.length; i++) {
			String s = table[i] == null ? "" : (String) table[i];
			assertTrue("string " + i, s.indexOf("%1") == s.lastIndexOf("%1") && s.indexOf("%2") == s.lastIndexOf("%2"));
		}
	}

	@Test
	public void menuTableNavigation() throws Exception {
		startIdle();
		int[] table = (int[]) get("menuTable");
		// groups of lines, first..last, and the lines the game hides (vibration and music)
		int[][] groups = { { 0, 5 }, { 6, 11 }, { 12, 14 }, { 15, 16 }, { 17, 23 }, { 24, 26 }, { 27, 29 } };
		boolean[] hidden = new boolean[table.length];
		hidden[7] = hidden[8] = hidden[20] = hidden[21] = true;
		for (int g = 0; g < groups.length; g++) {
			int first = groups[g][0], last = groups[g][1];
			// Movement is clamped at a group's ends: up from the first line and down from the last
			// line return the same index.
			assertEquals("up from the first line", first, num2("prevMenuLine", first));
			assertEquals("down from the last line", last, num2("nextMenuLine", last));
			int previous = first;
			for (int i = first + 1; i <= last; i++) {
				if (hidden[i]) {
					continue;
				}
				assertEquals("down from " + previous, i, num2("nextMenuLine", previous));
				assertEquals("up from " + i, previous, num2("prevMenuLine", i));
				assertEquals("first line of the group of " + i, first, ((Integer) call("pageTopLine", args(i))).intValue());
				previous = i;
			}
		}
		assertEquals("Easy", text(table[27] & 0xff));
		assertEquals("Hard", text(table[29] & 0xff));
	}

	private int num2(String method, int index) throws Exception {
		return ((Integer) call(method, args(index))).intValue();
	}

	@Test
	public void textWrappingAndScrolling() throws Exception {
		startIdle();
		String first = "Spider-Man swings over the rooftops of the city at night, and thugs run from the web he shoots";
		((Object[]) get("labels"))[0] = first + "|Short line";
		// Lays out labels[0] at width 100 and page height 30, the two values the checks below
		// compare against.
		call("layoutText", new Object[] { new int[] { -3 }, new byte[] { 17 }, new Integer(10), new Integer(25), new Integer(100),
				new Integer(30), Boolean.FALSE, Boolean.TRUE, new Integer(0) });
		String[] lines = (String[]) get("lineText");
		int count = num("lineTotal");
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < count - 1; i++) {
			// Each line fits within 100 in summed character widths, and the lines join back with
			// single spaces into the sentence, so breaks fall only at spaces, and those spaces are
			// dropped.
			int width = 0; // as the game measures: the sum of the widths of the characters
			for (int c = 0; c < lines[i].length(); c++) {
				width += ((Integer) call("charWidth", new Object[] { new Character(lines[i].charAt(c)) })).intValue();
			}
			assertTrue("fits: " + lines[i], width <= 100);
			assertFalse("no space at the ends: '" + lines[i] + "'", lines[i].startsWith(" ") || lines[i].endsWith(" "));
			joined.append(i > 0 ? " " : "").append(lines[i]);
		}
		assertEquals("whole words, in order", first, joined.toString());
		assertEquals("'|' starts a line", "Short line", lines[count - 1]);
		assertEquals(count * num("lineHeight"), num("totalHeight"));
		assertEquals(num("totalHeight") - 30, num("scrollMax"));
		assertEquals(Boolean.TRUE, get("showScrollbar"));

		set("frameTicks", new Integer(20));
		// startScroll returns 1 when a scroll starts and 0 when there is nowhere to go. An amount
		// of 10 moves by 10, an amount of 0 moves all the way, and a true first argument scrolls
		// up.
		assertEquals(1, ((Integer) call("startScroll", new Object[] { Boolean.FALSE, new Integer(10) })).intValue());
		scrollToRest();
		assertEquals("by an amount", 10, num("scrollPos"));
		call("startScroll", new Object[] { Boolean.FALSE, new Integer(0) });
		scrollToRest();
		assertEquals("to the end", num("scrollMax"), num("scrollPos"));
		assertEquals("no further", 0, ((Integer) call("startScroll", new Object[] { Boolean.FALSE, new Integer(0) })).intValue());
		call("startScroll", new Object[] { Boolean.TRUE, new Integer(0) });
		scrollToRest();
		assertEquals("back to the top", 0, num("scrollPos"));

		((Object[]) get("labels"))[0] = "Short";
		call("layoutText", new Object[] { new int[] { -3 }, new byte[] { 17 }, new Integer(10), new Integer(25), new Integer(100),
				new Integer(30), Boolean.FALSE, Boolean.TRUE, new Integer(0) });
		assertEquals(Boolean.FALSE, get("showScrollbar"));
		assertEquals("nothing to scroll", 0, ((Integer) call("startScroll", new Object[] { Boolean.FALSE, new Integer(0) })).intValue());
	}

	private void scrollToRest() throws Exception {
		// Advances the scroll by calling scrollTick directly until scrolling clears. The cap of
		// 1000 calls makes a scroll that never ends fail the assertion instead of hanging.
		for (int i = 0; i < 1000 && Boolean.TRUE.equals(get("scrolling")); i++) {
			call("scrollTick", new Object[0]);
		}
		assertEquals(Boolean.FALSE, get("scrolling"));
	}
}
