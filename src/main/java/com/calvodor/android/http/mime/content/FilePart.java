/*
 * Multipart file part that adds nothing to FileBody beyond taking the file.
 */
package com.calvodor.android.http.mime.content;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/** A file of a multipart upload. */
public class FilePart extends FileBody {
    public FilePart(File file) {
        super(file);
    }
}
