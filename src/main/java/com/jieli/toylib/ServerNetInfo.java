/*
 * Holds a server's IP and six port numbers, filled from JSON keys, constructor arguments or a
 * Parcel. The Parcel constructor reads the fields in the exact order writeToParcel writes them, so
 * the two must change together.
 */
package com.jieli.toylib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务端参数信息
 */
public class ServerNetInfo implements Parcelable {
    /**
     * JSON key names read by NativeManager.deal_server_found; DEVICE_PORT maps to the key
     * "TALK_DEV_PORT", not "DEVICE_PORT".
     */
    public final static String IP = "IP";
    public final static String PORT = "PORT";
    public final static String AUDIO0_PORT = "AUDIO0_PORT";
    public final static String AUDIO1_PORT = "AUDIO1_PORT";
    public final static String VIDEO0_PORT = "VIDEO0_PORT";
    public final static String VIDEO1_PORT = "VIDEO1_PORT";
    public final static String DEVICE_PORT = "TALK_DEV_PORT";

    private String ip; /*ip*/
    private int port;/*控制点口*/
    private int audio0_port;/*身份验证口*/
    private int audio1_port;/*保留口*/
    private int video0_port;/*媒体_连接0*/
    private int video1_port;/*媒体_连接1*/
    private int device_port;/*对端口*/


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getAudio0_port() {
        return audio0_port;
    }

    public void setAudio0_port(int audio0_port) {
        this.audio0_port = audio0_port;
    }

    public int getAudio1_port() {
        return audio1_port;
    }

    public void setAudio1_port(int audio1_port) {
        this.audio1_port = audio1_port;
    }

    public int getVideo0_port() {
        return video0_port;
    }

    public void setVideo0_port(int video0_port) {
        this.video0_port = video0_port;
    }

    public int getVideo1_port() {
        return video1_port;
    }

    public void setVideo1_port(int video1_port) {
        this.video1_port = video1_port;
    }

    /**
     * Returned by NativeManager.getTalkbackClientPort for the current server.
     */
    public int getDevice_port() {
        return device_port;
    }

    public void setDevice_port(int device_port) {
        this.device_port = device_port;
    }

    /**
     * Leaves ip null and every port 0.
     */
    public ServerNetInfo() {
        super();
    }

    public ServerNetInfo(String ip, int port, int audio0_port, int audio1_port, int video0_port, int video1_port, int device_port) {
        this.ip = ip;
        this.port = port;
        this.audio0_port = audio0_port;
        this.audio1_port = audio1_port;
        this.video0_port = video0_port;
        this.video1_port = video1_port;
        this.device_port = device_port;

    }

    /**
     * Reads a string and then six ints in writeToParcel's order; a mismatch shifts the later
     * ports, e.g. swapping the first two int reads would put the audio0 port into port.
     */
    public ServerNetInfo(Parcel in) {
        this.ip = in.readString();
        this.port = in.readInt();
        this.audio0_port = in.readInt();
        this.audio1_port = in.readInt();
        this.video0_port = in.readInt();
        this.video1_port = in.readInt();
        this.device_port = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(audio0_port);
        dest.writeInt(audio1_port);
        dest.writeInt(video0_port);
        dest.writeInt(video1_port);
        dest.writeInt(device_port);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ServerNetInfo> CREATOR = new Creator<ServerNetInfo>() {

        @Override
        public ServerNetInfo createFromParcel(Parcel source) {
            return new ServerNetInfo(source);
        }

        @Override
        public ServerNetInfo[] newArray(int size) {
            return new ServerNetInfo[size];
        }
    };

    /**
     * Logged by NativeManager's connection task before it builds the client.
     */
    @Override
    public String toString() {
        return "ServerNetInfo{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", audio0_port=" + audio0_port +
                ", audio1_port=" + audio1_port +
                ", video0_port=" + video0_port +
                ", video1_port=" + video1_port +
                ", device_port=" + device_port +
                '}';
    }
}
