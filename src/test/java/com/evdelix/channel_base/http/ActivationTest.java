/*
 * Checks when the SDK sends the activation request and the VIP record request to the stub Backend.
 * ActivateRequestHelper's status methods are called by hand with CODE_REQUEST and CODE_GET. The
 * activation test expects the request to appear only once the extras and IMEI statuses are
 * reported as CODE_GET as well, and to be sent exactly once. The VIP tests cover skipping it
 * through a stored flag or missing GAME_ID meta-data, and a retry after a bad reply.
 */
package com.evdelix.channel_base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evdelix.SdkTestBase;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;

import org.junit.Test;

import stub.Backend;

public class ActivationTest extends SdkTestBase {

    private static final String ACTIVATE = "/v1/activeAccept";
    private static final String VIP = "/v1/VipPay/recordJunhaiParams";

    @Test
    public void activationWaitsForEveryStatusAndFiresOnce() throws Exception {
        Activity game = gameActivity();
        ActivateRequestHelper helper = ActivateRequestHelper.getInstance();
        helper.sysGetOaidStatus(ActivateRequestHelper.CODE_REQUEST);
        UnionXiaoMiSdk.getInstance().init(game);
        // 262626 is the request code that init's permission request uses. A result with another
        // code is not routed, as the last SDK test shows.
        UnionXiaoMiSdk.getInstance().onRequestPermissionsResult(262626, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        helper.sysExtras(ActivateRequestHelper.CODE_REQUEST);
        helper.sysGetOaidStatus(ActivateRequestHelper.CODE_GET);
        settle();
        // OAID and extras have both been requested, but extras is not yet reported as got, so
        // nothing has been sent.
        assertTrue(Backend.received(ACTIVATE).isEmpty());
        helper.sysExtras(ActivateRequestHelper.CODE_GET);
        helper.sysGetImeiStatus(ActivateRequestHelper.CODE_GET);
        settle();
        assertEquals(1, Backend.received(ACTIVATE).size());
    }

    @Test
    public void vipRecordSkippedOnceSentOrWithoutItsMetaData() throws Exception {
        Activity game = gameActivity();
        // Once jh_vip_pay_record is true, init sends no VIP record.
        PreferenceUtil.putBoolean(game, "jh_vip_pay_record", true);
        UnionXiaoMiSdk.getInstance().init(game);
        settle();
        assertTrue(Backend.received(VIP).isEmpty());

        freshSdk();
        // The package's meta-data bundle is edited in place, so removing GAME_ID affects the next
        // init.
        Bundle metaData = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        metaData.remove("GAME_ID");
        PreferenceUtil.putBoolean(game, "jh_vip_pay_record", false);
        UnionXiaoMiSdk.getInstance().init(game);
        settle();
        // GAME_ID is restored after init and before the assertion, so the meta-data is as before
        // once the test ends.
        metaData.putString("GAME_ID", "game_452");
        assertTrue(Backend.received(VIP).isEmpty());
    }

    @Test
    public void vipRecordAnsweredBadlyIsSentAgainASecondLater() throws Exception {
        Activity game = gameActivity();
        // breakNext spoils the next VIP reply. One request is sent at init and a second follows
        // after later(1), and only that success sets the flag.
        Backend.breakNext(VIP);
        UnionXiaoMiSdk.getInstance().init(game);
        settle();
        assertEquals(1, Backend.received(VIP).size());
        later(1);
        assertEquals(2, Backend.received(VIP).size());
        assertTrue(PreferenceUtil.getBoolean(game, "jh_vip_pay_record"));
    }
}
