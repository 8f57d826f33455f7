/*
 * Fetches a per-device virtual code from the server and keeps copies of it in up to three stores.
 * Preferences are always written, and the system settings table and a hidden external-storage file
 * are written only when the matching permission is granted. getVirtualCode reads the stores in the
 * order preferences, file, settings and returns the first non-empty value. If no store holds a
 * code it returns "", so a copy left in one store can still be found after another store is
 * cleared. requestVirtualCode saves the code before calling onSuccess, so the preference copy
 * already exists when the callback runs.
 */
package com.evdelix.channel_base.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.evdelix.channel_base.constants.ChannelConstants;
import com.evdelix.channel_base.constants.UrlConstants;
import com.evdelix.channel_base.http.BCallback;
import com.evdelix.channel_base.http.BHttpUtil;
import com.evdelix.channel_base.interfaces.UnionCallBack;
import com.evdelix.channel_base.utils.EncryptUtil;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.addiction.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualDeviceCodeManager {
    private static final String TAG = VirtualDeviceCodeManager.class.getName();
    /**
     * 存放虚拟码的 key
     */
    private static final String VIRTUAL_CODE_KEY = "sdk_virtual_code_key_";
    private static final String SAVE_VIRTUAL_CODE_FILE_NAME = "hmconfig";
    /**
     * A dot-prefixed, and so hidden, file directly under /sdcard/Android, named by the MD5 of the
     * file-name constant. The path is computed once, when the class loads.
     */
    private static final String SAVE_VIRTUAL_CODE_SDCARD_PATH = "/sdcard/Android/." + EncryptUtil.md5(SAVE_VIRTUAL_CODE_FILE_NAME);


    /**
     * Posts an empty parameter map. callBack.onSuccess runs only when ret equals CODE_OK and a
     * content object is present. Empty replies, other ret values, JSON errors and network failures
     * only log, so the callback may never fire.
     */
    public static void requestVirtualCode(final Context context, final UnionCallBack callBack) {

        final HashMap<String, Object> paramsMap = new HashMap<>();
        BHttpUtil.getInstance().post(UrlConstants.GET_VIRTUAL_CODE_INFO, paramsMap, true, new BCallback() {
            @Override
            public void onResponse(String responseData) {
                LogUtil.d(TAG + " " + responseData);
                if (!TextUtils.isEmpty(responseData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // optInt yields 0 when "ret" is absent. That differs from CODE_OK (1), so
                        // such a reply takes the no-callback path.
                        int ret = jsonObject.optInt("ret");
                        String errMsg = jsonObject.optString("msg");

                        if (ret == ChannelConstants.SdkCode.CODE_OK) {
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject != null) {
                                // optString gives "" when virtual_code is missing, and that empty
                                // string is still saved and passed to onSuccess.
                                String virtualCode = contentObject.optString("virtual_code");
                                LogUtil.d("" + virtualCode);
                                saveVirtualCode(context, virtualCode);
                                callBack.onSuccess(virtualCode);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.d(TAG + " onFailure");
            }
        });
    }

    /**
     * A null context returns before any store is touched. Otherwise, settings are written only
     * with WRITE_SETTINGS, preferences always, and the file only with WRITE_EXTERNAL_STORAGE.
     */
    public static void saveVirtualCode(Context context, String code) {
        if (context == null) {
            return;
        }
        // Any exception from the settings write is swallowed, so the preference and file copies
        // below are still written.
        try {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                Settings.System.putString(context.getContentResolver(), VIRTUAL_CODE_KEY, code);
            }
        } catch (Exception e) {
        }
        PreferenceUtil.putString(context, VIRTUAL_CODE_KEY, code);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveInfoInFile(SAVE_VIRTUAL_CODE_SDCARD_PATH, code);
        }
    }

    public static String getVirtualCode(Context context) {

        //先存在 SharedPreferences 里面查找
        String deviceToken = PreferenceUtil.getString(context, VIRTUAL_CODE_KEY);
        if (!TextUtils.isEmpty(deviceToken)) {
            return deviceToken;
        }

        //如果没有，在sd卡中查找
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String sdcardToken = readSaveFileStr(SAVE_VIRTUAL_CODE_SDCARD_PATH);
            if (!TextUtils.isEmpty(sdcardToken)) {
                return sdcardToken;
            }
        }

        //最后在系统设置里面查找
        try {
            // Settings are read under the same WRITE_SETTINGS check that saveVirtualCode uses
            // before writing them.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d("virtual setting");
                String settingToke = Settings.System.getString(context.getContentResolver(), VIRTUAL_CODE_KEY);
                if (!TextUtils.isEmpty(settingToke)) {
                    return settingToke;
                }
            }
        } catch (Exception e) {
        }
        return "";

    }


    /**
     * Creates the file if needed and overwrites it with the string's default-charset bytes. Any
     * failure is only printed, including a missing parent directory.
     */
    public static void saveInfoInFile(String path, String str) {
        try {
            File file = new File(path);
            file.createNewFile();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(str.getBytes());
            }
            LogUtil.d("saveInfoInFile:" + str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole file in 1024-byte chunks; for example, a 2500-byte file arrives as 1024,
     * 1024 and 452 bytes. If the file cannot be opened or read, it returns "".
     */
    public static String readSaveFileStr(String path) {
        String ret = "";
        try (FileInputStream inputStream = new FileInputStream(path)) {
            byte[] buffer = new byte[1024];
            StringBuilder stringBuilder = new StringBuilder();
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                stringBuilder.append(new String(buffer, 0, read));
            }
            Log.d("msg", "readSaveFile: \n" + stringBuilder.toString());
            ret = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
