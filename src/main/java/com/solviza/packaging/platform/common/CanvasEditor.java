/*
 * Lets a user inspect and adjust the drawing calls held in GraphicsRecorder.log by replaying them
 * on this canvas. paint redraws each DrawCommand through drawElement, adds the deltas and
 * replacement values from the override in its next field, and then undoes them so the recorded
 * values stay unchanged. keyPressed moves the selection or edits the selected call's override,
 * depending on the current edit mode. A worker thread, started in showNotify and stopped in
 * hideNotify, repaints every 100 ms and flushes exported adjustments through CanvasHelper. The
 * static display, parentCanvas, classNames, methodNames, fileName and filePath must be set before
 * the editor is shown.
 */
package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.solviza.ui.BaseCanvas;
import com.solviza.packaging.platform.common.GraphicsRecorder.DrawCommand;

/**
 * Editor for recorded canvas drawing calls.
 * '#' returns to the parent canvas, '*' writes all adjustments to the log.
 */
public class CanvasEditor extends BaseCanvas implements Runnable {

    /**
     * Canvas made current again when '#' is pressed, through the static display, so both must be
     * set before that key is used.
     */
    public static Canvas parentCanvas;

    public static Display display;

    /**
     * Index into GraphicsRecorder.log of the selected entry; keyPressed, paint and drawInfo check
     * it against the log size before reading it.
     */
    protected int selectedIndex = 0;
    /**
     * One of the MODE_ constants, and also an index into modeNames; number keys 0 to 5 set it
     * directly by key offset.
     */
    protected int editMode = 0;

    public static String filePath;
    public static String fileName;

    /**
     * Indexed by DrawCommand.classIndex and methodIndex in drawInfo, so they must cover every
     * index the recorder stores.
     */
    public static String[] classNames;
    public static String[] methodNames;
    /**
     * Indexed by DrawCommand.opcode, so this order must match the opcode cases in drawElement and
     * drawSelection.
     */
    public static String[] callNames = {
                "clipRect",
                "drawArc",
                "drawChar",
                "drawChars",
                "drawImage",
                "drawLine",
                "drawRect",
                "drawRoundRect",
                "drawString",
                "drawSubstring",
                "fillArc",
                "fillRect",
                "fillRoundRect",
                "setClip",
                "translate"
            };
    /**
     * First three entries are the horizontal anchors and last three the vertical ones; shiftAnchor
     * depends on this split and rewrites index 4 on each call.
     */
    public static int[] anchorFlags = {Graphics.LEFT,
        Graphics.HCENTER, Graphics.RIGHT, Graphics.TOP, Graphics.BASELINE, Graphics.BOTTOM};

