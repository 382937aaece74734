/*
 * Logs in a registered user "Mary" once in setup, with two scores on the server. Every menu test
 * starts and ends on GAMEROOM, so the shared MIDlet is left where the next test needs it, whatever
 * order JUnit picks. Other tests call the MIDlet's public methods by reflection and check the
 * requests they send in the server log. The last one checks that an answer arriving after a
 * request's timeout is not taken for the next request's answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import phone.Phone;

/** The game room's menu for a saved user, from GAMEROOM back to GAMEROOM; and GCMIDlet's calls that the menu does not make. */
public class GameRoomMenuTest extends GameRoomTest {
	static MIDlet m;

	@BeforeClass
	public static void savedUserWithScoresInTheGameRoom() throws Exception {
		startServer(port = freePort());
		register(port, "Mary");
		m = start(port);
		key(m, FIRE);
		// The first FIRE picks the saved user on LOGIN and the second passes Welcome Back.
		key(m, FIRE);
		lines(m, GAMEROOM);
		submitScore("Mary", 700, true, null, 1);
		submitScore("Bob", 900, true, null, 1);
	}

	static Object call(String name, Class[] types, Object[] args) throws Exception {
		// getMethod matches the exact parameter types, so primitives and boxed types must be given
		// as the method declares them.
		return m.getClass().getMethod(name, types).invoke(m, args);
	}

	static Hashtable submitScore(String name, long score, boolean wait, Hashtable data, int subgame) throws Exception {
		// The subgame is declared as Integer, not int, so it is passed as Integer.class.
		return (Hashtable) call("submitScore", new Class[] { String.class, long.class, boolean.class, Hashtable.class, Integer.class },
				new Object[] { name, new Long(score), Boolean.valueOf(wait), data, new Integer(subgame) });
	}

	@Test
	public void leaderboardAfterScoresWereSent() throws Exception {
		key(m, FIRE);
		// Screen 4 lists players by score, highest first.
		assertEquals("[Leaderboard, 1. Bob, 900, 2. Mary, 700, Best Rank: 1, Best Score: 900, null]", lines(m, 4));
		key(m, FIRE);
		lines(m, GAMEROOM);
	}

	@Test
	public void rateWithAComment() throws Exception {
		key(m, DOWN);
		key(m, FIRE);
		lines(m, 5);
		key(m, DOWN);
		key(m, DOWN);
		key(m, FIRE);
		lines(m, 6);
		type(m, "Fun game");
		key(m, FIRE);
		// Screen 7 confirms the rating of 8 that this key sequence chose.
		assertEquals("[gameroom, You have rated, this game: 8, Thank you for,  your feedback.]", lines(m, 7));
		assertTrue(serverLog(), serverLog().contains("rating=8, comments=Fun game,"));
		key(m, FIRE);
		lines(m, GAMEROOM);
	}

	@Test
	public void rateWithACommentBeyondLatin1() throws Exception {
		call("submitRating", new Class[] { short.class, String.class, boolean.class }, new Object[] { new Short((short) 9), "It\u2019s fun", Boolean.TRUE });
		// U+2019 is outside Latin-1 and reaches the server as '?'.
		assertTrue(serverLog(), serverLog().contains("rating=9, comments=It?s fun,"));
	}

	@Test
	public void recommend() throws Exception {
		key(m, DOWN);
		key(m, DOWN);
		key(m, FIRE);
		assertEquals("[Recommend Game, Thank You, For Recommending, The Game]", lines(m, 8));
		// Recommending sends a rating of 10 with empty comments.
		assertTrue(serverLog(), serverLog().contains("rating=10, comments=,"));
		key(m, FIRE);
		lines(m, GAMEROOM);
	}

