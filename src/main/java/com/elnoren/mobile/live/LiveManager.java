/*
 * Process-wide singleton that owns one Player, which remembers the LiveParams last switched to.
 */
package com.elnoren.mobile.live;

/**
 * The live player of the process: what it plays now.
 */
public class LiveManager {
    private static final LiveManager INSTANCE = new LiveManager();
    private final Player player = new Player();

    public static LiveManager getInstance() {
        return INSTANCE;
    }

    public Player getPlayer() {
        return player;
    }

    public static class Player {
        private LiveParams liveParams;

        public LiveParams getLiveParams() {
            return liveParams;
        }

        /**
         * Null params or a missing stream name raise LiveException and leave the current params
         * unchanged; on success the params are stored and nothing else happens.
         */
        public void switchLive(LiveParams params, String title) throws LiveException {
            if (params == null || params.getStreamName() == null) {
                throw new LiveException("no stream to play");
            }
            this.liveParams = params;
        }
    }
}
