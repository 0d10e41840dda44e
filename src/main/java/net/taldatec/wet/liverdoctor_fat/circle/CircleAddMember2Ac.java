/*
 * Lets the user pick members from a server-provided group list and invite them into the circle
 * named by the "cid" extra. onCreate clears the static saveList, publishes this instance in the
 * static ac and loads the groups with GroupList. saveList is public and static, so code outside
 * this class can add ids to it; here it is only cleared, deduplicated and read. Tapping the title
 * bar's right view deduplicates saveList and joins it into the comma-separated id. It then calls
 * addMember, which must follow that step because it sends id. A successful invite clears saveList
 * and closes the screen.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterGroupSilkManager2;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleAddMember2Ac extends BaseActivity {
 private AdapterGroupSilkManager2 adFriend;
 private ListView lvFriend;
 /**
  * Shared with AdapterGroupSilkManager2 and refilled in place by GroupList, so it must not be
  * reassigned.
  */
 public List<GroupManagerResponse.GroupManager> list = new ArrayList<>();
 private WrapListView lvFriend2;
 /**
  * Static, so it outlives any one screen instance; onCreate and a successful invite both clear it
  * to keep old picks out of the next request.
  */
 public static List<String> saveList = new ArrayList<>();
 private String id = "";
 /**
  * Points at the live instance only between onCreate and onDestroy, and is null otherwise.
  */
 public static CircleAddMember2Ac ac = null;
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  App.getInstance().addActivity(this);
  setContentView(R.layout.ac_circle_add_member2);
  ac=this;
  saveList.clear();
  setTitles("邀请好友");
  setRightMenu("确定");
  initView();
  GroupList();
 }

 @Override
 protected void onDestroy() {
  super.onDestroy();
  ac=null;
 }

 void initView(){
  lvFriend=(ListView)findViewById(R.id.lv_friend);
  adFriend=new AdapterGroupSilkManager2(this,list);
  lvFriend.setAdapter(adFriend);
 }

 void GroupList(){
  try {
   if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
    pd.show();
   }
   FinalHttp ft = new FinalHttp(this);
   AjaxParams params = new AjaxParams();
   BaseBean request = new BaseBean();
   JSONObject jsonObject = new JSONObject();
   List<String> keys = new ArrayList<String>();
   keys.add("OPERATE_TYPE");
   keys.add("TIMESTAMP");
   keys.add("UID");
   keys.add("TOKEN");
   keys.add("BEGIN");
   keys.add("SIZE");
   List<String> values = new ArrayList<String>();
   values.add("1041");
   values.add(request.TIMESTAMP);
   values.add(localGet("UID"));
   values.add(localGet("TOKEN"));
   values.add("1");
   values.add("100");
   // Six fields are signed. SIGN is appended afterwards, and the JSON loop includes it by running
   // to size + 1.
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
     TypeToken<BaseResponse<GroupManagerResponse>> typeToken = new TypeToken<BaseResponse<GroupManagerResponse>>() {};
     final BaseResponse<GroupManagerResponse> results = JsonUtils.fromJson(result, typeToken);
     if (result != null && results.isSuccess()) {
      Handler handler = new Handler();
      handler.post(new Runnable() {
       @Override
       public void run() {
        try {
         if (list != null) {
          list.clear();
         }
         list.addAll(results.RESULTLIST.RESULT);
         // An extra entry with an empty id is added after the server rows, so it is always the
         // last item in the list.
         GroupManagerResponse.GroupManager groupManager = new GroupManagerResponse.GroupManager();
         groupManager.id = "";
         groupManager.name = "所有人";
         list.add(groupManager);
         adFriend.notifyDataSetChanged();
        } catch (Exception e) {
         e.printStackTrace();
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
     if (pd != null && pd.isShowing()) {
      pd.dismiss();
     }
     showToast(strMsg);
    }
   });
  }
  catch (JSONException e) {
   e.printStackTrace();
  }
 }

 void addMember(){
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
   // id holds the comma-joined selection built in onClick. If addMember runs before onClick, it
   // sends an empty CYLIST.
   values.add(id);
   keys.add("TYPE");
   values.add("1");
   keys.add("CID");
   values.add(getIntent().getStringExtra("cid"));
   keys.add("ROLE");
   // ROLE is sent empty, so the signed array holds "ROLE=" for it.
   values.add("");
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
     // A raw BaseResponse is enough here, because only isSuccess and DESCRIPTION are read.
     TypeToken<BaseResponse> typeToken = new TypeToken<BaseResponse>() {
     };
     final BaseResponse results = JsonUtils.fromJson(result, typeToken);
     if (result != null && results.isSuccess()) {
      Handler handler = new Handler();
      handler.post(new Runnable() {
       @Override
       public void run() {
        showToast("邀请成功");
        // saveList is cleared before finish so the next invite screen starts with no picks.
        saveList.clear();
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
    int size = saveList.size();
    // With nothing selected, only a toast is shown and no request is sent.
    if (size == 0) {
     showToast("没有邀请成员");
    } else {
     // remove duplicate ids; the list shrinks while looping
     for (int i = 0; i < saveList.size(); i++) {
      // Counting j down from the end means a removal never shifts an index still to be visited.
      // For [a, b, a, b]: with i = 0 the a at index 2 goes, leaving [a, b, b]; with i = 1 the
      // extra b goes, leaving [a, b].
      for (int j = saveList.size() - 1; j > i; j--) {
       if (saveList.get(i).equals(saveList.get(j))) {
        saveList.remove(j);
       }
      }
     }
     // id is reset so a second tap does not append to the ids of an earlier one.
     id = "";
     for (int i = 0; i < saveList.size(); i++) {
      id = id + saveList.get(i) + ",";
     }
     if (!TextUtils.isEmpty(id)) {
      // This strips the trailing comma left by the loop, so [a, b] yields "a,b," and then "a,b".
      // An empty saveList cannot reach here, so id always has at least one entry.
      id = id.substring(0, id.length() - 1);
     }
     addMember();
    }
    break;
  }
 }
}
