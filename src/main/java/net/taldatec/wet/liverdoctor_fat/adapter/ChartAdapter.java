/*
 * Renders a chat thread. Each row holds a left and a right bubble layout; the right one is shown
 * for messages whose sid equals the stored UID, the left one for all others. A bubble can carry
 * text, a picture that opens ShowBigActivity when tapped, and a voice clip played through a
 * MediaPlayer created for that bind. Each ViewHolder owns one Handler, used as the timer for the
 * clip's elapsed-seconds label, and keeps the MediaPlayer from its last bind. Rebinding a recycled
 * row therefore first stops that timer and lets go of the old player. The context must be a
 * BaseActivity.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.home.ShowBigActivity;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.ChartResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

public class ChartAdapter extends BaseAdapter {

	List<ChartResponse.ChartMsg> list;
	Context context;
	LayoutInflater inflater;

	public ChartAdapter(Context context, List<ChartResponse.ChartMsg> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chart, null);
			holder = new ViewHolder();
			// One Handler per row, created once with the view, so clearing it affects only this
			// row's timer.
			holder.handler = new Handler();
			holder.llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
			holder.llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
			holder.ivLeftHead = (CircularImage) convertView.findViewById(R.id.iv_left_head);
			holder.ivRightHead = (CircularImage) convertView.findViewById(R.id.iv_right_head);
			holder.tvLeftContent = (TextView) convertView.findViewById(R.id.tv_left_content);
			holder.tvLeftTime = (TextView) convertView.findViewById(R.id.tv_left_time);
			holder.tvRightContent = (TextView) convertView.findViewById(R.id.tv_right_content);
			holder.tvRightTime = (TextView) convertView.findViewById(R.id.tv_right_time);
			holder.ivLeftPic = (ImageView) convertView.findViewById(R.id.iv_left_pic);
			holder.ivLeftVoice = (ImageView) convertView.findViewById(R.id.iv_left_voice);
			holder.ivRightPic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
			holder.ivRightVoice = (ImageView) convertView.findViewById(R.id.iv_right_voice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null){
			final ChartResponse.ChartMsg data = list.get(position);
			// Stops the elapsed-seconds ticker left over from this row's previous message, which
			// would otherwise keep writing into the reused label.
			holder.handler.removeCallbacksAndMessages(null);
			if (holder.mediaPlayer != null) {
				// Replacing the completion listener with a release-only one also drops the old
				// listener, which would have reset this reused row's time label and icon when its
				// clip ended.
				if (holder.mediaPlayer.isPlaying()) {
					// a clip still playing is heard to its end, then frees its player
					holder.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
				} else {
					holder.mediaPlayer.release();
				}
				// Cleared in both cases, so the holder never hands out a player that is released
				// or about to be.
				holder.mediaPlayer = null;
			}
			// equals is called on the stored UID, so that value must be present. A match puts the
			// message on the right side.
			if (((BaseActivity)context).localGet("UID").equals(data.sid)){
				holder.llLeft.setVisibility(View.GONE);
				holder.llRight.setVisibility(View.VISIBLE);
				// Avatar, picture and voice paths in the message are relative and get the server
				// host prefixed. loadImage is passed true for avatars and false for pictures.
				AsynImageRequest.loadImage(true, context, holder.ivRightHead, "http://app.example" + data.sheadimg);
				if (!TextUtils.isEmpty(data.msg)) {
					holder.tvRightContent.setVisibility(View.VISIBLE);
					holder.tvRightContent.setText(data.msg);
				} else {
					holder.tvRightContent.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(data.image)) {
					holder.ivRightPic.setVisibility(View.VISIBLE);
					AsynImageRequest.loadImage(false, context, holder.ivRightPic, "http://app.example" + data.image);
					holder.ivRightPic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The extra carries the relative image path, without the host prefix
							// used for loading above.
							context.startActivity(new Intent(context, ShowBigActivity.class).putExtra("url", data.image));
						}
					});
				} else {
					holder.ivRightPic.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(data.voice)) {
					final Handler handlerLeft = holder.handler;
					// Single-element arrays let the anonymous listeners below change a counter and
					// a flag shared within this bind, since captured locals must be final.
					final int[] elapsed = {0};
					final boolean[] prepared = {false};
					final Runnable runnableLeft = new Runnable() {

						@Override
						public void run() {
							elapsed[0] ++;
							holder.tvRightTime.setText(elapsed[0] + "''");
							handlerLeft.postDelayed(this, 1000);
						}
					};
					// A new player for each bind, stored in the holder so that the next bind of
					// this row can release it.
					final MediaPlayer mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On completion the ticker stops, the count returns to 0, the label
							// goes back to the clip length (for example 12'' when voice_len is 12)
							// and the icon returns to the idle image.
							handlerLeft.removeCallbacks(runnableLeft);
							elapsed[0] = 0;
							holder.tvRightTime.setText(data.voice_len + "''");
							holder.ivRightVoice.setImageResource(R.drawable.zfg_ic_yuyin2);
						}
					});
					holder.mediaPlayer = mediaPlayer;
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							prepared[0] = true;
						}
					});
					holder.tvRightTime.setVisibility(View.VISIBLE);
					holder.ivRightVoice.setVisibility(View.VISIBLE);
					holder.tvRightTime.setText(data.voice_len + "''");
					holder.ivRightVoice.setImageResource(R.drawable.zfg_ic_yuyin2);
					try {
						mediaPlayer.setDataSource("http://app.example" + data.voice);
						// Preparation runs in the background, and taps on the voice icon do
						// nothing until onPrepared sets the flag. If setDataSource or prepareAsync
						// throws, the exception is only printed and the flag stays false, so the
						// clip never plays.
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.ivRightVoice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!prepared[0]) {
								return;
							}
							handlerLeft.removeCallbacks(runnableLeft);
							// Removing first stops a second tap from running two tickers. Each
							// tick comes one second after the last and adds 1 to the count, so the
							// first tick after playback starts from 0 shows 1''.
							handlerLeft.postDelayed(runnableLeft, 1000);
							holder.ivRightVoice.setImageResource(R.drawable.zfg_ic_yuyin);
							mediaPlayer.start();
						}
					});
				} else {
					holder.tvRightTime.setVisibility(View.GONE);
					holder.ivRightVoice.setVisibility(View.GONE);
				}
			}else {
				// Mirrors the right-side branch for messages from others, using the left-side
				// views.
				holder.llLeft.setVisibility(View.VISIBLE);
				holder.llRight.setVisibility(View.GONE);
				AsynImageRequest.loadImage(true, context, holder.ivLeftHead, "http://app.example" + data.sheadimg);
				if (!TextUtils.isEmpty(data.msg)) {
					holder.tvLeftContent.setVisibility(View.VISIBLE);
					holder.tvLeftContent.setText(data.msg);
				} else {
					holder.tvLeftContent.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(data.image)) {
					holder.ivLeftPic.setVisibility(View.VISIBLE);
					AsynImageRequest.loadImage(false, context, holder.ivLeftPic, "http://app.example" + data.image);
					holder.ivLeftPic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context, ShowBigActivity.class).putExtra("url", data.image));
						}
					});
				} else {
					holder.ivLeftPic.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(data.voice)) {
					// Uses the same per-bind ticker, player and readiness flag as the right side,
					// each touching only the left-side labels.
					final Handler handlerLeft = holder.handler;
					final int[] elapsed = {0};
					final boolean[] prepared = {false};
					final Runnable runnableLeft = new Runnable() {

						@Override
						public void run() {
							elapsed[0] ++;
							holder.tvLeftTime.setText(elapsed[0] + "''");
							handlerLeft.postDelayed(this, 1000);
						}
					};
					final MediaPlayer mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							handlerLeft.removeCallbacks(runnableLeft);
							elapsed[0] = 0;
							holder.tvLeftTime.setText(data.voice_len + "''");
							holder.ivLeftVoice.setImageResource(R.drawable.zfg_ic_yuyin2);
						}
					});
					holder.mediaPlayer = mediaPlayer;
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							prepared[0] = true;
						}
					});
					holder.tvLeftTime.setVisibility(View.VISIBLE);
					holder.ivLeftVoice.setVisibility(View.VISIBLE);
					holder.tvLeftTime.setText(data.voice_len + "''");
					holder.ivLeftVoice.setImageResource(R.drawable.zfg_ic_yuyin2);
					try {
						mediaPlayer.setDataSource("http://app.example" + data.voice);
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.ivLeftVoice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!prepared[0]) {
								return;
							}
							handlerLeft.removeCallbacks(runnableLeft);
							handlerLeft.postDelayed(runnableLeft, 1000);
							holder.ivLeftVoice.setImageResource(R.drawable.zfg_ic_yuyin);
							mediaPlayer.start();
						}
					});
				} else {
					holder.tvLeftTime.setVisibility(View.GONE);
					holder.ivLeftVoice.setVisibility(View.GONE);
				}
			}
			
		}
		return convertView;
	}

	class ViewHolder {

		LinearLayout llLeft, llRight;
		CircularImage ivLeftHead, ivRightHead;
		TextView tvLeftContent, tvLeftTime, tvRightContent, tvRightTime;
		ImageView ivLeftPic, ivLeftVoice, ivRightPic, ivRightVoice;
		MediaPlayer mediaPlayer;
		Handler handler;
	}
}
