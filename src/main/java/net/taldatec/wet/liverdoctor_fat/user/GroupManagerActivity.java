/*
 * Lists the user's groups with paging and pull-to-refresh, and lets the user add a group or rename
 * one through a text dialog. getGroups, addGroup and updateGroup build their requests the same
 * way. Each fills parallel key and value lists, has getSign compute SIGN from "KEY=value" strings
 * of every field, and posts the result as JSON. They differ only in the operation code and their
 * extra fields. A successful add or rename sets begin to 1 and calls getGroups, so the list is
 * reloaded from the first page. The add button opens an empty dialog, and tapping a row opens the
 * same dialog tied to that group's id.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterGroupManager;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分组管理
 */
public class GroupManagerActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Page number sent as BEGIN and starting at 1; refresh and a successful add or rename reset
	 * it, load more adds one, and a failed list load steps it back.
	 */
	private int begin = 1;
	private DelSlideListView2 xListView;
	private AdapterGroupManager adapterGroupManager;
	private List<GroupManagerResponse.GroupManager> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_group_manager);

		findViewsInit();
		getGroups();
	}

	private void findViewsInit() {
		setTitles("分组管理");
		// RESULT_OK is set at once, so the calling screen receives it however this one is left,
		// whether or not any group changed.
		setResult(RESULT_OK);
		// The activity is the click listener; onClick passes the view to BaseActivity first and
		// then handles the add button.
		findViewById(R.id.btn_group_manager_add).setOnClickListener(this);
		xListView = ((DelSlideListView2) findViewById(R.id.xlv_group_manager));
		list = new ArrayList<GroupManagerResponse.GroupManager>();
		adapterGroupManager = new AdapterGroupManager(GroupManagerActivity.this, list);
		xListView.setAdapter(adapterGroupManager);
		xListView.setEmptyView(findViewById(R.id.tv_group_manager_no_data));
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * 获取分组
	 */
	private void getGroups() {
		try {
			// The dialog is skipped for pull refresh and load more, which set CommonData.isFresh
			// before calling here.
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(GroupManagerActivity.this);
			AjaxParams params = new AjaxParams();

			BaseBean request = new BaseBean();

			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("BEGIN");
			keys.add("SIZE");
			List<String> values = new ArrayList<String>();
			values.add("1041");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(String.valueOf(begin));
			values.add("10");

			// size is read before SIGN is added, so the signature covers just these six fields,
			// e.g. "BEGIN=1" and "SIZE=10".
			int size = keys.size();
			String[] array = new String[size];
			// 拼接参与签名的参数
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(array);
			keys.add("SIGN");
			values.add(signStr);
			// size + 1 reaches the SIGN pair too, giving seven JSON fields.
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());

			ft.post("http://service.example/api/bas/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// The flag is cleared on success and on failure alike, so the next plain
					// request shows the dialog again.
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}

					TypeToken<BaseResponse<GroupManagerResponse>> typeToken = new TypeToken<BaseResponse<GroupManagerResponse>>() {
					};
					final BaseResponse<GroupManagerResponse> results = JsonUtils.fromJson(result, typeToken);

					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								showGroups(results);
							}
						});
					} else {
						// Rolls back the page that load more moved to, e.g. from 3 to 2, keeping
						// the counter on the last page that loaded; it never drops below 1.
						if (begin > 1) {
							begin--;
						}
						onLoad(false, 0, xListView);
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}
					if (begin > 1) {
						begin--;
					}
					onLoad(false, 0, xListView);
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showGroups(BaseResponse<GroupManagerResponse> results) {
		try {
			onLoad(true, results.RESULTLIST.RESULT.size(), xListView);

			// Page 1 clears the list first, so a refresh or a reload after adding or renaming
			// shows a fresh first page instead of duplicates.
			if (begin == 1) {
				list.clear();
			}
			list.addAll(results.RESULTLIST.RESULT);
			adapterGroupManager.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加分组
	 */
	private void addGroup(String str) {
		try {
			// A name that Utils.isEmpty reports as empty gets a toast and no request. The dialog
			// trims the text before passing it here.
			if (Utils.isEmpty(str)) {
				showToast("请输入分组名称");
			} else {
				// The dialog is skipped while CommonData.isFresh is still set by a pull gesture
				// that hasn't finished.
				if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
					pd.show();
				}
				FinalHttp ft = new FinalHttp(this);
				AjaxParams params = new AjaxParams();

				BaseBean request = new BaseBean();

				JSONObject jsonObject = new JSONObject();
				List<String> keys = new ArrayList<String>();
				keys.add("OPERATE_TYPE");
				keys.add("TIMESTAMP");
				keys.add("UID");
				keys.add("TOKEN");
				keys.add("NAME");
				List<String> values = new ArrayList<String>();
				values.add("1040");
				values.add(request.TIMESTAMP);
				values.add(localGet("UID"));
				values.add(localGet("TOKEN"));
				values.add(str);

				// Five fields are signed, NAME among them, so a name such as "Friends" adds
				// "NAME=Friends" to the signed strings.
				int size = keys.size();
				String[] array = new String[size];
				// 拼接参与签名的参数
				for (int i = 0; i < size; i++) {
					array[i] = keys.get(i) + "=" + values.get(i);
				}
				String signStr = getSign(array);
				keys.add("SIGN");
				values.add(signStr);
				// size + 1 includes the appended SIGN pair.
				for (int i = 0; i < size + 1; i++) {
					jsonObject.put(keys.get(i), values.get(i));
				}
				params.puts(jsonObject.toString());

				ft.post("http://service.example/api/bas/front/getInfo", params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}

						// Only isSuccess and DESCRIPTION are read from this reply; the nested type
						// is never used.
						TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
						};
						final BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);

						if (result != null && results.isSuccess()) {
							// A successful add sets begin to 1 and calls getGroups, which clears
							// the list and fills it with the first page.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									// 添加成功刷新页面
									begin = 1;
									getGroups();
								}
							});
						}
						// The server's DESCRIPTION is shown on success and on refusal alike. This
						// callback leaves CommonData.isFresh alone.
						showToast(results.DESCRIPTION);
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
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改分组
	 */
	private void updateGroup(String id, String str) {
		try {
			// The same empty-name check as addGroup applies before any request is sent.
			if (Utils.isEmpty(str)) {
				showToast("请输入分组名称");
			} else {
				if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
					pd.show();
				}
				final FinalHttp ft = new FinalHttp(this);
				AjaxParams params = new AjaxParams();

				BaseBean request = new BaseBean();

				JSONObject jsonObject = new JSONObject();
				List<String> keys = new ArrayList<String>();
				keys.add("OPERATE_TYPE");
				keys.add("TIMESTAMP");
				keys.add("UID");
				keys.add("TOKEN");
				keys.add("NAME");
				// ID names the group being renamed; it is the id captured from the tapped row.
				keys.add("ID");
				List<String> values = new ArrayList<String>();
				values.add("1042");
				values.add(request.TIMESTAMP);
				values.add(localGet("UID"));
				values.add(localGet("TOKEN"));
				values.add(str);
				values.add(id);

				// Six fields are signed here, NAME and ID included, before SIGN is appended.
				int size = keys.size();
				String[] array = new String[size];
				// 拼接参与签名的参数
				for (int i = 0; i < size; i++) {
					array[i] = keys.get(i) + "=" + values.get(i);
				}
				String signStr = getSign(array);
				keys.add("SIGN");
				values.add(signStr);
				for (int i = 0; i < size + 1; i++) {
					jsonObject.put(keys.get(i), values.get(i));
				}
				params.puts(jsonObject.toString());

				ft.post("http://service.example/api/bas/front/getInfo", params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}

						TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
						};
						final BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);

						// On success the page resets to 1 and the list reloads, so the new name
						// shows after the first page returns.
						if (result != null && results.isSuccess()) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									// 修改成功刷新页面
									begin = 1;
									getGroups();
								}
							});
						}
						showToast(results.DESCRIPTION);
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
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输入弹框
	 */
	public void showEditDialog() {
		// Each call creates a new EditText, so no text carries over between dialogs. Cancel just
		// closes the dialog.
		final EditText editText = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入分组名称").setView(editText).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addGroup(editText.getText().toString().trim());
					}
				}).show();
	}

	/**
	 * 修改弹框
	 */
	public void showEditDialog(final String id) {
		// The rename dialog also starts empty rather than showing the current name. The final id
		// is captured for the confirm handler.
		final EditText editText = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入分组名称").setView(editText).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateGroup(id, editText.getText().toString().trim());
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the add button is handled here; any other id has already been passed to
		// BaseActivity by super.onClick.
		switch (v.getId()) {
		case R.id.btn_group_manager_add:
			showEditDialog();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's group supplies the id that the rename dialog will send.
		final GroupManagerResponse.GroupManager groupManager = (GroupManagerResponse.GroupManager) parent.getItemAtPosition(position);
		showEditDialog(groupManager.id);
	}

	@Override
	public void onRefresh() {
		// Setting the flag before the call keeps getGroups from showing the progress dialog during
		// a pull refresh.
		CommonData.isFresh = true;
		begin = 1;
		getGroups();
	}

	@Override
	public void onLoadMore() {
		// The page moves forward before the request; if the load fails, the callbacks step it
		// back.
		CommonData.isFresh = true;
		begin++;
		getGroups();
	}

}
