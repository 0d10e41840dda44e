/*
 * A fragment that shows a list of server-side groups with a signed contact list beneath it,
 * filters both by a search keyword, adds groups through a dialog and toggles an edit mode from the
 * title bar. On the first onCreateView it builds the views, then calls getGroup and getAll. Each
 * of these sends a signed JSON request and, on success, refills list or lContacts and refreshes
 * the matching adapter. The search listeners and addGroup call the same loaders again. The keyword
 * field, the progress dialog pd and the global CommonData.isFresh flag are shared by every
 * request.
 */
package net.taldatec.wet.liverdoctor_fat.tel_book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.BaseFragmentActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.MyGroupAdNew;
import net.taldatec.wet.liverdoctor_fat.adapter.PinyinAdapter;
import net.taldatec.wet.liverdoctor_fat.adapter.PinyinAdapterF;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FriendResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.EditDialog;
import net.taldatec.wet.liverdoctor_fat.view.MyEListView;

import org.json.JSONException;
import org.json.JSONObject;

public class TelBookFragment extends BaseFragment {
	private View view;
	private ListView lvGroup;
	/**
	 * 是否删除
	 */
	public boolean delete = false;
	private View topView;
	private MyGroupAdNew adGroup;
	private List<GroupManagerResponse.GroupManager> list;
	private EditText et_search;
	private LinearLayout llayoutAdd;
	private TextView tvAdd;
	/**
	 * Current search text, updated by both search listeners and sent as KEYWORD by getGroup and
	 * getAll.
	 */
	private String keyword = "";
	/**
	 * Both search listeners reload only while this equals "user", which is its starting value.
	 */
	private String flag = "user";
	/**
	 * Static handle to the live fragment: set in onCreate and cleared in onDestroy, so it is null
	 * outside that span.
	 */
	public static TelBookFragment instance;
	public List<FriendResponse.Friend> listF;
	private PinyinAdapterF adapterF;
	private MyEListView eListView;
	private PinyinAdapter adapter;
	/**
	 * Backing list for the PinyinAdapter in the footer's expandable list; getAll clears and
	 * refills it.
	 */
	private List<SilksResponse.Silk> lContacts;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the host activity with the App singleton.
		App.getInstance().addActivity(getActivity());
		instance=this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance=null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The view is cached, so inflation and the first two loads happen once per fragment
		// instance; later calls reuse the same tree.
		if(view == null) {
			view = inflater.inflate(R.layout.activity_tel_book, null);
			findViewsInit(view);
			getGroup();
			getAll();
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned again.
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);

