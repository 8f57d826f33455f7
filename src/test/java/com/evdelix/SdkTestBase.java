package com.evdelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.http.HardCoreAddictionManager;
import com.evdelix.channel_base.addiction.http.NewAccountHttpHelper;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;
import com.evdelix.channel_base.bean.UnionLoginInfo;
import com.evdelix.channel_base.bean.UnionUserInfo;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.http.ActivateRequestHelper;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import stub.Backend;

/**
 * Starts the stand-in backend once, and gives each test a fresh SDK: Robolectric keeps the
 * SDK's singletons between tests, so they are cleared here as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        // start runs before every test and reset follows it, so each test sees a freshly reset
        // backend.
        Backend.reset();
        // Xiaomi defaults: nobody is signed in, payments fail and real-name is unverified. Each
        // test sets what it needs.
        MiCommplatform.getInstance().setLoggedInAccount(null);
        MiCommplatform.getInstance().setPayResult(MiCommplatform.CODE_PAY_FAILURE);
        MiCommplatform.getInstance().setRealNameVerified(false);
    }

    /** After the test's requests have come back, the singletons go, so the next app start is fresh. */
    @After
    public void freshSdk() throws Exception {
        // Settles first, so no callback lands after the singletons below are cleared.
        settle();
        if (getStatic(AddictionManager.class, "sInstance") != null) {
            // Stopped before its field is cleared, so the running instance is ended rather than
            // left behind.
            AddictionManager.getInstance().stop();
        }
        for (Class<?> type : new Class<?>[]{UnionXiaoMiSdk.class, AddictionManager.class, HardCoreAddictionManager.class,
                ActivateRequestHelper.class, PreferenceUtil.class, ChannelPayManager.class, NewAccountHttpHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Clears static, non-final fields that hold the class's own type or are named
                // sharedPreferences. Final fields and other statics keep their values.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == type || field.getName().equals("sharedPreferences"))) {
                    setStatic(type, field.getName(), null);
                }
            }
        }
        // The constructor is not public, so reflection builds a fresh UnionSdkInfo. appId and
        // appKey are cleared with it.
        Constructor<UnionSdkInfo> info = UnionSdkInfo.class.getDeclaredConstructor();
        info.setAccessible(true);
        setStatic(UnionSdkInfo.class, "instance", info.newInstance());
        setStatic(UnionSdkInfo.class, "appId", null);
        setStatic(UnionSdkInfo.class, "appKey", null);
    }

    /** Signs uid in with Xiaomi, inits the SDK and logs in; gives the user the game's server would make. */
    protected static UnionUserInfo signIn(Activity activity, String uid) throws Exception {
        MiCommplatform.getInstance().setLoggedInAccount(new MiAccountInfo(uid, "session_" + uid));
        UnionXiaoMiSdk.getInstance().init(activity);
        Result<UnionLoginInfo> login = new Result<>();
        UnionXiaoMiSdk.getInstance().login(activity, login);
        // Waits only for the login callback, not for every request to end.
        await(login::done);
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id(login.data.getUnion_user_account());
        user.setUnion_user_account(login.data.getUnion_user_account());
        user.setAccess_token(login.data.getAuthorize_code());
        return user;
    }

    /** signIn, then the second login, up to the end of its play-time check. */
    protected static UnionUserInfo secondLogin(Activity activity, String uid) throws Exception {
        UnionUserInfo user = signIn(activity, uid);
        UnionXiaoMiSdk.getInstance().onLoginRsp(activity, user);
        settle();
        return user;
    }

    /**
     * The anti-addiction check's path, for tests that look at its requests.
     */
    protected static final String ANTI_CHECK = "/v1/userCenter/userAntiCheck";

    /** A callback that keeps what it was given. */
    public static class Result<T> implements UnionCallBack<T> {
        public T data;
        public int code;
        public String msg;
        /**
         * calls counts both outcomes, so a test can see a callback that fires twice. data keeps
         * the last success, while code and msg keep the last failure.
         */
        public int calls;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            calls++;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            calls++;
        }

        public boolean done() {
            return calls > 0;
        }
    }

    /** Runs the main looper, where the SDK's network callbacks land, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of about 10 ms, so roughly 10 s before failing.
        for (int i = 0; i < 1000; i++) {
            // Runs the posted tasks. The sleep gives OkHttp's threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs the main looper until no request of the SDK's is open and none of their answers waits. */
    protected static void settle() throws InterruptedException {
        Dispatcher http = BHttpUtil.getInstance().getClient().dispatcher();
        // Both must hold: no call running or queued, and an idle looper. Otherwise an answer
        // posted after the check would be missed.
        await(() -> http.runningCallsCount() + http.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Settles, lets seconds pass on the main looper, where the SDK's retries wait, and settles again. */
    protected static void later(int seconds) throws InterruptedException {
        settle();
        // idleFor moves Robolectric's clock, so delayed retries run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /**
     * A new Activity that setup has already created, started and resumed.
     */
    protected static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads a static field, even a private one, so the object passed is null.
     */
    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
