/*
 * Confirms that the test Application is XiaoMiAppApplication and that starting it set up
 * MiCommplatform with the app id and key expected here.
 */
package com.evdelix.xiaomi_sdk_evdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdelix.SdkTestBase;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends SdkTestBase {

    @Test
    public void appStartInitsXiaomiWithManifestIdAndKey() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XiaoMiAppApplication);
        assertEquals("2882303761520000001", MiCommplatform.getInstance().getAppInfo().getAppId());
        assertEquals("5742000000001", MiCommplatform.getInstance().getAppInfo().getAppKey());
    }
}
