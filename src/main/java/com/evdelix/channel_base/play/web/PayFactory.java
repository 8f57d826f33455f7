/*
 * Maps a pay type to a new IPay product on each call. Only ALIPAY is known, so any other value,
 * null included, gives null.
 */
package com.evdelix.channel_base.play.web;

import com.evdelix.channel_base.play.web.product.AliPay;
import com.evdelix.channel_base.play.web.product.IPay;

/**
 * Gives the web cashier's pay product for a pay type.
 */
public class PayFactory {

    public enum PayType {
        ALIPAY
    }

    private static final PayFactory sInstance = new PayFactory();

    public static PayFactory getInstance() {
        return sInstance;
    }

    public IPay getPay(PayType payType) {
        if (payType == PayType.ALIPAY) {
            return new AliPay();
        }
        return null;
    }
}
