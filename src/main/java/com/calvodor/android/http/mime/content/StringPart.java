/*
 * Multipart text field whose content type is text/plain with the given charset, so the value is
 * encoded in that charset.
 */
package com.calvodor.android.http.mime.content;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

import java.nio.charset.Charset;

/** A text field of a multipart upload. */
public class StringPart extends StringBody {
    public StringPart(String value, Charset charset) {
        super(value, ContentType.create("text/plain", charset));
    }
}
