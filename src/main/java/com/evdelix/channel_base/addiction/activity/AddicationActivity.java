/*
 * Shows the anti-addiction verification web page for the logged-in user and controls how it can be
 * left. The launching intent's "authType" extra sets the exit rules. With 1, the default, a close
 * button and the back key dismiss the page. With 2 the button is hidden and back does not leave.
 * Both ways out first log the user out through AddictionManager when its remaining play time is 0.
 */
package com.evdelix.channel_base.addiction.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.utils.LogUtil;
import com.evdelix.channel_base.addiction.view.BaseWebView;

/**
 * 防沉迷验证页面
 */
public class AddicationActivity extends Activity {

    private static final int WARK_AUTH = 1;//弱效验证
    private static final int STRONGE_AUTH = 2;//强制验证
    private BaseWebView webView;//防沉迷界面
    private ImageView imgClose;//关闭
    private int authType = WARK_AUTH;//验证方式 1为弱效验证 2为强制验证
    private String REAL_NAME_ACTION = "com_rn_real_name_action";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime, so the host app's resources
        // supply them.
        setContentView(
                getResources().getIdentifier("darkhorse_activity_addication", "layout", getPackageName())
        );

        webView = findViewById(getResources().getIdentifier("darkhorse_web_addication", "id", getPackageName()));

        if (getIntent() != null) {
            authType = getIntent().getIntExtra("authType", WARK_AUTH);
        }

        webView = findViewById(getResources().getIdentifier("darkhorse_web_addication", "id", getPackageName()));
        // The user object comes from the last AddictionManager.checkIndulge call and is handed to
        // the web view before the page loads.
        webView.setUserInfo(AddictionManager.getInstance().getUnionUserInfo());
        String realNameUrl = "https://authorize.sdk-provider.example/v1/userCenter/addictionUI?from=android";
        webView.loadUrl(realNameUrl);

        imgClose = findViewById(getResources().getIdentifier("darkhorse_img_close", "id", getPackageName()));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddictionManager.getInstance().getCanPlayTime() == 0) {
                    LogUtil.d("防沉迷退出登录 1");
                    AddictionManager.getInstance().logout();
                }
                finish();
            }
        });
        // Any authType other than 1 or 2 leaves the button as the layout defines it.
        if (authType == WARK_AUTH) {
            imgClose.setVisibility(View.VISIBLE);
        } else if (authType == STRONGE_AUTH) {
            imgClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed on to the web view's own onActivityResult.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (AddictionManager.getInstance().getCanPlayTime() == 0) {
            LogUtil.d("防沉迷退出登录2");
            AddictionManager.getInstance().logout();
        }
        // For type 2 the default handler is skipped, so back only runs the logout check above.
        if (authType != STRONGE_AUTH) {
            super.onBackPressed();
        }
    }

}
