/*
 * Exercises HttpManager against StubServer. Asynchronous execute calls report back through each
 * Request's HttpCallback, which appends to the shared lists that the tests poll. The first three
 * tests check when a second request with the same requesterId is dropped. The last two use
 * executeSync to check result codes, cancellation and upload progress.
 */
package com.elnoren.calvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.HttpCallback;
import com.calvodor.sdkbase.http.HttpManager;

import org.apache.http.HttpHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private static final HttpHost HOST = new HttpHost("sdk.elnoren.com", 80, "http");

    /**
     * Filled from HttpManager's callback threads while the test thread polls size(), hence the
     * synchronized wrapper.
     */
    private final List<Result> results = Collections.synchronizedList(new ArrayList<Result>());
    /**
     * Every progress value of the upload, in arrival order.
     */
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
    private HttpManager manager;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The lists are instance fields, so each test starts with them empty whatever getInstance
        // hands back.
        manager = HttpManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a request whose callback records every progress value and result into the shared
     * lists. id becomes the requesterId that the drop checks look at.
     */
    private Request request(String id, String url) {
        Request request = new Request(7, HOST, url);
        request.requesterId = id;
        request.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadProgress(Progress p) {
                progress.add(p.value);
            }

            @Override
            public void onThreadResponse(Result result) {
                results.add(result);
            }
        };
        return request;
    }

    /**
     * Polls every 20 ms for up to 10 s until count results have arrived, then waits another 200 ms
     * so a surplus result still shows up before the exact count is asserted. For example, with
     * count 1, a dropped duplicate that answered late would make the size 2 and fail.
     */
    private void awaitResults(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(count, results.size());
    }

    @Test
    public void aRequestWhoseRequesterIsUnderWayIsDropped() throws Exception {
        manager.execute(request("r1", "/sdk/slow?ms=1500"));
        Thread.sleep(400);
        manager.execute(request("r1", "/sdk/slow?ms=0"));
        awaitResults(1);
        // Only the slow first request answered, with code 0 and its own requesterId.
        assertEquals(0, results.get(0).getResultCode());
        assertEquals("r1", results.get(0).requesterId);
        // once it is done the same requester may ask again
        manager.execute(request("r1", "/sdk/slow?ms=0"));
        awaitResults(2);
    }

    @Test
    public void aRequestWhoseRequesterWaitsForAPoolThreadIsDropped() throws Exception {
        // Three 500 ms requests keep the pool busy, so r2, sent next, has to wait for a thread.
        for (String id : new String[]{"a", "b", "c"}) {
            manager.execute(request(id, "/sdk/slow?ms=500"));
        }
        manager.execute(request("r2", "/sdk/slow?ms=0"));
        // After 300 ms the first r2 is still unanswered when its duplicate arrives. Four results
        // means only one r2 answered.
        Thread.sleep(300);
        // the first r2 left the queue for the pool, where it waits behind the three
        manager.execute(request("r2", "/sdk/slow?ms=0"));
        awaitResults(4);
    }

    @Test
    public void requestsWithoutARequesterIdAreNeverDropped() throws Exception {
        // An empty requesterId: the second request overlaps the first by about 600 ms, yet both
        // must answer.
        manager.execute(request("", "/sdk/slow?ms=1000"));
        Thread.sleep(400);
        manager.execute(request("", "/sdk/slow?ms=0"));
        awaitResults(2);
    }

    @Test
    public void statusCodesMapToResultCodes() {
        // executeSync returns the Result to the caller; /sdk/missing yields code 4.
        assertEquals(4, manager.executeSync(request("a", "/sdk/missing")).getResultCode());
        // a body that is not the SDK's JSON
        assertEquals(3, manager.executeSync(request("b", "/chapter/list")).getResultCode());
        Request canceled = request("c", "/sdk/slow?ms=0");
        canceled.cancel();
        // A request canceled before it runs makes executeSync return null instead of a Result.
        assertEquals(null, manager.executeSync(canceled));
    }

    @Test
    public void anUploadReportsEachPercentOnce() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 300 KiB of zeros, enough for the upload to report many progress steps.
            out.write(new byte[300 * 1024]);
        }
        Request upload = request("u", "/sdk/upload");
        upload.method = Request.Method.POST;
        // A non-ASCII form field is sent together with the file.
        upload.params.put("name", "作业");
        upload.files.put("file", file);
        Result result = manager.executeSync(upload);
        assertEquals(0, result.getResultCode());
        assertTrue(result.values.getInt("size") > 300 * 1024);
        // The last value is 100 and each value is strictly greater than the one before, so no
        // percent repeats. On failure, the whole list is printed as the message.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
    }
}
