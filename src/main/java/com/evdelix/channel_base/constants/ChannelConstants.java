/*
 * Fixed values shared across the channel layer: channel identity numbers, result codes compared
 * with server replies, a URL built on UrlConstants.HOST, the version logged by initSdk, and error
 * messages.
 */
package com.evdelix.channel_base.constants;

public class ChannelConstants {

    public static class ChannelDefine {

        public static final String CHANNEL_NAME = "xiaomi";

        // app主体
        public static final int PLATFORM_CHANNEL = 6;
        // app推广渠道
        public static final String AGENT_TYPE = "2";
        // 支付渠道
        public static int PAY_TYPE = 38;
    }

    public static class SdkCode {
        /**
         * VirtualDeviceCodeManager treats a reply's "ret" as success only when it equals this
         * value.
         */
        public static final int CODE_OK = 1;
        public static final int CODE_FAIL_NORMAL = -1;
        public static final int CODE_FALI_LOGIN = 10;
        public static final int CODE_FALI_PAY = 20;

    }


    public static final String XIAOMI_ADULT = UrlConstants.HOST + "OauthNew/xiaomiAdult";

    public static final String VERSION = "1.1.1";

    public static class SdkMsg {
        public static final String NET_WORK_EXCEPTION = "网络异常";
        public static final String DATA_EXCEPTION = "数据异常";
    }
}
