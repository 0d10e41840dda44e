/*
 * Shows the entries of a sport menu and lets the user edit or remove them through the server. Each
 * row shows a name, a duration in minutes taken from weight, and calories. Tapping the name opens
 * FoodEditDialog; confirming it calls add, which posts operate type 40028 with a FIELD built from
 * the entry id and the new minutes. The delete icon calls delete, which posts operate type 40029
 * for that id. Both requests read the static SportMenuAc.ac, using its id as RID in add and its
 * getList to reload the menu after success, so that activity must be set before any row is tapped.
 * The context is cast to BaseActivity for the dialog pd, localGet and showToast.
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
import net.taldatec.wet.liverdoctor_fat.manage.SportMenuAc;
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

public class SportAd2 extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference; the adapter only reads it and relies on SportMenuAc.ac.getList to refresh
     * the shown data.
     */
    List<FoodMenuResponse.FoodList> list;

    public SportAd2(Context context, List<FoodMenuResponse.FoodList> list) {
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

    /**
     * layout is the swipeable row that reveals iv_delete; it is kept so a delete can scroll it
     * shut.
     */
    class ViewHolder {
        private ScrollLinerLayout layout;
        private ImageView ivPic;
        private ImageView iv_delete;
        private TextView tvName;
        private TextView tvWeight;
        private TextView tvKll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_food2, null);
            holder.layout = (ScrollLinerLayout) convertView.findViewById(R.id.layout);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvWeight = (TextView) convertView.findViewById(R.id.tv_weight);
            holder.tvKll = (TextView) convertView.findViewById(R.id.tv_kll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FoodMenuResponse.FoodList data = list.get(position);
        holder.tvName.setText(data.name);
        // weight holds minutes and calorie holds kilocalories; each is shown with its unit
        // appended.
        holder.tvWeight.setText(data.weight + "分钟");
        holder.tvKll.setText(data.calorie + "千卡");
        // Hidden only when the menu type is "3" and the stored ROLE is not "2": type "3" with ROLE
        // "1" hides it, type "3" with ROLE "2" shows it, and any other type shows it. Both
        // branches set visibility because a recycled row keeps whatever the last row set.
        if ("3".equals(SportMenuAc.ac.type) && !"2".equals(((BaseActivity) context).localGet("ROLE"))) {
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty weight or calorie is passed as 0.0. A non-empty value must be numeric
                // text, because Double.parseDouble throws NumberFormatException otherwise and the
                // dialog is not opened.
                new FoodEditDialog((BaseActivity) context, data.name, TextUtils.isEmpty(data.weight)?0.0:Double.parseDouble(data.weight), !TextUtils.isEmpty(data.calorie)?Double.parseDouble(data.calorie):0.0, new FoodEditDialog.OnBackListener() {
                    @Override
                    public void back(String name, String weight) {
                        // Server expects "U<id>_line_<minutes>"
                        String food = "U" + data.id + "_line_" + weight;
                        // Only the returned weight is used. For id "12" and weight "30" the FIELD
                        // is "U12_line_30", sent with the row's own days and type.
                        add(food, data.days,data.type);
                    }
                }).show();
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is scrolled back to 0,0 at once, before the server replies, so the
                // swiped-open state does not carry over to a recycled view.
                delete(data.id);
                holder.layout.scrollTo(0, 0);
            }
        });
        return convertView;
    }

    /**
     * type is final because the callback captures it. A successful reply toasts the server text
     * and reloads the menu.
     */
    void add(String food, String day,final String type) {
        try {
            if (((BaseActivity) context).pd != null
                    && !((BaseActivity) context).pd.isShowing())
                ((BaseActivity) context).pd.show();
            FinalHttp ft = new FinalHttp((BaseActivity) context);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40028");
            jsonObject.put("UID",((BaseActivity) context).localGet("UID"));
            jsonObject.put("TOKEN",((BaseActivity) context).localGet("TOKEN"));
            // RID comes from the static SportMenuAc.ac, not from the row, so every add applies to
            // the menu that activity currently holds.
            jsonObject.put("RID", SportMenuAc.ac.id);
            jsonObject.put("TYPE",type);
            jsonObject.put("DAYS", day);
            jsonObject.put("FIELD", food);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing())
                        ((BaseActivity) context).pd.dismiss();
                    // The reply is parsed as IsFoodResponse but only its success flag and
                    // DESCRIPTION are read.
                    TypeToken<BaseResponse<IsFoodResponse>> typeToken = new TypeToken<BaseResponse<IsFoodResponse>>() {
                    };
                    final BaseResponse<IsFoodResponse> results = JsonUtils.fromJson(
                            result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) context).showToast(results.DESCRIPTION);
                                // Reloading through getList lets the activity rebuild the list,
                                // and this adapter redraws from whatever that reload supplies.
                                SportMenuAc.ac.getList();
                            }
                        });

                    } else {
                        ((BaseActivity) context).showToast(results.DESCRIPTION);
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing())
                        ((BaseActivity) context).pd.dismiss();
                    ((BaseActivity) context).showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one entry by its id and reloads the menu on success without a toast. Failures toast
     * the message.
     */
    void delete(String foodID) {
        try {
            // Unlike add, the dialog stays hidden while CommonData.isFresh is true.
            if (((BaseActivity) context).pd != null
                    && !((BaseActivity) context).pd.isShowing() && !CommonData.isFresh)
                ((BaseActivity) context).pd.show();
            FinalHttp ft = new FinalHttp(context);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40029");
            jsonObject.put("UID", ((BaseActivity) context).localGet("UID"));
            jsonObject.put("TOKEN",((BaseActivity) context)
                    .localGet("TOKEN"));
            // TYPE is always "1" here, whatever the row's own type field holds.
            jsonObject.put("TYPE", "1");
            jsonObject.put("ID", foodID);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing())
                        ((BaseActivity) context).pd.dismiss();
                    TypeToken<BaseResponse<DiagnosisTimeResponse>> typeToken = new TypeToken<BaseResponse<DiagnosisTimeResponse>>() {
                    };
                    final BaseResponse<DiagnosisTimeResponse> results = JsonUtils.fromJson(
                            result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted through a Handler so the reload runs after this callback
                                // returns.
                                SportMenuAc.ac.getList();
                            }
                        });
                    } else {
                        ((BaseActivity) context).showToast(results.DESCRIPTION);
                    }
                }

                // Network failures dismiss the dialog and toast the message, the same way add
                // handles them.
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing())
                        ((BaseActivity) context).pd.dismiss();
                    ((BaseActivity) context).showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
