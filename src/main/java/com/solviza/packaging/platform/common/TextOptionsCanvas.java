/*
 * Shows a screen of centered text lines with two commands and reports the chosen command to a
 * listener. The commands are built and added on the first paint, so labels and command types set
 * before that paint are the ones used. Each paint clears the screen to the background color and
 * stacks the lines around the vertical middle; commandAction passes the chosen command's label to
 * listener.onMessage.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.solviza.ui.BaseCanvas;

/**
  * A canvas that displays a series of centered text lines and two commands.
  * The label of the chosen command is passed on to the listener.
 */

public class TextOptionsCanvas extends BaseCanvas implements CommandListener
{   
   public String[]         lines;
   public String           leftLabel;
   public String           rightLabel;
   public int              textColor;
   public int              backgroundColor;
   public int              leftCommandType = Command.OK;
   public int              rightCommandType = Command.CANCEL;
   public Command          leftCommand;
   public Command          rightCommand; 
   public MessageListener  listener;
   
   /**
    * Keeps the commands from being added again on later paints; once set, changes to the label and
    * type fields have no effect.
    */
   private boolean commandsAdded;

   public TextOptionsCanvas(String[] lines, String leftLabel, String rightLabel, int leftCommandType, int rightCommandType, int textColor, int backgroundColor, MessageListener listener)
   {
      this.lines = lines;
      this.leftLabel = leftLabel;
      this.rightLabel = rightLabel;
      this.leftCommandType = leftCommandType;
      this.rightCommandType = rightCommandType;
      this.textColor = textColor;
      this.backgroundColor = backgroundColor;
      this.listener = listener;
   }

   /**
     * Use OK and CANCEL command types.
    */
   public TextOptionsCanvas(String[] lines, String leftLabel, String rightLabel, int textColor, int backgroundColor, MessageListener listener)
   {
      this(lines, leftLabel, rightLabel, Command.OK, Command.CANCEL, textColor, backgroundColor, listener);
   }
   
   protected void paint(Graphics g)
   {
      if (!commandsAdded)
      {
         commandsAdded = true;
         leftCommand = new Command(leftLabel, leftCommandType, 1);
         rightCommand = new Command(rightLabel, rightCommandType, 1);
         addCommand(leftCommand);
         addCommand(rightCommand);
         setCommandListener(this);
      }
      
      g.setColor(backgroundColor);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(textColor);
      int height = Font.getDefaultFont().getHeight();
      // Bottom of the first line: with height 320, 4 lines and font height 20, v = 160 - 40 - 10 =
      // 110, and the lines end at 110, 130, 150 and 170. For an odd count the integer division
      // drops the half line: 3 lines shift up by one line height.
      int v = (getHeight() / 2) - (lines.length / 2) * height - 10;
      for (int i = 0; i < lines.length; i++)
      {
         // BOTTOM anchoring means v is the line's bottom edge, centered horizontally on the screen
         // width.
         g.drawString(lines[i], getWidth() / 2, v, Graphics.BOTTOM|Graphics.HCENTER);
         v += height;
      }
   }

   public void commandAction(Command c, Displayable d)
   {
      listener.onMessage(c.getLabel());
   }
}
