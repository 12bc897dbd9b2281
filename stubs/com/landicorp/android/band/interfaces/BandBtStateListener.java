// Stand-in for the Landi band SDK (a device, not served): the band's connection events.
package com.landicorp.android.band.interfaces;

public interface BandBtStateListener {
    void onConnectBandFail();

    void onConnectBandSucc();

    void onBandDisconnect();

    void onBandReconnectSucc();

    void onBandReconnectFail();

    void onBTSwitchOff();
}
