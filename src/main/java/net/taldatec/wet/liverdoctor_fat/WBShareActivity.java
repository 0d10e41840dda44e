/*
 * Subclass of Umeng's WBShareCallBackActivity with no members; all behaviour is inherited.
 */
package net.taldatec.wet.liverdoctor_fat;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
