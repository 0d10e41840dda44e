/*
 * Binds a list of reminder entries to rows and lets each row be switched on or off or deleted.
 * Each row shows its repeat days and time, a title, an on/off checkbox and a delete action. A
 * checkbox toggle or a delete tap builds parallel key and value lists, signs them with
 * BaseActivity.getSign, adds SIGN and posts the JSON through FinalHttp. A successful reply changes
 * the shared list in place from a Runnable posted on a Handler. The context is cast to
 * BaseActivity for its progress dialog, stored UID and TOKEN, and toasts, so it must be one.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.NoticeSetResponse;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterNoticeSet extends BaseAdapter {
	/**
	 * The caller's list reference is kept as is, so removals and status changes made here are seen
	 * by the caller too.
	 */
	private List<NoticeSetResponse.NoticeSet> list;
	private LayoutInflater inflater;
	private Context context;

	public AdapterNoticeSet(Context context, List<NoticeSetResponse.NoticeSet> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public NoticeSetResponse.NoticeSet getItem(int position) {
		// Null only when no list was given; an out-of-range position still throws from List.get.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh row is inflated only when none is recycled; otherwise the holder stored in the
		// tag gives the child views without another lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_notice_set, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_notice_set_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_notice_set_content);
			holder.cbOnOff = (CheckBox) convertView.findViewById(R.id.cb_adapter_notice_set);
			holder.delete_action = (TextView) convertView.findViewById(R.id.delete_tx);
			holder.scrollLinerLayout=(ScrollLinerLayout) convertView.findViewById(R.id.root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final NoticeSetResponse.NoticeSet noticeSet = getItem(position);
			// For example, repeat "135" and time "08:00" give the weekday label from getDay, a
			// full-width space, then "08:00".
			holder.tvTitle.setText(getDay(noticeSet.repeat) + "　" + noticeSet.time);
			holder.tvContent.setText(noticeSet.title);
			// A status of "0" shows as checked; any other value, including null, shows as
			// unchecked.
			holder.cbOnOff.setChecked("0".equals(noticeSet.status) ? true : false);
			// Listeners are set again on every bind so a recycled row acts on its current entry.
			// The request asks for the opposite of the stored status, since the checkbox has
			// already flipped on screen.
			holder.cbOnOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("0".equals(noticeSet.status)) {
						setStatus(noticeSet.id, "1",v);
					} else {
						setStatus(noticeSet.id, "0",v);
					}
				}
			});
			holder.delete_action.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row's ScrollLinerLayout is passed so it can be scrolled back to 0,0 once
					// its entry is gone.
					delNotice(noticeSet.id,position,holder.scrollLinerLayout);
				}
			});
		}
		return convertView;
	}
	
	private void delNotice(final String id,final int position,final ScrollLinerLayout scrollLinerLayout){
		try {
			// The dialog is shown only if it exists, is not already showing, and
			// CommonData.isFresh is false.
			if(((BaseActivity)context).pd!=null&&!((BaseActivity)context).pd.isShowing()&&!CommonData.isFresh){
				((BaseActivity)context).pd.show();
			}
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			// Keys and values are paired by index, so the two lists must be filled in the same
			// order.
			keys.add("OPERATE_TYPE");							// 操作类型
			keys.add("TIMESTAMP");								// 时间戳
			keys.add("UID");									// 用户ID
			keys.add("TOKEN");									// token
			keys.add("ID");										// 闹钟ID
			List<String> values = new ArrayList<String>();
			values.add("1038");
			values.add(request.TIMESTAMP);
			values.add(((BaseActivity) context).localGet("UID"));
			values.add(((BaseActivity) context).localGet("TOKEN"));
			values.add(id);
			
			// Each signing string is "KEY=value", e.g. "ID=42". They are made before SIGN is
			// appended, so the signature covers only the five fields above.
			String[] strings = new String[keys.size()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = BaseActivity.getSign(strings);
			keys.add("SIGN");
			values.add(signStr);
			
			for (int i = 0; i < keys.size(); i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			// The whole JSON object goes out as one string payload.
			params.puts(jsonObject.toString());
			
			ft.post("http://service.example/api/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if(((BaseActivity)context).pd!=null&&((BaseActivity)context).pd.isShowing()){
						((BaseActivity)context).pd.dismiss();
					}
					TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {};
					BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						// The entry is found again by id rather than by position, because the list
						// may have shifted since the row was bound. The break removes only the
						// first match.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).id.equals(id)) {
										list.remove(i);
										break;
									}
								}
								notifyDataSetChanged();
								// Resets the swipe offset on the row that held the delete action,
								// because that view is rebound to another entry.
								scrollLinerLayout.scrollTo(0, 0);
							}
						});
					} else {
						((BaseActivity)context).showToast(results.DESCRIPTION);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the list is not touched; the dialog is closed and the failure
					// message is toasted.
					if(((BaseActivity)context).pd!=null&&((BaseActivity)context).pd.isShowing()){
						((BaseActivity)context).pd.dismiss();
					}
					((BaseActivity)context).showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a signed request with STATUS set to the wanted value. On success it stores that value
	 * in the local entry; on any other outcome it rebinds the rows so the checkbox returns to the
	 * stored status.
	 */
	private void setStatus(final String id,final String status,final View v) {
		try {
			if(((BaseActivity)context).pd!=null&&!((BaseActivity)context).pd.isShowing()&&!CommonData.isFresh){
				((BaseActivity)context).pd.show();
			}
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");							// 操作类型
			keys.add("TIMESTAMP");								// 时间戳
			keys.add("UID");									// 用户ID
			keys.add("TOKEN");									// token
			keys.add("ID");										// 闹钟ID
			keys.add("STATUS");									// 闹钟状态0启用1禁用
			List<String> values = new ArrayList<String>();
			values.add("1039");
			values.add(request.TIMESTAMP);
			values.add(((BaseActivity) context).localGet("UID"));
			values.add(((BaseActivity) context).localGet("TOKEN"));
			values.add(id);
			values.add(status);
			
			// As in delNotice, STATUS is inside the signed pairs and SIGN is not.
			String[] strings = new String[keys.size()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = BaseActivity.getSign(strings);
			keys.add("SIGN");
			values.add(signStr);
			
			for (int i = 0; i < keys.size(); i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			
			ft.post("http://service.example/api/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if(((BaseActivity)context).pd!=null&&((BaseActivity)context).pd.isShowing()){
						((BaseActivity)context).pd.dismiss();
					}
					TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {};
					BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);
					// On success only the local status field changes and no rebind happens,
					// because the checkbox already shows the new state. Every entry with a
					// matching id is updated, since there is no break.
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								for (NoticeSetResponse.NoticeSet noticeSet : list) {
									if (noticeSet.id.equals(id)) noticeSet.status = status;
								}
							}
						});
					} else {
						// The stored status is unchanged, so rebinding sets the checkbox back to
						// its old state.
						notifyDataSetChanged();
					}
					((BaseActivity)context).showToast(results.DESCRIPTION);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(((BaseActivity)context).pd!=null&&((BaseActivity)context).pd.isShowing()){
						((BaseActivity)context).pd.dismiss();
					}
					// A failed request also rebinds, which undoes the on-screen toggle.
					notifyDataSetChanged();
					((BaseActivity)context).showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeat "0" gives the every-day label. Any other value is prefixed with the week label, and
	 * each digit 1–7 is swapped for its weekday character, so "17" names Monday and Sunday. A null
	 * repeat throws.
	 */
	private String getDay(String repeat){
		return "0".equals(repeat)?"每天":"星期"+repeat.replace("1", "一").replace("2", "二").replace("3", "三").replace("4", "四").replace("5", "五").replace("6", "六").replace("7", "日");
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		CheckBox cbOnOff;
		TextView delete_action;
		ScrollLinerLayout scrollLinerLayout;
	}
}
