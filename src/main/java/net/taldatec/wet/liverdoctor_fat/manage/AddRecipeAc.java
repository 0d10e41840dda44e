/*
 * An Android screen for one prescription record. It reads the extras "type", "id", "yq" and "cid"
 * from the launching Intent, then shows or hides sections based on them and on the stored UID and
 * ROLE. Each data action posts a JSON body through FinalHttp.postZFG. The body always carries
 * OPERATE_TYPE, UID, TOKEN and the id extra as RID, and each success callback posts its UI work
 * through a new Handler. onCreate loads the follow-up times and the cycle text once. onResume
 * calls isFood each time the screen returns from a sub-screen, and isFood recomputes the flags
 * isyy, isyd and cycle that enable or disable the publish button.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.DiagnosisTimeAd;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CycleResponse;
import net.taldatec.wet.liverdoctor_fat.response.DiagnosisTimeBean;
import net.taldatec.wet.liverdoctor_fat.response.DiagnosisTimeResponse;
import net.taldatec.wet.liverdoctor_fat.response.InviteResponse;
import net.taldatec.wet.liverdoctor_fat.response.IsFoodResponse;
import net.taldatec.wet.liverdoctor_fat.view.ChooseListDialog;
import net.taldatec.wet.liverdoctor_fat.view.DiagnosisTimeDialog;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑处方
 *
 */
public class AddRecipeAc extends BaseActivity {
    /**
     * Public static handle to the most recently created instance. It is set in onCreate and
     * cleared in onDestroy only while it still points at that same instance.
     */
    public static AddRecipeAc ac=null;
    /**人群*/
    private TextView tv_people;
    /**营养处方*/
    private TextView tv_food;
    /**运动处方*/
    private TextView tv_sport;
    /**处方宣教*/
    private TextView tv_doc;
    /**体重目标*/
    private TextView tv_traget_choose;
    /**处方信息*/
    private TextView tv_info;
    /**随访时间*/
    private LinearLayout ll_time;
    /**
     * Container rows that open the food menu, sport menu and weight-target screens. The food and
     * sport rows are hidden for some type values in initView.
     */
    private LinearLayout ll_food;
    private LinearLayout ll_sport;
    private LinearLayout ll_traget;
    /**
     * Follow-up time list. Its rows come from getTime and setTime, and a row can be edited only
     * when its people tag equals the stored ROLE.
     */
    private WrapListView lv_time;
    private DiagnosisTimeAd adapter;
    /**
     * Entries are tagged "1", "2" or "3" in getTime. setTime removes the entry tagged with the
     * current ROLE and appends a new one, then calls adapter.notifyDataSetChanged.
     */
    private List<DiagnosisTimeBean> list = new ArrayList<DiagnosisTimeBean>();
    /**随访周期*/
    private TextView tv_cycle;
    /**执行*/
    private Button btn_zhixing;

