package net.taldatec.wet.liverdoctor_fat.home;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.MainActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterHomeNews;
import net.taldatec.wet.liverdoctor_fat.adapter.ViewPagerAdapter;
import net.taldatec.wet.liverdoctor_fat.circle.MyCircleAc;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.ChatNumResponse;
import net.taldatec.wet.liverdoctor_fat.response.HomeBannerResponse;
import net.taldatec.wet.liverdoctor_fat.response.HomeNewsResponse;
import net.taldatec.wet.liverdoctor_fat.response.MsgNumResponse;
import net.taldatec.wet.liverdoctor_fat.response.NoReadNumResponse;
import net.taldatec.wet.liverdoctor_fat.response.UpdateResponse;
import net.taldatec.wet.liverdoctor_fat.tools.BadgeUtil;
import net.taldatec.wet.liverdoctor_fat.tools.DownLoadMain;
import net.taldatec.wet.liverdoctor_fat.user.MsgActivity;
import net.taldatec.wet.liverdoctor_fat.view.TwoBtnDialog;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private View view;
	private XListView xListView;
	private List<HomeNewsResponse.HomeNews> list;
	private AdapterHomeNews adapterHomeNews;
	private ImageView iv_point;
	private TextView tv_manage_num;
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private RadioGroup pointRadioGroup;
	private int mPointIndex = 0;
	private ImageView ivAskNum;// 提问信息提示
	private MTimerTask mTimerTask;
	private Timer mNewsTimer;
	private final long SCORLL_DELAY = 5000;

	private int begin = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_home, null);
			findViewsInit(view);
			getHomeBanner();
			getHomeNews();
			checkUpdate();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getMsgNum();
		getNoReadNum();
		getChatNum();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mNewsTimer != null) {
			mNewsTimer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		BadgeUtil.resetBadgeCount(getActivity().getApplicationContext());
	}

	private void findViewsInit(View view) {
		xListView = (XListView) view.findViewById(R.id.xlv_home);
		list = new ArrayList<>();
		adapterHomeNews = new AdapterHomeNews(activity, list);
		View headView = activity.getLayoutInflater().inflate(
				R.layout.view_home_header, null);

		headView.findViewById(R.id.flayout_view_title).setOnClickListener(this);
		headView.findViewById(R.id.iv_home_ask).setOnClickListener(this);
		headView.findViewById(R.id.iv_home_notice).setOnClickListener(this);
		headView.findViewById(R.id.iv_home_circle).setOnClickListener(this);
		iv_point = (ImageView) headView.findViewById(R.id.iv_view_title_red);
		tv_manage_num = (TextView) headView.findViewById(R.id.tv_manage_num);
		headView.findViewById(R.id.fl_manage).setOnClickListener(this);
		headView.findViewById(R.id.fl_chufang).setOnClickListener(this);
		headView.findViewById(R.id.fl_suifang).setOnClickListener(this);
		headView.findViewById(R.id.fl_service).setOnClickListener(this);

		xListView.addHeaderView(headView, null, false);
		xListView.setAdapter(adapterHomeNews);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);// 下拉刷新
		xListView.setPullLoadEnable(false);// 上划无数据
		xListView.setOnItemClickListener(this);

		viewPager = (ViewPager) headView.findViewById(R.id.vp_home);
		int width = CommonData.sw;
		viewPager.getLayoutParams().height = width * 388 / 750;

		pointRadioGroup = (RadioGroup) view.findViewById(R.id.rg_home_point);
		ivAskNum = (ImageView) view.findViewById(R.id.iv_home_ask_num);

	}

	private void getNoReadNum() {
		try {
			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("TYPE");

			List<String> values = new ArrayList<>();
			values.add("1087");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(String.valueOf(Integer.valueOf(localGet("ROLE"))+1));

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

			ft.post("http://service.example/app/bas/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					TypeToken<BaseResponse<NoReadNumResponse>> typeToken = new TypeToken<BaseResponse<NoReadNumResponse>>() {
					};
					final BaseResponse<NoReadNumResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								if (results.RESULTLIST.TONGJI.msg_total != 0) {
									iv_point.setVisibility(View.VISIBLE);
								} else {
									iv_point.setVisibility(View.GONE);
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getHomeBanner() {
		try {
			if (null != pd && !pd.isShowing()) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("TYPE");

			List<String> values = new ArrayList<>();
			values.add("1014");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add("1");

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

			ft.post("http://service.example/app/bas/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<HomeBannerResponse>> typeToken = new TypeToken<BaseResponse<HomeBannerResponse>>() {
					};
					final BaseResponse<HomeBannerResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								initViewPager(results);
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

	private void getChatNum() {
		try {
			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");

			List<String> values = new ArrayList<>();
			values.add("1151");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));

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

			ft.post("http://service.example/app/bas/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<ChatNumResponse>> typeToken = new TypeToken<BaseResponse<ChatNumResponse>>() {
					};
					final BaseResponse<ChatNumResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								if (results.RESULTLIST != null) {
									if ("0".equals(results.RESULTLIST.total)) {
										tv_manage_num.setVisibility(View.GONE);
									} else {
										tv_manage_num
												.setVisibility(View.VISIBLE);
									}
									tv_manage_num
											.setText(results.RESULTLIST.total);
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViewPager(BaseResponse<HomeBannerResponse> obj) {
		try {
			List<View> viewliList; // 将要分页显示的View装入数组中
			pointRadioGroup.removeAllViews();
			int width = CommonData.sw;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
					width * 388 / 750);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			viewliList = new ArrayList<>();

			for (final HomeBannerResponse.HomeBanner homeBanner : obj.RESULTLIST.RESULT) {
				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(params);
				AsynImageRequest.loadImage(false, activity, imageView,
						"http://service.example" + homeBanner.path);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("url",homeBanner.url));
					}
				});
				viewliList.add(imageView);

				RadioButton radioBtn = new RadioButton(activity);
				radioBtn.setClickable(false);
				radioBtn.setBackgroundDrawable(null);
				radioBtn.setPadding(10, 0, 10, 0);
				radioBtn.setButtonDrawable(R.drawable.point_selector);
				pointRadioGroup.addView(radioBtn, p);
			}

			ViewPagerAdapter adapter = new ViewPagerAdapter(viewliList);
			// 加载数据
			viewPager.setAdapter(adapter);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					mPointIndex = position;
					((RadioButton) (pointRadioGroup.getChildAt(position)))
							.setChecked(true);
					purgeTimer();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			if (viewliList.size() == 0) {
				pointRadioGroup.setVisibility(View.GONE);
			} else {
				pointRadioGroup.setVisibility(View.VISIBLE);
				((RadioButton) (pointRadioGroup.getChildAt(mPointIndex)))
						.setChecked(true);
				purgeTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void purgeTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MTimerTask();
		if (mNewsTimer == null) {
			mNewsTimer = new Timer();
		}
		mNewsTimer.schedule(mTimerTask, SCORLL_DELAY);
	}

	private class MTimerTask extends TimerTask {
		@Override
		public void run() {
			mPointIndex++;
			if (mPointIndex >= pointRadioGroup.getChildCount()) {
				mPointIndex = 0;
			}
			Message msg = new Message();
			msg.what = mPointIndex;
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = msg.what;
			RadioButton radioBtn = (RadioButton) pointRadioGroup
					.getChildAt(index);
			radioBtn.setChecked(true);
			viewPager.setCurrentItem(index, true);
		}
	};

	private void checkUpdate() {
		try {
			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");

			List<String> values = new ArrayList<>();
			values.add("1026");
			values.add(request.TIMESTAMP);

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

			ft.post("http://service.example/app/bas/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);

					TypeToken<BaseResponse<UpdateResponse>> typeToken = new TypeToken<BaseResponse<UpdateResponse>>() {
					};
					final BaseResponse<UpdateResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								if (getVersionCode() < Integer
										.parseInt(results.RESULTLIST.LAST_FORCE_DOCTOR_VERSION)) {
									twoBtnDialog = new TwoBtnDialog(
											activity,
											"有新版本需要更新，否则无法正常使用！",
											"取消",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													twoBtnDialog.dismiss();
													activity.finish();
												}
											},
											"确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													DownLoadMain
															.down(activity,
																	results.RESULTLIST.URL_ADDR);
													showToast("正在下载新版本，本应用关闭");
													activity.finish();
												}
											});
									twoBtnDialog.show();
								} else if (getVersionCode() < Integer
										.parseInt(results.RESULTLIST.LAST_DOCTOR_VERSION)) {
									twoBtnDialog = new TwoBtnDialog(
											activity,
											"发现新版本，现在要更新吗？",
											"取消",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													twoBtnDialog.dismiss();
												}
											},
											"确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													DownLoadMain
															.down(activity,
																	results.RESULTLIST.URL_DOCTOR_ADDR);
													showToast("正在下载新版本...");
												}
											});
									twoBtnDialog.show();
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
					showToast(strMsg);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getMsgNum() {
		try {
			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("ROLE");
			keys.add("TOKEN");

			List<String> values = new ArrayList<>();
			values.add("1100");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("ROLE"));
			values.add(localGet("TOKEN"));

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

			ft.post("http://service.example/app/bas/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					TypeToken<BaseResponse<MsgNumResponse>> typeToken = new TypeToken<BaseResponse<MsgNumResponse>>() {
					};
					final BaseResponse<MsgNumResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								try {
									int gc = Integer
											.parseInt(results.RESULTLIST.gc);
									BadgeUtil
											.setBadgeCount(
													getActivity()
															.getApplicationContext(),
													gc
															+ Integer
																	.parseInt(results.RESULTLIST.ydy));
								} catch (Exception e) {
									e.printStackTrace();
								}

								if ("0".equals(results.RESULTLIST.gc)
										&& "0".equals(results.RESULTLIST.ydy)) {
									ivAskNum.setVisibility(View.GONE);
								} else if (!"0".equals(results.RESULTLIST.gc)
										|| !"0"
												.equals(results.RESULTLIST.ydy)) {
									ivAskNum.setVisibility(View.VISIBLE);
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
					showToast(strMsg);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getVersionCode() {
		int versionCode = -1;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			versionCode = pi.versionCode;// 获取当前应用versionCode
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void getHomeNews() {
		try {
			if (null != pd && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(activity);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("TYPE");
			keys.add("BEGIN");
			keys.add("SIZE");

			List<String> values = new ArrayList<>();
			values.add("1013");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add("6");
			values.add(String.valueOf(begin));
			values.add("10");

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

			ft.post("http://service.example/app/bas/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}
					TypeToken<BaseResponse<HomeNewsResponse>> typeToken = new TypeToken<BaseResponse<HomeNewsResponse>>() {
					};
					final BaseResponse<HomeNewsResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								showHomeNews(results);
							}
						});
					} else {
						if (begin > 1) {
							begin--;
						}
						onLoad(false, 0, xListView);
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}
					if (begin > 1) {
						begin--;
					}
					onLoad(false, 0, xListView);
					showToast(strMsg);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showHomeNews(BaseResponse<HomeNewsResponse> results) {
		try {
			onLoad(true, results.RESULTLIST.RESULT.size(), xListView);

			if (begin == 1) {
				list.clear();
			}

			list.addAll(results.RESULTLIST.RESULT);
			adapterHomeNews.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HomeNewsResponse.HomeNews homeNews=(HomeNewsResponse.HomeNews) parent.getItemAtPosition(position);
		startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("url",homeNews.url));
	}

	@Override
	public void onRefresh() {
		CommonData.isFresh = true;
		begin = 1;
		getHomeNews();
	}

	@Override
	public void onLoadMore() {
		CommonData.isFresh = true;
		begin = begin + 1;
		getHomeNews();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.flayout_view_title:
			startActivity(new Intent(activity, MsgActivity.class));
			break;
		case R.id.fl_manage:
			MainActivity.instance.toManage();
			break;
		case R.id.fl_service:
			startActivity(new Intent(activity, AskActivity.class));
			break;
		case R.id.iv_home_ask:
			startActivity(new Intent(activity, AskActivity.class));
			break;
		case R.id.iv_home_notice:
			startActivity(new Intent(activity, NoticeSetActivity.class));
			break;
		case R.id.iv_home_circle:
			startActivity(new Intent(activity, MyCircleAc.class));
			break;
		default:
			break;
		}
	}


	public static boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d("Fragment事件", "OK");
			break;
		}
		return true;
	}

}
