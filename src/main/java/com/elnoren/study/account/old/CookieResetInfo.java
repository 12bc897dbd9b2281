/*
 * A write-only report of the cookie clean-up. A caller sets each flag as it checks or deletes a
 * file and stamps time and date, then Gson turns the whole object into JSON.
 */
package com.elnoren.study.account.old;

/**
 * What the one-time legacy clean-up found and did with the WebView cookie files (Gson model).
 */
public class CookieResetInfo {
    /**
     * Every flag starts false, so a check that never ran reads the same as a negative result.
     */
    private boolean cookiesExist;
    private boolean cookiesCanRead;
    private boolean cookiesCanWrite;
    private boolean cookiesJournalExist;
    private boolean cookiesDeleted;
    private boolean cookiesJournalDeleted;
    /**
     * time and date are set separately; neither one is derived from the other here.
     */
    private long time;
    private String date;

    public void setCookiesExist(boolean cookiesExist) {
        this.cookiesExist = cookiesExist;
    }

    public void setCookiesCanRead(boolean cookiesCanRead) {
        this.cookiesCanRead = cookiesCanRead;
    }

    public void setCookiesCanWrite(boolean cookiesCanWrite) {
        this.cookiesCanWrite = cookiesCanWrite;
    }

    public void setCookiesJournalExist(boolean cookiesJournalExist) {
        this.cookiesJournalExist = cookiesJournalExist;
    }

    public void setCookiesDeleted(boolean cookiesDeleted) {
        this.cookiesDeleted = cookiesDeleted;
    }

    public void setCookiesJournalDeleted(boolean cookiesJournalDeleted) {
        this.cookiesJournalDeleted = cookiesJournalDeleted;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
