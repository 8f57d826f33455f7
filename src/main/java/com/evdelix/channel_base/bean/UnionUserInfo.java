/*
 * Holds a logged-in channel user as a plain Serializable object: id, account name, access token,
 * real-name verification type, app id and channel. Each value is filled and read through paired
 * getters and setters, with no checks on any value.
 */
package com.evdelix.channel_base.bean;

import java.io.Serializable;

/**
 * Serialization uses Java's default mechanism over all six fields, since none is marked transient.
 */
public class UnionUserInfo implements Serializable {

    private String union_user_id;               //渠道平台标识
    private String union_user_account;           //渠道平台用户名
    private String access_token;                //登录后的凭证
    /**
     * Accessed through getUnion_realname_type and setUnion_realname_type; it stays 0 until set.
     */
    private int union_realName_type;          //实名认证类型
    private String union_app_id;
    private String union_channel;

    public String getAccess_token() {
        return access_token;
    }

    public String getUnion_app_id() {
        return union_app_id;
    }

    public String getUnion_channel() {
        return union_channel;
    }

    public int getUnion_realname_type() {
        return union_realName_type;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public void setUnion_channel(String union_channel) {
        this.union_channel = union_channel;
    }

    public void setUnion_realname_type(int union_realName_type) {
        this.union_realName_type = union_realName_type;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    @Override
    public String toString() {
        // Prints under the label PayUserInfo and leaves out the real-name type, but includes the
        // access token as plain text.
        return "PayUserInfo{" +
                "union_user_id='" + union_user_id + '\'' +
                ", union_user_account='" + union_user_account + '\'' +
                ", access_token='" + access_token + '\'' +
                ", union_app_id='" + union_app_id + '\'' +
                ", union_channel='" + union_channel + '\'' +
                '}';
    }
}
