/*
 * Wraps a lazily built multipart entity: parts go into a MultipartEntityBuilder, the first read of
 * any entity property builds it, and every HttpEntity method delegates to that build. writeTo
 * wraps the output stream so that each write adds its length to a running count and passes the
 * total to the listener.
 */
package com.calvodor.sdkbase.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart/form-data body that tells its listener how many bytes it has written.
 */
public class UploadEntity implements HttpEntity {
    private final ProgressListener listener;
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    private HttpEntity entity;

    public UploadEntity(ProgressListener listener) {
        this.listener = listener;
    }

    public void addPart(String name, ContentBody body) {
        builder.addPart(name, body);
        // Dropping the cached entity makes the next access rebuild it with the new part; parts
        // added after writeTo has started do not change what is being written.
        entity = null;
    }

    private HttpEntity entity() {
        if (entity == null) {
            // Built once and reused, so the content type, its boundary and the length stay the
            // same between getContentType and writeTo.
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public long getContentLength() {
        return entity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        entity().writeTo(new FilterOutputStream(out) {
            private long written;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                written += len;
                // Called on the writing thread after every write, so the listener holds up the
                // upload for as long as it runs.
                listener.onProgress(written);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                written++;
                listener.onProgress(written);
            }
        });
    }

    @Override
    public boolean isRepeatable() {
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }
}
