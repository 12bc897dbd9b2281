/*
 * Tests the daily punch (clock-in) flow. A test logs in a user and sets Wi-Fi connection info, or
 * a location fix, through Robolectric shadows and a system property. It starts an attempt from the
 * main screen or through PunchManager.tryPunch, then waits for a sticky PunchEvent with both
 * static busy flags clear. It then checks the records AppRoutes keeps for each uid and day. Before
 * each test, setUp clears the singletons, the flags and the sticky events, so an earlier attempt
 * cannot satisfy awaitResult. A last test checks the signature string and the location rules
 * directly.
 */
package com.elnoren.mobile.wifi;

import static com.elnoren.TestSupport.forget;
import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.util.EncryptUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.AppRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PunchManagerTest {
    /**
     * This BSSID is used in both tests, and the first test expects it to be stored as the record's
     * wifiMac.
     */
    private static final String OFFICE_MAC = "a4:56:02:11:22:33";
    private Application app;

    @Before
    public void setUp() throws Exception {
        forget(PunchManager.class);
        forget(PunchLocationHelper.class);
        // awaitResult polls these static flags, so a value left over from another test would end
        // the wait too early.
        PunchUtil.isPunching = false;
        PunchUtil.isRequesting = false;
        // A sticky PunchEvent stays in EventBus until it is removed, and awaitResult would
        // otherwise return the old one.
        EventBus.getDefault().removeAllStickyEvents();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Punching by location needs fine location permission and location turned on; both are set
        // for every test.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    @After
    public void tearDown() {
        // The fix is a JVM-wide system property, so it is cleared to keep a later test from
        // getting a location.
        System.clearProperty(LocationClient.FIX_PROPERTY);
    }

    @Test
    public void theMainScreenPunchesOverWifiOnceADay() throws Exception {
        logIn("teacher1");
        connectWifi("Elnoren-Office", OFFICE_MAC);
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Setting up the main screen starts the first attempt; no explicit call is needed.
        assertTrue(awaitResult());
        assertEquals(1, AppRoutes.records("2002", today()).size());
        assertEquals(OFFICE_MAC, AppRoutes.records("2002", today()).get(0).get("wifiMac"));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.punch_status).getVisibility());
        // The toast uses a custom view, so its text is read from messageTv rather than from the
        // toast's own text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.messageTv);
        assertEquals(app.getString(R.string.quick_punch_success), toast.getText().toString());

        // Back on the main screen the same day: today's record is there, no second punch.
        EventBus.getDefault().removeAllStickyEvents();
        // Pausing and resuming runs the main screen's resume path again. The attempt ends without
        // punching because today's record already exists.
        main.pause().resume();
        assertFalse(awaitResult());
        assertEquals(1, AppRoutes.records("2002", today()).size());
    }

    @Test
    public void aRejectedPunchDoesNotBlockTheNextOneByLocation() throws Exception {
        logIn("student1");
        // A known access point under another name, and no location fix: the server refuses.
        connectWifi("Guest", OFFICE_MAC);
        PunchManager.getInstance(app).tryPunch();
        assertFalse(awaitResult());
        assertTrue(AppRoutes.records("2001", today()).isEmpty());

        // Wi-Fi off, a fix inside the unit's circle: the next try punches by location.
        EventBus.getDefault().removeAllStickyEvents();
        wifiManager().setWifiEnabled(false);
        // The value is latitude, longitude and address, separated by commas.
        System.setProperty(LocationClient.FIX_PROPERTY, "39.9090,116.3980,北京市东城区");
        PunchManager.getInstance(app).tryPunch();
        assertTrue(awaitResult());
        assertEquals("北京市东城区", AppRoutes.records("2001", today()).get(0).get("clockinAddress"));
        // Longitude comes first and the trailing zero is dropped: the fix's 116.3980 and 39.9090
        // are stored as 116.398,39.909.
        assertEquals("116.398,39.909", AppRoutes.records("2001", today()).get(0).get("clockinLngLat"));

        // The record is there: no second punch today.
        EventBus.getDefault().removeAllStickyEvents();
        PunchManager.getInstance(app).tryPunch();
        assertFalse(awaitResult());
        assertEquals(1, AppRoutes.records("2001", today()).size());
    }

    @Test
    public void signatureStringAndLocationRules() {
        // Each field becomes [key=value], sorted by key name, with sign=officeApp added. Argument
        // order is not output order: locationName is passed before locationCode but appears after
        // it.
        assertEquals("[address=A][datetime=2026-12-14 08:00:00][deptId=301][duty=1][locationCode=C]"
                        + "[locationDescription=116.3,39.9][locationName=N(M)][punchId=0][sign=officeApp][uid=2001]"
                        + "[wifiMac=m][wifiName=w]",
                PunchUtil.buildSignData("A", "2026-12-14 08:00:00", "301", 1, "N(M)", "C", "116.3,39.9", "2001", 0, "m", "w"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptUtil.encrypt(""));

        assertFalse(PunchUtil.isLocationValid(null));
        // A fix is rejected when it is null, when its type is a server error, or when its
        // coordinates are 0,0. A GPS fix with real coordinates passes.
        assertFalse(PunchUtil.isLocationValid(new BDLocation(BDLocation.TypeServerError, 39.9, 116.3, null, null)));
        assertFalse(PunchUtil.isLocationValid(new BDLocation(BDLocation.TypeNetWorkLocation, 0, 0, null, null)));
        assertTrue(PunchUtil.isLocationValid(new BDLocation(BDLocation.TypeGpsLocation, 39.9, 116.3, null, null)));
        // A null location yields empty strings rather than null.
        assertEquals("", PunchUtil.getLatLng(null));
        assertEquals("", PunchUtil.getAddress(null));
    }

    /** Waits for the end of the attempt; returns whether it punched. */
    private static boolean awaitResult() throws Exception {
        // All three must hold. The event is then checked to confirm it no longer reports punching,
        // and its status tells whether a record was made.
        waitFor(() -> EventBus.getDefault().getStickyEvent(PunchEvent.class) != null
                && !PunchUtil.isPunching && !PunchUtil.isRequesting);
        PunchEvent event = EventBus.getDefault().getStickyEvent(PunchEvent.class);
        assertFalse(event.isPunching());
        return event.getStatus().isSuccess();
    }

    private void connectWifi(String ssid, String bssid) {
        // WifiInfo has no public constructor, so the shadow creates the instance.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // Wi-Fi is turned back on here because the second test switches it off midway.
        wifiManager().setWifiEnabled(true);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    private WifiManager wifiManager() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private static String today() {
        // The date uses the device's default time zone, so it matches the day the records are
        // filed under.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
