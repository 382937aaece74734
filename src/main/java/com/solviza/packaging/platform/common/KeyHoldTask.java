/*
 * Runs as a background thread that turns a held key into a release event after a timeout. A hold
 * method records when its key was first pressed and sets its held flag; the loop wakes every
 * pollIntervalMs and, for each held key whose time exceeds holdTimeoutMs, calls keyReleased on the
 * canvas and clears both flag and time so a later hold starts a new timing. With the defaults, a
 * hold at time t is seen at t+300 (not over 500) and released at t+600, so the release comes
 * between 500 and 800 ms after the hold.
 */
package com.solviza.packaging.platform.common;

import com.solviza.ui.BaseCanvas;

/**
  * Periodically checks to see if a key has been held down for longer
  * than a specified time. If so, fire a key release event.
 */

public class KeyHoldTask extends Thread
{
   protected BaseCanvas listener = null;
   
   public volatile boolean softKey1Held = false;
   public volatile boolean softKey2Held = false;
   public volatile boolean fireHeld     = false;

   protected long softKey1Time = 0;
   protected long softKey2Time = 0;
   protected long fireTime     = 0;

   protected volatile boolean stopped = false;

   public static long pollIntervalMs = 300;
   public static long holdTimeoutMs = 500;

   public KeyHoldTask(Object obj)
   {
      // The argument must be a BaseCanvas, or the cast throws ClassCastException.
      listener = (BaseCanvas)obj;
   }

   public void run()
   {
      while (true)
      {
         try
         {
            sleep(pollIntervalMs);
         }
         catch (InterruptedException e)
         {
            // An interrupt does not end the thread; the loop simply checks the keys early.
            System.out.println("FireKeyReleaseTask interrupted.");
         }

         if (softKey1Held)
         {
            if (System.currentTimeMillis() - softKey1Time > holdTimeoutMs)
            {
               listener.keyReleased(-6);
               softKey1Held = false;
               softKey1Time = 0;
            }
         }
         if (softKey2Held)
         {
            if (System.currentTimeMillis() - softKey2Time > holdTimeoutMs)
            {
               listener.keyReleased(-7);
               softKey2Held = false;
               softKey2Time = 0;
            }
         }
         if (fireHeld)
         {
            if (System.currentTimeMillis() - fireTime > holdTimeoutMs)
            {
               listener.keyReleased(-10);
               fireHeld = false;
               fireTime = 0;
            }
         }
         // Checked only after a sleep and the key checks, so the thread ends up to one poll
         // interval after setStopped(true).
         if (stopped) return;
      }
   }

   public void holdSoftKey1()
   {
      // A time of 0 means not held, so repeated calls while the key is down keep the first press
      // time.
      if (softKey1Time == 0)
      {
         softKey1Time = System.currentTimeMillis();
         softKey1Held = true;
      }
   }

   public void holdSoftKey2()
   {
      if (softKey2Time == 0)
      {
         softKey2Time = System.currentTimeMillis();
         softKey2Held = true;
      }
   }

   public void holdFire()
   {
      if (fireTime == 0)
      {
         fireTime = System.currentTimeMillis();
         fireHeld = true;
      }
   }

   public void setStopped(boolean b)
   {
      stopped = b;
   }
}
