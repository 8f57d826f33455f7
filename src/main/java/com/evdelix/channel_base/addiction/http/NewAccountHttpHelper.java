/*
 * Sends two anti-addiction requests through the shared BHttpUtil client and turns each JSON reply
 * into a UnionCallBack result. Both methods follow the same path. A "ret" equal to CODE_OK goes to
 * onSuccess, and any other code goes to onFailure with the reply's "msg". A parse error or
 * IOException schedules the same call again on mHandler. Callers use the one instance from
 * getInstance, so every retry shares one Handler.
 */
package com.evdelix.channel_base.addiction.http;

import android.os.Handler;

import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.UnionCallBack;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountHttpHelper {

    public static final String ERROR_NET_EXCEPTION = "网络错误～";
    public static final String ERROR_NET_EXCEPTION_O = "网络异常";

    public static final String ERROR_DATA_ANALAYSIS = "数据解析失败";
    private static NewAccountHttpHelper mInstance;
    /**
     * Handler() binds to the Looper of the thread that builds the singleton, so retries run on
     * that thread. The first getInstance call must therefore come from a thread with a Looper,
     * such as the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The second null test inside the lock makes a thread that waited on the lock reuse the
     * instance built by the thread ahead of it.
     */
    public static NewAccountHttpHelper getInstance() {
        if (mInstance == null) {
            synchronized (NewAccountHttpHelper.class) {
                if (mInstance == null) {
                    mInstance = new NewAccountHttpHelper();
                }
            }
        }
        return mInstance;
    }



    //防沉迷查询，解析失败或网络错误时 1 秒后重试
    public void checkIndulge(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.sdk.example/v1/userCenter/userAntiCheck", map, new BCallback() {
            @Override
            public void onResponse(String res) {
                try {
                    LogUtil.d(res);
                    JSONObject resObj = new JSONObject(res);
                    // getInt throws JSONException when "ret" is missing or not numeric. That case
                    // lands in the retry branch, not in onFailure.
                    int ret = resObj.getInt("ret");
                    if (ret == ChannelConstants.SdkCode.CODE_OK) {
                        // onSuccess receives only the "content" object. If it is absent, the
                        // JSONException makes the whole request repeat.
                        JSONObject contentObj = resObj.getJSONObject("content");
                        LogUtil.d("checkIndulge success");
                        unionCallBack.onSuccess(contentObj);
                    } else {
                        // A non-OK reply without a "msg" field also throws here, so it is retried
                        // instead of reported.
                        String msg = resObj.getString("msg");
                        unionCallBack.onFailure(ret, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d("checkIndulge 数据解释错误～");
                    // The retry re-sends the original map and callback. The caller gets its result
                    // from whichever later attempt parses, and attempts continue every second
                    // until then.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkIndulge(map, unionCallBack);
                        }
                    }, 1000L);

                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                // Network failures use the same one-second delay, so with no connection the
                // request is resent every second until a response arrives.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkIndulge(map, unionCallBack);
                    }
                }, 1000L);
            }
        });
    }



    /**
     * 上报玩家真实信息(获取年龄等)，解析失败或网络错误时 1 秒后重试
     */
    public void reportUserAge(final Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.sdk.example/v1/userCenter/otherAntiAddiction", map, new BCallback() {
            @Override
            public void onResponse(String res) {
                try {
                    LogUtil.d(res);
                    JSONObject resObj = new JSONObject(res);
                    int ret = resObj.getInt("ret");
                    if (ret == ChannelConstants.SdkCode.CODE_OK) {
                        // Success is reported only as the Boolean true; unlike checkIndulge, no
                        // reply body is passed on.
                        unionCallBack.onSuccess(true);
                    } else {
                        String msg = resObj.getString("msg");
                        unionCallBack.onFailure(ret, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d("reportUserAge 数据解释错误～");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportUserAge(map, unionCallBack);
                        }
                    }, 1000L);

                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportUserAge(map, unionCallBack);
                    }
                }, 1000L);
            }
        });
    }



}
