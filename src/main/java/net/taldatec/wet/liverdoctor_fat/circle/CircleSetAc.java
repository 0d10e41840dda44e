/*
 * Shows and edits the settings of one circle, whose id arrives as the "cid" intent extra. Each
 * onResume calls circleMsg, which fills the type, name, summary and owner-id fields and the member
 * list that the grid adapter shares. Tapping tv_more calls allMember, which swaps in the full
 * member list and hides tv_more for good. Tapping the name or summary opens an EditDialog whose
 * result is stored in a field and sent by alter, which reloads through circleMsg on success. All
 * three requests build a signed JSON body the same way, and the static ac points at the live
 * instance between onCreate and onDestroy.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.MemberAdapter;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.AllMemberResponse;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse;
import net.taldatec.wet.liverdoctor_fat.response.CircleMsgResponse;
import net.taldatec.wet.liverdoctor_fat.view.EditDialog;
import net.taldatec.wet.liverdoctor_fat.view.WrapGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子设置
 */
public class CircleSetAc extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside that span.
     */
    public static CircleSetAc ac = null;
    private WrapGridView gvMbeber;
    private TextView tvName, tvSummary;
    private MemberAdapter adMember;
    /**
     * The same list instance is handed to adMember, so it is cleared and refilled in place and
     * then the adapter is notified; onItemClick treats a click at position list.size() as the cell
     * past the last member.
     */
    private List<CircleListResponse.CircleList.CircleMerber> list = new ArrayList<>();
    /**
     * Read from the intent in initView; getStringExtra returns null if the extra is absent,
     * replacing this initial value.
     */
    private String cid = "";//圈子id
    /**
     * Filled from the response in circleMsg; compared with the local UID to turn on the adapter's
     * group flag, and with each member's cyid in onItemClick.
     */
    private String qzID = "";//圈主id
    /**
     * A value of "1" picks CircleAddMember2Ac and CirclePeopleAc in onItemClick; any other value
     * picks the other screens.
     */
    private String type = "";//圈子类型
    /**
     * Holds the name to send in alter; set from the dialog before the request and reset to the
     * shown text if the request fails.
     */
    private String name = "";//圈子名称
    private String summary = "";//圈子描述
    private String head = "";//头像

    /**
     * initView runs after setContentView because it looks views up by id.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_circle_set);
        ac = this;
        setTitles("设置");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ac = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which also covers the first show, so changes made on screens
        // opened from here appear on return.
        circleMsg();
    }

    void initView() {
        cid = getIntent().getStringExtra("cid");
        gvMbeber = (WrapGridView) findViewById(R.id.gv_member);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        // The activity is the click listener for these views; onClick dispatches on the view id.
        tvName.setOnClickListener(this);
        tvSummary.setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        adMember = new MemberAdapter(this, list);
        gvMbeber.setAdapter(adMember);
        gvMbeber.setOnItemClickListener(this);
    }

    /**
     * 获取圈子信息
     */
    void circleMsg() {
        try {
            // The progress dialog is shown only when it exists, is not already showing and
            // CommonData.isFresh is false; both callbacks dismiss it.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            // Keys are signed in the order they are added here; for example the second entry
            // becomes "OPERATE_TYPE=1104".
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("OPERATE_TYPE");
            values.add("1104");
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("CID");
            values.add(cid);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            //签名
            String[] array = new String[keys.size()];
            // Builds one "key=value" string per pair before SIGN is added, so the signature never
            // covers itself; a null value concatenates as "null".
            for (int i = 0; i < array.length; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            // SIGN is appended only after signing, then every pair, SIGN included, is copied into
            // the JSON object.
            keys.add("SIGN");
            values.add(signStr);

            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole JSON text is sent as the request body.
            params.puts(jsonObject.toString());
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {

                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<CircleMsgResponse>> typeToken = new TypeToken<BaseResponse<CircleMsgResponse>>() {
                    };
                    final BaseResponse<CircleMsgResponse> results = JsonUtils.fromJson(result, typeToken);
                    // Success needs a non-null body and isSuccess; anything else shows the
                    // server's DESCRIPTION.
                    if (result != null && results.isSuccess()) {
                        // Field and view updates are deferred to a Runnable posted on a Handler
                        // created here.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                type = results.RESULTLIST.chat_type;
                                name = results.RESULTLIST.chat_name;
                                summary = results.RESULTLIST.summary;
                                tvName.setText(results.RESULTLIST.chat_name);
                                tvSummary.setText(results.RESULTLIST.summary);
                                qzID = results.RESULTLIST.cid;
                                // The group flag is only ever set to true here, never cleared.
                                if (localGet("UID").equals(qzID)) {
                                    adMember.group = true;
                                }
                                list.clear();
                                // Worked cases: 5 members with tv_more visible shows all 5; 12
                                // members shows the first 7; 8 members also shows 7; once
                                // allMember has hidden tv_more, every member is shown.
                                if (results.RESULTLIST.CYLIST.size() < 8 || findViewById(R.id.tv_more).getVisibility() == View.GONE) {
                                    list.addAll(results.RESULTLIST.CYLIST);
                                } else {
                                    // Safe to read indexes 0 to 6 because this branch needs at
                                    // least 8 members.
                                    for (int i = 0; i < 7; i++) {
                                        list.add(results.RESULTLIST.CYLIST.get(i));
                                    }
                                }
                                adMember.notifyDataSetChanged();
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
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
     * Fetches the complete member list with the same signing scheme as circleMsg.
     */
    void allMember() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("OPERATE_TYPE");
            values.add("1123");
            keys.add("CID");
            values.add(cid);
            //签名
            String[] array = new String[keys.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);

            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {

                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<AllMemberResponse>> typeToken = new TypeToken<BaseResponse<AllMemberResponse>>() {
                    };
                    final BaseResponse<AllMemberResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                // Hiding tv_more makes later circleMsg reloads keep every member
                                // instead of cutting to 7.
                                findViewById(R.id.tv_more).setVisibility(View.GONE);
                                // The adapter's type is changed here only; circleMsg does not
                                // reset it.
                                adMember.type = 2;
                                list.addAll(results.RESULTLIST.RESULT);
                                adMember.notifyDataSetChanged();
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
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
     * Sends the current name, summary and head fields, so callers must store the new value before
     * calling.
     */
    void alter() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("OPERATE_TYPE");
            values.add("1110");
            keys.add("CID");
            values.add(cid);
            keys.add("CHARNAME");
            values.add(name);
            keys.add("SUMMARY");
            values.add(summary);
            keys.add("IMG");
            values.add(head);
            //签名
            String[] array = new String[keys.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);

            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {

                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<CircleMsgResponse>> typeToken = new TypeToken<BaseResponse<CircleMsgResponse>>() {
                    };
                    final BaseResponse<CircleMsgResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("修改成功");
                                // Reloads through circleMsg so the text views show the values the
                                // server now holds.
                                circleMsg();
                            }
                        });
                    } else {
                        // Restores the pending values from the text views, which still hold the
                        // last loaded text because this method never changes them.
                        name = tvName.getText().toString();
                        summary = tvSummary.getText().toString();
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    name = tvName.getText().toString();
                    summary = tvSummary.getText().toString();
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
            case R.id.tv_more:
                allMember();
                break;
            case R.id.tv_name:
                // The dialog's content replaces name and is sent at once; summary keeps its last
                // loaded value.
                new EditDialog(this, new EditDialog.CallBack() {
                    @Override
                    public void back(String content) {
                        name = content;
                        alter();
                    }
                }).show();
                break;
            case R.id.tv_summary:
                // Same flow as the name edit, but for the summary.
                new EditDialog(this, new EditDialog.CallBack() {
                    @Override
                    public void back(String content) {
                        summary = content;
                        alter();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cell past the last member opens an add-member screen chosen by circle type.
        if (position == list.size()) {
            if (type.equals("1")) {
                startActivity(new Intent(this, CircleAddMember2Ac.class).putExtra("cid", cid));
            } else {
                startActivity(new Intent(this, CircleAddMemberAc.class).putExtra("cid", cid));
            }
            return;
        }
        // The owner's cell always opens DocInfoAc, whatever the circle type.
        if (qzID.equals(list.get(position).cyid)) {
            startActivity(new Intent(this, DocInfoAc.class).putExtra("uid", list.get(position).cyid).putExtra("cid", cid)
                    .putExtra("id", qzID));
            return;
        }
        // In type "1" circles other members open CirclePeopleAc; otherwise they open DocInfoAc as
        // well.
        if (type.equals("1")) {
            startActivity(new Intent(this, CirclePeopleAc.class).putExtra("uid", list.get(position).cyid).putExtra("cid", cid)
                    .putExtra("id", qzID));
            return;
        }
        startActivity(new Intent(this, DocInfoAc.class).putExtra("uid", list.get(position).cyid).putExtra("cid", cid)
                .putExtra("id", qzID));
    }

}
