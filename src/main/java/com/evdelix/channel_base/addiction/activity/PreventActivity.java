/*
 * Shows an anti-addiction notice page built from its launching intent: "authType" (1 by default, 2
 * blocks the back key), "userType" (1 hides the confirm button), an optional "msg" and
 * "lastLoginTime". Confirming opens AddicationActivity with the same authType and closes this
 * page. Closing or backing out first logs the user out through AddictionManager when the remaining
 * play time is 0. The static instance field points at the page while it exists.
 */
package com.evdelix.channel_base.addiction.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.utils.TimeUtil;

public class PreventActivity extends Activity {

    private static final int WARK_AUTH = 1;//弱效验证
    private static final int STRONGE_AUTH = 2;//强制验证
    private ImageView imgClose;//关闭
    private TextView tvSure;
    private TextView tvLastLoginTime;
    private int authType = WARK_AUTH;//验证方式 1为弱效验证 2为强制验证
    private String last_login_timeStr = "";
    private String msg;
    private TextView tv_msg;
    private int userType = 0;//0成年 1为未成年 弱认证


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("darkhorse_activity_prevent", "layout", getPackageName()));


        if (getIntent() != null) {
            authType = getIntent().getIntExtra("authType", WARK_AUTH);
            userType = getIntent().getIntExtra("userType", 0);
            // A missing extra yields 0, and the long is narrowed to int before TimeUtil.dateChange
            // formats it.
            long last_login_time = getIntent().getLongExtra("lastLoginTime", 0);
            msg = getIntent().getStringExtra("msg");
            last_login_timeStr = TimeUtil.dateChange((int) last_login_time);
        }
        imgClose = findViewById(getResources().getIdentifier("darkhorse_img_close", "id", getPackageName()));
        tvSure = findViewById(getResources().getIdentifier("darkhorse_tv_prevent_sure", "id", getPackageName()));
        tvLastLoginTime = findViewById(getResources().getIdentifier("darkhorse_tv_prevent_time", "id", getPackageName()));
        tv_msg = findViewById(getResources().getIdentifier("darkhorse_tv_prevent_content", "id", getPackageName()));

        tvLastLoginTime.setText("上次登录时间：" + last_login_timeStr);
        // The time text is filled in but hidden, and INVISIBLE still keeps its space in the
        // layout.
        tvLastLoginTime.setVisibility(View.INVISIBLE);
        // An empty or absent msg keeps the layout's own text.
        if (!TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches take the same steps, so authType does not change what the close
                // button does.
                if (authType == WARK_AUTH) {//弱认证
                    if (AddictionManager.getInstance().getCanPlayTime() == 0) {
                        LogUtil.d("防沉迷退出登录3");
                        //当前游戏时长为0  要强制登出
                        AddictionManager.getInstance().logout();
                    }
                    finish();
                } else {//强认证
                    if (AddictionManager.getInstance().getCanPlayTime() == 0) {
                        LogUtil.d("防沉迷退出登录3");
                        AddictionManager.getInstance().logout();
                    }
                    finish();
                }
            }
        });
        // With userType 1 the confirm button is hidden, so this page cannot open the verification
        // page.
        if (userType == 1) {
            tvSure.setVisibility(View.GONE);
        }

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启防沉迷认证界面
                showAddictionUI();
                // Finishing after startActivity takes this notice off the back stack, so leaving
                // the verification page does not return here.
                finish();
            }
        });
        instance = this;
    }

    /**
     * 显示防沉迷UI界面
     */
    private void showAddictionUI() {
        Intent intent = new Intent(this, AddicationActivity.class);
        intent.putExtra("authType", authType);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        if (AddictionManager.getInstance().getCanPlayTime() == 0) {
            LogUtil.d("防沉迷退出登录4");
            AddictionManager.getInstance().logout();
        }
        // With authType 2 back does nothing beyond the logout check.
        if (authType != STRONGE_AUTH) {
            super.onBackPressed();
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Set in each onCreate and set to null by any page's onDestroy.
     */
    public static PreventActivity instance;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
