/*
 * Java side of a native camera server, loaded from the Camera library. Callers create it with an
 * ICamera2Manager listener, call setUser, may set a file-naming callback, and then drive the
 * server through the native init, start, stop and release methods. The private methods pass server
 * start, server stop and written-file events to the listener. They also choose paths for new photo
 * and video files from the uuid and user set earlier.
 */
package com.jieli.juson.libtoycamera;

import android.os.Environment;

import java.io.File;

/**
 * 使用该类的方法：
 * 1.start object
 * 2.setUser()
 * 3.setNewFileRequestCallback
 * --4.initCamaraServer
 * --5.startCamaraServer
 */
public class Camera2Manager {
    @Deprecated
    public static final int SERVER_PORT = 8000;
    /**
     * Camera2Service.onStartCommand handles these actions. The start action is matched with
     * endsWith and the others with equals.
     */
    public static final String ACTION_START_CAMERA_SERVER = "com.jieli.juson.libtoycamera.ACTION_START_CAMERA_SERVER";
    public static final String ACTION_STOP_CAMERA_SERVER = "com.jieli.juson.libtoycamera.ACTION_STOP_CAMERA_SERVER";
    public static final String ACTION_TAKE_PICTURE = "com.jieli.juson.libtoycamera.ACTION_TAKE_PICTURE";
    public static final String ACTION_TOGGLE_VIDEO = "com.jieli.juson.libtoycamera.ACTION_TOGGLE_VIDEO";

    public static interface NewFileRequestCallback {
        /**
         * @param type file type:0=>photo;1=>video
         */
        String newFile(int type);
    }

    private static final String TAG = "Camera2Manager";
    private final String ROOT_DIR = Environment.getExternalStorageDirectory()+"/BoxDownload";
    private final ICamera2Manager mICameraManager;
    public Camera2Manager(ICamera2Manager iCameraManager) {
        mICameraManager = iCameraManager;
    }
    private NewFileRequestCallback mNewFileRequestCallback;
    private long nativeCamera;
    /**
     * Both hold the literal text null until setUser runs, and that text then appears in generated
     * file names.
     */
    private String uuid = "null";
    private String user = "null";
    static {
        System.loadLibrary("Camera");
    }

    public void setUser(String uuid, String user) {
        this.uuid = uuid;
        this.user = user;
    }

    private void onFileWrote(String cPath) {
        QLog.d(TAG, "get picture:%s", cPath);
        mICameraManager.onFileWrote(cPath);
    }


    private void onServerStart(){
        QLog.d(TAG, "onServerStart");
        mICameraManager.onServerStart();
    }

    private void onServerStop(){
        QLog.d(TAG, "onServerStop");
        mICameraManager.onServerStop();
    }


    private boolean onRawDataIn(byte[] bytes, int length, boolean isFinish){
        return false;
    }

    public void setNewFileRequestCallback(NewFileRequestCallback callback) {
        mNewFileRequestCallback = callback;
    }
    /**
     * Without a callback, the path is ROOT_DIR/uuid-user-millis, ending in .jpg for type 0 and
     * .avi for any other type; for example, uuid abc, user bob and type 1 give
     * BoxDownload/abc-bob-1700000000000.avi. mkdir creates only the last folder, and if it fails
     * the path becomes error.log in the storage root.
     */
    private String newFilePath(int type) {
        if (mNewFileRequestCallback == null) {
            File dir = new File(ROOT_DIR);

            if(!dir.exists()){
                if(!dir.mkdir()){
                    new Exception("Error to Create File").printStackTrace();
                    return Environment.getExternalStorageDirectory() + "/" + "error.log";
                }
            }
            return dir.getAbsolutePath() + "/" + uuid + "-" + user + "-" + System.currentTimeMillis() + (type == 0 ? ".jpg" : ".avi");
        } else {
            // A callback's path is returned as given. A null path is only logged with a stack
            // trace and is still returned.
            String path = mNewFileRequestCallback.newFile(type);
            if (path == null) {
                new Exception("NULL FILE PATH INPUT").printStackTrace();
            }
            return path;
        }
    }

    /**
     * Replaces any earlier callback with one that returns the same fixed path for every type.
     */
    public void demo() {
        setNewFileRequestCallback(new NewFileRequestCallback() {
            @Override
            public String newFile(int type) {
                return "/sdcard/file";
            }
        });
    }



    public native boolean initCamaraServer();

    public native int getCamaraServerStatus();

    public native short getCameraServerPort();

    public native boolean startCamaraServer(int fd);

    public native boolean stopCamaraServer();

    public native boolean releaseCamaraServer();

}