	@Test
	public void myStats() throws Exception {
		key(m, UP);
		key(m, FIRE);
		// Avg. Score 800 = (900 + 700) / 2 over the 2 games.
		assertEquals("[Mary, Best Rank: 1, Best Score: 900, Worst Score: 700, Avg. Score: 800, Games Played: 2]", lines(m, 9));
		key(m, BACK);
		lines(m, GAMEROOM);
	}

	@Test
	public void gcMidletCallsTheMenuDoesNotMakeWorkAgainstTheStandIn() throws Exception {
		call("setTestMode", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
		assertEquals(Boolean.TRUE, call("isPlayerRegistered", new Class[0], new Object[0]));
		assertEquals("Mary", call("getPlayerName", new Class[] { boolean.class }, new Object[] { Boolean.TRUE }));
		call("setTestMode", new Class[] { boolean.class }, new Object[] { Boolean.FALSE });
		assertTrue(serverLog(), serverLog().contains("/getPN x-up-subno=5550100 {ident=5550100, class=spiderman3MIDlet"));

		Hashtable data = new Hashtable();
		data.put("level", "3");
		assertEquals(new Integer(1), submitScore("Zed", 500, true, data, 2).get("rank"));
		assertTrue(serverLog(), serverLog().contains("score=500, level=3, sgcode=2,"));
		// Without wait the call returns null at once.
		assertNull(submitScore("Zed", 400, false, null, 2));
		Vector leaders = (Vector) call("getLeaders", new Class[] { boolean.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class },
				new Object[] { Boolean.TRUE, new Integer(2), new Integer(1), new Integer(1), new Integer(0), new Integer(0) });
		assertEquals(1, leaders.size());
		assertEquals(new Integer(2), ((Hashtable) leaders.elementAt(0)).get("rank"));
		Hashtable stats = (Hashtable) call("getSubgameStatus", new Class[] { boolean.class, Integer.class }, new Object[] { Boolean.TRUE, new Integer(2) });
		assertEquals("1", stats.get("bestRank"));
		// A low score of 400 shows that the request sent without waiting still arrived.
		assertEquals(new Integer(400), ((Hashtable) stats.get("lowScore")).get("score"));
		assertTrue(((Hashtable) call("getRatings", new Class[] { boolean.class }, new Object[] { Boolean.TRUE })).get("count") instanceof Integer);
		call("clearPendingRequests", new Class[0], new Object[0]);

		// an asynchronous error answer reaches handleResponse, which shows it through handleError
		call("getSubgameStatus", new Class[] { boolean.class, Integer.class }, new Object[] { Boolean.FALSE, new Integer(7) });
		for (int i = 0; i < 30 && menu(m, "errorMessage") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("User stats not available.", menu(m, "errorMessage"));
		key(m, FIRE);
		assertNull(menu(m, "errorMessage"));
		lines(m, GAMEROOM);
	}

	@Test
	public void anAnswerThatComesAfterItsTimeoutIsNotTheNextRequestsAnswer() throws Exception {
		// Port 0 lets the system pick any free port.
		HttpServer slow = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			try {
				// Answers only after 31 s, later than the worker's timeout, since the request
				// fails with the timeout error.
				Thread.sleep(31000);
			} catch (InterruptedException e) {
			}
			byte[] b = "message\nmethodKey=late\n".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		slow.start();
		Object worker = Phone.get(m, "connectionThread");
		try {
			Phone.call(worker, "sendRequest", new Object[] { "late", "", "http://127.0.0.1:" + slow.getAddress().getPort() + "/late", Boolean.TRUE });
			fail();
		} catch (Exception e) {
			assertEquals("2012;Timed out waiting for response", e.getMessage());
		}
		// The reply must be getPN's own, not the late answer marked methodKey=late.
		Hashtable name = (Hashtable) Phone.call(worker, "sendRequest", new Object[] { "getPN", "", "http://127.0.0.1:" + port + "/glapi/getPN", Boolean.TRUE });
		assertEquals("getPN", name.get("methodKey"));
		slow.stop(0);
	}
}