    /**
     * These fields start as empty strings, but onCreate overwrites the four Intent-backed ones
     * with getStringExtra, which returns null for a missing extra. For that reason most checks are
     * written as "1".equals(type), and cid is tested for null explicitly.
     */
    private String type="";
    private String id="";
    private String yq="";
    private String cid="";
    /**
     * isyy and isyd hold the server flags after isFood's per-role override, and they drive the
     * button state. isyy2 and isyd2 keep the raw server values and gate the food and sport menu
     * screens in onClick. cycle becomes "1" once a cycle is known to be set.
     */
    private String isyy="";
    private String isyy2="";
    private String cycle="";
    private String isyd="";
    private String isyd2="";
    /**
     * The extras are read before initView, because initView uses type, yq, cid and id to pick
     * visibility and to build the adapter. getTime and getCycle run after it because their
     * callbacks use the adapter and tv_cycle that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_recipe);
        ac=this;
        type=getIntent().getStringExtra("type");
        id=getIntent().getStringExtra("id");
        yq=getIntent().getStringExtra("yq");
        cid=getIntent().getStringExtra("cid");
        // This is the default title. initView replaces it when type is "1", "2" or "3".
        setTitles("创建处方");
        initView();
        getTime();
        getCycle();
    }

    /**
     * Runs on first start and on every return from AddFoodRecipeAc, AddSportRecipeAc and the other
     * screens opened here, so the button state reflects whatever those screens saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFood();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance being destroyed from clearing the reference
        // to a newer instance that has already replaced it.
        if(ac==this) {
            ac=null;
        }
    }

    /**
     * Finds the views and routes their clicks to onClick. It then applies the visibility rules
     * that depend on type, yq, cid and the stored UID.
     */
    void initView(){
        tv_people=(TextView)findViewById(R.id.tv_people);
        tv_people.setOnClickListener(this);
        tv_info=(TextView)findViewById(R.id.tv_info);
        tv_info.setOnClickListener(this);
        tv_food=(TextView)findViewById(R.id.tv_food);
        tv_food.setOnClickListener(this);
        tv_sport=(TextView)findViewById(R.id.tv_sport);
        tv_sport.setOnClickListener(this);
        tv_doc=(TextView)findViewById(R.id.tv_doc);
        tv_doc.setOnClickListener(this);
        ll_food = (LinearLayout)findViewById(R.id.ll_food);
        ll_food.setOnClickListener(this);
        ll_sport = (LinearLayout)findViewById(R.id.ll_sport);
        ll_sport.setOnClickListener(this);
        ll_traget = (LinearLayout)findViewById(R.id.ll_traget);
        ll_traget.setOnClickListener(this);
        tv_traget_choose = (TextView)findViewById(R.id.tv_traget_choose);
        tv_cycle = (TextView)findViewById(R.id.tv_cycle);

        ll_time = (LinearLayout)findViewById(R.id.ll_time);
        ll_time.setOnClickListener(this);
        lv_time=(WrapListView)findViewById(R.id.lv_time);
        // The adapter gets the same list field that getTime and setTime later change before
        // calling notifyDataSetChanged, along with the id extra.
        adapter=new DiagnosisTimeAd(this,list,id);
        lv_time.setAdapter(adapter);

        btn_zhixing = (Button)findViewById(R.id.btn_zhixing);

        findViewById(R.id.btn_jujue).setOnClickListener(this);
        findViewById(R.id.btn_tongyi).setOnClickListener(this);
        findViewById(R.id.ll_cycle).setOnClickListener(this);
        btn_zhixing.setOnClickListener(this);
        lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiagnosisTimeBean data=(DiagnosisTimeBean)parent.getItemAtPosition(position);
                // Only the caller's own entry, whose tag equals the stored ROLE, opens the time
                // dialog. Taps on other entries do nothing. A chosen time is sent through setTime,
                // which replaces that entry.
                if(data.people.equals(localGet("ROLE"))){
                    new DiagnosisTimeDialog(AddRecipeAc.this, new DiagnosisTimeDialog.OnBackListener() {
                        @Override
                        public void back(String time) {
                            setTime(time);
                        }
                    }).show();
                }
            }
        });

        // Example: type "1" hides the people, sport, sport-menu and doc sections, and type "2"
        // hides people, food, food-menu and doc. Type "3" keeps every section and only changes the
        // title, and any other value keeps the default title from onCreate.
        if("1".equals(type)){
            setTitles("营养处方");
            tv_people.setVisibility(View.GONE);
            tv_sport.setVisibility(View.GONE);
            ll_sport.setVisibility(View.GONE);
            tv_doc.setVisibility(View.GONE);

        }else if("2".equals(type)){
            setTitles("运动处方");
            tv_people.setVisibility(View.GONE);
            tv_food.setVisibility(View.GONE);
            ll_food.setVisibility(View.GONE);
            tv_doc.setVisibility(View.GONE);

        }else if("3".equals(type)){
            setTitles("联合处方");
        }
        // ll_menu, which holds the accept and reject buttons, is visible only when yq is "0" and
        // cid is non-null and differs from the stored UID. For example, yq "0", cid "17" and UID
        // "5" shows it. invite(1) hides it again.
        if("0".equals(yq) && cid!=null && !cid.equals(localGet("UID"))){
            findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_menu).setVisibility(View.GONE);
        }

        // Uses the same cid-versus-UID test. When cid differs, the people entry is hidden.
        // Otherwise btn_zhixing is made visible, and this branch never hides the button.
        if(cid!=null && !cid.equals(localGet("UID"))){
            tv_people.setVisibility(View.GONE);
        }else{
            btn_zhixing.setVisibility(View.VISIBLE);
        }

    }

    /**
     * super.onClick runs first, then each id either opens a sub-screen, shows a toast or starts a
     * request. The extras forwarded differ per target, so a new target must be given what it
     * reads.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_doc:
                startActivity(new Intent(this, AddGuideAc.class).putExtra("id", id).putExtra("yq", yq));
                break;
            case R.id.ll_sport:
                // Gated on the raw server flag isyd2, not the role-adjusted isyd. The sport menu
                // opens only once the server reports the sport prescription as filled in.
                // Otherwise a toast asks the user to fill it in first.
                if("1".equals(isyd2)) {
                    startActivity(new Intent(this, SportMenuAc.class).putExtra("id", id).putExtra("type", type));
                }else{
                    showToast("请先填写运动处方");
                }
                break;
            case R.id.tv_sport:
                startActivity(new Intent(this, AddSportRecipeAc.class).putExtra("id", id).putExtra("yq", yq).putExtra("type",type));
                break;
            case R.id.ll_food:
                // Same gate as the sport menu, but using the raw diet flag isyy2.
                if("1".equals(isyy2)) {
                    startActivity(new Intent(this, FoodMenuAc.class).putExtra("id", id).putExtra("type", type));
                }else{
                    showToast("请先填写饮食处方");
                }
                break;
            case R.id.tv_food:
                startActivity(new Intent(this, AddFoodRecipeAc.class).putExtra("id", id).putExtra("yq", yq).putExtra("type",type));
                break;
            case R.id.tv_info:
                startActivity(new Intent(this, AddInfoAc.class).putExtra("type", type).putExtra("id", id).putExtra("cid", cid));
                break;
            case R.id.tv_people:
                startActivity(new Intent(this, AddPeopleAc.class).putExtra("id", id).putExtra("cid", cid));
                break;
            case R.id.ll_traget:
                startActivity(new Intent(this, TargetAc.class).putExtra("id", id).putExtra("yq", yq).putExtra("type",type));
                break;
            case R.id.ll_cycle:
                // Only the user whose UID matches cid, or any user when cid is null, may pick the
                // cycle. Everyone else gets a toast saying the initiator chooses it.
                if(cid!=null && !cid.equals(localGet("UID"))){
                    showToast("周期由发起人选择");
                }else {
                    ChooseListDialog chooseListDialog = new ChooseListDialog(AddRecipeAc.this, 1, new ChooseListDialog.MyDialogListener() {
                        @Override
                        public void back(String key, String value) {
                            // saveCycle posts the chosen key while the label is set at once to the
                            // chosen value, before the server replies. A failed save still leaves
                            // the new label shown.
                            saveCycle(key);
                            tv_cycle.setText(value);
                        }
                    });
                    chooseListDialog.show();
                }
                break;
            case R.id.ll_time:
                // Adding times is blocked while yq is "0", until the invitation is accepted. A
                // null yq falls through to the else branch.
                if(yq!=null && yq.equals("0")) {
                    showToast("同意邀请后方可添加");
                }else {
                    //判断有是否有自己的时间，有则弹出修改界面，没有则弹出添加界面
                    if (list.size() > 0) {
                        // If any entry already carries the caller's ROLE, the click toggles
                        // adapter.show between 0 and 1 and redraws. Otherwise a dialog opens to
                        // add a time. Example: entries tagged "2" and "3" with ROLE "1" leave has
                        // at 0, so the add dialog opens.
                        int has=0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).people.equals(localGet("ROLE"))) {
                                has=1;
                            }
                        }
                        if(has==1){
                            if(adapter.show==0){
                                adapter.show=1;
                                adapter.notifyDataSetChanged();
                            }else{
                                adapter.show=0;
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            new DiagnosisTimeDialog(AddRecipeAc.this, new DiagnosisTimeDialog.OnBackListener() {
                                @Override
                                public void back(String time) {
                                    setTime(time);
                                }
                            }).show();
                        }
                    } else {
                        // With an empty list there can be no own entry, so the add dialog opens
                        // directly, the same as the has == 0 case.
                        new DiagnosisTimeDialog(AddRecipeAc.this, new DiagnosisTimeDialog.OnBackListener() {
                            @Override
                            public void back(String time) {
                                setTime(time);
                            }
                        }).show();
                    }
                }
                break;
            case R.id.btn_zhixing:
                // Publishes the prescription. isFood and saveCycle enable this button only when
                // isyy, isyd and cycle are all "1".
                zhxing();
                break;
            case R.id.btn_jujue:
                // btn_jujue sends status 2 and btn_tongyi sends status 1.
                invite(2);
                break;
            case R.id.btn_tongyi:
                invite(1);
                break;
        }
    }

    /**
     * 执行
     */
    void zhxing(){
        // Posts OPERATE_TYPE "40027" with the id extra as RID. On success it shows the server's
        // DESCRIPTION and closes the screen, and on failure it shows strMsg and stays open.
        try {

            // This pattern repeats in every request method. pd.show runs only if pd is non-null,
            // not already showing, and CommonData.isFresh is false. Both the success and failure
            // callbacks call dismiss only while it is showing.
            if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40027");
            jsonObject.put("UID", localGet("UID"));//绑定用户Id
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<InviteResponse>> typeToken = new TypeToken<BaseResponse<InviteResponse>>() {
                    };
                    // The reply string is parsed into a BaseResponse whose typed payload depends
                    // on the request. Only isSuccess and DESCRIPTION are read here.
                    final BaseResponse<InviteResponse> results = JsonUtils.fromJson(result,typeToken);
                    if (result != null && results.isSuccess()) {
                        // new Handler() binds to the looper of the thread running onSuccess. The
                        // toast and finish run as a later message on that looper, not inline.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(results.DESCRIPTION);
                                finish();
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 随访
     * @param time
     */
    void setTime(final String time){
        // Saves the caller's own follow-up date. ROLE is sent as TYPE, so the server stores the
        // date under the caller's role, the same tag used by the local list.
        try {

            if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40017");
            jsonObject.put("UID", localGet("UID"));//绑定用户Id
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            jsonObject.put("TYPE", localGet("ROLE"));
            jsonObject.put("FZDATE", time);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<InviteResponse>> typeToken = new TypeToken<BaseResponse<InviteResponse>>() {
                    };
                    final BaseResponse<InviteResponse> results = JsonUtils.fromJson(result,typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the local list is updated instead of refetched.
                                // Entries tagged with ROLE are removed, then one new entry is
                                // appended. Example: [("2",a),("1",b)] with ROLE "1" and time c
                                // becomes [("2",a),("1",c)].
                                for(int i=0;i<list.size();i++){
                                    if(list.get(i).people.equals(localGet("ROLE"))){
                                        list.remove(i);
                                    }
                                }
                                // The new entry is always appended at the end, so an edited time
                                // can change its position relative to the entries from getTime.
                                DiagnosisTimeBean data = new DiagnosisTimeBean();
                                data.people=localGet("ROLE");
                                data.time=time;
                                list.add(data);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取随访
     */
    void getTime(){
        // Called once from onCreate. It appends up to three entries in a fixed order: yd_date
        // tagged "2", ys_date tagged "3", then yy_date tagged "1". The list is not cleared first.
        try {

            if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40018");
            jsonObject.put("UID", localGet("UID"));//绑定用户Id
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<DiagnosisTimeResponse>> typeToken = new TypeToken<BaseResponse<DiagnosisTimeResponse>>() {
                    };
                    final BaseResponse<DiagnosisTimeResponse> results = JsonUtils.fromJson(result,typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // TextUtils.isEmpty is true for both null and "". Example: yd_date
                                // "", ys_date "x" and yy_date "y" produce two entries, tagged "3"
                                // then "1".
                                if(!TextUtils.isEmpty(results.RESULTLIST.yd_date)) {
                                    DiagnosisTimeBean data = new DiagnosisTimeBean();
                                    data.people = "2";
                                    data.time = results.RESULTLIST.yd_date;
                                    list.add(data);
                                    adapter.notifyDataSetChanged();
                                }
                                if(!TextUtils.isEmpty(results.RESULTLIST.ys_date)) {
                                    DiagnosisTimeBean data = new DiagnosisTimeBean();
                                    data.people = "3";
                                    data.time = results.RESULTLIST.ys_date;
                                    list.add(data);
                                    adapter.notifyDataSetChanged();
                                }
                                if(!TextUtils.isEmpty(results.RESULTLIST.yy_date)) {
                                    DiagnosisTimeBean data = new DiagnosisTimeBean();
                                    data.people = "1";
                                    data.time = results.RESULTLIST.yy_date;
                                    list.add(data);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否设置过饮食
     */
    void isFood(){
        // Queries the server flags for diet (isyy), sport (isyd) and cycle, then sets the text,
        // background and enabled state of btn_zhixing. Because onResume calls it, work saved on
        // sub-screens is reflected on return.
        try {

            if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40022");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<IsFoodResponse>> typeToken = new TypeToken<BaseResponse<IsFoodResponse>>() {
                    };
                    final BaseResponse<IsFoodResponse> results = JsonUtils.fromJson(result,typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The raw values go into isyy2 and isyd2 before the role override
                                // below, so the menu gates in onClick keep using what the server
                                // reported.
                                isyy = results.RESULTLIST.isyy;
                                isyy2 = results.RESULTLIST.isyy;
                                cycle = results.RESULTLIST.cycle;
                                isyd = results.RESULTLIST.isyd;
                                isyd2 = results.RESULTLIST.isyd;
                                // Per-role override: ROLE "1" treats sport as done, ROLE "2"
                                // treats diet as done, and ROLE "3" treats sport as done for type
                                // "1" or diet as done for type "2". Type "3", and any other role,
                                // keeps the server values.
                                if("1".equals(localGet("ROLE"))){
                                    isyd="1";
                                }else if("2".equals(localGet("ROLE"))){
                                    isyy="1";
                                }else if("3".equals(localGet("ROLE"))){
                                    if("1".equals(type)){
                                        isyd="1";
                                    }else if("2".equals(type)){
                                        isyy="1";
                                    }
                                }
                                // Later setText calls in the same branch replace earlier ones.
                                // With isyy "1", a missing cycle shows the cycle message unless
                                // isyd is also not "1", in which case the sport message wins. With
                                // isyy not "1", the isyd if/else always sets a diet message last,
                                // so the cycle message never remains.
                                if("1".equals(isyy)){
                                    if(!"1".equals(cycle)){
                                        btn_zhixing.setText("等待创建处方周期");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        // Any waiting state turns the button gray and disabled.
                                        // Only the all-done check below turns it back to the blue
                                        // selector and re-enables it.
                                        btn_zhixing.setEnabled(false);
                                    }
                                    if(!"1".equals(isyd)) {
                                        btn_zhixing.setText("等待创建运动处方");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }
                                }else{
                                    if(!"1".equals(cycle)){
                                        btn_zhixing.setText("等待创建处方周期");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }
                                    if(!"1".equals(isyd)) {
                                        btn_zhixing.setText("等待创建饮食处方、运动处方");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }else{
                                        btn_zhixing.setText("等待创建饮食处方");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }
                                }
                                // The button is enabled with the publish text only when all three
                                // flags are "1". Example: server isyy "1", isyd "0", cycle "1"
                                // with ROLE "1" gives isyd "1" after the override, so the button
                                // is enabled.
                                if("1".equals(isyy) && "1".equals(isyd) && "1".equals(cycle)) {
                                    btn_zhixing.setText("发布处方");
                                    btn_zhixing.setBackgroundResource(R.drawable.blue_btn_selector);
                                    btn_zhixing.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置随访周期
     */
    void saveCycle(String cycles){
        // Posts the selected key as CYCLE. The reply is parsed as IsFoodResponse, but only its
        // DESCRIPTION is read.
        try {

            if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40026");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            jsonObject.put("CYCLE", cycles);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<IsFoodResponse>> typeToken = new TypeToken<BaseResponse<IsFoodResponse>>() {
                    };
                    final BaseResponse<IsFoodResponse> results = JsonUtils.fromJson(result,typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(results.DESCRIPTION);
                                // cycle is forced to "1" before the checks below, so the cycle
                                // branches cannot fire. The button then depends only on isyy and
                                // isyd as last set by isFood. Example: isyy "1" and isyd "1"
                                // enable publishing at once.
                                cycle="1";
                                if("1".equals(isyy)){
                                    if(!"1".equals(cycle)){
                                        btn_zhixing.setText("等待创建处方周期");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }
                                    if(!"1".equals(isyd)) {
                                        btn_zhixing.setText("等待创建运动处方");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }
                                }else{
                                    if(!"1".equals(cycle)){
                                        btn_zhixing.setText("等待创建处方周期");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }
                                    if(!"1".equals(isyd)) {
                                        btn_zhixing.setText("等待创建饮食处方、运动处方");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }else{
                                        btn_zhixing.setText("等待创建饮食处方");
                                        btn_zhixing.setBackgroundResource(R.drawable.gray_btn);
                                        btn_zhixing.setEnabled(false);
                                    }
                                }
                                if("1".equals(isyy) && "1".equals(isyd) && "1".equals(cycle)) {
                                    btn_zhixing.setText("发布处方");
                                    btn_zhixing.setBackgroundResource(R.drawable.blue_btn_selector);
                                    btn_zhixing.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取随访周期
     */
    void getCycle(){
        // Called once from onCreate. It only fills the tv_cycle label from cycle_text and leaves
        // the cycle field alone, which only isFood and saveCycle change.
        try {

            if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40025");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<CycleResponse>> typeToken = new TypeToken<BaseResponse<CycleResponse>>() {
                    };
                    final BaseResponse<CycleResponse> results = JsonUtils.fromJson(result,typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                tv_cycle.setText(results.RESULTLIST.cycle_text);
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改邀请状态，1同意，2拒绝
     */
    void invite(final int status){
        // Sends the invitation answer for the record. The onClick handler passes only 1
        // (btn_tongyi) or 2 (btn_jujue), and the value is posted as the string STATUS.
        try {

            if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40004");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            jsonObject.put("STATUS", ""+status);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<IsFoodResponse>> typeToken = new TypeToken<BaseResponse<IsFoodResponse>>() {
                    };
                    final BaseResponse<IsFoodResponse> results = JsonUtils.fromJson(result,typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(results.DESCRIPTION);
                                // Accepting hides ll_menu and sets yq to "1". That lifts the "0"
                                // block on ll_time in onClick, so times can be added without
                                // reopening the screen. Rejecting closes the screen.
                                if (status == 1) {
                                    findViewById(R.id.ll_menu).setVisibility(View.GONE);
                                    yq="1";
                                }else if(status==2){
                                    finish();
                                }
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
