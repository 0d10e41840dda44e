/*
 * Backs an expandable list of contact groups: each row shows the group name and count, and tapping
 * its header toggles an embedded member list. Expanding fetches the members with a signed request
 * (OPERATE_TYPE 1046, group id and keyword), fills the shared slist and sets a new ContactsAd on
 * that row's inner list. Only one group stays open: mLastView and mLastPosition record the last
 * tapped row, and both getView and changeImageVisable collapse other rows. Tapping a member opens
 * UserInfoAc for a result with request code 1.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.manage.GroupAc;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse.GroupManager;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse.Silk;
import net.taldatec.wet.liverdoctor_fat.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义ListView的适配器
 */
public class MyGroupAd extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	
	/** 分组列表 */
	private List<GroupManager> list;
	
	// 是否删除到数据
	private boolean delete;
	
	// 用于判断是否是同一个handView
	private int mLastPosition;
	/**
	 * Last tapped row and its position; they start as null and 0 and are set only in
	 * changeImageVisable.
	 */
	private View mLastView;
	
	// 搜索关键字
	private String keyword;
	/**二级菜单*/
	public ContactsAd adapterSilkManager;
	/**存放二级列表*/
	public List<Silk> slist;
	
	public MyGroupAd(Context context, List<GroupManager> list,
			boolean delete, String keyword) {
		this.context = context;
		this.inflater =  LayoutInflater.from(context);
		this.list = list;
		this.keyword = keyword;
		// One list is shared by all groups and cleared on each fetch, so it holds only the most
		// recently expanded group's members.
		slist = new ArrayList<Silk>();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, and getItem then returns null.
		return list == null ? 0 :list.size();
	}

	@Override
	public GroupManager getItem(int position) {
		return list == null ? null :list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_group, null);
			holder = new ViewHolder();
			holder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_group_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_group_num);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_adapter_group_delete);
			holder.listView = (MyListView) convertView.findViewById(R.id.lv_adapter_group);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(list != null) {
			// 删除模式下显示删除按钮
			if (GroupAc.ac.delete) {
				holder.tvDelete.setVisibility(View.VISIBLE);
			} else {
				holder.tvDelete.setVisibility(View.GONE);
			}
			final GroupManager groupManager = getItem(position);
			holder.tvName.setText(groupManager.name);
			holder.tvNum.setText(groupManager.count);
			final View myView = convertView;
			// 复用的条目若仍展开着其他分组的二级列表,则收起
			if ((myView != mLastView || position != mLastPosition)
					&& holder.listView.getVisibility() == View.VISIBLE) {
				holder.listView.setVisibility(View.GONE);
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
			}
			// Rebound on each bind so the click toggles the group now shown in this view.
			holder.ll_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeImageVisable(myView, position, groupManager.id);
				}
			});
		}
		return convertView;
	}
	
	// 二级列表
	/**
	 * 展开或收起分组的二级列表
	 */
	private void changeImageVisable(View view, int position, String id) {
		ViewHolder holder;

		// 点击了其他分组时,收起上一个分组的二级列表
		if (mLastView != null && mLastPosition != position) {
			holder = new ViewHolder();
			holder.listView = (MyListView) mLastView.findViewById(R.id.lv_adapter_group);
			holder.tvName = (TextView) mLastView.findViewById(R.id.tv_adapter_group_name);
			int webv = holder.listView.getVisibility();
			switch (webv) {
			case View.VISIBLE:
				holder.listView.setVisibility(View.GONE);
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
				break;
			}
		}
		// The tapped row is recorded before toggling, so a second tap on the same position only
		// toggles that row.
		mLastPosition = position;
		mLastView = view;
		holder = (ViewHolder) view.getTag();
		int webv = holder.listView.getVisibility();
		switch (webv) {
		case View.VISIBLE:
			holder.listView.setVisibility(View.GONE);
			holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
			break;
		// Only expanding sends a request, and it does so every time the row opens; collapsing
		// sends nothing.
		case View.GONE:
			holder.listView.setVisibility(View.VISIBLE);
			holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up2x, 0, 0, 0);
			getSilks(id, holder);
			break;
		}

	}
	
	private void getSilks(String gid, final ViewHolder holder) {
		try {
			// The progress dialog is shown only if it exists, is not already showing, and the load
			// is not a refresh.
			if(((BaseActivity)context).pd != null && !((BaseActivity)context).pd.isShowing() && !CommonData.isFresh){
				((BaseActivity)context).pd.show();
			}
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			final BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> nameList = new ArrayList<String>();
			nameList.add("OPERATE_TYPE");
			nameList.add("TIMESTAMP");
			nameList.add("UID");
			nameList.add("TOKEN");
			nameList.add("GROUPID");
			nameList.add("KEYWORD");
			List<String> vlaueList = new ArrayList<String>();
			vlaueList.add("1046");
			vlaueList.add(request.TIMESTAMP);
			vlaueList.add(((BaseActivity)context).localGet("UID"));
			vlaueList.add(((BaseActivity)context).localGet("TOKEN"));
			vlaueList.add(gid);
			vlaueList.add(keyword);
			
			// Six pairs are signed; SIGN is appended afterwards, and the size+1 loop writes all
			// seven into the JSON.
			int size = nameList.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = nameList.get(i) + "=" + vlaueList.get(i);
			}
			String sign = BaseActivity.getSign(array);
			nameList.add("SIGN");
			vlaueList.add(sign);
			for (int i = 0; i < size+1; i++) {
				jsonObject.put(nameList.get(i), vlaueList.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(((BaseActivity)context).pd != null && ((BaseActivity)context).pd.isShowing()){
						((BaseActivity)context).pd.dismiss();
					}
					// The refresh flag is cleared after any reply, success or failure, so the next
					// fetch shows the dialog again.
					if(CommonData.isFresh){
						CommonData.isFresh = false;
					}

					TypeToken<BaseResponse<SilksResponse>> typeToken = new TypeToken<BaseResponse<SilksResponse>>() {
					};

					final BaseResponse<SilksResponse> results = JsonUtils.fromJson(t, typeToken);

					if (t != null && results.isSuccess()) {
						// 更新listView的监听事件
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								// The shared list is refilled and a new adapter is set on the
								// inner list of the row that was tapped, captured through the
								// holder passed in.
								if (slist != null) {
									slist.clear();
								}
								slist.addAll(results.RESULTLIST.RESULT);
								adapterSilkManager = new ContactsAd(context, slist);
								holder.listView.setAdapter(adapterSilkManager);
								holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// The tapped member's uid is passed to UserInfoAc, and the
										// result returns to the hosting activity with request code
										// 1.
										Silk silk = ((Silk) parent.getItemAtPosition(position));
										((BaseActivity)context).startActivityForResult(new Intent(context, UserInfoAc.class).putExtra("uid", silk.uid), 1);
									}
								});
							}
						});

					} else {
						((BaseActivity)context).showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(((BaseActivity)context).pd != null && ((BaseActivity)context).pd.isShowing()){
						((BaseActivity)context).pd.dismiss();
					}
					if(CommonData.isFresh){
						CommonData.isFresh = false;
					}
					((BaseActivity)context).showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored as each row's tag so that recycled views and changeImageVisable can reach the row's
	 * views without searching again.
	 */
	class ViewHolder {
		LinearLayout ll_menu;
		TextView tvName;
		TextView tvNum;
		TextView tvDelete;
		MyListView listView;
	}

}
