/*
 * Keeps timing state in static fields shared across the whole program; elapsed() gives
 * milliseconds since startTimeMs.
 */
package com.solviza.packaging.platform.common;

public class ElapsedTimer {

    public static final long ONE_SECOND_MS   = 1000;


    public static long accumulatedMs = 0;

    public static long startTimeMs = 0;

    public static boolean running = false;

   

    public static long elapsed(){
             return System.currentTimeMillis() - startTimeMs;
   }


}
