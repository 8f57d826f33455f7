// The game's part, and no more: Robolectric is the host, a plain Activity is the game's screen, and
// the stand-in backend and Xiaomi SDK stand in for what can't be had here. Run: mvn -B -Pexample test
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdelix.SdkTestBase;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.channel_base.play.web.WebActivity;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ExampleGame extends SdkTestBase {

    /**
     * Calls super first, so the returned Result also keeps data, code and calls for later reads
     * such as login.data, and then prints the outcome under the step's label.
     */
    private static <T> Result<T> printing(final String step) {
        return new Result<T>() {
            @Override
            public void onSuccess(T data) {
                super.onSuccess(data);
                System.out.println(step + ": success " + data);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                System.out.println(step + ": failure " + code + " " + msg);
            }
        };
    }

    /**
     * getUnionUserInfo() is dereferenced directly, so this is only called after onLoginRsp has
     * run.
     */
    private static void printPlayTime(String step) {
        AddictionManager check = AddictionManager.getInstance();
        System.out.println(step + ": real-name type " + check.getUnionUserInfo().getUnion_realname_type()
                + ", play time left " + check.getCanPlayTime() + " s, notice: " + check.wallowMsg);
    }

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionXiaoMiSdk sdk = UnionXiaoMiSdk.getInstance();
        sdk.setLogoutCallBack(printing("logout"));

        sdk.init(game);
        // init asked for runtime permissions. The shadow recorded that request, and its code and
        // names are fed back as granted, as a game's Activity would forward them.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        sdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // settle runs the main looper until none of the SDK's HTTP calls is open and no reply
        // waits.
        settle();

        // The player signs in to the Xiaomi app.
        MiCommplatform.getInstance().setLoggedInAccount(new MiAccountInfo("mi_minor_10002", "session-example"));
        Result<UnionLoginInfo> login = printing("login");
        sdk.login(game, login);
        // Without settling here, login.data would still be null when it is read just below.
        settle();

        // The user that a game server would build from the login reply, as SdkTestBase.signIn
        // does: the account doubles as the user id, and the authorize code serves as the access
        // token.
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id(login.data.getUnion_user_account());
        user.setUnion_user_account(login.data.getUnion_user_account());
        user.setAccess_token(login.data.getAuthorize_code());
        sdk.onLoginRsp(game, user);
        settle();
        printPlayTime("second login, anti-addiction");

        sdk.uploadUserData(game, new JSONObject().put("action", 2).put("roleID", "r1").put("roleName", "Hero")
                .put("roleLevel", "10").put("serverID", "s1").put("serverName", "Server 1"));

        UnionPayInfo payInfo = new UnionPayInfo();
        payInfo.setOutTradeNo("cp-0001");
        payInfo.setProductId("gem_60");
        payInfo.setProductName("60 gems");
        payInfo.setProductAccount(1);
        // XiaoMiPayManager hands this same getTotleChange value to MiBuyInfo.setFeeValue.
        payInfo.setTotleChange(600);
        payInfo.setRoleId("r1");
        payInfo.setServerId("s1");
        // SdkTestBase's setup leaves MiCommplatform's pay result at CODE_PAY_FAILURE, and this
        // test does not change it.
        sdk.pay(game, payInfo, printing("pay"));
        settle();

        // Set directly so the web cashier's result reaches a printing callback.
        ChannelPayManager.getInstance().payCallback = printing("web pay");
        ChannelPayManager.getInstance().switchPayment(game, user, payInfo, printing("switch payment"));
        settle();
        // getNextStartedActivity returns null if nothing was started, so the next line relies on
        // switchPayment having opened the cashier.
        Intent cashier = shadowOf(game).getNextStartedActivity();
        System.out.println("switch payment: web cashier " + cashier.getStringExtra(WebActivity.PARAM_URL));

        sdk.exit(game, printing("exit"));
        // Settled so the requests started by exit have come back before the play time is printed.
        settle();
        printPlayTime("exit, play time reported");
        // Passes the game's own callback, apart from the one set by setLogoutCallBack; the test
        // base's @After settles any request this starts.
        sdk.logout(game, printing("logout (game's own callback)"));
    }
}
