/*
 * Bridges a page's band messages to the process-wide LakalaBandManager. Each JSON message is
 * parsed into ExecutorData and then either starts the Bluetooth enable request or goes to the
 * manager as a command. The manager's callbacks are turned into JSON and sent back to the page
 * under this protocol's name. Activity results and release are passed on to the manager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.elnoren.mobile.webapp.ExecutorData;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.LakalaBandManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.ui.WebClient;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's wristband: each message is a band command ({@link ExecutorData}) for
 * {@link LakalaBandManager}; {"cmd":65283} asks to turn Bluetooth on. The page hears
 * {"cmd","result"} for command results, {"type":"device","name","address"} for each band found,
 * and the manager's messages as they are.
 */
@JsProtocol(name = "CLIENT_BAND")
public class BandProtocol extends BaseJsProtocol {
    private static final int CMD_ENABLE_BLUETOOTH = 65283;

    private final LakalaBandManager manager;

    public BandProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        manager = LakalaBandManager.getInstance(activity);
        // The manager is shared, so each new BandProtocol takes over its host activity and
        // callback, and events then go to the newest page.
        manager.setHostActivity(activity);
        manager.setCallback(new LakalaBandManager.BandCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                try {
                    // A device with no name yields JSON without a name key, since putting null
                    // removes the key.
                    sendResult(new JSONObject().put("type", "device").put("name", device.getName())
                            .put("address", device.getAddress()).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCommandResult(int actionType, int result) {
                // Both values are ints, so plain concatenation gives valid JSON, such as
                // {"cmd":3,"result":1}.
                sendResult("{\"cmd\":" + actionType + ",\"result\":" + result + "}");
            }

            @Override
            public void onMessage(String msg) {
                sendResult(msg);
            }
        });
    }

    @Override
    public void handle(String json) {
        ExecutorData data;
        try {
            data = GsonProvider.getGson().fromJson(json, ExecutorData.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }
        // Gson gives null for an empty message, which is ignored here.
        if (data == null) {
            return;
        }
        if (data.getCmd() == CMD_ENABLE_BLUETOOTH) {
            // The same number serves as the request code, so the answer comes back through
            // onActivityResult below.
            manager.enableBluetooth(activity, CMD_ENABLE_BLUETOOTH);
        } else {
            manager.onCommand(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data, activity);
    }

    @Override
    public void release() {
        super.release();
        manager.release();
    }
}
