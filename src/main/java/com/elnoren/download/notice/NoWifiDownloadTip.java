/*
 * A process-wide singleton holding a synchronized set of ssids. Adding the same ssid twice keeps
 * one entry, and the set lives only in memory, so it starts empty in each process.
 */
package com.elnoren.download.notice;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The books whose downloads the user let run over mobile data.
 */
public class NoWifiDownloadTip {
    private static final NoWifiDownloadTip INSTANCE = new NoWifiDownloadTip();

    private final Set<String> ssids = Collections.synchronizedSet(new HashSet<String>());

    public static NoWifiDownloadTip getInstance() {
        return INSTANCE;
    }

    public void add(String ssid) {
        ssids.add(ssid);
    }
}
