// Stand-in for the Tingyun APM agent (not served): a pass-through that calls the wrapped API directly.
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import java.io.IOException;

public class NBSInstrumentation {
    public static HttpResponse execute(HttpClient client, HttpHost host, HttpRequest request) throws IOException {
        return client.execute(host, request);
    }
}
