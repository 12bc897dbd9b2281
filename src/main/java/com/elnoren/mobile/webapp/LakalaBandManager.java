/*
 * Turns command objects (ExecutorData) into band connections, Bluetooth LE scans, file downloads
 * and file checks, and reports back through a BandCallback. onCommand stores each command in
 * currentCmd and then either handles it here or hands it to RunCmdHandler. Results go back either
 * as a code with 1 or 0 or as JSON text through onMessage. The band listener reads currentCmd to
 * decide what to report when a connection succeeds or drops, so a reconnect made during another
 * command runs that command again. setCallback and setHostActivity should be set before commands
 * arrive, and release tears the manager down and clears the singleton.
 */
package com.elnoren.mobile.webapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.AppContexts;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.util.AppConstants;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.UserAgentHolder;
import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LakalaBandManager {

    private static final String TAG = "LakalaBandManager";
    /**
     * Ends with a separator, so file names are appended directly, as BIND_DATE_DIR + name, in
     * startDownload, checkBindFile and isInBindDir.
     */
    public static final String BIND_DATE_DIR = AppConstants.BASE_PATH + File.separator + "bind_date" + File.separator;

    /**
     * Equals 65280. It serves both as the connect command code in onCommand and as the request
     * code for the system enable-Bluetooth screen.
     */
    private static final int CMD_CONNECT = 0xff00;

    /**
     * Implemented by the caller. Every call site in this class checks that a callback is set, so
     * with none, results are simply dropped.
     */
    public interface BandCallback {
        void onDeviceFound(BluetoothDevice device);

        void onCommandResult(int actionType, int result);//result :1成功 0失败

        void onMessage(String msg);
    }


    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh manager.
     */
    private static LakalaBandManager instance;

    private Context context;

    /** The page's activity, for dialogs; cleared on release. */
    private Activity hostActivity;

    private static final String HANDLER_THREAD_NAME = "handerThread";

    private BandCallback callback;

    private LDBandControllerProxy bandController;

    private RunCmdHandler cmdHandler;

    /**
     * Holds the last address given to connectBand. Reconnects from both listeners use it, and they
     * do nothing while it is still null.
     */
    private DeviceInfo deviceInfo;

    /**
     * The command now running. The band listener reads cmd to choose its report, and replays data
     * after a reconnect.
     */
    private Cmd currentCmd = new Cmd();

    /**
     * Addresses already passed to onDeviceFound. Scan results for them are skipped before any name
     * check.
     */
    private List<String> foundAddresses = new ArrayList<>();
    /**
     * Name prefix set by startScan. While it is empty, no scanned device is reported.
     */
    private String bindNameTag = "";

    /**
     * Lets RunCmdHandler ask for a reconnect to the remembered address, or pass a message through
     * to the callback.
     */
    private RunCmdHandler.CommandListener commandListener = new RunCmdHandler.CommandListener() {
        @Override
        public void onNeedReconnect() {
            if(isDeviceInfoNull(deviceInfo)){
                return;
            }
            connectBand(deviceInfo.getIdentifier());
        }

        @Override
        public void onMessage(String msg) {
            if (callback != null) {
                callback.onMessage(msg);
            }
        }
    };

    private BandBtStateListener bandStateListener = new BandBtStateListener() {


        @Override
        public void onConnectBandFail() {
            notifyResult(currentCmd.cmd, 0);
        }

        @Override
        public void onConnectBandSucc() {
            // For 65535, CMD_CONNECT and 40966 the connection itself is the result. For any other
            // code, the connection was made to serve that command, so its data goes back through
            // onCommand and runs again.
            if (currentCmd.cmd == 65535
                    || currentCmd.cmd == CMD_CONNECT
                    || currentCmd.cmd == 40966) {

                // Code 40966 is answered with a JSON message carrying restart 1 instead of a plain
                // numeric result.
                if (currentCmd.cmd == 40966) {
                    if (callback != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cmd", currentCmd.cmd);
                            jsonObject.put("result", 1);
                            jsonObject.put("restart", 1);
                            callback.onMessage(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    notifyResult(currentCmd.cmd, 1);
                }
            } else {
                onCommand(currentCmd.data);
            }
        }

        @Override
        public void onBandDisconnect() {
            // A drop during any command but 65535 triggers a reconnect to the remembered address.
            // During 65535 the drop is the expected outcome and is reported as success.
            if (currentCmd.cmd != 65535) {
                if(isDeviceInfoNull(deviceInfo)){
                    return;
                }
                connectBand(deviceInfo.getIdentifier());
            } else {
                notifyResult(65535, 1);
            }
        }

        @Override
        public void onBandReconnectSucc() {
            notifyResult(currentCmd.cmd, 1);
        }

        @Override
        public void onBandReconnectFail() {
            notifyResult(currentCmd.cmd, 0);
        }

        @Override
        public void onBTSwitchOff() {

        }
    };

    /**
     * Keeps only the application context, so the singleton holds no activity. The context argument
     * of any later call is ignored while an instance exists.
     */
    public static LakalaBandManager getInstance(Context context) {
        if (instance == null) {
            instance = new LakalaBandManager(context.getApplicationContext());
        }
        return instance;
    }

    private LakalaBandManager(Context context) {
        this.context = context;
        bandController = new LDBandControllerProxy(context);

        // Commands that onCommand does not handle itself run through this handler, which shares
        // the same band controller.
        cmdHandler = new RunCmdHandler(HANDLER_THREAD_NAME);
        cmdHandler.setBandController(bandController);
        cmdHandler.setCommandListener(commandListener);
    }


    /**
     * Filters scan results by address and name prefix, then posts the list update and the callback
     * to the main looper.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressLint("NewApi")
        @RequiresApi(api = 18)
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (foundAddresses.contains(device.getAddress())) {
                return;
            }

            Log.e(TAG, "Find one Le device = " + device.getAddress() + "  name = " + device.getName());
            // Devices with no name are skipped. With tag "ABC", a device named "ABC-01" is
            // reported and one named "XABC" is not.
            if (null != device.getName() && !TextUtils.isEmpty(bindNameTag) && device.getName().startsWith(bindNameTag)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        foundAddresses.add(device.getAddress());
                        if (null != callback) {
                            callback.onDeviceFound(device);
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles codes 65281 (scan), 65535 (disconnect), 65282 (stop scan), CMD_CONNECT, 65286
     * (download) and 65287 (file check). Every other code goes to RunCmdHandler.
     */
    public void onCommand(ExecutorData data) {
        int cmdString = data.getCmd();

        // currentCmd is updated before dispatch so that band listener events caused by this
        // command already see it.
        currentCmd.lastCmd = currentCmd.cmd;
        currentCmd.cmd = cmdString;
        currentCmd.data = data;

        if (cmdString == 65281) {
            startScan(data);
        } else if (cmdString == 65535) {
            disconnectBand();
        } else if (cmdString == 65282) {
            stopScan(true);
        } else if (cmdString == CMD_CONNECT) {
            connectBand(data.getAddress());
        } else if (cmdString == 65286) {
            startDownload(data);
        } else if (cmdString == 65287) {
            checkBindFile(data);
        } else {
            dispatchToHandler(cmdString, data);
        }
    }

    /**
     * The latest download task and its manager, used again by the no-Wi-Fi dialog and by release.
     */
    private DownloadTask downloadTask;
    private DownloadManager downloader;

    /**
     * Rejects the request with result 0 when the URL or name is missing, or when the name would
     * resolve outside BIND_DATE_DIR.
     */
    private void startDownload(final ExecutorData data) {
        final ExecutorData.DownloadDate downloadDate = data.getDownloadDate();
        if (null == downloadDate || TextUtils.isEmpty(downloadDate.url) || TextUtils.isEmpty(downloadDate.name)
                || !isInBindDir(downloadDate.name)) {
            if (null != callback) {
                callback.onCommandResult(data.getCmd(), 0);
            }
            return;
        }
        // The task id is a digest of the URL, so the same URL maps to the same task; listener
        // events for other ids still send an empty JSON object, and a failure of this task sends
        // a failed command result.
        final String taskId = com.fanzhou.util.DigestUtil.digest(downloadDate.url);
        downloadTask = new DownloadTask();
        downloadTask.setId(taskId);
        downloadTask.setUrl(downloadDate.url);
        downloadTask.setFileName(downloadDate.name);
        downloadTask.setFilePath(BIND_DATE_DIR);
        downloadTask.setCateId(-2);
        downloader = DownloadManager.getInstance(AppContexts.getContext());

        // One object is reused by every listener event. It is cleared each time, so only the
        // fields set for that status are non-zero; a pause, for example, sends status 3 with both
        // sizes 0.
        final DownloadResult downloadResult = new DownloadResult();

        downloader.addTask(downloadTask, new DownloadListener() {

            @Override
            public void onStart(String id) {

            }

            @Override
            public void onError(String id) {
                if (callback != null && taskId.equals(id)) {
                    callback.onCommandResult(data.getCmd(), 0);
                }
            }

            @Override
            public void onCancel(String id) {

            }

            @Override
            public void onPause(String id) {
                if (callback == null) {
                    return;
                }
                JSONObject temp = new JSONObject();
                try {
                    if (taskId.equals(id)) {
                        downloadResult.clear();
                        temp.put("cmd", data.getCmd());
                        temp.put("result", 1);
                        downloadResult.status = 3;//pause

                        temp.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(temp.toString());
            }

            @Override
            public void onProgress(long downloadSize, long totalSize, int percent, String id) {
                if (callback == null) {
                    return;
                }
                JSONObject temp = new JSONObject();
                try {
                    if (taskId.equals(id)) {
                        downloadResult.clear();
                        temp.put("cmd", data.getCmd());
                        temp.put("result", 1);
                        downloadResult.finishedSize = downloadSize;
                        downloadResult.totalSize = totalSize;
                        // Carries the percent, not a rate; at 40 percent, speed is 40.
                        downloadResult.speed = percent;
                        downloadResult.status = 2;//downloading
                        temp.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(temp.toString());
            }

            @Override
            public void onWaiting(String id) {
                if (callback == null) {
                    return;
                }
                JSONObject temp = new JSONObject();
                try {
                    if (taskId.equals(id)) {
                        downloadResult.clear();
                        temp.put("cmd", data.getCmd());
                        temp.put("result", 1);
                        downloadResult.status = 1;//wait
                        temp.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(temp.toString());
            }

            @Override
            public void onComplete(String path, String id) {
                if (callback == null) {
                    return;
                }
                JSONObject temp = new JSONObject();
                try {
                    if (taskId.equals(id)) {
                        downloadResult.clear();
                        temp.put("cmd", data.getCmd());
                        temp.put("result", 1);
                        downloadResult.status = 4;//finish
                        temp.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(temp.toString());
            }
        });
        // A download starts only when the file is not already there; if it exists, this method
        // starts nothing. On Wi-Fi it starts at once, on mobile data the user is asked first, and
        // with no network only a toast is shown.
        try {
            String path = BIND_DATE_DIR + downloadDate.name;
            File file = new File(path);
            if (!file.exists()) {
                if (UserAgentHolder.isWifiConnected(AppContexts.getContext())) {//wifi网络
                    downloader.start(downloadTask);
                } else if (UserAgentHolder.isMobileConnected(AppContexts.getContext())) {//mobile 网络
                    showNoWifiDialog();
                } else {//无网络
                    ToastUtil.showText(AppContexts.getContext(), AppContexts.getContext().getString(R.string.downloadres_Network_connection_exception));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs hostActivity; without one, no dialog appears and the download does not start. The
     * confirm button starts whichever task is stored in downloadTask when it is pressed.
     */
    private void showNoWifiDialog() {
        if (hostActivity == null) {
            return;
        }

        com.elnoren.core.widget.CommonDialog dialog = new com.elnoren.core.widget.CommonDialog(hostActivity);
        dialog.setMessage(R.string.comment_no_wifi_message_without_size);
        dialog.setPositiveButton(R.string.comment_done,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadTask == null || downloader == null) {
                            return;
                        }
                        downloader.start(downloadTask);

                    }
                });
        dialog.setNegativeButton(R.string.comment_cancle, null);
        dialog.show();

    }

    /**
     * Replies with JSON whose key "exit" is 1 when the file exists under BIND_DATE_DIR and 0 when
     * it does not. An empty name is turned away by isInBindDir, because it resolves to the
     * directory itself.
     */
    private void checkBindFile(ExecutorData data) {
        ExecutorData.DownloadDate downloadDate = data.getDownloadDate();
        if (null == downloadDate || !isInBindDir(downloadDate.name)) {
            if (null != callback) {
                callback.onCommandResult(data.getCmd(), 0);
            }
            return;
        }
        String path = BIND_DATE_DIR + downloadDate.name;
        if (null != callback) {
            boolean exist = new File(path).exists();
            JSONObject temp = new JSONObject();
            try {
                temp.put("cmd", data.getCmd());
                if (exist) {
                    temp.put("exit", 1);
                } else {
                    temp.put("exit", 0);
                }
                temp.put("result", 1);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    temp.put("result", 0);
                    temp.put("msg", "检查出错");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            callback.onMessage(temp.toString());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. "a.bin" gives
     * base/a.bin and passes; "../a.bin" lands beside base and fails; "" gives base itself, which
     * lacks the trailing separator and fails. Any IOException counts as outside.
     */
    private static boolean isInBindDir(String name) {
        try {
            File base = new File(BIND_DATE_DIR).getCanonicalFile();
            File target = new File(BIND_DATE_DIR + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * cmdHandler is null after release, so commands sent after release are dropped.
     */
    private void dispatchToHandler(int cmdString, ExecutorData data) {
        if (null == cmdHandler) {
            return;
        }
        cmdHandler.sendCmd(cmdString, data);
    }

    /**
     * @param address 连接某个address 的设备
     */
    private void connectBand(String address) {
        // An empty address shows a toast and reports no command result.
        if(TextUtils.isEmpty(address)){
            ToastUtil.showText(context, "服务端传递的设备地址为空!!");
            return;
        }
        // Ends any running scan without sending the 65282 result. deviceInfo is replaced before
        // connecting, so later reconnects target this address.
        this.stopScan(false);
        deviceInfo = new DeviceInfo();
        deviceInfo.setIdentifier(address);
        if (null != bandController) {
            bandController.connectBand(address, bandStateListener);
        }
    }

    private void disconnectBand() {
        if (bandController != null && bandController.isDeviceConnect()) {
            bandController.disconnectBand();
        }
    }

    @TargetApi(18)
    @SuppressLint("NewApi")
    private void startScan(final ExecutorData data) {
        if (null == context) {
            return;
        }
        // A missing tag returns without reporting any result.
        String bindNameTag = data.getBindNameTag();
        if (TextUtils.isEmpty(bindNameTag)) {
            return;
        }
        this.bindNameTag = bindNameTag;
        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is enabled without asking the user, and the scan starts once the adapter is on.
        if (!adapter.isEnabled() && !adapter.enable()) {
            notifyResult(data.getCmd(), 0);
            return;
        }
        // Enabling is still in progress. The receiver waits for ACTION_STATE_CHANGED and
        // unregisters itself on STATE_ON or STATE_OFF, while intermediate states keep it
        // registered. It holds the context in a local variable, so it does not depend on the
        // field, which release sets to null.
        if (!adapter.isEnabled()) {
            final Context appContext = context;
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        appContext.unregisterReceiver(this);
                        beginScan(adapter, data);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        appContext.unregisterReceiver(this);
                        notifyResult(data.getCmd(), 0);
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            return;
        }
        beginScan(adapter, data);
    }

    /**
     * The stop timer is posted before the scan starts and ends it after getScanTime seconds; 10
     * gives 10000 ms. new Handler() uses the calling thread's looper.
     */
    @TargetApi(18)
    @SuppressLint("NewApi")
    private void beginScan(final BluetoothAdapter adapter, ExecutorData data) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.stopLeScan(leScanCallback);
            }
        }, data.getScanTime() * 1000);

        adapter.startLeScan(leScanCallback);
    }


    /**
     * isCallback is true only for the 65282 command, which reports success. Internal stops made by
     * connectBand stay silent.
     */
    @TargetApi(18)
    @SuppressLint("NewApi")
    private void stopScan(boolean isCallback) {
        if (null == context) {
            return;
        }
        ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().stopLeScan(leScanCallback);
        if (null != callback && isCallback) {
            callback.onCommandResult(65282, 1);
        }
    }

    /**
     * The handler is quit before its field is cleared. An unfinished download is stopped and then
     * released; a finished one is only released. The callback is not cleared here.
     */
    public void release() {
        cmdHandler.quit();
        this.context = null;
        this.hostActivity = null;
        this.cmdHandler = null;
        this.bandController = null;
        instance = null;
        if (null != downloader && null != downloadTask) {
            if (downloadTask.getDownloadState() != DownloadState.FINISHED) {
                downloader.stopTask(downloadTask);
            }
            downloader.releaseTask(downloadTask);
        }
    }


    private void notifyResult(int type, int result) {
        if (null != callback) {
            callback.onCommandResult(type, result);
        }
    }

    /**
     * The caller's requestCode becomes the action type in the result callback. The adapter is
     * fetched only on API 18 and above; otherwise it stays null, so the call reports 0 and shows a
     * toast.
     */
    @TargetApi(18)
    @SuppressLint("NewApi")
    public void enableBluetooth(Activity activity, int requestCode) {
        BluetoothAdapter adapter = null;
        BluetoothManager bm = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adapter = bm.getAdapter();
        }

        if (adapter == null) {
            notifyResult(requestCode, 0);
            ToastUtil.showText(activity, "系统版本过低");
            return;
        }
        if (adapter.isEnabled()) {
            notifyResult(requestCode, 1);
        } else {
            requestEnable(activity, adapter, requestCode);
        }
    }

    /** Request code passed to enableBluetooth while the system dialog is open. */
    private int enableRequestCode;

    @SuppressLint("NewApi")
    private void requestEnable(Activity activity, BluetoothAdapter adapter, int requestCode) {
        // The system dialog is shown only if silent enabling is refused. Its result is matched in
        // onActivityResult using CMD_CONNECT; a silent enable is reported for the request code.
        if (!adapter.enable()) {
            enableRequestCode = requestCode;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, CMD_CONNECT);
        } else {
            notifyResult(requestCode, 1);
        }
    }


    /**
     * The host activity must forward its results here. Only CMD_CONNECT is handled, and the result
     * is reported under the code saved by requestEnable.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode == CMD_CONNECT) {
            if (resultCode == Activity.RESULT_OK) {
                // Reports against the requestCode that was passed to enableBluetooth.
                notifyResult(enableRequestCode, 1);
            } else {
                notifyResult(enableRequestCode, 0);
            }
        }
    }

    /**
     * Serialized by Gson into the "data" field of download messages. Its status is 1 when waiting,
     * 2 when downloading, 3 when paused and 4 when finished. The parcel read order in the
     * constructor must match the write order in writeToParcel.
     */
    public static class DownloadResult implements Parcelable {

        public long finishedSize;
        public long totalSize;
        public int speed;
        public int status;

        public DownloadResult() {

        }

        protected DownloadResult(Parcel in) {
            finishedSize = in.readLong();
            totalSize = in.readLong();
            speed = in.readInt();
            status = in.readInt();
        }

        public static final Creator<DownloadResult> CREATOR = new Creator<DownloadResult>() {
            @Override
            public DownloadResult createFromParcel(Parcel in) {
                return new DownloadResult(in);
            }

            @Override
            public DownloadResult[] newArray(int size) {
                return new DownloadResult[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(finishedSize);
            dest.writeLong(totalSize);
            dest.writeInt(speed);
            dest.writeInt(status);
        }

        /**
         * Resets every field to 0 so values from an earlier event do not leak into the next
         * message.
         */
        public void clear() {
            finishedSize = 0;
            totalSize = 0;
            speed = 0;
            status = 0;
        }
    }

    public void setCallback(BandCallback callback) {
        this.callback = callback;
    }

    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }
    private boolean isDeviceInfoNull(DeviceInfo deviceInfo){
         return deviceInfo == null;
    }
}
