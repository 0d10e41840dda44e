/*
 * Shows and drives the invitation status of three roles (physician, nutritionist and exercise
 * specialist) for the record whose id arrives in the intent. Tapping a role's row opens InviteAc
 * with a type code and that id. Each time the screen resumes, getPeople posts UID, TOKEN and the
 * id as RID, then rewrites each row's text and clickability from the returned status. The locally
 * stored ROLE hides one of the three rows.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.InvitePeopleResonse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建处方
 */
public class AddPeopleAc extends BaseActivity {
	private TextView tv_doc, tv_sport, tv_food;
	/**
	 * id is sent as RID in getPeople and forwarded as the "id" extra to InviteAc.
	 */
	private String id = "", cid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_people);
		// If the extra is missing, id is null, and org.json's put then drops RID from the request
		// instead of sending a value.
		id = getIntent().getStringExtra("id");
		cid = getIntent().getStringExtra("cid");
		setTitles("创建处方");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the statuses every time this screen
		// returns to the foreground, for example after InviteAc closes.
		getPeople();
	}

	/** 初始下View */
	void initView() {
		tv_doc = (TextView) findViewById(R.id.tv_doc);
		tv_sport = (TextView) findViewById(R.id.tv_sport);
		tv_food = (TextView) findViewById(R.id.tv_food);

		findViewById(R.id.ll_doc).setOnClickListener(this);
		findViewById(R.id.ll_sport).setOnClickListener(this);
		findViewById(R.id.ll_food).setOnClickListener(this);

		// ROLE "1" hides the food row, "2" the sport row and "3" the doc row; any other value
		// leaves all three visible. Each hidden row's InviteAc type code equals that ROLE value.
		if ("1".equals(localGet("ROLE"))) {
			findViewById(R.id.ll_food).setVisibility(View.GONE);
		} else if ("2".equals(localGet("ROLE"))) {
			findViewById(R.id.ll_sport).setVisibility(View.GONE);
		} else if ("3".equals(localGet("ROLE"))) {
			findViewById(R.id.ll_doc).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each row uses its own type and request code: doc sends "3" with 1001, sport "2" with
		// 1002, food "1" with 1003.
		switch (v.getId()) {
		case R.id.ll_doc:
			startActivityForResult(new Intent(this, InviteAc.class).putExtra("type", "3").putExtra("id", id), 1001);
			break;
		case R.id.ll_sport:
			startActivityForResult(new Intent(this, InviteAc.class).putExtra("type", "2").putExtra("id", id), 1002);
			break;
		case R.id.ll_food:
			startActivityForResult(new Intent(this, InviteAc.class).putExtra("type", "1").putExtra("id", id), 1003);
			break;
		}
	}

	/** 获取角色 信息 */
	void getPeople() {
		try {
			// The progress dialog opens only if it exists, is not already showing and
			// CommonData.isFresh is false.
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("OPERATE_TYPE", "40001");
			jsonObject.put("UID", localGet("UID"));
			jsonObject.put("TOKEN", localGet("TOKEN"));
			jsonObject.put("RID", id);
			ft.postZFG(jsonObject, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(final String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// The anonymous TypeToken subclass keeps the generic type, so the JSON parses
					// into BaseResponse<InvitePeopleResonse>.
					TypeToken<BaseResponse<InvitePeopleResonse>> typeToken = new TypeToken<BaseResponse<InvitePeopleResonse>>(){};
					final BaseResponse<InvitePeopleResonse> results = JsonUtils.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {// 更新界面
									@Override
									public void run() {
										// Each role's status works the same way: "0" shows a
										// waiting-for-confirmation text with the name and disables
										// the row; "1" shows the name and disables it; "2" shows
										// an invitation-failed text and re-enables the row so it
										// can be invited again. Any other status leaves the row as
										// it was.
										if ("0".equals(results.RESULTLIST.ysmap.status)) {
											tv_doc.setText("等待" + results.RESULTLIST.ysmap.realname + "医师确认");
											findViewById(R.id.ll_doc).setEnabled(false);
										} else if ("1".equals(results.RESULTLIST.ysmap.status)) {
											tv_doc.setText(results.RESULTLIST.ysmap.realname);
											findViewById(R.id.ll_doc).setEnabled(false);
										} else if ("2".equals(results.RESULTLIST.ysmap.status)) {
											tv_doc.setText("邀请失败");
											findViewById(R.id.ll_doc).setEnabled(true);
										}

										if ("0".equals(results.RESULTLIST.yymap.status)) {
											tv_food.setText("等待" + results.RESULTLIST.yymap.realname + "营养师确认");
											findViewById(R.id.ll_food).setEnabled(false);
										} else if ("1".equals(results.RESULTLIST.yymap.status)) {
											tv_food.setText(results.RESULTLIST.yymap.realname);
											findViewById(R.id.ll_food).setEnabled(false);
										} else if ("2".equals(results.RESULTLIST.yymap.status)) {
											tv_food.setText("邀请失败");
											findViewById(R.id.ll_food).setEnabled(true);
										}

										if ("0".equals(results.RESULTLIST.ydmap.status)) {
											tv_sport.setText("等待" + results.RESULTLIST.ydmap.realname + "运动师确认");
											findViewById(R.id.ll_sport).setEnabled(false);
										} else if ("1".equals(results.RESULTLIST.ydmap.status)) {
											tv_sport.setText(results.RESULTLIST.ydmap.realname);
											findViewById(R.id.ll_sport).setEnabled(false);
										} else if ("2".equals(results.RESULTLIST.ydmap.status)) {
											tv_sport.setText("邀请失败");
											findViewById(R.id.ll_sport).setEnabled(true);
										}
									}
								});
					} else {
						// When the server rejects the request, its DESCRIPTION text is shown as a
						// toast.
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			default:
				break;
			}
		}
	}
}
