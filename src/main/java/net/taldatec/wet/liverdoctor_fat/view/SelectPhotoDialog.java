/*
 * Bottom sheet offering camera or album. Either choice passes the context, cast to Activity, to
 * BitmapUtil.intentMediaStore, and every click, cancel included, closes the sheet.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;

/**
 * 拍照或从相册选择图片，结果回到context(Activity)的onActivityResult
 */
public class SelectPhotoDialog extends BaseDialog implements View.OnClickListener {

    public SelectPhotoDialog(Context context) {
        super(context, R.layout.dialog_select_photo);
        setWindowAnimBottom();
        setWindowMatch();
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_album).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                // The cast requires the dialog to have been built with an Activity. true is passed
                // for the camera button, and false below for the album button.
                BitmapUtil.intentMediaStore((Activity) context, true);
                break;
            case R.id.tv_album:
                BitmapUtil.intentMediaStore((Activity) context, false);
                break;
        }
        dismiss();
    }
}
