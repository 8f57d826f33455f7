/*
 * Drives the anti-addiction screens under Robolectric: the play-limit notice PreventActivity, the
 * real-name web page AddicationActivity with its WebViewClient and JavaScript bridge, and the pay
 * real-name dialog. Each screen is started through open with authType, userType and a fixed msg
 * extra. Views are looked up by their resource name through view. Tests that need a logged-in user
 * call loggedInWithTimeLeft first, which logs in an adult and then overwrites AddictionManager's
 * remaining play time. startedBy consumes the next started intent, so each call checks a separate
 * start.
 */
package com.evdelix.channel_base.addiction.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdelix.SdkTestBase;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.view.AntiAddictionDialog;
import com.evdelix.channel_base.addiction.view.BaseWebView;
import com.evdelix.channel_base.addiction.view.UserCenterJsInterface;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ScreensTest extends SdkTestBase {

    /**
     * getIdentifier returns 0 for an unknown name, which matches no view, so a misspelt id
     * surfaces as a NullPointerException where the result is used.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * Pops the next started intent off the activity's shadow; with no start pending it is null and
     * the assertion line throws.
     */
    private static Intent startedBy(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The logout Result is registered before logging in so that its call count covers only what
     * happens afterwards. The caller reads that count later.
     */
    private static Result<Object> loggedInWithTimeLeft(Activity game, int seconds) throws Exception {
        Result<Object> logout = new Result<>();
        UnionXiaoMiSdk.getInstance().setLogoutCallBack(logout);
        secondLogin(game, "mi_adult_10001");
        // The remaining play time is set through reflection, and setAccessible lets the test write
        // it even if it is not public. It replaces whatever value the login produced; 0 and 600
        // seconds give the two cases used below.
        Field canPlayTime = AddictionManager.class.getDeclaredField("canPlayTime");
        canPlayTime.setAccessible(true);
        canPlayTime.setInt(AddictionManager.getInstance(), seconds);
        return logout;
    }

    /**
     * Every screen gets the same msg text, which the notice test reads back. setup() takes the
     * activity through create, start and resume, so its views exist on return.
     */
    private static <T extends Activity> T open(Class<T> screen, int authType, int userType) {
        Intent intent = new Intent().putExtra("authType", authType).putExtra("userType", userType).putExtra("msg", "今日已玩满");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Only the URL and the main-frame flag vary. The rest is fixed to a plain GET with a gesture
     * and no redirect, so the client's decision can only depend on those two values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void noticeShowsMessageAndConfirmOpensRealNamePage() {
        PreventActivity notice = open(PreventActivity.class, 1, 0);
        assertEquals("今日已玩满", ((TextView) view(notice, "darkhorse_tv_prevent_content")).getText().toString());
        // INVISIBLE, not GONE: the time label keeps its layout space but shows nothing for
        // authType 1 and userType 0.
        assertEquals(View.INVISIBLE, view(notice, "darkhorse_tv_prevent_time").getVisibility());
        view(notice, "darkhorse_tv_prevent_sure").performClick();
        assertEquals(1, startedBy(notice, AddicationActivity.class).getIntExtra("authType", 0));
        assertTrue(notice.isFinishing());

        // With userType 1 the confirm button is removed from the layout entirely.
        assertEquals(View.GONE, view(open(PreventActivity.class, 1, 1), "darkhorse_tv_prevent_sure").getVisibility());
    }

    @Test
    public void noticeCloseLogsOutWithNoTimeLeftAndStrongAuthSwallowsBack() throws Exception {
        // With 0 seconds left, the test expects one logout to be counted by the time back has been
        // pressed on the authType 2 notice. Close then adds a second logout and finishes the
        // notice.
        Result<Object> logout = loggedInWithTimeLeft(gameActivity(), 0);
        PreventActivity strong = open(PreventActivity.class, 2, 0);
        strong.onBackPressed();
        assertFalse(strong.isFinishing());
        assertEquals(1, logout.calls);
        view(strong, "darkhorse_img_close").performClick();
        assertTrue(strong.isFinishing());
        assertEquals(2, logout.calls);
    }

    @Test
    public void realNamePageLoadsWithCloseByAuthTypeAndBack() throws Exception {
        loggedInWithTimeLeft(gameActivity(), 600);
        AddicationActivity weak = open(AddicationActivity.class, 1, 0);
        BaseWebView web = (BaseWebView) view(weak, "darkhorse_web_addication");
        // The page URL is expected to end with the addictionUI path and from=android. The host
        // part is not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/v1/userCenter/addictionUI?from=android"));
        assertEquals(View.VISIBLE, view(weak, "darkhorse_img_close").getVisibility());
        // authType 1 shows the close button and lets back finish the page. authType 2 hides close
        // and ignores back.
        weak.onBackPressed();
        assertTrue(weak.isFinishing());

        AddicationActivity strong = open(AddicationActivity.class, 2, 0);
        assertEquals(View.GONE, view(strong, "darkhorse_img_close").getVisibility());
        strong.onBackPressed();
        assertFalse(strong.isFinishing());
    }

    @Test
    public void realNamePageKeepsLinksOnItsSiteAndShowsOfflineOnlyForThePage() throws Exception {
        loggedInWithTimeLeft(gameActivity(), 600);
        AddicationActivity page = open(AddicationActivity.class, 1, 0);
        BaseWebView web = (BaseWebView) view(page, "darkhorse_web_addication");
        WebViewClient client = shadowOf(web).getWebViewClient();
        String site = shadowOf(web).getLastLoadedUrl();
        // site already carries a query, so "&step=2" appends a parameter. A URL that continues the
        // loaded page stays in the WebView (false).
        assertFalse(client.shouldOverrideUrlLoading(web, request(site + "&step=2", true)));
        // A foreign host is handled outside the WebView: true is returned and an intent carrying
        // that URL as its data is started.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://ads.example/win", true)));
        assertEquals("https://ads.example/win", shadowOf(page).getNextStartedActivity().getDataString());
        // The String overload is used here, and a tel: link is also expected to be taken away from
        // the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));

        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // A failed sub-resource, not the main frame, leaves the page visible. Only a main-frame
        // error hides the WebView.
        client.onReceivedError(web, request("https://cdn.example/logo.png", false), offline);
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, request(site, true), offline);
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void realNamePageBridgeAnswersThePage() throws Exception {
        loggedInWithTimeLeft(gameActivity(), 600);
        UnionUserInfo user = AddictionManager.getInstance().getUnionUserInfo();
        AddicationActivity page = open(AddicationActivity.class, 1, 0);
        // A second page is opened so that realNameCallback can be shown to finish only the page
        // whose bridge made the call.
        AddicationActivity later = open(AddicationActivity.class, 1, 0);
        // The bridge is the object the page registered under the name UnionSDK.
        UserCenterJsInterface bridge = (UserCenterJsInterface) shadowOf((BaseWebView) view(page, "darkhorse_web_addication"))
                .getJavascriptInterface("UnionSDK");

        JSONObject userInfo = new JSONObject(bridge.getUserInfo());
        assertEquals(user.getUnion_user_id(), userInfo.getString("union_user_id"));
        assertEquals("100452", userInfo.getString("union_app_id"));
        assertEquals("xiaomi", userInfo.getString("union_channel"));
        assertEquals(user.getAccess_token(), new JSONObject(bridge.getAddicaionInfo()).getString("accessToken"));
        assertTrue(new JSONObject(bridge.getDeviceInfo()).has("model"));

        bridge.copyText("ID-42");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ID-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // invokeRealName starts another real-name page with authType 0. The -1 default makes a
        // missing extra fail the check.
        bridge.invokeRealName();
        assertEquals(0, startedBy(page, AddicationActivity.class).getIntExtra("authType", -1));
        // realNameCallback(1) finishes the calling page with RESULT_OK.
        bridge.realNameCallback(1);
        assertTrue(page.isFinishing());
        assertFalse(later.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void payRealNameDialogCancelsOrOpensRealNamePage() {
        Activity game = gameActivity();
        new AntiAddictionDialog().showDialog(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(game.getResources().getIdentifier("evdelix_btn_pay_cancel", "id", game.getPackageName())).performClick();
        assertFalse(dialog.isShowing());

        new AntiAddictionDialog().showDialog(game);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(game.getResources().getIdentifier("evdelix_btn_pay_continue", "id", game.getPackageName())).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, startedBy(game, AddicationActivity.class).getIntExtra("authType", -1));
    }
}
