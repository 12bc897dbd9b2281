package com.elnoren.reader;

import android.app.Application;

import java.io.File;

/** What the reader asks of the app that hosts it. */
public interface ReaderCallback {
    /** Converts a PDZX book into an EPUB at dst; false when it cannot. */
    boolean unzipPdzx(Application application, File src, File dst);
}
