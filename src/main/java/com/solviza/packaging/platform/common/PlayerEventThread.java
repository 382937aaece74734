/*
 * Delivers media player events to their listeners from a polling loop, off the thread that queued
 * them. Either static queue method appends to a shared Vector. run, or the identical pumpEvents,
 * checks that Vector every 100 ms, passes the oldest event to its listener and then removes it.
 * After a "started" event the loop waits two seconds; if the player is still started, it
 * prefetches the player and sends the listener a made-up "endOfMedia".
 */
package com.solviza.packaging.platform.common;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class PlayerEventThread implements Runnable {
    /**
     * Shared by all instances and both loops; Vector's synchronized methods let producer threads
     * add events while a loop reads and removes them.
     */
    static Vector pendingEvents = new Vector();

    /**
     * Holds one pending playerUpdate call; each Copy getter returns the same field as its plain
     * twin, not a copy.
     */
    static class PendingPlayerEvent {
        Player player;
        String eventType;
        PlayerListener listener;
        Object argument;

        public Player getPlayerCopy() {
            return player;
        }

        public String getEventType() {
            return eventType;
        }

        public PlayerListener getListener() {
            return listener;
        }

        public Object getArgument() {
            return argument;
        }


        public Player getPlayer() {
            return player;
        }

        public String getEventTypeCopy() {
            return eventType;
        }

        public PlayerListener getListenerCopy() {
            return listener;
        }

        public Object getArgumentCopy() {
            return argument;
        }

        public PendingPlayerEvent(Player p, String t, PlayerListener l, Object arg) {
            player = p;
            eventType = t;
            listener = l;
            argument = arg;
        }
    }

    /**
     * Never returns, so it needs a thread of its own; the two-second wait after "started" also
     * delays every later queued event.
     */
    public void pumpEvents() {
        while (true) {
            if (pendingEvents.size() > 0) {
                PendingPlayerEvent event = (PendingPlayerEvent)pendingEvents.firstElement();
                event.getListenerCopy().playerUpdate(event.getPlayer(), event.getEventTypeCopy(), event.getArgumentCopy());
                if (event.getEventTypeCopy().equals("started")) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                    }
                    // Only a player still STARTED after the wait gets the prefetch call and the
                    // endOfMedia notice; prefetch errors are ignored, so the notice is still sent.
                    if (event.getPlayer().getState() == Player.STARTED) {
                        try {
                            event.getPlayer().prefetch();
                        } catch (Exception e) {
                        }
                        event.getListenerCopy().playerUpdate(event.getPlayer(), "endOfMedia", null);
                    }
                }
                // removeElement drops the first element equal to event, which is the one taken
                // from the front, so the event leaves the queue only after its listener calls
                // finish.
                pendingEvents.removeElement(event);
            }
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
    }

    public static void queuePlayerEvent(Player p, String t, PlayerListener l, Object arg) {
        pendingEvents.addElement(new PendingPlayerEvent(p, t, l, arg));
    }

    public static void queuePlayerEventCopy(Player p, String t, PlayerListener l, Object arg) {
        pendingEvents.addElement(new PendingPlayerEvent(p, t, l, arg));
    }

    public void run() {
        while (true) {
            if (pendingEvents.size() > 0) {
                PendingPlayerEvent event = (PendingPlayerEvent)pendingEvents.firstElement();
                event.getListenerCopy().playerUpdate(event.getPlayer(), event.getEventTypeCopy(), event.getArgumentCopy());
                if (event.getEventTypeCopy().equals("started")) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                    }
                    if (event.getPlayer().getState() == Player.STARTED) {
                        try {
                            event.getPlayer().prefetch();
                        } catch (Exception e) {
                        }
                        event.getListenerCopy().playerUpdate(event.getPlayer(), "endOfMedia", null);
                    }
                }
                pendingEvents.removeElement(event);
            }
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
    }
}
