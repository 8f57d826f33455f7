/*
 * Covers the web payment path. ChannelPayManager.switchPayment ends the callback with null data
 * for the 100 order and opens the WebActivity cashier for the 650 order. The cashier's UnionSDK
 * bridge gives the page the pay, user, game, device and role data. Its invokePay places an order
 * and opens the Alipay page, and its paySuccess delivers the result to payCallback and closes the
 * cashier. Back on the cashier asks before quitting, and its WebViewClient keeps https pages in
 * view while handing app-scheme links to other apps.
 */
package com.evdelix.channel_base.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdelix.SdkTestBase;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.play.web.WebActivity;
import com.evdelix.channel_base.play.web.webview.JavaInterface;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class WebPayTest extends SdkTestBase {

    /**
     * The out trade number includes the charge, so the cashier URL can be checked against
     * "cp_web_650". platform_id 6 is the same value that getChannelPlatform returns.
     */
    private static UnionPayInfo payInfo(UnionUserInfo user, int totalCharge) {
        UnionPayInfo info = new UnionPayInfo();
        info.setAccessToken(user.getAccess_token());
        info.setOutTradeNo("cp_web_" + totalCharge);
        info.setProductName("gems");
        info.setTotleChange(totalCharge);
        info.setPlatform_id(6);
        return info;
    }

    private static WebActivity cashier(String url) {
        // Only PARAM_URL is passed, so everything else the cashier shows comes from its bridge.
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra(WebActivity.PARAM_URL, url)).setup().get();
    }

    private static WebView webView(WebActivity cashier) {
        // The WebView is found as the first child of the content root, so the test depends on the
        // cashier's view layout.
        return (WebView) ((ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void switchPaymentEndsWithNullOrOpensTheCashier() throws Exception {
        Activity game = gameActivity();
        UnionUserInfo user = secondLogin(game, "mi_adult_10001");
        Result<String> direct = new Result<>();
        ChannelPayManager.getInstance().switchPayment(game, user, payInfo(user, 100), direct);
        settle();
        assertTrue(direct.done());
        assertNull(direct.data);
        // The strategy request is expected to carry method "xiaomi".
        assertEquals("xiaomi", Backend.received("/v1/PayNew/strategyOfApplication").get(0)
                .getAsJsonObject("verify").get("method").getAsString());

        Result<String> web = new Result<>();
        ChannelPayManager.getInstance().switchPayment(game, user, payInfo(user, 650), web);
        settle();
        // For the 650 order the callback stays pending and the cashier is started with that
        // order's URL instead.
        assertFalse(web.done());
        Intent cashier = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("https://pay.gamesdk.example/h5/cashier?out_trade_no=cp_web_650", cashier.getStringExtra(WebActivity.PARAM_URL));
    }

    @Test
    public void cashierBridgeGivesPayDataAndPaysThroughAlipayPage() throws Exception {
        Activity game = gameActivity();
        UnionUserInfo user = secondLogin(game, "mi_adult_10001");
        ChannelPayManager.getInstance().switchPayment(game, user, payInfo(user, 650), new Result<String>());
        settle();
        Result<String> paid = new Result<>();
        // payCallback is replaced directly, so the paySuccess result below lands in paid.
        ChannelPayManager.getInstance().payCallback = paid;
        WebActivity cashier = cashier("https://pay.gamesdk.example/h5/cashier?out_trade_no=cp_web_650");
        WebView web = webView(cashier);
        assertEquals("https://pay.gamesdk.example/h5/cashier?out_trade_no=cp_web_650", shadowOf(web).getLastLoadedUrl());
        JavaInterface bridge = (JavaInterface) shadowOf(web).getJavascriptInterface("UnionSDK");

        JSONObject pay = new JSONObject(bridge.getPayInfo());
        // The pay data must carry pay_type 19 and the same total charge of 650.
        assertEquals("19", pay.getString("pay_type"));
        assertEquals("650", pay.getString("total_charge"));
        assertEquals(user.getAccess_token(), new JSONObject(bridge.getUserInfo()).getString("access_token"));
        assertEquals(32, bridge.getSign().length());
        assertEquals(6, new JSONObject(bridge.getChannelPlatform()).getInt("platform_id"));
        assertEquals("100452", new JSONObject(bridge.getGameInfo()).getString("union_app_id"));
        assertEquals("1.1.1", new JSONObject(bridge.getOtherInfo()).getString("sdk_version"));
        assertTrue(new JSONObject(bridge.getDeviceInfo()).has("android_id"));
        UnionXiaoMiSdk.getInstance().uploadUserData(game, new JSONObject().put("roleID", "r5"));
        // Role data uploaded through the SDK appears in the bridge, with roleID mapped to role_id.
        assertEquals("r5", new JSONObject(bridge.getRoleInfo()).getString("role_id"));

        // invokePay with 14 is expected to send pay_type 9 in the order request. The order id XM1
        // then goes into the Alipay page URL.
        bridge.invokePay(14, "{}");
        settle();
        assertEquals(9, Backend.received("/v1/PayNew/order").get(0).getAsJsonObject("verify").get("pay_type").getAsInt());
        Intent alipay = shadowOf(cashier).getNextStartedActivity();
        assertEquals("https://pay.gamesdk.example/h5/alipay?order_id=XM1", alipay.getStringExtra(WebActivity.PARAM_URL));

        bridge.paySuccess();
        // paySuccess hands the success text to payCallback and finishes the cashier.
        assertEquals("支付成功", paid.data);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void cashierBackAsksToQuitAndPayLinksOpenTheirApp() throws Exception {
        WebActivity cashier = cashier("https://pay.gamesdk.example/h5/cashier");
        // Back shows a quit dialog. Continue only closes it; cancel finishes the cashier.
        cashier.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(cashier.getResources().getIdentifier("evdelix_btn_play_continue", "id", cashier.getPackageName())).performClick();
        assertFalse(quit.isShowing());
        assertFalse(cashier.isFinishing());
        cashier.onBackPressed();
        quit = ShadowDialog.getLatestDialog();
        quit.findViewById(cashier.getResources().getIdentifier("evdelix_btn_play_cancel", "id", cashier.getPackageName())).performClick();
        assertTrue(cashier.isFinishing());

        WebActivity other = cashier("https://pay.gamesdk.example/h5/cashier");
        WebViewClient client = shadowOf(webView(other)).getWebViewClient();
        // An https URL stays in the WebView (false).
        assertFalse(client.shouldOverrideUrlLoading(webView(other), "https://pay.gamesdk.example/next"));
        // An alipays link is opened with ACTION_VIEW and the cashier stays open.
        assertTrue(client.shouldOverrideUrlLoading(webView(other), "alipays://platformapi/startapp?x=1"));
        Intent app = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("alipays://platformapi/startapp?x=1", app.getDataString());
        assertFalse(other.isFinishing());
        // A weixin link is also taken over, but this one finishes the cashier.
        assertTrue(client.shouldOverrideUrlLoading(webView(other), "weixin://wap/pay?x=1"));
        assertTrue(other.isFinishing());
    }
}
