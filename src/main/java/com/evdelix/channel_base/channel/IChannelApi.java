package com.evdelix.channel_base.channel;

/**
 * A channel's own api, handed to ChannelPayManager.init.
 */
public interface IChannelApi {
}
