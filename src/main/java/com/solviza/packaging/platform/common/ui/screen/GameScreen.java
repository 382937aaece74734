/*
 * Routes the platform canvas's hide, show, key, command and paint callbacks to whichever of two
 * screens held in PlatformState is active: the secondary screen while secondaryActive is set,
 * otherwise the primary one. When useDispatcher is set, hide, show, key and command events are
 * queued on PlatformState.dispatcher with a byte code (0 hide, 1 show, 6 press, 7 release, 8
 * repeat). Otherwise the screen is cast to BaseCanvas and its handler is called at once. Paint is
 * never queued. Commands go to the listener that PlatformState.listeners maps to the active
 * screen.
 */
package com.solviza.packaging.platform.common.ui.screen;

import com.app.graphics.GameCanvasBase;
import com.solviza.packaging.platform.common.PlatformState;
import com.solviza.ui.BaseCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameCanvasBase implements CommandListener
{
    /**
     * Picks the screen with the same secondaryActive test that activeScreen uses, written inline,
     * and sends it the hide event (code 0).
     */
    public void hideNotify()
    {
        try
        {
            if(!PlatformState.secondaryActive)
                if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueue((byte)0, PlatformState.primaryScreen);
                else ((BaseCanvas)PlatformState.primaryScreen).onHide();
            else if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueue((byte)0, PlatformState.secondaryScreen);
            else ((BaseCanvas)PlatformState.secondaryScreen).onHide();
        }
        catch(Throwable e)
        {
            // A Throwable from the screen or dispatcher is printed and swallowed here, so it never
            // leaves this platform callback.
            System.out.println((new StringBuffer()).append("hideNotify ").append(e.toString()).toString());
        }
    }

    public void showNotify()
    {
        try
        {
            // Code 1 marks a show event for the active screen.
            if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueue((byte)1, activeScreen());
                else ((BaseCanvas)activeScreen()).onShow();
        }
        catch(Throwable e)
        {
            System.out.println((new StringBuffer()).append("showNotify:").append(e.toString()).toString());
        }
    }

    /**
     * Both key and show events use this, so switching secondaryActive redirects all of them at
     * once.
     */
    private static Displayable activeScreen()
    {
        return PlatformState.secondaryActive ? PlatformState.secondaryScreen : PlatformState.primaryScreen;
    }

    public void keyPressed(int key)
    {
        // Each key event is queued together with its key code; press uses code 6, repeat 8 and
        // release 7. None of the three key handlers catches exceptions.
        if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueueWithKeyCode((byte)6, activeScreen(), key);
            else ((BaseCanvas)activeScreen()).onKeyPressed(key);
    }

    public void keyRepeated(int key)
    {
        if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueueWithKeyCode((byte)8, activeScreen(), key);
            else ((BaseCanvas)activeScreen()).onKeyRepeated(key);
    }

    public void keyReleased(int key)
    {
        if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueueWithKeyCode((byte)7, activeScreen(), key);
            else ((BaseCanvas)activeScreen()).onKeyReleased(key);
    }

    /**
     * The incoming displayable is not passed on; the command is forwarded with the active screen
     * as its source, to the listener stored for that screen in PlatformState.listeners.
     */
    public void commandAction(Command cmd, Displayable displayable)
    {
        if(PlatformState.secondaryActive)
        {
            if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueueCommand(cmd, PlatformState.secondaryScreen, (CommandListener)PlatformState.listeners.get(PlatformState.secondaryScreen));
                else ((CommandListener)PlatformState.listeners.get(PlatformState.secondaryScreen)).commandAction(cmd, PlatformState.secondaryScreen);
        } else
        if(PlatformState.useDispatcher) PlatformState.dispatcher.enqueueCommand(cmd, PlatformState.primaryScreen, (CommandListener)PlatformState.listeners.get(PlatformState.primaryScreen));
            else ((CommandListener)PlatformState.listeners.get(PlatformState.primaryScreen)).commandAction(cmd, PlatformState.primaryScreen);
    }
    
    /**
     * Drawing happens directly inside this call even when useDispatcher is set, so the active
     * screen paints within the platform's paint cycle.
     */
    public void paint(Graphics g) {
        try {
            if (!PlatformState.secondaryActive) {
                ((BaseCanvas) PlatformState.primaryScreen).onPaint(g);
            } else {
                ((BaseCanvas) PlatformState.secondaryScreen).onPaint(g);
            }
        } catch (Throwable t) {
            System.out.println((new StringBuffer()).append("paint: ").append(t.toString()).toString());
        }
    }

    public void addMenuCommand(Command cmd) {
        addCommand(cmd);
    }

    public void removeMenuCommand(Command cmd) {
        removeCommand(cmd);
    }

    /**
     * Registers this canvas itself as the command listener, so every command first reaches
     * commandAction, which then forwards it as described there.
     */
    public void bindCommandListener(CommandListener listener) {
        setCommandListener(this);
    }    
}
