package com.evdelix.channel_base.common;

import com.evdelix.channel_base.constants.UrlConstants;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the login time that role reports carry.
 */
public class RoleInfo {

    /**
     * When the last second login succeeded, in seconds since the epoch.
     */
    public static int SDK_CAN_RESET_TIME;

    /**
     * Reports the cached role with the game's action type; the role block rides in the request.
     */
    public static void uploadRoleInfo(String unionUserId, String accessToken, int actionType) {
        Map<String, Object> params = new HashMap<>();
        params.put("union_user_id", unionUserId);
        params.put("access_token", accessToken);
        params.put("action_type", actionType);
        // Sent as 0 until a second login has succeeded.
        params.put("login_time", SDK_CAN_RESET_TIME);
        BHttpUtil.getInstance().post(UrlConstants.UPLOAD_USER_DATA, params, true, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("uploadRoleInfo result:" + result);
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.d("uploadRoleInfo 网络异常");
            }
        });
    }
}
