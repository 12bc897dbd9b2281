/*
 * Streams a file as an octet-stream request body in 8192-byte chunks and tells the listener the
 * running byte count after each chunk.
 */
package com.elnoren.mobile.clouddisk.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file as a request body that reports how much of it has been written.
 */
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final UploadProgressListener listener;

    public ProgressRequestBody(File file, UploadProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long written = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                sink.write(buffer, 0, n);
                written += n;
                // The last flag is true once everything is written: a 20000-byte file reports
                // 8192, 16384, then 20000 with true. An empty file reports nothing.
                listener.onProgress(written, total, written == total);
            }
        }
    }
}
