/*
 * Passes handleError exceptions whose messages are "code;text", plain text or null, in order, and
 * checks the static errorMessage each gives. errorCode still holds 404 after the two cases that
 * carry no code.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

public class GameRoomHandleErrorTest {

	@Test
	public void handleErrorShowsEachCodesMessage() throws Exception {
		Phone.device();
		String[][] cases = {
			{ "2004;Invalid_rating", "Invalid rating." },
			{ "5053;No_scores_yet", "User stats not available." },
			{ "2010;x", "Unknown error." },
			{ "2012;java.net.ConnectException", "No network connection at this time, please retry later." },
			{ "5012;Player_not_registered", "Player not registered." },
			{ "404;404 Not Found", "404 Not Found." },
			{ "Leaderboard not available", "Leaderboard not available." },
			{ null, "Cause Unknown. Please try again." } };
		// The cases share GameMenuCanvas's static fields, so their order matters for the final
		// errorCode check.
		for (int i = 0; i < cases.length; i++) {
			GameMenuCanvas.handleError(new Exception(cases[i][0]));
			assertEquals(cases[i][1], GameMenuCanvas.errorMessage);
		}
		assertEquals(404, GameMenuCanvas.errorCode);
	}
}
