/*
 * A SAX handler that keeps the text of the most recent element and, when a bookkey element closes,
 * stores that text trimmed in the single bookCert that getBookCert returns.
 */
package com.elnoren.util;

import com.elnoren.document.bookCert;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a book certificate: the text of its "bookkey" element.
 */
public class CertHandler extends DefaultHandler {
    private final bookCert cert = new bookCert();
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at every start keeps only the current element's text.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A parser may split one text node over several calls, so the pieces are appended.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The name match ignores case, and a later bookkey overwrites an earlier one.
        if ("bookkey".equalsIgnoreCase(qName)) {
            cert.setBookKey(text.toString().trim());
        }
    }

    public bookCert getBookCert() {
        return cert;
    }
}
