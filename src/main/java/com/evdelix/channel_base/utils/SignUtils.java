package com.evdelix.channel_base.utils;

import com.evdelix.channel_base.http.BHttpUtil;

import java.util.Map;

public class SignUtils {

    /**
     * The sign that BHttpUtil puts into a wrapped request for these params.
     */
    public static String toSign(Map<String, Object> params) {
        // Builds the whole wrapped request only to read its sign.
        return (String) BHttpUtil.toSign(params).get("sign");
    }
}
