/*
 * Shows a list of groups. Each row either reveals an inline sub-list of silks for its group or,
 * for the group named "所有人", shows an already expanded sub-list with no header. Tapping any other
 * row toggles its sub-list and collapses the row tapped before it, when that was a different
 * position; the last tapped row is tracked in mLastView, mLastPosition and mLastId. Expanding a
 * row calls getSilks, which posts a signed JSON request for that group id, and the result fills
 * slist only if the same row and id are still the latest opened. The "所有人" row uses getSilks2, the
 * same request with an empty group id, which fills slist2. Both requests need the context to be a
 * BaseActivity and share the CommonData.isFresh flag with it.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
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
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterGroupSilkManager2 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<GroupManagerResponse.GroupManager> list;

	/**
	 * slist and slist2 are created once in the constructor and reused: slist backs the sub-list of
	 * whichever group was expanded last, and slist2 backs the "所有人" row. The adapters are replaced
	 * on each bind or response.
	 */
	public List<SilksResponse.Silk> slist;
	public List<SilksResponse.Silk> slist2;
	public AdapterSilkManager2 adapterSilkManager;
	public AdapterSilkManager2 adapterSilkManager2;

	public AdapterGroupSilkManager2(Context context,
			List<GroupManagerResponse.GroupManager> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		slist = new ArrayList<SilksResponse.Silk>();
		slist2 = new ArrayList<SilksResponse.Silk>();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are not reached with a null list
		// through the normal adapter path.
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.adapter_group, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_adapter_group_name);
			holder.listView = (MyListView) convertView
					.findViewById(R.id.lv_adapter_group);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			final GroupManagerResponse.GroupManager groupManager = getItem(position);
			holder.tvName.setText(groupManager.name);
			// Rows are matched by their exact name. The "所有人" row hides its header and keeps its
			// sub-list visible, so it never needs a tap to expand.
			if(groupManager.name.equals("所有人")){
				holder.tvName.setVisibility(View.GONE);
				holder.listView.setVisibility(View.VISIBLE);
				// A fresh adapter is bound to the shared slist2 on every bind. getSilks2 then
				// refills slist2 and notifies whichever adapter was stored here last.
				adapterSilkManager2=new AdapterSilkManager2(context,slist2);
				holder.listView.setAdapter(adapterSilkManager2);
				getSilks2();
			}else {
				holder.tvName.setVisibility(View.VISIBLE);
				holder.listView.setVisibility(View.GONE);
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_down2x, 0);
			}
			// convertView is reassigned above, so it is not effectively final. A final copy is
			// needed so the click listener can hand the row view to changeImageVisable.
			final View myView=convertView;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!groupManager.name.equals("所有人")){
						changeImageVisable(myView,position,groupManager.id);
					}
				}
			});
		}
		return convertView;
	}
	private View mLastView;
	private int mLastPosition;
	private String mLastId;
	/**
	 * Toggles one row's sub-list and collapses the previously tapped row. Example: tap row 2 (list
	 * GONE), and its list shows with an up arrow and a fetch starts; tap row 5, and row 2 is
	 * collapsed with a down arrow while row 5 expands; tap row 5 again, and the first block is
	 * skipped because the position matches, so row 5 just collapses.
	 */
	private void changeImageVisable(View view,final int position,final String id) {
		ViewHolder holder;
		if (mLastView != null && mLastPosition != position) {
			// The old row's views are looked up directly from the stored view instead of reading
			// its tag.
			holder = new ViewHolder();
			holder.listView = (MyListView) mLastView
					.findViewById(R.id.lv_adapter_group);
			holder.tvName = (TextView) mLastView
					.findViewById(R.id.tv_adapter_group_name);
			switch (holder.listView.getVisibility()) {
				case View.VISIBLE:
					holder.listView.setVisibility(View.GONE);
					holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.arrow_down2x, 0);
					break;
			}
		}

		// These are updated before the fetch, so the check in getSilks's response compares against
		// this row and id.
		mLastPosition = position;
		mLastView = view;
		mLastId = id;
		holder = (ViewHolder) view.getTag();
		switch (holder.listView.getVisibility()) {
			case View.VISIBLE:
				holder.listView.setVisibility(View.GONE);
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_down2x, 0);
				break;
			case View.GONE:
				holder.listView.setVisibility(View.VISIBLE);
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_up2x, 0);
				getSilks(id,holder);
				break;
		}
	}
	class ViewHolder {
		TextView tvName;
		MyListView listView;
	}
	/**
	 * Fetches the silks of group gid into slist and binds them to the holder's sub-list, provided
	 * the response is still for the latest opened row.
	 */
	private void getSilks(final String gid,final ViewHolder holder) {
		try {
			// The progress dialog is shown only when it exists, is not already showing and
			// CommonData.isFresh is false.
			if (((BaseActivity) context).pd != null
					&& !((BaseActivity) context).pd.isShowing()&&!CommonData.isFresh) {
				((BaseActivity) context).pd.show();
			}
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			// keys and values are parallel lists, so entry i of one pairs with entry i of the
			// other.
			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("GROUPID");
			List<String> values = new ArrayList<>();
			values.add("1046");
			values.add(request.TIMESTAMP);
			values.add(((BaseActivity) context).localGet("UID"));
			values.add(((BaseActivity) context).localGet("TOKEN"));
			values.add(gid);
			// size is read before SIGN is appended, so only the first five pairs are signed, for
			// example "OPERATE_TYPE=1046" through "GROUPID=<gid>". The JSON loop then runs to size
			// + 1 so that SIGN becomes the sixth field.
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}

			String signStr = BaseActivity.getSign(array);
			keys.add("SIGN");
			values.add(signStr);
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("https://service.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
					// Both callbacks clear isFresh, so the next request shows the dialog again.
					if (CommonData.isFresh){
						CommonData.isFresh=false;
					}

					TypeToken<BaseResponse<SilksResponse>> typeToken = new TypeToken<BaseResponse<SilksResponse>>() {
					};
					final BaseResponse<SilksResponse> results = JsonUtils
							.fromJson(result, typeToken);

					if (result != null && results.isSuccess()) {
						// The list change is posted to run later on the message loop of the thread
						// running this callback, instead of inside it.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								// Drops results that no longer match the open row. Example: the
								// user opens group A, then group B before A answers; mLastId is
								// now B, so A's result is ignored. A recycled row whose tag is no
								// longer this holder is skipped the same way.
								if (mLastView == null || mLastView.getTag() != holder
										|| !TextUtils.equals(gid, mLastId)) {
									return;
								}
								if(slist!=null){
									slist.clear();
								}
								slist.addAll(results.RESULTLIST.RESULT);
								// A new adapter over the shared slist is set each time, which
								// replaces whatever sub-list that row showed before.
								adapterSilkManager=new AdapterSilkManager2(context,slist);
								holder.listView.setAdapter(adapterSilkManager);
							}
						});

					} else {
						((BaseActivity) context)
								.showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
					if (CommonData.isFresh){
						CommonData.isFresh=false;
					}
					((BaseActivity) context).showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same request as getSilks with an empty group id, and without the stale-row check. It fills
	 * slist2 and notifies adapterSilkManager2, so getView must have created that adapter first.
	 */
	private void getSilks2() {
		try {
			if (((BaseActivity) context).pd != null
					&& !((BaseActivity) context).pd.isShowing()&&!CommonData.isFresh) {
				((BaseActivity) context).pd.show();
			}
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("GROUPID");
			List<String> values = new ArrayList<>();
			values.add("1046");
			values.add(request.TIMESTAMP);
			values.add(((BaseActivity) context).localGet("UID"));
			values.add(((BaseActivity) context).localGet("TOKEN"));
			values.add("");
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}

			String signStr = BaseActivity.getSign(array);
			keys.add("SIGN");
			values.add(signStr);
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("https://service.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
					if (CommonData.isFresh){
						CommonData.isFresh=false;
					}

					TypeToken<BaseResponse<SilksResponse>> typeToken = new TypeToken<BaseResponse<SilksResponse>>() {
					};
					final BaseResponse<SilksResponse> results = JsonUtils
							.fromJson(result, typeToken);

					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								if(slist2!=null){
									slist2.clear();
								}

								slist2.addAll(results.RESULTLIST.RESULT);
								adapterSilkManager2.notifyDataSetChanged();

							}
						});

					} else {
						((BaseActivity) context)
								.showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
					if (CommonData.isFresh){
						CommonData.isFresh=false;
					}
					((BaseActivity) context).showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
