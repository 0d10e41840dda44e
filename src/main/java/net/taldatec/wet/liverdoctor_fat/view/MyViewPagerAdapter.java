/*
 * Splits a list of FoodDay entries into ViewPager pages of seven day buttons each, and lets a tap
 * either select one day or add a new day before the last entry. The page count is ceil(size / 7),
 * recomputed in the constructor and in updateData. instantiateItem fills a page view from the
 * slice that starts at position * 7. destroyItem hides that view's seven buttons and keeps the
 * view in a cache for reuse. Each button uses the adapter as its click listener, so taps reach
 * onClick, which rewrites the select flags in the shared list and calls updateData. Because
 * getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager rebuild its
 * pages from the list.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.response.FoodMenuResponse;

public class MyViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Backing list shared by page building and click handling. The constructor and updateData
     * store the caller's list reference here, so the edits made in onClick change that same list
     * object.
     */
    private List<FoodMenuResponse.FoodDay> singerList=new ArrayList<FoodMenuResponse.FoodDay>();

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * 页数
     */
    private int pagerCount = 0;
    /**
     * 每一页加载item 个数
     */
    private double itemInCount = (double) 7;

    /**
     * 缓存的View
     */
    private List<View> cacheViews = new ArrayList<View>();

    /**
     * itemList must not be null, since its size is read at once to size the pager.
     */
    public MyViewPagerAdapter(List<FoodMenuResponse.FoodDay> itemList, Context mContext) {
        this.singerList = itemList;
        this.mContext = mContext;
        // The page count is rounded up so a partial last page still gets its own page. For
        // example, 15 days / 7.0 = 2.14, and ceil gives 3 pages with one day on the last.
        // itemInCount is a double so this is not integer division, and an empty list gives 0
        // pages.
        this.pagerCount = (int) Math.ceil(itemList.size() / itemInCount); // 需要的页数
        mInflater = LayoutInflater.from(this.mContext);

    }

    /**
     * The page count is recomputed before notifying, so getCount already reports the new value
     * when the pager asks for it again.
     */
    public void updateData(List<FoodMenuResponse.FoodDay> singerList) {
        this.singerList = singerList;
        this.pagerCount = (int) Math.ceil(singerList.size() / itemInCount); // 需要的页数
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pagerCount;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the page key, so an identity comparison
        // is enough.
        return arg0 == arg1;
    }

    /**
     * 销毁显示的内容
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Order matters here. The view is first removed from the pager. Its seven buttons are then
        // hidden, so that if it is reused for a page with fewer days, no stale day shows. Only
        // after that is it cached for instantiateItem.
        View iv_container = (View) object;
        ((ViewPager) container).removeView(iv_container);
        // Every view this adapter creates gets a ViewHolder tag at inflation, so this cast holds
        // for any page object the pager passes back.
        clearViewContent((ViewHolder) iv_container.getTag());
        cacheViews.add(iv_container);
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE marks every existing page as stale. Each notifyDataSetChanged therefore
        // destroys and re-creates the pages, which is how new select colours and added days
        // appear.
        return POSITION_NONE;
    }

    /**
     * 加载数据
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View contentView;
        ViewHolder mHolder;
        // Reuses the oldest cached view when one exists. Otherwise it inflates item_day with
        // attachToRoot false, because the view is added to the container explicitly below.
        if (cacheViews.isEmpty()) {
            contentView = mInflater.inflate(R.layout.item_day,
                    container, false);
            mHolder = new ViewHolder(contentView);
            contentView.setTag(mHolder);
        } else {
            contentView = cacheViews.remove(0);
            mHolder = (ViewHolder) contentView.getTag();
        }

        // initItemData only touches slots that have an entry. Unused slots in a reused view keep
        // the GONE state that clearViewContent gave them.
        initItemData(mHolder, contentView, position);
        container.addView(contentView);
        // The returned view is the key that isViewFromObject and destroyItem later receive.
        return contentView;
    }

    /**
     * 显示数据
     */
    private void initItemData(final ViewHolder holder, View contentView,
                              int position) {
        // Slot i on page p shows list index p * 7 + i. For example, with 10 days, page 1 starts at
        // index 7: slots 0 to 2 show indices 7, 8 and 9, and the loop stops when it reaches index
        // 10.
        int totalInItemCount = singerList.size();
        int tempitemInCount = (int) itemInCount;
        for (int i = 0; i < tempitemInCount; i++) {
            int inItemPosition = position * tempitemInCount + i;
            if (inItemPosition >= totalInItemCount) {
                break;
            }
            FoodMenuResponse.FoodDay itemEntity = singerList.get(inItemPosition);


            // Each case binds one of the seven fixed TextViews in the same way. The text comes
            // from days. The button gets black text on a white outline when select is 0, and white
            // text on a blue fill otherwise. It is hidden when days is empty. Finally, the entry
            // is stored as the tag so onClick can read it back.
            switch (i) {
                case 0:
                    holder.titleTV1.setText(itemEntity.days);
                    if (itemEntity.select == 0) {
                        holder.titleTV1.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.titleTV1.setBackgroundResource(R.drawable.bg_oval_white_line);
                    } else {
                        holder.titleTV1.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.titleTV1.setBackgroundResource(R.drawable.bg_oval_blue);
                    }
                    if (TextUtils.isEmpty(itemEntity.days)) {
                        holder.titleTV1.setVisibility(View.GONE);
                    } else {
                        holder.titleTV1.setVisibility(View.VISIBLE);
                    }
                    // onClick casts this tag back to FoodDay, so every button that can be tapped
                    // must carry one.
                    holder.titleTV1.setTag(itemEntity);
                    holder.titleTV1.setOnClickListener(this);
                    break;
                case 1:
                    holder.titleTV2.setText(itemEntity.days);
                    if (itemEntity.select == 0) {
                        holder.titleTV2.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.titleTV2.setBackgroundResource(R.drawable.bg_oval_white_line);
                    } else {
                        holder.titleTV2.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.titleTV2.setBackgroundResource(R.drawable.bg_oval_blue);
                    }
                    if (TextUtils.isEmpty(itemEntity.days)) {
                        holder.titleTV2.setVisibility(View.GONE);
                    } else {
                        holder.titleTV2.setVisibility(View.VISIBLE);
                    }
                    holder.titleTV2.setTag(itemEntity);
                    holder.titleTV2.setOnClickListener(this);
                    break;
                case 2:
                    holder.titleTV3.setText(itemEntity.days);
                    if (itemEntity.select == 0) {
                        holder.titleTV3.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.titleTV3.setBackgroundResource(R.drawable.bg_oval_white_line);
                    } else {
                        holder.titleTV3.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.titleTV3.setBackgroundResource(R.drawable.bg_oval_blue);
                    }
                    if (TextUtils.isEmpty(itemEntity.days)) {
                        holder.titleTV3.setVisibility(View.GONE);
                    } else {
                        holder.titleTV3.setVisibility(View.VISIBLE);
                    }
                    holder.titleTV3.setTag(itemEntity);
                    holder.titleTV3.setOnClickListener(this);
                    break;
                case 3:
                    holder.titleTV4.setText(itemEntity.days);
                    if (itemEntity.select == 0) {
                        holder.titleTV4.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.titleTV4.setBackgroundResource(R.drawable.bg_oval_white_line);
                    } else {
                        holder.titleTV4.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.titleTV4.setBackgroundResource(R.drawable.bg_oval_blue);
                    }
                    if (TextUtils.isEmpty(itemEntity.days)) {
                        holder.titleTV4.setVisibility(View.GONE);
                    } else {
                        holder.titleTV4.setVisibility(View.VISIBLE);
                    }
                    holder.titleTV4.setTag(itemEntity);
                    holder.titleTV4.setOnClickListener(this);
                    break;
                case 4:
                    holder.titleTV5.setText(itemEntity.days);
                    if (itemEntity.select == 0) {
                        holder.titleTV5.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.titleTV5.setBackgroundResource(R.drawable.bg_oval_white_line);
                    } else {
                        holder.titleTV5.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.titleTV5.setBackgroundResource(R.drawable.bg_oval_blue);
                    }
                    if (TextUtils.isEmpty(itemEntity.days)) {
                        holder.titleTV5.setVisibility(View.GONE);
                    } else {
                        holder.titleTV5.setVisibility(View.VISIBLE);
                    }
                    holder.titleTV5.setTag(itemEntity);
                    holder.titleTV5.setOnClickListener(this);
                    break;
                case 5:
                    holder.titleTV6.setText(itemEntity.days);
                    if (itemEntity.select == 0) {
                        holder.titleTV6.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.titleTV6.setBackgroundResource(R.drawable.bg_oval_white_line);
                    } else {
                        holder.titleTV6.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.titleTV6.setBackgroundResource(R.drawable.bg_oval_blue);
                    }
                    if (TextUtils.isEmpty(itemEntity.days)) {
                        holder.titleTV6.setVisibility(View.GONE);
                    } else {
                        holder.titleTV6.setVisibility(View.VISIBLE);
                    }
                    holder.titleTV6.setTag(itemEntity);
                    holder.titleTV6.setOnClickListener(this);
                    break;
                case 6:
                    holder.titleTV7.setText(itemEntity.days);
                    if (itemEntity.select == 0) {
                        holder.titleTV7.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.titleTV7.setBackgroundResource(R.drawable.bg_oval_white_line);
                    } else {
                        holder.titleTV7.setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.titleTV7.setBackgroundResource(R.drawable.bg_oval_blue);
                    }
                    if (TextUtils.isEmpty(itemEntity.days)) {
                        holder.titleTV7.setVisibility(View.GONE);
                    } else {
                        holder.titleTV7.setVisibility(View.VISIBLE);
                    }
                    holder.titleTV7.setTag(itemEntity);
                    holder.titleTV7.setOnClickListener(this);
                    break;
                // Not reached while the loop index stays below 7.
                default:
                    break;
            }
        }
    }

    /**
     * Hides all seven buttons. It is called only from destroyItem, so views taken from the cache
     * start with no visible slots.
     */
    private void clearViewContent(ViewHolder holder) {
        holder.titleTV1.setVisibility(View.GONE);
        holder.titleTV2.setVisibility(View.GONE);
        holder.titleTV3.setVisibility(View.GONE);
        holder.titleTV4.setVisibility(View.GONE);
        holder.titleTV5.setVisibility(View.GONE);
        holder.titleTV6.setVisibility(View.GONE);
        holder.titleTV7.setVisibility(View.GONE);

    }


    /**
     * Looks up the seven day buttons, tv_1 to tv_7, once per inflated view so that reuse skips the
     * lookups. titleTV1 to titleTV7 match slots 0 to 6 in initItemData.
     */
    static class ViewHolder {

        public TextView titleTV1;
        public TextView titleTV2;
        public TextView titleTV3;
        public TextView titleTV4;
        public TextView titleTV5;
        public TextView titleTV6;
        public TextView titleTV7;


        public ViewHolder(View itemView) {

            titleTV1 = (TextView) itemView.findViewById(R.id.tv_1);
            titleTV2 = (TextView) itemView.findViewById(R.id.tv_2);
            titleTV3 = (TextView) itemView.findViewById(R.id.tv_3);
            titleTV4 = (TextView) itemView.findViewById(R.id.tv_4);
            titleTV5 = (TextView) itemView.findViewById(R.id.tv_5);
            titleTV6 = (TextView) itemView.findViewById(R.id.tv_6);
            titleTV7 = (TextView) itemView.findViewById(R.id.tv_7);
        }
    }

    /**
     * A numeric days value selects that day: the entry whose 1-based index equals the number gets
     * select 1 and all others get 0. For example, tapping "3" marks index 2. A days value that is
     * neither "+" nor a number, including null, makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public void onClick(View v) {
        FoodMenuResponse.FoodDay itemEntity = (FoodMenuResponse.FoodDay) v.getTag();
        if (!"+".equals(itemEntity.days)) {
            for (int i = 0; i < singerList.size(); i++) {
                if (Integer.parseInt(itemEntity.days) == i + 1) {
                    singerList.get(i).select = 1;
                } else {
                    singerList.get(i).select = 0;
                }
                updateData(singerList);
            }
        } else {
            // The list must be non-empty here, since the insertion index is size - 1. Example:
            // with days 1, 2, 3 and "+" (size 4), the new entry gets "4" and is inserted at index
            // 3, giving 1, 2, 3, 4, +. The loop then sets select 1 on index 3 and 0 on indices 0
            // to 2, and leaves the trailing "+" entry untouched.
            FoodMenuResponse.FoodDay news = new FoodMenuResponse.FoodDay();
            news.days = singerList.size() + "";
            singerList.add(singerList.size() - 1, news);

            for (int i = 0; i < singerList.size() - 1; i++) {
                if (Integer.parseInt(news.days) == i + 1) {
                    singerList.get(i).select = 1;
                } else {
                    singerList.get(i).select = 0;
                }
                updateData(singerList);
            }
            updateData(singerList);
        }
    }

}
