/*
 * Gives the build's channel name from ChannelConstants.ChannelDefine.CHANNEL_NAME, the same for
 * every context.
 */
package com.evdelix.channel_base.utils;

import android.content.Context;

import com.evdelix.channel_base.constants.ChannelConstants;

public class ChannelUtils {

    /**
     * The union channel of this build.
     */
    public static String getChannel(Context context) {
        return ChannelConstants.ChannelDefine.CHANNEL_NAME;
    }
}
