/*
 * Android service that owns one Camera2Manager and acts as its listener. onCreate initializes the
 * native server, and a start command copies the uuid and user extras into the manager before
 * starting it. A stop command or the service's destruction stops the server. Each written file is
 * broadcast again as ACTION_ON_FILE_WROTE, with the path in the file extra.
 */
package com.jieli.juson.libtoycamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class Camera2Service extends Service implements ICamera2Manager{
    private static final String TAG = "Camera2Service";
    public static final String WROTED_FILE = "file";
    public static final String ACTION_ON_FILE_WROTE = "com.jieli.juson.libtoycamera.ACTION_ON_FILE_WROTE";

    private boolean isReady = false;
    private Camera2Manager mCM;
    public Camera2Service() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCM = new Camera2Manager(this);
        isReady = mCM.initCamaraServer();
        QLog.d(TAG, "OnCreate, isReady="+isReady);
    }

    @Override
    public IBinder onBind(Intent intent) {
        QLog.d(TAG, "onBind");
        // Returning null means clients cannot bind, so the service is driven only through start
        // intents.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QLog.d(TAG, "onStartCommand:"+intent.getAction());
        String action = intent.getAction();


        if (action == null) {
            // do nothing
        } else if (action.endsWith(Camera2Manager.ACTION_START_CAMERA_SERVER)) {
            String uuid = intent.getStringExtra("uuid");
            String user = intent.getStringExtra("user");
            mCM.setUser(uuid, user);
            mCM.startCamaraServer(Camera2Manager.SERVER_PORT);
        } else if (action.equals(Camera2Manager.ACTION_STOP_CAMERA_SERVER)) {
            mCM.stopCamaraServer();
        } else if (action.equals(Camera2Manager.ACTION_TAKE_PICTURE)) {
            // The new broadcast carries only the action; extras from the incoming intent are not
            // copied.
            Intent i = new Intent(Camera2Manager.ACTION_TAKE_PICTURE);
            sendBroadcast(i);
        } else if (action.equals(Camera2Manager.ACTION_TOGGLE_VIDEO)) {

        }
        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // until another start intent arrives.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        QLog.d(TAG, "onStartCommand");
        mCM.stopCamaraServer();
        super.onDestroy();
    }

    @Override
    public void onFileWrote(String cPath) {
        Intent i = new Intent(ACTION_ON_FILE_WROTE);
        i.putExtra(WROTED_FILE, cPath);
        sendBroadcast(i);
        Log.d(TAG, "onFileWrote: on file recv"+cPath);
    }

    @Override
    public void onServerStart() {
        Log.d(TAG, "onServerStart");
    }

    @Override
    public void onServerStop() {
        Log.d(TAG, "onServerStop");
    }
}
