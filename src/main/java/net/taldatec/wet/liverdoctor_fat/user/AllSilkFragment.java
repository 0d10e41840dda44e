/*
 * Shows a pull-to-refresh list of groups loaded from the server with a signed request. The view is
 * built once and kept, and every onCreateView reloads the groups; a successful reply replaces the
 * contents of the list shared with the adapter. A result returned for request code 1 drops one
 * entry from the adapter's slist. The static instance points at the live fragment between onCreate
 * and onDestroy.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterGroupSilkManager;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSilkFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null once the fragment it pointed to has
     * been destroyed.
     */
    public static AllSilkFragment instance=null;
    /**
     * Same list object the adapter holds, so it is changed in place rather than replaced.
     */
    public List<GroupManagerResponse.GroupManager> list;
    public AdapterGroupSilkManager adapterGroupSilkManager;
    public XListView xListView;
    private View view;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        App.getInstance().addActivity(getActivity());
        instance=this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance=null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so the list, the adapter and the
        // listener are set up only once.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_xlistview_fragment, null);
            xListView = (XListView) view.findViewById(R.id.xlv_fragment);
            list = new ArrayList<>();
            adapterGroupSilkManager = new AdapterGroupSilkManager(getActivity(), list);
            xListView.setAdapter(adapterGroupSilkManager);
            xListView.setXListViewListener(this);
            xListView.setPullRefreshEnable(true);
            // Only pull-to-refresh is enabled; paging is off and onLoadMore does nothing.
            xListView.setPullLoadEnable(false);
        }
        // Runs on every view creation, so returning to the fragment reloads the groups.
        getGroups();
        // A View can have only one parent, so the cached view is detached from its previous
        // container before it is returned for reuse.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }
    /**
     * 获取群组
     */
    public void getGroups() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(getActivity());//初始化FinalHttp
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();

            List<String> keylist = new ArrayList<>();
            keylist.add("OPERATE_TYPE");
            keylist.add("TIMESTAMP");
            keylist.add("UID");
            keylist.add("TOKEN");
            keylist.add("BEGIN");
            keylist.add("SIZE");


            List<String> valuelist = new ArrayList<>();
            valuelist.add("1041");
            valuelist.add(request.TIMESTAMP);
            valuelist.add(localGet("UID"));
            valuelist.add(localGet("TOKEN"));
            // Asks for records from BEGIN 1 with SIZE 100 in one request, and no later page is
            // requested.
            valuelist.add("1");
            valuelist.add("100");

            // The signature covers the six fields as KEY=value strings; SIGN is appended
            // afterwards, and keySize + 1 puts all seven into the JSON body.
            int keySize = keylist.size();
            String[] strArray = new String[keySize];
            for (int i = 0; i < keySize; i++) {
                strArray[i] = keylist.get(i) + "=" + valuelist.get(i);
            }
            String str = getSign(strArray);

            keylist.add("SIGN");
            valuelist.add(str);


            for (int i = 0; i < keySize + 1; i++) {
                jsonObject.put(keylist.get(i), valuelist.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://zfg.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<GroupManagerResponse>> type = new TypeToken<BaseResponse<GroupManagerResponse>>() {
                    };
                    final BaseResponse<GroupManagerResponse> results = JsonUtils.fromJson(t, type);
                    // On an unsuccessful reply onLoad gets a count of 0 and the server's
                    // DESCRIPTION is shown as a toast.
                    if (t == null || !results.isSuccess()) {
                        onLoad(false, 0, xListView);
                        showToast(results.DESCRIPTION);
                    } else {
                        // showGroups is queued on the calling thread's Looper, so it runs after
                        // this callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                showGroups(results);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    onLoad(false, 0, xListView);
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示群组列表
     */
    private void showGroups(BaseResponse<GroupManagerResponse> results) {
        try {
            // The result count goes to onLoad before the list is replaced; any exception here,
            // such as a missing RESULTLIST, is printed and leaves the old entries in place.
            onLoad(false, results.RESULTLIST.RESULT.size(), xListView);
            if (list != null) {
                // Clearing and refilling keeps the adapter's reference valid, so
                // notifyDataSetChanged redraws with the new groups.
                list.clear();
            }
            list.addAll(results.RESULTLIST.RESULT);
            adapterGroupSilkManager.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // isFresh marks the load as a pull refresh, so getGroups does not show the progress
        // dialog.
        CommonData.isFresh = true;
        getGroups();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request code 1 with RESULT_OK removes the entry at the "index" extra from the
            // adapter's slist and refreshes its nested adapterSilkManager.
            adapterGroupSilkManager.slist.remove(data.getIntExtra("index", -1));
            adapterGroupSilkManager.adapterSilkManager.notifyDataSetChanged();
        }
    }
}
