/*
 * Routes a pay request from the web page to a payment implementation. invokePay maps the numeric
 * type to a PayFactory.PayType, asks PayFactory for the matching IPay, and passes it the order
 * parameters held by ChannelPayManager together with the caller's callback. One eagerly created
 * instance is shared through getInstance.
 */
package com.evdelix.channel_base.play.web;

import android.app.Activity;
import android.widget.Toast;

import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.channel_base.play.web.product.IPay;
import com.evdelix.channel_base.utils.LogUtil;

import java.util.Map;

public class CutPayManager {

    private static CutPayManager instance = new CutPayManager();

    public void invokePay(Activity context, int payType, UnionCallBack callback) {
        PayFactory.PayType realPayType = mapPayType(payType, null);
        LogUtil.i(this.getClass().getSimpleName() + ", invokePay(context, payType, prams), payType: " + realPayType);
        IPay pay = PayFactory.getInstance().getPay(realPayType);
        // When PayFactory has no IPay for the type, the callback is never called; only a toast and
        // an error log follow.
        if (pay != null) {
            pay.invokePay(context, getPayParams(), callback);
        } else {
            Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
            LogUtil.e("invalid pay type");
        }
    }

    /**
     * Both paths return ALIPAY, so 14 and any other value, such as 3, map to the same type.
     */
    private PayFactory.PayType mapPayType(int payType, String subPayType) {
       if(payType == 14) {
           return PayFactory.PayType.ALIPAY;
       }

        return PayFactory.PayType.ALIPAY;

    }

    public static CutPayManager getInstance() {
        return instance;
    }

    /**
     * Reads the parameters from ChannelPayManager on each call; AliPay later adds a pay_type entry
     * to the map it receives.
     */
    public Map<String, Object> getPayParams(){

        return   ChannelPayManager.getInstance().getPayParams();

    }
}
