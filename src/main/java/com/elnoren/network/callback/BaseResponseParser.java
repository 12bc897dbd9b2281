/*
 * Subclasses read the whole body in parse. The converter from AdapterFactories closes it
 * afterwards, and an IOException propagates to the call.
 */
package com.elnoren.network.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a response body into the value a service method gives; set on a
 * {@link RetrofitBuilder} with setResponseParser.
 */
public abstract class BaseResponseParser<T> {
    public abstract T parse(ResponseBody responseBody) throws IOException;
}
