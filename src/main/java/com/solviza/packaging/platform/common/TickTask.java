/*
 * Timer task that forwards each run to the canvas's onTick with its fixed tick id.
 */
package com.solviza.packaging.platform.common;

import java.util.TimerTask;

import com.solviza.ui.BaseCanvas;

public class TickTask extends TimerTask {
    int tickId;
    BaseCanvas receiver;
    public TickTask(int tickId,Object target)  {
        this.tickId=tickId;
        // Throws ClassCastException here if target is not a BaseCanvas.
        this.receiver=(BaseCanvas)target;
    }

    public    void run() {
            receiver.onTick(tickId);
    }
}
