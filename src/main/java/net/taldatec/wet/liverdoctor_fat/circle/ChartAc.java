/*
 * Runs a group or one-to-one chat screen. Its history, membership and messages all go through
 * signed JSON posts to one server endpoint, told apart by an OPERATE_TYPE code. On create it loads
 * the newest records; on each resume it fetches the group details, which either build a member
 * strip (more than two members) or look up the single role-0 member and fill that person's profile
 * header. Text, photos and held-to-record voice clips all end in submitChat: photo and voice first
 * upload the file, store the returned id or path in a field, then call submitChat, which pushes a
 * notice through the EMClient chat manager and appends the new records. The fields times and
 * endTimes hold the oldest and newest loaded timestamps and decide where each history request
 * starts.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.ChartAdapter;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.GroupSetActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.ReportActivity;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.ChartResponse;
import net.taldatec.wet.liverdoctor_fat.response.CircleMsgResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadVoiceResponse;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;
import net.taldatec.wet.liverdoctor_fat.view.UserInfoMenu3;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so the send button and plus icon swap as the input empties or fills, and
 * the XListView listener so a pull down pages back through older records; only pull refresh is
 * enabled, so onLoadMore stays empty.
 */
public class ChartAc extends BaseActivity implements TextWatcher, XListView.IXListViewListener {
    /**
     * Points at the live screen from onCreate until onDestroy and is null otherwise, so static
     * callers can reach it only while it is open.
     */
    public static ChartAc ac = null;
    /**
     * Cleared just before this screen pushes its own group notice, and set back to true whenever a
     * getChatRecord request answers or fails.
     */
    public static boolean get = false;// 消息
    /**
     * Holds the loaded records oldest first: older pages are inserted at index 0 and records
     * fetched after a send are appended at the end; the adapter shares this same list instance.
     */
    public List<ChartResponse.ChartMsg> list;
    /**
     * times is the first (oldest) record's timestamp, sent as TIMES when paging back; endTimes is
     * the last record's, sent as ENDTIMES after a send; uid is set only in a two-member chat and
     * names the role-0 member; ivSilkHead keeps that member's head image address.
     */
    public String times = "", ivSilkHead = "", uid = "", pid = "", endTimes = "";
    //---------------------------------录音-------------------------------------------
    private String mFileName = "", mFileName2 = "";
    /**
     * Non-null only between a successful prepare in startVoice and the next stopVoice.
     */
    private MediaRecorder mRecorder = null;
    /**
     * Counts whole seconds of the current recording; it decides whether a clip is too short and is
     * sent as VOICE_LEN.
     */
    private int time = 0;
    /**
     * Created with the activity on the main thread, so the timer runnable runs there and may
     * update views.
     */
    private Handler handler = new Handler();
    private PopupWindow popupWindow;
    private TextView tvTime, tvToast, tvYuyin;
    /**
     * True while the finger stays within 100 pixels of where it went down, meaning the clip should
     * be sent on release.
     */
    private boolean submit;
    /**
     * Set from the one-to-one member's profile: true when the server reports role 4; it disables
     * the title toggle and is passed to the menu and the group settings screen.
     */
    private boolean isKF = false;
    private XListView xListView;
    // --------------------------------------end--------------------------------

