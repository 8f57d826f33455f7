/*
 * Holds a login result as a Parcelable: an authorize code, the account name, and whether the user
 * is new. The values are written by writeToParcel and rebuilt through CREATOR by the Parcel
 * constructor in the same field order.
 */
package com.evdelix.channel_base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UnionLoginInfo implements Parcelable {

    private String authorize_code;
    private String union_user_account;
    private boolean is_new_user;

    protected UnionLoginInfo(Parcel in) {
        authorize_code = in.readString();
        union_user_account = in.readString();
        // The flag travels as one byte, and any nonzero byte reads back as true. This matches the
        // 1 or 0 written in writeToParcel.
        is_new_user = in.readByte() != 0;
    }

    public static final Creator<UnionLoginInfo> CREATOR = new Creator<UnionLoginInfo>() {
        @Override
        public UnionLoginInfo createFromParcel(Parcel in) {
            return new UnionLoginInfo(in);
        }

        @Override
        public UnionLoginInfo[] newArray(int size) {
            return new UnionLoginInfo[size];
        }
    };

    /**
     * Starts with both strings null and the flag false.
     */
    public UnionLoginInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthorize_code() {
        return authorize_code;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public boolean is_new_user() {
        return is_new_user;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }

    public void setIs_new_user(boolean is_new_user) {
        this.is_new_user = is_new_user;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorize_code);
        dest.writeString(union_user_account);
        // Written last so it lines up with the final read in the Parcel constructor. For example,
        // true becomes byte 1 and reads back as true.
        dest.writeByte((byte) (is_new_user ? 1 : 0));
    }

    @Override
    public String toString() {
        // The new-user flag is left out of this text.
        return "UnionLoginInfo{" +
                "authorize_code='" + authorize_code + '\'' +
                ", union_user_account='" + union_user_account + '\'' +
                '}';
    }
}
