/*
 * Drives UnionXiaoMiSdk end to end against the stubbed MiCommplatform and Backend. It covers init
 * and activation, login and second login, the age report to otherAntiAddiction and the play-time
 * check that follows it, payment, role upload, logout and the lifecycle reports. The test accounts
 * used lead to different outcomes: mi_adult reports age 20 with unlimited play, mi_minor reports
 * age 1 with MINOR_DAILY seconds, and mi_guest reports no age and gets GUEST_DAILY. verify reads
 * the verify object of a recorded request to a path.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.evdelix.SdkTestBase;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.http.HardCoreAddictionManager;
import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.common.VirtualDeviceCodeManager;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;
import com.google.gson.JsonObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

public class UnionXiaoMiSdkTest extends SdkTestBase {

    private final UnionXiaoMiSdk sdk = UnionXiaoMiSdk.getInstance();

    private static JsonObject verify(String path, int index) {
        // index counts requests to that path since the last forgetRequests; a missing one throws.
        return Backend.received(path).get(index).getAsJsonObject("verify");
    }

    @Test
    public void initAsksPhoneStateThenActivatesOnceAndKeepsVirtualCode() throws Exception {
        Activity activity = gameActivity();
        sdk.init(activity);
        // init records the user's agreement and asks for the permission under request code 262626.
        // The 32-character virtual code already exists before any activation.
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(262626, request.requestCode);
        settle();
        assertEquals(32, VirtualDeviceCodeManager.getVirtualCode(activity).length());
        assertTrue(Backend.received("/v1/activeAccept").isEmpty());

        // The result is delivered twice, denied both times. Activation still happens, and exactly
        // once.
        sdk.onRequestPermissionsResult(262626, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        sdk.onRequestPermissionsResult(262626, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(1, Backend.received("/v1/activeAccept").size());
        JsonObject appData = verify("/v1/activeAccept", 0).getAsJsonObject("app_data");
        assertEquals("start", appData.get("action_type").getAsString());
        assertEquals("100452", appData.get("union_app_id").getAsString());
        // The VIP record carries game_channel_id and sets the stored flag, so later inits skip it.
        assertEquals("jh_gc_2001", verify("/v1/VipPay/recordJunhaiParams", 0).get("game_channel_id").getAsString());
        assertTrue(PreferenceUtil.getBoolean(activity, "jh_vip_pay_record"));
    }

    @Test
    public void loginGivesBackendAccountAndFailsWithCodeTen() throws Exception {
        Activity activity = gameActivity();
        UnionUserInfo user = signIn(activity, "mi_adult_10001");
        // The account is expected to be the Xiaomi id prefixed with "xm_", with a 32-character
        // token.
        assertEquals("xm_mi_adult_10001", user.getUnion_user_account());
        assertEquals(32, user.getAccess_token().length());

        Result<UnionLoginInfo> cancelled = new Result<>();
        // With no logged-in account the failure arrives without waiting: code 10 and the cancel
        // message.
        MiCommplatform.getInstance().setLoggedInAccount(null);
        sdk.login(activity, cancelled);
        assertEquals(10, cancelled.code);
        assertEquals("取消登录", cancelled.msg);

        Result<UnionLoginInfo> refused = new Result<>();
        MiCommplatform.getInstance().setLoggedInAccount(new MiAccountInfo("mi_adult_10001", ""));
        // An empty key fails with code 10 as well, but only after an await, since this check
        // completes later.
        sdk.login(activity, refused);
        await(refused::done);
        assertEquals(10, refused.code);
        assertEquals("open_id或open_key为空", refused.msg);
    }

    @Test
    public void secondLoginReportsXiaomiAgeThenChecksPlayTime() throws Exception {
        Activity activity = gameActivity();
        secondLogin(activity, "mi_adult_10001");
        assertTrue(sdk.isSecondLoginSuccess());
        // Adult: age 20 is reported and play time comes back as -1, unlimited.
        assertEquals(20, verify("/v1/userCenter/otherAntiAddiction", 0).get("age").getAsInt());
        assertEquals(-1, AddictionManager.getInstance().getCanPlayTime());

        Backend.forgetRequests();
        secondLogin(activity, "mi_minor_10002");
        // Minor: age 1 is reported, and the daily allowance becomes MINOR_DAILY.
        assertEquals(1, verify("/v1/userCenter/otherAntiAddiction", 0).get("age").getAsInt());
        assertEquals(Backend.MINOR_DAILY, AddictionManager.getInstance().getCanPlayTime());

        Backend.forgetRequests();
        UnionUserInfo expired = new UnionUserInfo();
        expired.setAccess_token("expired");
        // With an expired token the age report is made once and not retried within three seconds.
        // The play-time check is still sent, with that token.
        HardCoreAddictionManager.getInstance().reportUserAge(activity, expired, 1, sdk);
        later(3);
        assertEquals(1, Backend.received("/v1/userCenter/otherAntiAddiction").size());
        assertEquals("expired", verify(ANTI_CHECK, 0).get("access_token").getAsString());
    }

    @Test
    public void unknownXiaomiAgeOpensRealNameAndFailedCheckGoesStraightToPlayTime() throws Exception {
        Activity activity = gameActivity();
        // mi_guest_1 has no age, so the real-name failure toast shows, no age report is made, and
        // play time falls back to GUEST_DAILY.
        secondLogin(activity, "mi_guest_1");
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.received("/v1/userCenter/otherAntiAddiction").isEmpty());
        assertEquals(Backend.GUEST_DAILY, AddictionManager.getInstance().getCanPlayTime());

        UnionUserInfo user = signIn(activity, "mi_adult_10001");
        Backend.forgetRequests();
        // When the xiaomiAdult reply is broken, the age report is skipped and the play-time check
        // is sent once.
        Backend.breakNext("/v1/OauthNew/xiaomiAdult");
        sdk.onLoginRsp(activity, user);
        settle();
        assertTrue(Backend.received("/v1/userCenter/otherAntiAddiction").isEmpty());
        assertEquals(1, Backend.received(ANTI_CHECK).size());
    }

    @Test
    public void channelRealNameSuccessReportsMinorAge() throws Exception {
        Activity activity = gameActivity();
        secondLogin(activity, "mi_guest_2");
        Backend.forgetRequests();
        // Once real-name verification succeeds, showChannelRealNameUI shows the success toast,
        // reports age 1 and runs one play-time check.
        MiCommplatform.getInstance().setRealNameVerified(true);
        sdk.showChannelRealNameUI();
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(1, verify("/v1/userCenter/otherAntiAddiction", 0).get("age").getAsInt());
        assertEquals(1, Backend.received(ANTI_CHECK).size());
    }

    private static UnionPayInfo order(int totalCharge) {
        UnionPayInfo info = new UnionPayInfo();
        // The out trade number includes the charge so that orders are easy to match.
        info.setOutTradeNo("cp_" + totalCharge);
        info.setProductId("gem_60");
        info.setProductName("60 gems");
        info.setProductAccount(1);
        info.setTotleChange(totalCharge);
        info.setRoleId("r1");
        info.setServerId("s1");
        return info;
    }

    @Test
    public void payOrdersOnBackendThenPaysWithXiaomi() throws Exception {
        Activity activity = gameActivity();
        Result<Object> early = new Result<>();
        sdk.init(activity);
        // Before a second login, pay neither calls back nor places an order.
        sdk.pay(activity, order(650), early);
        settle();
        assertFalse(early.done());
        assertTrue(Backend.received("/v1/PayNew/order").isEmpty());

        UnionUserInfo user = secondLogin(activity, "mi_adult_10001");
        Result<Object> unpaid = new Result<>();
        sdk.pay(activity, order(650), unpaid);
        settle();
        // With no pay result set on the stub, pay fails with code 20 after the backend order has
        // been placed.
        assertEquals(20, unpaid.code);
        JsonObject params = verify("/v1/PayNew/order", 0);
        assertEquals(user.getAccess_token(), params.get("access_token").getAsString());
        assertEquals("650", params.get("total_charge").getAsString());
        assertEquals("CNY", params.get("currency_code").getAsString());
        assertEquals("2", params.get("agent_type").getAsString());
        assertEquals(38, params.get("pay_type").getAsInt());
        assertEquals(6, params.get("platform_id").getAsInt());
        // A receive/record upload with action_type 3 accompanies the order.
        assertEquals(3, verify("/v1/receive/record", 0).get("action_type").getAsInt());

        MiCommplatform.getInstance().setPayResult(MiCommplatform.CODE_PAY_SUCCESS);
        Result<Object> paid = new Result<>();
        sdk.pay(activity, order(650), paid);
        settle();
        // After a successful Xiaomi payment the callback data is the order id that the stub
        // returned for this order, XM2.
        assertEquals("XM2", paid.data);
    }

    @Test
    public void payRefusedForNoRealNameOpensRealNameUi() throws Exception {
        Activity activity = gameActivity();
        secondLogin(activity, "mi_guest_3");
        MiCommplatform.getInstance().setRealNameVerified(true);
        Result<Object> refused = new Result<>();
        sdk.pay(activity, order(650), refused);
        settle();
        // The refusal message must contain the no-real-name text, and the real-name UI then
        // reports age 1.
        assertTrue(refused.msg.contains("未实名"));
        assertEquals(1, verify("/v1/userCenter/otherAntiAddiction", 0).get("age").getAsInt());
    }

    @Test
    public void uploadUserDataCachesRoleAndUploadsWithActionType() throws Exception {
        Activity activity = gameActivity();
        sdk.init(activity);
        JSONObject role = new JSONObject().put("action", 2).put("roleID", "r9").put("roleName", "Hero")
                .put("roleLevel", "7").put("serverID", "s2").put("serverName", "Two");
        // role is copied through its text before put, because put changes the object in place;
        // role itself keeps action 2.
        sdk.uploadUserData(activity, new JSONObject(role.toString()).put("action", 4));
        sdk.uploadUserData(activity, role);
        settle();
        // Before login, uploads are held back and nothing is sent.
        assertTrue(Backend.received("/v1/receive/record").isEmpty());

        secondLogin(activity, "mi_adult_10001");
        sdk.uploadUserData(activity, role);
        settle();
        JsonObject upload = Backend.received("/v1/receive/record").get(0);
        // After login the upload uses the role's action 2 as action_type, with role and server ids
        // in their own objects.
        assertEquals(2, upload.getAsJsonObject("verify").get("action_type").getAsInt());
        assertEquals("r9", upload.getAsJsonObject("role").get("role_id").getAsString());
        assertEquals("s2", upload.getAsJsonObject("game").get("server_id").getAsString());
    }

    @Test
    public void logoutRunsGameCallbackAndResetsSecondLogin() throws Exception {
        Activity activity = gameActivity();
        Result<Object> logout = new Result<>();
        sdk.setLogoutCallBack(logout);
        secondLogin(activity, "mi_adult_10001");
        // Logout runs the game's callback and resets the second-login flag.
        sdk.logout(activity, null);
        assertTrue(logout.done());
        assertFalse(sdk.isSecondLoginSuccess());
    }

    @Test
    public void exitAndStopReportPlayTimeOnlyWhileLoggedIn() throws Exception {
        Activity activity = gameActivity();
        secondLogin(activity, "mi_minor_10002");
        int checks = Backend.received(ANTI_CHECK).size();
        sdk.onStop(activity);
        sdk.exit(activity, new Result<>());
        settle();
        // While logged in, onStop and exit together are expected to add exactly three play-time
        // checks.
        assertEquals(checks + 3, Backend.received(ANTI_CHECK).size());

        sdk.setLogoutCallBack(new Result<>());
        sdk.logout(activity, null);
        sdk.exit(activity, new Result<>());
        sdk.onDestroy(activity);
        settle();
        // After logout, neither exit nor onDestroy sends another check.
        assertEquals(checks + 3, Backend.received(ANTI_CHECK).size());
    }

    @Test
    public void permissionResultsOfOtherRequestsAreNotRouted() throws Exception {
        Activity activity = gameActivity();
        sdk.init(activity);
        // Request code 1 is not the SDK's own code, so the result is ignored and no activation
        // follows.
        sdk.onRequestPermissionsResult(1, new String[0], new int[0]);
        settle();
        assertTrue(Backend.received("/v1/activeAccept").isEmpty());
    }
}
