/*
 * Endpoint URLs for the SDK, most made by appending a path to HOST and the order and pay-status
 * ones to PAY_HOST, while the user-data upload is a full URL of its own. These are compile-time
 * constant strings, so Java inlines them into the classes that use them. A changed host therefore
 * reaches those classes only after they are recompiled.
 */
package com.evdelix.channel_base.constants;

public class UrlConstants {


    /**
     * Private, so only the pay-related constants in this class build on it.
     */
    private static final String PAY_HOST = "https://pay.sdkhost.example/v1/";

    public static final String HOST = "https://auth.sdkhost.example/v1/";

    public static final String HUAWEI_ANTI_TOAST = HOST + "OauthNew/antiToast";

    /**
     * 上报用户数据
     */
    public static final String UPLOAD_USER_DATA = "https://data.sdkhost.example/v1/receive/record";

    /**
     * 渠道登录
     */
    public static final String UNION_LOGIN_URL = HOST + "OauthNew/otherOpenAuthorize";

    /**
     * 华为支付 签名
     */
    public static final String HUAWEI_PAY_SIGN = HOST + "PayNew/huaweiSign";


    public static final String UNION_OV_EXCHANGE_URL = HOST + "OauthNew/getAdvertChannel";
    /**
     * 其他渠道的支付
     */
    public static final String UNION_ORDER_URL = PAY_HOST + "PayNew/order";

    public static final String PRIVATE_RULES = HOST + "oauth/privateRules";

    public static final String ACTIVATE_URL = HOST + "activeAccept";

    /**
     * 查询支付状态
     */
    public static final String QUERY_ORDER_PAY_STATUS_URL = PAY_HOST + "PayNew/queryOrderPayStatus";

    /**
     * 上报用户年龄段
     */
    public static final String REPORT_USER_AGE = HOST + "userCenter/otherAntiAddiction";

    public static final String JINLI_URL = PAY_HOST + "PayNew/jinliOrder";
    /**
     * 游戏防沉迷检查
     */
    public static final String UNION_CHECK_INDULGE = HOST + "userCenter/userAntiCheck";
    /**
     * 九游的支付
     */
    public static final String UC_PAY_SIGN = HOST + "PayNew/jiuyouOrderSign";

    public static final String SWITCH_PAY_URL = PAY_HOST + "PayNew/strategyOfApplication";

    public static final String SHANQU_PAY_SIGN = PAY_HOST + "PayNew/shanquOrderSign";
    /**
     * 酷派的支付
     */
    public static final String KUPAI_ORDER_PARAMS = HOST + "PayNew/kupaiOrderParams";
    /**
     * 魅族的支付
     */
    public static final String MEIZU_PAY_SIGN = HOST + "PayNew/meizuOrder";
    /**
     * 上报大额支付记录
     */
    public static final String VIPPAYRECORD = HOST + "VipPay/recordJunhaiParams";
    /**
     * 获取虚拟码
     */
    public static final String GET_VIRTUAL_CODE_INFO = HOST + "OauthNew/virtualCode";

}
