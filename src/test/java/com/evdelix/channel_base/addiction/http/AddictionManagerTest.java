/*
 * Checks AddictionManager's play-time bookkeeping for logged-in users against the stub Backend.
 * The minor's heartbeat task is run by hand, so each run is one tick; one run stores 60 seconds
 * under the user id plus "user_online_time". What the manager reports is read back from the
 * online_time of the latest ANTI_CHECK request. Tests cover using up the daily allowance, a
 * per-user and per-day reset, an unlimited answer stopping the timer, and an unverified guest.
 */
package com.evdelix.channel_base.addiction.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdelix.SdkTestBase;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.TimerTask;

import stub.Backend;

public class AddictionManagerTest extends SdkTestBase {

    private final UnionXiaoMiSdk sdk = UnionXiaoMiSdk.getInstance();

    /** The minor's heartbeat, run by hand: the real timer is cancelled so that it can't tick too. */
    private static TimerTask heartbeat() {
        AddictionManager manager = AddictionManager.getInstance();
        // A null task means the login started no heartbeat, so the test stops here rather than at
        // a later null.
        assertNotNull(manager.task);
        manager.timer.cancel();
        return manager.task;
    }

    private static int lastReportedOnlineTime() {
        // With no ANTI_CHECK request recorded, last is -1 and get throws.
        int last = Backend.received(ANTI_CHECK).size() - 1;
        return Backend.received(ANTI_CHECK).get(last).getAsJsonObject("verify").get("online_time").getAsInt();
    }

    @Test
    public void minorHeartbeatCountsTimeAndRechecksWhenUsedUpThenLogsOut() throws Exception {
        Activity activity = gameActivity();
        Result<Object> logout = new Result<>();
        sdk.setLogoutCallBack(logout);
        // The first tick counts 60 seconds. The loop adds MINOR_DAILY/60 - 1 more, so online time
        // reaches exactly MINOR_DAILY; for example, 3600 seconds would take 60 ticks.
        UnionUserInfo user = secondLogin(activity, "mi_minor_10002");
        TimerTask tick = heartbeat();
        tick.run();
        assertEquals(60, PreferenceUtil.getInt(activity, user.getUnion_user_id() + "user_online_time"));
        // The count is taken before the loop so that only the check caused by running out of time
        // is measured: exactly one more.
        int checks = Backend.received(ANTI_CHECK).size();
        for (int i = 1; i < Backend.MINOR_DAILY / 60; i++) {
            tick.run();
        }
        settle();
        assertEquals(checks + 1, Backend.received(ANTI_CHECK).size());
        assertEquals(Backend.MINOR_DAILY, lastReportedOnlineTime());
        assertEquals(0, AddictionManager.getInstance().getCanPlayTime());
        // Running out of time is expected to block further login, log the user out and clear the
        // heartbeat task.
        assertTrue(AddictionManager.getInstance().isPreventLogin);
        assertTrue(logout.done());
        assertFalse(sdk.isSecondLoginSuccess());
        assertNull(AddictionManager.getInstance().task);
    }

    @Test
    public void onlineTimeIsKeptPerUserForTheDayAndDropsOnANewDay() throws Exception {
        Activity activity = gameActivity();
        UnionUserInfo user = secondLogin(activity, "mi_minor_10002");
        TimerTask tick = heartbeat();
        tick.run();
        tick.run();
        // Two ticks make 120 seconds, which the recheck reports.
        AddictionManager.getInstance().checkIndulge(activity, user, sdk);
        settle();
        assertEquals(120, lastReportedOnlineTime());

        UnionUserInfo other = new UnionUserInfo();
        // The other user shares the token and differs only in id, so the 0 it reports shows that
        // time is stored per user id.
        other.setUnion_user_id("another");
        other.setAccess_token(user.getAccess_token());
        AddictionManager.getInstance().checkIndulge(activity, other, sdk);
        settle();
        assertEquals(0, lastReportedOnlineTime());

        AddictionManager.getInstance().checkIndulge(activity, user, sdk);
        settle();
        tick = heartbeat();
        tick.run();
        Field startTime = AddictionManager.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        // Moving startTime back 86400 seconds, one day in epoch seconds, makes the next tick treat
        // the stored time as another day's. It drops the count to 0 and stores a fresh start time.
        startTime.setInt(AddictionManager.getInstance(), (int) (System.currentTimeMillis() / 1000) - 86400);
        tick.run();
        assertEquals(0, PreferenceUtil.getInt(activity, user.getUnion_user_id() + "user_online_time"));
        int today = PreferenceUtil.getInt(activity, user.getUnion_user_id() + "user_start_time");
        // The 60-second margin allows for the time the test itself takes.
        assertTrue(System.currentTimeMillis() / 1000 - today < 60);
    }

    @Test
    public void unlimitedAnswerStopsTheHeartbeat() throws Exception {
        Activity activity = gameActivity();
        UnionUserInfo user = secondLogin(activity, "mi_minor_10002");
        assertNotNull(AddictionManager.getInstance().timer);
        // An age of 20 is expected to give -1, unlimited play time, and to remove the timer
        // altogether.
        HardCoreAddictionManager.getInstance().reportUserAge(activity, user, 20, sdk);
        settle();
        assertEquals(-1, AddictionManager.getInstance().getCanPlayTime());
        assertNull(AddictionManager.getInstance().timer);
    }

    @Test
    public void unverifiedUserGetsNoticeAndChannelRealName() throws Exception {
        Activity activity = gameActivity();
        secondLogin(activity, "mi_guest_4");
        assertEquals(Backend.GUEST_DAILY, AddictionManager.getInstance().getCanPlayTime());
        // Three toasts are expected in all: antiMsg among them and the real-name failure text
        // last.
        assertTrue(ShadowToast.showedToast(AddictionManager.getInstance().antiMsg));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());
    }
}
