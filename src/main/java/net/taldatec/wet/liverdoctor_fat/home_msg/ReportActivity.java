/*
 * Collects a feedback report: it loads the selectable report types into a grid, uploads each
 * picture the user picks as soon as it is chosen, and posts the chosen type, the typed description
 * and the uploaded picture ids when the title-bar view is tapped. The type-list and submit
 * requests build parallel key and value lists, join them into "key=value" strings for getSign,
 * append SIGN, and send every pair as one JSON object. A picture is first sent as Base64 inside
 * JSON; if the server reports failure, it is sent again as a multipart file. Both upload paths add
 * a NetPic to listPic, which the add-image grid shows and submit reads. submit relies on
 * getReportTypes having succeeded, because adapterClassic is only created in that callback.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterAddImg;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterClassic;
import net.taldatec.wet.liverdoctor_fat.model.NetPic;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.ReportTypesResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.user.FeedRecordActivity;
import net.taldatec.wet.liverdoctor_fat.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

//举报
public class ReportActivity extends BaseActivity {

	/**
	 * Stays null until the type list loads; submit treats null as "no type chosen", and reads the
	 * selection from its cStr.
	 */
	private AdapterClassic adapterClassic;
	private AdapterAddImg adapterAddImg;
	private MyGridView myGridView, gvAddImg;
	private List<ReportTypesResponse.ReportType> list;
	private EditText etContent;
	/**
	 * The same list instance is handed to adapterAddImg, so adding a NetPic and calling
	 * notifyDataSetChanged is enough to show the new thumbnail.
	 */
	public List<NetPic> listPic;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		findViewsInit();
		getReportTypes();
	}

	private void findViewsInit() {
		this.setTitles("意见反馈");
		this.setRightMenu("提交");
		myGridView = (MyGridView) findViewById(R.id.mgv_report_classic);
		gvAddImg = (MyGridView) findViewById(R.id.mgv_report_add_img);
		list = new ArrayList<ReportTypesResponse.ReportType>();
		etContent = (EditText) findViewById(R.id.et_report_content);
		// Only this view gets its listener here; the title-bar click that triggers submit is also
		// routed through onClick below.
		findViewById(R.id.tv_feed_record).setOnClickListener(this);
		listPic = new ArrayList<NetPic>();
		adapterAddImg = new AdapterAddImg(this, listPic, R.drawable.btn_upload_3x, 5);
		gvAddImg.setAdapter(adapterAddImg);
	}

	// 反馈类型
	void getReportTypes() {
		try {
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			final List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			values.add("20034");
			keys.add("TIMESTAMP");
			values.add(request.TIMESTAMP);
			keys.add("UID");
			values.add(localGet("UID"));
			keys.add("TYPE");
			values.add("tousutype");
			keys.add("TOKEN");
			values.add(localGet("TOKEN"));
			// size is read before SIGN is appended, so only the first five pairs are signed, e.g.
			// "OPERATE_TYPE=20034", "TIMESTAMP=…", "UID=…", "TYPE=tousutype", "TOKEN=…".
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(array);
			keys.add("SIGN");
			values.add(signStr);
			// The bound is size + 1 so that SIGN, the sixth pair, also goes into the JSON body.
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// The anonymous subclass keeps the full generic type, so Gson can build the
					// nested ReportTypesResponse.
					TypeToken<BaseResponse<ReportTypesResponse>> type = new TypeToken<BaseResponse<ReportTypesResponse>>() {
					};
					final BaseResponse<ReportTypesResponse> results = JsonUtils.fromJson(result, type);
					if (result != null && results.isSuccess()) {
						// The grid update is queued on the looper of the thread running this
						// callback instead of being done inline.
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Appends rather than replaces; getReportTypes is only called from
								// onCreate, so the list starts empty.
								list.addAll(results.RESULTLIST.RESULT);
								adapterClassic = new AdapterClassic(ReportActivity.this, list);
								myGridView.setAdapter(adapterClassic);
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

	// 提交
	private void submit() {
		try {
			// The type check comes before the text check, so with both missing the user is asked
			// for the type first.
			if (adapterClassic == null || Utils.isEmpty(adapterClassic.cStr)) {
				showToast("请选择投诉类型");
				return;
			}
			String contentStr = etContent.getText().toString().trim();
			if (Utils.isEmpty(contentStr)) {
				showToast("请输入问题描述");
				return;
			}
			// 上传的图片id
			StringBuffer sb = new StringBuffer();
			// Joins the server ids with commas, e.g. ids 12 and 15 give "12,15"; with no pictures
			// IMGPATH is sent as an empty string.
			int sizeId = listPic.size();
			for (int i = 0; i < sizeId; i++) {
				sb.append(listPic.get(i).id);
				if (i != sizeId - 1) {
					sb.append(",");
				}
			}

			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			final List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			values.add("20018");
			keys.add("TIMESTAMP");
			values.add(request.TIMESTAMP);
			keys.add("UID");
			values.add(localGet("UID"));
			keys.add("TSTYPE");
			values.add(adapterClassic.cStr);
			keys.add("WTCONTENT");
			values.add(contentStr);
			// GHR is always sent empty, but it still counts as one of the signed pairs.
			keys.add("GHR");
			values.add("");
			keys.add("IMGPATH");// ,隔开
			values.add(sb.toString());
			keys.add("TOKEN");
			values.add(localGet("TOKEN"));
			// Eight pairs are signed here; the loop below puts nine into the JSON because SIGN is
			// added after signing.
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
			ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					TypeToken<BaseResponse<BaseResponse>> type = new TypeToken<BaseResponse<BaseResponse>>() {
					};
					final BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, type);
					// The server's description is shown whether or not the submit succeeded. Only
					// on success does the screen close, so after a rejection the user can edit and
					// submit again.
					showToast(results.DESCRIPTION);
					if (results.isSuccess()) {
						finish();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BitmapUtil turns the returned intent into a local image path; an upload starts only when
		// that path is non-empty.
		final String path = BitmapUtil.onActivityResult(this, requestCode, resultCode, data, false);
		if (!Utils.isEmpty(path)) {
			uploadPic(path);
		}
	}

	// 上传图片（Base64）
	private void uploadPic(final String path) {
		try {
			// pd comes from BaseActivity; it is shown only if it is not already visible, and both
			// callbacks dismiss it.
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			final List<String> keys = new ArrayList<String>();
			// Keys and values are filled in separate blocks, so their order must match index by
			// index for the JSON pairs to line up.
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("IMAGE");
			keys.add("NAME");
			keys.add("ISDO");
			List<String> values = new ArrayList<String>();
			values.add("00");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			// The picture is scaled by Utils.scal, turned into bytes, then Base64-encoded into the
			// IMAGE field.
			values.add(CommonData.FileToBase64Str(BitmapUtil.getBytes(Utils.scal(path))));
			values.add("jpg");
			values.add("1");
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			for (int i = 0; i < size; i++) {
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
					TypeToken<BaseResponse<UploadPicResponse>> type = new TypeToken<BaseResponse<UploadPicResponse>>() {
					};
					final BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(result, type);
					// On success the local path is stored together with the server's ID; submit
					// later sends that ID.
					if (result != null && results.isSuccess()) {
						NetPic netPic = new NetPic();
						netPic.path = path;
						netPic.id = results.RESULTLIST.ID;
						listPic.add(netPic);
						adapterAddImg.notifyDataSetChanged();
					} else {
						showToast(results.DESCRIPTION);
						// A rejected Base64 upload is retried once as a file upload; a network
						// failure in onFailure is not retried.
						uploadPic2(path);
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

	// 上传图片（文件）
	private void uploadPic2(final String path) {
		try {
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			new BaseBean();
			JSONObject jsonObject = new JSONObject();
			final List<String> keys = new ArrayList<String>();
			keys.add("uid");
			keys.add("token");
			keys.add("postfix");
			List<String> values = new ArrayList<String>();
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add("photo.jpg");
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			for (int i = 0; i < size; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			// The multipart fields are what gets posted; the JSON object built above is not
			// attached to params.
			params.put("uid", localGet("UID"));
			params.put("token", localGet("TOKEN"));
			params.put("postfix", "photo.jpg");
			try {
				// If the file cannot be opened, the exception is printed and the form is still
				// posted without a file part.
				params.put("file", new File(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ft.post("http://api.example/front/uploadImg", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<UploadPicResponse>> type = new TypeToken<BaseResponse<UploadPicResponse>>() {
					};
					final BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(result, type);
					// Handles the result like uploadPic, but with no further fallback: a failure
					// here only shows the server's message.
					if (result != null && results.isSuccess()) {
						NetPic netPic = new NetPic();
						netPic.path = path;
						netPic.id = results.RESULTLIST.ID;
						listPic.add(netPic);
						adapterAddImg.notifyDataSetChanged();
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
		// BaseActivity handles the click first, then this switch handles the two views this screen
		// adds.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_feed_record:
			startActivity(new Intent(ReportActivity.this, FeedRecordActivity.class));
			break;
		// A tap on the title-bar view (where setRightMenu put the submit label) starts validation
		// and sending.
		case R.id.flayout_view_title:
			submit();
			break;
		}
	}

}
