/*
 * Exercises the band commands a web page sends under CLIENT_BAND. WebPage posts each JSON command
 * and reads the latest reply, with Robolectric's Bluetooth and network shadows underneath. The
 * first test takes one band through a scan, a connect, a command and its answer, a restart, and
 * the final command. The second covers the bind file: its existence check reports exit 0 or 1
 * around a WiFi download, and it refuses both a missing URL and a name that climbs out of the bind
 * folder.
 */
package com.elnoren.mobile.webapp;

import static com.elnoren.mobile.webapp.WebPage.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
    /**
     * The address at which the tagged band is found and connected to, and which the page's
     * messages must carry back.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private static BluetoothDevice band(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void aScanFindsTheBandAndThePageDrivesIt() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the scan and connect steps below are not
        // stopped for lack of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        WebPage page = new WebPage();

        page.postNow("CLIENT_BAND", "{\"cmd\":65281,\"bindNameTag\":\"LKL\",\"scanTime\":10}");
        assertTrue(adapter.isEnabled());
        // The scan command must have switched Bluetooth on and registered exactly one LE scan
        // callback. The test feeds it results by hand: a device whose name lacks the LKL tag, then
        // the tagged band twice. Only the latest message is checked.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(band("Other", "00:11:22:33:44:66"), -50, new byte[0]);
        scan.onLeScan(band("LKL-001", ADDRESS), -40, new byte[0]);
        scan.onLeScan(band("LKL-001", ADDRESS), -40, new byte[0]);
        JSONObject found = page.message("CLIENT_BAND");
        assertEquals("LKL-001", found.getString("name"));
        assertEquals(ADDRESS, found.getString("address"));

        page.postNow("CLIENT_BAND", "{\"cmd\":65280,\"address\":\"" + ADDRESS + "\"}");
        // Sending the address ends the scan: the reply carries result 1 and no scan callback is
        // left registered.
        assertEquals("{\"cmd\":65280,\"result\":1}", page.message("CLIENT_BAND").toString());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // a band command goes to the band, which answers
        page.postNow("CLIENT_BAND", "{\"cmd\":40962}");
        // Band answers arrive asynchronously, so until polls for a reply that echoes the command
        // number. That reply's data object carries the band's step count, 1024.
        until(() -> page.message("CLIENT_BAND").optInt("cmd") == 40962);
        assertEquals(1024, page.message("CLIENT_BAND").getJSONObject("data").getInt("steps"));
        // a restart drops the link; the manager connects again and tells the page
        page.postNow("CLIENT_BAND", "{\"cmd\":40966}");
        until(() -> page.message("CLIENT_BAND").optInt("restart") == 1);

        page.postNow("CLIENT_BAND", "{\"cmd\":65535}");
        assertEquals("{\"cmd\":65535,\"result\":1}", page.message("CLIENT_BAND").toString());
    }

    @Test
    public void theBindFileDownloadsOverWifiAndAFailedOneIsReported() throws Exception {
        StubServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Deleting the file first means the existence check starts from exit 0, however earlier
        // runs left the folder.
        new File(LakalaBandManager.BIND_DATE_DIR, "bind1.dat").delete();
        WebPage page = new WebPage();
        String file = "\"downloadDate\":{\"url\":\"https://band.elnoren.com/files/package?name=bind1&size=3000\",\"name\":\"bind1.dat\"}";
        page.postNow("CLIENT_BAND", "{\"cmd\":65287," + file + "}");
        assertEquals(0, page.message("CLIENT_BAND").getInt("exit"));

        page.postNow("CLIENT_BAND", "{\"cmd\":65286," + file + "}");
        // Download progress arrives as a JSON string in data, and status 4 there is taken as
        // finished. After that, the file on disk is 3000 bytes, the size requested in the URL.
        until(() -> page.message("CLIENT_BAND").has("data")
                && new JSONObject(page.message("CLIENT_BAND").getString("data")).getInt("status") == 4);
        assertEquals(3000, new File(LakalaBandManager.BIND_DATE_DIR, "bind1.dat").length());
        page.postNow("CLIENT_BAND", "{\"cmd\":65287," + file + "}");
        assertEquals(1, page.message("CLIENT_BAND").getInt("exit"));

        page.postNow("CLIENT_BAND", "{\"cmd\":65286,\"downloadDate\":{\"url\":\"https://band.elnoren.com/missing\",\"name\":\"bind2.dat\"}}");
        until(() -> "{\"cmd\":65286,\"result\":0}".equals(page.message("CLIENT_BAND").toString()));
        // a name outside the bind folder is refused
        page.postNow("CLIENT_BAND", "{\"cmd\":65287,\"downloadDate\":{\"url\":\"x\",\"name\":\"../x\"}}");
        assertEquals(0, page.message("CLIENT_BAND").getInt("result"));
    }
}
