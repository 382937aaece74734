import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Game over, "Exit game", "Yes": the game ends (its own phone, as nothing runs after it). */
public class GamePlayExitTest {

	@BeforeClass
	public static void phone() throws Throwable {
		// Uses GamePlayTest's phone and its static game screen.
		GamePlayTest.phone();
	}

	@Test
	public void gameOverExitEndsTheGame() throws Throwable {
		GamePlayTest.play(1, 0);
		// At 292 the first thug is in play. The low energy below soon ends the game.
		GamePlayTest.teleport(292);
		GamePlayTest.set("energy", Integer.valueOf(50));
		GamePlayTest.until("screenState", 19, 6000);
		// Two DOWNs reach "Exit game" in the game over menu.
		GamePlayTest.keys(GamePlayTest.DOWN, 2);
		GamePlayTest.key(GamePlayTest.FIRE);
		assertEquals("Exit the game?", ((String[]) GamePlayTest.get("labels"))[0]);
		GamePlayTest.display().keyPressed(GamePlayTest.FIRE); // "Yes" (no release: the MIDlet is gone by then)
		GamePlayTest.until("destroyed", 1, 2000);
	}
}
