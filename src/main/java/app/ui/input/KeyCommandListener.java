/*
 * Turns presses of the two soft-key Commands from CanvasHelper into a key press followed by a
 * release on CanvasHelper.commandCanvas, so the canvas handles them as ordinary key codes.
 */
package app.ui.input;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.app.graphics.GameCanvasBase;
import com.solviza.packaging.platform.common.CanvasHelper;

// Turns the soft-key Commands back into key presses on the command canvas.
public class KeyCommandListener implements CommandListener {

	public void commandAction(Command c, Displayable d) {
		GameCanvasBase canvas = CanvasHelper.commandCanvas;
		if (canvas == null) {
			return;
		}
		int keyCode;
		if (c == CanvasHelper.leftCommand) {
			// The left command is delivered as KEY_SOFT_RIGHT and the right command as
			// KEY_SOFT_LEFT.
			keyCode = GameCanvasBase.KEY_SOFT_RIGHT;
		} else if (c == CanvasHelper.rightCommand) {
			keyCode = GameCanvasBase.KEY_SOFT_LEFT;
		} else {
			return;
		}
		canvas.dispatchKeyPressed(keyCode);
		canvas.dispatchKeyReleased(keyCode);
	}
}
