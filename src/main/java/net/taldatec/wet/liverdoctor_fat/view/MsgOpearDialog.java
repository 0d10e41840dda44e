/*
 * Bottom sheet of bulk actions on the message list it shares with MsgActivity: marking every
 * message read and clearing all messages. A click scans the list it was given, reports each change
 * back through the activity's setMsgReaded or setMsgStatus, and then closes the sheet whichever
 * button was pressed, cancel included.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.response.HomeNewsResponse;
import net.taldatec.wet.liverdoctor_fat.user.MsgActivity;

/**
 * 消息批量操作：全部标为已读、清空消息
 */
public class MsgOpearDialog extends BaseDialog implements View.OnClickListener {

    private MsgActivity activity;
    /**
     * Items are edited in place, so the caller sees isread become "1" in whatever list it passed
     * in.
     */
    private List<HomeNewsResponse.HomeNews> list;

    public MsgOpearDialog(MsgActivity context, List<HomeNewsResponse.HomeNews> list) {
        super(context, R.layout.dialog_msg_opear);
        setWindowAnimBottom();
        setWindowMatch();
        this.activity = context;
        this.list = list;
        findViewById(R.id.tv_read).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_read:
                // Anything whose isread is not exactly "1", null included, counts as unread.
                List<HomeNewsResponse.HomeNews> unread = new ArrayList<HomeNewsResponse.HomeNews>();
                for (HomeNewsResponse.HomeNews news : list) {
                    if (!"1".equals(news.isread)) {
                        unread.add(news);
                    }
                }
                if (unread.size() == 0) {
                    activity.showToast("没有未读消息");
                    break;
                }
                // 最后一条设置完后刷新列表
                for (int i = 0; i < unread.size(); i++) {
                    // The flag is set locally before the call so the item already reads as done;
                    // with three unread items only the third call, where i is 2, passes true.
                    unread.get(i).isread = "1";
                    activity.setMsgReaded(unread.get(i).id, i == unread.size() - 1);
                }
                break;
            case R.id.tv_clear:
                // An empty list only shows a toast; the sheet still closes after the switch.
                if (list.size() == 0) {
                    activity.showToast("暂无消息");
                    break;
                }
                // 不带ID即删除全部
                activity.setMsgStatus("", "1", true);
                break;
        }
        dismiss();
    }
}
