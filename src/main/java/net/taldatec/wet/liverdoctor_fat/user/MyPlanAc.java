/*
 * Shows the recipe plans belonging to the user whose id arrives in the launching intent's "id"
 * extra. initView binds a WrapListView to a MyPlanAd adapter built over the shared list, and
 * onResume calls getData on every return to the foreground. getData sends a signed JSON request
 * and, on success, refills the list in place so the adapter redraws. Tapping a row opens
 * RecipeDetailAc with that row's cfid and the same user id.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.MyPlanAd;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.RecipeDocBean;
import net.taldatec.wet.liverdoctor_fat.service.RecipeDetailAc;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanAc extends BaseActivity {

    private WrapListView lvFood;
    private MyPlanAd adPlan;

    /**
     * Owned here and handed to the adapter once; it is never reassigned, only cleared and
     * refilled, so notifyDataSetChanged sees the new rows.
     */
    private List<RecipeDocBean.RecipeDoc> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_my_plan);
        setTitles("他的计划");

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate reloads the plans each time the screen comes back,
        // for example after returning from RecipeDetailAc.
        getData();
    }

    private void initView(){
        lvFood = (WrapListView) findViewById(R.id.lv_food);

        // The empty view stays visible while the adapter has zero rows, including before the first
        // response arrives.
        lvFood.setEmptyView(findViewById(R.id.tv_ask_no_data));

        adPlan = new MyPlanAd(this , list);
        lvFood.setAdapter(adPlan);

        lvFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecipeDocBean.RecipeDoc bean = list.get(position);

                // The row's cfid goes out as "id", and this activity's own "id" extra is forwarded
                // as "userid".
                startActivity(new Intent(MyPlanAc.this , RecipeDetailAc.class).putExtra("id",bean.cfid)
                    .putExtra("userid",getIntent().getStringExtra("id")));
            }
        });
    }

    private void getData(){
        try {
            // The isShowing check keeps repeated onResume calls from showing the dialog again
            // while it is already up.
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean bb = new BaseBean();
            JSONObject json = new JSONObject();

            // Names and values are parallel lists, and index i of one pairs with index i of the
            // other, so both must be extended in the same order.
            List<String> proName = new ArrayList<String>();
            proName.add("OPERATE_TYPE");
            proName.add("TIMESTAMP");
            proName.add("UID");
            proName.add("TOKEN");
            proName.add("USERID");
            proName.add("BEGIN");
            proName.add("SIZE");

            List<String> proValue = new ArrayList<String>();
            proValue.add("1140");
            proValue.add(bb.TIMESTAMP);
            proValue.add(localGet("UID"));
            proValue.add(localGet("TOKEN"));
            proValue.add(getIntent().getStringExtra("id"));
            // BEGIN and SIZE are fixed at 1 and 1000 and never change, so every load sends the
            // same range.
            proValue.add("1");
            proValue.add("1000");

            // size is taken before SIGN is appended, so only the seven fields are signed. The
            // final loop then runs to size + 1, i = 0 through 7, to include SIGN in the body.
            int size = proName.size();
            String[] proStrings = new String[size];

            for (int i = 0; i < size; i++) {
                proStrings[i] = proName.get(i) + "=" + proValue.get(i);
            }
            String token = getSign(proStrings);
            proName.add("SIGN");
            proValue.add(token);
            for (int i = 0; i < size + 1; i++) {
                json.put(proName.get(i), proValue.get(i));
            }
            // The whole JSON object goes out as a single string body.
            params.puts(json.toString());
            ft.post("https://service.example/api/front/getInfo", params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            TypeToken<BaseResponse<RecipeDocBean>> tt = new TypeToken<BaseResponse<RecipeDocBean>>() {
                            };
                            BaseResponse<RecipeDocBean> br = JsonUtils
                                    .fromJson(t, tt);
                            // Clearing before addAll replaces the rows rather than appending, so
                            // reloading on every resume does not duplicate entries. An exception
                            // from a missing RESULTLIST is caught and printed.
                            if (t != null && br.isSuccess()) {
                                try {
                                    list.clear();
                                    list.addAll(br.RESULTLIST.RESULT);
                                    adPlan.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // On a server-side error, the response's DESCRIPTION is shown as a
                                // toast.
                                showToast(br.DESCRIPTION);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // On a transport failure, the library's message is shown instead.
                            showToast(strMsg);
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
