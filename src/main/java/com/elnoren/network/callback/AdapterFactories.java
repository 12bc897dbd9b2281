/*
 * Adapts one BaseResponseParser into a Retrofit converter factory that handles every response.
 */
package com.elnoren.network.callback;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class AdapterFactories {
    /**
     * A converter factory that hands every response body to {@code parser}.
     */
    public static Converter.Factory create(final BaseResponseParser<?> parser) {
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return new Converter<ResponseBody, Object>() {
                    @Override
                    public Object convert(ResponseBody value) throws IOException {
                        try {
                            return parser.parse(value);
                        } finally {
                            value.close();
                        }
                    }
                };
            }
        };
    }
}
