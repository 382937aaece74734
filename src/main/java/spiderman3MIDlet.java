/*
 * Runs the game's MIDlet. The first startApp builds the game screen, reads any registered player
 * name and shows the menu on its login screen. Later lifecycle calls pass shown, hidden or exit
 * states to the game screen. Each online call (register, leaderboard, stats, rating) sits between
 * pushLoadingScreen and popLoadingScreen, and any exception goes to GameMenuCanvas.handleError
 * instead of to the caller.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import com.solviza.packaging.platform.common.EventQueueMIDlet;

import game.GameCanvas;

public class spiderman3MIDlet extends EventQueueMIDlet {
	static boolean loggedIn;
	boolean showProgressBar = true;
	Displayable gameScreen;

	public void startApp() throws MIDletStateChangeException {
		super.startApp();
		// gameScreen is null only on the first start, so this setup runs once and a later startApp
		// skips it.
		if (gameScreen == null) {
			gameScreen = new GameScreen(this);
			try {
				// A failed registration check is swallowed and leaves loggedIn false, and the
				// login screen still opens.
				if (isPlayerRegistered()) {
					GameMenuCanvas.userName = getPlayerName(false);
					loggedIn = true;
				}
			} catch (Exception ex) {
			}
			GameMenuCanvas.hasSavedUser = true;
			GameMenuCanvas menu = GameMenuCanvas.getInstance();
			menu.setMidlet(this);
			menu.returnToGameRoom = true;
			menu.setScreen(GameMenuCanvas.SCREEN_LOGIN);
			menu.startAnimation();
			Display.getDisplay(this).setCurrent(menu);
		} else if (gameScreen.isShown()) {
			// shown again after pauseApp: the game brings up its pause menu
			((GameScreen) gameScreen).setPauseState(GameCanvas.STATE_SHOWN);
		}
	}

	// the menu has made gameScreen current already
	public void startGame() {
		GameMenuCanvas.setAnimating(false);
	}

	public void pauseApp() {
		if (gameScreen != null) {
			((GameScreen) gameScreen).setPauseState(GameCanvas.STATE_HIDDEN);
		}
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		super.destroyApp(unconditional);
		// the game ends the program itself (STATE_EXIT), once it has been shown
		if (GameCanvas.started) {
			((GameScreen) gameScreen).setPauseState(GameCanvas.STATE_EXIT);
		}
	}

	public void handleResponse(Hashtable response) {
		if (MSG_TYPE_ERROR.equals(response.get("msgType"))) {
			GameMenuCanvas.handleError(new Exception(response.get("code") + ";" + response.get("description")));
		}
	}

	void registerUser(String name, String phone) {
		GameMenuCanvas.pushLoadingScreen();
		try {
			// A phone string that is empty or not a decimal long makes Long.parseLong throw, which
			// reaches handleError with loggedIn unchanged.
			registerPlayer(name, Long.parseLong(phone), true);
			loggedIn = true;
		} catch (Exception ex) {
			GameMenuCanvas.handleError(ex);
		} finally {
			// Because this is in finally, the loading screen is popped after success and after an
			// error alike.
			GameMenuCanvas.popLoadingScreen();
		}
	}

	Vector getLeaderboard(int leaderboardId, int start, int count, int filter, int time) {
		GameMenuCanvas.pushLoadingScreen();
		try {
			// Arguments go in the order id, count, start, filter, time. The null returned from the
			// catch below tells the caller the request failed.
			return getLeaders(true, new Integer(leaderboardId), new Integer(count), new Integer(start), new Integer(filter), new Integer(time));
		} catch (Exception ex) {
			GameMenuCanvas.handleError(ex);
			return null;
		} finally {
			GameMenuCanvas.popLoadingScreen();
		}
	}

	Hashtable getUserStats(int leaderboardId) {
		GameMenuCanvas.pushLoadingScreen();
		try {
			return getSubgameStatus(true, new Integer(leaderboardId));
		} catch (Exception ex) {
			GameMenuCanvas.handleError(ex);
			return null;
		} finally {
			GameMenuCanvas.popLoadingScreen();
		}
	}

	void rateGame(short rating, String comments) {
		GameMenuCanvas.pushLoadingScreen();
		try {
			submitRating(rating, comments, true);
		} catch (Exception ex) {
			GameMenuCanvas.handleError(ex);
		} finally {
			GameMenuCanvas.popLoadingScreen();
		}
	}

	// recommending is rating the game "10 The Best"
	void recommendGame() {
		rateGame((short) 10, "");
	}

	void openExtraMenuItem() {
	}
}
