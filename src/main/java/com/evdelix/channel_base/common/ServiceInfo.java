/*
 * Builds the shared blocks of a signed request as TreeMaps, so each block iterates in key order,
 * and computes the sign over a map. getOthers, getGameInfo and getRole read CacheManager for the
 * init time and the last uploaded role. getChannelPlatForm reads UnionSdkInfo and
 * ChannelConstants, and the device block comes from DeviceInfo. getSign follows the caller's map
 * order, so a sign can only be repeated for a map with a fixed order, such as these.
 */
package com.evdelix.channel_base.common;

import com.evdelix.channel_base.bean.UnionGameInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.utils.EncryptUtil;
import com.evdelix.channel_base.utils.TimeUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * The common blocks of a signed request (other, channel_platform, device, game, role) and the
 * sign over them.
 */
public class ServiceInfo {

    public static Map<String, Object> getOthers() {
        Map<String, Object> other = new TreeMap<>();
        other.put("sdk_version", ChannelConstants.VERSION);
        other.put("init_time", CacheManager.getInstance().getInitTime());
        // Seconds since the epoch, sent as a string, while init_time is sent as an int.
        other.put("time", TimeUtil.unixTimeString());
        return other;
    }

    public static Map<String, Object> getChannelPlatForm() {
        Map<String, Object> platform = new TreeMap<>();
        platform.put("union_channel", UnionSdkInfo.getInstance().getUnionChannel());
        platform.put("platform_id", ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
        platform.put("agent_type", ChannelConstants.ChannelDefine.AGENT_TYPE);
        return platform;
    }

    public static Map<String, Object> getDeviceInfo() {
        return DeviceInfo.getInstance().getExtraData();
    }

    public static Map<String, Object> getGameInfo() {
        Map<String, Object> game = new TreeMap<>();
        game.put("union_app_id", UnionSdkInfo.getInstance().getAppId());
        UnionGameInfo info = CacheManager.getInstance().getGameInfo();
        // With no role uploaded yet, this block carries only union_app_id.
        if (info != null) {
            game.put("server_id", info.getServer_id());
            game.put("server_name", info.getServer_name());
        }
        return game;
    }

    /**
     * The game's last role, or an empty block when setRole is false or no role was uploaded.
     */
    public static Map<String, Object> getRole(boolean setRole) {
        Map<String, Object> role = new TreeMap<>();
        UnionGameInfo info = CacheManager.getInstance().getGameInfo();
        // The role block stays empty unless the caller asks for it, even when a role is cached.
        if (setRole && info != null) {
            role.put("role_id", info.getRole_id());
            role.put("role_name", info.getRole_name());
            role.put("role_level", info.getRole_level());
        }
        return role;
    }

    /**
     * MD5 of "key=value&" for each entry in the map's order, followed by the app key.
     */
    public static String getSign(Map<String, Object> signMap) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : signMap.entrySet()) {
            // Values go through String.valueOf, so null becomes "null" and a nested map becomes
            // its toString. For example, {a=1, b=x} with app key K gives md5("a=1&b=x&K").
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append(UnionSdkInfo.getInstance().getAppKey());
        return EncryptUtil.md5(builder.toString());
    }
}
