/*
 * Renders chat records as rows. Role "0" uses the left layout with an avatar from
 * ChatActivity.instance, and any other role uses the right layout with the avatar stored under
 * "HEAD". A row may carry text, a voice clip and pictures. Each voice row gets its own
 * MediaPlayer, prepared asynchronously from the media host plus the chat's voice path, and a
 * Handler that ticks a seconds label while the clip plays. The player and handler are kept in the
 * ViewHolder so that a recycled row can stop the old ticker and release the old player before it
 * is rebound.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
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
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.home.ShowBigActivity;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.ChatRecordResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：图文聊天
 *
 */
public class AdapterChat extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChatRecordResponse.Chat> list;
	private Context context;
	/**
	 * Seconds counter for the playing clip. A single field serves every row, and it is reset to 0
	 * when a clip completes.
	 */
	private int time = 0;

	public AdapterChat(Context context, List<ChatRecordResponse.Chat> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public ChatRecordResponse.Chat getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_chat, null);
			holder = new ViewHolder();
			holder.tvContentLeft = (TextView) convertView
					.findViewById(R.id.tv_adapter_chat_content_text_left);
			holder.tvContentRight = (TextView) convertView
					.findViewById(R.id.tv_adapter_chat_content_text_right);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_adapter_chat_time);
			holder.ivSilk = (CircularImage) convertView
					.findViewById(R.id.iv_adapter_chat_silk);
			holder.ivDoc = (CircularImage) convertView
					.findViewById(R.id.iv_adapter_chat_doc);
			holder.ivChatRight = (ImageView) convertView
					.findViewById(R.id.iv_adapter_chat_content_image_right);
			holder.llayoutImageLeft = (LinearLayout) convertView
					.findViewById(R.id.llayout_adapter_chat_content_image_left);
			holder.llayoutChatLeft = (LinearLayout) convertView
					.findViewById(R.id.llayout_adapter_chat_content_left);
			holder.llayoutChatRight = (LinearLayout) convertView
					.findViewById(R.id.llayout_adapter_chat_content_right);
			holder.ivLeft1 = (ImageView) convertView
					.findViewById(R.id.iv_adapter_chat_content_image_left1);
			holder.ivLeft2 = (ImageView) convertView
					.findViewById(R.id.iv_adapter_chat_content_image_left2);
			holder.ivLeft3 = (ImageView) convertView
					.findViewById(R.id.iv_adapter_chat_content_image_left3);
			holder.tvVoiceTimeLeft = (TextView) convertView
					.findViewById(R.id.tv_adapter_chat_content_voice_time_left);
			holder.tvVoiceTimeRight = (TextView) convertView
					.findViewById(R.id.tv_adapter_chat_content_voice_time_right);
			holder.ivVoiceLeft = (ImageView) convertView
					.findViewById(R.id.tv_adapter_chat_content_voice_left);
			holder.ivVoiceRight = (ImageView) convertView
					.findViewById(R.id.tv_adapter_chat_content_voice_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A reused view may still own the previous row's player. removeCallbacksAndMessages(null)
		// drops every pending tick, so the old clip stops writing into this view's label. Clearing
		// the field afterwards keeps a row without voice from repeating this cleanup.
		if (holder.mediaPlayer != null) {
			holder.voiceHandler.removeCallbacksAndMessages(null);
			if (holder.mediaPlayer.isPlaying()) {
				// a clip still playing is heard to its end, then frees its player
				holder.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The row's own completion listener has just been replaced, so the counter
						// must be reset here instead.
						time = 0;
						mp.release();
					}
				});
			} else {
				holder.mediaPlayer.release();
			}
			holder.mediaPlayer = null;
		}

		if (list != null) {
			final ChatRecordResponse.Chat chat = getItem(position);
			// Only the exact string "0" selects the left side; every other role value goes to the
			// right side.
			if (chat.role.equals("0")) {// 代表丝儿
				AsynImageRequest.loadImage(true, context, holder.ivSilk,
						"http://media.example"
								+ ChatActivity.instance.ivSilkHead);
				holder.llayoutChatLeft.setVisibility(View.VISIBLE);
				holder.llayoutChatRight.setVisibility(View.GONE);

				/* 文字 */
				if (Utils.isEmpty(chat.content)) {
					holder.tvContentLeft.setVisibility(View.GONE);
				} else {
					holder.tvContentLeft.setVisibility(View.VISIBLE);
					holder.tvContentLeft.setText(chat.content);
				}

				holder.ivSilk.setVisibility(View.VISIBLE);
				holder.ivDoc.setVisibility(View.INVISIBLE);

				// 语音
				if (!Utils.isEmpty(chat.voice)) {
					// The Handler is tied to the thread running getView, so ticks update the views
					// on that thread.
					final Handler handlerLeft = new Handler();
					final ViewHolder finalHolder = holder;
					// Each run adds one second and reposts itself after 1000 ms, so the label
					// reads 1'', 2'', … until the completion listener removes it.
					final Runnable runnableLeft = new Runnable() {  
			            public void run() {  
			                time++;
			                finalHolder.tvVoiceTimeLeft.setText(time + "''");
			                handlerLeft.postDelayed(this, 1000);  
			            }  
			        };  
			        final MediaPlayer mediaPlayer = new MediaPlayer();  
			        // On completion: stop ticking, reset the shared counter, and restore the full
			        // length label and the idle icon.
			        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							handlerLeft.removeCallbacks(runnableLeft);
							time = 0;
			                finalHolder.tvVoiceTimeLeft.setText(chat.voice_len + "''");
			    			finalHolder.ivVoiceLeft.setImageResource(R.drawable.zfg_ic_yuyin2);
						} 
			        });

					// 设置显示状态
					holder.mediaPlayer = mediaPlayer;
					// Stored so the recycle cleanup at the top of getView can reach this handler
					// later.
					holder.voiceHandler = handlerLeft;
					holder.tvVoiceTimeLeft.setVisibility(View.VISIBLE);
					holder.ivVoiceLeft.setVisibility(View.VISIBLE);
					holder.tvVoiceTimeLeft.setText(chat.voice_len + "''");
					holder.ivVoiceLeft.setImageResource(R.drawable.zfg_ic_yuyin2);
					
					// 播放录音
					try {
						mediaPlayer.setDataSource("http://media.example" + chat.voice);
						// prepareAsync returns at once and playback begins only on tap. If
						// setDataSource fails, the exception is printed and the row is still shown
						// with its voice controls.
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					holder.ivVoiceLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removing before posting means repeated taps never queue two tickers.
							// The first tick lands one second after the tap.
							handlerLeft.removeCallbacks(runnableLeft);
							handlerLeft.postDelayed(runnableLeft, 1000); 
							finalHolder.ivVoiceLeft.setImageResource(R.drawable.zfg_ic_yuyin);
							mediaPlayer.start();
						}
					});
				} else {
					holder.tvVoiceTimeLeft.setVisibility(View.GONE);
					holder.ivVoiceLeft.setVisibility(View.GONE);
				}

				// All three are hidden first, so a recycled row never keeps pictures from its
				// previous binding.
				holder.ivLeft1.setVisibility(View.GONE);
				holder.ivLeft2.setVisibility(View.GONE);
				holder.ivLeft3.setVisibility(View.GONE);
				if (!Utils.isEmpty(chat.image)) {
					// The image field holds comma-separated paths. For example, "a.jpg,b.jpg"
					// gives size 2 and shows ivLeft1 and ivLeft2. Four or more paths match none of
					// the branches, so all three stay hidden.
					final String[] imgStr = chat.image.split(",");
					int size = imgStr.length;
					if (size == 1) {
						holder.ivLeft1.setVisibility(View.VISIBLE);
						AsynImageRequest
								.loadImage(false, context, holder.ivLeft1,
										"http://media.example"
												+ imgStr[0]);
					}
					if (size == 2) {
						holder.ivLeft1.setVisibility(View.VISIBLE);
						AsynImageRequest
								.loadImage(false, context, holder.ivLeft1,
										"http://media.example"
												+ imgStr[0]);
						holder.ivLeft2.setVisibility(View.VISIBLE);
						AsynImageRequest
								.loadImage(false, context, holder.ivLeft2,
										"http://media.example"
												+ imgStr[1]);
					}
					if (size == 3) {
						holder.ivLeft1.setVisibility(View.VISIBLE);
						AsynImageRequest
								.loadImage(false, context, holder.ivLeft1,
										"http://media.example"
												+ imgStr[0]);
						holder.ivLeft2.setVisibility(View.VISIBLE);
						AsynImageRequest
								.loadImage(false, context, holder.ivLeft2,
										"http://media.example"
												+ imgStr[1]);
						holder.ivLeft3.setVisibility(View.VISIBLE);
						AsynImageRequest
								.loadImage(false, context, holder.ivLeft3,
										"http://media.example"
												+ imgStr[2]);
					}
					// Each tap opens ShowBigActivity with the raw path, without the host prefix.
					// Hidden ImageViews cannot be tapped, so only the shown ones react.
					holder.ivLeft1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,
									ShowBigActivity.class).putExtra("url",
									imgStr[0]));
						}
					});
					holder.ivLeft2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,
									ShowBigActivity.class).putExtra("url",
									imgStr[1]));
						}
					});
					holder.ivLeft3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,
									ShowBigActivity.class).putExtra("url",
									imgStr[2]));
						}
					});
				}

			} else {
				// Right-side rows show the local user's avatar from the value stored under "HEAD".
				AsynImageRequest.loadImage(true, context, holder.ivDoc,
						"http://media.example"
								+ ((BaseActivity) context)
										.localGet("HEAD"));
				holder.llayoutChatLeft.setVisibility(View.GONE);
				holder.llayoutChatRight.setVisibility(View.VISIBLE);

				/* 文字 */
				if (Utils.isEmpty(chat.content)) {
					holder.tvContentRight.setVisibility(View.GONE);
				} else {
					holder.tvContentRight.setVisibility(View.VISIBLE);
					holder.tvContentRight.setText(chat.content);
				}

				holder.ivSilk.setVisibility(View.INVISIBLE);
				holder.ivDoc.setVisibility(View.VISIBLE);
				
				// 语音
				if (!Utils.isEmpty(chat.voice)) {
					final Handler handlerRight = new Handler();
					final ViewHolder finalHolder = holder;
					final Runnable runnableRight = new Runnable() {  
			            public void run() {  
			                time++;
			                finalHolder.tvVoiceTimeRight.setText(time + "''");
			                handlerRight.postDelayed(this, 1000);  
			            }  
			        };
			        final MediaPlayer mediaPlayer = new MediaPlayer();  
			        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							handlerRight.removeCallbacks(runnableRight);
							time = 0;
			                finalHolder.tvVoiceTimeRight.setText(chat.voice_len + "''");
			    			finalHolder.ivVoiceRight.setImageResource(R.drawable.zfg_ic_yuyin2);
						} 
			        });

					// 设置显示状态
					holder.mediaPlayer = mediaPlayer;
					holder.voiceHandler = handlerRight;
					holder.tvVoiceTimeRight.setVisibility(View.VISIBLE);
					holder.ivVoiceRight.setVisibility(View.VISIBLE);
					holder.tvVoiceTimeRight.setText(chat.voice_len + "''");
					holder.ivVoiceRight.setImageResource(R.drawable.zfg_ic_yuyin2);
					
					// 播放录音
					try {
						mediaPlayer.setDataSource("http://media.example" + chat.voice);
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					holder.ivVoiceRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handlerRight.removeCallbacks(runnableRight);
							handlerRight.postDelayed(runnableRight, 1000); 
							finalHolder.ivVoiceRight.setImageResource(R.drawable.zfg_ic_yuyin);
							mediaPlayer.start();
						}
					});
				} else {
					holder.tvVoiceTimeRight.setVisibility(View.GONE);
					holder.ivVoiceRight.setVisibility(View.GONE);
				}
				
				/* 图片 */
				if (!Utils.isEmpty(chat.image)) {
					holder.ivChatRight.setVisibility(View.VISIBLE);
					AsynImageRequest.loadImage(false, context,
							holder.ivChatRight, "http://media.example"
									+ chat.image);
					holder.ivChatRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,
									ShowBigActivity.class).putExtra("url",
									chat.image));
						}
					});
				} else {
					holder.ivChatRight.setVisibility(View.GONE);
				}
			}
			holder.tvTime.setText(chat.create_time);
			
			/* 监听 */
			holder.ivSilk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) context).startActivityForResult(new Intent(context, UserInfoAc.class).putExtra("uid",
							ChatActivity.instance.uid), 1);
				}
			});
		}
		return convertView;
	}

	/**
	 * Besides the views, holds the voice player and handler bound to the view, which is what lets
	 * recycling find them.
	 */
	class ViewHolder {
		CircularImage ivSilk, ivDoc;
		// imageView
		ImageView ivChatRight, ivLeft1, ivLeft2, ivLeft3, ivVoiceLeft,
				ivVoiceRight;
		// textView
		TextView tvTime, tvVoiceTimeLeft, tvContentLeft, tvContentRight,
				tvVoiceTimeRight;
		// layout
		LinearLayout llayoutImageLeft, llayoutChatLeft, llayoutChatRight;
		// voice
		MediaPlayer mediaPlayer;
		Handler voiceHandler;
	}

}
