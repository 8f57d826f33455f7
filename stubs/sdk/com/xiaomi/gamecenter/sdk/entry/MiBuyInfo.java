// Stand-in for the Xiaomi game SDK (a sign-in and billing service that can't be had here).
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String cpOrderId;
    private int feeValue;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setFeeValue(int feeValue) {
        this.feeValue = feeValue;
    }
}
