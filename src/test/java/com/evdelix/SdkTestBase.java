package com.evdelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.http.HardCoreAddictionManager;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.http.ActivateRequestHelper;
import com.evdelix.channel_base.play.ChannelPayManager;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.Backend;

/**
 * Starts the stand-in backend once, and gives each test a fresh SDK: Robolectric keeps the
 * SDK's singletons between tests, so they are cleared here as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    @Before
    public void freshSdk() throws Exception {
        Backend.start();
        Backend.reset();
        if (getStatic(AddictionManager.class, "sInstance") != null) {
            AddictionManager.getInstance().stop();
        }
        for (Class<?> type : new Class<?>[]{UnionXiaoMiSdk.class, AddictionManager.class, HardCoreAddictionManager.class,
                ActivateRequestHelper.class, PreferenceUtil.class, ChannelPayManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type
                        || field.getName().equals("sharedPreferences")) {
                    setStatic(type, field.getName(), null);
                }
            }
        }
        Constructor<UnionSdkInfo> info = UnionSdkInfo.class.getDeclaredConstructor();
        info.setAccessible(true);
        setStatic(UnionSdkInfo.class, "instance", info.newInstance());
        setStatic(UnionSdkInfo.class, "appId", null);
        setStatic(UnionSdkInfo.class, "appKey", null);
        MiCommplatform.getInstance().setLoggedInAccount(null);
        MiCommplatform.getInstance().setPayResult(MiCommplatform.CODE_PAY_FAILURE);
        MiCommplatform.getInstance().setRealNameVerified(false);
    }

    /** Runs the main looper, where the SDK's network callbacks land, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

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
