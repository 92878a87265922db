/*
 * Entry point for account, binding and device commands. Each public method checks its arguments,
 * forwards valid calls to a NetDeviceManager, and otherwise posts MSG_RCV_NET_ERROR with a reason
 * code through UpToUI. The manager exists only after a usable network has been seen, either at
 * construction or by a check that reposts itself on the given Handler every second. While the
 * manager is still null, most commands do nothing and report nothing, and the query methods return
 * -1 or null.
 */
package com.jieli.kay.devwidectrl;

import android.content.Context;
import android.os.Handler;

import com.jieli.kay.devwidectrl.message.UpToUI;
import com.jieli.kay.devwidectrl.network.NetWorkMonitor;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetCtrl implements NConstants {
    /**
     * getInstance creates this lazily and without locking. Once it is set, later context and
     * handler arguments are ignored.
     */
    private static NetCtrl mNetCtrl ;
    private String TAG = "NetCtrl";
    private Context context;
    private Handler mHandler;
    private NetWorkMonitor mNetWorkMonitor;
    private NetDeviceManager dataManager;
    private UpToUI toUI;

    /**
     * handler must be non-null. It receives both the UpToUI messages and the polling runnable, so
     * both run on its looper's thread.
     */
    public NetCtrl (Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
        this.mNetWorkMonitor = NetWorkMonitor.getInstance(context);
        if(isValidNetwork()) {
            this.dataManager = NetDeviceManager.getInstance(context, mHandler);
        }
        this.toUI = new UpToUI(mHandler, context);
        // networkRunnable is a field initializer, which Java runs before this constructor body, so
        // it is already set here. The first check runs one second later.
        mHandler.postDelayed(networkRunnable, 1000);

    }

    public  static NetCtrl getInstance(Context context, Handler handler) {
        if(mNetCtrl == null) {
            mNetCtrl = new NetCtrl(context, handler);
        }

        return mNetCtrl;
    }


    /**
     * True only when an available network is reported and its type is neither NET_NO nor
     * NET_UNKNOWN.
     */
    public boolean isValidNetwork() {
        return (NetWorkMonitor.isNetworkAvailable(context) &&
                mNetWorkMonitor.getConnectedType(context) != NetWorkMonitor.NetState.NET_NO &&
                mNetWorkMonitor.getConnectedType(context) != NetWorkMonitor.NetState.NET_UNKNOWN);
    }

    /**
     * Runs every 1000 ms on mHandler. With a usable network it sets dataManager again; otherwise
     * it posts ERR_CONNECT_SERVER on each run. dataManager is never cleared when the network
     * drops, and nothing in this class removes the callback, so polling lasts as long as the
     * handler's looper.
     */
    private Runnable networkRunnable = new Runnable() {
        @Override
        public void run() {
            isValidNetwork();//调用网络状态
            if(isValidNetwork()) {
                dataManager = NetDeviceManager.getInstance(context, mHandler);
            } else {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, ERR_CONNECT_SERVER);
            }
            mHandler.postDelayed(networkRunnable, 1000);
        }
    };


    /**
     * The guest check ignores case here, so Guest is refused, unlike the exact checks elsewhere.
     * connectCmdServer runs before validation, so it runs even when the input is then rejected.
     * Name and password must each be 1 to 254 characters, so a 255-character name reports
     * NET_ERR_INPUT.
     */
    public void sendRegisterCmd (int timeS, String name, String pwd) {
        if(!GUESTUSER.equalsIgnoreCase(name)) {

            if(dataManager != null) {
                dataManager.connectCmdServer();
            }
            if (timeS <= 0 || name == null || name.length() <= 0 || name.length() >= 255 || pwd == null || pwd.length() <= 0
                    || pwd.length() >= 255) {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
            } else {
                if(dataManager != null) {
                    dataManager.sendRegisterCmd(timeS, name, pwd);
                }

            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_USERNAME);
        }
    }

    public void sendLoginCmd(int timeS, String name, String pwd) {
        // A null name is not the guest, and the input check that follows reports it as
        // NET_ERR_INPUT.
        if (!GUESTUSER.equals(name)) {

            // The guest comparison above is case-sensitive, so GUEST reaches this connect and the
            // checks below.
            if(dataManager != null) {
                dataManager.connectCmdServer();
            }
            if (timeS <= 0 || name == null || name.length() <= 0 || name.length() >= 255 || pwd == null || pwd.length() <= 0
                    || pwd.length() >= 255) {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
            } else {
                if(dataManager != null) {
                    dataManager.sendLoginCmd(timeS, name, pwd);
                }
            }

        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_USERNAME);
        }
    }

    /**
     * Unlike login and registration, this sends without calling connectCmdServer first.
     */
    public void sendBindDownloadCmd (int timeS, String name, String pwd) {
        if(!GUESTUSER.equals(name)) {

            // When dataManager is null, this reports NET_ERR_INPUT, not a connection error. A null
            // pwd is also reported as NET_ERR_INPUT.
            if (dataManager != null && timeS > 0 && name != null && name.length() > 0 && name.length() < 255
                    && pwd != null && pwd.length() > 0 && pwd.length() < 255) {
                dataManager.sendDownloadCmd(timeS, name, pwd);
            } else {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_USERNAME);
        }
    }

    public void sendBindCmd (int timeS, String name, String bindUuidS) {
        // Input is checked before the guest test, so a guest call with timeS 0 reports
        // NET_ERR_INPUT. bindUuidS only has to be non-null, so an empty string passes.
        if (timeS > 0 && name != null && name.length() > 0 && name.length() < 255 && bindUuidS != null) {
            if(name.compareTo(GUESTUSER) != 0) {
                if (dataManager != null) {
                    dataManager.sendBindCmd(timeS, name, bindUuidS);
                }
            } else {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_USERNAME);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }
    /**
     * newKey must be exactly 16 characters, so a 15-character key reports NET_ERR_INPUT. oldKey is
     * only checked for null.
     */
    public void sendUpdateBindCmd (int timeS, String name, String oldKey, String newKey) {
        if (timeS > 0 && name != null && name.length() > 0 && name.length() < 255 && oldKey != null && newKey != null
                && newKey.length() == 16) {
            if(name.compareTo(GUESTUSER) != 0) {
                if (dataManager != null) {
                    dataManager.sendUpdateBindCmd(timeS, name, oldKey, newKey);
                }
            } else {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_USERNAME);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    /**
     * As in sendBindDownloadCmd, a missing manager reports NET_ERR_INPUT.
     */
    public void sendBindDelCmd (int timeS, String name, String bindUuidS) {
        if(!GUESTUSER.equals(name)) {
            if (dataManager != null && timeS > 0 && name != null && name.length() > 0 && name.length() < 255 && bindUuidS != null) {
                dataManager.sendBindDelCmd(timeS, name, bindUuidS);
            } else {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_USERNAME);
        }
    }

    public void sendBindDeviceCmd (int timeS, String username, String uuid, String deviceKey) {
        // An empty username passes here, because only its upper bound is tested. deviceKey must be
        // 1 to 254 characters.
        if (timeS > 0 && username != null && username.length() < 255 && uuid != null && deviceKey != null
                && deviceKey.length() > 0 && deviceKey.length() < 255) {
            if(username.compareTo(GUESTUSER) != 0) {
                if (dataManager != null) {
                    dataManager.sendBindDeviceCmd(timeS, username, uuid, deviceKey);
                }
            } else {
                toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_USERNAME);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    public void sendNetActKeyCmd (int timeS, String username, String uuid, String oldDeviceKey) {
        // username must be non-null, because its length is read with no null test, so null throws
        // NullPointerException; the other methods that start with username.length() behave the
        // same. timeS is not checked, and there is no guest test.
        if (username.length() > 0 && username.length() < 255 && oldDeviceKey != null && oldDeviceKey.length() == 16 && uuid != null) {
            if (dataManager != null) {
                dataManager.sendNetActKeyCmd(timeS, username, uuid, oldDeviceKey);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    public void sendNetChangeKeyCmd (int timeS, String username, String uuid, String oldDeviceKey, String newDeviceKey) {
        // Both keys must be exactly 16 characters.
        if ( username.length() > 0 && username.length() < 255 && oldDeviceKey != null && oldDeviceKey.length() == 16
                && newDeviceKey != null && newDeviceKey.length() == 16 && uuid != null) {
            if (dataManager != null) {
                dataManager.sendNetChangeKeyCmd(timeS, username, uuid, newDeviceKey);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    /**
     * Only username, uuid and refresh > 0 are checked; timeS, bufLen and dataBuf pass through as
     * given. This overload passes sendBuf as false, and the next one passes both flags as false.
     */
    public void sendNetCmdBuf (int timeS, String username, String uuid, int refresh, int bufLen, short infrom, byte[] dataBuf, boolean bufAndSend) {
        if (username.length() > 0 && username.length() < 255 && uuid != null && refresh > 0) {
            if (dataManager != null) {
                dataManager.sendNetCmdBuf(timeS, username, uuid, refresh, bufLen, infrom, dataBuf, bufAndSend, false);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    public void sendNetCmdBuf (int timeS, String username, String uuid, int refresh, int bufLen, short infrom, byte[] dataBuf) {
        if ( username.length() > 0 && username.length() < 255 && uuid != null && refresh > 0) {
            if (dataManager != null) {
                dataManager.sendNetCmdBuf(timeS, username, uuid, refresh, bufLen, infrom, dataBuf, false, false);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    public void sendNetCmdBuf (int timeS, String username, String uuid, int refresh, int bufLen, short infrom, byte[] dataBuf,
                               boolean bufAndSend, boolean sendBuf) {
        if ( username.length() > 0 && username.length() < 255 && uuid != null && refresh > 0) {
            if (dataManager != null) {
                dataManager.sendNetCmdBuf(timeS, username, uuid, refresh, bufLen, infrom, dataBuf, bufAndSend, sendBuf);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }


    public void sendUnbindDevice(int timeS, String username, String uuid) {
        // Only the username length is checked, so uuid may be null.
        if ( username.length() > 0 && username.length() < 255) {
            if (dataManager != null) {
                dataManager.sendUnbindDevice(timeS, username, uuid);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    public void searchNetDevices(int timeS, String username) {
        // Only timeS > 0 is checked, so username may be null or the guest name.
        if (timeS > 0) {
            if (dataManager != null) {
                dataManager.searchNetDevices(timeS, username);
            }
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }


    /**
     * The DNS lookup blocks. Android rejects network calls on the main thread by default, and only
     * UnknownHostException is caught, which gives null.
     */
    public String getNetIp() {
        try {
            InetAddress netIp = InetAddress.getByName(NET_SERVER_IP);
            String addr = netIp.getHostAddress();//返回host对应的ip
            return addr;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void logoutCmdServer() {
        if(dataManager != null) {
            dataManager.logoutCmdServer();
        }
    }

    /**
     * Returns -1 while no manager exists; the name and password queries below return null in that
     * case.
     */
    public int queryLastestUserId() {
        if(dataManager == null) {
            return -1;
        } else {
            return dataManager.queryLastUserId();
        }
    }

    public String queryLastestUserName() {
        if(dataManager != null) {
            return dataManager.queryLastUserName();
        } else {
            return null;
        }
    }


    public String queryLastestUserPwd() {
        if(dataManager != null) {
            return dataManager.queryLastUserPwd();
        } else {
            return null;
        }
    }

    public  void insertDevice(int len, String username, String deviceKey, int activate, String uuid, String deviceIp, String nickName) {

        // dataManager is tested first, so with no manager a null username reports NET_ERR_INPUT
        // instead of throwing. An activate value of -1 is refused, and nickName and len are not
        // checked.
        if ( dataManager != null && username.length() > 0 && username.length() < 255 && deviceKey != null && uuid != null
                && deviceIp != null && activate != -1) {
            dataManager.insertDevice(len, username, deviceKey, activate, uuid, deviceIp, nickName);
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }

    public void updateDevice(int timeS, String username, String uuid, String key) {
        // key is not checked and may be null.
        if ( dataManager != null && username.length() > 0 && username.length() < 255 && uuid != null) {
            dataManager.updateDevice(timeS, username, uuid, key);
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }


    public void removeLocalNetDevice(int timeS, String userName, String deviceName) {

        // deviceName is passed as the name argument of removeDevice; if it is null, the call
        // reports NET_ERR_INPUT.
        if ( dataManager != null && userName.length() > 0 && userName.length() < 255 && deviceName != null) {
            dataManager.removeDevice(timeS, userName, deviceName);
        } else {
            toUI.setMsgArg(MSG_RCV_NET_ERROR, NET_ERR_INPUT);
        }
    }
}
