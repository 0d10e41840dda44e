/*
 * Shows one patient's profile and sends taps on its rows to other screens or to a signed delete
 * request. onCreate reads "uid" from the launching intent, and initView binds the views and then
 * calls getSilkInfo. getSilkInfo posts operate type 1092 and, on success, fills pid, chatID,
 * groupid and threeid plus the header views; onClick later passes these fields as intent extras.
 * The group picker returns a new gid through onActivityResult under request code 0. delete posts
 * operate type 1050 and, on success, hands the caller's "index" extra back with RESULT_OK.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.briefing.BriefingAc;
import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.home.NewsDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.CaseLogAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.HistoryAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.ReportActivity;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.sport.SportPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.BodyAsmAc;
import net.taldatec.wet.liverdoctor_fat.user.MyPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.SelectGroupActivity;
import net.taldatec.wet.liverdoctor_fat.view.ChooseDialog;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;
import net.taldatec.wet.liverdoctor_fat.view.UserInfoMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAc extends BaseActivity {
	private CircularImage  iv_head;
	private ImageView iv_menu;
	private TextView tv_name;
	private TextView tv_age;
	private TextView tv_birthday;
	private TextView tv_weight;
	private TextView tv_bmi;
	/**
	 * uid comes from the intent; pid, groupid and chatID stay empty and threeid stays null until
	 * getSilkInfo succeeds.
	 */
	private String uid="";
	private String pid="";
	private String groupid="";
	private String chatID="";
	private String threeid;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_info);
		// If the caller sent no "uid" extra this becomes null, and null is then sent as USERID and
		// DID.
		uid=getIntent().getStringExtra("uid");
		initView();
	}
	void initView(){
		iv_head=(CircularImage) findViewById(R.id.iv_head);
		iv_menu=(ImageView) findViewById(R.id.iv_menu);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_age=(TextView) findViewById(R.id.tv_age);
		tv_birthday=(TextView) findViewById(R.id.tv_birthday);
		tv_weight=(TextView) findViewById(R.id.tv_weight);
		tv_bmi=(TextView) findViewById(R.id.tv_bmi);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_menu).setOnClickListener(this);
		findViewById(R.id.tv_report).setOnClickListener(this);
		findViewById(R.id.tv_base).setOnClickListener(this);
		findViewById(R.id.tv_silk).setOnClickListener(this);
		findViewById(R.id.tv_log).setOnClickListener(this);
		findViewById(R.id.tv_jianbao).setOnClickListener(this);
		findViewById(R.id.tv_fenzu).setOnClickListener(this);
		findViewById(R.id.tv_yinshi).setOnClickListener(this);
		findViewById(R.id.tv_yundong).setOnClickListener(this);
		findViewById(R.id.tv_cheng).setOnClickListener(this);
		findViewById(R.id.tv_chart).setOnClickListener(this);
		// Called last, because its success handler writes into the views bound above.
		getSilkInfo();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the group picker (request code 0) replaces groupid, so the
		// next tap on the group row opens the picker with the new gid.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			groupid = data.getStringExtra("gid");
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_fenzu://分组
			// Request code 0 must match the check in onActivityResult.
			startActivityForResult(
					new Intent(this, SelectGroupActivity.class)
					.putExtra("uid", uid)
					.putExtra("gid", groupid), 0);
			break;
		case R.id.tv_jianbao://简报
			// pid and chatID are empty strings here if the profile has not loaded yet.
			startActivity(
					new Intent(this, BriefingAc.class)
					.putExtra("id", uid)
					.putExtra("pid", pid)
					.putExtra("cid", chatID));
			break;
		case R.id.tv_cheng://称
			startActivity(
					new Intent(this, BodyAsmAc.class)
					.putExtra("id", uid));
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_report:
			startActivity(new Intent(this, ReportActivity.class));
			break;
		case R.id.iv_menu:
			new UserInfoMenu(this, iv_menu, new UserInfoMenu.BackListener() {
				@Override
				public void back(int type) {
					if (type==1) {
					}else if (type==2) {
						new ChooseDialog(UserInfoAc.this,
								"屏蔽后当前用户发送消息将不会为您做任何推送及提示，您是否屏蔽改用户",
								new ChooseDialog.OnBackListener() {
							@Override
							public void back() {
							}	
						}).show();;
					}else if (type==3) {
						// Type 3 confirms first; the two-button dialog is dismissed before delete
						// starts its request.
						showAskDialog("您确定删除此患者信息？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (twoBtnDialog!=null) twoBtnDialog.dismiss();
								delete();
							}
						});
					}
				}
			});
			break;
		case R.id.tv_base:
			// threeid is concatenated as is, so before the profile loads the URL ends with the
			// text null.
			String url="http://www.service.example:70/public/userinfo/index.xhtm?source=app&uid="+threeid;
			startActivity(
					new Intent(this, NewsDetailsActivity.class)
					.putExtra("url", url));
			break;
		case R.id.tv_silk://绿丝带
			startActivity(
					new Intent(this, HistoryAc.class)
					.putExtra("id", threeid));
			break;
		case R.id.tv_log://日志
			startActivity(
					new Intent(this, CaseLogAc.class)
					.putExtra("id", threeid));
			break;
		case R.id.tv_yinshi://饮食
			startActivity(
					new Intent(this, MyPlanAc.class)
					.putExtra("id", uid));
			break;
		case R.id.tv_yundong:
			startActivity(
					new Intent(this, SportPlanAc.class)
					.putExtra("id", uid));
			break;
		case R.id.tv_chart:
			// If the launching intent carried flag=true, finishing pops back to the previous
			// screen instead of opening a new chart screen.
			if (getIntent().getBooleanExtra("flag", false)) {
				finish();
			}else {
				// The name extra is read from tv_name, so it is empty or the layout's text until
				// the profile loads.
				startActivity(
						new Intent(this, ChartAc.class)
						.putExtra("cid", chatID)
						.putExtra("type", "1")
						.putExtra("name", tv_name.getText().toString().trim()));
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a signed request for the patient's profile and, on success, stores the ids that the
	 * row handlers pass to other screens.
	 */
	private void getSilkInfo() {
		try {
			// The progress dialog opens only if it exists, is not already showing and
			// CommonData.isFresh is false; both callbacks dismiss it.
			if (pd!=null&&!pd.isShowing()&&!CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft=new FinalHttp(this);
			AjaxParams params=new AjaxParams();
			BaseBean request=new BaseBean();
			JSONObject jsonObject = new JSONObject();
			// KeyList and ValueList are paired by index, so the two lists must stay in the same
			// order and have the same length.
			List<String> KeyList=new ArrayList<String>();
			KeyList.add("OPERATE_TYPE");
			KeyList.add("TIMESTAMP");
			KeyList.add("UID");
			KeyList.add("TOKEN");
			KeyList.add("USERID");
			KeyList.add("ROLE");
			List<String> ValueList=new ArrayList<String>();
			ValueList.add("1092");
			ValueList.add(request.TIMESTAMP);
			ValueList.add(localGet("UID"));
			ValueList.add(localGet("TOKEN"));
			ValueList.add(uid);
			ValueList.add("1");
			int i = 0;
			int size = KeyList.size();
			String[] sortStr = new String[size];
			for(i=0;i<size;i++){
				// Only the first six pairs are signed, for example "OPERATE_TYPE=1092" and
				// "ROLE=1"; SIGN is not yet in the lists at this point.
				sortStr[i] = KeyList.get(i)+"="+ValueList.get(i);
			}
			String signStr = getSign(sortStr);
			// SIGN is appended after signing so the signature does not cover itself; the loop
			// below runs to size+1, which is 7, to include it.
			KeyList.add("SIGN");
			ValueList.add(signStr);
			for (i = 0; i < size+1; i++) {
				jsonObject.put(KeyList.get(i),ValueList.get(i));
			}
			// The whole JSON object is sent as one string parameter.
			params.puts(jsonObject.toString());
			ft.post("http://api.service.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<SilksResponse.Silk>> typeToken=new TypeToken<BaseResponse<SilksResponse.Silk>>() {};
					final BaseResponse<SilksResponse.Silk> results=JsonUtils.fromJson(result, typeToken);
					// results comes from parsing result, and the check requires the server's
					// success flag before any field of RESULTLIST is read.
					if (result!=null&&results.isSuccess()) {
						// The view and field updates are posted to the message queue of the thread
						// that runs this callback.
						new Handler().post(new Runnable() {
							public void run() {
								pid=results.RESULTLIST.qid;
								chatID=results.RESULTLIST.chatid;
								groupid=results.RESULTLIST.group_id;
								threeid=results.RESULTLIST.threeid;
								// headimg is joined to the API host, so it is taken to be a path.
								AsynImageRequest.loadImage(true, UserInfoAc.this,iv_head, "http://api.service.example"+results.RESULTLIST.headimg);
								tv_name.setText(results.RESULTLIST.realname);
								tv_age.setText("年龄："+results.RESULTLIST.age);
								// A sex value of 1 shows 男, and every other value shows 女.
								tv_birthday.setText("性别："+(results.RESULTLIST.sex==1?"男":"女"));
								tv_weight.setText(results.RESULTLIST.weight+"kg");
								tv_bmi.setText(results.RESULTLIST.bmi);
								
							}
						});
					}else {
						// The server's DESCRIPTION is shown when the success flag is not set.
						showToast(results.DESCRIPTION);
					}
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
					// strMsg is the failure message passed by the HTTP layer.
					showToast(strMsg);
				}
			});
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the signed delete request for this patient, with DID set to uid and TYPE set to 1,
	 * under operate type 1050.
	 */
	void delete(){
		try {
			if (pd!=null&&!pd.isShowing()&&!CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft=new FinalHttp(this);
			AjaxParams params=new AjaxParams();
			BaseBean request=new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> KeyList=new ArrayList<String>();
			KeyList.add("OPERATE_TYPE");
			KeyList.add("TIMESTAMP");
			KeyList.add("UID");
			KeyList.add("TOKEN");
			KeyList.add("DID");
			KeyList.add("TYPE");
			List<String> ValueList=new ArrayList<String>();
			ValueList.add("1050");
			ValueList.add(request.TIMESTAMP);
			ValueList.add(localGet("UID"));
			ValueList.add(localGet("TOKEN"));
			ValueList.add(uid);
			ValueList.add("1");
			int i = 0;
			int size = KeyList.size();
			String[] sortStr = new String[size];
			// Signs the same six-pair way as getSilkInfo; SIGN is added after getSign returns.
			for(i=0;i<size;i++){
				sortStr[i] = KeyList.get(i)+"="+ValueList.get(i);
			}
			String signStr = getSign(sortStr);
			KeyList.add("SIGN");
			ValueList.add(signStr);
			for (i = 0; i < size+1; i++) {
				jsonObject.put(KeyList.get(i),ValueList.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.service.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<BaseResponse>> typeToken=new TypeToken<BaseResponse<BaseResponse>>() {};
					final BaseResponse<BaseResponse> results=JsonUtils.fromJson(result, typeToken);
					if (result!=null&&results.isSuccess()) {
						Intent intent=new Intent();
						// The caller's "index" extra, or -1 if it was absent, is returned so the
						// caller can find the entry that was removed.
						intent.putExtra("index",getIntent().getIntExtra("index", -1));
						setResult(RESULT_OK,intent);
						finish();
					}
					// The DESCRIPTION toast is shown in both branches, including after finish has
					// been called.
					showToast(results.DESCRIPTION);
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
					// On failure the screen stays open and only the message is shown.
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
