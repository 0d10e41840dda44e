/*
 * Builds a group-management screen: a list of groups, with a header holding two collapsible
 * contact lists (online and offline) and a footer button for adding a group. getGroup posts a
 * signed request with operate type 1041 and the current keyword. On success it records the ids and
 * counts of the entries whose id is "-2" and "-3", then chains getOnline and getOffLine, which
 * send type 1046 with those ids. It then refills the group list, leaving out id "-1". addGroup
 * posts type 1040 and reruns getGroup on success; the search box, the title menu and the delete
 * flag drive what is shown.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.ContactsAd;
import net.taldatec.wet.liverdoctor_fat.adapter.MyGroupAd;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.GroupMenu;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAc extends BaseActivity {

	/**
	 * Set to the newest instance in onCreate and reset to null in onDestroy.
	 */
	public static GroupAc ac = null; // 静态

	private FrameLayout flayout_view_title;
	private ListView lv_group;
	private EditText et_search;

	private TextView tv_online_num, tv_offline_num; // 在网/离网 人数
	private WrapListView lv_online, lv_offline; // 在网列表/离网列表
	private List<GroupManagerResponse.GroupManager> list;
	private MyGroupAd adGroup;

	private List<SilksResponse.Silk> lOn;
	private ContactsAd adOn;

	private List<SilksResponse.Silk> lOff;
	private ContactsAd adOff;

	/**
	 * Both stay empty until a getGroup response contains entries with id "-3" (onID) or "-2"
	 * (offID); if a later response lacks one, the previous value is kept and sent again.
	 */
	private String onID = "";
	private String offID = "";
	/**
	 * Sent as KEYWORD by all three list requests; it is updated by the search action and by every
	 * text change in et_search.
	 */
	private String keyword = "";
	/**
	 * True while delete mode is on; MyGroupAd's constructor receives only its value at that
	 * moment, which is false.
	 */
	public boolean delete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With ADJUST_PAN the window pans to keep the search field visible when the keyboard
		// opens, instead of being resized.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ac = this;

		setContentView(R.layout.ac_group);
		setTitles("分组管理");
		initView();
		// First load uses the empty keyword, so no search filter is sent.
		getGroup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ac = null;
	}

	void initView() {

		setRightIcon(R.drawable.btn_user_menu);
		View topView = getLayoutInflater().inflate(R.layout.layout_group_top,
				null);
		View bottomView = getLayoutInflater().inflate(
				R.layout.layout_group_bottom, null);

		et_search = (EditText) findViewById(R.id.et_search);

		// These views belong to the inflated header rather than to the activity layout, so they
		// are looked up through topView.
		tv_online_num = (TextView) topView.findViewById(R.id.tv_online_num);
		tv_offline_num = (TextView) topView.findViewById(R.id.tv_offline_num);

		lv_online = (WrapListView) topView.findViewById(R.id.lv_online);
		lv_offline = (WrapListView) topView.findViewById(R.id.lv_offline);

		flayout_view_title = (FrameLayout) findViewById(R.id.flayout_view_title);
		topView.findViewById(R.id.ll_online).setOnClickListener(this);
		topView.findViewById(R.id.ll_offline).setOnClickListener(this);
		bottomView.findViewById(R.id.btn_add_group).setOnClickListener(this);

		lv_group = (ListView) findViewById(R.id.lv_group);
		// Header and footer are added before setAdapter, which older Android versions require for
		// ListView headers.
		lv_group.addHeaderView(topView);
		lv_group.addFooterView(bottomView);

		list = new ArrayList<GroupManagerResponse.GroupManager>();
		// The adapter keeps this list reference, so later loads clear and refill it in place
		// instead of replacing it.
		adGroup = new MyGroupAd(this, list, delete, keyword); // 分组列表
		lv_group.setAdapter(adGroup);

		lOn = new ArrayList<SilksResponse.Silk>();
		adOn = new ContactsAd(this, lOn); // online list
		lv_online.setAdapter(adOn);
		lv_online
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes lOn directly, the same list adOn shows; the contact's
						// qid is passed to ChatActivity as "pid".
						SilksResponse.Silk data=lOn.get(position);
						startActivity(new Intent(GroupAc.this,ChatActivity.class).putExtra("pid", data.qid));
					}
				});

		lOff = new ArrayList<SilksResponse.Silk>();
		adOff = new ContactsAd(this, lOff); // offline list
		lv_offline.setAdapter(adOff);
		lv_offline
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {
						SilksResponse.Silk data=lOff.get(position);
						startActivity(new Intent(GroupAc.this,ChatActivity.class).putExtra("pid", data.qid));
					}
				});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isActionDone = false;
				// Only the keyboard's search action is handled and consumed; any other action
				// returns false so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// 当按了搜索之后关闭软件盘显示
					((InputMethodManager) et_search.getContext()
							.getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									GroupAc.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					// The keyword is read again at search time, and getGroup then refetches
					// everything with it, including both contact lists through the chained calls.
					keyword = et_search.getText().toString();
					StringBuffer stringBuffer = new StringBuffer();
					if (!TextUtils.isEmpty(keyword)) {
						stringBuffer.append(keyword);
					}

					getGroup();
					isActionDone = true;
				}

				return isActionDone;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override // 在输入字符前调用
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override // 每次字符串的变化都会促发这个方法
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override // 在输入字符后会调用
			public void afterTextChanged(Editable s) {
				// Every edit stores the keyword, but a request is only sent when the field becomes
				// empty. For example, typing "ab" sends nothing, and deleting back to "" reloads
				// with no filter.
				keyword = s.toString();
				if (TextUtils.isEmpty(keyword))
					getGroup();
			}
		});

	}

	/**
	 * 分组列表
	 */
	void getGroup() {
		// keys and values are parallel lists. The sign is computed over "KEY=value" strings for
		// the first seven pairs, for example "OPERATE_TYPE=1041". SIGN is appended only after
		// that, so it is never part of its own input, and then all eight pairs go into the JSON
		// body.
		try {
			// 显示加载过程
			if ((pd != null) && (!pd.isShowing()) && (!CommonData.isFresh)) {
				pd.show();
			}

			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();

			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			java.util.List<String> keys = new java.util.ArrayList<String>();
			// 添加请求参数
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("BEGIN");
			keys.add("SIZE");
			keys.add("KEYWORD");

			List<String> values = new java.util.ArrayList<String>();// 请求数据的值
			values.add("1041");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add("1");
			values.add("100");
			values.add(keyword);

			int size = keys.size();

			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = BaseActivity.getSign(array);

			keys.add("SIGN");
			values.add(signStr);

			// size was taken before SIGN was added, so size + 1 covers the SIGN pair as well.
			for (int i = 0; i < (size + 1); i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}

			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);

							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}

							TypeToken<BaseResponse<GroupManagerResponse>> typeToken = new TypeToken<BaseResponse<GroupManagerResponse>>() {
							};
							final BaseResponse<GroupManagerResponse> results = JsonUtils
									.fromJson(result, typeToken);

							if ((result == null) || (!results.isSuccess())) {
								// When the server reports failure, its DESCRIPTION text is shown
								// and no list is touched.
								showToast(results.DESCRIPTION);
							} else {

								// new Handler() binds to the looper of the thread delivering the
								// callback, and the UI update runs as a task posted there.
								Handler mHandler = new Handler();

								mHandler.post(new Runnable() {
									public void run() {

										// Scans GROUP for two entries: "-2" sets the offline count
										// and offID, and "-3" sets the online count and onID. This
										// must finish before getOnline and getOffLine run, because
										// they read those ids.
										for (int j = 0; j < results.RESULTLIST.GROUP
												.size(); j++) {
											if (results.RESULTLIST.GROUP.get(j).id
													.equals("-2")) {
												tv_offline_num
														.setText(results.RESULTLIST.GROUP
																.get(j).count);
												offID = results.RESULTLIST.GROUP
														.get(j).id;
											} else if (results.RESULTLIST.GROUP
													.get(j).id.equals("-3")) {
												tv_online_num
														.setText(results.RESULTLIST.GROUP
																.get(j).count);
												onID = results.RESULTLIST.GROUP
														.get(j).id;
											}
										}

										getOnline();
										getOffLine();

										// The group list is replaced in place with RESULT minus
										// any entry whose id is "-1", and the adapter is notified
										// only after the refill.
										list.clear();
										for (int i = 0; i < results.RESULTLIST.RESULT
												.size(); i++) {
											if (!"-1"
													.equals(results.RESULTLIST.RESULT
															.get(i).id)) {
												list.add(results.RESULTLIST.RESULT
														.get(i));
											}
										}

										adGroup.notifyDataSetChanged();
									}
								});
							}
						}

						// 请求失败的时候调用这个方法
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}
							// 显示错误消息
							showToast(strMsg);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取分组（类型用户）列表
	 */
	void getOnline() {
		// Loads the online contacts: it sends type 1046 with GROUPID set to onID and the current
		// keyword, signed the same way as getGroup, and replaces lOn with the returned RESULT
		// list.
		try {
			// 显示加载过程
			if ((pd != null) && (!pd.isShowing()) && (!CommonData.isFresh)) {
				pd.show();
			}

			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();

			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			java.util.List<String> keys = new java.util.ArrayList<String>();

			// 添加请求参数
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("GROUPID");
			keys.add("KEYWORD");

			List<String> values = new java.util.ArrayList<String>();// 请求数据的值

			values.add("1046");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(onID);
			values.add(keyword);

			int size = keys.size();

			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = BaseActivity.getSign(array);

			keys.add("SIGN");
			values.add(signStr);

			for (int i = 0; i < (size + 1); i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}

			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);

							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}

							// isFresh is cleared on both success and failure, so later loads show
							// the progress dialog again.
							if (CommonData.isFresh) {
								CommonData.isFresh = false;
							}

							TypeToken<BaseResponse<SilksResponse>> typeToken = new TypeToken<BaseResponse<SilksResponse>>() {
							};
							final BaseResponse<SilksResponse> results = JsonUtils
									.fromJson(result, typeToken);

							if ((result == null) || (!results.isSuccess())) {
								showToast(results.DESCRIPTION);
							} else {

								Handler mHandler = new Handler();
								mHandler.post(new Runnable() {
									public void run() { // 对UI控件进行更新
										// The contents are replaced rather than appended, so a
										// repeated search does not duplicate contacts.
										lOn.clear();
										lOn.addAll(results.RESULTLIST.RESULT);

										adOn.notifyDataSetChanged(); // 用来刷新页面内容
									}
								});
							}
						}

						// 请求失败的时候调用这个方法
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}

							if (CommonData.isFresh) {
								CommonData.isFresh = false;
							}

							// 显示错误消息
							showToast(strMsg);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取分组（类型用户）列表
	 */
	void getOffLine() {
		// Mirrors getOnline but sends offID and fills lOff and adOff; both requests can be in
		// flight at once after getGroup chains them.
		try {
			if ((pd != null) && (!pd.isShowing()) && (!CommonData.isFresh)) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);

			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			java.util.List<String> keys = new java.util.ArrayList<String>();

			// 添加请求参数
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("GROUPID");
			keys.add("KEYWORD");

			List<String> values = new java.util.ArrayList<String>();// 请求数据的值

			values.add("1046");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(offID);
			values.add(keyword);

			int size = keys.size();

			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = BaseActivity.getSign(array);

			keys.add("SIGN");
			values.add(signStr);

			for (int i = 0; i < (size + 1); i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}

			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);

							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}

							if (CommonData.isFresh) {
								CommonData.isFresh = false;
							}

							TypeToken<BaseResponse<SilksResponse>> typeToken = new TypeToken<BaseResponse<SilksResponse>>() {
							};
							final BaseResponse<SilksResponse> results = JsonUtils
									.fromJson(result, typeToken);

							if ((result == null) || (!results.isSuccess())) {
								showToast(results.DESCRIPTION);
							} else {

								Handler mHandler = new Handler();
								mHandler.post(new Runnable() {
									public void run() { // 对UI控件进行更新
										lOff.clear();
										lOff.addAll(results.RESULTLIST.RESULT);

										adOff.notifyDataSetChanged(); // 用来刷新页面内容
									}
								});
							}
						}

						// 请求失败的时候调用这个方法
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if ((pd != null) && (pd.isShowing())) {
								pd.dismiss();
							}

							if (CommonData.isFresh) {
								CommonData.isFresh = false;
							}

							// 显示错误消息
							showToast(strMsg);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新增分组
	 */
	private void addGroup(String group) {
		try {
			// When Utils.isEmpty reports the name empty, only a prompt toast is shown and no
			// request is sent.
			if (Utils.isEmpty(group)) {
				showToast("请输入分组名称");
			} else {
				// 显示加载过程
				if ((pd != null) && (!pd.isShowing()) && (!CommonData.isFresh)) {
					pd.show();
				}

				FinalHttp ft = new FinalHttp(this);
				AjaxParams params = new AjaxParams();

				BaseBean request = new BaseBean();// 基础数据
				JSONObject jsonObject = new JSONObject();

				java.util.List<String> keys = new java.util.ArrayList<String>();

				// 添加请求参数
				keys.add("OPERATE_TYPE");
				keys.add("TIMESTAMP");
				keys.add("UID");
				keys.add("TOKEN");
				keys.add("NAME");

				List<String> values = new java.util.ArrayList<String>();// 请求数据的值
				// Type 1040 with the name as NAME, signed over the first five pairs before SIGN is
				// appended.
				values.add("1040");
				values.add(request.TIMESTAMP);
				values.add(localGet("UID"));
				values.add(localGet("TOKEN"));
				values.add(group);
				int size = keys.size();
				String[] array = new String[size];
				for (int i = 0; i < size; i++) {
					array[i] = keys.get(i) + "=" + values.get(i);
				}
				String signStr = BaseActivity.getSign(array);

				keys.add("SIGN");
				values.add(signStr);

				for (int i = 0; i < (size + 1); i++) {
					jsonObject.put(keys.get(i), values.get(i));
				}

				params.puts(jsonObject.toString());
				ft.post(
						"http://api.example/gyh_zfg/bas/zfg/front/getInfo",
						params, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);

								if ((pd != null) && (pd.isShowing())) {
									pd.dismiss();
								}

								TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
								};
								final BaseResponse<BaseResponse> results = JsonUtils
										.fromJson(result, typeToken);

								// On success getGroup reruns so the new group appears; the
								// server's DESCRIPTION toast is shown whether or not the call
								// succeeded.
								if ((result != null) && (results.isSuccess())) {

									Handler mHandler = new Handler();

									mHandler.post(new Runnable() {
										public void run() {
											getGroup();
										}
									});
								}

								showToast(results.DESCRIPTION);
							}

							// 请求失败的时候调用这个方法
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if ((pd != null) && (pd.isShowing())) {
									pd.dismiss();
								}
								// 显示错误消息
								showToast(strMsg);
							}
						});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// In delete mode a title tap leaves it, restores the menu icon and redraws the groups.
		// Otherwise GroupMenu opens on the title: type 1 opens the add-group dialog, and type 2
		// turns on delete mode with a "完成" label.
		case R.id.flayout_view_title:
			if (delete) {
				setRightIcon(R.drawable.btn_user_menu);
				delete = false;
				adGroup.notifyDataSetChanged();
			} else {
				new GroupMenu(GroupAc.this, flayout_view_title,
						new GroupMenu.BackListener() {
							@Override
							public void back(int type) {
								if (type == 1) {
									showEditDialog();
								} else if (type == 2) { // 删除分组
									setRightMenu("完成");
									delete = true;
									adGroup.notifyDataSetChanged();
								}
							}
						});
			}
			break;
		case R.id.btn_add_group:
			showEditDialog();
			break;
		case R.id.ll_online:
			// Each header row toggles its list between GONE and VISIBLE, switching the arrow
			// drawable to match, so the collapsed state lives only in the view visibility.
			if (lv_online.getVisibility() == View.GONE) {
				tv_online_num.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_up2x, 0);
				lv_online.setVisibility(View.VISIBLE);
			} else {
				tv_online_num.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_down2x, 0);
				lv_online.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_offline:
			if (lv_offline.getVisibility() == View.GONE) {
				tv_offline_num.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_up2x, 0);
				lv_offline.setVisibility(View.VISIBLE);
			} else {
				tv_offline_num.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_down2x, 0);
				lv_offline.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Shows a dialog holding a fresh EditText. The positive button passes the trimmed text to
	 * addGroup, and the negative button has no listener, so it only dismisses.
	 */
	public void showEditDialog() {
		final EditText editText = new EditText(GroupAc.this);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(
				GroupAc.this);
		inputDialog.setTitle("请输入分组名称").setView(editText)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						addGroup(editText.getText().toString().trim());
					}
				}).show();
	}
}
