/*
 * Renders a feedback conversation as chat bubbles in a list. getView inflates a row only when none
 * is recycled, and keeps the row's child views in a ViewHolder. For each Chat it compares uid with
 * the UID stored by the hosting BaseActivity. A match picks a right-hand layout with the user's
 * avatar; any other message picks a left-hand layout with a fixed service icon. Text and picture
 * parts are shown or hidden separately, and tapping a picture opens ShowBigActivity with that
 * picture's path.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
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
import net.taldatec.wet.liverdoctor_fat.response.FeedBackDetailsResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

public class AdapterFeedDetails2 extends BaseAdapter {

	private List<FeedBackDetailsResponse.Chat> list;
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams params;

	public AdapterFeedDetails2(Context context, List<FeedBackDetailsResponse.Chat> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		params = new LinearLayout.LayoutParams(Utils.dip2px(context, 100), Utils.dip2px(context, 100));
		params.rightMargin = Utils.dip2px(context, 10);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public FeedBackDetailsResponse.Chat getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so no id stays tied to a message if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its child views looked up; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_feed_details, null);
			holder = new ViewHolder();
			holder.tvContentLeft = (TextView) convertView.findViewById(R.id.tv_adapter_chat_content_text_left);
			holder.tvContentRight = (TextView) convertView.findViewById(R.id.tv_adapter_chat_content_text_right);
			holder.ivSys = (CircularImage) convertView.findViewById(R.id.iv_adapter_chat_silk);
			holder.ivDoc = (CircularImage) convertView.findViewById(R.id.iv_adapter_chat_doc);
			holder.llayoutChatLeft = (LinearLayout) convertView.findViewById(R.id.llayout_adapter_chat_content_left);
			holder.llayoutChatRight = (LinearLayout) convertView.findViewById(R.id.llayout_adapter_chat_content_right);
			holder.ivLeft1 = (ImageView) convertView.findViewById(R.id.iv_adapter_chat_content_image_left1);
			holder.ivRight1 = (ImageView) convertView.findViewById(R.id.iv_adapter_chat_content_image_right1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FeedBackDetailsResponse.Chat chat = getItem(position);
		// messages sent by the current user are shown on the right
		if (chat.uid != null && chat.uid.equals(((BaseActivity) context).localGet("UID"))) {
			// The avatar address joins the server base with the HEAD path saved locally for the
			// logged-in user. A chat with a null uid always falls to the left-hand branch. The
			// context must be a BaseActivity for these casts.
			AsynImageRequest.loadImage(true, context, holder.ivDoc,
					"http://server.example" + ((BaseActivity) context).localGet("HEAD"));
			// Both bubble containers are set on every call, because the row may be recycled from a
			// message on the other side.
			holder.llayoutChatLeft.setVisibility(View.GONE);
			holder.llayoutChatRight.setVisibility(View.VISIBLE);
			// Empty content hides the text view, so a picture-only message shows just the picture.
			if (Utils.isEmpty(chat.content)) {
				holder.tvContentRight.setVisibility(View.GONE);
			} else {
				holder.tvContentRight.setVisibility(View.VISIBLE);
				holder.tvContentRight.setText(chat.content);
			}
			if (!Utils.isEmpty(chat.img)) {
				holder.ivRight1.setVisibility(View.VISIBLE);
				AsynImageRequest.loadImage(false, context, holder.ivRight1, "http://server.example" + chat.img);
				holder.ivRight1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The extra carries chat.img as stored, without the server prefix that is
						// added when the thumbnail is loaded.
						context.startActivity(new Intent(context, ShowBigActivity.class).putExtra("url", chat.img));
					}
				});
			} else {
				holder.ivRight1.setVisibility(View.GONE);
			}

			// INVISIBLE keeps the unused service icon's space reserved in the row, unlike GONE.
			holder.ivSys.setVisibility(View.INVISIBLE);
			holder.ivDoc.setVisibility(View.VISIBLE);
		} else {
			// Messages from anyone else use the bundled service drawable rather than a downloaded
			// avatar.
			holder.ivSys.setImageResource(R.drawable.service);
			holder.llayoutChatLeft.setVisibility(View.VISIBLE);
			holder.llayoutChatRight.setVisibility(View.GONE);
			if (Utils.isEmpty(chat.content)) {
				holder.tvContentLeft.setVisibility(View.GONE);
			} else {
				holder.tvContentLeft.setVisibility(View.VISIBLE);
				holder.tvContentLeft.setText(chat.content);
			}
			if (!Utils.isEmpty(chat.img)) {
				holder.ivLeft1.setVisibility(View.VISIBLE);
				AsynImageRequest.loadImage(false, context, holder.ivLeft1, "http://server.example" + chat.img);
				holder.ivLeft1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ShowBigActivity.class).putExtra("url", chat.img));
					}
				});
			} else {
				holder.ivLeft1.setVisibility(View.GONE);
			}
			holder.ivSys.setVisibility(View.VISIBLE);
			holder.ivDoc.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row and is stored as that row's tag.
	 */
	class ViewHolder {
		LinearLayout llayoutChatLeft;
		LinearLayout llayoutChatRight;
		TextView tvContentLeft;
		TextView tvContentRight;
		CircularImage ivSys;
		CircularImage ivDoc;
		ImageView ivLeft1;
		ImageView ivRight1;
	}
}
