/*
 * Searches people by a typed keyword and shows the matches in a list. initView wires the
 * keyboard's search action to searchPeople and hands the shared list to the adapter once.
 * searchPeople reads nothing itself: it uses strName, which the search action sets just before
 * calling it. It builds a signed JSON request and posts it. On success the list is cleared and
 * refilled in place, so the ListView shows only the latest search. Failures and non-success
 * replies show a toast instead.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AddFriendAd;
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

public class AddFriendAc extends BaseActivity {
 private EditText etSearch;
 private ListView lvFriend;
 private String strName = "";
 private AddFriendAd adFriend;
 /**
  * The adapter holds this same list object, so it is only cleared and refilled, never reassigned;
  * a new list here would leave the ListView showing stale rows.
  */
 private List<SearchPeopleResponse.SearchPeople> list = new ArrayList<>();

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  App.getInstance().addActivity(this);
  setContentView(R.layout.ac_add_friend);
  setTitles("添加好友");
  initView();
 }

 void initView(){
  etSearch=(EditText)findViewById(R.id.et_contact);
  etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean flag = false;
    // Only the search action is handled. Returning true consumes it, while other actions return
    // false and keep their default behaviour.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
     InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(
       Context.INPUT_METHOD_SERVICE);
     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
       InputMethodManager.HIDE_NOT_ALWAYS);
     flag = true;
     // strName is refreshed here so searchPeople sends the current box text. An empty box still
     // triggers a search, with an empty KEYWORD.
     strName = etSearch.getText().toString();
     StringBuffer stringBuffer = new StringBuffer();
     if (!TextUtils.isEmpty(strName)) {
      stringBuffer.append(strName);
     }
     searchPeople();
    }
    return flag;
   }
  });
  lvFriend=(ListView)findViewById(R.id.lv_friend);
  adFriend=new AddFriendAd(this,list);
  lvFriend.setAdapter(adFriend);
 }

 void searchPeople(){
  try {
   // The progress dialog opens only if it exists, is not already showing and CommonData.isFresh is
   // false.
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
   keys.add("BEGIN");
   values.add("1");
   keys.add("SIZE");
   values.add("1000");
   keys.add("TYPE");
   values.add("1");
   keys.add("KEYWORD");
   values.add(strName);
   // size is taken before SIGN is appended, so the sign covers only the eight fields above. The
   // JSON loop then runs to size + 1 so SIGN is included: 8 fields become 8 "KEY=value" strings,
   // and indices 0 to 8 go into the JSON.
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
     final BaseResponse<SearchPeopleResponse> results = JsonUtils.fromJson(
       result, typeToken);
     // The parsed results object is only used after the raw string is checked for null. Its
     // isSuccess flag decides between refreshing the list and showing the server's DESCRIPTION.
     if (result != null && results.isSuccess()) {
      // The list change is posted as a Runnable to a Handler on the looper of the thread running
      // onSuccess, so it runs after this callback returns.
      Handler handler = new Handler();
      handler.post(new Runnable() {
       @Override
       public void run() {
        // Clearing first makes each search replace the previous results rather than append to
        // them.
        list.clear();
        list.addAll(results.RESULTLIST.RESULT);
        adFriend.notifyDataSetChanged();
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
}
