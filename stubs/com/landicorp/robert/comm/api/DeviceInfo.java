// Stand-in for the Landi band SDK (a device, not served): a band's identity (its Bluetooth address).
package com.landicorp.robert.comm.api;

public class DeviceInfo {
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
