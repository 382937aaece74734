/*
 * Buffers UI and lifecycle callbacks in a fixed ring of reusable event slots, then replays them on
 * whichever thread calls dispatchPending. The enqueue methods fill the slot at tail.
 * dispatchPending walks from head toward tail and passes each pending slot to dispatchEvent, which
 * casts the stored object to a canvas, command listener or MIDlet according to the event type.
 * Every queue change synchronizes on the same instance monitor.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.solviza.ui.BaseCanvas;

public class EventQueue {
    public static int QUEUE_CAPACITY = 50;

    /**
     * The constructor creates every slot once, and events are then refilled in place, so enqueuing
     * allocates no event objects; a slot's pending flag marks an undelivered event.
     */
    QueuedEvent[] events = new QueuedEvent[QUEUE_CAPACITY];
    /**
     * head and tail only grow and map to slots modulo QUEUE_CAPACITY, so tail - head counts
     * occupied slots; for example, head 48 and tail 53 means 5 events, in slots 48, 49, 0, 1 and
     * 2.
     */
    int head;
    int tail;

    public String toString() {
        String result = "=={";
        int t = tail;
        int h = head;

        for (int i = h; i < t; i++) {
            if (events[i % QUEUE_CAPACITY].pending) {
                result += events[i % QUEUE_CAPACITY].toString() + "\n\n";
                h++;
            }
        }
        return result + "}==";
    }

    public EventQueue() {
        for (int i = 0; i < QUEUE_CAPACITY; i++) {
            events[i] = new QueuedEvent();
        }
        head = 0;
        tail = 0;
    }

    public void dispatchPending() {
        synchronized (this) {
            try {
                // tail is copied into t on entry, so events that a handler enqueues during this
                // pass (the monitor is reentrant on this thread) wait for the next call; head
                // advances only for slots found pending.
                for (int i = head, t = tail; i < t; i++) {
                    if (events[i % QUEUE_CAPACITY].pending) {
                        dispatchEvent(events[i % QUEUE_CAPACITY]);
                        head++;
                    }
                }
            } catch (Throwable e) {
                System.out.println("processEventQueue: " + e.toString());
            }
        }
    }

    public synchronized void enqueue(byte eventType, Object eventData) {
        try {
            // Once the ring holds QUEUE_CAPACITY events, any new event is dropped without notice.
            if (tail - head < QUEUE_CAPACITY) {
                events[tail % QUEUE_CAPACITY].fill(eventType, eventData, -1, null, null);
                tail++;
            }
        } catch (Throwable e) {
            System.out.println("insertElement: " + e.toString());
        }
    }

    public synchronized void enqueueWithKeyCode(byte eventType, Object eventData, int keyCode) {
        try {
            if (tail - head < QUEUE_CAPACITY) {
                // The key code goes into the slot's int argument, which dispatchEvent reads for
                // key types 6, 7 and 8; plain enqueue stores -1 there.
                events[tail % QUEUE_CAPACITY].fill(eventType, eventData, keyCode, null, null);
                tail++;
            }
        } catch (Throwable e) {
            System.out.println("insertElement: " + e.toString());
        }
    }

    public synchronized void enqueueCommand(Command c, Displayable d,
                               Object eventData) {
        try {
            if (tail - head < QUEUE_CAPACITY) {
                // event type 9 is a command action
                events[tail % QUEUE_CAPACITY].fill((byte) 9, eventData, -1, c, d);
                tail++;
            }
        } catch (Throwable e) {
            System.out.println("insertElement: " + e.toString());
        }
    }

    /**
     * Each case clears its DispatchFlags field before the callback and sets it again afterwards,
     * so the flag reads false while the callback runs; it stays false if the callback throws,
     * because the catch does not restore it. A type with no case calls nothing.
     */
    void dispatchEvent(QueuedEvent e) {
        byte eType = e.getType();
        Object eData = e.getData();
        try {
            switch (eType) {
            case 1:
                DispatchFlags.inShowNotify = false;
                ((BaseCanvas)eData).showNotify();
                DispatchFlags.inShowNotify = true;
                break;
            case 0:
                DispatchFlags.inHideNotify = false;
                ((BaseCanvas)eData).hideNotify();
                DispatchFlags.inHideNotify = true;
                break;
            case 6:
                int keyCode = e.getIntArg();
                DispatchFlags.inKeyPressed = false;
                ((BaseCanvas)eData).keyPressed(keyCode);
                DispatchFlags.inKeyPressed = true;
                break;
            case 7:
                keyCode = e.getIntArg();
                DispatchFlags.inKeyReleased = false;
                ((BaseCanvas)eData).keyReleased(keyCode);
                DispatchFlags.inKeyReleased = true;
                break;
            case 8:
                keyCode = e.getIntArg();
                DispatchFlags.inKeyRepeated = false;
                ((BaseCanvas)eData).keyRepeated(keyCode);
                DispatchFlags.inKeyRepeated = true;
                break;
            case 9:
                Command cmd = e.getCommand();
                Displayable dis = e.getDisplayable();
                DispatchFlags.inCommand = false;
                ((CommandListener)eData).commandAction(cmd, dis);
                DispatchFlags.inCommand = true;
                break;
            case 3:
                DispatchFlags.inStart = false;
                ((EventQueueMIDlet)eData).startApp();
                DispatchFlags.inStart = true;
                break;
            case 4:
                DispatchFlags.inPause = false;
                ((EventQueueMIDlet)eData).pauseApp();
                DispatchFlags.inPause = true;
                break;
            case 5:
                DispatchFlags.inDestroy = false;
                ((EventQueueMIDlet)eData).destroyApp(true);
                DispatchFlags.inDestroy = true;
                break;
            }
        } catch (Throwable t) {
            System.out.println("EventQueue Error: ");
            System.out.println(e.toString());
            System.out.println("Exception:\t" + t.toString());
        } finally {
            // Clearing pending here, even after a failed or unmatched event, frees the slot for
            // reuse once head passes it.
            e.pending = false;
        }
    }
}
