import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import com.solviza.packaging.platform.common.EventQueueMIDlet;

import game.GameCanvas;

public class spiderman3MIDlet extends EventQueueMIDlet {
	GameScreen gameScreen;

	public void startApp() throws MIDletStateChangeException {
		super.startApp();
		if (gameScreen == null) {
			gameScreen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	public void pauseApp() {
		if (gameScreen != null) {
			gameScreen.setPauseState(GameCanvas.STATE_1);
		}
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		super.destroyApp(unconditional);
		if (gameScreen != null) {
			gameScreen.setPauseState(GameCanvas.STATE_3);
		}
	}

	public void handleResponse(java.util.Hashtable response) {
	}
}
