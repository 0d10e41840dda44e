/*
 * Splash screen that fades in its layout over two seconds and records the current version name.
 * After the same delay it opens GuideActivity or LoginActivity and closes itself. The choice
 * compares the stored "newVersion" with "oldVersion".
 */
package net.taldatec.wet.liverdoctor_fat;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.taldatec.wet.liverdoctor_fat.tools.Utils;

/**
 * @名称：欢迎界面
 * @描述：动画、导航
 */
public class WelcomeActivity extends BaseActivity {

	private LinearLayout	linearLayout;

	private ImageView		imageView;

	/**
	 * Milliseconds used both as the fade length and as the delay before leaving the screen.
	 */
	private static final int	sleepTime	= 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findViewsInit();
	}

	private void findViewsInit() {
		linearLayout = (LinearLayout) findViewById(R.id.llayout_welcome);
		imageView = (ImageView) findViewById(R.id.iv_welcome);
		try {
			// If reading the version name fails, the error is only logged and this call stores no
			// new "newVersion".
			localSave("newVersion", getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageView.setImageResource(R.drawable.welcome);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(sleepTime);
		linearLayout.startAnimation(animation);

		new Thread(new Runnable() {
			public void run() {
				long start = System.currentTimeMillis();
				// costTime is measured right after start, so it is about 0 and the thread sleeps
				// nearly the full 2000 ms.
				long costTime = System.currentTimeMillis() - start;
				if (sleepTime - costTime > 0) {
					try {
						Thread.sleep(sleepTime - costTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				String newStr = localGet("newVersion");
				String oldStr = localGet("oldVersion");
				// The guide opens when no "oldVersion" is stored or it differs from the version
				// just saved; only a match goes straight to login.
				if (Utils.isEmpty(oldStr) || !newStr.equals(oldStr)) {
					startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
				} else {
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				}
				WelcomeActivity.this.finish();
			}
		}).start();
	}
}
