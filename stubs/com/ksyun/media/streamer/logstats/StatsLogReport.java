// Stand-in for the KSYun streamer SDK (not served): the log listener type the app implements.
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder log);
    }
}
