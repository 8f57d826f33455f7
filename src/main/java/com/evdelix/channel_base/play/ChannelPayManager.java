/*
 * Builds payment parameter maps from the latest UnionPayInfo and passes them to ChannelRepertory,
 * turning its replies into calls on the caller's UnionCallBack. switchPayment and pay store the
 * pay info in the shared singleton first, because getPayParams reads mPayInfo instead of taking an
 * argument, and getSwitchParams adds one key on top of that map. switchPayment either reports a
 * null success or opens WebActivity with the returned URL. getPaySign posts the map from
 * getPaySignParams to a fixed signing endpoint. One instance holds mPayInfo and mUserInfo, so each
 * call overwrites what the previous call stored.
 */
package com.evdelix.channel_base.play;

import android.app.Activity;
import android.content.Context;

import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.channel.IChannelApi;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.web.WebActivity;
import com.evdelix.channel_base.utils.GsonCreator;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.UiUtil;

import java.util.Map;
import java.util.TreeMap;

public class ChannelPayManager {

    private static ChannelPayManager mInstance;
    /**
     * Set by switchPayment and pay; getPayParams dereferences it, so calling getPayParams before
     * either of them throws NullPointerException.
     */
    private UnionPayInfo mPayInfo;
    /**
     * Set only by switchPayment; pay leaves it unchanged.
     */
    private UnionUserInfo mUserInfo;
    private IChannelApi mChannelApi;
    public UnionCallBack<String> payCallback;

    private ChannelPayManager() {

    }

    public static ChannelPayManager getInstance() {
        if (mInstance == null) {
            synchronized (ChannelPayManager.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from replacing the instance another thread just created.
                if (mInstance == null) {
                    mInstance = new ChannelPayManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 请求渠道支付
     */
    public void switchPayment(final Activity activity, final UnionUserInfo userInfo,
                          final UnionPayInfo payInfo, final UnionCallBack<String> callBack) {
        // Stored before getSwitchParams runs, since that method reads mPayInfo rather than the
        // argument.
        mPayInfo = payInfo;
        mUserInfo = userInfo;
        // mPayInfo is the caller's own object, so the currency is written into it as well as being
        // sent as currency_code.
        mPayInfo.setCurrencyCode("CNY");
        ChannelRepertory.checkPayment(getSwitchParams(), new UnionCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // Both outcomes hide the progress dialog before anything else is done.
                UiUtil.hideProgressDialog();
                // checkPayment turns an empty url into null, so the caller then gets
                // onSuccess(null); a real URL opens WebActivity instead, and callBack is not
                // called on that path.
                if (data==null) {
                    callBack.onSuccess(null);
                } else {
                    WebActivity.enter(activity, data);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                UiUtil.hideProgressDialog();
                callBack.onFailure(code, error);
            }
        });
    }

    /**
     * 获取支付签名（目前魅族支付）
     * @param payInfo 支付信息
     * @param orderId 订单id（请求平台订单后返回）
     * @param callBack 回调
     */
    public void getPaySign(final UnionPayInfo payInfo, final String orderId, final UnionCallBack<String> callBack) {
        // requestPaySign retries network errors and unparseable replies every 1000 ms, so neither
        // branch below runs until a JSON reply arrives.
        ChannelRepertory.requestPaySign("https://auth.gamesdk.example/v1/PayNew/meizuOrder",getPaySignParams(orderId,payInfo), new UnionCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                UiUtil.hideProgressDialog();
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String error) {
                UiUtil.hideProgressDialog();
                callBack.onFailure(code, error);
            }
        });
    }


    /**
     * 请求平台订单
     * @param payInfo 支付信息
     * @param callBack 回调
     */
    public void pay(Context context, UnionPayInfo payInfo, final UnionCallBack callBack) {
        mPayInfo = payInfo;
        ChannelRepertory.requestOrder(getPayParams(), new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // data is the content JSONObject from requestOrder, passed on unchanged.
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String error) {
                // code is the server's ret when the server refused the order, or 10 for network,
                // empty-body and parse failures.
                callBack.onFailure(code, error);
            }
        });
    }

    /**
     * 请求切换支付结果参数
     * @return 参数
     */
    private Map<String, Object> getSwitchParams() {
        Map<String, Object> params = getPayParams();
        // Adds method=xiaomi to the full order map, so the payment check also sends every order
        // field.
        params.put("method", "xiaomi");
        return params;
    }

    /**
     * 获取请求支付参数
     * @return 参数
     */
    public Map<String, Object> getPayParams() {
        // A TreeMap keeps its keys sorted, so the map is iterated and logged in alphabetical key
        // order, not insertion order.
        Map<String, Object> orderParams = new TreeMap<>();
        orderParams.put("access_token", mPayInfo.getAccessToken());
        orderParams.put("out_trade_no", mPayInfo.getOutTradeNo());
        orderParams.put("async_callback_url", mPayInfo.getCallBackUrl());
        // Numeric fields go in as String.valueOf text rather than as numbers.
        orderParams.put("product_amount", String.valueOf(mPayInfo.getProductAccount()));
        orderParams.put("product_desc", mPayInfo.getProductDesc());
        orderParams.put("product_id", mPayInfo.getProductId());
        orderParams.put("product_name", mPayInfo.getProductName());
        orderParams.put("rate", String.valueOf(mPayInfo.getRate()));
        orderParams.put("role_id", mPayInfo.getRoleId());
        orderParams.put("role_name", mPayInfo.getRoleName());
        orderParams.put("total_charge", String.valueOf(mPayInfo.getTotleChange()));
        // Always CNY, whatever currency the pay info holds.
        orderParams.put("currency_code", "CNY");
        orderParams.put("server_id", mPayInfo.getServerId());
        orderParams.put("pay_type", ChannelConstants.ChannelDefine.PAY_TYPE);
        orderParams.put("agent_type", ChannelConstants.ChannelDefine.AGENT_TYPE);
        orderParams.put("platform_id", mPayInfo.getPlatform_id());

        // 日志中不输出 access_token
        Map<String, Object> logParams = new TreeMap<>(orderParams);
        logParams.remove("access_token");
        LogUtil.d("orderParams = " + GsonCreator.createGson().toJson(logParams));

        return orderParams;
    }

    /**
     * 获取支付签名参数
     * @param info 支付信息
     * @param orderId 订单id
     * @return 参数
     */
    public Map<String, Object> getPaySignParams(String orderId, UnionPayInfo info) {
        // Built only from its arguments and not from mPayInfo, so it does not depend on an earlier
        // switchPayment or pay call.
        Map<String, Object> orderParams = new TreeMap<>();
        orderParams.put("cp_order_id", orderId);
        orderParams.put("product_id", info.getProductId());
        orderParams.put("product_subject", info.getProductName());
        orderParams.put("product_body", info.getProductDesc());
        orderParams.put("product_unit", "");
        // buy_amount is the only numeric value; every other entry is a string.
        orderParams.put("buy_amount", 1);
        // Both prices are the total divided by 100 and turned into text; they are equal because
        // buy_amount is fixed at 1.
        orderParams.put("product_per_price", "" + (info.getTotleChange() / 100));
        orderParams.put("total_price", "" + (info.getTotleChange() / 100));
        orderParams.put("pay_type", "0");
        orderParams.put("user_info", "");
        LogUtil.d("orderParams = " + GsonCreator.createGson().toJson(orderParams));

        return orderParams;
    }

    public UnionPayInfo getPayInfo() {
        return mPayInfo;
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }


    public void init(IChannelApi mChannelApi) {
        this.mChannelApi = mChannelApi;
    }
}
