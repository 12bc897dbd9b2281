/*
 * Runs one silent clock-in attempt. tryPunch checks that auto punch is on, the network is up and
 * no attempt is running; submitPunch then fetches today's records. If there are none, the punch is
 * checked by the current Wi-Fi MAC (while a location is prefetched) or else by a fresh location
 * fix. A check result of 1 or 3 leads to submitPunchRecord, whose response handlePunchResponse
 * turns into a saved punch time and user feedback. Every ending goes through postPunchResult,
 * which clears PunchUtil's shared static flags and this singleton's counters and posts a sticky
 * PunchEvent on the main thread.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.elnoren.fanya.common.api.UrlBuilder;
import com.elnoren.mobile.study.api.RawResourceApi;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.EncryptUtil;
import com.fanzhou.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 静默签到
 * 查询签到记录，需要签到时优先使用Wifi签到，否则定位后签到
 */
@NBSInstrumented
public class PunchManager {
    private static final String TAG = "l";

    private static PunchManager instance;
    /**
     * Static but written from the constructor; it holds the application context for all later
     * calls.
     */
    private static Context appContext;
    /**
     * Fetched only in the constructor. Index 0 becomes the location code, and indexes 1 and 2 form
     * the location name as "1(2)".
     */
    private String[] punchInfo;
    /**
     * Latest fix from either location callback; submitPunchRecord builds the address and
     * coordinates from it, and it is null until a fix arrives.
     */
    private BDLocation lastLocation;
    // 已提交签到的次数
    private int retryCount;
    // 定位次数
    private int locateCount;

    private PunchManager(Context context) {
        this.appContext = context.getApplicationContext();
        punchInfo = PunchUtil.getPunchInfo();
    }

    // 重置定位次数
    public void resetLocateCount() {
        // Called from postPunchResult so that the next attempt's first fix counts as first again.
        locateCount = 0;
    }

