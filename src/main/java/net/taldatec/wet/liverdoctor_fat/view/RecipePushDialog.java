/*
 * Shows an invitation dialog whose message includes name. The ignore button only dismisses the
 * dialog. The see button starts AddRecipeAc with type, cfID and inviteID as extras, then
 * dismisses. Both buttons are looked up again by id rather than through the stored fields.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.manage.AddRecipeAc;

public class RecipePushDialog extends BaseDialog {

    private TextView tv_title, tv_desc;
    private TextView tv_ignore, tv_see;

    /**
     * The final parameters are captured by the see-button listener and read only when it is
     * tapped.
     */
    public RecipePushDialog(final Context context, String name, final String type, final String cfID, final String inviteID) {
        super(context, R.layout.dl_recipe_push);
        setWindowPadding();
        setWindowAnimCenter();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_ignore = (TextView) findViewById(R.id.tv_ignore);
        tv_see = (TextView) findViewById(R.id.tv_see);

        tv_title.setText("联合处方邀请");
        tv_desc.setText("您有一个" + name + "发起的联合处方邀请。请及时处理以免超时延误处方开具。");

        findViewById(R.id.tv_ignore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_see).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras are sent as "type", "id" and "cid", with "yq" always "0". The
                // activity is started before the dialog is dismissed.
                context.startActivity(new Intent(context, AddRecipeAc.class).putExtra("type", type).putExtra("id", cfID)
                        .putExtra("yq", "0").putExtra("cid", inviteID));
                dismiss();
            }
        });


    }

    public interface OnBacklistener {
        void back();
    }

}
