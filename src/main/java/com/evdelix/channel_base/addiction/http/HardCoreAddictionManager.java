/*
 * Reports the logged-in user's age to the server, then hands the user to
 * AddictionManager.checkIndulge, so play-time checks start once the report call completes either
 * way. The four-argument reportUserAge stores the user, SDK, age and context for the one-argument
 * form, which builds and sends the request. It keeps its own copies of the play-time fields,
 * separate from AddictionManager's.
 */
package com.evdelix.channel_base.addiction.http;

import android.content.Context;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class HardCoreAddictionManager {


    public static final int NORMAL = 0;//正常状态 弱认证

    private boolean isPreventing;//防沉迷时置为true,没有可登录时长就认为也是为true

    int user_anti_type;
    int authType = NORMAL;

    private int startTime;//登录开始时间 xx.xx.xx
    private int onlineTime;//当日在线时长
    private int canPlayTime;//可玩时长 如果tag为0 即游戏时间为0 则要强制退出游戏
    Timer timer = null;
    TimerTask task = null;
    private UnionUserInfo unionUserInfo;
    private Context mContext;
    private boolean isSecondLoginSuccess;
    private IUnionSdk mUnionSdk;

    /**
     * 存储的key 格式 uid
     */
    private final String USER_ONLINE_TIME = "user_online_time";
    private final String USER_START_TIME = "user_start_time";

    private static HardCoreAddictionManager sInstance;
    private int timePeriod = 60;
    private int userAge;
    private String antiMsg;
    private String wallowMsg;

    private HardCoreAddictionManager() {
    }

    /**
     * Lazily created single shared instance.
     */
    public static HardCoreAddictionManager getInstance() {
        if (sInstance == null) {
            synchronized (HardCoreAddictionManager.class) {
                if (sInstance == null) {
                    sInstance = new HardCoreAddictionManager();
                }
            }
        }
        return sInstance;

    }

    /**
     * 上报
     */
    public void reportUserAge(Context context, UnionUserInfo userInfo,int age, IUnionSdk unionSdk) {
        this.unionUserInfo = userInfo;
        this.mUnionSdk = unionSdk;
        this.userAge = age;
        // The login state is read once here and decides whether the report is sent at all.
        this.isSecondLoginSuccess = unionSdk.isSecondLoginSuccess();
        // This is only this class's copy; AddictionManager sets its own to 0 in checkIndulge.
        user_anti_type = 0;//先置默认状态为 未成年
        this.mContext = context;
        reportUserAge(isSecondLoginSuccess);
    }

    /**
     * 上报年龄，成功后请求防沉迷
     *
     */
    public void reportUserAge(boolean isLogin) {
        // Nothing is sent when the SDK says the second login failed. A refused report is not
        // sent again; the play time check then runs without it.
        if (isLogin && unionUserInfo != null) {//玩家在登录状态下
            // The request carries the access token, the stored age and the platform flag, and
            // TreeMap keeps the keys sorted.
            TreeMap<String, Object> maps = new TreeMap<>();
            maps.put("access_token", unionUserInfo.getAccess_token());
            maps.put("age", userAge);
            maps.put("flag", ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
            NewAccountHttpHelper.getInstance().reportUserAge(maps, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // Success and failure both pass on the context, user and SDK stored by the
                    // four-argument call.
                    AddictionManager.getInstance().checkIndulge(mContext,unionUserInfo,mUnionSdk);
                }

                @Override
                public void onFailure(int failureCode, String message) {
                    AddictionManager.getInstance().checkIndulge(mContext,unionUserInfo,mUnionSdk);
                }
            });
        } else {
            LogUtil.d("防沉迷：未登录");
        }
    }


    /**
     * 根据calpayTime 判断玩家是否在登录状态
     */
    public int getCanPlayTime() {
        // Reads this class's own field, not the value AddictionManager keeps and the activities
        // check.
        return canPlayTime;
    }



}
