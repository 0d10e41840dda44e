/*
 * Creates a reminder from a title, a set of weekdays and a time. The weekday picker
 * NoticeSetDayActivity returns the chosen days to onActivityResult, which sorts them and turns
 * them into repeatParam and the tvDays label. The time dialog writes hour:minute into tvTime. The
 * title-bar action calls addNotice, which checks the three inputs in turn, posts a signed
 * operation 1036 request and, on success, finishes with RESULT_OK.
 */
package net.taldatec.wet.liverdoctor_fat.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.wheeltime.ChangeTelAskTimeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoticeActivity extends BaseActivity {


    private EditText etTitle;
    private TextView tvDays,tvTime;
    /**
     * Repeat code sent as REPEAT. It is "0" when all seven days are chosen and comma-separated day
     * numbers otherwise. It stays empty until a day choice arrives, which addNotice treats as not
     * yet chosen.
     */
    private String repeatParam="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_notice);

        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("创建提醒");
        setRightMenu("确定");

        etTitle = (EditText) findViewById(R.id.et_add_notice_title);
        tvDays = (TextView) findViewById(R.id.tv_add_notice_days);
        tvTime = (TextView) findViewById(R.id.tv_add_notice_time);

        findViewById(R.id.tv_add_notice_days).setOnClickListener(this);
        findViewById(R.id.tv_add_notice_time).setOnClickListener(this);

        // Created here so onActivityResult can add to it; this is the field declared just above
        // onActivityResult, not a local.
        list = new ArrayList<>();
    }

    private void addNotice() {
        try {

            String titleStr = etTitle.getText().toString();
            // Checks run title, then repeat, then time. Each failure shows its own toast and
            // returns before any dialog or request.
            if (Utils.isEmpty(titleStr)) {
                showToast("请输入事项内容");
                return;
            }

            if (Utils.isEmpty(repeatParam)) {
                showToast("请选择重复频率");
                return;
            }

            String timeStr = tvTime.getText().toString();
            // The placeholder text counts the same as empty, so a time must have been written into
            // tvTime by showTimeDialog.
            if (Utils.isEmpty(timeStr)||"请选择".equals(timeStr)) {
                showToast("请选择时间");
                return;
            }

            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            // Keys and values are filled in separate blocks but must keep the same order, since
            // pair i is keys[i] with values[i].
            List<String> keys = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");

            keys.add("TIME");
            keys.add("TITLE");
            keys.add("REPEAT");

            List<String> values = new ArrayList<>();
            values.add("1036");
            values.add(request.TIMESTAMP);/* 时间戳 */
            values.add(localGet("UID"));/* UID */
            values.add(localGet("TOKEN"));/* TOKEN */

            values.add(timeStr);
            values.add(titleStr);
            values.add(repeatParam);

            int size = keys.size();
            String[] array=new String[size];
            for (int i = 0; i < size; i++) {
                array[i]=keys.get(i)+"="+values.get(i);
            }
            // The seven pairs are signed as KEY=value strings. SIGN is then appended, and the loop
            // of size + 1, here 8, sends all of them.
            String signStr=getSign(array);
            keys.add("SIGN");
            values.add(signStr);

            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
                    params, new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Clears isFresh after the request in either callback, so the flag
                            // suppresses the dialog for one call only.
                            if (CommonData.isFresh) CommonData.isFresh = false;
                            TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {};
                            BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);
                            if (null != result && results.isSuccess()) {
                                // Finishing returns RESULT_OK to the caller. The DESCRIPTION toast
                                // below still runs whether or not the call succeeded.
                                setResult(RESULT_OK);
                                finish();
                            }
                            showToast(results.DESCRIPTION);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (CommonData.isFresh) CommonData.isFresh = false;
                            showToast(strMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private ArrayList<Integer> list;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, used for the day picker, is handled. data carries the chosen days
        // under "days" as integers 1 to 7.
        if(requestCode==0 && resultCode==RESULT_OK){
            if(list!=null)list.clear();
            list.addAll(data.getIntegerArrayListExtra("days"));
            // Sorting ascending makes both the label and repeatParam list the days in week order,
            // whatever order they were picked in.
            Collections.sort(list, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs == rhs ? 0 : lhs > rhs ? 1 : -1;
                }
            });
            int size = list.size();
            // Example: picked days 5, 1, 3 sort to 1, 3, 5, giving repeatParam "1,3,5" and the
            // label 星期一、三、五; all seven days give "0" instead.
            if(size==7){
                tvDays.setText("每天");
                repeatParam="0";
            }else{
                StringBuffer sb = new StringBuffer();
                StringBuffer sbParam = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    sb.append(getDay(list.get(i)));
                    sbParam.append(getIndex(list.get(i)));
                    if(i!=size-1){
                        sb.append("、");
                        sbParam.append(",");
                    }
                }
                repeatParam = sbParam.toString();
                tvDays.setText("星期"+sb.toString());
            }
        }
    }

    /**
     * num must be 1 to 7, with 1 mapping to the first entry; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getDay(int num){
        String[] array =new String[]{"一","二","三","四","五","六","日"};
        return array[num-1];
    }
    /**
     * Maps days 1 to 7 to the same number as text, with the same range rule as getDay.
     */
    private String getIndex(int num){
        String[] array =new String[]{"1","2","3","4","5","6","7"};
        return array[num-1];
    }

    /**
     * Opens the time dialog. When it reports a choice, it writes the choice as hour:minute into
     * the given view and closes the dialog, so hour "8" and minute "30" become "8:30".
     */
    private void showTimeDialog(final TextView textView){
        final ChangeTelAskTimeDialog changeTelAskTimeDialog =  new ChangeTelAskTimeDialog(AddNoticeActivity.this);
        changeTelAskTimeDialog.getWindow().setWindowAnimations(R.style.mystyle);
        changeTelAskTimeDialog.show();
        changeTelAskTimeDialog.setBirthdayListener(new ChangeTelAskTimeDialog.OnBirthListener() {
            @Override
            public void onClick(String hour, String minute) {
                textView.setText(hour + ":" + minute);
                changeTelAskTimeDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_notice_days: /*选择天数*/
                // Request code 0 here matches the check in onActivityResult.
                startActivityForResult(new Intent(this,NoticeSetDayActivity.class),0);
                break;
            case R.id.tv_add_notice_time: /*选择具体时间*/
                showTimeDialog((TextView)v);
                break;
            case R.id.flayout_view_title:/*确定*/
                addNotice();
                break;
        }
    }
}
