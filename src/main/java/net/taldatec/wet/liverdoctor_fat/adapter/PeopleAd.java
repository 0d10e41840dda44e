/*
 * Lists people that can be invited, each row showing an avatar, name and job title with an invite
 * control that posts a request with operate type 40003. The request carries the stored UID and
 * TOKEN, the adapter's id as RID and the tapped person's id as INVITEUID. The context is cast to
 * BaseActivity throughout, both for its progress dialog pd and for localGet, showToast and finish,
 * so it must be one. A successful reply finishes the activity and shows a toast. An unsuccessful
 * reply or a network failure shows the server or error message instead.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.InviteResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleAd extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<InviteResponse.Invite> list;
    /**
     * Sent as RID with every invite; set once in the constructor and shared by all rows.
     */
    String id;
    /**
     * The raw List is stored as passed, with no copy, and read as InviteResponse.Invite items, so
     * each element must be of that type or getView fails on its cast.
     */
    public PeopleAd(Context context, List list, String id) {
        this.context = context;
        this.list = list;
        this.id = id;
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
        // Row ids are plain positions, so they are not stable across changes to the list.
        return position;
    }

    /**
     * Caches the four child views on the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        CircularImage iv_head;
        TextView tv_name;
        TextView tv_job;
        TextView tv_invite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with a null parent, so the root layout params of item_people are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.item_people, null);
            holder.iv_head = (CircularImage) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
            holder.tv_invite = (TextView) convertView.findViewById(R.id.tv_invite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InviteResponse.Invite data = list.get(position);
        // The image URL is the fixed host followed by data.headimg, so headimg is expected to be a
        // path that starts with a slash.
        AsynImageRequest.loadImage(true,context,holder.iv_head,"http://app.example"+data.headimg);
        holder.tv_name.setText(data.realname);
        holder.tv_job.setText(data.jobtitle);
        // The listener is reattached on every bind so a recycled row invites the person it now
        // shows, not the one it first held.
        holder.tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite(data.id);
            }
        });
        return convertView;
    }

    void invite(String pid) {
        try {
            // Shows the shared progress dialog only if it exists and is not already up, so
            // repeated taps do not stack show calls.
            if (((BaseActivity) context).pd != null
                    && !((BaseActivity) context).pd.isShowing())
                ((BaseActivity) context).pd.show();
            FinalHttp ft = new FinalHttp(context);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("UID", ((BaseActivity) context).localGet("UID"));
            jsonObject.put("TOKEN",((BaseActivity) context)
                    .localGet("TOKEN"));
            jsonObject.put("OPERATE_TYPE", "40003");
            jsonObject.put("RID", id);
            jsonObject.put("INVITEUID", pid);

            // postZFG reports back through this callback; both paths dismiss the dialog before
            // doing anything else.
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing())
                        ((BaseActivity) context).pd.dismiss();
                    TypeToken<BaseResponse<BaseBean>> typeToken =new TypeToken<BaseResponse<BaseBean>>() {
                    };
                    final BaseResponse<BaseBean> results = JsonUtils.fromJson(
                            result, typeToken);
                    // A parsed reply counts as an accepted invite only when isSuccess is true; any
                    // other parsed reply toasts its DESCRIPTION.
                    if (result != null && results.isSuccess()) {
                        // A new Handler posts to the looper of the calling thread, so finish and
                        // the toast run after this callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) context).finish();
                                ((BaseActivity) context).showToast("邀请成功等待回复");
                            }
                        });
                    } else {

                        ((BaseActivity) context).showToast(results.DESCRIPTION);
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing())
                        ((BaseActivity) context).pd.dismiss();
                    ((BaseActivity) context).showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            // If building the JSON throws, only the stack trace is printed and no request is sent.
            e.printStackTrace();
        }
    }
}