    // 录音计时，每秒加一
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per second after the first tick posted on ACTION_DOWN; holding for 2.5
            // seconds lets it run twice, so time ends at 2.
            time++;
            tvTime.setText(time + "");
            // Reposts itself, so ticking continues until handler.removeCallbacks(runnable) on
            // release or in onDestroy; tvTime must already point at the popup made by
            // showRecordWindow.
            handler.postDelayed(this, 1000);
        }
    };
    private EditText etInput;
    private TextView btnSend, tv_name;
    private ImageView ivAdd;
    private CircularImage iv_head;
    /**
     * Switches the input bar between the text field and the hold-to-talk button.
     */
    private CheckBox cbChart;
    private String cid = "";
    private ChartAdapter adapterChat;
    /**
     * ll_member is the member strip shown for groups; llayoutPics is the camera/gallery panel
     * opened by the plus icon; linearLayout is the profile detail block in the list header.
     */
    private LinearLayout ll_member, llayoutPics, linearLayout;
    private FrameLayout flayout_view_title;
    private TextView tv_sex, tv_age, tv_weight, tv_body;
    /**
     * type and cid come from the launching intent and go into every chat request; content and
     * imgID are the text and uploaded image id for the next submitChat and are cleared after a
     * successful send; chatName is the group name from circleMsg; groupID is the chat-service
     * group that the send notice targets.
     */
    private String type = "", content = "", imgID = "", chatName, groupID = "";
    public static ChatActivity instance;
    private InputMethodManager imm;
    /**
     * Filled by circleMsg and handed to the group settings screen under the key chatId.
     */
    public String chatId;// 用于获取群聊对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_chart);
        // Published before initView and the first request, so the static reference is live while
        // the first page loads.
        ac = this;
        initView();
        // Loads with TIMES a day ahead and an empty ENDTIMES, so the newest page arrives and the
        // list scrolls to its end.
        getChatRecord(false, false);// 首次进入加载聊天记录
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so coming back from another screen refetches
        // members, title and profile header.
        circleMsg();// 群详情接口

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ac = null;
        // Stops the timer so it no longer writes to popup views; stopVoice then releases the
        // recorder if a press was still being held.
        handler.removeCallbacks(runnable);
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        stopVoice();
    }

    /**
     * Reads cid and type from the intent, so both are set before any request below; wires the
     * input bar, inflates the profile header that sits as the list's first row, and sets up the
     * hold-to-talk button and the voice/text toggle.
     */
    void initView() {
        cid = getIntent().getStringExtra("cid");// 群聊ID
        type = getIntent().getStringExtra("type");// 群聊类型
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        etInput = (EditText) findViewById(R.id.et_chat);
        ivAdd = (ImageView) findViewById(R.id.iv_chat_add);
        btnSend = (TextView) findViewById(R.id.btn_chat_send);
        llayoutPics = (LinearLayout) findViewById(R.id.llayout_chat_pics);

        // Clicks on these views are routed to onClick below by id.
        ivAdd.setOnClickListener(this); // 加号监听
        btnSend.setOnClickListener(this);// 发送
        findViewById(R.id.tv_chat_take).setOnClickListener(this); // 拍照
        findViewById(R.id.tv_chat_photos).setOnClickListener(this); // 相册
        // Drives afterTextChanged, which decides whether the send button or the plus icon shows.
        etInput.addTextChangedListener(this);

        xListView = (XListView) findViewById(R.id.xlv_chat);
        // Inflated without a parent and added as a list header, so the profile block and member
        // strip scroll together with the messages.
        View view = getLayoutInflater().inflate(R.layout.layout_user_info_new,
                null);

        ll_member = (LinearLayout) view.findViewById(R.id.ll_member);
        iv_head = (CircularImage) view.findViewById(R.id.iv_head);// 头像
        tv_name = (TextView) view.findViewById(R.id.tv_name);// 名字
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);// 性别
        tv_age = (TextView) view.findViewById(R.id.tv_age);// 年龄
        tv_weight = (TextView) view.findViewById(R.id.tv_weight);// 体重
        tv_body = (TextView) view.findViewById(R.id.tv_body);// 体质

        // The sex, age, weight and body block, toggled by tapping the title and hidden when the
        // group has more than two members.
        linearLayout = (LinearLayout) view
                .findViewById(R.id.llayout_user_info);

        this.findViewById(R.id.tv_view_title).setOnClickListener(this);/* 性别，年龄，体重，体质 */
        flayout_view_title = (FrameLayout) this
                .findViewById(R.id.flayout_view_title);/* 图片三个点 */
        // Tapping the header opens the profile for uid with request code 1, so its result also
        // passes through onActivityResult.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(
                        new Intent(ChartAc.this,
                                net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc.class)
                                .putExtra("uid", uid).putExtra("flag", true),
                        1);

            }
        });

        // Added before setAdapter, which older ListView versions require for header views.
        xListView.addHeaderView(view);
        list = new ArrayList<ChartResponse.ChartMsg>();
        // The adapter wraps the same list object that the request callbacks mutate, so each change
        // is followed by notifyDataSetChanged.
        adapterChat = new ChartAdapter(this, list);
        xListView.setAdapter(adapterChat);
        xListView.setXListViewListener(this);
        // Only pull-down refresh is enabled; it pages back through older records via onRefresh.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        tvYuyin = (TextView) findViewById(R.id.tv_yuyin);
        tvYuyin.setOnTouchListener(new View.OnTouchListener() {
            // Y position where the press began, kept across the events of one gesture so moves are
            // measured against it.
            private float sY = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float eY = 0.0f;

                // Press: reset the counter, show the popup first so tvTime and tvToast exist,
                // start recording, then post the first tick one second later.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sY = event.getY();
                    submit = true;
                    time = 0;
                    showRecordWindow();
                    startVoice();
                    handler.postDelayed(runnable, 1000L);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    eY = event.getY();
                    // Moving more than 100 pixels up or down from the start marks the clip for
                    // cancelling, and moving back re-arms it; for example, a start at 500 and a
                    // finger at 380 gives 120 and cancels, while a finger at 450 gives 50 and
                    // sends.
                    if (Math.abs(sY - eY) > 100) {
                        tvToast.setText("松开手指，取消发送");
                        submit = false;
                    } else {
                        tvToast.setText("手指上滑，取消发送");
                        submit = true;
                    }
                }
                // The system took the gesture away, so the clip is never sent; the block below
                // still closes the popup and stops recording.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    submit = false;
                }
                // Release and cancel share this cleanup, so the popup, recorder and timer are
                // always shut down however the gesture ends.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                    // Stopped before the upload, so the AMR file is finished when upVoice reads
                    // it.
                    stopVoice();
                    handler.removeCallbacks(runnable);
                    if (submit) {
                        // time counts completed seconds, so a value under 3 means the clip was
                        // shorter than three seconds and is dropped with a toast.
                        if (time < 3) {
                            showToast("录音时间太短");
                            time = 0;
                        } else {
                            // On a successful upload the server path lands in mFileName2 and
                            // submitChat sends it with time as VOICE_LEN.
                            upVoice(mFileName);
                        }
                    } else {
                        time = 0;
                    }
                }

                // Consuming every event keeps MOVE, UP and CANCEL coming to this listener.
                return true;
            }
        });

        // --------------------------cb---------------------------------------
        cbChart = (CheckBox) findViewById(R.id.cb_chart_type);
        // Checked shows the hold-to-talk button in place of the text field; unchecked restores the
        // text field.
        cbChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    tvYuyin.setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.et_chat)).setVisibility(View.GONE);
                } else {

                    tvYuyin.setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.et_chat)).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 群详情接口获取群成员
     */
    void circleMsg() {
        // Posts operate type 1104 for the group in cid and rebuilds the title, the icons and
        // either the member strip or the single member's profile.
        try {
            // The progress dialog is skipped while CommonData.isFresh is true, which onRefresh
            // sets.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject json = new JSONObject();

            List<String> ks = new ArrayList<String>();
            List<String> vs = new ArrayList<String>();

            ks.add("TIMESTAMP");
            vs.add(request.TIMESTAMP);

            ks.add("OPERATE_TYPE");
            vs.add("1104");

            ks.add("UID");
            vs.add(localGet("UID"));// 用户id

            ks.add("CID");
            vs.add(cid);// 群聊ID

            ks.add("TOKEN");
            vs.add(localGet("TOKEN"));// 用户密匙

            // sgLength is taken before SIGN is added, so the signature covers only the five fields
            // TIMESTAMP, OPERATE_TYPE, UID, CID and TOKEN, each written as KEY=value in the order
            // added.
            int sgLength = ks.size();
            String[] array = new String[sgLength];
            for (int i = 0; i < sgLength; i++) {
                array[i] = (ks.get(i) + "=" + vs.get(i));
            }

            // getSign comes from the base class and receives the pairs in this order.
            String sign = getSign(array);

            ks.add("SIGN");
            vs.add(sign);

            // sgLength + 1 includes the SIGN pair, so the body carries six keys here.
            for (int i = 0; i < sgLength + 1; i++) {
                json.put(ks.get(i), vs.get(i));
            }
            params.puts(json.toString());
            ft.post("http://chat-api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            // The anonymous TypeToken subclass keeps the generic response type for
                            // the JSON parser.
                            TypeToken<BaseResponse<CircleMsgResponse>> typeToken = new TypeToken<BaseResponse<CircleMsgResponse>>() {
                            };
                            final BaseResponse<CircleMsgResponse> results = JsonUtils
                                    .fromJson(t, typeToken);
                            // A reply that parses but reports failure shows the server's
                            // DESCRIPTION text and changes nothing on screen.
                            if (t != null && results.isSuccess()) {
                                // new Handler() binds to the looper of the calling thread, so the
                                // view updates run as a later message on that thread.
                                Handler mHandler = new Handler();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatId = results.RESULTLIST.id;// 用于获取群聊对象
                                        chatName = results.RESULTLIST.chat_name;

                                        // More than two members is treated as a group: group
                                        // title, both menu icons, the profile block hidden, and
                                        // the member strip rebuilt.
                                        if (results.RESULTLIST.CYLIST.size() > 2) {
                                            setTitles(
                                                    results.RESULTLIST.chat_name);
                                            setRightIcon(R.drawable.msg_opear);
                                            // 三个点
                                            setRightIcon2(R.drawable.btn_doc_menu);
                                            linearLayout.setVisibility(View.GONE);
                                            // Cleared first so repeated resumes do not stack
                                            // duplicate member rows.
                                            ll_member.removeAllViews();

                                            for (int i = 0; i < results.RESULTLIST.CYLIST
                                                    .size(); i++) {
                                                // 群成员列表
                                                View item = LayoutInflater
                                                        .from(ChartAc.this)
                                                        .inflate(
                                                                R.layout.adapter_chat_docs,
                                                                null);

                                                CircularImage iv_head = (CircularImage) item
                                                        .findViewById(R.id.iv_head);
                                                TextView tv_name = (TextView) item
                                                        .findViewById(R.id.tv_name);
                                                // Member images come back as server-relative paths
                                                // and are prefixed with the host here.
                                                AsynImageRequest.loadImage(
                                                        true,
                                                        ChartAc.this,
                                                        iv_head,
                                                        "http://chat-api.example"
                                                                + results.RESULTLIST.CYLIST
                                                                .get(i).path);
                                                // role is turned into a string for the 1, 2 and 3
                                                // checks, which append the dietitian, exercise coach
                                                // or physician label; any other role leaves the
                                                // layout's default name text.
                                                if ("1".equals(""
                                                        + results.RESULTLIST.CYLIST
                                                        .get(i).role))
                                                    tv_name.setText(
                                                            results.RESULTLIST.CYLIST
                                                                    .get(i).realname
                                                                    + "　-营养师");
                                                else if ("2".equals(""
                                                        + results.RESULTLIST.CYLIST
                                                        .get(i).role))
                                                    tv_name.setText(
                                                            results.RESULTLIST.CYLIST
                                                                    .get(i).realname
                                                                    + "　-运动师");
                                                else if ("3".equals(""
                                                        + results.RESULTLIST.CYLIST
                                                        .get(i).role))
                                                    tv_name.setText(
                                                            results.RESULTLIST.CYLIST
                                                                    .get(i).realname
                                                                    + "　-医师");
                                                // A final copy of i lets the anonymous listener
                                                // capture the row's index.
                                                final int index = i;
                                                item.setOnClickListener(
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                // Role 0 opens the user profile screen with request
                                                                // code 1; any other role opens the doctor page with
                                                                // empty cid and id extras.
                                                                if (results.RESULTLIST.CYLIST
                                                                        .get(index).role == 0) { // 当点击用户

                                                                    startActivityForResult(
                                                                            new Intent(
                                                                                    ChartAc.this,
                                                                                    net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc.class)
                                                                                    .putExtra(
                                                                                            "uid",
                                                                                            results.RESULTLIST.CYLIST
                                                                                                    .get(index).cyid)
                                                                                    .putExtra(
                                                                                            "flag",
                                                                                            true),
                                                                            1);

                                                                } else { // 当点击医生

                                                                    startActivity(
                                                                            new Intent(
                                                                                    ChartAc.this,
                                                                                    DocInfoAc.class)
                                                                                    .putExtra(
                                                                                            "uid",
                                                                                            results.RESULTLIST.CYLIST
                                                                                                    .get(index).cyid)
                                                                                    .putExtra(
                                                                                            "cid",
                                                                                            "")
                                                                                    .putExtra(
                                                                                            "id",
                                                                                            ""));

                                                                }
                                                            }
                                                        });

                                                // 不显示自己
                                                if (!results.RESULTLIST.CYLIST
                                                        .get(i).cyid
                                                        .equals(localGet(
                                                                "UID"))) {

                                                    // Each row is built, but only rows whose cyid
                                                    // differs from the local UID are added, so a
                                                    // four-member group that includes the current user
                                                    // shows three rows.
                                                    ll_member
                                                            .addView(item);

                                                }
                                            }

                                        } else if (results.RESULTLIST.CYLIST
                                                .size() == 2) {

                                            // Exactly two members is a one-to-one chat, and the
                                            // operate icon shows unless the second member's role
                                            // is 4; fewer than two members matches neither branch
                                            // and changes nothing.
                                            if (!"4".equals(""
                                                    + results.RESULTLIST.CYLIST
                                                    .get(1).role))
                                                setRightIcon(
                                                        R.drawable.msg_opear);

                                            for (int i = 0; i < results.RESULTLIST.CYLIST
                                                    .size(); i++) {

                                                // The first member with role 0 becomes uid, its
                                                // profile is fetched, and the loop stops there; if
                                                // no member has role 0, uid keeps its previous
                                                // value.
                                                if (results.RESULTLIST.CYLIST
                                                        .get(i).role == 0) {

                                                    uid = results.RESULTLIST.CYLIST
                                                            .get(i).cyid;

                                                    getSilkInfo();
                                                    break;

                                                }
                                            }
                                        }
                                    }
                                });

                            } else
								showToast(results.DESCRIPTION);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            // A network failure only closes the dialog and shows the error; title
                            // and members keep their earlier state.
                            showToast(strMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 获取用户信息 */
    private void getSilkInfo() {
        // Posts operate type 1092 for USERID uid, with ROLE fixed at 1, and fills the profile
        // header; it is called only after circleMsg has set uid.
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject json = new JSONObject();

            List<String> ks = new ArrayList<String>();
            List<String> vs = new ArrayList<String>();

            ks.add("OPERATE_TYPE");
            ks.add("TIMESTAMP");
            ks.add("UID");
            ks.add("TOKEN");
            ks.add("USERID");
            ks.add("ROLE");

            vs.add("1092");
            vs.add(request.TIMESTAMP);
            vs.add(localGet("UID"));// 用户id
            vs.add(localGet("TOKEN"));// 用户密匙
            vs.add(uid);// 用户ID
            vs.add("1");

            // Six signed fields, so sgLength is 6 and the loop below writes seven keys including
            // SIGN.
            int sgLength = ks.size();
            String[] array = new String[sgLength];
            for (int i = 0; i < sgLength; i++) {
                array[i] = (ks.get(i) + "=" + vs.get(i));
            }

            String sign = getSign(array);

            ks.add("SIGN");
            vs.add(sign);
            for (int i = 0; i < sgLength + 1; i++) {
                json.put(ks.get(i), vs.get(i));
            }
            params.puts(json.toString());
            ft.post("http://chat-api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<SilksResponse.Silk>> typeToken = new TypeToken<BaseResponse<SilksResponse.Silk>>() {
                            };
                            final BaseResponse<SilksResponse.Silk> results = JsonUtils
                                    .fromJson(t, typeToken);
                            if (t != null && results.isSuccess()) {
                                Handler mHandler = new Handler();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Role 4 from the server sets isKF: the title shows
                                        // without the down arrow and the title tap that reveals
                                        // the profile block is disabled; any other role gets the
                                        // arrow.
                                        if (!"4".equals(
                                                results.RESULTLIST.role)) {
                                            isKF = false;
                                            setTitles(chatName,
                                                    R.drawable.gray_down);
                                        } else {
                                            isKF = true;
                                            setTitles(chatName);
                                            findViewById(R.id.tv_view_title)
                                                    .setEnabled(false);
                                        }

                                        // Kept in a field as well as loaded into the header image.
                                        ivSilkHead = results.RESULTLIST.headimg;
                                        AsynImageRequest.loadImage(
                                                true, ChartAc.this, iv_head,
                                                results.RESULTLIST.headimg);// 头像
                                        tv_name.setText(
                                                results.RESULTLIST.realname);// 名字
                                        // A sex value of 1 shows 男; any other value shows 女.
                                        tv_sex.setText(
                                                1 == results.RESULTLIST.sex
                                                        ? "男"
                                                        : "女");
                                        tv_age.setText(
                                                results.RESULTLIST.age + "岁");
                                        // Html.fromHtml splits each label into a lighter caption
                                        // colour and a darker value colour; the weight gets a kg
                                        // suffix.
                                        tv_weight.setText(
                                                Html.fromHtml("<font color=\"#909090\">"
                                                        + "体重："
                                                        + "</font><font color=\"#616161\">"
                                                        + results.RESULTLIST.weight
                                                        + "kg" + "</font>"));
                                        tv_body.setText(
                                                Html.fromHtml("<font color=\"#909090\">"
                                                        + "体质："
                                                        + "</font><font color=\"#616161\">"
                                                        + results.RESULTLIST.bmi
                                                        + "</font>"));
                                    }
                                });

                            } else
								showToast(results.DESCRIPTION);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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

    /**
     * 获取群聊记录
     *
     * @param isFresh true在列表末尾追加最后一条之后的新记录
     * @param isNext  false从当前时间戳往前获取记录，true从最早一条的时间戳往前获取更多记录
     */
    public void getChatRecord(boolean isFresh, boolean isNext) {
        // Posts operate type 1108. The two flags give three uses: (false,false) the first load,
        // (false,true) a pull refresh paging back from times, and (true,false) fetching records
        // newer than endTimes after a send.
        try {
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            JSONObject json = new JSONObject();

            List<String> ks = new ArrayList<String>();
            List<String> vs = new ArrayList<String>();

            ks.add("OPERATE_TYPE");
            vs.add("1108");

            ks.add("TIMESTAMP");
            // TIMESTAMP here is in seconds since the epoch, unlike TIMES below, which is in
            // milliseconds.
            vs.add(String.valueOf(System.currentTimeMillis() / 1000));

            ks.add("TOKEN");
            vs.add(localGet("TOKEN"));

            ks.add("UID");// 用户id
            vs.add(localGet("UID"));

            ks.add("CID");// 群聊编号
            vs.add(cid);

            ks.add("TYPE");// 群聊类型
            vs.add(type);

            ks.add("TIMES");
            // Paging back sends the oldest loaded timestamp. Otherwise TIMES is now in
            // milliseconds plus 86,400,000 (24×60×60×1000); for example, 5,000 becomes 86,405,000,
            // so the newest records fall under the limit.
            if (isNext) {
                vs.add(times);
            } else {
                vs.add(String.valueOf((System.currentTimeMillis() + 24 * 60 * 60 * 1000)));// 当前时间戳加一天
            }
            // ENDTIMES is always present, empty except after a send, so the signed key set stays
            // the same.
            if (isFresh) {
                ks.add("ENDTIMES");
                vs.add(endTimes);// 最后一条的时间戳
            } else {
                ks.add("ENDTIMES");
                vs.add("");
            }

            // Eight signed fields here, so the JSON body gets nine keys with SIGN.
            int sgLength = ks.size();
            String[] array = new String[sgLength];
            for (int i = 0; i < sgLength; i++) {
                array[i] = (ks.get(i) + "=" + vs.get(i));
            }

            String sign = getSign(array);
            ks.add("SIGN");
            vs.add(sign);

            for (int i = 0; i < sgLength + 1; i++) {
                json.put(ks.get(i), vs.get(i));
            }
            params.puts(json.toString());
            ft.post("http://chat-api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<ChartResponse>> typeToken = new TypeToken<BaseResponse<ChartResponse>>() {
                            };
                            final BaseResponse<ChartResponse> results = JsonUtils
                                    .fromJson(t, typeToken);
                            if (t != null && results.isSuccess()) {
                                Handler mHandler = new Handler();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // HX_MAP may be absent, in which case groupID keeps its
                                        // earlier value; it is the target of the notice that
                                        // submitChat sends.
                                        if (null != results.RESULTLIST.HX_MAP)
                                            groupID = results.RESULTLIST.HX_MAP
                                                    .groupid;
                                        // Both the first load and paging back insert the batch at
                                        // the front, keeping the list oldest first.
                                        if (!isFresh) {
                                            try {
                                                // Closes the pull header opened by onRefresh.
                                                xListView.stopRefresh();
                                                list.addAll(0,
                                                        results.RESULTLIST.RESULT);
                                                adapterChat
                                                        .notifyDataSetChanged();

                                                // endTimes follows the last record, so after the
                                                // first load it marks the newest record on screen.
                                                if (list.size() > 0) {
                                                    endTimes = list
                                                            .get(list.size() - 1).times;
                                                }

                                                // When paging back, the selection moves to the last
                                                // of the newly inserted rows so the reader stays
                                                // near their place; on first load it jumps to the
                                                // end. Posting to the list delays the jump until the
                                                // adapter change is laid out.
                                                if (isNext) {
                                                    xListView
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    xListView
                                                                            .setSelection(results.RESULTLIST.RESULT
                                                                                    .size() - 1);
                                                                }
                                                            });
                                                } else {
                                                    xListView
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    xListView
                                                                            .setSelection(adapterChat
                                                                                            .getCount()
                                                                                    - 1);
                                                                }
                                                            });
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // After a send, the newer records are appended and
                                            // endTimes moves to the last of them; an empty batch
                                            // throws in the get call, the catch absorbs it, and
                                            // endTimes stays as it was.
                                            try {
                                                list.addAll(
                                                        results.RESULTLIST.RESULT);
                                                adapterChat
                                                        .notifyDataSetChanged();
                                                endTimes = results.RESULTLIST.RESULT
                                                        .get(results.RESULTLIST.RESULT
                                                                .size() - 1).times;
                                                xListView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        xListView
                                                                .setSelection(adapterChat
                                                                                .getCount()
                                                                        - 1);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // times always follows the first list item, so the next
                                        // pull refresh asks for records before it.
                                        if (list.size() > 0) {
                                            times = list.get(0).times;
                                        }
                                    }
                                });
                            } else {
                                // stopRefresh runs here too, so the pull header closes even when
                                // the server refuses.
                                xListView.stopRefresh();
								showToast(results.DESCRIPTION);
                            }
                            // get becomes true after any parsed reply, successful or not.
                            get = true;
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            showToast(strMsg);
                            // The pull header also closes on a network failure, and get is set
                            // just as on a reply.
                            xListView.stopRefresh();
                            get = true;
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 群聊发送数据
     */
    void submitChat() {
        // Posts operate type 1107 with the current content and imgID and, once a voice upload has
        // finished, its server path and length; text, photo and voice sends all arrive here.
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject json = new JSONObject();

            List<String> ks = new ArrayList<String>();
            List<String> vs = new ArrayList<String>();

            ks.add("OPERATE_TYPE");
            vs.add("1107");

            ks.add("TIMESTAMP");
            vs.add(request.TIMESTAMP);

            ks.add("TOKEN");
            vs.add(localGet("TOKEN"));

            ks.add("UID");// 用户id
            vs.add(localGet("UID"));

            ks.add("CID");// 群聊编号
            vs.add(cid);

            ks.add("TYPE");// 群聊类型
            vs.add(type);

            ks.add("CONTENT");// 群聊内容
            vs.add(content);

            ks.add("IMAGE");// 内容图
            vs.add(imgID);

            // Without a voice there are eight signed fields; with one there are ten, each plus
            // SIGN in the body.
            if (!TextUtils.isEmpty(mFileName2)) {
                ks.add("VOICE");// 音频
                vs.add(mFileName2);
                ks.add("VOICE_LEN");// 音频长度
                vs.add(time + "");
            }

            int sgLength = ks.size();
            String[] array = new String[sgLength];
            for (int i = 0; i < sgLength; i++) {
                array[i] = (ks.get(i) + "=" + vs.get(i));
            }
            String sign = getSign(array);
            ks.add("SIGN");
            vs.add(sign);

            for (int i = 0; i < sgLength + 1; i++) {
                json.put(ks.get(i), vs.get(i));
            }
            params.puts(json.toString());
            ft.post("http://chat-api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<ChartResponse>> typeToken = new TypeToken<BaseResponse<ChartResponse>>() {
                            };
                            final BaseResponse<ChartResponse> results = JsonUtils
                                    .fromJson(t, typeToken);
                            if (t != null && results.isSuccess()) {
                                Handler mHandler = new Handler();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After success every pending part is cleared, including
                                        // time, so the next send starts empty.
                                        etInput.setText("");
                                        if (llayoutPics.getVisibility() == View.VISIBLE) {
                                            llayoutPics.setVisibility(View.GONE);
                                        }
                                        content = "";
                                        imgID = "";
                                        mFileName2 = "";
                                        time = 0;

                                        // 通知群内其他成员有新消息；本机也会收到这条群消息，记录由下面的刷新取回，不再重复刷新
                                        get = false;
                                        // The body joins type and cid around a fixed marker, so
                                        // type 2 and cid 15 give 2-zfg_msg-15, sent as a group
                                        // chat message to groupID.
                                        EMMessage message = EMMessage.createTxtSendMessage(type + "-zfg_msg-" + cid,
                                                groupID);
                                        message.setChatType(EMMessage.ChatType.GroupChat);
                                        EMClient.getInstance().chatManager().sendMessage(message);

                                        // Then fetch records newer than endTimes so the sent
                                        // message appears at the bottom.
                                        getChatRecord(true, false);
                                    }
                                });
                            } else {
                                // A refused or failed send drops only the voice path; content and
                                // imgID stay set.
                                mFileName2 = "";
								showToast(results.DESCRIPTION);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            showToast(strMsg);
                            mFileName2 = "";
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; the switch then handles this screen's views by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_chat_add: // 加号
                // Toggles the photo panel and hides the keyboard so the panel is not covered.
                llayoutPics.setVisibility(llayoutPics.getVisibility() == View.GONE
                        ? View.VISIBLE
                        : View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                break;
            case R.id.btn_chat_send: // 发送
                // Text is trimmed before sending; the send button only shows while the field is
                // non-empty, as set in afterTextChanged.
                content = etInput.getText().toString().trim();
                submitChat();
                break;
            case R.id.tv_chat_take: // 拍照
                // true opens the camera and false the gallery; the chosen image comes back through
                // onActivityResult.
                BitmapUtil.intentMediaStore(this, true);
                break;
            case R.id.tv_chat_photos: // 相册
                BitmapUtil.intentMediaStore(this, false);
                break;
            case R.id.flayout_view_title: // title上三个点
                // Opens the three-dot menu, whose callback parameter type shadows the field of the
                // same name: 1 opens the report screen and 2 the group settings, which receive the
                // launching intent's name, chatId and isKF.
                new UserInfoMenu3(this, flayout_view_title, isKF,
                        new UserInfoMenu3.BackListener() {
                            @Override
                            public void back(int type) {
                                if (type == 1) {
                                    startActivity(
                                            new Intent(ChartAc.this, ReportActivity.class));
                                } else if (type == 2) {
                                    startActivity(new Intent(ChartAc.this, GroupSetActivity.class)
                                            .putExtra("name",
                                                    getIntent().getStringExtra("name"))
                                            .putExtra("chatId", chatId)
                                            .putExtra("isKF", isKF));
                                }
                            }
                        });
                break;
            case R.id.tv_view_title:// title上属性
                // Toggles the profile block only in a one-to-one chat, where circleMsg has set
                // uid.
                if (!TextUtils.isEmpty(uid)) {
                    if (linearLayout.getVisibility() == View.GONE) {
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        linearLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.flayout_view_title2: // 显示或隐藏成员列表
                // Shows or hides the group member strip.
                if (ll_member.getVisibility() == View.GONE) {
                    ll_member.setVisibility(View.VISIBLE);
                } else {
                    ll_member.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BitmapUtil turns a camera or gallery result into a file path; an empty path means
        // nothing was picked, and nothing is uploaded.
        String imagePath = BitmapUtil.onActivityResult(this, requestCode,
                resultCode, data, false);
        if (!Utils.isEmpty(imagePath)) {
            uploadPic(imagePath);
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic(final String path) {
        // Sends the scaled image as Base64 text inside JSON with operate type 00 and NAME jpg;
        // unlike the other JSON requests no SIGN is added, so the body holds exactly these six
        // keys.
        try {
            if (pd != null && !pd.isShowing())
                pd.show();

            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject json = new JSONObject();

            List<String> ks = new ArrayList<>();
            ks.add("OPERATE_TYPE");
            ks.add("TIMESTAMP");
            ks.add("UID");
            ks.add("TOKEN");
            ks.add("IMAGE");
            ks.add("NAME");

            List<String> vs = new ArrayList<>();
            vs.add("00");
            vs.add(request.TIMESTAMP);
            vs.add(localGet("UID"));
            vs.add(localGet("TOKEN"));
            // The photo is scaled by Utils.scal before it is turned into bytes and Base64 text.
            vs.add(CommonData.FileToBase64Str(
                    BitmapUtil.getBytes(Utils.scal(path))));
            vs.add("jpg");
            int sgLength = ks.size();
            String[] array = new String[sgLength];
            for (int i = 0; i < sgLength; i++) {
                array[i] = (ks.get(i) + "=" + vs.get(i));
            }
            for (int i = 0; i < sgLength; i++) {
                json.put(ks.get(i), vs.get(i));
            }
            params.puts(json.toString());

            ft.post("http://chat-api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<UploadPicResponse>> typeToken = new TypeToken<BaseResponse<UploadPicResponse>>() {
                            };
                            BaseResponse<UploadPicResponse> result = JsonUtils
                                    .fromJson(t, typeToken);
                            // On success the returned ID becomes imgID and submitChat sends it; a
                            // refused reply retries through uploadPic2 with the same file, but a
                            // network failure does not.
                            if (t != null && result.isSuccess()) {
                                imgID = result.RESULTLIST.ID;
                                submitChat();
                            } else {
                                uploadPic2(path);
                                showToast(result.DESCRIPTION);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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

    /**
     * 以文件方式上传图片
     */

    private void uploadPic2(String path) {
        // Uploads the image as multipart form data with uid, token, postfix and the file to the
        // image upload endpoint; the reply is handled as in uploadPic.
        try {
            if (pd != null && !pd.isShowing())
                pd.show();

            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            new BaseBean();
            JSONObject json = new JSONObject();

            List<String> ks = new ArrayList<>();
            ks.add("uid");
            ks.add("token");
            ks.add("postfix");

            List<String> vs = new ArrayList<>();
            vs.add(localGet("UID"));
            vs.add(localGet("TOKEN"));
            vs.add("photo.jpg");
            int sgLength = ks.size();
            String[] array = new String[sgLength];
            for (int i = 0; i < sgLength; i++) {
                array[i] = (ks.get(i) + "=" + vs.get(i));
            }
            for (int i = 0; i < sgLength; i++) {
                json.put(ks.get(i), vs.get(i));
            }
            // Only these form fields and the file part are posted; the list and JSON built above
            // are not attached to params.
            params.put("uid", localGet("UID"));
            params.put("token", localGet("TOKEN"));
            params.put("postfix", "photo.jpg");
            // If the file cannot be opened, the exception is logged and the request still goes out
            // without a file part.
            try {
                File file = new File(path);
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            ft.post("http://chat-api.example/front/uploadImg", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<UploadPicResponse>> typeToken = new TypeToken<BaseResponse<UploadPicResponse>>() {
                            };
                            BaseResponse<UploadPicResponse> result = JsonUtils
                                    .fromJson(t, typeToken);
                            if (t != null && result.isSuccess()) {
                                // As in uploadPic, success stores the ID in imgID and calls
                                // submitChat.
                                imgID = result.RESULTLIST.ID;
                                submitChat();
                            } else
								showToast(result.DESCRIPTION);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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

    /**
     * 上传语音
     */

    private void upVoice(String path) {
        // Uploads the recording as multipart form data with postfix voice.amr to the file upload
        // endpoint; the file part is read from mFileName, which is the value the touch handler
        // passes in.
        try {
            if (pd != null && !pd.isShowing())
                pd.show();

            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            new BaseBean();
            JSONObject json = new JSONObject();

            List<String> ks = new ArrayList<>();
            ks.add("uid");
            ks.add("token");
            ks.add("postfix");

            List<String> vs = new ArrayList<>();
            vs.add(localGet("UID"));
            vs.add(localGet("TOKEN"));
            vs.add("voice.amr");
            int sgLength = ks.size();
            String[] array = new String[sgLength];
            for (int i = 0; i < sgLength; i++) {
                array[i] = (ks.get(i) + "=" + vs.get(i));
            }
            for (int i = 0; i < sgLength; i++) {
                json.put(ks.get(i), vs.get(i));
            }
            params.put("uid", localGet("UID"));
            params.put("token", localGet("TOKEN"));
            params.put("postfix", "voice.amr");

            try {
                File file = new File(mFileName);
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            ft.post("http://chat-api.example/front/uploadFile", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<UploadVoiceResponse>> typeToken = new TypeToken<BaseResponse<UploadVoiceResponse>>() {
                            };
                            BaseResponse<UploadVoiceResponse> result = JsonUtils
                                    .fromJson(t, typeToken);
                            if (t != null && result.isSuccess()) {
                                // PATH from the server becomes mFileName2, which makes submitChat
                                // include VOICE and VOICE_LEN.
                                mFileName2 = result.RESULTLIST.PATH;

                                submitChat();

                            } else
								showToast(result.DESCRIPTION);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Exactly one of the send button and the plus icon is visible: empty text shows the plus,
        // any text shows send.
        btnSend.setVisibility(Utils.isEmpty(s.toString())
                ? View.GONE
                : View.VISIBLE);
        ivAdd.setVisibility(Utils.isEmpty(s.toString())
                ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void onRefresh() {
        // Setting CommonData.isFresh keeps circleMsg, getSilkInfo and submitChat from showing
        // their progress dialog; it is not reset here.
        CommonData.isFresh = true;
        // Pages back from times, the oldest loaded record.
        getChatRecord(false, true);
    }

    @Override
    public void onLoadMore() {

    }

    // --------------------------------------录音--------------------------------------------
    private void startVoice() {
        // Each press records to a new UUID-named AMR file under liverdoctor/voice on external
        // storage.
        mFileName = android.os.Environment.getExternalStorageDirectory()
                .getPath() + "/liverdoctor/voice/"
                + UUID.randomUUID().toString() + ".amr";

        String sdStatus = Environment.getExternalStorageState();
        // An unmounted card is only logged; recording is still attempted.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.i("mRecorder", "SD Card is not mounted,It is  " + sdStatus
                    + ".");
        }
        File file = new File(mFileName).getParentFile();
        if (!file.exists()) {
            // A failed directory creation is only logged; prepare below is where a bad path would
            // surface.
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                Log.i("mRecorder", "Path to file could not be created");
            }
        }

        // Source, output format, output file and encoder are set in the order MediaRecorder
        // requires before prepare.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // On prepare failure the recorder is released and left null, so stopVoice then does
        // nothing.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("mRecorder", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
    }

    private void stopVoice() {
        // Safe to call when nothing is recording, as onDestroy does.
        if (mRecorder == null)
            return;
        try {
            // stop throws a RuntimeException when no valid audio was captured, as with a very
            // quick tap; it is logged, and release still runs, so the recorder is always freed and
            // nulled.
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e("mRecorder", "stop() failed");
        }
        mRecorder.release();
        mRecorder = null;
    }

    private void showRecordWindow() {
        // Builds a new full-screen popup on each press and repoints tvTime and tvToast at its
        // views, which the timer and move handling then update.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_yuyin,
                null);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvTime.setText("0");
        tvToast = (TextView) view.findViewById(R.id.tv_tishis);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // Centred over the chart_view root of this screen's layout.
        popupWindow.showAtLocation((View) findViewById(R.id.chart_view),
                Gravity.CENTER, 0, 0);
    }

}
