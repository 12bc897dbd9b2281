// Stand-in for the Baidu location SDK's client (a device). Its fix comes from the setting
// "elnoren.location" (system property: "latitude,longitude,address"); each requestLocation() on a
// started client hands one fix to the listeners on the main thread, or a TypeServerError
// location when the setting is absent or unreadable.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    public static final String FIX_PROPERTY = "elnoren.location";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored in this stub, so a scan span gives no repeated fixes, unlike the Baidu
     * client, which delivers locations at that span after start().
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** @return 0 when a fix was requested, 1 when the client is not started */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation location = readFix();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private static BDLocation readFix() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String fix = System.getProperty(FIX_PROPERTY);
        if (fix != null) {
            String[] parts = fix.split(",", 3);
            try {
                return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
                        Double.parseDouble(parts[1].trim()), parts.length > 2 ? parts[2].trim() : null, time);
            } catch (RuntimeException e) {
                // an unreadable setting is no fix
            }
        }
        return new BDLocation(BDLocation.TypeServerError, 4.9E-324, 4.9E-324, null, time);
    }
}
