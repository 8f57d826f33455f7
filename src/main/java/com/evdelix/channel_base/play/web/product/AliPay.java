/*
 * Pays through an H5 order. invokePay tags the parameters with pay type 9 and asks the backend for
 * an order through PayAction. It then takes h5_pay_info.url from the reply and opens it in
 * WebActivity. The callback is stored in the inherited payCallback field before the request, so
 * the asynchronous success handler can report a malformed reply.
 */
package com.evdelix.channel_base.play.web.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.web.WebActivity;
import com.evdelix.channel_base.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class AliPay extends IPay {

    //支付宝
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    @Override
    public void invokePay(final Activity context, Map<String, Object> params,UnionCallBack callback) {

        LogUtil.i(this.getClass().getSimpleName() + ", invokePay, params: " + params);

        // Set before requestOrder because the success handler below reports through this field; a
        // later invokePay on the same object replaces it.
        this.payCallback=callback;

        // Writes into the map passed in by the caller; the same value 9 is also passed to
        // requestOrder as payType.
        params.put("pay_type", 9);//使用支付宝支付
        PayAction.getInstance().requestOrder(context, 9 , params, new UnionCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object) {


                String url="";
                try {
                    // If h5_pay_info is absent, optJSONObject gives null and the chained call
                    // throws, which lands in the catch. If only url is absent, optString yields an
                    // empty string and that string is opened.
                    url=object.optJSONObject("h5_pay_info").optString("url");

                }catch (Exception e){
                    e.printStackTrace();
                    payCallback.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "数据异常");
                    return;

                }
                invokeAlipay(context,url);

            }

            @Override
            public void onFailure(int code, String orderId) {
                 // Backend failures pass straight through; the second argument carries the failure
                 // message despite its name.
                 callback.onFailure(code,orderId);
            }
        });

    }

    private void invokeAlipay(Activity context, String url){

        // Success here means only that the pay page was opened; this path reports no payment
        // result itself.
        WebActivity.enter(context,url);

    }
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtil.d("alipay payResult: " + payResult);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        LogUtil.d("alipay success");
                        payCallback.onSuccess(null);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        LogUtil.d("alipay in process");
                    } else {
                        //其他值就可以判断为支付失败
                        LogUtil.d("alipay fail");
                        payCallback.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, null);
                    }
                    break;
                case SDK_CHECK_FLAG:
                    LogUtil.d("alipay, check result");
                    break;
                default:
                    LogUtil.d("alipay fail.");
                    break;
            }
        }


    };

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

}
