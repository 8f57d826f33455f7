package com.evdelix.channel_base.common;

import com.evdelix.channel_base.bean.UnionGameInfo;

/**
 * What the SDK remembers for the signed requests: when it was started and the game's last role.
 */
public class CacheManager {

    private static final CacheManager sInstance = new CacheManager();
    /**
     * Stays 0 until initTime is called. ServiceInfo sends it as init_time in every other block.
     */
    private int initTime;
    /**
     * Null until a role is set, which leaves the game and role blocks without server or role
     * fields.
     */
    private UnionGameInfo gameInfo;

    public static CacheManager getInstance() {
        return sInstance;
    }

    public void initTime(int initTime) {
        this.initTime = initTime;
    }

    public int getInitTime() {
        return initTime;
    }

    public UnionGameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(UnionGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }
}
