/*
 * Lets the user pick one of three recipe types and hands the choice to OnBackListener on confirm.
 * Tapping ll_all, ll_food or ll_sport highlights that row's icon and stores 3, 1 or 2 in type.
 * tv_ok checks that a type is chosen and allowed for the ROLE value read from the hosting
 * activity, then calls back and dismisses. ROLE "1" hides the sport row, and ROLE "2" hides the
 * food row.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import net.taldatec.wet.liverdoctor_fat.BaseFragmentActivity;
import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 选择处方类型dialog
 *
 */
public class RecipeTypeDialog extends BaseDialog implements View.OnClickListener {

    private OnBackListener listener;
    private ImageView iv_all, iv_food, iv_sport;

    /**
     * context must be a BaseFragmentActivity, since ROLE is read through a cast here and in
     * onClick. Any other FragmentActivity throws ClassCastException.
     */
    public RecipeTypeDialog(FragmentActivity context, OnBackListener listener) {
        super(context, R.layout.dl_recipe_type);
        setWindowPadding();
        setWindowAnimCenter();
        this.listener = listener;
        iv_all = (ImageView) findViewById(R.id.iv_all);
        iv_food = (ImageView) findViewById(R.id.iv_food);
        iv_sport = (ImageView) findViewById(R.id.iv_sport);
        findViewById(R.id.ll_all).setOnClickListener(this);
        findViewById(R.id.ll_food).setOnClickListener(this);
        findViewById(R.id.ll_sport).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        // Hiding a row only removes it from view; the confirm branch in onClick checks the role
        // again.
        if ("1".equals(((BaseFragmentActivity) context).localGet("ROLE"))) {
            findViewById(R.id.ll_sport).setVisibility(View.GONE);
        }else if("2".equals(((BaseFragmentActivity) context).localGet("ROLE"))){
            findViewById(R.id.ll_food).setVisibility(View.GONE);
        }
    }

    /**
     * 0 means nothing chosen yet. Row taps overwrite it with 3, 1 or 2, and the last tap before
     * confirm wins.
     */
    private int type = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all:
                iv_all.setImageResource(R.drawable.ic_recipe_type_t);
                iv_food.setImageResource(R.drawable.ic_recipe_type_f);
                iv_sport.setImageResource(R.drawable.ic_recipe_type_f);
                type = 3;
                break;
            case R.id.ll_food:
                iv_all.setImageResource(R.drawable.ic_recipe_type_f);
                iv_food.setImageResource(R.drawable.ic_recipe_type_t);
                iv_sport.setImageResource(R.drawable.ic_recipe_type_f);
                type = 1;
                break;
            case R.id.ll_sport:
                iv_all.setImageResource(R.drawable.ic_recipe_type_f);
                iv_food.setImageResource(R.drawable.ic_recipe_type_f);
                iv_sport.setImageResource(R.drawable.ic_recipe_type_t);
                type = 2;
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Confirming with no choice shows a toast and leaves the dialog open.
                if(type==0){
                    Toast.makeText(context,"请选择您要创建的处方类型",Toast.LENGTH_SHORT).show();
                    break;
                }
                // ROLE "1" cannot confirm type 2, and ROLE "2" cannot confirm type 1. Each of
                // these breaks shows a toast and keeps the dialog open without calling the
                // listener.
                if ("1".equals(((BaseFragmentActivity) context).localGet("ROLE")) && type == 2) {
                    Toast.makeText(context,"营养师无法开具运动处方",Toast.LENGTH_SHORT).show();
                    break;
                }else if ("2".equals(((BaseFragmentActivity) context).localGet("ROLE")) && type == 1) {
                    Toast.makeText(context,"运动师无法开具营养处方",Toast.LENGTH_SHORT).show();
                    break;
                }
                // listener must be non-null. It receives 1, 2 or 3 before the dialog closes.
                listener.back(type);
                dismiss();
                break;
        }
    }

    /**
     * Receives the confirmed type: 3 for ll_all, 1 for ll_food, 2 for ll_sport.
     */
    public interface OnBackListener {
        void back(int type);
    }

}
