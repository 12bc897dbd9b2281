/*
 * Builds the HTTP clients the SDK sends with and turns their answers into Result objects.
 * createHttpClient gives each client its own connection pool and timeouts. parserJsonRespone reads
 * a whole body as one JSON object. closeEntity drains a body that is not read, so that its pooled
 * connection can be reused.
 */
package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The SDK's HTTP clients (plain HTTP) and its answers: a JSON object whose "code" is the result
 * code (0 ok). With the setting "elnoren.server" set, every request goes to that server, keeping
 * its path, query and Host header.
 */
@SuppressWarnings("deprecation")
public class HttpClientHelper {
    private HttpClientHelper() {
    }

    public static DefaultHttpClient createHttpClient(int timeoutSeconds) {
        HttpParams params = new BasicHttpParams();
        // The same value serves as both connect and read timeout, in milliseconds: 30 gives 30000
        // for each.
        HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
        HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
        SchemeRegistry registry = new SchemeRegistry();
        // Only the http scheme on port 80 is registered, so an https URL finds no scheme and
        // fails.
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(registry), params);
        // Read once per client, so a later change to the property only reaches clients created
        // after it.
        String server = System.getProperty("elnoren.server");
        if (server != null) {
            final HttpHost target = HttpHost.create(server);
            client.setRoutePlanner(new HttpRoutePlanner() {
                @Override
                public HttpRoute determineRoute(HttpHost host, HttpRequest request, HttpContext context) {
                    // The route ignores the requested host and the request, so every connection of
                    // this client goes to the one target.
                    return new HttpRoute(target);
                }
            });
        }
        return client;
    }

    public static void closeEntity(HttpEntity entity) {
        // Reads any remaining content and closes its stream while swallowing IOException, so the
        // pooled connection is released; a null entity is allowed.
        EntityUtils.consumeQuietly(entity);
    }

    /** Throws when the body is no JSON object with a "code". */
    public static Result parserJsonRespone(Request request, HttpResponse response) throws Exception {
        // The whole body is read as one UTF-8 string; a body that is not a JSON object makes the
        // constructor throw.
        JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        Result result = new Result(request.type);
        // getInt throws when "code" is missing or cannot be read as an int; {"code":1011} gives
        // result code 1011. requesterId and the args are not set here.
        result.setResultCode(json.getInt("code"));
        result.values = json;
        return result;
    }
}
