// Stand-in for the Umeng social SDK's WBShareCallBackActivity: the screen Weibo returns to after a share; with no Weibo app here it has nothing to do.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