		return view;
	}


	private void findViewsInit(View view) {
		setTitles(view, "患者管理");
		setRightMenu(view, "编辑");
		// INVISIBLE hides the back icon but keeps its space in the title bar, unlike GONE.
		view.findViewById(R.id.iv_view_title_back).setVisibility(View.INVISIBLE);

		lvGroup = (ListView) view.findViewById(R.id.lv_group);
		list = new ArrayList<>();
		listF = new ArrayList<>();

		et_search = (EditText) view.findViewById(R.id.et_search);

		// The header holds the tvAdd link, and the footer holds the llayoutAdd row plus the
		// contact list, so contacts scroll below the groups inside one ListView.
		topView = activity.getLayoutInflater().inflate(R.layout.view_tel_book_head, null);
		View bottomView = activity.getLayoutInflater().inflate(R.layout.view_tel_book_foot, null);

		llayoutAdd = (LinearLayout) bottomView.findViewById(R.id.llayout_tel_book_add);
		llayoutAdd.setOnClickListener(TelBookFragment.this);
		tvAdd = (TextView) topView.findViewById(R.id.tv_tel_book_add);
		tvAdd.setOnClickListener(TelBookFragment.this);

		eListView = (MyEListView) bottomView.findViewById(R.id.elist);

		// Header and footer are added before setAdapter, the order older Android releases require.
		lvGroup.addHeaderView(topView);
		lvGroup.addFooterView(bottomView);

		// The adapter holds this same list instance; getGroup clears and refills it in place and
		// then notifies, so the field must not be reassigned.
		adGroup = new MyGroupAdNew(getActivity(), list, delete, keyword);
		lvGroup.setAdapter(adGroup);

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key hides the keyboard, stores the typed text in keyword and reloads
				// both lists with it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { //修改回车键功能
					// 先隐藏键盘
					((InputMethodManager) et_search.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(activity.getCurrentFocus().
									getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					//刷新UI
					keyword = et_search.getText().toString();
					StringBuffer str = new StringBuffer();
					if (!TextUtils.isEmpty(keyword)) {
						str.append(keyword);
					}
					if ("user".equals(flag)) {
						getGroup();
						getAll();
					}
					// Returning true consumes the action, so the IME does not handle the search
					// key itself.
					return true;
				}

				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Reloads only when the text becomes empty, so typing sends no requests but clearing
			// restores the lists at once; deleting "ab" down to "" triggers a single getGroup and
			// getAll.
			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
				if (TextUtils.isEmpty(keyword) && "user".equals(flag)) {
					getGroup();
					getAll();
				}
			}
		});

		lContacts = new ArrayList<>();
	}

	/**
	 * 编辑分组
	 */
	public void showEditDialog() {
		// The dialog hands the entered name to addGroup, which does the validation.
		new EditDialog(activity, new EditDialog.CallBack() {
			@Override
			public void back(String name) {
				addGroup(name);
			}
		}).show();
	}

	/**
	 * 添加分组
	 *
	 * @param groupName 分组名称
	 */
	private void addGroup(final String groupName) {
		try {
			// A name that Utils.isEmpty flags gets a toast and no request is sent.
			if (Utils.isEmpty(groupName)) {
				showToast("请输入分组名称");
			} else {
				// The progress dialog opens only if it is not already showing and
				// CommonData.isFresh is false.
				if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
					pd.show();
				}

				FinalHttp ft = new FinalHttp(activity);
				AjaxParams params = new AjaxParams();
				BaseBean request = new BaseBean();

				JSONObject jsonObject = new JSONObject();

				// keys and values are parallel lists, and index i of each forms one field; for
				// example, array[0] becomes "OPERATE_TYPE=1040".
				List<String> keys = new ArrayList<>();
				keys.add(0, "OPERATE_TYPE");
				keys.add(1, "TIMESTAMP");
				keys.add(2, "UID");
				keys.add(3, "TOKEN");
				keys.add(4, "NAME");

				List<String> values = new ArrayList<>();
				values.add(0, "1040");
				values.add(1, request.TIMESTAMP);
				values.add(2, localGet("UID"));
				values.add(3, localGet("TOKEN"));
				values.add(4, groupName);

				// size is taken before SIGN is appended, so the signature covers the five fields
				// and the JSON loop runs to size + 1 to include SIGN as well.
				int size = keys.size();
				String[] array = new String[size];
				for (int i = 0; i < size; i++) {
					array[i] = keys.get(i) + "=" + values.get(i);
				}
				String signStr = getSign(array);
				keys.add(5, "SIGN");
				values.add(5, signStr);

				for (int i = 0; i < size + 1; i++) {
					jsonObject.put(keys.get(i), values.get(i));
				}

				params.puts(jsonObject.toString());
				ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						TypeToken<BaseResponse<BaseResponse>> type = new TypeToken<BaseResponse<BaseResponse>>() {
						};
						// The body is parsed as a BaseResponse, and its isSuccess and DESCRIPTION
						// drive what follows.
						BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, type);

						if (result != null) {
							if (results.isSuccess()) {
								// This Handler is bound to the looper of the thread running
								// onSuccess; the posted getGroup reloads the groups so the new one
								// appears.
								Handler handler = new Handler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										getGroup();
									}
								});
							}
						}

						// The server's DESCRIPTION is shown as a toast whether or not the add
						// succeeded.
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
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.flayout_view_title:
				// The label is chosen from the old value before the flip: when delete is false,
				// the label becomes "完成" and delete then turns true.
				setRightMenu(view, delete ? "编辑" : "完成");
				delete = !delete;
				adGroup.notifyDataSetChanged();
				break;
			// The footer row and the header link open the same add-group dialog; getGroup makes
			// only one of them visible at a time.
			case R.id.llayout_tel_book_add:  //添加分组
			case R.id.tv_tel_book_add:  //添加分组
				showEditDialog();
				break;
		}
	}

	/**
	 * 获取分组
	 */
	void getGroup() {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}

			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();

			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add(0, "OPERATE_TYPE");
			keys.add(1, "TIMESTAMP");
			keys.add(2, "UID");
			keys.add(3, "TOKEN");
			// Besides the common four fields, the request carries BEGIN "1", SIZE "100" and the
			// current keyword, which are signed as seven pairs before SIGN is added.
			keys.add(4, "BEGIN");
			keys.add(5, "SIZE");
			keys.add(6, "KEYWORD");

			List<String> values = new ArrayList<>();
			values.add(0, "1041");
			values.add(1, request.TIMESTAMP);
			values.add(2, localGet("UID"));
			values.add(3, localGet("TOKEN"));

			values.add(4, "1");
			values.add(5, "100");
			values.add(6, keyword);

			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(array);
			keys.add(7, "SIGN");
			values.add(7, signStr);

			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}

			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);

					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<GroupManagerResponse>> type = new TypeToken<BaseResponse<GroupManagerResponse>>() {
					};
					BaseResponse<GroupManagerResponse> results = JsonUtils.fromJson(result, type);
					if (result != null) {
						if (results.isSuccess()) {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {

									// The list is cleared and refilled in place, skipping any
									// entry whose id is "-1"; ids "-1", "5" and "8" leave two
									// groups, 5 and 8.
									list.clear();
									for (int i = 0; i < results.RESULTLIST.RESULT.size(); i++) {
										if (!"-1".equals(results.RESULTLIST.RESULT.get(i).id)) {
											list.add(results.RESULTLIST.RESULT.get(i));
										}
									}

										// With at least one group, the compact header link shows
										// and the footer row hides; with none, the reverse, so
										// exactly one add control is visible.
										if (list.size() > 0){
											llayoutAdd.setVisibility(View.GONE);
											tvAdd.setVisibility(View.VISIBLE);
										}else {
											llayoutAdd.setVisibility(View.VISIBLE);
											tvAdd.setVisibility(View.GONE);
										}


									adGroup.notifyDataSetChanged();
								}
							});
						} else {
							// A response that is not a success leaves the current list untouched
							// and only shows DESCRIPTION.
							showToast(results.DESCRIPTION);
						}
					} else {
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

	/**
	 * 获取所有
	 */
	void getAll() {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}

			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();

			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add(0, "OPERATE_TYPE");
			keys.add(1, "TIMESTAMP");
			keys.add(2, "UID");
			keys.add(3, "TOKEN");

			keys.add(4, "GROUPID");
			keys.add(5, "KEYWORD");


			List<String> values = new ArrayList<>();
			values.add(0, "1046");
			values.add(1, request.TIMESTAMP);
			values.add(2, localGet("UID"));
			values.add(3, localGet("TOKEN"));

			// GROUPID is sent as an empty value, and KEYWORD carries the current search text.
			values.add(4, "");
			values.add(5, keyword);


			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			// Signs the six pairs through the static getSign on BaseFragmentActivity; the pairs
			// are built the same way as in getGroup.
			String signStr = BaseFragmentActivity.getSign(array);
			keys.add(6, "SIGN");
			values.add(6, signStr);

			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}

			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);

					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					// getAll clears the global isFresh flag on both success and failure, so later
					// requests may show the progress dialog again.
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}

					TypeToken<BaseResponse<SilksResponse>> type = new TypeToken<BaseResponse<SilksResponse>>() {
					};
					BaseResponse<SilksResponse> results = JsonUtils.fromJson(result, type);

					if (result != null) {
						if (results.isSuccess()) {

							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A new PinyinAdapter is built for each response instead of
									// notifying the old one; with results, every group it reports
									// is expanded so all contacts are visible.
									if (results.RESULTLIST.RESULT != null && results.RESULTLIST.RESULT.size() > 0) {
										lContacts.clear();
										lContacts.addAll(results.RESULTLIST.RESULT);
										adapter = new PinyinAdapter(activity, lContacts);
										eListView.setAdapter(adapter);
										int size = adapter.getGroupCount();
										for (int i = 0; i < size; i++) {
											eListView.expandGroup(i);
										}
									} else {
										// A null or empty result still installs an adapter over
										// the cleared list, so stale contacts from an earlier
										// search disappear.
										lContacts.clear();
										adapter = new PinyinAdapter(activity, lContacts);
										eListView.setAdapter(adapter);
									}
								}
							});
						} else {
							showToast(results.DESCRIPTION);
						}
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					// This mirrors the success path, so the flag resets even when the request
					// fails.
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}

					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
