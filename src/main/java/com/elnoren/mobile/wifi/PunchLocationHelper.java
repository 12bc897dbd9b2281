/*
 * Wraps one location client set up for high-accuracy fixes with address, location description, POI
 * list and altitude, and relays each fix to a single registered LocationCallback. Callers set a
 * callback and then call startLocating. The inner receiver sends null, server-error and
 * offline-failure results to onLocationFailed and every other result to onLocationReceived. It
 * also caches the latest good fix for getLocation and stops the client when the callback asks.
 * Separate checks report whether system location is switched on and whether fine or coarse
 * location permission is held.
 */
package com.elnoren.mobile.wifi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.socialize.utils.ContextUtil;

/**
 * 签到定位辅助类
 * 定位最高精度
 */
public class PunchLocationHelper {
    private static final String TAG = "PunchLocationHelper";
    /**
     * Gates every Log.d call in this class, including the per-fix dump built in the receiver.
     */
    private final static boolean debug = true;
    
    private Context appContext;
    private LocationClient locationClient;
    /**
     * Holds only one callback at a time; setCallback overwrites it, so fixes delivered after a
     * replacement go only to the newest caller.
     */
    private LocationCallback callback;
    /**
     * Set only after a successful fix while a callback is present; it stays null until then and is
     * not cleared on failure.
     */
    private BDLocation lastLocation = null;
    
    private static PunchLocationHelper instance;
    
    /**
     * Created in the field initializer so it already exists when the constructor registers it on
     * the client.
     */
    public BDLocationListener locationListener = new LocationReceiver();
    
    /**
     * Lazy singleton without locking; the first caller's context fixes the application context,
     * and context arguments from later calls are ignored.
     */
    public static PunchLocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PunchLocationHelper(context);
        }
        return instance;
    }
    
    /**
     * Public, so callers can also build separate helpers, each with its own client; only the
     * application context is kept, whatever context is passed.
     */
    public PunchLocationHelper(Context context) {
        this.appContext = context.getApplicationContext();
        locationClient = new LocationClient(appContext);
        // Options are applied before the listener is registered and before any start, so every
        // later start reports to LocationReceiver with these settings.
        configureLocationOption();
        locationClient.registerLocationListener(locationListener);
    }
    
    /**
     * 开始定位
     */
    public void startLocating() {
        if (debug) {
            Log.d(TAG, "start monitor location");
        }
        // Starts the client only once; calling again while it is running just asks for another
        // fix.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        if (locationClient != null && locationClient.isStarted()) {
            // The fix arrives asynchronously through LocationReceiver.onReceiveLocation, not as a
            // return value here.
            locationClient.requestLocation();
        } else {
            if (debug) {
                Log.d("LocSDK3", "locClient is null or not started");
            }
        }
    }
    
    /**
     * 停止定位
     */
    public void stopLocating() {
        if (debug) {
            Log.d(TAG, "stop monitor location");
        }
        // An idle client is not stopped again, so a second call does nothing.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }
    
    /**
     * 获取结果
     */
    public BDLocation getLocation() {
        if (debug) {
            Log.d(TAG, "get location");
        }
        // Returns the cached fix from the last successful callback, or null if none has arrived;
        // it does not start locating.
        return lastLocation;
    }
    
    /**
     * 配置定位选项
     */
    private void configureLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        
        option.setScanSpan(0);
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(true);//stop的时候不杀死定位进程
        
        option.SetIgnoreCacheException(false);//收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        option.setIsNeedAltitude(true);//设置定位结果是否包含海拔信息
        
        option.setTimeOut(25);
        locationClient.setLocOption(option);
    }
    
    public boolean isLocationEnabled() {
        // API 19 and later read the location mode setting, where 0 means off; older releases
        // instead require a non-empty list of allowed providers.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                return Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE) != 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting is treated as location being off.
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    /**
     * Ready means location is switched on and at least one of fine or coarse permission is
     * granted; either one alone is enough.
     */
    public boolean isLocationReady() {
        if (!isLocationEnabled()) {
            return false;
        }
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return false;
        }
        return true;
    }

    /**
     * True only when both fine and coarse permissions are missing, the inverse of the permission
     * half of isLocationReady.
     */
    public boolean lacksLocationPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                context.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermission(String permission) {
        // Before API 23 the check goes through PermissionChecker with this process's pid, uid and
        // package name; from API 23 the runtime grant is checked directly.
        if (Build.VERSION.SDK_INT < 23) {
            return PermissionChecker.checkPermission(appContext, permission,
                    android.os.Process.myPid(), android.os.Process.myUid(),
                    ContextUtil.getPackageName())
                    == PermissionChecker.PERMISSION_GRANTED;
        }
        return ActivityCompat.checkSelfPermission(appContext, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 设置结果回调
     */
    public void setCallback(LocationCallback callback) {
        // The receiver acts only when a callback is set, so passing null leaves fixes unreported,
        // lastLocation unchanged and the client running.
        this.callback = callback;
    }
    
    
    /**
     * 定位回调接口
     */
    public interface LocationCallback {
        /**
         * 定位结果回调
         */
        void onLocationReceived(BDLocation berLocation);
        
        /**
         * 定位失败回调
         */
        void onLocationFailed(BDLocation berLocation);
        
        /**
         * 一次定位后是否关闭定位器
         */
        boolean shouldStopAfterLocate();
    }
    
    /**
     * 接收定位回调
     */
    public class LocationReceiver implements BDLocationListener {
        
        /**
         * Runs for every fix the client delivers. On success the callback runs first, then the fix
         * is cached, then the client stops if the callback asks, so getLocation inside
         * onLocationReceived still returns the previous fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || location.getLocType() == BDLocation.TypeServerError ||
                    location.getLocType() == BDLocation.TypeOffLineLocationFail) {
                if (callback != null) {
                    callback.onLocationFailed(location);
                }
            } else {
                if (callback != null) {
                    callback.onLocationReceived(location);
                    lastLocation = location;
                    if (callback.shouldStopAfterLocate()) {
                        // Makes locating one-shot when the callback asks; otherwise the client
                        // keeps running until stopLocating is called.
                        stopLocating();
                    }
                }
            }
            
            // 无定位结果时不输出日志
            if (location == null) {
                return;
            }
            
            // Builds a debug summary of the fix; GPS fixes add speed and satellite count, and
            // network fixes add the address string.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\naltitude : ");
            sb.append(location.getAltitude());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            sb.append("\ncity : ");
            sb.append(location.getCity());
            
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
            }
            
            if (debug) {
                Log.d(TAG, sb + "");
            }
        }
    }
}
