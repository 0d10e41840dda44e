/*
 * Bottom-sheet menu that starts one of two screens from the given activity and always closes after
 * a click, whether or not a screen was opened.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.user.AddSilkActivity;
import net.taldatec.wet.liverdoctor_fat.user.GroupManagerActivity;

/**
 * 患者管理菜单：添加患者、分组管理(返回后在requestCode 0里刷新分组)
 */
public class SilkManagerDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept as an Activity rather than a plain Context, because startActivityForResult is needed.
     */
    private Activity activity;

    public SilkManagerDialog(Activity context) {
        super(context, R.layout.dialog_silk_manager);
        setWindowAnimBottom();
        setWindowMatch();
        this.activity = context;
        findViewById(R.id.tv_add_silk).setOnClickListener(this);
        findViewById(R.id.tv_group).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_silk:
                activity.startActivity(new Intent(activity, AddSilkActivity.class));
                break;
            case R.id.tv_group:
                // Request code 0 sends the result to the activity's onActivityResult. The add
                // screen is started without a request code, so nothing comes back from it.
                activity.startActivityForResult(new Intent(activity, GroupManagerActivity.class), 0);
                break;
        }
        dismiss();
    }
}
