/*
 * Runs a chat screen for one consultation, identified by the "pid" intent extra, that exchanges
 * text, photo and recorded voice messages with a backend through signed JSON posts. History
 * arrives in pages: getChatRecord fetches a page, showChatRecord prepends older pages and
 * showChatRecordFresh appends newer ones, with the times and endTimes cursors marking the oldest
 * and newest loaded records. Each outgoing message funnels into submitChat. Photos go through
 * uploadPic, or uploadPic2 if that fails, and voice goes through upVoice, each then passing the
 * server's reference to submitChat. A successful send re-queries history so the new message shows
 * up in the list.
 */
package net.taldatec.wet.liverdoctor_fat.home;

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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterChat;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterChatDocs;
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
import net.taldatec.wet.liverdoctor_fat.response.ChatRecordResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadVoiceResponse;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;
import net.taldatec.wet.liverdoctor_fat.view.MyGridView;
import net.taldatec.wet.liverdoctor_fat.view.UserInfoMenu3;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity implements TextWatcher, XListView.IXListViewListener {
	private LinearLayout llayoutPics, llayoutInput;
	private EditText etInput;

	private ImageView ivAdd;
	private TextView btnSend, tvFight;

	private XListView xListView;
	/**
	 * Backing list owned jointly with adapterChat. It must be changed in place and followed by
	 * notifyDataSetChanged, because the adapter holds this same instance.
	 */
	public List<ChatRecordResponse.Chat> list;
	private AdapterChat adapterChat;

	/**
	 * True until the first history page has been shown. submitChat resets it from endTimes to
	 * choose between a full load and an incremental one.
	 */
	public boolean isFirst = true;

	/**
	 * times is the "times" value of the first record in the latest prepended page, sent as TIMES
	 * on pull-down. endTimes is the "times" of the last record in the list, sent as ENDTIMES to
	 * fetch newer messages.
	 */
	public String times, endTimes;

	public String ivSilkHead;
	/**
	 * Set on finger down and cleared while the finger is more than 100 px away vertically. It
	 * decides on release whether the recording is uploaded or dropped.
	 */
	private boolean submit;
	private PopupWindow popupWindow;
	public String pid;

	// 录音部分
	private String mFileName = "";
	/**
	 * mFileName is the local path of the current recording. mFileName2 is the server path returned
	 * by upVoice, and while it is non-empty submitChat attaches VOICE and VOICE_LEN. It is cleared
	 * when the submit response arrives, whether it succeeded or failed.
	 */
	private String mFileName2 = "";
	/**
	 * Non-null only between a successful prepare/start in startVoice and the next stopVoice.
	 */
	private MediaRecorder mRecorder = null;

	/**
	 * Registers with the app's activity list and publishes the static instance before building
	 * views, then requests the first history page with neither refresh nor paging flags.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_chat);
		findViewsInit();

		getChatRecord(false, false);
	}

	private InputMethodManager imm;
	/**
	 * Static handle to the live screen, cleared again in onDestroy.
	 */
	public static ChatActivity instance;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Wires every view, builds the profile header that scrolls with the list, and installs the
	 * press-and-hold voice recorder and the text/voice input toggle.
	 */
	private void findViewsInit() {
		setRightIcon(R.drawable.msg_opear);
		setRightIcon2(R.drawable.home_notice);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pid = getIntent().getStringExtra("pid");

		tvFight = (TextView) findViewById(R.id.tv_chat_fight);
		etInput = (EditText) findViewById(R.id.et_chat);
		ivAdd = (ImageView) findViewById(R.id.iv_chat_add);
		btnSend = (TextView) findViewById(R.id.btn_chat_send);
		llayoutInput = (LinearLayout) findViewById(R.id.llayout_chat_input);
		llayoutPics = (LinearLayout) findViewById(R.id.llayout_chat_pics);

		tvFight.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		findViewById(R.id.tv_chat_take).setOnClickListener(this);
		findViewById(R.id.tv_chat_photos).setOnClickListener(this);
		etInput.addTextChangedListener(this);
		xListView = (XListView) findViewById(R.id.xlv_chat);
		list = new ArrayList<ChatRecordResponse.Chat>();
		adapterChat = new AdapterChat(this, list);
		xListView.setAdapter(adapterChat);
		xListView.setXListViewListener(this);
		// Only pull-down (older history) is enabled; onLoadMore is left empty because pull-up
		// loading is switched off here.
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		findViewById(R.id.tv_view_title).setOnClickListener(this);
		// Profile header inflated once and added as the list's first row. Its text views are
		// filled later by getSilkInfo, and tapping it opens the user's profile for the uid learned
		// from the chat record.
		View view = getLayoutInflater().inflate(R.layout.layout_user_info_new, null);
		iv_head = (CircularImage) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_age = (TextView) view.findViewById(R.id.tv_age);
		tv_weight = (TextView) view.findViewById(R.id.tv_weight);
		tv_body = (TextView) view.findViewById(R.id.tv_body);
		linearLayout = (LinearLayout) view.findViewById(R.id.llayout_user_info);
		myGridView = (MyGridView) view.findViewById(R.id.mgv_chat_docs);
		adapterChatDocs = new AdapterChatDocs(this, null);
		myGridView.setAdapter(adapterChatDocs);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ChatActivity.this, UserInfoAc.class).putExtra("uid", uid), 1);
			}
		});
		xListView.addHeaderView(view);

		tvYuyin = (TextView) findViewById(R.id.tv_yuyin);
		// Press-and-hold recording. Down starts the recorder and the one-second counter, move
		// decides cancel or keep, and up or cancel stops everything and either uploads or
		// discards. Returning true keeps the gesture's later events flowing to this listener.
		tvYuyin.setOnTouchListener(new View.OnTouchListener() {
			// 按下时的位置，供滑动时比较
			private float currentY;
			private float moveY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					currentY = event.getY();
					submit = true;
					showRecordWindow();
					startVoice();
					// The first tick comes one second after the press, so time counts whole
					// elapsed seconds.
					handler.postDelayed(runnable, 1000);// 延迟时间
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					moveY = event.getY();
					// currentY is the position at finger down, so sliding 100 px up or down from
					// it flips the state; moving back within range re-enables sending.
					if (Math.abs(currentY - moveY) > 100) {
						tvToast.setText("松开手指，取消发送");
						submit = false;
					} else {
						tvToast.setText("手指上滑，取消发送");
						submit = true;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}

					stopVoice();
					// 移除定时器
					handler.removeCallbacks(runnable);
					if (submit) {
						// With ticks at 1 s, 2 s and 3 s, a hold of 2.9 s leaves time at 2 and is
						// rejected, while 3.5 s gives 3 and is uploaded. On upload time is not
						// reset here, because submitChat sends it as VOICE_LEN and zeroes it then.
						if (time < 3) {
							showToast("录音时间太短");
							time=0;
						} else {
							// 上传录音
							upVoice(mFileName);

						}
					} else {
						time=0;
					}
				}
				return true;
			}
		});
		// Checked shows the hold-to-talk label in place of the text box; unchecked restores the
		// text box.
		cbChart=(CheckBox)findViewById(R.id.cb_chart_type);
		cbChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tvYuyin.setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.et_chat)).setVisibility(View.GONE);
				}else{
					tvYuyin.setVisibility(View.GONE);
					((EditText)findViewById(R.id.et_chat)).setVisibility(View.VISIBLE);
				}
			}
		});
		flayout_view_title=(FrameLayout)findViewById(R.id.flayout_view_title);
	}
	private CheckBox cbChart;
	private TextView tvYuyin;
	// 声明真实的录音方法
	private void startVoice() {
		// 定义SD卡中文件名称
		mFileName = Environment.getExternalStorageDirectory().getPath() + "/liverdoctor/voice/" + UUID.randomUUID().toString() + ".amr";
		// 判断SD卡状态
		String storageState = Environment.getExternalStorageState();
		// 如果SD卡未加载
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			// An unmounted card is only logged. Setup continues and any resulting failure surfaces
			// at prepare().
			Log.i("mRecorder", "SD Card is not mounted,It is  " + storageState + ".");
		}
		// 取出文件的父目录
		File file = new File(mFileName).getParentFile();
		// 如果父级目录不存在,进行创建
		if (!file.exists() && !file.mkdirs()) {
			// The directory is created on first use. A creation failure is only logged.
			Log.i("mRecorder", "Path to file could not be created");
		}
		// 1、new a MediaRecorder
		mRecorder = new MediaRecorder();
		// 2、setting audio source
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 3、setting output format
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		// 4、setting output file
		mRecorder.setOutputFile(mFileName);
		// 5、setting audio encoder
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// On prepare failure the recorder is released and nulled, so the later stopVoice call on
		// finger up returns at once.
		try {
			// 6、pre-prepare
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("mRecorder", "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}
		// 开启录音
		mRecorder.start();
	}

	// 停止录音
	private void stopVoice() {
		// Null means recording never started or prepare failed, so there is nothing to stop.
		if (mRecorder == null) {
			return;
		}
		// MediaRecorder.stop throws RuntimeException when too little audio was captured, for
		// example on a very quick tap. The recorder is released afterwards regardless.
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			Log.e("mRecorder", "stop() failed");
		}
		mRecorder.release();
		mRecorder = null;
	}

	private TextView tvTime, tvToast;
	private MyGridView myGridView;

	// 录音弹出框
	private void showRecordWindow() {
		// Builds a fresh full-screen popup on every press and rebinds tvTime and tvToast to it.
		// The counter runnable and the move handler write into whichever popup is current.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_yuyin, null);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvTime.setText("0");
		tvToast = (TextView) view.findViewById(R.id.tv_tishis);
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAtLocation((View) findViewById(R.id.chart_view), Gravity.CENTER, 0, 0);

	}

	/**
	 * Created on the main thread at construction, so the counter updates the UI safely.
	 */
	private Handler handler = new Handler();
	// 创建Runnable
	private int time = 0;// 实时记录更新数据

	/**
	 * Self-rescheduling one-second tick. It stops only when the touch handler calls
	 * removeCallbacks on release.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			time++;
			tvTime.setText(time + "");
			handler.postDelayed(this, 1000);// 每隔一秒进行重复执行
		}
	};

	private AdapterChatDocs adapterChatDocs;
	private FrameLayout flayout_view_title;
	private LinearLayout linearLayout;

	/**
	 * Requests one page of chat history (operation 1072). With isNext it pages backward from the
	 * times cursor; otherwise TIMES is one day past now. With isFresh it also sends ENDTIMES and
	 * the result is appended instead of prepended. The progress dialog is skipped while
	 * CommonData.isFresh is set.
	 */
	public void getChatRecord(final boolean isFresh, final boolean isNext) {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh)
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> listName = new ArrayList<String>();
			listName.add("OPERATE_TYPE");
			listName.add("TYPE");
			listName.add("TIMESTAMP");
			listName.add("UID");
			listName.add("TOKEN");
			listName.add("PID");
			listName.add("TIMES");
			if (isFresh) {
				listName.add("ENDTIMES");
			}
			List<String> listValue = new ArrayList<String>();
			listValue.add("1072");
			listValue.add("1");
			listValue.add(request.TIMESTAMP);
			listValue.add(localGet("UID"));
			listValue.add(localGet("TOKEN"));
			listValue.add(pid);
			// When not paging, the default is currentTimeMillis + 86,400,000, for example
			// 1,000,000 becomes 86,401,000.
			if (isNext)
				listValue.add(times);
			else
				listValue.add(System.currentTimeMillis() + 1000 * 60 * 60 * 24 + "");
			if (isFresh) {
				listValue.add(endTimes);
			}
			// The signature covers only the "NAME=value" pairs built so far. SIGN is appended
			// afterwards, which is why the JSON loop runs count + 1 times.
			int count = listName.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				strs[i] = listName.get(i) + "=" + listValue.get(i);
			}
			String sign = getSign(strs);
			listName.add("SIGN");
			listValue.add(sign);
			for (int i = 0; i < count + 1; i++) {
				jsonObject.put(listName.get(i), listValue.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (pd != null && pd.isShowing())
						pd.dismiss();

					TypeToken<BaseResponse<ChatRecordResponse>> type = new TypeToken<BaseResponse<ChatRecordResponse>>() {
					};

					final BaseResponse<ChatRecordResponse> results = JsonUtils.fromJson(t, type);
					if (t != null && results.isSuccess()) {
						// Rendering is posted to this thread's queue instead of done inline. The
						// isFresh flag captured from the call picks prepend or append.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								if (!isFresh) {
									showChatRecord(results);
								} else {
									showChatRecordFresh(results);
								}
							}
						});
					} else {
						// On a server-side failure the pull-down spinner is stopped here, because
						// showChatRecord is never reached.
						xListView.stopRefresh();
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					showToast(strMsg);
					xListView.stopRefresh();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String uid;

	/** 显示聊天记录 */
	private void showChatRecord(final BaseResponse<ChatRecordResponse> results) {
		try {
			// Every record response re-reads the partner uid and refetches the profile header. Any
			// missing field throws, and the catch below leaves the list and the spinner as they
			// were.
			uid = results.RESULTLIST.BASE.uid;
			getSilkInfo();
			xListView.stopRefresh();
			// 获取聊天记录
			list.addAll(0, results.RESULTLIST.RESULT);
			adapterChat.notifyDataSetChanged();

			// An empty page leaves the times cursor unchanged, so the next pull-down repeats the
			// same request.
			if (results.RESULTLIST.RESULT.size() > 0)
				times = results.RESULTLIST.RESULT.get(0).times;
			// status "0" shows the accept button instead of the input bar, unless type is "4".
			if (results.RESULTLIST.BASE.status.equals("0") && !results.RESULTLIST.BASE.type.equals("4")) {// 未接单,不属于长期就诊
				tvFight.setVisibility(View.VISIBLE);
				llayoutInput.setVisibility(View.GONE);
			} else {
				tvFight.setVisibility(View.GONE);
				llayoutInput.setVisibility(View.VISIBLE);
			}

			// On the first page endTimes is taken from the list's last element and the view jumps
			// to the bottom. On later pages the selection lands on the last newly prepended row,
			// near where the reader was.
			if (isFirst) {
				if (!list.isEmpty())
					endTimes = list.get(list.size() - 1).times;
				isFirst = false;
				xListView.post(new Runnable() {
					@Override
					public void run() {
						xListView.setSelection(adapterChat.getCount() - 1);
					}
				});
			} else {
				xListView.post(new Runnable() {
					@Override
					public void run() {
						xListView.setSelection(results.RESULTLIST.RESULT.size() - 1);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 刷新聊天记录 */
	private void showChatRecordFresh(BaseResponse<ChatRecordResponse> results) {
		try {
			// Newer records are appended. An empty result throws at get(-1) in the next step and
			// is caught, so endTimes keeps its old value.
			list.addAll(results.RESULTLIST.RESULT);
			adapterChat.notifyDataSetChanged();
			endTimes = results.RESULTLIST.RESULT.get(results.RESULTLIST.RESULT.size() - 1).times;
			xListView.post(new Runnable() {
				@Override
				public void run() {
					xListView.setSelection(adapterChat.getCount() - 1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private TextView tv_name, tv_sex, tv_age, tv_weight, tv_body;
	private CircularImage iv_head;
	public String groupid;
	public String chatId;

	/**
	 * Fetches the chat partner's profile (operation 1092) for the uid set by showChatRecord, then
	 * fills the header and stores the name, head image, group id and chat id used by the menu.
	 */
	private void getSilkInfo() {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh)
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> listName = new ArrayList<String>();
			listName.add("OPERATE_TYPE");
			listName.add("TIMESTAMP");
			listName.add("UID");
			listName.add("TOKEN");
			listName.add("USERID");
			listName.add("ROLE");
			List<String> listValue = new ArrayList<String>();
			listValue.add("1092");
			listValue.add(request.TIMESTAMP);
			listValue.add(localGet("UID"));
			listValue.add(localGet("TOKEN"));
			listValue.add(uid);
			listValue.add("1");
			int count = listName.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				strs[i] = listName.get(i) + "=" + listValue.get(i);
			}
			String sign = getSign(strs);
			listName.add("SIGN");
			listValue.add(sign);
			for (int i = 0; i < count + 1; i++) {
				jsonObject.put(listName.get(i), listValue.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					TypeToken<BaseResponse<SilksResponse.Silk>> type = new TypeToken<BaseResponse<SilksResponse.Silk>>() {
					};
					final BaseResponse<SilksResponse.Silk> results = JsonUtils.fromJson(t, type);
					if (t != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								setTitles(results.RESULTLIST.realname);
								ivSilkHead = results.RESULTLIST.headimg;
								groupid = results.RESULTLIST.group_id;
								chatId = results.RESULTLIST.chatid;

								AsynImageRequest.loadImage(true, ChatActivity.this, iv_head, results.RESULTLIST.headimg);
								tv_name.setText(results.RESULTLIST.realname);
								// A sex value of 1 shows 男 and every other value shows 女.
								tv_sex.setText("" + (1 == results.RESULTLIST.sex ? "男" : "女"));
								tv_age.setText(results.RESULTLIST.age + "岁");
								tv_weight.setText(Html.fromHtml("<font color=\"#909090\">体重：</font>" + "<font color=\"#616161\">" + results.RESULTLIST.weight + "kg</font>"));
								tv_body.setText(Html.fromHtml("<font color=\"#909090\">体质：</font>" + "<font color=\"#616161\">" + results.RESULTLIST.bmi + "</font>"));
							}
						});
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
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
	 * Accepts the consultation (operation 1071) for the intent's pid. On success the activity
	 * result becomes RESULT_OK and the input bar replaces the accept button.
	 */
	private void fightProblem() {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh)
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> listName = new ArrayList<String>();
			listName.add("OPERATE_TYPE");
			listName.add("TIMESTAMP");
			listName.add("UID");
			listName.add("TOKEN");
			listName.add("PID");
			List<String> listValue = new ArrayList<String>();
			listValue.add("1071");
			listValue.add(request.TIMESTAMP);
			listValue.add(localGet("UID"));
			listValue.add(localGet("TOKEN"));
			listValue.add(getIntent().getStringExtra("pid"));
			int count = listName.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				strs[i] = listName.get(i) + "=" + listValue.get(i);
			}
			String sign = getSign(strs);
			listName.add("SIGN");
			listValue.add(sign);
			for (int i = 0; i < count + 1; i++) {
				jsonObject.put(listName.get(i), listValue.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					TypeToken<BaseResponse<BaseResponse>> type = new TypeToken<BaseResponse<BaseResponse>>() {
					};
					final BaseResponse<BaseResponse> results = JsonUtils.fromJson(t, type);
					if (t != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK);
								tvFight.setVisibility(View.GONE);
								llayoutInput.setVisibility(View.VISIBLE);
							}
						});
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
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
	 * Posts one message (operation 1070) with text, an image id or, when mFileName2 is set, a
	 * voice path plus its length in seconds. Text sends pass an empty image and photo sends pass
	 * empty text.
	 */
	private void submitChat(String contentStr, String image) {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh)
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> listName = new ArrayList<String>();
			listName.add("OPERATE_TYPE");
			listName.add("TIMESTAMP");
			listName.add("UID");
			listName.add("TOKEN");
			listName.add("PID");
			listName.add("CONTENT");
			listName.add("IMAGE");
			listName.add("ROLE");
			// The name and value lists must stay index-aligned, so the same mFileName2 test guards
			// both optional pairs.
			if (!TextUtils.isEmpty(mFileName2)) {
				listName.add("VOICE");
				listName.add("VOICE_LEN");
			}
			List<String> listValue = new ArrayList<String>();
			listValue.add("1070");
			listValue.add(request.TIMESTAMP);
			listValue.add(localGet("UID"));
			listValue.add(localGet("TOKEN"));
			listValue.add(getIntent().getStringExtra("pid"));
			listValue.add(contentStr);
			listValue.add(image);
			listValue.add("1");

			if (!TextUtils.isEmpty(mFileName2)) {
				listValue.add(mFileName2);
				listValue.add(time + "");
				// The counter is zeroed as soon as its value is captured for VOICE_LEN, ready for
				// the next recording.
				time = 0;
			}
			int count = listName.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				strs[i] = listName.get(i) + "=" + listValue.get(i);
			}
			String sign = getSign(strs);
			listName.add("SIGN");
			listValue.add(sign);
			for (int i = 0; i < count + 1; i++) {
				jsonObject.put(listName.get(i), listValue.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					TypeToken<BaseResponse<BaseResponse>> type = new TypeToken<BaseResponse<BaseResponse>>() {
					};
					final BaseResponse<BaseResponse> results = JsonUtils.fromJson(t, type);
					// Cleared before the success check, so a rejected voice message is not
					// re-attached to the next text send.
					mFileName2 = "";
					if (t != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								etInput.setText("");
								if (llayoutPics.getVisibility() == View.VISIBLE) {
									llayoutPics.setVisibility(View.GONE);
								}
								// If no newer-end cursor exists yet, a full first-style load runs;
								// otherwise only records after endTimes are fetched and appended.
								// isFresh suppresses the progress dialog during that reload.
								isFirst = endTimes == null;
								CommonData.isFresh = true;
								getChatRecord(!isFirst, false);
							}
						});
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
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

	/**
	 * Dispatches taps for the attachment panel, send, camera, gallery, accept, the overflow menu
	 * and the two header tabs.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_chat_add:
			// Toggles the photo panel and hides the keyboard so the panel is not covered.
			llayoutPics.setVisibility(llayoutPics.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0); // 强制隐藏键盘
			break;
		case R.id.btn_chat_send:
			// 提交聊天数据
			String contentStr = etInput.getText().toString().trim();
			// The trimmed text is sent even when empty, though afterTextChanged hides this button
			// while the box is empty.
			submitChat(contentStr, "");
			break;
		case R.id.tv_chat_take:
			BitmapUtil.intentMediaStore(this, true);
			break;
		case R.id.tv_chat_photos:
			// 相册
			BitmapUtil.intentMediaStore(this, false);
			break;
		case R.id.tv_chat_fight:
			fightProblem();
			break;
		case R.id.flayout_view_title:// 更多
			new UserInfoMenu3(this, flayout_view_title, true, new UserInfoMenu3.BackListener() {
				@Override
				public void back(int value) {
					// Menu value 1 opens reporting. Value 2 opens group settings with the partner
					// name shown in the header and the chatId from getSilkInfo.
					if (value == 1) {
						startActivity(new Intent(ChatActivity.this, ReportActivity.class));
					} else if (value == 2) {
						startActivity(new Intent(ChatActivity.this, GroupSetActivity.class).putExtra("name", tv_name.getText().toString())
								.putExtra("chatId", chatId).putExtra("isKF", true));
					}
				}
			});
			break;
		case R.id.tv_view_title://查看详情
			// The two header tabs are mutually exclusive: details show the info block, while
			// documents show the grid.
			linearLayout.setVisibility(View.VISIBLE);
			myGridView.setVisibility(View.GONE);
			break;
		case R.id.flayout_view_title2://查看资料
			myGridView.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	}

	/**
	 * Every result is handed to BitmapUtil, and any non-empty path it returns is uploaded as a
	 * chat photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final String path = BitmapUtil.onActivityResult(this, requestCode, resultCode, data, false);
		if (!Utils.isEmpty(path)) {
			uploadPic(path);
		}
	}

	/**
	 * First upload attempt, with the scaled image sent inline as Base64 (operation "00", ISDO
	 * "1"). No SIGN field is added, so the JSON loop runs only count times.
	 */
	private void uploadPic(final String path) {
		try {
			if (pd != null && !pd.isShowing())
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> listName = new ArrayList<String>();
			listName.add("OPERATE_TYPE");
			listName.add("TIMESTAMP");
			listName.add("UID");
			listName.add("TOKEN");
			listName.add("IMAGE");
			listName.add("NAME");
			listName.add("ISDO");
			List<String> listValue = new ArrayList<String>();
			listValue.add("00");
			listValue.add(request.TIMESTAMP);
			listValue.add(localGet("UID"));
			listValue.add(localGet("TOKEN"));
			listValue.add(CommonData.FileToBase64Str(BitmapUtil.getBytes(Utils.scal(path))));
			listValue.add("jpg");
			listValue.add("1");
			int count = listName.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				strs[i] = listName.get(i) + "=" + listValue.get(i);
			}
			for (int i = 0; i < count; i++) {
				jsonObject.put(listName.get(i), listValue.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					TypeToken<BaseResponse<UploadPicResponse>> type = new TypeToken<BaseResponse<UploadPicResponse>>() {
					};
					final BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(t, type);
					// The returned image ID is sent as an image-only message. A server-side
					// rejection retries once through the multipart upload, but a transport failure
					// only shows a toast.
					if (t != null && results.isSuccess()) {
						submitChat("", results.RESULTLIST.ID);
					} else {
						uploadPic2(path);
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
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
	 * Fallback upload that posts the original file as multipart form fields. The returned ID again
	 * becomes an image-only message.
	 */
	private void uploadPic2(final String path) {
		try {
			if (pd != null && !pd.isShowing())
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> listName = new ArrayList<String>();
			listName.add("uid");
			listName.add("token");
			listName.add("postfix");
			List<String> listValue = new ArrayList<String>();
			listValue.add(localGet("UID"));
			listValue.add(localGet("TOKEN"));
			listValue.add("photo.jpg");
			int count = listName.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				strs[i] = listName.get(i) + "=" + listValue.get(i);
			}
			for (int i = 0; i < count; i++) {
				jsonObject.put(listName.get(i), listValue.get(i));
			}
			params.put("uid", localGet("UID"));
			params.put("token", localGet("TOKEN"));
			params.put("postfix", "photo.jpg");
			// A missing file is only logged, and the request is still sent without the file part.
			try {
				params.put("file", new File(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/uploadImg", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					TypeToken<BaseResponse<UploadPicResponse>> type = new TypeToken<BaseResponse<UploadPicResponse>>() {
					};
					final BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(t, type);
					if (t != null && results.isSuccess()) {
						submitChat("", results.RESULTLIST.ID);
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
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
	 * Uploads the recording as multipart. The file sent is the one at mFileName, the same value
	 * the touch handler passes as path.
	 */
	private void upVoice(final String path) {
		try {
			if (pd != null && !pd.isShowing())
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> listName = new ArrayList<String>();
			listName.add("uid");
			listName.add("token");
			listName.add("postfix");
			List<String> listValue = new ArrayList<String>();
			listValue.add(localGet("UID"));
			listValue.add(localGet("TOKEN"));
			listValue.add("voice.amr");
			int count = listName.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				strs[i] = listName.get(i) + "=" + listValue.get(i);
			}
			for (int i = 0; i < count; i++) {
				jsonObject.put(listName.get(i), listValue.get(i));
			}
			params.put("uid", localGet("UID"));
			params.put("token", localGet("TOKEN"));
			params.put("postfix", "voice.amr");
			try {
				params.put("file", new File(mFileName));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/uploadFile", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					TypeToken<BaseResponse<UploadVoiceResponse>> type = new TypeToken<BaseResponse<UploadVoiceResponse>>() {
					};
					final BaseResponse<UploadVoiceResponse> results = JsonUtils.fromJson(t, type);
					if (t != null && results.isSuccess()) {
						// The server path is stored in mFileName2 so that submitChat, called with
						// empty text and image, adds the VOICE fields.
						mFileName2 = results.RESULTLIST.PATH;
						submitChat("", "");
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Shows send while the box has text and the attachment button while it is empty, whichever
	 * Utils.isEmpty reports, so exactly one of the two is visible.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		btnSend.setVisibility(Utils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
		ivAdd.setVisibility(!Utils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Pull-down pages backward from the times cursor. isFresh stays false in the call, so results
	 * are prepended by showChatRecord, and the flag set here suppresses the progress dialog.
	 */
	@Override
	public void onRefresh() {
		CommonData.isFresh = true;
		getChatRecord(false, true);
	}

	/**
	 * Intentionally empty because pull-up loading is disabled in findViewsInit.
	 */
	@Override
	public void onLoadMore() {

	}
}
