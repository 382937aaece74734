/*
 * Checks HttpRequestThread's private parseResponse, reached by reflection, on answers in the
 * server's line format. The first line becomes msgType, and name=value lines become entries typed
 * by an optional :I, :J, :S, :B or :Z suffix. Braces nest a Hashtable, parentheses hold a Vector
 * of comma-separated Hashtables, and an indented line continues the previous value. Error answers
 * and malformed text come back either as a table holding a code or as an exception whose message
 * is "code;description".
 */
package gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** HttpRequestThread's answer parser: "message"/"error", typed fields, name{...}, name(... , ...), continuation lines. */
public class HttpRequestThreadParserTest {

	static Hashtable parse(String answer, boolean throwOnError) throws Exception {
		// The third argument is the expected method key, vt10 here.
		Method m = HttpRequestThread.class.getDeclaredMethod("parseResponse", new Class[] { String.class, boolean.class, String.class });
		m.setAccessible(true);
		try {
			return (Hashtable) m.invoke(null, new Object[] { answer, Boolean.valueOf(throwOnError), "vt10" });
		} catch (InvocationTargetException e) {
			// The exception is unwrapped so callers see the parser's own exception and message,
			// not the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Returns the message of the exception that parsing throws even with throwOnError false, and
	 * fails the test if nothing is thrown.
	 */
	static String failure(String answer) {
		try {
			parse(answer, false);
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("no exception for " + answer);
		return null;
	}

	@Test
	public void typedFieldsNestedTablesVectorsAndContinuationLines() throws Exception {
		// The text value shows how continuation works: " second" is joined with a newline and
		// loses its leading space, and the blank line after it is skipped.
		Hashtable h = parse("message\nmethodKey=vt10\ns=a b\ni:I=7\nj:J=8000000000\nsh:S=-3\nb:B=5\nz:Z=true\n"
				+ "text=first\n second\n\nhigh{\nscore:I=900\n}\nleaders(\nrank:I=1\nname=Bob\n,\nrank:I=2\nname=Mary\n)\nlast=x\n", false);
		assertEquals("message", h.get("msgType"));
		assertEquals("vt10", h.get("methodKey"));
		assertEquals("a b", h.get("s"));
		assertEquals(new Integer(7), h.get("i"));
		assertEquals(new Long(8000000000L), h.get("j"));
		assertEquals(new Short((short) -3), h.get("sh"));
		assertEquals(new Byte((byte) 5), h.get("b"));
		assertEquals(Boolean.TRUE, h.get("z"));
		assertEquals("first\nsecond", h.get("text"));
		assertEquals(new Integer(900), ((Hashtable) h.get("high")).get("score"));
		Vector leaders = (Vector) h.get("leaders");
		assertEquals(2, leaders.size());
		assertEquals("Mary", ((Hashtable) leaders.elementAt(1)).get("name"));
		assertEquals(new Integer(1), ((Hashtable) leaders.elementAt(0)).get("rank"));
		assertEquals("x", h.get("last"));
	}

	@Test
	public void errorAnswers() throws Exception {
		String answer = "error\nmethodKey=vus\ncode=5053\ndescription=No_scores_yet\n";
		Hashtable h = parse(answer, false);
		assertEquals("error", h.get("msgType"));
		assertEquals("5053", h.get("code"));
		assertEquals("No_scores_yet", h.get("description"));
		try {
			// With throwOnError true the same answer throws, and its message joins code and
			// description with ';'.
			parse(answer, true);
			fail();
		} catch (Exception e) {
			assertEquals("5053;No_scores_yet", e.getMessage());
		}
		// An error answer without a description yields code 2002 instead of its own 5053.
		assertEquals("2002", parse("error\nmethodKey=vus\ncode=5053\n", false).get("code"));
	}

	@Test
	public void malformedAnswers() throws Exception {
		// A bare first line with no newline gives code 2002 and an HTML page gives 2003; both are
		// returned in the table rather than thrown.
		assertEquals("2002", parse("message", false).get("code"));
		assertEquals("2003", parse("<html>\n</html>\n", false).get("code"));
		assertEquals("2002;Unrecognized response from server", failure("message\nname=Bob\n"));
		assertEquals("2002;Response not formatted properly.", failure("message\nmethodKey=vt10\ngarbage\n"));
		// A last line without its closing newline is rejected like a line with no '='.
		assertEquals("2002;Response not formatted properly.", failure("message\nmethodKey=vt10\nname=Bob"));
		failure("message\nmethodKey=vt10\nhigh{\nscore:I=900\n");
		failure("message\nmethodKey=vt10\nn:I=many\n");
	}
}
