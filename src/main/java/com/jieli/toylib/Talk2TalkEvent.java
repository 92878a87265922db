/*
 * Immutable pair of an event code, such as EVENT_APP_PORT, and its payload.
 */
package com.jieli.toylib;

public class Talk2TalkEvent{
    public final static int EVENT_APP_PORT = 1;
    public final int what;
    public final Object obj;
    public Talk2TalkEvent(int what, Object obj) {
        this.obj = obj;
        this.what = what;
    }
}
