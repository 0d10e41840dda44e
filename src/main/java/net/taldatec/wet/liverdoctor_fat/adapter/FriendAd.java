/*
 * Lists friends with an avatar and a real name. The delete frame opens the host's ask dialog, and
 * confirming it dismisses twoBtnDialog and calls delete. delete builds a signed request for
 * operation 1120 and posts it as one JSON string. On success the friend is removed from the list
 * shared with the caller, and the view is refreshed. The context must be a BaseFragmentActivity,
 * because the dialog, the token lookups and the toasts all cast it. No progress dialog is shown
 * for these requests.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseFragmentActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FriendResponse;
import net.taldatec.wet.liverdoctor_fat.response.PeopleInfoResponse;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAd extends BaseAdapter {
	Context context;
	/**
	 * Shared by reference with the caller, so removals in delete change the caller's list as well.
	 */
	List<FriendResponse.Friend> list;

	LayoutInflater inflater;

	public FriendAd(Context context, List<FriendResponse.Friend> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_friend, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.delete = (FrameLayout) convertView
					.findViewById(R.id.fl_delete);
			viewHolder.layout = (ScrollLinerLayout) convertView
					.findViewById(R.id.layout_friend);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FriendResponse.Friend data = list.get(position);
		// The avatar address is a fixed host prefix with data.path appended directly.
		AsynImageRequest.loadImage(true, context, viewHolder.head,
				"http://api.example" + data.path);
		viewHolder.name.setText(data.realname);

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((BaseFragmentActivity) context)
						.showAskDialog("确定删除好友？", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The ask dialog is closed before the request starts, so it does
								// not wait for the server's reply.
								if (((BaseFragmentActivity) context).twoBtnDialog != null) {
									((BaseFragmentActivity) context).twoBtnDialog
											.dismiss();
								}

								// Passes the position captured at bind time; delete reads the
								// friend from it right away.
								delete(data.fid, position);
								viewHolder.layout.scrollTo(0, 0);
							}
						});
			}
		});

		return convertView;
	}

	/**
	 * Reads the friend at index before anything is sent, so the success callback removes that same
	 * object even if the list has changed meanwhile. id is sent as FID.
	 */
	void delete(String id, final int index) {
		final FriendResponse.Friend friend = list.get(index);
		try {
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();

			// keys and values are parallel lists, and entry i of one pairs with entry i of the
			// other. The signing strings are built in this insertion order, so any new field must
			// be added to both lists at the same point.
			keys.add("OPERATE_TYPE");
			values.add("1120");
			keys.add("TIMESTAMP");
			// The timestamp comes from a new BaseBean, so each request carries its own value.
			values.add(request.TIMESTAMP);
			keys.add("TOKEN");
			values.add(((BaseFragmentActivity) context).localGet("TOKEN"));
			keys.add("UID");
			values.add(((BaseFragmentActivity) context).localGet("UID"));
			keys.add("FID");
			values.add(id);

			// the signature covers every parameter except SIGN itself
			String[] sign = new String[keys.size()];
			for (int i = 0; i < sign.length; i++) {
				// Each entry has the form key=value; the first one is "OPERATE_TYPE=1120".
				sign[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = BaseFragmentActivity.getSign(sign);

			// SIGN is appended only after the signature is computed, which gives six pairs in the
			// JSON and five in the signature.
			keys.add("SIGN");
			values.add(signStr);

			for (int i = 0; i < keys.size(); i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}

			// The whole JSON object goes into the params as a single string, not as separate form
			// fields.
			params.puts(jsonObject.toString());

			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
					params, new AjaxCallBack<String>() {
						public void onSuccess(String result) {
							super.onSuccess(result);

							TypeToken<BaseResponse<PeopleInfoResponse>> token = new TypeToken<BaseResponse<PeopleInfoResponse>>() {
							};
							BaseResponse<PeopleInfoResponse> results = JsonUtils
									.fromJson(result, token);

							// A refusal leaves the list unchanged and shows the server's
							// DESCRIPTION.
							if (result != null && results.isSuccess()) {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										// the friend at index when the request was built is removed
										// only after the server reports success.
										list.remove(friend);
										notifyDataSetChanged();
									}
								});
							} else {
								((BaseFragmentActivity) context)
										.showToast(results.DESCRIPTION);
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							((BaseFragmentActivity) context).showToast(strMsg);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class ViewHolder {
		FrameLayout delete;
		ScrollLinerLayout layout;
		ImageView head;
		TextView name;
	}
}
