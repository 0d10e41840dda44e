/*
 * Lists prescription records, each row showing patient name, prescription type, illness text,
 * status and creation time, with a delete control. Deleting first asks for confirmation in a
 * ChooseDialog, then posts a signed request to the server. Only a successful reply removes the
 * record and refreshes the rows; a rejection or failure shows the server's message as a toast. The
 * context must be a BaseFragmentActivity, because delete casts it to reach the progress dialog,
 * the stored login values, the signing helper and toasts.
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

import net.taldatec.wet.liverdoctor_fat.BaseFragmentActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.RecipeListResponse;
import net.taldatec.wet.liverdoctor_fat.view.ChooseDialog;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AllRecipeAd extends BaseAdapter {

	List<RecipeListResponse.RecipeList> list;
	Context context;
	LayoutInflater inflater;

	public AllRecipeAd(Context context, List<RecipeListResponse.RecipeList> list) {
		super();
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

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_all_recipe_new, null);
			holder.layout = (ScrollLinerLayout) convertView.findViewById(R.id.layout);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_illness_type = (TextView) convertView.findViewById(R.id.tv_illness_type);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecipeListResponse.RecipeList data = list.get(position);
		holder.tv_name.setText(data.realname);
		// Maps the type code to a label: "1" nutrition, "2" exercise, "3" combined prescription.
		// Any other code sets no text, so a recycled row keeps its previous label.
		if ("1".equals(data.type)) {
			holder.tv_type.setText("营养处方");
		} else if ("2".equals(data.type)) {
			holder.tv_type.setText("运动处方");
		} else if ("3".equals(data.type)) {
			holder.tv_type.setText("联合处方");
		}
		holder.tv_illness_type.setText(data.hbz);
		// cfstatus "0" (not yet published) takes precedence over status. Otherwise status "0" to
		// "3" maps to pending, running, finished and paused, so cfstatus "1" with status "3" shows
		// the paused label.
		if ("0".equals(data.cfstatus)) {
			holder.tv_status.setText("待发布");
		} else if ("0".equals(data.status)) {
			holder.tv_status.setText("待执行");
		} else if ("1".equals(data.status)) {
			holder.tv_status.setText("执行中");
		} else if ("2".equals(data.status)) {
			holder.tv_status.setText("执行结束");
		} else if ("3".equals(data.status)) {
			holder.tv_status.setText("暂停中");
		}
		holder.tv_time.setText(data.create_time);

		holder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ChooseDialog(context, "您确定删除本条处方,删除后数据将不可恢复",
						new ChooseDialog.OnBackListener() {

							@Override
							public void back() {
								// Resets the row layout's scroll offset to 0 before the request
								// starts, so the reused view is not left scrolled.
								holder.layout.scrollTo(0, 0);
								delete(data);
							}
						}).show();

			}
		});
		return convertView;
	}

	void delete(final RecipeListResponse.RecipeList data) {
		try {
			// The progress dialog is shown only if it exists, is not already showing and
			// CommonData.isFresh is false.
			if (((BaseFragmentActivity) context).pd != null
					&& !((BaseFragmentActivity) context).pd.isShowing()
					&& !CommonData.isFresh) {
				((BaseFragmentActivity) context).pd.show();
			}
			FinalHttp ft = new FinalHttp(context);
			AjaxParams params = new AjaxParams();
			final BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			// Parallel lists: keys.get(i) pairs with values.get(i), and their order fixes both the
			// order of the signed strings and the order of the JSON fields.
			List<String> keys = new ArrayList<String>();

			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			values.add("1137");
			keys.add("TIMESTAMP");
			values.add(request.TIMESTAMP);
			keys.add("TOKEN");
			values.add(((BaseFragmentActivity) context).localGet("TOKEN"));
			keys.add("UID");
			values.add(((BaseFragmentActivity) context).localGet("UID"));
			keys.add("ID");
			values.add(data.id);
			keys.add("TYPE");
			values.add(data.type);

			// size is read before SIGN is appended, so the six "KEY=value" strings passed to
			// getSign cover every field except the signature itself.
			final int size = keys.size();
			String[] arr = new String[size];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = keys.get(i) + "=" + values.get(i);

			}
			String sign = BaseFragmentActivity.getSign(arr);
			keys.add("SIGN");
			values.add(sign);
			// Runs size + 1 times, copying the six signed fields plus SIGN into the JSON body.
			for (int i = 0; i < size + 1; i++) {

				jsonObject.put(keys.get(i), values.get(i));

			}
			params.puts(jsonObject.toString());
			ft.post("http://app.example/gyh_zfg/bas/zfg/front/getInfo", params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							if (((BaseFragmentActivity) context).pd != null
									&& ((BaseFragmentActivity) context).pd
											.isShowing()) {
								((BaseFragmentActivity) context).pd.dismiss();
							}
							// The anonymous TypeToken subclass keeps the generic type
							// BaseResponse<BaseBean>, so JsonUtils can parse the reply into it.
							TypeToken<BaseResponse<BaseBean>> type = new TypeToken<BaseResponse<BaseBean>>() {
							};
							BaseResponse<BaseBean> results = JsonUtils
									.fromJson(result, type);
							if (result != null && results.isSuccess()) {
								// new Handler() binds to the calling thread's Looper, and the list
								// change is posted to it rather than done inline.
								Handler handler = new Handler();
								handler.post(new Runnable()

								{

									@Override
									public void run() {
										// Removes the record by object rather than by index, so
										// the right record is removed even if rows have shifted
										// since the dialog opened.
										list.remove(data);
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
							if (((BaseFragmentActivity) context).pd != null
									&& ((BaseFragmentActivity) context).pd
											.isShowing()) {
								((BaseFragmentActivity) context).pd.dismiss();
							}
							((BaseFragmentActivity) context).showToast(strMsg);

						}

					});

		} catch (JSONException e) {
			// A JSONException can only come from building the body, which happens before the post,
			// so in that case no request is sent and the error is just printed.
			e.printStackTrace();
		}
	}

	class ViewHolder {

		ScrollLinerLayout layout;
		TextView tv_name, tv_illness_type, tv_status, tv_time, tv_type,
				tv_delete;
	}
}
