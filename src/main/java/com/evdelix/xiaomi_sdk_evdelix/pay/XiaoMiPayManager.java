/*
 * Pays in two steps. ChannelPayManager.pay first creates the order on the backend, and its success
 * callback starts MiCommplatform.miUniPay, with the returned order id as the CP order id and the
 * pay info's getTotleChange as the fee. Xiaomi's code then decides the outcome: 0 reports the
 * order id, and any other code reports CODE_FALI_PAY with that code in the message. A backend
 * failure is passed on as it came and never reaches Xiaomi.
 */
package com.evdelix.xiaomi_sdk_evdelix.pay;

import android.app.Activity;

import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.channel_base.utils.LogUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class XiaoMiPayManager {

    /**
     * Orders on the backend, then pays that order through Xiaomi. callBack gets the order id when
     * Xiaomi reports it paid, else the backend's refusal or Xiaomi's failure code.
     */
    public static void miPay(final Activity activity, UnionUserInfo userInfo, final UnionPayInfo payInfo, final UnionCallBack callBack) {
        ChannelPayManager.getInstance().pay(activity, payInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // data must be a JSONObject or the cast throws; if order_id is absent, optString
                // gives "" and that empty id is sent on.
                final String orderId = ((JSONObject) data).optString("order_id");
                MiBuyInfo buyInfo = new MiBuyInfo();
                buyInfo.setCpOrderId(orderId);
                buyInfo.setFeeValue(payInfo.getTotleChange());
                MiCommplatform.getInstance().miUniPay(activity, buyInfo, new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int code) {
                        LogUtil.d("miUniPay code = " + code);
                        // 0 is the only code treated as paid; every other code takes the failure
                        // path.
                        if (code == 0) {
                            callBack.onSuccess(orderId);
                        } else {
                            callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "支付失败 code = " + code);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                callBack.onFailure(code, msg);
            }
        });
    }
}
