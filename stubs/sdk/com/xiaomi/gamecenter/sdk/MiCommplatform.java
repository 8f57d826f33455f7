// Stand-in for the Xiaomi game SDK's entry point. Sign-in, billing and real-name verification
// are outside services that can't be had here, so this answers plainly: login gives code 0 with
// the account set through setLoggedInAccount, or -12 (cancelled) when none is; pay answers
// unpaid (-18003) and real-name verification fails, unless a test's own call sets them.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {
    public static final int CODE_LOGIN_CANCEL = -12;
    public static final int CODE_PAY_SUCCESS = 0;
    public static final int CODE_PAY_FAILURE = -18003;

    private static final MiCommplatform sInstance = new MiCommplatform();

    private MiAppInfo appInfo;
    private boolean userAgreed;
    private MiAccountInfo loggedInAccount;
    private int payResult = CODE_PAY_FAILURE;
    private boolean realNameVerified;

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        sInstance.appInfo = appInfo;
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = loggedInAccount;
        listener.finishLoginProcess(account == null ? CODE_LOGIN_CANCEL : 0, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payResult);
    }

    public void realNameVerify(Activity activity, OnRealNameVerifyProcessListener listener) {
        listener.closeProgress();
        if (realNameVerified) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /** The account the Xiaomi app holds as signed in; null signs out. */
    public void setLoggedInAccount(MiAccountInfo account) {
        loggedInAccount = account;
    }

    public void setPayResult(int code) {
        payResult = code;
    }

    public void setRealNameVerified(boolean verified) {
        realNameVerified = verified;
    }
}
