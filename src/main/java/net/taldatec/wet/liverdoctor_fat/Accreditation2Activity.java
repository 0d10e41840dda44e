/*
 * Doctor version of the qualification form. It keeps the base form and submit flow but creates the
 * account in the same request from the phone, verification code and password in the Intent, with
 * the password RSA-encrypted before signing.
 */
package net.taldatec.wet.liverdoctor_fat;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.utils.RSATools;

/**
 * 医生注册：填写资质认证后连同注册页的手机号、验证码和密码一起注册
 */
public class Accreditation2Activity extends Accreditation1Activity {

	public Accreditation2Activity() {
		title = "医生认证";
	}

	@Override
	protected boolean addAccount(List<String> keys, List<String> values) {
		keys.add("USERNAME");
		keys.add("PWD");
		keys.add("THREEID");
		keys.add("THREETYPE");
		keys.add("CODE");
		keys.add("ROLE");
		keys.add("STEP");
		values.add(getIntent().getStringExtra("nameStr"));
		values.add(RSATools.strRSA2(getIntent().getStringExtra("pwdStr")));
		values.add("");
		values.add("");
		values.add(getIntent().getStringExtra("codeStr"));
		values.add("3");
		values.add("1");
		return true;
	}
}
