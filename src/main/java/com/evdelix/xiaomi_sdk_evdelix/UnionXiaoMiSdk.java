/*
 * Adapts the Xiaomi game-center SDK to the BaseUnionSdk interface as one lazily created instance.
 * init keeps the activity and records user agreement. login runs the Xiaomi login, keeps uid and
 * sessionId, and exchanges them through ChannelRepertory.authLogin for union login info.
 * onLoginRsp later sends that same uid and sessionId to a real-name endpoint, and the returned
 * code picks an age report to HardCoreAddictionManager, the Xiaomi real-name dialog, or, on
 * failure, an AddictionManager indulge check. pay and the role upload in uploadUserData depend on
 * the inherited mUnionUserInfo being non-null.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.http.HardCoreAddictionManager;
import com.evdelix.channel_base.bean.UnionGameInfo;
import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.common.CacheManager;
import com.evdelix.channel_base.common.RoleInfo;
import com.evdelix.channel_base.common.VirtualDeviceCodeManager;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.BaseUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelRepertory;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.xiaomi_sdk_evdelix.pay.XiaoMiPayManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionXiaoMiSdk extends BaseUnionSdk {

    private String uid;
    private String sessionId;

    /**
     * Creates the instance on first call; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static UnionXiaoMiSdk getInstance() {
        if (mInstance == null) {
            synchronized (UnionXiaoMiSdk.class) {
                if (mInstance == null) {
                    mInstance = new UnionXiaoMiSdk();
                }
            }
        }
        return mInstance;
    }

    private UnionXiaoMiSdk() {
    }

    private static UnionXiaoMiSdk mInstance;

    private Activity mActivity;

    private void requestVirtualCode(Context context) {
        VirtualDeviceCodeManager.requestVirtualCode(context, new UnionCallBack() {

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void init(Activity activity) {
        // Kept because showChannelRealNameUI later needs an activity for the real-name dialog and
        // its toasts, so init must run before that dialog is shown.
        mActivity = activity;
        MiCommplatform.getInstance().onUserAgreed(mActivity);
        super.init(mActivity);
    }

    @Override
    public void login(final Context context, final UnionCallBack callBack) {
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Only code 0 continues the login: -12 reports a cancel, -18006 a login already in
                // progress, and -102 or any other code a plain failure, all with CODE_FALI_LOGIN;
                // these branches call callBack without a null check, so callers must pass one.
                switch (code) {
                    case -12:
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "取消登录");
                        break;
                    case 0:
                        // Stored in fields because onLoginRsp later passes them to
                        // checkXiaomiRealName for the adult check.
                        uid = miAccountInfo.getUid();
                        sessionId = miAccountInfo.getSessionId();
                        // Exchanges the Xiaomi credentials for union login info and forwards
                        // either outcome to the caller's callback.
                        ChannelRepertory.authLogin(uid, sessionId, new UnionCallBack<UnionLoginInfo>() {

                            @Override
                            public void onSuccess(UnionLoginInfo unionLoginInfo) {
                                if (callBack != null) {
                                    callBack.onSuccess(unionLoginInfo);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                if (callBack != null) {
                                    callBack.onFailure(errorCode, errorMsg);
                                }
                            }
                        });
                        break;
                    case -18006:
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "登录操作正在进行中");
                        break;
                    case -102:
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "登录失败");
                        break;
                    default:
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "登录失败");
                        break;
                }
            }
        });
    }

    @Override
    public void pay(final Activity context, final UnionPayInfo info, final UnionCallBack callBack) {
        // Without union user info the method returns without calling callBack, so the caller gets
        // no result at all.
        if (mUnionUserInfo == null) {
            LogUtil.d("pay...... please second login first");
            return;
        }
        // The union access token and channel platform id are written into info before it is handed
        // to XiaoMiPayManager.
        info.setAccessToken(mUnionUserInfo.getAccess_token());
        info.setPlatform_id(ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
        XiaoMiPayManager.miPay(context, mUnionUserInfo, info, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failure message containing the not-real-name text also opens the real-name
                // dialog before the failure is forwarded.
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                if (errorMsg.contains("未实名")) {
                    showChannelRealNameUI();
                }
                callBack.onFailure(errorCode, errorMsg);
            }
        });
        // Runs outside the payment callbacks, so role info with action 3 is uploaded whatever the
        // payment outcome.
        RoleInfo.uploadRoleInfo(mUnionUserInfo.getUnion_user_id(), mUnionUserInfo.getAccess_token(), 3);
    }


    @Override
    public void onCreate(Activity context) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void exit(Activity context, UnionCallBack back) {
        super.exit(context, back);
        // Calls requestIndulge with the inherited isSecondLoginSuccess flag after the base exit
        // has run.
        AddictionManager.getInstance().requestIndulge(isSecondLoginSuccess);
    }

    /**
     * Returns the params from the latest uploadUserData call; null before any call or after a null
     * call.
     */
    public JSONObject getUserInfoParams() {
        return userInfoParams;
    }

    private JSONObject userInfoParams;

    @Override
    public void uploadUserData(Activity context, JSONObject params) {
        // Saved before the null check, so passing null clears the stored params.
        userInfoParams = params;
        if (params != null) {
            // optInt gives 0 when "action" is missing; action 4 is only stored, with no game info
            // cached and no role upload.
            int type = params.optInt("action");
            if (type == 4) {
                return;
            }

            // Missing keys become empty strings through optString, so the cached game info never
            // holds null fields from here.
            UnionGameInfo unionGameInfo = new UnionGameInfo();
            LogUtil.d(params + "");
            unionGameInfo.setRole_id(params.optString("roleID"));
            unionGameInfo.setRole_level(params.optString("roleLevel"));
            unionGameInfo.setRole_name(params.optString("roleName"));
            unionGameInfo.setServer_id(params.optString("serverID"));
            unionGameInfo.setServer_name(params.optString("serverName"));
            LogUtil.d("unionGameInfo:" + unionGameInfo.toString());
            CacheManager.getInstance().setGameInfo(unionGameInfo);
            // The role upload is skipped when no union user is set, but the game info above is
            // still cached.
            if (mUnionUserInfo != null) {
                RoleInfo.uploadRoleInfo(mUnionUserInfo.getUnion_user_id(), mUnionUserInfo.getAccess_token(), type);
            }
        }
    }

    @Override
    public void onLoginRsp(final Context context, final UnionUserInfo unionUserInfo) {
        super.onLoginRsp(context, unionUserInfo);
        // 登录成功记录sdk登录的时间戳
        RoleInfo.SDK_CAN_RESET_TIME = (int) (System.currentTimeMillis() / 1000);
        // Uses uid and sessionId kept by login; they stay null if this class's login never reached
        // result 0.
        checkXiaomiRealName(uid, sessionId, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // content 407 is reported as age 20 and 408 as age 1; any other value, including 0
                // when the server omitted content, opens the real-name dialog instead.
                int code = (int) data;
                if (code == 407) {
                    age = 20;
                    HardCoreAddictionManager.getInstance().reportUserAge(context, unionUserInfo, age, UnionXiaoMiSdk.this);
                } else if (code == 408) {
                    age = 1;
                    HardCoreAddictionManager.getInstance().reportUserAge(context, unionUserInfo, age, UnionXiaoMiSdk.this);
                } else {
                    showChannelRealNameUI();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Any request, parse or server-side failure falls back to the plain indulge check
                // rather than an age report.
                AddictionManager.getInstance().checkIndulge(context, unionUserInfo, UnionXiaoMiSdk.this);
            }
        });
    }

    /**
     * Last age sent from the real-name check (20 or 1); 0 until a check returns 407 or 408.
     */
    private int age;

    /**
     * 检查XiaoMi实名认证 跟XiaoMi后台验证。
     */
    public void checkXiaomiRealName(String openId, String openKey, final UnionCallBack unionCallBack) {
        String url = "https://authorize.aidalan.com/v1/OauthNew/xiaomiAdult";
        Map<String, Object> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("open_key", openKey);
        params.put("flag", ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
        // Posts open_id, open_key and the channel flag; the callback runs once with success or
        // failure.
        BHttpUtil.getInstance().post(url, params, false, new BCallback() {
            @Override
            public void onResponse(String responseText) {
                // A body that is not JSON leaves result null, which is reported below as a data
                // error.
                JSONObject result = null;
                try {
                    result = new JSONObject(responseText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    try {
                        LogUtil.d("authLogin oppo result:" + result);
                        int ret = result.optInt("ret");
                        String msg = result.optString("msg");
                        // Only a ret equal to CODE_OK passes content on; any other ret fails with
                        // the server msg, or the data-error text when msg is empty.
                        if (ret == ChannelConstants.SdkCode.CODE_OK) {
                            int content = result.optInt("content");

                            if (unionCallBack != null) {
                                unionCallBack.onSuccess(content);
                            }
                        } else {
                            if (unionCallBack != null) {
                                LogUtil.d("login验签失败2：ret = " + ret);
                                unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, TextUtils.isEmpty(msg) ? "数据异常" : msg);
                            }
                        }
                    } catch (Exception e) {
                        // The try also wraps the onSuccess call, so an exception thrown by the
                        // caller's success handler is reported again as a data-error failure.
                        e.printStackTrace();
                        if (unionCallBack != null) {
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "数据异常");
                        }
                    }
                } else {
                    if (unionCallBack != null) {
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "数据异常");
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Transport errors arrive here as IOException and are reported as a network error.
                if (unionCallBack != null) {
                    unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "网络异常");
                }
            }
        });
    }


    @Override
    public void setLogoutCallBack(UnionCallBack callback) {
        // A null callback throws, so this method never leaves mLogoutCallback null.
        if (callback == null) {
            throw new RuntimeException("UnionSDK logout fail,UnionCallBack can not be null");
        }
        mLogoutCallback = callback;
    }


    private boolean isFirstCheckHardCoreRealname;

    @Override
    public void showChannelRealNameUI() {
        // When the flag is set, one call clears it and returns without showing the dialog, so
        // exactly one request is skipped.
        if (isFirstCheckHardCoreRealname) {
            isFirstCheckHardCoreRealname = false;
            return;
        }
        // Success reports age 1 to the hard-core addiction manager and failure falls back to the
        // indulge check; both use mActivity set in init.
        MiCommplatform.getInstance().realNameVerify(mActivity, new OnRealNameVerifyProcessListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(mActivity, "实名认证成功", Toast.LENGTH_SHORT).show();
                HardCoreAddictionManager.getInstance().reportUserAge(mActivity, mUnionUserInfo, 1, UnionXiaoMiSdk.this);
            }

            @Override
            public void onFailure() {
                Toast.makeText(mActivity, "实名认证失败", Toast.LENGTH_SHORT).show();
                AddictionManager.getInstance().checkIndulge(mActivity, mUnionUserInfo, UnionXiaoMiSdk.this);
            }

            @Override
            public void closeProgress() {
            }
        });
    }


}
