/*
 * Exercises ChannelPayManager and ChannelRepertory requests against the stub Backend: a pay sign
 * retried to its own endpoint after a broken reply, and the ad-id exchange with its signature. It
 * also checks the UnionSdkInfo values read from the host app. The signature check rebuilds the
 * signed text itself: keys in sorted order, each written as key=value& with the JSON text of its
 * value and sign left out, followed by the app key and an MD5 over the whole.
 */
package com.evdelix.channel_base.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Surface;

import com.evdelix.SdkTestBase;
import com.evdelix.channel_base.bean.UnionPayInfo;
import com.evdelix.channel_base.common.UnionSdkInfo;
import com.evdelix.channel_base.constants.UrlConstants;
import com.evdelix.channel_base.utils.EncryptUtil;
import com.evdelix.xiaomi_sdk_evdelix.UnionXiaoMiSdk;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

import stub.Backend;

public class ChannelRepertoryTest extends SdkTestBase {

    private static final String MEIZU = "/v1/PayNew/meizuOrder";
    private static final String UC = "/v1/PayNew/jiuyouOrderSign";

    @Test
    public void paySignsAreRetriedToTheirOwnEndpoint() throws Exception {
        UnionXiaoMiSdk.getInstance().init(gameActivity());
        UnionPayInfo info = new UnionPayInfo();
        info.setProductId("gem_60");
        info.setProductName("60 gems");
        info.setTotleChange(650);
        Backend.breakNext(MEIZU);
        Result<String> sign = new Result<>();
        // The order gets a total charge of 650, and both total_price and product_per_price are
        // expected as "6". The sign reaches the callback once, 32 characters long, the length of
        // an MD5 hex string.
        ChannelPayManager.getInstance().getPaySign(info, "XM7", sign);
        settle();
        assertEquals(1, Backend.received(MEIZU).size());
        later(1);
        assertEquals(2, Backend.received(MEIZU).size());
        JsonObject params = Backend.received(MEIZU).get(1).getAsJsonObject("verify");
        assertEquals("XM7", params.get("cp_order_id").getAsString());
        assertEquals("6", params.get("total_price").getAsString());
        assertEquals("6", params.get("product_per_price").getAsString());
        assertEquals(1, sign.calls);
        assertEquals(32, sign.data.length());

        Backend.breakNext(UC);
        Result<String> ucSign = new Result<>();
        // A TreeMap keeps the keys sorted. With a single key the expected signed text is
        // "cp_order_id=XM8&".
        Map<String, Object> ucParams = new TreeMap<>();
        ucParams.put("cp_order_id", "XM8");
        ChannelRepertory.requestUCPaySign(UrlConstants.UC_PAY_SIGN, ucParams, ucSign);
        later(1);
        assertEquals(2, Backend.received(UC).size());
        assertEquals(1, ucSign.calls);
        // Unlike the other request, the UC retry body carries no verify object.
        assertFalse(Backend.received(UC).get(1).has("verify"));
        assertEquals(EncryptUtil.md5("cp_order_id=XM8&"), ucSign.data);
        // Only one VIP record is expected even with both retries, the one from init.
        assertEquals(1, Backend.received("/v1/VipPay/recordJunhaiParams").size());
    }

    @Test
    public void adIdIsExchangedForItsChannelInASignedRequest() throws Exception {
        UnionXiaoMiSdk.getInstance().init(gameActivity());
        Result<String> channel = new Result<>();
        ChannelRepertory.exchangeAdId("ad-123", channel);
        settle();
        // The stub answers with "ad_" and the first 8 hex characters of the id's MD5.
        assertEquals("ad_" + EncryptUtil.md5("ad-123").substring(0, 8), channel.data);

        JsonObject body = Backend.received("/v1/OauthNew/getAdvertChannel").get(0);
        assertFalse(body.has("role"));
        StringBuilder signed = new StringBuilder();
        for (String key : new TreeMap<>(body.asMap()).keySet()) {
            if (!key.equals("sign")) {
                // body.get returns a JsonElement, whose text keeps string quotes and nested
                // objects as JSON. That text is what the expected sign covers.
                signed.append(key).append('=').append(body.get(key)).append('&');
            }
        }
        // The top-level keys must be exactly these six; role in particular is left out.
        assertEquals("[channel_platform, device, game, other, sign, verify]", new TreeMap<>(body.asMap()).keySet().toString());
        // The suffix is the app key that sdkInfoReadsTheHostApp reads back.
        assertEquals(EncryptUtil.md5(signed + "d4755ac53efc5b53b533ef407aec2628"), body.get("sign").getAsString());

        Result<String> refused = new Result<>();
        // An empty ad id is refused with code -1 and its message.
        ChannelRepertory.exchangeAdId("", refused);
        settle();
        assertEquals(-1, refused.code);
        assertEquals("ad_id为空", refused.msg);
    }

    @Test
    public void sdkInfoReadsTheHostApp() throws Exception {
        Activity game = gameActivity();
        UnionXiaoMiSdk.getInstance().init(game);
        UnionSdkInfo info = UnionSdkInfo.getInstance();
        assertEquals("100452", info.getAppId());
        assertEquals("d4755ac53efc5b53b533ef407aec2628", info.getAppKey());
        assertEquals("Evdelix Xiaomi SDK", info.getAppName());
        assertEquals("xiaomi", info.getUnionChannel());
        // The rotation is ROTATION_0 under Robolectric's default display.
        assertEquals(Surface.ROTATION_0, info.getRotation());
        assertEquals("com.evdelix.xiaomi_sdk_evdelix", info.getPackageName());
    }
}
