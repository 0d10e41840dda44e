/*
 * Backs a list of the user's circles: each row shows an avatar, name, member count, creation time
 * and an unread marker, plus a swipe menu with a mark-read button and a quit-or-dissolve button.
 * Both buttons call circleHandler, which posts a signed JSON request (OPERATE_TYPE 1105, TYPE 1, 2
 * or 3) and, on success, changes the shared list in place and refreshes the rows. The context is
 * cast to BaseActivity throughout, so it must be one.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse.CircleList;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleAd extends BaseAdapter {
    Context              context;
    List<CircleList>     list;
    LayoutInflater       inflater;
    
    public MyCircleAd(Context context, List<CircleList> list) {
        this.context = context;
        // Only the reference is stored, so the item removals in circleHandler also change the
        // caller's list.
        this.list = list;
        inflater =  LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
    
    @Override
    public Object getItem(int i) {
        return list.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        // The id is just the row position, so ids shift after an item is removed.
        return i;
    }
    
    class ViewHolder{
        ImageView         head;
        ImageView         read;
        TextView          name;
        TextView          num;
        TextView          date;
        TextView          biaodu;
        TextView          tuichu;
        ScrollLinerLayout layout;
    }
    
    
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
    
        // Rows are recycled: a new view is inflated and its ViewHolder stored as the tag only when
        // no old view is passed in.
        if (view==null){
            holder=new ViewHolder();
            view=inflater.inflate(R.layout.item_my_circle,null);
            holder.head=(ImageView)view.findViewById(R.id.iv_head);
            holder.read=(ImageView)view.findViewById(R.id.iv_isread);
            holder.name=(TextView)view.findViewById(R.id.tv_name);
            holder.num=(TextView)view.findViewById(R.id.tv_num);
            holder.date=(TextView)view.findViewById(R.id.tv_date);
            holder.biaodu=(TextView)view.findViewById(R.id.tv_biaodu);
            holder.tuichu=(TextView)view.findViewById(R.id.tv_tuichu);
            holder.layout=(ScrollLinerLayout)view.findViewById(R.id.layout_my_circle);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }
    
        final CircleList bean=list.get(position);
        // When the circle's cid matches the locally stored UID, the button reads "解散" (dissolve),
        // otherwise "退出" (quit); the click handler later reads this label back to choose the
        // request type.
        if (bean.cid.equals(((BaseActivity)context).localGet("UID"))){
            holder.tuichu.setText("解散");
        }else {
            holder.tuichu.setText("退出");
        }
        
        //加载头像
        AsynImageRequest.loadImage(true,context,holder.head,"http://api.example"+bean.path);
        holder.name.setText(bean.chat_name);
        holder.num.setText(bean.cynum);
        holder.date.setText("创建于："+bean.addtime);
        // Only the exact string "0" hides the unread marker; any other value, including null-free
        // values such as "00", shows it.
        if (bean.wdcount.equals("0")){
            holder.read.setVisibility(View.GONE);
        }else {
            holder.read.setVisibility(View.VISIBLE);
        }
        
        //退出或解散圈子
        final ViewHolder holder1 = holder;
        // The listener is set again on every bind so that a recycled row acts on its current bean
        // and position, not on those it was first built for.
        holder.tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)context).showAskDialog("就这样结束了吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm dialog is closed before the request is sent.
                        if(((BaseActivity)context).twoBtnDialog != null){
                            ((BaseActivity)context).twoBtnDialog.dismiss();
                        }
                        // Type comes from the label set above: "退出" sends 2 (quit), anything else
                        // sends 3 (dissolve).
                        if (holder1.tuichu.getText().equals("退出")) {
                            circleHandler(2,bean.id,position,bean.wdcount);
                        }else {
                            circleHandler(3,bean.id,position,bean.wdcount);
                        }
                        //收起滑动菜单
                        holder1.layout.scrollTo(0, 0);
                    }
                });
                
            }
        });
        
        //将标签置为已读
        holder.biaodu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 marks the circle's messages as read; no confirmation is asked.
                circleHandler(1,bean.id,position,bean.wdcount);
    
                //收起滑动菜单
                holder1.layout.scrollTo(0, 0);
            }
        });
        return view;
    }
    
    /**
     * @param type 1.标记消息 2.退出圈子 3.解散圈子
     * @param id 圈子id
     * @param position 位置
     * @param wd 未读信息数量
     */
    void circleHandler(final int type, String id, final int position, final String wd){
        // The item is captured now so that the callback removes that object rather than whatever
        // sits at the index when the response arrives.
        final CircleList item = list.get(position);
        
        try {
            FinalHttp ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();
            final BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> nameList = new ArrayList<>();
            List<String> vlaueList = new ArrayList<>();
            
            // Each name/value pair is added to two parallel lists that must stay the same length
            // and order; for example the fourth pair becomes "TYPE=2" for a quit.
            nameList.add("TIMESTAMP");
            vlaueList.add(request.TIMESTAMP);
            
            nameList.add("OPERATE_TYPE");
            vlaueList.add("1105");
            
            nameList.add("UID");
            vlaueList.add(((BaseActivity)context).localGet("UID"));
            
            nameList.add("TYPE");
            vlaueList.add(type+"");
            
            nameList.add("CID");
            vlaueList.add(id);
            
            nameList.add("TOKEN");
            vlaueList.add(((BaseActivity)context).localGet("TOKEN"));
            
            // Size is taken before SIGN is added, so the signature covers the six pairs and the
            // loop to size+1 writes all seven entries into the JSON.
            int size = nameList.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = nameList.get(i) + "=" + vlaueList.get(i);
            }
            
            String sign = BaseActivity.getSign(array);
            nameList.add("SIGN");
            vlaueList.add(sign);
            for (int i = 0; i < size+1; i++) {
                jsonObject.put(nameList.get(i), vlaueList.get(i));
            }
            // The whole JSON object is sent as one string parameter.
            params.puts(jsonObject.toString());
            
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String entity) {
                    super.onSuccess(entity);
    
                    TypeToken<BaseResponse<CircleListResponse>> typeToken = new TypeToken<BaseResponse<CircleListResponse>>() {
                    };
        
                    final BaseResponse<CircleListResponse> results = JsonUtils.fromJson(entity, typeToken);
        
                    // Success needs a non-null body and a success flag in the parsed response.
                    if (entity != null && results.isSuccess()) {
                        // The list change and refresh are posted through a Handler bound to the
                        // thread running this callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Type 1 sets wdcount to "0" so the next bind hides the unread
                                // marker; types 2 and 3 both drop the circle from the list.
                                if (type == 1) {
                                    item.wdcount = "0";
                                    notifyDataSetChanged();
                                }else if (type == 2){
                                    list.remove(item);
                                    notifyDataSetChanged();
                                }else if (type == 3){
                                    list.remove(item);
                                    notifyDataSetChanged();
                                }
                            }
                        });
        
        
                    }else {
                        ((BaseActivity)context).showToast(results.DESCRIPTION);
                    }
                }
    
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // On a network failure only the message is toasted; the list is left as it
                    // was.
                    super.onFailure(t, errorNo, strMsg);
                    ((BaseActivity)context).showToast(strMsg);
                }
            });
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
