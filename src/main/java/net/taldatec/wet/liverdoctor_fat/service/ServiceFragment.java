/*
 * Shows the signed-in user's prescriptions as a paged list that can be filtered by status, and
 * opens a prescription either for detail viewing or for editing. getRecipe is the single loader:
 * onResume, pull-to-refresh, load-more and a filter change all set the shared fields index (page)
 * and status, then call it. It builds a signed request and, on success, replaces or appends rows
 * in lRecipe, which the adapter displays. The title-bar button opens a type dialog whose choice
 * starts the create flow, and createRecipe requests a new prescription id for a type.
 */
package net.taldatec.wet.liverdoctor_fat.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AllRecipeAd;
import net.taldatec.wet.liverdoctor_fat.manage.AddInfoAc;
import net.taldatec.wet.liverdoctor_fat.manage.AddRecipeAc;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CreateRecipeResponse;
import net.taldatec.wet.liverdoctor_fat.response.RecipeListResponse;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;
import net.taldatec.wet.liverdoctor_fat.view.RecipeTypeDialog;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for the title button goes through onClick, which is registered with
 * setOnClickListener(this) and overrides the base fragment's handler.
 */
public class ServiceFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {


    public ServiceFragment() {
    }

    private View view;

    private TextView tv_right;
    private DelSlideListView2 lv_recipe;
    /**
     * Backing list shared by reference with adRecipe, so it is cleared or appended in place and
     * the adapter is then notified.
     */
    private List<RecipeListResponse.RecipeList> lRecipe;
    private AllRecipeAd adRecipe;

