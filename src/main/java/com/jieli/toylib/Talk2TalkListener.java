/*
 * Callbacks for the start and end of speaking and listening.
 */
package com.jieli.toylib;

public interface Talk2TalkListener {
    void onSpeakStart();

    void onSpeakStop();

    void onListenStart();

    void onListenStop();
}
