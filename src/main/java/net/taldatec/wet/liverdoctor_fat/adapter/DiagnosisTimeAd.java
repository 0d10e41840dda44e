/*
 * Lists diagnosis time entries, each with a role label chosen from its people code and its time
 * text. A row's delete icon appears only when show is non-zero and the row's people code equals
 * the ROLE stored in the activity. Tapping the icon opens a ChooseDialog, and confirming calls
 * setTime, which posts operation 40017 for this adapter's id and the row's people code. On success
 * the entry is removed from the list shared with the caller, and the view is refreshed.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.DiagnosisTimeBean;
import net.taldatec.wet.liverdoctor_fat.response.InviteResponse;
import net.taldatec.wet.liverdoctor_fat.view.ChooseDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisTimeAd extends BaseAdapter {
	List<DiagnosisTimeBean> list;

	LayoutInflater inflater;
	Context context;

	/**
	 * Sent as RID in every delete request, so every row of this adapter refers to the same record.
	 */
	String id;

	/**
	 * Delete switch read only in getView: 0 hides every delete icon, and any other value lets
	 * matching rows show theirs; rows pick up a change only when they are bound again.
	 */
	public int show = 0;

	/**
	 * context must be a BaseActivity, because getView and setTime cast it for localGet, pd and
	 * showToast. The list is kept by reference and shrinks in place after a delete.
	 */
	public DiagnosisTimeAd(Context context, List list, String id) {
		this.context = context;
		this.list = list;
		this.id = id;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DiagnosisTimeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_diagnosis_time, null);
			viewHolder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below capture this row's bean rather than whatever the
		// recycled view shows later.
		final DiagnosisTimeBean data = list.get(position);

		// Only rows whose people code matches the stored ROLE can offer deletion; with ROLE "2"
		// and show 1, rows with "2" show the icon while rows with "1" or "3" hide it. people must
		// be non-null here.
		if (data.people.equals(((BaseActivity) context).localGet("ROLE"))) {
			if (show == 0) {
				viewHolder.iv_delete.setVisibility(View.GONE);
			} else {
				viewHolder.iv_delete.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.iv_delete.setVisibility(View.GONE);
		}

		// The codes "1", "2" and "3" each map to a fixed role label.
		if ("1".equals(data.people)) {
			viewHolder.tv_name.setText("营养师");
		} else if ("2".equals(data.people)) {
			viewHolder.tv_name.setText("运动师");
		} else if ("3".equals(data.people)) {
			viewHolder.tv_name.setText("医　师");
		}

		viewHolder.tv_time.setText(data.time);

		// The listener is replaced on every bind, so a recycled view always deletes the entry it
		// currently displays.
		viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new ChooseDialog(context, "确定删除", new ChooseDialog.OnBackListener() {
					@Override
					public void back() {
						setTime(position, data.people);
					}
				}).show();
			}
		});

		return convertView;
	}

	/**
	 * Takes the bean at position at the moment of confirmation, so the later removal targets that
	 * object even if indices have shifted. type is sent as TYPE.
	 */
	void setTime(final int position, String type) {
		final DiagnosisTimeBean item = list.get(position);
		try {
			// The progress dialog opens only if it exists, is not already showing, and
			// CommonData.isFresh is false.
			if (((BaseActivity) context).pd != null
					&& !((BaseActivity) context).pd.isShowing()
					&& !CommonData.isFresh) {
				((BaseActivity) context).pd.show();
			}

			FinalHttp ft = new FinalHttp(context);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("OPERATE_TYPE", "40017");
			jsonObject.put("UID", ((BaseActivity) context).localGet("UID"));
			jsonObject.put("TOKEN",
					((BaseActivity) context).localGet("TOKEN"));
			jsonObject.put("RID", id);
			jsonObject.put("TYPE", type);
			jsonObject.put("FZDATE", "");

			ft.postZFG(jsonObject, new AjaxCallBack<String>() {
				public void onSuccess(String result) {
					super.onSuccess(result);

					// Dismissed before the response is parsed, so the spinner closes on both
					// success and a server-side refusal.
					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}

					TypeToken<BaseResponse<InviteResponse>> token = new TypeToken<BaseResponse<InviteResponse>>() {
					};
					BaseResponse<InviteResponse> results = JsonUtils
							.fromJson(result, token);

					if (result != null && results.isSuccess()) {
						// The Handler binds to the looper of the thread running the callback, so
						// removal and refresh are queued on that thread rather than run inline.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								// Removes by object rather than by the original position, using
								// the bean's equals.
								list.remove(item);
								notifyDataSetChanged();
							}
						});
					} else {
						((BaseActivity) context).showToast(results.DESCRIPTION);
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}

					((BaseActivity) context).showToast(strMsg);
				}
			});

		} catch (JSONException e) {
			// A JSONException can only come from building the request, in which case nothing is
			// posted.
			e.printStackTrace();
		}
	}

	/**
	 * Caches the three child views; stored as the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_delete;
		TextView tv_name;
		TextView tv_time;
	}
}