    /**
     * The order of these arrays sets the cycling order used by nextFontStyle, nextFontSize and
     * nextFontFace.
     */
    public static int[] fontStyles = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED};
    public static int[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    public static int[] fontFaces = {Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};

    public static final int MODE_SELECT = 0;
    public static final int MODE_INFO = 1;
    public static final int MODE_MOVE = 2;
    public static final int MODE_RESIZE = 3;
    public static final int MODE_ANCHOR = 4;
    public static final int MODE_FONT = 5;

    public static String[] modeNames = {"Select", "Info", "Move", "Resize", "Anchor", "Font"};

    /**
     * Written by the UI thread in hideNotify and read by the worker loop, so it is volatile for
     * the loop to see the stop.
     */
    protected volatile boolean running;

    protected Thread thread;

    /**
     * Mode to restore when the info toggle leaves MODE_INFO.
     */
    protected int lastMode;

    /**
     * Time of the last mode change; drawInfo shows the mode line for 2000 ms after it.
     */
    protected long lastInputTime;

    /**
     * Time of the last handled key; drawInfo shows the call details for 2000 ms after it.
     */
    protected long infoTime;

    protected int infoX;

    protected int infoY;

    protected int screenWidth;

    protected int screenHeight;

    /**
     * Each showing starts at the first log entry in select mode and starts a new worker thread;
     * hideNotify ends that thread.
     */
    public void showNotify() {
        selectedIndex = 0;
        editMode = MODE_SELECT;

        lastInputTime = System.currentTimeMillis();
        thread = new Thread(this);
        running = true;
        thread.start();

        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Repaints every 100 ms so the timed overlay lines in drawInfo vanish without input, and runs
     * the file flush here instead of in the key handler.
     */
    public void run() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }

            // Clearing the flag before flushing means an export requested during the flush is
            // handled on the next tick.
            if (this.exportPending) {
                this.exportPending = false;
                CanvasHelper.flushLog(fileName, filePath);
            }

            this.repaint();
        }
    }

    /**
     * Joining waits for the worker to finish its current tick, so no flush or repaint runs after
     * this returns; it can block for up to one sleep interval.
     */
    public void hideNotify() {
        running = false;

        try {
            thread.join();
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Override fields of -1 mean "keep the recorded value" for anchor, font and color, while
     * position and size fields are added as deltas in paint. Only the first edit of a call creates
     * one, and the same object is then linked into every other log entry for the same call, so one
     * edit moves every entry of that call.
     */
    public void createOverride(DrawCommand element) {
        if (element.next == null) {
            element.next = new DrawCommand();
            element.next.anchor = -1;
            element.next.fontFace = -1;
            element.next.fontSize = -1;
            element.next.fontStyle = -1;
            element.next.color = -1;

            for (int i = 0; i < GraphicsRecorder.log.size(); i++) {
                DrawCommand e = (DrawCommand) GraphicsRecorder.log.elementAt(i);
                if (e != element) {
                    // all elements of the same call share one override
                    if (isSameCall(element, e)) {
                        e.next = element.next;
                    }
                }
            }
        }
    }

    /**
     * Key codes not matched here fall through to game actions, and every handled key ends by
     * stamping infoTime so the call details show for two seconds.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == KEY_POUND) {
            // exit !
            display.setCurrent(parentCanvas);
        } else if (keyCode == KEY_STAR) {
            // export adjustments !
            exportAdjustments(GraphicsRecorder.log);
        } else if (selectedIndex < GraphicsRecorder.log.size()) {
            // Control Handling !
            DrawCommand element = (DrawCommand) GraphicsRecorder.log.elementAt(selectedIndex);

            boolean processed = false;

            switch (keyCode) {
                // toggle the info mode
                case -7:
                case -6:
                case -5:
                    if (editMode != MODE_INFO) {
                        lastMode = editMode;
                        editMode = MODE_INFO;
                    } else {
                        editMode = lastMode;
                        lastInputTime = System.currentTimeMillis();
                    }

                    processed = true;
                    break;
                case KEY_NUM0:
                case KEY_NUM1:
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM4:
                case KEY_NUM5:
                    // KEY_NUM0 to KEY_NUM5 are consecutive codes, so the offset maps 0 to
                    // MODE_SELECT and 5 to MODE_FONT.
                    editMode = keyCode - KEY_NUM0;
                    lastInputTime = System.currentTimeMillis();
                    processed = true;
                    break;
            }

            // Game actions are looked up only for keys not already used above, so the number keys
            // never also move the selection.
            if (!processed) {
                switch (getGameAction(keyCode)) {
                    case UP:
                        // In select or info mode, UP and DOWN step to the previous or next entry
                        // for the same call; the loop stops on the starting element after a full
                        // wrap if there is no other entry.
                        if (editMode == MODE_SELECT || editMode == MODE_INFO) {
                            DrawCommand candidate;
                            do {
                                selectedIndex--;
                                if (selectedIndex < 0) {
                                    selectedIndex = GraphicsRecorder.log.size() - 1;
                                }
                                candidate = (DrawCommand) GraphicsRecorder.log.elementAt(selectedIndex);
                            } while (candidate != element && !isSameCall(candidate, element));
                        } else {
                            // In the editing modes, each arrow press changes the shared override
                            // by one step: a pixel for move and resize, an anchor or font-size
                            // step for the others.
                            createOverride(element);
                            if (editMode == MODE_MOVE) {
                                element.next.y--;
                            } else if (editMode == MODE_RESIZE) {
                                element.next.height--;
                            } else if (editMode == MODE_ANCHOR) {
                                // An override anchor of -1 is replaced by the recorded anchor
                                // first so the shift starts from the value currently drawn.
                                if (element.next.anchor == -1) {
                                    element.next.anchor = element.anchor;
                                }

                                // Images shift through VCENTER and text through BASELINE as the
                                // middle vertical anchor.
                                element.next.anchor = shiftAnchor(element.next.anchor, false, 1, element.opcode == GraphicsRecorder.OP_DRAW_IMAGE);

                            } else if (editMode == MODE_FONT) {
                                if (element.next.fontSize == -1) {
                                    element.next.fontSize = element.fontSize;
                                }

                                element.next.fontSize = nextFontSize(element.next.fontSize, 1);
                            }
                        }
                        break;
                    case DOWN:
                        if (editMode == MODE_SELECT || editMode == MODE_INFO) {
                            DrawCommand candidate;
                            do {
                                selectedIndex = (selectedIndex + 1) % GraphicsRecorder.log.size();
                                candidate = (DrawCommand) GraphicsRecorder.log.elementAt(selectedIndex);
                            } while (candidate != element && !isSameCall(candidate, element));
                        } else {
                            createOverride(element);
                            if (editMode == MODE_MOVE) {
                                element.next.y++;
                            } else if (editMode == MODE_RESIZE) {
                                element.next.height++;
                            } else if (editMode == MODE_ANCHOR) {
                                if (element.next.anchor == -1) {
                                    element.next.anchor = element.anchor;
                                }

                                element.next.anchor = shiftAnchor(element.next.anchor, false, -1, element.opcode == GraphicsRecorder.OP_DRAW_IMAGE);

                            } else if (editMode == MODE_FONT) {
                                if (element.next.fontSize == -1) {
                                    element.next.fontSize = element.fontSize;
                                }

                                element.next.fontSize = nextFontSize(element.next.fontSize, -1);
                            }
                        }
                        break;
                    case LEFT:
                        // LEFT and RIGHT instead skip all entries for the same call and stop on
                        // the first entry for a different call.
                        if (editMode == MODE_SELECT || editMode == MODE_INFO) {
                            DrawCommand candidate;
                            do {
                                selectedIndex--;
                                if (selectedIndex < 0) {
                                    selectedIndex = GraphicsRecorder.log.size() - 1;
                                }
                                candidate = (DrawCommand) GraphicsRecorder.log.elementAt(selectedIndex);
                            } while (candidate != element && isSameCall(candidate, element));
                        } else {
                            createOverride(element);
                            if (editMode == MODE_MOVE) {
                                element.next.x--;
                            } else if (editMode == MODE_RESIZE) {
                                element.next.width--;
                            } else if (editMode == MODE_ANCHOR) {
                                if (element.next.anchor == -1) {
                                    element.next.anchor = element.anchor;
                                }

                                element.next.anchor = shiftAnchor(element.next.anchor, true, 1, element.opcode == GraphicsRecorder.OP_DRAW_IMAGE);
                            } else if (editMode == MODE_FONT) {
                                // change the type face
                                if (element.next.fontFace == -1) {
                                    element.next.fontFace = element.fontFace;
                                }

                                element.next.fontFace = nextFontFace(element.next.fontFace);
                            }
                        }
                        break;
                    case RIGHT:
                        if (editMode == MODE_SELECT || editMode == MODE_INFO) {
                            DrawCommand candidate;
                            do {
                                selectedIndex = (selectedIndex + 1) % GraphicsRecorder.log.size();
                                candidate = (DrawCommand) GraphicsRecorder.log.elementAt(selectedIndex);
                            } while (candidate != element && isSameCall(candidate, element));
                        } else {
                            createOverride(element);
                            if (editMode == MODE_MOVE) {
                                element.next.x++;
                            } else if (editMode == MODE_RESIZE) {
                                element.next.width++;
                            } else if (editMode == MODE_ANCHOR) {
                                if (element.next.anchor == -1) {
                                    element.next.anchor = element.anchor;
                                }

                                element.next.anchor = shiftAnchor(element.next.anchor, true, -1, element.opcode == GraphicsRecorder.OP_DRAW_IMAGE);

                            } else if (editMode == MODE_FONT) {
                                if (element.next.fontStyle == -1) {
                                    element.next.fontStyle = element.fontStyle;
                                }

                                element.next.fontStyle = nextFontStyle(element.next.fontStyle);
                            }
                        }
                }
            }

            infoTime = System.currentTimeMillis();
            repaint();
        }

    }

    /**
     * Two entries belong to the same call when their class, method, opcode and occurrence counter
     * all match; this is the key for both shared overrides and navigation.
     */
    protected boolean isSameCall(DrawCommand element, DrawCommand other) {
        return element.occurrence == other.occurrence
                && element.opcode == other.opcode
                && element.methodIndex == other.methodIndex
                && element.classIndex == other.classIndex;
    }

    /**
     * Replays the whole log every frame: each entry gets its override applied, is drawn, and is
     * then restored, so adjustments never build up in the recorded values.
     */
    public void paint(Graphics graphics) {
        DrawCommand last = null;
        int oldAnchor = 0;

        DrawCommand selected = null;
        if (selectedIndex < GraphicsRecorder.log.size()) {
            selected = (DrawCommand) GraphicsRecorder.log.elementAt(selectedIndex);
        }

        for (int i = 0; i < GraphicsRecorder.log.size(); i++) {
            DrawCommand element = (DrawCommand) GraphicsRecorder.log.elementAt(i);
            int oldFontFace = element.fontFace;
            int oldFontSize = element.fontSize;
            int oldFontStyle = element.fontStyle;

            // apply next
            if (element.next != null) {
                // Grey box at the recorded, unadjusted position, drawn before the deltas are
                // added, so the original placement stays visible under the edited one.
                if (selected != null && isSameCall(element, selected)) {
                    drawSelection(element, graphics, 0xC0C0C0);
                }

                element.x += element.next.x;
                element.y += element.next.y;
                element.width += element.next.width;
                element.height += element.next.height;
                // Saved before a possible replacement so the restore step below can put back the
                // recorded anchor.
                oldAnchor = element.anchor;
                if (element.next.anchor != -1) {
                    element.anchor = element.next.anchor;
                }
                if (element.next.fontFace != -1) {
                    element.fontFace = element.next.fontFace;
                }
                if (element.next.fontSize != -1) {
                    element.fontSize = element.next.fontSize;
                }
                if (element.next.fontStyle != -1) {
                    element.fontStyle = element.next.fontStyle;
                }

                element.offset += element.next.offset;
                element.length += element.next.length;
            }

            // force state
            if (last == null || last.color != element.color) {
                graphics.setColor(element.color);
            }
            if (last == null || last.fontFace != element.fontFace
                    || last.fontSize != element.fontSize
                    || last.fontStyle != element.fontStyle) {
                graphics.setFont(Font.getFont(element.fontFace, element.fontStyle, element.fontSize));
            }
            if (last == null || last.strokeStyle != element.strokeStyle) {
                graphics.setStrokeStyle(element.strokeStyle);
            }

            drawElement(element, graphics);

            // Red marks the selected entry itself and yellow marks other entries for the same
            // call.
            if (selected != null && isSameCall(element, selected)) {
                drawSelection(element, graphics, selected == element ? 0x00FF0000 : 0x00FFFF00);
            }

            if (element.next != null) {
                element.x -= element.next.x;
                element.y -= element.next.y;
                element.width -= element.next.width;
                element.height -= element.next.height;
                element.anchor = oldAnchor;
                element.fontFace = oldFontFace;
                element.fontSize = oldFontSize;
                element.fontStyle = oldFontStyle;
                element.offset -= element.next.offset;
                element.length -= element.next.length;
            }
        }

        // Recorded translate and setClip calls may have changed the graphics state, so the origin
        // and clip are reset to the full screen before the overlay is drawn.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, getWidth(), getHeight());

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawInfo(graphics);
    }

    /**
     * Black bar across the screen width with white text; anchor 0 is treated as TOP|LEFT by MIDP.
     */
    public void drawInfoLine(Graphics graphics, String text, int y, int height) {
        graphics.setColor(0);
        graphics.fillRect(infoX, y, screenWidth, height);
        graphics.setColor(16777215);
        graphics.drawString(text, infoX, y, 0);
    }

    public void drawInfo(Graphics graphics) {
        // screen coordinates
        int y = infoY;
        int lineHeight = graphics.getFont().getHeight();

        // Mode line shows in info mode or for 2000 ms after a mode change.
        if (editMode == MODE_INFO || System.currentTimeMillis() < lastInputTime + 2000) {
            drawInfoLine(graphics, "Mode: " + modeNames[editMode], y, lineHeight);
            y += lineHeight;
        }

        if (selectedIndex < GraphicsRecorder.log.size()) {
            DrawCommand element = (DrawCommand) GraphicsRecorder.log.elementAt(selectedIndex);

            // Call identity shows in info mode or for 2000 ms after any handled key.
            if (editMode == MODE_INFO || System.currentTimeMillis() < infoTime + 2000) {
                // new box
                drawInfoLine(graphics, "Class: " + classNames[element.classIndex], y, lineHeight);
                y += lineHeight;
                drawInfoLine(graphics, "Method: " + methodNames[element.methodIndex], y, lineHeight);
                y += lineHeight;
                drawInfoLine(graphics, "Call: " + callNames[element.opcode], y, lineHeight);
                y += lineHeight;
                drawInfoLine(graphics, "Occurrence: " + element.occurrence, y, lineHeight);
                y += lineHeight;
            }

            // Coordinates show only in info mode; each shows the recorded value, with the override
            // delta in parentheses when it is non-zero.
            if (editMode == MODE_INFO) {
                String text = "X: " + element.x;
                if (element.next != null && element.next.x != 0) {
                    text += " (" + element.next.x + ")";
                }
                drawInfoLine(graphics, text, y, lineHeight);
                y += lineHeight;
                text = "Y: " + element.y;
                if (element.next != null && element.next.y != 0) {
                    text += " (" + element.next.y + ")";
                }
                drawInfoLine(graphics, text, y, lineHeight);
                y += lineHeight;
                text = "Width: " + element.width;
                if (element.next != null && element.next.width != 0) {
                    text += " (" + element.next.width + ")";
                }
                drawInfoLine(graphics, text, y, lineHeight);
                y += lineHeight;
                text = "Height: " + element.height;
                if (element.next != null && element.next.height != 0) {
                    text += " (" + element.next.height + ")";
                }
                drawInfoLine(graphics, text, y, lineHeight);
                y += lineHeight;

            }
        }
    }

    /**
     * Replays one recorded call. drawLine treats width and height as the offset of the end point,
     * translate treats them as the shift, and offset and length serve as arc angles or round-rect
     * arc sizes.
     */
    public void drawElement(DrawCommand element, Graphics graphics) {
        switch (element.opcode) {
            case 0: // clipRect
                graphics.clipRect(element.x, element.y, element.width, element.height);
                break;
            case 1: // drawArc
                graphics.drawArc(element.x, element.y, element.width, element.height, element.offset, element.length);
                break;
            case 2: // drawChar
                graphics.drawChar(element.character, element.x, element.y, element.anchor);
                break;
            case 3: // drawChars
                graphics.drawChars(element.characters, element.offset, element.length, element.x, element.y, element.anchor);
                break;
            case 4: // drawImage
                graphics.drawImage(element.image, element.x, element.y, element.anchor);
                break;
            case 5: // drawLine
                graphics.drawLine(element.x, element.y, element.x + element.width, element.y + element.height);
                break;
            case 6: // drawRect
                graphics.drawRect(element.x, element.y, element.width, element.height);
                break;
            case 7: // drawRoundRect
                graphics.drawRoundRect(element.x, element.y, element.width, element.height, element.offset, element.length);
                break;
            case 8: // drawString
                graphics.drawString(element.text, element.x, element.y, element.anchor);
                break;
            case 9: // drawSubstring
                graphics.drawSubstring(element.text, element.offset, element.length, element.x, element.y, element.anchor);
                break;
            case 10: //fillArc
                graphics.fillArc(element.x, element.y, element.width, element.height, element.offset, element.length);
                break;
            case 11: // fillRect
                graphics.fillRect(element.x, element.y, element.width, element.height);
                break;
            case 12: // fillRoundRect
                graphics.fillRoundRect(element.x, element.y, element.width, element.height, element.offset, element.length);
                break;
            case 13: // setClip
                graphics.setClip(element.x, element.y, element.width, element.height);
                break;
            case 14: // translate
                graphics.translate(element.width, element.height);
                break;
        }
    }

    /**
     * Works out the on-screen bounds of the call, trims them to the current clip and draws a box
     * with a diagonal tick at each corner. Text sizes come from the current font, which paint has
     * already set for this element.
     */
    public void drawSelection(DrawCommand element, Graphics graphics, int color) {
        int x = element.x;
        int y = element.y;
        int width = element.width;
        int height = element.height;

        // adapt by calltype
        switch (element.opcode) {
            case 2: // drawChar
                width = graphics.getFont().charWidth(element.character);
                height = graphics.getFont().getHeight();
                break;
            case 3: // drawChars
                width = graphics.getFont().charsWidth(element.characters, element.offset, element.length);
                height = graphics.getFont().getHeight();
                break;
            case 4: // drawImage
                width = element.image.getWidth();
                height = element.image.getHeight();
                break;
            case 5: // drawLine
            case 6: // drawRect
            case 7: // drawRoundRect
                // Outlined shapes cover one pixel more than width and height, so the box is
                // widened to enclose them.
                width++;
                height++;
                break;
            case 8: // drawString
                width = graphics.getFont().stringWidth(element.text);
                height = graphics.getFont().getHeight();
                break;
            case 9: // drawSubstring
                width = graphics.getFont().substringWidth(element.text, element.offset, element.length);
                height = graphics.getFont().getHeight();
        }

        // adapt anchor
        if ((element.anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((element.anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }

        if ((element.anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((element.anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((element.anchor & Graphics.BASELINE) != 0) {
            // A baseline-anchored text's top lies one baseline distance above y.
            y -= graphics.getFont().getBaselinePosition();
        }


        int oldColor = graphics.getColor();

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Trimming to the clip keeps the box inside the area the recorded clip calls allow, so its
        // edges stay visible.
        if (x < clipX) {
            width -= clipX - x;
            x = clipX;
        }
        if (y < clipY) {
            height -= clipY - y;
            y = clipY;
        }
        if (x + width >= clipX + clipWidth) {
            width = clipX + clipWidth - x;
        }
        if (y + height >= clipY + clipHeight) {
            height = clipY + clipHeight - y;
        }


        graphics.setColor(color);
        graphics.drawRect(x, y, width - 1, height - 1);
        // Each tick is a 5-pixel diagonal pointing outward from a corner of the box.
        graphics.drawLine(x - 5, y - 5, x, y);
        graphics.drawLine(x + width - 1, y, x + width + 4, y - 5);
        graphics.drawLine(x - 5, y + height + 4, x, y + height - 1);
        graphics.drawLine(x + width - 1, y + height - 1, x + width + 4, y + height + 4);
        graphics.setColor(oldColor);
    }

    /**
     * Finds the current horizontal and vertical positions in anchorFlags, moves one of them by
     * increase with wrap-around, and combines the result with the unchanged other part.
     */
    public int shiftAnchor(int anchor, boolean horizontal, int increase, boolean image) {
        // Index 4 is rewritten on every call, so the array's contents depend on the last call.
        anchorFlags[4] = image ? Graphics.VCENTER : Graphics.BASELINE;

        int horizontalIndex = 0;
        int verticalIndex = 3;
        // An anchor of 0 matches no flag and keeps the defaults LEFT and TOP; if several bits
        // match, the later flag wins.
        for (int i = 0; i < 6; i++) {
            if ((anchor & anchorFlags[i]) != 0) {
                if (i < 3) {
                    horizontalIndex = i;
                } else {
                    verticalIndex = i;
                }
            }
        }

        if (horizontal) {
            // Adding 3 keeps the sum non-negative; for example LEFT (0) with increase -1 gives
            // (0-1+3)%3 = 2, which is RIGHT.
            horizontalIndex = (horizontalIndex + increase + 3) % 3;
            return anchorFlags[horizontalIndex] | anchorFlags[verticalIndex];
        } else {
            // verticalIndex is 3 to 5, so the sum never goes below 0; TOP (3) with increase 1
            // gives 4%3 = 1, so index 4, while BOTTOM (5) with 1 gives 0, so TOP.
            verticalIndex = (verticalIndex + increase) % 3;
            return anchorFlags[verticalIndex + 3] | anchorFlags[horizontalIndex];
        }
    }

    /**
     * STYLE_PLAIN is 0 and never matches a bit, so plain maps to index 0 and goes to bold;
     * underlined wraps back to plain.
     */
    public int nextFontStyle(int fontStyle) {
        int index = 0;
        for (int i = 0; i < 4; i++) {
            if ((fontStyle & fontStyles[i]) != 0) {
                index = i;
            }
        }

        return fontStyles[(index + 1) % 4];
    }

    /**
     * FACE_SYSTEM is 0 and never matches a bit, so it counts as index 0 and goes to monospace,
     * then proportional, then back to system.
     */
    public int nextFontFace(int fontFace) {
        int index = 0;
        for (int i = 0; i < 3; i++) {
            if ((fontFace & fontFaces[i]) != 0) {
                index = i;
            }
        }

        return fontFaces[(index + 1) % 3];
    }

    public int nextFontSize(int fontSize, int increase) {
        // Starts at 1 because SIZE_MEDIUM is 0 and cannot be found by a bit test; for example
        // medium with increase 1 gives index 2 (large), and small with -1 gives (0-1+3)%3 = 2
        // (large).
        int index = 1;
        for (int i = 0; i < 3; i++) {
            if ((fontSize & fontSizes[i]) != 0) {
                index = i;
            }
        }

        return fontSizes[(index + increase + 3) % 3];
    }

    /**
     * Requires element.next to be non-null; its fields follow the column order of the header
     * written by exportAdjustments, with offset and length as int1 and int2.
     */
    private String describeElement(DrawCommand element) {
        return "\"" + element.describe() + "\"::"
                + element.next.x + ";" + element.next.y + ";" + element.next.width + ";" + element.next.height + ";"
                + element.next.fontFace + ";" + element.next.fontSize + ";" + element.next.fontStyle + ";" + element.next.offset + ";" + element.next.length + ";"
                + element.next.strokeStyle;
    }

    /**
     * Writes one line for each log entry that carries an override, so entries sharing one override
     * each produce a line. The flush to fileName and filePath is left to the worker thread through
     * exportPending.
     */
    public void exportAdjustments(Vector log) {
        CanvasHelper.appendLog("Canvas Editor Adjustments:\n"
                + "callID::x;y;width;height;fontFace;fontSize;fontStyle;int1;int2;strokeStyle\n");

        for (Enumeration e = log.elements(); e.hasMoreElements();) {
            DrawCommand element = (DrawCommand) e.nextElement();
            if (element.next != null) {
                CanvasHelper.appendLog(describeElement(element));
            }
        }

        exportPending = true;
    }

    /**
     * Set on the UI thread by exportAdjustments and cleared by the worker in run, so it is
     * volatile.
     */
    private volatile boolean exportPending = false;
}
