/*
 * Lists SilksResponse.Silk entries in a pull-to-refresh XListView backed by AdapterSilkManager.
 * The view, list and adapter are built once and reused, while getSilks runs on every onCreateView
 * and on every pull refresh. Pull refresh sets the shared CommonData.isFresh flag to skip the
 * progress dialog, and both request callbacks reset it. Tapping a row opens UserInfoAc for a
 * result carrying the row's list index. A RESULT_OK reply removes that entry locally. A static
 * instance points at the live fragment between onCreate and onDestroy.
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
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterSilkManager;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSilkFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Public because onActivityResult, and possibly other classes, remove rows through its list
     * field rather than through this.list.
     */
    public AdapterSilkManager adapterSilkManager;

    private XListView xListView;

    private List<SilksResponse.Silk> list;

    private View view;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no fragment is alive.
     */
    public static NewSilkFragment instance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(getActivity());
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Built only on the first call, so later calls reuse the same view, list and adapter and
        // keep the rows already loaded.
        if (view == null){
            view = inflater.inflate(R.layout.activity_xlistview_fragment, null);

            xListView = (XListView) view.findViewById(R.id.xlv_fragment);

            list = new ArrayList<>();

            adapterSilkManager = new AdapterSilkManager(getActivity(), list);

            xListView.setAdapter(adapterSilkManager);
            xListView.setXListViewListener(this);
            xListView.setPullRefreshEnable(true);
            // Load-more is disabled, so the list is a single page and onLoadMore has nothing to
            // do.
            xListView.setPullLoadEnable(false);

            xListView.setOnItemClickListener(this);
        }

        // Runs even when the cached view is reused, so every recreation of the fragment's view
        // refetches.
        getSilks();
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned for reattachment.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);

        return view;
    }

    /**
     * 获取粉丝列表
     */
    private void getSilks(){
        try {

            // isFresh is true only during a pull refresh, and in that case the blocking dialog is
            // skipped.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(getActivity());
            AjaxParams params = new AjaxParams();

            BaseBean bb = new BaseBean();

            JSONObject json = new JSONObject();

            List<String> proName = new ArrayList<String>();
            proName.add("OPERATE_TYPE");
            proName.add("TIMESTAMP");
            proName.add("UID");
            proName.add("TOKEN");
            // GROUPID is always sent as "0".
            proName.add("GROUPID");

            List<String> proValue = new ArrayList<String>();
            proValue.add("1046");
            proValue.add(bb.TIMESTAMP);
            proValue.add(localGet("UID"));
            proValue.add(localGet("TOKEN"));
            proValue.add("0");

            // Five fields are signed. SIGN is appended afterwards, and the last loop runs to size
            // + 1 (i = 0 through 5) so SIGN also lands in the body.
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
            params.puts(json.toString());
            ft.post("https://service.example/api/front/getInfo", params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Resetting the flag on both success and failure lets the next
                            // non-pull load show the dialog again.
                            if (CommonData.isFresh) {
                                CommonData.isFresh = false;
                            }
                            TypeToken<BaseResponse<SilksResponse>> tt = new TypeToken<BaseResponse<SilksResponse>>() {
                            };
                            final BaseResponse<SilksResponse> br = JsonUtils
                                    .fromJson(t, tt);
                            if (t != null && br.isSuccess()) {

                                // Handler() binds to the looper of the thread running this
                                // callback, so showSilks runs in a later message, after onSuccess
                                // returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSilks(br);
                                    }
                                });
                            } else {
                                // Error responses report a count of 0 to onLoad, as the
                                // transport-failure path does, then show the server's DESCRIPTION.
                                onLoad(false, 0, xListView);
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
                            if (CommonData.isFresh) {
                                CommonData.isFresh = false;
                            }
                            onLoad(false, 0, xListView);
                            showToast(strMsg);
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void showSilks(BaseResponse<SilksResponse> br){
        try {
            // onLoad gets the new result size before the list is replaced. A missing RESULTLIST
            // throws here, and the catch below prints it.
            onLoad(false , br.RESULTLIST.RESULT.size() , xListView);
            if (list != null){
                list.clear();
            }
            list.addAll(br.RESULTLIST.RESULT);

            adapterSilkManager.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The item is read from the adapter seen by the list view rather than from list by
        // position. indexOf then recovers its place in list, so the third entry is sent as index
        // 2.
        SilksResponse.Silk bean = (SilksResponse.Silk) parent.getItemAtPosition(position);

        startActivityForResult(new Intent(getActivity(), UserInfoAc.class).putExtra("uid", bean.uid).putExtra("index", list.indexOf(bean)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned "index" extra names the entry to drop locally, with no new request.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){

            // getIntExtra returns an int, so remove(int) removes by position rather than by
            // object.
            adapterSilkManager.list.remove(data.getIntExtra("index",-1));
            adapterSilkManager.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Setting the flag before the fetch is what makes getSilks skip the dialog for a pull
        // refresh.
        CommonData.isFresh = true;
        getSilks();
    }

    @Override
    public void onLoadMore() {

    }
}
