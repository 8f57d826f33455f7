/*
 * Tracks a logged-in user's daily play time against a limit the server returns, and enforces it.
 * checkIndulge stores the user, SDK and context, restores that user's saved start time and online
 * seconds, and calls requestIndulge, which sends them and reads back the remaining play seconds. A
 * positive limit on the first check starts a 60-second heartbeat that adds to onlineTime, saves it
 * and asks the server again once the limit is reached. A 0 limit blocks login, shows a notice and
 * logs out. All state lives in one shared instance, and logout needs checkIndulge to have run
 * first.
 */
package com.evdelix.channel_base.addiction.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.interfaces.IUnionSdk;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;
import com.evdelix.channel_base.utils.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

public class AddictionManager {


    public static final int NORMAL = 0;//正常状态 弱认证

    private boolean isPreventing;//防沉迷时置为true,没有可登录时长就认为也是为true

    int user_anti_type;
    int authType = NORMAL;

    /**
     * Seconds since the epoch when today's counting began, saved per user so it survives restarts.
     */
    private int startTime;//登录开始时间 xx.xx.xx
    /**
     * Seconds counted since the last successful server reply, which resets it to 0.
     */
    private int onlineTime;//当日在线时长
    /**
     * Seconds as sent by the server, where -1 means no limit and 0 means used up. It stays 0 until
     * the first successful reply.
     */
    private int canPlayTime;//可玩时长 如果tag为0 即游戏时间为0 则要强制退出游戏
    Timer timer = null;
    TimerTask task = null;
    private UnionUserInfo unionUserInfo;
    private Context mContext;
    /**
     * Copied from the SDK in checkIndulge; the heartbeat passes this stored value, not a fresh
     * one, when it asks the server again.
     */
    private boolean isSecondLoginSuccess;
    private IUnionSdk mUnionSdk;

    /**
     * 存储的key 格式 uid
     */
    private final String USER_ONLINE_TIME = "user_online_time";
    private final String USER_START_TIME = "user_start_time";
    public boolean isPreventLogin;//是否门槛期屏蔽登录
    /**
     * Lets only the first positive reply show the notice and start the heartbeat; stop sets it
     * back.
     */
    private boolean isFirstCheck = true;

    private static AddictionManager sInstance;
    private int timePeriod = 60;
    public String antiMsg;
    public String wallowMsg;
    private AddictionManager() {
    }

    public static AddictionManager getInstance() {
        if (sInstance == null) {
            synchronized (AddictionManager.class) {
                if (sInstance == null) {
                    sInstance = new AddictionManager();
                }
            }
        }
        return sInstance;

    }

    /**
     * 上报
     */
    public void checkIndulge(Context context, UnionUserInfo userInfo, IUnionSdk unionSdk) {
        this.unionUserInfo = userInfo;
        this.mUnionSdk = unionSdk;
        this.isSecondLoginSuccess = unionSdk.isSecondLoginSuccess();
        // Resetting to 0 lets a user the server had marked as type 2 be queried again, since
        // requestIndulge skips type 2.
        user_anti_type = 0;//先置默认状态为 未成年
        this.mContext = context;
        initOnline_Start_Time();//初始化当前登录时间 和 当前在线时长
        requestIndulge(isSecondLoginSuccess);
    }

