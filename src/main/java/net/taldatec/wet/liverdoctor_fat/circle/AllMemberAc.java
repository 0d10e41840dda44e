/*
 * Shows the members of one circle in a grid and opens a profile screen when a member is tapped.
 * onCreate must run initView before memberList: initView reads the "cid" and "type" extras from
 * the launching intent and attaches the adapter, and memberList sends that cid in its signed
 * request. A successful reply is appended to the list the adapter holds. onItemClick then picks
 * the target activity from the tapped position and the type extra.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AllMemberAdapter;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.AllMemberResponse;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AllMemberAc extends BaseActivity implements AdapterView.OnItemClickListener {
 private List<CircleListResponse.CircleList.CircleMerber> list = new ArrayList<>();
 private AllMemberAdapter adMember;
 private GridView gvMember;
 /**
  * Filled from the "cid" intent extra in initView. It is both sent in the request and forwarded to
  * every screen opened from the grid.
  */
 private String cid = "";
 /**
  * Filled from the "type" intent extra; only the value "1" changes what onItemClick opens.
  */
 private String type = "";

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  App.getInstance().addActivity(this);
  setContentView(R.layout.ac_all_member);
  setTitles("成员列表");
  initView();
  memberList();
 }

 void initView() {
  cid = getIntent().getStringExtra("cid");
  type = getIntent().getStringExtra("type");
  gvMember = (GridView) findViewById(R.id.gv_member);
  adMember = new AllMemberAdapter(this, list);
  gvMember.setAdapter(adMember);
  gvMember.setOnItemClickListener(this);
 }

 void memberList() {
  try {
   if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
    pd.show();
   }
   FinalHttp ft = new FinalHttp(this);
   AjaxParams params = new AjaxParams();
   BaseBean request = new BaseBean();
   JSONObject jsonObject = new JSONObject();
   List<String> k = new ArrayList<>();
   List<String> v = new ArrayList<>();
   k.add("TIMESTAMP");
   v.add(request.TIMESTAMP);
   k.add("TOKEN");
   v.add(localGet("TOKEN"));
   k.add("UID");
   v.add(localGet("UID"));
   k.add("OPERATE_TYPE");
   v.add("1123");
   k.add("CID");
   v.add(cid);
   // Five fields are signed here. SIGN is appended afterwards, so the JSON loop below runs to size
   // + 1 = 6 entries.
   int size = k.size();
   String[] array = new String[size];
   for (int i = 0; i < size; i++) {
    array[i] = k.get(i) + "=" + v.get(i);
   }
   String signStr = getSign(array);
   k.add("SIGN");
   v.add(signStr);
   for (int i = 0; i < size + 1; i++) {
    jsonObject.put(k.get(i), v.get(i));
   }
   params.puts(jsonObject.toString());
   ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
    @Override
    public void onSuccess(String result) {
     super.onSuccess(result);
     if (pd != null && pd.isShowing()) {
      pd.dismiss();
     }
     TypeToken<BaseResponse<AllMemberResponse>> typeToken = new TypeToken<BaseResponse<AllMemberResponse>>() {
     };
     final BaseResponse<AllMemberResponse> results = JsonUtils.fromJson(
       result, typeToken);
     // A non-success reply shows the server's DESCRIPTION and leaves the grid unchanged.
     if (result != null && results.isSuccess()) {
      Handler handler = new Handler();
      handler.post(new Runnable() {
       @Override
       public void run() {
        // Members are appended without clearing. memberList is called only from onCreate, so the
        // list starts empty and holds one server response.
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

 @Override
 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  // The first grid cell always opens DocInfoAc, whatever the type.
  if (position == 0) {
   startActivity(new Intent(this, DocInfoAc.class).putExtra("uid", list.get(position).cyid)
     .putExtra("cid", cid));
  } else {
   // When type is "1", other cells open CirclePeopleAc and also pass the first member's cyid as
   // "id". Any other type opens DocInfoAc, the same as position 0.
   if (type.equals("1")) {
    startActivity(new Intent(this, CirclePeopleAc.class).putExtra("uid", list.get(position).cyid)
      .putExtra("cid", cid).putExtra("id", list.get(0).cyid));
   } else {
    startActivity(new Intent(this, DocInfoAc.class).putExtra("uid", list.get(position).cyid)
      .putExtra("cid", cid));
   }
  }
 }
}
