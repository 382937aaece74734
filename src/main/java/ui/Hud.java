package ui;

import game.GameCanvas;
import layout.LayoutConstants;

/**
 * Positions of the HUD parts drawn by GameScreen.
 */
public class Hud {

	// y of the level select arrows, level with the "LEVEL n" line
	public static int levelArrowY = LayoutConstants.centerY;

	// top of the energy bar inside the status bar (status bar: screenHeight - 15 .. screenHeight)
	public static int energyBarY = GameCanvas.screenHeight - 9;
}
