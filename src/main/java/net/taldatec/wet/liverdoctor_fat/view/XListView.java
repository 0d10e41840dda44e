/*
 * ListView with pull-to-refresh and load-more. The header is a zero-height container whose height
 * follows the finger in onTouchEvent; releasing past the full header height starts a refresh, and
 * otherwise the header collapses. The footer, added on the first setAdapter, starts a load when
 * tapped or when scrolling stops at the end. refreshing and loading stay set until the owner calls
 * stopRefresh, stopLoadMore or stop, and while refreshing neither a new pull nor a load can start.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部固定在position 0(所以列表项的position比数据下标大1)，加载更多的footer在最后；
 * 头部和footer都不会触发OnItemClickListener。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Receives onRefresh and onLoadMore. When it is null the states still change but nobody is
     * told.
     */
    private IXListViewListener listener;

    /** 下拉头部里高度随手指变化的容器，内容贴底显示 */
    private LinearLayout headerContainer;
    private ProgressBar headerProgress;
    private TextView headerHint;
    /** 头部完全拉出时的高度，超过它松手即刷新 */
    private int headerContentHeight;

    private View footer;
    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;
    /**
     * Keeps a second setAdapter call from adding the footer again.
     */
    private boolean footerAdded = false;

    private boolean refreshEnable = true;
    /**
     * Off until the owner enables it, which also makes the footer content visible.
     */
    private boolean loadEnable = false;
    /**
     * Set by startRefresh and cleared only by stopRefresh.
     */
    private boolean refreshing = false;
    private boolean loading = false;

    /**
     * -1 means no position has been recorded, and onTouchEvent then takes the current one, for
     * gestures whose DOWN this view did not see.
     */
    private float lastY = -1;
    /** 这次触摸拉动了头部：松手只刷新，不当作点击 */
    private boolean pulled = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp, which is 180px at density 3.
        headerContentHeight = (int) (60 * getResources().getDisplayMetrics().density);

        // 头部：外层包着一个高度随手指变化的容器，容器里是固定高度的进度条和提示，贴着容器底部
        // (列表项高度为0时ListView会按内容测量，所以变化的高度放在里层)
        LinearLayout header = new LinearLayout(context);
        headerContainer = new LinearLayout(context);
        headerContainer.setGravity(Gravity.BOTTOM);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerHint = new TextView(context);
        headerHint.setTextColor(0xFF999999);
        headerHint.setTextSize(14);
        headerHint.setPadding(headerContentHeight / 6, 0, 0, 0);
        headerHint.setText("下拉刷新");
        headerContent.addView(headerProgress);
        headerContent.addView(headerHint);
        headerContainer.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerContentHeight));
        // The header starts at height 0, so nothing shows until the user pulls.
        header.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footer = LayoutInflater.from(context).inflate(R.layout.view_xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        // Hidden until setPullLoadEnable(true) is called; the footer row itself stays in the list
        // either way.
        footerContent.setVisibility(View.GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // A later outside call to setOnScrollListener replaces this listener and with it the
        // automatic load at the bottom.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // footer只加一次，保证在所有列表项之后
        if (!footerAdded) {
            footerAdded = true;
            // Added before super.setAdapter, so the ListView wraps the adapter together with the
            // header and this footer.
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) {
            // Collapses a header that may be half pulled or showing a refresh.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // A call made while not refreshing changes nothing.
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(View.GONE);
            headerHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("查看更多");
        }
    }

    /** 同时结束刷新和加载 */
    public void stop() {
        stopRefresh();
        stopLoadMore();
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        // Clamped so that an upward drag cannot make the height negative.
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    private void startRefresh() {
        refreshing = true;
        // The header is held at exactly its content height, so the progress stays visible while
        // the owner works.
        setHeaderHeight(headerContentHeight);
        headerProgress.setVisibility(View.VISIBLE);
        headerHint.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Skips when disabled, already loading or refreshing, so repeated taps or idle events
        // produce one onLoadMore per stopLoadMore.
        if (!loadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerHint.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                // Each new gesture starts out as an ordinary touch.
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerContainer.getLayoutParams().height;
                // Applies only while the header row is at the top. A downward move opens the
                // header, and once it is open, moves in either direction resize it.
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // 阻力：头部只跟随手指移动距离的一半
                    setHeaderHeight(height + (int) (dy / 2));
                    // With a full height of 180px, a 400px pull gives 200, which is past the
                    // threshold, so the hint switches to the release text.
                    headerHint.setText(headerContainer.getLayoutParams().height > headerContentHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to its top while the header grows; returning true
                    // stops the list from scrolling as well.
                    setSelection(0);
                    pulled = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next gesture records a fresh starting point.
                lastY = -1;
                if (refreshEnable && !refreshing) {
                    // Releasing refreshes only past the full height; a shorter pull springs back
                    // to 0.
                    if (headerContainer.getLayoutParams().height > headerContentHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (pulled) {
                    pulled = false;
                    // The list receives a CANCEL instead of the UP, so after a pull it drops the
                    // pressed row and fires no item click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在最底部时自动加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Both callbacks are triggered from touch, click and scroll events, so they run on the UI
     * thread.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
