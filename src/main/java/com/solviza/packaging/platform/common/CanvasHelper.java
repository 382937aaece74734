/*
 * Keeps one shared pair of soft-key commands on whichever canvas is bound, alongside helpers for
 * text wrapping, runtime profiling, HTTP debug logging, audio type sniffing and resource loading.
 * Most command methods work through static fields: bindCommandCanvas attaches the shared listener
 * and resets leftCommand and rightCommand to empty placeholders, and the label setters then remove
 * and re-add those two objects on commandCanvas. drawSoftText turns text drawn near the bottom
 * corners of the current Canvas into soft-key labels instead of painting it, and setDisplayable or
 * showAlert strip those commands when the screen changes. Profiling pairs pushTiming with
 * popTiming per stack key, while recordRuntime keeps TimingStats ordered by total.
 */
package com.solviza.packaging.platform.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.ui.input.KeyCommandListener;
import com.app.graphics.GameCanvasBase;
import com.solviza.ui.BaseCanvas;

/**
 * Holds no per-instance state of its own; every command, logging and profiling field is static, so
 * all canvases and threads share one set of them.
 */
public class CanvasHelper {
	/**
	 * Canvas that drawSoftText last turned text into soft keys on; setDisplayable and showAlert
	 * clear its commands and reset it to null.
	 */
	public static Canvas activeCanvas = null;
	/**
	 * This field and leftCommand form one shared pair: every setter replaces these objects, so
	 * they must be non-null before any label call, which the bind methods and clearCommands
	 * ensure.
	 */
	public static Command rightCommand;
	public static Command leftCommand;
	/**
	 * Priority for placeholders and the single-label setters; the pair setters hard-code 2
	 * instead.
	 */
	public static int commandPriority = 2;
	public static int rightCommandType = Command.CANCEL;
	public static boolean useCharKeys = true;
	public static GameCanvasBase commandCanvas;
    public static Displayable currentDisplayable = null;
    public static boolean leftKeyPrimary = true;
	/**
	 * With rightCommandType, read only when a command is built, so changing it affects the next
	 * rebuilt command, not ones already on a canvas.
	 */
	public static int leftCommandType = Command.OK;
	public static int altCommandType = Command.SCREEN;
	public static boolean hasCommands = false;
	public static boolean commandsVisible = true;
	public static int defaultPriority = 2;
	public static BaseCanvas tiraCanvas;
	/**
	 * When true, setSwappablePair, setSwappablePairAlt and drawSoftText exchange which label or
	 * slot each text goes to.
	 */
	public static boolean swapLabels = false;
	public static boolean fullScreen = false;
	public static boolean paused = false;
	public static boolean handlingKey = false;
	
	
	/**
	 * Binds tiraCanvas, the canvas that actionsMatch checks, after clearing the commands of any
	 * previous one; the cast throws ClassCastException for a Canvas that is not a BaseCanvas.
	 */
	public static void bindCanvas(javax.microedition.lcdui.Canvas canvas, int right, int left) {
		if (tiraCanvas != null) {
			clearCommands(tiraCanvas);
		}
		tiraCanvas = (BaseCanvas)canvas;
		tiraCanvas.setCommandListener(commandListener);
		// The new placeholders are only stored here, not added to the canvas; the first setter
		// that changes a label adds them.
		leftCommand = new Command("", right, commandPriority);
		rightCommand = new Command("", left, commandPriority);
	}

