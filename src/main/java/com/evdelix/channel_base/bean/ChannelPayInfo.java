/*
 * Carries one payment request across Android process or component boundaries as a Parcelable:
 * order number, callback address, product name and description, amount, and an integer total.
 * Callers fill a fresh instance from the no-argument constructor through the setters.
 * writeToParcel then writes the six values. CREATOR rebuilds the object through the Parcel
 * constructor, which reads them back in the same order.
 */
package com.evdelix.channel_base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelPayInfo implements Parcelable {

    private String outTradeNo;             //订单号
    private String callBackUrl;            //游戏服务器回调地址
    private String productName;              //购买物品名
    private String productDesc;              //物品描述
    /**
     * Kept as text, so no number format is checked or converted here; it has no link to
     * totleChange.
     */
    private String amount;                  //支付金额
    private int totleChange;

    /**
     * Reads the values in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method without the other shifts every later value.
     */
    protected ChannelPayInfo(Parcel in) {
        outTradeNo = in.readString();
        callBackUrl = in.readString();
        productName = in.readString();
        productDesc = in.readString();
        amount = in.readString();
        totleChange = in.readInt();
    }

    /**
     * Android uses this to rebuild single instances and arrays on the receiving side.
     */
    public static final Creator<ChannelPayInfo> CREATOR = new Creator<ChannelPayInfo>() {
        @Override
        public ChannelPayInfo createFromParcel(Parcel in) {
            return new ChannelPayInfo(in);
        }

        @Override
        public ChannelPayInfo[] newArray(int size) {
            return new ChannelPayInfo[size];
        }
    };

    /**
     * Leaves every string null and totleChange 0 until the setters run.
     */
    public ChannelPayInfo() {
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public int getTotleChange() {
        return totleChange;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTotleChange(int totleChange) {
        this.totleChange = totleChange;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(outTradeNo);
        dest.writeString(callBackUrl);
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeString(amount);
        dest.writeInt(totleChange);
    }

    @Override
    public String toString() {
        return "ChannelPayInfo{" +
                "outTradeNo='" + outTradeNo + '\'' +
                ", callBackUrl='" + callBackUrl + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", amount='" + amount + '\'' +
                ", totleChange=" + totleChange +
                '}';
    }
}
