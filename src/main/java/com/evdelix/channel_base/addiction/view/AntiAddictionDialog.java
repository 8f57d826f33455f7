/*
 * Shows a two-button dialog built from a layout looked up by name. It offers cancel or a jump to
 * real-name verification. showDialog inflates the view on the caller's thread, which requires an
 * Activity context. The dialog is then created and shown on the UI thread, where the buttons are
 * found and wired to onClick.
 */
package com.evdelix.channel_base.addiction.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evdelix.channel_base.addiction.activity.AddicationActivity;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.utils.LogUtil;

public class AntiAddictionDialog implements View.OnClickListener {

    private Dialog dialog = null;
    private Button payCancelBtn;
    private Button payContinueBtn;

    private Context mContext;

    public AntiAddictionDialog() {

    }

    public void showDialog(final Context context) {

        LogUtil.d("AntiAddictionDialog show");

        mContext = context;

        final String layoutName = "biguo_dialog_pay_realname";
        // getIdentifier resolves the layout from the host package at run time. The layout and both
        // button ids must exist there, because a missing name gives id 0 and inflation or lookup
        // fails.
        final View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier(layoutName,
                "layout", context.getPackageName()), null);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dialog = new AlertDialog.Builder(context).create();
                dialog.show();

                Window window = dialog.getWindow();
                // Setting the content after show() replaces the default alert layout, which
                // AlertDialog installs when it is first shown.
                window.setContentView(view);//这里加载为自己定的View

                payCancelBtn = view.findViewById(context.getResources().getIdentifier("evdelix_btn_pay_cancel",
                        "id", context.getPackageName()));
                payContinueBtn = view.findViewById(context.getResources().getIdentifier("evdelix_btn_pay_continue",
                        "id", context.getPackageName()));

                payCancelBtn.setOnClickListener(AntiAddictionDialog.this);
                payContinueBtn.setOnClickListener(AntiAddictionDialog.this);
            }
        });


    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();

        // Both buttons are assigned in the UI runnable before their listeners are attached, so
        // they are set by the time a click arrives.
        if (clickId == payCancelBtn.getId()) {
            dialog.dismiss();
        } else if (clickId == payContinueBtn.getId()){
            //跳转到实名认证
            Intent intent = new Intent(mContext, AddicationActivity.class);
            // Uses the same authType extra that UserCenterJsInterface.invokeRealName passes to the
            // same activity.
            intent.putExtra("authType",AddictionManager.NORMAL);
            mContext.startActivity(intent);
            dialog.dismiss();
        }
    }
}
