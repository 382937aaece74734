/*
 * Holds one finished profiled call (name, detail, start time, free memory, elapsed time and
 * nesting depth), which toString prints as "name(depth) detail start freeMemory elapsed".
 */
package com.solviza.packaging.platform.common;

class ProfileRecord {
    String name;
    String detail;
    long startTime;
    long freeMemory;
    long elapsedTime;
    int depth;

    public ProfileRecord(String pName, String pDetail, long pStart, long pMem, long pElapsed, int iDepth) {
        name = pName;
        detail = pDetail;
        startTime = pStart;
        freeMemory = pMem;
        elapsedTime = pElapsed;
        depth = iDepth;
    }

    public String toString() {
        return new StringBuffer().append(name).append("(").append(depth).append(") ").append(detail).append(" ").append(startTime).append(" ").append(freeMemory).append(" ").append(elapsedTime).toString();
    }
}
