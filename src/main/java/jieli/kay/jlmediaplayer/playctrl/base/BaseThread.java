/*
 * Thread base whose stop and heartbeat hooks do nothing; getHeartBeatTime returns -1.
 */
package jieli.kay.jlmediaplayer.playctrl.base;

public class BaseThread extends Thread {
    public void stopRunning(boolean flag) {

    }

    public int getHeartBeatTime() {
        return -1;
    }

    public void setHeartBeatTime(int heartbeat) {

    }

}