    /**
     * 请求防沉迷
     *
     */
    public void requestIndulge(boolean isLogin) {
        // Requests are skipped when not logged in, before any user is set, or once the server has
        // marked the user as type 2.
        if (isLogin && user_anti_type != 2 && unionUserInfo != null) {//玩家在登录状态下
            TreeMap<String, Object> maps = new TreeMap<>();
            maps.put("start_time", startTime);
            maps.put("access_token", unionUserInfo.getAccess_token());
            maps.put("online_time", onlineTime);//在线时长
            maps.put("flag", ChannelConstants.ChannelDefine.PLATFORM_CHANNEL);
            NewAccountHttpHelper.getInstance().checkIndulge(maps, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    isPreventLogin = false;
                    JSONObject jsonObject = (JSONObject) o;
                    // Example: a reply of online_time 1800 while isFirstCheck is set reaches the
                    // default branch and starts the heartbeat. Its 30th tick, 3 s plus 29 minutes
                    // later, brings onlineTime to 1800 and asks again.
                    canPlayTime = jsonObject.optInt("online_time");
                    user_anti_type = jsonObject.optInt("user_anti_type");//0 弱认证   1 免于认证 2强认证
                    unionUserInfo.setUnion_realname_type(user_anti_type);
                    antiMsg = jsonObject.optString("anti_notify");
                    wallowMsg = jsonObject.optString("wallow_notify");
                    onlineTime = 0;//每次拉取数据以后 置为0 重新记时
                    PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME, onlineTime);//记录在线时长
                    LogUtil.d("防沉迷 canPlayTime = " + canPlayTime + "user_anti_type = " + user_anti_type);
                    //-1不需要认证 0 来源不是移动游戏的用户 >0  继续登录下去  0的情况需要强制退出游戏
                    switch (canPlayTime) {
                        case -1://不需要验证 ，持续验证中。。。
                            isPreventing = false;//停止防沉迷
                            isPreventLogin = false;//恢复登录
                            stopHeartTimer();//停止心跳
                            break;
                        case 0://时长用完
                            prevent(true);
                            break;

                        default://倒计时中
                            // Later positive replies only refresh canPlayTime and reset
                            // onlineTime, and the running heartbeat keeps going.
                            if (isFirstCheck) {
                                if (user_anti_type == 0) {//未成年弱认证
                                    showPreventPage();//只提示 暂时
                                }
                                // Stopping first keeps at most one heartbeat running.
                                stopHeartTimer();
                                startHeartTimer();
                                isFirstCheck = false;
                            }
                            break;
                    }

                }

                // A failed request leaves every field as it was. When the heartbeat sent it,
                // onlineTime still meets the limit and the next tick asks again.
                @Override
                public void onFailure(int failureCode, String message) {
                }
            });
        } else {
            LogUtil.d("防沉迷：未登录");
        }
    }

    /**
     * 开启防沉迷计时
     */
    private void startHeartTimer() {
        timer = new Timer();
        // java.util.Timer runs this on its own background thread, so requestIndulge and the
        // preference writes happen off the calling thread.
        task = new TimerTask() {
            @Override
            public void run() {//每次心跳一次在线时长就是+60s  然后同时更新起始时间 确保在线时长只是在当日登录。即startTime与当前一天以内 不是 就要重置startTime
                if (isSameDay(startTime)) {
                    onlineTime += timePeriod;
                    LogUtil.d("防沉迷：当前在线时长：" + onlineTime + " 可玩时长：" + canPlayTime);
                    PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME, onlineTime);//记录在线时长
                    if (onlineTime >= canPlayTime) {//拿当前在线时长做比较
                        LogUtil.d("防沉迷：超时");
                        requestIndulge(isSecondLoginSuccess);
                    }
                } else {
                    // A new day restarts the start time, the stored time and onlineTime.
                    onlineTime = 0;
                    resetStartTime();
                    PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME, 0);//记录在线时长 重置为0
                }

            }
        };
        // The first tick comes after 3 seconds and the rest every timePeriod seconds. Each tick
        // adds timePeriod to onlineTime, so both count seconds.
        timer.schedule(task, 3000, timePeriod * 1000);
    }

    /**
     * 重置初始化时间
     */
    private void resetStartTime() {
        startTime = (int) (System.currentTimeMillis() / 1000);
        PreferenceUtil.putInt(mContext, unionUserInfo.getUnion_user_id() + USER_START_TIME, startTime);
    }

    public void stop() {
        // Resetting the flag makes the next positive reply show the notice and start the heartbeat
        // again.
        isFirstCheck = true;
        stopHeartTimer();
    }

    private void stopHeartTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * 游戏启动或者登录成功首次验证
     */
    private void showPreventPage() {
        // Type 0 users see antiMsg and all others wallowMsg, both from the latest reply.
        String str = user_anti_type == 0 ? antiMsg : wallowMsg;
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        // Reached with canPlayTime 0 from prevent, this blocks login and logs out without opening
        // the real-name UI.
        if (canPlayTime == 0) {//限制直接退出
            isPreventLogin = true;
            LogUtil.d("防沉迷退出登录add");
            AddictionManager.getInstance().logout();
            return;
        }
        if (user_anti_type == 0) {
            mUnionSdk.showChannelRealNameUI();
        }

    }

    /**
     * 防沉迷后续验证
     */
    public void prevent(boolean showAlert) {
        isPreventLogin = true;
        showPreventPage();
        // With the heartbeat stopped, no further requests go out on its ticks.
        stopHeartTimer();
    }

    /**
     * 初始化开始登录时间和 在线时长
     */
    private void initOnline_Start_Time() {

        startTime = PreferenceUtil.getInt(mContext, unionUserInfo.getUnion_user_id() + USER_START_TIME);
        // A stored value of 0 is read as no saved start, so counting begins from now.
        if (startTime == 0) {//第一次登录
            onlineTime = 0;
            resetStartTime();
        } else {
            String[] splitS = TimeUtil.dateChange(startTime).split(" ");
            // A saved start from an earlier day drops the stored online time.
            if (isSameDay(startTime)) {//当前还是登录当日
                onlineTime = PreferenceUtil.getInt(mContext, unionUserInfo.getUnion_user_id() + USER_ONLINE_TIME);
                LogUtil.d("在线时长：" + onlineTime + "开始时间：" + splitS[0]);
            } else {
                onlineTime = 0;
                resetStartTime();
            }
        }
    }

    /**
     * 判断startTime与当前时间是否为在一天
     */
    private boolean isSameDay(int timeStamp) {
        // A 0 timestamp counts as not today. Otherwise the part of TimeUtil.dateChange before the
        // first space is compared with TimeUtil.nowDay().
        if (timeStamp != 0) {
            String time = TimeUtil.dateChange(timeStamp);
            String[] timeSplit = time.split(" ");
            if (!TextUtils.isEmpty(time) && TimeUtil.nowDay().equals(timeSplit[0])) {
                return true;
            }

        }
        return false;
    }


    /**
     * 根据calpayTime 判断玩家是否在登录状态
     */
    public int getCanPlayTime() {
        // The activities read this to decide whether closing their page should log the user out.
        return canPlayTime;
    }

    public UnionUserInfo getUnionUserInfo() {
        return unionUserInfo;
    }

    public boolean isPreventing() {
        return isPreventing;
    }

    /**
     * 防沉迷退出登录-注销
     */
    public void logout(){
        // Needs mUnionSdk and mContext from checkIndulge, and the logout result is ignored.
        mUnionSdk.logout(mContext, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(int failureCode, String message) {

            }
        });
    }

    /**
     * 调用防沉迷
     */
    public void setPreventing(boolean isPreventing) {
        // Only this setter and a -1 reply change the flag, which is read only through
        // isPreventing().
        this.isPreventing = isPreventing;

    }
}
