/*
 * Callback interface whose implementers receive one text message per onMessage call.
 */
package com.solviza.packaging.platform.common;

public interface MessageListener {
    public void onMessage(String message);

}