    /**
     * Lazy singleton without locking; context arguments from later calls are ignored.
     */
    public static PunchManager getInstance(Context context) {
        if (instance == null) {
            instance = new PunchManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 尝试签到
     */
    public void tryPunch() {
        // All four conditions must hold: auto punch enabled, network available, and neither a
        // punch nor a record query already in flight.
        boolean canPunch = PunchUtil.isAutoPunchEnabled(appContext.getApplicationContext())
                && PunchUtil.isNetworkAvailable(appContext.getApplicationContext())
                && !PunchUtil.isPunching && !PunchUtil.isRequesting;
        // Android 9.0及以上需额外校验
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and above, PunchUtil.isPunchAllowed must also agree before anything is
            // submitted.
            if (canPunch && PunchUtil.isPunchAllowed(appContext)) {
                submitPunch();
            }
        } else {
            if (canPunch) {
                submitPunch();
            }
        }

    }

    /**
     * 查询签到记录，需要签到时发起签到
     */
    private void submitPunch() {
        // The flags are shared statics, so they are checked again here; isRequesting is set right
        // after, so a second call before the response arrives returns early.
        if (PunchUtil.isPunching || PunchUtil.isRequesting) {
            return;
        }
        PunchUtil.isRequesting = true;
        String clockinDate = PunchUtil.formatDate(PunchUtil.getCurrentTime());
        String datetime = PunchUtil.formatDateTime(PunchUtil.getCurrentTime());
        // The sign input is the bracketed fields in this fixed order followed by the sign key; the
        // same clockinDate and datetime locals go into the URL with the sign.
        String data = "[clockinDate=" + clockinDate + "]" + "[datetime=" + datetime
                + "]" + "[deptId=" + AccountManager.getInstance().getAccount().getFid()
                + "]" + "[" + "sign=officeApp" + "]" + "[uid="
                + AccountManager.getInstance().getAccount().getPuid() + "]"
                + PunchUtil.getSignKey();
        String sign = EncryptUtil.encrypt(data);
        String content = UrlBuilder.getPunchListUrl(AccountManager.getInstance().getAccount().getFid(),
                AccountManager.getInstance().getAccount().getPuid(),
                clockinDate, datetime, sign);

        // Asynchronous; every branch of the callback either starts the next stage or ends the
        // attempt through postPunchResult, which is the only place isRequesting is cleared.
        RetrofitFactory.createBuilder()
                .baseUrl("https://support.office.elnoren.com")
                .create(RawResourceApi.class)
                .getRawSecondary(content)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<PunchRecord> punchRecords = parseRecords(response.body());
                            // Only an empty record list for today triggers a punch; any existing
                            // record, or no readable list, ends the attempt.
                            if (punchRecords != null && CollectionUtil.isEmpty(punchRecords)) {
                                // Marks a punch in progress and announces the start; both flags
                                // stay set until postPunchResult.
                                PunchUtil.isPunching = true;
                                EventBus.getDefault().post(new PunchEvent(true, false));
                                // Wi-Fi takes priority over location; a location is still
                                // prefetched because submitPunchRecord takes its address and
                                // coordinates from lastLocation.
                                if (PunchUtil.isWifiPunchAvailable(appContext.getApplicationContext())) {
                                    PunchWifiInfo wifiInfo = PunchUtil.getWifiInfo(appContext.getApplicationContext());
                                    prefetchLocation();
                                    // 处理Wifi签到
                                    submitWifiOrLocation("", wifiInfo.getMac());
                                } else if (PunchUtil.isLocationPunchAvailable(appContext.getApplicationContext())) {
                                    // 处理定位签到
                                    locateThenPunch();
                                } else {
                                    // Neither Wi-Fi nor location punching is available, so the
                                    // attempt ends as failed.
                                    postPunchResult(false);
                                }
                            } else {
                                postPunchResult(false);
                            }
                        } else {
                            postPunchResult(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        postPunchResult(false);
                    }
                });
    }

    /**
     * 解析签到记录
     * An empty body, a false success flag or bad JSON gives null, so no punch follows.
     */
    private List<PunchRecord> parseRecords(String datas) {
        List<PunchRecord> clockinList = new ArrayList<>();
        if (StringUtil.isEmpty(datas)) {
            return null;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(datas);
            // getBoolean throws when "success" is missing, which lands in the catch and gives
            // null.
            if (jsonObject.getBoolean("success")) {
                // data and clockinList are read with getString and parsed again, so they are
                // accepted either as nested objects or as JSON text.
                JSONObject jsonObjectData = NBSJSONObjectInstrumentation.init(jsonObject.getString("data"));
                JSONArray list = NBSJSONArrayInstrumentation.init(jsonObjectData.getString("clockinList"));
                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);
                        PunchRecord punchRecord = new PunchRecord();
                        punchRecord.setAddress(object.getString("clockinAddress"));
                        // Every key read here except duty is required; one missing key throws and
                        // discards the whole list.
                        punchRecord.setClockinDate(object.getLong("clockinDate"));
                        punchRecord.setClockinLngLat(object.getString("clockinLngLat"));
                        punchRecord.setDeptId(object.getString("deptId"));
                        // The server id fills both clockinId and punchId.
                        punchRecord.setClockinId(object.getInt("id"));
                        punchRecord.setInsertTime(object.getLong("inserttime"));
                        punchRecord.setUpdateTime(object.getLong("updatetime"));
                        punchRecord.setPunchId(object.getInt("id"));
                        punchRecord.setWifiMac(object.getString("wifiMac"));
                        punchRecord.setWifiName(object.getString("wifiName"));
                        punchRecord.setRate(object.getInt("rate"));
                        // Without a duty key the record keeps 0, and getDuty then derives the duty
                        // from rate.
                        if (object.has("duty")) {
                            punchRecord.setDuty(object.getInt("duty"));
                        }
                        clockinList.add(punchRecord);
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
        return clockinList;
    }

    /**
     * 从返回数据中取出resultCode
     */
    private int parseResultCode(String datas) {
        // -1 means no usable result: an empty body, success false, or a parse error.
        if (StringUtil.isEmpty(datas)) {
            return -1;
        }
        int resultCode = -1;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(datas);
            if (jsonObject.getBoolean("success")) {
                JSONObject jsonObjectData = NBSJSONObjectInstrumentation.init(jsonObject.getString("data"));
                resultCode = jsonObjectData.getInt("result");
            }
        } catch (JSONException e) {
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return resultCode;
    }

    /**
     * 处理签到结果
     */
    private void handlePunchResponse(String datas) {
        // An empty body ends the attempt as failed.
        if (StringUtil.isEmpty(datas)) {
            postPunchResult(false);
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(datas);
            PunchRecord punchRecord = new PunchRecord();
            // Device time is used when success is true but no data is present; otherwise it is
            // replaced by the server's clockinDate.
            long currentTime = System.currentTimeMillis();
            if (jsonObject.getBoolean("success")) {
                if (jsonObject.has("data")) {
                    JSONObject data = NBSJSONObjectInstrumentation.init(jsonObject.getString("data"));
                    JSONObject object = NBSJSONObjectInstrumentation.init(data.getString("punch"));
                    currentTime = object.getLong("clockinDate");
                    int id = object.getInt("id");
                    punchRecord.setClockinDate(currentTime);
                    punchRecord.setClockinId(id);
                }
                // Saved per user under the account's puid before any feedback is shown.
                PunchUtil.savePunchTime(appContext.getApplicationContext(), AccountManager.getInstance().getAccount().getPuid(), currentTime);
                // 切换到主线程执行
                Handler handler = new Handler(Looper.getMainLooper());
                // Feedback and the success result run on the main looper, whichever thread
                // delivered the response.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PunchFeedback.notifySuccess(appContext);
                        postPunchResult(true);
                    }
                });
            } else {
                postPunchResult(false);
            }
        } catch (Exception e) {
            // Any exception, including a missing key after success, ends the attempt as failed
            // instead of propagating.
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 发送签到结果
     * Ends the attempt: the flags, the submission count and the fix count start afresh.
     */
    private void postPunchResult(final boolean success) {
        PunchUtil.isPunching = false;
        PunchUtil.isRequesting = false;
        retryCount = 0;
        resetLocateCount();
        // The event is posted sticky, so a subscriber that registers later still receives the last
        // result; from another thread it is posted through the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().postSticky(new PunchEvent(false, success));
        } else {
            // 切换到主线程发送事件
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new PunchEvent(false, success));
                }
            });
        }
    }

    /**
     * 处理Wifi或者定位签到
     */
    private void submitWifiOrLocation(String latLng, String wifiMac) {
        // One of latLng or wifiMac is expected to be non-blank. Wi-Fi wins when both are set, and
        // when both are blank encryptStr and content stay empty.
        try {
            String datetime = PunchUtil.formatDateTime(PunchUtil.getCurrentTime());
            String fid = AccountManager.getInstance().getAccount().getFid();
            String encryptStr = "";
            if (!StringUtil.isBlank(wifiMac)) {
                // Fields go in the order datetime, deptId, latLng, sign, wifiMac, with the unused
                // one left empty; for Wi-Fi this gives
                // "...[latLng=][sign=officeApp][wifiMac=<mac>]" before the sign key is appended.
                encryptStr = "[datetime=" + datetime +
                        "][deptId=" + fid + "][latLng=" + "][sign=officeApp][wifiMac=" + wifiMac + "]";
            } else if (!StringUtil.isBlank(latLng)) {
                encryptStr = "[datetime=" + datetime + "][deptId=" + fid +
                        "][latLng=" + latLng + "][sign=officeApp][wifiMac=" + "]";
            }
            String sign = EncryptUtil.encrypt(encryptStr + PunchUtil.getSignKey());
            String content = "";
            if (!StringUtil.isBlank(wifiMac)) {
                content = UrlBuilder.getPunchCheckUrl(fid, wifiMac, "", datetime, sign);
            } else if (!StringUtil.isBlank(latLng)) {
                content = UrlBuilder.getPunchCheckUrl(fid, "", latLng, datetime, sign);
            }

            RetrofitFactory.createBuilder()
                    .baseUrl("https://support.office.elnoren.com")
                    .create(RawResourceApi.class)
                    .getRawPrimary(content)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                int resultCode = parseResultCode(response.body());
                                // Only result codes 1 or 3 continue, and only while retryCount is
                                // 0, so one attempt submits at most one record.
                                if ((resultCode == 1 || resultCode == 3) && retryCount == 0) {
                                    // Counts submissions within the attempt; postPunchResult
                                    // resets it to 0.
                                    retryCount += 1;
                                    submitPunchRecord();
                                } else {
                                    postPunchResult(false);
                                }
                            } else {
                                postPunchResult(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            postPunchResult(false);
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or sending the request ends the attempt as failed.
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 提交签到记录
     */
    private void submitPunchRecord() {
        // Builds the final record from lastLocation, the current Wi-Fi details and punchInfo,
        // signs it with buildSignData plus the sign key, and sends it.
        try {
            PunchRecord pr = new PunchRecord();
            String address = PunchUtil.getAddress(lastLocation);
            String desc = PunchUtil.getLatLng(lastLocation);

            // Wifi可用时取Wifi信息
            String wifiMac = "";
            String wifiName = "";
            // Wi-Fi name and MAC are filled whenever Wi-Fi punching is available, even on the
            // location path; otherwise both stay empty.
            if (PunchUtil.isWifiPunchAvailable(appContext.getApplicationContext())) {
                PunchWifiInfo wifiInfo = PunchUtil.getWifiInfo(appContext.getApplicationContext());
                wifiName = PunchUtil.getWifiName(wifiInfo);
                wifiMac = PunchUtil.getWifiMac(wifiInfo);
            }
            long currentTime = PunchUtil.getCurrentTime();
            String datetime = PunchUtil.formatDateTime(currentTime);
            // Passes the literals 1 and 0 together with the same address, datetime, location text,
            // desc and Wi-Fi values that are set on pr below.
            String encryptData = EncryptUtil.encrypt(PunchUtil.buildSignData(address, datetime, AccountManager.getInstance().getAccount().getFid(),
                    1, punchInfo[1] + "(" + punchInfo[2] + ")", punchInfo[0], desc, AccountManager.getInstance().getAccount().getPuid(), 0, wifiMac, wifiName) + PunchUtil.getSignKey());
            pr.setWifiName(wifiName);
            pr.setWifiMac(wifiMac);
            // Duty is set explicitly, so getDuty never falls back to rate for this record.
            pr.setDuty(1);
            pr.setAddress(address);
            pr.setInsertTime(currentTime);
            pr.setUpdateTime(currentTime);
            pr.setDeptId(AccountManager.getInstance().getAccount().getFid());
            pr.setUserId(AccountManager.getInstance().getAccount().getPuid());
            pr.setClockinDate(currentTime);
            pr.setDatetime(datetime);
            pr.setPunchId(0);
            pr.setLocationDescription(desc);

            if (punchInfo != null && punchInfo.length > 0) {
                pr.setLocationName(punchInfo[1] + "(" + punchInfo[2] + ")");
                pr.setLocationCode(punchInfo[0]);
            }

            String content = UrlBuilder.getPunchUrl(pr, encryptData);
            RetrofitFactory.createBuilder()
                    .baseUrl("https://support.office.elnoren.com")
                    .create(RawResourceApi.class)
                    .getRawTertiary(content)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                // Only an HTTP success with a body reaches handlePunchResponse;
                                // everything else ends as failed.
                                handlePunchResponse(response.body());
                            } else {
                                postPunchResult(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            postPunchResult(false);
                        }
                    });
        } catch (Exception e) {
            postPunchResult(false);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 定位后签到
     */
    private void locateThenPunch() {
        // Registers a one-shot callback on the shared helper, replacing any earlier one, and then
        // starts locating.
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).setCallback(new PunchLocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation berLocation) {
                lastLocation = berLocation;
                // Only the first fix of an attempt submits; postPunchResult resets the count.
                locateCount += 1;
                if (locateCount == 1) {
                    // The fix must pass PunchUtil's validity check, and location punching must
                    // still be available when the fix arrives; the coordinates are then submitted
                    // with no Wi-Fi MAC.
                    if (PunchUtil.isLocationValid(lastLocation) && PunchUtil.isLocationPunchAvailable(appContext)) {
                        submitWifiOrLocation(PunchUtil.getLatLng(lastLocation), "");
                    } else {
                        postPunchResult(false);
                    }
                } else {
                    postPunchResult(false);
                }
            }

            @Override
            public void onLocationFailed(BDLocation berLocation) {
                // A failed fix clears the cached location and ends the attempt.
                lastLocation = null;
                locateCount = 0;
                postPunchResult(false);
            }

            @Override
            public boolean shouldStopAfterLocate() {
                return true;
            }
        });
        // Called after setCallback so the fix is routed to this callback.
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).startLocating();
    }

    /**
     * Starts a fix only to fill lastLocation for the Wi-Fi path's final record; it never ends the
     * attempt, so a failed fix just leaves lastLocation null.
     */
    private void prefetchLocation() {
        // Cleared first so that a fix from an earlier attempt is not reused.
        lastLocation = null;
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).setCallback(new PunchLocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation berLocation) {
                lastLocation = berLocation;
            }

            @Override
            public void onLocationFailed(BDLocation berLocation) {
                lastLocation = null;
            }

            @Override
            public boolean shouldStopAfterLocate() {
                return true; // 定位一次后停止
            }
        });
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).startLocating();
    }
}
