/*
 * Builds the Retrofit RecentService lazily on first use under a lock, with an interceptor that
 * appends the current account's puid as a query parameter to every request. record and updateTop
 * each build one call, and send runs it synchronously, so callers need a background thread. send
 * closes the response body and prints and swallows every exception, so callers never learn whether
 * the server accepted the change.
 */
package com.elnoren.mobile.recent;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Keeps the server's copy of the user's recent records: each record saved here is added there
 * (RecentService), and each pin or unpin sent, on the calling thread. Requests name the user by puid.
 */
public class RecentManager2 {
    private static final RecentManager2 INSTANCE = new RecentManager2();

    private RecentService service;

    public static RecentManager2 getInstance() {
        return INSTANCE;
    }

    private synchronized RecentService service() {
        if (service == null) {
            service = RetrofitFactory.createBuilder()
                    .addInterceptors(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The puid is read on each request, so a change of account is picked
                            // up without rebuilding the service.
                            HttpUrl url = chain.request().url().newBuilder()
                                    .addQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid())
                                    .build();
                            return chain.proceed(chain.request().newBuilder().url(url).build());
                        }
                    })
                    .baseUrl(RecentService.BASE_URL).create(RecentService.class);
        }
        return service;
    }

    /**
     * Sends the record; a failure leaves the local record as it is.
     */
    public void record(ResourceLog log) {
        send(service().addRecord(log.getCataid(), log.getKey(), log.getTopSign(), log.getResourceJson()));
    }

    /**
     * Sends the record's pin (topsign 1) or unpin (0).
     */
    public void updateTop(ResourceLog log) {
        send(service().updateTopRecord(log.getCataid(), log.getKey(), log.getTopSign()));
    }

    private void send(Call<ResponseBody> call) {
        try {
            ResponseBody body = call.execute().body();
            if (body != null) {
                // Closing the body releases the connection; its content is never read.
                body.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
