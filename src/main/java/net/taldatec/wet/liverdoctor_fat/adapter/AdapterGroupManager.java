/*
 * Lists groups by name and lets each row delete its group on the server. getView binds the name
 * and wires the row's delete text to delGroup. delGroup builds a signed JSON request with
 * operation code 1043 and posts it. On success it removes the group from the adapter's list,
 * refreshes the adapter and scrolls the row's ScrollLinerLayout back to its start. The hosting
 * context must be a BaseActivity, because the progress dialog, the stored UID and TOKEN, the toast
 * and the signing helper are all reached through it.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterGroupManager extends BaseAdapter {

	private List<GroupManagerResponse.GroupManager> list;
	private Context context;
	private LayoutInflater inflater;

	public AdapterGroupManager(Context context, List<GroupManagerResponse.GroupManager> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public GroupManagerResponse.GroupManager getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_group_manager, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_group_manager_name);
			holder.delete_action  = (TextView) convertView.findViewById(R.id.delete_tx);
			holder.scrollLinerLayout = (ScrollLinerLayout) convertView.findViewById(R.id.root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final GroupManagerResponse.GroupManager groupManager = getItem(position);
			holder.tvName.setText(groupManager.name);
			// A final copy of the holder lets the listener reach this row's ScrollLinerLayout when
			// the click happens.
			final ViewHolder holder1 = holder;
			holder.delete_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is replaced on each bind, so a recycled row deletes the group
					// at its current position, not the one it showed before.
					delGroup(groupManager.id,position,holder1.scrollLinerLayout);
				}
			});
		}
		return convertView;
	}
	private void delGroup(final String id, final int position, final ScrollLinerLayout scrollLinerLayout){
		// The item is captured now and later removed as an object rather than by index. The
		// removal therefore targets this group even if positions shift before the response
		// arrives.
		final GroupManagerResponse.GroupManager item = list.get(position);
		try {
			// The progress dialog is shown only if it exists, is not already showing and
			// CommonData.isFresh is false.
			if (((BaseActivity) context).pd != null && !((BaseActivity) context).pd.isShowing() && !CommonData.isFresh) {
				((BaseActivity) context).pd.show();
			}
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = null;
			jsonObject = new JSONObject();
            // keys and values are parallel lists: entry i of each forms one request field, so both
            // must be filled in the same order.
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("ID");

            List<String> values = new ArrayList<String>();
            values.add("1043");
            values.add(request.TIMESTAMP);
            values.add(((BaseActivity) context).localGet("UID"));
            values.add(((BaseActivity) context).localGet("TOKEN"));
            values.add(id);

            // the signature covers every parameter except SIGN itself
            int size = keys.size();
            // With five fields this yields strings such as OPERATE_TYPE=1043, ending with ID
            // joined to the group id, in list order. Reordering the add calls changes what getSign
            // receives.
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String SIGN = BaseActivity.getSign(array);
            keys.add("SIGN");
            values.add(SIGN);

            // size still holds the count from before SIGN was appended, so size + 1 writes all six
            // fields into the JSON body.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

			// The whole JSON object is sent as a single string parameter.
			params.puts(jsonObject.toString());
			ft.post("http://server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// The dialog is dismissed on success and on failure, so it does not stay up
					// after the request ends.
					if (((BaseActivity) context).pd != null && ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
					TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
					};
					final BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						// The removal and notifyDataSetChanged are posted through a Handler, so
						// they run as a later message on the looper of the thread handling this
						// callback.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								list.remove(item);
								notifyDataSetChanged();
								// Returns the row's ScrollLinerLayout to its unscrolled position,
								// which the recycled view would otherwise keep for the next group
								// bound to it.
								scrollLinerLayout.scrollTo(0,0);
							}
						});
					}
					((BaseActivity) context).showToast(results.DESCRIPTION);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (((BaseActivity) context).pd != null && ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
					((BaseActivity) context).showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Holds the name view, the delete action and the scrollable row root of one row.
	 */
	class ViewHolder {
		TextView tvName,delete_action;
		ScrollLinerLayout scrollLinerLayout;
	}
}
