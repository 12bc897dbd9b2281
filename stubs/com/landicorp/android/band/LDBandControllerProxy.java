// Stand-in for the Landi band SDK's controller (a device, not served): a plain band that connects
// to any valid Bluetooth address, keeps a step count, a clock and a battery level, answers the
// commands it is sent, and drops its link when it restarts. Connection events come on the main
// thread, as the SDK's do.
package com.landicorp.android.band;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.band.interfaces.BandBtStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LDBandControllerProxy {
    /** Band commands: the band's battery and version, its steps, setting its clock, restarting it. */
    public static final int CMD_DEVICE_INFO = 40961;
    public static final int CMD_STEPS = 40962;
    public static final int CMD_SET_TIME = 40963;
    public static final int CMD_RESTART = 40966;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BandBtStateListener listener;
    private volatile boolean connected;
    private long bandTime;
    /**
     * Nothing changes this count, so CMD_STEPS always answers 1024, where a real band reports the
     * steps it counted.
     */
    private int steps = 1024;

    public LDBandControllerProxy(Context context) {
    }

    public void connectBand(final String address, final BandBtStateListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = BluetoothAdapter.checkBluetoothAddress(address);
                if (connected) {
                    listener.onConnectBandSucc();
                } else {
                    listener.onConnectBandFail();
                }
            }
        });
    }

    public boolean isDeviceConnect() {
        return connected;
    }

    public void disconnectBand() {
        drop();
    }

    private void drop() {
        connected = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBandDisconnect();
            }
        });
    }

    /**
     * Runs a band command with its JSON parameters; its answer as JSON, or null when the band is
     * not connected or does not know the command.
     */
    public String sendCommand(int cmd, String params) throws JSONException {
        if (!connected) {
            return null;
        }
        JSONObject answer = new JSONObject();
        switch (cmd) {
            case CMD_DEVICE_INFO:
                // Battery and version are fixed values, not read from a device.
                return answer.put("battery", 80).put("version", "1.0.0").toString();
            case CMD_STEPS:
                return answer.put("steps", steps).toString();
            case CMD_SET_TIME:
                bandTime = new JSONObject(params).getLong("time");
                return answer.put("time", bandTime).toString();
            case CMD_RESTART:
                drop();
                return answer.toString();
            default:
                return null;
        }
    }
}
