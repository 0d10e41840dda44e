/*
 * Lets the user pick colleagues from a multi-choice list and invite them to a circle. onCreate
 * sets up the list and calls memberList(). That method posts a signed request and, on success,
 * refills list and the parallel names list that the ArrayAdapter shows. Tapping the title-bar
 * confirm joins the checked members' ids and calls addMember(), which posts a second signed
 * request with them and the cid extra, then closes the screen on success. Both requests are built
 * the same way: keys and values in step, a SIGN over "key=value" strings, then one JSON body.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SearchPeopleResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务圈子邀请同事：勾选后发 1102
 */
public class CircleAddMemberAc extends BaseActivity {
 private ListView lvMember;
 private ArrayAdapter<String> adMember;
 /**
  * list and names stay index-aligned, so ListView row i shows names[i] and maps to list[i];
  * onClick relies on this.
  */
 private List<SearchPeopleResponse.SearchPeople> list = new ArrayList<>();
 private List<String> names = new ArrayList<>();
 /**
  * Holds the comma-joined ids of the checked members. onClick rebuilds it on each confirm tap, and
  * addMember() reads it.
  */
 private String id = "";

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  App.getInstance().addActivity(this);
  setContentView(R.layout.ac_circle_add_member);
  setTitles("邀请同事");
  setRightMenu("确定");
  lvMember = (ListView) findViewById(R.id.lv_circle_add_member);
  lvMember.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
  // The adapter is built on the names list itself, so memberList refills that list in place rather
  // than replacing it.
  adMember = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
  lvMember.setAdapter(adMember);
  memberList();
 }

 void memberList() {
  try {
   // The progress dialog is not shown while CommonData.isFresh is set.
   if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
    pd.show();
   }
   FinalHttp ft = new FinalHttp(this);
   AjaxParams params = new AjaxParams();
   BaseBean request = new BaseBean();
   JSONObject jsonObject = new JSONObject();
   List<String> keys = new ArrayList<>();
   List<String> values = new ArrayList<>();
   keys.add("OPERATE_TYPE");
   values.add("1125");
   keys.add("TIMESTAMP");
   values.add(request.TIMESTAMP);
   keys.add("TOKEN");
   values.add(localGet("TOKEN"));
   keys.add("UID");
   values.add(localGet("UID"));
   // Asks for one page starting at 1 with size 1000 and an empty keyword.
   keys.add("BEGIN");
   values.add("1");
   keys.add("SIZE");
   values.add("1000");
   keys.add("TYPE");
   values.add("1");
   keys.add("KEYWORD");
   values.add("");
   // size is taken before SIGN is added. The signed strings cover only the fields above, while the
   // JSON loop writes size + 1 entries so SIGN is included. Here 8 fields give 8 "key=value"
   // strings to getSign and 9 JSON entries.
   int size = keys.size();
   String[] array = new String[size];
   for (int i = 0; i < size; i++) {
    array[i] = keys.get(i) + "=" + values.get(i);
   }
   String signStr = getSign(array);
   keys.add("SIGN");
   values.add(signStr);
   for (int i = 0; i < size + 1; i++) {
    jsonObject.put(keys.get(i), values.get(i));
   }
   params.puts(jsonObject.toString());
   ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
    @Override
    public void onSuccess(String result) {
     super.onSuccess(result);
     if (pd != null && pd.isShowing()) {
      pd.dismiss();
     }
     TypeToken<BaseResponse<SearchPeopleResponse>> typeToken = new TypeToken<BaseResponse<SearchPeopleResponse>>() {};
     final BaseResponse<SearchPeopleResponse> results = JsonUtils.fromJson(result, typeToken);
     if (result != null && results.isSuccess()) {
      // The Handler binds to the thread running onSuccess, and the list update runs after this
      // callback returns.
      new Handler().post(new Runnable() {
       @Override
       public void run() {
        list.clear();
        list.addAll(results.RESULTLIST.RESULT);
        names.clear();
        for (SearchPeopleResponse.SearchPeople people : list) {
         names.add(people.realname);
        }
        // Checked positions are cleared because they point at rows of the old list.
        lvMember.clearChoices();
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

 void addMember() {
  try {
   if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
    pd.show();
   }
   FinalHttp ft = new FinalHttp(this);
   AjaxParams params = new AjaxParams();
   BaseBean request = new BaseBean();
   JSONObject jsonObject = new JSONObject();
   List<String> keys = new ArrayList<>();
   List<String> values = new ArrayList<>();
   keys.add("OPERATE_TYPE");
   values.add("1102");
   keys.add("TIMESTAMP");
   values.add(request.TIMESTAMP);
   keys.add("TOKEN");
   values.add(localGet("TOKEN"));
   keys.add("UID");
   values.add(localGet("UID"));
   keys.add("CYLIST");
   // id is the string built in onClick, for example "12,15".
   values.add(id);
   keys.add("TYPE");
   values.add("1");
   keys.add("CID");
   // cid comes from the intent that opened this screen.
   values.add(getIntent().getStringExtra("cid"));
   keys.add("ROLE");
   values.add("");
   // As in memberList, 8 fields are signed and then 9 entries, including SIGN, go into the JSON.
   int size = keys.size();
   String[] array = new String[size];
   for (int i = 0; i < size; i++) {
    array[i] = keys.get(i) + "=" + values.get(i);
   }
   String signStr = getSign(array);
   keys.add("SIGN");
   values.add(signStr);
   for (int i = 0; i < size + 1; i++) {
    jsonObject.put(keys.get(i), values.get(i));
   }
   params.puts(jsonObject.toString());
   ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
    @Override
    public void onSuccess(String result) {
     super.onSuccess(result);
     if (pd != null && pd.isShowing()) {
      pd.dismiss();
     }
     TypeToken<BaseResponse> typeToken = new TypeToken<BaseResponse>() {
     };
     final BaseResponse results = JsonUtils.fromJson(result, typeToken);
     if (result != null && results.isSuccess()) {
      showToast("邀请成功");
      // The screen closes only on success; on failure it stays open with the same choices.
      finish();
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
 public void onClick(View v) {
  super.onClick(v);
  switch (v.getId()) {
   case R.id.flayout_view_title:
    id = "";
    // getCheckedItemPositions can hold entries for rows that were later unchecked, so each
    // position is tested with get(i), which is false for unchecked rows.
    SparseBooleanArray checked = lvMember.getCheckedItemPositions();
    for (int i = 0; i < list.size(); i++) {
     if (checked.get(i)) {
      // For example, checked rows 0 and 2 with ids 12 and 15 give "12,15," before the trailing
      // comma is cut.
      id = id + list.get(i).id + ",";
     }
    }
    if (id.length() == 0) {
     showToast("没有邀请成员");
    } else {
     // This drops the trailing comma, so only ids joined by commas are sent.
     id = id.substring(0, id.length() - 1);
     addMember();
    }
    break;
  }
 }
}
