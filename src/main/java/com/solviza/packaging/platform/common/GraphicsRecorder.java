/*
 * Wraps the drawing calls a canvas makes on a Graphics object so that, during one requested frame,
 * each draw, clip and translate call is logged as a DrawCommand before being forwarded unchanged.
 * startRecording only raises a request; the next startFrame turns recording on for that frame,
 * clears the shared log and drops the request, so each request covers a single frame. Color, font
 * and stroke setters update static state only while recording, and captureState copies that state,
 * plus the caller-set classIndex, methodIndex and occurrence, into each new command.
 */
package com.solviza.packaging.platform.common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Records the drawing calls and the state that was current when each
 *  was issued, while passing every call on to the Graphics object.
 */
public class GraphicsRecorder
{
   static public final int OP_CLIP = 0;
   static public final int OP_DRAW_ARC = 1;
   static public final int OP_DRAW_CHAR = 2;
   static public final int OP_DRAW_CHARS = 3;
   static public final int OP_DRAW_IMAGE = 4;
   static public final int OP_DRAW_LINE = 5;
   static public final int OP_DRAW_RECT = 6;
   static public final int OP_DRAW_ROUND_RECT = 7;
   static public final int OP_DRAW_STRING = 8;
   static public final int OP_DRAW_SUBSTRING = 9;
   static public final int OP_FILL_ARC = 10;
   static public final int OP_FILL_RECT = 11;
   static public final int OP_FILL_ROUND_RECT = 12;
   static public final int OP_SET_CLIP = 13;
   static public final int OP_TRANSLATE = 14;

   /**
    * Shared by every caller and cleared by startFrame when a recorded frame begins; entries are
    * appended in call order.
    */
   static public Vector log = new Vector();

   protected static boolean recordRequested = false;
   protected static boolean recording = false;

   /**
    * Set by the drawing code before its calls and copied into each command, so a command can be
    * matched back to its caller through describe.
    */
   public static int classIndex;
   public static int methodIndex;
   public static int occurrence;
   /**
    * Updated only while recording, so a command logged before any setter runs in a frame carries
    * the value from the last recorded frame, or 0 if none.
    */
   protected static int color;
   protected static int fontFace;
   protected static int fontStyle;
   protected static int fontSize;
   protected static int strokeStyle;

   public static void startRecording() { recordRequested = true; }

   /**
    * Must be called at the start of each frame; a request made mid-frame takes effect only at the
    * next call.
    */
   public static void startFrame()
   {
      recording = recordRequested;
      if (recording) log.removeAllElements();
      recordRequested = false;
   }

   /**
    * Each new instance replaces the shared static log with an empty one.
    */
   GraphicsRecorder()
   {
      log = new Vector();
   }

   protected static void captureState(DrawCommand dc)
   {
      dc.classIndex = classIndex;
      dc.methodIndex = methodIndex;
      dc.occurrence = occurrence;
      dc.color = color;
      dc.fontFace = fontFace;
      dc.fontStyle = fontStyle;
      dc.fontSize = fontSize;
      dc.strokeStyle = strokeStyle;
   }

