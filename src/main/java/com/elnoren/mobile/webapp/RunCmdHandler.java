/*
 * Queues band commands onto one HandlerThread, so they run one at a time, in the order sent, away
 * from the caller's thread. The controller and listener must be set before commands arrive. Each
 * command checks the connection, sends the code and JSON params to the controller, and wraps the
 * answer for the listener.
 */
package com.elnoren.mobile.webapp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.landicorp.android.band.LDBandControllerProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs band commands on its own thread. A command for a band that is not connected asks for a
 * reconnect (the manager runs it again once connected); the band's answer goes out as
 * {"cmd","result":1|0,"data"}.
 */
public class RunCmdHandler {
    public interface CommandListener {
        void onNeedReconnect();

        void onMessage(String msg);
    }

    private final HandlerThread thread;
    private final Handler handler;
    private LDBandControllerProxy bandController;
    private CommandListener commandListener;

    public RunCmdHandler(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the command code and msg.obj its data, as packed by sendCmd.
                run(msg.what, (ExecutorData) msg.obj);
            }
        };
    }

    public void setBandController(LDBandControllerProxy bandController) {
        this.bandController = bandController;
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void sendCmd(int cmd, ExecutorData data) {
        handler.obtainMessage(cmd, data).sendToTarget();
    }

    public void quit() {
        // Stops the looper; commands still queued are dropped.
        thread.quit();
    }

    private void run(int cmd, ExecutorData data) {
        // A command that arrives before both are set is dropped, not kept.
        if (bandController == null || commandListener == null) {
            return;
        }
        if (!bandController.isDeviceConnect()) {
            commandListener.onNeedReconnect();
            return;
        }
        try {
            String answer = bandController.sendCommand(cmd, data.getParams());
            // For cmd 5 and the answer {"a":1} this gives {"cmd":5,"result":1,"data":{"a":1}}; a
            // null answer gives result 0 and no data.
            JSONObject message = new JSONObject().put("cmd", cmd).put("result", answer == null ? 0 : 1);
            if (answer != null) {
                message.put("data", new JSONObject(answer));
            }
            commandListener.onMessage(message.toString());
        } catch (JSONException e) {
            // An answer that is not a JSON object ends up here and is reported as result 0.
            commandListener.onMessage("{\"cmd\":" + cmd + ",\"result\":0}");
        }
    }
}