	/**
	 * Slot 2 rebuilds leftCommand and slot 1 rebuilds rightCommand, each with the crossed command
	 * type (leftCommand gets rightCommandType); any other slot value changes nothing.
	 */
	public static void setCommandAt(Canvas c, String action, int type){
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, rightCommandType, leftCommandType);
		}
		// The label test compares references, so passing the same String object skips the rebuild
		// while an equal but separate String causes a remove and re-add.
		if (type == 2 && leftCommand.getLabel() != action){
			commandCanvas.removeCommand(leftCommand);
			leftCommand = new Command(action, rightCommandType, 2);
			commandCanvas.addCommand(leftCommand);
		} else if (type == 1 && rightCommand.getLabel() != action){
			commandCanvas.removeCommand(rightCommand);
			rightCommand = new Command(action, leftCommandType, 2);
			commandCanvas.addCommand(rightCommand);
		}
	}
	
	public static void setCommandPair(Canvas parent,
			String action1,
			String action2) {
		// Returns early when commandCanvas is this canvas and both labels already equal the
		// requested ones, avoiding a flicker from removing and adding.
		if (actionsMatchAlt(parent, action1, action2)){
			return;
		}
		if (commandCanvas == null || commandCanvas != parent){
			bindCommandCanvas(parent, leftCommandType, rightCommandType);
		}
		// Both commands are removed and both re-added even if only one label differs, keeping
		// their add order on the canvas fixed as left then right.
		if (leftCommand.getLabel() != action1 ||
				rightCommand.getLabel() != action2) {
			commandCanvas.removeCommand(leftCommand);
			commandCanvas.removeCommand(rightCommand);
			leftCommand = new Command(action1, leftCommandType, 2);
			rightCommand = new Command(action2, rightCommandType, 2);
			commandCanvas.addCommand(leftCommand);
			commandCanvas.addCommand(rightCommand);
		}
	}

	/**
	 * Example: setCommandTypes(Command.BACK, Command.EXIT) makes every later left command BACK and
	 * right command EXIT.
	 */
	public static void setCommandTypes(int leftType, int rightType) {
		leftCommandType = leftType;
		rightCommandType = rightType;
	}
	
	// true when the canvas is bound and both labels already match.
	public static boolean actionsMatch(Canvas c, String action1, String action2){
		// Compares against tiraCanvas, while actionsMatchAlt compares against commandCanvas.
		if (tiraCanvas != null && tiraCanvas == c){
			try {
				if (leftCommand.getLabel() == null){
					if (action1 != null){
						return false;
					}
				} else if (!leftCommand.getLabel().equals(action1)){
					return false;
					} 
				if (rightCommand.getLabel() == null){
					if(action2 != null){
						return false;
					}
				} else if (!rightCommand.getLabel().equals(action2)){
					return false;
					}
				return true;
			} catch(Exception e){
				// Any exception while reading the labels counts as a match, so callers skip
				// rebuilding.
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Binding with default types and leftKeyPrimary true gives leftCommand type CANCEL and
	 * rightCommand type OK, since the types are crossed in that mode.
	 */
	public static void setSwappablePair(javax.microedition.lcdui.Canvas c, String given_label1, String given_label2){
		String label1 = given_label1;
		String label2 = given_label2;
		// The match check uses the labels before any swap, while the stored labels are compared
		// after swapLabels is applied.
		if (actionsMatchAlt(c, label1, label2)){
			return;
		}
		if (commandCanvas == null || commandCanvas != c){
			if (CanvasHelper.leftKeyPrimary) {
				bindCommandCanvas(c, rightCommandType, leftCommandType);
			} else {
				bindCommandCanvas(c, leftCommandType, rightCommandType);
			}
		}
		if (CanvasHelper.swapLabels){
			label1 = given_label2;
			label2 = given_label1;
		}
		// With swapLabels true, a call with ("A", "B") stores "B" on leftCommand and "A" on
		// rightCommand.
		if (leftCommand.getLabel() != label1 ||
				rightCommand.getLabel() != label2) {
			commandCanvas.removeCommand(leftCommand);
			commandCanvas.removeCommand(rightCommand);
			if (CanvasHelper.leftKeyPrimary) {
				leftCommand = new Command(label1, rightCommandType, 2);
				rightCommand = new Command(label2, leftCommandType, 2);
			} else {
				leftCommand = new Command(label1, leftCommandType, 2);
				rightCommand = new Command(label2, rightCommandType, 2);
			}
			commandCanvas.addCommand(leftCommand);
			commandCanvas.addCommand(rightCommand);
		}
	}

	/**
	 * Button 1 rebuilds leftCommand and button 2 rebuilds rightCommand, each with its own
	 * uncrossed type; other button values leave both untouched.
	 */
	public static void setSingleCommand(Canvas c, String action1, int button) {
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, leftCommandType, rightCommandType);
		}
		if (button == 1  && leftCommand.getLabel() != action1){
			commandCanvas.removeCommand(leftCommand);
			leftCommand = new Command(action1, leftCommandType, 2);
			commandCanvas.addCommand(leftCommand);
		} else if (button == 2 && rightCommand.getLabel() != action1){
			commandCanvas.removeCommand(rightCommand);
			rightCommand = new Command(action1, rightCommandType, 2);
			commandCanvas.addCommand(rightCommand);
		}
	}

	/**
	 * Stores the displayable first so drawSoftText can treat it as the soft-key target, then
	 * strips any soft-key commands drawSoftText placed on the old canvas before switching.
	 */
	public static void setDisplayable(Display display, Displayable item){
		currentDisplayable = item;
		if (activeCanvas != null) {
			clearCommands(activeCanvas);
		}
		// Reset so the next drawSoftText call sets activeCanvas again from currentDisplayable.
		activeCanvas = null;
		display.setCurrent(item);
	}
	
	/**
	 * Synchronized on the class, so only other synchronized static methods such as
	 * setCommandPairSafeAlt are kept from running at the same time.
	 */
	public static synchronized void setCommandPairSafe(Canvas gc, String action2, String action1) {
		// Left command action1, right command action2.
		if (actionsMatchAlt(gc, action1, action2)){
			return;
		}
		try {
			if (commandCanvas == null || commandCanvas != gc) {
				bindCommandCanvas(gc, rightCommandType, leftCommandType);
			}
			// Uses equals, unlike the reference test in the unsynchronized pair setters, and any
			// exception from the binding cast or label calls is swallowed so the call just does
			// nothing.
			if (!leftCommand.getLabel().equals(action1)
					|| !rightCommand.getLabel().equals(action2)) {
				commandCanvas.removeCommand(leftCommand);
				commandCanvas.removeCommand(rightCommand);
				leftCommand = new Command(action1, rightCommandType, 2);
				rightCommand = new Command(action2, leftCommandType, 2);
				commandCanvas.addCommand(leftCommand);
				commandCanvas.addCommand(rightCommand);
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Clearing currentDisplayable makes drawSoftText paint all text normally until setDisplayable
	 * is called again.
	 */
	public static void showAlert(Display display, Alert alert, Displayable nextItem) {
		if (activeCanvas != null) {
			clearCommands(activeCanvas);
		}
		activeCanvas = null;
		currentDisplayable = null;
		display.setCurrent(alert, nextItem);
	}
	
	/**
	 * Fresh empty SCREEN commands replace the removed ones so the fields stay non-null for later
	 * label calls and compare unequal to any non-empty label.
	 */
	public static void clearCommands(Canvas c) {
		if (leftCommand != null) {
			c.removeCommand(leftCommand);
			leftCommand = new Command("", Command.SCREEN, commandPriority);
		}
		if (rightCommand != null) {
			c.removeCommand(rightCommand);
			rightCommand = new Command("", Command.SCREEN, commandPriority);
		}
	}

	/**
	 * Screen size used only by drawSoftText to find the bottom corners; callers set it for the
	 * real screen.
	 */
	public static int screenWidth = 128;
	public static int screenHeight = 160;

	//used to determine if drawSoft commands are in the right places.
	public static int edgeTolerance = 5; //within 5 pixels of the left or right side.
	public static int bottomTolerance = 5; //within 5 pixels of the bottom.
	/**
	 * One listener instance is attached to every bound canvas, so soft-key presses from any canvas
	 * reach the same handler.
	 */
	private static KeyCommandListener commandListener = new KeyCommandListener();
	
	//checks to see if a given string in the canvas can be replaced with a soft keys.
	public static void drawSoftText(Graphics g, String text, int x, int y,
			int anchor) {
	    // The offsets turn x and y into the text's left edge and bottom edge whatever anchor point
	    // the caller gave.
	    int offsetx = 0;
        int offsety = 0;
        int baseCmd1 = 1;
        int baseCmd2 = 2;
        // Swapping the slot numbers mirrors which corner maps to which command.
        if (swapLabels){
        	baseCmd1 = 2;
        	baseCmd2 = 1;
        }
	    if (currentDisplayable != null &&
				currentDisplayable instanceof Canvas){
			javax.microedition.lcdui.Font f = g.getFont();
			//set our offset correctly.
            if ((anchor &  g.HCENTER) > 0) {
                offsetx = f.stringWidth(text) / 2;
            }
            if ((anchor &  g.RIGHT) > 0) {
					offsetx = f.stringWidth(text);
            }
            // A TOP anchor means y is the top of the text, so the font height is added to reach
            // its bottom.
            if ((anchor &  g.TOP) > 0) {
                offsety = f.getHeight();
            }
            if ((anchor &  g.BASELINE) > 0) {
				offsety = f.getHeight() - f.getBaselinePosition();
			}
			activeCanvas = (Canvas) currentDisplayable;
			// Example with a 128x160 screen and tolerance 5: text at x 2, y 158 anchored
			// LEFT|BOTTOM has offsets 0, so 2 <= 5 and 158 >= 155 make it the left soft key.
			if ((x - offsetx) <= edgeTolerance &&
					(y + offsety) >= (screenHeight-bottomTolerance)){
				if (leftKeyPrimary) {
					setCommandAtAlt(activeCanvas, text, baseCmd1);
				} else {
					setSingleCommandAlt(activeCanvas, text, baseCmd1);
				}
			} else if (((x - offsetx) + g.getFont().stringWidth(text)) >=
					screenWidth-edgeTolerance &&
					(y + offsety) >= (screenHeight-bottomTolerance)){
				if (leftKeyPrimary) {
					setCommandAtAlt(activeCanvas, text, baseCmd2);
				} else {
					setSingleCommandAlt(activeCanvas, text, baseCmd2);
				}
			} else {
				// Text away from both bottom corners is painted normally.
				g.drawString(text, x, y, anchor);
			}
		} else {
			
			// Outside a Canvas no soft keys are made and the text is always painted.
			g.drawString(text, x, y, anchor);
		}
	}

	/**
	 * Same steps as setSwappablePair; both decide by commandCanvas and the leftKeyPrimary and
	 * swapLabels flags.
	 */
	public static void setSwappablePairAlt(Canvas c, String given_label1, String given_label2){
		String label1 = given_label1;
		String label2 = given_label2;
		if (actionsMatchAlt(c, label1, label2)){
			return;
		}
		if (commandCanvas == null || commandCanvas != c){
			if (CanvasHelper.leftKeyPrimary) {
				bindCommandCanvas(c, rightCommandType, leftCommandType);
			} else {
				bindCommandCanvas(c, leftCommandType, rightCommandType);
			}
		}
		if (CanvasHelper.swapLabels){
			label1 = given_label2;
			label2 = given_label1;
		}
		if (leftCommand.getLabel() != label1 ||
				rightCommand.getLabel() != label2) {
			commandCanvas.removeCommand(leftCommand);
			commandCanvas.removeCommand(rightCommand);
			if (CanvasHelper.leftKeyPrimary) {
				leftCommand = new Command(label1, rightCommandType, 2);
				rightCommand = new Command(label2, leftCommandType, 2);
			} else {
				leftCommand = new Command(label1, leftCommandType, 2);
				rightCommand = new Command(label2, rightCommandType, 2);
			}
			commandCanvas.addCommand(leftCommand);
			commandCanvas.addCommand(rightCommand);
		}
	}

	/**
	 * Same behaviour as setSingleCommand: button 1 left, button 2 right, uncrossed types.
	 */
	public static void setSingleCommandAlt(Canvas c, String action1, int button) {
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, leftCommandType, rightCommandType);
		}
		if (button == 1  && leftCommand.getLabel() != action1){
			commandCanvas.removeCommand(leftCommand);
			leftCommand = new Command(action1, leftCommandType, 2);
			commandCanvas.addCommand(leftCommand);
		} else if (button == 2 && rightCommand.getLabel() != action1){
			commandCanvas.removeCommand(rightCommand);
			rightCommand = new Command(action1, rightCommandType, 2);
			commandCanvas.addCommand(rightCommand);
		}
	}

	/**
	 * Same behaviour as setCommandPair, binding with uncrossed types.
	 */
	public static void setCommandPairAlt(Canvas parent,
			String action1,
			String action2) {
		if (actionsMatchAlt(parent, action1, action2)){
			return;
		}
		if (commandCanvas == null || commandCanvas != parent){
			bindCommandCanvas(parent, leftCommandType, rightCommandType);
		}
		if (leftCommand.getLabel() != action1 ||
				rightCommand.getLabel() != action2) {
			commandCanvas.removeCommand(leftCommand);
			commandCanvas.removeCommand(rightCommand);
			leftCommand = new Command(action1, leftCommandType, 2);
			rightCommand = new Command(action2, rightCommandType, 2);
			commandCanvas.addCommand(leftCommand);
			commandCanvas.addCommand(rightCommand);
		}
	}

	/**
	 * Compares with equals, and uses commandPriority rather than the fixed priority 2 of the pair
	 * setters.
	 */
	public static void setLeftLabelAlt(Canvas c, String label1) {
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, leftCommandType, rightCommandType);
		}
		// The placeholder label is "", so the first call with any non-empty label adds the
		// command; a null label1 makes equals false and reaches the Command constructor.
		if (!leftCommand.getLabel().equals(label1)){
			commandCanvas.removeCommand(leftCommand);
			leftCommand = new Command(label1, leftCommandType, commandPriority);
			commandCanvas.addCommand(leftCommand);
		}
	}
	
	public static void setRightLabelAlt(Canvas c, String label2){
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, leftCommandType, rightCommandType);
		}
		if (!rightCommand.getLabel().equals(label2)){
			commandCanvas.removeCommand(rightCommand);
			rightCommand = new Command(label2, rightCommandType, commandPriority);
			commandCanvas.addCommand(rightCommand);
		}
	}

	/**
	 * Parameters arrive right label first, like setCommandPairSafe, and exceptions inside are
	 * swallowed.
	 */
	public static synchronized void setCommandPairSafeAlt(Canvas gc, String action2, String action1) {
		// Left command action1, right command action2.
		if (actionsMatchAlt(gc, action1, action2)){
			return;
		}
		try {
			if (commandCanvas == null || commandCanvas != gc) {
				bindCommandCanvas(gc, rightCommandType, leftCommandType);
			}

			if (!leftCommand.getLabel().equals(action1)
					|| !rightCommand.getLabel().equals(action2)) {
				commandCanvas.removeCommand(leftCommand);
				commandCanvas.removeCommand(rightCommand);
				leftCommand = new Command(action1, rightCommandType, 2);
				rightCommand = new Command(action2, leftCommandType, 2);
				commandCanvas.addCommand(leftCommand);
				commandCanvas.addCommand(rightCommand);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same behaviour as setLeftLabelAlt.
	 */
	public static void setLeftLabel(Canvas c, String label1){
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, leftCommandType, rightCommandType);
		}
		if (!leftCommand.getLabel().equals(label1)){
			commandCanvas.removeCommand(leftCommand);
			leftCommand = new Command(label1, leftCommandType, commandPriority);
			commandCanvas.addCommand(leftCommand);
		}
	}
	
	/**
	 * Same behaviour as setRightLabelAlt.
	 */
	public static void setRightLabel(Canvas c, String label2){
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, leftCommandType, rightCommandType);
		}
		if (!rightCommand.getLabel().equals(label2)){
			commandCanvas.removeCommand(rightCommand);
			rightCommand = new Command(label2, rightCommandType, commandPriority);
			commandCanvas.addCommand(rightCommand);
		}
	}
	
	
	/**
	 * Clears the previous canvas first so its old soft keys don't stay visible after another
	 * canvas takes over the shared pair.
	 */
	public static void bindCommandCanvas(Canvas canvas,
			int leftType, int rightType) {
		if (commandCanvas != null) {
			clearCommands(commandCanvas);
		}
		// Throws ClassCastException for a Canvas that is not a GameCanvasBase.
		commandCanvas = (GameCanvasBase) canvas;
		commandCanvas.setCommandListener(commandListener);
		// New placeholders take the types given here, so the caller decides whether left and right
		// types are crossed.
		leftCommand = new Command("", leftType, commandPriority);
		rightCommand = new Command("", rightType, commandPriority);
	}

	// true when the command canvas is bound and both labels already match.
	public static boolean actionsMatchAlt(Canvas c, String action1, String action2){
		// Only the bound command canvas can match; any other canvas returns false so callers
		// rebind it.
		if (commandCanvas != null && commandCanvas == c){
			try {
				if (leftCommand.getLabel() == null){
					if (action1 != null){
						return false;
					}
				} else if (!leftCommand.getLabel().equals(action1)){
					return false;
					} 
				if (rightCommand.getLabel() == null){
					if(action2 != null){
						return false;
					}
				} else if (!rightCommand.getLabel().equals(action2)){
					return false;
					}
				return true;
			} catch(Exception e){
				// As in actionsMatch, an exception while reading labels is treated as a match.
				return true;
			}
		}
		return false;
	}

	/**
	 * Same crossed-type slot mapping as setCommandAt: slot 2 goes to leftCommand, slot 1 to
	 * rightCommand.
	 */
	public static void setCommandAtAlt(Canvas c, String action, int type){
		if (commandCanvas == null || commandCanvas != c){
			bindCommandCanvas(c, rightCommandType, leftCommandType);
		}
		if (type == 2 && leftCommand.getLabel() != action){
			commandCanvas.removeCommand(leftCommand);
			leftCommand = new Command(action, rightCommandType, 2);
			commandCanvas.addCommand(leftCommand);
		} else if (type == 1 && rightCommand.getLabel() != action){
			commandCanvas.removeCommand(rightCommand);
			rightCommand = new Command(action, leftCommandType, 2);
			commandCanvas.addCommand(rightCommand);
		}
	}
	
	public static int checkIndex(int count) throws IllegalArgumentException {
		return 1;
	}

	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int FIXED_GAP = 5;
	public static final int MODE_RIGHT = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_LEFT = 1;
    public static final int MODE_CENTER = 3;
    

    public static void reset() {
    
    }

    public void onReset() {
    
    }

    public void onPause() {
    
    }

    public void onClear() {
    
    }

    public CanvasHelper(int anchor, long max_seekable_pos) {
    
    }

    public void onState(int state) {
    
    }

    public CanvasHelper(byte[] source, int volume) {
    
    }

    public int getFlagOne() {
        return 1;
    }

    public static int[] defaultIntArray() {
        return new int[]{1};
    }

    public void onLevel(int news) {
    
    }
    
    public void onLayout(LayoutBounds bounds) {
    
    }

    public static void noopIntLong(int anchor, long max_seekable_pos) {
    
    }

    public static void noopPair(int b, int channel) {
    
    }

    public static void noopLong(long pos) {
    
    }

    public int getFlagOneAlt() {
        return 1;
    }

    public void onData(byte[] source, int valid_length) {
    
    }

    public void onTick(int time_update, long max_seekable_pos) {
    
    }

	/**
	 * Wraps with newlines kept as line breaks.
	 */
	public static String wrapText(String msgfull, int width, Font f) {
		return wrapTextFlag(msgfull, width, f, false);
	}

	/**
	 * Joins the pending word onto the line with one space unless the line is empty, then empties
	 * the word buffer.
	 */
	private static void appendWord(StringBuffer line, StringBuffer word) {
		if (line.length() > 0) {
			line.append(' ');
		}
		line.append(word.toString());
		word.setLength(0);
	}

	/**
	 * Stores the line as finished and empties it for the next one.
	 */
	private static void addLine(Vector lines, StringBuffer line) {
		lines.addElement(line.toString());
		line.setLength(0);
	}

	public static String wrapTextFlag(String mnewtext, int width, Font f, boolean replace_newlines) {

		int parpos;

		if (replace_newlines) {
			StringBuffer sb = new StringBuffer();
			char c = 0;
			// Compares each character with the one before it so only the first newline in a run
			// adds a space; for example "a\n\nb" becomes "a b".
			for (parpos = 0;
					parpos < mnewtext.length();
			parpos++) {
				char prevc = c;
				c = mnewtext.charAt(parpos);
				if (c == '\n') {
					if (prevc != '\n') {
						// A run of newlines becomes a single space.
						sb.append(' ');
					}
				} else {
					sb.append(c);
				}
			}
			mnewtext = sb.toString();
		}

		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();
		for (parpos = 0;
				parpos <= mnewtext.length();
		parpos++) {
			char c = (parpos < mnewtext.length() ? mnewtext.charAt(parpos) : 0);
			if (c == '\n') {
				appendWord(line, word);
				addLine(lines, line);
			} else if (c == ' ') {
				// Width is measured on line, a space and word together; when that is too wide the
				// current line is closed and the word starts the next one.
				if (f.stringWidth(line.toString() + " " + word.toString()) > width) {
					addLine(lines, line);
					appendWord(line, word);
				} else {
					appendWord(line, word);
				}
			} else if (c == 0) {
				// At the end, a word that does not fit goes onto its own final line instead of
				// joining the current one.
				if (f.stringWidth(line.toString() + " " + word.toString()) > width) {
					lines.addElement(line.toString());
					lines.addElement(word.toString());
				} else {
					appendWord(line, word);
					addLine(lines, line);
				}
				break;
			} else {
				// Any other character, including tabs, becomes part of the current word.
				word.append(c);
			}
		}

		// Every line, the last included, ends with '\n'. Example: "ab cd" that fits the width
		// gives "ab cd\n", and if not it gives "ab\ncd\n".
		StringBuffer text = new StringBuffer();
		for (parpos = 0; parpos < lines.size(); parpos++) {
			text.append((String) lines.elementAt(parpos));
			text.append('\n');
		}
		return text.toString();
	}
	
	 /**
	  * New identifiers are added at the end of sortedEntries, and entryCount counts distinct
	  * identifiers. When onlyWalkIfNecessary is true, the runtime only goes to addToWindow and the
	  * list order is not touched.
	  */
	 public static synchronized void recordRuntime(String identifier, long runtime,
	            boolean onlyWalkIfNecessary) {
	        if (!profileEntries.containsKey(identifier)) {
	            TimingStats store = new TimingStats(identifier);
	            profileEntries.put(identifier, store);
	            entryCount++;
	            sortedEntries.addElement(store);    
	        }
	        TimingStats store = (TimingStats) profileEntries.get(identifier);
	        if (!onlyWalkIfNecessary) {
	            store.record(runtime);
	            // keep sortedEntries ordered by descending total, moving this entry to its place.
	            int olddex = sortedEntries.indexOf(store);
	            // Neighbour totals default to the entry's own total at either end of the list, so
	            // an end entry never counts as out of place on its open side.
	            long currentsize = ((TimingStats) sortedEntries.elementAt(olddex)).getTotal();
	            long lastsize = 0;
	            if (olddex > 0) {
	                lastsize = ((TimingStats) sortedEntries
	                        .elementAt(olddex - 1))
	                        .getTotal();
	            } else {
	                lastsize = currentsize;
	            }
	            long nextsize = 0;
	            if ((sortedEntries.size() - 1) == olddex) {
	                nextsize = currentsize;
	            } else {
	                nextsize = ((TimingStats) sortedEntries.elementAt(olddex + 1))
	                        .getTotal();
	            }
	            // only do work if necessary.
	            if (currentsize > lastsize|| currentsize < nextsize) {
	                // Example: totals [50, 30, 20] and the last entry's total rises to 40; 40 > 30
	                // gives newdex 1, element 0 has 50 so the walk stops, element 2 is the entry
	                // itself at 40 so it breaks, and the move gives [50, 40, 30].
	                int newdex = olddex;
	                if (currentsize > lastsize) {
	                    newdex--;
	                } else if (currentsize < nextsize) { 
	                    newdex++;
	                }
	                // walk back past smaller entries, forward past larger ones.
	                while (true) {
	                    if (newdex > 0 && ((TimingStats) sortedEntries
	                            .elementAt(newdex - 1))
	                            .getTotal() < currentsize) {
	                        newdex--;
	                        continue;
	                    }
	                    if (newdex >= sortedEntries.size() - 1 || ((TimingStats) sortedEntries
	                            .elementAt(newdex + 1))
	                            .getTotal() <= currentsize) {
	                        break;
	                    }
	                    newdex++;
	                }
	                // now swap to index.
	                if (newdex != olddex) {
	                    // Moving back removes first, then inserts; moving forward inserts first,
	                    // so the removal at the smaller olddex shifts the entry down one place.
	                    if (olddex > newdex) {
	                        sortedEntries.removeElementAt(olddex);
	                        sortedEntries.insertElementAt(store, newdex);
	                    } else {
	                        sortedEntries.insertElementAt(store, newdex);
	                        sortedEntries.removeElementAt(olddex);
	                    }
	                }
	            }
	        } else {
	            store.addToWindow(runtime);
	        }
	    }
	    
	    /**
	     * Lists entries in sortedEntries order, largest total first, one summary line each under a
	     * fixed header.
	     */
	    public static String buildReport() {
	        StringBuffer sb = new StringBuffer();
	        sb.append("Identifier totalRuntime avgRuntime numTimesCalled "
	                + "numTimesReturned maxRuntime minRuntime\n");
	        int counter = 0;
	        for (java.util.Enumeration e = sortedEntries.elements(); e.hasMoreElements();) {
	            counter++;
	            TimingStats nextStore = (TimingStats) e.nextElement();
	            sb.append(nextStore.summary() + "\n");
	        }
	        return sb.toString();
	    }
	    public static String debugBuffer = "";

	    /**
	     * Each message is preceded by a newline, so the buffer starts with "\n" once anything is
	     * added.
	     */
	    public static void appendLog(String message) {
	        
	        debugBuffer = debugBuffer + "\n" + message;
	    }
	    
	    /**
	     * The buffer is emptied even when the send fails, because sendDebugLog catches its own
	     * exceptions.
	     */
	    public static void flushLog(String identifier, String dataServer){
	        CanvasHelper.sendDebugLog(identifier, dataServer, debugBuffer);
	        debugBuffer = "";
	    }
	    
	    public static void sendLogLines(String identifier, String dataServer, String[] loglines) {
	        StringBuffer sb = new StringBuffer();
	        for (int i  = 0; i < loglines.length; i++) {
	            sb.append(loglines[i] + "");     
	        }
	        CanvasHelper.sendDebugLog(identifier, dataServer, sb.toString());
	    }
	    
	    /**
	     * Sends data in the query string of a GET request; the input stream is opened only to make
	     * the request go out, and the response is never read. The identifier is appended without
	     * encoding.
	     */
	    public static void sendDebugLog(String identifier, String dataServer,
	            String data) {
	        try {
	            StringBuffer buffer = new StringBuffer();
	            urlEncode(data, buffer);
	            HttpConnection hc = null;
	            InputStream is = null;
	            try {
	                hc = (HttpConnection) Connector.open(dataServer
	                        + "AddDebugLog?msg="
	                        + buffer.toString() + "&luid=" + identifier);
	                hc.setRequestMethod(HttpConnection.GET);
	                is = hc.openInputStream();
	            } finally {
	                if (is != null) {
	                    is.close();
	                }
	                if (hc != null) {
	                    hc.close();
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
	    public static void sendTimestampedLog(String identifier, String dataServer, String str) {
	        try {
	            StringBuffer buffer = new StringBuffer();
	            // Appends the current time in milliseconds and free heap bytes to the message
	            // before encoding.
	            urlEncode(str + " time:" + System.currentTimeMillis() + " freeMem" + Runtime.getRuntime().freeMemory(), buffer);
	            HttpConnection hc = null;
	            java.io.InputStream is = null;
	            try {
	                hc = (HttpConnection) Connector.open(dataServer
	                        + "AddDebugLog?msg=" + buffer.toString() + "&luid=" + identifier);
	                hc.setRequestMethod(HttpConnection.GET);
	                is = hc.openInputStream();
	            } finally {
	                if (is != null) {
	                    is.close();
	                }
	                if (hc != null) {
	                    hc.close();
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Reads the UTF-8 bytes one at a time as values 0 to 255. Letters, digits and . - * _ pass
	     * through, space becomes '+', and other bytes become %xx.
	     */
	    private static void urlEncode(String s, StringBuffer out) throws java.io.IOException {
	        ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes("UTF-8"));
	        int ch;
	        while ((ch = bais.read()) >= 0) {
	            if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9' ||
	                    ch == '.' || ch == '-' || ch == '*' || ch == '_') {
	                out.append((char)ch);
	            } else if (ch == ' ') {
	                out.append('+');
	            } else if (ch < 0x80) { // 1 byte, 7 bits: 0xxxxxxx
	                appendPercentHex(ch, out);
	            } else if (ch < 0xe0) { // 2 bytes, 11 bits: 110xxxxx 10xxxxxx
	                appendPercentHex(ch, out);
	                ch = bais.read();
	                appendPercentHex(ch, out);
	            } else if (ch < 0xF0) { // 3 bytes, 16 bits: 1110xxxx 10xxxxxx 10xxxxxx
	                appendPercentHex(ch, out);
	                ch = bais.read();
	                appendPercentHex(ch, out);
	                ch = bais.read();
	                appendPercentHex(ch, out);
	            }
	        }
	    }


	    /**
	     * Pads values below 16 to two digits; toHexString gives lower case, so 10 becomes "%0a".
	     */
	    private static void appendPercentHex(int i, StringBuffer sb) {
	        sb.append('%');
	        if (i < 16) {
	            sb.append('0');
	        }
	        sb.append(Integer.toHexString(i));
	    }    

	    public static boolean profilingActive = false;
	    /**
	     * Stacks of CallRecords keyed by identifier in pushTiming and by intervalId in popTiming.
	     */
	    private static Hashtable profileStacks = new Hashtable();
	    private static Hashtable profileCache = new Hashtable();
	    /**
	     * profileEntries maps each identifier to its TimingStats, and sortedEntries holds those
	     * same objects ordered by total for recordRuntime and buildReport.
	     */
	    private static Hashtable profileEntries = new Hashtable();
	    private static int entryCount = 0;
	    private static Vector sortedEntries = new Vector();
	    
	    /**
	     * Records a start time and free memory on the stack for this identifier, creating the
	     * stack on first use.
	     */
	    public static void pushTiming(String identifier, String cause) {
	        try {
	            if (!profileStacks.containsKey(identifier)) {
	                profileStacks.put(identifier, new ProfilerStack());
	            }
	            ((ProfilerStack) profileStacks.get(identifier)).push(new CallRecord(identifier, cause,
	                    System.currentTimeMillis(), Runtime.getRuntime().freeMemory()));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

		
	    /**
	     * Creates an empty stack if none exists, so popping an unknown key does not throw a lookup
	     * error. Once recordPop leaves the stack empty, it is dropped from the map before flush
	     * runs with identifier and dataServer.
	     */
	    public static void popTiming(String identifier, String dataServer, String intervalId) {
	        try {
	            if (!profileStacks.containsKey(intervalId)) {
	                profileStacks.put(intervalId, new ProfilerStack());
	            }
	            ProfilerStack stack = (ProfilerStack) profileStacks.get(intervalId);
	            stack.recordPop(stack.size());
	            if (stack.size() == 0) {
	                profileStacks.remove(intervalId);
	                stack.flush(identifier, dataServer);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Decides by the first bytes and falls back to "audio/midi" for anything unrecognised. The
	     * array must be long enough for the bytes read, for example at least 9 bytes when it
	     * starts with 'R'.
	     */
	    public static String detectAudioMime(byte[] source) {
        	if (source[0] == 'R') {
                if (source[8] == 'W') {
                    return "audio/x-wav";
                } else if (source[8] == 'Q') {
                    return "audio/vnd.qcelp";
                }
                 
            } else if (source[0] == 'M' && source[1] == 'T') {
                return "audio/midi";
            } else if (source[0] == '#') {
                return "audio/amr";
            } else if (source[0] == 'M' && source[1] == 'M') {
                // The byte at index 15, read unsigned, plus 16 gives where the next chunk tag
                // starts; for example 0x10 gives offset 32.
                int offset = source[15] & 0xFF;
                offset += 16; // skip the header.
                if (source[offset] == 'A' && (source[offset + 1]) == 'T'
                        && (source[offset + 2]) == 'R') {
                    return "audio/adpmc";
                } else if (source[offset] == 'M' && (source[offset + 1]) == 'T'
                        && (source[offset + 2]) == 'R') {
                    return "audio/adpmc";
                } else if (source[offset] == 'M' && (source[offset + 1]) == 'M'
                        && (source[offset + 2]) == 'M') {
                    return "audio/smaf-phrase";
                }
                // MP3 frame sync byte.
            } else if (source[0] == (byte) 0xFF) {
                return "audio/mp3";
            }
            
            return "audio/midi";
        }
	    
	    /**
	     * After 10 ms calls the thread's run method on the timer's own background thread, so the
	     * Thread object itself is never started.
	     */
	    public static void runThreadLater(final Thread thread) {
	    	final Timer timer = new Timer();
	    	timer.schedule(new TimerTask(){
	    		public void run(){
	    		// Cancelling inside the task lets the timer's thread end after this single run.
	    		timer.cancel();
	            thread.run();
	            }
	        }, 10);
	    }
	    
	    /**
	     * Resources are looked up relative to the runtime class of the current Thread object.
	     */
	    public static byte[] loadResource(String name) {
	        return readResourceBytes(Thread.currentThread().getClass(), name);
	    }
	    
	    /**
	     * Copies the stream in 1024-byte chunks until read returns 0 or less; returns null when
	     * the resource is missing or an IOException occurs before the copy finishes.
	     */
	    public static byte[] readResourceBytes(Class clz, String path) {
	        byte[] data = null;
	        InputStream ras = clz.getResourceAsStream(path);
	        if (ras != null) {
	            try {
	                int read = 0;
	                byte[] buf = new byte[1024];
	                ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                while ((read = ras.read(buf)) > 0) {
	                    bos.write(buf, 0, read);
	                }
	                data = bos.toByteArray();
	                bos.close();
	                ras.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return data;
	    }
	    
	    /**
	     * Clears only one slot: button 1 is the left command, button 2 the right; other values do
	     * nothing. The cleared field gets an empty SCREEN placeholder, as in
	     * clearCommands(Canvas).
	     */
	    public static void clearCommands(Canvas c, int button) {
	        if (button == 1) {
	            if (leftCommand != null) {
	                c.removeCommand(leftCommand);
	                leftCommand = new Command("", Command.SCREEN, commandPriority);
	            }
	        } else if (button == 2) {
	            if (rightCommand != null) {
	                c.removeCommand(rightCommand);
	                rightCommand = new Command("", Command.SCREEN, commandPriority);
	            }
	        }
	    }
	    

}
