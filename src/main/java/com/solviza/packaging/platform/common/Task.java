/*
 * Single-method interface for a unit of work run through execute().
 */
package com.solviza.packaging.platform.common;

public interface Task {
 void execute();
}
