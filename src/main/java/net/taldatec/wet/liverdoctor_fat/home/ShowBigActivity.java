/*
 * Shows one image on its own screen: it registers with the app's activity list, sets an empty
 * title, and loads an image into iv_show_big.
 */
package net.taldatec.wet.liverdoctor_fat.home;

import android.os.Bundle;
import android.widget.ImageView;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;

public class ShowBigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_show_big);

        findViewsInit();
    }

    /**
     * 获取控件，初始化界面
     */
    private void findViewsInit() {

        setTitles("");

        ImageView imageView = (ImageView) findViewById(R.id.iv_show_big);

        AsynImageRequest.loadImage(false, this, imageView,  "http://zfg.service.example" + getIntent().getStringExtra("url"));
    }

}
