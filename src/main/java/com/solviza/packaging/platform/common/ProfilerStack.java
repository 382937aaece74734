/*
 * Turns popped CallRecord entries into ProfileRecords and sends them as one debug log. recordPop
 * times the top entry from its start and samples free memory. flush sends every record collected
 * so far, each ending in "<br>\n", and keeps the records afterwards.
 */
package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

class ProfilerStack extends Stack {
    private Vector records = new Vector();
    /**
     * Needs a CallRecord on top; on an empty stack, Stack.pop throws EmptyStackException.
     */
    public void recordPop(int depth) {
        CallRecord entry = (CallRecord)pop();
        long elapsedTime = System.currentTimeMillis() - entry.getStart();
        records.addElement(new ProfileRecord(entry.getName(), entry.getLabel(), entry.getStart(), Runtime.getRuntime().freeMemory(), elapsedTime, depth));
    }

    public void flush(String identifier, String dataServer) {
        ProfileRecord record;
        StringBuffer buf = new StringBuffer();
        buf.append(new StringBuffer().append("Flushing Stack:\n").append(System.currentTimeMillis()).toString());

        for (Enumeration e = records.elements(); e.hasMoreElements();) {
            record = (ProfileRecord)e.nextElement();
            buf.append(new StringBuffer().append(record.toString()).append("<br>\n").toString());
        }

        CanvasHelper.sendDebugLog(identifier, dataServer, buf.toString());
    }
}
