/*
 * Bundles the details of an in-game purchase, with a getter and setter for each field: order
 * number, callback address, product, charge, currency, pay type, platform, rate, server and role.
 * As a Parcelable it is written by writeToParcel and rebuilt through CREATOR and the Parcel
 * constructor. Only eight of its sixteen fields travel that way. The access token, agent type,
 * currency code, pay type, platform id, product amount, product id and rate come back as null or 0
 * after a round trip.
 */
package com.evdelix.channel_base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UnionPayInfo implements Parcelable {

    private String access_token;
    private String agent_type;  //代理模式
    private String currency_code;   //订单币种。
    private int pay_type;       //支付方式
    private int platform_id;    //计费平台
    private int product_amount; //商品数量。
    private String product_id;   //商品id
    private int rate;   //实际充值所换取的游戏内货币比例。
    private String out_trade_no;             //订单号
    private String async_callback_url;            //游戏服务器回调地址
    private String product_name;              //购买物品名
    private String product_desc;              //物品描述
    private int total_charge;
    private String server_id;
    private String role_id;
    private String role_name;

    /**
     * Reads four strings, then the int total_charge, then three more strings, the same sequence
     * writeToParcel uses; reordering either side misaligns every later field. Fields not read here
     * keep their defaults, null or 0.
     */
    protected UnionPayInfo(Parcel in) {
        out_trade_no = in.readString();
        async_callback_url = in.readString();
        product_name = in.readString();
        product_desc = in.readString();
        total_charge = in.readInt();
        server_id = in.readString();
        role_id = in.readString();
        role_name = in.readString();
    }

    public static final Creator<UnionPayInfo> CREATOR = new Creator<UnionPayInfo>() {
        @Override
        public UnionPayInfo createFromParcel(Parcel in) {
            return new UnionPayInfo(in);
        }

        @Override
        public UnionPayInfo[] newArray(int size) {
            return new UnionPayInfo[size];
        }
    };

    /**
     * Starts with every string null and every int 0; callers fill it through the setters.
     */
    public UnionPayInfo() {
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * access_token has no slot in the parcel, so an instance rebuilt from one returns null here.
     */
    public String getAccessToken() {
        return access_token;
    }

    public String getAgent_type() {
        return agent_type;
    }

    public String getCallBackUrl() {
        return async_callback_url;
    }

    public String getCurrencyCode() {
        return currency_code;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public int getPayType() {
        return pay_type;
    }

    public int getPlatform_id() {
        return platform_id;
    }

    /**
     * Backed by the product_amount field; setProductAccount is its setter.
     */
    public int getProductAccount() {
        return product_amount;
    }

    public String getProductDesc() {
        return product_desc;
    }

    public String getProductId() {
        return product_id;
    }

    public String getProductName() {
        return product_name;
    }

    public int getRate() {
        return rate;
    }

    public String getRoleId() {
        return role_id;
    }

    public String getRoleName() {
        return role_name;
    }

    public String getServerId() {
        return server_id;
    }

    /**
     * Backed by total_charge, the only int field here that is carried through the parcel.
     */
    public int getTotleChange() {
        return total_charge;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public void setAgent_type(String agent_type) {
        this.agent_type = agent_type;
    }

    public void setCallBackUrl(String async_callback_url) {
        this.async_callback_url = async_callback_url;
    }

    public void setCurrencyCode(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setOutTradeNo(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPayType(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setPlatform_id(int platform_id) {
        this.platform_id = platform_id;
    }

    public void setProductAccount(int product_amount) {
        this.product_amount = product_amount;
    }

    public void setProductDesc(String product_desc) {
        this.product_desc = product_desc;
    }

    public void setProductId(String product_id) {
        this.product_id = product_id;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRoleId(String role_id) {
        this.role_id = role_id;
    }

    public void setRoleName(String role_name) {
        this.role_name = role_name;
    }

    public void setServerId(String server_id) {
        this.server_id = server_id;
    }

    public void setTotleChange(int total_charge) {
        this.total_charge = total_charge;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(out_trade_no);
        dest.writeString(async_callback_url);
        dest.writeString(product_name);
        dest.writeString(product_desc);
        // The only int written; it must stay the fifth value, matching the fifth read in the
        // Parcel constructor.
        dest.writeInt(total_charge);
        dest.writeString(server_id);
        dest.writeString(role_id);
        dest.writeString(role_name);

    }

}