   public static void clipRect(Graphics g, int x, int y, int width, int height)
   {
      // The entry is added before the call is forwarded, so it stays in the log even if the
      // Graphics call throws.
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_CLIP;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;
         log.addElement(dc);
      }
      g.clipRect(x, y, width, height);
   }

   public static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         // startAngle and arcAngle are kept in offset and length, which have no other use for
         // arcs.
         dc.opcode = OP_DRAW_ARC;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;  dc.offset = startAngle;  dc.length = arcAngle;
         log.addElement(dc);
      }
      g.drawArc(x, y, width, height, startAngle, arcAngle);
   }

   public static void drawChar(Graphics g, char character, int x, int y, int anchor)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_DRAW_CHAR;  dc.character = character;  dc.x = x;  dc.y = y;  dc.anchor = anchor;
         log.addElement(dc);
      }
      g.drawChar(character, x, y, anchor);
   }

   public static void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, int anchor)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         // Only the array reference is stored, so later changes to data also change what the log
         // shows.
         dc.opcode = OP_DRAW_CHARS;  dc.characters = data;  dc.offset = offset;  dc.length = length;  dc.x = x;  dc.y = y;  dc.anchor = anchor;
         log.addElement(dc);
      }
      g.drawChars(data, offset, length, x, y, anchor);
   }

   public static void drawImage(Graphics g, Image img, int x, int y, int anchor)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_DRAW_IMAGE;  dc.image = img;  dc.x = x;  dc.y = y;  dc.anchor = anchor;
         log.addElement(dc);
      }
      g.drawImage(img, x, y, anchor);
   }

   public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         // The end point is stored as a delta: a line from (10, 20) to (15, 30) records width 5
         // and height 10.
         dc.opcode = OP_DRAW_LINE;  dc.x = x1;  dc.y = y1;  dc.width = x2 - x1;  dc.height = y2 - y1;
         log.addElement(dc);
      }
      g.drawLine(x1, y1, x2, y2);
   }

   public static void drawRect(Graphics g, int x, int y, int width, int height)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_DRAW_RECT;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;
         log.addElement(dc);
      }
      g.drawRect(x, y, width, height);
   }

   public static void drawRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         // arcWidth and arcHeight reuse offset and length, as the arc commands do.
         dc.opcode = OP_DRAW_ROUND_RECT;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;  dc.offset = arcWidth;  dc.length = arcHeight;
         log.addElement(dc);
      }
      g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
   }

   public static void drawString(Graphics g, String string, int x, int y, int anchor)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_DRAW_STRING;  dc.text = string;  dc.x = x;  dc.y = y;  dc.anchor = anchor;
         log.addElement(dc);
      }
      g.drawString(string, x, y, anchor);
   }

   public static void drawSubstring(Graphics g, String str, int offset, int len, int x, int y, int anchor)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_DRAW_SUBSTRING;  dc.text = str;  dc.offset = offset;  dc.length = len;  dc.x = x;  dc.y = y;  dc.anchor = anchor;
         log.addElement(dc);
      }
      g.drawSubstring(str, offset, len, x, y, anchor);
   }

   public static void fillArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_FILL_ARC;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;  dc.offset = startAngle;  dc.length = arcAngle;
         log.addElement(dc);
      }
      g.fillArc(x, y, width, height, startAngle, arcAngle);
   }

   public static void fillRect(Graphics g, int x, int y, int width, int height)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_FILL_RECT;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;
         log.addElement(dc);
      }
      g.fillRect(x, y, width, height);
   }

   public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_FILL_ROUND_RECT;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;  dc.offset = arcWidth;  dc.length = arcHeight;
         log.addElement(dc);
      }
      g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
   }

   public static void setClip(Graphics g, int x, int y, int width, int height)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         dc.opcode = OP_SET_CLIP;  dc.x = x;  dc.y = y;  dc.width = width;  dc.height = height;
         log.addElement(dc);
      }
      g.setClip(x, y, width, height);
   }

   public static void setColor(Graphics g, int RGB)
   {
      if (recording)
      {
         color = RGB;
      }
      g.setColor(RGB);
   }

   public static void setColorRgb(Graphics g, int red, int green, int blue)
   {
      if (recording)
      {
         // Packs the components into one value: red 255, green 128, blue 0 gives 16711680 + 32768
         // + 0 = 16744448. Nothing is masked, so a component above 255 spills into the bits of the
         // next one.
         color = (red << 16) | (green << 8) | blue;
      }
      g.setColor(red, green, blue);
   }

   public static void setFont(Graphics g, Font font)
   {
      if (recording)
      {
         // The font must not be null while recording, since its face, style and size are read
         // here.
         fontFace = font.getFace();
         fontStyle = font.getStyle();
         fontSize = font.getSize();
      }
      g.setFont(font);
   }

   public static void setStrokeStyle(Graphics g, int style)
   {
      if (recording)
      {
         strokeStyle = style;
      }
      g.setStrokeStyle(style);
   }

   public static void translate(Graphics g, int xoffset, int yoffset)
   {
      if (recording)
      {
         DrawCommand dc = new DrawCommand();  captureState(dc);
         // x and y hold the translation in effect before this call and width and height the added
         // offsets: with (5, 5) current and offsets (10, 0), the entry holds 5, 5, 10, 0 and the
         // Graphics ends at (15, 5).
         dc.opcode = OP_TRANSLATE;  dc.x = g.getTranslateX();  dc.y = g.getTranslateY();  dc.width = xoffset;  dc.height = yoffset;
         log.addElement(dc);
      }
      g.translate(xoffset, yoffset);
   }

   public static class DrawCommand
   {
      //  state when command issued
      public int classIndex;
      public int methodIndex;
      public int opcode;
      public int occurrence;
      public int color;
      public int fontFace, fontStyle, fontSize;
      public int strokeStyle;

      //  parameters to drawing/transform commands
      public int x, y, width, height, anchor;
      public Image image;
      public String text;
      public int offset, length;
      public char character;
      public char[] characters;

      public String label;

      public DrawCommand next = null;

      /**
       * Looks up names in CanvasEditor's arrays, so every index must be within those arrays'
       * bounds.
       */
      public String describe()
      {
         return CanvasEditor.classNames[classIndex] + " " + CanvasEditor.methodNames[methodIndex] + " " +
            CanvasEditor.callNames[opcode] + " " + occurrence;
      }
   }
}
