/*
 * Wraps an HTTP entity so that each chunk written goes straight to the target stream and a
 * listener hears the running total of bytes written so far.
 */
package com.elnoren.mobile.util;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 包住一个上传内容，写出时报告已写的字节数。
 */
public class ProgressEntity extends HttpEntityWrapper {
    private final ProgressListener listener;

    public interface ProgressListener {
        void onWritten(long numWritten);
    }

    public ProgressEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new counting stream is made for each writeTo call, so the count restarts at zero every
        // time the entity is written.
        super.writeTo(new FilterOutputStream(out) {
            private long written;

            // Overridden so a chunk is written in one call and reported once, not byte by byte
            // through FilterOutputStream's default.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                written += len;
                // The listener runs on the writing thread; chunks of 4096 and 100 bytes make it
                // hear 4096, then 4196.
                listener.onWritten(written);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                written++;
                listener.onWritten(written);
            }
        });
    }
}
