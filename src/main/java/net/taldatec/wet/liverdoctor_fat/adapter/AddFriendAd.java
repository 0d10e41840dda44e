/*
 * Shows people found by a search, each with a head image, a name and an add button. The button is
 * visible only when the person's status is "0". A tap posts a signed request with OPERATE_TYPE
 * 1102 and the person's id as CYLIST. On success that person is removed from the list. Unlike the
 * other request adapters, no progress dialog is shown.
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
import net.taldatec.wet.liverdoctor_fat.response.SearchPeopleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendAd extends BaseAdapter
{

    Context context;
    /**
     * Must not be null: getCount, getItem and getView call it directly.
     */
    List<SearchPeopleResponse.SearchPeople> list;
    LayoutInflater inflater;
    
    public AddFriendAd(Context context, List<SearchPeopleResponse.SearchPeople> list)
    {
        this.context = context;
        this.list = list;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.item_add_friend, null);
            holder.head=(ImageView) convertView.findViewById(R.id.iv_head);
            holder.name=(TextView) convertView.findViewById(R.id.tv_name);
            holder.tianjia=(TextView) convertView.findViewById(R.id.tv_tongyi);
            holder.hint=(TextView) convertView.findViewById(R.id.tv_hint);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        
        // The row's data is read straight from the list, which must hold an entry for every
        // position the list view asks for.
        final SearchPeopleResponse.SearchPeople data=list.get(position);
        
        AsynImageRequest.loadImage(true, context, holder.head, "http://service.example"+data.path);
        holder.name.setText(data.realname);
        // status must not be null, since equals is called on it. Any value other than "0" hides
        // the button.
        if(data.status.equals("0")){
            holder.tianjia.setVisibility(View.VISIBLE);
        }else{
            holder.tianjia.setVisibility(View.GONE);
        }
        // The listener is set on every bind, even when the button is hidden, so a recycled row
        // always acts on its current person.
        holder.tianjia.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                add(data.id,position);
            }
        });
        return convertView;
    }
    
    class ViewHolder{
        ImageView head;
        TextView name,tianjia,hint;
    }
    
    
    /**
     * The item is taken from the list when tapped, so the success path removes that same object
     * even if positions change before the reply comes.
     */
    void add(final String id,final int index){
        final SearchPeopleResponse.SearchPeople item = list.get(index);
        try
        {
            
            FinalHttp ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys=new ArrayList<String>();
            List<String> values=new ArrayList<String>();
            // Keys and values are added in pairs, and this order, with TOKEN before UID, is the
            // order the signature is computed in.
            keys.add("OPERATE_TYPE");              //APP接口操作类型
            values.add("1102");
            keys.add("TIMESTAMP");                 //时间戳
            
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");                     //令牌
            values.add(((BaseActivity)context).localGet("TOKEN"));
            keys.add("UID");                       //用户ID
            
            values.add(((BaseActivity)context).localGet("UID"));
            keys.add("CYLIST");                    //好友ID
            values.add(id);
            keys.add("TYPE");
            values.add("0");
            // CID and ROLE are sent empty, and the signature still includes them as "CID=" and
            // "ROLE=".
            keys.add("CID");                      //群组ID（圈子ID）
            values.add("");
            keys.add("ROLE");
            values.add("");
            
            
            // The signing strings are built from the eight pairs before SIGN is appended, so SIGN
            // is not part of its own input.
            String[] strings = new String[keys.size()];
            for (int i = 0; i < strings.length; i++)
            {
                strings[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr=BaseActivity.getSign(strings);
            keys.add("SIGN");
            values.add(signStr);
            
            
            for (int i = 0; i < keys.size(); i++)
            {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://service.example/api/front/getInfo", params, new AjaxCallBack<String>()
            {
                
                @Override
                public void onSuccess(String result)
                {
                    
                    super.onSuccess(result);
                    // The reply is parsed as a plain BaseResponse, with no nested body type.
                    TypeToken<BaseResponse> typeToken = new TypeToken<BaseResponse>(){};
                    BaseResponse results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess())
                    {
                        new Handler().post(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                // Removal is by object, not by index, so it still works if other
                                // entries were removed first; the rows are then rebound.
                                list.remove(item);
                                notifyDataSetChanged();
                                ((BaseActivity)context).showToast("请求成功，等待回复");
                            }
                        });
                    }else{
                        ((BaseActivity)context).showToast(results.DESCRIPTION);
                    }
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    // On failure the list is left as it is and only the message is toasted.
                    super.onFailure(t, errorNo, strMsg);
                    ((BaseActivity)context).showToast(strMsg);
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
