/*
 * Holds one book key in a getter/setter bean; the key is null until setBookKey is called.
 */
package com.elnoren.document;

/**
 * A book certificate: the key that decrypts a PDZ book on this device.
 */
public class bookCert {
    private String bookKey;

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }
}