    /**
     * One-based page number sent as BEGIN; reset to 1 for a fresh load and incremented for
     * load-more.
     */
    private int index = 1;
    /**
     * Status filter sent as STATUS; an empty string is what the "all" radio button selects.
     */
    private String status = "";
    private String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance holds the live fragment from onCreate until onDestroy clears it, and is null
        // otherwise.
        App.getInstance().addActivity(getActivity());
        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads from the first page, so rows edited on other
        // screens show up.
        index = 1;
        getRecipe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, and the views are looked up only
        // once.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_service, null);
            findViewsInit(view);
        }
        // A reused view may still be attached to its old container; detaching it avoids adding a
        // view that already has a parent.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    private void findViewsInit(View view) {
        setTitles(view, "处方管理");
        view.findViewById(R.id.iv_view_title_back).setVisibility(View.GONE);
        lv_recipe = (DelSlideListView2) view.findViewById(R.id.lv_recipe);
        // Load-more stays off until a response returns a full page of 10 rows.
        lv_recipe.setPullLoadEnable(false);
        lv_recipe.setWith(60);
        lRecipe = new ArrayList<>();
        adRecipe = new AllRecipeAd(getActivity(), lRecipe);
        lv_recipe.setAdapter(adRecipe);

        tv_right = (TextView) view.findViewById(R.id.tv_view_title_menu);
        tv_right.setText("创建");
        tv_right.setOnClickListener(this);

        lv_recipe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is offset by one from the list index, so position 1 reads
                // lRecipe.get(0).
                RecipeListResponse.RecipeList data = lRecipe.get(position - 1);
                // Only rows with status "0" can lead to the editor; every other status opens the
                // detail screen.
                if ("0".equals(data.status)) {
                    // This changes yqstatus on the list item itself, so the "1" sticks to that row
                    // until the list is reloaded.
                    if (data.createor_id.equals(localGet("UID")))
                        data.yqstatus = "1";
                    // Within status "0", a cfstatus of "1" still goes to details; otherwise the
                    // editor opens with the type, id, yq flag and creator id.
                    if ("1".equals(data.cfstatus))
                        startActivity(new Intent(getActivity(), RecipeDetailAc.class).putExtra("id", data.cfid).putExtra("userid", data.userid));
                    else
                        startActivity(new Intent(getActivity(), AddRecipeAc.class).putExtra("type", data.type).putExtra("id", data.cfid).
                                putExtra("yq", data.yqstatus).putExtra("cid", data.createor_id));
                } else
                    startActivity(new Intent(getActivity(), RecipeDetailAc.class).putExtra("id", data.cfid).putExtra("userid", data.userid));
            }
        });
        lv_recipe.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                index = 1;
                getRecipe();
            }

            @Override
            public void onLoadMore() {
                index++;
                getRecipe();
            }
        });
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_recipe);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 获取处方
     */
    void getRecipe() {
        try {
            // The progress dialog is shown only when it is not already visible and
            // CommonData.isFresh is false.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(getActivity());
            AjaxParams params = new AjaxParams();

            BaseBean request = new BaseBean();

            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();

            keys.add("OPERATE_TYPE");
            values.add("1136");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("STATUS");
            values.add(status);
            keys.add("SIZE");
            values.add("10");
            keys.add("BEGIN");
            values.add(index + "");

            // size is taken before SIGN is added, so the signature covers the seven fields in the
            // order they were added, each as KEY=value.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            // The loop runs to size + 1 so that the appended SIGN entry goes into the JSON body as
            // well, giving eight keys.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());

            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    // Both the load-more and refresh indicators are stopped, whichever one started
                    // this request.
                    lv_recipe.stopLoadMore();
                    lv_recipe.stopRefresh();
                    TypeToken<BaseResponse<RecipeListResponse>> typeToken = new TypeToken<BaseResponse<RecipeListResponse>>() {
                    };
                    final BaseResponse<RecipeListResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // The list update is posted as a later message instead of being run inside
                        // the callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Page 1 replaces the rows; later pages append. For example, a
                                // refresh after two loaded pages clears the 20 rows before adding
                                // the new ones.
                                if (index == 1)
                                    lRecipe.clear();
                                // A short page means there is nothing more to fetch. For example,
                                // 7 rows disable load-more and 10 rows enable it.
                                if (results.RESULTLIST.RESULT.size() < 10)
                                    lv_recipe.setPullLoadEnable(false);
                                else
                                    lv_recipe.setPullLoadEnable(true);
                                lRecipe.addAll(results.RESULTLIST.RESULT);
                                adRecipe.notifyDataSetChanged();
                            }
                        });
                    } else
                        showToast(results.DESCRIPTION);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    showToast(strMsg);
                    lv_recipe.stopLoadMore();
                    lv_recipe.stopRefresh();
                    // Rolling back the page after a failed load-more lets the next attempt ask for
                    // the same page again. For example, index 3 fails, goes back to 2, and the
                    // next load-more requests 3.
                    if (index > 1)
                        index--;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建处方
     */
    void createRecipe(final int type) {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(getActivity());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("OPERATE_TYPE", "40000");
            jsonObject.put("TYPE", type + "");

            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    TypeToken<BaseResponse<CreateRecipeResponse>> typeToken = new TypeToken<BaseResponse<CreateRecipeResponse>>() {
                    };
                    final BaseResponse<CreateRecipeResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // type is final so the inner callback can pass it to the editor
                                // along with the new id taken from RESULTLIST.
                                startActivity(new Intent(getActivity(), AddRecipeAc.class).
                                        putExtra("type", type).putExtra("id", results.RESULTLIST.id)
                                        .putExtra("yq", "1").putExtra("first", 1));
                            }
                        });
                    } else
                        showToast(results.DESCRIPTION);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                // The dialog reports the chosen type, which starts the create form with the type
                // as a string and an empty id.
                new RecipeTypeDialog(getActivity(), new RecipeTypeDialog.OnBackListener() {
                    @Override
                    public void back(int type) {
                        startActivity(new Intent(getActivity(), AddInfoAc.class).putExtra("type", type + "").putExtra("id", ""));
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio button id maps to a STATUS code. An id not listed keeps the previous status
        // but still reloads.
        switch (checkedId) {
            case R.id.rb_recipe_all:
                status = "";
                break;
            case R.id.rb_recipe_wait:
                status = "0";
                break;
            case R.id.rb_recipe_doing:
                status = "1";
                break;
            case R.id.rb_recipe_pause:
                status = "3";
                break;
            case R.id.rb_recipe_over:
                status = "2";
                break;
        }
        // A new filter always starts again from the first page, so stale rows from the old filter
        // are replaced.
        index = 1;
        getRecipe();
    }

    public static ServiceFragment instance;
}
