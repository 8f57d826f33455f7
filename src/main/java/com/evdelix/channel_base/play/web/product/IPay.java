/*
 * Base for payment implementations. It has no-op invokePay and onActivityResult methods that
 * subclasses such as AliPay override, plus the payCallback field they use to report back. The
 * nested PayAction singleton wraps the backend order request in ChannelRepertory and turns a null
 * reply into a failure. Callers therefore get either a non-null JSONObject or an error code.
 */
package com.evdelix.channel_base.play.web.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelRepertory;
import com.evdelix.channel_base.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 各个支付渠道实现
 */
public class IPay {

    /**
     * Stays null until a subclass stores the callback passed to invokePay.
     */
    protected UnionCallBack payCallback=null;

    /**
     * invokePay
     *
     * @param activity
     */
    public void invokePay(Activity activity, Map<String, Object> params, UnionCallBack callBack) {
        //需要实现此方法


    }

    /**
     * onActivityResult
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static class PayAction {

        /**
         * Created when the class loads, so getInstance returns this one object every time.
         */
        private static PayAction instance = new PayAction();

        private PayAction() {
        }

        public static PayAction getInstance() {
            return instance;
        }

        /**
         * 请求后台订单，对于第三方支付如 微信，支付宝等，一般会在预下单时，走渠道统一调用下单接口，下单成功后
         * 走返回的支付串，而非 统一接入的参数。本方法中，不对关键字 进行解析。如果仍然需要使用 关键字key，则需要包含于 prams中。
         *
         * @param context
         * @param payType
         * @param params  包含CP参数和原SDK参数
         * @param callback
         */
        public void requestOrder(final Activity context, final int payType, final Map<String, Object> params, final UnionCallBack<JSONObject> callback) {

            // Only params reaches the backend request; context and payType are not forwarded.
            ChannelRepertory.requestOrder(params, new UnionCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // A successful call with a null body is reported as CODE_FALI_PAY with a
                    // data-error message rather than as success.
                    if (result != null) {
                        LogUtil.d("IPay requestOrder:" + result);
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "数据异常");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    LogUtil.d("下单失败：" + message + "code= " + code);
                    callback.onFailure(code, message);
                }
            });
        }

        /**
         * 获取某个渠道的订单请求参数。
         *
         * @param context
         * @param orderData
         * @return
         */
        public Bundle getOrderParam(Activity context, Bundle orderData) {
            // Returns the given Bundle as is; null in gives null out.
            return orderData;
        }
    }
}
