/*
 * Shows the foods of the menu held by the static FoodMenuAc.ac, each row with its name, its weight
 * in grams and its calories. Tapping a name opens a FoodEditDialog prefilled with the food's
 * numbers, and the returned weight is posted back through add as operation 40019. The delete icon
 * posts operation 40021 through delete. Neither path edits the list here: on success both call
 * FoodMenuAc.ac.getList() to reload the menu, so FoodMenuAc.ac must be set while this adapter is
 * in use. The context must be a BaseActivity, because every request and toast casts it.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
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
import net.taldatec.wet.liverdoctor_fat.manage.FoodMenuAc;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.DiagnosisTimeResponse;
import net.taldatec.wet.liverdoctor_fat.response.FoodMenuResponse;
import net.taldatec.wet.liverdoctor_fat.response.IsFoodResponse;
import net.taldatec.wet.liverdoctor_fat.view.FoodEditDialog;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodAd2 extends BaseAdapter {
	/**
	 * Held by reference and only read here; new contents arrive when FoodMenuAc reloads and
	 * replaces it.
	 */
	List<FoodMenuResponse.FoodList> list;

	Context context;
	LayoutInflater inflater;

	public FoodAd2(Context context, List<FoodMenuResponse.FoodList> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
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
			convertView = inflater.inflate(R.layout.item_food2, null);
			viewHolder.layout = (ScrollLinerLayout) convertView
					.findViewById(R.id.layout);
			viewHolder.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			viewHolder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvWeight = (TextView) convertView
					.findViewById(R.id.tv_weight);
			viewHolder.tvKll = (TextView) convertView.findViewById(R.id.tv_kll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FoodMenuResponse.FoodList data = list.get(position);

		viewHolder.tvName.setText(data.name);
		// Weight and calorie are strings with a unit appended; weight "150" shows as "150g".
		viewHolder.tvWeight.setText(data.weight + "g");
		viewHolder.tvKll.setText(data.calorie + "千卡");

		// The delete icon shows unless the menu type is "3"; with type "3" it shows only for ROLE
		// "1". For example, type "2" shows it for any role, while type "3" with ROLE "2" hides it.
		if (!"3".equals(FoodMenuAc.ac.type)
				|| "1".equals(((BaseActivity) context).localGet("ROLE"))) {
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_delete.setVisibility(View.GONE);
		}

		viewHolder.tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty weight or calorie is passed to the dialog as 0.0; any non-empty value
				// must parse as a double, or parseDouble throws.
				new FoodEditDialog(
						(BaseActivity) context,
						data.name,
						TextUtils.isEmpty(data.weight) ? 0.0 : Double
								.parseDouble(data.weight),
						TextUtils.isEmpty(data.calorie) ? 0.0 : Double
								.parseDouble(data.calorie),
						new FoodEditDialog.OnBackListener() {

							@Override
							public void back(String name, String weight) {
								// Builds the FIELD value from the food id and the new weight; id
								// "12" with weight "200" gives "U12_line_200".
								String food = "U" + data.id + "_line_" + weight;
								// The day and meal type come from the row, so the update stays in
								// the same slot of the menu.
								add(food, data.days, data.type);
							}
						}).show();
			}
		});

		viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// scrollTo(0, 0) resets the row layout's scroll offset, and it runs right after
				// the request is sent without waiting for the reply.
				delete(data.id);
				viewHolder.layout.scrollTo(0, 0);
			}
		});

		return convertView;
	}

	/**
	 * Posts operation 40019 with RID taken from FoodMenuAc.ac.id. Unlike delete, it shows the
	 * progress dialog even when CommonData.isFresh is set.
	 */
	void add(String food, String day, String type) {
		try {
			if (((BaseActivity) context).pd != null
					&& !((BaseActivity) context).pd.isShowing()) {
				((BaseActivity) context).pd.show();
			}

			FinalHttp ft = new FinalHttp((BaseActivity) context);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("OPERATE_TYPE", "40019");
			jsonObject.put("UID", ((BaseActivity) context).localGet("UID"));
			jsonObject.put("TOKEN",
					((BaseActivity) context).localGet("TOKEN"));
			jsonObject.put("RID", FoodMenuAc.ac.id);
			jsonObject.put("TYPE", type);
			jsonObject.put("DAYS", day);
			jsonObject.put("FIELD", food);

			ft.postZFG(jsonObject, new AjaxCallBack<String>() {
				public void onSuccess(String result) {
					super.onSuccess(result);

					// The spinner closes before parsing, so it goes away whether or not the server
					// accepts the change.
					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}

					TypeToken<BaseResponse<IsFoodResponse>> token = new TypeToken<BaseResponse<IsFoodResponse>>() {
					};
					BaseResponse<IsFoodResponse> results = JsonUtils.fromJson(
							result, token);

					// On success the server's DESCRIPTION is shown as a toast, and the whole menu
					// is reloaded instead of patching this row.
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								((BaseActivity) context)
										.showToast(results.DESCRIPTION);
								FoodMenuAc.ac.getList();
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
			e.printStackTrace();
		}
	}

	/**
	 * Posts operation 40021 with TYPE fixed at "1" and the food's id. A success reloads the menu
	 * without a toast, while a refusal shows the server's DESCRIPTION.
	 */
	void delete(String foodID) {
		try {
			// Shows the spinner only when it exists, is not already showing, and
			// CommonData.isFresh is false.
			if (((BaseActivity) context).pd != null
					&& !((BaseActivity) context).pd.isShowing()
					&& !CommonData.isFresh) {
				((BaseActivity) context).pd.show();
			}

			FinalHttp ft = new FinalHttp(context);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("OPERATE_TYPE", "40021");
			jsonObject.put("UID", ((BaseActivity) context).localGet("UID"));
			jsonObject.put("TOKEN",
					((BaseActivity) context).localGet("TOKEN"));
			jsonObject.put("TYPE", "1");
			jsonObject.put("ID", foodID);

			ft.postZFG(jsonObject, new AjaxCallBack<String>() {
				public void onSuccess(String result) {
					super.onSuccess(result);

					if (((BaseActivity) context).pd != null
							&& ((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}

					// Only isSuccess and DESCRIPTION are read from this response, so the payload
					// type does not affect the outcome.
					TypeToken<BaseResponse<DiagnosisTimeResponse>> token = new TypeToken<BaseResponse<DiagnosisTimeResponse>>() {
					};
					BaseResponse<DiagnosisTimeResponse> results = JsonUtils
							.fromJson(result, token);

					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								FoodMenuAc.ac.getList();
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
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's views and is kept as the view's tag for recycling.
	 */
	class ViewHolder {
		private ScrollLinerLayout layout;
		private ImageView ivPic;
		private ImageView iv_delete;
		private TextView tvName;
		private TextView tvWeight;
		private TextView tvKll;
	}
}
