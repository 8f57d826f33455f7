/*
 * Sends each SDK server request through BHttpUtil, parses the JSON reply and reports the outcome
 * through a UnionCallBack. A reply counts as accepted when ret equals CODE_OK; most methods then
 * read the content field. activate, junhaiVipPayRecord, requestPaySign and requestUCPaySign also
 * require msg to be exactly "success". Those four retry a network error or an unparseable body by
 * calling themselves again on the shared main-thread Handler after 1000 ms, so their callbacks
 * stay silent until some JSON reply arrives. authLogin, exchangeAdId, checkPayment and
 * requestOrder report every failure at once.
 */
package com.evdelix.channel_base.play;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRepertory {

    /**
     * Bound to the main looper, so every delayed retry runs on the main thread, whatever thread
     * delivered the HTTP callback.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * callBack may be null here; every path checks it before use, unlike the other methods in this
     * class.
     */
    public static void authLogin(String open_id,String open_key,final UnionCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("open_id", open_id);
        params.put("open_key", open_key);
        params.put("flag", ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
        BHttpUtil.getInstance().post("https://auth.gamesdk.example/v1/OauthNew/otherOpenAuthorize", params, new BCallback() {
            @Override
            public void onFailure(IOException ex) {
                if (callBack!=null)
                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "网络异常");
            }

            @Override
            public void onResponse(String response) {
                // TextUtils.isEmpty is true for null as well as for an empty string, so both skip
                // parsing and fall to the data-error report at the end.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject;
                    try {
                        LogUtil.d("authLogin result:" + response);
                        jsonObject = new JSONObject(response);
                        // optInt returns 0 when ret is missing or not numeric, so such a reply is
                        // judged by comparing 0 with CODE_OK.
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");

                        if (ret == ChannelConstants.SdkCode.CODE_OK) {
                            JSONObject jsonInfo = jsonObject.optJSONObject("content");
                            if (jsonInfo != null) {
                                UnionLoginInfo loginInfo = new UnionLoginInfo();
                                // optString returns an empty string for a missing key, so a
                                // content object without these fields still produces a success
                                // with empty values.
                                loginInfo.setAuthorize_code(jsonInfo.optString("authorize_code"));
                                loginInfo.setUnion_user_account(jsonInfo.optString("union_user_account"));
                                if (callBack!=null)
                                    callBack.onSuccess(loginInfo);
                            } else {
                                // ret was accepted but content is missing or not an object; the
                                // server's msg is used if present, otherwise a fixed data-error
                                // text.
                                if (callBack!=null) {
                                    LogUtil.d("login验签失败1：");
                                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN
                                            , TextUtils.isEmpty(msg) ? "数据异常" : msg);
                                }
                            }
                        } else {
                            if (callBack!=null) {
                                LogUtil.d("login验签失败2：ret = " + ret);
                                callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN
                                        , TextUtils.isEmpty(msg) ? "数据异常" : msg);
                            }
                        }

                    } catch (JSONException e) {
                        // Reached when the body is not valid JSON; login failures are never
                        // retried.
                        e.printStackTrace();
                        if (callBack!=null)
                            callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "数据异常");
                    }
                } else {
                    if (callBack != null)
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_LOGIN, "数据异常");
                }
            }
        });
    }

    /**
     * 获取广告ID渠道信息
     * @param mADID
     * @param callBack
     */
    public static void exchangeAdId(String mADID, final UnionCallBack<String> callBack) {
        // The callback is used without a null check, so callers must pass one.
        Map<String, Object> params = new HashMap<>();
        params.put("ad_id",mADID );
        BHttpUtil.getInstance().post("https://auth.gamesdk.example/v1/OauthNew/getAdvertChannel", params, new BCallback() {
            @Override
            public void onFailure(IOException ex) {
                // Network failures are reported at once with CODE_FAIL_NORMAL and are not retried.
                callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL,"网络异常");
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    LogUtil.d("exchangeAdId:" + response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");
                        if(ret == ChannelConstants.SdkCode.CODE_OK){
                            JSONObject jsonInfo = jsonObject.optJSONObject("content");
                            if(jsonInfo != null){
                                String name = jsonInfo.optString("channel");
                                // Success carries only the channel string, which is empty when
                                // content has no channel key.
                                callBack.onSuccess(name);
                            }else{
                                callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, "数据异常");
                            }
                        }else{
                            // msg is passed through even when empty, unlike authLogin, which
                            // substitutes a fixed text.
                            callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, "数据异常");
                    }

                } else {
                    callBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, "数据异常");
                }
            }
        });
    }

    /**
     * A network failure or a body that is not JSON schedules the same request again after
     * 1000 ms, with no limit on the number of tries. The callback is called only once a JSON
     * response arrives.
     */
    public static void activate(final Map<String, Object> params, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://auth.gamesdk.example/v1/activeAccept", params, new BCallback() {
            @Override
            public void onFailure(IOException ex) {
                LogUtil.w(ex.toString());
                LogUtil.d("activate 网络错误～");
                // Each retry reuses the same params map and callback objects, so the next attempt
                // sends whatever the map holds when the Runnable runs.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activate(params, unionCallBack);
                    }
                }, 1000);
            }

            @Override
            public void onResponse(String result) {
                LogUtil.d("激活上报返回 " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == ChannelConstants.SdkCode.CODE_OK){
                        // optString returns an empty string rather than null for a missing msg, so
                        // this comparison still runs and fails, which gives the fixed data-error
                        // text.
                        if(msg.equals("success")){
                            unionCallBack.onSuccess(msg);
                        }else{
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, "数据异常");
                        }
                    }else{
                        // A refused ret is reported and not retried; only network and parse
                        // failures loop.
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    // The body was not JSON, so the same request is scheduled again instead of a
                    // failure being reported.
                    e.printStackTrace();
                    //重试
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activate(params, unionCallBack);
                        }
                    }, 1000);
                }
            }
        });
    }


    public static void checkPayment(Map<String, Object> orderParams, final UnionCallBack<String> callBack) {
        BHttpUtil.getInstance().post("https://pay.gamesdk.example/v1/PayNew/strategyOfApplication",
                orderParams, true, new BCallback() {
                    @Override
                    public void onResponse(String result) {
                        LogUtil.d("checkPayment response = " + result);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            String msg = jsonObject.optString("msg");
                            // getInt, getJSONObject and getString throw JSONException when ret,
                            // content or url is missing, so a reply lacking any of them ends in
                            // the data-error branch below rather than in a success.
                            if (jsonObject.getInt("ret") == ChannelConstants.SdkCode.CODE_OK) {
                                String url = jsonObject.getJSONObject("content").getString("url");
                                // An empty url becomes a null success, which switchPayment in
                                // ChannelPayManager treats as no web page to open.
                                if (url.isEmpty()) {
                                    callBack.onSuccess(null);
                                } else {
                                    callBack.onSuccess(url);
                                }
                            } else {
                                // On refusal the content field is logged and msg is reported, with
                                // a fixed network-error text when msg is empty.
                                LogUtil.d("content>>>" + jsonObject.optString("content"));
                                callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY,
                                        TextUtils.isEmpty(msg) ? "网络异常" : msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "数据异常");
                        }

                    }

                    @Override
                    public void onFailure(IOException e) {
                        // Network failures are reported once, with no retry.
                        callBack.onFailure(ChannelConstants.SdkCode.CODE_FALI_PAY, "网络异常");
                    }
                });
    }

    /**
     * 大额充值上报
     * @param params
     * @param unionCallBack
     */
    public static void junhaiVipPayRecord(final Map<String, Object> params, final UnionCallBack unionCallBack) {
        // Network failures and bodies that are not JSON retry after 1000 ms with no limit on
        // attempts.
        BHttpUtil.getInstance().post("https://auth.gamesdk.example/v1/VipPay/recordJunhaiParams", params, new BCallback() {
            @Override
            public void onFailure(IOException ex) {
                LogUtil.w(ex.toString());
                LogUtil.d("vipPayRecord 网络错误～");
                // Same retry as activate: the request is posted again after 1000 ms with the same
                // map and callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        junhaiVipPayRecord(params, unionCallBack);
                    }
                }, 1000);
            }

            @Override
            public void onResponse(String result) {
                LogUtil.d("大额支付上报返回 " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == ChannelConstants.SdkCode.CODE_OK){
                        // Acceptance needs both ret equal to CODE_OK and msg exactly "success"; an
                        // accepted ret with any other msg reports a fixed data-error text.
                        if(msg.equals("success")){
                            unionCallBack.onSuccess(msg);
                        }else{
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, "数据异常");
                        }
                    }else{
                        // A refused ret reports the server's msg, which may be empty, and is not
                        // retried.
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //重试
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            junhaiVipPayRecord(params, unionCallBack);
                        }
                    }, 1000);
                }
            }
        });

    }

    /**
     * Error codes differ from the rest of the class: a refused reply passes the server's ret
     * through as the code, while network, empty-body and parse failures all use 10.
     */
    public static void requestOrder(Map<String, Object> orderParams, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://pay.gamesdk.example/v1/PayNew/order",
                orderParams, true, new BCallback() {
                    @Override
                    public void onResponse(String result) {
                        LogUtil.d("request_order:" + result);
                        JSONObject jsonObject;
                        // A null or empty body is reported without trying to parse it.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                jsonObject = new JSONObject(result);
                                int ret = jsonObject.optInt("ret");
                                String msg = jsonObject.optString("msg");
                                if (ret == ChannelConstants.SdkCode.CODE_OK) {
                                    // getJSONObject throws when content is missing or not an
                                    // object, which lands in the catch below and reports code 10.
                                    JSONObject info = jsonObject.getJSONObject("content");
                                    // The raw JSONObject is handed over, so the caller reads the
                                    // order fields itself.
                                    unionCallBack.onSuccess(info);
                                } else {
                                    unionCallBack.onFailure(ret,
                                            TextUtils.isEmpty(msg) ? "数据异常" : msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                unionCallBack.onFailure(10, "数据异常");
                            }
                        } else {
                            unionCallBack.onFailure(10, "数据异常");
                        }

                    }

                    @Override
                    public void onFailure(IOException e) {
                        LogUtil.d("request_order:onFailure");
                        // No retry here, unlike the signing requests; the caller learns of the
                        // failure at once.
                        unionCallBack.onFailure(10, "网络异常");
                    }
                });
    }

    /**
     * Takes the endpoint as an argument, and each retry reuses that same url, params map and
     * callback.
     */
    public static void requestPaySign(final String url, final Map<String, Object> params, final UnionCallBack unionCallBack) {
        // The flag passed here is false, where checkPayment and requestOrder pass true.
        BHttpUtil.getInstance().post(url, params, false, new BCallback() {
            @Override
            public void onFailure(IOException ex) {
                LogUtil.w(ex.toString());
                LogUtil.d("requestPaySign 网络错误～");
                // A network failure is not reported to the caller at all; it only schedules
                // another attempt 1000 ms later.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPaySign(url, params, unionCallBack);
                    }
                }, 1000);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == ChannelConstants.SdkCode.CODE_OK){
                        if(msg.equals("success")){
                            // optString returns content as text: a string value as it is, a nested
                            // object or array in its JSON form, and an empty string when it is
                            // absent.
                            String content = jsonObject.optString("content");
                            unionCallBack.onSuccess(content);
                        }else{
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, "数据异常");
                        }
                    }else{
                        // A refused ret ends the loop and reports the server's msg as it stands.
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, including an empty one, is retried rather than
                    // reported.
                    e.printStackTrace();
                    //重试
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPaySign(url, params, unionCallBack);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Reply handling and retry timing match requestPaySign; the only difference is the extra false
     * argument passed to post.
     */
    public static void requestUCPaySign(final String url, final Map<String, Object> params, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post(url, params, false,false, new BCallback() {
            @Override
            public void onFailure(IOException ex) {
                LogUtil.w(ex.toString());
                LogUtil.d("requestPaySign 网络错误～");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries call requestUCPaySign itself, so every attempt keeps the same
                        // post arguments as the first one.
                        requestUCPaySign(url, params, unionCallBack);
                    }
                }, 1000);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if(ret == ChannelConstants.SdkCode.CODE_OK){
                        if(msg.equals("success")){
                            String content = jsonObject.optString("content");
                            // Success hands over content as text, or an empty string when the
                            // reply has none.
                            unionCallBack.onSuccess(content);
                        }else{
                            unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, "数据异常");
                        }
                    }else{
                        unionCallBack.onFailure(ChannelConstants.SdkCode.CODE_FAIL_NORMAL, msg);
                    }
                } catch (JSONException e) {
                    // As in requestPaySign, a parse failure loops every 1000 ms until a JSON reply
                    // arrives.
                    e.printStackTrace();
                    //重试
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestUCPaySign(url, params, unionCallBack);
                        }
                    }, 1000);
                }
            }
        });
    }
}
