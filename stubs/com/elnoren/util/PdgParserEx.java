// Stand-in for the native PDZ/PDG parser (not available here). The book certificate comes from a
// licence server, which cannot be had: like any licence check without its server, getCert
// refuses (no certificate), so no PDZ book is decrypted.
package com.elnoren.util;

public class PdgParserEx {

    /** The device's certificate XML for the book, or null when refused. */
    public String getCert(String deviceId, String s, String user) {
        return null;
    }

    /** Writes the decrypted book; without a certificate key nothing is written (-1). */
    public int getOutputFile(String deviceId, String outPath, String certKey) {
        return -1;
    }
}
