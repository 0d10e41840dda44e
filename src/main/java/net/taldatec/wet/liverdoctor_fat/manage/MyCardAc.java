/*
 * Shows the signed-in user's name, certified role and QR-code image, all built from values read
 * with localGet when the screen is created.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;

/**
 * 我的二维码名片
 */
public class MyCardAc extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_my_card);
        setTitles("我的二维码名片");

        TextView tvName = (TextView) findViewById(R.id.tv_my_card_name);
        TextView tvLevel = (TextView) findViewById(R.id.tv_my_card_level);
        ImageView ivRcode = (ImageView) findViewById(R.id.iv_my_card_rcode);
        tvName.setText(localGet("NAME"));
        String[] levels = {"营养师", "运动师", "医师"};
        // ROLE is a 1-based index into levels. "1" gives 营养师 and "3" gives 医师, so it must be "1"
        // to "3".
        tvLevel.setText("认证" + levels[Integer.valueOf(localGet("ROLE")) - 1]);
        // RCODE is a path appended to a fixed host, and the image loads asynchronously.
        AsynImageRequest.loadImage(true, this, ivRcode, "http://zfg.example" + localGet("RCODE"));
    }
}
