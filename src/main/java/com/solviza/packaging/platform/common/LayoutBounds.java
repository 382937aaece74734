/*
 * Declares a public class with no fields or methods.
 */
package com.solviza.packaging.platform.common;

public class LayoutBounds {
}
